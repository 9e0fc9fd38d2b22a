/*
 * Copies the added files from an AddFilesThread into an array and shows a wipe dialog for them,
 * placed relative to the main window.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.gui.fa.action.WipeBox;

import java.io.File;

class WipeFilesTask implements Runnable {
   public void run()
   {
       File[] f = new File[ tr.filesV.size() ];
       // copyInto throws ArrayStoreException if any element is not a File.
       tr.filesV.copyInto( f );
       WipeBox wipe = new WipeBox( f );
       wipe.setLocationRelativeTo( Main.main );
       wipe.setVisible( true );
   }

   WipeFilesTask(AddFilesThread tr)
   {
       this.tr = tr;
   }

   private final AddFilesThread tr;
}
