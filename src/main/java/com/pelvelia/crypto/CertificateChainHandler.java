/*
 * Callback contract for certificate chain checks, with numeric outcome codes that also serve as
 * indexes into the messages array. fail and pass report each certificate's own check, and root
 * reports the outcome for the chain's last certificate.
 */
package com.pelvelia.crypto;

import java.security.cert.X509Certificate;

public interface CertificateChainHandler{
   public final static int SIGNED_BY_CERT_INSTORE=1;
   public final static int SELF_SIGNED=2;
   public final static int NOT_TRUSTED=3;
   public final static int SIGNATURE_FAILED=4;
   public final static int ISSUER_WRONG=5;
   public final static int NOT_YET_VALID=6;
   public final static int EXPIRED=7;
   public final static int KEY_STORE_NOT_AVAILABLE=8;
   
   /**
    * Index 0 is a placeholder, so each code from 1 to 8 selects its own text directly;
    * messages[EXPIRED], for example, is the expiry text.
    */
   public final static String[] messages=new String[]{
      "Should not show CertificateChainHandlerInterface",
      "Certificate is signed by a certificate in Key Manager",
      "Public Key Certificate is self-signed",
      "Public Key Certificate is not trusted",
      "Public Key Certificate signature failed",
      "Public Key Certificate has wrong issuer",
      "Key not yet valid",
      "Key has expired",
      "Key Manager not available to check root key"   
   };  
   
   public void fail(X509Certificate cert, int failCause);
   public void pass(X509Certificate cert);
   public void root(X509Certificate cert, int failCause);

}
