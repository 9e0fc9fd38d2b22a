/*
 * Checks a key set's certificate chain link by link, then decides whether its last certificate can
 * be trusted, reporting each step to a CertificateChainHandler. Each certificate is checked
 * against the next one as its issuer, and the last is checked against itself. The root is then
 * accepted either as a self-signed certificate, checked against a key store copy when a store
 * exists, or as a certificate signed by one held in a key store. The key store is kept in a field
 * across calls, and the root outcome is kept in rootState for getChainRootState and
 * getChainRootMsg.
 */
package com.pelvelia.crypto;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

public class CertificateChainVerifier{
   private ArticKeyStore keystore=null;
   private KeySet keyset=null;
   /**
    * Holds -1 until verify has run, and afterwards one of the CertificateChainHandler codes.
    */
   private int rootState=-1;
   

   public CertificateChainVerifier(ArticKeyStore keystore){
      this.keystore=keystore;
   }

   public int getChainRootState(){
      return rootState;
   }
   
   public String getChainRootMsg(){
      // Uses the root state as an index into the handler messages, so it gives a meaningful text
      // only after verify.
      return CertificateChainHandler.messages[getChainRootState()];
   }
   
   public boolean verify(KeySet ks){
      // Uses the no-op Handler, so only the boolean result and the root state are available
      // afterwards.
      return verify(ks, new Handler());
   }

   public boolean verify(X509Certificate cert, CertificateChainHandler handler){
      if(handler==null)handler=new Handler();
      return verify(new KeySet(cert, false), handler);
   }
   
   //returns true if chain verified
   public boolean verify(KeySet ks, CertificateChainHandler handler){
      // The chain must hold at least one certificate, since its last element is taken as the root.
      // The loop keeps going after a failure so the handler hears about every certificate; for
      // leaf, intermediate and root it checks leaf against intermediate, intermediate against
      // root, then root against itself.
      this.keyset=ks;
      boolean verified=true;
      X509Certificate[] certChain=ks.getCertificateChain();
      int failed=0;
      boolean hasFailed=false;
      
      for(int i=0;i<certChain.length;i++){
         boolean verd=false;
         if(i+1!=certChain.length){
            verd=checkCertificate(certChain[i+1],certChain[i],handler);
            if(!hasFailed){
               if(!verd){
                  verified=false;
                  hasFailed=true;
               }
            }
         }else{
            // Here issuer and subject are the same object: a self-issued last certificate gets its
            // own signature checked, while one that is not self-issued is checked only for its
            // validity period.
            verd=checkCertificate(certChain[i],certChain[i],handler);
            if(!hasFailed){
               if(!verd)verified=false;
            }
         }
      }
      
      X509Certificate  rootCert=certChain[certChain.length-1];
      
      // A key store found here stays in the field, so later verify calls on this verifier reuse
      // it.
      if (keystore==null){
         keystore=keyset.getKeyStore();
      }
      // A self-issued root is trusted only if its self-signature checks out. When a key store
      // exists, the root must also be found there by generated ID, and the stored copy is then the
      // one verified and reported.
      if(rootCert.getIssuerDN().equals(rootCert.getSubjectDN())){
         try{
            if(keystore==null){
               rootCert.verify(rootCert.getPublicKey());
               handler.root(rootCert, CertificateChainHandler.SELF_SIGNED);
               rootState=CertificateChainHandler.SELF_SIGNED;
               // Accepting the root leaves the chain result as it is; it never turns an earlier
               // failure into success.
               if(verified){
                  verified=true;
               }
            }else{
               String id=KeySet.generateID(rootCert);
               KeySet storeKeys=keystore.getKeySetByID(id);
               if(storeKeys==null){
                  handler.root(rootCert, CertificateChainHandler.NOT_TRUSTED);
                  rootState=CertificateChainHandler.NOT_TRUSTED; 
                  verified=false;
               }else{
                  rootCert=storeKeys.getCertificate();
                  rootCert.verify(rootCert.getPublicKey());
                  handler.root(rootCert, CertificateChainHandler.SELF_SIGNED);
                  rootState=CertificateChainHandler.SELF_SIGNED;
                  if(verified){
                     verified=true;
                  }
               }
            }
         }catch(GeneralSecurityException e){

            // Reached when either the supplied root or the stored copy fails its self-signature
            // check.
            handler.root(rootCert, CertificateChainHandler.SIGNATURE_FAILED);
            rootState=CertificateChainHandler.SIGNATURE_FAILED;
            verified=false;
         }

      }else{
         // A root that is not self-issued needs a key store; the shared instance from
         // getInstance(false) is the fallback, and that may itself be null.
         if(keystore==null){
            keystore=ArticKeyStore.getInstance(false);
         }
         if(keystore==null){
            handler.root(rootCert, CertificateChainHandler.NOT_TRUSTED);
            rootState=CertificateChainHandler.NOT_TRUSTED;
            verified= false;
         }else{
            // The store is asked for a certificate that signed the root, and the root's signature
            // is then checked against that certificate's public key. Any exception, not only a
            // security one, counts as a signature failure.
            KeySet ks2=keystore.isSignedByCertInStore(rootCert);
            if(ks2!=null){
               try{
                  rootCert.verify(ks2.getCertificate().getPublicKey());
                  handler.root(rootCert, CertificateChainHandler.SIGNED_BY_CERT_INSTORE); 
                  rootState=CertificateChainHandler.SIGNED_BY_CERT_INSTORE; 
                  if(verified){
                     verified=true;
                  }           
               }catch(Exception e){
                  handler.root(rootCert, CertificateChainHandler.SIGNATURE_FAILED);
                  rootState=CertificateChainHandler.SIGNATURE_FAILED;
                  verified=false;
                  e.printStackTrace();
               }
            }else{
               handler.root(rootCert, CertificateChainHandler.NOT_TRUSTED);
               rootState=CertificateChainHandler.NOT_TRUSTED;
               verified=false;
            }
         }
      }
      return verified;
   }
   
   /**
    * Checks cert2 as a certificate issued by cert. When cert2's issuer name matches cert's subject
    * name, the signature is checked with cert's key; a name mismatch fails with ISSUER_WRONG
    * unless both arguments are the same object. The validity period is then checked against the
    * current time, and pass is called only when every check succeeds.
    */
   private boolean checkCertificate(X509Certificate cert, X509Certificate cert2,
      CertificateChainHandler handler){
      if(cert2.getIssuerDN().equals(cert.getSubjectDN())){
         try{
            cert2.verify(cert.getPublicKey());
         }catch(GeneralSecurityException e){
            handler.fail(cert2, CertificateChainHandler.SIGNATURE_FAILED);
            return false;
         }
      }else if(cert!=cert2){
         handler.fail(cert2, CertificateChainHandler.ISSUER_WRONG);
         return false;
      }
      
      try{
         cert2.checkValidity();
      }catch(CertificateNotYetValidException e){
         handler.fail(cert2, CertificateChainHandler.NOT_YET_VALID);
         return false;
      }catch(CertificateExpiredException e){
         handler.fail(cert2, CertificateChainHandler.EXPIRED);
         return false;
      }
      
      handler.pass(cert2);
      
      return true;
   
   }
   
   /**
    * Default handler that ignores every callback.
    */
   class Handler implements CertificateChainHandler{
      public void fail(X509Certificate cert, int failCause){
         
      }
      
      public void pass(X509Certificate cert){
      
      }
      
      public void root(X509Certificate cert, int state){
      
      }
   
   }
   
   public static void main(String[] args){
   
   }
}
