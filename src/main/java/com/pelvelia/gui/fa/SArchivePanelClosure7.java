package com.pelvelia.gui.fa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SArchivePanelClosure7 implements ActionListener {
   public void actionPerformed(ActionEvent ev)
   {
       panel.stopButton_actionPerformed(ev);
   }

   SArchivePanelClosure7(SArchivePanel panel)
   {
       this.panel = panel;
   }

   private final SArchivePanel panel;
}
