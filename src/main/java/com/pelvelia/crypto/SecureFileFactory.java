package com.pelvelia.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Used to seal and unseal exported keys.
 */
public class SecureFileFactory {


	private static final int BLOWFISH = 1;
	private ArticKeyStore kstore = ArticKeyStore.getInstance(true);
	private static SecureFileFactory factory = null;
	private java.util.Vector keysets = new java.util.Vector();
	private boolean setca = false;


	private SecureFileFactory(){

	}

	/**
	 *
	 * @return an instance of SecureFileFactory
	 */
	public static SecureFileFactory getInstance(){

		// Created lazily and shared by every caller.
		if(factory == null){ factory = new SecureFileFactory();}

	 return factory;

	}

	/**
	 *
	 * @param bvalue - sets whether or not keys exported by this
	 * instance will be set as certificate authorities.
	 */
	public void setCa(boolean bvalue){setca = bvalue;}

	/**
	 * Used to set the KeySets that are to be exported.
	 * KeySet references through a chain's certificate chain
	 * are also added to the vector.
	 * @param kset the KeySet to be exported.
	 */
	public void setExportKeySet(KeySet kset)throws CryptoException{

	 // Each call replaces the previous export list.
	 keysets = new java.util.Vector();

	 X509Certificate[] chain = kset.getCertificateChain();


	 System.out.println("The clone set length is: "+chain.length);


	 for(int i = 0; i < chain.length; i++){

		 // Index 0 is the caller's own KeySet, not a clone. Every later chain certificate must be
		 // found in the store by its ID, or the export fails.
		 if(i == 0){keysets.add(kset);System.out.println("Added the clone set"); continue;}

		 KeySet set = kstore.getKeySetByID(KeySet.generateID(chain[i]));
		 if(set == null){throw new CryptoException("Key chain does not exist - please run validate keys and try again");}

		 try{
		KeySet cloned = set.cloneKeySet();
		keysets.add(cloned);
		}catch(Exception cce){throw new CryptoException("Cannot export key");}
		System.out.println("added a second set");

	 }

	 // processKeySets also changes the caller's KeySet at index 0: its flags are reset and its
	 // private key may be erased.
	 try{processKeySets();}catch(Exception e){e.printStackTrace(); throw new CryptoException("Cannot export key");}

	}

	/*
	 * Resets all keys on the chain to valid.
	 */
	private void processKeySets()throws Exception{

		KeySet set = null;

		for(int i = 0; i < keysets.size(); i++){

		 set  = (KeySet)keysets.elementAt(i);

		 set.setValid(true,false);
		 set.setValidChain(true,false);
		 set.setFailMessage("");
		 set.setChainFailMessage("");


		 // Only the cloned sets lose their notes and are renamed from their certificate.
		 if(i != 0){set.setNotes(""); //clear any notes

				set.rename(KeySet.generateAlias(set.getCertificate()));
				}

	 // Protect-only sets keep their private key and are marked for decryption. All others take the
	 // CA flag from setca and lose their private key.
	 if(set.isProtectOnly())set.setDecryptSet(true,false);else{
		if(setca)set.setCA(true,false); else{set.setCA(false,false);//reset the ca flag
		}

		set.erasePrivateKey();}

	}

}

	/**
	 * The method that is used to seal the keys for secure storage
	 * @param password the password used to protect the export
	 * @return the encrypted keys
	 */
	public byte[] seal(char password[])throws Exception {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The whole Vector is written, and unseal casts what it reads back to Vector.
		new ObjectOutputStream(baos).writeObject(keysets);
		baos.close();

		PBEutil util = PBEutil.getInstance(password);

		byte holder[] = util.encryptBytes(baos.toByteArray());

		//erase the at risk data

		util.destroy();

		// Zeroes the caller's array, so the password cannot be reused after this call.
		for(int i = 0; i < password.length; i++){password[i] = 0;}

		baos = null;

		return holder;


	}


	/**
	 *
	 * @param password te password used to open the file
	 * @param bytes a byte array of the encrypted file.
	 * @return the ImportReader that can be used to generate the KeySets.
	 */
	public ImportReader unseal(char password[], byte bytes[])throws Exception{

		//first decrypt ...

		PBEutil dec_util = PBEutil.getInstance(password);

		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(dec_util.decryptBytes(bytes)));
		// "!*" rejects every class not listed before it. New field types in KeySet or its keys
		// must be added here, or unseal fails.
		ois.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("java.util.Vector;java.lang.Object;com.pelvelia.crypto.KeySet;java.security.cert.X509Certificate;java.security.cert.Certificate$CertificateRep;sun.security.x509.X509CertImpl;java.security.KeyRep;java.security.KeyRep$Type;java.lang.Enum;sun.security.rsa.RSAPrivateCrtKeyImpl;org.bouncycastle.jce.provider.JCERSAPrivateCrtKey;org.bouncycastle.jce.provider.JCERSAPrivateKey;java.math.BigInteger;java.lang.Number;java.util.Hashtable;java.util.Map$Entry;!*"));

		ois.close();

		dec_util.destroy();

		// The caller's password array is zeroed here as well.
		for(int i = 0; i < password.length; i++){password[i] = 0;}

		return new DecryptedFile((java.util.Vector)ois.readObject());

	}

	class DecryptedFile implements ImportReader{


		private java.util.Vector ksv = null;
		private KeySet[] sets = null;

		DecryptedFile(java.util.Vector ksv){

		 this.ksv = ksv;

		}

		public int getType(){

		 // Exactly one set is single. Every other count, including zero, is reported as a chain.
		 if(ksv.size() == 1){return ARTIC_TYPE_SINGLE;}

		 return ARTIC_TYPE_CHAIN;

		}

		public void startImport()throws CryptoException{


		 System.out.println("The number of sets de-serialized is: "+ksv.size());


		 // getKeySets returns null until this has run.
		 sets = new KeySet[ksv.size()];

			 for(int i = 0; i < ksv.size(); i++){

				 sets[i] = (KeySet)ksv.elementAt(i);

			 }

		}

		public KeySet[] getKeySets(){

		 return sets;

		}

	}

	private void test(){

	}

	public static void main(String[] args)throws Exception{

	}



}
