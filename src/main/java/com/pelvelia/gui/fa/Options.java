/*
 * Modal options dialog, shared as a single instance, that lets the user pick output folders and
 * flags for protecting and unprotecting files and keeps them in a serialized state file under the
 * user's home directory. Each of the two folder trees is paired with an "Always use source folder"
 * check box. While the box is checked, the tree is disabled and the folder field holds the
 * ORIGINAL_FOLDER marker; otherwise the field holds the path picked in the tree. Construction
 * builds the layout, then creates the trees, then loads the saved state, because loading selects
 * nodes in those trees. The state is written back by save() on OK, on window close, on toggling
 * Archive and when loading fails, and load() must read the values in the same order save() writes
 * them.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.gui.common.FileFilterFactory;
import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.filechooser.FileTree;
import com.pelvelia.gui.filechooser.FileTreeModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class Options extends JDialog
{
   /**
    * Marker string stored in protectFolder or unprotectFolder, and returned by their getters,
    * meaning output goes to the folder the source file is in rather than to a chosen path.
    */
   public static String ORIGINAL_FOLDER = "Source";
   public static String NO_FOLDER = "No folder selected";
   /**
    * Fixed size the dialog is forced back to by setVisible and the resize listener; the absolute
    * bounds set in jbInit are laid out to fit inside it.
    */
   Dimension defaultSize = new Dimension(600,520);
   
   // State variables
   String protectFolder= ORIGINAL_FOLDER;
   String unprotectFolder = ORIGINAL_FOLDER;

   private FileTree ptree = null;
   /**
    * Selection remembered when the "Always use source folder" box is checked, so that unchecking
    * it can reselect the same node; set to the home folder in construct() after jbInit succeeds.
    */
   private File lastProtectFile = null;
   private FileTree utree = null;
   private File lastUnProtectFile = null;
   /**
    * Serialized state holding two strings then five booleans, in the order save() writes them; its
    * parent directory is created in construct() before any read or write.
    */
   File stateFile = new File(System.getProperty("user.home") + "/.pelvelia/fa/program/options.ser");
   /**
    * Fallback for lastProtectFile and lastUnProtectFile when a tree has no selection at the moment
    * its box is checked.
    */
   private File homeFolder = new File(System.getProperty("user.home"));
   /**
    * Models of ptree and utree, cast from each tree's model in init(); used to call stopMonitoring
    * around node selection.
    */
   private FileTreeModel pmod = null;
   private FileTreeModel umod = null;
   private BorderLayout borderLayout1 = new BorderLayout();
   private JPanel mainPanel = new JPanel();
   private Border border1;
   private TitledBorder titledBorder1;
   private Border border2;
   private TitledBorder titledBorder2;
   private JPanel jPanel2 = new JPanel();
   private BorderLayout borderLayout2 = new BorderLayout();
   private JScrollPane scrollPaneU = new JScrollPane();
   private TitledBorder titledBorder3;
   private JButton okButton = new JButton();
   private JButton helpButton = new JButton();
   private JButton cancelButton = new JButton();
   JCheckBox checkOverWriteU = new JCheckBox();
   JCheckBox checkUseFolderNames = new JCheckBox();
   private JCheckBox checkViewExplorer = new JCheckBox();
   private TitledBorder titledBorder4;
   private JPanel unprotectOptionPanel = new JPanel();
   private Border border3;
   private TitledBorder unprotectBorder;
   private JPanel protectOptsPanel = new JPanel();
   private Border border4;
   private TitledBorder protectBorder;
   private JPanel protectTreePanel = new JPanel();
   private BorderLayout borderLayout3 = new BorderLayout();
   private JScrollPane scrollPaneP = new JScrollPane();
   private Border border5;
   private TitledBorder titledBorder5;
   JCheckBox checkWipe = new JCheckBox();
   public JCheckBox checkArchive = new JCheckBox();
   JCheckBox checkOverWriteP = new JCheckBox();
   private JLabel protectLabel = new JLabel();
   private JLabel unprotectLabel = new JLabel();
   
   public static void main(String[] args)
   {
   }
   /**
    * Single shared instance, created lazily by the getOptions methods.
    */
   private static Options options = null;
   JCheckBox checkProtectToSameFolder = new JCheckBox();
   JCheckBox checkUnprotectToOriginalFolder = new JCheckBox();
   Border border6;
   
   /**
    * Returns the shared dialog, creating it on the first call with the given frame as owner; a
    * null frame is replaced by a new frame carrying the logo icon. On later calls the argument is
    * ignored, so the first caller fixes the owner for the life of the instance.
    */
   public static Options getOptions(JFrame parent)   
   {
      if(parent == null)
      {
         parent = new JFrame();
         parent.setIconImage(IconFactory.getInstance().getImage("fa_logo16.gif"));
      }
      if(options == null) options = new Options(parent);
      return options;
   }
   
   /**
    * Behaves like getOptions(null): an owner frame is created only when no instance exists yet.
    */
   public static Options getOptions()   
   {
   		if(options == null) 
   		{
   		   JFrame parent = new JFrame();
   		   parent.setIconImage(IconFactory.getInstance().getImage("fa_logo16.gif"));
   			options = new Options(parent);
   		}
   		return options;
   }
      
   /**
    * Constructor: Dialog
    * @param parent The owner frame
    */
   private Options(JFrame parent)
   {  
      // The third argument makes the dialog modal, so setVisible(true) blocks the caller until the
      // dialog is hidden again.
      super(parent, "Default Options", true);
      construct();
   }
   
   /**
    * Construct this dialog.
    */
   public void construct()
   {
      setSize(defaultSize);
      // make the options directory
      try{stateFile.getParentFile().mkdirs();}catch(Exception e){e.printStackTrace();}
      try
      {
         // jbInit builds the components; if it throws, the last-file fields stay null and init()
         // still runs on whatever was built.
         jbInit();
         homeFolder.mkdirs();
         this.lastProtectFile = homeFolder;
         this.lastUnProtectFile = homeFolder;
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
      // init() creates the trees and then calls load(), which uses those trees and labels, so it
      // must follow jbInit.
      init();
      
      addComponentListener(new ComponentAdapter()
      {
         // Any resize to a size other than defaultSize is undone, so dragging to 700x600 snaps
         // back to 600x520; the setSize call below fires one more event, which returns at the
         // equality check.
         public void componentResized(ComponentEvent e)
         {
            // Ensure that the dialog size is realized when
            // the tree nodes are expanded or collapsed.
            if(getSize().equals(defaultSize))
               return;
            setSize(defaultSize);
         }
      });
   }
   
   /**
    * Resets the size before every show or hide so each showing starts at defaultSize.
    */
   public void setVisible(boolean b)
   {
      // ensure the defult size is realized on load and expansion
      setSize(defaultSize);
      super.setVisible(b);
   }
   
   /**
    * Initialize this dialog and its components.
    */
   private void init()
   {
      // change mouse cursor
      Cursor cursor = new Cursor(Cursor.HAND_CURSOR);
      okButton.setCursor(cursor);
      cancelButton.setCursor(cursor);
      helpButton.setCursor(cursor);
      
      helpButton.setVisible(false); // no help at present
      cancelButton.setVisible(false);
       
      // create all the file trees
      FileFilter dfilt = FileFilterFactory.getInstance().getFoldersOnlyFilter();
      ptree =  new FileTree(dfilt);
      pmod =  (FileTreeModel)ptree.getModel();
      utree =   new FileTree(dfilt);
      umod =  (FileTreeModel)utree.getModel();
      // Trees start collapsed and disabled, matching the "Always use source folder" boxes that
      // jbInit sets checked; load() may enable them.
      utree.collapseRow(0);
      ptree.collapseRow(0);
      utree.setEnabled(false);
      ptree.setEnabled(false);

      // Each tree gets its own listener instance, but the class routes by event source, so one
      // class serves both.
      utree.addTreeSelectionListener(new TreeListener());
      ptree.addTreeSelectionListener(new TreeListener());
      scrollPaneU.getViewport().add(utree, null);
      scrollPaneP.getViewport().add(ptree, null);
       
      // Closing hides the dialog rather than disposing it, so the shared instance and its state
      // remain for the next getOptions call.
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      // Add a window listener for close button.
      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            // Closing through the title bar also persists the current choices, as OK does.
            save();
         }
      });
      
      load();
   }

   /**
    * These getters read the check boxes directly, so callers see the on-screen state even before
    * it has been saved.
    */
   public  boolean isOverWriteFilesOnUnprotect()
   {
      return checkOverWriteU.isSelected();
   }
   
   public  boolean isOverWriteFilesOnProtect()
   {
      return checkOverWriteP.isSelected();
   }  
   
   public  boolean isUseFolderNames()
   {
      return checkUseFolderNames.isSelected();
   }
      public  boolean isUseArchive()
   {
      return checkArchive.isSelected();
   }
   public  boolean isWipeFiles()
   {
      return checkWipe.isSelected();
   }  
   public  boolean isUnprotectToOriginalFolder()
   {
      checkUnprotectToOriginalFolder.isSelected();
      return checkUnprotectToOriginalFolder.isSelected();
   }
   public  boolean isProtectToSameFolder()
   {
      return checkProtectToSameFolder.isSelected();
   }   
   /**
    * Returns either ORIGINAL_FOLDER or a path string; callers must compare with ORIGINAL_FOLDER
    * before treating the value as a path.
    */
   public String getUnprotectFolder()
   {
   	return this.unprotectFolder;
   }
   public String getProtectFolder()
   {
   	return this.protectFolder;
   }
   
   /**
    * Writes the state on a new thread so the caller returns at once, and each call starts its own
    * thread. The order, two strings and then the archive, overwrite-protect, overwrite-unprotect,
    * use-folder-names and wipe flags, is the format load() reads back. Any exception is only
    * printed.
    */
   final void save()
   {  
      Thread t = new Thread()
      {
         public void run()
         {
            try
            {
               Thread.yield();
               ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(stateFile));
               // Strings are written with writeObject and read back with readObject and a cast,
               // while booleans use the primitive methods; the two sides must match one for one.
               oos.writeObject(protectFolder);
               oos.writeObject(unprotectFolder);
               oos.writeBoolean(checkArchive.isSelected());
               oos.writeBoolean(checkOverWriteP.isSelected());
               oos.writeBoolean(checkOverWriteU.isSelected());
               oos.writeBoolean(checkUseFolderNames.isSelected());
               oos.writeBoolean(checkWipe.isSelected());
               oos.close();
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
         }
      };
      t.start();
   }
   
   /**
    * Restores the state written by save() and sets the trees, labels and check boxes to match. If
    * the file is missing, truncated or unreadable, the catch calls save(), which writes whatever
    * values are in effect at that point, so a first run creates the file from the defaults set in
    * jbInit.
    */
   private void load()
   {
      // read the state on start up
      try{
         ObjectInputStream ois = new ObjectInputStream(new FileInputStream(stateFile));
         protectFolder = (String) ois.readObject();
         // A saved ORIGINAL_FOLDER keeps the protect tree collapsed and disabled with the box
         // checked; a saved path that still exists is shown as the selected node in an enabled
         // tree.
         if(protectFolder.equals(ORIGINAL_FOLDER))
         {
            checkProtectToSameFolder.setSelected(true);
            protectLabel.setText("");
            ptree.collapseRow(0);
            ptree.setEnabled(false);
         }
         else if (new File(protectFolder).exists())
         {
         		ptree.setEnabled(true);
					((FileTreeModel)ptree.getModel()).refreshPath(new File(protectFolder));
         		pmod.stopMonitoring();
         		ptree.setSelectedNode(new File(protectFolder));
         		pmod.stopMonitoring();
         		protectLabel.setText(protectFolder);
         		checkProtectToSameFolder.setSelected(false);
         }
         unprotectFolder = (String)ois.readObject();
         // The unprotect side uses the same rules, and a saved path that no longer exists falls
         // back to the checked source-folder box.
         if(unprotectFolder.equals(ORIGINAL_FOLDER))
         {
            checkUnprotectToOriginalFolder.setSelected(true);
            utree.collapseRow(0);
            unprotectLabel.setText("");
            utree.setEditable(false);
         }
         else if (new File(unprotectFolder).exists())
         {
         		umod.stopMonitoring();
         		utree.setSelectedNode(new File(unprotectFolder));
         		umod.stopMonitoring();
         		utree.setEnabled(true);
         		unprotectLabel.setText(unprotectFolder);
         		checkUnprotectToOriginalFolder.setSelected(false);
         }
         else // folder has been deleted, reset to original
         {
         		checkUnprotectToOriginalFolder.setSelected(true);
            utree.collapseRow(0);
            unprotectLabel.setText("");
            utree.setEditable(false);
      	}
         // Booleans are read in the order save() wrote them; a file that ends early throws here,
         // and the catch rewrites the file.
         checkArchive.setSelected(ois.readBoolean());
         if(checkArchive.isSelected()){}
         checkOverWriteP.setSelected(ois.readBoolean());
         checkOverWriteU.setSelected(ois.readBoolean());
         checkUseFolderNames.setSelected(ois.readBoolean());
         checkWipe.setSelected(ois.readBoolean());
         ois.close();
      }
      catch(Exception e){save();}
   }
   
   /**
    * Builds the components with absolute bounds inside the 600x520 dialog. The protect options
    * panel sits above the unprotect options panel, and each holds its check boxes on the left and
    * a titled folder panel on the right.
    */
   private void jbInit() throws Exception
   {
      border1 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
      titledBorder1 = new TitledBorder(border1," Options ");
      border2 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
      titledBorder2 = new TitledBorder(border2," Select Folder");
      titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"  Unprotection Folder  ");
      titledBorder4 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140))," Extract ");
      border3 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
      unprotectBorder = new TitledBorder(BorderFactory.createEtchedBorder(SystemColor.desktop,new Color(148, 145, 140)),"  Unprotect / Verify Options");
      border4 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
      protectBorder = new TitledBorder(BorderFactory.createEtchedBorder(SystemColor.desktop,new Color(148, 145, 140))," Protect / Sign Options");
      border5 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
      titledBorder5 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"  Protection Folder  ");
      border6 = BorderFactory.createLineBorder(Color.darkGray,2);
      getContentPane().setLayout(borderLayout1);
      mainPanel.setPreferredSize(new Dimension(400, 400));
      // With a null layout, each child of mainPanel needs setBounds, otherwise it has zero size
      // and does not appear.
      mainPanel.setLayout(null);
      jPanel2.setBorder(titledBorder3);
      jPanel2.setBounds(new Rectangle(177, 18, 376, 180));
      jPanel2.setLayout(borderLayout2);
      scrollPaneU.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      scrollPaneU.setBorder(BorderFactory.createLoweredBevelBorder());
      okButton.setActionCommand("extract");
      okButton.setMnemonic('U');
      okButton.setText("OK");
      okButton.setBounds(new Rectangle(461, 462, 123, 26));
      okButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            okButton_actionPerformed(e);
         }
      });
      helpButton.setActionCommand("help");
      helpButton.setMnemonic('H');
      helpButton.setText("Help");
      helpButton.setBounds(new Rectangle(245, 460, 123, 26));
      cancelButton.setActionCommand("cancel");
      cancelButton.setMnemonic('C');
      cancelButton.setText("Cancel");
      cancelButton.setBounds(new Rectangle(242, 494, 123, 26));
      cancelButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            cancelButton_actionPerformed(e);
         }
      });
      checkOverWriteU.setText("Overwrite existing files");
      checkOverWriteU.setBounds(new Rectangle(18, 29, 152, 25));
      checkUseFolderNames.setText("Use folder names");
      checkUseFolderNames.setBounds(new Rectangle(18, 58, 140, 25));
      checkViewExplorer.setText("View in Windows Explorer");
      checkViewExplorer.setBounds(new Rectangle(85, 539, 167, 25));
      unprotectOptionPanel.setBorder(unprotectBorder);
      unprotectOptionPanel.setBounds(new Rectangle(13, 247, 571, 206));
      unprotectOptionPanel.setLayout(null);
      unprotectBorder.setTitleFont(new Font("Dialog", Font.BOLD, 12));
      unprotectBorder.setTitleColor(SystemColor.desktop);
      protectOptsPanel.setBorder(protectBorder);
      protectOptsPanel.setBounds(new Rectangle(13, 33, 571, 206));
      protectOptsPanel.setLayout(null);
      protectBorder.setTitleFont(new Font("Dialog", Font.BOLD, 12));
      protectBorder.setTitleColor(SystemColor.desktop);
      protectTreePanel.setBorder(titledBorder5);
      protectTreePanel.setBounds(new Rectangle(183, 17, 372, 183));
      protectTreePanel.setLayout(borderLayout3);
      scrollPaneP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      checkWipe.setText("Remove original files");
      checkWipe.setActionCommand("Remove original files");
      checkWipe.setBounds(new Rectangle(15, 31, 152, 22));
      checkArchive.setBorder(border6);
      checkArchive.setText("Archive");
      checkArchive.setToolTipText("");
      checkArchive.setBounds(new Rectangle(16, 151, 141, 21));
      checkArchive.addActionListener(new java.awt.event.ActionListener() 
      {
            public void actionPerformed(ActionEvent e) 
            {
                checkArchive_actionPerformed(e);
            }
       });
      checkOverWriteP.setVerticalAlignment(SwingConstants.TOP);
      checkOverWriteP.setText("Overwrite existing files");
      checkOverWriteP.setBounds(new Rectangle(15, 64, 152, 21));
      protectLabel.setText("  ");
      unprotectLabel.setText(" ");
      // Both "Always use source folder" boxes start checked, matching the ORIGINAL_FOLDER defaults
      // of the two folder fields until load() runs.
      checkProtectToSameFolder.setSelected(true);
      checkProtectToSameFolder.setText("Always use source folder");
      checkProtectToSameFolder.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            checkProtectToSameFolder_actionPerformed(e);
         }
      });
      checkUnprotectToOriginalFolder.setSelected(true);
      checkUnprotectToOriginalFolder.setText("Always use source folder");
      checkUnprotectToOriginalFolder.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            checkUnprotectToOriginalFolder_actionPerformed(e);
         }
      });
      this.getContentPane().add(mainPanel, BorderLayout.CENTER);
      mainPanel.add(unprotectOptionPanel, null);
      unprotectOptionPanel.add(checkOverWriteU, null);
      unprotectOptionPanel.add(checkUseFolderNames, null);
      unprotectOptionPanel.add(jPanel2, null);
      // Each folder panel uses BorderLayout: the check box on top, the scrolling tree in the
      // middle and the selected-path label below.
      jPanel2.add(scrollPaneU, BorderLayout.CENTER);
      jPanel2.add(unprotectLabel,  BorderLayout.SOUTH);
      jPanel2.add(checkUnprotectToOriginalFolder,  BorderLayout.NORTH);
      mainPanel.add(protectOptsPanel, null);
      protectOptsPanel.add(protectTreePanel, null);
      protectTreePanel.add(scrollPaneP,  BorderLayout.CENTER);
      protectTreePanel.add(protectLabel, BorderLayout.SOUTH);
      protectTreePanel.add(checkProtectToSameFolder, BorderLayout.NORTH);
      protectOptsPanel.add(checkWipe, null);
      protectOptsPanel.add(checkOverWriteP, null);
      mainPanel.add(helpButton, null);
      mainPanel.add(checkViewExplorer, null);
      mainPanel.add(cancelButton, null);
      mainPanel.add(okButton, null);
   }
   
   /**
    * Shared listener for both trees; it compares the event source with ptree and utree to pick the
    * handler.
    */
   class TreeListener implements TreeSelectionListener
   {
      public void valueChanged(TreeSelectionEvent e)
      {
         if(e.getSource() == ptree) handleProtectTreeSelection();
         if(e.getSource() == utree) handleUnprotectTreeSelection();
      }
   }
   
   /**
    * Takes the first selected file as the unprotect folder and shows it in the label. No
    * selection, or the "My Computer" root node, leaves the previous folder unchanged.
    */
   private void handleUnprotectTreeSelection()
   {
      File [] files = utree.getSelectedFiles();
      if(files == null) return;
      if(files[0].toString().equals("My Computer")) return;
      unprotectFolder = files[0].toString();
      unprotectLabel.setText(files[0].toString());
   }
   
   /**
    * Same rule for the protect tree, setting protectFolder and protectLabel.
    */
   private void handleProtectTreeSelection()
   {
      File [] files = ptree.getSelectedFiles();
      if(files == null) return;
      if(files[0].toString().equals("My Computer")) return;
      protectFolder = files[0].toString();
      protectLabel.setText(files[0].toString());
   }
   
   void cancelButton_actionPerformed(ActionEvent e)
   {
      setVisible(false);
   }
   
   /**
    * Hides the dialog first, which returns control to the code that opened it, then saves from a
    * second thread after a 10 ms pause; save() itself starts a further thread for the write.
    */
   void okButton_actionPerformed(ActionEvent e)
   {
      setVisible(false);
      Thread t = new Thread()
      {
         public void run()
         {
            try {Thread.sleep(10);}catch(Exception e){};
            save();
         }
      };
      t.start();
      
   }
   
   /**
    * Checking the box remembers the current selection, or homeFolder when nothing is selected,
    * then collapses and disables the tree and stores the ORIGINAL_FOLDER marker. Unchecking
    * re-enables the tree and reselects the remembered folder; protectFolder itself changes only in
    * the selection handler. Exceptions from the tree are only printed.
    */
   void checkProtectToSameFolder_actionPerformed(ActionEvent e)
   {
      try{
          if(checkProtectToSameFolder.isSelected())
          {
                  if(ptree.getSelectedFiles() != null)lastProtectFile = ptree.getSelectedFiles()[0];
                  else lastProtectFile = homeFolder;
                  ptree.collapseRow(0);
                  ptree.setEnabled(false);
                  protectLabel.setText(ORIGINAL_FOLDER);
                  protectFolder = ORIGINAL_FOLDER;
          }
          else
          {
                  ptree.setEnabled(true);
                  if(lastProtectFile != null)
                  {
                     pmod.stopMonitoring();
                     ptree.setSelectedNode(lastProtectFile);
                     pmod.stopMonitoring();
                  }
          }
      }catch(Exception ex){ex.printStackTrace();}
   }
   
   /**
    * Mirror of the protect handler for the unprotect tree, using lastUnProtectFile, unprotectLabel
    * and unprotectFolder.
    */
   void checkUnprotectToOriginalFolder_actionPerformed(ActionEvent e)
   {
      try{
            if(checkUnprotectToOriginalFolder.isSelected())
            {
               if(utree.getSelectedFiles() != null)lastUnProtectFile = utree.getSelectedFiles()[0];
               else lastUnProtectFile = homeFolder;
               utree.collapseRow(0);
               utree.setEnabled(false);
               unprotectLabel.setText(ORIGINAL_FOLDER);
               unprotectFolder = ORIGINAL_FOLDER;
            }
            else
            {
               utree.setEnabled(true);
               if(this.lastUnProtectFile != null)
               {
                  umod.stopMonitoring();
                  utree.setSelectedNode(lastUnProtectFile);
                  umod.stopMonitoring();
               }
            }
       }catch(Exception ex){ex.printStackTrace();}
   }
   
   /**
    * Sets the tooltip to describe what toggling the box would do next, then persists the new
    * setting at once rather than waiting for OK.
    */
   void checkArchive_actionPerformed(ActionEvent e) 
   {
   	 if (this.checkArchive.isSelected())
   	 	this.checkArchive.setToolTipText("Uncheck to protect single files");
   	 else this.checkArchive.setToolTipText("Check to protect files to a secure archive");
        save();
   }
} // End class

// End of file
