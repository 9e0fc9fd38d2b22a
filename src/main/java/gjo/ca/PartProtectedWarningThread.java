/*
 * Warns the user that pasted clipboard content mixes protected parts with parts that are only
 * signed. It shows an information dialog over the display, queued onto the Swing event thread
 * without any delay.
 */
package gjo.ca;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class PartProtectedWarningThread extends Thread {
   final CaDisplay display;

   PartProtectedWarningThread(CaDisplay display) {
      this.display = display;
   }

   public void run() {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            // The blank string puts an empty line between the two sentences.
            String[] q = { "The content pasted to clipboard has some parts", 
                           " which is protected and some content which is signed only",
                           " ", "The unprotected content can be read by anybody" };

            String title = "Content Assurity";
            JOptionPane.showMessageDialog(display, q, title,
                  JOptionPane.INFORMATION_MESSAGE);
         }
      });
   }

}
