package errors;

/**
 * Unchecked failure of the key storage layer; wraps its cause.
 */
public class KeyGenerationException extends RuntimeException {
    public KeyGenerationException(Throwable cause) {
        super(cause);
    }
}
