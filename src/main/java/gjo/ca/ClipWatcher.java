/*
 * Defines clipboard-watching types: a Watcher thread that fetches the system clipboard every 100
 * ms, and a Clip string selection that carries an active flag and receives lostOwnership
 * callbacks. main only constructs a ClipWatcher.
 */
package gjo.ca;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public class ClipWatcher
	{
	static class Watcher extends Thread
		{ 
		private final ClipWatcher clipWatcher;
		private Clip clipOwner;
		
		Watcher(ClipWatcher c) 
			{ 
			clipWatcher = c; 
			// Clip is an inner class, so it needs an enclosing ClipWatcher instance, hence the
			// clipWatcher.new form.
			clipOwner = clipWatcher.new Clip(""); 
			}
		
		public void run()
			{
			Clipboard clipboard;
			
			while(true)
				{
				// Interrupts during the sleep are ignored, so the loop never ends on its own.
				try { Thread.sleep(100); } catch(Exception e) {}
				clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				}
			}
		}
	
	/** Notified when another owner takes over the clipboard */
	class Clip extends StringSelection
		{
		public boolean active = true;;
		public Clip(String s) { super(s); }
		public void lostOwnership(Clipboard clipboard, Transferable contents) 
			{
			if(active)
				{
				}
			}
		}

	public static void main(String args[])
		{
		ClipWatcher cw = new ClipWatcher();
		}
	}
