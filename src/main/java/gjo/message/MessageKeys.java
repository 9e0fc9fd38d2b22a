/*
 * Collects the certificates of everyone tied to a message's sub-messages and picks out those the
 * local key store lacks. getAllRecepients gathers each sub-message's encryptor certificates and
 * then its signers' certificates into one vector without repeats. getAllImportableKeySetsVector
 * wraps each as a KeySet and drops IDs the shared store already holds. getAllImportableKeys copies
 * that result into an array in the same order.
 */
package gjo.message;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * MessageKeys
 * 
 */
public class MessageKeys {

	/**
	 * One store, fetched when the class loads and consulted by every call.
	 */
	private static ArticKeyStore kstore = ArticKeyStore.getInstance(false);

	/**
	 * getAllRecepients
	 */
	public static Vector getAllRecepients(Message m) {

		Vector r = new Vector();

		// Encryptor certificates, skipping duplicates
		Enumeration e = m.getMessageVector().elements();
		Message m1;
		Enumeration ex = null;
		while (e.hasMoreElements()) {
			m1 = (Message) e.nextElement();
			ex = m1.getEncryptorX509s().elements();

			Object c;
			while (ex.hasMoreElements()) {
				c = ex.nextElement();
				// contains uses equals, so a certificate met under several sub-messages is added
				// only once.
				if (r.contains(c)) {
					continue;
				}
				r.add(c);
			}

			// Signer certificates
			Signer s[] = m1.getSigners();
			for (int i = 0; i < s.length; i++) {
				c = s[i].getCetificate();
				if (!r.contains(c)) {
					r.add(c);
				}
			}
		}

		return r;
	}

	/**
	 * getAllImportableKeySetsVector <br>
	 * Key sets of all recipients that are not yet in the key store
	 */
	public static Vector getAllImportableKeySetsVector(Message m) {

		Vector r = new Vector();
		Vector all = getAllRecepients(m);
		KeySet set;

		Enumeration ae = all.elements();
		X509Certificate c;
		while (ae.hasMoreElements()) {
			c = (X509Certificate) ae.nextElement();
			set = new KeySet(c);
			if (kstore.containsID(set.getID())) {
				continue;
			}
			System.out.println("Adding: " + set.getAlias());
			r.add(set);
		}
		return r;
	}

	/**
	 * getAllImportableKeys
	 */
	public static KeySet[] getAllImportableKeys(Message m) {
		Vector v = getAllImportableKeySetsVector(m);
		KeySet rs[] = new KeySet[v.size()];
		for (int i = 0; i < v.size(); i++) {
			rs[i] = (KeySet) v.elementAt(i);
		}
		return rs;
	}
}
