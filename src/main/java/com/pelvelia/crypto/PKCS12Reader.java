/*
 * Opens a PKCS#12 file in the constructor and turns each private key entry into a KeySet when
 * startImport runs. The file's password unlocks both the file and each key. Certificate-only
 * entries are skipped. startImport closes the stream, so each reader imports once, and getKeySets
 * returns what that call collected.
 */
package com.pelvelia.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Used to import PKCS#12 (.p12, .pfx) files: private keys with their certificate chains.
 */
public class PKCS12Reader implements ImportReader {

  private InputStream in = null;
  private char[] password = null;
  private Vector keysets = new Vector();
  /**
   * Stays COLLECTION_TYPE unless an imported chain has more than one certificate.
   */
  private int importType = COLLECTION_TYPE;

  public PKCS12Reader(File f, char[] password)throws IOException{
    in = new FileInputStream(f);
    this.password = password;
  }

  /**
   * 103 when the key comes with a chain, 102 otherwise.
   */
  public int getType(){
    return importType;
  }

  public void startImport()throws CryptoException{
    try{
      KeyStore p12 = KeyStore.getInstance("PKCS12");
      // A wrong password or a damaged file throws here and ends in the CryptoException below.
      p12.load(in, password);
      in.close();

      Enumeration aliases = p12.aliases();
      while(aliases.hasMoreElements()){
        String alias = (String)aliases.nextElement();
        // Entries that hold only a certificate are skipped.
        if(!p12.isKeyEntry(alias))continue;

        Certificate[] certs = p12.getCertificateChain(alias);
        // A chain with a non-X509 certificate throws ClassCastException, which is also reported as
        // a CryptoException.
        X509Certificate[] chain = new X509Certificate[certs.length];
        for(int i = 0; i < certs.length; i++){
          chain[i] = (X509Certificate)certs[i];
        }
        PrivateKey key = (PrivateKey)p12.getKey(alias, password);
        // The alias comes from the entry's first certificate, not from the alias stored in the
        // file.
        keysets.add(new KeySet(KeySet.generateAlias(chain[0]), chain, key));
        if(chain.length > 1)importType = CHAIN_TYPE;
      }
    }catch(Exception e){
      e.printStackTrace();
      try{in.close();}catch(IOException ex){ }
      // Every failure in the loop gives this one message, and key sets added before the failure
      // stay in the list.
      throw new CryptoException("Cannot read the PKCS#12 file - check the password");
    }

    // A readable file with no key entries is still an error.
    if(keysets.size() == 0)throw new CryptoException("No keys found to import");
  }

  public KeySet[] getKeySets(){
    KeySet[] retval = new KeySet[keysets.size()];
    return (KeySet[])keysets.toArray(retval);
  }
}
