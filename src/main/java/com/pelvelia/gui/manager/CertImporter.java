/*
 * Imports key sets into the shared ArticKeyStore, either from a file or from a supplied
 * ImportReader, and lets the user pick which ones to add. The startImport overloads reset the
 * dialog. Files ending ".p7b" or ".cer" start reading at once; other files show a password panel,
 * and reading starts when the user presses Enter or Load. ImportThread builds a reader, splits a
 * certificate chain into one set per level, renames clashing aliases, verifies each set and
 * installs an ImportModel in the table. AddThread writes the selected sets into the store and
 * disposes the dialog, and the notes buttons edit the text of the selected row.
 */
package com.pelvelia.gui.manager;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.CerReader;
import com.pelvelia.crypto.CertificateChainVerifier;
import com.pelvelia.crypto.ImportReader;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.KeySetReader;
import com.pelvelia.crypto.PKCS12Reader;
import com.pelvelia.crypto.PKCS7Reader;
import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.crypto.CertificateDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * The dialog is its own listener for every button (dispatched by action command), for table
 * selection and for password caret moves. The same instance is passed as owner to the helper
 * threads and listeners, which read and write its package-private fields directly.
 */
public class CertImporter extends JDialog implements ActionListener, ListSelectionListener, CaretListener {

    private boolean single = false;

    /**
     * Row whose notes were last saved. The "noteSave" branch falls back to it when the table has
     * no selection. -1 means none.
     */
    int row = -1;

    /**
     * Set only by startImport(File). ImportThread.initReader reads its suffix to choose a reader,
     * but only when no reader was supplied.
     */
    private File importFile = null;

    /**
     * Null until ImportThread.buildModel installs one, and cleared again by each startImport. The
     * "all", "clear", "advanced" and note actions dereference it.
     */
    private ImportModel model = null;

    private ArticKeyStore kstore = null;

    /**
     * Background of the notes area while it is read-only. It switches to white while the user
     * edits a note.
     */
    Color javablue = new Color(204,204,255);
    JPanel viewImportsPanel = new JPanel();
    JScrollPane scroll = new JScrollPane();
    JTable table = new JTable();
    JButton importBut = new JButton();
    JButton selectAllBut = new JButton();
    JButton clearBut = new JButton();
    JProgressBar progress = new JProgressBar();
    JButton advancedBut = new JButton();
    int type = -1;

    public CertImporter(JFrame parent) {
        super(parent);
        initCertImporter();
    }

    public CertImporter(JDialog parent) {
        super(parent);
        initCertImporter();
    }

    /**
     * Shared set-up for both constructors. jbInit lays the components out first, and an exception
     * from it is only printed, so the dialog may come up partly built.
     */
    private void initCertImporter() {

        kstore = ArticKeyStore.getInstance(true);
        advancedBut.setEnabled(false);

        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        table.addFocusListener(new TableFocusListener(this));

        // Centres a 720 x 500 dialog. For example, a 1920 x 1080 screen gives x = 960 - 360 = 600
        // and y = 540 - 250 = 290.
        Dimension screenSize = this.getToolkit().getScreenSize();
        int width = 720;
        int height = 500;

        // centre the dialog on the screen
        int x = (int)screenSize.getWidth()/2;
        int y = (int)screenSize.getHeight()/2;
        this.setBounds(x-(width/2),y-(height/2),width,height);

        selectAllBut.addActionListener(this);
        clearBut.addActionListener(this);
        importBut.addActionListener(this);
        advancedBut.addActionListener(this);
        cancelBut.addActionListener(this);
        table.getSelectionModel().addListSelectionListener(this);
        // Single selection lets getSelectedRow name the one key set that "advanced" and the notes
        // buttons act on.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        loadBut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        advancedBut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        clearBut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        selectAllBut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        importBut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        cancelBut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        table.addMouseListener(new TableMouseListener(this));


        progressLab.setIcon((Icon)UIManager.get("OptionPane.informationIcon"));

        loadLab.setForeground(Color.black);

        // Everything starts disabled. Load stays off until caretUpdate sees a non-empty password,
        // and import stays off until the model exists.
        enableButtons(false);
        loadBut.setEnabled(false);
        progressLab.setText("");
        importBut.setEnabled(false);


        loadBut.addActionListener(this);
        passBox.addActionListener(this);
        passBox.addCaretListener(this);

        editBut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        cancelEditBut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        saveBut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        editBut.setEnabled(false);
        saveBut.setEnabled(false);
        cancelEditBut.setEnabled(false);

        editBut.addActionListener(this);
        saveBut.addActionListener(this);
        cancelEditBut.addActionListener(this);


        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getColumnModel().setColumnSelectionAllowed(false);
        table.getTableHeader().setReorderingAllowed(false);

        passBox.requestDefaultFocus();

        // The dialog's own component events go to a PasswordFocusListener.
        this.addComponentListener(new PasswordFocusListener(this));

    }

    /**
     * Starts reading from a ready-made reader. The password panel is skipped and the dialog is not
     * shown by this method. ImportThread is started straight away, so it must not depend on a
     * password or on importFile.
     */
    public void startImport(ImportReader rd, String title) {

        System.out.println("Starting import of keysets");

        passBox.setText("");
        passBox.setCaretPosition(0);
        enableButtons(false);
        loadBut.setEnabled(false);
        table.setVisible(false);
        notesArea.setText("");
        progressLab.setText("");
        setTitle(title);
        model = null;
        importFile = importFile;
        notesArea.setEditable(false);
        notesArea.setBackground(javablue);

        // The work runs on a separate thread so this call returns immediately.
        Thread imp = new ImportThread(this, rd);
        imp.start();

    }

    /**
     * Starts an import from a file. It resets the table, notes and status, refreshes kstore, and
     * then chooses between the no-password path and the password panel by file suffix.
     */
    public void startImport(File file, String title) {

        passBox.setText("");
        passBox.setCaretPosition(0);
        enableButtons(false);
        loadBut.setEnabled(false);
        table.setVisible(false);
        notesArea.setText("");
        progressLab.setText("");
        setTitle(title);
        model = null;
        importFile = file;
        kstore = ArticKeyStore.getInstance(true);
        notesArea.setEditable(false);
        notesArea.setBackground(javablue);


        // .p7b and .cer files need no password
        if (file.toString().endsWith(".p7b") ||
            file.toString().endsWith(".cer")
            ) {
            // These formats carry no password, so the login panel is taken out before the dialog
            // appears. componentShown is called directly with null because it ignores its event;
            // this starts reading without waiting for a real show event.
            this.getContentPane().remove(loginPan);
            StartImporter started = new StartImporter(this);
            started.componentShown(null);
            setVisible(true);
        } else {
            // Password-protected formats wait for the user. The import starts later from
            // actionPerformed, when Enter is pressed in passBox or Load is clicked.
            passBox.requestDefaultFocus();
            loadLab.setIcon(IconFactory.getInstance().getIcon("16protect.gif"));
            passBox.setText("");
            progressLab.setText("Please enter your password for this file or cancel");
            passBox.requestDefaultFocus();
            passBox.requestFocus();
            // The panel is added back because an earlier ".p7b" or ".cer" import on this same
            // dialog may have removed it.
            this.getContentPane().add(loginPan, BorderLayout.NORTH);
            loginPan.setVisible(true);
            setVisible(true);
            passBox.requestFocus();

        }

    }


    /**
     * Component adapter whose componentShown starts a StartImportThread. The dialog also calls it
     * directly with a null event as a trigger, which works because the event is never read.
     */
    public static class StartImporter extends ComponentAdapter {

        final CertImporter owner;

        public StartImporter(CertImporter owner) {
            this.owner = owner;
        }

        @Override
		public void componentShown(ComponentEvent e) {

            new StartImportThread(this).start();

        }

    }

    /**
    *
    * Display a message
    *
    *
    */


    public void setMessage(String msg) {
        progressLab.setText(msg);
    }

    /**
     * Enables / Disables the select all and clear selection buttons
     *
     */

    final void enableButtons(boolean enable) {
        selectAllBut.setEnabled(enable);
        clearBut.setEnabled(enable);
    }


    /**
     * Runs on every caret move, so typing or deleting the last character toggles Load. Example: an
     * empty box disables it, and one typed character enables it.
     */
    public void caretUpdate(CaretEvent event) {
        if (passBox.getPassword().length > 0) {
            loadBut.setEnabled(true);
        } else {
            loadBut.setEnabled(false);
        }
    }

    /**
     * Central dispatcher for the dialog's buttons and the password field. Every branch except
     * passBox and "load" runs synchronously on the event thread.
     */
    public void actionPerformed(ActionEvent ae) {

        // The source is checked before the command strings. A text field's action command defaults
        // to its text, so a password such as "clear" would otherwise match a button branch.
        if (ae.getSource() == passBox) {

            if (passBox.getPassword().length == 0) {
                return;
            }

            StartImporter started = new StartImporter(this);
            started.componentShown(null);

        } else if (ae.getActionCommand().equals("all")) {

            setMessage("");
            // selectAll returns false when no row can be imported, and then an error box is shown
            // instead.
            if (model.selectAll(true)) {
                advancedBut.setEnabled(false);
            } else {
                JOptionPane.showMessageDialog(this, "There are no importable keys to select", "KeyVault", JOptionPane.ERROR_MESSAGE);
            }

        } else if (ae.getActionCommand().equals("clear")) {

            setMessage("");
            model.selectAll(false);

        } else if (ae.getActionCommand().equals("import")) {

            // Adding runs on its own thread, and AddThread disposes the dialog when it finishes.
            Thread ad = new AddThread(this);
            ad.start();
        } else if (ae.getActionCommand().equals("advanced")) {

            setMessage("");

            // With no selected row the button does nothing. A row without a key set gets an error
            // box.
            int r = table.getSelectedRow();
            if (r == -1) {
               return;
            }

            KeySet ks = model.getKeySet(r);
            if (ks == null) {
                JOptionPane.showMessageDialog(this, "No key selected", "FileAssurity", JOptionPane.ERROR_MESSAGE);
                return;
            }

            CertificateDialog cd = new CertificateDialog(this, ks, kstore);
            cd.setVisible(true);

        } else if (ae.getActionCommand().equals("load")) {

            // Loading is queued on the event thread rather than run inside this handler.
            SwingUtilities.invokeLater(new LoadKeyFileTask(this));

        } else if (ae.getActionCommand().equals("cancel")) {

            setVisible(false);

        } else if (ae.getActionCommand().equals("noteEdit")) {

            saveBut.setEnabled(true);
            cancelEditBut.setEnabled(true);
            notesArea.setEditable(true);
            editBut.setEnabled(false);
            notesArea.setBackground(Color.white);
            notesArea.requestFocus();

        } else if (ae.getActionCommand().equals("noteSave")) {

            // A row number is found by falling back to the last saved row when the table has lost
            // its selection. Example: selection -1 and row 3 saves into row 3. If both are -1,
            // nothing is saved and edit mode stays on.
            int r = table.getSelectedRow();

            if (r == -1)
                r = row;

                if (r == -1) {
                    return;
                }

                row = r;
                ImportWrapper wrapper = model.getImportWrapper(r);

                    if (wrapper == null) {
                    return;
                }

                // Notes go into the row's ImportWrapper, and fireTableDataChanged makes the table
                // redraw them.
                wrapper.setUserNotes(notesArea.getText());
                model.fireTableDataChanged();
                // Edit is re-enabled only when some key did not fail, which matches the rule in
                // buildModel.
                if (!model.allFail()) editBut.setEnabled(true);
                editBut.requestFocus();
                saveBut.setEnabled(false);
                cancelEditBut.setEnabled(false);
                notesArea.setEditable(false);
                notesArea.setBackground(javablue);

        } else if (ae.getActionCommand().equals("noteCancel")) {

                // Leaves edit mode without touching the wrapper, so the model keeps its last saved
                // notes.
                saveBut.setEnabled(false);
                cancelEditBut.setEnabled(false);
                notesArea.setEditable(false);
                editBut.setEnabled(true);
                notesArea.setBackground(javablue);
                editBut.requestFocus();

            }

    }

    /**
     * Status line for the whole dialog. Both worker threads write to it and call paintImmediately
     * so each message is drawn at once.
     */
    JLabel progressLab = new JLabel();
    JScrollPane notesScroll = new JScrollPane();
    BorderLayout borderLayout = new BorderLayout();
    /**
     * North panel holding the password box, its label and the Load button. startImport removes it
     * or adds it back, and buildModel hides it once the table is filled.
     */
    JPanel loginPan = new JPanel();
    JPasswordField passBox = new JPasswordField();
    JLabel loadLab = new JLabel();
    JButton loadBut = new JButton();
    int sr = -1;
    JButton cancelBut = new JButton();
    JButton editBut = new JButton();
    JButton saveBut = new JButton();
    JButton cancelEditBut = new JButton();
    JTextArea notesArea = new JTextArea();
    JPanel notesPan = new JPanel();

    Border border = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
    TitledBorder notesBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),"  Notes for selected key ");


    /**
     * Builds the component tree with null layouts and fixed pixel bounds sized for the 720 x 500
     * dialog. Moving a component means editing its Rectangle here.
     */
    private void jbInit() throws Exception {

        this.getContentPane().setLayout(borderLayout);
        viewImportsPanel.setBorder(BorderFactory.createEtchedBorder());
        viewImportsPanel.setLayout(null);
        scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        scroll.setBounds(new Rectangle(29, 17, 664, 123));
        importBut.setActionCommand("import");
        importBut.setMnemonic('A');
        importBut.setText("Add to Key Manager");
        importBut.setBounds(new Rectangle(480, 148, 213, 28));
        selectAllBut.setActionCommand("all");
        selectAllBut.setMnemonic('S');
        selectAllBut.setText("Select All");
        selectAllBut.setBounds(new Rectangle(29, 148, 111, 28));
        clearBut.setActionCommand("clear");
        clearBut.setMnemonic('S');
        clearBut.setText("Clear Selection");
        clearBut.setBounds(new Rectangle(151, 148, 132, 28));
        progress.setBounds(new Rectangle(31, 191, 664, 26));
        advancedBut.setActionCommand("advanced");
        advancedBut.setMnemonic('I');
        advancedBut.setText("Advanced");
        advancedBut.setBounds(new Rectangle(296, 148, 161, 28));

        progressLab.setText(" ");
        progressLab.setBounds(new Rectangle(29, 224, 536, 38));
        notesScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        notesScroll.setBounds(new Rectangle(145, 21, 515, 111));
        loginPan.setMinimumSize(new Dimension(10, 40));
        loginPan.setPreferredSize(new Dimension(1, 40));
        loginPan.setLayout(null);

        // This placeholder text is cleared by each startImport before the user can type.
        passBox.setText("jPasswordField1");
        passBox.setBounds(new Rectangle(307, 10, 143, 21));
        loadLab.setText("Secure Key File - Please enter password");
        loadLab.setBounds(new Rectangle(33, 10, 255, 21));
        loadBut.setActionCommand("load");
        loadBut.setMnemonic('L');
        loadBut.setText("Load Key File");
        loadBut.setBounds(new Rectangle(576, 6, 117, 26));
        cancelBut.setActionCommand("cancel");
        cancelBut.setMnemonic('C');
        cancelBut.setText("Cancel");
        cancelBut.setBounds(new Rectangle(575, 227, 120, 28));
        editBut.setActionCommand("noteEdit");
        editBut.setText("Edit");
        editBut.setBounds(new Rectangle(13, 28, 111, 25));
        saveBut.setActionCommand("noteSave");
        saveBut.setText("Save");
        saveBut.setBounds(new Rectangle(13, 67, 111, 25));
        cancelEditBut.setActionCommand("noteCancel");
        cancelEditBut.setText("Cancel");
        cancelEditBut.setBounds(new Rectangle(13, 102, 111, 25));

        notesArea.setWrapStyleWord(true);
        notesArea.setMargin(new Insets(5, 5, 5, 5));

        notesPan.setBorder(notesBorder);
        notesPan.setBounds(new Rectangle(26, 267, 670, 154));
        notesPan.setLayout(null);
        this.getContentPane().add(viewImportsPanel, BorderLayout.CENTER);
        viewImportsPanel.add(scroll, null);
        viewImportsPanel.add(selectAllBut, null);
        viewImportsPanel.add(clearBut, null);
        viewImportsPanel.add(advancedBut, null);
        viewImportsPanel.add(importBut, null);
        viewImportsPanel.add(progress, null);
        viewImportsPanel.add(cancelBut, null);
        viewImportsPanel.add(progressLab, null);
        viewImportsPanel.add(notesPan, null);
        notesPan.add(notesScroll, null);
        notesPan.add(editBut, null);
        notesPan.add(saveBut, null);
        notesPan.add(cancelEditBut, null);
        notesScroll.getViewport().add(notesArea, null);
        // The login panel is always added here, so startImport on a no-password file has something
        // to remove.
        this.getContentPane().add(loginPan, BorderLayout.NORTH);

        loginPan.add(passBox, null);
        loginPan.add(loadLab, null);
        loginPan.add(loadBut, null);
        scroll.getViewport().add(table, null);

    }


    /**
     * Fires when the table selection changes. It shows the selected key set's notes, enables Edit
     * and Advanced, and records the row in sr. A value of -1, seen when the selection is cleared,
     * is ignored.
     */
    public void valueChanged(ListSelectionEvent e) {

        int r = table.getSelectedRow();
        if (r == -1) return;

        advancedBut.setEnabled(true);

    notesArea.setText(model.getKeySet(r).getNotes());
        editBut.setEnabled(true);
        advancedBut.setEnabled(true);
        sr = r;

    }


    /**
     * Background reader that turns the import source into the table model. ksNames collects the
     * aliases given out during this import, so two sets from the same file cannot end up with the
     * same alias.
     */
    static class ImportThread extends Thread {

        private Vector ksNames = null;
        private int count = 0;
        private int importType = -1;
        private Vector impV = null;
        private int step = 1;
        private int total = 0;
        private ImportReader reader = null;
        final CertImporter owner;

        /**
         * No reader is given, so initReader later chooses one from owner.importFile.
         */
        public ImportThread(CertImporter owner) {
            this.owner = owner;
            this.ksNames = new Vector();
            this.count = 0;
            this.importType = -1;
            this.impV = new Vector();
            this.step = 1;
            this.total = 0;
            this.reader = null;
        }

        /**
         * Takes a reader from the caller. initReader keeps any non-null reader, so importFile is
         * not consulted.
         */
        public ImportThread(CertImporter owner, ImportReader rd) {

        this.owner = owner;
        this.ksNames = new Vector();
            this.count = 0;
            this.importType = -1;
            this.impV = new Vector();
            this.step = 1;
            this.total = 0;
            this.reader = null;


            System.out.println("Constructing with reader "+rd.getClass());

            this.reader = rd;

        }


        /**
         * Order matters: initReader, then reader.startImport, then getKeySets, then buildModel.
         * The table columns exist only after buildModel has set the model, so the widths of the
         * first two columns are fixed to 30 pixels afterwards.
         */
        public void run() {

        try {

            initReader();
            owner.progressLab.setForeground(Color.blue);
                owner.progressLab.setText("Processing import - please wait ..");
                owner.progressLab.paintImmediately(owner.progressLab.getBounds());

                reader.startImport();

                System.out.println("Reader type: "+reader.getType());

                System.out.println("Number of sets: "+reader.getKeySets().length);

                KeySet[] sets = reader.getKeySets();

                // An empty result leaves the table hidden and the buttons disabled, with only the
                // status message shown.
                if (sets.length == 0) {
                    owner.progressLab.setText("No Keys in file");
                    owner.progressLab.paintImmediately(owner.progressLab.getBounds());
                    return;
                }

                System.out.println("Building sets ......................... ");
                buildModel(sets);
                TableColumn col = owner.table.getColumnModel().getColumn(0);
                col.setMinWidth(30);
                col.setMaxWidth(30);

                TableColumn col1 = owner.table.getColumnModel().getColumn(1);
                col1.setMinWidth(30);
                col1.setMaxWidth(30);

                owner.advancedBut.setEnabled(true);

                // When every set failed, notes editing stays off.
                if (owner.model.allFail()) {
                    owner.editBut.setEnabled(false);
                }

            } catch (Exception ex) {
                // Certificate-only readers show the error in red on the status line. Any other
                // reader, including a null one, queues a PasswordRetryTask on the event thread
                // instead.
                if (reader instanceof PKCS7Reader || reader instanceof CerReader.B64Chain || reader instanceof CerReader) {
            owner.progressLab.setIcon(IconFactory.getInstance().getIcon("16error.gif"));
                    owner.progressLab.setForeground(Color.red);
                    owner.progressLab.setText("Could not import key file: "+ex.getMessage());
                    owner.progressLab.paintImmediately(owner.progressLab.getBounds());
                }else {

                SwingUtilities.invokeLater(new PasswordRetryTask(this));

                }
                System.out.println(ex.getMessage());
            }



        }


        /**
         * Chooses the reader. A supplied reader is kept as it is. Otherwise the reader is picked
         * by the file name's suffix, and matching is case-sensitive, so "KEYS.P12" reaches the
         * unsupported branch. Throwing here sends run to its catch block.
         */
        private void initReader() throws Exception {

            System.out.println("Init the reader");

            if (reader != null) {
                if (reader instanceof KeySetReader) {
                    System.out.println("Is a keyset reader");
                    return;
                }
            } else if (owner.importFile.toString().endsWith(".p7b")) {
                reader = new PKCS7Reader(owner.importFile, owner.kstore);
                System.out.println("Setting reader PK7");
            } else if (owner.importFile.toString().endsWith(".pfx") || owner.importFile.toString().endsWith(".p12")) {
                // The password is read from passBox at the moment the thread runs, not when
                // startImport was called.
                reader = new PKCS12Reader(owner.importFile, owner.passBox.getPassword());
                System.out.println("Setting reader P12");
            } else if (owner.importFile.toString().endsWith(".pkix")) {
                System.out.println("Setting reader PKIX - not supported");
        } else if (owner.importFile.toString().endsWith(".cer")) {
                reader = new CerReader(owner.importFile, owner.kstore);
            } else {

            if (reader != null) {
                    System.out.println("The reader is not null");
                return;
            }

            throw new Exception("Not supported import");
            }

        }

        // Verifies the key sets and fills the import table

        private void buildModel(KeySet[] sets) {

        System.out.println("Starting to build sets");

            owner.progress.setMinimum(0);
            owner.progress.setMaximum(sets.length);

            // a certificate chain import, split into one set per chain level
            if (reader.getType() == ImportReader.CHAIN_TYPE) {
                sets = buildChainSets(sets[0]);
            }

            // The list can hold null entries, because verify returns null for reader types it does
            // not handle.
            Vector v = new Vector();

            for (int i = 0; i < sets.length; i++) {
                System.out.println("Starting to verify the sets ..... ");
                ImportWrapper wrap = verify(sets[i]);

                v.add(wrap);
                owner.progress.setValue(i);

            }


            owner.model = new ImportModel(v, owner);
            // The model is given the import button and manages its state from here on.
            owner.model.addImportButton(owner.importBut);

            owner.table.setModel(owner.model);

            owner.table.setVisible(true);
            owner.progress.setValue(0);
            owner.progressLab.setForeground(Color.black);
            owner.progressLab.setText("Please select keys to add to Key Manager");
            owner.progressLab.paintImmediately(owner.progressLab.getBounds());
            // Selecting row 0 fires valueChanged, so the first key's notes appear without a click.
            owner.table.getSelectionModel().setSelectionInterval(0,0);
            owner.getToolkit().beep();

            if (owner.model.allFail()) {
                owner.enableButtons(false);
                owner.editBut.setEnabled(false);

                // The first set alone decides which failure message is shown.
                KeySet ks = owner.model.getKeySet(0);
                if (ks == null) {
                    owner.progressLab.setText("No keys to import");
                    return;
                }


                if (!ks.isValidChain()) {
                    owner.progressLab.setText("Cannot add keys - key chain invalid - click cancel to quit");
                } else {
                    if (reader.getType() == ImportReader.CHAIN_TYPE) {
                        owner.progressLab.setText("One or more keys in this key chain is invalid - click cancel to quit");
                    } else {
                        owner.progressLab.setText("No valid keys");
                    }
                }



            } else if (owner.model.getPossibleImportCount() == 0) {
                owner.enableButtons(false);
                owner.editBut.setEnabled(false);
                owner.progressLab.setText("All keys on the import exist in Key Manager - click cancel to quit");
            } else {
                owner.enableButtons(true);
                // The select buttons are turned on, but import waits for the model to enable it
                // once something is selected.
                owner.importBut.setEnabled(false);
            }



            owner.loginPan.setVisible(false);
        }


        // Checks the alias of a key set, then verifies its chain

    private ImportWrapper verify(KeySet ks) {

                System.out.println("About to check alias ....");
                checkAlias(ks);
                System.out.println("Checked alias ....");
                CertificateChainVerifier verifier = new CertificateChainVerifier(owner.kstore);

                ImportWrapper wrapper = null;
                AbstractChainHandler handler = null;

            if (reader.getType() == ImportReader.COLLECTION_TYPE
                || reader.getType() == ImportReader.ARTIC_TYPE_SINGLE
                ) {

            System.out.println("Import Wrapper build on KS - Collection");

                    handler = new CollectionHandler(ks);

                } else if (reader.getType() == ImportReader.CHAIN_TYPE
                        || reader.getType() == ImportReader.ARTIC_TYPE_CHAIN) {

                        System.out.println("Import Wrapper build on KS - Chain");

                        handler = new ChainHandler(ks);
                } else {
                    return null;
                }

                try {
                    verifier.verify(ks, handler);

                } catch (Exception ex) {
                    System.out.println("Got an unexpected exception in CertImporter");
                    ex.printStackTrace();
                }

                wrapper = handler.getImportWrapper();


                wrapper.setNotes();


                return wrapper;



            }


            /**
             * Splits one chain into one key set per level. For a chain [leaf, intermediate, root],
             * sets[0] is the original set, sets[1] holds [intermediate, root] and sets[2] holds
             * [root]. Every set after the first is marked as an intermediate set. A chain needs at
             * least one certificate for sets[0] to exist.
             */
            private KeySet[] buildChainSets(KeySet ks) {


                System.out.println("\nBuilding sets .....");

                X509Certificate[] chain = ks.getCertificateChain();
                KeySet[] sets = new KeySet[chain.length];
                sets[0] = ks;
                for (int j = 1; j < chain.length; j++) {

                    if (chain.length - 1 == 0) break;

                    X509Certificate[] certs = new X509Certificate[chain.length-j];
                    for (int k = 0; k < certs.length; k++) {
                        certs[k] = chain[j+k];
                    }

                    sets[j] = new KeySet(certs);

                }

                for (int ii = 1; ii < sets.length; ii++) {
                    sets[ii].setInterKeySet(true);
                }

                return sets;

            }

            /**
             * Numbers clashing aliases from the original base name, so suffixes do not nest.
             * Example: if "Bob" is in the store and "Bob - 2" was used earlier in this import, the
             * set becomes "Bob - 3". A name clashes if it is in the store or in ksNames.
             */
            private void checkAlias(KeySet ks) {

                int i = 2;
                String alias = ks.getAlias();
                System.out.println("Old alias is: "+alias);
                    while (owner.kstore.containsAlias(ks.getAlias()) || ksNames.contains(ks.getAlias())) {
                        try {
                            // A failed rename is printed, and the loop moves on to the next
                            // number.
                            ks.rename(alias +" - "+i);
                            System.out.println("Renaming as "+alias+i);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        i++;
                    }
                ksNames.add(ks.getAlias());
            }

    }


    /**
     * Writes the selected sets into the store one at a time, then reports the count and closes the
     * dialog.
     */
    static class AddThread extends Thread {

           private int count = 0;

           private final CertImporter owner;

           AddThread(CertImporter owner) {
                this.owner = owner;
                count = 0;
           }


        public void run() {


                owner.progressLab.setForeground(Color.blue);
                owner.progressLab.setText("");
                owner.progressLab.paintImmediately(owner.progressLab.getBounds());

                Vector ksets = owner.model.getSelectedImports();
                owner.progress.setMinimum(0);
                owner.progress.setMaximum(ksets.size());

                int tot = 0;

                // With nothing selected, only a message is shown and the dialog stays open so the
                // user can choose.
                if (ksets.size() == 0) {
                    JOptionPane.showMessageDialog(owner, "No keys selected");
                    return;
                }

                for (int i = 0; i < ksets.size(); i++) {

                    try {

                        KeySet ks = (KeySet)ksets.elementAt(i);

                        // Duplicates are found by ID rather than alias, so a set already in the
                        // store is skipped even when checkAlias gave it a new alias.
                        if (!owner.kstore.containsID(ks.getID())) {

                            if (ks.isProtectOnly()) {
                            ks.setDecryptSet(true, false);
                        }
                        // Valid flags are forced to true and the failure messages are cleared
                        // before storing, so a set goes in as valid whatever verify found.
                        ks.setValid(true, false);
                            ks.setValidChain(true, false);
                        ks.setChainFailMessage("");
                            ks.setFailMessage("");
                        owner.kstore.addKeySet(ks, true);
                        tot++;

                    owner.progressLab.setForeground(Color.blue);
                        owner.progressLab.setText("Added: "+ks.getAlias());
                        owner.progressLab.paintImmediately(owner.progressLab.getBounds());

                        try {
                            Thread.sleep(5);
                        } catch(Exception e) {}

                        }

                    } catch (Exception ex) {
                                   ex.printStackTrace();
                    }

                    // Progress moves on for every set, whether it was added or skipped, so it
                    // reaches ksets.size().
                    owner.progress.setValue(count++);


                }

                owner.getToolkit().beep();
                owner.progressLab.setForeground(Color.black);
                owner.progressLab.setText("Import complete");
                owner.progressLab.paintImmediately(owner.progressLab.getBounds());
                owner.model.setEditable(false);

                try {
                    Thread.sleep(500);
                } catch(Exception e) {}

                owner.progress.setValue(0);
                // tot counts only the sets actually added. Example: three selected with one
                // already present reports 2.
                JOptionPane.showMessageDialog(owner, tot+" keys added to Key Manager");
                owner.dispose();



        }


    }

    /**
     * Opens a certificate dialog on a double click. Unlike the Advanced button, it passes the key
     * set's own key store rather than kstore. Single clicks do nothing.
     */
    static class TableMouseListener extends MouseAdapter {

        private final CertImporter owner;

    TableMouseListener(CertImporter owner) {
            this.owner = owner;
        }

        public void mouseClicked(MouseEvent event) {
    int row = owner.table.getSelectedRow();
            if (row < 0) return;

        if (event.getClickCount() > 1) {

            ImportModel model = (ImportModel)owner.table.getModel();
        KeySet ks = model.getKeySet(row);
            if (ks == null) return;
        CertificateDialog cd = new CertificateDialog(owner, ks, ks.getKeyStore());
            cd.setVisible(true);

            return;
        }

        }


    }

    /**
     * Test entry point: clones the "Sample User" set from the store and runs it through a
     * KeySetReader, without showing the dialog. It exits with -2 if the set is missing.
     */
    public static void main(String[] args) throws Exception {

        CertImporter importer = new CertImporter(new JDialog());

        ArticKeyStore kstore = ArticKeyStore.getInstance(true);

        KeySet[] sets = new KeySet[1];
        sets[0] = kstore.getKeySet("Sample User").cloneKeySet();

        if (sets[0] == null) {
            System.exit(-2);
        }

        importer.startImport(new KeySetReader(sets), "Testing");

    }


}
