package com.pelvelia.gui.fa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SArchivePanelClosure6 implements ActionListener {
   public void actionPerformed(ActionEvent ev)
   {
       panel.okButton_actionPerformed(ev);
   }

   SArchivePanelClosure6(SArchivePanel panel)
   {
       this.panel = panel;
   }

   private final SArchivePanel panel;
}
