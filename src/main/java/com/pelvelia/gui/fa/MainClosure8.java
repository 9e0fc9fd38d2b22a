package com.pelvelia.gui.fa;

class MainClosure8 extends Thread {

  MainClosure8() {}

  @Override
  public void run() {
    Main.manager.setVisible(true);
  }
}
