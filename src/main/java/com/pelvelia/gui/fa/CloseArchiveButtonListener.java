/*
 * Forwards the close-archive button's action event to the archive panel's xButton_actionPerformed
 * handler, keeping no other state.
 */
package com.pelvelia.gui.fa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseArchiveButtonListener implements ActionListener {
   public void actionPerformed(ActionEvent ev)
   {
       panel.xButton_actionPerformed(ev);
   }

   CloseArchiveButtonListener(SArchivePanel panel)
   {
       this.panel = panel;
   }

   private final SArchivePanel panel;
}
