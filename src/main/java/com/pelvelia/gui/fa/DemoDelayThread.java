/*
 * Waits about 200 ms off the event thread, then queues a DemoDialogTask on the Swing event thread;
 * an interrupt only cuts the wait short.
 */
package com.pelvelia.gui.fa;

import javax.swing.SwingUtilities;

class DemoDelayThread extends Thread {

  DemoDelayThread() {}

  @Override
  public void run() {
    try {
      sleep(200L);
    } catch (Exception ex) {
    }
    SwingUtilities.invokeLater(new DemoDialogTask());
  }
}
