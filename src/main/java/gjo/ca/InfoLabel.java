/*
 * Status label that shows a message with an info icon and clears itself three seconds later. Each
 * setMessage starts a new Reset thread and flags the previous one, so only the newest message's
 * timer clears the text, while clear empties the label at once. Clearing goes through
 * SwingUtilities.invokeLater, whereas setMessage changes text and icon on whatever thread calls
 * it.
 */
package gjo.ca;

import com.pelvelia.gui.common.IconFactory;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The information 'Label' for the bottom of the CA application
 */

public class InfoLabel extends JLabel 
    {
	private IconFactory factory = IconFactory.getInstance();
	private Icon icon = factory.getIcon("About16.gif");
	private Reset reset = null;

	public InfoLabel()
		{
		 try  
		    {
		    jbInit();
		    }  
		catch(Exception e) 
		    {
		    e.printStackTrace();
		    }
		}
	
	public void clear()
	    {
	    SwingUtilities.invokeLater(new Runnable()
	        {
	        public void run()
	            {
	            setText("");
	            setIcon(null);
	            }
	        });
	    }
	
	
	
	public void setMessage(String s)
		{
		setIcon(icon);
		setText(s);
		// Example: message A is shown at 0 s and message B at 1 s; A's timer wakes at 3 s, sees
		// the flag and returns, and B's timer clears the label at 4 s.
		if(reset != null) reset.doNotReset = true;
		reset = new Reset(this);
		reset.start();
		}
	
	/**
	 * Clears the label after three seconds unless a newer message has replaced it.
	 */
	static class Reset extends Thread
		{
		final InfoLabel label;
		/**
		 * Set to true by setMessage when a newer message supersedes this timer.
		 */
		public boolean doNotReset;
		
		Reset(InfoLabel label)
			{
			this.label = label;
			doNotReset = false;
			}
		public void run()
			{
			try { Thread.sleep(3000); } catch(Exception e) { }
			if(doNotReset) return;
			SwingUtilities.invokeLater(new Runnable()
				{
				public void run()
					{
					label.setText("");
					// Unlike clear, the timed reset also sets the background to light gray.
					label.setBackground(Color.lightGray);
					label.setIcon(null);
					}
				});
			}
		}
	
	private void jbInit() throws Exception 
		{
		// Centres the message text horizontally.
		setHorizontalAlignment(CENTER);
		}
    }
