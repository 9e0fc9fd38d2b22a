package gjo.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bouncycastle.util.encoders.Base64;

/**
 * XBase64 <br>
 * Turns content into mail safe text: the object is serialized, compressed
 * and Base64 encoded in short lines. Line breaks and spaces added on the way
 * are ignored when read back, corrupt text fails.
 */
public class XBase64 {

    /**
     * Characters per encoded line: 150 characters become lines of 64, 64 and 22.
     */
    private static final int LINE = 64;

    /**
     * compressObject
     */
    public static String compressObject(Serializable o) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bout));
            out.writeObject(o);
            // Closing writes the gzip trailer, so the bytes must be taken only after it.
            out.close();
            return encodeBytes(bout.toByteArray());
        } catch (Exception e) {
            // Only the message is kept; the cause and its stack trace are dropped.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * inflateObject
     */
    public static Object inflateObject(String s) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(s.trim())));
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read to the end so that the checksum of the whole block is checked
        for (int n = in.read(buf); n != -1; n = in.read(buf)) {
            bout.write(buf, 0, n);
        }
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bout.toByteArray()));
        // Only the listed classes may be read back. Any other class in the stream makes readObject
        // throw InvalidClassException.
        ois.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("gjo.message.Message;gjo.message.Signer;gjo.message.SecretKeyStore;java.util.Vector;java.util.Stack;java.util.Hashtable;java.util.Map$Entry;java.util.Date;java.lang.Object;java.security.cert.Certificate$CertificateRep;sun.security.x509.X509CertImpl;!*"));
        return ois.readObject();
    }

    /**
     * encodeBytes
     */
    public static String encodeBytes(byte[] b) {
        String s = new String(Base64.encode(b));
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i += LINE) {
            // A newline goes between lines only, never after the last one.
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(s.substring(i, Math.min(s.length(), i + LINE)));
        }
        return sb.toString();
    }

}
