/*
 * Algorithm identifiers and JCE transformation strings for RSA key wrapping and AES content.
 */
package gjo.message;

public interface Constants
{
  public static final int AES = 1;
  public static final int BLOWFISH = 2;

  public static String RSA_PAD = "RSA/ECB/OAEPPadding";
  public static String AES_PAD = "AES/CBC/PKCS7Padding";
}
