package com.pelvelia.gui.filechooser;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileFilter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree of FileInfo nodes backed by FileTreeModel. Expanding a folder registers a file monitor for
 * it and collapsing removes it, so only folders the user has open are polled.
 */
public class FileTree extends JTree {

		/**
		 * Constructor for the FileTree object
		 */
		public FileTree(FileFilter fileFil) {
				filter=fileFil;
						addTreeSelectionListener(new TreeListener());
						addTreeWillExpandListener(new WillExpandListener());
						addTreeExpansionListener(new ExpansionListener());
						// The model gets this tree because it later reads expanded descendants and
						// calls setSelectedNode. The listeners above only fire once setModel has
						// run, so they always see model set.
						model = new FileTreeModel(this,fileFil);
						setModel(model);
								setCellRenderer(new TreeRend());
   						   setRowHeight(20);
						   
							
						setShowsRootHandles(true);
						scrollsOnExpand=true;
						setEditable(false);
		}
        
		/**
		 * Adds a menu item to the popup context menu of the FileTree.  
		 * Rembember that there is a limited amount of space and that 
		 * the Actions you add should be relevant.(Obviously!?)
		 *
		 * @param action
		 */
		public void addMenuItem(PopupMenuAction action) {
                // The popup is created lazily and shared by addMenuItem and addRefreshMenuItem, so
                // items from both calls end up in the same menu.
                if(popup == null) popup = new TreeMenu(this);
				popup.addMenuItem(action);
		}

        public void setSingleSelection() {
            getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        }


        /**
         * This adds a refresh menu item to the popup context menu of the FileTree.
         */
        public void addRefreshMenuItem() {
                if(popup == null) popup = new TreeMenu(this);
                popup.addRefreshMenuItem();
        }

        /**
         * Returns all of the files that are currently selected in this file browser.  This assumes
         * that you are currently using a multi line selection model, however if you are using a
         * single select then you will only get one file returned.
         *
         * If no file is selected the null is returned. > you've been warned
         *
         * @return
         */
        public File[] getSelectedFiles() {
            // getSelectionPaths returns null, not an empty array, when nothing is selected.
            TreePath paths[] = getSelectionPaths();
            if(paths == null) return null;

            File files[] = new File[paths.length];
            for(int i=0;i<files.length;i++) {
                TreePath path = paths[i];
                // Every node in this tree is a FileInfo, including the virtual root and drives.
                files[i] = ((FileInfo)path.getLastPathComponent()).getFile();
            }
                return files;

        }

        /**
         * Deselects all selected rows within the tree.
         */
        public void removeSelections() {
            // getSelectionRows returns null when nothing is selected.
            int selections[] = getSelectionRows();
            if(selections == null) return;
            removeSelectionRows(selections);
        }


        /**
         * Sets the node in the first parameter selected.
         *
         * @param dir
         */
        public void setSelectedNode(File dir) {
                ((FileTreeModel)getModel()).refreshPath(dir);

                // The path is rebuilt from the File rather than looked up, after the ancestors
                // were refreshed so their child lists include dir.
                final TreePath p = new TreePathConstructor(dir).getTreePath();
                setSelectionPath(p);
                expandPath(p);


                // getPathBounds is null when the path is not viewable, for example under a
                // collapsed ancestor. In that case nothing is scrolled.
                Rectangle r = getPathBounds(p);
                if(r == null) {
                        System.out.println("The rectangle is null");
                        return;

                }
                this.scrollRectToVisible(r);
                // Requires the tree's parent to be a JViewport, i.e. the tree sits in a
                // JScrollPane. Otherwise this cast throws ClassCastException.
                JViewport port = (JViewport)getParent();
                // x is 0 so the view also returns to the left edge, with the selected row placed
                // at the top.
                Point pt = new Point(0,r.y);
                port.setViewPosition(pt);
                this.repaint();

        }

        /**
         * De selects all files provided by the Vector in the paramter list.
         *
         * @param files Vector of File objects.
         */
        public void deselectFiles(Vector files) {
            // An empty vector returns early, so no zero-length array is passed on.
            if(files.size() == 0) return;
            Enumeration enumer = files.elements();
            TreePath paths[] = new TreePath[files.size()];
            int count=0;
            while(enumer.hasMoreElements()) {
                File f = (File)enumer.nextElement();
                // Every element must be a File, or the cast throws ClassCastException.
                paths[count++] = new TreePathConstructor(f).getTreePath();
            }
            removeSelectionPaths(paths);
        }

        /**
         * Prints every File key currently held in the model cache.
         */
        public void serach(File f) {
            FileTreeModel m = (FileTreeModel)getModel();
            Enumeration enumer = m.getFilesInModel();
            while(enumer.hasMoreElements()) {
                System.out.println(
                        enumer.nextElement());
            }
        }

        /**
         * This adds a File to the internal cache of file objects.
         *
         * @param info
         */
        public void addFileInfo(FileInfo info) {
            // Keyed by File, so a second FileInfo for the same file replaces the first.
            fileInfos.put(info.getFile(),info);
        }






		/**
		 * TreeListener for FileTree
		 */
		class TreeListener implements TreeSelectionListener {
                /**
                 * Selecting a device refreshes it, expands it and registers a monitor. Any other
                 * node is only marked expanded.
                 */
                public void valueChanged(TreeSelectionEvent tse) {

                    final FileInfo fileInfo = getFileInfo(tse);
                    TreePath parent = tse.getPath().getParentPath();

                    if (fileInfo == null) {
                        return;
                    }

                    TreePathConstructor constructor = new TreePathConstructor(fileInfo.getFile());
                    Rectangle rect = getPathBounds(constructor.getTreePath());

                    //check whether the file is a device
                    if (DeviceManager.getDeviceManager().isADevice(fileInfo.getFile())) {

                        // The wait cursor and paintImmediately make the node redraw now, before
                        // the device refresh blocks the event thread.
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        fileInfo.notifyWillExpand();
                        if (rect != null) paintImmediately(rect);

                        DeviceManager.getDeviceManager().refreshDevice(fileInfo.getFile());
                        expandPath(tse.getPath());
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        if (rect != null) paintImmediately(rect);

                        model.addMonitor(fileInfo);
                        model.refreshPath(fileInfo.getFile());
                        fileInfo.notifyExpanded();

                        if (rect != null) paintImmediately(rect);
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                        // Expansion is deferred with invokeLater so it runs after this selection
                        // event and the model refresh finish. Only the Runnable role of this
                        // Thread is used; it is never started.
                        if (fileInfo.getChildCount() > 0)
                            SwingUtilities.invokeLater(new Thread() {
                                public void run() {
                                    TreePathConstructor constructor = new TreePathConstructor(fileInfo.getFile());
                                    expandPath(constructor.getTreePath());
                                }

                            });
                        return;
                    } else {


                        fileInfo.notifyExpanded();
                        if (rect != null) paintImmediately(rect);
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                    }

                }

            /**
             * Returns the file info of the selected node, resolving search tree
             * placeholders to the cached file info.
             *
             * @param tse
             * @return
             */
            private FileInfo getFileInfo(TreeSelectionEvent tse) {
               	TreePath pt = tse.getPath();
                if(pt == null) return null;

                Object last = pt.getLastPathComponent();
                if(last == null) return null;

                FileInfo fi = (FileInfo)last;

                    // A placeholder is swapped for the cached FileInfo of the same file. This is
                    // null if the file is not cached, and valueChanged then does nothing.
                    if (fi.isPlaceholder) {
                        fi = model.getFileInfo(fi.getFile());
                    }

             	return fi;
            }
		}

	/**
	 * Keeps monitors in step with expansion: collapse removes the monitor, expansion adds it.
	 */
	class WillExpandListener implements TreeWillExpandListener {
                public void treeWillCollapse(TreeExpansionEvent tse) {
                    FileInfo fi = getFileInfo(tse);
                    if (fi == null) return;

                    model.removeMonitor(fi);

                }

                /**
                 * @param tse
                 */
                public void treeWillExpand(TreeExpansionEvent tse) {

                    FileInfo fi = getFileInfo(tse);
                    if (fi == null) return;

                    // A floppy drive with no disk only has its cached children cleared. No monitor
                    // is added and the cursor is left unchanged.
                    if (fi.isFloppy) {
                        boolean exist = DeviceManager.getDeviceManager().doesFloppyExist();
                        if (!exist) {
                            fi.clearCache();
                            return;
                        }
                    }
                    // This active flag is set back to false in ExpansionListener.treeExpanded.
                    model.notifyTreeActive(true);
                    fi.notifyWillExpand();

                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    TreePathConstructor constructor = new TreePathConstructor(fi.getFile());
                    Rectangle rect = getPathBounds(constructor.getTreePath());

                    model.addMonitor(fi);
                    // The wait cursor set above stays until treeExpanded restores the default.
                    if (rect == null) return;
                    paintImmediately(rect);
                    return;

                }

            /**
             * @param tse
             * @return
             */
            private FileInfo getFileInfo(TreeExpansionEvent tse) {
                TreePath pt = tse.getPath();
                if (pt == null) return null;

                Object last = pt.getLastPathComponent();
                if (last == null) return null;

                FileInfo fi = (FileInfo) last;
                if (fi.isPlaceholder) {
                    fi = model.getFileInfo(fi.getFile());
                }
                //If the file is not a folder then return null, otherwise return the file.
                if (!fi.isFolder) return null;
                return fi;
            }
        }

        class ExpansionListener implements TreeExpansionListener {
                public void treeCollapsed(TreeExpansionEvent tse){
                }

                /**
                 * The cursor is reset before the null check, so the wait cursor is cleared even
                 * for nodes that are not folders.
                 */
                public void treeExpanded(TreeExpansionEvent tse){
                    lastAction = HAS_EXPANDED;
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    FileInfo fileInfo = getFileInfo(tse);
                    if (fileInfo == null) return;


                    fileInfo.notifyExpanded();
                    model.addMonitor(fileInfo);
                    // Clears the flag that treeWillExpand set.
                    model.notifyTreeActive(false);
                }

            /**
             * @param tse
             * @return
             */
            private FileInfo getFileInfo(TreeExpansionEvent tse) {
                TreePath pt = tse.getPath();
                if (pt == null) return null;

                Object last = pt.getLastPathComponent();
                if (last == null) return null;

                FileInfo fi = (FileInfo) last;
                if (fi.isPlaceholder) {
                    fi = model.getFileInfo(fi.getFile());
                }
                //If it is not a folder or a drive or the root file then return null;
                if (!fi.isFolder && !fi.isDrive() && !fi.isRoot()) return null;
                return fi;
            }
        }

        private TreeMenu popup							   = null;
		private FileTreeModel model							= null;
        private Hashtable fileInfos                            = new Hashtable();
		private FileFilter filter							  = null;

		//works out whether a tree will expand or not.
		private static final int WILL_EXPAND	 = 0;
		private static final int HAS_EXPANDED	= 1;
		private int lastAction			  = HAS_EXPANDED;
		private boolean ignoreTreeExpandActions = false;

        /**
         * Demo frame with no file filter. If the Windows look and feel cannot be loaded, the
         * default is kept.
         */
        public static void main(String args[]) {
            try
                {
                  UIManager.setLookAndFeel(
                          "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");

                }
                // If something goes wrong, ignore it and use the default look and feel
                catch (Exception e)
                {
                }

            JFrame f = new JFrame();
            f.setBounds(100,100,400,400);

            FileTree t = new FileTree(null);
            f.getContentPane().add(t);

            f.setVisible(true);
        }
	}
