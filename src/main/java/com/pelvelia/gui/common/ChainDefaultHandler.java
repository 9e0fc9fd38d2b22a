/*
 * Receives callbacks from certificate chain verification and records the outcome on one KeySet as
 * validity flags and fail messages. The first fail or pass call is taken as the verdict on the key
 * set's own certificate. Every later fail call concerns a chain certificate and marks the chain
 * invalid. Root callbacks then judge the chain's root: it is rebuilt from a store signer, checked
 * as self-signed against the key store, or rejected. Once chainValid turns false, later root calls
 * are ignored, and notify decides whether the key set's setters tell observers.
 */
package com.pelvelia.gui.common;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.CertificateChainHandler;
import com.pelvelia.crypto.CertificateChainVerifier;
import com.pelvelia.crypto.KeySet;

import java.security.cert.X509Certificate;

public class ChainDefaultHandler implements CertificateChainHandler {

    /**
     * Counts fail and pass calls together and is never reset, so only the very first call (count
     * 1) sets the key set's own validity.
     */
    private int count = 0;
    private KeySet keyset  = null;
    private ArticKeyStore kstore = null;
    /**
     * Starts true; any failure sets it false, after which root returns at once.
     */
    private boolean chainValid = true;
    private boolean notify = true;


    public ChainDefaultHandler(KeySet keys, ArticKeyStore kstore) {

        keyset  = keys;
        // The parameter, not the field, is replaced here; the field is assigned from it below, so
        // a null argument falls back to the shared store instance.
        if(kstore ==  null){
          kstore = ArticKeyStore.getInstance(true);
        }
        this.kstore = kstore;

    }

    public void setNotifyObservers(boolean notify){
      this.notify = notify;
    }

    public void fail(X509Certificate cs, int problemNumber) {

       count++;
       // Second and later calls concern chain certificates, so they set the chain message rather
       // than the key's own.
       if(count > 1) {

           handleFailedChainCerts(cs, problemNumber);
         return;
       }


       // Problem codes are constants from CertificateChainHandler; an unknown code only prints,
       // yet the key is still marked invalid below.
       switch(problemNumber){
        case NOT_YET_VALID:
                keyset.setFailMessage("This Key is not yet valid");
                break;
        case EXPIRED:
                keyset.setFailMessage("This Key has expired");
                break;
         case ISSUER_WRONG:
                keyset.setFailMessage("This Key has the wrong issuer");
                break;
         case SIGNATURE_FAILED:
                keyset.setFailMessage("This Key has an incorrect signature");
                break;
         case NOT_TRUSTED:
                keyset.setFailMessage("This Key is not trusted");
                break;
         default:
                System.out.println("\n\nSould not be called: " + problemNumber);
                break;
       }
     keyset.setValid(false, notify);
    }

    public void pass(X509Certificate cs) {
      count++;
      if(count > 1) return;
      // Only flips the flag when it was false, so observers are not told about an unchanged valid
      // state.
      if(keyset.isValid() == false) {
        keyset.setValid(true, notify);
      }
    }


    public void root(X509Certificate cs, int problemNumber) {

       // A chain already judged invalid keeps its first fail message.
       if(chainValid == false){
         return;
       }


       switch(problemNumber){
        case SIGNED_BY_CERT_INSTORE:

                // The certificate is signed by a certificate in the store, so the chain is rebuilt
                // from that signer and the result becomes the chain verdict.
                chainValid = repairChain(keyset);
                if(chainValid == false)
                  keyset.setChainFailMessage("The chain has errors");
                keyset.setValidChain(chainValid, notify);

                break;

         case SELF_SIGNED:

           try{
             // The root's validity period is checked first; an expired or not yet valid root ends
             // the check here without consulting the store.
             X509Certificate c = this.keyset.getRootCertificate();
             c.checkValidity();
             keyset.setValidChain(true, notify);
             keyset.setChainFailMessage("");
           }catch(Exception e) {
             chainValid = false;
             keyset.setChainFailMessage("The root key is not valid");
             keyset.setValidChain(false, notify);
             return;
           }
           // With a store, the root is matched against a stored key; without one, a self-signed
           // root with valid dates is accepted.
           if(kstore != null) {
            checkSelfSigned(cs);
           }else {
              if(keyset.isValidChain() == false)
                 keyset.setValidChain(true, notify);
           }

           break;

         case NOT_TRUSTED:
                chainValid = false;
                keyset.setChainFailMessage("The key is not trusted");
                keyset.setValidChain(false, notify);
                break;
        case SIGNATURE_FAILED:
                chainValid = false;
                keyset.setChainFailMessage("Key has an invalid signature");
                keyset.setValidChain(false, notify);
                break;
         default:
               System.out.println("\nDefault called on the root -- "+problemNumber);
                break;
       }
    }

    private void checkSelfSigned(X509Certificate cs) {

        // The root is looked up in the store by its generated ID; a root absent from the store
        // fails the chain even though it is self-signed.
        String id = KeySet.generateID(keyset.getRootCertificate());
        KeySet key = kstore.getKeySetByID(id);
        if(key == null) {
           chainValid = false;
           keyset.setChainFailMessage("The root key was not found in Key Manager");
           keyset.setValidChain(false, notify);
           return;
        }
        try{
         // Verifying the root with the stored key's public key proves that key signed it; any
         // exception from verify counts as a bad signature.
         keyset.getRootCertificate().verify(key.getPublicKey());
         chainValid = true;
         if(keyset.isValid()==false)
                keyset.setValidChain(true, notify);

        }catch(Exception e) {
           chainValid = false;
           keyset.setChainFailMessage("The chain root key has an incorrect signature");
           keyset.setValidChain(false, notify);
        }

    }

    private void handleFailedChainCerts(X509Certificate cs, int problemNumber){
      // Any failing chain certificate invalidates the chain, whatever the problem code.
      chainValid = false;
      switch(problemNumber){
        case NOT_YET_VALID:
                keyset.setChainFailMessage("A Key in the chain is not yet valid");
                break;
        case EXPIRED:
                keyset.setChainFailMessage("A Key in the chain has expired");
                break;
         case ISSUER_WRONG:
                keyset.setChainFailMessage("A Key in the chain has the wrong issuer");
                break;
         case SIGNATURE_FAILED:
                keyset.setChainFailMessage("A Key in the chain has the wrong signature");
                break;
         case NOT_TRUSTED:
                keyset.setChainFailMessage("A Key in the chain is not trusted");
                break;
         default:
               keyset.setChainFailMessage("The chain has errors");
                break;
       }
       keyset.setValidChain(false, notify);
    }

    // Rebuilds the chain on a copy using a signer from the key store;
    // the original key set is only changed if the rebuilt chain verifies,
    // and only then is true returned.
    public boolean repairChain(KeySet ks) {

      KeySet certKs = null;
      KeySet signerKs = null;
      X509Certificate[] list = null;

      try {
       // Work on a copy so that a failed rebuild leaves ks untouched; if cloning fails, no repair
       // is tried.
       certKs = ks.cloneKeySet();
      } catch(Exception e) {
        e.printStackTrace();
        return false;
      }

      // A null result means no store key signed this certificate, so the chain cannot be rebuilt.
      signerKs = kstore.isSignedByCertInStore(certKs.getCertificate());

      if(signerKs == null){
        return false;
      }

      list = signerKs.getCertificateChain();
      // The new chain is the key set's certificate followed by the signer's whole chain; for
      // example, a signer chain of two certificates gives x of length three, with x[1] and x[2]
      // copied from list[0] and list[1].
      X509Certificate[] x = new X509Certificate[list.length + 1];

      x[0] = certKs.getCertificate();
       for(int i=1; i<x.length; i++) {
         x[i] = list[i-1];
       }

       certKs.repair(x);
    // The repaired copy is checked with a fresh verifier over the same store before the same array
    // is applied to the original.
    CertificateChainVerifier verify = new CertificateChainVerifier(kstore);
    if(verify.verify(certKs)){
      ks.repair(x);
      System.out.println("Original keyset repaired ..................");
      return true;
    } else {
      System.out.println("Could not repair");
      return false;
   }

    }

}
