package gjo.ca;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.tree.TreePath;

/**
 * An action for use on a tree menu
 * 
 * Sets edit to true and trys to edit at the selected path
 * 
 */
class RenameTreeContentAction extends AbstractAction {

   private final CaDisplay.TreeMouseListener treeMouseListener;

   RenameTreeContentAction(CaDisplay.TreeMouseListener tml, String string, Icon icon) {
      super(string, icon);
      treeMouseListener = tml;
   }

   public void actionPerformed(ActionEvent e) {
      // Editing must be on first, because startEditingAtPath does nothing on a tree that is not
      // editable.
      treeMouseListener.owner.messageTree.setEditable(true);
      // The path is root plus the selected node only, so the node must be a direct child of the
      // root.
      Object[] theObjects ={treeMouseListener.owner.messageTree.getModel().getRoot(),
            treeMouseListener.selectedPath.getLastPathComponent()};
      TreePath tp = new TreePath(theObjects);
      treeMouseListener.owner.messageTree.startEditingAtPath(tp);
   }
}
