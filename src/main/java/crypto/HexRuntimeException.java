package crypto;

/**
 * Runtime exception carrying an integer error code.
 */
public class HexRuntimeException extends RuntimeException {

    public final int code;

    HexRuntimeException(int code) {
        this.code=code;
    }

    @Override
    public String toString() {
		// Gives only the code through HexCodec.intToHex, without the class name.
		return HexCodec.intToHex(code, 4);
    }
}
