package com.pelvelia.gui.crypto;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * One panel serves every list cell. Each call overwrites the label texts and returns the same
 * instance, so a cell must be painted before the next one is requested.
 */
public class CertPropsListCellRenderer extends JPanel implements ListCellRenderer {

	JLabel fieldLab = new JLabel();
	JLabel valLab = new JLabel();
	GridLayout gridLayout1 = new GridLayout();
	
	public CertPropsListCellRenderer() {
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Return a component that will be used for each list item
	 * 
	 *  Parameters:
	 *  list	-- the JList we're painting
	 *  value	-- the value returned by list.getModel().getElementAt(index).
	 *  index	-- the cells index
	 *  isSelected 	-- true if the specified cell is currently selected
	 *	cellHasFocus-- true if the cell has the focus
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, 
						boolean isSelected, boolean cellHasFocus) {

		// Only valLab follows the value. The selection and focus flags are not used, so selected
		// cells look the same as the others.
		fieldLab.setText("Field");
		valLab.setText(value.toString());

		return this;
	}

	private void jbInit() throws Exception {
		fieldLab.setText("Field");
		this.setLayout(gridLayout1);
		valLab.setText("value");
		this.add(fieldLab, null);
		this.add(valLab, null);
	}
}
