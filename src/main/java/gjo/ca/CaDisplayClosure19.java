package gjo.ca;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class CaDisplayClosure19 extends FocusAdapter {
    
   private final CaDisplay.MessageDisplay messageDisplay;

   CaDisplayClosure19(CaDisplay.MessageDisplay m) {
      messageDisplay = m;
   }

   public void focusLost(FocusEvent e) {
      messageDisplay.getCaret().setSelectionVisible(true);
   }
}
