/*
 * Action labelled "Secure Delete" that queues a WipeDialogThread with invokeLater, which reads the
 * selection through the tree field on the Swing event thread.
 */
package com.pelvelia.gui.fa.action;

import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.filechooser.FileTree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class WipeAction extends AbstractAction {
	FileTree tree = null;
	public WipeAction(FileTree tree) {
		super("Secure Delete ", IconFactory.getInstance().getIcon("Remove16.gif"));
		this.tree = tree;

	}

	public void actionPerformed(ActionEvent ae) {
		SwingUtilities.invokeLater(new WipeDialogThread(this));
	}
}
