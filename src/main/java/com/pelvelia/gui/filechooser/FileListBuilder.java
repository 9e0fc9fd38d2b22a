/*
 * Runs on its own thread to flatten chosen files and folders into one list of files, recursing
 * into folders through FileFinder. Each file is kept once, tracked in a Hashtable. A folder's tree
 * is scanned only if neither it nor an ancestor was scanned before. Setting stop ends the walk
 * early, and the listener, if set, still receives what was gathered.
 */
package com.pelvelia.gui.filechooser;

import com.pelvelia.gui.common.FileFinder;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FileListBuilder extends Thread {

	private Vector foldersScanned 			= new Vector();
	private Hashtable check					= new Hashtable(10000);
	public Vector data						= new Vector();
	public Vector folders					= new Vector();
	private File[] fileList 				= null;
	public volatile boolean stop 			= false;
	private FileListBuilderListener listner = null;

	public FileListBuilder(File fileList[]) {
		this.fileList = fileList;
	}

	public void addFileListBuilderListener(FileListBuilderListener lsn) {
		this.listner = lsn;
	}

	public static void main(String[] args) { }

	public void run() {
		build(fileList);
	}

	public void build(File files[]) {

		if (files == null) {
			return;
		}

		for (int z = 0; z < files.length; z++) {

			if (stop) {
				break;
			}

			if (files[z].isDirectory()) {

				// A folder is listed even when its tree was already scanned, so folders may hold
				// duplicates.
				folders.add(files[z]);

				if (!isFolderScanned(files[z])) {

					// don't scan this folder again ..
					foldersScanned.add(files[z]);

					FileFinder ff = new FileFinder(files[z]);

					folders.addAll(ff.getFolders());

					Enumeration en = ff.getFiles().elements();

					while (en.hasMoreElements() && !stop) {
						File f = (File) en.nextElement();

						if (check.containsKey(f)) {
							continue;
						}

						data.add(f);
						check.put(f, "");
					}

					if (stop) {
						break;
					}
				}

			} else {

				if (check.containsKey(files[z])) {
					continue;
				}

				data.add(files[z]);
				check.put(files[z], "");

				if (stop) {
					break;
				}

			}

		}

		Enumeration en = data.elements();
		while (en.hasMoreElements()) {
			File file = (File) en.nextElement();
		}

		if (listner != null)
			listner.filesBuilt(this, data, folders);

	}

	private boolean isFolderScanned(File folder) {
		Enumeration en = foldersScanned.elements();
		while (en.hasMoreElements()) {
			File folder1 = (File) en.nextElement();
			// Climbs from folder up to its root, so C:\a\b counts as scanned once C:\a has been.
			for (File f = folder; f != null; f = f.getParentFile()) {
				if (f.equals(folder1)) {
					return true;
				}
			}
		}
		return false;
	}

}
