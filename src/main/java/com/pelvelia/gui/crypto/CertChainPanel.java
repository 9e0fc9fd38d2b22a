/*
 * Shows an X.509 certificate chain as a nested tree, with the topmost issuer at the root and the
 * key set's own certificate as the deepest leaf. The constructor reads the chain from the key set
 * and calls checkChain. When the chain is neither self-signed nor complete, checkChain rebuilds it
 * from issuers found in the key store. The constructor then builds the tree model and installs the
 * panel itself as the cell renderer. Double-clicking a row opens a CertificateDialog for that
 * certificate's key set from the store.
 */
package com.pelvelia.gui.crypto;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.DN;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.gui.common.IconFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class CertChainPanel extends JPanel implements TreeCellRenderer,TreeSelectionListener {
    BorderLayout borderLayout1 = new BorderLayout();

    JTree treeChain = new JTree();
    /**
     * A single label is reused to draw every row; the renderer only changes its text and border.
     */
    private JLabel rlab=new JLabel();

    /**
     * A 1-pixel white border for unselected rows, the same width as the blue selected border, so a
     * row does not change size when it is selected.
     */
    private Border emptyborder=BorderFactory.createLineBorder(Color.white,1);
    private Border border=BorderFactory.createLineBorder(Color.blue,1);
    /**
     * Read with the key set's own certificate at index 0 and its top issuer at the last index;
     * checkChain builds it in that order.
     */
    private X509Certificate[] chain=null;
    private ArticKeyStore keystore=null;
    private KeySet ckeyset=null;

public CertChainPanel(KeySet ckeyset,ArticKeyStore store) {
    super();
    try { jbInit(); } catch(Exception e) { e.printStackTrace(); }

    // Without a key set the panel stays an empty tree and no listeners are attached, so the mouse
    // listener never runs with a null ckeyset.
    if(ckeyset==null) return;
    this.ckeyset=ckeyset;

    // Falls back to the key set's own store and then to the shared instance, so checkChain has a
    // store to search.
    if(store==null) store=ckeyset.getKeyStore();
    if(store==null) store = ArticKeyStore.getInstance(true);
    this.keystore=store;

    chain=ckeyset.getCertificateChain();
    checkChain();
    // A missing chain leaves the panel with no tree at all.
    if(chain==null) {
        remove(treeChain);
        return;
    }
    treeChain.addTreeSelectionListener(this);
    ImageIcon icon=IconFactory.getInstance().getIcon("world_small.gif");
    if(icon!=null) rlab.setIcon(icon);
    rlab.setBorder(emptyborder);

    treeChain.setRowHeight(40);
    treeChain.setShowsRootHandles(true);
    treeChain.addMouseListener(new TreeMouseListener(this));
    // root certificate at the top, each issued certificate nested below its issuer
    DefaultMutableTreeNode top = new DefaultMutableTreeNode(chain[ chain.length-1]);
    DefaultMutableTreeNode parent =top;
    DefaultTreeModel treemodel=new DefaultTreeModel(top);
    // Example: the chain [leaf, intermediate, root] gives root > intermediate > leaf, with each
    // node the only child of the one before it.
    for(int i= chain.length-2; i>=0; i--) {
       DefaultMutableTreeNode child = new DefaultMutableTreeNode(chain[i]);
       parent.add(child);
       parent=child;
    }
    treeChain.setModel(treemodel);
    treeChain.setCellRenderer(this);
    // Expands the root row so that its child is visible.
    treeChain.expandPath(treeChain.getPathForRow(0));
}

private void jbInit() throws Exception {
  this.setLayout(borderLayout1);
  this.add(treeChain, BorderLayout.CENTER);
}

/**
 * Leaves chain as read for self-signed or complete chains. Otherwise it replaces chain with the
 * certificate plus each issuer found in the key store. The walk stops when no issuer is found or
 * the issuer is self-signed. An exception from the first self-signed test is printed and treated
 * as not self-signed.
 */
private void checkChain() {
    try {
        if(ckeyset.isSelfSigned()) return;
    } catch(Exception ins) { ins.printStackTrace(); }

    if(ckeyset.isCompleteChain()) return;
    // build the chain from the issuers found in the key store
    Vector vec=new Vector();
    KeySet  kset=null;
    X509Certificate cert=ckeyset.getCertificate();
    vec.add(cert);
    while((kset=keystore.isSignedByCertInStore(cert))!=null) {
        cert=kset.getCertificate();
        vec.add(cert);
        try { if(kset.isSelfSigned()) break; } catch(Exception ins) {}
    }
    X509Certificate[] ncert=new X509Certificate[vec.size()];
    vec.copyInto(ncert);
    // Prints each subject DN to standard output.
    for(int i=0; i<ncert.length; i++)
        System.out.println(ncert[i].getSubjectDN());
    chain=ncert;
    return;
}

/**
 * The casts rely on every node holding an X509Certificate, which the constructor ensures. The
 * label shows the subject's display name, with a blue border when the row is selected.
 */
public Component getTreeCellRendererComponent(JTree tree, Object nodex, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    DefaultMutableTreeNode node=(DefaultMutableTreeNode)(nodex);
    X509Certificate cert=(X509Certificate)(node.getUserObject());

    DN dn=new DN(cert.getSubjectDN());
    String name=dn.getDisplayName();

    rlab.setText(name);
    if(selected) rlab.setBorder(border);
    else rlab.setBorder(emptyborder);
    return rlab;
}

public void valueChanged(TreeSelectionEvent e) {

}

public static class TreeMouseListener extends MouseAdapter {
    private final CertChainPanel chainPanel;

    public TreeMouseListener(CertChainPanel chainPanel) {
        super();
        this.chainPanel = chainPanel;
    }

    public void mouseReleased(MouseEvent e){
        // Acts only on double or more clicks that land inside the selected row's bounds.
        if(e.getClickCount()>1) {
            TreePath tp=chainPanel.treeChain.getSelectionPath();
            if(tp==null) return;

            Rectangle r=chainPanel.treeChain.getPathBounds(tp);
            if(!r.contains(e.getX(),e.getY())) return;

            DefaultMutableTreeNode node=(DefaultMutableTreeNode)tp.getLastPathComponent();
            X509Certificate cert=(X509Certificate)node.getUserObject();
            System.out.println("Tree asked for: "+cert.getSubjectDN());
            // Clicking the panel's own certificate opens nothing; certificates are compared by
            // their generated IDs.
            if(KeySet.generateID(chainPanel.ckeyset.getCertificate()).equals(KeySet.generateID(cert))) return; // same cert
            // Uses the instance obtained with false when no store is set; if that is also null,
            // the user is told and nothing opens.
            if(chainPanel.keystore==null) chainPanel.keystore=ArticKeyStore.getInstance(false);
            if(chainPanel.keystore==null) {
                JOptionPane.showMessageDialog(null,"Key not available");
                return;
            }
            // Only certificates whose key set is held in the store can be opened.
            KeySet kset=chainPanel.keystore.getKeySetByID(KeySet.generateID(cert));
            if(kset==null) {
                JOptionPane.showMessageDialog(null,"This key is not in the KeyStore");
                return;
            }
            // The new dialog uses the most recent CertificateDialog as its owner.
            CertificateDialog dlg=new  CertificateDialog(CertificateDialog.lastDialog,kset,chainPanel.keystore);
            dlg.show();
        }
    }
}

}
