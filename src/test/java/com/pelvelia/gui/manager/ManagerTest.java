package com.pelvelia.gui.manager;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.CertificateChainVerifier;
import com.pelvelia.crypto.CryptoException;
import com.pelvelia.crypto.KeySet;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.swing.JTable;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509V3CertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManagerTest {
    static final long DAY = 24L * 3600 * 1000;
    static long serial = System.currentTimeMillis();
    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    @TempDir File dir;

    /** A key set for cn, signed by signer (self-signed when null), valid from..to days from now. */
    static KeySet keys(String cn, KeySet signer, int from, int to) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        PrivateKey key = signer == null ? kp.getPrivate() : signer.getPrivateKey();
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSignatureAlgorithm("SHA1withRSA");
        gen.setSerialNumber(BigInteger.valueOf(serial++));
        gen.setSubjectDN(new X509Name("CN=" + cn + ", C=GB"));
        gen.setIssuerDN(new X509Name("CN=" + (signer == null ? cn : signer.getAlias()) + ", C=GB"));
        gen.setNotBefore(new Date(System.currentTimeMillis() + from * DAY));
        gen.setNotAfter(new Date(System.currentTimeMillis() + to * DAY));
        gen.setPublicKey(kp.getPublic());
        X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X509", "SUN").generateCertificate(
                new ByteArrayInputStream(gen.generateX509Certificate(key).getEncoded()));
        X509Certificate[] up = signer == null ? new X509Certificate[0] : signer.getCertificateChain();
        X509Certificate[] chain = new X509Certificate[up.length + 1];
        chain[0] = c;
        System.arraycopy(up, 0, chain, 1, up.length);
        return new KeySet(cn, chain, kp.getPrivate());
    }

    static KeySet keys(String cn, KeySet signer) throws Exception {
        return keys(cn, signer, -1, 365);
    }

    /** A store at f, made the Manager's singleton as after log in. */
    static ArticKeyStore login(File f, String password) throws Exception {
        ArticKeyStore ks = new ArticKeyStore();
        ks.setStoreLocation(f);
        ks.setPassword(password.toCharArray());
        if (f.exists()) {
            ks.load();
        }
        Field single = ArticKeyStore.class.getDeclaredField("ks");
        single.setAccessible(true);
        single.set(null, ks);
        return ks;
    }

    @AfterEach
    void logout() throws Exception {
        Field single = ArticKeyStore.class.getDeclaredField("ks");
        single.setAccessible(true);
        single.set(null, null);
    }

    static ImportWrapper verdict(AbstractChainHandler h) {
        new CertificateChainVerifier(ArticKeyStore.getInstance(true)).verify(h.keyset, h);
        return h.getImportWrapper();
    }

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
        KeySet root = keys("Root", null);
        KeySet mine = keys("Mine", root);
        ks.addKeySet(mine, true);
        KeySet ca = new KeySet(root.getCertificate());
        ca.setCA(true, false);
        ks.addKeySet(ca, true);

        ManagerModel my = new ManagerModel(null, ks, ManagerModel.MY_MODEL);
        ManagerModel others = new ManagerModel(null, ks, ManagerModel.RECEPIENT_MODEL);
        ManagerModel cas = new ManagerModel(null, ks, ManagerModel.CA_MODEL);
        TablePanel panel = new TablePanel(my);
        JTable table = table(panel);
        assertEquals(1, my.getRowCount());
        assertSame(ca, cas.getKeySet(0));
        assertEquals(0, others.getRowCount());
        assertNull(panel.getSelectedKeySet());

        // import of another person's key: the tab follows the store
        KeySet bob = new KeySet(keys("Bob", null).getCertificate());
        ks.addKeySet(bob, true);
        assertSame(bob, others.getKeySet(0));
        assertEquals("Bob", others.getValueAt(0, 0));

        // notes saved in the editor persist, the selection stays
        table.setRowSelectionInterval(0, 0);
        assertSame(mine, panel.getSelectedKeySet());
        mine.setNotes("my notes");
        assertSame(mine, panel.getSelectedKeySet());
        ArticKeyStore back = new ArticKeyStore();
        back.setStoreLocation(f);
        back.setPassword("secret12".toCharArray());
        back.load();
        assertEquals("my notes", back.getKeySet("Mine").getNotes());

        // delete
        byte[] backup = Files.readAllBytes(f.toPath());
        ks.removeKeySet(bob);
        assertEquals(0, others.getRowCount());

        // restore replaces the singleton; the tabs then show the restored store
        Files.write(f.toPath(), backup);
        login(f, "secret12");
        ks.notifyFileStoreChanged();
        assertEquals(1, others.getRowCount());
        assertEquals("Bob", others.getValueAt(0, 0));
        assertNotSame(mine, my.getKeySet(0));
    }

    @Test
    void collectionHandlerVerdicts() throws Exception {
        ArticKeyStore ks = login(new File(dir, "fa.store"), "secret12");
        KeySet ca = keys("Trusted CA", null);
        ks.addKeySet(ca, false);

        ImportWrapper w = verdict(new CollectionHandler(new KeySet(keys("Bob", null).getCertificate())));
        assertFalse(w.isFail(), "another person's self-signed key");
        assertTrue(w.setImportFlag(true));
        w = verdict(new CollectionHandler(new KeySet(keys("Carol", ca).getCertificate())));
        assertFalse(w.isFail(), "signed by an authority in the store");
        w.setNotes();
        assertTrue(w.getKeySet().getNotes().startsWith("Signed by: Trusted CA"));
        w = verdict(new CollectionHandler(new KeySet(ca.getCertificate())));
        assertTrue(w.keyExists());
        assertFalse(w.setImportFlag(true));
        assertTrue(verdict(new CollectionHandler(new KeySet(keys("Dave", keys("Unknown CA", null)).getCertificate()))).isFail());
        assertTrue(verdict(new CollectionHandler(new KeySet(keys("Old", null, -30, -1).getCertificate()))).isFail());
    }

    @Test
    void chainHandlerVerdictOnGoodAndBrokenChains() throws Exception {
        login(new File(dir, "fa.store"), "secret12");
        KeySet root = keys("Root", null);
        KeySet inter = keys("Inter", root);
        KeySet leaf = new KeySet(keys("Leaf", inter).getCertificateChain());

        ImportWrapper w = verdict(new ChainHandler(leaf));
        assertTrue(w.isChain());
        assertFalse(w.isFail(), "a complete chain brings its own root");
        assertTrue(leaf.isValidChain());

        // leaf signed by another key under the intermediate's name
        X509Certificate forged = keys("Leaf", keys("Inter", root)).getCertificate();
        KeySet broken = new KeySet(new X509Certificate[] {forged, inter.getCertificate(), root.getCertificate()});
        assertTrue(verdict(new ChainHandler(broken)).isFail());
        assertFalse(broken.isValidChain());

        KeySet noRoot = new KeySet(new X509Certificate[] {leaf.getCertificate(), inter.getCertificate()});
        assertTrue(verdict(new ChainHandler(noRoot)).isFail());
    }

    @Test
    void firstUseCreatesTheStoreAndPasswordsAreChecked() throws Exception {
        File f = new File(System.getProperty("user.home") + "/.pelvelia/fa/fa.store");
        f.delete();
        assertTrue(ArticKeyStore.isFirstUse());
        assertTrue(f.exists());

        // ChangePassword on first use: open with "password", save with the new one
        ArticKeyStore ks = login(f, "password");
        ks.setPassword("newpassword".toCharArray());
        ks.save();
        assertFalse(ArticKeyStore.isFirstUse());
        assertTrue(ks.checkPass("newpassword".toCharArray()));
        assertFalse(ks.checkPass("password".toCharArray()));
        login(f, "newpassword");
        try {
            login(f, "password");
            fail("opened with the old password");
        } catch (CryptoException e) {
            assertEquals("Incorrect Password", e.getMessage());
        }
    }
}
