/*
 * Action that opens a search panel for the folder of the first selected entry.
 */
package com.pelvelia.gui.fa.action;

import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.fa.Main;
import com.pelvelia.gui.filechooser.FileTree;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

public class SearchAction extends AbstractAction {

	private FileTree tree = null;

	public SearchAction(FileTree tree) {
		super("Search", IconFactory.getInstance().getIcon("Find16.gif"));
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
		File file = files[0];
		
		// For a file its parent folder is searched, e.g. "C:\docs\a.txt" gives "C:\docs"; a folder
		// is searched itself.
		if (!file.isDirectory()) {
			file = file.getParentFile();
		}
		Main.main.addSearchPanel(file);
	}

}
