/*
 * When the window closes, writes the import chooser's current folder to the state file as a
 * serialized File.
 */
package com.pelvelia.gui.manager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

class SaveImportFolderListener extends WindowAdapter {
    
    private final Manager manager;
    
    SaveImportFolderListener(Manager manager) {
        this.manager = manager;
    }
    
    /**
     * Stores the import folder, so the next import starts from it.
     */
    public void windowClosing(WindowEvent e) {
        try {
            // Creates the state file's folder on first use, since the FileOutputStream cannot
            // create it.
            manager.importStateFile.getParentFile().mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(
                    new FileOutputStream(manager.importStateFile));
            // The whole File object is serialized, so it must be read back with an
            // ObjectInputStream.
            out.writeObject(manager.fco.getCurrentDirectory());
            out.close();
        } catch (Exception ex) {
            // Failures are only printed, so closing the window is never blocked.
            ex.printStackTrace();
        }
    }
}
