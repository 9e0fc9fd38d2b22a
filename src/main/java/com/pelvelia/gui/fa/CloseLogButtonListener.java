/*
 * Sends the log panel's close button event to the archive panel's okButton_actionPerformed
 * handler, holding only the panel reference.
 */
package com.pelvelia.gui.fa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseLogButtonListener implements ActionListener {
   public void actionPerformed(ActionEvent ev)
   {
       panel.okButton_actionPerformed(ev);
   }

   CloseLogButtonListener(SArchivePanel panel)
   {
       this.panel = panel;
   }

   private final SArchivePanel panel;
}
