/*
 * Keeps a message display's text selection highlighted after the display loses focus, by making
 * the caret's selection visible again on each focus loss.
 */
package gjo.ca;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class KeepSelectionFocusListener extends FocusAdapter {
    
   private final CaDisplay.MessageDisplay messageDisplay;

   KeepSelectionFocusListener(CaDisplay.MessageDisplay m) {
      messageDisplay = m;
   }

   public void focusLost(FocusEvent e) {
      messageDisplay.getCaret().setSelectionVisible(true);
   }
}
