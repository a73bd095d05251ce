package errors;

/**
 * A stored payload whose layout cannot be read.
 */
public class PayloadFormatException extends RuntimeException {
    public PayloadFormatException(String message) {
        super(message);
    }
}
