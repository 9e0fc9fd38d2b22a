/*
 * Implemented by views, such as ManagerModel, that follow a keystore.
 */
package com.pelvelia.crypto;

public interface KeyStoreListener
{
  public void keyStoreChanged(KeyStoreEvent e);
}
