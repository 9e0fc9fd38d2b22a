/*
 * Selects the reopened file in the main tree, using the file and the Main held by its
 * ReopenFileThread.
 */
package com.pelvelia.gui.fa;

class SelectNodeThread extends Thread {
        
  private final ReopenFileThread owner;

  SelectNodeThread(ReopenFileThread owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    Thread.yield();
    owner.action.outer.tree.setSelectedNode(owner.file);
  }
}
