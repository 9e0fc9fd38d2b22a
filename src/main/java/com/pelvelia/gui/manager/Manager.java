package com.pelvelia.gui.manager;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.Base64Exporter;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.KeyStoreEvent;
import com.pelvelia.crypto.KeyStoreListener;
import com.pelvelia.gui.common.FileFilterFactory;
import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.crypto.CertGenDialog;
import com.pelvelia.gui.crypto.ChangePassword;
import com.pelvelia.gui.fa.Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main Key Manager control dialog.
 *
 */
public class Manager extends JDialog implements ChangeListener, KeyStoreListener{
    
    
    /**
     * The file used to allow import to start from previous value.
     *
     * @see #importCerts
     */    
    File importStateFile = 
	    new File(System.getProperty("user.home")+"/.pelvelia/fa/program/import.ser");
    
    /**
     * The alternative start position for file choosers,
     * the user's home directory.
     */
    private File icd = new File(System.getProperty("user.home"));
    
    /**
     * Reference to the ArticKeyStore used for managing the keys.
     */
    ArticKeyStore kstore = null;
    
    /**
     * Allows easier reloading of data when keys are imported or validated.
     */
    Vector models = new Vector();
    
    
    /**
     * The tabbed pane containing the Key dispaly tables.
     */
    private JTabbedPane tab = new JTabbedPane();
    
    /**
     * A help class for manipulating the menus et cetera.
     */
    TabControl tabControl = new TabControl();
    
    /**
     * The toolbar displaying the available commands.
     */
    private JToolBar bar = new JToolBar();    
    
    /**
     * The panel displaying failed keys.
     *
     * @see StartValidate 
     */
    private TablePanel failPanel = null;
    
    /**
     * The file chooser used to import keys.
     *
     * @see #importCerts
     */
    JFileChooser fco = null;
    
    /**
     * The file chooser used to export keys.
     *
     * @see #exportKey
     */
    private JFileChooser fcs = null; 
    
    /**
     * The file chooser used to import certificate authorities public key cert.
     *
     * @see #addAuthorities
     */
    private JFileChooser fca = null;   
    
    /**
     * The dialog used when importing keys.
     *
     * @see #importCerts
     */
    CertImporter importer = null;
    
    /**
     * The singleton instance of the Manager.
     */
    private static Manager manager = null;
    
    /**
     * Return the instance of the <code>Manager</code>, creating it
     * on first use.
     */
    public static Manager getInstance(final JFrame owner){
        // Callers off the event thread re-enter this method through invokeAndWait, so the dialog
        // and its file choosers are built on the event thread. When that returns, manager is
        // already set and the check below is skipped. If invokeAndWait throws, the trace is
        // printed and construction falls through to the calling thread. There is no locking, so
        // only the event-thread path is serialised.
        if (manager == null && !SwingUtilities.isEventDispatchThread()){
            // build it on the event thread, where Swing also loads its file choosers' folders
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        getInstance(owner);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // After the first call the owner argument is ignored, and every later caller gets the
        // dialog built with the first owner.
        if (manager == null){
            manager = new Manager(owner);
        }
        return manager;
    }
    
    /**
     * Responds to a change in the Artic keystore.
     * Changes the reference to the keystore.
     */
    public void keyStoreChanged(KeyStoreEvent ev) {
        ArticKeyStore ks = ArticKeyStore.getInstance(true);
        // The comparison is by reference. This listener is registered only on a store instance it
        // has not seen, so a repeated event does not add it twice.
        if (kstore != ks) {
            kstore = ks;
            System.out.println("Changing the keystore in manager");
            kstore.addKeyStoreListener(this);
        }
    }
    
    /**
     * The constructor for the object, 
     * creates and populates it.
     */
    private Manager(JFrame owner) {
        super(owner);
        
        // kstore must be set before setUpPanels, which passes it to every ManagerModel.
        kstore = ArticKeyStore.getInstance(true);
        
        // listen for changes to the keystore
        kstore.addKeyStoreListener(this);
        
        importer = new CertImporter(this);
        importer.setModal(true);
        setModal(true);
        this.setResizable(false);
        setTitle("Key Manager");
        getContentPane().setLayout(new BorderLayout());
        this.setVisible(false);
        
        getContentPane().add(tab,BorderLayout.CENTER);
        
        bar.setFloatable(false);
        JPanel toolPanel = new JPanel();
        toolPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        toolPanel.setLayout(new BorderLayout());
        toolPanel.add(bar, BorderLayout.NORTH);
        getContentPane().add(toolPanel, BorderLayout.NORTH);
        setResizable(true);
        setBounds();
        setUpPanels();
        this.setAdminMenuBar();
        
        // register a ref to this as a listener of the JTabbedPane
        tab.addChangeListener(this);
        
        // register a listener of the Window
        addWindowListener(new SaveImportFolderListener(this));    
        
        /**
         * Configure the file chooser,
         * a dialog used for the exporting of keys 
         */
        fcs = new JFileChooser();
        
        String[] scer = {"cer"};
        fcs.setFileFilter(FileFilterFactory.getInstance().getFileFilter(
                scer, // a String[] of extensions
                "Base64 Encoded Public Key Certificates(s) File (*.cer)",
                true));
        fcs.setCurrentDirectory(new File(System.getProperty("user.dir")));
        fcs.setAcceptAllFileFilterUsed(false);
        fcs.setDialogTitle("Export Public Key (Chain)");
        fcs.setPreferredSize(
                new java.awt.Dimension(600, 400));
        fcs.setAcceptAllFileFilterUsed(false);
        fcs.setMultiSelectionEnabled(false);
        fcs.setApproveButtonToolTipText("Export certificate to selected file");
        fcs.setApproveButtonText("Export"); 
        // The last setCurrentDirectory call wins, so the user.dir setting above has no lasting
        // effect. The same holds for the other two choosers.
        fcs.setCurrentDirectory(new File("c:\\"));
        
           
        /**
         * Configure the file chooser,
         * a dialog used for the importing of keys 
         */
        fco = new JFileChooser();
        
        String[] cer = {"cer","p12","pfx","p7b"};
        fco.setFileFilter(FileFilterFactory.getInstance().getFileFilter(
                cer, // a String[] of extensions
                "Key Files (*.cer, *.p7b, *.p12, *.pfx)",
                true));
        fco.setCurrentDirectory(new File(System.getProperty("user.dir")));
        fco.setAcceptAllFileFilterUsed(false);
        fco.setDialogTitle("Import key(s)");
        fco.setPreferredSize(
                new java.awt.Dimension(600, 400));
        TipAccessory tip = new TipAccessory();
        tip.setContent("cert_import_tip.htm");
        fco.setAccessory(tip);
        fco.setApproveButtonToolTipText("Import selected file");
        fco.setApproveButtonText("Import"); 
        fco.setCurrentDirectory(new File("c:\\"));
        
        /**
         * Configure the file chooser,
         * a dialog used for the importing of certificate authorities public keys
         */
        fca = new JFileChooser();
        
        String[] ca = {"p7b"};
        fca.setFileFilter(FileFilterFactory.getInstance().getFileFilter(
                ca, // a String[] of extensions
                "Key Files (*.p7b)",
                true));
        fca.setCurrentDirectory(new File(System.getProperty("user.dir")));
        fca.setAcceptAllFileFilterUsed(false);
        fca.setDialogTitle("Import certificate authority public key certificates");
        fca.setPreferredSize(
                new java.awt.Dimension(600, 400));
        TipAccessory ca_tip = new TipAccessory();
        ca_tip.setContent("ca_tip.htm");
        fca.setAccessory(ca_tip);
        fca.setApproveButtonToolTipText("Import selected file");
        fca.setApproveButtonText("Import"); 
        fca.setCurrentDirectory(new File("c:\\"));      
       
        
        // This restores the import folder saved by the window listener. It must come after the
        // setCurrentDirectory calls above, or they would overwrite it. Any failure, such as no
        // file on first run or an unreadable object, is ignored and the chooser keeps its last set
        // directory.
        try {
            ObjectInputStream s = new ObjectInputStream(
                    new FileInputStream(importStateFile));
            File file = (File) s.readObject();
            // A folder deleted since it was saved is not applied.
            if (file.exists()){
                fco.setCurrentDirectory(file);
            }
        } catch (Exception e){
        }
    } // end of Manager() constructor
    
    
    /**
     * Exports the currently selected key from the Table.
     */
    private void exportKey(){
        // The result is -1 when every tab has been hidden from the View menu. The cast below holds
        // because setUpPanels adds only TablePanels.
        int index = tab.getSelectedIndex();
        if (index == -1){
            JOptionPane.showMessageDialog(this, "No key view");
            return;
        }
        TablePanel tp = (TablePanel) tab.getComponentAt(index);
        KeySet ks = tp.getSelectedKeySet();
        if (ks == null) {
            JOptionPane.showMessageDialog(this, "No key selected");
            return;
        }
        KeySet keySetClone;
        try {
            // The export works on a copy of the key set. If copying fails, nothing is written.
            keySetClone = ks.cloneKeySet();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Key set not obtainable");
            return;
        }
        
        fcs.setDialogTitle("Export Public Key (Chain) for "
                +keySetClone.getAlias());
        fcs.rescanCurrentDirectory();
        fcs.setSelectedFile(new File("c:\\"));
        if (fcs.showSaveDialog(this) != JFileChooser.APPROVE_OPTION){
            return;
        }
        File f = fcs.getSelectedFile();
        if (f == null){
            return;
        }
        
        // This check is case-sensitive, so "key.CER" becomes "key.CER.cer". backup() compares in
        // lower case.
        if (! (f.toString().endsWith(".cer") )) {
            f = new File(f.toString() + ".cer");
        }
        
        try {
            // The constructor itself writes the file, and the object is not kept.
            new Base64Exporter(keySetClone,f);
            String successMessage[] 
                    = new String[] {"Successfully exported public key " +
                    keySetClone.getAlias(), "to " + f.toString()};
            // The success message is parented to Main.main, while errors are parented to this
            // dialog.
            JOptionPane.showMessageDialog(Main.main, successMessage, "FileAssurity", JOptionPane.INFORMATION_MESSAGE);           
            
        } catch (Exception ex){
            JOptionPane.showMessageDialog(this, "Cannot write to file", "FileAssurity - error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }
    
    /**
     * Called when the selected tab changes; nothing needs doing.
     */  
    public void stateChanged(ChangeEvent ev) {
    }
    
    /**
     * Sets up the menu bar when the user logs on as data admin.
     */
    protected void setAdminMenuBar() { 
        JMenu fileM = null;
        JMenu toolsM = new JMenu();
        JMenu menu = null;
        Cursor c = new Cursor(Cursor.HAND_CURSOR);
        JMenuBar mb = null;
        JButton bt = null;
        
        IconFactory icf = IconFactory.getInstance();
        
        mb = new JMenuBar();
        mb.setBorder(new BevelBorder(BevelBorder.RAISED));
        
        menu = new JMenu("File");
        fileM = menu;
        menu.setMnemonic('F');
        
        MenuAction action = null;
        
        // import 
        action = new MenuAction(this,"Import key file",
                icf.getIcon("16import.gif"));
        // The toolbar button and the menu item share one Action, so its enabled state and icon
        // apply to both.
        bt = bar.add(action);
        bt.setToolTipText("Import key file");
        bt.setCursor(c);
        menu.add(action);
        
        // export 
        action = new MenuAction(this,"Export key file",
                icf.getIcon("16export.gif"));
        bt = bar.add(action);
        bt.setToolTipText("Export key file");
        bt.setCursor(c);
        menu.add(action);
        
        MenuAction closeAction = null;
        menu.add(new JSeparator());
        closeAction = new MenuAction(this,"Close",
                icf.getIcon("16close.gif"));
        menu.add(closeAction);
        
        mb.add(menu);
        
        
        menu = new JMenu("Tools");
        toolsM = menu;
        menu.setMnemonic('t');
        
        
        // validate 
        action = new MenuAction(this,"Validate keys",
                icf.getIcon("16tick.gif"));
        bt = bar.add(action);
        bt.setToolTipText("Validate keys");
        bt.setCursor(c);
        menu.add(action);
        
        // generate key pair 
        action = new MenuAction(this,"Generate key",
                icf.getIcon("generate_keys.gif"));
        bt = bar.add(action);
        bt.setToolTipText("Generate key");
        bt.setCursor(c);
        menu.add(action);
        
        // delete key 
        action = new MenuAction(this,"Delete selected key",
                icf.getIcon("16delete.gif"));
        bt = bar.add(action);
        bt.setToolTipText("Delete selected key");
        bt.setCursor(c);
        menu.add(action);
        
        // change password 
        action = new MenuAction(this,"Change password",
                icf.getIcon("16password.gif"));
        // Change password is added to the toolbar only, not to a menu.
        bt = bar.add(action);
        bt.setToolTipText("Change password");
        bt.setCursor(c);
        
        // backup to file 
        action = new MenuAction(this,"Backup Keystore",
                icf.getIcon("SaveAs16.gif"));
        bt = bar.add(action);
        bt.setToolTipText("Backup Keystore");
        bt.setCursor(c);
        // Backup and Restore go into the File menu, although they are created while the Tools menu
        // is being filled.
        fileM.add(action);
        
        // restore from file 
        action = new MenuAction(this,"Restore Keystore",
                icf.getIcon("Open16.gif"));
        bt = bar.add(action);
        bt.setToolTipText("Restore Keystore from a backup");
        bt.setCursor(c);
        fileM.add(action);
        
        
        // add trusted authorities 
        action = new MenuAction(this,
                "Add trusted authority public key certificates",
                icf.getIcon("WebComponentAdd16.gif"));
        bt = bar.add(action);
        bt.setToolTipText("Add Trusted Authority key file");
        bt.setCursor(c);
        // The Tools menu is added after File, which sets their order in the menu bar.
        mb.add(menu);
        menu.add(action);
        setJMenuBar(mb);
        
    } 
    
    /**
     * Sets up the Tables etc. desired to be in the tabbed pane.
     */
    private void setUpPanels(){
        TablePanel tPan = null;
        ManagerModel model = null;
        
        IconFactory icf = IconFactory.getInstance();
       
        tPan = new TablePanel(null);
        model = new ManagerModel(this,kstore,
                ManagerModel.MY_MODEL);
        models.add(model);
        tPan.setModel(model);
        tabControl.addTab("My Own Keys", icf.getIcon("mykeys.gif"),tPan,
              "Keys you can use to sign and/or protect files");
        
        
        tPan = new TablePanel(null);
        model = new ManagerModel(this,kstore,
                ManagerModel.RECEPIENT_MODEL);
        models.add(model);
        tPan.setModel(model);
        tabControl.addTab("Other People's Keys",icf.getIcon("two.gif"),tPan,
              "Keys belonging to other people");
        
        tPan = new TablePanel(null);
        model = new ManagerModel(this,kstore,
                ManagerModel.CA_MODEL);
        models.add(model);
        tPan.setModel(model);
        tabControl.addTab("Authorities",icf.getIcon("world_small.gif"),tPan,
               "Authorities - Keys that are publicly trusted");

        // This panel is kept in failPanel so that addFailPanel, removeFailPanel and the View menu
        // all refer to the same component.
        failPanel = new TablePanel(null);
        tabControl.addTab("Failed keys",icf.getIcon("16error.gif"),failPanel,
              "These keys have failed validation");
        model = new ManagerModel(this,kstore,
                ManagerModel.FAILED_MODEL);
        models.add(model);
        failPanel.setModel(model);
    } 
    
    /**
     * This class allows easy use of the JTabbedpane when hiding and showing 
     * the tabs.
     */
      class TabControl implements ActionListener { 
        /**
         * The list of names of the tabs.
         */
          private Vector titles = new Vector();
          /*
         * The list of icons for each tab.
         */
          private Vector icons = new Vector();
          /*
         * The list of components added as tabs.
         */
          private Vector comps = new Vector();
          /*
         * The list of tooltips for the tabs.
         */
          private Vector tips = new Vector();
          /*
         * The list of associated check box menuitems.
         */
          private Vector menus = new Vector();
          
          /**
         * Adds a tab to the parent class JTabbedPane. 
         */
          public void addTab(String title, Icon icon, 
                  Component component, String tip) {
              titles.add(title);
              icons.add(icon);
              comps.add(component);
              tips.add(tip);
              JCheckBoxMenuItem c = 
                      new JCheckBoxMenuItem(title, icon, true);
              c.addActionListener(this);
              menus.add(c);
              tab.addTab(title, icon, component, tip);
          }
          
          /**
         * Hides the tab containing the specified Component.
         */
          public void hideComponent(Component component) {
              int index = tab.indexOfComponent(component);
              if (index == -1) {
                  return;
              }
              tab.removeTabAt(index);
              // The component must have been added through addTab. Otherwise loc is -1 and
              // elementAt throws.
              int loc = comps.indexOf(component);
              JCheckBoxMenuItem c = 
                      (JCheckBoxMenuItem) menus.elementAt(loc);
              c.setSelected(false);
          }
          
          /**
         * Hides the tab with the specified title.
         */
          public void hideComponent(String title) {
              int loc = titles.indexOf(title);
              if (loc == -1){
                  return;
              }
              Component comp = (Component) comps.elementAt(loc);
              hideComponent(comp);
          }
          
          /**
         * Makes the tab containing the specified Component visible.
         */
          public void showComponent(Component component) {
              int loc = comps.indexOf(component);
              if (loc == -1){
                  return;
              }
              
              // A tab that is already showing is left as it is, so it is not added twice.
              int index = tab.indexOfComponent(component);
              if (index != -1) {
                  return;
              }
              
              String title = (String) titles.elementAt(loc);
              // A re-shown tab is appended at the end of the strip, not at its original position.
              tab.addTab(title, (Icon) icons.elementAt(loc), 
                      (Component) comps.elementAt(loc), 
                      (String) tips.elementAt(loc));
              tab.setSelectedComponent(component);
              
              JCheckBoxMenuItem c = (JCheckBoxMenuItem) 
              menus.elementAt(loc);
              c.setSelected(true);
          }
          
          /**
         * Handler for checkbox menu items to allow tabs to be 
         * shown and hidden.
         */
          public void actionPerformed(ActionEvent ev) {
              Object source = ev.getSource();
              int loc = menus.indexOf(source);
              if (loc == -1) {
                  return;
              }
              
              JCheckBoxMenuItem c = (JCheckBoxMenuItem) menus.elementAt(loc);
              // By the time the event fires the check box has already toggled, so "selected" means
              // the user asked to show the tab.
              if (c.isSelected()) {
                  showComponent((Component)comps.elementAt(loc));
              } else {
                  hideComponent((Component)comps.elementAt(loc));
              }
              
              // A JCheckBoxMenuItem's action command is its title, so this must match the title
              // given to the fail panel in setUpPanels. Validation runs whether the tab was just
              // shown or just hidden.
              if (ev.getActionCommand().equals("Failed keys")) {
                  new StartValidate(Manager.this).componentShown(null);
              }
          }
          
          /**
         * @return A menu for the view menu with a check box item 
         * and attached listener for each entry in the current tab list.
         */
          public JMenu getViewMenu() {
              JMenu m = new JMenu();
              m = new JMenu("View");
              m.setMnemonic('v');
              for (int i=0; i<menus.size(); i++) {
                  // A menu item has only one parent, so calling this again moves the items into
                  // the new menu.
                  m.add((JCheckBoxMenuItem)menus.elementAt(i));
              }
              return m;
          }
    }; // end of class TabControl
    
    public void addFailPanel() {
        tabControl.showComponent(failPanel);
    }
    
    public void removeFailPanel() {
        tabControl.hideComponent(failPanel);
    }
    
    /**
     * Set an appropriate initial size and place on the screen.
     */
    private void setBounds(){
        
        // The dialog is fixed at 528 by 510 and centred 10 px above the screen centre. On a
        // 1920x1080 screen, x = 960 - 264 = 696 and y = 530 - 255 = 275.
        int height = 510;
        int width = 528;
        Dimension dim = this.getToolkit().getScreenSize();
        int cenx = (int)dim.getWidth()/2;
        int ceny = (int)dim.getHeight()/2 - 10;
        this.setBounds(
                cenx - (width/2),
                ceny - (height/2),
                width, height);
    }
    
    /**
     * Builds a panel displaying an icon and text.
     */
    private JPanel createTitlePanel(Icon icon, String heading){
        JPanel jp = new JPanel();
        //set it on the panel
        jp.setLayout(new BoxLayout(jp,BoxLayout.X_AXIS)); 
        
        JLabel jl = new JLabel(heading);
        jl.setIcon(icon);
        jl.setForeground(Color.black);
        
        // In an X-axis box, the 20 px vertical strut sets the panel's minimum height, and the glue
        // keeps the label at the left.
        jp.add(Box.createVerticalStrut(20));
        jp.add(jl);
        jp.add(Box.createHorizontalGlue());
        
        return jp;
    }
    
    /**
     * Deletes the currently selected key from the Table.
     */
    private void deleteKey(){
        int index = tab.getSelectedIndex();
        if (index == -1){
            JOptionPane.showMessageDialog(this, "No key view");
            return;
        }
        TablePanel tp = (TablePanel) tab.getComponentAt(index);
        KeySet ks = tp.getSelectedKeySet();
        if (ks == null){
            JOptionPane.showMessageDialog(this, "No key selected");
            return;
        }
        
        // The key is removed from the store that owns this key set, which need not be kstore. With
        // no store, the method returns silently.
        ArticKeyStore st = ks.getKeyStore();
        if (st == null)
            return;
        
        //get confirm
        String msg = "Delete this key - " + ks.getAlias();       
        int rc = JOptionPane.showConfirmDialog(this, msg , "PelveLia",
                JOptionPane.YES_NO_OPTION);
        // Both "No" and closing the dialog leave the key in place.
        if (rc != JOptionPane.YES_OPTION ) {
            return;
        }
        
        //try to delete
        try {
            st.removeKeySet(ks);
        } catch (Exception ex){
            JOptionPane.showMessageDialog(this, "Cannot delete this key - "+ex.getMessage());
            return;
        }
        
        return;
    }
    
    /**
     * The custom menu actions that implement command pattern.
     */
    public static class MenuAction extends AbstractAction{
	
        private String name = null;
        
        private final Manager owner;

        public MenuAction(Manager f, String name, Icon icon){
            super(name, icon);
            owner = f;
            this.name = name;
        }
        
        public MenuAction(Manager f, String name){
            super(name);
            owner = f;
            this.name = name;
        }
        
        /**
         * Dispatches each command by its name.
         */
        public void actionPerformed(ActionEvent ev){
            String cmd = ev.getActionCommand();
            // When the event carries no action command, the name given at construction is used
            // instead, so a source that sets no command still dispatches the same way as the menu
            // item.
            cmd = (cmd==null) ? name : cmd;
            // Dispatch is by exact string match against the names passed in setAdminMenuBar.
            // Renaming an action there without changing it here sends it to "Not implemented".
            if (cmd.equals("Import key file")){
                owner.importCerts();
            } else
                if (cmd.equals("Export key file")){
                owner.exportKey();
            } else
                if (cmd.equals("Validate keys")){
                new StartValidate(owner).componentShown(null);
            } else
                if (cmd.equals("Close")){
                owner.setVisible(false);
            } else
                if (cmd.equals("Generate key")){
                new CertGenDialog(CertGenDialog.FA, owner).setVisible(true);
            } else 
                if (cmd.equals("Change password")){
                new ChangePassword(owner.kstore, owner).setVisible(true);
            } else
                if (cmd.equals("Delete selected key")){
                owner.deleteKey();
            } else 
                if (cmd.equals("Backup Keystore")){
                owner.backup();
            } else
                if (cmd.equals("Restore Keystore")){
                owner.restore();
            }  else
                if (cmd.equals("Add trusted authority public key certificates")){
                owner.addAuthorities();
            } else {
                System.out.println("Not implemented");
            }
            
        }
    }  // end of MenuAction
    
    /**
     * Import certificate authority public key certificates from a p7b file.
     * @see #importCerts
     */
    private void addAuthorities() {
        
        fca.rescanCurrentDirectory();
        fca.setSelectedFile(new File("c:\\"));
        
        if (fca.showOpenDialog(this) != JFileChooser.APPROVE_OPTION){
            System.out.println("user cancelled option");
            return;
        }
        
        File f = fca.getSelectedFile();
        if (f == null){
            //ok button not hit
            System.out.println("The file is null");
            return;
        } 
        
        if (f.isDirectory()){
            System.out.println("is a directory");
            //not a file
            return;
        }
        
        if (! f.canRead()){
            //cannot read file
            JOptionPane.showMessageDialog(this, "Cannot Read File");
            return;
        }  
       
        System.out.println("\nAbout to update the keystore ..........");
        
        // The import runs on its own thread, so the dialog stays responsive. The file checks above
        // run first, on the calling thread.
        new AddAuthoritiesThread(this, f).start();
        
    }  //end of addAuthorities method 
    
    
    /**
     * Backup keystore to specified file.
     */
    private void backup() {
             JFileChooser backup = new JFileChooser();
        
        String[] cer = {"store"};
        backup.setFileFilter(FileFilterFactory.getInstance().getFileFilter(
                cer, // a String[] of extensions
                "Key Files (*.store)",
                true));
        backup.setCurrentDirectory(new File(System.getProperty("user.dir")));
        backup.setAcceptAllFileFilterUsed(false);
        backup.setDialogTitle("Backup Keystore As");
        backup.setPreferredSize(
                new java.awt.Dimension(600, 400));
        if (backup.showSaveDialog(this) != JFileChooser.APPROVE_OPTION){
            System.out.println("user cancelled option");
            return;
        }
        
        File f = backup.getSelectedFile();
        if (f == null){
            return;
        } 
        if (f.isDirectory()){
            return;
        }
        
        // The comparison is case-insensitive, so "x.STORE" is kept as it is, while "x" becomes
        // "x.store".
        if (! (f.toString().toLowerCase().endsWith(".store") )) {
            f = new File(f.toString() + ".store");
        }  
       
        String confirm = "Confirm backup Keystore as " + f.toString();
        if (JOptionPane.showConfirmDialog(
         this, confirm, "Backup - please confirm", JOptionPane.YES_NO_OPTION,
             JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION){
            // no, or the dialog closed
            return;
        }
        
        try {
            // Missing parent folders of the chosen target are created.
            File d = f.getParentFile();    // make parent directories
            if (d != null){
                d.mkdirs();
            }
            
            // The target file is opened, creating or truncating it, before the store is read.
            FileOutputStream outStore = new FileOutputStream(f);
            
            File store = kstore.getKeyStoreFile();
            FileInputStream inStore = new FileInputStream(store);
            // The buffer is sized from the file length cast to int, so the whole store is held in
            // memory at once.
            byte[] bytes = new byte[(int) store.length()];
            inStore.read(bytes);
            inStore.close();
            
            outStore.write(bytes);
            outStore.close();
            
            JOptionPane.showMessageDialog(this, "Keystore backed up to " + f.toString());
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "FileAssurity error", JOptionPane.ERROR_MESSAGE);
        }
    } 
    
    /**
     * Restore keystore from specified file of same type.
     */
    public void restore() {
              JFileChooser backup = new JFileChooser();
        
        String[] cer = {"store"};
        backup.setFileFilter(FileFilterFactory.getInstance().getFileFilter(
                cer, // a String[] of extensions
                "Key Files (*.store)",
                true));
        backup.setCurrentDirectory(new File(System.getProperty("user.dir")));
        backup.setAcceptAllFileFilterUsed(false);
        backup.setDialogTitle("Restore Keystore");
        backup.setPreferredSize(
                new java.awt.Dimension(600, 400));
        if (backup.showOpenDialog(this) != JFileChooser.APPROVE_OPTION){
            System.out.println("user cancelled option");
            return;
        }
        
        // Unlike backup(), no extension is added, so the selected name is used as it stands.
        File f = backup.getSelectedFile();
        if (f == null){
            return;
        } 
        if (f.isDirectory()){
            return;
        }
        
       
        // showConfirmDialog shows each array element on its own line.
        String confirm[] =  { "WARNING: make sure you know the logon ",
                              "password for this Keystore before restoring",
                              "  ", "Restore Keystore from file " + f.toString() + "?" };
        if (JOptionPane.showConfirmDialog(
         this, confirm, "Restore - please confirm", JOptionPane.YES_NO_OPTION,
             JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION){
            // no, or the dialog closed
            return;
        }
        
        try {
            

            FileInputStream inStore = new FileInputStream(f);
            byte[] bytes = new byte[(int) f.length()];
            inStore.read(bytes);
            inStore.close();
            
            // The whole file is handed to the store as bytes. Any exception, including one from
            // the store, only produces a message.
            kstore.restore(bytes);         
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "FileAssurity error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Run the key verification code.
     * @see StartValidate
     */    
    public void validateManager(){
        new StartValidate(Manager.this).componentShown(null);
    }
    
    /**
     * Import a set of keys.
     * 
     * @see #importer
     */
    public void importCerts(){
        
        // fco is kept between calls, so each import opens in the last folder used. Rescanning
        // picks up files created since it was last shown.
        fco.rescanCurrentDirectory();
        if (fco.showOpenDialog(this) != JFileChooser.APPROVE_OPTION){
            return;
        }
        
        File f = fco.getSelectedFile();
        if (f == null){
            //ok button not hit
            return;
        } 
        
        if (f.isDirectory()){
            //not a file
            return;
        }
        
        if (! f.canRead()){
            //cannot read file
            JOptionPane.showMessageDialog(this, "Cannot Read File");
            return;
        }
        
        new ImportFileThread(this, f).start();
    }
    
    
    /**
     * A Runnable implementing a separate process for testing keys -
     * invoked after panel becomes visible.
     *
     * Allows all the keys to be initially loaded before verification.
     *
     * Creates a progress bar to make it look better.
     */
    public static class StartValidate extends ComponentAdapter implements Runnable {
        JDialog progBox;
        Thread boxt;
        private Thread valt;
        
        private final Manager owner;
        
        public StartValidate(Manager f){
            super();
            owner = f;
            progBox = null;
            boxt = null;
            valt = null;
        }
        
        /**
         * After visibility event occurs 
         * create a thread to run the key verification.
         *
         * This allows non-atomic display of the componenets.
         */        
        public void componentShown(ComponentEvent ev){
            // The thread is a daemon, so an unfinished validation does not keep the JVM alive.
            // componentShown ignores its event, which is why callers pass null.
            valt = new Thread(this);                     
            valt.setDaemon(true);
            valt.start();
        }
        
        /**
         * The method directly invoked by thread.start .
         */
        public void run(){
            //create a small progress dialog
            progBox = new JDialog(owner, "Validating Keys", true);
            setValBoxBounds();
            Container c = progBox.getContentPane();
            c.setLayout(new BorderLayout());
            JLabel lb = new JLabel("  Key Manager checking keys - please wait ...");
            lb.setForeground(Color.black);
            c.add(lb, BorderLayout.NORTH);
            
            //show the progress dialog on its own thread
            ShowProgressBoxTask mover = new ShowProgressBoxTask(this);
            // progBox is modal, so setVisible blocks the thread that calls it. It is shown on its
            // own thread so that this one can go on to validate. The dispose below closes it and
            // releases that thread.
            boxt = new Thread(mover);
            boxt.start();
            
            //avoid screen painting inconsistencies
            try {
                // This gives the progress dialog time to appear before the validation work starts.
                Thread.sleep(300);
            } catch (Exception thex ){
                thex.printStackTrace();
            }
            
            //verify all KeySets
            owner.kstore.verifyAllKeySets(false);
            
            //need to resave to store new failed keysets
            try {
                // The save comes after verification so that newly failed key sets are stored. A
                // failed save is only printed, and the tables are still reloaded.
                owner.kstore.save();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
            //force update of data in Table
            //and refresh tab bar etc.
            for (int i=0; i<owner.models.size(); i++) {
                ((ManagerModel)owner.models.elementAt(i)).reloadData();
            }
            
            progBox.dispose();
            
            //report when all keys are valid
            if (owner.kstore.getFailedKeySets().size() == 0){        
                JOptionPane.showMessageDialog(owner, "All Key(s) are valid");
            }
        }
        
        /**
         * Sets the bounds for the progress dialog
         */
        private void setValBoxBounds(){
            // The progress box is 400 by 50 and centred 20 px above the screen centre. On
            // 1920x1080, x = 960 - 200 = 760 and y = 520 - 25 = 495.
            int height = 50;
            int width = 400;
            Dimension dim = owner.getToolkit().getScreenSize();
            int cenx = (int)dim.getWidth()/2;
            int ceny = (int)dim.getHeight()/2 - 20;
            progBox.setBounds(
                    cenx - (width/2),
                    ceny - (height/2),
                    width, height);
        }
    }; // end of StartValidate 
    
    /**
     * Main for testing.
     */
    public static void main(String[] args){
        // setVisible on this modal dialog blocks until it is hidden, for example by Close, and
        // only then does exit run.
        Manager mm = Manager.getInstance(new JFrame());
        mm.setVisible(true);
        System.exit(0);
    }  
}
