/*
 * Builds a DemoBox for Main.main with Main.demoDays on the event thread, then makes it modal.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.gui.demo.DemoBox;

class DemoDialogTask implements Runnable {

  DemoDialogTask() {}

  @Override
  public void run() {
    new DemoBox(Main.main, Main.demoDays).setModal(true);
  }
}
