/*
 * Builds one self-signed version 3 test certificate with a fixed distinguished name, serial number
 * and validity window, signed SHA1withRSA by a freshly generated 2048-bit RSA key pair. It prints
 * the subject and serial; the certificate is neither stored nor returned.
 */
package com.pelvelia.crypto;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Random;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509V3CertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Used to create X509 certificates for testing and development.
 */
public class X509Factory {

	private static Random random = new java.util.Random();
	private static SecureRandom srand = SRandomService.getSecureRandom();
	private static BouncyCastleProvider bc = new org.bouncycastle.jce.provider.BouncyCastleProvider();

	static{java.security.Security.addProvider(bc);}

	public X509Factory()throws Exception{

	 String issuer = "CN=WebAssurity Generated, OU=Test, O=Test Organization, L=Blackpool, ST=Lancs,C=UK";
	  String subject = "CN=WebAssurity Generated, OU=Test, O=Test Organization, L=Blackpool, ST=Lancs,C=UK";

	  X509V3CertificateGenerator g = new X509V3CertificateGenerator();

	  X509Name subjectdn = new X509Name(subject);
		X509Name issuerdn = new X509Name(issuer);

	  g.setSignatureAlgorithm("SHA1withRSA");
	  g.setSerialNumber(new java.math.BigInteger("12345"));
	  g.setSubjectDN(subjectdn);
	  g.setIssuerDN(issuerdn);

	  Calendar calendar = Calendar.getInstance();

	  // Calendar months count from zero, so month 12 is one past December and the lenient calendar
	  // rolls it into January of the next year. Fields not set keep the current time of day.
	  calendar.set(2000,12,12);

	  g.setNotBefore(calendar.getTime());

	  calendar.set(2005, 12, 12);

	  g.setNotAfter(calendar.getTime());

	  System.out.println("Generating an RSA key pair");

	  KeyPair keypair = this.generateKeyPair();

	  System.out.println("Got RSA key pair");

	  PublicKey pubkey = keypair.getPublic();

	  if(pubkey == null)System.out.println("Public Key is Null");

	  PrivateKey privatekey = keypair.getPrivate();

	  if(privatekey == null)System.out.println("Private Key is Null");

	  g.setPublicKey(pubkey);

	  // One key pair supplies both the certified public key and the signing private key, matching
	  // issuer and subject being the same name.
	  X509Certificate x509 = g.generateX509Certificate(privatekey);

	  System.out.println("SUBJECT: "+x509.getSubjectDN());
	  System.out.println("Serial number: "+x509.getSerialNumber());

   }

	 public KeyPair generateKeyPair()throws Exception{

	 // The provider is looked up by name, which relies on the static block having registered the
	 // Bouncy Castle provider when the class loaded. The shared SecureRandom drives the 2048-bit
	 // generation.
	 KeyPairGenerator pair_gen = KeyPairGenerator.getInstance("RSA",bc.getName());
	 pair_gen.initialize(2048,srand);
	 java.security.KeyPair pair = pair_gen.generateKeyPair();
	 return pair;
	}

	public static void main(String[] args)throws Exception{

		 new X509Factory();

	}


}
