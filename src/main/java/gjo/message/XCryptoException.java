package gjo.message;

/**
 * Base exception for the crypto routines
 */
public class XCryptoException extends Exception {
    /**
     *
     * @param message String The exception message
     */
    public XCryptoException(String message) {
        // The message is passed unchanged and is returned by getMessage.
        super(message);
    }

}
