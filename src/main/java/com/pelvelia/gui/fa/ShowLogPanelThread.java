/*
 * Shows the archive panel's log and bottom panels and clears any old log text. It places the split
 * divider at half the split's height when the model has more than one row, and at a quarter
 * otherwise.
 */
package com.pelvelia.gui.fa;

class ShowLogPanelThread extends Thread {
   public void run()
   {
        if( panel.textPane != null )
            panel.textPane.setText("");

        panel.table.requestFocus();
        panel.logPanel.setVisible(true);
        panel.bottomPanel.setVisible(true);
        if( panel.mod.getRowCount() > 1 )
        {
            // For example, a 401-pixel split gives 200 here and 100 below, because integer
            // division drops the remainder.
            int i = (int)panel.split.getSize().getHeight()/2;
            panel.split.setDividerLocation( i );
        } else
        {
            int i = (int)panel.split.getSize().getHeight()/4;
            panel.split.setDividerLocation( i );
        }
   }

   ShowLogPanelThread(SArchivePanel panel)
   {
       this.panel = panel;
   }

   private final SArchivePanel panel;
}
