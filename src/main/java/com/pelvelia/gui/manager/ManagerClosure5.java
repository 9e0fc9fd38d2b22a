package com.pelvelia.gui.manager;

class ManagerClosure5 implements Runnable {
    
    private final Manager.StartValidate sv;
    
    ManagerClosure5(Manager.StartValidate sv) {
        this.sv = sv;
    }
    
    public void run() {
        sv.progBox.setVisible(true);
    }
}
