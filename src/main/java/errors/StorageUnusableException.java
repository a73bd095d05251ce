package errors;

/**
 * Unchecked failure of the key storage layer.
 */
public class StorageUnusableException extends RuntimeException {
    public StorageUnusableException() {
    }
}
