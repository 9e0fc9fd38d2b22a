package com.pelvelia.crypto;

import java.security.Key;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Iterator;

/**
 * Various utility functions.
 */

public class Util{


  public Util(){


  }

  /**
   *
   * @param cert the certificate to calculate the SHA hash of.
   * @return the hex encoded SHA hash of this certificate as
   * a String.
   */
  public static String shaDigest(X509Certificate cert){

		try{

			MessageDigest sha_digest = MessageDigest.getInstance("SHA-1");

			byte cert_enc[] = cert.getEncoded();

			byte digest[] = sha_digest.digest(cert_enc);

			return toHexString(digest);

		}catch(Exception e){

      // Returns null on any failure, while md5Digest throws instead.
      return null;

    }

  }


  public static String md5Digest(X509Certificate cert)throws Exception{


			MessageDigest md5_digest = MessageDigest.getInstance("MD5");

			byte cert_enc[] = cert.getEncoded();

			byte digest[] = md5_digest.digest(cert_enc);

			return toHexString(digest);

		}




  /**
   *
   * @param bytes the byte array to be converted to a hex encoded String.
   * @return a hex encoded String representation of the byte array
   */
  public static String toHexString(byte[] bytes){

    String hex = "";
    for(int i = 0; i < bytes.length; i++){

      // The mask maps a signed byte to 0..255, e.g. -1 becomes 255, written "FF".
      int decimal = bytes[i] & 0x000000FF;
      if(decimal < 16)hex += "0";
      // Every byte is followed by a space, e.g. {0x0A, 0xFF} gives "0A FF " with a trailing space.
      hex += Integer.toString(decimal, 16).toUpperCase() + " " ;
    }

    return hex;
  }

  /**
   * Used to resolve the bit length of the chosen key.
   * @param key for which the length is to be determined.
   * @return the bit length of the parameter or -1 if
   * the length could not be determined.
   */
  public static int getKeyLength(Key key){

    try{

      if(key.getAlgorithm().equalsIgnoreCase("rsa")){
        // A key named RSA that is not an RSAPublicKey throws ClassCastException here, and the
        // catch returns -1.
        RSAPublicKey rsa_pub = (RSAPublicKey)key;
        return rsa_pub.getModulus().bitLength();
      }

      // DSA gets the same -1 as any other algorithm.
      if(key.getAlgorithm().equalsIgnoreCase("dsa")){

        return -1;

      }


      return -1;

    }catch(Exception e){return -1;}

  }

  public boolean isNetscapeType(X509Certificate cert){

   final String NETSCAPE_ID = "2.16.840.1.113730.1.1";

			try{

				// Only non-critical extensions are searched. When there are none the set is null,
				// and the catch returns false.
				java.util.Set exts = cert.getNonCriticalExtensionOIDs();

				Iterator i = exts.iterator();

				while(i.hasNext()){if(((String)i.next()).equals(NETSCAPE_ID)){

						return true;
					}


				}

			return false;

	}catch(Exception e){return false;}
}


}
