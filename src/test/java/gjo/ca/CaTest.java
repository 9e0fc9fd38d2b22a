/*
 * Tests parts of the ContentAssurity display without building the full window. A CaDisplay is
 * allocated without running its constructor so a listener can act on it with only a fresh tree
 * set, recipient nodes are read from a message sealed for two certificates, and the notify button
 * is shown and clicked twice. The AfterEach method clears the logged-in store.
 */
package gjo.ca;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.TestKeys;

import gjo.message.Message;

import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ContentAssurity's display: the key info button, the recipient nodes of the history tree, the notify button. */
class CaTest {
   @TempDir File dir;

   @AfterEach
   void logout()throws Exception{
      TestKeys.login(null);
   }

   /** A CaDisplay made without its constructor, which needs the clipboard this headless run lacks. */
   static CaDisplay bareDisplay()throws Exception{
      // Reaches the Unsafe singleton by reflection and calls allocateInstance, which gives an
      // object with every field at its default, so any field a test relies on, such as
      // messageTree, must be set by hand.
      Field f=Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
      f.setAccessible(true);
      Object unsafe=f.get(null);
      return (CaDisplay)unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, CaDisplay.class);
   }

   @Test
   void advancedKeyInfoWithNothingSelectedDoesNothing()throws Exception{
      CaDisplay d=bareDisplay();
      // A new JTree has no selection, so the listener finds nothing selected and must return
      // without throwing.
      d.messageTree=new JTree();
      new AdvancedKeyInfoListener(d).actionPerformed(null);
   }

   @Test
   void recipientNodesAreEqualForTheSameCertificate()throws Exception{
      ArticKeyStore store=TestKeys.store(new File(dir, "fa.store"), "secret12");
      TestKeys.login(store);
      KeySet alice=TestKeys.selfSigned("Alice"), bob=TestKeys.selfSigned("Bob");
      store.addKeySet(alice, false);
      Message m=new Message();
      m.setPlainText("hello".getBytes());
      m.addEncryptionCertificate(alice.getCertificate());
      m.addEncryptionCertificate(bob.getCertificate());
      m.seal();

      // Nodes for the same certificate must compare equal across separate getChild calls, which
      // lets getIndexOfChild find a freshly fetched node at index 1; alice and bob give unequal
      // nodes.
      EncryptorsWrapper recipients=new EncryptorsWrapper(m);
      Object first=recipients.getChild(0);
      assertEquals(first, first);
      assertEquals(first, recipients.getChild(0));
      assertNotEquals(first, recipients.getChild(1));
      assertEquals(1, recipients.getIndexOfChild(recipients.getChild(1)));
   }

   @Test
   void notifyButtonShowsAndFlashesForEachNotification(){
      NotifyButton b=new NotifyButton();
      b.showButton(NotifyButton.MESSAGES_ADDED, null);
      assertTrue(b.isVisible());
      b.actionPerformed(null);
      assertFalse(b.isVisible());

      // A second notification after the click must make the button visible again with flashing on,
      // which the stopFlash field shows as false.
      b.showButton(NotifyButton.MESSAGES_ADDED, null);
      assertTrue(b.isVisible());
      assertFalse(b.stopFlash, "a later notification flashes until clicked");
      b.actionPerformed(null);
   }
}
