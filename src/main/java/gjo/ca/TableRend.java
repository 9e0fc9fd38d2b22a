package gjo.ca;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders each table cell as an opaque label showing the value's toString text, with a distinct
 * background for selected rows.
 */
public class TableRend extends JLabel implements TableCellRenderer 
{
	public TableRend()
	{
    setOpaque(true);
	}
	public Component getTableCellRendererComponent(JTable table, Object obj,
		boolean isSelected, boolean hasFocus, int row, int column) 
	{
		DefaultTableCellRenderer tr = new DefaultTableCellRenderer();	
		setText(obj.toString());

    if (isSelected) {
      // Only the background changes with selection; the foreground colour is left as it is.
      setBackground(Ca.xjavablue);
    } else {
			setBackground(table.getBackground());
    }

		return this;
	}
}
