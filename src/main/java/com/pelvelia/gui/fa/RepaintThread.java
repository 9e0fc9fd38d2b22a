/*
 * Repaints the given ImageButton when run; ImageButton.setEnabled queues it with invokeLater.
 */
package com.pelvelia.gui.fa;

class RepaintThread extends Thread {
        
  private final ImageButton button;
        
  RepaintThread(ImageButton button) {
    this.button = button;
  }

  @Override
  public void run() {
    
    button.repaint();
  }
}
