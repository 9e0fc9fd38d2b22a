/*
 * Runnable that makes the extract's archive panel show its status panel again.
 */
package com.pelvelia.gui.fa;

class ShowStatusPanelTask implements Runnable {
   public void run()
   {
        ex.panel.statusPanel.setVisible(true);
   }

   ShowStatusPanelTask(SArchivePanel.Extract ex)
   {
       this.ex = ex;
   }

   private final SArchivePanel.Extract ex;
}
