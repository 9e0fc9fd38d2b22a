package gjo.ca;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Implements TableCellEditor with every method throwing UnsupportedOperationException. A JTable
 * given this editor raises that exception as soon as it asks for an editor component, the edited
 * value or whether to start editing. It also throws when the table registers the editor's
 * listener.
 */
public class TableEdit implements TableCellEditor
{
	public Component getTableCellEditorComponent(JTable table, Object obj, 
		boolean bln, int x, int y)
	{
		throw new UnsupportedOperationException("Method getTableCellEditorComponent() not yet implemented.");
	}
	public Object getCellEditorValue()
	{
		throw new UnsupportedOperationException("Method getCellEditorValue() not yet implemented.");
	}
	public boolean isCellEditable(EventObject eo)
	{
		// Even this query throws, so an edit attempt ends in the exception rather than the cell
		// being treated as read-only.
		throw new UnsupportedOperationException("Method isCellEditable() not yet implemented.");
	}
	public boolean shouldSelectCell(EventObject eo)
	{
		throw new UnsupportedOperationException("Method shouldSelectCell() not yet implemented.");
	}
	public boolean stopCellEditing()
	{
		throw new UnsupportedOperationException("Method stopCellEditing() not yet implemented.");
	}
	public void cancelCellEditing()
	{
		throw new UnsupportedOperationException("Method cancelCellEditing() not yet implemented.");
	}	
	public void addCellEditorListener(CellEditorListener cellEditorListener)
	{
		throw new UnsupportedOperationException("Method addCellEditorListener() not yet implemented.");
	}
	public void removeCellEditorListener(CellEditorListener cellEditorListener)
	{
		throw new UnsupportedOperationException("Method removeCellEditorListener() not yet implemented.");
	}
}
