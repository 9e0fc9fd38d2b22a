package com.pelvelia.gui.manager;

class CertImporterClosure4 implements Runnable {
    
    private final CertImporter importer;
    
    CertImporterClosure4(CertImporter importer) {
        this.importer = importer;
    }
    
    /**
     * Load Key File: the same as Enter in the password box.
     */
    public void run() {
        new CertImporter.StartImporter(importer).componentShown(null);
    }
}
