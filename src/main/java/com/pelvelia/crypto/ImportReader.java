/*
 * Contract for certificate import readers: startImport does the reading, after which getType
 * reports one of the four type codes and getKeySets returns the results.
 */
package com.pelvelia.crypto;

public interface ImportReader{
   public final static int COLLECTION_TYPE=102;
   public final static int CHAIN_TYPE=103;
   public final static int ARTIC_TYPE_CHAIN=104;
   public final static int ARTIC_TYPE_SINGLE=105;
   
   public void startImport()throws CryptoException;
   public int getType();
   public KeySet[] getKeySets();

}
