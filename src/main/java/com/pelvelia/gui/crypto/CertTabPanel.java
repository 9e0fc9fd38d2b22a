/*
 * Groups three views of one key set into General, Details and Chain tabs; the key store goes to
 * the info and chain panels only.
 */
package com.pelvelia.gui.crypto;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;

import javax.swing.JTabbedPane;

public class CertTabPanel extends JTabbedPane {

	public CertTabPanel(KeySet kset, ArticKeyStore kstore) {
		super();
		
		CertInfoPanel info = new CertInfoPanel(kset, kstore);
		this.add("General", info);
		
		CertDetailPanel det = new CertDetailPanel(kset);
		this.add("Details", det);
		
		CertChainPanel chain = new CertChainPanel(kset, kstore);
		this.add("Chain", chain);

	}
}
