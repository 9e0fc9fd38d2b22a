/*
 * Action that opens the files selected in the tree: it refuses a selection of more than five,
 * skips any path ProActions reports as an archive or a file, and hands every other path to
 * Main.main.run.
 */
package com.pelvelia.gui.fa.action;

import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.fa.Main;
import com.pelvelia.gui.fa.ProActions;
import com.pelvelia.gui.filechooser.FileTree;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

public class OpenAction extends AbstractAction {

	private FileTree tree = null;

	/**
	 * Larger icon shown in the too-many-files dialog.
	 */
	private Icon icon = IconFactory.getInstance().getIcon("Open24.gif");

	public OpenAction(FileTree tree) {
		super("Open selected file(s)", IconFactory.getInstance().getIcon(
				"Open16.gif"));
		this.tree = tree;

	}

	public void actionPerformed(ActionEvent ae) {
		File files[] = tree.getSelectedFiles();

		// Five files are allowed; six or more show the dialog and open nothing.
		if (files.length > 5) {
			JOptionPane
					.showMessageDialog(Main.main,
							files.length + " is too many files to open at one time",
							"Too many files to open", JOptionPane.INFORMATION_MESSAGE,
							icon);
			return;
		}

		for (int i = 0; i < files.length; i++) {
			if (ProActions.isArchive(files[i].toString())
					|| ProActions.isFile(files[i].toString())) {
			} else {
				Main.main.run(files[i].toString());
			}
		}
	}
}
