package gjo.message;

import com.pelvelia.crypto.SRandomService;

import java.security.Key;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Wrapper class to convert plain text to cipher text using AES */
public class MessageEncryptor extends Exception {

	private SecretKey skey = null;
	private byte encodedkey[] = null;
	private byte plainText[] = null;
	private byte cipherText[] = null;

	private byte ivb[] = null;

	/**
	 * Each instance draws a new 256-bit AES key and a random 16-byte IV, then encrypts in the
	 * constructor. The "BC" provider must already be registered, as main does, or getInstance
	 * throws.
	 */
	public MessageEncryptor(byte[] plainText) throws Exception {
		
		this.plainText = plainText;

		// Using AES
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "BC");
		keyGenerator.init(256);

		// Create key
		skey = keyGenerator.generateKey();
		this.encodedkey = skey.getEncoded();

		// Random Init vector bytes, kept so the IV can be retrieved later
		// We want a fresh set of bits every time
		byte iv[] = new byte[16];
		SecureRandom sr = SRandomService.getSecureRandom();
		sr.nextBytes(iv);

		// Now we have an IV spec to initilize cipher with
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		ivb = ivSpec.getIV();


		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
		cipher.init(Cipher.ENCRYPT_MODE, skey, ivSpec);

		
		// Finally encrypt cipher text
		cipherText = cipher.doFinal(plainText);
		
	}

	/**
	 * Return the cipher text for the message
	 */
	public byte[] getCipherText() {
		return cipherText;
	}

	/**
	 * Return the IV
	 */
	public byte[] getIV() {
		return ivb;
	}

	/**
	 * Return the key for the message
	 */
	public byte[] getEncodedSecretKey() {
		return encodedkey;
	}

	public Key getSecretKey() {
		return this.skey;
	}

	public static void main(String[] args) throws Exception {

		Security.addProvider(new BouncyCastleProvider());

		MessageEncryptor me = new MessageEncryptor("Hello World".getBytes());
		System.out.println(new String(me.getCipherText()));

	}

}
