/*
 * Backs the import table with a Vector of ImportWrapper rows in four columns: icon, an "Add"
 * checkbox, the alias, and the first line of the notes. The constructor sets `allFail` if any
 * chain row has failed; it then queues an error dialog and overwrites every row's notes with that
 * row's message. Editing the checkbox changes import flags (a chain row changes them all),
 * recounts the ticked rows, and updates the frame message and the import button. `addImportButton`
 * must be called before any edit or `selectAll`, because both call `importButton.setEnabled`.
 * `getSelectedImports` seals the notes of each chosen row and returns its KeySets.
 */
package com.pelvelia.gui.manager;

import com.pelvelia.crypto.KeySet;
import com.pelvelia.gui.common.IconFactory;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ImportModel extends AbstractTableModel {
	private Vector data = null;
	private boolean canEdit = true;
	
	public static String[] names = { " ", "Add", "Identity", "Notes"};
	public static IconFactory factory = IconFactory.getInstance();
	private JButton importButton = null;
	/**
	 * Once true, `setValueAt` ignores edits, `selectAll` returns false, and `getSelectedImports`
	 * returns an empty Vector.
	 */
	public boolean allFail = false;
	
	CertImporter frame = null;
	
	public ImportModel(Vector data, final CertImporter frame) {
		this.frame = frame;
		this.data = data;
		
		//Prepare for all fail
		for(int i=0; i<data.size(); i++) {
			ImportWrapper w = (ImportWrapper)data.elementAt(i);
			if(w.isChain()) {
				if(w.isFail()) {
					allFail = true;
					// The dialog is posted to the event thread instead of being shown inside the
					// constructor, so the model is fully built before it appears.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(frame, "No importable keys", "PelveLia", JOptionPane.ERROR_MESSAGE);
						}
					});
				}
			}
		}
		// `setImportFails` replaces each KeySet's notes with the wrapper's accumulated message, so
		// the Notes column then shows the first message line.
		if(allFail) {
			for(int i=0; i<data.size(); i++) {
				((ImportWrapper)data.elementAt(i)).setImportFails();
			}
		}
	}
	
	public void addImportButton(JButton b) {
		importButton = b;
	}
	
	public int getColumnCount() {
		return 4;
	}
	
	public String getColumnName(int i) {
		return names[i];
	}
	
	public Object getValueAt(int row, int column) {
		ImportWrapper w = (ImportWrapper)data.elementAt(row);
		if(column == 0) return w.getIcon();
		if(column == 1) return new Boolean(w.getImportFlag());
		if(column == 2) return w.getKeySet().getAlias();
		if(column == 3) {
			String notes = w.getKeySet().getNotes();
			// Only the first line is shown, e.g. notes "Signed by: X\nImported: ..." display as
			// "Signed by: X"; notes must be non-null here.
			int breakIndex = notes.indexOf('\n');
			if(breakIndex == -1) return notes;
			return notes.substring(0, breakIndex);
		}
		return null;
	}
	
	public int getRowCount() {
		return data.size();
	}
	
	public Class getColumnClass(int column) {
		// The Class objects are looked up once and cached in static fields; Icon and Boolean let
		// the table draw column 0 as an icon and column 1 as a checkbox.
		if(column == 0) return (iconClass == null)  ? (iconClass = classForName("javax.swing.Icon")) : iconClass;
		if(column == 1) return (booleanClass == null)  ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
		return (stringClass == null)  ? (stringClass = classForName("java.lang.String")) : stringClass;
	}
	
	static Class stringClass;
	static Class iconClass;
	static Class booleanClass;
	
	public void setEditable(boolean val) {
		canEdit = val;
	}
	
	public boolean isCellEditable(int row, int column) {
		ImportWrapper w = (ImportWrapper)data.elementAt(row);
		// A cell is editable only when the model allows editing, the row has not failed, and the
		// column is the checkbox.
		if(!canEdit) return false;
		if(w.isFail()) return false;
		if(column == 1) return true;
		return false;
	}
	
	public void setValueAt(Object aValue, int row, int column) {
		//If all fail, ignore selections
		if(allFail) return;
		
		ImportWrapper w = (ImportWrapper)data.elementAt(row);
		if(column == 1) {
			// Ticking or unticking a chain row applies to every row through `selectAll`.
			if(w.isChain()) {
				selectAll( ((Boolean)aValue).booleanValue() );
			}
			else {
				w.setImportFlag(((Boolean)aValue).booleanValue());
			}
		}
		//Update show message
		int count = 0;
		Enumeration enumeration = data.elements();
		while(enumeration.hasMoreElements()) {
			ImportWrapper wrapper = (ImportWrapper) enumeration.nextElement();
			if( wrapper.getImportFlag() ) count++;
		}
		if(count > 0) {
			frame.setMessage(count + " Keys selected for import");
			importButton.setEnabled(true);
		}
		else {
			importButton.setEnabled(false);
			frame.setMessage(" 0 Keys selected for import");
		}
	}
	
	/**
	 * Rows whose `setImportFlag` returns false (failed rows, or keys that already exist) are not
	 * counted, so the method returns false when no row took the new value or when `allFail` is
	 * set.
	 */
	public boolean selectAll(boolean selected) {
		importButton.setEnabled(selected);
		if(allFail) {
			frame.setMessage(" 0 Keys selected for import");
			return false;
		}
		int count = 0;
		for(int i=0; i<data.size(); i++) {
			ImportWrapper w = (ImportWrapper)data.elementAt(i);
			boolean b = w.setImportFlag(selected);
			if(b) count++;
		}
		// Fired after the loop so the table repaints every checkbox, not just the edited cell.
		fireTableDataChanged();
		if(count == 0) {
			frame.setMessage(" 0 Keys selected for import");
			return false;
		}
		if(selected) {
			frame.setMessage(count + " Keys selected for import");
		}
		else {
			frame.setMessage(" 0 Keys selected for import");
		}
		return true;
	}
	
	public Vector getSelectedImports() {
		Vector v = new Vector();
		for(int i=0; i<data.size(); i++) {
			ImportWrapper w = (ImportWrapper)data.elementAt(i);
			// `sealNotes` rewrites each chosen KeySet's notes before it is returned, unless the
			// user has already set them.
			if(w.getImportFlag() && !w.isFail() && !allFail) {
				w.sealNotes();
				v.add(w.getKeySet());
			}
		}
		return v;
	}
	
	public int getPossibleImportCount() {
		int count = 0;
		for(int i=0; i<data.size(); i++) {
			ImportWrapper w = (ImportWrapper)data.elementAt(i);
			// Counts every row whose key is not already stored; failed rows are counted too.
			if(!w.keyExists()) count++;
		}
		return count;
	}
	
	public KeySet getKeySet(int row) {
		return ((ImportWrapper)data.elementAt(row)).getKeySet();
	}

	public ImportWrapper getImportWrapper(int row) {
		return ((ImportWrapper)data.elementAt(row));
	}

	public boolean allFail() {
		return allFail;
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing core class is rethrown as an Error, so callers need no checked-exception
			// handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
