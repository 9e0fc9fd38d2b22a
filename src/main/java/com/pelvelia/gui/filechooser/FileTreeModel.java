/*
 * Adapts the file system to Swing's TreeModel: a virtual root holds one drive node per file-system
 * root, and deeper nodes are FileInfo objects built lazily in getChild and cached by File, so
 * repeated lookups of a file return the same node. Search-tree placeholder nodes are swapped for
 * their cached node before use. folderChanged, called from the MonitorManager's polling thread,
 * reloads a folder and queues its path on the EventQueue thread, which delivers each structure
 * change on the Swing event thread, one at a time.
 */
package com.pelvelia.gui.filechooser;

import java.io.File;
import java.io.FileFilter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class FileTreeModel implements TreeModel
{

    public FileTreeModel() {
    }



    public static void main(String args[])
	{
	}


	/**
	 * The event thread starts before anything can queue to it. The monitorManager field
	 * initializer has already created and started its polling thread by the time this body runs.
	 */
	public FileTreeModel(FileTree t, FileFilter filt)
	{
        eq = new EventQueue(this);
        eq.start();
		tree							= t;

		filter = filt;

			   File dummy = new File(VIRTUAL_ROOT);
			   vroot = new FileInfo(null,dummy,filter,false);
               addToCache(vroot.getFile(),vroot);


			   vroot.setRoot();
			   refreshDevices();



	}

    /**
     * Drive nodes are appended in File.listRoots order, and getChild and getChildCount answer for
     * the virtual root from this vector.
     */
    private void refreshDevices() {
        //get all of the root files on this system.
        File rts[] = File.listRoots();

        for(int i=0;i<rts.length;i++) {
            FileInfo root = new FileInfo(vroot,rts[i],filter,true);
            addToCache(root.getFile(),root);
            root.setDrive();
            roots.add(root);
        }
    }


	public FileFilter getFileFilter() {
		return filter;
	}



    /**
     * If a cached node exists for the same file it replaces the argument, so a placeholder or
     * duplicate is not what gets monitored. An uncached node is warned about and monitored as
     * given.
     */
    public void addMonitor(FileInfo info) {

        FileInfo hack = (FileInfo)cache.get(info.getFile());
        if(hack != null) {
            info = hack;
        } else {
                 System.out.println("\n\nBeing asked to monitor a file that does not exist in the cache!!!!!" + info.getFile());

        }


        monitorManager.addMonitor(info,this.filter);

        // Only drives go further: each currently expanded path below the drive also gets a
        // monitor, looked up through the cache.
        if(!info.isDrive()) return;

        //a drive also monitors all of its expanded descendants
        TreePathConstructor constructor = new TreePathConstructor(info.getFile());
        Enumeration enumer = tree.getExpandedDescendants(constructor.getTreePath());
        if(enumer == null) return;
        while(enumer.hasMoreElements()) {
            TreePath pathy = (TreePath)enumer.nextElement();
            monitorManager.addMonitor((FileInfo)cache.get(((FileInfo)pathy.getLastPathComponent()).getFile()),this.filter);
        }
    }


    public void removeMonitor(FileInfo info) {
       monitorManager.removeMonitor(info);
    }

    private void addToCache(File f,FileInfo info) {
	    	cache.put(f,info);
    }


	public Object getRoot()
	{
		return vroot;
	}

    /**
     * Below the root, the child File is wrapped in a new FileInfo only on first request. After
     * that the cached node is returned, keeping node identity stable.
     */
    public Object getChild(Object fileObject, int indx) {

        FileInfo fInfo = (FileInfo) fileObject;
        if (fInfo.isRoot()) {
            return roots.elementAt(indx);
        }
        File sub = fInfo.getChild(indx);
        if (cache.containsKey(sub)) return (FileInfo) cache.get(sub);

        FileInfo newFInfo = new FileInfo(fInfo, sub, filter, false);

        addToCache(sub, newFInfo);
        return newFInfo;

    }

    public boolean isLeaf(Object fileObject) {

        FileInfo fInfo = (FileInfo) fileObject;

        // A placeholder with no cached node gets a full FileInfo built under its parent's cached
        // node, and that new node answers. Otherwise the cached node stands in.
        if(fInfo.isPlaceholder) {
            Object obj = cache.get(fInfo.getFile());
            if(obj == null) {
                FileInfo dummy = (FileInfo)cache.get(fInfo.getFile().getParentFile());
                FileInfo full = new FileInfo(dummy, fInfo.getFile(),filter,false);
                addToCache(full.getFile(),full);

                return full.isLeaf();
            } else fInfo = (FileInfo)obj;

        }
        TreePathConstructor pathy = new TreePathConstructor(((FileInfo)fileObject).getFile());

        if(fInfo.isFloppy == true) {
            return fInfo.isLeaf();
        }

        if (fInfo.isRoot()) {
            return false;
        }


    //if the device is no longer on the file system the device will appear as a leaf.
    if ((fInfo.isDrive() && !DeviceManager.getDeviceManager().exists(fInfo.getFile()))) return true;
    // A directory that currently reports no children is refreshed once before being called a leaf,
    // so unloaded folders still get an expand handle. Drives skip that refresh.
    if (fInfo.isRoot() || DeviceManager.getDeviceManager().deviceForFileExists(fInfo.getFile())) {
        if(fInfo.getFile().isDirectory() && fInfo.isLeaf()) {

            if(fInfo.isDrive()) return fInfo.isLeaf();
            fInfo.refresh("");
            if(fInfo.isLeaf()) return true;
            return false;
        }

        return fInfo.isLeaf();
    } else {
        // The device is gone: the device node's cached children are cleared, a structure change is
        // fired directly for the device path, and the node reports as a leaf.
        File dev = DeviceManager.getDeviceManager().getDeviceFileForChild(fInfo.getFile());

        TreePathConstructor pat = new TreePathConstructor(dev);
        TreePath path = pat.getTreePath();
        int row = tree.getRowForPath(path);
        tree.getPathForRow(row);

        FileInfo info = (FileInfo)path.getLastPathComponent();
        FileInfo fileinf = (FileInfo)cache.get(info.getFile());
        fileinf.clearCache();

        TreePath paths[] = {
                    path
        };

        //notify the listeners to update their stuff
        fireTreeChanged(new TreeModelEvent(this,paths));

        return true;
    }
}

	public int getChildCount(Object fileObject)
	{
		FileInfo fInfo = (FileInfo) fileObject;
		int count = 0;

		if (fInfo.isRoot())
		{
			return roots.size();
		}

		count = fInfo.getChildCount();

		return count;
	}

	public FileInfo getFileInfo(File f)
	{
		return (FileInfo)cache.get(f);
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		return(((FileInfo)parent).getIndexOfChild(child));

	}

	public boolean exists(File f)
	{
		return cache.containsKey(f);
	}

    public Enumeration getFilesInModel() {
        return cache.keys();
    }

    /**
     * FileTree sets this true in treeWillExpand and false in treeExpanded.
     */
    public synchronized void notifyTreeActive(boolean state){
        treeActive  = state;
    }

    /**
     * Synchronized because the monitor thread calls it. The change is queued rather than fired, so
     * listeners run only on the Swing event thread.
     */
    public synchronized void folderChanged(FileInfo info){
        if(info.isPlaceholder) {
            Object ob = cache.get(info.getFile());
            if(ob == null) {
                System.out.println("\n[WARNING] Folder not found and is a searh tree file info object " + info.getFile());
            } else {
                info = (FileInfo)ob;
            }
        }
        info.refresh("");

        eq.addEvent(info.getFile());
    }


    /**
     * Refreshes the cached folder, if any, and queues a tree change event for it.
     *
     * @param dir
     */
    public synchronized void folderChanged(File dir) {
        Object ob = cache.get(dir);
        if(ob == null) return;

        FileInfo info = (FileInfo)ob;
        info.refresh("");
        eq.addEvent(dir);
    }

	public void fireNodeChanged(FileInfo info) {
            eq.addEvent(info.getFile());
	}

	/**
	 * Refreshes each cached ancestor but not f itself: for /a/b/c it reloads /a/b, then /a, then
	 * /, skipping any that are not cached.
	 */
	public void refreshPath(File f) {

		while((f = f.getParentFile()) != null) {

			if(!cache.containsKey(f)) continue;
			((FileInfo)cache.get(f)).refresh("");
		}

	}

    public void refreshADrive(File dir) {
        if(!cache.containsKey(dir)) return;
        ((FileInfo)cache.get(dir)).refresh("");
    }

	public void removeTreeModelListener(TreeModelListener l) {
		listeners.removeElement(l);
	}

    /**
     * Nothing happens if the name is unchanged or a sibling with the new name exists. Otherwise
     * the monitor and the old cache entry are dropped before the rename, then the parents are
     * refreshed and the renamed node is selected.
     */
    public void valueForPathChanged(TreePath path, Object newName) {
        FileInfo info = (FileInfo)path.getLastPathComponent();
        if(info == null) return;

        File old = info.getFile();

        if(info.toString().equals(newName.toString())) return;
        File f = new File(old.getParentFile(), newName.toString());
        if(f.exists()) return;


        //need to remove the fsmonitor for the file!!!!!!
        removeMonitor(info);
        cache.remove(old);

        info.rename(newName.toString());
        refreshPath(old);
        tree.setSelectedNode(info.getFile());

        tree.setEditable(false);

    }


	/**
	 * Notifies all registered listeners that the tree structure has changed.
	 *
	 * @param evt
	 */
	public void fireTreeChanged(TreeModelEvent evt) {
            for(int i=0;i<listeners.size();i++) {
                 ((TreeModelListener)listeners.elementAt(i)).treeStructureChanged(evt);
            }
	 }

	public void addTreeModelListener(TreeModelListener l) {
		listeners.addElement(l);
	}

    public void restartMonitoring() {
        monitorManager.restartMonitoring();
    }

    public void stopMonitoring() {
        monitorManager.stopMonitoring();
    }




	private Vector roots							= new Vector();

	private FileInfo vroot							 = null;
    private Vector listeners						   = new Vector();
	private Hashtable cache							= new Hashtable(1000);
	private MonitorManager monitorManager			  = new MonitorManager(this);
	private FileFilter filter						  = null;
	public static String VIRTUAL_ROOT				  = "My Computer";

    private FileTree tree                              = null;

    private static int count = 0;

    private boolean treeActive = false;
    private EventQueue eq = null;

    //This needs to be a threadsafe queue
    public static class EventQueue extends Thread {

        public EventQueue(FileTreeModel m) {

            treeModel = m;
            q = new java.util.LinkedList();
            setDaemon(true);
        }

        /**
         * Polls every 10 ms. The head event is delivered with invokeAndWait and only then removed.
         * Only this thread removes entries and addEvent only appends, so the head stays put in
         * between. A failed delivery is printed and its event is still dropped.
         */
        public void run() {
            for (;;) {

                try {
                    sleep(10);
                } catch (Exception e) { }

                yield();
                synchronized (q) {
                    if (q.size() == 0) continue;
                }

                try {

                    final TreeModelEvent evt = (TreeModelEvent) q.getFirst();
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() { treeModel.fireTreeChanged(evt); }
                    });
                    yield();
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }

                synchronized (q) { q.removeFirst(); }
            }
        }


        /**
         * Appends under the same lock the delivery thread holds when it checks or removes entries.
         */
        public void addEvent(File parent) {
            TreePathConstructor constructor = new TreePathConstructor(parent);
            TreePath treePath = constructor.getTreePath();
            synchronized (q) { q.addLast(new TreeModelEvent(treeModel,treePath)); }
        }


        private LinkedList q = null;
        private final FileTreeModel treeModel;
    }



}
