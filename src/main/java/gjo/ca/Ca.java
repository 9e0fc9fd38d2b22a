/*
 * Builds and starts the main Swing window of a desktop tool that protects and unprotects content
 * with keys chosen from two combos. main sets fonts and colors, shows a splash, and probes the
 * class loader for marker classes to set the edition flags stitle, free, demo and anon_365. It
 * then copies a keystore file into the user's home if that file is missing or empty, and
 * constructs the frame. The constructor reads those static flags, so they must be set before it
 * runs. Menus, toolbar and top-panel buttons all carry CaAction instances, which route commands
 * back to this frame and its CaDisplay. The archive toggle's state is read from a per-user file at
 * startup and written back by a shutdown hook.
 */
package gjo.ca;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.SRandomService;
import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.demo.DemoBox;
import com.pelvelia.gui.fa.About;
import com.pelvelia.gui.fa.FaCombo;
import com.pelvelia.gui.fa.FaSplash;
import com.pelvelia.gui.fa.ImageButton;
import com.pelvelia.gui.manager.Manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Frame for the whole application; main stores the single instance it creates in the static field
 * ca, which the demo dialog code reads later.
 */
public class Ca extends JFrame implements ActionListener
{
    public static Ca ca = null;
    /**
     * Replaced by main with a title for the detected edition, and read by the constructor's
     * setTitle, so it must be assigned before construction.
     */
    public static String stitle = "not set";
    /**
     * Edition flags set by main: full gives free=false and demo=false, reader gives free=true and
     * demo=false, and limited gives free=false and demo=true; if no marker class loads, these
     * initial values stay.
     */
    public static boolean demo = true;
    public static boolean free = false;
    public static String versionName = "ContentAssurity 1.0.0 ";
    public static String build = "build 196";
    /**
     * Set only when the limited edition is detected and the A365 marker class also loads; it
     * chooses the number passed to DemoBox.
     */
    public static boolean anon_365 = false;
    public static String copyright = "Copyright and IPR - Sam Example 2002/3";
    public About about = null;
    FaSplash swindow = null;
    public ImageButton unprotectButton = null;
    public ImageButton protectButton = null;
    private JPanel mainPanel = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Central view that the menus, toolbar and CaAction commands delegate editing, copying and
     * protecting to.
     */
    CaDisplay display = new CaDisplay();
    /**
     * Used by main as the selection background for combo boxes and tables.
     */
    public static Color xjavablue = new Color(204,204,255);
    public static Color displayColor = SystemColor.info;
    private JPanel topPan = new JPanel();
    private FaCombo signBut = null;
    private FaCombo protectCombo = null;
    private Image iconProtect = IconFactory.getInstance().getImage("sign_globe.jpg");
    private JToolBar bar = new JToolBar();
    private JMenuBar menuBar = null;
    public JToggleButton archiveTog = new JToggleButton();
    /**
     * Static, so it is shared by every Ca; the constructor fills it from Manager.getInstance, and
     * showKeyManager reads it.
     */
    static Manager manager = null;
    /**
     * Resolved from user.home when the frame is built; it holds a single serialized boolean for
     * the archive toggle.
     */
    File f = new File(System.getProperty("user.home")+ "/.pelvelia/ca/archive.state");

    /**
     * The order of steps matters: jbInit installs mainPanel before display is added to it, and
     * layoutTopPanel creates protectButton before the free check at the end uses it.
     */
    public Ca(FaSplash swindow)
    {
        this.about = new About(this);
        this.swindow = swindow;
        this.setIconImage(IconFactory.getInstance().getImage("16ca.gif"));
        this.setTitle(stitle);
        try
        { 
            jbInit(); 
        }
        catch (Exception ex) 
        { 
            ex.printStackTrace(); 
        }
        this.mainPanel.add(display,BorderLayout.CENTER);
        this.layoutTopPanel();
        // Centers a 700x550 frame; for example, on a 1920x1080 screen centerW is 960 and centerH
        // is 540, giving x = 960-350 = 610 and y = 540-275 = 265.
        int centerW = this.getToolkit().getScreenSize().width/2;
        int centerH = this.getToolkit().getScreenSize().height/2;
        int frameW = 700;
        int frameH = 550;
        this.setBounds(centerW-(frameW/2),centerH-(frameH/2),frameW,frameH);
        // Builds the menu bar and toolbar, and starts restoring the archive toggle from its file.
        this.setMenu();
        this.manager = Manager.getInstance(this);
        this.manager.setTitle("KeyManager");
        this.addWindowListener(
          new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                	 // Ends the JVM directly, which runs the shutdown hook that saves the archive
                	 // toggle state.
                	 System.exit(0);
                }
                
                public void windowOpened(WindowEvent e)
                {
                    // In demo mode a worker thread waits 200 ms and then builds the DemoBox on the
                    // event thread, so the dialog appears after the frame has opened.
                    if (demo)
                    {
                        new Thread()
                        {
                            public void run()
                            {
                                try
                                {
                                    Thread.sleep(200);
                                }
                                catch (Exception ex2)
                                {}
                                    SwingUtilities.invokeLater(
                                            new Runnable()
                                            {
                                                public void run()
                                                {
                                                    // Passes 365 to DemoBox when anon_365 is set and 15
                                                    // otherwise; ca is assigned in main before
                                                    // setVisible, so it is not null here.
                                                    if (anon_365)
                                                    {
                                                        (new DemoBox(ca,365)).setModal(true);
                                                    }
                                                    else
                                                    {
                                                        (new DemoBox(ca,15)).setModal(true);
                                                    }
                                                }
                                            });
                            }
                        }.start();
                    }
                }
            });
        this.addComponentListener(
            new ComponentAdapter()
            {
                public void componentShown(ComponentEvent e)
                {
                    // Each time the frame is shown, the display is asked to focus its subject
                    // before the splash is dismissed.
                    display.setSubjectFocus();
                    // close the splash window once the main frame is showing
                    new Thread()
                    {
                        public void run()
                        {
                            // The two 100 ms sleeps delay the splash's removal by about 200 ms
                            // after the frame first appears.
                            try
                            {
                                Thread.sleep(100);
                            }
                            catch (Exception ex2)
                            {}
                            try
                            {
                                Thread.sleep(100);
                            }
                            catch (Exception ex1)
                            {}
                            // Clearing the field after dispose means that later componentShown
                            // events find null and skip the splash work.
                            if (null != Ca.this.swindow)
                            {
                                Ca.this.swindow.toBack();
                                Ca.this.swindow.setVisible(false);
                                Ca.this.swindow.dispose();
                                Ca.this.swindow = null;
                            }
                        }
                    }.start();
                }
            });
        // In the reader edition the protect button is disabled; CaAction checks
        // protectButton.isEnabled() to refuse new content, editing and protecting, so this
        // disabled state is what turns those features off.
        if (this.free)
        {
            this.protectButton.setEnabled(false);
            this.protectButton.setProtectTip("Not available in\nContentAssurity Reader");
            this.protectButton.setProtectTip("Not available in\nContentAssurity Reader");
            this.protectButton.setDisabledProtectTip("Not available in\nContentAssurity Reader");
            this.protectButton.setToolTipText("Not available in\nContentAssurity Reader");
        }
    }

    /**
     * Lets CaAction reach the display for editing and clipboard commands.
     */
    protected CaDisplay getDisplay()
    {
        return display;
    }
    
    /**
     * Builds menus and toolbar; where one CaAction object is added to both a menu and the bar, the
     * action command is set on each resulting component, because CaAction decides what to do from
     * the event's command string rather than from the action object.
     */
    protected void setMenu()
    {
        IconFactory iconFactory = IconFactory.getInstance();
        Icon waitIcon = null;
        Icon readIcon = null;
        Icon decryptIcon = null;
        Cursor cu = new Cursor(Cursor.HAND_CURSOR);

        menuBar = new JMenuBar();
        menuBar.setBorder(new BevelBorder(BevelBorder.RAISED));
        JMenu fileMenu = null;
        fileMenu = new JMenu();
        fileMenu = new JMenu("File");
        fileMenu.setMnemonic('F');
        fileMenu.addSeparator();
        // The command is "exit", which CaAction matches first and handles by ending the JVM.
        JMenuItem exit = fileMenu.add(new CaAction(this,"Exit"));
        exit.setActionCommand(CaAction.EXIT);
        menuBar.add(fileMenu);
        // New content has a toolbar button only; it gets no menu item.
        CaAction act = new CaAction(this,"New content",iconFactory.getIcon("New16.gif"));
        JButton butt = bar.add(act);
        butt.setActionCommand(CaAction.NEW_MESSAGE);
        butt.setCursor(cu);
        butt.setToolTipText("Start new content");
        bar.addSeparator();
        bar.addSeparator();
        JMenu editMenu = new JMenu("Edit");
        editMenu.setMnemonic('e');
        act = new CaAction(this,"Cut Ctrl+X",iconFactory.getIcon("Cut16.gif"));
        JMenuItem mi = editMenu.add(act);
        mi.setMnemonic('C');
        mi.setActionCommand(CaAction.CUT);
        butt = bar.add(act);
        butt.setActionCommand(CaAction.CUT);
        butt.setToolTipText("Cut selected text");
        butt.setCursor(cu);
        act = new CaAction(this,"Copy Ctrl+C",iconFactory.getIcon("Copy16.gif"));
        mi = editMenu.add(act);
        mi.setMnemonic('C');
        mi.setActionCommand(CaAction.COPY);
        butt =  bar.add(act);
        butt.setActionCommand(CaAction.COPY);
        butt.setToolTipText("Copy selected text");
        butt.setCursor(cu);
        act = new CaAction(this,"Paste Ctrl+V",iconFactory.getIcon("Paste16.gif"));
        mi = editMenu.add(act);
        mi.setActionCommand(CaAction.PASTE);
        butt = bar.add(act);
        butt.setActionCommand(CaAction.PASTE);
        butt.setToolTipText("Paste text or unprotect content from clipboard");
        butt.setCursor(cu);
        bar.addSeparator();
        editMenu.addSeparator();
        mi= editMenu.add(new CaAction(this,"Select All Ctrl+A",iconFactory.getIcon("")));
        mi.setActionCommand(CaAction.ALL);
        menuBar.add(editMenu);
       
        JMenu menuMessage = new JMenu("Message");
        bar.addSeparator();
        // A toggle button, so that CaAction's edit branch can read its selected state; the empty
        // label leaves only the icon showing.
        act = new CaAction(this,"",iconFactory.getIcon("Edit16.gif"));
        JToggleButton tb = new JToggleButton(act);
        tb.setActionCommand(CaAction.EDIT);
        tb.setCursor(cu);
        tb.setToolTipText("Edit content");
        bar.add(tb);
        JMenuItem item = null;
        menuMessage.add(new CaAction(this,"Protect content",iconFactory.getIcon("16protect.gif"))).setActionCommand(CaAction.PROTECT);
        act = new CaAction(this,"Copy to clipboard",iconFactory.getIcon("clip_secure.gif"));
        item = menuMessage.add(act);
        item.setActionCommand(CaAction.PROTECT_TO_CLIP);
        butt = bar.add(act);
        butt.setToolTipText("Copy encoded content to clipboard");
        butt.setActionCommand(CaAction.PROTECT_TO_CLIP);
        butt.setCursor(cu);
        JMenu menu = new JMenu("Security");
        menu.setMnemonic('S');
        menu.add(new CaAction(this,"Key Management",iconFactory.getIcon("16man.gif"))).setActionCommand(CaAction.MANAGER);
        menuBar.add(menu);
        menu = new JMenu("Help");
        menu.setMnemonic('H');
        menu.add(new CaAction(this,"Help",iconFactory.getIcon("Help16.gif"))).setActionCommand(CaAction.HELP);
        menu.add(new CaAction(this,"Support",iconFactory.getIcon("WebComponent16.gif"))).setActionCommand(CaAction.SUPPORT);
        menu.add(new CaAction(this,"About",iconFactory.getIcon("About16.gif"))).setActionCommand(CaAction.ABOUT);
        menuBar.add(menu);
        this.setJMenuBar(menuBar);
        // Gives the display the toolbar and the edit toggle, so it can adjust them itself.
        this.display.setTooBar(bar,tb);
        // Runs after layoutTopPanel has set archiveTog to unselected, so the delayed restore below
        // overrides that default with the saved value.
        manageArchiveToggleState();
    }

    /**
     * A reader thread restores the toggle and a shutdown hook saves it, both using file f. On any
     * failure, such as the file not existing on a first run, the exception message is printed and
     * the toggle stays unselected.
     */
    private void manageArchiveToggleState()
    {
        // restore the archive toggle from the saved state file
        new Thread()
        {
            public void run()
            {
                try
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (Exception ex2)
                    {}
                    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
                    // Declared final so that the Runnable below can capture it; the toggle is then
                    // updated on the event thread.
                    final boolean readBoolean = ois.readBoolean();
                    ois.close();
                    SwingUtilities.invokeLater(
                            new Runnable()
                            {
                                public void run()
                                {
                                    archiveTog.setSelected(readBoolean);
                                }
                            });
                }
                catch (Exception ex2)
                {
                    System.out.println(ex2.getMessage());
                }
            }
        }.start();
        // save the archive toggle state on shutdown
        Thread saveStateHook = new Thread()
        {
            public void run()
            {
                try
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (Exception ex2)
                    {}
                    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
                    oos.writeBoolean(archiveTog.isSelected());
                    oos.close();
                }
                catch (Exception ex2)
                {
                    System.out.println(ex2.getMessage());
                }
            }
        };
        // One hook is registered each time this method runs; the constructor's single setMenu call
        // makes it one per frame.
        Runtime.getRuntime().addShutdownHook(saveStateHook);
    }

    /**
     * Shows the key manager on the event thread; the Thread object is only used as a Runnable and
     * is never started.
     */
    public void showKeyManager()
    {
        SwingUtilities.invokeLater(
            new Thread()
            {
                public void run()
                {
                    manager.setVisible(true);
                }
            });
    }

    /**
     * Lays out a horizontal row: the protect-key combo, the sign-key combo, the protect and
     * unprotect image buttons, and the archive toggle, with 5 and 15 pixel gaps. Glue takes up the
     * rest of the width, and a 72 pixel vertical strut sets the row's height.
     */
    private void layoutTopPanel()
    {
        this.signBut = new FaCombo(FaCombo.SIGN_KEY_COMBO);
        this.protectCombo = new FaCombo(FaCombo.PROTECT_KEY_COMBO);
        this.topPan.add(Box.createHorizontalStrut(5));
        this.topPan.setLayout(new BoxLayout(this.topPan,BoxLayout.X_AXIS));
        this.topPan.add(Box.createHorizontalStrut(5));
        this.topPan.add(this.protectCombo);
        this.topPan.add(Box.createHorizontalStrut(5));
        this.topPan.add(this.signBut);
        this.topPan.add(Box.createHorizontalStrut(5));
        this.protectButton = new ImageButton(ImageButton.CA_PROTECT);
        this.protectButton.setEnabled(true);
        this.protectButton.setActionCommand(CaAction.PROTECT);
        this.protectButton.setImage(IconFactory.getInstance().getImage("sign_globe.jpg"));
        // Clicks go through a new CaAction with command "protect", which checks whether the button
        // is enabled and then calls protect().
        this.protectButton.addActionListener(new CaAction(this,""));
        this.protectButton.setToolTipText("Protect");
        this.protectButton.setDisabledProtectTip("No content to sign/protect");
        this.protectButton.setProtectTip("Sign and or Protect content \nin the viewer\n-or-\nAdd a signature or a recipient\nto existing content");
        this.unprotectButton = new ImageButton(ImageButton.CA_UNPROTECT);
        this.unprotectButton.setEnabled(true);
        // Uses the paste command, so unprotecting runs display.paste, the same as the Paste menu
        // item.
        this.unprotectButton.setActionCommand(CaAction.PASTE);
        this.unprotectButton.setImage(IconFactory.getInstance().getImage("verify_globe.jpg"));
        this.unprotectButton.addActionListener(new CaAction(this,""));
        this.unprotectButton.setProtectTip("Unprotect content or paste text\nfrom the clipboard");
        this.topPan.add(Box.createHorizontalStrut(5));
        this.topPan.add(this.protectButton);
        this.topPan.add(this.unprotectButton);
        this.topPan.add(Box.createHorizontalStrut(15));
        this.archiveTog.setIcon(IconFactory.getInstance().getIcon("message_store.gif"));
        this.topPan.add(this.archiveTog);
        this.archiveTog.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // The display receives the toggle so it can read the archive setting.
        this.display.setHistoryToggle(this.archiveTog);
        this.archiveTog.setSelected(false);
       	// A fixed 30x30 size stops BoxLayout from stretching the toggle across the spare width.
       	Dimension d = new Dimension(30,30);
       	archiveTog.setPreferredSize(d);
       	archiveTog.setMaximumSize(d);
        this.topPan.add(Box.createHorizontalGlue());
       	this.topPan.add(Box.createVerticalStrut(72));
        this.getContentPane().add(this.topPan,BorderLayout.NORTH);
    }

    /**
     * Puts mainPanel, with its BorderLayout, in the center of the content pane; this must happen
     * before the constructor adds the display to mainPanel.
     */
    private void jbInit() throws Exception
    {
        this.mainPanel.setLayout(this.borderLayout1);
        this.getContentPane().add(this.mainPanel,BorderLayout.CENTER);
    }

    /**
     * Reacts only to "protect", and only while the protect button is enabled; any other command is
     * ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("protect") && this.protectButton.isEnabled())
        {
            this.protect();
        }
    }

    /**
     * Only the first selected signing key set is used; if none is selected, signerKs stays null
     * and the display receives a null signer plus every key set selected in the protect combo.
     */
    public void protect()
    {
        KeySet signerKs = null;
        if (0 != this.signBut.getSelectedKeySets().size())
        {
            signerKs = (KeySet) this.signBut.getSelectedKeySets().elementAt(0);
        }
        this.display.protect(signerKs,this.protectCombo.getSelectedKeySets());
    }

    /**
     * Startup order: look and feel, splash, edition detection, the random source, keystore file
     * seeding, keystore instance, and finally the frame.
     */
    public static void main(String[] args)
    {
        try
        {
            // If any step in this block throws, the exception is printed and the remaining UI
            // tweaks are skipped, while startup carries on.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            Font appFont = new Font("Dialog",Font.PLAIN,12);
            UIDefaults defaults = UIManager.getLookAndFeelDefaults();
            Iterator iter = defaults.keySet().iterator();
            // apply the application font to every font default
            while (iter.hasNext())
            {
                // Every defaults key ending in "font" is set to plain 12-point Dialog.
                String key = (String)iter.next();
                defaults.get(key);
                if (key.endsWith("font"))
                {
                    UIManager.put(key,appFont);
                }
            }

            UIManager.put("FileChooser.cancelButtonToolTipText","Close");
            UIManager.put("ComboBox.foreground",Color.black);
            UIManager.put("ComboBox.background",Color.white);
            UIManager.put("ComboBox.selectionForeground",Color.black);
            UIManager.put("ComboBox.selectionBackground",xjavablue);
            UIManager.put("Table.selectionForeground",Color.black);
            UIManager.put("Table.selectionBackground",xjavablue);
            // replace the focus borders with empty borders of the same size
            Border b = (Border)UIManager.get("Table.focusCellHighlightBorder");
            Insets i = b.getBorderInsets(new JLabel());
            UIManager.put("Table.focusCellHighlightBorder",new javax.swing.border.EmptyBorder(i));
            UIManager.put("List.focusCellHighlightBorder",new javax.swing.border.EmptyBorder(i));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The splash stays up through the slower startup work and is removed by the frame's
        // componentShown handler.
        FaSplash swindow = new FaSplash(FaSplash.CA);
        swindow.setVisible(true);
        // The Main class is looked up once and cached in mainClass; its class loader is used to
        // probe for the edition marker classes.
        ClassLoader loader = (mainClass == null ? 
        		(mainClass = classForName("com.pelvelia.gui.fa.Main")) : 
        			mainClass).getClassLoader();
        // The first marker class that loads decides the edition: CAFull means full, CAReader means
        // reader, and CALimited means limited, with A365 optional. If none loads, an error dialog
        // is shown, stitle stays "not set" and the other flags keep their initial values.
        try
        {
            loader.loadClass("com.pelvelia.gui.fa.config.CAFull");
            Ca.stitle = versionName;
            free = false;
            demo = false;
            System.out.println( "Is FULL");
        }
        catch(Exception ex)
        {
            try
            {
                loader.loadClass("com.pelvelia.gui.fa.config.CAReader");
                Ca.stitle = versionName  + " Reader";
                free = true;
                demo = false;
            }
            catch(Exception ex2)
            {
                try
                {
                    loader.loadClass("com.pelvelia.gui.fa.config.CALimited");
                    Ca.stitle = versionName + " limited license ";
                    free = false;
                    demo = true;
                    try
                    {
                        loader.loadClass("com.pelvelia.gui.fa.config.A365");
                        anon_365 = true;
                    }
                    catch(Exception ex3)
                    {}
                }
                catch(Exception ex3)
                {
                    JOptionPane.showMessageDialog(new JFrame(),"Please re-install, Setup error ");
                }
            }
        }
        SRandomService.getSecureRandom();
        try
        {
            // The keystore lives under the user's home; it is copied from the working directory's
            // fa.store when the file is missing or zero bytes long, so an empty existing file gets
            // overwritten.
            File javaFs = new File(System.getProperty("user.home") + "/.pelvelia/fa/","fa.store");
            boolean craeteFs = false;
            if( !javaFs.exists())
            {
                craeteFs = true;   
            }
            else if( javaFs.length() == 0)
            {
                craeteFs = true;   
            }
            if( craeteFs)
            {
                // copy the bundled keystore into the user's directory
                System.out.println("\nCreating a new keystore.....");
                // Creates the missing directories so that the FileOutputStream can create the file
                // on a first run.
                javaFs.getParentFile().mkdirs();
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(javaFs));
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream("fa.store"));
                // Copies one byte at a time through buffered streams until read returns -1; if the
                // copy fails, the error is printed and startup continues.
                int k = -1;
                while( (k = bis.read()) != -1)
                {
                    bos.write(k);
                }
                bos.close();
                bis.close();
            }
        }
        catch(Exception exx)
        {
            exx.printStackTrace();
        }
        // Runs after the seeding step, so the copied store file is already in place.
        ArticKeyStore.getInstance(true);
        // The static ca is assigned before setVisible, which is what lets the windowOpened demo
        // code use it.
        ca = new Ca(swindow);
        ca.setVisible(true);
    }
    /**
     * Cache filled lazily by the expression in main.
     */
    static Class mainClass;
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so a missing class escapes
     * handlers that catch only Exception.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
