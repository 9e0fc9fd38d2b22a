/*
 * Closes the log view through the panel's OK handler, hides the status panel, then opens the log,
 * passing null as each event.
 */
package com.pelvelia.gui.fa;

class OpenLogInBrowserTask implements Runnable {
   public void run()
   {
        ex.panel.okButton_actionPerformed(null);
        ex.panel.statusPanel.setVisible(false);

        ex.panel.openLogButton_actionPerformed(null);
   }

   OpenLogInBrowserTask(SArchivePanel.Extract ex)
   {
       this.ex = ex;
   }

   private final SArchivePanel.Extract ex;
}
