/*
 * Shows a centred welcome window whose text depends on whether an optional configuration class is
 * on the classpath, with buttons to open the help pages, launch the main program, or quit. The
 * constructor picks the HTML text, builds the editor pane, sizes and centres the frame, then calls
 * jbInit to lay out the components before adding the logo and styling the buttons. Each button
 * hands its target to the Windows shell through the inner Run class, and closing the window exits
 * the process.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.common.LogoPanel;
import com.zelator.winterface.WInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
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

public class Start extends JFrame
{

  JScrollPane scroll = new JScrollPane();
  JEditorPane text = null;
  JPanel bottomPanel = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JButton helpButton = new JButton();
  JButton closeButton = new JButton();
  JPanel jPanel2 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JButton startButton = new JButton();
  Component eastStrut;
  Component westStrut;

  public Start()
  {
    // Do pps startup if PPS File Assuirity is present
    String ss = null;
    try
    {
      // Used only as a presence test: if the class cannot be loaded, the exception sends control
      // to the default title and text below.
      Start.class.getClassLoader().loadClass("com.pelvelia.gui.fa.config.PPS");
      setTitle("Welcome to the PPS secure picture library");

      ss = "<html><body><font face=\"Arial\" size=2 ><b>Welcome to the PPS secure picture library, powered by FileAssurity.</b><p>"+
              "PPS are providing you with access to images exclusive to PPS subscribers - protected so that no-one else can see them.<p>"+
              "For the next seven days you have unlimited access to the library."+
              "Using FileAssurity you can see these images in your browser, load them into graphics packages, or send them, in complete secrecy to your friends.<p>"+
              "To make images on the library available just double click on them.  That will load FileAssurity and select the file from its location for you.  "+
              "Click on the Security and Options tab and you can decide where the unprotected file will be stored ready for you to view.  "+
              "Once it\u2019s unprotected you can click on it and it will load automatically for you.<p>"+
              "If you want to send images securely to a friend just select their name in the 'protect for' listbox (look in the manual to see how you add friends to your list), "+
              "select the files (images) you want to send and then click on the Secure button.  Next select the protected files, and right click to send by e-mail.  "+
              "Nothing simpler, and nobody else can ever read the file(s) you have sent."+
              "<p></body></html>";
    } catch(Exception e)
    {
      setTitle("Welcome to FileAssurity");
      ss = "<html><body><font face=\"Arial\" size=2 >" +
              "Thank you for choosing FileAssurity. Protection of your files, folders and emails is now just a short click away.<p>"+
              "FileAssurity is now installed and can be accessed from the Windows start menu.<p>"+
              "If you are a first time user please look at the 'Quick Getting Started Guide' section of the user manual."+
              "To view the FileAssurity manual now click on the 'View Manual' button below.<p>"+
              "To start FileAssurity now click on the 'Start FileAssurity' button below.<p>"+
              "NOTE:  You can view the FileAssurity manual at any time from the FileAssurity Help menu."+
              "</body></html>";
    }

    setIconImage(IconFactory.getInstance().getImage("fa_logo16.gif"));

    try
    {
      // The pane must exist before jbInit runs, since jbInit sets its size, margin and read-only
      // mode and places it in the scroll viewport.
      text = new JEditorPane();
      HTMLEditorKit hekit = new HTMLEditorKit();
      text.setEditorKit(hekit);
      text.setText(ss);

    } catch(Exception e)
    {
      e.printStackTrace();
    }

    Toolkit tk = getToolkit();
    Dimension dim = tk.getScreenSize();
    int x = (int) dim.getWidth()/2;
    int y = (int) dim.getHeight()/2;
    int xx = 460;
    int yy = 350;
    Dimension d = getPreferredSize();

    // Centres the 460 by 350 frame: on a 1920 by 1080 screen the centre is (960, 540) and the
    // frame starts at (730, 365).
    setBounds(x - xx/2,y - yy/2,xx,yy);
    addWindowListener(new WindowAdapter() 
    {
      public void windowClosing(WindowEvent e) 
      {
        // Closing the window ends the whole process, not just this frame.
        System.exit(0);
      }
    });

    addComponentListener(new ComponentAdapter(){
      public void componentShown(ComponentEvent evt)
      {
         // Passes the frame to WInterface.setOnTop each time it is shown.
         WInterface.setOnTop(Start.this); 
      }
    });

    try
    {
      jbInit();
    } catch (Exception e)
    {
      e.printStackTrace();
    }

    // Must follow jbInit, which gives bottomPanel its BorderLayout; under a JPanel's default
    // FlowLayout the SOUTH constraint would not be honoured.
    bottomPanel.add(new LogoPanel(),BorderLayout.SOUTH);

    helpButton.setIcon(IconFactory.getInstance().getIcon("Help16.gif"));
    startButton.setIcon(IconFactory.getInstance().getIcon("fa_logo16.gif"));
    // The 140 by 30 size goes to the help and close buttons only; the start button keeps its own
    // size.
    Dimension dm = new Dimension(140,30);
    helpButton.setMinimumSize(dm);
    closeButton.setMinimumSize(dm);
    closeButton.setPreferredSize(dm);
    helpButton.setPreferredSize(dm);

    Cursor cur = new Cursor(Cursor.HAND_CURSOR);
    helpButton.setCursor(cur);
    startButton.setCursor(cur);
    closeButton.setCursor(cur);


    setVisible(true);
  }

  public static void main(String [] arg)
  {
    new Start();
  }

  private void jbInit() throws Exception
  {
    eastStrut = Box.createHorizontalStrut(8);
    westStrut = Box.createHorizontalStrut(8);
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
    startButton.setText("Start FileAssurity");
    startButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        startButton_actionPerformed(e);
      }
    });
    // The editor sits in the centre region, so it takes all the space left after the bottom button
    // bar.
    this.getContentPane().add(scroll, java.awt.BorderLayout.CENTER);
    this.getContentPane().add(bottomPanel, java.awt.BorderLayout.SOUTH);
    bottomPanel.add(helpButton, BorderLayout.WEST);
    bottomPanel.add(closeButton, BorderLayout.EAST);
    bottomPanel.add(jPanel2, BorderLayout.CENTER);
    jPanel2.add(startButton, java.awt.BorderLayout.CENTER);
    jPanel2.add(eastStrut, java.awt.BorderLayout.EAST);
    // The 8-pixel struts on both sides of the start button keep it apart from the help and close
    // buttons.
    jPanel2.add(westStrut, BorderLayout.WEST);
    scroll.getViewport().add(text, null);
  }

  void helpButton_actionPerformed(ActionEvent e)
  {
    // Resolves help/index.htm beside the working directory's parent: a working directory of
    // C:\App\bin gives C:\App\help\index.htm.
    String strFileAssurityDir = new File(System.getProperty("user.dir")).getParentFile().toString()+File.separator + "help" + File.separator + "index.htm";
    (new Run(strFileAssurityDir)).run();
    WInterface.setMinimized(Start.this);
  }

  void startButton_actionPerformed(ActionEvent e)
  {
    (new Run("FileAssurity.exe")).run();
    // The launch has already been requested when the process exits, because run() is called
    // directly and returns only after exec.
    System.exit(0);
  }

  void closeButton_actionPerformed(ActionEvent e)
  {
    System.exit(0);
  }

  /**
   * Although a Thread, it is invoked through run() directly by the button handlers, so its 100 ms
   * sleep and the launch happen on the calling thread.
   */
  class Run extends Thread
  {
    private String s = null;

    public Run(String s)
    {
      this.s = s;
    }

    public void run()
    {
      try
      {
        Thread.sleep(100);
        // rundll32 with url.dll's FileProtocolHandler opens the given path or program with
        // whatever handler Windows associates with it.
        String ss = "rundll32.exe url.dll,FileProtocolHandler " + s;
        Runtime.getRuntime().exec(ss);
      } catch (Exception e)
      {
        // Launch failures are only printed; the calling handler carries on, so the start button
        // still exits.
        e.printStackTrace();
      }
    }
  }
}
