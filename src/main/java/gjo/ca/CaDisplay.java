/*
 * Swing panel that edits, seals and inspects one message at a time. The top half holds a subject
 * box and a text area. The bottom half holds an archive table backed by MessageStoreModel, a tree
 * of the current message, and an audit text area. Picking an archive row loads its message into
 * the display, and protect seals the typed text with a signer and recipient certificates, then
 * puts the encoded form on the system clipboard. Pasting text that holds encoded blocks imports
 * them through handleImport. Two fields drive most decisions: m, the message that edit and protect
 * work on, and messageDisplaying, the message whose text is shown. MessageDisplay.setEditable
 * keeps the subject box and edit toggle in step with the display.
 */
package gjo.ca;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.KeyStoreEvent;
import com.pelvelia.crypto.KeyStoreListener;
import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.common.SoundClipFactory;

import gjo.message.Message;
import gjo.message.MessageChecker;
import gjo.message.MessageConverter;
import gjo.message.MessageParser;
import gjo.message.MessageStoreModel;
import gjo.message.MessageStoreObject;
import gjo.message.Signer;
import gjo.message.XBase64;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Listens to selection changes in its own archive table and to keystore changes, so the current
 * message is rechecked whenever keys are added or removed.
 */
public class CaDisplay extends JPanel
implements ListSelectionListener, KeyStoreListener {

	/**
	 * Height in pixels shared by the archive toolbar and the advanced key info button.
	 */
	private static final int MAX_H=24;

	/**
	 * Context menu for the audit area; the constructor adds its single "Copy message Audit" item.
	 */
	JPopupMenu copy_info_popup = new JPopupMenu();
	
	/**
	 * Set only by setTooBar; while null, MessageDisplay.setEditable does not touch any toggle.
	 */
	private JToggleButton editToggle=null;
	JToggleButton archiveTog=null;
	/**
	 * Follows the archive toggle. When true, setNewMessage, protect and handleImport add messages
	 * to msm.
	 */
	boolean shouldArchive=false;

	InfoLabel infoLabel = new InfoLabel();

	/**
	 * Trimmed display text saved by editMessage so that undoEditing can put it back.
	 */
	private String editUndo=null;

	NotifyButton notifyButton = new NotifyButton();
	private boolean messageChanged=false;

	/**
	 * Model of historyTable; a table row index maps to a stored message through
	 * getMessageStoreObject.
	 */
	MessageStoreModel msm=new MessageStoreModel(true);
	/**
	 * Latest StringClip placed on the clipboard; copyMessageToClip marks the previous one inactive
	 * before replacing it.
	 */
	private StringClip clipOwner = null;
	private Clipboard clip=null;
	/**
	 * Differs from m when the user picks another message node in the tree (see
	 * TreeListener.handleMessage); editMessage refuses to edit in that state.
	 */
	Message messageDisplaying=null;
	Message m = null;
	/**
	 * Gets this panel so that its paste, import and setEditable logic can reach the subject box,
	 * clipboard, tree and archive.
	 */
	private MessageDisplay display =new MessageDisplay(this);
	private BorderLayout borderLayout = new BorderLayout();
	IconFactory factory=IconFactory.getInstance();
	JPanel barPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel historyRightFill = new JPanel();
	JPanel mainPanel = new JPanel();
	/**
	 * Vertical split with the text area on top and infoPanel below; jbInit gives it a divider size
	 * of 0 until the info panel is first shown.
	 */
	JSplitPane split = new JSplitPane();
	BorderLayout mainPanelBorderLayout = new BorderLayout();
	JPanel infoPanel = new JPanel();
	BorderLayout infoBorderLayout = new BorderLayout();
	BorderLayout borderLayoutState = new BorderLayout();
	JPanel statePanel = new JPanel();
	Component stateStrut ;
	JLabel stateLabel = new JLabel();
	/**
	 * Horizontal split between the archive (left) and infoSplit (right); showHistory hides its
	 * divider by setting the size to 0.
	 */
	JSplitPane mainInfoSplit = new JSplitPane();
	JPanel historyPanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Splits the message tree (left) from the audit text (right).
	 */
	JSplitPane infoSplit = new JSplitPane();
	JLabel historyTitle = new JLabel();JScrollPane historyScroll = new JScrollPane();

	JTable historyTable = new JTable();
	JPanel messageTreePanel = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	JLabel messageTreeTitle = new JLabel();
	JTree messageTree = new JTree();
	JScrollPane treeScroll = new JScrollPane();
	JTextArea infoDisplay = new JTextArea();
	JPanel infoDetailPanel = new JPanel();
	BorderLayout borderLayout4 = new BorderLayout();
	JScrollPane infoScroll = new JScrollPane();
	JPanel panelFillBootomScrool = new JPanel();
	JPanel advancedKeyInfoPan = new JPanel();
	BorderLayout borderLayout5 = new BorderLayout();
	JButton advancedInfoBut = new JButton();
	BorderLayout borderLayout6 = new BorderLayout();
	JScrollPane displayScroll = new JScrollPane();
	JPanel displayPanel = new JPanel();
	JPanel subjectPanel = new JPanel();
	BorderLayout borderLayout7 = new BorderLayout();
	JLabel subjectLabel = new JLabel();
	JTextField subjectBox = new JTextField();
	JLabel infoDetailLabel = new JLabel();
	/**
	 * Divider position of mainInfoSplit that is restored when the archive is shown again;
	 * showHistory saves it only when the divider sits at 200 or more.
	 */
	private int historyLocation=200;
	/**
	 * Builds the layout first, then wires listeners and renderers and resets to an empty message.
	 * An exception from jbInit is only printed, so the panel is still created with whatever layout
	 * was reached.
	 */
	public CaDisplay() {
		super();
		clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// Registers with the shared keystore so that keyStoreChanged runs when keys change.
		ArticKeyStore.getInstance(false).addKeyStoreListener(this);

		subjectPanel.add(Box.createVerticalStrut(5),BorderLayout.NORTH);
		subjectPanel.add(Box.createHorizontalStrut(30),BorderLayout.EAST);
		subjectPanel.add(Box.createVerticalStrut(5),BorderLayout.SOUTH);
		displayScroll.getViewport().add(display);
		messageTree.setShowsRootHandles(true);
		messageTree.setEditable(false);
		messageTree.addTreeSelectionListener(new TreeListener());
		messageTree.setCellRenderer(new MessageTreeRend());
		messageTree.setRowHeight(20);
		messageTree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION );
		messageTree.addMouseListener(new TreeMouseListener(this));
		// The source is this panel, not a CaAction, so no discard prompt appears. With m null and
		// shouldArchive false, nothing is archived and the tree shows "No content".
		setNewMessage(this);
		historyScroll.getViewport().setBackground(SystemColor.info);
		historyTitle.setIcon(factory.getIcon("History16.gif"));
		historyTable.setModel(msm);
		historyTable.setBackground(SystemColor.info);
		historyTable.getSelectionModel().addListSelectionListener(this);
		JPanel cornerP = new JPanel();
		cornerP.setBorder(BorderFactory.createRaisedBevelBorder());
		historyScroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER,cornerP);
		historyScroll.setBackground(SystemColor.info);
		historyTable.setBackground(SystemColor.info);

		historyTable.getColumnModel().setColumnSelectionAllowed(false);
		historyTable.getTableHeader().setReorderingAllowed(false);
		// Column 0 is pinned to 18 pixels and cannot be resized.
		TableColumn c = historyTable.getColumnModel().getColumn(0);
		c.setMinWidth(18);
		c.setMaxWidth(18);
		c.setResizable(false);
		historyTable.setDefaultRenderer(String.class, new TableRend());
		barPanel.add( notifyButton,BorderLayout.EAST );
		barPanel.add( infoLabel ,BorderLayout.CENTER);
		advancedInfoBut.setIcon(factory.getIcon("About16.gif"));
		advancedInfoBut.setMaximumSize(new Dimension(400, MAX_H));
		advancedInfoBut.setCursor(new Cursor(Cursor.HAND_CURSOR));
		advancedKeyInfoPan.setVisible(false);
		setHistoryToolBar();
		advancedInfoBut.addActionListener(new AdvancedKeyInfoListener(this));
		infoPanel.setVisible(false);

		JMenuItem copy = new JMenuItem("Copy message Audit",factory.getIcon("Copy16.gif"));
		infoDisplay.selectAll();
		copy.addActionListener(new CopyAuditListener(this));
		copy_info_popup.add(copy);
		infoDisplay.addMouseListener(new AuditPopupListener(this));
			// When Ca.free is set, the text area is read-only from the start and the subject reads
			// "No content".
			if( Ca.free ){
				display.setEditable(false);
				display.setBackground(SystemColor.info);
				subjectBox.setText("No content");
			}
	}
	/**
	 * A MessageChecker is built over m and not kept. The tree redraw is then queued on the event
	 * dispatch thread with invokeLater, so it runs after the check. Without a current message
	 * nothing happens.
	 */
	public void keyStoreChanged(KeyStoreEvent e) {
		if( m==null )
			return;
		new MessageChecker( m );
		SwingUtilities.invokeLater(new RefreshTreeTask(this));
	}

	public void setSubjectFocus() {
		subjectBox.requestFocus();
	}

	/**
	 * Builds the four archive buttons (find, show all, delete selected, delete all) and docks them
	 * under the history table. JToolBar.add(Action) returns the created JButton, which is then
	 * given its icon, tooltip and hand cursor.
	 */
	private void setHistoryToolBar() {
		JToolBar saBar=new JToolBar();
		JButton jb=null;
		Cursor c=new Cursor(Cursor.HAND_CURSOR);

		jb= saBar.add( new FindContentAction(this) );

		jb.setIcon(factory.getIcon("Zoom16.gif"));
		jb.setToolTipText("Find content");
		jb.setCursor(c);
		jb= saBar.add( new ShowAllContentAction(this) );

		jb.setIcon( factory.getIcon("view_all.gif") );
		jb.setToolTipText( "Show all content");
		jb.setCursor(c);

		saBar.addSeparator();

		jb= saBar.add( new DeleteArchiveRowsAction(this) );
		jb.setToolTipText( "Delete selected content");
		jb.setCursor(c);

		jb.setIcon(factory.getIcon("16delete.gif"));

		jb= saBar.add( new ClearArchiveAction(this) );
		jb.setIcon(factory.getIcon("Delete16.gif"));
		jb.setToolTipText("Delete all messages");
		jb.setCursor(c);


		JPanel toolbarBorderPan=new JPanel();
		toolbarBorderPan.setBorder(BorderFactory.createRaisedBevelBorder());
		toolbarBorderPan.setLayout(new BorderLayout());
		saBar.setPreferredSize(new Dimension(200,MAX_H));
		toolbarBorderPan.add(saBar,BorderLayout.NORTH);
		historyPanel.add(toolbarBorderPan,BorderLayout.SOUTH);

	}

	/**
	 * Ignores intermediate drag events and the empty selection (-1). getSelectedRow gives the
	 * lowest selected index, so with several rows selected only the first one is loaded.
	 */
	public void valueChanged(ListSelectionEvent l) {
		if(l.getValueIsAdjusting())
				return;
			int row = historyTable.getSelectedRow();
			if(row==-1)
				return;
			final MessageStoreObject mso = msm.getMessageStoreObject( row );
			loadNewMessage(mso);
	}

	/**
	 * An encoded, encrypted message is unwrapped first. If that fails, a dialog lists the keys
	 * that could unwrap it, and the method returns with m and the display unchanged. Otherwise m
	 * becomes the row's message, the tree is rebuilt under the stored name, and the plaintext is
	 * decoded as UTF-8 into a read-only display.
	 */
	private void loadNewMessage(MessageStoreObject mso) {
		if( mso.getMessage().isEncrypted() && mso.getMessage().isMessageEncoded() ){
		   try{	mso.getMessage().unwrap();   }
		   catch (Exception e) {
			  String recsString = mso.getMessage().getRecipients();
			  String [] mess = {
				  "You are not able to unprotect this content",
				  "because you do not have an appropriate key",
				  "in your keystore."," ",
				  "It may be that you have deleted the unprotection key",
				  "The following keys will unprotect this message: ",
				  recsString };
			  JOptionPane.showMessageDialog(this,mess,"ContentAssurity",JOptionPane.INFORMATION_MESSAGE);
			  return;
		   }
	   }
		m = mso.getMessage();
		MessageTreeModel mtm = new MessageTreeModel( mso.getMessage() , messageTree);
		mtm.setRoot( mso.getName() );
		setTreeModel( mtm );
		messageChanged = false;
		display.setText( new String( m.getPlainText(), StandardCharsets.UTF_8 ) );
		subjectBox.setText( m.getName() );
		display.setEditable(false);
		display.setBackground(Ca.displayColor);
		display.setCaretPosition(0);
		// Repaints synchronously so the new text shows before the event handler returns.
		display.paintImmediately( display.getBounds() );
		messageDisplaying = m;
	}

	/**
	 * Puts the host's toolbar at the west of barPanel and keeps the edit toggle so setEditable can
	 * clear it. jbInit adds barPanel to mainPanel before giving mainPanel its BorderLayout; this
	 * re-add is the one that registers it in the north slot.
	 */
	public void setTooBar( JToolBar p, JToggleButton editBut )	{
		p.setFloatable(false);
		barPanel.add( p, BorderLayout.WEST );
		mainPanel.add(barPanel,BorderLayout.NORTH);
		editToggle=editBut;
	}
	/**
	 * Takes the starting archive state from the toggle, then attaches ArchiveToggleListener to it.
	 */
	public void setHistoryToggle(JToggleButton h){
		shouldArchive=h.isSelected();
		archiveTog=h;
		archiveTog.addItemListener(new ArchiveToggleListener(this));
	}

	/**
	 * On hide, saves the divider only when it is at 200 or more, so a nearly closed divider is not
	 * remembered. The first show also reveals infoPanel and opens the main split at 200. Showing
	 * then restores historyLocation, and hiding sets the divider size to 0.
	 */
	public void showHistory(boolean show) {
		if(!show && mainInfoSplit.getDividerLocation()>=200)
			historyLocation = mainInfoSplit.getDividerLocation();
		historyPanel.setVisible(show);
		if(show && !infoPanel.isVisible()){
			split.setDividerSize(10);
			infoPanel.setVisible(true);
			split.setDividerLocation(200);
		}
		if( show ){
			mainInfoSplit.setDividerSize(5);
			mainInfoSplit.setDividerLocation(historyLocation);
		}
		else
			mainInfoSplit.setDividerSize(0);
	}

	/**
	 * Returns false with no current message, or when an older tree node is shown instead of m.
	 * Otherwise it saves the text for undo and makes the display editable with a white background.
	 */
	public boolean editMessage(){
		if(m==null)
			return false;
		if(m != messageDisplaying){
			showMessage("You can only edit the current content");
			return false;
		}
		editUndo=display.getText().trim();
		display.setEditable(true);
		display.requestFocus();
		display.setCaretPosition(0);
		stateLabel.setText(" ");
		display.setBackground(Color.white);
		return true;
	}

	/**
	 * Restores the text saved by editMessage and returns the display to read-only with the normal
	 * colour.
	 */
	public void undoEditing(){
		display.setText(editUndo);
		display.setEditable(false);
		display.setBackground(Ca.displayColor);
	}

	/**
	 * While editing non-blank text, a request from a CaAction asks before discarding, and any
	 * answer but yes leaves everything as it was. Requests from other sources skip the prompt.
	 */
	public void setNewMessage( Object src ) {
		if(display.isEditable()){
			if( src instanceof gjo.ca.CaAction && !display.getText().trim().equals("") ){
				if( JOptionPane.showConfirmDialog( this, new String []
											{ "Discard the content you are editing"},
											"ContentAssurity",JOptionPane.YES_NO_OPTION )
					!=JOptionPane.YES_OPTION)
					 return;
			}
		}
		// getSelectedRows is ascending, so removing the first-to-last interval clears every
		// selected row. valueChanged then sees -1 and loads nothing.
		int [] rows= historyTable.getSelectedRows();
		if (rows != null && rows.length!=0)
			historyTable.removeRowSelectionInterval( rows[0],rows[rows.length-1] );
		// The outgoing message is archived before m is cleared, so switching to a new message
		// keeps the old one in the archive.
		if( shouldArchive && m!=null){
			msm.addMessage( m );
		}

		setNoMessage();
		m=null;
		messageDisplaying=null;
		display.setEditable(true);
		// A single space reads as empty through MessageDisplay.getText, which trims, so protect
		// would reject it as no content.
		display.setText(" ");
		display.paintImmediately( display.getBounds() );
		infoDisplay.setText(" ");
		infoDisplay.paintImmediately( infoDisplay.getBounds() );
		display.setBackground(Color.white);
		display.setEditable(true);
		subjectBox.setText("");
		subjectBox.requestFocus();
	}

	/**
	 * One-node placeholder tree used while no message is loaded.
	 */
	private void setNoMessage() {
		messageTree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("No content"),false) );
	}

	/**
	 * A null model means "build a new MessageTreeModel over m". The tree is expanded fully before
	 * selecting the path root → m, so the row for m exists when it is selected. Selecting it fires
	 * TreeListener, which fills the audit area.
	 */
	private void setTreeModel( MessageTreeModel mtm ) {
		treeScroll.getViewport().remove(messageTree);
		if(mtm==null)
			messageTree.setModel( new MessageTreeModel( m , messageTree ) );
		else
			messageTree.setModel( mtm );
		treeScroll.getViewport().add(messageTree,null);
		Object [] o = { messageTree.getModel().getRoot() , m };
		TreePath leaf = new TreePath( o );
		expandTree();
		messageTree.setSelectionPath( leaf );
	}

	// expanding rows can add new rows, so repeat until the count stops changing
	private void expandTree() {
		int rows = messageTree.getRowCount();
		for( int i=0; i<rows; i++ )
			messageTree.expandRow(i);
		// Example: 3 visible rows whose expansion shows 7. The count differs, so a second pass
		// opens the new rows too, and the recursion stops on the first pass that adds none.
		if( messageTree.getRowCount() != rows )
			expandTree();
	}

	/**
	 * Stops early when the display text is blank. Otherwise it fills m (creating a Message when m
	 * is null) with the UTF-8 text, the trimmed subject, the signer's certificate when a signer is
	 * given, and one encryption certificate per KeySet in recipients. An empty recipients Vector
	 * adds no encryption certificate.
	 */
	public void protect( final KeySet signer , final Vector recipients ){
		if(display.getText().trim().equals("")){
			showMessage("No content to protect");
			return;
		}
		// Editing an already loaded message marks it changed before it is sealed again.
		if(m!=null && display.isEditable())
			m.setChanged();
		if( m==null )
			m = new gjo.message.Message();
		// When an older tree node is shown, the tree selection moves back to m so that the sealed
		// result is what the user sees.
		if(m!=messageDisplaying && messageDisplaying!=null){
			Object [] o = { messageTree.getModel().getRoot() , m };
			TreePath leaf = new TreePath( o );
			messageTree.setSelectionPath(leaf);
			messageTree.scrollPathToVisible(leaf.getParentPath());
		}
		m.setPlainText( display.getText().getBytes( StandardCharsets.UTF_8 ) );
		m.setName(subjectBox.getText().trim());
		if(signer!=null)
			m.addSigningCertificate( signer.getCertificate() );
		for(Enumeration e = recipients.elements();e.hasMoreElements();){
			KeySet ks = (KeySet)e.nextElement();
			m.addEncryptionCertificate( ks.getCertificate() );
		}
		// If seal fails, the error is shown and the method returns before copying, archiving or
		// changing editability. The first successful seal opens the info panel at 200 pixels.
		try{
			m.seal();
			if(!infoPanel.isVisible()){
				infoPanel.setVisible(true);
				split.setDividerSize(10);
				split.setDividerLocation(200);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			showMessage("Could not sign or protect message "+e.getMessage());
			return;
		}
		String msgString = new gjo.message.MessageConverter(m).getDisplayMessage( );
		copyMessageToClip( msgString );
		display.setEditable(false);
		display.setBackground(Ca.displayColor);
		setTreeModel(null);
		messageTree.requestFocus();
		// Selecting a row fires valueChanged, which reloads that row through loadNewMessage. When
		// m is on screen its own row is selected; otherwise row 0 is selected.
		if(shouldArchive){
			msm.addMessage( m );
			if(!msm.isEmpty()){
				if(messageDisplaying==m){
					int row = msm.getIndexOf(m);
					if(row!=-1){
						historyTable.requestFocus();
						historyTable.setRowSelectionInterval(row,row);
					}
				}
				else {
					historyTable.requestFocus();
					historyTable.setRowSelectionInterval( 0,0 );
				}
			}
		}
		messageDisplaying=m;
	}

	public void sendMail() {
	}

	/**
	 * Re-encodes the current message and copies it. The exception's text is meant for the caller
	 * when there is no message.
	 */
	public void copyMessageToClipBoard() throws Exception{
		if(m==null)
			throw new Exception("No message to copy");
		String msgString = new gjo.message.MessageConverter(m).getDisplayMessage( );
		copyMessageToClip(msgString);
	}

	/**
	 * Requires m to be non-null because it reads isPartProtected. A part-protected message gets
	 * its warning from a separately started thread. The StringClip is both the contents and the
	 * clipboard owner, so it is told when another program replaces the clipboard.
	 */
	private void copyMessageToClip(String s){
		if(m.isPartProtected())
			showWarningPartProtected();
		if(clipOwner!=null)
			clipOwner.active=false;
		clipOwner = new StringClip(s);
		clip.setContents( clipOwner, clipOwner );
		infoLabel.setMessage("Content encoded to clipboard");
		SoundClipFactory.getInstance().playSound("notify.wav");
	}

	private void showWarningPartProtected(){
		new PartProtectedWarningThread(this).start();
	}

	/**
	 * Sends paste to MessageDisplay.paste, which filters the text and may import it.
	 */
	public void paste(){
		display.requestFocus();
		display.paste();
	}
	/**
	 * Selects from 0 to the document length, which is the entire text.
	 */
	public void selectAll() {
		display.requestFocus();
		display.setSelectionStart(0);
		display.setSelectionEnd( display.getDocument().getLength() );
	}

	public void cut() {
		display.requestFocus();
		display.cut();
	}
	public void copy() {
		display.requestFocus();
		display.copy();
	}
	/**
	 * Empties the archive model behind historyTable.
	 */
	final void clearMessageStore(){
		msm.clearStore();
	}

	/**
	 * Information dialog titled ContentAssurity, anchored on this panel.
	 */
	private void showMessage(String mess){
		JOptionPane.showMessageDialog( this,mess,"ContentAssurity",JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Builds the component tree. split holds displayPanel on top and infoPanel below. infoPanel
	 * holds mainInfoSplit, with history on the left and infoSplit on the right, and infoSplit
	 * holds the tree on the left and the audit text on the right. The split divider starts at size
	 * 0, and the constructor hides infoPanel.
	 */
	private void jbInit() throws Exception	{
		stateStrut = Box.createHorizontalStrut(20);
		this.setLayout(borderLayout);
		infoPanel.setLayout(infoBorderLayout);
		statePanel.setLayout(borderLayoutState);
		stateLabel.setMinimumSize(new Dimension(3, 2));
		stateLabel.setPreferredSize(new Dimension(4, 4));
		stateLabel.setText(" ");
		historyPanel.setLayout(borderLayout1);
		historyTitle.setHorizontalAlignment(SwingConstants.CENTER);
		historyTitle.setText("Content Archive");
		barPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		barPanel.setPreferredSize(new Dimension(10, 30));
		barPanel.setLayout(borderLayout2);
		historyRightFill.setBackground(Color.gray);
		historyRightFill.setMinimumSize(new Dimension(0, 0));
		historyRightFill.setPreferredSize(new Dimension(2, 2));
		messageTreePanel.setLayout(borderLayout3);
		messageTreeTitle.setHorizontalAlignment(SwingConstants.CENTER);
		messageTreeTitle.setText("Content History");
		messageTree.setBackground(UIManager.getColor("ToolTip.background"));
		infoDisplay.setWrapStyleWord(true);
		infoDisplay.setMargin(new Insets(5, 5, 5, 5));
		infoDisplay.setBackground(SystemColor.info);
		infoDisplay.setEditable(false);
		infoDetailPanel.setLayout(borderLayout4);
		infoSplit.setPreferredSize(new Dimension(100, 100));
		statePanel.setMinimumSize(new Dimension(4, 4));
		statePanel.setPreferredSize(new Dimension(2, 3));
		panelFillBootomScrool.setMinimumSize(new Dimension(2, 2));
		panelFillBootomScrool.setPreferredSize(new Dimension(2, 2));
		advancedKeyInfoPan.setLayout(borderLayout5);
		advancedInfoBut.setMaximumSize(new Dimension(131, MAX_H));
		advancedInfoBut.setPreferredSize(new Dimension(131, MAX_H));
		advancedInfoBut.setText("Advanced key info");
		this.setPreferredSize(new Dimension(700, 550));
		displayPanel.setLayout(borderLayout6);
		subjectPanel.setLayout(borderLayout7);
		subjectLabel.setText("  Subject:   ");
		infoDetailLabel.setHorizontalAlignment(SwingConstants.CENTER);
		infoDetailLabel.setText("Content Audit");
		subjectBox.setMargin(new Insets(0, 4, 0, 4));

		split.add(infoPanel, JSplitPane.BOTTOM);
		infoPanel.add(mainInfoSplit, BorderLayout.CENTER);

		mainInfoSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		mainInfoSplit.add(historyPanel, JSplitPane.LEFT);
		historyPanel.add(historyTitle, BorderLayout.NORTH);
		historyPanel.add(historyScroll, BorderLayout.CENTER);
		historyPanel.add(historyRightFill, BorderLayout.EAST);
		historyScroll.getViewport().add(historyTable, null);
		mainInfoSplit.add(infoSplit, JSplitPane.RIGHT);
		infoSplit.add(messageTreePanel, JSplitPane.LEFT);
		messageTreePanel.add(treeScroll, BorderLayout.CENTER);
		messageTreePanel.add(messageTreeTitle, BorderLayout.NORTH);
		messageTreePanel.add(panelFillBootomScrool,BorderLayout.SOUTH);
		infoSplit.add(infoDetailPanel, JSplitPane.RIGHT);
		infoDetailPanel.add(infoScroll, BorderLayout.CENTER);
		infoDetailPanel.add(advancedKeyInfoPan, BorderLayout.SOUTH);
		advancedKeyInfoPan.add(advancedInfoBut,BorderLayout.CENTER);
		infoDetailPanel.add(infoDetailLabel, BorderLayout.NORTH);
		split.add(displayPanel, JSplitPane.TOP);
		displayPanel.add(displayScroll, BorderLayout.CENTER);
		displayPanel.add(subjectPanel, BorderLayout.NORTH);
		subjectPanel.add(subjectLabel, BorderLayout.WEST);
		subjectPanel.add(subjectBox, BorderLayout.CENTER);
		infoScroll.getViewport().add(infoDisplay, null);
		treeScroll.getViewport().add(messageTree, null);
		statePanel.add(stateLabel, BorderLayout.CENTER);
		statePanel.add(stateStrut, BorderLayout.NORTH);

		mainPanel.add(barPanel,BorderLayout.NORTH);
		mainPanel.setLayout(mainPanelBorderLayout);
		split.setOrientation(JSplitPane.VERTICAL_SPLIT);
		split.setDividerSize(0);

		add(mainPanel,BorderLayout.CENTER);

		mainPanel.add(split,BorderLayout.CENTER);
		mainPanel.add(statePanel,BorderLayout.SOUTH);
		// Starting divider positions in pixels: 260 for the top/bottom split, 240 for tree/audit
		// and 220 for archive/info.
		split.setDividerLocation(260);
		infoSplit.setDividerLocation(240);

		mainInfoSplit.setDividerLocation(220);


	}


	/**
	 * Text area for the message body. getText always trims, and setText returns the caret to the
	 * top. paste filters clipboard text and routes encoded blocks to an import. setEditable also
	 * sets the subject box state and the owner's edit toggle.
	 */
	static class MessageDisplay extends JTextArea{

		final  CaDisplay owner;

		public MessageDisplay( final CaDisplay ca ){
			owner=ca;
			super.setWrapStyleWord(true);
			super.setLineWrap(true);
			super.setMargin(new Insets(5,5,5,5));

			addFocusListener(new KeepSelectionFocusListener(this));
		}
		/**
		 * Every caller sees trimmed text, so whitespace-only content counts as empty in protect
		 * and setNewMessage.
		 */
		public String getText(){
			return super.getText().trim();
		}

		/**
		 * Reads the system clipboard through the owner. Non-text contents produce a message, and a
		 * missing transferable or a read error produces a beep. Unless it returns early, it puts
		 * the owner's caret back at 0.
		 */
		public void paste() {
			if( isEnabled() && owner.clip!=null ){
			Transferable clipT = owner.clip.getContents(this);
			if( clipT != null ){
				try{
					if( clipT.isDataFlavorSupported(DataFlavor.stringFlavor) ){
						if(owner.clipOwner!=null){
						}
						String data = (String)clipT.getTransferData(DataFlavor.stringFlavor);
						if(data==null)
							return;
						char [] ca = data.toCharArray();
						StringBuffer sb = new StringBuffer();
						// keep Latin-1 text and whitespace, turn form feeds and typographic quotes into plain ones
						for( int i=0; i < ca.length; i++){
							if(ca[i]>31 && ca[i]<256 || Character.isSpaceChar(ca[i]) || ca[i]=='\n' || ca[i]=='\r' || ca[i]=='\t')
									sb.append(ca[i]);
							else if( ca[i]=='\f' )
								 sb.append('\n');
							else if( ca[i]=='\u2018' || ca[i]=='\u2019' )
								 sb.append('\'');
							else if( ca[i]=='\u201c' || ca[i]=='\u201d' )
								 sb.append("\"");
						}
						final String processedData = sb.toString();
						// Text with both block markers is imported on a separate thread. Plain
						// text is inserted only while editable; otherwise the user is told to
						// press edit and paste again.
						if( isContentAssurityString( processedData ) ){
								new ClipboardImportThread(this, processedData).start();
							}
						else{
							if(isEditable()){
								replaceSelection( processedData );
							}
							else{
								getToolkit().beep();
								String [] sa = {
												"The clipboard does not contain a",
												"ContentAssurity message"," ",
												"If you wish to add this text to the selected content",
												"please click the edit button and re-paste"
								};
								JOptionPane.showMessageDialog(this,sa,"ContentAssurity",
								JOptionPane.INFORMATION_MESSAGE);
							}
						}
					}
					else{
							owner.showMessage("You can only paste text into this version of ContentAssurity");
							return;
					}
				}catch(Exception ex){
					 ex.printStackTrace();
					 getToolkit().beep();
				}
			}
			else
				getToolkit().beep();
			}
			owner.display.setCaretPosition(0);
		}
		/**
		 * While editing, asks before replacing the text, and any answer but yes abandons the
		 * import. Each block string is inflated and unwrapped in order. The first block that
		 * cannot be unwrapped stops the import with a dialog.
		 */
		public void handleImport( String content ){
			try{
				if( isEditable() && JOptionPane.showConfirmDialog( this, new String[]
											{ "Replace the content you are editing", "with ContentAssutity protected content on the clipboard" }, "ContentAssurity", JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION  )
				return;
				Message message=null;
				MessageParser mp = new MessageParser( content );
				for(Enumeration e = mp.getMessageBlockStrings().elements();e.hasMoreElements();){
					String mess = (String)e.nextElement();
					message = (Message)XBase64.inflateObject(mess);
					try{ message.unwrap();}
					catch (Exception e1) {
						System.out.println(e1.getMessage());
						String [] mess1 = {
									"You are not able to unprotect this content",
									"because you do not have an appropriate key",
									"in your keystore."," ",
									"Please contact the sender."
							};
							JOptionPane.showMessageDialog(owner,mess1,"ContentAssurity",JOptionPane.INFORMATION_MESSAGE);
							return;
					}
					// Several blocks are archived even when archiving is off. Selecting row 0
					// fires valueChanged, which loads that row.
					if( owner.shouldArchive || mp.isMulipleMessages() ){
						owner.msm.addMessage( message );
						if(!owner.msm.isEmpty())
							owner.historyTable.setRowSelectionInterval(0,0);
					}
				}
				// message is the last block parsed. With no blocks it is still null, so this line
				// throws, and the catch below reports the clipboard as corrupt.
				String processedData = new String( message.getPlainText(), StandardCharsets.UTF_8 );
				owner.messageDisplaying = message;
				owner.m = message;
				owner.setTreeModel(null);
				owner.display.setEditable(false);
				owner.display.setBackground(Ca.displayColor);
				owner.display.setCaretPosition(0);
				// Starts ImportableKeysThread for the imported message, and
				// MultipleBlocksNoticeThread with the block count when there were several blocks.
				new ImportableKeysThread(this, message).start();
				if( mp.isMulipleMessages() ){
					final int mSize = mp.getMessageBlockStrings().size();
					new MultipleBlocksNoticeThread(this, mSize).start();
					owner.infoLabel.setMessage("Content unprotected from clipboard");
					if(!owner.infoPanel.isVisible()){
						owner.infoPanel.setVisible(true);
						owner.split.setDividerSize(10);
						owner.split.setDividerLocation(200);
					}
				}
				else{
					owner.infoLabel.setMessage("Content unprotected from clipboard");
					if(!owner.infoPanel.isVisible()){
						owner.infoPanel.setVisible(true);
						owner.split.setDividerSize(10);
						owner.split.setDividerLocation(200);
					}
				}
			}
			catch(Exception ex){
				getToolkit().beep();
				JOptionPane.showMessageDialog(this,new String []{  "The ContentAssurity content on ", "the clipboard is corrupt." },"ContentAssurity",JOptionPane.INFORMATION_MESSAGE);
				ex.printStackTrace();
				setEditable(false);
			}
		}
		/**
		 * Calls made before the constructor assigns owner only change the text area. The subject
		 * box follows the text area: white while editable, Ca.xjavablue when read-only and showing
		 * m, light grey when showing another message. Going read-only also clears a selected edit
		 * toggle and resets its icon and tooltip.
		 */
		public void setEditable(boolean editable)	{
			super.setEditable(editable);
			if( owner == null )
				return;
			owner.subjectBox.setEditable(editable);
			if( owner.subjectBox.isEditable() )
				owner.subjectBox.setBackground( Color.white );
			else{
				if( owner.messageDisplaying == owner.m )
					owner.subjectBox.setBackground( Ca.xjavablue );
				else
					owner.subjectBox.setBackground( Color.lightGray );
			}
			if( owner.editToggle == null )
				return;
			if( owner.editToggle.isSelected()==true && editable==false  ){
				owner.editToggle.setSelected(false);
				owner.editToggle.setIcon(owner.factory.getIcon("Edit16.gif"));
				owner.editToggle.setToolTipText("Edit content");
			}
		}

		/**
		 * Both markers must appear somewhere in the text; their order is not checked.
		 */
		private boolean isContentAssurityString( String mess ){
			if( mess.indexOf( MessageConverter.startBlock ) != -1 &&
				mess.indexOf( MessageConverter.endBlock ) != -1 )
				return true;
			return false;
		}

		public void setText(String s){
			super.setText(s);
			setCaretPosition(0);
		}
	}

	/**
	 * Clipboard contents that are also their own owner. copyMessageToClip sets active to false on
	 * the previous instance before replacing it.
	 */
	class StringClip extends  StringSelection {
		public boolean active = true;
		public StringClip( String s ){
			super(s);
		}
		public void lostOwnership( Clipboard clip, Transferable tranf ){
			if(active){
			}
		}
	}



	/**
	 * Shows the tree context menu. Each action receives this listener, and the handler records the
	 * clicked message and path in pathMessage and selectedPath.
	 */
	static class TreeMouseListener extends MouseAdapter {

		private JPopupMenu treepop=null;
		private JMenuItem deleteMessage=null;
		private JMenuItem renameMessage=null;
		private JMenuItem renameMessageTree=null;
		Message pathMessage=null;
		TreePath selectedPath=null;
		final CaDisplay owner;

		  public TreeMouseListener(CaDisplay ca) {
			 owner=ca;
			 treepop = new JPopupMenu();
			 deleteMessage = treepop.add( new DeleteTreeContentAction(this, "Delete content", owner.factory.getIcon("16delete.gif") ) );
			renameMessage = treepop.add( new RenameTreeContentAction(this, "Rename content", owner.factory.getIcon("Edit16.gif") ) );
			renameMessageTree = treepop.add( new RenameTreeRootAction(this, "Rename message", owner.factory.getIcon("Edit16.gif") ) );
		  }

		/**
		 * Routed through mouseReleased because platforms differ on whether press or release is the
		 * popup trigger.
		 */
		public void mousePressed( MouseEvent e ){
			mouseReleased(e);
		}
		public void mouseReleased( MouseEvent e ){
		  if(!e.isPopupTrigger())
			return;
		  pathMessage=null;
		  selectedPath=null;
			// Only a selected path whose bounds contain the click gets a menu, and the loop stops
			// at the first such path. With single selection there is at most one path.
			TreePath t[] =  owner.messageTree.getSelectionPaths();
			if(t==null)
				return;
		  for(int i=0;i<t.length;i++){
				Rectangle b = owner.messageTree.getPathBounds(t[i]);
				treepop.removeAll();
				if(b.contains( e.getX(), e.getY() ) ){
					Object message =t[i].getLastPathComponent();
					selectedPath=t[i];
					// A message node gets a menu only while there is a current message. The delete
					// item is offered only for messages other than m, so the current message
					// cannot be deleted from the tree.
					if(message instanceof Message){
						pathMessage = (Message) message;
						if(owner.m==null)
							return;
						if(owner.m!=pathMessage)
							treepop.add(deleteMessage);
						else
							treepop.remove(deleteMessage);

						showTreeMenu( (JComponent)e.getSource(), e.getX(),e.getY() );

					}
					else if(message instanceof MessageTreeModel.MessageRoot){
						treepop.add(renameMessageTree);
						showTreeMenu( (JComponent)e.getSource(),e.getX(),e.getY() );
					}
					break;
				}
		  }
		}
		/**
		 * Opens the menu 5 pixels below the click point.
		 */
		private void showTreeMenu( JComponent c, int x, int y ){
		   treepop.show( c, x, y+5 );
		}
	}

	/**
	 * Fills the audit area by node type. A Signer shows its security text, in red when the
	 * signature is invalid. The root shows m's history. A message is loaded into the display and
	 * given a status line, and an X509Wrapper shows its security message. Any other node clears
	 * the area. The advanced key info button is visible only for signers and certificates.
	 */
	class TreeListener  implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent e) {
			Object o = e.getPath().getLastPathComponent();
			if( o instanceof Signer ){
				Signer s = (Signer)o;
				if( s.isSignatureValid() )
					infoDisplay.setForeground(Color.black);
				else
					infoDisplay.setForeground(Color.red);
				infoDisplay.setText( s.getTextSecurityString() );
				infoDisplay.setCaretPosition(0);
				advancedKeyInfoPan.setVisible(true);
			}
			else if( o instanceof MessageTreeModel.MessageRoot ){
				infoDisplay.setForeground(Color.black);
				infoDisplay.setText( m.getMessageHistoryString() );
				infoDisplay.setCaretPosition(0);
			}
			else if(  o instanceof gjo.message.Message ){
				gjo.message.Message m1 = ( (gjo.message.Message)o );
				handleMessage( m1 );
				if( !m1.isSigned() ){
					infoDisplay.setText("Content is not signed");
					infoDisplay.setCaretPosition(0);
				}
				else if( m1.isValidMessage() ){
					infoDisplay.setForeground(Color.black);
					infoDisplay.setText("This content is OK");
					infoDisplay.setCaretPosition(0);
				}
				else{
					// For an encrypted message that failed the check, a failed unprotect is
					// reported apart from a signer problem.
					if( m1.isEncrypted()){
						if(!m1.isUnprotectSuccess()){
							infoDisplay.setForeground(Color.red);
							infoDisplay.setText("This content has problems." +
												  "\n\nWe could not unprotect this content");
							infoDisplay.setCaretPosition(0);

						}
						else{
							infoDisplay.setForeground(Color.red);
							infoDisplay.setText("This content has problems." +
							  						"\n\nPlease check the signers of this content");
							infoDisplay.setCaretPosition(0);
						}
					}
					else{
						infoDisplay.setForeground(Color.red);
						infoDisplay.setText("This content has problems.\n\n" +
													"Please check the signers of this content");
						infoDisplay.setCaretPosition(0);
					}
				}
			   advancedKeyInfoPan.setVisible(false);
			}
			else if(  o instanceof X509Wrapper ){
				infoDisplay.setForeground(Color.black);
				advancedKeyInfoPan.setVisible(true);

					infoDisplay.setText(((X509Wrapper)o).getTextSecurityMessage());
			}
			else{
				stateLabel.setText(" ");
				infoDisplay.setText(" ");
				infoDisplay.setForeground(Color.black);
				advancedKeyInfoPan.setVisible(false);
			}
		}

		/**
		 * Unwraps an encoded encrypted message, or otherwise runs MessageChecker over it, before
		 * showing its plaintext read-only. messageDisplaying is set before setEditable, so the
		 * subject box colour marks whether this is the current message. Any failure leaves a grey
		 * read-only display saying there is no key for the content.
		 */
		private void handleMessage( gjo.message.Message t )	{
				try{
					if( t.isMessageEncoded() && t.isEncrypted() )
						t.unwrap();
					else
						new MessageChecker( t );
					messageDisplaying = t;
					if( m == t ){
						display.setEditable(false);
						display.setBackground(Ca.displayColor);
						display.setText( new String( t.getPlainText(), StandardCharsets.UTF_8 ) );
						subjectBox.setText( t.getName() );
					}
					else{
						display.setEditable(false);
						display.setBackground( Color.lightGray );
						display.setText( new String( t.getPlainText(), StandardCharsets.UTF_8 ) );
						subjectBox.setText( t.getName() );
					}
			}
			catch( Exception e1 ){
				display.setText( e1.getMessage() );
				display.setEditable(false);
				display.setBackground(Color.lightGray);
				display.setText("You do not have a key to allow you to view this content");
			}
		}
	}
}
