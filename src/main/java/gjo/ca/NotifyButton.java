/*
 * Shows a hidden, hand-cursor notice button that showButton reveals. Once shown, a background
 * Flash thread makes it flash by swapping two icons, and the button plays notify.wav. For
 * KEYS_ADDED it gets a tooltip, and for MESSAGES_ADDED a text label; any other type still plays
 * the sound but leaves the button hidden. A click hides the button and sets the volatile stopFlash
 * that Flash reads. For KEYS_ADDED the click also opens a CertImporter on the stored KeySetReader,
 * and it always resets type to -1.
 */
package gjo.ca;

import com.pelvelia.crypto.KeySetReader;
import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.common.SoundClipFactory;
import com.pelvelia.gui.manager.CertImporter;

import java.awt.Cursor;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class NotifyButton extends JButton  implements ActionListener{
	public static int MESSAGES_ADDED = 1;
	public static int KEYS_ADDED = 2;
	public volatile boolean stopFlash = false;
	private IconFactory factory = IconFactory.getInstance();
	/**
	 * -1 means no pending notice; showButton sets it and each click resets it at the end of
	 * actionPerformed.
	 */
	private int type = -1;
	KeySetReader ksr = null;
	private Icon one = factory.getIcon("About16.gif");
	private Icon two = factory.getIcon("Italic16.gif");

	public NotifyButton() {
		this.setCursor(new Cursor(Cursor.HAND_CURSOR));
		this.addActionListener(this);
		this.setVisible(false);
		this.setIcon(one);
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void showButton(int type, KeySetReader ksr)
	{
		this.ksr = ksr;
		this.type = type;
		stopFlash = false;
		if(this.type == KEYS_ADDED)
		{
			this.setToolTipText("New key(s) available");
			Flash flash = new Flash(this);
			flash.start();
			this.setVisible(true);
		}
		else if(this.type == MESSAGES_ADDED)
		{
			Flash flash = new Flash(this);
			flash.start();
			this.setText("Mutiple messages added");
			this.setVisible(true);
		}

		SoundClipFactory.getInstance().playSound("notify.wav");
	}

	public void actionPerformed(ActionEvent e) {

		this.setVisible(false);
		stopFlash = true;
		if(type == KEYS_ADDED)
		{
			// Deferred to a later event, so the importer opens only after this click handler has
			// hidden the button and reset type.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					JFrame parent = (JFrame)SwingUtilities.getAncestorOfClass(Ca.class, NotifyButton.this);
					CertImporter importer = new CertImporter(parent);
					importer.startImport(NotifyButton.this.ksr, "Import public key certificates");
					importer.setVisible(true);
				}
			});
		}
		else if(type == MESSAGES_ADDED)
		{

		}
		this.type = -1;
	}

	private void jbInit() throws Exception {
		this.setBackground(SystemColor.info);

	}

 static class Flash extends Thread {
  final NotifyButton button;

  Flash(NotifyButton button){
  	this.button = button;
  }
    public void run() {
	 	  // stopFlash is checked only after both half-second swaps, so the thread ends up to about
	 	  // a second after a click and may leave either icon showing.
	 	  do {
  	    try { Thread.sleep(500); } catch(Exception e) {}
  	    	setIcon(button.one);
  	    try { Thread.sleep(500); } catch(Exception e) {}
  	    	setIcon(button.two);
 	   } while(!button.stopFlash);
    }
  private void setIcon(final Icon icon) {
  	SwingUtilities.invokeLater(new Runnable()
  	{
  		public void run()
  		{
  			button.setIcon(icon);
  		}
  	});
	}
 }

}
