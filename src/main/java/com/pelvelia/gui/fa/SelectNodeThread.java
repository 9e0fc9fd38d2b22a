package com.pelvelia.gui.fa;

class SelectNodeThread extends Thread {
        
  private final MainClosure9 owner;

  SelectNodeThread(MainClosure9 owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    Thread.yield();
    owner.action.outer.tree.setSelectedNode(owner.file);
  }
}
