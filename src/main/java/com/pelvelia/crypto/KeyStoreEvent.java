package com.pelvelia.crypto;

/**
 * Type 1 a KeySet was added, 2 removed, 3 changed, 4 the store was reloaded (no KeySet).
 */
public class KeyStoreEvent
{
  private int type = 0;
  private KeySet ks = null;

  /**
   * The type is stored unchecked; for type 4 the KeySet should be null, per the list above.
   */
  public KeyStoreEvent(int type, KeySet ks) {
    this.type = type;
    this.ks = ks;
  }

  public int getType() {
    return type;
  }

  public KeySet getKeySet() {
    return ks;
  }
}
