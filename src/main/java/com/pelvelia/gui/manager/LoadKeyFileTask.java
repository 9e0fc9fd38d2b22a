package com.pelvelia.gui.manager;

class LoadKeyFileTask implements Runnable {
    
    private final CertImporter importer;
    
    LoadKeyFileTask(CertImporter importer) {
        this.importer = importer;
    }
    
    /**
     * Load Key File: the same as Enter in the password box.
     */
    public void run() {
        // Calls the handler directly with a null event, the same path as Enter.
        new CertImporter.StartImporter(importer).componentShown(null);
    }
}
