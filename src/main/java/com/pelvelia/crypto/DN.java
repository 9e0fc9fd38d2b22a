/*
 * Splits a distinguished name string taken from a Principal into a fixed set of attributes and
 * exposes each one, plus a display name and a short summary. Parsing happens once, in the
 * constructor, and fills a table keyed by the attribute name without its equals sign. Every
 * accessor reads from that table and returns null when the attribute was not found.
 */
package com.pelvelia.crypto;

import java.security.Principal;
import java.util.Hashtable;

public class DN{
   /**
    * Prefixes searched for in the name; only these attributes are ever stored.
    */
   private static String[] attr=new String[]{"CN=","OU=","O=","L=","ST=","C=","EmailAddress="};
   private String ident=null;
   private Hashtable values=new Hashtable();
   
   public DN(Principal prin){
      ident=prin.getName();
      parse();
   }
   
   private DN(String dn){
      ident=dn;
      parse();
   }
   
   /**
    * For each prefix only its first occurrence is used, and the value runs to the next comma or to
    * the end, then is trimmed. For CN=Test, O=Example, C=GB this stores Test, Example and GB under
    * the keys CN, O and C. A value that itself contains a comma is cut at that comma.
    */
   private void parse(){
      for(int i=0;i<attr.length;i++){
         int ind=ident.indexOf(attr[i]);
         if(ind!=-1){
            int start=ind+attr[i].length();
            int end=ident.indexOf(',',start);
            if(end==-1){
               end=ident.length();
            }
            values.put(attr[i].substring(0,attr[i].length()-1),
               ident.substring(start, end).trim());
         }
      }
   }
   
   public String commonName(){
      String s=(String)values.get("CN");
      if(s==null)return null;
      // Only a leading double quote is removed; any closing quote stays.
      if(s.startsWith("\"")){
         s=s.substring(1, s.length());
      }
      return s;
   }
   
   public String organizationalUnit(){
      return (String)values.get("OU");
   }
   
   public String organisation(){
      String s=(String)values.get("O");
      if(s==null)return null;
      if(s.startsWith("\"")){
         s=s.substring(1, s.length());
      }
      return s;
   }
   
   public String city(){
      return (String)values.get("L");
   }
   
   public String state(){
      return (String)values.get("ST");
   }
   
   public String country(){
      return (String)values.get("C");
   }
   
   public String email(){
      return (String)values.get("EmailAddress");
   }
   
   public String toString(){
      return ident;
   }
   
   /**
    * Falls back from common name to organisational unit to organisation, and to an empty string
    * when none of these is present.
    */
   public String getDisplayName(){
      String displayName=commonName();
      if(displayName==null){
         displayName=organizationalUnit();
         if(displayName==null){
            displayName=organisation();
            if(displayName==null){
               displayName="";
            }
         }  
      }
      return displayName;
   }
   
   /**
    * Builds an email line, then the remaining fields, each followed by a comma and a space, with
    * the country followed by a full stop. O=Example, C=GB gives "Example, GB.", and a name without
    * a country ends with a trailing comma and space.
    */
   public String getInfo(){
      StringBuffer info=new StringBuffer();
      
      if(email()!=null){
         info.append("Email: " + email()+'\n');
      }
      if(organizationalUnit()!=null){ 
         info.append(organizationalUnit()+", ");
      }
      if(organisation()!=null){
         info.append(organisation()+", ");
      }
      if(city()!=null){
         info.append(city()+", ");
      }
      if(state()!=null){
         info.append(state()+", ");
      }
      if(country()!=null){
         info.append(country()+'.');
      }       
      return info.toString();
   
   }
   
   public static void main(String[] args){

   }

}
