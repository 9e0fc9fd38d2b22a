/*
 * Opens the modal wipe dialog for the tree's selected files, unless Main.free is set, when it only
 * reports the feature as disabled.
 */
package com.pelvelia.gui.fa.action;

import com.pelvelia.gui.fa.Main;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class WipeDialogThread extends Thread
{
  private final WipeAction owner;

  WipeDialogThread(WipeAction owner)
  { this.owner = owner;
  }

  public void run()
  {
		if (Main.free) {
			JOptionPane.showMessageDialog(Main.main, "The secure delete feature is disabled in FileAssurity Reader", "FileAssurity Reader", JOptionPane.DEFAULT_OPTION);
			return;
	  }
	  WipeBox wb = new WipeBox(owner.tree.getSelectedFiles());
	  wb.setModal(true);
	  // The dialog's corner goes 30 pixels right and down from the tree's visible top-left, e.g.
	  // visible (0,120) becomes (30,150), then is converted to screen coordinates.
	  Rectangle rect = owner.tree.getVisibleRect();
	  rect.x += 30;
	  rect.y += 30;
	  Point point = new Point(rect.x,rect.y);
	  SwingUtilities.convertPointToScreen(point,owner.tree);
	  wb.setBounds(0 + point.x, 0 + point.y, 460, 260);
	  wb.setVisible(true);
  }


}
