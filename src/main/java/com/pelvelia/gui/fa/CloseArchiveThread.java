/*
 * Removes the archive panel from the main window on a separate thread, printing any exception.
 */
package com.pelvelia.gui.fa;

class CloseArchiveThread extends Thread {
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
