package com.pelvelia.gui.fa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** A link in the unprotect log goes to the Windows shell: its stand-in (stubs/rundll32.exe) records the target. */
class ShellStandInTest {

   @Test
   void linkInLogReachesTheShell()throws Exception{
      // STUBS_LOG must be set, or new File(null) throws NullPointerException.
      File log=new File(System.getenv("STUBS_LOG"));
      // nanoTime makes the target unique, so a line left in the log by an earlier run cannot pass
      // the check.
      String target="file:///tmp/report-"+System.nanoTime()+".html";
      new OpenLinkThread(target).run();
      for(int i=0; i<50 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains(target)); i++)
         Thread.sleep(100);
      assertTrue(new String(Files.readAllBytes(log.toPath())).contains("rundll32.exe open: "+target));
   }
}
