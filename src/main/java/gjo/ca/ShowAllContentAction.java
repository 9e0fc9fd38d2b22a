/*
 * Restores the full data set in the message store and, when the store is not empty, selects the
 * first history row. The work is queued onto the Swing event thread from a background thread after
 * a 100 ms pause.
 */
package gjo.ca;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

class ShowAllContentAction extends AbstractAction {

   final CaDisplay display;

   ShowAllContentAction(final CaDisplay display) {

      this.display = display;
   }

   public void actionPerformed(ActionEvent e) {
      (new Thread() {
         public void run() {

            try {
               Thread.sleep(100L);
            } catch (Exception ex) {}

            SwingUtilities.invokeLater(new Runnable() {
               public void run() {

                  display.msm.restoreData();

                  // The check is needed because selecting row 0 in an empty table would throw.
                  if (!display.msm.isEmpty()) {
                     display.historyTable.setRowSelectionInterval(0, 0);
                  }
               }
            });
         }
      }).start();
   }
}
