/*
 * Forwards the search panel's stop button to stopButton_actionPerformed, which sets the running
 * search's stop flag.
 */
package com.pelvelia.gui.fa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StopButtonListener implements ActionListener {

    public void actionPerformed(ActionEvent ex)
    {
        panel.stopButton_actionPerformed(ex);

    }

    StopButtonListener(SearchPanel panel)
    {
        this.panel = panel;

    }

    private final SearchPanel panel;
}
