/*
 * Builds and maintains a zip archive in which each added file becomes one entry whose bytes are
 * deflated, optionally AES-encrypted, and optionally signed over a SHA-1 digest of the plain data,
 * next to a serialized table of per-file security details. createArchive and addFiles pass each
 * request to protect, which streams the file into the zip and records an FaFileInfo in infoTable
 * keyed by the request path; the table is serialized into its own entry after the file entries.
 * openArchive reads that table back and keeps the ZipFile open, which decryptFile, addFiles,
 * deleteFiles, getZipEntry and getZipFileName rely on. Changes to an open archive go through
 * saveArchive, which copies the surviving entries into a temporary zip and renames it over the old
 * file. Progress is reported to Observers as ArchiveEvent objects, and a Cancel action sets a
 * shared stop flag that createArchive checks between files.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.KeyStoreEvent;
import com.pelvelia.crypto.KeyStoreListener;
import com.pelvelia.crypto.SRandomService;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * As an ActionListener it serves as the Cancel handler, and as a KeyStoreListener it follows
 * replacement of the shared key store.
 */
public class ZipArchive extends Observable implements ActionListener, KeyStoreListener {

    /**
     * Transformation used to wrap each file's AES key with a recipient's RSA public key through
     * the Bouncy Castle provider; it is recorded in each protected entry's info so decryptFile can
     * unwrap with the same setting.
     */
    public static String rsaPad = "RSA/ECB/OAEPPadding";
    /**
     * Symmetric transformation for new protected entries, also recorded per entry; decryptFile
     * uses oldPad instead when an entry carries no recorded algorithm.
     */
    public static String aesPad = "AES/CBC/PKCS7Padding";
    public static String oldPad = "AES/CBC/PKCS5Padding";



    /**
     * Replaced in keyStoreChanged when the shared accessor starts returning a different instance;
     * findKeySet looks up key sets here.
     */
    private ArticKeyStore kstore = ArticKeyStore.getInstance(true);
    /**
     * Written by actionPerformed on the UI side and by protect on an interrupted read, and read by
     * createArchive before each file; volatile so a write from one thread is seen by the other.
     */
    public volatile boolean stop = false;
    /**
     * Null until openArchive succeeds; createArchive writes through its own stream and does not
     * set it.
     */
    private ZipFile zipf = null;
    // Security options
    public static final int SIGN         = 1;
    /**
     * The values add up: a request with a signing set contributes SIGN (1) and one with any
     * protect key sets adds PROTECT (2), so both give SIGN_PROTECT (3); a request with neither
     * gives 0, which protect rejects.
     */
    public static final int PROTECT      = 2;
    public static final int SIGN_PROTECT = 3;


    /**
     * Name of the zip entry holding the serialized infoTable; it is written after the file
     * entries, and openArchive looks it up by this name.
     */
    private static final String INFO_TABLE = "FA INFO";




    /**
     * Maps each entry path to its FaFileInfo; replaced by createArchive and openArchive, changed
     * by protect and deleteFiles, and set to null by closeArchive, so methods reading it need an
     * archive created or opened first.
     */
    private Hashtable infoTable = null; // Contains the FA info

    // Buffered Streams are used to efficiently handle IO to files / zip entries
    private static final int BUF_SIZE = 1024 * 1024 * 2;

    /**
     * Create a ZipArchive
     */
    public ZipArchive() {
        // Registers Bouncy Castle for the "BC" lookups below; Security.addProvider adds nothing
        // when a provider of that name is already installed, so creating several instances does
        // not stack copies.
        Security.addProvider(new BouncyCastleProvider());
        // This registration is what lets keyStoreChanged follow a replaced key store.
        kstore.addKeyStoreListener(this);
    }

    public void keyStoreChanged(KeyStoreEvent e) {
        ArticKeyStore te = ArticKeyStore.getInstance(true);
        // Only when the shared store is a different object is the field switched and this instance
        // registered with the new store, so repeated events from the same store add no duplicate
        // registrations.
        if(kstore != te) {
            kstore = te;
            kstore.addKeyStoreListener(this);
        }
    }

    /**
     * Handles the Cancel button on the UI.
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // Only raises the flag; createArchive notices it at the top of its next loop pass, so the
        // file being protected at that moment is finished first.
        stop = true;
    }

    /**
     * Create the archive.
     *
     * @param archiveName String
     *
     * @param newFileExt String
     *
     * @param fileNames Vector
     *
     * @param overWriteOK boolean
     *
     * @throws Exception
     */
    public void createArchive(String archiveName, String newFileExt,Vector fileNames, boolean overWriteOK) throws Exception {
        // Recomputed for each request from its sign set and protect key sets, as described at the
        // SIGN/PROTECT constants.
        int security;

        // When the caller asks for the original folder, the archive sits beside the first file:
        // first file /docs/a.txt with extension x gives /docs/a.txt.x. This branch and the next
        // read element 0, so they need a non-empty list.
        if (archiveName.equals(Options.ORIGINAL_FOLDER)) {
            String firstFile = ( (FaRequest) fileNames.elementAt(0)).getFileName();
            archiveName = firstFile + '.' + newFileExt;
        }

        // A directory target gets a file named after the first selected item: /out with first file
        // /docs/a.txt and extension x becomes /out/a.txt.x.
        if (new File(archiveName).isDirectory()) {
            String firstSelectedItem =
                new File( ( (FaRequest) fileNames.elementAt(0)).getFileName()).getName();
            archiveName = archiveName + File.separator + firstSelectedItem +
                '.' + newFileExt;
        }

        // Check to see if overwrites are on
        if (!Options.getOptions().isOverWriteFilesOnProtect()) {
            // An existing archive stops the run only when overwriting on protect is off and the
            // archive option is off too; otherwise the FileOutputStream below truncates the old
            // file.
            if (new File(archiveName).exists()) {
                if (!Options.getOptions().isUseArchive()) {
                    String msg = "File " + archiveName + " already exists";
                    throw (new Exception(msg));
                }
            }
        }
        Main.main.addToRecentFileMenu(archiveName);

        // Make sure the parent directories exist

        File parent = new File(archiveName).getParentFile();
        // Creates any missing folders so the FileOutputStream below can open the path.
        parent.mkdirs();

        // A fresh table per run, so info from an earlier archive on this instance is not carried
        // into this one.
        infoTable = new Hashtable();

        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
            archiveName));
        // Zip-level deflate at level 9, on top of the DeflaterOutputStream that protect applies
        // inside each entry.
        out.setLevel(9);


        Enumeration enu = fileNames.elements();
        int count = 0;
        int size = fileNames.size();
        FaRequest fDet;
        File file = null;
        // Counts files since the last extra garbage-collection pass, reset at 100.
        int garbageCount = 0;
        while (enu.hasMoreElements()) {
            fDet = (FaRequest) enu.nextElement();
            security = 0;
            file = new File(fDet.getFileName());


            // On cancel the info table is still written, holding only the files already protected,
            // so the partial archive stays readable by openArchive; the event reports how many
            // files were completed.
            if(stop){
                out.putNextEntry(new ZipEntry(INFO_TABLE));
                out.write(objectToBytes(infoTable));
                out.close();
                fireChange(new ArchiveEvent(this,"User cancel" + fDet.getFileName(), new File(
                    archiveName), new File(fDet.getFileName()), true,size, count));
                return;
            }
            // The message shows a 1-based position, while the event carries the 0-based count of
            // finished files.
            fireChange(new ArchiveEvent(this, "Protecting file ( "+(count+1)+" of "+size+") " + new File(fDet.getFileName()).getName(), new File(
                archiveName), file, false,size, count));

            // Example: a request with a signing set and two protect key sets yields 1 + 2 = 3,
            // SIGN_PROTECT.
            if (fDet.getSignSet() != null) {
                security = SIGN;
            }
            if (fDet.getProtectKeySets().size() != 0) {
                security += PROTECT;
            }

            protect(fDet, out, security);

                // Memory is logged and a collection requested after every file, with a further
                // forced pass every 100 files through garbageCount.
                System.out.println("\n================================");
                System.out.println("Total memory " +  (Runtime.getRuntime().totalMemory()/1024)+"K");
                System.gc();
                System.out.println("Free memory is: " + (Runtime.getRuntime().freeMemory()/1024) + "K");
                count++;

                if(++garbageCount == 100){
                    garbageCount = 0;
                    System.out.println("\n\n==== RUNNING GC =======================");
                    System.out.println("Free memory is: " + (Runtime.getRuntime().freeMemory()/1024) + "K");
                    System.gc();
                    System.out.println("Free memory is: " + (Runtime.getRuntime().freeMemory()/1024) + "K");
                    System.out.println("===========================================\n");
                }
        }
        // Written after the loop so the table covers every file entry in the archive.
        out.putNextEntry(new ZipEntry(INFO_TABLE));
        out.write(objectToBytes(infoTable));

        // A failure on close is printed and rethrown before the completion event, so Observers
        // only see Files Protected once the zip has closed.
        try{
            out.close();
        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }

        fireChange(new ArchiveEvent(this, "Files Protected", new File(
            archiveName), null, true, size, size));
    }

    /**
     *
     * Create the quick info table
     * @return Vector
     */
    public Vector getQuickInfo(){
        System.out.println("Getting quick info");
        // Collects every FaFileInfo value and sorts them with Collections.sort, so the values must
        // be mutually Comparable; an empty table gives an empty Vector.
        Vector v = new Vector();
        Enumeration enu = infoTable.elements();
        int count = 0;
        while(enu.hasMoreElements()){
            v.add(enu.nextElement());
            count++;
        }
        Collections.sort(v);
        System.out.println("\nReturning the quick info");
        return v;
    }


    /**
     *
     * Fire an archive event
     *
     * @param af ArchiveEvent
     */
    private void fireChange(ArchiveEvent af) {
        // setChanged must come first because notifyObservers only notifies when the changed flag
        // is set, and it clears the flag afterwards.
        setChanged();
        notifyObservers(af);
    }


    /**
     *
     * Get the fa info for the file
     *
     * @param path String
     * @return FaFileInfo
     */
    public FaFileInfo getFaFileInfo(String path) {
        // Returns null for a path that is not in the table.
        return (FaFileInfo) infoTable.get(path);
    }

    /**
     *
     * Get a zip entry from the archive
     *
     * @param path String
     * @return ZipEntry
     */
    public ZipEntry getZipEntry(String path) {
        // Delegates to the open ZipFile, so openArchive must have succeeded first; an unknown name
        // gives null.
        return zipf.getEntry(path);
    }

    /** Get the fa info file names off all the files in archive
     *
     * @return Vector
     */
    public Vector getFileNames() {
        // Keys are entry paths, sorted in natural String order.
        Vector v = new Vector();
        Enumeration enu = infoTable.keys();

        while (enu.hasMoreElements()) {
            v.add(enu.nextElement());
        }
        Collections.sort(v);
        return v;
    }



    /**
     *
     * Create a zip entry, generating hashes and encrypting as appropriate
     *
     * @param fDet FaRequest
     *            details of the protection required
     *
     * @param out ZipOutputStream
     *
     * @param security int
     *            SIGN, PROTECT or SIGN_PROTECT
     *
     *
     * @throws java.lang.Exception
     *
     */
    private void protect(FaRequest fDet, ZipOutputStream out, int security) throws Exception {

        try {

            File zipFile = new File(fDet.getFileName());
            InputStream in = new BufferedInputStream(new FileInputStream(fDet
                .getFileName()), BUF_SIZE);
            // Buffers writes into the zip stream; it is flushed before closeEntry so no bytes of
            // this file are left to be written after the entry ends.
            OutputStream bout = new BufferedOutputStream(out, BUF_SIZE);




            DeflaterOutputStream defOut = null;
            // Stream the file data is written to
            OutputStream digOut = null;
            FaOutputStream faOut = null;

            // Setup the correct output reader
            // File Signing
            Cipher c = null;
            SecretKey secretKey = null;
            // One digest per file, read only when signing.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // Each branch builds a chain that ends in bout and then the zip entry. SIGN digests
            // and then deflates; PROTECT deflates and then encrypts through FaOutputStream;
            // SIGN_PROTECT digests, deflates and then encrypts. The digest therefore always covers
            // the plain file bytes, which is what decryptFile recomputes after decrypting and
            // inflating.
            if (security == SIGN) {
                defOut = new DeflaterOutputStream(bout,new Deflater(Deflater.BEST_COMPRESSION));
                digOut = new DigestOutputStream(defOut, md);
            }
            // File Protecting
            else if (security == PROTECT) {

                // Create the AES secret key
                secretKey = generateSecretKey();
                // Each file gets its own random AES key and IV, so one file's key opens no other
                // entry.
                c = getEncryptAESCipher(secretKey);
                faOut = new FaOutputStream(c, bout);
                defOut = new DeflaterOutputStream(faOut,
                                                  new Deflater(Deflater.BEST_COMPRESSION));
                // Without signing no digest is taken, so the deflater itself is the write target.
                digOut = defOut;
            }

            // File Signing & Protecting
            else if (security == SIGN_PROTECT) {

                // Create the AES secret key
                secretKey = generateSecretKey();

                c = getEncryptAESCipher(secretKey);
                faOut = new FaOutputStream(c, bout);
                defOut = new DeflaterOutputStream(faOut,
                                                  new Deflater(Deflater.BEST_COMPRESSION));
                digOut = new DigestOutputStream(defOut, md);

            }
            else {
                // Reached when security is 0, that is, for a request with neither a signing set
                // nor protect key sets.
                throw (new Exception("ZipArchive - Unknown action " +
                                               security));
            }

            // Create the zip entry
            ZipEntry zrEntry = new ZipEntry(fDet.getPath());
            // The entry name is the request path, which is also the infoTable key, so the two stay
            // linked for lookups and deletes.
            out.putNextEntry(zrEntry);
            byte[] data = new byte[2048];
            int count = 0;
            while (true) {
                // Yields between chunks so other threads, such as the UI, get time during long
                // files.
                Thread.yield();
                try {
                    count = in.read(data);
                } catch (InterruptedIOException f) {
                    // An interrupted read raises stop so that createArchive halts before the next
                    // file.
                    stop = true;

                }
                if (count == -1) {
                    break;
                }
                Thread.yield();
                digOut.write(data, 0, count);
            }
            // Finish writing
            digOut.flush();

            // finish writes the deflater's remaining output, which flush alone does not end, into
            // the cipher stream or buffer beneath.
            defOut.flush();
            defOut.finish();

            if (faOut != null) {
                // Closing the encrypting stream here, before closeEntry, lets any output it still
                // holds go into this entry; it is null for SIGN.
                faOut.close();
            }

            bout.flush();

            out.flush();
            // After closeEntry the entry reports its compressed size, which is read further down.
            out.closeEntry();
            in.close();

            // Sign this file if appropriate
            byte[] digest = null;
            byte[] signatureBytes = null;
            if (security == SIGN || security == SIGN_PROTECT) {

                // The SHA-1 digest of the plain data is what gets signed, with the algorithm named
                // by the signer's certificate and its private key, so the signature covers the
                // 20-byte digest rather than the raw file.
                digest = md.digest();

                Signature sig = Signature.getInstance(fDet.getSignSet()
                    .getCertificate().getSigAlgName());
                sig.initSign(fDet.getSignSet().getPrivateKey());
                sig.update(digest);

                signatureBytes = sig.sign();

            }

            // Create the new zip file entry
            FaFileInfo ei = new FaFileInfo(fDet.getPath());

            // The compressed size comes from the zip entry; the size is the source file's length
            // on disk.
            ei.setCompressedSize(zrEntry.getCompressedSize());
            ei.setSize(zipFile.length());

            ei.setDate( (new Date()).getTime()); // Date as off now.

            if (security == SIGN || security == SIGN_PROTECT) {
                ei.setSignCertificate(fDet.getSignSet().getCertificate());
                ei.setSignatureBytes(signatureBytes);
                ei.setMessageDigest(digest);
            }


            // Add Wrapped AES key info if required
            if (security == PROTECT || security == SIGN_PROTECT) {

                // The IV is stored so decryption can rebuild the same CBC cipher; the AES key
                // itself is kept only in wrapped form.
                ei.setIVbytes(c.getIV());
                int i2 = fDet.getProtectKeySets().size();

                KeySet ks;
                Cipher wrapCipher;
                byte[] wrappedKey;
                // The same AES key is wrapped once per recipient with that recipient's RSA public
                // key and filed under its certificate, so any listed recipient with the matching
                // private key can unwrap it; for example, two key sets give two wrapped copies of
                // one key.
                for (int i = 0; i < i2; i++) {
                    ks = (KeySet) fDet.getProtectKeySets().elementAt(i);

                    wrapCipher = Cipher.getInstance(rsaPad,"BC");
                    wrapCipher.init(Cipher.WRAP_MODE, ks.getPublicKey());
                    wrappedKey = wrapCipher.wrap(secretKey);

                    ei.addWrappedKey(ks.getCertificate(), wrappedKey);
                    // Set on every pass with the same values, recording the algorithms decryptFile
                    // will use.
                    ei.setWrapAlgo(rsaPad);
                    ei.setSymAlgo(aesPad);
                }
            }
            // Add this object to the object info table.
            infoTable.put(fDet.getPath(), ei);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Wraps one secret key for each KeySet in v with a cipher named by the public key's algorithm
     * and initialised from the certificate, whose public key is then used; the result holds the
     * wrapped bytes in the order of v and is empty for an empty v.
     */
    public Vector getWrappedSecretKeys(SecretKey sk, Vector v) throws
        Exception {
        Vector wrappedKeys = new Vector();
        KeySet ks;
        Cipher wrapCipher;
        byte[] wrappedKey;
        Enumeration enu = v.elements();
        while (enu.hasMoreElements()) {
            ks = (KeySet) enu.nextElement();
            wrapCipher = Cipher.getInstance(ks.getPublicKey().getAlgorithm());
            wrapCipher.init(Cipher.WRAP_MODE, ks.getCertificate());

            wrappedKey = wrapCipher.wrap(sk);

            wrappedKeys.add(wrappedKey);
        }

        return wrappedKeys;
    }

    /**
     *
     * Open the archive
     *
     * @param archiveName String
     *
     * @throws java.lang.Exception
     */
    public void openArchive(String archiveName) throws Exception {
        try {

            // On success the ZipFile stays open in zipf for the reads in decryptFile and
            // saveArchive.
            zipf = new ZipFile(archiveName);

            ObjectInputStream ois = new ObjectInputStream(zipf.getInputStream(zipf.getEntry(INFO_TABLE)));
            // The filter admits only the listed classes, which make up a Hashtable of FaFileInfo
            // with X.509 certificates and Long values, and its final !* rejects any other class
            // during deserialization.
            ois.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("java.util.Hashtable;java.util.Map$Entry;com.pelvelia.gui.fa.FaFileInfo;java.security.cert.Certificate$CertificateRep;sun.security.x509.X509CertImpl;java.lang.Long;java.lang.Number;!*"));
            infoTable = (Hashtable) ois.readObject();

            Enumeration enu = infoTable.keys();
            String str = null;
            while(enu.hasMoreElements()){
                // drop info table entries that have no matching entry in the zip file
                str = enu.nextElement().toString();
                // Info without a matching zip entry is dropped, so the table lists only files that
                // can be extracted.
                if(zipf.getEntry(str) == null){
                    infoTable.remove(str);
                    System.out.println("Removing " + str);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            // On failure the ZipFile is closed before rethrowing so the file handle is released.
            try{if(zipf != null)zipf.close();}catch(Exception a){a.printStackTrace();}
            throw e;
        }

    }

    /**
     *
     * Decrypt the file
     *
     * @param parent Component
     * This is the parent of the dialog figure
     *
     * @param fileName String
     *
     * @param destFile File
     *
     * @return SecInfo
     *
     * @throws java.lang.Exception
     */
    public SecInfo decryptFile(Component parent, String fileName,File destFile) throws Exception {

        // With overwriting on unprotect turned off, an existing destination stops the call before
        // any key work.
        if(!Options.getOptions().isOverWriteFilesOnUnprotect()){
            if(destFile.exists()){
                System.out.println("Throwing file exists exception");
                throw new InfoException("FileAssurity could not unprotect this file. " +
                                                      "A file " +
                                                      SArchivePanel.html(destFile.toString()) + " already exists. Please check your default settings " +
                                                      "if you wish to unprotect this file<p>");
            }
        }

        // fileName must be a key of infoTable; an unknown name gives null here.
        FaFileInfo entryInfo = (FaFileInfo)
            infoTable.get(fileName);
        // Info whose zip entry is gone is removed from the table and reported to the user.
        if (zipf.getEntry(entryInfo.getFileName()) == null) {
            infoTable.remove(fileName);

            throw new InfoException(SArchivePanel.html(fileName) +
                                              " has been deleted from the archive");
        }
        Cipher c = null;

        if (entryInfo.isProtected()) {

            // findKeySet returns a key set with a private key when any listed ID has one;
            // otherwise its result is null or lacks a private key, and the two checks below turn
            // both cases into the same message.
            KeySet ks = findKeySet(entryInfo.getEncryptionIDs());
            if(ks == null){
                throw new InfoException("You cannot unprotect " + SArchivePanel.html(fileName) + " because "+
                                     "you do not have its protection key. Please check "+
                                        "the source of this file");
            }


            if (ks.getPrivateKey() == null) {
                throw new InfoException("You cannot unprotect " + SArchivePanel.html(fileName) + " because "+
                                     "you do not have its protection key. Please check "+
                                        "the source of this file");
            }

            Cipher wrapCipher;

            SecretKey secretKey;
            // Entries with no recorded wrap algorithm are unwrapped with a cipher named by the
            // private key's algorithm.
            if (entryInfo.getWrapAlgo() == null) {
                wrapCipher = Cipher.getInstance(ks.getPrivateKey().getAlgorithm(), "BC");
                wrapCipher.init(Cipher.UNWRAP_MODE, ks.getPrivateKey());
                secretKey = (SecretKey)wrapCipher.unwrap(entryInfo.getWrappedSecretKeyBytes(ks.
                    getCertificate()), "AES", Cipher.SECRET_KEY);

                // A 31-byte unwrapped key is brought back to the 32 bytes that generateSecretKey
                // produces by prepending a zero: bytes b0..b30 become 0, b0..b30.
                if (secretKey.getEncoded().length == 31) {
                    byte[] newSk = new byte[secretKey.getEncoded().length + 1];
                    newSk[0] = 0;
                    byte[] ba = secretKey.getEncoded();
                    int c2 = 1;
                    for (int f = 0; f < ba.length; f++) {
                        newSk[c2++] = ba[f];
                    }
                    secretKey = buildSecretKey(newSk);
                }

            }
            else {

                // Newer entries name their wrap algorithm, which is rsaPad when written by
                // protect.
                wrapCipher = Cipher.getInstance(entryInfo.getWrapAlgo(), "BC");

                wrapCipher.init(Cipher.UNWRAP_MODE, ks.getPrivateKey());
                secretKey = (SecretKey)wrapCipher.unwrap(entryInfo.getWrappedSecretKeyBytes(ks.
                    getCertificate()), "AES", Cipher.SECRET_KEY);
            }

            // Create the cipher
            c = getDecryptAESCipher(entryInfo, secretKey,
                                    entryInfo.getIVbytes());
        }
        // The zip entry is opened by fileName, the table key, which protect also used as the entry
        // name.
        ZipEntry zr = zipf.getEntry(fileName);
        InputStream is = zipf.getInputStream(zr);

        DigestInputStream digIn = null;
        InflaterInputStream infIn = null;
        MessageDigest md = MessageDigest.getInstance("SHA1");
        CipherInputStream cipherIn = null;
        // The read chain is protect's in reverse: decrypt, then inflate, then digest, so md sees
        // the same plain bytes that were digested at signing.
        if (entryInfo.isProtected()) {

            cipherIn = new CipherInputStream(new BufferedInputStream(is,
                BUF_SIZE), c);
            infIn = new InflaterInputStream(cipherIn, new Inflater());
            digIn = new DigestInputStream(infIn, md);

        }
        else {
            infIn = new InflaterInputStream( new BufferedInputStream(is,
                BUF_SIZE), new Inflater());
            digIn = new DigestInputStream(infIn, md);
        }

        OutputStream out = new BufferedOutputStream(new FileOutputStream(
            destFile), BUF_SIZE);

        // Reads go through the progress wrapper around digIn, so every byte still passes through
        // the digest.
        ProgressInMonitor pim = new ProgressInMonitor(parent, "", digIn);
        pim.getProgressMonitor().setTimeToPopUp(100);


        pim.getProgressMonitor().setLocationRelativeTo(parent);
        // Progress is measured against the original file size recorded at protection time.
        pim.getProgressMonitor().setMax( (int)entryInfo.getFileSize());
        pim.getProgressMonitor().setMin(0);
        pim.getProgressMonitor().setMessage("Unprotecting " + entryInfo.getName() + "  ");

        int len;
        Thread.yield();
        byte buf[] = new byte[1024];

        while (true) {
            Thread.yield();

            try {
                len = pim.read(buf);
            } catch (InterruptedIOException e) {
                pim.getProgressMonitor().setVisible(false);
                out.close();
                destFile.delete();
                throw (new InfoException("User cancelled - " +
                    SArchivePanel.html(entryInfo.getName())));
            }

            if (len == -1) {
                break;
            }
            Thread.yield();
            out.write(buf, 0, len);
        }
        out.flush();
        out.close();

        pim.close();
        pim.getProgressMonitor().dispose();

        // Unsigned entries return a SecInfo in its default state with no digest check.
        if (entryInfo.getSigningCert() == null) {
            return new SecInfo(entryInfo);
        }

        SecInfo secInfo = new SecInfo(entryInfo);
        // Digest of everything read; it is complete because the loop above read to the end of the
        // stream.
        byte[] digest = md.digest();


        // As in protect, the signature is checked over the digest bytes rather than the file data.
        Signature sig = Signature.getInstance(entryInfo.getSigningCert().
                                              getSigAlgName());
        sig.initVerify(entryInfo.getSigningCert());
        sig.update(digest);
        try {
            if (!sig.verify(entryInfo.getSignatureBytes())) {
                throw new java.security.SignatureException("Signature does not match");
            }
        } catch (Exception e) {
            System.out.println("Signature failed");
            e.printStackTrace();
            secInfo.setState(SecInfo.SIGNATURE_FAIL);

            return secInfo;
        }
        md = MessageDigest.getInstance("SHA1");
        // After the signature passes, the fresh digest is compared with the one stored at signing:
        // equal gives OK, different gives SIGNATURE_OK_DIGEST_FAIL.
        if (MessageDigest.isEqual(digest, entryInfo.getMessageDigest())) {
            secInfo.setState(SecInfo.OK);

            return secInfo;
        }
        secInfo.setState(SecInfo.SIGNATURE_OK_DIGEST_FAIL);


        return secInfo;
    }

    /**
     *
     * Add new files.
     *
     * @param v Vector
     *
     * @throws java.lang.Exception
     */
    public void addFiles(Vector v, Component parent) throws Exception {

        // Progress runs per request, from 0 up to the number of requests.
        ProgressDialog pd = new ProgressDialog(Main.main);
        try {
             // Temp archive
             File tempZip = new File(zipf.getName() + ".temp");
             // New entries go first into a temporary zip beside the archive; saveArchive then
             // appends the existing entries to the same stream and swaps the files.
             FileOutputStream fos = new FileOutputStream(tempZip);
             ZipOutputStream zo = new ZipOutputStream(fos);

             Enumeration enu = v.elements();

             pd.setSize(500,110);
             pd.setTitle("Progress");
             pd.setMessage( "Please wait - adding files to your archive");
             pd.setLocationRelativeTo(Main.main);

             pd.setMin(0);
             pd.setTimeToPopUp(100);
             pd.setMax(v.size());
             new ShowProgressThread(pd).start();
             pd.setValue(0);

             int count = 1;
             // Copy creating the new protected versions of the selected files.

             while (enu.hasMoreElements()) {
                 FaRequest request = (FaRequest) enu.nextElement();

                 pd.setMessage("Adding " +request.getFileName()+" " );

                 int secType = 0;
                 if (request.getSignSet() != null) {
                     secType = SIGN;
                 }
                 if (request.getProtectKeySets().size() != 0) {
                     secType += PROTECT;
                 }
                 // protect also puts each new FaFileInfo into infoTable, so the table saveArchive
                 // writes includes these files.
                 protect(request, zo, secType);
                 pd.setValue(count++);
             }
             pd.setVisible(false);
             pd.dispose();

             // Passing the open stream makes saveArchive skip the new paths: those not in the old
             // zip have a null input stream, and a path already written makes putNextEntry fail as
             // a duplicate, which is skipped too, so an added file replaces an old one with the
             // same path.
             saveArchive(zo, tempZip, parent);
         }catch(Exception e){

             if(pd != null){
                 if(pd != null){
                     pd.setVisible(false);
                     pd.dispose();
                 }
             }
             throw e;
         }
    }

    /**
     * Delete selected files from the archive.
     *
     * @param fileNames String[]
     *            FaInfo file names
     *
     * @throws java.lang.Exception
     */
    public void deleteFiles(String fileNames[], Component parent) throws Exception{

        // This will remove all the selected files from the zip file.
        for (int i = 0; i < fileNames.length; i++) {

            // Only the table changes here; saveArchive then copies just the entries still listed,
            // which leaves the deleted ones out of the rebuilt zip. Names not in the table are
            // ignored.
            infoTable.remove(fileNames[i]);
        }

        // Close the zip file and start reading and copying to a new
        // zip file.
        saveArchive(null, null, parent);

    }

    /**
     *
     * Used after files are deleted from or added to an archive. <strong>zo</strong> and
     * <strong>tempZip</strong> are both null in the case of the delete.
     *
     *
     * @param zo ZipOutputStream
     *
     * @param tempZip File
     * This goes hand in hand with the ZipOutputStream
     *
     * @throws java.lang.Exception
     */

    private void saveArchive(ZipOutputStream zo, File tempZip, Component c)
            throws Exception {
        // The dialog's owner is the root of c cast to JFrame, so c must sit inside a JFrame.
        ProgressDialog pd = new ProgressDialog((JFrame)SwingUtilities.getRoot(c));
        try {
            pd.setSize(300,110);
            pd.setTitle("Progress");
            pd.setMessage( "Please wait - re-building your archive");
            pd.setLocationRelativeTo(c);

            pd.setMin(0);


            // Progress runs to the table size; count starts at 1 and also advances for skipped
            // duplicates.
            pd.setMax(infoTable.size());
            pd.setVisible(true);
            pd.setValue(1);
            int count = 1;

            // Create the new temp archive.
            if(zo == null){
                // For a delete no stream was passed, so a fresh temporary zip is opened next to
                // the archive.
                tempZip = new File(zipf.getName() + ".temp");
                FileOutputStream fos = new FileOutputStream(tempZip);
                zo = new ZipOutputStream(fos);
            }else{
                System.out.println("using existing zip stream");
            }

            // Get all the entries in this.zipf and add to zo entry changed.

            Enumeration enu = infoTable.elements();
            FaFileInfo entry = null;

            while (enu.hasMoreElements()) {

                Thread.yield();
                entry = (FaFileInfo) enu.nextElement();
                System.out.println("Writing: " + entry.getFileName());
                // A null input stream from the old zip means the path exists only in the table, as
                // with a file just written by addFiles, and it is skipped.
                ZipEntry zi = new ZipEntry(entry.getFileName());
                // Level 0 keeps the copy from deflating again data that protect already deflated;
                // the setting also stays in force for the info table entry written at the end.
                zo.setLevel(Deflater.NO_COMPRESSION);

                // Make sure that the file still exists in the zip file. Some
                // files may only be info table entries.
                if(zipf.getInputStream(zi) == null){
                    System.out.println("ZI is null");
                    continue;
                }

                // Put the entry in the new zip file
                try{
                    // putNextEntry throws for a name already in zo, which happens for paths
                    // addFiles has written; those are skipped without copying the old data.
                    zo.putNextEntry(zi);
                }catch(Exception e){
                    System.out.println("Already contains zip entry (OK) : " + e.getMessage());
                    count++;
                    continue;
                }
                pd.setValue(count++);
                // Put the contents of the entry into a new zip file
                byte[] buf = new byte[1024];
                // ZipFile.getInputStream returns the entry data with the zip layer's compression
                // removed, which is the payload protect produced, so that payload is copied as it
                // is.
                InputStream in = new BufferedInputStream(zipf.getInputStream(
                    zi));

                OutputStream o = new BufferedOutputStream(zo);
                int len;
                try {
                    while ( (len = in.read(buf)) != -1) {
                        Thread.yield();
                        o.write(buf, 0, len);
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    throw e;
                }
                o.flush();
                zo.closeEntry();
            }

            // Now add the FaInfo Files back into the zip file and close.

            zo.putNextEntry(new ZipEntry(INFO_TABLE));
            // The table is written after all copied entries, so it reflects both deletes and
            // additions.
            zo.write(objectToBytes(infoTable));
            zo.closeEntry();
            zo.finish();
            zo.close();

            // Close the old zip file and delete it.

            pd.setVisible(false);
            try {
                // Close failures are ignored so the delete and rename still run.
                zipf.close();
            } catch (Exception e) {
            }
            // The old archive is deleted before the rename, so between these steps only the
            // temporary file exists on disk.
            new File(zipf.getName()).delete();

            // Rename the new zip file
            boolean didIt = tempZip.renameTo(new File(zipf.getName()));
            // The rename result only affects logging; zipf stays closed afterwards, so further
            // reads through it need a new openArchive.
            if (didIt) {
                System.out.println("Renamed ok ...........................");
            }
            System.out.println("Finsihed aving new zip file");

        }catch(Exception e){
            if(pd != null){
                if(pd != null){
                    pd.setVisible(false);
                    pd.dispose();
                }
            }
            throw e;
        }
    }

    /**
     *
     * Find the KeySet
     *
     * @param ids String[]
     *
     * @return KeySet
     */
    private KeySet findKeySet(String[] ids) {
        // Returns the first key set whose hasPrivateKey is true, skipping ones whose check throws;
        // if none qualifies the result is whatever the last ID's lookup gave, possibly null or a
        // key set without a private key, and an empty array gives null.
        KeySet ks = null;
        for (int i = 0; i < ids.length; i++) {
            ks = kstore.getKeySetByID(ids[i]);
            if (ks != null) {
                try {
                    if (ks.hasPrivateKey()) {
                        return ks;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }
        return ks;
    }

    /**
     *
     * Used for random generation of the secret key
     *
     * @return SecretKey
     *
     * @throws java.lang.Exception
     */
    private SecretKey generateSecretKey() throws Exception {

        // A 256-bit key, so its encoding is 32 bytes, the length that decryptFile restores for
        // 31-byte unwraps.
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(256);
        return keyGen.generateKey();
    }

    /**
     *
     * Build a secret key from the supplied bytes
     *
     * @param b byte[]
     *
     * @return SecretKey
     *
     * @throws java.lang.Exception
     */
    private SecretKey buildSecretKey(byte[] b) throws
        Exception {
        // Wraps the raw bytes as an AES key with no further checks; decryptFile uses it for the
        // padded 32-byte form.
        return new SecretKeySpec(b, "AES");
    }

    /**
     *
     * Create a cipher for encrypting with the supplied information
     *
     * The Cipher need to be flushed before generating the Hashes and wrapping
     * the key in the info.dat file.
     *
     *
     * @param key SecretKey
     *
     * @return Cipher
     *
     * @throws java.lang.Exception
     */
    private Cipher getEncryptAESCipher(SecretKey key) throws
        Exception {
        // A fresh 16-byte IV, one AES block, from the shared secure random; protect reads it back
        // with getIV and stores it with the entry.
        byte[] rb = new byte[16];
        SRandomService.getSecureRandom().nextBytes(rb);
        IvParameterSpec ivSpec = new IvParameterSpec(rb);
        // No provider is named, so the transformation is resolved among the installed providers,
        // which include Bouncy Castle from the constructor.
        Cipher c = Cipher.getInstance(aesPad);
        c.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        return c;
    }

    /**
     *
     * Create a Cipher for decrypting with the supplied information
     *
     * @param fi FaFileInfo
     *
     * @param key SecretKey
     *
     * @param iv byte[]
     *
     * @return Cipher
     *
     * @throws java.lang.Exception
     */
    private Cipher getDecryptAESCipher(FaFileInfo fi,
                                       SecretKey key, byte[] iv) throws
        Exception {

        Cipher c = null;
        // Entries with no recorded symmetric algorithm use oldPad; both settings are AES/CBC and
        // differ only in the padding name.
        if (fi.getSymAlgo() == null) {
            c = Cipher.getInstance(oldPad, "BC");
        }
        else {
            c = Cipher.getInstance(fi.getSymAlgo(), "BC");
        }
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        c.init(Cipher.DECRYPT_MODE, key, ivSpec);
        return c;
    }

    /**
     *
     * Convert an object to a byte array
     *
     * @return byte
     *
     * @param o Object
     * This is converted to an array of bytes
     *
     * @throws java.io.IOException
     */
    private byte[] objectToBytes(Object o) throws IOException {
        // Serializes o in memory with standard Java serialization, so the whole table is held as
        // one byte array before it is written into the zip.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(o);
        return bos.toByteArray();
    }

    /**
     *
     * Close the Archive. Use when closing projects
     */
    public void closeArchive() {

        Enumeration enu;
        // Removing the contents allows garbage collection of this large object.
        try{
            // Nothing to release when no archive was opened on this instance.
            if(zipf == null){
                return;
            }
            // Entries are removed one by one and then cleared, leaving the table empty and
            // dereferenced; after this, methods that read infoTable or zipf need another open.
            enu = infoTable.keys();
            while (enu.hasMoreElements()) {
                infoTable.remove(enu.nextElement());
            }
            infoTable.clear();
            infoTable = null;
            zipf.close();
            kstore.removeKeyStoreListner(this);
        }catch(Exception e){e.printStackTrace();}

    }

    /**
     *
     * Get the current archive name
     *
     * @return String
     */
    public String getZipFileName() {

        // Needs openArchive first, and still answers after saveArchive because the renamed file
        // keeps this name.
        return zipf.getName();
    }

    public void finalize() {
    }

}
