/*
 * Rebuilds the archive view for the current tree selection. It removes the old panel, then builds
 * an SArchivePanel from either a single archive or the secure files in the selection. The new
 * panel is placed on the right of the split pane, and the unprotect button is enabled. Each case
 * with nothing to show leaves unprotect disabled and adds no panel.
 */
package com.pelvelia.gui.fa;

import java.awt.Dimension;
import java.io.File;
import java.util.Vector;

class ShowArchiveThread extends Thread {

  private final Main main;

  ShowArchiveThread(Main main) {
    this.main = main;
  }

  @Override
  public void run() {
    main.removeSArchivePanel();
    File files[] = main.tree.getSelectedFiles();
    if (files == null) {
      main.unprotectButton.setEnabled(false);
      return;
    }
    // Only the first file decides whether the selection is an archive, and only that file is used
    // on the archive path.
    if (files[0] == null) {
      main.unprotectButton.setEnabled(false);
      return;
    }
    if (ProActions.isArchive(files[0].toString())) {
      main.addToRecentFileMenu(files[0].toString());
      main.sarchivePanel = null;
      main.sarchivePanel = new SArchivePanel(files[0]);
    } else {
      // For a selection that is not an archive, only the entries that ProActions.isFile accepts
      // are kept, and the first one kept goes to the recent menu.
      Vector v = new Vector();
      for (int i = 0; i < files.length; i++) {
        if (ProActions.isFile(files[i].toString())) {
          v.add(files[i]);
        }
      }
      if (v.size() == 0) {
        main.unprotectButton.setEnabled(false);
        return;
      }
      main.addToRecentFileMenu(v.elementAt(0).toString());

      main.sarchivePanel = null;
      main.sarchivePanel = new SArchivePanel(v);
    }
    main.sarchivePanel.setVisible(false);
    // The panel's preferred width follows the window, and the divider sits 50 pixels left of
    // centre; for example, an 800-pixel-wide window gives 800 / 2 - 50 = 350.
    int newWidth = main.getBounds().width;
    main.sarchivePanel.setPreferredSize(new Dimension(newWidth, 400));
    main.split.add(main.sarchivePanel, "right");
    main.split.setDividerLocation(main.getSize().width / 2 - 50);
    main.sarchivePanel.setVisible(true);
    main.unprotectButton.setEnabled(true);
    main.split.repaint();
  }
}
