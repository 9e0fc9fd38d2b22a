/*
 * Keeps, per recipient certificate, the certificate, a wrapped secret key and a key hash in three
 * tables under one ID derived from that certificate. addWrappedKey writes all three,
 * getWrappedSecretKeyBytes recomputes the ID to find the key, and the other readers list the
 * stored certificates.
 */
package gjo.message;

import com.pelvelia.crypto.KeySet;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * SecretKeyStore <br>
 * 
 * 
 */
public class SecretKeyStore implements Serializable {

    private Hashtable idToCertLookup = new Hashtable();
    private Hashtable idToHashLookup = new Hashtable();
    private Hashtable idToKeyLookup = new Hashtable();
    private boolean patched = false;

    /**
     * Constructor
     */
    public SecretKeyStore() {
    }

    /**
     * The ID is the SHA-1 digest of the KeySet ID text, made into a String with the platform
     * default charset; any failure is rethrown unchecked.
     */
    private static String generateIdHash(X509Certificate c) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            return new String(md.digest(KeySet.generateID(c).getBytes()));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * addWrappedKey
     * 
     * @param c
     * @param k
     * @param secretkeyhash
     */
    public void addWrappedKey(X509Certificate c, byte k[], byte secretkeyhash[]) {

        String id = generateIdHash(c);

        // Removing before the puts means a certificate added twice ends up with only its latest
        // key and hash.
        if (idToCertLookup.remove(id) == null) {

        }
        if (idToKeyLookup.remove(id) == null) {

        }
        if (idToHashLookup.remove(id) == null) {

        }
        idToCertLookup.put(id, c);
        idToKeyLookup.put(id, k);
        idToHashLookup.put(id, secretkeyhash);
    }

    /**
     * getWrappedSecretKeyBytes
     * 
     * @param c
     */
    public byte[] getWrappedSecretKeyBytes(X509Certificate c) {
        String id = generateIdHash(c);
        return (byte[]) idToKeyLookup.get(id);
    }

    /**
     * containsCertificate
     * 
     * @param c
     */
    public boolean containsCertificate(X509Certificate c) {
        // Hashtable.contains searches values, not keys, so c is compared by equals with each
        // stored certificate.
        return idToCertLookup.contains(c);
    }

    /**
     * getEncryptionIDs
     */
    public String[] getEncryptionIDs() {

        Enumeration e = idToCertLookup.elements();
        String[] s = new String[idToCertLookup.size()];

        int c = 0;
        while (e.hasMoreElements()) {
            // These are the plain KeySet IDs, not the hashed table keys, and they come in
            // Hashtable's undefined enumeration order.
            s[c] = KeySet.generateID((X509Certificate) e.nextElement());
            c++;
        }

        return s;
    }

    /**
     * getEncryptionCertificates
     */
    public X509Certificate[] getEncryptionCertificates() {
        X509Certificate[] x = new X509Certificate[idToCertLookup.size()];

        Enumeration e = idToCertLookup.elements();

        int count = 0;
        while (e.hasMoreElements()) {
            x[count] = (X509Certificate) e.nextElement();
            count++;
        }

        return x;
    }

}
