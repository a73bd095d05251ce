package errors;

/**
 * Unchecked failure of the key storage layer.
 */
public class KeyMissingException extends RuntimeException {
    public KeyMissingException() {
    }
}
