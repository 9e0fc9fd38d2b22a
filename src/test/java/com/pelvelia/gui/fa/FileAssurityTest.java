/*
 * Runs the protect, unprotect, archive, search, delete and tree-rename code directly, with no
 * window. Window classes are built with bare, which allocates without running constructors, and
 * tests fill in by reflection only the fields the called code reads. login creates a saved key
 * store and installs it, a minimal Options and a minimal Main in the static fields the protect
 * code reads; logout after each test clears all three so no test sees another's store. protect
 * builds one request per file and runs ZipArchive.createArchive, returning the last event its
 * observer saw.
 */
package com.pelvelia.gui.fa;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.TestKeys;
import com.pelvelia.gui.filechooser.FileInfo;
import com.pelvelia.gui.filechooser.FileTree;
import com.pelvelia.gui.filechooser.FileTreeModel;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.Security;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FileAssurity's jobs behind the Reader edition's check: the protect and
 * unprotect code is called directly, as Main.protect and SArchivePanel would.
 */
class FileAssurityTest {
    static {
        // Registers Bouncy Castle when the class loads, before any test creates keys or archives.
        Security.addProvider(new BouncyCastleProvider());
    }

    @TempDir File dir;
    ArticKeyStore store;

    /** An object of a window class made without its window, which this headless run cannot have. */
    static Object bare(Class c) throws Exception {
        // The JDK's Unsafe singleton is read by reflection; its allocateInstance returns an object
        // whose fields are all zero, false or null, so callers must set whatever the code under
        // test uses.
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, c);
    }

    static void setStatic(Class c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The logged-in key store, and the Options and Main that the protect code reads. */
    void login(KeySet[] sets) throws Exception {
        // A fresh store in the test folder; addKeySet saves each set to fa.store as it goes.
        store = new ArticKeyStore();
        store.setStoreLocation(new File(dir, "fa.store"));
        store.setPassword("secret12".toCharArray());
        for (int i = 0; i < sets.length; i++) store.addKeySet(sets[i], false);
        TestKeys.login(store);

        // Every check box starts unchecked, and files are protected beside their originals unless
        // a test changes protectFolder.
        Options o = (Options) bare(Options.class);
        o.checkOverWriteP = new JCheckBox();
        o.checkOverWriteU = new JCheckBox();
        o.checkArchive = new JCheckBox();
        o.checkWipe = new JCheckBox();
        o.protectFolder = Options.ORIGINAL_FOLDER;
        setStatic(Options.class, "options", o);

        Main m = (Main) bare(Main.class);
        m.recentFileList = new Vector();
        m.recentArchiveList = new Vector();
        // The recent-file menus are private, so they are set by reflection; the lists are
        // reachable directly.
        Field menu = Main.class.getDeclaredField("recentFileMenu");
        menu.setAccessible(true);
        menu.set(m, new JMenu());
        menu = Main.class.getDeclaredField("recentArchiveMenu");
        menu.setAccessible(true);
        menu.set(m, new JMenu());
        Main.main = m;
    }

    @AfterEach
    void logout() throws Exception {
        // Clears the store, Options and Main statics so the next test starts logged out.
        TestKeys.login(null);
        setStatic(Options.class, "options", null);
        Main.main = null;
    }

    File file(String path, String text) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /** Protects the files into one archive, as Archiver's Protector does; returns the last event. */
    ArchiveEvent protect(File archive, String ext, KeySet sign, KeySet[] recipients, File[] files) throws Exception {
        // Every request shares one signer and one recipient vector.
        Vector keys = new Vector(Arrays.asList(recipients));
        Vector requests = new Vector();
        for (int i = 0; i < files.length; i++) requests.add(new FaRequest(files[i].toString(), sign, keys));
        final ArchiveEvent[] last = new ArchiveEvent[1];
        ZipArchive zip = new ZipArchive();
        // The observer overwrites on each event, so last[0] ends as the final one, or null if none
        // fired.
        zip.addObserver((o, ev) -> last[0] = (ArchiveEvent) ev);
        zip.createArchive(archive.toString(), ext, requests, false);
        return last[0];
    }

    @Test
    void archiveModelListsFilesRecursivelyAndSkipsSecureOnes() throws Exception {
        File a = file("docs/a.txt", "a");
        File b = file("docs/sub/b.txt", "b");
        File secure = file("docs/sub/c.txt.fa_fsp", "x");
        File archive = file("old.fa_as", "x");

        // Given the folder docs, its file a a second time and an existing archive: a is listed
        // once, b is found in the subfolder, and the .fa_fsp file and the archive are excluded.
        ArchiveModel model = new ArchiveModel(new File[] {new File(dir, "docs"), a, archive});
        assertEquals(2, model.getRowCount());
        assertTrue(model.getFiles().containsAll(Arrays.asList(a, b)));
        assertEquals(Arrays.asList(secure.toString(), archive.toString()),
                Arrays.asList(model.getExcludedFiles()));
        // Both listed files are offered for wiping.
        assertEquals(2, model.getFilesToWipe().length);

        new File(dir, "empty").mkdir();
        // A folder with no files, or a null array, must make the constructor throw.
        assertThrows(Exception.class, () -> new ArchiveModel(new File[] {new File(dir, "empty")}));
        assertThrows(Exception.class, () -> new ArchiveModel(null));
    }

    @Test
    void protectsIntoAnArchiveThatListsSignerAndRecipients() throws Exception {
        KeySet alice = TestKeys.selfSigned("Alice");
        // Bob's set is built from the certificate alone, so he can be a recipient but has no
        // private key.
        KeySet bob = new KeySet(TestKeys.selfSigned("Bob").getCertificate());
        login(new KeySet[] {alice, bob});
        File a = file("docs/a.txt", "alpha");
        File b = file("docs/sub/b.txt", "beta");
        File archive = new File(dir, "docs.fa_asp");

        ArchiveEvent done = protect(archive, "fa_asp", alice, new KeySet[] {alice, bob},
                new File[] {a, b});
        assertTrue(done.isFinished());
        assertEquals(2, done.getNumberProcessed());

        ZipArchive opened = new ZipArchive();
        opened.openArchive(archive.toString());
        Vector info = opened.getQuickInfo();
        assertEquals(2, info.size());
        // A request with no signer or recipients is used only to compute the stored path for a.
        FaFileInfo fi = opened.getFaFileInfo(new FaRequest(a.toString(), null, null).getPath());
        // stored under its path without the root, so that it unprotects below any folder
        assertEquals(a.toString().substring(1), fi.getFileName());
        assertEquals(alice.getCertificate(), fi.getSigningCert());
        assertTrue(fi.isSigned() && fi.isProtected());
        // One encryption ID per recipient, Alice's and Bob's.
        assertEquals(2, fi.getEncryptionIDs().length);
        assertTrue(Arrays.asList(fi.getEncryptionIDs()).containsAll(Arrays.asList(alice.getID(), bob.getID())));
    }

    @Test
    void protectsEachFileIntoItsOwnSecureFileInTheProtectFolder() throws Exception {
        KeySet alice = TestKeys.selfSigned("Alice");
        login(new KeySet[] {alice});
        File a = file("a.txt", "alpha");
        File b = file("b.txt", "beta");
        File folder = new File(dir, "secure");
        folder.mkdir();
        // Changes the shared Options from login, so output goes to the secure folder instead of
        // beside the originals.
        Options.getOptions().protectFolder = folder.toString();

        final CountDownLatch finished = new CountDownLatch(1);
        final ArchiveEvent[] last = new ArchiveEvent[1];
        SingleFileArchiveHandler handler = new SingleFileArchiveHandler("fa_fs",
                new ArchiveModel(new File[] {a, b}), alice, new Vector());
        // The latch counts down on the finished event; await waits up to 20 seconds and returns
        // false on timeout, failing the assertion.
        handler.addObserver((o, ev) -> {
            last[0] = (ArchiveEvent) ev;
            if (last[0].isFinished()) finished.countDown();
        });
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        assertEquals(2, last[0].getNumberProcessed());
        // Each file gets its name plus .fa_fs in the chosen folder.
        assertTrue(new File(folder, "a.txt.fa_fs").isFile());
        assertTrue(new File(folder, "b.txt.fa_fs").isFile());
    }

    @Test
    void fileForAnotherRecipientCannotBeUnprotected() throws Exception {
        KeySet carol = new KeySet(TestKeys.selfSigned("Carol").getCertificate()); // in the store, without her private key
        KeySet dave = TestKeys.selfSigned("Dave");    // not in the store at all
        login(new KeySet[] {carol});
        File a = file("a.txt", "alpha");
        File b = file("b.txt", "beta");
        File archive = new File(dir, "x.fa_ap");
        // A null signer makes unsigned archives; one is for Carol, whose private key the store
        // lacks, the other for Dave, whom the store does not hold.
        protect(archive, "fa_ap", null, new KeySet[] {carol}, new File[] {a});
        File other = new File(dir, "y.fa_ap");
        protect(other, "fa_ap", null, new KeySet[] {dave}, new File[] {b});

        File[] archives = {archive, other};
        File[] sources = {a, b};
        for (int i = 0; i < archives.length; i++) {
            ZipArchive zip = new ZipArchive();
            zip.openArchive(archives[i].toString());
            String name = new FaRequest(sources[i].toString(), null, null).getPath();
            // hashCode gives each stored path its own output name.
            File out = new File(dir, name.hashCode() + ".out");
            // Decryption must fail with an InfoException whose message holds the phrase after its
            // first character, and must not create the output file.
            InfoException e = assertThrows(InfoException.class, () -> zip.decryptFile(null, name, out));
            assertTrue(e.getMessage().indexOf("you do not have its protection key") > 0);
            assertFalse(out.exists());
            // The entry stays marked PROTECTED after the failed attempt.
            assertEquals(FaFileInfo.PROTECTED, zip.getFaFileInfo(name).getAction());
        }
    }

    /** An Archiver without its window, keeping the last event of its protector. */
    static class Quiet extends Archiver {
        ArchiveEvent last;

        public void update(Observable o, Object arg) {
            // Keeps the event instead of updating a window, so the protector can report with no
            // window present.
            last = (ArchiveEvent) arg;
        }
    }

    @Test
    void archiveCreationHonoursAnEarlyCancelAndReportsFailures() throws Exception {
        KeySet alice = TestKeys.selfSigned("Alice");
        login(new KeySet[] {alice});
        File a = file("a.txt", "alpha");

        Quiet m = (Quiet) bare(Quiet.class);
        m.mod = new ArchiveModel(new File[] {a});
        m.stop = true; // Cancel pressed while the files were still loading
        // The Protector reads the Quiet object's model and stop flag; with stop already set it
        // must finish having processed no files.
        new Archiver.Protector(m, new File(dir, "c.fa_as").toString(), "fa_as", alice, new Vector(), false).run();
        assertEquals(0, m.last.getNumberProcessed());

        // A source file that does not exist must make archive creation throw.
        assertThrows(Exception.class, () -> protect(new File(dir, "g.fa_as"), "fa_as", alice, new KeySet[0],
                new File[] {new File(dir, "gone.txt")}));

        File foreign = new File(dir, "foreign.fa_as");
        // A zip whose FA INFO entry holds a plain Hashtable of dates; openArchive must reject it
        // with InvalidClassException instead of reading it.
        ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(foreign));
        zo.putNextEntry(new ZipEntry("FA INFO"));
        Hashtable table = new Hashtable();
        table.put("a.txt", new Date());
        ObjectOutputStream oos = new ObjectOutputStream(zo);
        oos.writeObject(table);
        oos.close();
        assertThrows(InvalidClassException.class, () -> new ZipArchive().openArchive(foreign.toString()));
    }

    @Test
    void unprotectLogShowsNamesFromTheArchiveAsText() throws Exception {
        KeySet alice = TestKeys.selfSigned("Alice");
        login(new KeySet[] {alice});
        File archive = new File(dir, "out/m.fa_as");
        // A file name that reads as markup, so the log has to escape it.
        File src = file("src/<b>x", "x");
        String name = new FaRequest(src.toString(), null, null).getPath();
        protect(archive, "fa_as", alice, new KeySet[0], new File[] {src});
        // A file of the same name already in the output folder makes the extract log that it
        // already exists.
        file("out/<b>x", "already here");
        Options.getOptions().checkUnprotectToOriginalFolder = new JCheckBox("", true);
        Options.getOptions().checkUseFolderNames = new JCheckBox();

        SArchivePanel panel = (SArchivePanel) bare(SArchivePanel.class);
        Field f = SArchivePanel.class.getDeclaredField("options");
        f.setAccessible(true);
        f.set(panel, Options.getOptions());
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        f = SArchivePanel.class.getDeclaredField("logOut");
        f.setAccessible(true);
        f.set(panel, new BufferedOutputStream(log));
        ZipArchive zip = new ZipArchive();
        zip.openArchive(archive.toString());
        // The private process method is called by reflection on an Extract tied to the bare panel,
        // with 0 as its int argument.
        Method process = SArchivePanel.Extract.class.getDeclaredMethod("process", FaFileInfo.class, ZipArchive.class, int.class);
        process.setAccessible(true);
        process.invoke(new SArchivePanel.Extract(panel), zip.getFaFileInfo(name), zip, 0);
        ((OutputStream) f.get(panel)).flush();
        assertTrue(log.toString("UTF-8").indexOf("&lt;b&gt;x already exists") > 0, log.toString("UTF-8"));
        assertTrue(log.toString("UTF-8").indexOf("<b>x") < 0);
    }

    /** Main's unprotect button, without its window and never painted. */
    static class Button extends ImageButton {
        Button() {
            super(ImageButton.UNPROTECT);
        }

        public void setEnabled(boolean b) {
        }
    }

    @Test
    void selectingAFileThatIsNeitherArchiveNorSecureOpensNoPanel() throws Exception {
        Main m = (Main) bare(Main.class);
        m.split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        m.tree = new FileTree(null);
        m.unprotectButton = (ImageButton) bare(Button.class);
        // The selection is a plain text file, neither an archive nor a secure file.
        m.tree.setSelectionPath(new TreePath(new FileInfo(null, file("a.txt", "a"), null, false)));
        // Runs on the test thread, so sarchivePanel can be checked as soon as run returns.
        new ShowArchiveThread(m).run();
        assertNull(m.sarchivePanel);
    }

    @Test
    void protectForListLeavesOutAKeyThatCannotProtect() throws Exception {
        // One set is DSA, which can sign but not protect; the protect combo must still list Alice,
        // as the third of three entries.
        login(new KeySet[] {TestKeys.dsa("Dsa"), TestKeys.selfSigned("Alice")});
        FaCombo combo = new FaCombo(FaCombo.PROTECT_KEY_COMBO);
        assertEquals("Alice", ((KeySet) combo.box.getItemAt(2)).getAlias());
        assertEquals(3, combo.box.getItemCount());
    }

    /** FaDelete's progress dialog, never shown. */
    static class Progress extends ProgressDialog {
        Progress() {
            super((java.awt.Frame) null);
        }

        /**
         * Showing the dialog does nothing, so it never appears.
         */
        public void setVisible(boolean b) {
        }
    }

    @Test
    void secureDeleteOverwritesAndRemovesTheFile() throws Exception {
        File a = file("a.txt", "secret content");
        ProgressDialog progress = (ProgressDialog) bare(Progress.class);
        // bare leaves the bar and label null, so both are supplied before FaDelete reports through
        // them.
        progress.bar = new javax.swing.JProgressBar();
        Field label = ProgressDialog.class.getDeclaredField("lab");
        label.setAccessible(true);
        label.set(progress, new javax.swing.JLabel());
        new FaDelete(a.toString()).delete(progress);
        assertFalse(a.exists());
    }

    @Test
    void unprotectRefusesStoredPathsThatLeaveTheTargetFolder() throws Exception {
        // The private static check is reached through the nested class's binary name.
        Method within = Class.forName("com.pelvelia.gui.fa.SArchivePanel$Extract")
                .getDeclaredMethod("isWithinFolder", File.class, File.class);
        within.setAccessible(true);
        File base = new File(dir, "out");
        assertEquals(Boolean.TRUE, within.invoke(null, base, new File(base, "var/tmp/a.txt")));
        // The two dot-dot segments climb from out/sub back past out, so this path resolves outside
        // and is refused.
        assertEquals(Boolean.FALSE, within.invoke(null, base, new File(base, "sub/../../a.txt")));
        assertEquals(Boolean.FALSE, within.invoke(null, base, new File(dir, "outside/a.txt")));
        // out2 begins with the characters of out but is a sibling folder, so a plain string-prefix
        // test would accept it.
        assertEquals(Boolean.FALSE, within.invoke(null, base, new File(dir, "out2/a.txt")));
    }

    @Test
    void searchFindsFilesByWildcardAndCanBeStopped() throws Exception {
        // Each row gives a pattern, a name it must match and one it must not: al* matching
        // Alpha.doc shows that case is ignored, and pha matching alpha.txt shows that a pattern
        // without * matches anywhere in the name.
        String[][] cases = {
            {"*.txt", "alpha.txt", "alpha.doc"},
            {"al*", "Alpha.doc", "beta.txt"},
            {"*ph*", "alpha.txt", "beta.txt"},
            {"pha", "alpha.txt", "beta.txt"},
        };
        for (int i = 0; i < cases.length; i++) {
            FileFilter filter = new SearchCriteria(cases[i][0]).getFileFilter();
            assertTrue(filter.accept(new File(cases[i][1])), cases[i][0] + " " + cases[i][1]);
            assertFalse(filter.accept(new File(cases[i][2])), cases[i][0] + " " + cases[i][2]);
        }
        // A pattern of two stars is rejected when the criteria are built.
        assertThrows(Exception.class, () -> new SearchCriteria("**"));

        file("alpha.txt", "a");
        file("sub/gamma.txt", "g");
        file("sub/beta.doc", "b");
        SearchModel model = new SearchModel();
        Search search = new Search(dir, "*.txt");
        search.addSearchListener(model);
        search.run();
        // Waits until everything queued on the Swing event thread has run, so any model updates
        // posted there are counted.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(2, model.getRowCount());
        // Only the two .txt files, one of them in a subfolder, are found; the order of rows is not
        // checked.
        assertEquals(new java.util.HashSet(Arrays.asList("alpha.txt", "gamma.txt")),
                new java.util.HashSet(Arrays.asList(model.getValueAt(0, 0), model.getValueAt(1, 0))));

        SearchModel stopped = new SearchModel();
        search = new Search(dir, "*.txt");
        search.addSearchListener(stopped);
        // Stopped before run, so no file may be reported.
        search.stop = true;
        search.run();
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, stopped.getRowCount());
    }

    @Test
    void treeRenameRefusesATakenNameAndRenamesToAFreeOne() throws Exception {
        File x1 = file("x1.txt", "x1 content");
        File x2 = file("x2.txt", "x2 content");
        FileTree tree = new FileTree(null);
        new JScrollPane(tree);
        FileTreeModel model = (FileTreeModel) tree.getModel();

        // Renaming x1 to the taken name x2.txt must leave both files and their contents untouched.
        model.valueForPathChanged(new TreePath(new FileInfo(null, x1, null, false)), "x2.txt");
        assertEquals("x1 content", new String(Files.readAllBytes(x1.toPath()), "UTF-8"));
        assertEquals("x2 content", new String(Files.readAllBytes(x2.toPath()), "UTF-8"));

        // A free name renames the file on disk.
        model.valueForPathChanged(new TreePath(new FileInfo(null, x1, null, false)), "x3.txt");
        assertFalse(x1.exists());
        assertTrue(new File(dir, "x3.txt").exists());
    }
}
