package errors;

/**
 * Unchecked failure of the key storage layer; wraps its cause.
 */
public class KeyDecodeException extends RuntimeException {
    public KeyDecodeException(Throwable cause) {
        super(cause);
    }
}
