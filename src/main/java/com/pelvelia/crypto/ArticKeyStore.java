/*
 * Keeps the application's password-encrypted key store: one lazily created shared instance holds
 * key sets in memory tables, writes them to a single encrypted object-stream file and reloads them
 * when the file monitor reports a change. Key sets are indexed four ways: by alias, by ID in both
 * directions, and by certificate subject DN. addKeySet, removeKeySet and the two rename callbacks
 * must update all four together. Adding, removing and changing key sets end in save, which
 * rewrites the whole file in a fixed field order that load reads back; load runs fixKeyStore when
 * the recorded VM version differs or the subject index cannot be read. Listeners get events with
 * codes 1 to 4, and a shutdown hook erases private keys on exit.
 */
package com.pelvelia.crypto;

import com.pelvelia.gui.common.ChainDefaultHandler;
import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.crypto.ChangePassword;
import com.pelvelia.gui.crypto.LogInDialog;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

public class ArticKeyStore
  implements KeySetListener
{
  private transient boolean active = false;
  /**
   * Constructor argument that installs the private-key-erasing shutdown hook; FIRST_USE, or any
   * other value, builds an instance without it.
   */
  private static final int REAL = 1;
  public static final int FIRST_USE = 2;
  private boolean admin = false;

  public static int CLASS_ID = 1;
  /**
   * VM version recorded in the saved file; load compares it with the running VM and rebuilds the
   * store when they differ.
   */
  public String jdk = System.getProperty("java.vm.version");
  /**
   * Written as the first int of the file and read back on load.
   */
  public int store_id = 1;

  public static final boolean LOGON = true;
  public static final boolean DONT_LOGON = false;

  public static final int DER = 1;
  public static final int PKCS7 = 2;
  public static final int PKCS12 = 3;
  public static final int CAPI = 4;

  /**
   * Held by reference, not copied; setPassword zeroes the previous array before replacing it.
   */
  private char[] password = null;
  private File location = null;

  /**
   * Primary table from alias to KeySet. ids maps ID to alias, aliasIndex maps alias to ID and
   * subjectIndex maps subject DN to alias, and all four must change together.
   */
  private Hashtable keysets = new Hashtable();
  /**
   * Pending certificate requests keyed by public key; saved with the store but kept out of the
   * alias and ID indexes.
   */
  private Hashtable csrs = new Hashtable();
  private Hashtable ids = new Hashtable();
  private SubjectIndex subjectIndex = new SubjectIndex();
  private Hashtable aliasIndex = new Hashtable();
  /**
   * Listeners are notified from a copy of this vector, so a listener may add or remove listeners
   * during a callback without disturbing the loop.
   */
  private Vector listeners = new Vector();

  /**
   * The shared instance handed out by getInstance and replaced by restore.
   */
  private static ArticKeyStore ks = null;
  private static File controlFile = new File(System.getProperty("user.home") + "/.pelvelia/fa/control.file");
  /**
   * Watches the default store file; save detaches the store for the write and reattaches it
   * afterwards.
   */
  private FileMonitor fmonitor = new FileMonitor(new File(System.getProperty("user.home") + "/.pelvelia/fa/fa.store"));

  public ArticKeyStore() {
  }

  /**
   * Only REAL installs the shutdown hook, so the instance built by isFirstUse adds no hook; the
   * message is printed either way.
   */
  public ArticKeyStore(int real) {
    System.out.println("Adding clear shutdown hook");
    if (real == REAL) {
      // In real keystores, erase all private keys when the VM is about to shutdown
      Runtime.getRuntime().addShutdownHook(new Clear(this));
    }
  }

  public ArticKeyStore(String admin) {
  }

  /**
   * Creates the shared instance once; later calls return it unchanged and ignore logon. On first
   * use a password-change dialog replaces the login. Otherwise, when logon is true, a modal login
   * runs, and a low-priority thread then verifies every key set without notifying listeners. The
   * monitor is started only on this first call.
   */
  public static ArticKeyStore getInstance(boolean logon) {
    if (ks == null) {
      ks = new ArticKeyStore(REAL);

      if (isFirstUse()) {
        JFrame f = new JFrame("Kestrel Labs");
        f.setIconImage(IconFactory.getInstance().getImage("fa_logo16.gif"));
        ChangePassword cp = new ChangePassword(ks, f);
        cp.setVisible(true);
        f.dispose();
      }
      else if (logon) {
        ks.promptForPasswordLoad(LOGON);

        Thread t = new Thread() {
          public void run() {
            try {
              // An interrupted sleep is ignored and verification still runs.
              sleep(500);
            }
            catch (Exception ex) { }

            ks.verifyAllKeySets(false);
          }
        };
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
      }
      ks.fmonitor.start();
      ks.fmonitor.addKeyStore(ks);
    }
    return ks;
  }

  /**
   * Tries to open the store file with a fixed built-in password; success means the store still
   * uses that initial password, so the caller shows the password-change dialog. Any failure,
   * including a missing file or a wrong password, returns false.
   */
  public static boolean isFirstUse() {
    ArticKeyStore ksCheck = new ArticKeyStore(FIRST_USE);
    try {
      ksCheck.setPassword("password".toCharArray());
      ksCheck.load();
      return true;
    }
    catch (Exception ex) {
      return false;
    }
  }

  public File getKeyStoreFile() {
    return location;
  }

  /**
   * Replaces the store file with the given bytes. The current file is first renamed to a .backup
   * sibling, replacing any older backup. The bytes are then written, and a new shared instance is
   * created, logged in, loaded and registered with the monitor. Listeners of this instance get the
   * reload event; the new shared instance starts with none.
   */
  public void restore(byte[] fileBytes) throws Exception {
    fmonitor.removeKeyStore();

    if (location.canWrite() == false) {
      throw new Exception("Cannot restore - cannot write to file");
    }

    if (location != null) {
      File backup = new File(location.toString() + ".backup");
      if (backup.exists()) {
        if (backup.delete() == false)
          throw new Exception("Cannot delete KeyStore backup");
      }

      if (location.renameTo(backup) == false)
        throw new Exception("Cannot create a backup of the KeyStore - this KeyStore is locked by another application");
    }

    FileOutputStream fos = new FileOutputStream(location);
    fos.write(fileBytes);
    fos.flush();
    fos.close();

    ks = new ArticKeyStore(REAL);
    ks.promptForPasswordLoad(LOGON);
    ks.load();
    notifyFileStoreChanged();
    fmonitor.addKeyStore(ks);
  }

  /**
   * Compares the lengths first, then each character; returns false when no password is held.
   */
  public boolean checkPass(char[] newPassword) {
    if (password == null)
      return false;
    if (newPassword.length != password.length) {
      return false;
    }

    for (int i = 0; i < password.length; i++) {
      if (newPassword[i] != password[i])
        return false;
    }
    return true;
  }

  /**
   * Unlike the other filters, this returns hidden sets, and the result stays in table order.
   */
  public Vector getHiddenKeySets()
  {
    Enumeration e = keysets.elements();
    Vector v = new Vector();

    while (e.hasMoreElements()) {
      KeySet ks = (KeySet)e.nextElement();
      if (ks.isHidden()) {
        v.add(ks);
      }
    }
    return v;
  }

  /**
   * CAs and intermediates that are neither CSRs nor hidden, sorted by KeySet's natural order.
   */
  public Vector getCAs()
  {
    Enumeration e = keysets.elements();
    Vector v = new Vector();

    while (e.hasMoreElements()) {
      KeySet ks = (KeySet)e.nextElement();
      if ((ks.isCSR() == false) && (ks.isHidden() == false) && (ks.isCA() || ks.isInterKeySet()))
          v.add(ks);
    }
    Collections.sort(v);
    return v;
  }

  /**
   * Sets that hold a private key, excluding CSRs and hidden sets, sorted.
   */
  public Vector getMySets()
  {
    Enumeration e = keysets.elements();
    Vector v = new Vector();

    while (e.hasMoreElements()) {
      KeySet ks = (KeySet)e.nextElement();
      if ((ks.hasPrivateKey()) && (!ks.isCSR()) && (!ks.isHidden()))
        v.add(ks);
    }
    Collections.sort(v);
    return v;
  }

  /**
   * Every visible non-CSR set that is not a CA or an intermediate and holds no private key,
   * sorted.
   */
  public Vector getRecepientKeys() {
    Enumeration e = keysets.elements();
    Vector v = new Vector();

    while (e.hasMoreElements()) {
      KeySet ks = (KeySet)e.nextElement();
      if (ks.isHidden()) {
          continue;
      }
      if (ks.isCSR())
          continue;
      if (ks.isInterKeySet())
          continue;
      if (ks.hasPrivateKey())
          continue;
      if (ks.isCA())
          continue;
      v.add(ks);
    }
    Collections.sort(v);
    return v;
  }

  /**
   * Visible non-CSR sets whose own validity or chain validity flag is false, unsorted; the flags
   * are whatever the last verification set or fixKeyStore reset.
   */
  public Vector getFailedKeySets() {
    System.out.println("\nCalling get failed sets");
    Enumeration k = keysets.elements();
    Vector v = new Vector();

    while (k.hasMoreElements()) {
      KeySet ks = (KeySet)k.nextElement();
      if (ks.isCSR())
          continue;
      if (ks.isHidden())
          continue;

      if ((ks.isValid() == false) || (ks.isValidChain() == false))
       v.add(ks);
    }
    return v;
  }


  /**
   * Shows the login dialog modally, so the call blocks until it closes; callers check the password
   * again afterwards because the dialog can close without setting one.
   */
  private LogInDialog promptForPasswordLoad(boolean load) {
    LogInDialog ld = new LogInDialog(this,load);
    ld.setTitle("Keystore Login");
    ld.setModal(true);
    ld.show();
    return ld;
  }

  /**
   * Matches only by public key against getCAs, so a certificate counts as a CA when any visible CA
   * or intermediate set carries the same key.
   */
  public boolean isCA(X509Certificate c) {
    PublicKey pk = c.getPublicKey();

    Enumeration enm = getCAs().elements();

    while (enm.hasMoreElements()) {
      KeySet ks = (KeySet)enm.nextElement();
      if (pk.equals(ks.getCertificate().getPublicKey())) {
        return true;
      }
    }
    return false;
  }

  /**
   * First half of a rename. If the new alias is taken, a duplicate-alias exception is placed on
   * the event. Otherwise the set is unindexed under its old alias so that renameComplete can add
   * it back under the new one. Sets that are not in the store are ignored.
   */
  public void aliasChanged(KeySetAliasEvent event)
  {
    if (containsID(event.getKeySet().getID()) == false)
      return;

    String newAlias = event.getNewAlias();

    if (containsAlias(newAlias)) {
      ASkeyStoreException ex = new ASkeyStoreException("Alias Exists");
      ex.setError(ASkeyStoreException.DUPLICATE_ALIAS);
      event.setException(ex);
      return;
    }

    KeySet ks = event.getKeySet();
    if (containsID(ks.getID()) == false) {
      return;
    }

    ks.removeKeySetListener(this);
    keysets.remove(ks.getAlias());
    ids.remove(ks.getID());
    aliasIndex.remove(ks.getAlias());
    subjectIndex.remove(ks.getCertificate().getSubjectDN().getName(), ks.getAlias());
    event.getKeySet().addKeySetListener(this);
  }

  /**
   * Second half of a rename: re-indexes and saves through addKeySet without an added event, then
   * sends a changed event. Add failures are only printed, so the changed event is sent even if
   * re-adding failed.
   */
  public void renameComplete(KeySet ks)
  {
    try {
      addKeySet(ks, false);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    notifyListenersKeySetChanged(ks);
  }

  /**
   * Duplicates are ignored, so each listener is called once per event.
   */
  public void addKeyStoreListener(KeyStoreListener l)
  {
    if (listeners.contains(l))
      return;
    listeners.add(l);
  }

  public void removeKeyStoreListner(KeyStoreListener l)
  {
    listeners.remove(l);
  }

  /**
   * Hidden sets never produce events. Code 1 means added; the remove and change methods send 2 and
   * 3.
   */
  public void notifyListenersKeySetAdded(KeySet ks)
  {
    if (ks.isHidden())
      return;

    /* For Thread safety a clone is made of the vector */
    Vector v = (Vector)listeners.clone();
    for (int i = 0; i < v.size(); i++) {
      KeyStoreListener l = (KeyStoreListener)v.elementAt(i);
      if (l != null)
        l.keyStoreChanged(new KeyStoreEvent(1, ks));
    }
  }

  public void notifyListenersKeySetRemoved(KeySet ks)
  {
    if (ks.isHidden())
      return;

    Enumeration e = ((Vector)listeners.clone()).elements();
    while (e.hasMoreElements()) {
      KeyStoreListener l = (KeyStoreListener)e.nextElement();
      if (l != null)
        l.keyStoreChanged(new KeyStoreEvent(2, ks));
    }
  }

  public void notifyListenersKeySetChanged(KeySet ks)
  {
    if (ks.isHidden())
      return;

    /* For Thread safety a clone is made of the vector */
    Vector v = (Vector)listeners.clone();
    for (int i = 0; i < v.size(); i++) {
      KeyStoreListener l = (KeyStoreListener)v.elementAt(i);
      if (l != null)
        l.keyStoreChanged(new KeyStoreEvent(3, ks) );
    }
  }

  /**
   * Sent with code 4 and no key set after a reload, restore, import or notifying verification
   * pass.
   */
  public void notifyFileStoreChanged()
  {
    System.out.println("KeyStore notifying that a keystore has been changed");
    Vector v = (Vector)listeners.clone();
    for (int i = 0; i < v.size(); i++) {
      KeyStoreListener l = (KeyStoreListener)v.elementAt(i);
      if (l != null)
        l.keyStoreChanged(new KeyStoreEvent(4,null) );
    }
  }

  /**
   * Hashtable.contains tests values, so this asks whether this exact KeySet object is stored, and
   * changes to unstored sets are ignored. A stored change rewrites the whole file before listeners
   * hear of it; a save failure is printed and the event is skipped.
   */
  public void keySetChanged(KeySet ks) {
    if (keysets.contains(ks) == false)
      return;
    try {
      save();
      notifyListenersKeySetChanged(ks);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns null without touching the store when the alias is unknown; otherwise removeKeySet may
   * still throw.
   */
  public KeySet removeKeySetByAlias(String alias) throws Exception
  {
    KeySet ks = getKeySet(alias);
    if (ks == null)
      return null;
    removeKeySet(ks);
    return ks;
  }

  public KeySet removeKeySetByID(String id) throws Exception
  {
    KeySet ks = getKeySetByID(id);
    if (ks == null)
      return null;
    removeKeySet(ks);
    return ks;
  }

  /**
   * Zeroing the old array also clears it for any caller still holding it.
   */
  public void setPassword(char[] p) {
    if (password != null)
      destroyPassword();
    password = p;
  }

  private void destroyPassword() {
    for (int i = 0; i < password.length; i++)
      password[i] = 0;
  }

  public void setStoreLocation(File l) {
    location = l;
  }

  public KeySet getCsr(PublicKey pk)
  {
    return (KeySet)csrs.get(pk);
  }

  public void removeCsr(PublicKey pk)
  {
    csrs.remove(pk);
  }

  /**
   * Linear scan that compares only sets flagged as CSRs, returning the first whose public key
   * equals pk, or null.
   */
  public KeySet getKeySet(PublicKey pk) {
    Enumeration e = keysets.elements();

    while (e.hasMoreElements()) {
      KeySet ks = (KeySet)e.nextElement();
      if (ks.isCSR() == false)
        continue;
      if (pk.equals(ks.getPublicKey()))
        return ks;
    }

    return null;
  }

  public boolean containsID(String id)
  {
    return ids.containsKey(id);
  }

  public boolean containsAlias(String a)
  {
    return keysets.containsKey(a);
  }

  /**
   * Replaces any earlier CSR with the same public key; nothing is written until the next save.
   */
  public void addCsrKeySet(KeySet ks)
  {
    csrs.put(ks.getPublicKey(), ks);
  }

  /**
   * Rejects a null alias, a taken alias or a taken ID before touching any table, so a failed check
   * leaves the store unchanged. After all four tables are filled the file is saved. A save failure
   * is rethrown, but the set stays indexed in memory.
   */
  public void addKeySet(KeySet ks, boolean notify) throws ASkeyStoreException
  {
    if (ks.getAlias() == null) {
      ASkeyStoreException ex = new ASkeyStoreException("Keyset alias is not set");
      ex.setError(ASkeyStoreException.ALIAS_NULL);
      throw ex;
    }

    if (containsAlias(ks.getAlias())) {
      ASkeyStoreException ex = new ASkeyStoreException("KeyStore already contains this alias");
      ex.setError(ASkeyStoreException.DUPLICATE_ALIAS);
      throw ex;
    }

    if (containsID(ks.getID())) {
      ASkeyStoreException ex = new ASkeyStoreException("KeyStore already contains this id");
      ex.setError(ASkeyStoreException.DUPLICATE_ID);
      throw ex;
    }

    aliasIndex.put(ks.getAlias(), ks.getID());
    ids.put(ks.getID(), ks.getAlias());
    keysets.put(ks.getAlias(), ks);
    subjectIndex.put(ks.getCertificate().getSubjectDN().getName(), ks.getAlias());
    ks.addKeySetListener(this);

    try {
      save();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new ASkeyStoreException(ex.getMessage(), ex);
    }
    if (notify)
      notifyListenersKeySetAdded(ks);
  }

  /**
   * Sets marked as the company key can be removed only when admin is true. A set whose ID is not
   * stored is returned unchanged, with no save and no event. Otherwise the set leaves all four
   * tables and the file is saved; the removed event follows only a successful save.
   */
  public KeySet removeKeySet(KeySet ks) throws Exception
  {
    if (ks.isCompanyKey() && (admin == false))
      throw new Exception("Kestrel Labs Root Key");

    if (containsID(ks.getID()) == false)
      return ks;

    ks.removeKeySetListener(this);
    keysets.remove(ks.getAlias());
    ids.remove(ks.getID());
    aliasIndex.remove(ks.getAlias());
    subjectIndex.remove(ks.getCertificate().getSubjectDN().getName(), ks.getAlias());
    try {
      save();
      notifyListenersKeySetRemoved(ks);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
    return ks;
  }

  public KeySet getKeySet(String alias)
  {
    KeySet ks = (KeySet)keysets.get(alias);
    return ks;
  }

  /**
   * Resolves the ID to an alias through ids, then the alias to a KeySet; null at either step gives
   * null.
   */
  public KeySet getKeySetByID(String id) {
    if (id == null)
      return null;
    String s = getAlias(id);

    if (s != null)
      return getKeySet(s);
    return null;
  }

  public String getAlias(String id)
  {
    if (id == null)
      return null;
    return (String)ids.get(id);
  }

  /**
   * Reads aliasIndex, the reverse of ids.
   */
  public String getID(String alias) 
  {
    if (aliasIndex.containsKey(alias))
      return (String)aliasIndex.get(alias);
    return null;
  }

  /**
   * Never returns null: an unknown DN gives an empty array, and a DN shared by several sets gives
   * all their aliases in insertion order.
   */
  public String[] getAliasByDN(String dn)
  {
    String[] array = new String[0];
    if (subjectIndex.containsKey(dn)) {
      Object[] o = subjectIndex.get(dn);
      array = new String[o.length];

      for (int i = 0; i < o.length; i++) {
        array[i] = (String)o[i];
      }
    }
    return array;
  }

  /**
   * These enumerate the current tables; load and fixKeyStore swap in new tables, and an
   * enumeration taken earlier stays on the old ones.
   */
  public Enumeration getAliases()
  {
    return keysets.keys();
  }

  public Enumeration getIDs()
  {
    return ids.keys();
  }

  public Enumeration getSubjectDNs()
  {
    return subjectIndex.keys();
  }

  /**
   * Reloads from disk and then sends the code 4 event; errors are printed, not thrown, and no
   * event is sent for them.
   */
  public void fileChanged()
  {
    System.out.println("The keystore file has changed ......................... ");
    try {
      load();
      notifyFileStoreChanged();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Rewrites the whole file on every call, using the default file under the user's home and
   * creating its folders when no location is set. Fields are written as store_id, jdk, ids,
   * keysets, aliasIndex, subjectIndex, csrs, and load reads them in that order, so changing the
   * order breaks existing files. The monitor is reattached only after a successful write.
   */
  synchronized public void save() throws Exception {

    try {
      fmonitor.removeKeyStore();
      FileOutputStream fos;

      if (password == null)
        ks.promptForPasswordLoad(LOGON);

      if (location == null)
        setStoreLocation(new File(System.getProperty("user.home") + "/.pelvelia/fa/fa.store"));

      if (password == null)
        throw new CryptoException("Password not set");
      if (location == null)
        throw new CryptoException("File location of store not set");

      location.getParentFile().mkdirs();
      fos = new FileOutputStream(location);
      // Everything written through this stream is encrypted with the current password by PBEutil;
      // closing the stream completes the file.
      ObjectOutputStream o = PBEutil.getInstance(password).getEncryptObjectOutStream(fos);
      o.writeInt(store_id);
      o.writeObject(jdk);
      o.writeObject(ids);
      o.writeObject(keysets);
      o.writeObject(aliasIndex);
      o.writeObject(subjectIndex);
      o.writeObject(csrs);
      o.close();

      System.out.println("\n[KeyStore] Saved keystore - " + location);
      fmonitor.addKeyStore(this);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new Exception(ex.getMessage());
    }
  }

  public boolean locationSet()
  {
    if (location == null)
      return false;
    return true;
  }

  /**
   * Prompts for a password when none is set and falls back to the default location. A stream that
   * cannot be opened with the password is reported as an incorrect password. Fields are read in
   * save's order. A missing header, an unreadable subject index or a missing CSR table is
   * tolerated, but a failed read of ids or keysets fails the whole load as an invalid store.
   */
  synchronized public void load() throws Exception {
    boolean rebuild = false;

    /* Obtain the password and location  if they have not been set yet */
    if (password == null)
      promptForPasswordLoad(DONT_LOGON);

    if (password == null)
      throw new Exception("Please enter a password");

    if (location == null)
      setStoreLocation(new File(System.getProperty("user.home") + "/.pelvelia/fa/fa.store"));

    if (!location.exists())
      throw new Exception("KeyStore does not exist");

    FileInputStream fis = new FileInputStream(location);
    ObjectInputStream o = null;

    try {
      o = PBEutil.getInstance(password).getDecryptObjectInStream(fis);
    }
    catch (Exception ex) {
      throw new CryptoException("Incorrect Password");
    }

    try {

      try {
        // A failure here is printed and reading goes on with ids; store_id and jdk keep their
        // previous values.
        store_id = o.readInt();
        jdk = (String)o.readObject();
        System.out.println("\n============================================");
        System.out.println("The keystore id is: " + store_id);
        System.out.println("The JDK is: " + jdk);
        System.out.println("============================================");
      }
      catch (Exception ex) {
        if (ex instanceof EOFException) {
          // First version of the KeyStore
        }
        ex.printStackTrace();
      }

      ids = (Hashtable)o.readObject();
      keysets = (Hashtable)o.readObject();

      try {
        aliasIndex = (Hashtable)o.readObject();
        subjectIndex = (SubjectIndex)o.readObject();
      }
      catch (Exception ex) {
        System.out.println("\n----------------------------");
        System.out.println("Rebuilding the subject index");
        System.out.println("----------------------------");
        // The Subject Index will have been saved out the incorrect byte code and
        // must be rebuilt by iterating through all of the keysets
        rebuild = true;
        try {
          fis.close();
        }
        catch (Exception ex1) { /* assume can't close */ }
      }

      try {
        // When the CSR table cannot be read, an empty table is used instead.
        csrs = (Hashtable)o.readObject();
      }
      catch (Exception ex) {
        csrs = new Hashtable();
        try {
          fis.close();
        }
        catch (Exception ex1) { /* assume can't close */ }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      try {
        fis.close();
      }
      catch (Exception ex1) { /* assume can't close */ }
      throw new Exception("Invalid Key Store");
    }

    try {
      fis.close();
    }
    catch (Exception ex1) { /* assume can't close */ }

    // The loaded key sets are new objects, so the store must register itself as their listener
    // again.
    Enumeration enm = keysets.elements();
    while (enm.hasMoreElements()) {
      KeySet ks = (KeySet)enm.nextElement();
      ks.addKeySetListener(this);
    }

    // A VM version change or a failed index read runs fixKeyStore, which rebuilds every index and
    // saves. With the same VM and intact indexes, nothing is rewritten.
    if (System.getProperty("java.vm.version").equals(jdk) && !rebuild) {
      System.out.println("\nThe same JDK");
    }
    else {
      if (rebuild)
          fixKeyStore();
      else 
          fixKeyStore();
    }

    System.out.println("\n[KeyStore] loaded and verified");
  }

  /**
   * Uses one chain verifier for all sets and a fresh handler for each, passing notify on to every
   * handler; with notify true, one reload event follows the whole pass.
   */
  public void verifyAllKeySets(boolean notify)
  {
    System.out.println("Verifying key sets ..................");
    Enumeration enm = keysets.elements();
    CertificateChainVerifier ccv = new CertificateChainVerifier(this);

    while (enm.hasMoreElements()) {
      KeySet ks = (KeySet)enm.nextElement();
      ChainDefaultHandler cdh = new ChainDefaultHandler(ks, this);
      cdh.setNotifyObservers(notify);
      ccv.verify(ks, cdh);
    }
    if (notify)
        notifyFileStoreChanged();
  }

  /**
   * Finds candidate issuers by the certificate's issuer DN and returns the first whose public key
   * verifies its signature. Candidates that fail are printed and skipped; returns null when no set
   * shares the DN or none verifies.
   */
  public KeySet isSignedByCertInStore(X509Certificate c) {
    String[] dns = getAliasByDN(c.getIssuerDN().getName());

    if (dns.length == 0) {
      return null;
    }

    for (int i = 0; i < dns.length; i++) {
      KeySet ks = getKeySet(dns[i]);

      if (ks != null) {
        try {
          c.verify(ks.getPublicKey());
          return ks;
        }
        catch (Exception ex) { ex.printStackTrace(); }
      }
    }
    return null;
  }

  /**
   * Clears memory only: the old key sets keep this store as a listener, and nothing is saved.
   */
  public void removeAll() {
    keysets = new Hashtable();
    csrs = new Hashtable();
    ids = new Hashtable();
    subjectIndex = new SubjectIndex();
    aliasIndex = new Hashtable();
  }

  /**
   * Shutdown hook for REAL instances: stops and detaches the file monitor, then erases the private
   * key of every stored set.
   */
  static class Clear
    extends Thread
  {
    private final ArticKeyStore keyStore;

    Clear(ArticKeyStore store) {
      keyStore = store;
    }

    public void run()
    {
      System.out.println("Running clear .... ");
      keyStore.fmonitor.stopMonitor();
      keyStore.fmonitor.removeKeyStore();

      Enumeration e = keyStore.keysets.elements();
      while (e.hasMoreElements()) {
        KeySet ks = (KeySet)e.nextElement();
        ks.erasePrivateKey();
      }
    }
  }

  /**
   * Multimap kept as two parallel vectors, where index i of keys pairs with index i of values. A
   * DN may appear many times, and put never checks for a repeated DN-alias pair.
   */
  private static class SubjectIndex
    implements Serializable
  {
    /**
     * Fixed value, so a saved index is matched to this class by this number rather than a computed
     * one.
     */
    private static final long serialVersionUID = 123456789L;
    private Vector keys = new Vector();
    private Vector values = new Vector();

    public void put(Object key, Object value)
    {
      keys.add(key);
      values.add(value);
    }

    /**
     * Scans every key and collects the values at matching positions, so each lookup takes time
     * linear in the index size.
     */
    public Object[] get(Object key)
    {
      Vector v = new Vector();
      Enumeration e = keys.elements();

      int index = 0;
      while (e.hasMoreElements()) {
        Object o = e.nextElement();
        if (key.equals(o))
          v.add(values.elementAt(index));
        index++;
      }

      return v.toArray(new Object[v.size()]);
    }

    public Enumeration keys()
    {
      return keys.elements();
    }

    public Enumeration getValues()
    {
      return values.elements();
    }

    /**
     * Removes only the first entry that matches both key and value, keeping the vectors aligned; a
     * missing pair is ignored.
     */
    public void remove(Object key, Object value)
    {
      for (int i = 0; i < keys.size(); i++) {
        if (key.equals(keys.elementAt(i))) {
          if (value.equals(values.elementAt(i))) {
            keys.removeElementAt(i);
            values.removeElementAt(i);
            break;
          }
        }
      }
    }

    public boolean containsKey(Object key)
    {
      return keys.contains(key);
    }

  }

  /**
   * Imports certificates from a PKCS#7 file. Self-signed ones become CAs; others are kept only
   * when a set already in the store signs them, and they become intermediates. Each accepted
   * certificate must be currently valid and is given a free alias; rejects are printed. Issuers
   * are searched as the loop runs, so an intermediate listed before its root in the same file is
   * skipped. Each added set is saved, one reload event follows, and the return value counts the
   * sets added.
   */
  public int loadCAs(File loadFile) throws Exception {
    PKCS7Reader pkcs7 = new PKCS7Reader(loadFile, this);
    pkcs7.startImport();
    KeySet[] ksArray = pkcs7.getKeySets();

    int import_cnt = 0;

    for (int i = 0; i < ksArray.length; i++) {
      KeySet ks = ksArray[i];
      if (ks.isSelfSigned()) {
        ks.setCA(true, false);
        checkAlias(ks);

        try {
          ks.getCertificate().checkValidity();
          addKeySet(ks, false);
          import_cnt++;
        }
        catch (Exception ex) {
          System.out.println("\nCould not add: " + ks.getID());
        }
      }
      else {
        /* The certificate is not self signed - check if part of our trusted store*/
        KeySet issuer = isSignedByCertInStore( ks.getCertificate());
        if (issuer != null) {
          checkAlias(ks);
          try {
            ks.getCertificate().checkValidity();
            ks.setInterKeySet(true);
            addKeySet(ks, false);
            import_cnt++;
          }
          catch (Exception ex) {
            System.out.println("\nCould not add: " + ks.getID());
          }
        }
      }
    }
    notifyFileStoreChanged();
    return import_cnt;
  }

  /**
   * Appends " - 1", " - 2" and so on to the original alias until it is free. For example, if
   * "Root" and "Root - 1" are taken, the set becomes "Root - 2".
   */
  private void checkAlias(KeySet ks)
  {
    int cnt = 1;
    String origAlias = ks.getAlias();
    while (containsAlias(ks.getAlias())) {
      try {
        ks.rename(origAlias + " - " + cnt);
      }
      catch (Exception ex) {
        ex.getMessage();
      }
      cnt++;
    }
  }

  /**
   * Takes only the first key set from the PKCS#12 file, marks it as a CA, erases its private key,
   * and sets fixed notes and a fixed alias. It is then added and saved, with no event.
   */
  void loadP12File(File loadFile, char[] password) throws Exception {
    PKCS12Reader p12Reader = new PKCS12Reader(loadFile, password);

    p12Reader.startImport();
    KeySet ks = p12Reader.getKeySets()[0];
    ks.setCA(true, false);
    ks.erasePrivateKey();
    ks.setNotes("Kestrel Labs root key\n\nThis key cannot be deleted");
    ks.rename("Kestrel Labs Root Key");
    addKeySet(ks, false);
  }

  /**
   * Resets each set's ID and validity flags, empties all tables and re-adds every set without a
   * save per set. It then records the running VM version and saves once. A duplicate alias or ID
   * during re-adding throws midway, leaving the tables partly filled and unsaved.
   */
  public void fixKeyStore() throws Exception {
    fmonitor.removeKeyStore();

    System.out.println("\n-------------------------------------------");
    System.out.println("Rebuilding the Keystore");
    System.out.println("-------------------------------------------");

    // The ID and validity state of each KeySet is reset
    Vector fixedKeySets = new Vector();
    Enumeration e = keysets.elements();
    while (e.hasMoreElements()) {
      KeySet ks = (KeySet)e.nextElement();
      ks.resetID();
      ks.setChainFailMessage("");
      ks.setFailMessage("");
      // Validity is reset to true, so failures show again only after the next verification pass.
      ks.setValid(true, false);
      ks.setValidChain(true, false);
      fixedKeySets.add(ks);
    }

    // All the KeySets are removed from the KS and re-added
    removeAll();
    Enumeration e2 = fixedKeySets.elements();
    while (e2.hasMoreElements()) {
      addFixedKeySet((KeySet)e2.nextElement());
    }

    jdk = System.getProperty("java.vm.version");
    // KeyStore is saved to disk
    save();
  }

  /**
   * Same checks and indexing as addKeySet but with no save and no added event, so fixKeyStore can
   * save once at the end.
   */
  private void addFixedKeySet(KeySet ks) throws Exception {
    if (ks.getAlias() == null) {
      ASkeyStoreException ex = new ASkeyStoreException("Keyset alias is not set");
      ex.setError(ASkeyStoreException.ALIAS_NULL);
      throw ex;
    }

    if (containsAlias(ks.getAlias())) {
      ASkeyStoreException ex = new ASkeyStoreException("KeyStore already contains this alias");
      ex.setError(ASkeyStoreException.DUPLICATE_ALIAS);
      throw ex;
    }

    if (containsID(ks.getID())) {
      ASkeyStoreException ex = new ASkeyStoreException("KeyStore already contains this id");
      ex.setError(ASkeyStoreException.DUPLICATE_ID);
      throw ex;
    }

    aliasIndex.put(ks.getAlias(), ks.getID());
    ids.put(ks.getID(), ks.getAlias());
    keysets.put(ks.getAlias(), ks);
    subjectIndex.put(ks.getCertificate().getSubjectDN().getName(), ks.getAlias());
    ks.addKeySetListener(this);
  }
}
