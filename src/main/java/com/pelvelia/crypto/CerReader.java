/*
 * Imports certificates from a file, choosing one of two readers after the whole file has been read
 * into memory. If the bytes contain more than one line starting with the PEM certificate marker,
 * the inner B64Chain reader parses them as a chain; otherwise a PKCS7Reader takes the file.
 * startImport, getType and getKeySets only delegate to the chosen reader. The chain reader shares
 * the buffered bytes, the marker count and the resulting key set with readBase64.
 */
package com.pelvelia.crypto;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.cert.X509Certificate;

public class CerReader implements ImportReader{
   private static String CERT="-----BEGIN CERTIFICATE-----";
   private byte[] buf=null;
   private ImportReader reader=null;
   private int n=0;
   private KeySet ks=null;
   static{
      // Registers the BouncyCastle provider when the class loads, which the "BC" factory lookup in
      // readBase64 relies on.
      java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
   }
   public CerReader(File f, ArticKeyStore aks)throws IOException{
      readFile(f);
      if(isMultiCerts()){
         reader=new B64Chain();
      }else{
         reader=new PKCS7Reader(f, aks);
      }
   }
   private void readFile(File f)throws IOException{
      FileInputStream fis=new FileInputStream(f);
      buf = new byte[(int)f.length()];
      fis.read(buf);
      fis.close();
   }
   
   /**
    * Counts the lines that start with the certificate marker into n and reports whether there are
    * at least two, so a file with one PEM certificate, or none, returns false.
    */
   private boolean isMultiCerts()throws IOException{
      ByteArrayInputStream bais=new ByteArrayInputStream(buf);
      BufferedReader is=new BufferedReader(new InputStreamReader(bais));
      String line=null;
      n=0;
      while ((line = is.readLine()) != null){
         if(line.startsWith(CERT)){
            n++;
         }
      }
      if(n>1){
         return true;
      }else{
         return false;
      }
   }
   
   public void startImport()throws CryptoException{
      reader.startImport();
   }
   
   public int getType(){
      return reader.getType();
   }
   
   public KeySet[] getKeySets(){
      return reader.getKeySets();
   }
   public class B64Chain implements ImportReader{
      public void startImport()throws CryptoException{
         readBase64();
      }
      
      public int getType(){
         return ImportReader.CHAIN_TYPE;
      }

      /**
       * Returns the key set built by readBase64, so before startImport has run this is an array
       * holding null.
       */
      public KeySet[] getKeySets(){
         return new KeySet[]{ks}; 
      }
   
   }
   
   /**
    * Parses exactly n certificates one after another from the same stream, so the count from
    * isMultiCerts fixes how many are read; three marker lines, for example, give a three-element
    * chain in file order. Each certificate is re-encoded and parsed again with the SUN provider,
    * so the chain holds SUN certificate objects. Any failure prints the stack trace and becomes a
    * CryptoException with a fixed message.
    */
   public void readBase64()throws CryptoException{
      try{
         ByteArrayInputStream is=new ByteArrayInputStream(buf);
         org.bouncycastle.jce.cert.CertificateFactory factory=
         org.bouncycastle.jce.cert.CertificateFactory.getInstance("X.509","BC");
         X509Certificate[] chain=new X509Certificate[n];
         for(int i=0;i<n;i++){
            // re-read each certificate through the SUN provider
            X509Certificate bcCert=
               (X509Certificate)factory.generateCertificate(is);
            ByteArrayInputStream encIn = new ByteArrayInputStream(bcCert.getEncoded());
            chain[i]=(X509Certificate)
            java.security.cert.CertificateFactory.getInstance("X.509", "SUN").generateCertificate(encIn);
         }
         ks=new KeySet(chain);
      }catch(Exception e){
         e.printStackTrace();
         throw new CryptoException("Invalid Certificate File");
      }
   }

}
