/*
 * Off the event thread, removes the archive panel from Main, pauses briefly, then queues a
 * SelectNodeThread on the event thread to select this file in the tree again.
 */
package com.pelvelia.gui.fa;

import java.io.File;

import javax.swing.SwingUtilities;

class ReopenFileThread extends Thread {
        
  final File file;
  /**
   * The action's outer field gives access to the Main window, both here and in SelectNodeThread.
   */
  final Main.MenuAction action;

  ReopenFileThread(Main.MenuAction action, File file) {
    this.action = action;
    this.file = file;
  }

  @Override
  public void run() {
    action.outer.removeSArchivePanel(); 
    try {
      sleep(100L);
    } catch (Exception ex) {
    }
    Thread.yield();
    SwingUtilities.invokeLater(new SelectNodeThread(this));
  }
}
