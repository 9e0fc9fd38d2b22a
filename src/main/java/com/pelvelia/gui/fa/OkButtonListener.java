/*
 * Sends each OK click to its MessageBox, whose handler hides and then disposes the dialog.
 */
package com.pelvelia.gui.fa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {

  private final MessageBox box;

  OkButtonListener(MessageBox box) {
    this.box = box;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    box.okButton_actionPerformed(e);
  }
}
