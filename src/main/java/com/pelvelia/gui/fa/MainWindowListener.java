/*
 * Saves the recent file and recent archive lists to the menu file when the main window closes,
 * then ends the process; when the window opens in demo mode, it starts the delayed demo dialog.
 */
package com.pelvelia.gui.fa;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

class MainWindowListener extends WindowAdapter {

  private final Main main;

  MainWindowListener(Main main) {
    this.main = main;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    // Store recent menus
    try {
      // The parent folders are created first because FileOutputStream cannot create a file in a
      // missing directory.
      main.menuFile.getParentFile().mkdirs();
      ObjectOutputStream out = new ObjectOutputStream(
              new FileOutputStream(main.menuFile));
      // Anything that reads this file must read the two objects in this order: recent files first,
      // then recent archives.
      out.writeObject(main.recentFileList);
      out.writeObject(main.recentArchiveList);
      out.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // The exit runs even when saving fails, so a write error never keeps the window open.
    System.exit(0);
  }

  @Override
  public void windowOpened(WindowEvent e) {
    if (Main.demo) {
      new DemoDelayThread().start();
    }
  }
}
