/*
 * Opens a certificate dialog for the node selected in the display's message tree. When that node
 * is a Signer or an X509Wrapper, its certificate is wrapped in a KeySet and shown in a
 * CertificateDialog, along with the display's info area and the key store. Any other node, or no
 * selection, does nothing.
 */
package gjo.ca;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.gui.crypto.CertificateDialog;

import gjo.message.Signer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

class AdvancedKeyInfoListener implements ActionListener {

   private final CaDisplay display;

   AdvancedKeyInfoListener(CaDisplay display) {
      this.display = display;
   }

   public void actionPerformed(ActionEvent e) {

      // which object is it
      Object ob = display.messageTree.getLastSelectedPathComponent();

      if (ob == null) {
         return;
      }

      CertificateDialog dialog = null;

      if (ob instanceof Signer) {
         KeySet keySet = new KeySet(((Signer) ob).getCetificate());

         // The parent frame is found by walking up from the display to an enclosing Ca component;
         // if there is none, null is passed as the dialog's parent.
         JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(Ca.class, display);
         dialog = new CertificateDialog(frame, keySet, ArticKeyStore.getInstance(false), display.infoDisplay);

      } else if (ob instanceof X509Wrapper) {
         KeySet keySet = new KeySet(((X509Wrapper) ob).getCertificate());

         JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(Ca.class, display);
         dialog = new CertificateDialog(frame, keySet, ArticKeyStore.getInstance(false), display.infoDisplay);

      }

      // The dialog is still null only when the selection is neither a Signer nor an X509Wrapper.
      if (dialog == null) {
         return;
      }

      dialog.setVisible(true);

   }
}
