package com.pelvelia.gui.filechooser;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows each FileInfo node of the FileTree with its icon and text, which
 * change while a folder is being searched.
 */
public class TreeRend extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof FileInfo) {
            FileInfo info = (FileInfo) value;
            setText(info.getDisplayText());
            setIcon(info.getIcon());
        }
        return this;
    }
}
