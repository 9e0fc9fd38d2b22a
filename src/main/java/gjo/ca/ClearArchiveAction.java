/*
 * After a yes/no confirmation, clears all archived content. It resets the display to a new
 * message, drops the current message references and empties the message store.
 */
package gjo.ca;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class ClearArchiveAction extends AbstractAction {

   final CaDisplay display;

   ClearArchiveAction(final CaDisplay display) {

      this.display = display;
   }

   public void actionPerformed(ActionEvent e) {
      String[] q = { "Delete ALL content from the archive", "", "You cannot undo this action"};
      int option = JOptionPane.showConfirmDialog(display.historyPanel, q, "ContentAssurity", JOptionPane.YES_NO_OPTION);
      if (option != JOptionPane.YES_OPTION) {
         return;
      }

      (new Thread() {
         public void run() {

            try {
               // The 100 ms pause happens off the event thread, so this handler returns first; the
               // clearing itself is then queued with invokeLater.
               Thread.sleep(100L);
            } catch (Exception ex) {}

            SwingUtilities.invokeLater(new Runnable() {
               public void run() {

                  // setNewMessage receives the inner Runnable, not this action, as its argument.
                  display.setNewMessage(this);
                  display.m = null;
                  display.messageDisplaying = null;
                  display.clearMessageStore();
               }
            });
         }
      }).start();
   }
}
