/*
 * When the table loses focus, stores its selected row in the importer so the notes buttons act on
 * the right row.
 */
package com.pelvelia.gui.manager;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TableFocusListener extends FocusAdapter {
    
    private final CertImporter importer;
    
    TableFocusListener(CertImporter importer) {
        this.importer = importer;
    }
    
    /**
     * Keeps the selected row for the notes buttons.
     */
    public void focusLost(FocusEvent e) {
        // getSelectedRow gives -1 when no row is selected, and that value is stored as well.
        importer.row = importer.table.getSelectedRow();
    }
}
