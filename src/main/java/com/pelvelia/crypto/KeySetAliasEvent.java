package com.pelvelia.crypto;

/**
 * Sent to the listeners of a KeySet before it is renamed; a listener
 * that refuses the new alias sets an exception.
 */
public class KeySetAliasEvent
{
  private KeySet ks = null;
  private String newAlias = null;
  private ASkeyStoreException exception = null;

  public KeySetAliasEvent(KeySet ks, String newAlias) {
    this.ks = ks;
    this.newAlias = newAlias;
  }

  public KeySet getKeySet() {
    return ks;
  }

  public String getNewAlias() {
    return newAlias;
  }

  public void setException(ASkeyStoreException ex) {
    exception = ex;
  }

  public ASkeyStoreException getException() {
    return exception;
  }
}
