/*
 * Action labelled "Protect selected file(s)" that hands the work to Main.main.protect with a null
 * argument.
 */
package com.pelvelia.gui.fa.action;

import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.fa.Main;
import com.pelvelia.gui.filechooser.FileTree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ProtectAction extends AbstractAction {

	private FileTree tree = null;

	public ProtectAction(FileTree tree) {
		super("Protect selected file(s)", IconFactory.getInstance().getIcon(
				"fa_logo16.gif"));
		this.tree = tree;

	}

	public void actionPerformed(ActionEvent ae) {
		Main.main.protect(null);
	}

}
