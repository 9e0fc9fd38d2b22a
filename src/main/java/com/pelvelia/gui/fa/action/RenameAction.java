/*
 * Action that puts the first selected tree entry into in-place edit mode so the user can rename
 * it, after ruling out an empty selection, the "My Computer" entry and paths ending in a
 * separator.
 */
package com.pelvelia.gui.fa.action;

import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.fa.Main;
import com.pelvelia.gui.filechooser.FileTree;
import com.pelvelia.gui.filechooser.TreePathConstructor;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

public class RenameAction extends AbstractAction {

	private FileTree tree = null;

	public RenameAction(FileTree tree) {
		super("Rename selected file or folder", IconFactory.getInstance()
				.getIcon("Edit16.gif"));
		this.tree = tree;

	}

	public void actionPerformed(ActionEvent ae) {
		System.out.println("Attempting to rename a file");
		File files[] = tree.getSelectedFiles();

		if (files == null) {
			return;
		}
		if (files.length == 0) {
			return;
		}
		File file = files[0];
		if (file == null) {
			return;
		}
		if (file.toString().equals("My Computer")) {
			return;
		}
		// A File's text ends in a separator only for roots such as "C:\" or "/", and those are not
		// renamed.
		if (file.toString().endsWith("\\")) {
			return;
		}
		if (file.toString().endsWith("/")) {
			return;
		}
		// The tree is made editable and the archive panel removed before editing starts.
		tree.setEditable(true);
		System.out.println("Starting to edit path");
		Main.main.removeSArchivePanel();
		TreePathConstructor tpc = new TreePathConstructor(file);
		tree.startEditingAtPath(tpc.getTreePath());
	}

}
