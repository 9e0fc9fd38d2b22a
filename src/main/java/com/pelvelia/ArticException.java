/*
 * Checked exception built either from a message or from a wrapped exception, which becomes its
 * cause.
 */
package com.pelvelia;

public class ArticException extends java.lang.Exception {   
   
   private Exception e=null;

   public ArticException(String str){
      super(str);
   }
   
   public ArticException(Exception e){
      super(e);
      this.e=e;
   }
   
   public static void main(String[] args){

   }
}
