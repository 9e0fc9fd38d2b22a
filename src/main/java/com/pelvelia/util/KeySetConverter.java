/*
 * Writes a KeySet's private key and certificate chain to a new PKCS#12 file, under the KeySet's
 * alias.
 */
package com.pelvelia.util;

import com.pelvelia.crypto.KeySet;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

/**
 * Writes a KeySet (private key and certificate chain) as a PKCS#12 file.
 */
public class KeySetConverter
{
  private KeySet ks = null;

  public KeySetConverter(KeySet ks) {
    this.ks = ks;
  }

  public void save(File f, char[] password) throws Exception {
    KeyStore p12 = KeyStore.getInstance("PKCS12");
    // Loading from null creates an empty store, which setKeyEntry needs before it can add an
    // entry.
    p12.load(null, null);
    // One password protects both the key entry and the file, which is the form PKCS12Reader reads
    // back.
    p12.setKeyEntry(ks.getAlias(), ks.getPrivateKey(), password, ks.getCertificateChain());
    FileOutputStream fos = new FileOutputStream(f);
    try {
      p12.store(fos, password);
    }
    finally {
      // Closes the file even when store throws, though a partly written file may remain.
      fos.close();
    }
  }
}
