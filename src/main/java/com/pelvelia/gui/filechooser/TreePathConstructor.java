package com.pelvelia.gui.filechooser;

import java.io.File;
import java.util.Vector;

import javax.swing.tree.TreePath;

/**
 * Builds the FileTree path to a file: "My Computer", the drive, each
 * folder and the file itself.  The nodes are FileInfo placeholders, which
 * equal the tree's own nodes for the same files and are resolved by the
 * tree and its model.
 */
public class TreePathConstructor {

    private TreePath path = null;

    public TreePathConstructor(File file) {
        Vector nodes = new Vector();
        for (File f = file; f != null && !f.getPath().equals(FileTreeModel.VIRTUAL_ROOT); f = f.getParentFile()) {
            nodes.insertElementAt(new FileInfo(f), 0);
        }
        nodes.insertElementAt(new FileInfo(new File(FileTreeModel.VIRTUAL_ROOT)), 0);
        path = new TreePath(nodes.toArray());
    }

    public TreePath getTreePath() {
        return path;
    }
}
