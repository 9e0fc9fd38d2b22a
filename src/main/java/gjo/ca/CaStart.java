/*
 * Shows a centred, fixed-size welcome window with an HTML message and three buttons that either
 * open something through the Windows file protocol handler or end the process. The constructor
 * builds the HTML pane and sizes the frame, then registers listeners. It then calls jbInit to lay
 * out the panels, and only afterwards adds the logo, icons and hand cursors and makes the window
 * visible. The button handlers build a Run and call its run method directly, so each launch,
 * including its 100 ms pause, runs on the calling event thread. Closing the window, Close and
 * Start all end the JVM with System.exit.
 */
package gjo.ca;

import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.common.LogoPanel;
import com.zelator.winterface.WInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Welcome screen that tells the user how to get started with ContentAssurity.
 */

public class CaStart extends JFrame 
	{
	JScrollPane scroll = new JScrollPane();
	/**
	 * Stays null until the constructor creates the editor, and jbInit dereferences it, so the
	 * editor must be created before jbInit is called.
	 */
	JEditorPane text = null;
	JPanel bottomPanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JButton helpButton = new JButton();
	JButton closeButton = new JButton();
	JPanel jPanel2 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JButton startButton = new JButton();
	/**
	 * Set in jbInit to 8-pixel horizontal struts that pad both sides of the start button.
	 */
	Component component1;
	Component component2;

    public CaStart()
		{
		Object d = null;
		String tx = "<html><body>"+
		"<font face=\"Arial\" size=2 >"+
		"Thank you for choosing ContentAssurity. Protection of your content, emails and instant messages is now just a short click away."+
		"<p>"+
		"ContentAssurity is now installed and can be accessed from the Windows start menu."+
		"<p>"+
		"If you are a first time user please look at the 'Quick Getting Started Guide' section of the user manual."+
		"To view the ContentAssurity manual now click on the 'View Manual' button below."+
		"<p>"+
		"To start ContentAssurity now click on the 'Start ContentAssurity' button below."+
		"<p>"+
		"NOTE: You can view the ContentAssurity manual at any time from the ContentAssurity Help menu."+
		"</body></html>";
		this.setIconImage(IconFactory.getInstance().getImage("ca.gif"));
		setTitle("Welcome to ContentAssurity");
		try
			{
			// Created before jbInit, which then sets its size, margin and read-only state.
			text = new JEditorPane();
			HTMLEditorKit  kit =  new HTMLEditorKit();
			text.setEditorKit(kit);
			text.setText(tx);
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}

		Dimension screenSize = this.getToolkit().getScreenSize();
		// left and top are the screen centre, and setBounds subtracts half the window size; on a
		// 1024x768 screen the 520x350 window is placed at 252,209.
		int left = (int)screenSize.getWidth()/2;
		int top = (int)screenSize.getHeight()/2;
		int width = 520;
		int height = 350;
		d = this.getPreferredSize();
		
		this.setBounds(left - (width / 2 ), top - (height / 2 ), width, height);

		// Closing the window exits the whole JVM rather than just disposing the frame.
		addWindowListener( new WindowAdapter()
			{
			public void windowClosing(WindowEvent we)
				{
				System.exit(0);
				}
			});

		// Fires when setVisible(true) runs at the end of the constructor, and asks WInterface to
		// keep the frame on top.
		addComponentListener( new ComponentAdapter()
			{
			public void componentShown(ComponentEvent e) 
				{ 
				WInterface.setOnTop(CaStart.this); 
				
				}
			});
	
       // Layout errors are printed and construction continues, so the window is still shown.
       try 
            {
            jbInit();
            } 
        catch(Exception e) 
            {
            e.printStackTrace();
            }
		// jbInit has already filled WEST, EAST and CENTER of the bottom panel, so the logo takes
		// the remaining SOUTH slot.
		bottomPanel.add(new LogoPanel(), BorderLayout.SOUTH);
		helpButton.setIcon(IconFactory.getInstance().getIcon("Help16.gif"));
		startButton.setIcon(IconFactory.getInstance().getIcon("ca16.gif"));
		// Only the help and close buttons get fixed 140x30 sizes, so the start button fills the
		// centre slot between the struts.
		Dimension dd = new Dimension(140, 30);
		helpButton.setMinimumSize(dd);
		closeButton.setMinimumSize(dd);
		closeButton.setPreferredSize(dd);
		helpButton.setPreferredSize(dd);
		
		Cursor c = new Cursor(Cursor.HAND_CURSOR);
		helpButton.setCursor(c);
		startButton.setCursor(c);
		closeButton.setCursor(c);
		
        // Showing the frame here means main only has to construct it.
        setVisible(true);
		}

	public static void main(String[] args)
		{
		CaStart caStart = new CaStart();
		}

    private void jbInit() throws Exception
		{
		component1 = Box.createHorizontalStrut(8);
		component2 = Box.createHorizontalStrut(8);
		text.setPreferredSize(new Dimension(37, 37));
		text.setMargin(new Insets(10, 10, 10, 10));
		text.setEditable(false);
		bottomPanel.setLayout(borderLayout1);
		helpButton.setText("View Manual");
		helpButton.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				helpButton_actionPerformed(e);
				}
			});
		closeButton.setText("Close");
		closeButton.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				closeButton_actionPerformed(e);
				}
			});
		jPanel2.setLayout(borderLayout2);
		startButton.setText("Start ContentAssurity");
		startButton.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				startButton_actionPerformed(e);
				}
			});
		// The scroll pane in CENTER takes all space above the button panel.
		this.getContentPane().add(scroll, BorderLayout.CENTER);
		this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.add(helpButton, BorderLayout.WEST);
		bottomPanel.add(closeButton, BorderLayout.EAST);
		bottomPanel.add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(startButton, BorderLayout.CENTER);
		jPanel2.add(component1, BorderLayout.EAST);
		jPanel2.add(component2, BorderLayout.WEST);
		scroll.getViewport().add(text, null);
		}

	void helpButton_actionPerformed(ActionEvent e)
		{
		// The manual path is the parent of the working directory plus help/index.htm; for example,
		// user.dir C:\CA\bin gives C:\CA\help\index.htm.
		String s = (new File(System.getProperty("user.dir"))).getParentFile().toString();
		s += File.separator + "help" + File.separator + "index.htm";
		Run r = new Run(s);
		r.run();
		// The welcome window stays open but is minimized once the manual has been requested.
		WInterface.setMinimized(CaStart.this);
		}

	void startButton_actionPerformed(ActionEvent e)
		{
		Run r = new Run("ContentAssurity.exe");
		r.run();
		// Exits as soon as the launch command has been issued.
		System.exit(0);
		}

	void closeButton_actionPerformed(ActionEvent e)
		{
		System.exit(0);
		
		}
	
	/** Opens a file or program with the Windows file protocol handler. */
	class Run extends Thread
		{
		private String s = null;
		public Run(String s)
			{
			this.s = s;
			}
			
		/**
		 * Waits 100 ms, then passes the target to rundll32 as one command string. Any exception is
		 * printed and swallowed, so a failed launch leaves no visible sign in the window.
		 */
		public void run()
			{
			try
				{
				Thread.sleep(100);
				String ss = "rundll32.exe url.dll,FileProtocolHandler "+s;
				Runtime.getRuntime().exec(ss);
				}
			catch(Exception e)
				{
				e.printStackTrace();
				}
			}

		}

	}
