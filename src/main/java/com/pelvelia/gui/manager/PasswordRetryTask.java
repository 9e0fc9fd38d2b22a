/*
 * Resets the importer's dialog after a key file could not be opened. It shows a red error line,
 * clears the password and disables Load Key File until a new password is typed.
 */
package com.pelvelia.gui.manager;

import com.pelvelia.gui.common.IconFactory;

import java.awt.Color;

class PasswordRetryTask implements Runnable {
    
    private final CertImporter.ImportThread thread;
    
    PasswordRetryTask(CertImporter.ImportThread thread) {
        this.thread = thread;
    }
    
    /**
     * The key file could not be opened: ask for the password again.
     */
    public void run() {
        CertImporter owner = thread.owner;
        owner.progressLab.setIcon(IconFactory.getInstance().getIcon("16error.gif"));
        owner.progressLab.setForeground(Color.red);
        owner.progressLab.setText("Could not open key file - please check the password and try again");
        owner.passBox.setText("");
        // Stays disabled until the password box holds a new entry.
        owner.loadBut.setEnabled(false);
        owner.passBox.requestFocus();
    }
}
