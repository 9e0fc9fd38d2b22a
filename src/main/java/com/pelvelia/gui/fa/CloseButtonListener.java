/*
 * Routes the search panel's close button to closeButton_actionPerformed, which stops any running
 * search before the panel is removed.
 */
package com.pelvelia.gui.fa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseButtonListener implements ActionListener {

    public void actionPerformed(ActionEvent ex)
    {
        panel.closeButton_actionPerformed(ex);

    }

    CloseButtonListener(SearchPanel panel)
    {
        this.panel = panel;

    }

    private final SearchPanel panel;
}
