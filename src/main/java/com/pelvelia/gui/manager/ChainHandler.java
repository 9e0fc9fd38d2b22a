/*
 * Builds the import verdict of a certificate chain for one key set in the ImportWrapper. Any
 * failed certificate or failed root sets the wrapper to failed. A failed root also marks the key
 * set's chain as not valid.
 */
package com.pelvelia.gui.manager;

import com.pelvelia.crypto.DN;
import com.pelvelia.crypto.ImportReader;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.gui.common.IconFactory;

import java.security.cert.X509Certificate;

/**
 * The import verdict of a certificate chain: one failed certificate 
 * fails the chain.
 */
public class ChainHandler extends AbstractChainHandler {
    
    public ChainHandler(KeySet keyset) {
        super(keyset);
        // Marks the wrapper as a chain import before any callback adds to it.
        w.setImportType(ImportReader.CHAIN_TYPE);
    }
    
    public void fail(X509Certificate c, int result) {
        w.setFail(true);
        w.addToMessage(messages[result] + " - " + new DN(c.getSubjectDN()).getDisplayName());
    }
    
    public void pass(X509Certificate c) {
        // Certificates that pass but are not the key set's own certificate add nothing to the
        // message.
        if (!c.equals(keyset.getCertificate())) {
            return;
        }
        String m = "Signed by: " + generateIssuerAlias(c);
        // A key set whose ID is already in the store is flagged, so it can be told apart from a
        // new key.
        if (kstore.containsID(keyset.getID())) {
            w.addToMessage(m + " - Key exists in Key Manager");
            w.setKeyExists();
            w.setIcon(IconFactory.getInstance().getIcon("16stop_green.gif"));
        } else {
            w.addToMessage(m);
            w.setIcon(IconFactory.getInstance().getIcon("16tick.gif"));
        }
    }
    
    public void root(X509Certificate c, int result) {
        // A bad root signature fails the chain at once, without checking for self-signing or store
        // trust.
        if (result == SIGNATURE_FAILED) {
            w.setFail(true);
            w.addToMessage(messages[result]);
        } else {
            verifyRoot(c);
        }
        // The failure may come from an earlier certificate as well as from this root.
        if (w.isFail()) {
            keyset.setValidChain(false, false);
        }
    }
}
