/*
 * Holds the metadata recorded for one signed and/or encrypted file. It stores the signing
 * certificate and signature, digest, IV, sizes, date, algorithm names, and a wrapped secret key
 * for each recipient certificate. Recipients live in two tables, ID to certificate and certificate
 * to wrapped key, and addWrappedKey fills both. Equality, ordering and hashing depend only on the
 * file name, so an instance can be matched against a plain path string. The transient patched flag
 * is false again after deserialization, so getEncryptionIDs regenerates the ID keys once per
 * created or loaded instance.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.util.Base64;

import java.io.File;
import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

public class FaFileInfo implements Serializable, Comparable {

	private static final long serialVersionUID = 1;
	/**
	 * Action codes returned by getAction; SIGNED_PROTECTED is the sum of the other two.
	 */
	public static final int SIGNED = 1;
	public static final int PROTECTED = 2;
	public static final int SIGNED_PROTECTED = 3;

	private String filename = null;
	private X509Certificate signCert = null;
	private Hashtable wrappedKeyLookup = new Hashtable();
	private Hashtable idToCertLookup = new Hashtable();
	private byte[] sigBytes = null;
	private byte[] hash = null;
	private byte[] iv = null;
	private long fileSize = 0;
	private long compressedSize = 0;
	/**
	 * Transient, so it starts false in every new or deserialized instance, and the first
	 * getEncryptionIDs call then runs patch.
	 */
	private transient boolean patched = false;
	/**
	 * Boxed so that "never set" can be told apart; getDate returns -1 in that case.
	 */
	private Long date = null;
	private String wrapAlgo = null;
	private String symAlgo = null;

	public FaFileInfo(String filename) {
		this.filename = filename;

	}

	public void setSignCertificate(X509Certificate cert) {
		this.signCert = cert;
	}

	public void setWrapAlgo(String wrapAlgo) {
		this.wrapAlgo = wrapAlgo;
	}

	public String getWrapAlgo() {
		return wrapAlgo;
	}

	public void setSymAlgo(String symAlgo) {
		this.symAlgo = symAlgo;
	}

	public String getSymAlgo() {
		return symAlgo;
	}

	public void setMessageDigest(byte[] hash) {
		this.hash = hash;
	}

	public byte[] getMessageDigest() {
		return this.hash;
	}

	public void setDate(long date) {
		this.date = new Long(date);
	}

	public long getDate() {
		if (this.date == null) {
			return -1;
		} else {
			return this.date.longValue();
		}
	}

	public X509Certificate getSigningCert() {
		return signCert;
	}

	public boolean isSigned() {
		if (signCert == null) {
			return false;
		}
		return true;

	}

	/**
	 * Encryption is judged here by the IV being present, while getAction judges it by recipients
	 * being listed.
	 */
	public boolean isProtected() {

		if (this.iv == null) {
			return false;
		}

		return true;
	}

	public String getSignerID() {
		if (this.signCert == null) {
			return null;
		}
		return KeySet.generateID(signCert);
	}

	/**
	 * Builds the code by addition: a signing certificate gives 1 and any recipient adds 2. A
	 * signed file with one recipient yields 3 (SIGNED_PROTECTED), and a bare file yields 0.
	 */
	public int getAction() {
		int action = 0;

		if (signCert != null) {
			action = SIGNED;
		}

		if (idToCertLookup.size() != 0) {
			action += PROTECTED;
		}

		return action;
	}

	public void setSignatureBytes(byte[] sigBytes) {

		this.sigBytes = sigBytes;
	}

	public byte[] getSignatureBytes() {

		return this.sigBytes;
	}

	public String getThumbprint() {
		return Base64.byteArrayToBase64(hash);
	}

	/**
	 * The wrapped key is later looked up by the certificate object itself through
	 * getWrappedSecretKeyBytes, not by ID.
	 */
	public void addWrappedKey(X509Certificate certificate, byte[] wrappedKey) {
		idToCertLookup.put(KeySet.generateID(certificate), certificate);
		wrappedKeyLookup.put(certificate, wrappedKey);
	}

	/**
	 * Walks the IDs in order and stops at the first key set from ArticKeyStore.getInstance(true)
	 * that has a private key. If none has one, the result is whatever the last lookup gave, which
	 * may be a set without a private key, or null. An exception from hasPrivateKey just moves on
	 * to the next ID.
	 */
	private KeySet findKeySet(String[] ids) {
		ArticKeyStore keyStore = ArticKeyStore.getInstance(true);

		KeySet set = null;

		for (int i = 0; i < ids.length; i++) {
			set = keyStore.getKeySetByID(ids[i]);

			if (set != null) {
				try {
					if (set.hasPrivateKey()) {
						break;
					}

				} catch (Exception ign) {
				}
			}
		}
		return set;
	}

	public byte[] getWrappedSecretKeyBytes(X509Certificate cert) {
		return (byte[]) wrappedKeyLookup.get(cert);
	}

	public void setSigningCert(X509Certificate cert) {
		this.signCert = cert;
	}

	public void setIVbytes(byte[] iv) {
		this.iv = iv;
	}

	public byte[] getIVbytes() {
		return this.iv;
	}

	public void setSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setCompressedSize(long compressedSize) {
		this.compressedSize = compressedSize;
	}

	public long getCompressedSize() {
		return compressedSize;
	}

	public String[] getEncryptionIDs() {
		if (!patched) {
			patch();
		}

		// The order of the returned IDs follows the Hashtable's enumeration, not the order of
		// insertion.
		Enumeration en = idToCertLookup.keys();

		String[] ids = new String[idToCertLookup.size()];
		int count = 0;
		while (en.hasMoreElements()) {
			ids[count++] = en.nextElement().toString();
		}
		return ids;
	}

	/**
	 * Removes each certificate and puts it back under the ID that KeySet.generateID now gives for
	 * it, so the keys match the stored certificates.
	 */
	private void patch() {
		Enumeration en = idToCertLookup.keys();

		X509Certificate cert = null;
		while (en.hasMoreElements()) {
			cert = (X509Certificate) idToCertLookup.remove(en.nextElement());
			idToCertLookup.put(KeySet.generateID(cert), cert);
		}
		patched = true;

	}

	public X509Certificate[] getEncryptionCertificates() {
		X509Certificate[] certs = new X509Certificate[idToCertLookup.size()];
		Enumeration en = idToCertLookup.elements();
		int count = 0;
		while (en.hasMoreElements()) {
			certs[count++] = (X509Certificate) en.nextElement();
		}

		return certs;
	}

	public String toString() {
		return filename.toString();
	}

	public String getFileName() {
		return this.filename;
	}

	public String getName() {
		return new File(this.filename).getName();
	}

	/**
	 * For an absolute name, drops everything up to and including the first separator:
	 * "/home/a.txt" gives "home/a.txt", and "C:\dir\a.txt" gives "dir\a.txt". Relative names are
	 * returned unchanged.
	 */
	public String getPath() {
		if (new File(this.filename).isAbsolute())
			return this.filename.substring(this.filename.indexOf(File.separator) + 1, this.filename.length());
		else
			return this.filename;
	}

	public int hashCode() {
		return this.filename.hashCode();
	}

	/**
	 * Compares with the other object's toString, so FaFileInfo instances sort by file name and a
	 * raw String compares directly.
	 */
	public int compareTo(Object obj) {
		String file = obj.toString();

		return this.filename.compareTo(file);
	}

	/**
	 * Both branches compare the file name with obj.toString(), so an equal String path also counts
	 * as equal; a null argument throws NullPointerException.
	 */
	public boolean equals(Object obj) {

		if (!(obj instanceof FaFileInfo)) {
			return this.filename.equals(obj.toString());
		}

		return this.filename.equals(obj.toString());

	}

}
