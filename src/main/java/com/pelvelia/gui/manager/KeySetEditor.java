/*
 * Shows the KeySet picked elsewhere as a panel: the alias in red with a reason when the key or its
 * chain is invalid, otherwise in black, with notes in a memo and key length and expiry in an info
 * strip. Switching between normal mode (read-only memo; Edit and Advanced on) and edit mode
 * (editable memo; Save and Cancel on) is driven by `actionPerformed` through action command
 * strings. Edit keeps a copy of the memo text so Cancel can restore it; Save writes the memo into
 * the KeySet's notes. Advanced opens a CertificateDialog owned by the enclosing window.
 * `deleteKeySet` confirms the removal, clears the display and removes the KeySet from its key
 * store.
 */
package com.pelvelia.gui.manager;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.crypto.CertificateDialog;
import com.pelvelia.util.CertUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class KeySetEditor extends JPanel implements ActionListener {
	JPanel layoutPan = new JPanel();
	JTextField identBox = new JTextField();
	JScrollPane memoScroll = new JScrollPane();
	JTextArea memo = new JTextArea();
	JButton saveBut = new JButton();
	JButton cancelButton = new JButton();
	JButton advancedButton = new JButton();
	KeySet keyset = null;
	JLabel validLab = new JLabel();
	JLabel keyLab = new JLabel();
	JPanel infoPan = new JPanel();
	JButton editBut = new JButton();
	Color javablue = new Color(204,204,255);
	JLabel ident = new JLabel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel mainLayPan = new JPanel();
	/**
	 * Memo text captured when editing starts and put back on cancel.
	 */
	private String undoText = "";
	
	public KeySetEditor() {
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		layoutPan.setBounds(0,0,760,280);
		Font bigfont = new Font("Dialog", Font.PLAIN, 12);
		IconFactory factory = IconFactory.getInstance();
		validLab.setIcon(factory.getIcon("clock.gif"));
		keyLab.setIcon(factory.getIcon("key.gif"));
		ident.setForeground(Color.black);
		ident.setText("");
		// The alias is shown in the `ident` label; this field stays hidden.
		identBox.setVisible(false);
		setUpButtons();
	}
	
	private void setUpButtons() {
		editBut.addActionListener(this);
		saveBut.addActionListener(this);
		cancelButton.addActionListener(this);
		editBut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		saveBut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		cancelButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		advancedButton.addActionListener(this);
		advancedButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// Advanced stays disabled until `setNormalMode` runs with a KeySet loaded.
		advancedButton.setEnabled(false);
		memo.setBackground(javablue);
		identBox.setBackground(javablue);
	}
	
	private void setEditMode() {
		// Edit and Advanced are disabled while editing, so only Save or Cancel can end edit mode.
		identBox.resetKeyboardActions();
		memo.setEditable(true);
		editBut.setEnabled(false);
		saveBut.setEnabled(true);
		cancelButton.setEnabled(true);
		advancedButton.setEnabled(false);
		memo.setBackground(Color.white);
		identBox.setBackground(Color.white);
	}
	
	private void setNormalMode() {
		memo.setEditable(false);
		memo.setBackground(javablue);
		identBox.setBackground(javablue);
		// Edit and Advanced are only turned on here, never off, so after a delete they remain
		// disabled as `deleteKeySet` left them.
		if(keyset != null) {
			advancedButton.setEnabled(true);
			editBut.setEnabled(true);
			editBut.requestFocus();
		}
		saveBut.setEnabled(false);
		cancelButton.setEnabled(false);
	}
	
	private void jbInit() throws Exception {
		setMinimumSize(new Dimension(200, 5));
		setPreferredSize(new Dimension(800, 800));
		setToolTipText("");
		setLayout(borderLayout1);
		layoutPan.setMinimumSize(new Dimension(200, 1));
		layoutPan.setPreferredSize(new Dimension(800, 800));
		// Null layouts, so every child is placed by the absolute bounds set below.
		layoutPan.setLayout(null);
		identBox.setMargin(new Insets(0, 5, 0, 0));
		memoScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		memoScroll.setBounds(new Rectangle(9, 35, 385, 96));
		saveBut.setToolTipText("Save Notes");
		saveBut.setActionCommand("save");
		saveBut.setMnemonic('S');
		saveBut.setText("Save");
		saveBut.setBounds(new Rectangle(413, 70, 81, 27));
		cancelButton.setToolTipText("Cancel Editing");
		cancelButton.setActionCommand("cancel");
		cancelButton.setMnemonic('C');
		cancelButton.setText("Cancel");
		cancelButton.setBounds(new Rectangle(413, 104, 81, 27));
		advancedButton.setToolTipText("view additional key information");
		advancedButton.setActionCommand("advanced");
		advancedButton.setMnemonic('A');
		advancedButton.setText(" Advanced");
		advancedButton.setBounds(new Rectangle(395, 5, 93, 27));
		validLab.setBounds(new Rectangle(6, 5, 199, 29));
		keyLab.setBounds(new Rectangle(237, 4, 150, 29));
		infoPan.setBorder(BorderFactory.createEtchedBorder());
		infoPan.setBounds(new Rectangle(7, 139, 494, 40));
		infoPan.setLayout(null);
		editBut.setToolTipText("Edit Notes");
		editBut.setActionCommand("edit");
		editBut.setMnemonic('E');
		editBut.setText("Edit");
		editBut.setBounds(new Rectangle(412, 35, 81, 27));
				memo.setWrapStyleWord(true);
		memo.setLineWrap(true);
		memo.setMargin(new Insets(5, 5, 5, 5));
		ident.setText("ident");
		ident.setBounds(new Rectangle(10, 7, 485, 22));
		mainLayPan.setBackground(SystemColor.activeCaptionBorder);
		mainLayPan.setBorder(BorderFactory.createEtchedBorder());
		mainLayPan.setBounds(new Rectangle(2, 4, 508, 189));
		mainLayPan.setLayout(null);
		add(layoutPan, BorderLayout.CENTER);
		layoutPan.add(mainLayPan, null);
		mainLayPan.add(memoScroll, null);
		mainLayPan.add(saveBut, null);
		mainLayPan.add(cancelButton, null);
		mainLayPan.add(infoPan, null);
		infoPan.add(validLab, null);
		infoPan.add(keyLab, null);
		infoPan.add(advancedButton, null);
		mainLayPan.add(editBut, null);
		mainLayPan.add(ident, null);
		memoScroll.getViewport().add(memo, null);
		add(identBox, BorderLayout.EAST);
	}
	
	public void actionPerformed(ActionEvent e) {
		// The commands match those set on the buttons in `jbInit`; none of this panel's buttons
		// uses "delete", and `deleteKeySet` is also public.
		if(e.getActionCommand().equals("save")) {
			if(keyset == null) return;
			// The memo text replaces the KeySet's notes, including any notes built during import.
			keyset.setNotes(memo.getText());
			setNormalMode();
		}
		else
		if(e.getActionCommand().equals("advanced")) {
			if(keyset == null) return;
			Container owner = getOwnerFrame();
			if (owner == null) return;
			// The dialog constructor is chosen by the owner's type, so the certificate dialog is
			// parented to the dialog or frame that holds this panel.
			if (owner instanceof JDialog) {
			     CertificateDialog certDialog = new CertificateDialog((JDialog)owner,
				                                     keyset, keyset.getKeyStore());
				certDialog.setVisible(true);
			}
			else {
			     CertificateDialog certDialog = new CertificateDialog((JFrame)owner,
				                                      keyset, keyset.getKeyStore());
				certDialog.setVisible(true);
			}
		}
		else
		if(e.getActionCommand().equals("edit")) {
			// Snapshot taken before editing starts, so Cancel can discard any changes.
			undoText = memo.getText();
			setEditMode();
		}
		else
		if(e.getActionCommand().equals("cancel")) {
			memo.setText(undoText);
			requestFocus();
			setNormalMode();
		}
		else
		if(e.getActionCommand().equals("delete")) {
			deleteKeySet();
		}
	}
	
	public KeySet getKeySet() {
		return keyset;
	}
	
	/**
	 * The display is cleared before removal; if removal throws, an error is shown and `setKeySet`
	 * repaints the same key. On success `keyset` becomes null, so later save, advanced and delete
	 * actions return at once.
	 */
	public void deleteKeySet() {
		if(keyset == null) return;
		ArticKeyStore kstore = keyset.getKeyStore();
		if(kstore == null) return;
		// Only an explicit Yes continues; No or closing the dialog leaves everything unchanged.
		int ans = JOptionPane.showConfirmDialog(getOwnerFrame(), "Delete this key - "+keyset.getAlias(), "PelveLia", JOptionPane.YES_NO_OPTION);
		if(ans != JOptionPane.YES_OPTION) return;
		ident.setText("");
		memo.setText("");
		validLab.setText("");
		keyLab.setText("");
		advancedButton.setEnabled(false);
		editBut.setEnabled(false);
		memo.setEnabled(false);
		try {
			kstore.removeKeySet(keyset);
		} catch(Exception e) {
			JOptionPane.showMessageDialog(getOwnerFrame(), "Cannot delete this key - "+e.getMessage());
			setKeySet(keyset);
			return;
		}
		keyset = null;
	}
	
	/**
	 * Walks up the parent chain to the first window (JDialog and JFrame are also Windows); returns
	 * null when the panel is not inside a window.
	 */
	private Container getOwnerFrame() {
		Container c = this.getParent();
		while(c != null) {
			if(c instanceof JDialog || c instanceof JFrame || c instanceof Window) {
				return c;
			}
			c = c.getParent();
		}
		return null;
	}
	
	public void setKeySet(KeySet ks) {
		if(ks == null) {
			setVisible(false);
			return;
		}
		if(!isShowing()) {
			// The first time the panel is shown, its parent must be a JSplitPane, whose divider is
			// then set to 185 pixels.
			setVisible(true);
			((JSplitPane)getParent()).setDividerLocation(185);
		}
		keyset = ks;
		// Key validity is checked before the chain, so when both fail only the key's fail message
		// is shown.
		if(!ks.isValid()) {
			ident.setForeground(Color.red);
			ident.setText(ks.getAlias()+" - "+ks.getFailMessage());
		}
		else
		if(!ks.isValidChain()) {
			ident.setForeground(Color.red);
			ident.setText(ks.getAlias()+" - "+ks.getChainFailMessage());		
		}
		else {
			ident.setForeground(Color.black);
			ident.setText(ks.getAlias());
		}
		memo.setText(ks.getNotes());
		memo.setEnabled(true);
		ks.getCertificate();
		keyLab.setText("Key length "+CertUtil.getKeyLength(ks.getPublicKey()));
		Date expiryDate = ks.getCertificate().getNotAfter();
		// The expiry date uses the locale's long date format, as the import stamp in ImportWrapper
		// does.
		DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG);
		String dateDisplay = formatter.format(expiryDate);
		validLab.setText("Valid to "+dateDisplay);
		setNormalMode();
		// Sets the caret to the start so the memo scrolls to the top of the notes, not the end.
		memo.setCaretPosition(0);
	}
}
