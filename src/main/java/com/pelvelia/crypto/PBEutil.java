/*
 * Encrypts and decrypts with a key derived from a password, either as object streams or as whole
 * byte arrays. Every output starts with a fresh random salt of SALT_LENGTH bytes, and the decrypt
 * side reads that salt back before building its cipher. Both sides therefore need only the
 * password, and the salt and the iteration count must match on both sides. getCipher derives the
 * key afresh on each call from the copied password. After destroy, any later call derives a key
 * from the zeroed password.
 */
package com.pelvelia.crypto;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password based encryption of the key store file and of sealed key files.
 * A random salt is written in front of the encrypted data.
 */
public class PBEutil
{
  /**
   * The algorithm, iteration count and salt length are part of the stored format, so data written
   * with one setting cannot be read with another.
   */
  private static final String ALGORITHM = "PBEWithSHA1AndDESede";
  private static final int ITERATIONS = 2048;
  private static final int SALT_LENGTH = 8;

  private char[] password = null;

  private PBEutil(char[] password) {
    // The copy lets destroy wipe this object's password without touching the caller's array, and
    // the caller's later changes have no effect here.
    this.password = password.clone();
  }

  public static PBEutil getInstance(char[] password) {
    return new PBEutil(password);
  }

  private Cipher getCipher(int mode, byte[] salt) throws Exception {
    PBEKeySpec spec = new PBEKeySpec(password);
    SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
    Cipher cipher = Cipher.getInstance(ALGORITHM);
    cipher.init(mode, factory.generateSecret(spec), new PBEParameterSpec(salt, ITERATIONS));
    // Clears only the spec's own copy of the password; the field keeps its copy for later calls.
    spec.clearPassword();
    return cipher;
  }

  private byte[] newSalt() {
    byte[] salt = new byte[SALT_LENGTH];
    new SecureRandom().nextBytes(salt);
    return salt;
  }

  /* The returned stream must be closed to write the last block */
  public ObjectOutputStream getEncryptObjectOutStream(OutputStream out) throws Exception {
    byte[] salt = newSalt();
    // The salt goes out in the clear, ahead of the cipher stream, so the reader can take the first
    // SALT_LENGTH bytes before decrypting.
    out.write(salt);
    return new ObjectOutputStream(new CipherOutputStream(out, getCipher(Cipher.ENCRYPT_MODE, salt)));
  }

  /* Reading the stream header fails on a wrong password */
  public ObjectInputStream getDecryptObjectInStream(InputStream in) throws Exception {
    byte[] salt = new byte[SALT_LENGTH];
    // readFully blocks until all salt bytes arrive and throws on a stream that ends sooner.
    new DataInputStream(in).readFully(salt);
    return new ObjectInputStream(new CipherInputStream(in, getCipher(Cipher.DECRYPT_MODE, salt)));
  }

  public byte[] encryptBytes(byte[] data) throws Exception {
    byte[] salt = newSalt();
    byte[] enc = getCipher(Cipher.ENCRYPT_MODE, salt).doFinal(data);
    // The result is the salt followed by the cipher output; for example, 8 salt bytes and 24
    // encrypted bytes give a 32-byte array.
    byte[] out = new byte[SALT_LENGTH + enc.length];
    System.arraycopy(salt, 0, out, 0, SALT_LENGTH);
    System.arraycopy(enc, 0, out, SALT_LENGTH, enc.length);
    return out;
  }

  public byte[] decryptBytes(byte[] data) throws Exception {
    byte[] salt = new byte[SALT_LENGTH];
    System.arraycopy(data, 0, salt, 0, SALT_LENGTH);
    // Decrypts from SALT_LENGTH onward; an input shorter than SALT_LENGTH fails in arraycopy
    // before any decryption.
    return getCipher(Cipher.DECRYPT_MODE, salt).doFinal(data, SALT_LENGTH, data.length - SALT_LENGTH);
  }

  public void destroy() {
    for (int i = 0; i < password.length; i++)
      password[i] = 0;
  }
}
