/*
 * Keeps four things in step with the archive toggle's selected state: the display's shouldArchive
 * flag, the button colour, the tooltip and whether the history panel is shown. The tooltip always
 * describes what the next click would do.
 */
package gjo.ca;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ArchiveToggleListener implements ItemListener {
   private final CaDisplay display;

   ArchiveToggleListener(CaDisplay display) {
      this.display = display;
   }

   public void itemStateChanged(ItemEvent e) {
      if (display.archiveTog.isSelected()) {
         display.shouldArchive = true;
         display.archiveTog.setBackground(Ca.xjavablue);
         display.archiveTog.setToolTipText("Switch OFF content archiving");
         display.showHistory(true);
      } else {

         display.archiveTog.setBackground(Color.lightGray);
         display.archiveTog.setToolTipText("Switch ON content archiving");
         display.shouldArchive = false;

         display.showHistory(false);
      }
   }
}
