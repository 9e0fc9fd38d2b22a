/*
 * Checks a message and its history by walking getMessageVector, current message first, then
 * earlier versions newest first. Each message is decrypted first if needed, then its SHA1 digest
 * is recomputed and checked against every signer. Each signer's certificate chain is also verified
 * against the key store, and the result is recorded through setValid and setSignatureValid.
 */
package gjo.message;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.CertificateChainVerifier;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.gui.common.ChainDefaultHandler;

import java.util.Enumeration;
import java.util.Vector;

public class MessageChecker
{
	private Vector failedSignatures = new Vector();
	public MessageChecker(Message msg)
	{
		System.out.println("\n\n===Message checker running ====");
		Enumeration en = msg.getMessageVector().elements();
		Message tmp = null;
		while (en.hasMoreElements())
		{
			tmp = (Message)en.nextElement();
			checkMessage(tmp);
		}
	}

	private void checkMessage(Message msg)
	{
        // A message set safe holds only placeholder text, so it must be unwrapped before its
        // digest means anything; if that fails, the message and every signer are marked invalid.
        if (msg.isEncrypted() && msg.isMessageEncoded()) {
            try {
                msg.unwrap();
            }
            catch (Exception ex) {
                System.out.println("Cannot check message: "+ex.getMessage());
                msg.setValid(false);
                Signer[] signers = msg.getSigners();
                for (int i = 0; i < signers.length;i++) {
                    signers[i].setSignatureValid(false);
                }
                return;
            }
        }
		Signer [] signers = msg.getSigners();
		byte[] hash = msg.calculateDigestOfPlainText();
		boolean allSigned = true;
		for (int i = 0; i < signers.length; i++) {
			if (!signers[i].verify(hash)) {
			    allSigned = false;
			    failedSignatures.add(signers[i]);
			    signers[i].setSignatureValid(false);
			    System.out.println("[Message Checker] !!! >> Signature failed on "+signers[i].getAlias());
			}
			else {
				signers[i].setSignatureValid(true);
			}

			// A chain failure also marks the message invalid even when the signature verified; a
			// message with no signers stays valid.
			if (!checkSignerCert(signers[i])) allSigned = false;

		}
		if (allSigned) {
            msg.setValid(true);
		}
		else {
			msg.setValid(false);
		}
	}

	/**
	 * The signer's KeySet is attached whether or not its chain verifies.
	 */
	public boolean checkSignerCert(Signer s)
	{
		KeySet ks = new KeySet(s.getCetificate());
		ArticKeyStore aks = ArticKeyStore.getInstance(false);
		CertificateChainVerifier cv = new CertificateChainVerifier(aks);
		ChainDefaultHandler cdh = new ChainDefaultHandler(ks,aks);
		cdh.setNotifyObservers(false);
		boolean results = cv.verify(ks,cdh);
		s.addVerificationKeySet(ks);
		return results;

	}


	public static void main(String[] args)
	{
	}
}
