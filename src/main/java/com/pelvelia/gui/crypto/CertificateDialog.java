/*
 * Modal, non-resizable dialog that hosts a CertTabPanel for one key set. Each constructor calls
 * init and then sizes the dialog to 500 by 460 near its owner. init stores the newest dialog in
 * the static lastDialog, which all instances share. Closing only hides the dialog.
 */
package com.pelvelia.gui.crypto;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class CertificateDialog extends JDialog {
	
	CertTabPanel tab = null;
	/**
	 * Shared across instances and overwritten by each init, so it holds only the most recently
	 * built dialog.
	 */
	public static JDialog lastDialog = null;
	private ArticKeyStore keystore = null;
	
	
	public CertificateDialog(JFrame frame, KeySet kset, ArticKeyStore kstore, Component c) {
		super(frame);

		this.keystore = kstore;
		init(kset, kstore);	

		int x = (int) frame.getLocation().getX() + 50;
		int y = (int) frame.getLocation().getY() + 50;	
		int delta = (int) getToolkit().getScreenSize().getHeight();
		// If the bottom edge would pass the screen height, the top is moved 500 pixels above it:
		// screen 1080 and frame y 700 give y 750, then 750 + 460 > 1080, so y becomes 580.
		if ((y + 460) > delta)
			y = delta - 500;

		this.setBounds(x, y, 500, 460);		
		// After setBounds fixes the size, this moves the dialog relative to the frame, replacing
		// the x and y computed above.
		setLocationRelativeTo(frame);
	}

	public CertificateDialog(JFrame frame, KeySet kset, ArticKeyStore kstore) {
		super(frame);
		
		this.keystore = kstore;
		init(kset, kstore);	

		int x = (int) frame.getLocation().getX() + 50;
		int y = (int) frame.getLocation().getY() + 50;	
		int delta = (int) getToolkit().getScreenSize().getHeight();
		if ((y + 460) > delta)
			y = delta - 500;
		
		// Unlike the other owners, this form keeps the computed 50-pixel offset as the final
		// position.
		this.setBounds(x, y, 500, 460);
	}
	
	public CertificateDialog(JDialog diag, KeySet kset, ArticKeyStore kstore) {
		super(diag);
		
		this.keystore = kstore;
		init(kset, kstore);	
		
		this.setBounds( (int) diag.getLocation().getX() + 50, (int) diag.getLocation().getY() + 50, 500, 460);
		setLocationRelativeTo(diag);
	}

	public void init(KeySet kset, ArticKeyStore kstore) {
		this.keystore = kstore;
		this.setTitle("Norland Security");
		this.getContentPane().setLayout(new BorderLayout());
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		tab = new CertTabPanel(kset, this.keystore);
		this.getContentPane().add(tab, BorderLayout.CENTER);
		// The dialog starts hidden and is made modal, so a caller's later setVisible(true) blocks
		// until it is closed.
		this.setVisible(false);
		lastDialog = this;
		this.setModal(true);
		this.setResizable(false);
	}
}
