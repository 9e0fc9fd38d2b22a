package com.pelvelia.gui.manager;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.CertificateChainHandler;
import com.pelvelia.crypto.DN;
import com.pelvelia.crypto.KeySet;

import java.security.cert.X509Certificate;

/**
 * A chain handler that collects the import verdict of a key set 
 * in an ImportWrapper.
 */
public abstract class AbstractChainHandler implements CertificateChainHandler {
    
    KeySet keyset = null;
    ArticKeyStore kstore = null;
    ImportWrapper w = null;
    
    public AbstractChainHandler(KeySet keyset) {
        this.keyset = keyset;
        kstore = ArticKeyStore.getInstance(true);
        w = new ImportWrapper(keyset);
    }
    
    /**
     * The alias of the signer in Key Manager, else the issuer's name.
     */
    String generateIssuerAlias(X509Certificate c) {
        KeySet signer = kstore.isSignedByCertInStore(c);
        if (signer != null) {
            return signer.getAlias();
        }
        return new DN(c.getIssuerDN()).getDisplayName();
    }
    
    /**
     * A root may be self-signed or signed by a key in Key Manager, 
     * else it is not trusted.
     */
    void verifyRoot(X509Certificate c) {
        if (c.getIssuerDN().equals(c.getSubjectDN())) {
            w.addToMessage(messages[SELF_SIGNED]);
        } else if (kstore.isSignedByCertInStore(c) != null) {
            w.addToMessage(messages[SIGNED_BY_CERT_INSTORE]);
        } else {
            w.setFail(true);
            w.addToMessage(messages[NOT_TRUSTED]);
        }
    }
    
    public ImportWrapper getImportWrapper() {
        return w;
    }
}
