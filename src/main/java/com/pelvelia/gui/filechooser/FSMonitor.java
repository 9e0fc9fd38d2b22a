/*
 * Watches one folder held by a FileInfo and reports through changed() whether its listing differs
 * from the last snapshot of entry count and modification time. A folder that can no longer be
 * listed is removed from the MonitorManager and reported as changed. For a drive, any listed entry
 * missing from the FileInfo cache also counts as a change.
 */
package com.pelvelia.gui.filechooser;

import java.io.File;
import java.io.FileFilter;
import java.util.Vector;

public class FSMonitor {

	private File f					= null;
	private FileInfo inf			= null;
	private MonitorManager man 		= null;
	private int folderSize			= 0;
	private long modified			= 0;
	private FileFilter filter		= null;
	private Vector deviceFiles		= new Vector();

	public FSMonitor(FileInfo inf, MonitorManager man, FileFilter filter) {

		this.filter = filter;

		this.inf = inf;
		f = inf.getFile();
		this.man = man;
		// The first snapshot count comes from the FileInfo cache, not from a fresh listing.
		folderSize = inf.getFileCount();
		modified = inf.getFile().lastModified();

		if (this.inf.isDrive()) {
		}

	}
	
	public boolean changed() {

		String s[] = null;

		int size = 0;

		if (filter == null) {

			s = f.list();
			if (s == null) {
				man.removeMonitor(inf);
				return true;
			}

			if (this.inf.isDrive()) {
				File list[] = this.f.listFiles();

				if (changedDevice(list))
					return true;
			}

			size = s.length;

		} else {

			File file[] = this.f.listFiles(filter);

			if (file == null) {
				man.removeMonitor(inf);
				return true;
			}

			if (this.inf.isDrive()) {
				if (changedDevice(file))
					return true;
			}

			size = f.listFiles(filter).length;

		}

		long cmod = this.f.lastModified();

		if ((size == folderSize) && cmod == modified) {
			return false;
		}

		// Storing the new snapshot makes the next call return false until the folder changes
		// again.
		folderSize = size;
		this.modified = cmod;

		return true;
	}

	private boolean changedDevice(File[] list) {
		for (int x = 0; x < list.length; x++) {
			if (!inf.containsFile(list[x]))
				return true;
		}
		return false;
	}

	public FileInfo getFileInfo() {
		return inf;
	}

	public String toString() {

		if (inf.isRoot())
			return "My Computer";

		if (inf.isDrive())
			return f.toString();

		return f.getName();

	}

	public boolean equals(Object o) {
		return o instanceof FSMonitor && ((FSMonitor) o).f.equals(f);
	}

	public int hashCode() {
		return f.hashCode();
	}

}
