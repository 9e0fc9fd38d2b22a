package com.pelvelia.gui.manager;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A file chooser accessory showing an HTML tip.
 */
public class TipAccessory extends JPanel {
    
    private JEditorPane text = new JEditorPane();
    
    public TipAccessory() {
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(200, 300));
        text.setEditable(false);
        add(new JScrollPane(text), BorderLayout.CENTER);
    }
    
    /**
     * Shows the named tip, an .htm file next to this class.
     */
    public void setContent(String name) {
        try {
            text.setPage(getClass().getResource(name));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
