/*
 * Deletes the history table's selected rows from the message store after a yes/no confirmation,
 * then selects the first remaining row. Archiving is switched off during the deletion and put back
 * afterwards. If the store ends up empty, the display is reset to a new message.
 */
package gjo.ca;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class DeleteArchiveRowsAction extends AbstractAction {
   private final CaDisplay display;

   DeleteArchiveRowsAction(CaDisplay display) {
      this.display = display;
   }

   public void actionPerformed(ActionEvent ev) {

      String[] q = { "Delete selected content", "", "You cannot undo this action"};
      int option = JOptionPane.showConfirmDialog(display.historyPanel, q, "ContentAssurity",JOptionPane.YES_NO_OPTION);
      if (option != JOptionPane.YES_OPTION) {
         return;
      }

      boolean b = display.shouldArchive;

      display.shouldArchive = false;


      
      int[] rows = display.historyTable.getSelectedRows();

      // JTable returns an empty array, not null, when no row is selected, so an empty selection
      // still reaches deleteRows.
      if (rows == null) {
         return;
      } else {
         display.msm.deleteRows(rows);
         if (display.msm.isEmpty()) {
            display.setNewMessage(this);
         }
      }
      
      display.shouldArchive = b;

      if (display.msm.isEmpty()) {
         return;
      }

      // Row 0 is selected only when rows remain, because selecting in an empty table throws
      // IllegalArgumentException.
      display.historyTable.setRowSelectionInterval(0, 0);
   }
}
