/*
 * Builds X.509 version 1 certificates signed with SHA256withRSA. They are either self-signed from
 * a six-part subject name or issued under an existing certificate whose subject becomes the new
 * issuer. Both public methods check the name and build the issuer and subject name objects. They
 * then hand off to one private builder that fills the fields, sets a one-year validity and signs.
 */
package com.pelvelia.crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateIssuerName;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateSubjectName;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

class X500CertificateFactory{

	/**
	 * Next serial number, shared by all instances. It starts at a random long with the sign bit
	 * masked off, so it is non-negative, and each certificate built takes the current value and
	 * increments it.
	 */
	private static long id = SRandomService.getSecureRandom().nextLong() & Long.MAX_VALUE;

	protected X500CertificateFactory(){}

         protected X509Certificate generateCertificate(X509Certificate issuer,String subject_array[],PublicKey pub, PrivateKey priv)throws IOException,GeneralSecurityException,IllegalArgumentException{


            // The six strings go to X500Name in the order common name, organizational unit,
            // organization, locality, state, country. Any other length is rejected before a name
            // is built.
            if(subject_array.length != 6){throw new IllegalArgumentException("Subject array not required length");}
		X500Name  sub_name = new X500Name(subject_array[0],subject_array[1],subject_array[2],
											subject_array[3],subject_array[4],subject_array[5]);

							CertificateSubjectName subject = new CertificateSubjectName(sub_name);

	         //generate the issuer name

					X509CertInfo info = new X509CertInfo(issuer.getTBSCertificate());

					// The issuer certificate's own subject DN is read from its TBS data and reused
					// as the issuer name, so the result names that certificate as its parent. It
					// only verifies against it if priv is that certificate's private key.
					X500Name iss_name = (X500Name)info.get(X509CertInfo.SUBJECT+"."+CertificateIssuerName.DN_NAME);
					CertificateIssuerName iname = new CertificateIssuerName(iss_name);

							return generateCertificate(iname,subject,pub,priv);


					}


        public X509Certificate getCertificate(String subject_array[],PublicKey pub,PrivateKey priv)throws IOException, GeneralSecurityException,IllegalArgumentException{

            if(subject_array.length != 6){throw new IllegalArgumentException("Subject array not required length");}

            //need to take the subject information and create a certificate subject name from it.


            X500Name subject = new X500Name(subject_array[0],subject_array[1],subject_array[2],
												subject_array[3],subject_array[4],subject_array[5]);

           // Subject and issuer are one name, so the certificate is self-signed by priv, which
           // should pair with pub.
           CertificateSubjectName  ca_subject = new CertificateSubjectName(subject);
           CertificateIssuerName ca_issuer = new CertificateIssuerName(subject);



          return generateCertificate(ca_issuer,ca_subject,pub,priv);


        }

        private X509Certificate generateCertificate(CertificateIssuerName iname,CertificateSubjectName subject,PublicKey pub, PrivateKey priv)throws IOException,GeneralSecurityException{


           X509CertInfo info = new X509CertInfo();

           CertificateSerialNumber serialNumber = new CertificateSerialNumber(java.math.BigInteger.valueOf(id++));

            CertificateX509Key key = new CertificateX509Key(pub);

            CertificateAlgorithmId cert_id = new CertificateAlgorithmId(AlgorithmId.get("SHA256withRSA"));

          info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V1));
          info.set(X509CertInfo.ISSUER, iname);
          info.set(X509CertInfo.SUBJECT, subject);
          info.set(X509CertInfo.SERIAL_NUMBER, serialNumber);
          info.set(X509CertInfo.ALGORITHM_ID,cert_id);
          info.set(X509CertInfo.KEY,key);

        long ms_hour = 1000*60*60;
         long ms_day = ms_hour*24;
         Date today = new java.util.Date();
         // One year in milliseconds: 365 × 86,400,000 = 31,536,000,000, added to the current time
         // to get the end of validity.
         long value = (365L*ms_day);

         Date valueDate = new java.util.Date(today.getTime()+value);



         CertificateValidity validity = new CertificateValidity(today,valueDate);//valid for one year

            info.set(X509CertInfo.VALIDITY,validity);

             X509CertImpl cert = new X509CertImpl(info);
          System.out.println(priv.getAlgorithm());

            // The signature algorithm is fixed, so priv must be an RSA key.
            cert.sign(priv,"SHA256withRSA");
           return cert;
    }
}
