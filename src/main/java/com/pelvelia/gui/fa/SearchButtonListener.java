/*
 * Forwards the search panel's Search Now button to searchBut_actionPerformed, which builds and
 * starts a new Search.
 */
package com.pelvelia.gui.fa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchButtonListener implements ActionListener {

    public void actionPerformed(ActionEvent ex)
    {
        panel.searchBut_actionPerformed(ex);
    }

    SearchButtonListener(SearchPanel panel)
    {
        this.panel = panel;

    }

    private final SearchPanel panel;
}
