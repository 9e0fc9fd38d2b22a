/*
 * Copies the whole contents of the display's info area to the system clipboard by focusing the
 * area, selecting all and copying.
 */
package gjo.ca;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class CopyAuditListener implements ActionListener {
   private final CaDisplay display;

   CopyAuditListener(CaDisplay display) {
      this.display = display;
   }

   public void actionPerformed(ActionEvent e) {
      display.infoDisplay.requestFocus();
      display.infoDisplay.selectAll();
      display.infoDisplay.copy();
      // Moving the caret to 0 also clears the select-all highlight.
      display.infoDisplay.setCaretPosition(0);
      SwingUtilities.invokeLater(new Runnable() {

         public void run() {

         }
      });
   }
}
