/*
 * Adds files dropped onto an archive panel on a separate thread, and shows an error dialog instead
 * when the panel is not showing an archive.
 */
package com.pelvelia.gui.fa;

import java.io.File;

import javax.swing.JOptionPane;

class AddDroppedFilesThread extends Thread {
   public void run()
   {
       if( ! panel.isArchive )
       {
           JOptionPane.showMessageDialog( panel, "You can only add files to an archive", "FileAssurity", JOptionPane.ERROR_MESSAGE );
           return;
       }
       // The dropped files are handed on as the same array, without filtering.
       panel.addFiles( files );
   }

   AddDroppedFilesThread(SArchivePanel panel, File[] files)
   {
       this.panel = panel;
       this.files = files;
   }

   private final SArchivePanel panel;
   private final File[] files;
}
