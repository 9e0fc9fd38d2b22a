package com.pelvelia.crypto;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Observable;
import java.util.Random;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Provides the facility to asynchronously generate RSA key pairs. This class
 * runs in a seperate thread and uses the observer pattern to notify the GUI thread
 * when it has constructed the key.
 */

public class RSAkeyGen extends Observable{


  ///the keypair is used by the observer to get the result of the asynchronous key generation

  private KeyPair keypair = null;
  private static Random random = new java.util.Random();
  private static SecureRandom srand = SRandomService.getSecureRandom();
  private int size = 2048;
  private static BouncyCastleProvider bc = new org.bouncycastle.jce.provider.BouncyCastleProvider();

  static{
  // Runs once when the class loads. Adding a provider that is already installed leaves the list
  // unchanged.
  java.security.Security.addProvider(bc);

  }


  /**
   * Initialise the fields of the key generator.
   * @param length the key size in bits
   */
  public RSAkeyGen(int length){

    super();
    size = length;

  }

  /**
   * Starts the generator thread.
   */
  public  void startGenerator(){

  // Each call starts a new thread, so observers are notified on that thread and not on the
  // caller's.
  new Builder(this).start();

  }


 /*
   *used to do the actual work of the generation algorithm.
   */

  static class Builder extends Thread{



    private final RSAkeyGen kg;

    Builder(RSAkeyGen key_generator){

      kg = key_generator;
    }

    public void run(){
    try{
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", bc.getName());

    generator.initialize(kg.size,srand);

    kg.keypair = generator.generateKeyPair();


    // setChanged is required, or notifyObservers does nothing. Observers get a KeyPair on success
    // and the Exception on failure.
    kg.setChanged();
    kg.notifyObservers(kg.keypair);

  }catch(Exception e){e.printStackTrace(); kg.setChanged();kg.notifyObservers(e);}

    }

  }

  public static void main(String[] args){

  }


}
