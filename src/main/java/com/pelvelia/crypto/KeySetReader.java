package com.pelvelia.crypto;

/**
 * Offers KeySets that are already built (e.g. keys received in a message) for import.
 */
public class KeySetReader implements ImportReader {

  private KeySet[] sets = null;

  public KeySetReader(KeySet[] sets){
    this.sets = sets;
  }

  public void startImport()throws CryptoException{
  }

  public int getType(){
    return COLLECTION_TYPE;
  }

  public KeySet[] getKeySets(){
    return sets;
  }
}
