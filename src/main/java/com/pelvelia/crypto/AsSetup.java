package com.pelvelia.crypto;

import java.io.File;

public class AsSetup{
   public static void main(String[] args){
      try{
         ArticKeyStore ks=new ArticKeyStore("");
         ks.setStoreLocation(new File("c:\\_projects\\fa\\classes\\images\\fa.store"));
         ks.setPassword("password".toCharArray());
         ks.save();
      
         ks.removeAll();
         ks.loadCAs(new File("c:\\_projects\\fa\\certs\\ca.p7b"));
         ks.loadCAs(new File("c:\\_projects\\fa\\certs\\int.p7b"));
         ks.loadP12File(new File("c:\\_projects\\fa\\certs\\sample.p12"),"".toCharArray());
         ks.setPassword("password".toCharArray());
         ks.save();
      }catch(Exception e){
         e.printStackTrace();
      }
   }

}
