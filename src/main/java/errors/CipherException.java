package errors;

/**
 * Unchecked failure of the key storage layer; wraps its cause.
 */
public class CipherException extends RuntimeException {
    public CipherException(Throwable cause) {
        super(cause);
    }
}
