/*
 * Builds RSA and DSA keys and X.509 certificates for the tests, packs them into KeySet chains, and
 * creates or installs ArticKeyStore objects. keys does the core work: it makes a fresh key pair,
 * signs a certificate with either that pair or a given CA's private key, and puts it in front of
 * the CA's chain; selfSigned and signed fix the validity to yesterday through a year ahead. login
 * writes the store's static field by reflection, so a test that calls it must reset it afterwards,
 * as FileAssurityTest's logout does.
 */
package com.pelvelia.crypto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509V3CertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** Keys and certificates for the tests, made as CertGenDialog makes them. */
public class TestKeys {
   static{ Security.addProvider(new BouncyCastleProvider()); }
   /**
    * One day in milliseconds, 86,400,000; the long first factor keeps the product from overflowing
    * int.
    */
   static final long DAY=24L*3600*1000;
   /**
    * Starts at the current time and is advanced by each certificate, so certificates made in one
    * run get distinct serial numbers.
    */
   private static long serial=System.currentTimeMillis();

   static KeyPair keyPair()throws Exception{
      KeyPairGenerator g=KeyPairGenerator.getInstance("RSA");
      g.initialize(1024);
      return g.generateKeyPair();
   }

   static X509Certificate cert(String subject, PublicKey pub, String issuer, PrivateKey signer, int from, int to)throws Exception{
      X509V3CertificateGenerator gen=new X509V3CertificateGenerator();
      // The signature algorithm follows the signing key, e.g. SHA1withRSA for an RSA signer or
      // SHA1withDSA for a DSA one.
      gen.setSignatureAlgorithm("SHA1with"+signer.getAlgorithm());
      gen.setSerialNumber(BigInteger.valueOf(serial++));
      gen.setSubjectDN(new X509Name(subject));
      gen.setIssuerDN(new X509Name(issuer));
      // from and to are day offsets from now; -1 and 365 give a certificate valid from yesterday
      // until a year ahead.
      gen.setNotBefore(new Date(System.currentTimeMillis()+from*DAY));
      gen.setNotAfter(new Date(System.currentTimeMillis()+to*DAY));
      gen.setPublicKey(pub);
      X509Certificate c=gen.generateX509Certificate(signer);
      // Re-parsed by the SUN provider so callers hold the JDK's certificate class.
      return (X509Certificate)CertificateFactory.getInstance("X509","SUN")
         .generateCertificate(new ByteArrayInputStream(c.getEncoded()));
   }

   static String dn(String cn){
      return "CN="+cn+", O=Test, C=GB";
   }

   /** A key set for cn with its private key, signed by ca (self-signed when null), valid from..to days from now, chain leaf first. */
   public static KeySet keys(String cn, KeySet ca, int from, int to)throws Exception{
      KeyPair kp=keyPair();
      PrivateKey signer=ca==null?kp.getPrivate():ca.getPrivateKey();
      // The issuer DN is rebuilt from the CA's alias, so it matches the CA's subject only while
      // that alias still equals its CN.
      X509Certificate c=cert(dn(cn), kp.getPublic(), dn(ca==null?cn:ca.getAlias()), signer, from, to);
      X509Certificate[] up=ca==null?new X509Certificate[0]:ca.getCertificateChain();
      X509Certificate[] chain=new X509Certificate[up.length+1];
      chain[0]=c;
      // The CA's chain follows the new leaf: signed("B", root) yields two certificates, and each
      // further level adds one.
      System.arraycopy(up, 0, chain, 1, up.length);
      return new KeySet(cn, chain, kp.getPrivate());
   }

   /** A self-signed key set with a DSA key, which signs but cannot protect. */
   public static KeySet dsa(String cn)throws Exception{
      KeyPairGenerator g=KeyPairGenerator.getInstance("DSA");
      g.initialize(1024);
      KeyPair kp=g.generateKeyPair();
      X509Certificate c=cert(dn(cn), kp.getPublic(), dn(cn), kp.getPrivate(), -1, 365);
      return new KeySet(cn, new X509Certificate[]{c}, kp.getPrivate());
   }

   public static KeySet selfSigned(String cn)throws Exception{
      return keys(cn, null, -1, 365);
   }

   public static KeySet signed(String cn, KeySet ca)throws Exception{
      return keys(cn, ca, -1, 365);
   }

   /**
    * Only sets location and password; call load to read an existing file.
    */
   public static ArticKeyStore store(File f, String password){
      ArticKeyStore ks=new ArticKeyStore();
      ks.setStoreLocation(f);
      ks.setPassword(password.toCharArray());
      return ks;
   }

   /** Makes ks the store that ArticKeyStore.getInstance hands out, as after log in (null: logged out). */
   public static void login(ArticKeyStore ks)throws Exception{
      // Assigns the static field ks directly, so no login code runs.
      java.lang.reflect.Field single=ArticKeyStore.class.getDeclaredField("ks");
      single.setAccessible(true);
      single.set(null, ks);
   }
}
