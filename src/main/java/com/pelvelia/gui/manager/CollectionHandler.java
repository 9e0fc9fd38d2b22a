/*
 * Turns the results of a certificate-chain check into display state on an ImportWrapper held in
 * `w`. When a certificate fails, `fail` marks the wrapper failed, sets the error icon and adds a
 * message, with the relevant date for expired or not-yet-valid certificates. When one passes,
 * `pass` records the signer and picks an icon by whether the key store already holds this keyset's
 * ID. `root` calls `verifyRoot` only when nothing has failed and the chain has at most one
 * certificate. Callers read the result through `getImportWrapper`.
 */
package com.pelvelia.gui.manager;

import com.pelvelia.crypto.CertificateChainHandler;
import com.pelvelia.crypto.ImportReader;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.gui.common.IconFactory;

import java.security.cert.X509Certificate;

public class CollectionHandler extends AbstractChainHandler {
	/**
	 * Set by `fail` and never cleared, so after any failure `root` skips root verification.
	 */
	private boolean errorCalled = false;
	
	public CollectionHandler(KeySet keyset) {
		super(keyset);
		w.setImportType(ImportReader.COLLECTION_TYPE);
	}
	
	public void fail(X509Certificate c, int result) {
		errorCalled = true;
		w.setFail(true);
		w.setIcon(IconFactory.getInstance().getIcon("16error.gif"));
		if(result == CertificateChainHandler.EXPIRED) {
			w.addToMessage(CertificateChainHandler.messages[result]+", valid to "+c.getNotAfter());
		}
		else
		if(result == CertificateChainHandler.NOT_YET_VALID) {
			w.addToMessage(CertificateChainHandler.messages[result]+", valid from "+c.getNotBefore());
		}
		else w.addToMessage(CertificateChainHandler.messages[result]);
	}
	
	public void pass(X509Certificate c) {
		String m = "Signed by: "+generateIssuerAlias(c);
		// A key already in the store gets `setKeyExists`, after which
		// `ImportWrapper.setImportFlag` refuses every change, so the row cannot be ticked.
		if(kstore.containsID(keyset.getID())) {
			m += " - Key exists in Key Manager";
			w.addToMessage(m);
			w.setKeyExists();
			w.setIcon(IconFactory.getInstance().getIcon("16stop_green.gif"));
		}
		else {
			w.addToMessage(m);
			w.setIcon(IconFactory.getInstance().getIcon("16tick.gif"));
		}
	}

	public void root(X509Certificate c, int index) {
		System.out.println("Checking the root in Collection handler");
		
		//Check for an error before doing this
		if(errorCalled) return;
		
		// Chains longer than one certificate return here without `verifyRoot`.
		if(keyset.getCertificateChain().length > 1) return;
		
		verifyRoot(c);
	}
	
	public ImportWrapper getImportWrapper() {
		return w;
	}
}
