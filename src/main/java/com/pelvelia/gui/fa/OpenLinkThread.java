package com.pelvelia.gui.fa;

class OpenLinkThread extends Thread {
   public void run()
   {
        try {
             Thread.yield();

             //   A String list is created with command necessary to
             //   open a file.

             //                                       Program            File name (URL or file)
             String[] prog_array = { "rundll32.exe", "url.dll,FileProtocolHandler", url };

             //   Let Windows open it with its associated handler
             Runtime.getRuntime().exec( prog_array );
        } catch (Exception e)

        {
                // A failure to launch, such as on another platform, is only printed.
                e.printStackTrace();
        }
   }

   OpenLinkThread(String url)
   {
       this.url = url;
   }

   private final String url;
}
