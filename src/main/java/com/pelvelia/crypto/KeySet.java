/*
 * Holds a certificate chain, leaf first and root last, with an optional private key, an alias, an
 * id derived from the leaf, and status flags and messages. Changes are pushed to registered
 * KeySetListeners: a rename asks every listener first and then tells them it is done, and setters
 * called with notify, plus setNotes, send keySetChanged. A listener that is an ArticKeyStore is
 * also remembered as the owning store. Listeners and the store are transient, so serialization,
 * which cloneKeySet uses for its copy, drops them.
 */
package com.pelvelia.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * A certificate chain (leaf first, root last) with an optional private key,
 * as it is held in the ArticKeyStore.
 */
public class KeySet
  implements Serializable, Comparable
{
  private static final long serialVersionUID = 1L;

  /**
   * Set from the constructor argument and changed only by rename; compareTo assumes it is not
   * null.
   */
  private String alias = null;
  /**
   * Made from the leaf at construction and not updated by repair; call resetID after the chain
   * changes.
   */
  private String id = null;
  private X509Certificate[] chain = null;
  private PrivateKey privateKey = null;

  private boolean ca = false;
  private boolean interKeySet = false;
  private boolean csr = false;
  private boolean hidden = false;
  private boolean protectSet = false;
  private boolean decryptSet = false;

  private boolean valid = true;
  private boolean validChain = true;
  private String failMessage = "";
  private String chainFailMessage = "";
  private String notes = "";

  /**
   * Created on the first addKeySetListener; getListeners copes with null, which is also the state
   * after deserialization.
   */
  private transient Vector listeners = null;
  private transient ArticKeyStore keyStore = null;

  public KeySet(X509Certificate cert) {
    this(new X509Certificate[] {cert});
  }

  public KeySet(X509Certificate cert, boolean b) {
    this(new X509Certificate[] {cert});
  }

  /**
   * The chain must hold at least one certificate, since chain[0] is read here and by generateID;
   * an empty array throws ArrayIndexOutOfBoundsException.
   */
  public KeySet(X509Certificate[] chain) {
    this(generateAlias(chain[0]), chain, null);
  }

  public KeySet(String alias, X509Certificate[] chain, PrivateKey key) {
    this.alias = alias;
    this.chain = chain;
    this.privateKey = key;
    this.id = generateID(chain[0]);
  }

  /**
   * The id is a checksum of the certificate followed by its subject.
   */
  public static String generateID(X509Certificate cert) {
    // The id is the CRC32 value of the DER encoding, a dash, then the subject name; a checksum of
    // 305419896 with subject "CN=Test" gives "305419896-CN=Test".
    CRC32 crc = new CRC32();
    try {
      crc.update(cert.getEncoded());
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return crc.getValue() + "-" + cert.getSubjectDN().getName();
  }

  public static String generateAlias(X509Certificate cert) {
    return new DN(cert.getSubjectDN()).getDisplayName();
  }

  public String getID() {
    return id;
  }

  public void resetID() {
    id = generateID(getCertificate());
  }

  public String getAlias() {
    return alias;
  }

  public String toString() {
    return alias;
  }

  public int compareTo(Object o) {
    // Orders key sets by alias; an argument that is not a KeySet throws ClassCastException.
    return alias.compareTo(((KeySet)o).getAlias());
  }

  public void rename(String newAlias) throws ASkeyStoreException {
    KeySetAliasEvent event = new KeySetAliasEvent(this, newAlias);
    // A copy is walked, so listeners that add or remove themselves do not upset the loop; every
    // listener is called even after one has set an exception, and a later setException replaces an
    // earlier one.
    Vector v = getListeners();
    for (int i = 0; i < v.size(); i++)
      ((KeySetListener)v.elementAt(i)).aliasChanged(event);

    // A refused rename leaves the alias unchanged and no renameComplete is sent.
    if (event.getException() != null)
      throw event.getException();

    alias = newAlias;
    // A fresh copy is taken because the first pass may have changed the listener list.
    v = getListeners();
    for (int i = 0; i < v.size(); i++)
      ((KeySetListener)v.elementAt(i)).renameComplete(this);
  }

  public X509Certificate getCertificate() {
    return chain[0];
  }

  public X509Certificate[] getCertificateChain() {
    return chain;
  }

  public X509Certificate getRootCertificate() {
    return chain[chain.length - 1];
  }

  public boolean isSelfSigned() {
    return isSelfSigned(getCertificate());
  }

  public boolean isCompleteChain() {
    return isSelfSigned(getRootCertificate());
  }

  private static boolean isSelfSigned(X509Certificate cert) {
    // Self-signed needs both matching issuer and subject names and a signature that verifies with
    // the certificate's own public key; any verification exception counts as not self-signed.
    if (cert.getIssuerDN().equals(cert.getSubjectDN())) {
      try {
        cert.verify(cert.getPublicKey());
        return true;
      }
      catch (Exception ex) {
        return false;
      }
    }
    return false;
  }

  public void repair(X509Certificate[] chain) {
    this.chain = chain;
  }

  public PublicKey getPublicKey() {
    return getCertificate().getPublicKey();
  }

  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  public boolean hasPrivateKey() {
    return privateKey != null;
  }

  /* Listeners are not told: the store must not save a key set without its key */
  public void erasePrivateKey() {
    privateKey = null;
  }

  public boolean isCA() {
    return ca;
  }

  public void setCA(boolean ca, boolean notify) {
    this.ca = ca;
    if (notify)
      notifyListeners();
  }

  public boolean isInterKeySet() {
    return interKeySet;
  }

  public void setInterKeySet(boolean b) {
    interKeySet = b;
  }

  public boolean isCSR() {
    return csr;
  }

  public boolean isHidden() {
    return hidden;
  }

  public boolean isCompanyKey() {
    return "Kestrel Labs Root Key".equals(alias);
  }

  public boolean isProtectOnly() {
    return protectSet;
  }

  public void setProtectSet(boolean b, boolean notify) {
    protectSet = b;
    if (notify)
      notifyListeners();
  }

  public void setDecryptSet(boolean b, boolean notify) {
    decryptSet = b;
    if (notify)
      notifyListeners();
  }

  public boolean isValid() {
    return valid;
  }

  public void setValid(boolean b, boolean notify) {
    valid = b;
    if (notify)
      notifyListeners();
  }

  public boolean isValidChain() {
    return validChain;
  }

  public void setValidChain(boolean b, boolean notify) {
    validChain = b;
    if (notify)
      notifyListeners();
  }

  public String getFailMessage() {
    return failMessage;
  }

  public void setFailMessage(String s) {
    failMessage = s;
  }

  public String getChainFailMessage() {
    return chainFailMessage;
  }

  public void setChainFailMessage(String s) {
    chainFailMessage = s;
  }

  /**
   * setNotes accepts null, so null is read back as an empty string.
   */
  public String getNotes() {
    if (notes == null)
      return "";
    return notes;
  }

  public void setNotes(String s) {
    notes = s;
    notifyListeners();
  }

  public ArticKeyStore getKeyStore() {
    return keyStore;
  }

  public void addKeySetListener(KeySetListener l) {
    if (listeners == null)
      listeners = new Vector();
    // Adding the same listener twice has no effect; when several ArticKeyStore listeners are
    // added, the last one becomes the key store.
    if (listeners.contains(l))
      return;
    listeners.add(l);
    if (l instanceof ArticKeyStore)
      keyStore = (ArticKeyStore)l;
  }

  public void removeKeySetListener(KeySetListener l) {
    if (listeners != null)
      listeners.remove(l);
    // The key store reference is cleared only when the very listener removed is that store.
    if (l == keyStore)
      keyStore = null;
  }

  /* For thread safety, and as listeners remove themselves, a copy is returned */
  private Vector getListeners() {
    if (listeners == null)
      return new Vector();
    return (Vector)listeners.clone();
  }

  private void notifyListeners() {
    Vector v = getListeners();
    for (int i = 0; i < v.size(); i++)
      ((KeySetListener)v.elementAt(i)).keySetChanged(this);
  }

  /**
   * A deep copy, without listeners and without a key store.
   */
  public KeySet cloneKeySet() throws Exception {
    // Every non-transient field, the certificates and the private key included, goes through Java
    // serialization, so the copy shares no objects with this one; a field that cannot be
    // serialized makes this throw.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream o = new ObjectOutputStream(baos);
    o.writeObject(this);
    o.close();
    ObjectInputStream i = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
    return (KeySet)i.readObject();
  }
}
