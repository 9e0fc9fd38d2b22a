/*
 * Deletes the table's selected rows from the archive on a separate thread. The table is hidden and
 * disabled while the model works and is restored afterwards, even after a failure, which also
 * brings up an error dialog.
 */
package com.pelvelia.gui.fa;

import javax.swing.JOptionPane;

class DeleteFilesThread extends Thread {
   public void run()
   {
        try
        {
            panel.table.setVisible(false);
            panel.table.setEnabled(false);
            sleep(10);
            // Hiding the table does not clear its selection model, so the rows chosen before still
            // reach deleteRows.
            panel.mod.deleteRows( panel.table.getSelectedRows(), panel );
            sleep(100);
            panel.table.setVisible(true);
            panel.table.setEnabled(true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            panel.table.setVisible(true);
            panel.table.setEnabled(true);
            JOptionPane.showMessageDialog(panel, "Could not delete the files from the archive: " + e.getMessage(), "FileAssurity", JOptionPane.ERROR_MESSAGE);
        }
   }

   DeleteFilesThread(SArchivePanel panel)
   {
       this.panel = panel;
   }

   private final SArchivePanel panel;
}
