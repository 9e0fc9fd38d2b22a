/*
 * Shows the files of one protected archive, or of a set of secure files, in a table, and lets the
 * user add files by drag and drop, unprotect and verify them, view the signing certificate and
 * delete entries. Unprotecting runs on an Extract worker thread. That thread writes an HTML report
 * to a log file, drives a progress bar, and shows the report in a pane or an external browser. The
 * shared active flag blocks drops, clicks and menu actions during a run, and the volatile stop
 * flag lets buttons cancel it between files. cleanUp detaches every listener the constructors
 * attached, once.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.CertificateChainVerifier;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.KeyStoreEvent;
import com.pelvelia.crypto.KeyStoreListener;
import com.pelvelia.gui.common.ChainDefaultHandler;
import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.crypto.CertificateDialog;
import com.pelvelia.gui.fa.html.Tags;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class SArchivePanel extends JPanel implements
  KeyStoreListener, DropTargetListener {

  /**
   * Display name; only the File constructor sets it, to the archive path, and otherwise it stays
   * empty.
   */
  public String name = "";
  /**
   * Set when cleaner has run, so cleanUp and finalize detach listeners only once.
   */
  private boolean clean = false;
  /**
   * Component listeners added by the two public constructors, kept so that cleaner can remove
   * them.
   */
  private Vector adapters = new Vector();
  /**
   * HTML report of the last unprotect run; each run reopens it without append, so an earlier
   * report is replaced.
   */
  File logf = new File(System.getProperty("user.home") +
                       "/.pelvelia/fa/log/log.html");
  private BufferedOutputStream logOut = null;
  /**
   * Two drop targets, on the scroll viewport and on the table, so a drop lands here whether it is
   * over rows or over the empty area below them.
   */
  private DropTarget dt1 = null;
  private DropTarget dt2 = null;
  /**
   * True while an Extract run is in progress; drop, addFiles, extract, the table clicks and the
   * menu actions all return early while it is set.
   */
  private boolean active = false;
  /**
   * Static, so one key store reference is shared by every panel, and keyStoreChanged replaces it
   * for all of them.
   */
  private static ArticKeyStore kstore = ArticKeyStore.getInstance(true);
  private MenuAction itemExtract = null;
  private MenuAction itemKeyInfo = null;
  private MenuAction itemDelete = null;
  private JPopupMenu pop = null;
  private Options options = Options.getOptions();
  private Extract extractor = null;
  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel topPanel = new JPanel();
  SArchiveModel mod = null;
  private Color javablue = new Color(204, 204, 255);
  private Dimension bottomDimension = new Dimension(2000, 30);
  private Dimension logDimension = new Dimension(2000, 300);
  Vector archives = null;
  /**
   * Written by the GUI buttons and by cleaner, and read by the worker before each file, so it is
   * volatile to make the write visible across threads.
   */
  private volatile boolean stopExtractThread = false;
  /**
   * True only for panels built from an archive File; it decides whether the popup menu offers
   * delete.
   */
  public boolean isArchive = false;
  File archiveFile = null;
  JLabel iconlab = new JLabel();
  BorderLayout borderLayout5 = new BorderLayout();
  JPanel closePan = new JPanel();
  BorderLayout borderLayout6 = new BorderLayout();
  JButton xButton = new JButton();
  JSplitPane split = new JSplitPane();
  JScrollPane tableScroll = new JScrollPane();
  JTable table = new JTable();
  JPanel mainPanel = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel logPanel = new JPanel();
  JTextPane textPane = new JTextPane();
  BorderLayout borderLayout8 = new BorderLayout();
  BorderLayout borderLayout7 = new BorderLayout();
  JPanel logControlPanel = new JPanel();
  JPanel fillerPanel = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  JButton openLogButton = new JButton();
  JPanel bottomPanel = new JPanel();
  JButton okButton = new JButton();
  JPanel pan = new JPanel();
  JScrollPane scrollLog = new JScrollPane();
  JButton stopButton = new JButton();
  JPanel statusPanel = new JPanel();
  BorderLayout borderLayout9 = new BorderLayout();
  JProgressBar progressBar = new JProgressBar();

  /**
   * The base constructor builds the component tree and registers for drops and key store changes;
   * the other constructors chain here before calling init.
   */
  public SArchivePanel() {
    try {
      // A layout failure is only printed, so the panel is still built, possibly without parts of
      // its layout.
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    Cursor cursor = new Cursor(Cursor.HAND_CURSOR);
    stopButton.setCursor(cursor);
    openLogButton.setCursor(cursor);
    okButton.setCursor(cursor);
    dt1 = new DropTarget(tableScroll.getViewport(), this);
    dt2 = new DropTarget(table, this);
    kstore.addKeyStoreListener(this);
    // The progress bar stays hidden until a run covers more than one file.
    statusPanel.setVisible(false);
  }

  /**
   * dragEnter
   *
   * @param dtde DropTargetDragEvent
   */
  public void dragEnter(DropTargetDragEvent dtde) {
  }

  /**
   * dragOver
   *
   * @param dtde DropTargetDragEvent
   */
  public void dragOver(DropTargetDragEvent dtde) {
  }

  /**
   * dropActionChanged
   *
   * @param dtde DropTargetDragEvent
   */
  public void dropActionChanged(DropTargetDragEvent dtde) {
  }

  /**
   * dragExit
   *
   * @param dte DropTargetEvent
   */
  public void dragExit(DropTargetEvent dte) {
  }

  /**
   * drop
   *
   * @param evt DropTargetDropEvent
   */
  public void drop(DropTargetDropEvent evt) {
    // Drops are refused during an unprotect run or when the data is not a file list; accepted
    // files are handed to a separate thread so the drop callback returns quickly.
    try {
      if (active) {
        evt.rejectDrop();
        return;
      }
      if (!evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        evt.rejectDrop();
        return;
      }
      // The drop must be accepted before getTransferData is called, and it is reported complete
      // before the files are processed.
      evt.acceptDrop(DnDConstants.ACTION_COPY);
      Transferable t = evt.getTransferable();
      java.util.List filelist = (java.util.List) t.getTransferData(
          DataFlavor.javaFileListFlavor);
      Iterator iterator = filelist.iterator();
      Vector vect = new Vector();
      while (iterator.hasNext()) {
        vect.add(iterator.next());
      }
      evt.dropComplete(true);
      File[] files = new File[vect.size()];
      vect.copyInto(files);
      new AddDroppedFilesThread(this, files).start();
    } catch (Exception e) {
      evt.rejectDrop();
      e.printStackTrace();
    }
  }

  /**
   * Panel for a set of secure files: init styles it, the multi-file icon is set, and an
   * OpenSecureFilesListener is attached to react to component events.
   */
  public SArchivePanel(Vector v) {
    this();
    init();
    this.archives = v;
    iconlab.setIcon(IconFactory.getInstance().getIcon("16multi.gif"));
    OpenSecureFilesListener adapter = new OpenSecureFilesListener(this);
    this.addComponentListener(adapter);
    adapters.add(adapter);
  }

  /**
   * Panel for one archive file; the name is set before init, and isArchive enables the delete menu
   * item.
   */
  public SArchivePanel(File archivef) {
    this();
    this.name = archivef.toString();
    init();
    isArchive = true;
    this.archiveFile = archivef;
    iconlab.setIcon(IconFactory.getInstance().getIcon("16zip.gif"));
    iconlab.setText(" Archive File - " + archivef);
    OpenArchiveListener adapter = new OpenArchiveListener(this);
    this.addComponentListener(adapter);
    adapters.add(adapter);
  }

  /**
   * keyStoreChanged
   *
   * @param event KeyStoreEvent
   */
  public void keyStoreChanged(KeyStoreEvent event) {

    // getInstance(true) can hand back another instance after a change; when it does, the shared
    // reference switches to it and this panel registers with the new store so later events still
    // arrive.
    ArticKeyStore store = ArticKeyStore.getInstance(true);
    if (!(kstore == store)) {
      kstore = store;
      kstore.addKeyStoreListener(this);
    }
  }

  /**
   * Needs a model with at least six columns, since getColumn on a missing index throws. The first
   * two columns are held to 30 pixels. Each call also adds a fresh TableMouseListener, so a second
   * call makes every click handled twice.
   */
  final void setColWidths() {
    int width = 60;
    table.getColumnModel().getColumn(0).setMaxWidth(30);
    table.getColumnModel().getColumn(0).setMinWidth(30);
    table.getColumnModel().getColumn(1).setMaxWidth(30);
    table.getColumnModel().getColumn(0).setMinWidth(30);
    table.getColumnModel().getColumn(2).setMinWidth(30);
    table.getColumnModel().getColumn(3).setMinWidth(60);
    table.getColumnModel().getColumn(4).setPreferredWidth(100);
    table.getColumnModel().getColumn(5).setPreferredWidth(100);

    table.addMouseListener(new TableMouseListener(this));
  }

  /**
   * Styling that follows jbInit. The menu action names are also the strings
   * MenuAction.actionPerformed compares against, so renaming one here stops its menu item from
   * working.
   */
  public void init() {

    IconFactory fact = IconFactory.getInstance();
    this.xButton.setIcon(fact.getIcon("close.jpg"));
    this.xButton.setToolTipText("Close Archive");
    xButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
    okButton.setIcon(fact.getIcon("Back16.gif"));
    openLogButton.setIcon(fact.getIcon("WebComponent16.gif"));
    stopButton.setIcon(fact.getIcon("Stop16.gif"));
    textPane.setEditable(false);
    table.setToolTipText("Select a file and right click for more options");
    this.itemExtract = new MenuAction(this, "Unprotect selected file(s)",
                                      fact.getIcon("FastForward16.gif"));
    this.itemKeyInfo = new MenuAction(this,
                                      "Advanced signing key information",
                                      fact.getIcon("About16.gif"));
    this.itemDelete = new MenuAction(this, "Delete selected file(s)",
                                     IconFactory.getInstance().getIcon(
                                         "Remove16.gif"));
    this.pop = new JPopupMenu();
    // The log area and its panel start hidden and are shown by ShowLogPanelThread when a run
    // begins.
    this.bottomPanel.setVisible(false);
    this.textPane.setEditorKit(new HTMLEditorKit());
    this.textPane.addHyperlinkListener(new Hyper());
    this.logPanel.setVisible(false);
    bottomPanel.setPreferredSize(bottomDimension);

    table.setSelectionBackground(this.javablue);
    table.setSelectionForeground(Color.black);
    table.setAutoscrolls(true);
    Color color = SystemColor.info;
    table.setBackground(color);
    table.setShowHorizontalLines(false);
    table.setShowVerticalLines(false);
    table.setRowHeight(20);
    this.tableScroll.getViewport().setBackground(color);
    table.getColumnModel().setColumnSelectionAllowed(false);
    table.getTableHeader().setReorderingAllowed(false);
    textPane.setBackground(color);
    split.setDividerSize(5);
    // Puts the divider 800 pixels down, so the table gets most of the height until the log panel
    // is shown.
    split.setDividerLocation(800);

  }

  /**
   * Builds the layout. The north bar holds the icon label and the close button. The split has the
   * table on top and the log pane with its Close, Stop and Open log buttons below. The progress
   * bar sits south.
   */
  private void jbInit() throws Exception {
    setLayout(borderLayout1);
    topPanel.setBackground(Color.lightGray);
    topPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
    topPanel.setMinimumSize(new Dimension(10, 20));
    topPanel.setPreferredSize(new Dimension(10, 30));
    topPanel.setLayout(borderLayout5);
    iconlab.setMaximumSize(new Dimension(24, 12));
    iconlab.setMinimumSize(new Dimension(24, 10));
    iconlab.setToolTipText("");
    iconlab.setHorizontalAlignment(SwingConstants.CENTER);
    iconlab.setText("Test");
    closePan.setLayout(borderLayout6);
    closePan.setBackground(Color.lightGray);
    closePan.setMaximumSize(new Dimension(16, 16));
    closePan.setPreferredSize(new Dimension(16, 16));
    xButton.setMaximumSize(new Dimension(16, 16));
    xButton.setMinimumSize(new Dimension(16, 16));
    xButton.setPreferredSize(new Dimension(16, 16));
    xButton.addActionListener(new CloseArchiveButtonListener(this));
    mainPanel.setLayout(borderLayout2);
    split.setOrientation(JSplitPane.VERTICAL_SPLIT);
    logPanel.setPreferredSize(new Dimension(10, 300));
    logPanel.setLayout(borderLayout4);
    borderLayout7.setHgap(2);
    logControlPanel.setAlignmentX((float) 2.0);
    logControlPanel.setPreferredSize(new Dimension(10, 30));
    logControlPanel.setLayout(borderLayout7);
    // Open log and Close stay disabled until a run finishes and setInactive enables them.
    openLogButton.setEnabled(false);
    openLogButton.setText("Open log in browser");
    openLogButton.addActionListener(new OpenLogButtonListener(this));
    bottomPanel.setBackground(Color.lightGray);
    bottomPanel.setMinimumSize(new Dimension(10, 200));
    bottomPanel.setPreferredSize(new Dimension(10, 400));
    bottomPanel.setLayout(borderLayout3);
    okButton.setEnabled(false);
    okButton.setText("Close");
    okButton.addActionListener(new CloseLogButtonListener(this));
    pan.setLayout(borderLayout8);
    stopButton.setText("Stop");
    stopButton.addActionListener(new StopUnprotectButtonListener(this));
    table.setMinimumSize(new Dimension(0, 50));
    mainPanel.setMinimumSize(new Dimension(24, 50));
    statusPanel.setPreferredSize(new Dimension(10, 30));
    statusPanel.setLayout(borderLayout9);
    add(topPanel, BorderLayout.NORTH);
    topPanel.add(iconlab, BorderLayout.CENTER);
    topPanel.add(closePan, BorderLayout.EAST);
    closePan.add(xButton, BorderLayout.NORTH);
    add(split, BorderLayout.CENTER);
    split.add(mainPanel, JSplitPane.TOP);
    mainPanel.add(tableScroll, BorderLayout.CENTER);
    split.add(bottomPanel, JSplitPane.BOTTOM);
    bottomPanel.add(logPanel, BorderLayout.CENTER);
    logPanel.add(scrollLog, BorderLayout.CENTER);
    logPanel.add(fillerPanel, BorderLayout.NORTH);
    logPanel.add(logControlPanel, BorderLayout.SOUTH);
    logControlPanel.add(okButton, BorderLayout.WEST);
    logControlPanel.add(stopButton, BorderLayout.EAST);
    logControlPanel.add(pan, BorderLayout.CENTER);
    pan.add(openLogButton, BorderLayout.WEST);
    add(statusPanel, BorderLayout.SOUTH);
    statusPanel.add(progressBar, BorderLayout.CENTER);
    scrollLog.getViewport().add(textPane, null);
    tableScroll.getViewport().add(table, null);
  }

  /**
   * Delegates to mod, so it needs the model to be set first, or it throws.
   */
  public boolean containsArchiveFileName(String filename) {
    return mod.containsArchiveFileName(filename);
  }

  public File getArchiveFileName() {
    return this.archiveFile;
  }

  private void delete() {
    new DeleteFilesThread(this).start();
  }

  /**
   * Expands the given files into a list and builds one FaRequest for each file not yet in the
   * model, using the currently selected signing and protection keys. It asks before skipping a
   * duplicate and confirms the count, then hands the work to AddFilesThread. The whole expanded
   * list goes there too, duplicates included.
   */
  public void addFiles(File[] files) {

    if (active) {
      return;
    }

    if (files == null) {
      JOptionPane.showMessageDialog(this, "No files selected");
      return;
    }

    if (files.length == 0) {
      JOptionPane.showMessageDialog(this, "No files selected");
      return;
    }

    Vector fileTocheck = new Vector();
    // The dialog only appears if building the list takes longer than 200 ms.
    ProgressDialog dial = new ProgressDialog(Main.main);
    dial.setLocationRelativeTo(Main.main);
    dial.setTimeToPopUp(200);
    dial.setMessage(" please wait building file list ... ");
    dial.animate();
    Vector toBeAdded = null;
    try {
      // Any failure while building the list, whatever its cause, is reported as no files being
      // selected.
      ArchiveModel model = new ArchiveModel(files);
      toBeAdded = model.getFiles();
      dial.setVisible(false);
    }
    catch (Exception e) {
      dial.setVisible(false);
      JOptionPane.showMessageDialog(this, "No files selected");
      return;
    }

    Enumeration toAdd = toBeAdded.elements();

    while (toAdd.hasMoreElements()) {

      File f = (File) toAdd.nextElement();
      if (!mod.containsFile(f.toString())) {
        KeySet signKey = Main.main.getSelectedSignKey();
        Vector encryptionKeys = Main.main.getSelectedProtectKeys();
        // At least one key must be chosen, either a signing key or a protection key; otherwise the
        // whole add stops at the first new file.
        if (signKey == null && (encryptionKeys.size() == 0)) {
          JOptionPane.showMessageDialog(this,
                                        "Please select a signing key and/or protection key");
          return;
        }
        FaRequest req = new FaRequest(f.toString(), signKey, encryptionKeys);
        fileTocheck.add(req);
      }
      else {
        String[] dialmsg = {
            "Archive already contains " + f.toString(),
            "Do you want to continue without adding this file?"};
        int answer = JOptionPane.showConfirmDialog(this, dialmsg,
            "FileAssurity", JOptionPane.YES_NO_OPTION);
        // Declining to continue past one duplicate abandons the whole add, not just that file.
        if (answer != JOptionPane.YES_OPTION) {
          return;
        }
      }
    }

    if (fileTocheck.size() == 0) {
      JOptionPane.showMessageDialog(this, "No files added to archive");
      return;
    }

    // Example: three files where one is already present and the user agrees to skip it give "Add 2
    // files to archive".
    String title = "Add " + fileTocheck.size() + " files to archive ";
    int answer = JOptionPane.showConfirmDialog(this, title,
                                               "Add files to archive?",
                                               JOptionPane.YES_NO_OPTION);
    // OK_OPTION and YES_OPTION share the same value in JOptionPane, so this accepts a Yes answer.
    if (answer != JOptionPane.OK_OPTION) {
      return;
    }

    new AddFilesThread(this, fileTocheck, toBeAdded).start();

  }

  /**
   * Takes the panel out of its parent, unless a run is in progress.
   */
  private void cancelButton_actionPerformed(ActionEvent e) {
    if (active) {
      return;
    }
    getParent().remove(this);
  }

  public void setVisible(boolean b) {
    super.setVisible(b);
  }

  /**
   * Works on the first selected row only and does nothing for unsigned files. The certificate is
   * wrapped in a KeySet for the dialog, which is placed 30,80 pixels from this panel's corner in
   * screen coordinates and sized 500 by 460.
   */
  private void showSigningKeyInfo() {

    int row = table.getSelectedRow();
    if (row == -1) {
      return;
    }
    FaFileInfo info = this.mod.getFileInfo(row);
    X509Certificate cert = info.getSigningCert();
    if (cert == null) {
      return;
    }
    JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(Main.class,
        this);
    KeySet key = new KeySet(cert);
    CertificateDialog aboutKey = new CertificateDialog(frame, key, kstore);
    String title = "Advanced Signing Key Information for " + new File(info.
        getFileName()).getName();
    aboutKey.setTitle(title);
    Point p = new Point(30, 80);
    SwingUtilities.convertPointToScreen(p, this);
    int w = 500;
    int h = 460;
    aboutKey.setBounds(p.x, p.y, w, h);
    aboutKey.setVisible(true);
  }

  /**
   * Disables the main unprotect button, then starts a new Extract thread; the thread itself sets
   * the active flag once it runs.
   */
  public void extract() {
    if (active) {
      return;
    }
    Main.main.enableUnprotectButton(false);
    extractor = new Extract(this);
    extractor.start();
  }

  /**
   * The log panel is shown on the event dispatch thread because the worker calls this.
   */
  private void showLogPanel() {
    SwingUtilities.invokeLater(new ShowLogPanelThread(this));
  }

  /**
   * Only stops key store events; cleanUp also removes the component and drop listeners.
   */
  public void done() {
    this.kstore.removeKeyStoreListner(this);
  }

  /**
   * The worker checks the flag only between files, so the file in progress still finishes.
   */
  public void cancelExtractButton_actionPerformed(ActionEvent e) {
    this.stopExtractThread = true;
  }

  void xButton_actionPerformed(ActionEvent e) {
    SwingUtilities.invokeLater(new CloseArchiveThread());
  }

  public void cleanUp() {
    if (clean) {
      return;
    }
    cleaner();
  }

  /**
   * Detaches this panel from the key store, its component listeners and both drop targets. It then
   * signals any running extraction to stop and releases the model. The clean flag makes repeat
   * calls no-ops.
   */
  private void cleaner() {
    if (clean) {
      return;
    }
    if (this.kstore != null) {
      this.kstore.removeKeyStoreListner(this);
    }

    Enumeration ev = this.adapters.elements();
    while (ev.hasMoreElements()) {
      this.removeComponentListener( (ComponentListener) ev.nextElement());
    }
    // Drop listeners are removed only when both targets exist, which the base constructor always
    // ensures.
    if ( (this.dt1 != null) && (this.dt2 != null)) {
      this.dt1.removeDropTargetListener(this);
      this.dt2.removeDropTargetListener(this);
    }

    if (extractor != null) {
      this.stopExtractThread = true;
      extractor = null;
    }

    if (this.mod != null) {
      this.mod.cleanUp();
    }

    this.clean = true;
  }

  /**
   * Safety net that runs cleaner if cleanUp was never called.
   */
  public void finalize() {
    if (!this.clean) {
      cleaner();
    }
  }

  /**
   * Opens activated links from the log pane on a separate thread. The target passed on is the link
   * description after its first seven characters, so each description must be at least seven
   * characters long.
   */
  class Hyper implements HyperlinkListener {
    public void hyperlinkUpdate(HyperlinkEvent e) {
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        String url = e.getURL().toString();
        url = e.getDescription().substring(7, e.getDescription().length());
        new OpenLinkThread(url).start();
      }
    }
  }

  void stopButton_actionPerformed(ActionEvent e) {
    this.stopExtractThread = true;
  }

  /**
   * Clearing the selection matters: a later run with nothing selected selects and processes every
   * row.
   */
  void okButton_actionPerformed(ActionEvent e) {
    this.table.clearSelection();
    bottomPanel.setVisible(false);
  }

  /**
   * Runs the Windows rundll32 URL handler on the log file so its default program opens it; any
   * failure is only printed.
   */
  void openLogButton_actionPerformed(ActionEvent e) {
    try {
      String exec = "rundll32.exe url.dll,FileProtocolHandler " +
          new File(System.getProperty("user.home") +
                   "/.pelvelia/fa/log/log.html").toString();
      Runtime.getRuntime().exec(exec);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /** The text with the characters that HTML reads as markup written as entities. */
  static String html(String s) {
    // The ampersand is replaced first; doing it later would turn the ampersands of the new
    // entities into a second escape. Example: a<b&c becomes a&lt;b&amp;c.
    return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
  }

  /**
   * Worker thread for one unprotect run over the selected rows, or over all rows if none are
   * selected. It keeps its own key store reference and follows store replacements the same way the
   * panel does, then deregisters when the run ends.
   */
  static class Extract extends Thread implements KeyStoreListener {

    final SArchivePanel panel;
    private ArticKeyStore keystore;

    public void keyStoreChanged(KeyStoreEvent event) {

      ArticKeyStore store = ArticKeyStore.getInstance(true);
      if (!(keystore == store)) {
        keystore = store;
        keystore.addKeyStoreListener(this);
      }
    }

    public Extract(SArchivePanel panel) {
      this.panel = panel;
      this.keystore = ArticKeyStore.getInstance(true);
      this.keystore.addKeyStoreListener(this);
    }

    /**
     * Order matters. The controls are disabled and the log panel shown first, and the header is
     * written to a fresh log file. Each file is then checked, decrypted and logged, and the
     * closing line is written before the log is closed. Finally the report is displayed.
     */
    public void run() {
      setActive();
      try {
        Thread.sleep(100);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      panel.showLogPanel();
      try {
        Thread.sleep(100);
      }
      catch (Exception e) {}
      StringBuffer buf = new StringBuffer();
      String img = Tags.getLogImage();
      buf.append(img + "<br>");
      // With nothing selected every row is selected; an empty table sets the stop flag instead,
      // and then zero files are processed.
      if (panel.table.getSelectedRowCount() == 0) { //select all items
        if (panel.table.getModel().getRowCount() == 0) {
          panel.stopExtractThread = true;
        } else {
          panel.table.selectAll();
        }
      }
      int rowCount = panel.table.getSelectedRowCount();
      // Confirmation is asked only for more than one file; declining restores the controls before
      // the log is opened.
      if (rowCount > 1) {
        int answer = JOptionPane.showConfirmDialog(
            panel,
            "Unprotect/Verify " + rowCount + " files?",
            "FileAssurity",
            JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION) {
          setInactive();
          return;
        }
      }
      buf.append("<b>Unprotecting and verifying " +
                 panel.table.getSelectedRowCount() + " files</b>");
      buf.append("<br>");
      buf.append("Log created on: " + new Date());
      buf.append("<hr>");
      try {
        try {
          // invokeAndWait makes the worker wait until the new text pane exists, since later status
          // updates write into panel.textPane.
          SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
              if (panel.textPane != null) {
                panel.scrollLog.getViewport().remove(panel.textPane);
              }
              panel.textPane = new JTextPane();
              panel.textPane.setEditorKit(new HTMLEditorKit());
              panel.textPane.addHyperlinkListener(panel.new Hyper());
              panel.textPane.setEditable(false);
              Color color = SystemColor.info;
              panel.textPane.setBackground(color);
              panel.scrollLog.getViewport().add(panel.textPane, null);
            }
          });
          System.gc();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        // The log file is truncated here; if opening it fails the error is only printed and the
        // run continues.
        panel.logOut = new BufferedOutputStream(new FileOutputStream(panel.logf));
        panel.logOut.write(buf.toString().getBytes());
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      // The rows are read once, so selection changes made during the run do not alter which files
      // are processed.
      int[] rows = panel.table.getSelectedRows();
      final FaFileInfo[] files = new FaFileInfo[rows.length];
      int i = 0;
      String retName = "<p>Finished - processed ";
      // The progress bar and status panel are used only when more than one file is processed.
      if (files.length > 1) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            panel.progressBar.setValue(0);
            panel.progressBar.setMinimum(0);
            panel.progressBar.setMaximum(files.length);
          }
        });
        SwingUtilities.invokeLater(new ShowStatusPanelTask(this));
      }
      for (int n = files.length; i < n; i++) {
        buf.delete(0, buf.length());
        // Cancelling exits before the next file and clears the flag, so the next run starts
        // uncancelled.
        if (panel.stopExtractThread) {
          retName = "<p>Cancelled - processed ";
          panel.stopExtractThread = false;
          break;
        }
        FaFileInfo info = panel.mod.getFileInfo(rows[i]);
        // Protected files with no usable private key are logged in red and skipped without
        // decrypting.
        if (info.isProtected() && !canUnprotect(info)) {
          try {
            buf = new StringBuffer();
            buf.append("<hr>" + "<br>");
            buf.append("<font color=\"#800000\">");
            buf.append((i + 1) + ") You do not have the unprotect key for " +
                       html(info.getName()));
            buf.append("</font>");
            buf.append("<br><hr>");
            panel.logOut.write(buf.toString().getBytes());
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          continue;
        }
        if (files.length > 1) {
          StringBuffer buf_ = new StringBuffer();
          // The percentage comes from the bar, whose value is posted asynchronously, so it can lag
          // one file behind. Example: with 4 files and the value at 1, getPercentComplete is 0.25,
          // shown as "25".
          double val = panel.progressBar.getPercentComplete() * 100;
          DecimalFormat format = new DecimalFormat("##.##");
          String value = format.format(val);
          buf_.append("<html><body>" + "<br>");
          buf_.append("<font color=\"#000080\">Please wait " + value +
                      "% complete" + "</font>");
          buf_.append("<p>Processing file " + (i + 1) + " of " + rowCount);
          buf_.append("<p>File name: " + html(info.getName()));
          final String text = buf_.toString();
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              panel.textPane.setText(text);
            }
          });
        }

        ZipArchive archive = panel.mod.getZipArchive(rows[i]);
        process(info, archive, i);
        // done is final so the Runnable can capture it; the bar shows how many files have been
        // handled.
        final int done = i + 1;
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            panel.progressBar.setValue(done);
          }
        });
        System.gc();
      }
      panel.stopExtractThread = false;
      setInactive();
      // i counts the files passed, including skipped ones. Example: a cancel seen before the third
      // file leaves i at 2, giving "Cancelled - processed 2 files".
      retName += i + " files";
      String sx = retName + "<p>" + Tags.getLogImage() + "<br>";
      try {
        panel.logOut.write(sx.getBytes());
        panel.logOut.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      try {
        Thread.yield();
        // Logs under 1 MiB, that is 1048576 bytes, are shown in the pane; larger ones are opened
        // in the browser instead.
        if (panel.logf.length() < (1024 * 1024)) {
          SwingUtilities.invokeLater(new ShowLogThread(this, files));
        } else {
          SwingUtilities.invokeLater(new OpenLogInBrowserTask(this));
        }
        keystore.removeKeyStoreListner(this);
      }
      catch (Exception e) {
        keystore.removeKeyStoreListner(this);
        System.out.println(e.getMessage());
        Main.main.enableUnprotectButton(true);
      }

    } // run

    /**
     * True when any of the file's encryption IDs maps to a stored key set holding a private key.
     * An exception while reading a key counts as no key for that ID, and a file with no IDs gives
     * false.
     */
    private boolean canUnprotect(FaFileInfo info) {
      String[] ids = info.getEncryptionIDs();
      for (int j = 0; j < ids.length; j++) {
        KeySet key = keystore.getKeySetByID(ids[j]);
        if (key != null) {
          try {
            if (key.getPrivateKey() != null) {
              return true;
            }
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      return false;
    }

    /**
     * Locks the main window controls and the close button and enables Stop for the length of the
     * run.
     */
    private void setActive() {
      Main.main.setControlsEnabled(false);
      panel.active = true;
      Main.main.unprotectButton.setEnabled(false);
      panel.stopButton.setEnabled(true);
      panel.openLogButton.setEnabled(false);
      panel.okButton.setEnabled(false);
      panel.xButton.setEnabled(false);
    }

    /**
     * Undoes setActive, leaves the main protect button disabled, and enables the log buttons so
     * the report can be opened or closed.
     */
    private void setInactive() {
      panel.active = false;
      Main.main.setControlsEnabled(true);
      Main.main.protectButton.setEnabled(false);
      Main.main.unprotectButton.setEnabled(true);
      panel.xButton.setEnabled(true);
      panel.stopButton.setEnabled(false);
      panel.openLogButton.setEnabled(true);
      panel.okButton.setEnabled(true);
    }

    /**
     * Decides the output file and refuses any whose canonical path escapes the target folder. It
     * then decrypts to that file and writes an HTML entry covering protection, signature validity
     * and certificate chain status. Every outcome, including failures, is appended to the log
     * rather than thrown.
     */
    private void process(FaFileInfo info, ZipArchive archive, int i) {

      File f = null;
      File parent = null;
      File base = null;

      // With the original-folder option the file goes next to the archive; otherwise it goes to
      // the configured unprotect folder. The folder-names option keeps the stored relative path
      // instead of the bare name.
      if (panel.options.isUnprotectToOriginalFolder()) {
        base = new File(archive.getZipFileName()).getParentFile();
        if (Options.getOptions().isUseFolderNames()) {
          f = new File(new File(archive.getZipFileName()).getParentFile(),
                       info.getPath());
        } else {
          parent = new File(archive.getZipFileName()).getParentFile();
          f = new File(parent, info.getName());
        }
      } else {
        base = new File(panel.options.getUnprotectFolder() + File.separator);
        if (panel.options.isUseFolderNames()) {
          f = new File(panel.options.getUnprotectFolder() + File.separator +
                       info.getPath());
        } else {
          f = new File(panel.options.getUnprotectFolder() + File.separator +
                       info.getName());
        }
      }

      // When the archive path has no parent, base falls back to the empty path, whose canonical
      // form is the working directory, matching where the relative output path resolves.
      if (base == null) {
        base = new File("");
      }
      boolean within = false;
      try {
        // An IOException leaves within false, so a path that cannot be resolved is also refused.
        within = isWithinFolder(base, f);
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      if (!within) {
        StringBuffer buf = new StringBuffer();
        buf.append("<br><p>" + (i + 1) +
                   ") Could not unprotect " + html(info.getName()) +
                   " - its stored path lies outside the target folder" +
                   "<p>" + "<hr>");
        try {
          panel.logOut.write(buf.toString().getBytes());
        }
        catch (Exception e1) {
          e1.printStackTrace();
        }
        return;
      }

      // Creates any missing folders from the stored path before the decrypted file is written.
      f.getParentFile().mkdirs();

      SecInfo secInfo = null;

      try {
        secInfo = archive.decryptFile(this.panel, info.getFileName(), f);
        StringBuffer buf = new StringBuffer();
        buf.append("" +
                   "<b>" + "<font color=\"#000080\">" + (i + 1) + ") " +
                   html(info.getName()) +
                   "</font>" +
                   "</b>");
        buf.append("<br>Has been saved as " + Tags.getHref(html(f.toString()),
            html(f.toString())));
        buf.append(" " + Tags.getViewImage(html(f.toString())));
        if (info.isProtected()) {
          buf.append("<p>This file was protected");
        } else {
          buf.append("<p>This file had NOT been protected");
        }
        if (info.isSigned()) {
          buf.append("<p> " + Tags.getCertImage() + " Signing Information");
          buf.append("<ul>");
          X509Certificate tmp = info.getSigningCert();
          KeySet key = new KeySet(tmp);
          // Prefers the stored key set with the same ID, so a known signer's alias is shown rather
          // than one built from the certificate alone.
          KeySet securekey = keystore.getKeySetByID(key.getID());
          if (securekey != null) {
            key = securekey;
          }
          buf.append("<li>This file is signed by " + html(key.getAlias()) + "</li>");
          if (secInfo.isSignatureValid()) {
            buf.append("<li>The signature is correct</li>");
          } else {
            buf.append("<li><font color=\"#800000\">");
            buf.append("<br>The signature does not validate and either the file has been changed or the signature forged");
            buf.append("</font></li>");
          }
          CertificateChainVerifier verifier = new CertificateChainVerifier(this.
              keystore);
          ChainDefaultHandler verifyHandler = new ChainDefaultHandler(key,
              this.keystore);
          // Chain verification runs without notifying observers; its result is read back from the
          // key's validity flags.
          verifyHandler.setNotifyObservers(false);
          verifier.verify(key, verifyHandler);
          if (key.isValid() && key.isValidChain()) {
            // A valid chain is judged by looking up its root certificate: a CA root means a public
            // identity, any other stored root means a known signer, and a missing root is reported
            // as unverifiable.
            KeySet idSet = keystore.getKeySetByID(KeySet.generateID(key.
                getRootCertificate()));
            if (idSet != null) {
              if (idSet.isCA()) {
                buf.append("<li>The signer has used a publicly checked identity</li>");
              } else {
                buf.append("<li>The signer is known to you</li>");
              }
            } else {
              buf.append("<li>Error: We could not verify the signer</li>");
            }
          } else {

            buf.append("<li><font color=\"#800000\">");
            // The key's own problem is reported first; the chain message is used only when the key
            // itself is valid.
            if (!key.isValid()) {
              buf.append("Warning there are problems with the signing key - " +
                         key.getFailMessage());
            } else {
              buf.append("Warning there are problems with the key chain - " +
                         key.getChainFailMessage());
            }
            buf.append("</font></li>");
          }

          buf.append("</ul>");

        } else {
          buf.append("<p> " + Tags.getCertImage() + " Signing Information");
          buf.append(
              "<p>This file had NOT been signed and its source cannot be guaranteed");
        }

        buf.append("<hr>");
        panel.logOut.write(buf.toString().getBytes());
      }
      catch (Exception e) {
        e.printStackTrace();
        StringBuffer buf = new StringBuffer();
        // InfoException messages are logged as given; any other failure gets a generic line naming
        // the file.
        if (e instanceof InfoException) {
          buf.append("<br><p>" + (i + 1) + ") " + e.getMessage() +
                     "<p>" + "<hr>");
        } else {
          buf.append("<br><p>" + (i + 1) +
                     ") Unknown errors unprotecting and verifying " +
                     html(info.getName()) +
                     "<p>" + "<hr>");
        }
        try {
          panel.logOut.write(buf.toString().getBytes());
        }
        catch (Exception e1) {
          e1.printStackTrace();
        }
      }

    } // process

    /**
     * Appending the separator stops a sibling such as /data/out2 matching base /data/out. Example:
     * a stored path ../etc/x under /data/out resolves to /data/etc/x, which lacks the prefix
     * /data/out/ and is refused. The base folder itself also fails.
     */
    private static boolean isWithinFolder(File base, File f) throws
        IOException {
      String basePath = base.getCanonicalPath();
      if (!basePath.endsWith(File.separator)) {
        basePath += File.separator;
      }
      return f.getCanonicalPath().startsWith(basePath);
    }

  } // Extract

  static class TableMouseListener
      extends MouseAdapter {
    private final SArchivePanel panel;

    TableMouseListener(SArchivePanel panel) {
      this.panel = panel;
    }

    /**
     * Ignored during a run. A double click unprotects the current selection, and a single right
     * click opens a popup rebuilt for the selection.
     */
    public void mouseClicked(MouseEvent e) {
      if (this.panel.active) {
        return;
      }
      if (e.getClickCount() > 1) {
        panel.extract();
        return;
      }
      // Compares the whole modifier mask, so a right click with a key such as Shift held is
      // ignored.
      if (e.getModifiers() != InputEvent.BUTTON3_MASK) // not a right click
      {
        return;
      }
      int[] rows = panel.table.getSelectedRows();
      int l = rows.length;
      if (l < 0) {
        return;
      }
      panel.pop.removeAll();
      panel.pop.add(panel.itemExtract);
      // Key information is offered only for exactly one selected, signed file; delete appears only
      // in archive panels.
      if (l == 1) {
        FaFileInfo info = panel.mod.getFileInfo(rows[0]);
        if (info.isSigned()) {
          panel.pop.add(panel.itemKeyInfo);
        }
      }
      if (panel.isArchive) {
        panel.pop.add(panel.itemDelete);
      }
      panel.pop.show(panel.table, e.getX(), e.getY());
    }
  }

  static class MenuAction
      extends AbstractAction {

    private final SArchivePanel panel;
    public MenuAction(SArchivePanel panel, String name, Icon icon) {
      super(name, icon);
      this.panel = panel;
    }

    /**
     * Dispatches on the action command, which falls back to the menu item's text, here the name
     * given in init.
     */
    public void actionPerformed(ActionEvent e) {
      if (this.panel.active) {
        return;
      }
      if (e.getActionCommand().equals("Advanced signing key information")) {
        this.panel.showSigningKeyInfo();
      } else {
        if (e.getActionCommand().equals("Unprotect selected file(s)")) {
          this.panel.extract();
        } else {
          if (e.getActionCommand().equals("Delete selected file(s)")) {
            int[] rows = this.panel.table.getSelectedRows();
            if (rows == null) {
              return;
            }
            if (rows.length == 0) {
              return;
            }
            String name = null;
            String message = null;
            Object[] dialmsg = null;
            if (rows.length > 1) {
              dialmsg = new String[] {
                  "Warning files deleted cannot be recovered",
                  "Delete " + rows.length + " files?"};
            } else {
              message = "";
              name = this.panel.mod.getFileInfo(rows[0]).getFileName();
              name = new File(name).getName();
              // Names over 30 characters keep their first 27 and gain "...", so a 40-character
              // name is shown as 30.
              int maxl = 30;
              if (name.length() > maxl) {
                name = name.substring(0, maxl - 3) + "...";
              }
              message = "Delete " + name + " from the archive?";
              dialmsg = new String[] {"Warning files deleted cannot be recovered",
                  message};
            }
            int answer = JOptionPane.showConfirmDialog(this.panel,
                dialmsg, "Confirm delete",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (answer != JOptionPane.YES_OPTION) {
              return;
            }
            // Deletion runs on DeleteFilesThread once the user confirms.
            this.panel.delete();
          }
        }
      }
    }

  }

}
