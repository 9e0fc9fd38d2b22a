/*
 * Shows the validation progress box; it is meant to be passed to the event thread.
 */
package com.pelvelia.gui.manager;

class ShowProgressBoxTask implements Runnable {
    
    private final Manager.StartValidate sv;
    
    ShowProgressBoxTask(Manager.StartValidate sv) {
        this.sv = sv;
    }
    
    public void run() {
        sv.progBox.setVisible(true);
    }
}
