package com.pelvelia.gui.fa;

import javax.swing.JOptionPane;

/**
 *@Description: Shows a warning message that you cannot protect/sign secure archives
 */
class ProtectWarning implements Runnable {

  ProtectWarning() {}

  /**
   * Run through invokeLater so the modal error dialog is shown on the event thread.
   */
  @Override
  public void run() {
    JOptionPane.showMessageDialog(Main.main,
                                  "You cannot protect/sign a secure file or archive",
                                  "FileAssurity", JOptionPane.ERROR_MESSAGE);
  }
}
