package gjo.message;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;

import java.io.Serializable;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Date;

/**
 * This object represents a signer of an object.
 */
public class Signer implements Serializable {
    /**
     * Changing this value stops earlier serialized Signer objects from deserializing. The
     * transient fields are not restored: after deserialization vset is null and signatureValid is
     * false, not true.
     */
    private static final long serialVersionUID = 1001;
    /** The alias for the users key */
    private String alias = null;
    /** The X509 certificate */
    private X509Certificate cert = null;
    /** The zipped bas64 encoded certificate */
    private byte[] zipcert = null;
    /** The signature data */
    private byte[] signature = null;
    /** signature date */
    private Date signDate = null;
    /** The verification keyset */
    private transient KeySet vset = null;
    /** a flag to indicate if the signature is valid */
    private transient boolean signatureValid = true;

    /**
     * Constructs a Signer
     * @param alias The alias for the signers key
     * @param cert The X509 certificate to be used
     * @param signature The signature bytes to be used
     */
    public Signer(String alias, X509Certificate cert, byte[] signature) {
        this.alias = alias;
        this.cert = cert;
        this.signature = signature;
        // The sign date is the time this object was created. It is not read from the signature or
        // the certificate, and getSignDate and getSignTime report it.
        signDate = new Date();
    }

    /**
     * Gets the signature bytes
     * @return byte representation of the message signature
     */
    public byte[] getSignatureBytes() {
        return signature;
    }

    /**
     * Gets the alias of the signer
     * @return the name of the signer
     */
    public String getAlias() {
        return alias;
    }

    /** extracts a signature element depending on the signature algorithm of the certificate
     * @return a signature to verify the signed data, or null on failure
     */
    private Signature getSignature() {
        try {
            // The algorithm is taken from the certificate's own signature algorithm, so the body
            // must have been signed with that same algorithm.
            Signature sig = Signature.getInstance(cert.getSigAlgName());
            // This verifies with the certificate's public key. An unknown algorithm or an unusable
            // key is printed and gives null.
            sig.initVerify(cert);
            return sig;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** verifies that the signature matches the contents of the byte array passed
     * @return boolean the result of the signature verification
     */
    public boolean verify(byte[] body) {
        // This never throws: a missing Signature or any failure returns false. A fresh Signature
        // per call means no state carries between calls.
        try {
            Signature sig = getSignature();
            if (sig == null) {
                System.out.println("Signature in signer is null");
                return false;
            }
            sig.update(body);
            return sig.verify(signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** gets the certificate of the signer
     * @return A Java X509 certificate
     */
    public X509Certificate getCetificate() {
        return cert;
    }

    /**
     * generates a String description of the Signer
     * @return A replresentative string
     */
    public String toString() {
        return alias;
    }

    /**
     * create a hashcode for the user
     * @return the hash code for the signer
     */
    public int hashCode() {
        // The hash uses only the certificate, matching equals, so cert must be non-null.
        return cert.hashCode();
    }

    /** sets the validity of the signature
     * @param signatureValid boolean to mark the signature as invalid
     */
    public void setSignatureValid(boolean signatureValid) {
        // verify does not update this flag, so callers must set it from its result.
        this.signatureValid = signatureValid;
    }

    /**
     *  gets whether the signature has been marked as valid
     * @return boolean as to if the signature is valid
     */
    public boolean isSignatureValid() {
        return signatureValid;
    }

    /**
     * adds a verification keyset to the signer
     * @param vset The keyset used to verify the signer
     */
    public void addVerificationKeySet(KeySet vset) {
        this.vset = vset;
    }

    /**
     * gets the verification keyset
     * @return the keyset used to verify the signed object
     */
    public KeySet getVerificationKeySet() {
        return vset;
    }

    /**
     * generates the signature time as a string
     * @return a human readable representation of the time at which the data was signed
     */
    public String getSignTime() {
        // Formatted in the default locale's long style.
        return DateFormat.getTimeInstance(DateFormat.LONG).format(signDate);
    }

    /**
     * generates the signature date as a string
     * @return a human readable representation of the date on which the data was signed
     */
    public String getSignDate() {
        return DateFormat.getDateInstance(DateFormat.LONG).
            format(signDate);
    }

    /** tests for equality based on the certificate contents
     * @return boolean test for equality
     */
    public boolean equals(Object obj) {
        // Signers with equal certificates are equal even when alias, signature or date differ.
        if (!(obj instanceof Signer)) {
            return false;
        }
        Signer s = (Signer) obj;
        return cert.equals(s.getCetificate());
    }

    /**generates a html string to describe the security of a keyset
     * @return a textual description of the security assertions in HTML
     */
    public String getHTMLSecurityString() {
        // The fragment always ends with "</ul>", so the caller must already have opened the list.
        // Every other path adds exactly one item first.
        if (vset == null) {
            return "<li>Signing information is not available</li></ul>";
        }
        ArticKeyStore ks = ArticKeyStore.getInstance(false);
        StringBuffer sb = new StringBuffer();
        // Both the key and its chain must be valid. The root certificate is then looked up in the
        // local store. A CA root counts as a public identity, any other stored root as a known
        // signer.
        if (vset.isValid() && vset.isValidChain()) {
            KeySet ks1 = ks.getKeySetByID(KeySet.generateID(vset.
                getRootCertificate()));
            if (ks1 != null) {
                if (ks1.isCA()) {
                    sb.append(
                        "<li>The signer has used a publicly checked identity</li>");
                } else {
                    sb.append("<li>The signer is known to you</li>");
                }
            } else {
                sb.append("<li>Error: We could not verify the signer</li>");
            }
        } else {
            sb.append("<li><font color=\"#800000\">");

            // Key problems are reported before chain problems, and only one warning is shown.
            if (!vset.isValid()) {
                sb.append(
                    "Warning there are problems with the signing key - " +
                        vset.getFailMessage());
            } else {
                sb.append(
                    "Warning there are problems with the key chain - " +
                        vset.getChainFailMessage());
            }
            sb.append("</font></li>");
        }
        sb.append("</ul>");
        return sb.toString();
    }

    /**creates a textual description of the signature status
     * @return a plain text description of the security assertions
     */
    public String getTextSecurityString() {
        if (vset == null) {
            return "Signing information is not available";
        }
        ArticKeyStore ks = ArticKeyStore.getInstance(false);
        StringBuffer sb = new StringBuffer();
        sb.append("Signature information");
        sb.append("\n__________________\n");
        sb.append("\nSigner: " + getAlias());
        sb.append("\nDate: " + getSignDate());
        sb.append("\nTime: " + getSignTime());
        // This reports the flag set through setSignatureValid. It does not call verify.
        if (signatureValid) {
            sb.append("\n\nThe signature is correct");
        } else {
            sb.append(
                "\n\nThe signature does not validate and either the content has been changed or the signature forged");
        }
        if (vset.isValid() && vset.isValidChain()) {
            KeySet ks1 = ks.getKeySetByID(KeySet.generateID(vset.
                getRootCertificate()));
            if (ks1 != null) {
                if (ks1.isCA()) {
                    sb.append("\n\nThe signer has used a publicly checked identity");
                } else {
                    sb.append("\n\nThe signer is known to you");
                }
            } else {
                sb.append("\n\nError: We could not verify the signer");
            }
        } else {
            if (!vset.isValid()) {
                sb.append(
                    "\n\nWarning there are problems with the signing key - " +
                        vset.getFailMessage());
            } else {
                sb.append(
                    "\n\nWarning there are problems with the key chain - " +
                        vset.getChainFailMessage());
            }
        }
        return sb.toString();
    }
}
