/*
 * Checked exception for crypto failures, with or without a message.
 */
package com.pelvelia.crypto;

public class CryptoException extends Exception{

   public CryptoException(){}
   
   public CryptoException(String msg){
      super(msg);
   }

}
