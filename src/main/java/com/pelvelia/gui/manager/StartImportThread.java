/*
 * Runs an importer's ImportThread on this new thread by calling its run method directly.
 */
package com.pelvelia.gui.manager;

class StartImportThread extends Thread {
    
    private final CertImporter.StartImporter starter;
    
    StartImportThread(CertImporter.StartImporter starter) {
        this.starter = starter;
    }
    
    public void run() {
        new CertImporter.ImportThread(starter.owner).run();
    }
}
