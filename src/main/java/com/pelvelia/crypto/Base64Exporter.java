/*
 * Writes every certificate of a key set's chain to a file as consecutive PEM blocks, in chain
 * order. The constructor performs the export at once, so creating the object is enough.
 */
package com.pelvelia.crypto;

import com.pelvelia.util.Base64;

import java.io.File;
import java.io.FileWriter;
import java.security.cert.X509Certificate;

public class Base64Exporter{
   private KeySet ks=null;
   private File f=null;
   public Base64Exporter(KeySet ks, File f)throws Exception{
      this.ks=ks;
      this.f=f;
      save();
   }
   
   public void save()throws Exception{
      StringBuffer sb = new StringBuffer();
      X509Certificate[] certs=ks.getCertificateChain();
      for(int i=0;i<certs.length;i++){
         sb.append(encode(certs[i]));
      }
      FileWriter fw=new FileWriter(f);
      fw.write(sb.toString());
      fw.close();
   
   }
      
   /**
    * Wraps the Base64 form of one certificate's DER encoding between the BEGIN and END CERTIFICATE
    * lines.
    */
   private String encode(X509Certificate cert)throws Exception{
      StringBuffer sb=new StringBuffer();
      sb.append("-----BEGIN CERTIFICATE-----\n");
      sb.append(Base64.byteArrayToBase64(cert.getEncoded()));
      sb.append("\n-----END CERTIFICATE-----\n");
      
      return sb.toString(); 
   }

}
