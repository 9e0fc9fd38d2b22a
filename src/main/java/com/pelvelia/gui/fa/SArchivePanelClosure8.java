package com.pelvelia.gui.fa;

class SArchivePanelClosure8 extends Thread {
   public void run()
   {
        try
        {
            panel.table.setVisible(false);
            panel.table.setEnabled(false);
            sleep(10);
            panel.mod.deleteRows( panel.table.getSelectedRows(), panel );
            sleep(100);
            panel.table.setVisible(true);
            panel.table.setEnabled(true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
   }

   SArchivePanelClosure8(SArchivePanel panel)
   {
       this.panel = panel;
   }

   private final SArchivePanel panel;
}
