package com.pelvelia.crypto;

import com.isnetworks.provider.random.InfiniteMonkeyProvider;

import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * This singleton class controls access to the secure random number generator
 * used by the application.
 */
public class SRandomService {

  /**
   * the generator instance.
   */
  private static SecureRandom srand = null;


  /**
   * Private constructor initialises the random number generator.
   */
  private SRandomService(){

    // Placed at position 1, before all other providers, so the new SecureRandom below takes the
    // first provider that offers one.
    java.security.Security.insertProviderAt(new com.isnetworks.provider.random.InfiniteMonkeyProvider(),1);

    byte seed[] = new byte[16];


    try{

      srand = new SecureRandom();

    }catch(Exception se){se.printStackTrace();}

    // The first nextBytes call makes the generator seed itself. The bytes are discarded.
    srand.nextBytes(seed);

    System.out.println("Secure Random Started .... ");

  }

  /**
   * Generates an AES key and a random IV and initialises a cipher with them.
   */
  private void seed(){


    try{

      KeyGenerator generator = KeyGenerator.getInstance("AES");

      generator.init(256);

      SecretKey key = generator.generateKey();

      byte iv[] = new byte[16];
      srand.nextBytes(iv);
      IvParameterSpec params = new IvParameterSpec(iv);

      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

      cipher.init(Cipher.ENCRYPT_MODE, key, params);

    }catch(Exception e){e.printStackTrace();}

  }

  /**
   * This method is used to retrieve an instance of the application's
   * secure random number genrerator.
   * @return a SecureRandom instance.
   */
  public static SecureRandom getSecureRandom(){

    // The constructor assigns the static field itself. The created object is not kept.
    if(srand == null){ //only build  the instance once

    new SRandomService();


  }


    return srand;

  }



  public static void main(String[] args){



  }


}
