package com.pelvelia.gui.fa;

class SArchivePanelClosure16 extends Thread {
   public void run()
   {
        try
        {
            Main.main.removeSArchivePanel();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
   }
}
