/*
 * Forwards the unprotect stop button's action to the archive panel's stopButton_actionPerformed
 * handler, holding only the panel reference.
 */
package com.pelvelia.gui.fa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StopUnprotectButtonListener implements ActionListener {
   public void actionPerformed(ActionEvent ev)
   {
       panel.stopButton_actionPerformed(ev);
   }

   StopUnprotectButtonListener(SArchivePanel panel)
   {
       this.panel = panel;
   }

   private final SArchivePanel panel;
}
