package errors;

/**
 * Unchecked failure of the key storage layer.
 */
public class UnknownKeyException extends RuntimeException {
    public UnknownKeyException() {
    }
}
