/*
 * An IllegalArgumentException that keeps an integer code; toString appends the code in hex unless
 * it is zero.
 */
package crypto;

/**
 * Exception carrying an integer error code.
 */
public class CodecException extends IllegalArgumentException {

    private final int code;

    public CodecException(int code) {
        super();
        this.code=code;
    }

    @Override
    public String toString() {
        return CodecException.class.getName() + ((code != 0) ? (": " + Integer.toHexString(code)) : "");
    }
}
