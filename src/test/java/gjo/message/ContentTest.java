/*
 * Runs the message layer end to end with three self-signed users: protect seals a Message and
 * renders it as a text block, unprotect parses a pasted block back into a Message and unwraps it.
 * The user helper empties the shared store and refills it to switch who is logged in, so each test
 * sets the roles it needs before each step. Further tests cover tampered and corrupt blocks,
 * multi-block pastes, edit history, importable signer keys and the saved archive with its search.
 * The store and the three key sets are made once in BeforeAll and shared by every test.
 */
package gjo.message;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.TestKeys;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ContentAssurity's jobs through the message layer: alice sends, bob receives, carol is someone else. */
class ContentTest {
   static ArticKeyStore store;
   static KeySet alice, bob, carol;

   @TempDir static File dir;

   /** The logged-in key store that ArticKeyStore.getInstance hands out. */
   @BeforeAll
   static void keys()throws Exception{
      // The store is not loaded; it starts empty at a temporary path and becomes the instance the
      // message code uses.
      store=new ArticKeyStore();
      store.setStoreLocation(new File(dir, "fa.store"));
      store.setPassword("secret12".toCharArray());
      TestKeys.login(store);
      alice=TestKeys.selfSigned("Alice");
      bob=TestKeys.selfSigned("Bob");
      carol=TestKeys.selfSigned("Carol");
   }

   /** The key store holds these key sets: with private key the user's own, else only the certificate. */
   static void user(KeySet[] own, KeySet[] others)throws Exception{
      // Clears the store first so keys from a previous role never linger; own key sets keep their
      // private keys, while others are reduced to a certificate-only KeySet.
      store.removeAll();
      for(int i=0;i<own.length;i++)store.addKeySet(own[i], false);
      for(int i=0;i<others.length;i++)store.addKeySet(new KeySet(others[i].getCertificate()), false);
   }

   /**
    * Adds a signer and a recipient only when given, seals, and returns the display text
    * MessageConverter builds around the sealed message.
    */
   static String protect(Message m, String text, KeySet signer, KeySet recipient)throws Exception{
      m.setPlainText(text.getBytes());
      if(signer!=null)m.addSigningCertificate(signer.getCertificate());
      if(recipient!=null)m.addEncryptionCertificate(recipient.getCertificate());
      m.seal();
      return new MessageConverter(m).getDisplayMessage();
   }

   static Message unprotect(String pasted)throws Exception{
      // Extracts the block text from the paste, turns it back into a Message, then unwraps it with
      // whatever keys the logged-in store holds.
      Message m=(Message)XBase64.inflateObject(new MessageParser(pasted).getMessageBlock());
      m.unwrap();
      return m;
   }

   @Test
   void signedAndEncryptedForBobOnlyBobReads()throws Exception{
      user(new KeySet[]{alice}, new KeySet[]{bob});
      String block=protect(new Message(), "Meet at noon", alice, bob);
      // The begin marker must come after some leading text, an index above zero, and the plain
      // text must not appear anywhere in the block.
      assertTrue(block.indexOf("-----BEGIN CONTENT BLOCK-----\n")>0);
      assertEquals(-1, block.indexOf("Meet at noon"));

      user(new KeySet[]{bob}, new KeySet[]{alice});
      // Windows-style line ends are swapped in to show the parser accepts them.
      Message m=unprotect(block.replaceAll("\n", "\r\n"));
      assertEquals("Meet at noon", new String(m.getPlainText()));
      assertTrue(m.isValidMessage());
      assertEquals("Alice", m.getSigners()[0].getAlias());
      assertEquals(2, m.getEncryptorX509s().size(), "bob and the sender's own key");

      // Carol holds neither key, so unwrapping fails with this message.
      user(new KeySet[]{carol}, new KeySet[0]);
      try{
         unprotect(block);
         fail("carol decrypted bob's content");
      }catch(Exception e){
         assertEquals("Cannot decrypt - no decryption key", e.getMessage());
      }
      try{
         // Text with no block markers is rejected by the parser constructor itself.
         new MessageParser("Meet at noon");
         fail("plain text parsed");
      }catch(Exception e){
         assertEquals("Not ContentAssurity Content", e.getMessage());
      }
   }

   @Test
   void tamperedBlockFailsVerification()throws Exception{
      user(new KeySet[]{alice}, new KeySet[0]);
      String block=new MessageParser(protect(new Message(), "Pay 100", alice, null)).getMessageBlock();
      // The bare block is wrapped in the begin and end markers by hand; parsing and checking the
      // signature gives a valid message.
      assertTrue(unprotect("-----BEGIN CONTENT BLOCK-----"+block+"\n-----END CONTENT BLOCK-----").isValidMessage());

      // Base64 decoding then gunzip gives the serialized message, where sign-only text is visible;
      // ISO-8859-1 maps each byte to one char and back, and "Pay 900" has the same length as "Pay
      // 100", so every other byte stays as it was.
      byte[] ser=gunzip(Base64.decode(block));
      String s=new String(ser, "ISO-8859-1").replaceAll("Pay 100", "Pay 900");
      ByteArrayOutputStream bout=new ByteArrayOutputStream();
      GZIPOutputStream out=new GZIPOutputStream(bout);
      out.write(s.getBytes("ISO-8859-1"));
      out.close();
      // Re-encoding and inflating the altered bytes still yields a message, but its signature no
      // longer matches the text.
      Message m=(Message)XBase64.inflateObject(XBase64.encodeBytes(bout.toByteArray()));
      m.unwrap();
      assertEquals("Pay 900", new String(m.getPlainText()));
      assertFalse(m.isValidMessage());
      assertFalse(m.getSigners()[0].isSignatureValid());

      // Flipping one character in the middle, or cutting the block in half, must make
      // inflateObject throw; the empty catch takes the expected exception.
      char[] c=block.toCharArray();
      c[c.length/2]=c[c.length/2]=='A' ? 'B' : 'A';
      String[] corrupt={new String(c), block.substring(0, block.length()/2)};
      for(int i=0;i<corrupt.length;i++){
         try{
            XBase64.inflateObject(corrupt[i]);
            fail("corrupt block read");
         }catch(Exception e){
         }
      }
   }

   /**
    * Reads the gzip stream one byte at a time until -1 and returns all bytes.
    */
   static byte[] gunzip(byte[] b)throws Exception{
      GZIPInputStream in=new GZIPInputStream(new ByteArrayInputStream(b));
      ByteArrayOutputStream bout=new ByteArrayOutputStream();
      for(int n=in.read(); n!=-1; n=in.read())bout.write(n);
      return bout.toByteArray();
   }

   @Test
   void multiBlockPasteIsParsed()throws Exception{
      user(new KeySet[]{alice}, new KeySet[0]);
      // The paste holds a quoted line, a signed block, blank lines and an unsigned block;
      // getMessageBlock yields the block with "two", and the block list holds "one" at index 1.
      String pasted="> first\r\n"+protect(new Message(), "one", alice, null)+"\r\n\r\n"+protect(new Message(), "two", null, null);
      MessageParser p=new MessageParser(pasted.replaceAll("\n", "\r\n"));
      assertTrue(p.isMulipleMessages());
      assertEquals(2, p.getMessageBlockStrings().size());
      assertEquals("two", new String(((Message)XBase64.inflateObject(p.getMessageBlock())).getPlainText()));
      assertEquals("one", new String(((Message)XBase64.inflateObject((String)p.getMessageBlockStrings().elementAt(1))).getPlainText()));
   }

   @Test
   void editedContentKeepsItsHistoryAndIsProtectedAgain()throws Exception{
      user(new KeySet[]{alice}, new KeySet[]{bob});
      Message m=new Message();
      m.setName("Plan");
      protect(m, "first draft", alice, null);
      // a stored sign-only message, protected again for a recipient after editing
      m=m.deepCopy();
      m.setChanged();
      String block=protect(m, "second draft", alice, bob);

      user(new KeySet[]{bob}, new KeySet[]{alice});
      Message back=unprotect(block);
      // The earlier draft sits at index 1 of the history, and both signatures verify for bob.
      assertEquals(2, back.getMessageVector().size());
      Message old=(Message)back.getMessageVector().elementAt(1);
      assertEquals("second draft", new String(back.getPlainText()));
      assertEquals("first draft", new String(old.getPlainText()));
      assertEquals("Original content: Plan", old.getName());
      assertTrue(back.isValidMessage());
      assertTrue(old.isValidMessage());
   }

   @Test
   void keysOfUnknownSignersAreOffered()throws Exception{
      user(new KeySet[]{alice}, new KeySet[]{bob});
      String block=protect(new Message(), "hello", alice, bob);
      user(new KeySet[]{bob}, new KeySet[0]);
      // Bob's store lacks alice, so her certificate is the one key offered; once it is added,
      // nothing is offered.
      KeySet[] offered=MessageKeys.getAllImportableKeys(unprotect(block));
      assertEquals(1, offered.length);
      assertEquals(alice.getID(), offered[0].getID());
      store.addKeySet(offered[0], false);
      assertEquals(0, MessageKeys.getAllImportableKeys(unprotect(block)).length);
   }

   @Test
   void archiveIsListedAfterRestartAndSearched()throws Exception{
      user(new KeySet[]{alice}, new KeySet[]{bob});
      // The model made with true reads the saved file back and reports through a table event, so
      // the test polls the row count its listener records.
      MessageStoreModel msm=new MessageStoreModel(false);
      // msm.f is the archive file; its folder is created so SaveStore can write it.
      msm.f.getParentFile().mkdirs();
      Message secret=new Message();
      secret.setName("Secret");
      protect(secret, "the launch code", alice, bob);
      Message note=new Message();
      protect(note, "shopping list", null, null);
      msm.addMessage(secret);
      msm.addMessage(note);
      // SaveStore runs on this thread, so the file is complete before the second model is built.
      new MessageStoreModel.SaveStore(msm).run();

      final MessageStoreModel back=new MessageStoreModel(true);
      final int[] rows={-1};
      back.addTableModelListener(new TableModelListener(){
         public void tableChanged(TableModelEvent e){ rows[0]=back.getRowCount(); }
      });
      for(int i=0;i<50 && rows[0]==-1;i++)Thread.sleep(100);
      assertEquals(2, rows[0]);
      assertEquals("Secret", back.getValueAt(1, 1));

      back.initForSearch();
      // "LAUNCH" must match "the launch code", so case is ignored, and afterwards the model shows
      // only the match at row 0.
      back.search(new gjo.ca.SearchListener(){
         public void processing(int progress){}
         public void foundMessage(Message m, int count){}
         public void searchStarted(int totalMessages, boolean showProgress){}
         public void searchFinished(int count){ rows[0]=count; }
      }, "LAUNCH");
      assertEquals(1, rows[0]);
      assertEquals("Secret", back.getValueAt(0, 1));

      // Deleting the only row shown leaves the model empty.
      back.deleteRows(new int[]{0});
      assertTrue(back.isEmpty());
   }

   @Test
   void earlierVersionsOfProtectedContentStayProtected()throws Exception{
      user(new KeySet[]{alice}, new KeySet[]{bob});
      Message m=new Message();
      protect(m, "launch code 42", alice, bob);
      m.setChanged();
      protect(m, "launch code 43", alice, bob);
      m.setChanged();
      String block=protect(m, "launch code 44", alice, bob);
      // After three protections for bob, the serialized bytes contain no "launch code" at all, so
      // the earlier versions are encrypted too.
      String ser=new String(gunzip(Base64.decode(new MessageParser(block).getMessageBlock())), "ISO-8859-1");
      assertEquals(-1, ser.indexOf("launch code"));

      user(new KeySet[]{bob}, new KeySet[]{alice});
      // Bob reads the history with 43 at index 1 and 42 at index 2.
      java.util.Vector v=unprotect(block).getMessageVector();
      assertEquals("launch code 43", new String(((Message)v.elementAt(1)).getPlainText()));
      assertEquals("launch code 42", new String(((Message)v.elementAt(2)).getPlainText()));
   }

   @Test
   void signOnlyContentHasNoProtectedParts()throws Exception{
      user(new KeySet[]{alice}, new KeySet[]{bob});
      Message m=new Message();
      protect(m, "first draft", alice, null);
      m.setChanged();
      protect(m, "second draft", alice, null);
      // With no recipient in any version, nothing is protected and the recipient text is the empty
      // string.
      assertFalse(m.isPartProtected());
      assertEquals("", m.getRecipients());
      // A copy read back from the display text carries no signing details, so the signer's HTML
      // reports them as not available.
      Message pasted=(Message)XBase64.inflateObject(new MessageParser(new MessageConverter(m).getDisplayMessage()).getMessageBlock());
      assertEquals("<li>Signing information is not available</li></ul>", pasted.getSigners()[0].getHTMLSecurityString());
      m.setChanged();
      // Adding a recipient on the third version leaves the two sign-only drafts readable by
      // anyone, so the message reports a part protected.
      protect(m, "third draft", alice, bob);
      assertTrue(m.isPartProtected(), "the drafts before can be read by anybody");
   }

   @Test
   void laterSearchesFindWhatIsArchived()throws Exception{
      user(new KeySet[]{alice}, new KeySet[0]);
      MessageStoreModel msm=new MessageStoreModel(false);
      Message[] m={new Message(), new Message(), new Message()};
      String[] text={"second draft", "shopping list", "call bob"};
      for(int i=0;i<3;i++)protect(m[i], text[i], alice, null);
      msm.addMessage(m[0]);
      msm.addMessage(m[1]);
      final int[] found={-1};
      gjo.ca.SearchListener l=new gjo.ca.SearchListener(){
         public void processing(int progress){}
         public void foundMessage(Message m, int count){}
         public void searchStarted(int totalMessages, boolean showProgress){}
         public void searchFinished(int count){ found[0]=count; }
      };
      // initForSearch comes before each search; restoreData returns to the full list, which by
      // then holds all three archived messages.
      msm.initForSearch();
      msm.search(l, "shopping");
      assertEquals(1, found[0]);
      // the search window is closed on its result, new content is archived, then "Show all"
      msm.addMessage(m[2]);
      msm.restoreData();
      assertEquals(3, msm.getRowCount());
      msm.initForSearch();
      msm.search(l, "call");
      assertEquals(1, found[0]);
      // a search is stopped, then another one started
      msm.stopSearch();
      msm.search(l, "draft");
      assertEquals(1, found[0]);
   }

   @Test
   void unreadableArchiveIsNotWrittenOver()throws Exception{
      user(new KeySet[]{alice}, new KeySet[0]);
      MessageStoreModel msm=new MessageStoreModel(false);
      msm.f.getParentFile().mkdirs();
      Message m=new Message();
      protect(m, "kept", alice, null);
      msm.addMessage(m);
      new MessageStoreModel.SaveStore(msm).run();
      // a store that was only partly written
      byte[] part=Files.readAllBytes(msm.f.toPath());
      // Truncates the saved file to half its length, like a store cut off mid-write, and removes
      // any old backup.
      part=Arrays.copyOf(part, part.length/2);
      Files.write(msm.f.toPath(), part);
      File bak=new File(msm.f.getPath()+".bak");
      bak.delete();

      MessageStoreModel back=new MessageStoreModel(true);
      // Loading the truncated file must produce a .bak copy, polled for up to five seconds; saving
      // afterwards must leave that backup byte-for-byte equal to the truncated file.
      for(int i=0;i<50 && !bak.exists();i++)Thread.sleep(100);
      new MessageStoreModel.SaveStore(back).run();
      assertTrue(bak.exists());
      assertArrayEquals(part, Files.readAllBytes(bak.toPath()));
   }
}
