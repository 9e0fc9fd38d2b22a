/*
 * Builds a modal password dialog that unlocks an ArticKeyStore and can end the application. Login
 * stays disabled until the field holds a character; the Login button or Enter queues a LoginThread
 * on the event queue. That thread reads and clears the password, hands it to the keystore, sets a
 * default store file if none is set, and loads the store when shouldLoad is true. On success it
 * hides and disposes the dialog; on failure it shows the error in the prompt label. Cancel or
 * closing the window asks for confirmation and exits the JVM on YES.
 */
package com.pelvelia.gui.crypto;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.common.LogoPanel;
import com.zelator.winterface.WInterface;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 *	<pre>
 * Class hierarchy:
 *
 * LogInDialog.java - LogIn here
 *
 *
 * Graphical layout:
 * A simple LogIn Window
 *
 * If the login is cancelled or the window is closed,
 * the application exits.
 * </pre>
 */

public class LogInDialog extends JDialog implements
		ActionListener, CaretListener {

	/**
	 * Hidden owner shared by every instance; its icon is set once in the static initializer so the
	 * dialog inherits it.
	 */
	static private JFrame ifr = new JFrame();

	private JDialog thisBox = null;

	/**
	 * When false, LoginThread still sets the password and store location but skips loading the
	 * store.
	 */
	private boolean shouldLoad = true;

	private JPasswordField passwordInput = new JPasswordField();

	JButton ok = new JButton("Login");

	private JButton cancel = new JButton("Cancel");

	JLabel passLab = new JLabel("Please enter password");

	private JLabel msgLab = new JLabel();

	private ArticKeyStore keystore = null;

	static {  ifr.setIconImage(IconFactory.getInstance().getImage("fa_logo16.gif")); } 
	
	/**
	 * The keystore is assigned after the UI is built; this works because it is read only when a
	 * login runs.
	 */
	public LogInDialog(ArticKeyStore keystore, boolean shouldLoad) {
		super(ifr);
		super.toFront();
		initLogInDialog();
		this.keystore = keystore;
		this.shouldLoad = shouldLoad;
	}

	private void initLogInDialog() {
		thisBox = this;
		setTitle("FileAssurity Key Manager Login");
		ok.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		cancel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		ok.addActionListener(this);
		cancel.addActionListener(this);
		ok.setMnemonic('l');
		cancel.setMnemonic('c');
		ok.setEnabled(false);
		passwordInput.addActionListener(this);
		passwordInput.addCaretListener(this);

		
		Container container = new JPanel();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));


		// creat the up pan, with passwordInput on it
		passLab.setForeground(Color.black);
		Container passup = new JPanel();
		passup.setLayout(new BoxLayout(passup,
				BoxLayout.X_AXIS));

		
		passup.add(Box.createHorizontalStrut(5));
		passup.add(passLab);
		passup.add(Box.createHorizontalGlue());
		// Setting both the preferred and the maximum size stops BoxLayout from stretching the
		// field across the row.
		Dimension dim = new Dimension(120, 20);
		passwordInput.setPreferredSize(dim);
		passwordInput.setMaximumSize(dim);
		passup.add(passwordInput);
		passup.add(Box.createHorizontalStrut(5));

		// creat down Pan with OK and Cancel buttons
		Container passdown = new JPanel();
		passdown.setLayout(new BoxLayout(passdown,
				BoxLayout.X_AXIS));
		passdown.add(Box.createHorizontalStrut(5));
		passdown.add(cancel);
		passdown.add(Box.createHorizontalGlue());
		passdown.add(Box.createHorizontalStrut(80));
		passdown.add(ok);
		passdown.add(Box.createHorizontalStrut(5));


		
		container.add(passup);
		container.add(passdown);
		container.add(new LogoPanel());

		getContentPane().add(container);
		getContentPane().add(container);

		Dimension screenDimension = getToolkit().getScreenSize();
		int x = (int) screenDimension.getWidth() / 2;
		int y = (int) screenDimension.getHeight() / 2;
		// Centres a 292 by 156 window; on a 1920 by 1080 screen, x and y are 960 and 540, which
		// puts the top-left corner at 814, 462.
		int w = 234 + 50 + 8;
		int h = 156;
		setBounds(x - w / 2, y - h / 2, w, h);
		setModal(true);
		addComponentListener(new Focus(this));
		// The close button does nothing by itself; the window listener below asks for confirmation
		// and exits on YES, otherwise the dialog stays open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addComponentListener (    new ComponentAdapter() {
			public void componentShown( ComponentEvent ce) {
		        WInterface.setOnTop(LogInDialog.this);
		    }
		});
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// show Yes or No option; ok then close not then do nothing.
				if (JOptionPane.showConfirmDialog(thisBox,
						"YES - to Close, NO - to login ",
						"Confirm cancel login", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)

					System.exit(0);
			}
		});
	}

	/**
	 * Fires on each caret move, which includes every insertion and deletion, so Login is enabled
	 * exactly while the field holds at least one character.
	 */
	public void caretUpdate(CaretEvent e) {
		if (passwordInput.getPassword().length > 0) {
			ok.setEnabled(true);

		} else {
			ok.setEnabled(false);
		}

	}

	/**
	 * Buttons send their label text as the command, so Cancel and Login are matched by text, while
	 * Enter in the password field is matched by its source instead.
	 */
	public void actionPerformed(ActionEvent e) {
        
		if (e.getActionCommand().equals("Cancel")) {

			JOptionPane msg = new JOptionPane();
			StringBuffer mb = new StringBuffer();

			mb.append("YES to Close      NO to login");

				if (msg.showConfirmDialog(this, mb.toString(),
					"Confirm cancel login", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)

				System.exit(0);

		} else if (e.getActionCommand().equals("Login")) { 
			login();
		}else if (e.getSource() == passwordInput) {
			login();
		}
	}

	/**
	 * Queues the LoginThread with invokeLater rather than starting it, so its run method executes
	 * on the event dispatch thread after the current event finishes.
	 */
	public void login() {
		// change the hint label to prompt matters 
		msgLab.setText("Please wait ...");
		LoginThread t =new LoginThread(this);
		try { 
			SwingUtilities.invokeLater(t);

		} catch ( Exception e) {
			e.printStackTrace();
		}

	}

	public static class LoginThread extends Thread { 
		String error; 
		final LogInDialog dialog; 
		public LoginThread( LogInDialog inst) { 
			this.dialog = inst;
			error = "";

		}

		/**
		 * Clears the field right after reading it, so a failed attempt needs the password typed
		 * again; an empty read, as from Enter on an empty field, does nothing. A store with no
		 * location gets fa.store under the user's home folder. Hiding the modal dialog lets the
		 * caller's blocking show return. On failure, the exception message replaces the prompt
		 * label and Login stays disabled until the caret listener sees new input.
		 */
		public void run() { 
			char[] password = dialog.passwordInput.getPassword();
			
			dialog.passwordInput.setText("");
			if (password.length == 0) { 
				return;
			}

			dialog.keystore.setPassword(password);
			if (! dialog.keystore.locationSet()) {
				File store = new File(System.getProperty("user.home") + "/.pelvelia/fa/fa.store");
				dialog.keystore.setStoreLocation( store);
			}

			try {
				if (dialog.shouldLoad) {
					dialog.keystore.load();
				}
				dialog.setVisible(false);
				dialog.dispose();
			} catch (Exception ex) {
				error = ex.getMessage(); 

				SwingUtilities.invokeLater( new Runnable() { 
					public void run() { 
						dialog.ok.setEnabled(false);
						dialog.passLab.setText(error);
					}

				});
			}
		} 
	} 

	/**
	 * Sends focus to the password field when the dialog appears, so typing starts there without a
	 * click.
	 */
	public static class Focus extends ComponentAdapter {
		private final LogInDialog dialog;

		public Focus(LogInDialog dialog) {
			this.dialog = dialog;
		}

		public void componentShown(ComponentEvent ce) {
				dialog.passwordInput.requestDefaultFocus();
				dialog.passwordInput.requestFocus();
		}
	}
}
