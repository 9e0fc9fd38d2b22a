/*
 * Daemon thread that polls a file's last-modified time about once a second and asks the attached
 * key store to reload when that time changes. Without an attached key store, a change is only
 * logged.
 */
package com.pelvelia.crypto;

import java.io.File;

public class FileMonitor extends Thread{
   private File f=null;
   private long last=0;
   private ArticKeyStore ks=null;
   private boolean stop=false;
   
   public FileMonitor(File f){
      this.f=f;
      last=this.f.lastModified();
      setDaemon(true);
   }
   
   public void addKeyStore(ArticKeyStore ks){
      // Taking the current time here means changes made before the key store is attached do not
      // trigger a reload.
      last=f.lastModified();
      this.ks=ks;
   }
   
   public void removeKeyStore(){
      System.out.println("Removing the keystore");
      ks=null;
   }
   public void fireKeyStoreReload(){
      if(ks==null){
         System.out.println("Keystore is null so NOT firing a reload");
         return;
      }
      System.out.println("Firing a reload");
      ks.fileChanged();
   }

   
   public void run(){
      while(!stop){
         // Any difference counts, including the zero that File.lastModified reports for a missing
         // file, so deleting the file also fires a reload.
         if(last!=f.lastModified()){
            last=f.lastModified();
            fireKeyStoreReload();
         }
         try{
            Thread.sleep(1000);
         }catch(Exception e){}
       }
   }
   
   /**
    * The polling loop ends when it next tests this flag.
    */
   public void stopMonitor(){
      stop=true;
   }
   
   public static void main(String[] args){
   
   }

}
