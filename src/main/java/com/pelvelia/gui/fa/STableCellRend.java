/*
 * Renders the String cells of the archive table with one reused, opaque label. Columns 0 and 1 are
 * centred, 6 and 7 right-aligned and all others left-aligned, on the table's selection or normal
 * background.
 */
package com.pelvelia.gui.fa;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

 public class STableCellRend extends JLabel implements TableCellRenderer {


	public STableCellRend(){
		setOpaque(true);
	}


    public Component getTableCellRendererComponent(JTable table,Object value,
        boolean isSelected,boolean hasFocus,int row,int column){
		switch(column)
		{
			case 0:
			case 1:
				setHorizontalAlignment(SwingConstants.CENTER);
				break;
			case 6:
			case 7:
				setHorizontalAlignment(SwingConstants.RIGHT);
				break;
			default:
				setHorizontalAlignment(SwingConstants.LEFT);
		}
 		// The same label serves every cell, so alignment, text and background are all set again on
 		// each call.
 		setText(value.toString());

		if(isSelected)
                    setBackground(table.getSelectionBackground());
		else
                    setBackground(table.getBackground());
		return this;
	}

}
