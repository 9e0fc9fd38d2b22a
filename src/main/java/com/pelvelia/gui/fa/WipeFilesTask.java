package com.pelvelia.gui.fa;

import com.pelvelia.gui.fa.action.WipeBox;

import java.io.File;

class WipeFilesTask implements Runnable {
   public void run()
   {
       File[] f = new File[ tr.filesV.size() ];
       tr.filesV.copyInto( f );
       WipeBox wipe = new WipeBox( f );
       wipe.setLocationRelativeTo( Main.main );
       wipe.setVisible( true );
   }

   WipeFilesTask(SArchivePanelClosure9 tr)
   {
       this.tr = tr;
   }

   private final SArchivePanelClosure9 tr;
}
