/*
 * Shows one Key Manager tab: a single-selection table over a ManagerModel, split above a
 * KeySetEditor. Each settled selection change passes the selected KeySet, or null when no row is
 * selected, to the editor, and a double-click presses the editor's Advanced button.
 */
package com.pelvelia.gui.manager;

import com.pelvelia.crypto.KeySet;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel of one Key Manager tab: the table of keys above, 
 * the KeySetEditor of the selected key below.
 */
public class TablePanel extends JPanel implements ListSelectionListener {
    
    private ManagerModel model = null;
    private JTable table = new JTable();
    private KeySetEditor editor = new KeySetEditor();
    
    public TablePanel(ManagerModel model) {
        setLayout(new BorderLayout());
        // Single selection means getSelectedKeySet always refers to one row.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);
        table.addMouseListener(new TableMouseListener(editor));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, 
                new JScrollPane(table), editor);
        editor.setVisible(false);
        add(split, BorderLayout.CENTER);
        // A null model is allowed here; setModel must then be called before rows can be selected.
        if (model != null) {
            setModel(model);
        }
    }
    
    public void setModel(ManagerModel model) {
        this.model = model;
        table.setModel(model);
    }
    
    public KeySet getSelectedKeySet() {
        int row = table.getSelectedRow();
        if (row == -1) {
            return null;
        }
        // No row sorter is set, so the selected view row is also the model row.
        return model.getKeySet(row);
    }
    
    /**
     * Shows the selected key in the editor.
     */
    public void valueChanged(ListSelectionEvent e) {
        // Skipping adjusting events means the editor is updated once per settled selection.
        if (e.getValueIsAdjusting()) {
            return;
        }
        // With no row selected, the editor is given null.
        editor.setKeySet(getSelectedKeySet());
    }
    
    /**
     * A double-click shows the certificate, as the editor's Advanced button.
     */
    static class TableMouseListener extends MouseAdapter {
        
        private final KeySetEditor editor;
        
        TableMouseListener(KeySetEditor editor) {
            this.editor = editor;
        }
        
        public void mouseClicked(MouseEvent e) {
            // The first click has already selected the row, so Advanced acts on it; a triple click
            // also counts.
            if (e.getClickCount() > 1) {
                editor.advancedButton.doClick();
            }
        }
    }
}
