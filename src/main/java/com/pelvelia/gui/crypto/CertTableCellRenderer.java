/*
 * Renders each cell as a new JLabel holding the value's toString text, ignoring selection, focus
 * and position; a null value throws.
 */
package com.pelvelia.gui.crypto;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CertTableCellRenderer implements TableCellRenderer {

	public CertTableCellRenderer() {
		
	}
	
	public Component getTableCellRendererComponent(JTable table, 
								Object value, boolean sel, boolean focus, int row, int col) {

		return new JLabel(value.toString());
	}
}
