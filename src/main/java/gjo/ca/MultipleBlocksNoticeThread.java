/*
 * Tells the user, in an information dialog over the message display, how many separate clipboard
 * blocks were unprotected and placed in the content store. The thread waits 100 ms and then queues
 * the dialog onto the Swing event thread.
 */
package gjo.ca;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class MultipleBlocksNoticeThread extends Thread {
    final int n;
    final CaDisplay.MessageDisplay messageDisplay;

    MultipleBlocksNoticeThread(CaDisplay.MessageDisplay m, int n) {
        messageDisplay = m;
        this.n = n;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(100L);
        } catch (Exception e) {}

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // JOptionPane shows each string of the array on its own line.
                String[] q = { "ContentAssurity has unprotected " + n + " separate blocks of content from the clipbard",
                               "These have been placed in your Content Store" };

                String title = "ContentAssurity";

                JOptionPane.showMessageDialog(messageDisplay, q, title, JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }
}
