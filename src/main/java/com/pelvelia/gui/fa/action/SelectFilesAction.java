/*
 * Action that, when the first selection is a file, selects the files of its folder: it gathers
 * tree paths for the parent node's non-folder children and selects the row range from the first of
 * them to the last.
 */
package com.pelvelia.gui.fa.action;

import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.filechooser.FileInfo;
import com.pelvelia.gui.filechooser.FileTree;
import com.pelvelia.gui.filechooser.TreePathConstructor;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

public class SelectFilesAction extends AbstractAction {

	private FileTree tree = null;

	public SelectFilesAction(FileTree tree) {
		super(" Select All files ", IconFactory.getInstance().getIcon("Copy16.gif"));
		this.tree = tree;

	}

	public void actionPerformed(ActionEvent ae) {
		File files[] = tree.getSelectedFiles();
		if (files == null) {
			return;
		}

		if (files.length == 0) {
			return;
		}
		File selected = files[0];

		if (selected.isDirectory()) {
			return;
		}

		File folder = selected.getParentFile();
		
		if(!folder.isDirectory()) {
			return;
		}
		// Children come from the parent tree node rather than from the folder on disk.
		FileInfo fi = (FileInfo) tree.getSelectionPath().getParentPath()
				.getLastPathComponent();
		
		Vector v = new Vector(1000);

		int numChildren = fi.getChildCount();

		for (int i = 0; i < numChildren; i++) {
			File file = fi.getChild(i);
			if (file.isDirectory()) {
				continue;
			}
			TreePath tp = new TreePathConstructor(file).getTreePath();
			v.add(tp);
		}

		TreePath ptp[] = new TreePath[v.size()];

		v.copyInto(ptp);

		int first = tree.getRowForPath(ptp[0]);
		int last = tree.getRowForPath(ptp[ptp.length - 1]);

		// The interval covers every row between the first and last file rows, so any rows lying
		// between them are selected too.
		tree.setSelectionInterval(first, last);
	}

}
