/*
 * Command-line setup that writes a key store file named fa.store, protected by a fixed password,
 * into the directory given as the first argument or else the current one. It then empties the
 * store, imports two CA bundles and a PKCS#12 file with an empty password, and saves the store
 * again, printing any error.
 */
package com.pelvelia.crypto;

import java.io.File;

public class AsSetup{
   public static void main(String[] args){
      File dir=new File(args.length>0?args[0]:".");
      try{
         ArticKeyStore ks=new ArticKeyStore("");
         ks.setStoreLocation(new File(dir,"fa.store"));
         ks.setPassword("password".toCharArray());
         ks.save();
      
         ks.removeAll();
         ks.loadCAs(new File(dir,"certs/ca.p7b"));
         ks.loadCAs(new File(dir,"certs/int.p7b"));
         ks.loadP12File(new File(dir,"certs/sample.p12"),"".toCharArray());
         ks.setPassword("password".toCharArray());
         ks.save();
      }catch(Exception e){
         e.printStackTrace();
      }
   }

}
