package com.pelvelia.gui.fa;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Asks for the name of the archive to protect files into.  The name is
 * kept without a FileAssurity extension, since the Archiver adds the one
 * that fits the keys chosen.
 */
public class ArchiveFileNameBox extends JFileChooser {

  private static ArchiveFileNameBox box = null;
  private File archiveFileName = null;

  private ArchiveFileNameBox() {
    setDialogTitle("Archive name");
    setFileFilter(ProActions.getFileChooserArchiveFileFilter());
  }

  public static ArchiveFileNameBox getArchiveFileNameBox() {
    if (box == null) box = new ArchiveFileNameBox();
    return box;
  }

  public int showSaveDialog(Component parent) {
    archiveFileName = null;
    int option = super.showSaveDialog(parent);
    if (option == APPROVE_OPTION && getSelectedFile() != null) {
      String name = getSelectedFile().toString();
      if (ProActions.isArchive(name)) name = name.substring(0, name.lastIndexOf('.'));
      archiveFileName = new File(name);
    }
    return option;
  }

  public File getArchiveFileName() {
    return archiveFileName;
  }
}
