/*
 * Round-trips keys through each export and import format and checks what comes back. The formats
 * are Base64 certificate files, p7b chains, PKCS#12 files and sealed key files. Each test builds
 * its own root and leaf through TestKeys and writes its files into the temporary folder. The last
 * test checks chain verification against a key store saved to disk and loaded again.
 */
package com.pelvelia.crypto;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvelia.util.KeySetConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportExportTest {
   @TempDir File dir;

   @Test
   void exportsPemAndImportsCer()throws Exception{
      KeySet root=TestKeys.selfSigned("Root");
      KeySet leaf=TestKeys.signed("Leaf", root);
      ArticKeyStore ks=TestKeys.store(new File(dir, "fa.store"), "secret");

      File chainFile=new File(dir, "chain.cer");
      // The exporter writes the file from its constructor, so no other call is needed before
      // reading it back.
      new Base64Exporter(leaf, chainFile);
      CerReader reader=new CerReader(chainFile, ks);
      reader.startImport();
      // A leaf with its root is a two-certificate chain, so the reader reports CHAIN_TYPE.
      assertEquals(ImportReader.CHAIN_TYPE, reader.getType());
      assertArrayEquals(leaf.getCertificateChain(), reader.getKeySets()[0].getCertificateChain());

      File single=new File(dir, "root.cer");
      new Base64Exporter(root, single);
      reader=new CerReader(single, ks);
      reader.startImport();
      // A lone self-signed certificate is reported as COLLECTION_TYPE.
      assertEquals(ImportReader.COLLECTION_TYPE, reader.getType());
      assertEquals(root.getCertificate(), reader.getKeySets()[0].getCertificate());
   }

   @Test
   void importsP7bChain()throws Exception{
      KeySet root=TestKeys.selfSigned("Root");
      KeySet leaf=TestKeys.signed("Leaf", root);
      File f=new File(dir, "chain.p7b");
      KeyStoreTest.writeP7b(f, leaf.getCertificateChain());

      PKCS7Reader reader=new PKCS7Reader(f, TestKeys.store(new File(dir, "fa.store"), "secret"));
      reader.startImport();
      assertEquals(ImportReader.CHAIN_TYPE, reader.getType());
      assertArrayEquals(leaf.getCertificateChain(), reader.getKeySets()[0].getCertificateChain());

      File bad=new File(dir, "bad.p7b");
      Files.write(bad.toPath(), "not a certificate".getBytes());
      try{
         // A file holding only text must fail with a CryptoException and must not give an empty
         // import.
         new PKCS7Reader(bad, TestKeys.store(new File(dir, "fa.store"), "secret")).startImport();
         fail("read a file with no certificates");
      }catch(CryptoException e){ }
   }

   @Test
   void exportsPkcs12AndImportsItWithItsPasswordOnly()throws Exception{
      KeySet leaf=TestKeys.signed("Leaf", TestKeys.selfSigned("Root"));
      File f=new File(dir, "leaf.p12");
      new KeySetConverter(leaf).save(f, "pass".toCharArray());

      PKCS12Reader reader=new PKCS12Reader(f, "pass".toCharArray());
      reader.startImport();
      assertEquals(ImportReader.CHAIN_TYPE, reader.getType());
      KeySet back=reader.getKeySets()[0];
      // The reader names the key from its certificate, so the alias comes back as "Leaf" whatever
      // alias is stored in the file.
      assertEquals("Leaf", back.getAlias());
      assertArrayEquals(leaf.getCertificateChain(), back.getCertificateChain());
      assertEquals(leaf.getPrivateKey(), back.getPrivateKey());

      try{
         // The wrong password fails when the file is loaded and surfaces as a CryptoException.
         new PKCS12Reader(f, "wrong".toCharArray()).startImport();
         fail("read with a wrong password");
      }catch(CryptoException e){ }
   }

   @Test
   void sealsKeysAndUnsealsThemWithItsPasswordOnly()throws Exception{
      KeySet root=TestKeys.selfSigned("Root");
      KeySet leaf=TestKeys.signed("Leaf", root);
      leaf.setProtectSet(true, false);
      ArticKeyStore ks=TestKeys.store(new File(dir, "fa.store"), "secret");
      ks.addKeySet(root, false);
      ks.addKeySet(leaf, false);
      TestKeys.login(ks);
      // The factory is obtained between login(ks) and login(null).
      SecureFileFactory factory=SecureFileFactory.getInstance();
      TestKeys.login(null);

      // A clone is exported, so the final check can show that the original leaf keeps its private
      // key.
      factory.setExportKeySet(leaf.cloneKeySet());
      byte[] sealed=factory.seal("pass".toCharArray());

      try{
         factory.unseal("wrong".toCharArray(), sealed);
         fail("unsealed with a wrong password");
      }catch(Exception e){ }
      ImportReader reader=factory.unseal("pass".toCharArray(), sealed);
      reader.startImport();
      // A sealed leaf comes back as an Artic chain: the leaf with its key first, then its root.
      assertEquals(ImportReader.ARTIC_TYPE_CHAIN, reader.getType());
      KeySet[] sets=reader.getKeySets();
      assertEquals(leaf.getPrivateKey(), sets[0].getPrivateKey());
      assertArrayEquals(leaf.getCertificateChain(), sets[0].getCertificateChain());
      assertEquals(root.getCertificate(), sets[1].getCertificate());
      // The root is added as a certificate only, because it was stored without a private key.
      assertFalse(sets[1].hasPrivateKey());
      assertTrue(leaf.hasPrivateKey());

      // a key as the key generator makes it, then a file that holds other objects
      KeyPairGenerator g=KeyPairGenerator.getInstance("RSA", "BC");
      g.initialize(1024);
      KeySet bc=new KeySet("BC", root.getCertificateChain(), g.generateKeyPair().getPrivate());
      Vector v=new Vector();
      v.add(bc);
      reader=factory.unseal("pass".toCharArray(), sealed(v));
      reader.startImport();
      assertEquals(bc.getPrivateKey(), reader.getKeySets()[0].getPrivateKey());
      // A Date in the sealed vector must make unseal throw InvalidClassException, so the file is
      // rejected outright rather than having that object skipped.
      v.add(new Date());
      try{
         factory.unseal("pass".toCharArray(), sealed(v));
         fail("unsealed objects other than key sets");
      }catch(InvalidClassException e){ }
   }

   /**
    * Builds a sealed file by hand: a serialized object encrypted with PBEutil under the test
    * password.
    */
   static byte[] sealed(Object o)throws Exception{
      ByteArrayOutputStream b=new ByteArrayOutputStream();
      new ObjectOutputStream(b).writeObject(o);
      return PBEutil.getInstance("pass".toCharArray()).encryptBytes(b.toByteArray());
   }

   @Test
   void verifiesChainsAgainstTheStore()throws Exception{
      KeySet root=TestKeys.selfSigned("Root");
      KeySet leaf=TestKeys.signed("Leaf", root);
      File f=new File(dir, "fa.store");
      // The root is saved through one store instance, and a second instance loads the file, so the
      // verifier sees only what was written to disk.
      TestKeys.store(f, "secret").addKeySet(root, false);
      ArticKeyStore ks=TestKeys.store(f, "secret");
      ks.load();

      CertificateChainVerifier v=new CertificateChainVerifier(ks);
      // The full chain ends at its own self-signed root.
      assertTrue(v.verify(leaf));
      assertEquals(CertificateChainHandler.SELF_SIGNED, v.getChainRootState());
      // A leaf on its own still verifies, because its issuer is found in the store.
      assertTrue(v.verify(new KeySet(leaf.getCertificate())));
      assertEquals(CertificateChainHandler.SIGNED_BY_CERT_INSTORE, v.getChainRootState());

      // same name as the trusted root, other key
      assertFalse(v.verify(TestKeys.signed("Other", TestKeys.selfSigned("Root"))));
      assertEquals(CertificateChainHandler.NOT_TRUSTED, v.getChainRootState());

      // the next certificate of the chain did not issue the leaf
      KeySet other=TestKeys.signed("Other", TestKeys.selfSigned("Mid"));
      // Both certificates are real, but the root did not sign the first one, so the chain must not
      // verify.
      assertFalse(v.verify(new KeySet(new X509Certificate[]{other.getCertificate(), root.getCertificate()})));
   }
}
