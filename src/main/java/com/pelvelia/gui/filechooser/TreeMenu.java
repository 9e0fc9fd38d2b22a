/*
 * Builds a FileTree's popup menu and shows it on the platform's popup trigger. Each
 * PopupMenuAction is kept by its command string. On a click the tree's selected files are read and
 * passed to the matching action, or, for Refresh, each selected folder, or the folder holding a
 * selected file, is reported to the tree model as changed.
 */
package com.pelvelia.gui.filechooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The popup context menu of a FileTree, made of PopupMenuActions and an
 * optional Refresh item.  Each action is given the selected files.
 */
public class TreeMenu extends JPopupMenu implements ActionListener {

    private static final String REFRESH = "Refresh";
    private FileTree tree = null;
    /**
     * Keyed by action command; a second action with the same command replaces the first in this
     * map, though both menu items remain.
     */
    private Hashtable actions = new Hashtable();

    public TreeMenu(FileTree tree) {
        this.tree = tree;
        tree.addMouseListener(new PopupListener());
    }

    public void addMenuItem(PopupMenuAction action) {
        JMenuItem item = add(action.getCaption());
        item.setIcon(action.getIcon());
        item.setActionCommand(action.getCommand());
        item.addActionListener(this);
        actions.put(action.getCommand(), action);
    }

    public void addRefreshMenuItem() {
        addSeparator();
        add(REFRESH).addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        File[] files = tree.getSelectedFiles();
        // With nothing selected, no item does anything, Refresh included.
        if (files == null) return;
        if (e.getActionCommand().equals(REFRESH)) {
            FileTreeModel model = (FileTreeModel) tree.getModel();
            for (int i = 0; i < files.length; i++) {
                // A selected file refreshes its parent, so selecting C:\a\b.txt refreshes C:\a;
                // two files in one folder refresh it twice.
                model.folderChanged(files[i].isDirectory() ? files[i] : files[i].getParentFile());
            }
            return;
        }
        // An action whose command is "Refresh" is never reached, because that command is handled
        // above.
        PopupMenuAction action = (PopupMenuAction) actions.get(e.getActionCommand());
        action.actionPerformed(e.getActionCommand(), files);
    }

    class PopupListener extends MouseAdapter {
        /**
         * The trigger is checked on both press and release, since platforms differ over which
         * event opens a popup.
         */
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) show(tree, e.getX(), e.getY());
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) show(tree, e.getX(), e.getY());
        }
    }
}
