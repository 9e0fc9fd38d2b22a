/*
 * Represents one node of a file tree: a virtual My Computer root, a drive, a folder or a file,
 * with the icon and label shown for it. When a folder or reachable drive node is built, its
 * children are listed into a cache of Files: subfolders first in path order, then files sorted by
 * the optional comparator. The tree reads children by index from that cache. refresh and rename
 * rebuild the cache, and a drive found unreachable during a rebuild removes itself from its
 * parent's cache. The willexpand flag switches the icon and label to a searching state.
 */
package com.pelvelia.gui.filechooser;

import com.pelvelia.gui.common.IconFactory;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.UIManager;

public class FileInfo {

	public boolean isFloppy = false;
	public boolean exists		= true;
	public boolean isSelected		= false;
	public boolean isFolder			= false;
	Comparator comparator			= null;
	
	private File f					= null;
	private boolean isroot			= false;
	private boolean isdrive			= false;

	private static Icon fileIcon = UIManager.getIcon("FileView.fileIcon");
	private static Icon dirIcon = UIManager.getIcon("FileView.directoryIcon");
	private static Icon floppyIcon = UIManager.getIcon("FileView.floppyDriveIcon");
	private static Icon driveIcon = UIManager.getIcon("FileView.hardDriveIcon");

	private static Icon myComputer = IconFactory.getInstance().getIcon("16mycomp.gif");
	private static Icon searchIcon = IconFactory.getInstance().getIcon("ZoomOut16.gif");
	private static Icon wordIcon 	= IconFactory.getInstance().getIcon("winword.gif");

	private Vector cache = new Vector();
	private FileInfo parent = null;
	private Icon icon = null;
	private FileFilter filter = null;

	private FileTreeModel model = null;

	private FSMonitor emptyFolderMonitor = null;
	private boolean willexpand = false;
	private String name 	= "";
	public boolean isPlaceholder	= false;

	/**
	 * Makes a placeholder with no filter, parent or cache, which refresh leaves empty. Its icon
	 * stays null unless the path is My Computer.
	 */
	public FileInfo(File h) {
		f = h;

		if (f.getPath().equalsIgnoreCase("My Computer")) {
			icon = myComputer;
			isroot = true;
		}

		isPlaceholder = true;
	}

	public FileFilter getFileFilter() {
		return filter;
	}

	public FileInfo(FileInfo prn, File file, FileFilter filter, boolean drive) {

		f = file;
		this.filter = filter;
		isdrive = drive;

		name = file.getName();
		parent = prn;

		// When drive is also true, the later branch replaces this icon with the drive icon.
		if (file.toString().equalsIgnoreCase("a:\\")) {
			icon = floppyIcon;
			isFloppy = true;
		}

		if (file.getPath().equalsIgnoreCase("My Computer")) {
			icon = myComputer;
			isroot = true;
		} else if (isdrive) {
			icon = driveIcon;
			isFolder = true;

			boolean exists = DeviceManager.getDeviceManager().exists(f);

			if (exists) {
				buildCache();
			}

		} else if (f.isDirectory()) {
			icon = dirIcon;
			isFolder = true;
			buildCache();
		} else {
			icon = Icons.getIcon(file.toString());
		}
	}

	/**
	 * The cache holds Files, so the child is removed by its File.
	 */
	public void removeChild(FileInfo inf) {
		cache.remove(inf.getFile());
	}

	public void removeThisFromParent() {
		if (parent == null)
			return;
		parent.removeChild(this);
	}

	/**
	 * Renames within the same parent folder. On failure f keeps its old path, and the cache is
	 * rebuilt either way.
	 */
	public void rename(String s) {

		File f1 = new File(f.getParentFile(), s);
		System.out.println("The new file is: " + f1);
		boolean success = f.renameTo(f1);
		if (success) {
			System.out.println("Renamed file");
		} else {
			System.out.println("Cannot rename file" + f);
		}
		if (success)
			f = f1;

		refresh(this);

	}

	public void notifyWillExpand() {
		willexpand = true;
	}

	public void notifyExpanded() {
		willexpand = false;
	}

	/**
	 * Appends without clearing, so the cache must be empty first. refresh clears it, and the
	 * constructors start from an empty Vector.
	 */
	private synchronized void buildCache() {
		
		if (isPlaceholder) {
			System.out.println("\n[WARNING] Building a cache for a search tree object ...");
		}

		// A drive that is no longer available is dropped from its parent
		if (isdrive) {
			boolean exists = DeviceManager.getDeviceManager().exists(f);
			if (!exists) {
				removeThisFromParent();
				return;
			}
		}

		File list[] = null;

		if (filter == null) {
			list = f.listFiles();
		} else {
			list = f.listFiles(filter);
		}

		// A folder that cannot be listed leaves the cache empty, so the node shows as a leaf.
		if (list == null) {	return; }

		// Folders
		for (int x = 0; x < list.length; x++) {
			if (list[x].isDirectory())
				cache.add(list[x]);
		}

		Collections.sort(cache);

		// Files
		Vector v = new Vector();

		for (int x = 0; x < list.length; x++) {
			if (!list[x].isDirectory())
				v.add(list[x]);
		}

		// setSorter does not rebuild the cache, so a new comparator applies only from the next
		// refresh.
		if (comparator == null) {
			Collections.sort(v);
		} else {
			Collections.sort(v, comparator);
		}

		// Add files to cache
		cache.addAll(v);
	}

	public synchronized void clearCache() {
		cache = new Vector();
	}

	public void setSorter(Comparator sorter) {
		System.out.println("Setting the sorter");
		this.comparator = sorter;
	}

	public synchronized int getFileCount() {
		return cache.size();
	}

	public synchronized void refresh(Object ob) {

		cache.removeAllElements();

		if (isPlaceholder) {
			System.out.println("\n[WARNING] Not refreshing as this is a search tree object");
			return;
		}

		buildCache();
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getChildCount() minus one.
	 */
	public synchronized File getChild(int index) {
		return (File) cache.elementAt(index);
	}

	public synchronized int getChildCount() {
		return cache.size();
	}

	public boolean containsFile(File inf) {
		return cache.contains(inf);
	}

	public synchronized boolean isLeaf() {
		if (cache.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	protected void setRoot() {
		isroot = true;
	}

	/**
	 * needle must be a File to be found, since the cache holds Files rather than FileInfo nodes.
	 */
	public synchronized int getIndexOfChild(Object needle) {
		return cache.indexOf(needle);
	}

	protected void setDrive() {
		isdrive = true;
	}

	public boolean isDrive() {
		return isdrive;
	}

	public boolean isRoot() {
		return isroot;
	}

	public File getFile() {
		return f;
	}

	public Icon getIcon() {
		if (willexpand)
			return searchIcon;
		return icon;
	}

	public boolean isSearching() {
		return willexpand;
	}

	/**
	 * Unlike toString, shows the waiting message while willexpand is set.
	 */
	public String getDisplayText() {

		String s = null;

		if (willexpand) {

			s = "Please wait, searching ...";

		} else if (isroot) {

			s = "My Computer";

		} else if (isdrive) {

			s = f.toString();

		} else {

			s = f.getName();
		}

		return s;
	}

	public String toString() {

		if (isroot)
			return "My Computer";

		if (isdrive)
			return f.toString();

		return f.getName();

	}

	/**
	 * Nodes wrapping equal Files are equal whatever their filter or parent, consistent with
	 * hashCode.
	 */
	public boolean equals(Object o) {
		if (o instanceof FileInfo) {
			return ((FileInfo) o).getFile().equals(f);
		}
		return false;
	}

	public int hashCode() {
		return f.hashCode();
	}

	public static void main(String[] args) throws Exception {
		System.out.println("---> " + new File("d:\\").getParent() );
	}

}
