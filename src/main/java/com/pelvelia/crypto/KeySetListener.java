/*
 * Callbacks a KeySet makes around a rename and on its changes.
 */
package com.pelvelia.crypto;

public interface KeySetListener
{
  public void aliasChanged(KeySetAliasEvent e);

  public void renameComplete(KeySet ks);

  public void keySetChanged(KeySet ks);
}
