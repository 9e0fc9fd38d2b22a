/*
 * Shows the given ProgressDialog modally; run blocks until it closes.
 */
package com.pelvelia.gui.fa;

class ShowProgressThread extends Thread
{
  private final ProgressDialog monitor;

  ShowProgressThread(ProgressDialog monitor)
  {
    this.monitor = monitor;
  }

  public void run()
  {
    monitor.setModal(true);
    monitor.setVisible(true);
  }
}
