/*
 * Collects the importable key sets from a message. If there are any, it shows the owner's notify
 * button with a KeySetReader over them and sets the info label text.
 */
package gjo.ca;

import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.KeySetReader;

import gjo.message.Message;
import gjo.message.MessageKeys;

class ImportableKeysThread extends Thread {

   private final CaDisplay.MessageDisplay messageDisplay;
   private final Message message;

   ImportableKeysThread(CaDisplay.MessageDisplay m, Message message) {

      messageDisplay = m;
      this.message = message;
   }

   public void run() {

      KeySet[] keys = MessageKeys.getAllImportableKeys(message);

      // An empty result leaves the button and the label unchanged.
      if (keys.length == 0) {
         return;
      }

      KeySetReader reader = new KeySetReader(keys);
      messageDisplay.owner.notifyButton.showButton(NotifyButton.KEYS_ADDED, reader);

      messageDisplay.owner.infoLabel.setMessage("New keys available for import");
   }

}
