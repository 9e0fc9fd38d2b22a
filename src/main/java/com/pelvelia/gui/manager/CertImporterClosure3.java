package com.pelvelia.gui.manager;

class CertImporterClosure3 extends Thread {
    
    private final CertImporter.StartImporter starter;
    
    CertImporterClosure3(CertImporter.StartImporter starter) {
        this.starter = starter;
    }
    
    public void run() {
        new CertImporter.ImportThread(starter.owner).run();
    }
}
