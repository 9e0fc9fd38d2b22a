/*
 * Removes the tree node a context menu was opened on, after a yes/no confirmation. The message is
 * deleted from the owner's message object using the listener's pathMessage. The node is then
 * removed from the tree model using selectedPath, so the two stay in step.
 */
package gjo.ca;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * An action for use on tree menus
 * 
 * Deletes this element from tree
 * 
 */
class DeleteTreeContentAction extends AbstractAction {

   private final CaDisplay.TreeMouseListener treeMouseListener;

   DeleteTreeContentAction(CaDisplay.TreeMouseListener tm, String string, Icon icon) {
      super(string, icon);
      treeMouseListener = tm;
   }

   public void actionPerformed(ActionEvent e) {

      String[] q = { "Delete selected content "};
      // Only the first string of q is shown, as a one-line prompt.
      int option = JOptionPane.showConfirmDialog(treeMouseListener.owner.messageTree, q[0], "ContentAssurity",
            JOptionPane.YES_NO_OPTION);

      if (option != JOptionPane.YES_OPTION) {
         return;
      }
      treeMouseListener.owner.m.deleteMessage(treeMouseListener.pathMessage);
      ((MessageTreeModel) treeMouseListener.owner.messageTree.getModel()).deleteMessage(treeMouseListener.selectedPath);
   }
}
