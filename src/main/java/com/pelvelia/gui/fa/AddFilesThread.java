/*
 * Adds entries to an archive on its own thread. It hides the panel's table while the model adds
 * the entries, then shows the table again. When the wipe option is set, it schedules a wipe of the
 * source files on the Swing event thread. WipeFilesTask reads the filesV vector back from this
 * thread object.
 */
package com.pelvelia.gui.fa;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class AddFilesThread extends Thread {
   public void run()
   {
        try
        {
            sleep(100);
            panel.table.setVisible(false);

            try
            {
                // On failure the table is shown again and an error dialog appears, and no wipe is
                // offered.
                panel.mod.addFiles(entries, panel);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                panel.table.setVisible(true);
                JOptionPane.showMessageDialog(panel, "Could not add the files to the archive: " + e.getMessage(), "FileAssurity", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            panel.table.setVisible(true);
            sleep(100);
            Options opt = Options.getOptions();
            if(opt.isWipeFiles())
            {
                Runnable wipe = new WipeFilesTask(this);
                SwingUtilities.invokeLater(wipe);
                return;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
   }

   AddFilesThread(SArchivePanel panel, Vector entries, Vector files)
   {
       this.panel = panel;
       this.entries = entries;
       filesV = files;
   }

   private final SArchivePanel panel;
   private final Vector entries;
   /**
    * Package visible so WipeFilesTask can copy it into a File array; it must hold only File
    * objects.
    */
   final Vector filesV;

}
