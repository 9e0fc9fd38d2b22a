package com.pelvelia.util;

/**
 * Base64 encoding, standard alphabet with padding, on one line.
 */
public class Base64
{
  public static String byteArrayToBase64(byte[] b) {
    return java.util.Base64.getEncoder().encodeToString(b);
  }
}
