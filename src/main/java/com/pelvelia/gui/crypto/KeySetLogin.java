/*
 * Modal password prompt for a key set, owned by one static frame that carries the logo icon. The
 * Login button stays disabled until the field holds text. Login, or Enter in the field, calls
 * login, which shows a wait message and queues a LoginThread on the event dispatch thread. That
 * runnable clears the field, then queues a second step that disables Login, sets the message
 * label, reports that the keystore loaded and disposes the dialog. main shows the dialog on its
 * own.
 */
package com.pelvelia.gui.crypto;

import com.pelvelia.gui.common.IconFactory;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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

public class KeySetLogin extends JDialog implements ActionListener, CaretListener {

    /**
     * This frame is shared by every instance as owner, so every dialog gets the logo icon set in
     * the static block; it is not made visible here.
     */
    private static JFrame ifr = new JFrame();
    private JPasswordField passwordInput = new JPasswordField();
   	JButton ok;
    private JButton cancel;
    private JButton help;
    private JLabel passLab;
    JLabel msgLab;

    static {
    	ifr.setIconImage(IconFactory.getInstance().getImage("logo.jpg"));
    }
    /**
     * Contructor for LogIn dialog
     */
    public KeySetLogin() {
        // Components are created before initLogInDialog, which registers listeners on them and
        // lays them out.
        super(ifr);
        super.toFront();

	    ok = new JButton("Login");
	    cancel = new JButton("Cancel");
	    help = new JButton("Help");
	    passLab = new JLabel("Please enter KeySet password");
	    msgLab = new JLabel();
	    
        initLogInDialog();
    }
    
    private void initLogInDialog() {

        setTitle("PelveLia");

        ok.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        cancel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        help.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        ok.addActionListener(this);
        cancel.addActionListener(this);
        help.addActionListener(this);

        ok.setMnemonic('l');
        cancel.setMnemonic('c');
        help.setMnemonic('h');
        
        // activate the ok button when something typed
        ok.setEnabled(false);
        passwordInput.addActionListener(this);
        passwordInput.addCaretListener(this);

        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

        JPanel pass = new JPanel();
        pass.setLayout(new BoxLayout(pass, BoxLayout.X_AXIS));
        pass.add(Box.createRigidArea(new Dimension(30, 40)));
        pass.add(passLab);
        pass.add(Box.createRigidArea(new Dimension(10, 40)));

        Dimension compDim = new Dimension(150,20);
        passwordInput.setPreferredSize(compDim);
        passwordInput.setMaximumSize(compDim);
        pass.add(passwordInput);
        pass.add(Box.createHorizontalGlue());

        JPanel messageP = new JPanel();
        messageP.setLayout(new BoxLayout(messageP, BoxLayout.X_AXIS));
        messageP.add(Box.createRigidArea(new Dimension(30, 30)));
        
        // The message label is sized like the password field so its row keeps its size even while
        // the text is empty.
        msgLab.setPreferredSize(compDim);
        msgLab.setMinimumSize(compDim);
        messageP.add(msgLab);
        messageP.add(Box.createHorizontalGlue());
        JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
        buttons.add(Box.createRigidArea(new Dimension(30, 40)));
        buttons.add(ok);
        buttons.add(Box.createHorizontalGlue());
        buttons.add(cancel);
        buttons.add(Box.createHorizontalGlue());
        buttons.add(help);
        buttons.add(Box.createHorizontalGlue());
        p.add(pass);
        p.add(messageP);
        p.add(buttons);
        getContentPane().add(p);

        Dimension dim = getToolkit().getScreenSize();
        // The dialog is 380 wide and 185 tall; its top sits 80 pixels above screen centre rather
        // than half its height above.
        int width = 190*2;
        int height = 80*2 + 25;

        //Set size correctly
        setBounds(dim.width / 2 - width / 2, dim.height / 2 - 80, width, height);

        setModal(true);
    }
    
    /**
     * Toggles Login on every caret move, so emptying the field, including the clear in
     * LoginThread, disables it again.
     */
    public void caretUpdate(CaretEvent e) {
    	int passLength = passwordInput.getPassword().length;
		if(passLength >0) {
			ok.setEnabled(true);
		} else {
			ok.setEnabled(false);
		}
	}

    /**
     * Buttons are matched by their label text; Enter in the password field falls through to the
     * source check and logs in as well.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("Cancel")) {
            dispose();
            return;
        }
        if (event.getActionCommand().equals("Help")) {
            return;
        }

        if (event.getActionCommand().equals("Login")) {
            login();
            return;
        }
        if (event.getSource() == passwordInput) {
        	login();
        	return;
        }
    }

    public void login() {
    	
    	msgLab.setText("Please wait ...");
    	LoginThread lt = new LoginThread(this);
    	
		try {
			// invokeLater calls run directly on the event dispatch thread; the Thread itself is
			// not started, so this work is not done off that thread.
			SwingUtilities.invokeLater(lt);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	public void showMessage() {
		
		JOptionPane.showMessageDialog(KeySetLogin.this, "KeyStore Loaded", "KeyStore", JOptionPane.INFORMATION_MESSAGE);
	}
    
    static class LoginThread extends Thread {
    	String error;
    	final KeySetLogin dialog;
    	LoginThread(KeySetLogin kl) {
    		dialog = kl;
    		error = "";

    	}
    	public void run() {
    		// The password read here is discarded; clearing the field fires caretUpdate, which
    		// disables Login.
    		dialog.passwordInput.getPassword();
    		dialog.passwordInput.setText("");

    		// password read and cleared, update the dialog on the EventDispatch thread
    		SwingUtilities.invokeLater(
    				new Runnable() {
    					public void run() {
    						
    						dialog.ok.setEnabled(false);
    						// error starts as an empty string and is not changed in this code, so
    						// this clears the wait message.
    						dialog.msgLab.setText(error);
    						JOptionPane.showMessageDialog(dialog, "KeyStore Loaded", "KeyStore", JOptionPane.INFORMATION_MESSAGE);
    						dialog.dispose();
    						}
    					}
    		);
    	}
    }

    public static void main(String[] args) {
    	KeySetLogin li = new KeySetLogin();
    	// show() on a modal dialog blocks until the dialog is disposed.
    	li.show();

    }
}
