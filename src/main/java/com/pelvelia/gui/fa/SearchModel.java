package com.pelvelia.gui.fa;

import java.io.File;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The results table of a search: one row per file found, with its name
 * and folder.  Files arrive from the search thread and are added on the
 * event thread.
 */
class SearchModel extends AbstractTableModel implements SearchListener, Runnable {

  private static final String names[] = {"Name", "In Folder"};
  private Vector data = new Vector();
  private Vector found = new Vector();

  public int getRowCount() {
    return data.size();
  }

  public int getColumnCount() {
    return names.length;
  }

  public String getColumnName(int column) {
    return names[column];
  }

  public Object getValueAt(int row, int column) {
    File f = (File) data.elementAt(row);
    if (column == 0) return f.getName();
    return f.getParent();
  }

  public void foundFile(File f) {
    synchronized (found) {
      found.add(f);
    }
    SwingUtilities.invokeLater(this);
  }

  // moves the files found so far into the table
  public void run() {
    synchronized (found) {
      if (found.size() == 0) return;
      int first = data.size();
      data.addAll(found);
      found.removeAllElements();
      fireTableRowsInserted(first, data.size() - 1);
    }
  }

  public void searching(File f) {
  }

  public void finished(int reason) {
  }
}
