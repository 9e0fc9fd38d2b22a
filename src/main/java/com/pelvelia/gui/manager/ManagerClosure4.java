package com.pelvelia.gui.manager;

import java.io.File;

class ManagerClosure4 extends Thread {
    
    private final Manager manager;
    private final File f;
    
    ManagerClosure4(Manager manager, File f) {
        this.manager = manager;
        this.f = f;
    }
    
    public void run() {
        manager.importer.startImport(f, "Import keys from " + f.getName());
    }
}
