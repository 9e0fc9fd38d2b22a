package com.pelvelia.gui.fa;

class SArchivePanelClosure12 implements Runnable {
   public void run()
   {
        ex.panel.statusPanel.setVisible(true);
   }

   SArchivePanelClosure12(SArchivePanel.Extract ex)
   {
       this.ex = ex;
   }

   private final SArchivePanel.Extract ex;
}
