/*
 * Opens a modal search dialog just above the split divider, with the message store, the history
 * table and the selected row. Because the dialog is modal, setVisible blocks until it closes. Only
 * then does the task start that focuses the table and scrolls its selected row into view.
 */
package gjo.ca;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

class FindContentAction extends AbstractAction {

   final CaDisplay display;

   FindContentAction(final CaDisplay display) {

      this.display = display;
   }

   public void actionPerformed(ActionEvent e) {
      Frame frame = new JFrame();
      frame.setIconImage(display.factory.getImage("16ca.gif"));
      int pointedRow = display.historyTable.getSelectedRow();
      display.setNewMessage(this);
      SearchDialog dialog = new SearchDialog(frame, display.msm, display.historyTable, pointedRow);
      dialog.setLocationRelativeTo(display);
      int h = 126;

      dialog.setSize(400, h);

      display.mainInfoSplit.getDividerLocation();
      int divLocation = display.split.getDividerLocation();

      int intFrameHeight = display.getBounds().height;

      // A divider within 200 pixels of either edge is moved to 200. For example, with a 600-pixel
      // display and the divider at 450, 450 > 400, so the divider is reset to 200.
      if ((divLocation < 200) || (divLocation > (intFrameHeight - 200))) {
         divLocation = 200;
         display.split.setDividerLocation(divLocation);
      }

      // The dialog's top sits h - 30 = 96 pixels above the divider, in mainPanel coordinates; with
      // the divider at 200, y is 104.
      Point p = new Point(2, divLocation - (h - 30));

      SwingUtilities.convertPointToScreen(p, display.mainPanel);

      dialog.setLocation(p);
      dialog.setModal(true);
      dialog.setVisible(true);

      (new Thread() {
         public void run() {

            try {
               Thread.sleep(100L);
            } catch (Exception ex) {}
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {

                  // This runs after the modal dialog has closed, so it reads whatever row the
                  // search left selected.
                  display.historyTable.requestFocus();

                  int i = display.historyTable.getSelectedRow();

                  Rectangle cellRect = display.historyTable.getCellRect(i, 0, false);

                  display.historyTable.scrollRectToVisible(cellRect);

               }
            });
         }
      }).start();
   }
}
