/*
 * When the watched component is shown, moves the keyboard focus to the importer's password box.
 */
package com.pelvelia.gui.manager;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PasswordFocusListener extends ComponentAdapter {
    
    private final CertImporter importer;
    
    PasswordFocusListener(CertImporter importer) {
        this.importer = importer;
    }
    
    public void componentShown(ComponentEvent e) {
        importer.passBox.requestFocus();
    }
}
