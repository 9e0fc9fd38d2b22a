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
class TestKeys {
   static{ Security.addProvider(new BouncyCastleProvider()); }
   static final long DAY=24L*3600*1000;
   private static long serial=System.currentTimeMillis();

   static KeyPair keyPair()throws Exception{
      KeyPairGenerator g=KeyPairGenerator.getInstance("RSA");
      g.initialize(1024);
      return g.generateKeyPair();
   }

   static X509Certificate cert(String subject, PublicKey pub, String issuer, PrivateKey signer)throws Exception{
      X509V3CertificateGenerator gen=new X509V3CertificateGenerator();
      gen.setSignatureAlgorithm("SHA1withRSA");
      gen.setSerialNumber(BigInteger.valueOf(serial++));
      gen.setSubjectDN(new X509Name(subject));
      gen.setIssuerDN(new X509Name(issuer));
      gen.setNotBefore(new Date(System.currentTimeMillis()-DAY));
      gen.setNotAfter(new Date(System.currentTimeMillis()+365*DAY));
      gen.setPublicKey(pub);
      X509Certificate c=gen.generateX509Certificate(signer);
      return (X509Certificate)CertificateFactory.getInstance("X509","SUN")
         .generateCertificate(new ByteArrayInputStream(c.getEncoded()));
   }

   static String dn(String cn){
      return "CN="+cn+", O=Test, C=GB";
   }

   /** A self-signed key set with its private key. */
   static KeySet selfSigned(String cn)throws Exception{
      KeyPair kp=keyPair();
      String dn=dn(cn);
      return new KeySet(cn, new X509Certificate[]{cert(dn, kp.getPublic(), dn, kp.getPrivate())}, kp.getPrivate());
   }

   /** A key set for cn signed by the key set ca (alias = its CN), chain leaf first. */
   static KeySet signed(String cn, KeySet ca)throws Exception{
      KeyPair kp=keyPair();
      X509Certificate c=cert(dn(cn), kp.getPublic(), dn(ca.getAlias()), ca.getPrivateKey());
      X509Certificate[] caChain=ca.getCertificateChain();
      X509Certificate[] chain=new X509Certificate[caChain.length+1];
      chain[0]=c;
      System.arraycopy(caChain, 0, chain, 1, caChain.length);
      return new KeySet(cn, chain, kp.getPrivate());
   }

   static ArticKeyStore store(File f, String password){
      ArticKeyStore ks=new ArticKeyStore();
      ks.setStoreLocation(f);
      ks.setPassword(password.toCharArray());
      return ks;
   }
}
