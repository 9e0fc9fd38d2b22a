/*
 * Hands clipboard text to a message display's import handler on the Swing event thread. It first
 * waits 100 ms on its own thread, so whoever starts it returns first.
 */
package gjo.ca;

import javax.swing.SwingUtilities;

class ClipboardImportThread extends Thread {

   final String data;
   final CaDisplay.MessageDisplay messageDisplay;

   ClipboardImportThread(CaDisplay.MessageDisplay m, String d) {
      messageDisplay = m;
      data = d;
   }

   public void run() {

      try {
         Thread.sleep(100L);
      } catch (Exception e) {}

      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            messageDisplay.handleImport(data);
         }
      });
   }
}
