package com.pelvelia.gui.fa;

class SArchivePanelClosure14 implements Runnable {
   public void run()
   {
        ex.panel.okButton_actionPerformed(null);
        ex.panel.statusPanel.setVisible(false);

        ex.panel.saveLogButton_actionPerformed(null);
   }

   SArchivePanelClosure14(SArchivePanel.Extract ex)
   {
       this.ex = ex;
   }

   private final SArchivePanel.Extract ex;
}
