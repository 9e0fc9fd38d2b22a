package com.pelvelia.gui.fa;

import java.io.File;

/**
 *@Description: Once protect has been invoked this thread will start the action
 */

class ProtectThread extends Thread {

  private final File files[];

  ProtectThread(File files[]) {
    this.files = files;
  }

  /**
   * Runs Main.main.protect on this thread with the dropped files.
   */
  public void run() {
    Main.main.protect(files);
  }
}
