package gjo.message;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.DN;
import com.pelvelia.crypto.KeySet;

import gjo.ca.MessageTreeModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * <p>Title: Message</p>
 * <p>Description: Message is the fundemental object of ContentAssurity.
 *  A Message carries the content itself, its digest, maintanance dates,
 *  signers and the wrapped content encryption keys, and if need be, the
 *  history of content changes as earlier Message objects in a Stack.
 *
 *  Before the Message is serialized, the plain content of encrypted
 *  messages can be replaced with a placeholder ( see setAllMessagesSafe ),
 *  so that only the encrypted content travels with the Message.
 */
public class Message implements Serializable
{

    /**
     * Fixed so that bytes written by deepCopy and stored messages can be read back. Changing it
     * makes earlier serialized Messages unreadable.
     */
    private static final long serialVersionUID = 1001L;
    /**
     * The version is stored with every Message so that the serialized
     * form can change later - the version constant can be incremented
     * to reflect those changes
     */
    public static final int VERSION = 1;
    /**
     * Stays -1 unless the constructor ran. Deserialization restores the stored value instead.
     */
    public int version = -1;
    /**
     * DEFAULT_ROOT_NAME is the default name for the Message when
     * it is placed in a tree-like structure. Other containers can change
     * this name.
     */
    public static String DEFAULT_ROOT_NAME = "Content";
    /**
     * DEFAULT_CONTENT_NAME is the default name for every Message. User
     * can change this name to reflect the message more properly.
     */
    public static String DEFAULT_CONTENT_NAME = "Current content";
    /**
     * Transient fields are not serialized, and deserialization does not run these initializers.
     * After a read or a deepCopy they are null or false, which is why encryptors, signerCerts and
     * kstore are null-checked before use.
     */
    private transient ArticKeyStore kstore = null;
    private transient Vector signerCerts = new Vector();
    private transient Vector encryptors = new Vector();
    private transient boolean validMessage = false;
    private transient MessageStoreObject mso = null;
    private transient MessageTreeModel mtm = null;
    private transient boolean unprotectSuccess = false;
    private transient boolean verified = false;
    private byte[] plainText = null;
    private byte[] cipherText = null;
    private byte[] iv = null;
    private SecretKeyStore sks = null;
    private Vector signers = new Vector();
    private byte[] hash = null;
    private Stack messages = null;
    private String name = DEFAULT_CONTENT_NAME;
    private String rootName = DEFAULT_ROOT_NAME;
    /**
     * Static, so it is never written with a Message. Only this placeholder, never the real
     * content, replaces plainText when a message is set safe.
     */
    private static byte[] encryptedText =
                             "This is ContentAssurity encrypted content Version 1.0.1".
                             getBytes();
    private Date dateCreated = null;
    private Date changeDate = null;
    private boolean encoded = false;
    private String id = null;
    private boolean isCurrentMessage = true;

    static { java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider()); }

    /**
     * Default - empty constructor
     */
    public Message() 
    {
        this.plainText = plainText;
        sks = new SecretKeyStore();
        kstore = ArticKeyStore.getInstance(true);
        id = RandomID.getID();
        dateCreated = new Date();
        version = VERSION;
    }

    /**
     * Sets the byte array of plain text. This plain text becomes the
     * content that will be encrypted and finally ends up
     * inside a serialized Message.
     * @param plainText byte[]
     */
    public void setPlainText(byte[] plainText)
    {
        this.plainText = plainText;
    }

    /**
     * Replaces plainText with the placeholder in every encrypted message, here and down the whole
     * history, and marks it encoded. Unencrypted messages keep their content. hash is left
     * unchanged, so digests match again only after unwrap decrypts.
     */
    public void setAllMessagesSafe()
    {
        System.out.println("[Message} Setting all messages safe ...");

        //first set self message safe
        if ( isEncrypted() ) {
           plainText = encryptedText;
           encoded = true;
        }

        // The history stack exists only after the first setChanged.
        if ( messages == null ) return;

        //then set each message under this one safe
        Enumeration en = messages.elements();
        while ( en.hasMoreElements() ) {
             Message temp = (Message)en.nextElement();
             if ( temp.isEncrypted() ) {
                  temp.plainText = encryptedText;
                  temp.encoded = true;
             }
             // and the earlier versions that this one carries in its own history
             temp.setAllMessagesSafe();
        }
    }

    /**
     * Determines whether the Content is signed. For as long as there is a signature
     * on the current Mesage the Content is considered signed
     *
     * @return
     */
    public boolean isSigned()
    {
        // Only completed signatures count. Certificates merely added with addSigningCertificate do
        // not count until seal signs with them.
        if (signers.size() == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * getCipherText gets the encyrpted plain-text ( content ). If the content was
     * not encrypted, returns null.
     * @return
     */
    public byte[] getCipherText()
    {
        if (cipherText == null)
        {return null;}
        else
        {return cipherText;}
    }

    /**
     * Gets the current Plain text of the Message. If the message has been
     * set safe, this is a placeholder text instead of the content.
     */
    public byte[] getPlainText()
    {
        return plainText;
    }

    /**
     * Message keeps a hash of the content. This getDigestBytes() returns the hash bytes
     */
    public byte[] getDigestBytes()
    {
        return hash;
    }

    /**
     * Calculates the digest for the content ( Plain Text )
     * @return
     */
    public byte[] calculateDigestOfPlainText()
    {
        try
        {
            // Any failure, including a null plainText, is printed and yields null.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            return md.digest(plainText);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Determines whether the saved digest is equal to the newly calculated digest
     * @return
     */
    public boolean isDigestEqual()
    {
        // hash is set only by seal. On a safe, still-encoded message this compares against the
        // digest of the placeholder.
        return MessageDigest.isEqual(hash, calculateDigestOfPlainText());
    }

    /**
     * Verifies every signature against a fresh digest of the content
     * @return false if any signature fails
     */
    public boolean validSignatures()
    {
        // Every signer is checked against one fresh digest. With no signers the result is true.
        Signer[] allSigners = getSigners();
        byte[] newHash = calculateDigestOfPlainText();
        for (int i = 0; i < allSigners.length; i++)
        {
            if (!allSigners[i].verify(newHash))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Message can have multiple signers. Those signers have certificates which
     * maintain information about them for identification purposes.
     * <p>
     * Signers[] is an array of signers. If there are no signers, this function
     * returns an empty array.
     * @return
     */
    public Signer[] getSigners()
    {
        // A new array each call, but it holds the same Signer objects, so flags set on them affect
        // this Message.
        Signer[] s = new Signer[signers.size()];
        signers.copyInto(s);
        return s;
    }

    /**
     * getSignerVector() returns signers Vector as is.
     * @return
     */
    public Vector getSignerVector()
    {
        // The live Vector. Adding or removing through it changes this Message's signers.
        return signers;
    }

    /**
     * getEncryptorX509s returns a list ( Vector ) of X509 certificates the
     * message is encrypted to.
     * @return
     */
    public Vector getEncryptorX509s()
    {
        if (sks == null)
        {
            return new Vector();
        }
        X509Certificate[] certs = sks.getEncryptionCertificates();
        Vector vx509 = new Vector();
        for (int i = 0; i < certs.length; i++)
        {
            vx509.add(certs[i]);
        }
        return vx509;
    }

    /**
     * Determines whether only part of the message history is encrypted
     * @return boolean
     */
    public boolean isPartProtected()
    {
        // Counts this message together with its history. The result is true only when some but not
        // all are encrypted. For example, 1 of 3 encrypted gives true, and 0 or 3 of 3 give false.
        if (messages == null)
        {
            return false;
        }
        int count = 0;
        int protectedCount = 0;
        Message m = null;
        Enumeration en = getMessageVector().elements();
        while (en.hasMoreElements())
        {
            count++;
            m = (Message) en.nextElement();
            if (m.isEncrypted())
            {
                protectedCount++;
            }
        }
        if (protectedCount != 0 && count != protectedCount)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns recipients in a String form
     * @return
     */
    public String getRecipients()
    {
        StringBuffer sb = new StringBuffer();
        Enumeration en = getEncryptorX509s().elements();
        while (en.hasMoreElements())
        {
            DN dn = new DN( ( (X509Certificate) en.nextElement()).getSubjectDN())
            ;
            sb.append(dn.getDisplayName()).append(", ");
        }
        // Removes the last comma but keeps the final space. For example, "A, B, " becomes "A, B ".
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 2);
        return sb.toString();
    }

    /**
     * Sets the self Message as changed. This saves history information:
     * the current Message is deep-copied and pushed onto a Stack named
     * messages. Then the current Message gets a new id and drops its
     * signers and encryption keys, only keeping the Content.
     */
    public void setChanged()
    {
        if (messages == null)
        {
            // Created before deepCopy, so the first copy carries an empty stack rather than null.
            messages = new Stack();
        }
        // The copy keeps this id, signers and wrapped keys. Transient state such as mso, mtm and
        // the pending certificate lists is not copied.
        Message newCopy = deepCopy();
        newCopy.dateCreated = new Date();
        newCopy.changeDate = newCopy.dateCreated;
        // Names by position in the history. The first change of a default-named message gives
        // "Original content". With two entries already stacked, "Report" becomes "Content change
        // 2: Report".
        if (newCopy.name.equals(DEFAULT_CONTENT_NAME))
        {
            if (messages.size() == 0)
            {
                newCopy.name = "Original content";
            }
            else
            {
                newCopy.name = "Content change " + messages.size();
            }
        }
        else
        {
            if (messages.size() == 0)
            {
                if (!newCopy.name.equals(DEFAULT_CONTENT_NAME))
                {
                    newCopy.name = "Original content: " + newCopy.name;
                }
            }
            else
            {
                newCopy.name = new StringBuffer("Content change ").append(
                        messages.size()).append(": ").append(newCopy.name).
                        toString();
            }
        }
        newCopy.isCurrentMessage = false;
        messages.push(newCopy);
        // After the push, the stack top is the newest earlier version, and this object stays the
        // current one.
        isCurrentMessage = true;
        changeDate = new Date();

        // equals compares ids, and the pushed copy kept the old one. A new id keeps the current
        // message distinct from its copy.
        id = RandomID.getID();
        // The changed content must be signed and encrypted again at the next seal. encryptors is
        // not reset, so that seal encrypts to the same recipients.
        signerCerts = null;
        signers = new Vector();
        sks = new SecretKeyStore();

        if (mso != null)
        {
            mso.messageChanged();
        }
    }

    /**
     * deepCopy creates a deep copy of itself. Deep copy is difficult but can
     * be accomplished by using an ObjectOutputStream. Since the object is first
     * written onto a byte array output and then read back in through a byte
     * input stream, the result is a deep copy.
     * @return
     */
    public Message deepCopy()
    {
        // Serializes the whole object graph, including the history stack. Every non-transient
        // field must therefore be Serializable.
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.
                    toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (Message) ois.readObject();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On failure the caller gets a fresh Message with its own id, holding the error text,
            // instead of an exception.
            Message cm = new Message();
            cm.setPlainText(("Error saving original message\n" + e.getMessage()).
                            getBytes());
            return cm;
        }
    }

    /**
     * Returns a history of messags stack only
     * @return
     */
    public Stack getMessageStack()
    {
        return messages;
    }

    /**
     * Returns this message first, then all the history prior to this
     * message, newest first
     * @return
     */
    public Vector getMessageVector()
    {
        // Stack elements enumerate oldest first. Inserting each at index 0 reverses them, then
        // this message goes in front. For example, stack [A, B, C] gives [this, C, B, A].
        Vector v = new Vector();
        if (messages != null)
        {
            Enumeration en = messages.elements();
            while (en.hasMoreElements())
            {
                v.insertElementAt(en.nextElement(), 0);
            }
        }
        v.insertElementAt(this, 0);
        return v;
    }

    /**
     * Adds a new encryption certificate. When the text is ready to be
     * sealed, the Message assumes that these certificates all represent
     * those that that text should be encrypted to.
     * @param x509
     */
    public void addEncryptionCertificate(X509Certificate x509)
    {
        // Null after deserialization. Duplicates are skipped by equals.
        if (encryptors == null)
        {
            encryptors = new Vector();
        }
        if (encryptors.contains(x509))
        {
            return;
        }
        encryptors.add(x509);
    }

    /**
     * Adds a X509 which is intended to be used to sign the Message. Once
     * the message is sealed, those and only those certificates in this list
     * will be used to sign the Message.
     * @param x509
     */
    public void addSigningCertificate(X509Certificate x509)
    {
        // A certificate is skipped if it is already pending, or if it already signed this message
        // (matched by KeySet ID).
        if (signerCerts == null)
        {
            signerCerts = new Vector();
        }
        if (signerCerts.contains(x509))
        {
            return;
        }
        else
        {
            if (signers != null)
            {
                if (signerExists(x509))
                {
                    return;
                }
            }
        }
        signerCerts.add(x509);
        System.out.println("Added signer: " + x509.getSubjectDN());
    }

    /**
     * Runs through this message's signers vector and finds out
     * whether a particular certificate has already been used to sign
     * this message.
     * @param x509
     * @return
     */
    private boolean signerExists(X509Certificate x509)
    {
        Enumeration en = signers.elements();
        Signer s = null;
        while (en.hasMoreElements())
        {
            s = (Signer) en.nextElement();
            // Matches by generated KeySet ID. signMessage instead matches by certificate equals.
            String id1 = KeySet.generateID(s.getCetificate());
            String id2 = KeySet.generateID(x509);
            if (id1.equals(id2))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * signMessage() actually signs the Message by linking it to the KeySet object
     * that represents the sending user.
     * @throws Exception
     */
    private void signMessage() throws Exception
    {
        // Nothing to do when no signing certificate was added since creation or the last
        // setChanged.
        if (signerCerts == null)
        {
            return;
        }
        System.out.println(
                "\n================Signing=====================");
        Iterator it = signerCerts.iterator();
        X509Certificate cert = null;
        boolean alreadySigned = false;
        while (it.hasNext())
        {
            cert = (X509Certificate) it.next();
            alreadySigned = false;
            if (signers != null)
            {
                Enumeration en = signers.elements();
                Signer s = null;
                while (en.hasMoreElements())
                {
                    s = (Signer) en.nextElement();
                    if (s.getCetificate().equals(cert))
                    {
                        alreadySigned = true;
                        break;
                    }
                }
                // A certificate that already produced a signature is not used again, so sealing
                // twice does not duplicate signers.
                if (alreadySigned)
                { // don't sign again
                    continue;
                }
            }
            KeySet ks = null;
            if (kstore == null)
            {
                kstore = ArticKeyStore.getInstance(false);
            }
            ks = kstore.getKeySetByID(KeySet.generateID(cert));
            PrivateKey pkey = null;
            // A missing key set makes getPrivateKey fail. That failure lands in the catch, so
            // certificates without a usable private key are skipped rather than aborting the seal.
            try
            {
                pkey = ks.getPrivateKey();
                if (pkey == null)
                {
                    continue;
                }
            }
            catch (Exception e)
            {
                System.out.println(
                        e.getMessage() + " - " + cert.getSubjectDN());
                continue;
            }
            // The algorithm name is taken from the certificate. The stored SHA-1 hash is signed,
            // so seal must compute hash before calling this.
            Signature sig = Signature.getInstance(cert.getSigAlgName());
            sig.initSign(pkey);
            sig.update(hash);
            byte[] signedHash = sig.sign();
            signers.add(new Signer(ks.getAlias(), cert, signedHash));
            System.out.println("Signed message with: " + ks.getAlias());
        }
        System.out.println(
                "================Signing done=================");
    }

    /**
     * encypMessage() handles encryption. The plainText is encrypted and
     * the result is stored as cipherText in this Message. The secret key
     * is wrapped for every encryption certificate and stored in the
     * SecretKeyStore.
     * @throws Exception
     */
    private void encyptMessage() throws Exception
    {
        System.out.println(
                "\n================Encrypting=====================");
        if (encryptors == null)
        { // nothing to encrypt
            return;
        }
        if (encryptors.size() == 0)
        { // nothing to encrypt
            return;
        }

        //let's see if one of the recipients is a key set we hold the private key of
        KeySet ks = null;
        Enumeration en = encryptors.elements();
        boolean foundKey = false;
        X509Certificate x509 = null;
        while (en.hasMoreElements())
        {
            x509 = (X509Certificate) en.nextElement();
            ks = kstore.getKeySetByID(KeySet.generateID(x509));
            if (ks == null)
            {
                continue;
            }
            try
            {
                if (ks.getPrivateKey() == null)
                {
                    continue;
                }
                else
                {
                    foundKey = true;
                    break;
                }
            }
            catch (Exception e)
            {
                continue;
            }
        }
        if (!foundKey)
        {
            Vector v = kstore.getMySets();
            if (v.size() == 0)
            {
                throw new Exception("Please generate a key using KeyManager");
            }
            encryptors.add( ( (KeySet) v.elementAt(0)).getCertificate());
        }
        byte[] plain_text_hash = null;
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // Failure leaves plain_text_hash null, and it is still stored with each wrapped key.
            plain_text_hash = md.digest(plainText);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        MessageEncryptor me = new MessageEncryptor(plainText);
        // The IV must be kept with cipherText. decryptMessage needs both.
        iv = me.getIV();
        cipherText = me.getCipherText();
        Key secKey = me.getSecretKey();

        en = encryptors.elements();
        Cipher ci = null;
        byte[] wrappedKey = null;
        X509Certificate cert = null;

        // The same secret key is wrapped once per recipient with that recipient's public key.
        while (en.hasMoreElements())
        {
            cert = (X509Certificate) en.nextElement();
            ci = Cipher.getInstance(Constants.RSA_PAD, "BC");
            ci.init(Cipher.WRAP_MODE, cert.getPublicKey());
            wrappedKey = ci.wrap(secKey);
            System.out.println("Encrypting message with " + cert.getSubjectDN());
            sks.addWrappedKey(cert, wrappedKey, plain_text_hash);
        }
        System.out.println(
                "================Encrypting Done=====================");
    }

    private void decryptMessage() throws Exception
    {
        System.out.println(
                "\n=========Decrypting the message================");
        Cipher ci = null;
        // The first recipient ID that is in our store and has a private key is used. The loop
        // leaves ks pointing at it.
        String[] ids = sks.getEncryptionIDs();
        KeySet ks = null;
        boolean haveKey = false;
        Message cm = null;
        for (int i = 0; i < ids.length; i++)
        {
            ks = kstore.getKeySetByID(ids[i]);
            if (ks == null)
            {
                continue;
            }
            else
            {
                System.out.println("Found: " + ks.getAlias());
                boolean hasPrivateKey = ks.hasPrivateKey();
                if (hasPrivateKey)
                {
                    System.out.println("Decrypting the message using "+ ks.getAlias());
                    haveKey = true;
                    break;
                }
            }
        }
        if (!haveKey)
        {
            throw new Exception("Cannot decrypt - no decryption key");
        }

        ci = Cipher.getInstance(Constants.RSA_PAD, "BC");
        ci.init(Cipher.UNWRAP_MODE, ks.getPrivateKey());
        SecretKey aesKey = null;
        byte[] sessionKey = sks.getWrappedSecretKeyBytes(ks.getCertificate());

            // The unwrapped key is typed as AES. This cipher, padding and iv must match how the
            // content was encrypted.
            aesKey = (SecretKey) ci.unwrap(sessionKey, "AES", Cipher.SECRET_KEY);

        Cipher aesCI = null;

            aesCI = Cipher.getInstance(Constants.AES_PAD, "BC");

        aesCI.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
        // Replaces the placeholder or stale text with the decrypted content.
        this.plainText = aesCI.doFinal(cipherText);
        System.out.println(
                "============Finished Decrypting=======================");

    }

    /**
     * Seal the message: digest, sign, encrypt and check it
     * @throws Exception
     */
    public void seal() throws Exception
    {
        // The order matters. The digest must exist before signing, because signMessage signs hash,
        // and encryption reads the same plainText.
        MessageDigest md = MessageDigest.getInstance("SHA1");
        hash = md.digest(plainText);
        kstore = ArticKeyStore.getInstance(false);
        signMessage();
        encyptMessage();
        // Built only for its side effects: it verifies this message and every history entry and
        // sets their validity flags.
        MessageChecker mch = new MessageChecker(this);
        if (mso != null)
        {
            mso.messageChanged();
        }
    }

    /**
     * unwrap opens encypted message and prepares it sufficiently for checking.
     * @throws Exception
     */
    public void unwrap() throws Exception
    {
        unprotectSuccess = false;
        // Restores the transient recipient list from the wrapped keys, so a later seal encrypts to
        // the same recipients.
        reconstituteEncryptors();
        kstore = ArticKeyStore.getInstance(true);
        if (isEncrypted())
        {
            try
            {
                decryptMessage();
                unprotectSuccess = true;
            }
            catch (Exception e)
            {
                unprotectSuccess = false;
                // On failure encoded stays true, so the message still counts as holding the
                // placeholder.
                throw e;
            }
        }
        else
        {
            unprotectSuccess = true;
        }
        encoded = false;
        MessageChecker mch = new MessageChecker(this);

    }

    /**
     * Reconstitues the encryptors vector. Encryption is done by evaluating
     * this vector, but when serialization/deserialization takes place this
     * vector naturally is lost.
     */
    private void reconstituteEncryptors() 
    {
        if (encryptors == null)
        {
            encryptors = new Vector();
        }
        System.out.println("Rebuilding encryptors ....");
        X509Certificate[] certs = sks.getEncryptionCertificates();
        for (int i = 0; i < certs.length; i++)
        {
            encryptors.add(certs[i]);
        }
    }

    public boolean isUnprotectSuccess()
    {
        return unprotectSuccess;
    }

    /**
     * Method determines whether this message is encrypted
     *
     * @return boolean
     */
    public boolean isEncrypted()
    {
        // Encryption is judged by the recipients in the SecretKeyStore, not by whether cipherText
        // is set.
        if (sks == null)
        {
            return false;
        }
        if (sks.getEncryptionCertificates().length == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * isMessageEncoded() identifies the state of the message. It is true when
     * the plain text of an encrypted message has been replaced by a placeholder
     * and the content has to be decrypted again.
     *
     * @return boolean
     */
    public boolean isMessageEncoded()
    {
        return encoded;
    }

    /**
     * Returns the date of the last change
     * @return Date
     */
    public Date getDateCreated()
    {
        // Returns changeDate, which stays null until the first setChanged.
        return changeDate;
    }

    /**
     * Removes the given message from the history stack
     * @param m
     */
    public void deleteMessage(Message m)
    {

        Enumeration en = messages.elements();
        Message ms = null;
        while (en.hasMoreElements())
        {
            ms = (Message) en.nextElement();
            // Matches by reference, not by id.
            if (m == ms)
            {
                messages.remove(ms);
            }
        }
    }

    public boolean isCurrentMessage()
    {
        return isCurrentMessage;
    }

    public boolean isValidMessage()
    {
        // An unsigned message counts as valid. A signed one is valid only after MessageChecker set
        // the flag, which is false by default and after deserialization.
        if (isSigned())
        {return validMessage;}
        else
        {return true;}
    }

    /**
     * Sets the result of the signature check
     * @param bool
     */
    public void setValid(boolean bool)
    {
        validMessage = bool;
    }

    public void setName(String name)
    {
        // Blank names are ignored. The root name follows the name only while it is still the
        // default.
        if (name.trim().equals("")) return;
        this.name = name;
        if (rootName.equals(DEFAULT_ROOT_NAME))
        {
            setRootName(this, name);
        }
    }

    public String getName()
    {
        return name;
    }

    public String getXBas64Hash()
    {
        return XBase64.encodeBytes(hash);
    }

    public String getRootName()
    {
        if (rootName == null)
        {
            return DEFAULT_ROOT_NAME;
        }
        else
        {
            return rootName;
        }
    }

    public void setRootName(Object o, String name)
    {
        rootName = name;
        // A MessageStoreObject caller is not called back, so the store's own rename does not loop.
        // The tree model is told only when the store is not.
        if (mso != null && !(o instanceof MessageStoreObject))
        {
            mso.setName(this, name);
        }
        else if (mtm != null)
        {
        	mtm.renameRoot(this,name);
        }
    }

    public void setMessageTreeModel(MessageTreeModel mtm)
    {
    	this.mtm = mtm;
    }

    public void removeMessageTreeModel()
    {
    	this.mtm = null;
    }

    public void setMessageStoreObject(MessageStoreObject mso)
    {
        this.mso = mso;
    }

    public String toString()
    {
        return name;
    }

    /**
     * This method returns the time this message was created
     *
     * @return String
     */
    public String getCreatedTimeString()
    {
        return DateFormat.getTimeInstance(DateFormat.LONG).format(dateCreated);
    }

    /**
     * This method returns the date this message was created
     *
     * @return String
     */
    public String getCreatedDateString()
    {
        return DateFormat.getDateInstance(DateFormat.LONG).format(dateCreated);
    }

    public String getMessageLastChangedTime()
    {
        return DateFormat.getTimeInstance(DateFormat.LONG).format(changeDate);
    }

    public String getMessageLastChangedDate()
    {
        return DateFormat.getDateInstance(DateFormat.LONG).format(changeDate);
    }

    /**
     * getMessageHistoryString returns the message audit
     *
     * @return String
     */
    public String getMessageHistoryString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Content Audit");
        sb.append("\n_____________\n");
        sb.append("\nCreated: " + getCreatedDateString());
        sb.append("\nTime: " + getCreatedTimeString());
        if (messages != null)
        {}
        // changeDate is set only by setChanged, which also creates messages, so size() is safe
        // here.
        if (changeDate != null)
        {
            sb.append("\nLast change: " + this.getMessageLastChangedDate());
            sb.append("\nTime: " + this.getMessageLastChangedTime());
            sb.append("\n\nNumber of content changes: " +
                      this.messages.size());
        }
        sb.append("\n\nContent");
        sb.append("\n_________");
        Vector v = getMessageVector();
        Enumeration en = v.elements();
        int added = 1;
        while (en.hasMoreElements())
        {
            Message cm = (Message) en.nextElement();
            sb.append("\n\n" + (added++) + ") Content - " + cm.getName());
            sb.append("\nCreated: " + cm.getCreatedDateString());
            sb.append("\nTime: " + cm.getCreatedTimeString());
            if (cm.isSigned())
            {
                Signer[] signers = cm.getSigners();
                for (int i = 0; i < signers.length; i++)
                {
                    sb.append("\n\nSigned by: " + signers[i].getAlias());
                    sb.append("\nDate signed: " + signers[i].getSignDate());
                    sb.append("\nTime signed: " + signers[i].getSignTime());
                    // Reflects the flag last set by MessageChecker, not a fresh verification.
                    if (signers[i].isSignatureValid())
                    {
                        sb.append("\nThe Signature is valid");
                    }
                    else
                    {
                        sb.append("\nFailed signature");
                    }
                }
            }
            else
            {
                sb.append("\n\nContent is not signed");
            }
        }
        return sb.toString();
    }

    public boolean equals(Object o)
    {
        if (o instanceof Message)
        {
            Message m = (Message) o;
            // Equal ids mean the same message even across deep copies. Two different messages
            // created in the same session never share an id unless one was copied from the other.
            return id.equals(m.id);
        }
        else
        { return false; }
    }
}
