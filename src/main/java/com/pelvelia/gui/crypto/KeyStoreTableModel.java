package com.pelvelia.gui.crypto;

import com.pelvelia.crypto.KeySet;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * This class maps a Vector of KeySet objects to a JTable 
 * 
 *
 */
public class KeyStoreTableModel extends AbstractTableModel {

	/**
	 * Rows are read straight from this Vector; this model fires no change events when it changes.
	 */
	private Vector ksv = null;
	private static String[] colNames;

	static {
		colNames = new String[]{"Identity", "Expires", "Issued by"};
	}

	public KeyStoreTableModel(Vector v) {
		super();
		ksv = v;
	}

	/** Necessary method for JTable
	 * 
	 */
	public int getColumnCount() {
		// One less than colNames, so only Identity and Expires are shown; "Issued by" is never
		// asked for.
		return colNames.length -1;
	}

	/** Necessary method for JTable
	 * 
	 */
	public Object getValueAt(int row, int col) {
		KeySet ks = (KeySet)ksv.elementAt(row);
		return getField(ks, col);
	}

	/** Necessary method for JTable
	 * 
	 */
	public int getRowCount() {
		return ksv.size();
	}

	/** Necessary method for JTable
	 * 
	 */
	public String getColumnName(int col) {
		return colNames[col];
	}

	/**
	 * Make them all uneditable
	 * 
	 */
	public boolean isCellEditable() {
		return false;
	}

	/** Return the Keyset object at this rowIndex
	 * 
	 * @param i
	 * @return  Keyset object
	 */
	public KeySet getKeySet(int i) {
		return (KeySet)ksv.elementAt(i);
	}

	/** Returns a specific field for a given Keyset object
	 * 
	 * @param ks
	 * @param fieldNo
	 * @return String field
	 */
	private String getField(KeySet ks, int fieldNo) {
		// Any column other than 0 or 1 gives "Not Found".
		switch(fieldNo) {
		case 0:
			return ks.getAlias();
		case 1:
			return ks.getCertificate().getNotAfter().toString();
		case 2:
			return "Not Found";		
		}
		return "Not Found";
	}
}
