/*
 * Splits a panel vertically into a table of certificate rows and an HTML pane below it. The
 * table's rows come from a CertTableModel, and the pane shows the detail for the selected row. The
 * constructor builds the model from the key set and registers the panel as the table's
 * single-selection listener. Each selection change asks the model for that row's detail.
 */
package com.pelvelia.gui.crypto;

import com.pelvelia.crypto.KeySet;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.text.html.HTMLEditorKit;

public class CertDetailPanel extends JPanel implements ListSelectionListener {

BorderLayout borderLayout = new BorderLayout();
JTable certTable = new JTable();
JSplitPane splitPan = new JSplitPane();
JScrollPane detailScroll = new JScrollPane();
JTextPane detailDisplay = new JTextPane();
    private CertTableModel model=null;

public CertDetailPanel(KeySet kset) {
    super();
    try {
        jbInit();
    } catch(Exception e) {
        e.printStackTrace();
    }

    // With no key set the table keeps its default model and no listener is registered, so
    // valueChanged never runs against a null model.
    if(kset==null) return;
    model=new CertTableModel(kset);
    certTable.setModel(model);
    detailDisplay.setEditorKit(new HTMLEditorKit());
    certTable.getSelectionModel().addListSelectionListener(this);
    certTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Fixes the first column at 150 pixels wide.
    TableColumn column=certTable.getColumnModel().getColumn(0);
    column.setMinWidth(150);
    column.setMaxWidth(150);
    column.setResizable(false);
}

private void jbInit() throws Exception {
  this.setLayout(borderLayout);
  splitPan.setOrientation(JSplitPane.VERTICAL_SPLIT);
  this.add(splitPan, BorderLayout.CENTER);
  splitPan.add(certTable, JSplitPane.TOP);
  splitPan.add(detailScroll, JSplitPane.BOTTOM);
  detailScroll.getViewport().add(detailDisplay, null);

}


public static void main(String args[]) throws Exception {

}

// last row whose detail is shown
private int sr=-1;
/**
 * Selection events can arrive more than once for a single change; comparing with sr avoids
 * rendering the same detail again.
 */
public void valueChanged(ListSelectionEvent e) {
    int r=certTable.getSelectedRow();
    if(r==sr) return;
    detailDisplay.setText(model.getDetail(r));
    // Moves the caret back to the start of the new text.
    detailDisplay.select(0,0);
    sr=r;
}

}
