package com.pelvelia.gui.manager;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class CertImporterClosure2 extends ComponentAdapter {
    
    private final CertImporter importer;
    
    CertImporterClosure2(CertImporter importer) {
        this.importer = importer;
    }
    
    public void componentShown(ComponentEvent e) {
        importer.passBox.requestFocus();
    }
}
