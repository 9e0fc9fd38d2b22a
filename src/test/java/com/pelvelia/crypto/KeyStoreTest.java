/*
 * Exercises the key store end to end against a temporary folder: each test builds a store with
 * TestKeys.store, changes it, and, where persistence matters, opens a second store object on the
 * same file and calls load to read back what the first one wrote. Adding, removing and renaming
 * key sets are expected to save at once, so a failure to write surfaces as an exception from those
 * calls. The RSA test drives the key generator through its observer. The setup test runs
 * AsSetup.main over certificate files written by writeP7b and the key-set converter.
 */
package com.pelvelia.crypto;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvelia.util.CertUtil;
import com.pelvelia.util.KeySetConverter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.BERSet;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509V3CertificateGenerator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreTest {
   /**
    * JUnit makes a fresh empty folder for each test, so every store file starts absent.
    */
   @TempDir File dir;

   @Test
   void savesAndLoadsWithItsPasswordOnly()throws Exception{
      File f=new File(dir, "fa.store");
      // The store is only pointed at the file and given a password here; nothing is read until
      // load is called.
      ArticKeyStore ks=TestKeys.store(f, "secret");
      KeySet req=TestKeys.selfSigned("Request");
      ks.addCsrKeySet(req);
      KeySet me=TestKeys.selfSigned("Me");
      ks.addKeySet(me, false);

      // A separate object with the same file and password, so the assertions below see only what
      // reached the disk, not the first store's memory.
      ArticKeyStore back=TestKeys.store(f, "secret");
      back.load();
      KeySet loaded=back.getKeySet("Me");
      assertEquals(me.getID(), loaded.getID());
      assertEquals(me.getCertificate(), loaded.getCertificate());
      assertEquals(me.getPrivateKey(), loaded.getPrivateKey());
      // The subject DN maps to an array of aliases, here exactly the one alias "Me".
      assertArrayEquals(new String[]{"Me"}, back.getAliasByDN(me.getCertificate().getSubjectDN().getName()));
      assertNotNull(back.getCsr(req.getPublicKey()), "last object of the file");

      try{
         // Same file with a different password: load must fail with a CryptoException carrying the
         // exact message checked below, rather than return keys.
         TestKeys.store(f, "wrong").load();
         fail("loaded with a wrong password");
      }catch(CryptoException e){
         assertEquals("Incorrect Password", e.getMessage());
      }
   }

   @Test
   void reportsKeysItCannotSave()throws Exception{
      File file=new File(dir, "file");
      // A plain file, so the path file/fa.store used below has a parent that is not a folder and
      // cannot be written.
      file.createNewFile();
      ArticKeyStore ks=TestKeys.store(new File(dir, "fa.store"), "secret");
      KeySet me=TestKeys.selfSigned("Me");
      ks.addKeySet(me, false);
      // Redirecting the location after a successful save makes every later save fail.
      ks.setStoreLocation(new File(file, "fa.store"));
      try{
         // Each add saves immediately, so the unwritable location must surface here as an
         // ASkeyStoreException.
         ks.addKeySet(TestKeys.selfSigned("You"), false);
         fail("added a key it could not save");
      }catch(ASkeyStoreException e){ }
      try{
         // Removal also saves, and must fail rather than drop the key silently; any exception type
         // is accepted.
         ks.removeKeySet(me);
         fail("removed a key it could not save");
      }catch(Exception e){ }
   }

   @Test
   void renamesKeyAndRefusesTakenAlias()throws Exception{
      File f=new File(dir, "fa.store");
      ArticKeyStore ks=TestKeys.store(f, "secret");
      KeySet a=TestKeys.selfSigned("A");
      KeySet b=TestKeys.selfSigned("B");
      ks.addKeySet(a, false);
      ks.addKeySet(b, false);

      // Renaming through the key set alone must update the store's alias table and save it, which
      // the reload below checks.
      a.rename("C");
      assertSame(a, ks.getKeySet("C"));
      assertFalse(ks.containsAlias("A"));
      assertEquals("C", ks.getAlias(a.getID()));
      ArticKeyStore back=TestKeys.store(f, "secret");
      back.load();
      assertTrue(back.containsAlias("C"));

      try{
         // "C" is now held by a, so this must fail with DUPLICATE_ALIAS and leave b under its old
         // alias, as the next assertion checks.
         b.rename("C");
         fail("took an alias in use");
      }catch(ASkeyStoreException e){
         assertEquals(ASkeyStoreException.DUPLICATE_ALIAS, e.getError());
      }
      assertSame(b, ks.getKeySet("B"));
   }

   @Test
   void generatesRsaKeyWithSelfSignedCertificate()throws Exception{
      final Object[] result=new Object[1];
      RSAkeyGen generator=new RSAkeyGen(1024);
      // The generator hands its KeyPair to observers; this one stores it and wakes the waiting
      // test thread.
      generator.addObserver(new Observer(){
         public void update(Observable o, Object arg){
            synchronized(result){ result[0]=arg; result.notify(); }
         }
      });
      // The monitor is taken before the generator starts, so if the result comes from another
      // thread its synchronized block waits until wait releases the monitor and a quick result
      // cannot be missed; after 60 seconds wait gives up, leaving result[0] null.
      synchronized(result){
         generator.startGenerator();
         result.wait(60000);
      }
      KeyPair keys=(KeyPair)result[0];

      // as CertGenDialog.generateCertificate and update
      String dn="CN=\"New Key\", O=\"Test\", C=\"GB\"";
      X509V3CertificateGenerator gen=new X509V3CertificateGenerator();
      gen.setSignatureAlgorithm("SHA1withRSA");
      gen.setSerialNumber(new BigInteger("" + ((int) System.currentTimeMillis() / 4)));
      gen.setSubjectDN(new X509Name(dn));
      gen.setIssuerDN(new X509Name(dn));
      gen.setNotBefore(new Date());
      gen.setNotAfter(new Date(System.currentTimeMillis()+TestKeys.DAY));
      gen.setPublicKey(keys.getPublic());
      X509Certificate cert=gen.generateX509Certificate(keys.getPrivate());
      // Re-encoded and parsed by the SUN provider, so the key set holds the JDK's certificate
      // class, as TestKeys.cert does.
      cert=(X509Certificate)CertificateFactory.getInstance("X509","SUN")
         .generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
      KeySet kset=new KeySet("New Key", new X509Certificate[]{cert}, keys.getPrivate());
      // Marks the set for protection only, which isProtectOnly confirms below.
      kset.setProtectSet(true, false);

      ArticKeyStore ks=TestKeys.store(new File(dir, "fa.store"), "secret");
      // The true flag files the set among the user's own sets, so getMySets returns just this one.
      ks.addKeySet(kset, true);
      assertEquals(Arrays.asList(new Object[]{kset}), ks.getMySets());
      assertTrue(kset.isSelfSigned());
      assertTrue(kset.isProtectOnly());
      assertEquals(1024, CertUtil.getKeyLength(kset.getPublicKey()));
   }

   @Test
   void asSetupWritesStoreThatOpensWithPassword()throws Exception{
      KeySet root=TestKeys.selfSigned("Root CA");
      KeySet inter=TestKeys.signed("Intermediate CA", root);
      KeySet company=TestKeys.selfSigned("Company");
      File certs=new File(dir, "certs");
      certs.mkdirs();
      // Each CA certificate goes into its own PKCS#7 file; the intermediate is signed by root.
      writeP7b(new File(certs, "ca.p7b"), new X509Certificate[]{root.getCertificate()});
      writeP7b(new File(certs, "int.p7b"), new X509Certificate[]{inter.getCertificate()});
      // The company key is exported as PKCS#12 with an empty password.
      new KeySetConverter(company).save(new File(certs, "sample.p12"), "".toCharArray());

      // Given the temporary folder, AsSetup writes fa.store there, which opens below with the
      // password "password".
      AsSetup.main(new String[]{dir.getPath()});

      ArticKeyStore ks=TestKeys.store(new File(dir, "fa.store"), "password");
      ks.load();
      assertTrue(ks.getKeySet("Root CA").isCA());
      assertTrue(ks.getKeySet("Intermediate CA").isInterKeySet());
      // The company certificate is found under a fixed alias rather than its own CN, with its ID
      // kept but no private key.
      KeySet companyKey=ks.getKeySet("Kestrel Labs Root Key");
      assertEquals(company.getID(), companyKey.getID());
      assertFalse(companyKey.hasPrivateKey());
      assertEquals(3, ks.getCAs().size());
      try{
         // Removing the company key must be refused, and its alias must still be present
         // afterwards.
         ks.removeKeySet(companyKey);
         fail("deleted the company key");
      }catch(Exception e){
         assertTrue(ks.containsAlias("Kestrel Labs Root Key"));
      }
   }

   /** A certificates-only PKCS#7 file, certificates in the given order (the JDK's encoder sorts them). */
   static void writeP7b(File f, X509Certificate[] certs)throws Exception{
      // Each certificate is parsed back into its ASN.1 structure so it is embedded unchanged, in
      // array order.
      ASN1EncodableVector v=new ASN1EncodableVector();
      for(int i=0;i<certs.length;i++){
         v.add(new ASN1InputStream(certs[i].getEncoded()).readObject());
      }
      // Version 1, no digest algorithms, an empty data content, the certificates, no CRLs and no
      // signer infos: a signed-data that only carries certificates.
      SignedData sd=new SignedData(new DERInteger(1), new DERSet(),
         new ContentInfo(PKCSObjectIdentifiers.data, null), new BERSet(v), null, new DERSet());
      FileOutputStream fos=new FileOutputStream(f);
      // Wrapped in an outer signedData ContentInfo, the DER form a .p7b file holds.
      fos.write(new ContentInfo(PKCSObjectIdentifiers.signedData, sd).getEncoded());
      fos.close();
   }
}
