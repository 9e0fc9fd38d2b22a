/*
 * Modal dialog that sets or changes the password protecting an ArticKeyStore.
 * ArticKeyStore.isFirstUse() is checked in init, closeDialog and setPassword. On first use the
 * old-password row is left out, a note and logo are shown, and closing can exit the application.
 * Otherwise the typed old password must pass kstore.checkPass before anything changes. Caret
 * updates enable the Set Password button, Enter moves focus from field to field, and setPassword
 * checks length and confirmation, then sets, saves and reloads the store before disposing. init
 * runs from the constructors before kstore is assigned, so it must not use the store.
 */
package com.pelvelia.gui.crypto;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.gui.common.LogoPanel;
import com.zelator.winterface.WInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * The dialog is its own listener for button and field actions, for caret moves in all three fields
 * and for key presses on the Set Password button.
 */
public class ChangePassword extends JDialog implements ActionListener, CaretListener, KeyListener {

	JPanel mainPan = new JPanel();
	JPanel oldPan = new JPanel();
	JPanel firstUsePan = new JPanel();
	JPasswordField oldPass = new JPasswordField();
	JPasswordField newPass = new JPasswordField();
	JPasswordField confirmPass = new JPasswordField();
	JButton cancelBut = new JButton();
	JButton setPassBut = new JButton();
	/**
	 * Keystore whose password is checked and replaced; it is assigned only after init returns, so
	 * it is read only from event handlers.
	 */
	private ArticKeyStore kstore = null;
	private Window parent = null;

	public ChangePassword(ArticKeyStore ks, JFrame frame) {
		super(frame);
		init();
		kstore = ks;
	}

	public ChangePassword(ArticKeyStore ks, JDialog conf) {
		super(conf);
		init();
		kstore = ks;
	}

	/**
	 * Builds the whole layout and wires the listeners. Size and rows are chosen from isFirstUse at
	 * construction time, so a later change in that state does not alter the layout.
	 */
	public void init() {
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setTitle("PelveLia");
		this.setModal(true);
		oldPass.setToolTipText("Please enter your password");
		newPass.setToolTipText("Enter a password bewteen 8 and 40 characters");
		confirmPass
				.setToolTipText("Re-enter your password to confirm we have collected correctly");
		int width;
		int height;
		// Find size of screen
		Dimension dim = getToolkit().getScreenSize();

		Dimension compDim = new Dimension(160, 20);
		setPassBut.setPreferredSize(compDim);

		// Define default dialog size
		int defWidth = 280;
		int defHeight = 180;

		// Set different size, depending on whether this is the first use or not
		if (ArticKeyStore.isFirstUse()) { // take larger size need to display message
			// First use needs a larger box to fit the note, and focus goes to the new-password
			// field once the dialog is shown, since there is no old-password row.
			width = 380;
			height = 236;
			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentShown(ComponentEvent e) {
					newPass.requestFocus();

				}
			});
		} else {
			defWidth = 360;
			defHeight = 200;
			width = defWidth;
			height = defHeight;
		}
		// Set size
		getPreferredSize();
		// Centres the dialog: for 360x200 on a 1920x1080 screen it lands at x = 960 - 180 = 780, y
		// = 540 - 100 = 440.
		setBounds(dim.width / 2 - width / 2, dim.height / 2 - height / 2, width, height);
		kstore = kstore;

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(mainPan, BorderLayout.CENTER);
		mainPan.setLayout(new BoxLayout(mainPan, BoxLayout.Y_AXIS));
		oldPan.setLayout(new BoxLayout(oldPan, BoxLayout.X_AXIS));

		compDim = new Dimension(160, 20);
		JLabel label = null;
		final int spacer = 5;
		final int space = 2;

		// Each row is strut, label, glue, field, strut, so labels sit left and the 160x20 fields
		// are pushed right; setMaximumSize stops BoxLayout from stretching the fields.
		oldPan = new JPanel();
		oldPan.setLayout(new BoxLayout(oldPan, BoxLayout.X_AXIS));
		label = new JLabel("Enter Old Password");
		oldPass.setPreferredSize(compDim);
		oldPass.setMaximumSize(compDim);
		label.setForeground(Color.black);
		oldPan.add(Box.createHorizontalStrut(spacer));
		oldPan.add(label);
		oldPan.add(Box.createGlue());
		oldPan.add(oldPass);
		oldPan.add(Box.createHorizontalStrut(spacer));

		JPanel newPan = new JPanel();
		newPan.setLayout(new BoxLayout(newPan, BoxLayout.X_AXIS));
		label = new JLabel("Enter New Password");
		newPass.setPreferredSize(compDim);
		newPass.setMaximumSize(compDim);
		label.setForeground(Color.black);
		newPan.add(Box.createHorizontalStrut(spacer));
		newPan.add(label);
		newPan.add(Box.createGlue());
		newPan.add(newPass);
		newPan.add(Box.createHorizontalStrut(spacer));

		JPanel confirmPan = new JPanel();
		confirmPan.setLayout(new BoxLayout(confirmPan, BoxLayout.X_AXIS));
		label = new JLabel("Confirm New Password");
		confirmPass.setPreferredSize(compDim);
		confirmPass.setMaximumSize(compDim);
		label.setForeground(Color.black);
		confirmPan.add(Box.createHorizontalStrut(spacer));
		confirmPan.add(label);
		confirmPan.add(Box.createGlue());
		confirmPan.add(confirmPass);
		confirmPan.add(Box.createHorizontalStrut(spacer));

		JPanel topBot = new JPanel();
		cancelBut.setText("Cancel");
		setPassBut.setText("Set Password");

		topBot.setLayout(new BoxLayout(topBot, BoxLayout.X_AXIS));
		topBot.add(Box.createHorizontalStrut(spacer));
		topBot.add(cancelBut);
		topBot.add(Box.createGlue());
		topBot.add(setPassBut);
		topBot.add(Box.createHorizontalStrut(spacer));

		// add a message block advising on what we are trying to achieve
		// only do this is it is the first use
		if (ArticKeyStore.isFirstUse()) {
			mainPan.remove(oldPan);
			JTextArea jTextArea1 = new JTextArea();
			jTextArea1
					.setText("We need to create your personal keystore.\nFor security, this is protected by the password you enter here.");
			jTextArea1.setWrapStyleWord(true);
			jTextArea1.setLineWrap(true);
			jTextArea1.setEditable(false);
			jTextArea1.setMargin(new Insets(5, 5, 5, 5));
			jTextArea1.setBackground(SystemColor.info);
			JScrollPane jsp = new JScrollPane();
			jsp.getViewport().add(jTextArea1);
			firstUsePan.setLayout(new BorderLayout());
			firstUsePan.add(jsp, BorderLayout.CENTER);
			// The note panel is capped at the dialog width and 70 pixels tall, so the Y-axis
			// BoxLayout does not grow it.
			Dimension d = new Dimension(width, 70);
			firstUsePan.setPreferredSize(d);
			firstUsePan.setMaximumSize(d);
			mainPan.add(firstUsePan);
			getContentPane().add(new LogoPanel(), BorderLayout.SOUTH);
			setTitle("PelveLia - Keystore password");
			// This is a second listener on the same dialog; together with the one added earlier,
			// both run on show, raising the window and focusing the new-password field.
			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentShown(ComponentEvent e) {
					WInterface.setOnTop(ChangePassword.this);

				}

			});
		} else {
			mainPan.add(oldPan);
			mainPan.add(Box.createVerticalStrut(space));
		}

		mainPan.add(newPan);
		mainPan.add(Box.createVerticalStrut(space));
		mainPan.add(confirmPan);
		mainPan.add(Box.createVerticalStrut(space));
		mainPan.add(topBot);
		setPassBut.addActionListener(this);
		// The button starts disabled. caretUpdate turns it on once both new fields have text, and
		// each failure path in setPassword turns it off again.
		setPassBut.setEnabled(false);
		cancelBut.addActionListener(this);
		cancelBut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setPassBut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// add listeners and actions

		oldPass.addCaretListener(this);
		newPass.addCaretListener(this);
		confirmPass.addCaretListener(this);
		oldPass.setNextFocusableComponent(newPass);
		newPass.setNextFocusableComponent(confirmPass);
		confirmPass.setNextFocusableComponent(setPassBut);
		// An empty action command keeps Enter in a field from matching the "Cancel" or "Set
		// Password" text checks in actionPerformed. A JTextField with no command sends its own
		// contents, so a password typed as Cancel would close the dialog.
		oldPass.setActionCommand("");
		newPass.setActionCommand("");
		confirmPass.setActionCommand("");
		// Only the button gets the key listener, so keyPressed calls setPassword when Enter is
		// pressed while Set Password has focus.
		setPassBut.addKeyListener(this);
		oldPass.addActionListener(this);
		newPass.addActionListener(this);
		confirmPass.addActionListener(this);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeDialog();
			}
		});
	}

	/** This method closes the dialog, giving user a second chance to open by creating a password
	 * 
	 */
	final void closeDialog() {
		// On first use the user chooses between staying in the dialog and exiting the JVM with
		// status 0. YES returns and leaves the dialog open; any other answer, including closing
		// the prompt, exits.
		if (ArticKeyStore.isFirstUse()) {
			System.out.println("Action first use");
			String[] options = new String[2];
			options[0] = "Yes - to enter a password";
			options[1] = "No - to close";
			int b = JOptionPane.showConfirmDialog(this, options, "PelveLia",
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);

			if (b == JOptionPane.YES_OPTION) {
				return;
			}
			System.exit(0);
		} else {

			// Hiding and disposing are queued on the event dispatch thread rather than run inline,
			// so they happen after the current handler returns.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					setVisible(false);
					dispose();
				}
			});
			Thread.yield();
		}

	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Any key other than Enter is ignored.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() != KeyEvent.VK_ENTER) {
			return;
		}
		setPassword();
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Buttons are told apart by their text as action command and fields by source. Enter in the
	 * old or new field moves focus to the next field; Enter in confirm moves focus to Set
	 * Password.
	 */
	public void actionPerformed(ActionEvent e) {

		if(e.getActionCommand().equals("Cancel")) {
			closeDialog();
			return;
		}
		
		if (e.getSource() == confirmPass) {
			setPassBut.requestFocus();
			setPassBut.setDefaultCapable(true);
			setPassBut.resetKeyboardActions();
			return;
		}

		if (e.getSource() == oldPass) {
			newPass.requestFocus();
			return;
		}

		if (e.getSource() == newPass) {
			confirmPass.requestFocus();
			return;
		}

		if (e.getActionCommand().equals("Set Password")) {
			setPassword();
			return;
		}
	}

	private void setPassword() {
		// When this is not the first use, the typed old password must pass checkPass before
		// anything is validated or written; a wrong one clears the field and disables the button.
		if (!ArticKeyStore.isFirstUse()) {

			// check old password
			if (!kstore.checkPass(oldPass.getPassword())) {
				JOptionPane.showMessageDialog(this, "Old Password Incorrect", "PelveLia",
						JOptionPane.ERROR_MESSAGE);
				oldPass.setText("");
				oldPass.requestFocus();
				setPassBut.setEnabled(false);
				return;
			}
		} else {
			// On first use the store is given a fixed password literal and loaded before the new
			// password is checked; a failure here is only printed and the flow goes on.
			try {
				kstore.setPassword("password".toCharArray());
				kstore.load();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// check the new password length

		if (newPass.getPassword().length < 8) {
			JOptionPane.showMessageDialog(this, "Passwords must be at least 8 characters long",
					"PelveLia", JOptionPane.ERROR_MESSAGE);
			newPass.setText("");
			confirmPass.setText("");
			newPass.requestFocus();
			setPassBut.setEnabled(false);
			return;
		}

		// check that new password and confirm password match
		if (!checkPassword()) {
			JOptionPane.showMessageDialog(this, "Passwords do not match", "PelveLia",
					JOptionPane.ERROR_MESSAGE);
			newPass.setText("");
			confirmPass.setText("");
			newPass.requestFocus();
			setPassBut.setEnabled(false);
			return;
		}

		// passwords match
		kstore.setPassword(newPass.getPassword());

		// Saving and then loading round-trips the store with the new password. dispose is only
		// queued, so the confirmation, shown relative to the parent, appears while this handler is
		// still running.
		try {
			// write a new keystore
			kstore.save();

			// try and re-open with new password
			kstore.load();

			// saved, close dialog
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					dispose();
				}
			});
			JOptionPane.showMessageDialog(getParent(), "Password changed", "PelveLia",
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
			// On first use the old-password field was never shown, so this sets an empty password.
			kstore.setPassword(oldPass.getPassword());
			JOptionPane.showMessageDialog(this, e.getMessage(), "PelveLia",
					JOptionPane.ERROR_MESSAGE);
			newPass.setText("");
			confirmPass.setText("");
			newPass.requestFocus();
			setPassBut.setEnabled(false);
			return;
		}
	}

	/**
	 * Lengths are compared first so the loop never indexes past conf; then the check goes char by
	 * char, e.g. "abcd1234" against "abcd1235" fails at index 7.
	 */
	private boolean checkPassword() {
		if (newPass.getPassword().length != confirmPass.getPassword().length) {
			return false;
		}
		char[] pass = newPass.getPassword();
		char[] conf = confirmPass.getPassword();
		for (int i = 0; i < pass.length; i++) {
			if (pass[i] != conf[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only ever enables the button, once both new and confirm are non-empty. Emptying a field here
	 * does not disable it; that is left to the failure paths in setPassword.
	 */
	public void caretUpdate(CaretEvent e) {
		int oldL = oldPass.getPassword().length;
		int newL = newPass.getPassword().length;
		int confL = confirmPass.getPassword().length;

		if (newL > 0 && confL > 0) {
			setPassBut.setEnabled(true);
			return;
		}
	}
}
