/*
 * Checks the key manager's table models, chain import verdicts, the first-use password change and
 * certificate detail rows against a real key store file. Most tests log in through the login
 * helper, which installs a store as the singleton the manager code reads, and the AfterEach method
 * clears it so no store carries over between tests. Verdicts come from running
 * CertificateChainVerifier with a handler and reading the ImportWrapper that handler fills in. Key
 * sets for each case are built by TestKeys.
 */
package com.pelvelia.gui.manager;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.CertificateChainVerifier;
import com.pelvelia.crypto.CryptoException;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.TestKeys;
import com.pelvelia.gui.common.ChainDefaultHandler;
import com.pelvelia.gui.crypto.CertTableModel;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.security.cert.X509Certificate;

import javax.swing.JTable;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManagerTest {
    static {
        // Registers the Bouncy Castle provider once for the class, before any test runs, so its
        // algorithms are available to the crypto code under test.
        Security.addProvider(new BouncyCastleProvider());
    }

    @TempDir File dir;

    /** A store at f, made the Manager's singleton as after log in. */
    static ArticKeyStore login(File f, String password) throws Exception {
        ArticKeyStore ks = new ArticKeyStore();
        ks.setStoreLocation(f);
        ks.setPassword(password.toCharArray());
        // Loads only when the file exists; a new path gives an empty store.
        if (f.exists()) {
            ks.load();
        }
        TestKeys.login(ks);
        return ks;
    }

    @AfterEach
    void logout() throws Exception {
        // Passing null clears the logged-in store, so a store from one test does not leak into the
        // next.
        TestKeys.login(null);
    }

    /**
     * Runs the verifier against the logged-in store with the handler as its callback, then returns
     * the import decision the handler built up.
     */
    static ImportWrapper verdict(AbstractChainHandler h) {
        new CertificateChainVerifier(ArticKeyStore.getInstance(true)).verify(h.keyset, h);
        return h.getImportWrapper();
    }

    /**
     * Depth-first search of the component tree that returns the first JTable found, or null when
     * there is none.
     */
    static JTable table(Container c) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component k = c.getComponent(i);
            JTable t = k instanceof JTable ? (JTable) k : k instanceof Container ? table((Container) k) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    void tabsFollowTheStoreThroughImportNotesDeleteAndRestore() throws Exception {
        File f = new File(dir, "fa.store");
        ArticKeyStore ks = login(f, "secret12");
        KeySet root = TestKeys.selfSigned("Root");
        KeySet mine = TestKeys.signed("Mine", root);
        ks.addKeySet(mine, true);
        KeySet ca = new KeySet(root.getCertificate());
        ca.setCA(true, false);
        ks.addKeySet(ca, true);

        // Three models over the same store, one per tab; with one own key and one authority in the
        // store, the own and authority tabs show one row each and the recipients tab none.
        ManagerModel my = new ManagerModel(null, ks, ManagerModel.MY_MODEL);
        ManagerModel others = new ManagerModel(null, ks, ManagerModel.RECEPIENT_MODEL);
        ManagerModel cas = new ManagerModel(null, ks, ManagerModel.CA_MODEL);
        TablePanel panel = new TablePanel(my);
        JTable table = table(panel);
        assertEquals(1, my.getRowCount());
        assertSame(ca, cas.getKeySet(0));
        assertEquals(0, others.getRowCount());
        // Nothing has been selected yet, so the panel reports null.
        assertNull(panel.getSelectedKeySet());

        // import of another person's key: the tab follows the store
        KeySet bob = new KeySet(TestKeys.selfSigned("Bob").getCertificate());
        ks.addKeySet(bob, true);
        assertSame(bob, others.getKeySet(0));
        assertEquals("Bob", others.getValueAt(0, 0));

        // notes saved in the editor persist, the selection stays
        table.setRowSelectionInterval(0, 0);
        assertSame(mine, panel.getSelectedKeySet());
        // Changing the notes must not clear the table selection; the store reopened from the file
        // below then shows that the notes were written to disk.
        mine.setNotes("my notes");
        assertSame(mine, panel.getSelectedKeySet());
        // A second store object reads the same file with the same password, independent of the
        // logged-in one.
        ArticKeyStore back = new ArticKeyStore();
        back.setStoreLocation(f);
        back.setPassword("secret12".toCharArray());
        back.load();
        assertEquals("my notes", back.getKeySet("Mine").getNotes());

        // delete
        byte[] backup = Files.readAllBytes(f.toPath());
        // Removing bob from the store drops the recipients model to zero rows without any call on
        // the model.
        ks.removeKeySet(bob);
        assertEquals(0, others.getRowCount());

        // restore replaces the singleton; the tabs then show the restored store
        Files.write(f.toPath(), backup);
        // Logging in again replaces the singleton with a store loaded from the restored bytes,
        // which still hold bob; after the change notice the models show bob again and "Mine" is a
        // different object from before.
        login(f, "secret12");
        ks.notifyFileStoreChanged();
        assertEquals(1, others.getRowCount());
        assertEquals("Bob", others.getValueAt(0, 0));
        assertNotSame(mine, my.getKeySet(0));
    }

    @Test
    void collectionHandlerVerdicts() throws Exception {
        ArticKeyStore ks = login(new File(dir, "fa.store"), "secret12");
        KeySet ca = TestKeys.selfSigned("Trusted CA");
        ks.addKeySet(ca, false);

        // Each case wraps a certificate-only key set in a CollectionHandler: an unknown
        // self-signed person and a key signed by the stored authority pass, the authority's own
        // certificate already exists so its import flag cannot be set, and a key under an unknown
        // authority or one made by keys with -30 and -1 fails.
        ImportWrapper w = verdict(new CollectionHandler(new KeySet(TestKeys.selfSigned("Bob").getCertificate())));
        assertFalse(w.isFail(), "another person's self-signed key");
        assertTrue(w.setImportFlag(true));
        w = verdict(new CollectionHandler(new KeySet(TestKeys.signed("Carol", ca).getCertificate())));
        assertFalse(w.isFail(), "signed by an authority in the store");
        w.setNotes();
        assertTrue(w.getKeySet().getNotes().startsWith("Signed by: Trusted CA"));
        w = verdict(new CollectionHandler(new KeySet(ca.getCertificate())));
        assertTrue(w.keyExists());
        assertFalse(w.setImportFlag(true));
        assertTrue(verdict(new CollectionHandler(new KeySet(TestKeys.signed("Dave", TestKeys.selfSigned("Unknown CA")).getCertificate()))).isFail());
        assertTrue(verdict(new CollectionHandler(new KeySet(TestKeys.keys("Old", null, -30, -1).getCertificate()))).isFail());
    }

    @Test
    void chainHandlerVerdictOnGoodAndBrokenChains() throws Exception {
        login(new File(dir, "fa.store"), "secret12");
        KeySet root = TestKeys.selfSigned("Root");
        KeySet inter = TestKeys.signed("Inter", root);
        KeySet leaf = new KeySet(TestKeys.signed("Leaf", inter).getCertificateChain());

        // The leaf key set carries its whole chain up to the root, so the verdict passes even
        // though the store holds none of these certificates.
        ImportWrapper w = verdict(new ChainHandler(leaf));
        assertTrue(w.isChain());
        assertFalse(w.isFail(), "a complete chain brings its own root");
        assertTrue(leaf.isValidChain());

        // leaf signed by another key under the intermediate's name
        X509Certificate forged = TestKeys.signed("Leaf", TestKeys.signed("Inter", root)).getCertificate();
        // The forged leaf was signed by a fresh key also named Inter, so its signature does not
        // verify against the real intermediate certificate placed after it.
        KeySet broken = new KeySet(new X509Certificate[] {forged, inter.getCertificate(), root.getCertificate()});
        assertTrue(verdict(new ChainHandler(broken)).isFail());
        assertFalse(broken.isValidChain());

        // Without the root the chain ends at the intermediate, which the empty store does not
        // hold, so it fails.
        KeySet noRoot = new KeySet(new X509Certificate[] {leaf.getCertificate(), inter.getCertificate()});
        assertTrue(verdict(new ChainHandler(noRoot)).isFail());
    }

    @Test
    void firstUseOfTheBundledStoreAndPasswordsAreChecked() throws Exception {
        // the programs copy the bundled fa.store into the user's folder when it is missing
        File f = new File(System.getProperty("user.home") + "/.pelvelia/fa/fa.store");
        // Uses the real home folder rather than the temporary one because the first-use check
        // looks at this location; the copy replaces any store already there.
        f.getParentFile().mkdirs();
        java.nio.file.Files.copy(new File("fa.store").toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        assertTrue(ArticKeyStore.isFirstUse());

        // ChangePassword on first use: open with "password", save with the new one
        ArticKeyStore ks = login(f, "password");
        // Saving under a new password ends first use, after which only the new password checks and
        // opens the store.
        ks.setPassword("newpassword".toCharArray());
        ks.save();
        assertFalse(ArticKeyStore.isFirstUse());
        assertTrue(ks.checkPass("newpassword".toCharArray()));
        assertFalse(ks.checkPass("password".toCharArray()));
        login(f, "newpassword");
        // Opening with the old password must throw CryptoException with exactly this message.
        try {
            login(f, "password");
            fail("opened with the old password");
        } catch (CryptoException e) {
            assertEquals("Incorrect Password", e.getMessage());
        }
    }

    @Test
    void aKeySignedByAnExpiredAuthorityHasNoValidChain() throws Exception {
        ArticKeyStore ks = login(new File(dir, "fa.store"), "secret12");
        // Only the certificates of both authorities go into the store; Carol under "Old CA" gets
        // no valid chain, while Dave under "Good CA" gets a chain of two, his own certificate and
        // the authority's.
        KeySet old = TestKeys.keys("Old CA", null, -30, -1);
        KeySet good = TestKeys.selfSigned("Good CA");
        ks.addKeySet(new KeySet(old.getCertificate()), false);
        ks.addKeySet(new KeySet(good.getCertificate()), false);

        KeySet carol = new KeySet(TestKeys.signed("Carol", old).getCertificate());
        new CertificateChainVerifier(ks).verify(carol, new ChainDefaultHandler(carol, ks));
        assertFalse(carol.isValidChain());
        KeySet dave = new KeySet(TestKeys.signed("Dave", good).getCertificate());
        new CertificateChainVerifier(ks).verify(dave, new ChainDefaultHandler(dave, ks));
        assertTrue(dave.isValidChain());
        assertEquals(2, dave.getCertificateChain().length);
    }

    @Test
    void detailsOfADsaKey() throws Exception {
        // Row 7 of the detail table holds the key type, whose text for a DSA key starts with "Type
        // - DSA".
        CertTableModel m = new CertTableModel(TestKeys.dsa("Dsa"));
        assertTrue(((String) m.getValueAt(7, 1)).startsWith("Type - DSA"));
    }
}
