/*
 * Shows a modal confirmation dialog that lists every file under a set of chosen files and folders,
 * then securely deletes them. Once the dialog is shown, a background thread runs build, which
 * walks each folder with a FileFinder and fills data (unique files) and folders (directories to
 * remove). Confirming starts wipe on another thread: it deletes each file through FaDelete, then
 * removes the folders deepest-first. The volatile stop flag, set by cancel or at the end of wipe,
 * ends build and wipe early and hides the dialog.
 */
package com.pelvelia.gui.fa.action;

import com.pelvelia.gui.common.FileFinder;
import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.fa.FaDelete;
import com.pelvelia.gui.fa.Main;
import com.pelvelia.gui.fa.ProgressDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class WipeBox extends JDialog implements Observer
{      
  /**
   * The layout is absolute, so this size is kept fixed; the resize listener below snaps any other
   * size back to it.
   */
  Dimension defaultSize = new Dimension(460,260);
  
  private JLabel warnLab2 = new JLabel();
  JButton wipeButton = new JButton();
  private JButton cancelButton = new JButton();

  JScrollPane scrollPane = new JScrollPane();
  JList list = new JList();
  JLabel progmsg = new JLabel();
  JProgressBar bar = new JProgressBar();
  /**
   * Roots already crawled, checked by isFolderScanned so a folder inside one of them is not
   * crawled again.
   */
  private Vector foldersScanned = new Vector();
  
  /**
   * Used as a set of files already added to data, so a file reached twice is listed and deleted
   * only once; the value is always an empty string.
   */
  private Hashtable check = new Hashtable(10000);
  public Vector data = new Vector();
  /**
   * May hold the same folder more than once, because build adds each selected directory before
   * checking whether it was scanned.
   */
  public Vector folders = new Vector();
  File[] fileList = null;
  private Color javablue = new Color(204,204,255);
  /**
   * Volatile because it is set from the Swing thread while the build and wipe threads poll it.
   */
  volatile boolean stop = false;
  private static final String[] warn = { "windows","ntdetct.com" };

  JLabel waitLabel = new JLabel();
  JLabel warnLabel = new JLabel();
  
  public WipeBox(File[] f)
  {
    super(Main.main);
    setTitle(" Secure Delete ");
    setModal(true);
    fileList = f;
    
    try
    { jbInit(); }
    catch(Exception e)
    { e.printStackTrace(); }

    wipeButton.setVisible(false);
    // The wipe button stays hidden until loading ends, so the wait label is moved from its
    // off-screen place into the button's spot meanwhile.
    Rectangle r = wipeButton.getBounds();
    Rectangle wr = waitLabel.getBounds();
    waitLabel.setBounds(r.x,r.y,wr.width,wr.height);
    progmsg.setIcon(IconFactory.getInstance().getIcon("Delete16.gif"));
    warnLabel.setIcon((Icon)UIManager.get("OptionPane.warningIcon"));
    list.setSelectionForeground(Color.black);
    
    this.addComponentListener(new ComponentAdapter()
    {
       public void componentShown(ComponentEvent e)
       {
         new Thread()
         {
           public void run()
           { 
             try{Thread.yield();}catch(Exception e){}
             // Runs off the event thread so the dialog can paint while folders are crawled; the
             // list is replaced with one backed by data only after build returns.
             build(fileList); 
             list = new JList(data);
             list.setBackground(SystemColor.info);
             list.setSelectionBackground(SystemColor.info);
             list.setForeground(Color.black);
             list.setSelectionForeground(Color.black);
             scrollPane.getViewport().add(list,null);
             wipeButton.setIcon(IconFactory.getInstance().getIcon("Delete16.gif"));
             waitLabel.setVisible(false);
             wipeButton.setVisible(true);
           }
         }.start();
       }
     } );
    this.addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent e)
      {  
        // Returning when the size already matches stops setSize from firing this handler again.
        if (getSize().equals(defaultSize) )
           return;
        setSize(defaultSize);
      }
    });
    
    Cursor c = new Cursor(Cursor.HAND_CURSOR);
    wipeButton.setCursor(c);
    cancelButton.setCursor(c);
  }
  
  /**
   * Directories are crawled whole and their files appended to data; plain files are appended
   * directly; the check table keeps entries unique. Returns early as soon as stop is set.
   */
  public void build(File[] list)
  {
    if (list == null)    return;
    for (int i=0; i<list.length && !stop; i++)
    {
      if (list[i].isDirectory())
      {
        // User may have had one or more items selected
        // but each folder is recursed here looking for *all* files
        // in the sub-tree starting at that level.
        waitLabel.setText("Searching "+list[i]);
        folders.add(list[i]);
        // A folder lying under an earlier crawled root is skipped, since its files were already
        // gathered.
        if (!isFolderScanned(list[i]))
        {
          foldersScanned.add(list[i]);
          FileFinder crawler = new FileFinder(list[i], this);
          folders.addAll(crawler.getFolders());
          Enumeration files = crawler.getFiles().elements();
          while(files.hasMoreElements() && !stop)
          {
            File file = (File)files.nextElement();
            if (check.containsKey(file))
               continue;
            data.add(file);
            check.put(file, "");
          }
          // Get the heck out!
          if (stop)
              return;  
        }
      }
      else
      {
         if (!check.containsKey(list[i]))
         {
            data.add(list[i]);
            check.put(list[i], "");
         }  
         // Get the heck out!
         if (stop)
             return;  
      }
    }
  }
  
  // From the thread FileFinder
  public void update(Observable o, java.lang.Object arg)
  {
    // Called with the folder now being searched, so arg must be a File; the text shows in the wait
    // label.
    waitLabel.setText("Searching "+((File)arg).toString());
  }
  
  private boolean isFolderScanned(File f)
  {
    Enumeration scanned = foldersScanned.elements();
    while(scanned.hasMoreElements())
    {
      File file = (File)scanned.nextElement();
     // Both paths end with a separator so "/data2" does not count as inside "/data": "/data/sub/"
     // starts with "/data/", "/data2/" does not.
     if ((f.toString() + File.separator).startsWith(file.toString() + File.separator))   return true;
    }
    return false;
  }
  
   // Allow outside caller to take us out of this lethal loop
   final void stop()
   {
     // Setting the flag first makes the build or wipe loop quit; hiding the modal dialog on the
     // event thread then returns control to whoever showed it.
     stop = true;
     SwingUtilities.invokeLater
     (
       new Thread()
       {
         public void run()
         { WipeBox.this.setVisible(false); }
       }
     );
   }
   
   /**
    * Files are deleted in the order they were gathered, then folders; a set stop flag returns
    * before the folder pass, so no folder is removed.
    */
   private void wipe()
   {
     new Thread()
     {
       public void run()
       {
         bar.setVisible(true);
         Rectangle r = bar.getBounds();
         Rectangle r2 = progmsg.getBounds();
         bar.paintImmediately(r);
         bar.setMaximum(data.size());
         bar.setMinimum(0);
         Enumeration files = data.elements();
         int pos = 0;
         while(files.hasMoreElements())
         {
           // Checked before each file, so a cancel takes effect between files and never in the
           // middle of one.
           if (stop)  return;
           try{Thread.yield();}catch(Exception e){}
           File file = (File)files.nextElement();
           pos++;   
           // Close any right-hand view showing this file before deleting it
           Main.main.removeRightComponentIfContains(file.toString());
           progmsg.setText("Deleting : "+file.toString());
           bar.paintImmediately(r);
           progmsg.paintImmediately(r2);
           // Each file gets its own secure delete and progress dialog, whose maximum grows with
           // file length: a 2048-byte file gives 2048*5*3/1024 = 30.
           FaDelete fad = new FaDelete(file.toString());
           fad.setExtraSecure();
           ProgressDialog pmeter = new ProgressDialog(WipeBox.this);
           pmeter.setMessage("Pass 1 ...");
           pmeter.setMin(0);
           long len = file.length();
           pmeter.setMax((int)(len*5*3/1024));
           pmeter.setLocationRelativeTo(WipeBox.this);
           try
           {
              // A failure is reported in a dialog and the loop goes on to the next file.
              fad.delete(pmeter);
           }
           catch(Exception e)
           { JOptionPane.showMessageDialog(WipeBox.this,e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE); }
           // The main bar counts finished files against the total set from data.size().
           bar.setValue(pos);
         }    
         // Folder iteration needs to start with the deepest (longest path) 
         // and work back to the root path. Otherwise dirs may hang about
         // because some deeper files aren't deleted.
         Collections.sort(folders, new Sorter());
         progmsg.setText("Please wait deleting folders...");
         bar.paintImmediately(r);
         progmsg .paintImmediately(r2);
         Enumeration folderList = folders.elements();
         // A directory that is not yet empty makes File.delete return false and stays on disk; the
         // result is ignored.
         while(folderList.hasMoreElements())
             ((File)folderList.nextElement()).delete();
         // Marks the work done and hides the dialog the same way as a cancel.
         WipeBox.this.stop();
       }   
       // Reverse string order puts a child before its parent, since "/a/b/c" is greater than its
       // prefix "/a/b", so inner folders are emptied and removed first.
       class Sorter implements Comparator
       {
         public int compare(Object a, Object b)
         {
           String s1 = a.toString();
           String s2 = b.toString();
           return s2.compareTo(s1);
         }
       }
     }.start();
   }

   private void jbInit() throws Exception
   {
    warnLab2.setToolTipText("");
    warnLab2.setHorizontalAlignment(SwingConstants.LEFT);
    warnLab2.setHorizontalTextPosition(SwingConstants.LEFT);
    warnLab2.setText("Files deleted using this facility are impossible to recover");
    warnLab2.setBounds(new Rectangle(24, 51, 412, 19));
    // Null layout: every component below relies on its fixed bounds, which is why the dialog size
    // is kept fixed.
    this.getContentPane().setLayout(null);
    wipeButton.setMnemonic('D');
    wipeButton.setText("Confirm deletion");
    wipeButton.setBounds(new Rectangle(19, 193, 213, 29));
    wipeButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            wipeButton_actionPerformed(e);
          }
        }
    );
    cancelButton.setMnemonic('C');
    cancelButton.setText("Cancel");
    cancelButton.setBounds(new Rectangle(333, 193, 108, 29));
    cancelButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            cancelButton_actionPerformed(e);
          }
        });
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    scrollPane.setBounds(new Rectangle(20, 85, 422, 95));
    // The progress label and bar start below the visible area and are moved over the file list
    // only when deletion is confirmed.
    progmsg.setBounds(new Rectangle(24, 244, 409, 26));
    bar.setBounds(new Rectangle(24, 277, 407, 30));
    waitLabel.setText("Please wait loading files ...");
    // Placed out of view here; the constructor moves it to the wipe button's position.
    waitLabel.setBounds(new Rectangle(24, 387, 295, 26));
    warnLabel.setFont(new Font("Dialog", Font.PLAIN, 18));
    warnLabel.setForeground(SystemColor.activeCaption);
    warnLabel.setText("Warning");
    warnLabel.setBounds(new Rectangle(24, 6, 411, 44));
    list.setEnabled(false);
    this.getContentPane().add(scrollPane, null);
    this.getContentPane().add(wipeButton, null);
    this.getContentPane().add(cancelButton, null);
    this.getContentPane().add(bar, null);
    this.getContentPane().add(progmsg, null);
    this.getContentPane().add(waitLabel, null);
    this.getContentPane().add(warnLabel, null);
    this.getContentPane().add(warnLab2, null);
    // This empty list is swapped for one built from data once loading ends.
    scrollPane.getViewport().add(list,null);
  }

  final void wipeButton_actionPerformed(ActionEvent e)
  {
    // The file list is removed and its area reused for the progress label and the bar 30 pixels
    // below it; disabling the button stops a second wipe thread from starting.
    scrollPane.setVisible(false);
    Rectangle r = scrollPane.getBounds();
    bar.setBounds(r.x,r.y+30,r.width,30);
    progmsg.setBounds(r.x,r.y,r.width,20);
    remove(scrollPane);
    cancelButton.requestFocus();
    wipeButton.setEnabled(false);
    wipe();
  }

  void cancelButton_actionPerformed(ActionEvent e)
  {
    stop();
  }
  
}
