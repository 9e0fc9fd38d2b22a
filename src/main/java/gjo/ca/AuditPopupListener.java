/*
 * Shows the copy popup over the info display at the click point when the platform's popup trigger
 * occurs.
 */
package gjo.ca;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AuditPopupListener extends MouseAdapter {
   private final CaDisplay display;

   AuditPopupListener(CaDisplay display) {
      this.display = display;
   }

   public void mousePressed(MouseEvent e) {
      // Forwarding presses covers platforms that trigger popups on press rather than on release.
      mouseReleased(e);
   }

   public void mouseReleased(MouseEvent e) {

      if (!e.isPopupTrigger())
         return;

      display.copy_info_popup.show(display.infoDisplay, e.getX(), e.getY());
   }
}
