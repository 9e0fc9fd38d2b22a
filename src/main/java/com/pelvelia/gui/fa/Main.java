/*
 * Runs the main window of a desktop tool that protects, signs and reopens files, along with the
 * start-up steps that come before it. `main` first sets Swing look-and-feel defaults and picks the
 * licence edition by probing marker classes. It then seeds the user's store file and builds the
 * frame, and it must call `Options.getOptions(main)` before `init`, because `init` reads the
 * options checkbox. The split pane's left side holds the file tree or the search panel. Its right
 * side holds an archive panel only while one is open, and tree selection opens and closes that
 * panel. Two Vectors mirror the recent-file and recent-archive menus, newest first.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.SRandomService;
import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.crypto.ChangePassword;
import com.pelvelia.gui.filechooser.DeviceManager;
import com.pelvelia.gui.filechooser.FileInfo;
import com.pelvelia.gui.filechooser.FileTree;
import com.pelvelia.gui.filechooser.TreeDragSource;
import com.pelvelia.gui.manager.Manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class Main extends JFrame implements ActionListener {

    public static String copyright =
            "@copyright and IPR Jordan Example 2001/2002"
                    + "This IPR notice applies to all pacakages com.pelvelia.* and gjo.*";
    /**
     * Appended to every edition's window title in `main`.
     */
    public static String version = "1.3.1";
    /**
     * Set in `main` by the marker-class probe; true for the limited-licence editions.
     */
    public static boolean demo = false;
    /**
     * Default trial length, which `main` replaces with 7 when the PPS marker loads and with 365
     * when the A365 marker loads.
     */
    static int demoDays = 15;
    public static int jdk_version = 0;
    /**
     * True only for the reader edition, and then `protect` refuses to run.
     */
    public static boolean free = false;
    public static String build = "646";
    /**
     * Becomes the frame title; it stays empty when none of the edition marker classes can be
     * loaded.
     */
    private static String stitle = "";
    public static String betaName = "";
    private JMenuBar menuBar = null;
    private About about = null;
    private JScrollPane scrollTree = new JScrollPane();
    private SearchPanel searchPanel = new SearchPanel();
    public ImageButton unprotectButton = null;
    public ImageButton protectButton = null;
    SArchivePanel sarchivePanel = null;
    private static Color javablue = new Color(204, 204, 255);
    private FaCombo signBut = null;
    private FaCombo protectBut = null;
    private FaTreeMenu treeMenu = null;
    static Manager manager = null;
    public static Options options = null;
    /**
     * The single frame, assigned in `main`; the inner listeners and `MenuAction` reach shared
     * state through it.
     */
    public static Main main = null;
    FaSplash swindow = null;
    private JMenu fileMenu = null;
    /**
     * Upper bound on entries in each recent menu, which `addToRecentFileMenu` enforces.
     */
    private static int RECENT_MENU_SIZE = 20;
    /**
     * Holds paths in the same order as `recentFileMenu`, with index 0 newest, and is read from
     * `menuFile` in the constructor.
     */
    Vector recentFileList = new Vector();
    Vector recentArchiveList = new Vector();
    private JMenu recentFileMenu = new JMenu("Re - open Secure File");
    private JMenu recentArchiveMenu = new JMenu("Re - open Archive");

    /**
     * The constructor reads two serialized Vectors from this file: the recent files first, then
     * the recent archives.
     */
    File menuFile = new File(System.getProperty("user.home") + "/.pelvelia/fa/program/menu.ser");
    private BorderLayout mainLayout = new BorderLayout();
    private BorderLayout borderLayout = new BorderLayout();
    private JPanel mainPan = new JPanel();
    JSplitPane split = new JSplitPane();
    public FileTree tree = new FileTree(null);
    private JPanel topPan = new JPanel();
    private Image iconUnprotect = IconFactory.getInstance().getImage("verify_globe.jpg");
    private Image iconProtect = IconFactory.getInstance().getImage("sign_globe.jpg");

    public static void main(String[] args) {
        FaSplash splash = new FaSplash(FaSplash.FA);
        splash.setVisible(true);
        try {
            // Everything up to the focus borders sits in one try, so a failure here leaves the
            // remaining overrides unapplied, and start-up then continues.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            Font f = new Font("Dialog", Font.PLAIN, 12);
            UIDefaults defaults = UIManager.getLookAndFeelDefaults();
            // Replaces every default whose key ends in "font" with one plain 12-point Dialog font,
            // so all components share one typeface.
            for (Iterator iter = defaults.keySet().iterator(); iter.hasNext(); ) {
                String key = (String) iter.next();

                Object value = defaults.get(key);

                if (key.endsWith("font")) {
                    UIManager.put(key, f);
                }
            }
            UIManager.put("FileChooser.cancelButtonToolTipText", "Close");
            UIManager.put("ComboBox.foreground", Color.black);
            UIManager.put("ComboBox.background", Color.white);
            UIManager.put("ComboBox.selectionForeground", Color.black);
            UIManager.put("ComboBox.selectionBackground", javablue);
            UIManager.put("Table.selectionForeground", Color.black);
            UIManager.put("Table.selectionBackground", javablue);
            // Swaps the focus outline for an empty border with the same insets, so a focused cell
            // shows no outline but its layout does not shift.
            Border b = (Border) UIManager.get("Table.focusCellHighlightBorder");
            Insets insets = b.getBorderInsets(new JLabel());
            EmptyBorder eb = new EmptyBorder(insets);
            UIManager.put("Table.focusCellHighlightBorder", eb);
            UIManager.put("List.focusCellHighlightBorder", new EmptyBorder(insets));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DeviceManager.getDeviceManager();
        ClassLoader cl = Main.class.getClassLoader();
        // the licence edition is chosen by which marker class is on the class path
        try {
            // The editions are tried in order Full, Reader, Limited, and the first class that
            // loads wins; if none loads, `free` and `demo` keep their defaults and the title stays
            // empty.
            Class reader = cl.loadClass("com.pelvelia.gui.fa.config.Full");
            stitle = "FileAssurity " + version;
            betaName = stitle;
            free = false;
            demo = false;
        } catch (Exception e) {
            try {
                Class reader = cl.loadClass("com.pelvelia.gui.fa.config.Reader");
                stitle = "FileAssurity Reader " + version;
                betaName = stitle;
                free = true;
                demo = false;
            } catch (Exception ex) {
                try {
                    Class limited = cl.loadClass("com.pelvelia.gui.fa.config.Limited");
                    stitle = "FileAssurity limited license " + version;
                    betaName = stitle;
                    free = false;
                    demo = true;
                } catch (Exception e2) {
                }
            }
        }
        try {
            // Checked after the edition chain and changes only the trial length.
            Class pps = cl.loadClass("com.pelvelia.gui.fa.config.PPS");
            demoDays = 7;
        } catch (Exception e) {
        }
        try {
            // Runs last, so it overrides any edition found above: it forces `demo` on, clears
            // `free` and sets a 365-day trial.
            Class a365 = cl.loadClass("com.pelvelia.gui.fa.config.A365");
            demoDays = 365;
            stitle = "FileAssurity limited license " + version;
            betaName = stitle;
            free = false;
            demo = true;
        } catch (Exception e) {
        }
        // The returned generator is discarded; the call only makes sure the random service is set
        // up before the key store is opened.
        SRandomService.getSecureRandom();

        try {
            // Resolves the first command-line argument to its canonical path; with no arguments,
            // or if resolution fails, `runFile` stays null.
            if (args != null && args.length > 0)
                runFile = new File(args[0]).getCanonicalFile().toString();
        } catch (Exception e) {
        }
        try { // copy the default fa.store into the user's working space if missing or empty
            File fsetup = new File(System.getProperty("user.home") + "/.pelvelia/fa/", "fa.store");
            boolean setup = false;
            // A zero-length store counts as missing, so the copy is tried again on every start
            // until it succeeds.
            if (!fsetup.exists())
                setup = true;
            else if (fsetup.length() == 0)
                setup = true;
            if (setup) {
                fsetup.getParentFile().mkdirs();
                BufferedOutputStream ns = new BufferedOutputStream(new FileOutputStream(fsetup));
                // Reads `fa.store` relative to the working directory; if it is absent, the empty
                // target made on the line above stays empty and the next start retries.
                BufferedInputStream is = new BufferedInputStream(new FileInputStream("fa.store"));
                int nextb = -1;
                // Copies one byte per call, through buffered streams.
                while ((nextb = is.read()) != -1) {
                    ns.write(nextb);
                }
                ns.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Opens the key store before the window exists, since the protect and sign combos built in
        // `init` read keys.
        ArticKeyStore.getInstance(true);
        // Order matters: the constructor builds the frame, `Options` needs `main`, and `init`
        // needs `Options`; only then is the frame shown.
        main = new Main(splash);
        options = Options.getOptions(main);
        main.init();
        main.setVisible(true);
    }

    public Main(FaSplash swindow) {
        Setup setup = new Setup();
        // Copies bundled images on a separate thread while the constructor continues.
        setup.start();

        setIconImage(IconFactory.getInstance().getImage("fa_logo16.gif"));
        // When the saved menu file is absent, both recent menus start empty.
        if (menuFile.exists()) {
            try {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(menuFile));
                recentFileList = ((Vector) ois.readObject());
                // re-added oldest first from a copy, so the newest ends on top and none is skipped
                Vector saved = (Vector) recentFileList.clone();
                // Example: a saved list [a, b, c] is replayed as c, b, a, and each is inserted at
                // the front, giving a, b, c again. Each path is already in the list, so
                // `addToRecentFileMenu` drops the old entry before re-inserting, and no duplicate
                // appears.
                Collections.reverse(saved);
                Enumeration en = saved.elements();
                while (en.hasMoreElements()) {
                    Object of = en.nextElement();
                    File af = new File(of.toString());
                    // Paths that no longer exist are dropped from the list and get no menu item.
                    if (!af.exists()) {
                        recentFileList.remove(of);
                        continue;
                    }
                    addToRecentFileMenu(af.toString());
                }
                recentArchiveList = ((Vector) ois.readObject());
                saved = (Vector) recentArchiveList.clone();
                Collections.reverse(saved);
                en = saved.elements();
                while (en.hasMoreElements()) {
                    Object of = en.nextElement();
                    File af = new File(of.toString());
                    if (!af.exists()) {
                        recentArchiveList.remove(of);
                        continue;
                    }
                    // The same method serves archives, because `addToRecentFileMenu` routes each
                    // path by `ProActions.isArchive`.
                    addToRecentFileMenu(af.toString());
                }
                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.swindow = swindow;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // `jbInit` put the tree on the left; removing the split pane's default right component
        // leaves the right side empty, so `isActive` is false until an archive panel is shown.
        split.remove(split.getRightComponent());
        Toolkit tool = getToolkit();
        int mx = tool.getScreenSize().width;
        int my = tool.getScreenSize().height;
        // Centres a 692 by 550 frame: x is half the screen width minus 346, and y is half the
        // height minus 275.
        setBounds((mx / 2) - 346, (my / 2) - 275, 692, 550);
        addWindowListener(new MainWindowListener(this));
        setTitle(stitle);
        tree.addTreeSelectionListener(new TreeListener());
    }

    public void init() {
        new TreeDragSource(tree);
        manager = Manager.getInstance(main);
        about = new About(this);
        signBut = new FaCombo(FaCombo.SIGN_KEY_COMBO);
        protectBut = new FaCombo(FaCombo.PROTECT_KEY_COMBO);

        // Together with the strut after `setLayout`, this gives two leading 5-pixel gaps before
        // the combos.
        topPan.add(javax.swing.Box.createHorizontalStrut(5));
        topPan.setLayout(new BoxLayout(topPan, BoxLayout.X_AXIS));
        topPan.add(javax.swing.Box.createHorizontalStrut(5));
        topPan.add(protectBut);
        topPan.add(javax.swing.Box.createHorizontalStrut(5));
        topPan.add(signBut);

        protectButton = new ImageButton(ImageButton.PROTECT);
        protectButton.setActionCommand("protect");
        protectButton.setDisabledImage(
                IconFactory.getInstance().getImage("sign_globe_dis.jpg"));
        protectButton.addActionListener(this);
        protectButton.setImage(iconProtect);
        // Stays disabled until a tree selection enables it in `TreeListener`.
        protectButton.setEnabled(false);
        topPan.add(javax.swing.Box.createHorizontalStrut(5));
        topPan.add(protectButton);
        unprotectButton = new ImageButton(ImageButton.UNPROTECT);
        unprotectButton.setActionCommand("unprotect");
        // Stays disabled until something calls `enableUnprotectButton`; `removeSArchivePanel`
        // turns it off again.
        unprotectButton.setEnabled(false);
        unprotectButton.addActionListener(this);
        unprotectButton.setDisabledImage(
                IconFactory.getInstance().getImage("verify_globe_dis.jpg"));
        unprotectButton.setImage(iconUnprotect);
        unprotectButton.setEnabled(false);
        topPan.add(javax.swing.Box.createHorizontalStrut(5));
        topPan.add(unprotectButton);

        topPan.add(javax.swing.Box.createHorizontalStrut(15));
        // Needs `Options` already created, which `main` guarantees before calling `init`.
        topPan.add(Options.getOptions().checkArchive);
        tree.setVisible(false);
        topPan.add(javax.swing.Box.createHorizontalGlue());

        addComponentListener(new MainShownListener(this));

        split.addContainerListener(new SplitPaneListener(this));
        setMenu();
    }

    private void jbInit() throws Exception {
        this.getContentPane().setLayout(mainLayout);
        mainPan.setLayout(borderLayout);
        this.getContentPane().setBackground(new Color(194, 192, 194));

        // The split pane respects this minimum, so the tree cannot be squeezed below 350 pixels
        // wide.
        scrollTree.setMinimumSize(new Dimension(350, 100));
        this.getContentPane().add(topPan, BorderLayout.NORTH);
        this.getContentPane().add(mainPan, BorderLayout.CENTER);
        mainPan.add(split, BorderLayout.CENTER);
        split.add(scrollTree, JSplitPane.LEFT);

        scrollTree.getViewport().add(tree, null);
    }

    /**
     * Puts a path at the top of the recent-archive or recent-file menu, depending on
     * `ProActions.isArchive`, and keeps the matching Vector in the same order. When the menu
     * already holds 20 items, the oldest item and the last list entry are dropped before the
     * insert. A path already present is removed first, so it moves to the top instead of appearing
     * twice.
     */
    public void addToRecentFileMenu(String fl) {
        Dimension sep = new Dimension(10, 40);
        if (ProActions.isArchive(fl)) {
            if (recentArchiveMenu.getItemCount() == RECENT_MENU_SIZE) {
                recentArchiveMenu.remove(recentArchiveMenu.getItemCount() - 1);
                recentArchiveList.remove(recentArchiveList.lastElement());
            }
            // The true flag marks this as a file entry, so the label may be shortened while the
            // full path is kept for reopening.
            MenuAction ma = new MenuAction(this, fl, ProActions.getIcon(
                    ProActions.getAction(fl)), true);
            if (recentArchiveList.contains(fl)) {

                recentArchiveList.remove(fl);
                removeMenuItem(recentArchiveMenu, fl);
            }
            recentArchiveMenu.insert(ma, 0);
            recentArchiveList.add(0, fl);

        } else {

            if (recentFileMenu.getItemCount() == RECENT_MENU_SIZE) {
                recentFileMenu.remove(recentFileMenu.getItemCount() - 1);
                recentFileList.remove(recentFileList.lastElement());
            }
            MenuAction ma = new MenuAction(this, fl, ProActions.getIcon(
                    ProActions.getAction(fl)), true);
            if (recentFileList.contains(fl)) {

                recentFileList.remove(fl);
                removeMenuItem(recentFileMenu, fl);
            }
            recentFileMenu.insert(ma, 0);
            recentFileList.add(0, fl);
        }
    }

    /**
     * Clears the path from both menus and both lists, since callers need not know which kind of
     * file it was.
     */
    public void removeFromRecentFileMenu(String fl) {

        recentArchiveList.remove(fl);
        recentFileList.remove(fl);
        removeMenuItem(recentArchiveMenu, fl);
        removeMenuItem(recentFileMenu, fl);
    }

    /**
     * Finds an item by comparing its action command with the path's ending, and removes only the
     * first match. The command falls back to the item's text, which is `MenuAction`'s shortened
     * label: for a long path that is "..." plus its last 80 characters. Cutting the first 4
     * characters leaves the last 79, which the full path ends with. A command of 70 characters or
     * fewer is compared whole.
     */
    private void removeMenuItem(JMenu menu, String fl) {
        int count = menu.getItemCount();
        for (int c = 0; c < count; c++) {
            String cmd = menu.getItem(c).getActionCommand();
            if (cmd.length() > 70) cmd = cmd.substring(4, cmd.length());
            if (!fl.endsWith(cmd))
                continue;
            menu.remove(c);
            break;
        }
    }

    //  set the menu bar
    protected void setMenu() {
        IconFactory iFac = IconFactory.getInstance();
        menuBar = new JMenuBar();

        menuBar.setBorder(new BevelBorder(BevelBorder.RAISED));
        JMenu menuItem = null;
        fileMenu = new JMenu();
        // The order of the additions below sets the File menu layout: separators, the two recent
        // submenus, then Exit.
        fileMenu = new JMenu("File");
        fileMenu.setMnemonic('F');
        treeMenu = new FaTreeMenu(tree, fileMenu);

        fileMenu.addSeparator();
        fileMenu.add(recentFileMenu);
        fileMenu.addSeparator();
        fileMenu.add(recentArchiveMenu);
        fileMenu.addSeparator();

        // Menu labels double as commands in `MenuAction.actionPerformed`, so changing a label here
        // also changes which branch it triggers.
        MenuAction menuAct = new MenuAction(this, "Exit", null, false);

        fileMenu.add(menuAct);
        menuBar.add(fileMenu);
        menuBar.add(treeMenu.getActionmenu());
        menuItem = new JMenu("Security");
        menuItem.setMnemonic('S');
        menuAct = new MenuAction(this, "Default Settings", iFac.getIcon("Properties16.gif"), false);
        menuItem.add(menuAct);
        menuAct = new MenuAction(this, "Key Management", iFac.getIcon("16man.gif"), false);
        menuItem.add(menuAct);
        menuBar.add(menuItem);

        menuItem = new JMenu("Help");
        menuItem.setMnemonic('H');
        menuAct = new MenuAction(this, "Help", iFac.getIcon("Help16.gif"), false);
        menuItem.add(menuAct);
        menuAct = new MenuAction(this, "Support", iFac.getIcon("WebComponent16.gif"), false);
        menuItem.add(menuAct);
        menuAct = new MenuAction(this, "About", iFac.getIcon("About16.gif"), false);
        menuItem.add(menuAct);
        menuBar.add(menuItem);
        this.setJMenuBar(menuBar);
    }

    public void actionPerformed(ActionEvent e) {
        // The enabled state is checked again so that a click on a disabled image button does
        // nothing.
        if (e.getActionCommand().equals("protect"))
            if (protectButton.isEnabled())
                protect(null);
        if (e.getActionCommand().equals("unprotect"))
            if (unprotectButton.isEnabled())
                sarchivePanel.extract();
    }

    public javax.swing.JPanel getMainPanel() {
        return mainPan;
    }

    /**
     * True whenever anything occupies the right side of the split pane.
     */
    public boolean isActive() {
        if (split.getRightComponent() == null)
            return false;
        return true;
    }

    public void addSearchPanel(File dir) {
        // An open archive stays on the right while searching; any other right-hand panel is
        // closed.
        if (!isArchiveShowing())
            removeSArchivePanel();
        // The divider position is saved and restored, because swapping the left component would
        // otherwise move it.
        int divLocation = split.getDividerLocation();
        split.remove(split.getLeftComponent());
        searchPanel.reset(dir);
        split.add(searchPanel, JSplitPane.LEFT);
        split.setDividerLocation(divLocation);
    }

    /**
     * Puts the scrolled file tree back on the left, undoing `addSearchPanel`.
     */
    public void removeSearchPanel() {
        split.remove(split.getLeftComponent());
        split.add(scrollTree, JSplitPane.LEFT);
    }

    /**
     * Closes the right panel only when it is an archive panel holding the named archive; anything
     * else is left alone.
     */
    public void removeRightComponentIfContains(String archiveName) {
        if (split.getRightComponent() == null)
            return;
        Component comp = split.getRightComponent();
        if (!(comp instanceof SArchivePanel))
            return;
        SArchivePanel sarch = (SArchivePanel) comp;
        if (sarch.containsArchiveFileName(archiveName))
            removeSArchivePanel();
    }

    public void removeSArchivePanel() {

        if (split.getRightComponent() == null)
            return;
        Component comp = split.getRightComponent();
        split.remove(split.getRightComponent());
        // The unprotect button is disabled with the panel gone, which keeps `actionPerformed` from
        // calling `extract` on a null panel.
        unprotectButton.setEnabled(false);
        split.repaint();
        if (comp instanceof SArchivePanel) {
            Component sarch = null;
            // Cleans up the panel referenced by `sarchivePanel` and then clears the field, so
            // later selections open a fresh panel.
            sarchivePanel.setVisible(false);
            sarchivePanel.cleanUp();
            sarchivePanel = null;
        }

        // Adding and then removing a placeholder leaves the right slot empty, which `isActive` and
        // `isArchiveShowing` read as no panel.
        split.add(new JPanel(), JSplitPane.RIGHT);
        split.remove(split.getRightComponent());

    }

    public void enableUnprotectButton(boolean enable) {
        unprotectButton.setEnabled(enable);
    }

    /**
     * Returns without doing anything in the reader edition. With an archive open, the selected
     * tree files are added to it. Otherwise it opens an `Archiver` dialog for `protectFiles`, or
     * for the tree selection when that argument is null. The dialog uses the first selected
     * signing key and all selected protection keys.
     */
    public void protect(File[] protectFiles) {
        if (free) {
            JOptionPane.showMessageDialog(this,
                    "Signing and Protection features are disabled in FileAssurity Reader",
                    "FileAssurity Reader",
                    JOptionPane.PLAIN_MESSAGE);
            return;
        }

        if (isArchiveShowing()) {
            addToArchive();
            return;
        }
        // When archiving is on, the user must name the archive first; cancelling, or leaving the
        // name null, aborts before any dialog is built.
        if (options.isUseArchive()) {
            int option = ArchiveFileNameBox.getArchiveFileNameBox().showSaveDialog(this);
            Thread.yield();
            if (option != JFileChooser.APPROVE_OPTION) return;
            if (ArchiveFileNameBox.getArchiveFileNameBox().getArchiveFileName() == null)
                return;
        }
        KeySet keySign = null;
        // Only the first selected signing key is used; with none selected, the files are not
        // signed.
        if (signBut.getSelectedKeySets().size() != 0)
            keySign = (KeySet) signBut.getSelectedKeySets().elementAt(0);
        File[] files = null;
        Archiver archiver;
        if (protectFiles == null) {
            files = tree.getSelectedFiles();
            // A null selection is reported to the user and nothing is protected.
            if (files == null) {
                JOptionPane.showMessageDialog(this, "No files selected!");
                return;
            }
            archiver = new Archiver(this, files, keySign, protectBut.getSelectedKeySets());
            archiver.setLocationRelativeTo(this);
        } else {
            archiver = new Archiver(this, protectFiles, keySign, protectBut.getSelectedKeySets());
            archiver.setLocationRelativeTo(this);
        }

        Thread.yield();

        archiver.setVisible(true);
    }

    /**
     * Adds the current tree selection to the archive panel that is already showing.
     */
    private void addToArchive() {
        File[] files = tree.getSelectedFiles();
        sarchivePanel.addFiles(files);
    }

    private void showArchive() {
        // Deferred to the event queue, so the panel is built after the selection event finishes.
        SwingUtilities.invokeLater(new ShowArchiveThread(this));
    }

    public FileTree getFileTree() {
        return tree;
    }

    /**
     * True only when the right side holds an archive panel whose `isArchive` flag is set.
     */
    public boolean isArchiveShowing() {
        Component comp = split.getRightComponent();

        if (comp == null)
            return false;
        if (!(comp instanceof SArchivePanel))
            return false;
        SArchivePanel sPanel = (SArchivePanel) comp;
        if (sPanel.isArchive)
            return true;
        return false;
    }

    public ImageButton getProtectButton() {
        return protectButton;
    }

    public ImageButton getUnprotectButton() {
        return unprotectButton;
    }

    public Vector getSelectedProtectKeys() {
        return protectBut.getSelectedKeySets();
    }

    /**
     * Matches `protect`: the first selected signing key, or null when none is selected.
     */
    public KeySet getSelectedSignKey() {
        Vector keySigns = signBut.getSelectedKeySets();
        if (keySigns.size() == 0) return null;
        return (KeySet) keySigns.elementAt(0);
    }

    /**
     * Locks the tree, both key combos and the menu bar; the image buttons are not touched.
     */
    public void setControlsEnabled(boolean b) {
        tree.setEnabled(b);
        protectBut.setEnabled(b);
        signBut.setEnabled(b);
        menuBar.setEnabled(b);
    }

    public void showKeyManager() {
        SwingUtilities.invokeLater(new ShowKeyManagerThread());
    }

    /**
     * Hands the string to the shell on its own thread, so the caller does not wait for `exec`.
     */
    public void run(String s) {
        new Run(s).start();
    }

    /**
     * Copies three bundled images into the log folder under the user's home on every start,
     * overwriting earlier copies. If a resource cannot be found or read, the exception is caught
     * and the images after it are not copied.
     */
    class Setup extends Thread {
        private ClassLoader cl = getClass().getClassLoader();
        private File home = new File(System.getProperty("user.home") +
                "/.pelvelia/fa/log");

        public void run() {
            File pur = null;
            FileOutputStream nf = null;
            try {
                pur = new File(home, "world_cert.gif");
                // Creates the log folder once, before the first write; the later files reuse it.
                pur.getParentFile().mkdirs();
                nf = new FileOutputStream(pur);
                InputStream is = new BufferedInputStream(cl.getResourceAsStream(
                        "images/world_cert.gif"));
                int nextb = -1;
                while ((nextb = is.read()) != -1) {
                    nf.write(nextb);
                }
                nf.close();

                pur = new File(home, "Zoom24.gif");
                nf = new FileOutputStream(pur);
                is = new BufferedInputStream(cl.getResourceAsStream(
                        "images/Zoom24.gif"));
                while ((nextb = is.read()) != -1) {
                    nf.write(nextb);
                }
                nf.close();

                pur = new File(home, "log.jpg");
                nf = new FileOutputStream(pur);
                is = new BufferedInputStream(cl.getResourceAsStream(
                        "images/log.jpg"));
                while ((nextb = is.read()) != -1) {
                    nf.write(nextb);
                }
                nf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a double-click, opens the first selected node with the system shell. It skips drives,
     * roots, directories, missing files, archives and secure files, which the app handles itself.
     */
    class TreeMouseListener extends MouseAdapter {
        public void mouseReleased(MouseEvent e) {
            if (e.getClickCount() > 1) {
                TreePath[] paths = tree.getSelectionPaths();
                if (paths == null)
                    return;
                if (paths.length == 0)
                    return;
                FileInfo fileInfo = (FileInfo) paths[0].getLastPathComponent();
                if (!fileInfo.getFile().exists())
                    return;
                if (fileInfo.isDrive() || fileInfo.isRoot() || fileInfo.isRoot()) {
                    return;
                } else if (fileInfo.getFile().isDirectory()) {
                    return;
                } else {
                    if (ProActions.isArchive(fileInfo.getFile().toString()))
                        return;
                    if (ProActions.isFile(fileInfo.getFile().toString()))
                        return;
                    String fil = fileInfo.getFile().toString();
                    Run r = new Run(fil);
                    r.start();
                }
            }
        }
    }

    class Run extends Thread {

        private String s = null;

        public Run(String s) {
            this.s = s;
        }

        /**
         * The shell resolves the program associated with the file, or with the URL scheme, such as
         * a mail client for mailto.
         */
        public void run() {
            try {
                Thread.sleep(100);
                // hands the file or URL to the Windows shell for opening
                String[] plt = {"rundll32.exe", "url.dll,FileProtocolHandler", s};
                Runtime rt = Runtime.getRuntime();
                rt.exec(plt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class TreeListener implements TreeSelectionListener {
        /**
         * Updates the protect button and the archive panel for the selected tree node.
         */
        public void valueChanged(TreeSelectionEvent evt) {
            if (evt.getNewLeadSelectionPath() == null)
                return;
            Object node = evt.getNewLeadSelectionPath().getLastPathComponent();
            if (node == null)
                return;
            if (!(node instanceof FileInfo))
                return;
            FileInfo fileInfo = (FileInfo) node;
            boolean isArchive = ProActions.isArchive(fileInfo.getFile().toString());
            boolean isShowing = isArchiveShowing();
            boolean isFile = ProActions.isFile(fileInfo.getFile().toString());
            boolean multiSelected = false;
            if (tree.getSelectionCount() > 1)
                multiSelected = true;
            // Protect is allowed for any node except drives, roots and secure files; the branches
            // below may switch it off again.
            if (fileInfo.isDrive() || fileInfo.isRoot() || isFile)
                protectButton.setEnabled(false);
            else
                protectButton.setEnabled(true);
            // Selecting the archive already on show keeps it; selecting a different archive
            // replaces it. Either way protect stays off.
            if (isArchive && isShowing) {
                if (fileInfo.getFile().equals(sarchivePanel.getArchiveFileName())) {
                    main.protectButton.setEnabled(false);
                    return;
                } else {
                    main.protectButton.setEnabled(false);
                    showArchive();
                    return;
                }
            } else if (isArchive) {
                // Archive panels open only for a single selection; with several nodes selected,
                // the current right side is left unchanged.
                if (!multiSelected) {
                    main.protectButton.setEnabled(false);
                    showArchive();
                } else
                    return;
            } else if (isFile && !isShowing) {
                if (!multiSelected) {
                    protectButton.setEnabled(false);
                    showArchive();
                } else
                    return;
            } else if (!isShowing) {
                removeSArchivePanel();
            }
            return;
        }
    }

    /**
     * Menu action whose label doubles as its command, and for recent-file entries (isFile true) it
     * also carries the full path in `f`. Being static, it gets the frame through the explicit
     * `outer` field.
     */
    public static class MenuAction extends AbstractAction {
        String name = null;
        boolean isFile = false;
        private String f = null;
        final Main outer;

        public MenuAction(Main outer, String name, Icon icon, boolean isFile) {
            super(name, icon);
            this.outer = outer;
            this.name = name;
            this.isFile = isFile;
            f = name;
            if (this.isFile) {
                int start = f.length();
                // long paths are shown with only their last 80 characters
                if (start > 80)
                    this.name = "..." + this.name.substring(start - 80, start);
            }
        }

        public MenuAction(Main outer, String name) {
            super(name);
            this.outer = outer;
            this.name = name;
        }

        /**
         * For file entries, the "Name" key (`Action.NAME`) returns the shortened label, so menus
         * show it while `getFile` keeps the full path.
         */
        public Object getValue(String key) {
            if (!isFile)
                return super.getValue(key);
            if (key.equals("Name"))
                return name;
            else
                return super.getValue(key);

        }

        public String getFile() {
            return f;
        }

        public void actionPerformed(final ActionEvent event) {
            String s = event.getActionCommand();
            // With no action command, the stored label is used for matching.
            if (s == null)
                s = this.name;
            if (s.equals("Key Management")) {
                outer.showKeyManager();
                return;
            }
            if (s.equals("Default Settings")) {
                Main.options.setLocationRelativeTo(outer);
                Main.options.setVisible(true);
                return;
            }
            if (s.equals("Exit")) {
                // Closing goes through the window listener, so any shutdown handling there runs
                // just as it does for the title-bar close button.
                outer.dispatchEvent(new WindowEvent(outer, WindowEvent.WINDOW_CLOSING));
            }
            if (s.equals("Change Password")) {
                new ChangePassword(ArticKeyStore.getInstance(true), outer).setVisible(true);
                return;
            }
            if (s.equals("About")) {
                outer.about.setLocationRelativeTo(outer);
                outer.about.setVisible(true);
                return;
            }
            if (s.equals("Help")) {
                // The help page is taken from a help folder beside the working directory: with the
                // working directory at /opt/app/bin, it opens /opt/app/help/index.htm.
                String aFile = (new File(System.getProperty("user.dir"))).getParentFile().toString();
                String url = aFile + File.separator + "help" + File.separator + "index.htm";
                Run r = outer.new Run(url);
                r.start();
                return;
            }
            if (s.equals("Support")) {
                // The mailto link opens in the default mail client through the shell.
                String url = "mailto:support@vendor.example"
                        + "?subject=FileAssurity%20Support";
                Run r = outer.new Run(url);
                r.start();
                return;

            }
            // Any other command is a recent-menu entry, and `f` holds its full path.
            final File file = new File(f);
            if (!file.exists()) {
                JOptionPane.showMessageDialog(outer,
                        "File " + file.getName()
                                + " does not exist  ");
                // A vanished file is reported and removed from both recent menus and both lists.
                outer.removeFromRecentFileMenu(file.toString());
                return;
            }
            // Reopening runs off the event thread.
            new ReopenFileThread(this, file).start();
        }

    }

    /**
     * Canonical path of the first command-line argument, set in `main`; null when there was none
     * or it could not be resolved.
     */
    static String runFile = null;
}
