/*
 * Runs the manager's importer on the given file on a separate thread, with a title naming the
 * file.
 */
package com.pelvelia.gui.manager;

import java.io.File;

class ImportFileThread extends Thread {
    
    private final Manager manager;
    private final File f;
    
    ImportFileThread(Manager manager, File f) {
        this.manager = manager;
        this.f = f;
    }
    
    public void run() {
        manager.importer.startImport(f, "Import keys from " + f.getName());
    }
}
