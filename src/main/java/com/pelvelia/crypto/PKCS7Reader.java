package com.pelvelia.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Vector;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Used to import PKCS#7 encoded certificates.
 */

public class PKCS7Reader implements ImportReader {


	private ArticKeyStore keystore = null;
	private Vector keysets = new Vector();
	private int importType = -1;

 private static Provider bc = new BouncyCastleProvider();
 private InputStream in = null;

 static{
   // Registers the shared provider only when this security property lookup for its name returns
   // null.
   if(Security.getProperty(bc.getName()) == null){
   System.out.println("Adding the BC provider in PKCS7Reader");
	 Security.addProvider(bc);
 }
 }

  /**
   * Constructs a PKCS7Reader for importing a PKCS#7 encoded file.
   * @param f  the file containing the structure to import.
   * @param keystore an instance of the ArticKeyStore that is used
   * to validate and store the imported keys.
   * @throws IOException
   */
  public PKCS7Reader(File f, ArticKeyStore keystore)throws IOException{

    in = new FileInputStream(f);
    this.keystore = keystore;
  }

  /**
   * Constructs a PKCS7Reader for importing a PKCS#7 encoded file that has
   * been downloaded.
   * @param url the URL of the file to be imported.
   * @param keystore an instance of the ArticKeyStore that is used
   * to validate and store the imported keys.
   * @throws IOException
   */
  public PKCS7Reader(URL url, ArticKeyStore keystore)throws IOException{

    in = url.openConnection().getInputStream();
    this.keystore = keystore;
  }

  /**
   * Constructor for when the data being imported comes from an
   * InputStream.
   * @param in the InputStream containing the data.
   * @param keystore and instance of the ArticKeyStore.
   * @throws CryptoException
   */
  public PKCS7Reader(InputStream in, ArticKeyStore keystore)throws CryptoException{
    this.in = in;
    this.keystore = keystore;

  }

  /**
   * Use to determine the type of import and the number of KeySets to be returned.
   * The import can be a single key, collection of keys, single certificate without the
   * corresponding private key, chain of certs without the corresponding private key.
   */
  public int getType(){

    // Stays -1 until startImport has classified the input.
    return importType;
  }

  /**
   * Starts the reading and processing of the certificates
   * in the PKCS file.
   */
  public void startImport()throws CryptoException{
        try{
   //need to get a CertificateFactory to read in the
   //certificates

   CertificateFactory certfactory = CertificateFactory.getInstance("X.509", "SUN");
    System.out.println("Using "+certfactory.getProvider().getName()+" for cert factory");
    X509Certificate certs[] = null;

   Collection cert_collection = certfactory.generateCertificates(in);


   // Null and empty results both end in the same "No keys found" error.
   if(cert_collection == null)throw new CryptoException("No keys found to import");

   System.out.println("\nWe have a collection of certificates from the import");


   certs = new X509Certificate[cert_collection.size()];

   System.out.println("\nThe certificate chain len is: "+certs.length);

   int certlen = certs.length;


   cert_collection.toArray(certs);

   //check to see if we have something that can be used to do meaningful work

      if(certs.length == 0){
      System.out.println("\n About to throw a CryptoException - No keys found to import");

      throw new CryptoException("No keys found to import"); }


   //safe to use the certificate order ....

   X509Certificate cert_array[] = new X509Certificate[cert_collection.size()];

   // From here on the array has at least one element, so cert_array[0] always exists.
   System.out.println("\nNumber of certs in the import: "+cert_array.length);
      System.out.println("\nAbout to re-order the chain");

  //re-order so we can determine if a chain has been imported, a collection or a single key

  cert_array[0] = certs[0];

  // Keeps the first certificate and reverses the rest, e.g. [A,B,C,D] becomes [A,D,C,B], so that
  // cert_array[1] is expected to be the issuer of cert_array[0].
  int index = cert_array.length - 1;
  int j = 1;
  while(index > 0){

    cert_array[j] = certs[index];
   index--;
   j++;
  }

      System.out.println("\nRe-order of the chain finished");



   //if we have a self signed cert we can't do much with it that's meaningful



   if(isSelfSigned(cert_array[0])){

   // A self-signed first certificate means every certificate becomes its own KeySet, and no chain
   // is tried.
   importType = COLLECTION_TYPE; //its a collection and we really don't want it

   System.out.println("\nIs a collection of certs");

     System.out.println("\nStarting to load to certs");

     loadCerts(cert_array);

     System.out.println("\nFinished importing ...");

     return;

   }




   //We have an array of certificates

   //maybe its just one certificate

   if(cert_array.length == 1){
   System.out.println("\nOnly one cert in the import\n");
   importType = COLLECTION_TYPE;

   // A single certificate signed by a store certificate is extended with that store chain.
   // Otherwise it stands alone.
   KeySet tmpset = keystore.isSignedByCertInStore(cert_array[0]);
   KeySet singleton = null;

   if(tmpset == null){

   singleton = new KeySet(cert_array[0]);

   }else{

     singleton = buildChain(cert_array[0],tmpset);

   }

   keysets.add(singleton);

   return;

  }


   //else we have a collection, chain - what?

   try{


     // Only the first link is checked. Failure throws, and the catch below sends the input to the
     // collection path. Success takes the whole array as one chain.
     cert_array[0].verify(cert_array[1].getPublicKey());


     //we have a chain ...

     System.out.println("\nWe have a chain...\n");

     importType = CHAIN_TYPE;

     KeySet chain = new KeySet(cert_array);

     keysets.add(chain);

     return;

   }

   catch(Exception e){

    System.out.println("Exception thrown - line 167 PKC7Reader: "+e.getMessage()+"\n");
    e.printStackTrace();
    System.out.println("\n");

   }

    //must be a collection of certs

    importType = COLLECTION_TYPE;

    System.out.println("\n--->We have a collection\n");


    // Each certificate is handled on its own. A self-signed one stays alone even when a store
    // certificate matches.
    for(int m = 0; m < cert_array.length; m++){

    KeySet tmpset = keystore.isSignedByCertInStore(cert_array[m]);

    KeySet ks2 = null;

    if(tmpset == null){

    System.out.println("\nBuilding a KeySet with a single cert\n");
    ks2 = new KeySet(cert_array[m]);

    }else{

      System.out.println("Is signed by a certificate in the store");
      if(isSelfSigned(cert_array[m])){ks2 = new KeySet(cert_array[m]);}else{
      ks2 = buildChain(cert_array[m],tmpset);
    }
    }

    keysets.add(ks2);
    }

   }catch(Exception gse){

    System.out.println("\nException caught at line 198 PKCS7Reader - stack trace follows\n");
    gse.printStackTrace();
    // Every failure, including the CryptoException thrown above, is rewrapped with only its
    // message.
    throw new CryptoException(gse.getMessage());

   }finally{
    // Runs on every exit, including the early returns. A failure to close is ignored.
    try{in.close();}catch(Exception ex1){ /* assume can't close */ }
   }

}


  /**
   * Load the certificates contained in the PKCS#7 file.
   * @param arr the array of certificates contained in the import.
   */
private void loadCerts(X509Certificate[] arr){

  for(int i = 0; i < arr.length; i++){
  System.out.println("\nLoading cert "+i);
    keysets.add(new KeySet(arr[i]));

  }

}

/**
 *
 * @param cert the cert to check for self-signature
 * @return true if the cert is self-signed, false otherwise.
 */
private boolean isSelfSigned(X509Certificate cert){

  // Both the names must match and the signature must verify with the certificate's own key. Any
  // verify failure returns false.
  if(cert.getIssuerDN().equals(cert.getSubjectDN())){

    try{
    cert.verify(cert.getPublicKey());

    return true;

    }catch(Exception e){return false;}

  }

  return false;
}

/**
 * used to build a certificate chain from the import and from the
 * existing certificate in the store.
 * @param cert the certificate from the import that is being used to build the chain.
 * @param parent the KeySet in the store that is being used to build the chain.
 * @return the built chain.
 */
private KeySet buildChain(X509Certificate cert, KeySet parent){

// Puts the imported certificate in front, e.g. a parent chain of 2 gives a new chain of 3 with
// cert at index 0.
X509Certificate[] parent_chain = parent.getCertificateChain();

X509Certificate[] new_chain = new X509Certificate[parent_chain.length+1];

new_chain[0] = cert;

for(int i = 0; i < parent_chain.length; i++){

  new_chain[i+1] = parent_chain[i];
}

KeySet retval = new KeySet(new_chain);

return retval;

}

/**
 *
 * @return the generated KeySets.
 */
  public KeySet[] getKeySets(){


     System.out.println("\n\nKeysets built: "+keysets.size());
     // Before startImport this returns an empty array.
     KeySet[] retval = new KeySet[keysets.size()];

     return (KeySet[])keysets.toArray(retval);

  }




}
