/*
 * Encrypts a fixed input file with a fresh AES-256 key in CBC mode with PKCS5 padding, then
 * decrypts the result back to another file, all inside the constructor. The key and IV live in
 * static fields so the decrypt step reuses what the encrypt step produced, which means
 * getEncryptAESCipher must run before getDecryptAESCipher.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.crypto.SRandomService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class TestZip
{

    private  SecureRandom sr = SRandomService.getSecureRandom();
    static SecretKey skey = null;
    static IvParameterSpec iv = null;

    public TestZip() throws Exception
    {
        Security.addProvider(new BouncyCastleProvider());
        generateSecretKey();          // Generate AES 256 bit key


        FileInputStream fin = new FileInputStream("c:\\1\\one.html");
        FileOutputStream fout = new FileOutputStream("c:\\1\\one.zip");
        // CBC with PKCS5 padding rounds output up to the next 16-byte block and always adds at
        // least one byte: a 1000-byte input becomes 1008 bytes and a 1024-byte input 1040.
        CipherOutputStream cos = new CipherOutputStream(fout,getEncryptAESCipher());

        byte []bb = new byte[1024];
        int len = -1;
        while ((len = fin.read(bb)) != -1)
        {
            cos.write(bb,0,len);
        }
        // Closing the cipher stream writes the final padded block; without it the last block would
        // be missing from the output.
        cos.close();
        fin.close();

        // Decrypt.....

        FileInputStream fin1 = new FileInputStream("c:\\1\\one.zip");
        FileOutputStream fout1 = new FileOutputStream("c:\\1\\ok.htm");
        // Decryption is also driven through an output stream, so the padding is checked and
        // stripped only when cos1 is closed.
        CipherOutputStream cos1 = new CipherOutputStream(fout1,getDecryptAESCipher());

        byte []bb1 = new byte[1024];
        int len1 = -1;
        while ((len1 = fin1.read(bb1)) != -1)
        {
            cos1.write(bb1,0,len1);
        }
        cos1.close();
        fin1.close();

    }

    private void generateSecretKey() throws Exception
    {
        System.out.println("Generating key");
    	// Generate the AES SecretKey from a key generator
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        kg.init(256);
	    skey = kg.generateKey();
    }


    private Cipher getEncryptAESCipher() throws Exception
    {

        byte []ivb = new byte[16];
        // Each call makes a new random IV and stores it in the static field that the decryptor
        // reads.
        sr.nextBytes(ivb);          // get the 16 byte (128 bit) IV
        iv = new IvParameterSpec(ivb);

        Cipher encrypt_AES_CBC = Cipher.getInstance("AES/CBC/PKCS5Padding");
        encrypt_AES_CBC.init(Cipher.ENCRYPT_MODE, skey, iv);
        return encrypt_AES_CBC;
    }

    private Cipher getDecryptAESCipher() throws Exception
    {
        skey = new SecretKeySpec(skey.getEncoded(), "AES");
        Cipher decrypt_AES_CBC = Cipher.getInstance("AES/CBC/PKCS5Padding");
        decrypt_AES_CBC.init(Cipher.DECRYPT_MODE,skey,new IvParameterSpec(iv.getIV()));
        return decrypt_AES_CBC;
    }


    public static void main(String [] arg) throws Exception
    {
        TestZip pk = new TestZip();

    }

}
