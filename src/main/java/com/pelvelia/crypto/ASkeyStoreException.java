/*
 * Key store error carrying one of four integer codes, UNKNOWN by default and set only through the
 * protected setError. It can also carry an underlying exception, which is kept in a field and
 * returned by getException rather than passed on as the cause.
 */
package com.pelvelia.crypto;

public class ASkeyStoreException extends CryptoException{
   public static final int UNKNOWN=0;
   public static final int DUPLICATE_ALIAS=1;
   public static final int DUPLICATE_ID=2;
   public static final int ALIAS_NULL=3;
   private int error=UNKNOWN;
   private Exception e=null;
   
   public ASkeyStoreException(String msg){
      super(msg);
   }
   
   public ASkeyStoreException(String msg, Exception e){
      super(msg);
      this.e=e;
   }
   
   protected void setError(int i){
      error=i;
   }
   
   public int getError(){
      return error;
   }
   
   public Exception getException(){
      return e;
   }

}
