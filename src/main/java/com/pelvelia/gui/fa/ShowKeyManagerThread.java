/*
 * Shows the shared key manager held in the static Main.manager field.
 */
package com.pelvelia.gui.fa;

class ShowKeyManagerThread extends Thread {

  ShowKeyManagerThread() {}

  @Override
  public void run() {
    Main.manager.setVisible(true);
  }
}
