package com.pelvelia.gui.fa;

import com.pelvelia.gui.common.FileFinder;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The files to protect from a selection of files and folders, found
 * recursively.  Files that are already secure files or archives are
 * left out and listed as excluded.
 */
public class ArchiveModel {

  private Vector files = new Vector();
  private Vector excluded = new Vector();

  public ArchiveModel(File[] selection) throws Exception {
    if (selection == null) throw new Exception("No files selected");
    for (int i = 0; i < selection.length; i++) {
      if (selection[i].isDirectory()) {
        Enumeration en = new FileFinder(selection[i]).getFiles().elements();
        while (en.hasMoreElements()) add((File) en.nextElement());
      } else add(selection[i]);
    }
    if (files.size() == 0 && excluded.size() == 0) throw new Exception("No files selected");
  }

  private void add(File f) {
    String name = f.toString();
    if (ProActions.isArchive(name) || ProActions.isFile(name)) {
      if (!excluded.contains(name)) excluded.add(name);
    } else if (!files.contains(f)) files.add(f);
  }

  public Vector getFiles() {
    return files;
  }

  public String[] getExcludedFiles() {
    String[] names = new String[excluded.size()];
    excluded.copyInto(names);
    return names;
  }

  // the originals of the files protected
  public File[] getFilesToWipe() {
    File[] wipe = new File[files.size()];
    files.copyInto(wipe);
    return wipe;
  }

  public int getRowCount() {
    return files.size();
  }
}
