/*
 * When the main window is shown, adds the tree's mouse listener, shows and focuses the tree, then
 * starts StartupThread, which reaches Main through this listener's main field.
 */
package com.pelvelia.gui.fa;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class MainShownListener extends ComponentAdapter {

  final Main main;

  MainShownListener(Main main) {
    this.main = main;
  }

  @Override
  public void componentShown(ComponentEvent e) {
    main.tree.addMouseListener(main.new TreeMouseListener());
    main.tree.setVisible(true);
    main.tree.requestFocus();
    new StartupThread(this).start();
  }
}
