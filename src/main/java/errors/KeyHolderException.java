package errors;

/**
 * Unchecked failure of the key storage layer.
 */
public class KeyHolderException extends RuntimeException {
    public KeyHolderException() {
    }

    public KeyHolderException(String message) {
        super(message);
    }
}
