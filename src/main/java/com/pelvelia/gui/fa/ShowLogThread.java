/*
 * Loads the log file into the panel's text pane, scrolls it to the top, then re-enables the main
 * window's unprotect button whether or not loading worked. It then clears the panel's textPane
 * reference, so ShowLogPanelThread will not clear that pane's text later.
 */
package com.pelvelia.gui.fa;

import java.awt.Point;

import javax.swing.JOptionPane;
import javax.swing.JViewport;

class ShowLogThread extends Thread {
   public void run()
   {

        ex.panel.statusPanel.setVisible(false);
        try
        {
            ex.panel.textPane.setPage( ex.panel.logf.toURL() );
            JViewport vp = ex.panel.scrollLog.getViewport();
            Point po = new Point(0,0);
            // Scrolling to the origin makes the log open at its first line rather than at any
            // earlier position.
            vp.setViewPosition(po);

            ex.panel.textPane = null;
            infos = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(ex.panel, "Could not show the unprotect log: " + e.getMessage(), "FileAssurity", JOptionPane.ERROR_MESSAGE);
        }

        Main.main.enableUnprotectButton(true);
   }

   ShowLogThread(SArchivePanel.Extract ex, FaFileInfo i[])
   {
       this.ex = ex;
       infos = i;
   }

   private FaFileInfo infos[];
   private final SArchivePanel.Extract ex;
}
