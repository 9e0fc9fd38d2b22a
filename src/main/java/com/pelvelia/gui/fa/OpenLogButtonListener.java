/*
 * Forwards the open-log button's action to the archive panel's openLogButton_actionPerformed
 * handler, holding only the panel reference.
 */
package com.pelvelia.gui.fa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenLogButtonListener implements ActionListener {
   public void actionPerformed(ActionEvent ev)
   {
       panel.openLogButton_actionPerformed(ev);
   }

   OpenLogButtonListener(SArchivePanel panel)
   {
       this.panel = panel;
   }

   private final SArchivePanel panel;
}
