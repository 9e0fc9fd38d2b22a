/*
 * On its own thread, adds the authorities of a file to the manager's key store and reports the
 * number added, or the error message, in a dialog.
 */
package com.pelvelia.gui.manager;

import java.io.File;

import javax.swing.JOptionPane;

class AddAuthoritiesThread extends Thread {
    
    private final Manager manager;
    private final File f;
    
    AddAuthoritiesThread(Manager manager, File f) {
        this.manager = manager;
        this.f = f;
    }
    
    /**
     * Adds the authorities of the p7b file to the keystore.
     */
    public void run() {
        try {
            // loadCAs returns the count shown; any exception it throws goes to the error dialog,
            // which shows the exception message.
            int count = manager.kstore.loadCAs(f);
            JOptionPane.showMessageDialog(manager, 
                    count + " trusted authority key(s) added to Key Manager");
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(manager, "Cannot add authorities - " + ex.getMessage(), 
                    "FileAssurity - error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
