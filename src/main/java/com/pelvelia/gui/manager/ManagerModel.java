/*
 * Supplies one Key Manager tab's table: its type picks which list of key sets is read from the
 * keystore, and each row shows an alias and the leaf certificate's expiry date. It registers with
 * the store and reloads on every change, and it switches to a new store instance when the current
 * one is replaced. The failed-keys type also tells the Manager whether to show its fail panel.
 */
package com.pelvelia.gui.manager;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.KeyStoreEvent;
import com.pelvelia.crypto.KeyStoreListener;

import java.text.DateFormat;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The table model of one Key Manager tab; follows the changes of the keystore.
 */
public class ManagerModel extends AbstractTableModel implements KeyStoreListener {
    
    /**
     * Any type other than the first three is handled as the failed list by reloadData.
     */
    public static final int MY_MODEL = 1;
    public static final int RECEPIENT_MODEL = 2;
    public static final int CA_MODEL = 3;
    public static final int FAILED_MODEL = 4;
    
    private static String[] names = {"Identity", "Expires"};
    
    private Manager manager = null;
    private ArticKeyStore kstore = null;
    private int type = -1;
    private Vector data = new Vector();
    
    public ManagerModel(Manager manager, ArticKeyStore kstore, int type) {
        this.manager = manager;
        this.kstore = kstore;
        this.type = type;
        // Registration comes before the first load, so no change is missed.
        kstore.addKeyStoreListener(this);
        reloadData();
    }
    
    /**
     * Follows the keystore, which is replaced after a restore.
     */
    public void keyStoreChanged(KeyStoreEvent ev) {
        // The current store instance is looked up on every event; when it differs from the held
        // one, this model registers with it too.
        ArticKeyStore ks = ArticKeyStore.getInstance(true);
        if (kstore != ks) {
            kstore = ks;
            kstore.addKeyStoreListener(this);
        }
        reloadData();
    }
    
    /**
     * Reads the key sets of this tab from the keystore.
     */
    public void reloadData() {
        Vector old = data;
        if (type == MY_MODEL) {
            data = kstore.getMySets();
        } else if (type == RECEPIENT_MODEL) {
            data = kstore.getRecepientKeys();
        } else if (type == CA_MODEL) {
            data = kstore.getCAs();
        } else {
            data = kstore.getFailedKeySets();
            // Only the failed tab adds or removes the Manager's fail panel, depending on whether
            // any failed key sets remain.
            if (data.size() > 0) {
                manager.addFailPanel();
            } else {
                manager.removeFailPanel();
            }
        }
        // Vector.equals compares element by element, and KeySet does not override equals, so this
        // holds only when the same KeySet objects come back in the same order; then only the rows
        // repaint and the selection stays, while any other result, an empty list included, resets
        // the table.
        if (data.size() > 0 && data.equals(old)) {
            fireTableRowsUpdated(0, data.size() - 1); // same keys: keep the selection
        } else {
            fireTableDataChanged();
        }
    }
    
    public KeySet getKeySet(int row) {
        return (KeySet) data.elementAt(row);
    }
    
    public int getRowCount() {
        return data.size();
    }
    
    public int getColumnCount() {
        return names.length;
    }
    
    public String getColumnName(int col) {
        return names[col];
    }
    
    public Object getValueAt(int row, int col) {
        KeySet ks = getKeySet(row);
        if (col == 0) {
            return ks.getAlias();
        }
        // Formatted as a long date in the default locale, from the notAfter date of the leaf
        // certificate.
        return DateFormat.getDateInstance(DateFormat.LONG).format(
                ks.getCertificate().getNotAfter());
    }
}
