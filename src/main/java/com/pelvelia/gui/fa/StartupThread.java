package com.pelvelia.gui.fa;

import java.io.File;

class StartupThread extends Thread {

  private final MainShownListener listener;

  StartupThread(MainShownListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    // allow Startup Window to be seen for a given period of time
    try {
      // Each pause is 100 ms; an interrupt only shortens it and is otherwise ignored.
      sleep(100L);
    } catch (Exception ex) {
    }
    // Hide Startup window
    try {
      sleep(100L);
    } catch (Exception ex) {
    }
    // Setting swindow to null after disposing makes any later pass skip this block.
    if (listener.main.swindow != null) {
      listener.main.swindow.toBack();
      listener.main.swindow.setVisible(false);
      listener.main.swindow.dispose();
      listener.main.swindow = null;
    }
    // Allow a given time before showing new Window
    try {
      sleep(100L);
    } catch (Exception ex) {
    }
    // The file named by runFile is selected only if it exists on disk; otherwise nothing is
    // selected.
    if (Main.runFile != null) {
      File file = new File(Main.runFile);
      if (file.exists()) {
        listener.main.tree.setSelectedNode(file);
      }
    }
  }
}
