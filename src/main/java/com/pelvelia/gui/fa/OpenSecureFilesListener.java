/*
 * When the panel is shown, builds a model over the panel's list of archives and labels the panel
 * with the first file's name and the row count. It then installs the model in the table. Any
 * failure brings up an error dialog, and the panel removes itself from its parent.
 */
package com.pelvelia.gui.fa;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class OpenSecureFilesListener extends ComponentAdapter {
   public void componentShown(ComponentEvent e)
   {
        try
        {
            panel.mod = new SArchiveModel(panel.archives);
            // For example, a first file "notes.txt" with 3 rows gives " File - notes.txt - 3
            // files". An empty list ends in the failure path, at the latest through elementAt(0).
            panel.iconlab.setText(" File - " + ((File) panel.archives.elementAt(0)).getName() + " - " + panel.mod.getRowCount() + " files");
            panel.table.setDefaultRenderer(String.class, new STableCellRend());
        }
        catch(Exception e1)
        {
            JOptionPane.showMessageDialog( SwingUtilities.getRoot(panel), "Could not open archive: " + panel.archiveFile, "Acme Tools", JOptionPane.ERROR_MESSAGE );
            panel.getParent().remove(panel);
            return;
        }
        panel.table.setModel(panel.mod);
        panel.setColWidths();
   }

   OpenSecureFilesListener(SArchivePanel panel)
   {
       this.panel = panel;
   }

   private final SArchivePanel panel;
}
