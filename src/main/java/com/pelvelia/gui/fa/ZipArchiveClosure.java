package com.pelvelia.gui.fa;

class ZipArchiveClosure extends Thread
{
  private final ProgressDialog monitor;

  ZipArchiveClosure(ProgressDialog monitor)
  {
    this.monitor = monitor;
  }

  public void run()
  {
    monitor.setModal(true);
    monitor.setVisible(true);
  }
}
