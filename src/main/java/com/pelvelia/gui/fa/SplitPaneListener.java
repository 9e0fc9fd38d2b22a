/*
 * Keeps the protect and unprotect buttons in step with the right side of the main split pane. When
 * an SArchivePanel is added, unprotect is enabled and protect is disabled. When any component is
 * removed, the selected tree node decides the button states again.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.gui.filechooser.FileInfo;

import java.awt.Component;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;

import javax.swing.tree.TreePath;

class SplitPaneListener extends ContainerAdapter {

  private final Main main;

  SplitPaneListener(Main main) {

    this.main = main;
  }

  @Override
  public void componentRemoved(ContainerEvent e) {
    TreePath path = main.tree.getSelectionPath();
    if (path == null) {
      return;
    }
    // Check if the selection is a file
    Object last = path.getLastPathComponent();
    // Nodes that are not files, and drives and the root, leave both buttons unchanged.
    if (!(last instanceof FileInfo)) {
      return;
    }
    FileInfo info = (FileInfo) last;
    // Make sure that it is not root or drive
    if (info.isDrive()
            || info.isRoot()) {
      return;
    }
    // Any value other than -1 disables protect, because the selected file is treated as already
    // secure; in that case unprotect is left as it was.
    int aType = ProActions.getAction(info.toString().toLowerCase());
    if (aType != -1) {
      main.protectButton.setEnabled(false);
      return;
    }
    // Not a protected archive
    main.protectButton.setEnabled(true);
    main.unprotectButton.setEnabled(false);
  }

  @Override
  public void componentAdded(ContainerEvent e) {
    Component comp = e.getChild();
    if (!(comp instanceof SArchivePanel)) {
      return;
    }
    main.unprotectButton.setEnabled(true);
    main.protectButton.setEnabled(false);
  }
}
