/*
 * Puts extension ordering on the folder holding the selected tree node and has the model reload
 * it. Queued with invokeLater, run executes on the Swing event thread, not as a started thread.
 */
package com.pelvelia.gui.fa.action;

import com.pelvelia.gui.filechooser.FileInfo;
import com.pelvelia.gui.filechooser.FileTreeModel;

import java.io.File;

import javax.swing.tree.TreePath;

class TypeSortRefresher extends Thread
{
  private final ArrangeByTypeAction owner;

  TypeSortRefresher(ArrangeByTypeAction owner)
  { this.owner = owner;
  }

  public void run()
  {
    try{Thread.sleep(10); } catch(Exception e) {}
    TreePath path = owner.tree.getSelectionPath();
    if(path == null) return;
    FileInfo fi = (FileInfo) path.getLastPathComponent();
    File file = fi.getFile();
    path = path.getParentPath();
    if(path == null) return;
    fi = (FileInfo) path.getLastPathComponent();
    // The sorter goes on the parent node, not the selected one, and is set before the model is
    // told to refresh.
    fi.setSorter(owner.new TypeSorter());
    ((FileTreeModel) owner.tree.getModel()).refreshPath(file);
    File pfile = fi.getFile();

    ((FileTreeModel) owner.tree.getModel()).folderChanged(pfile);
  }



}
