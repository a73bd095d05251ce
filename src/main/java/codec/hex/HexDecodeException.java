/*
 * Unchecked exception for failed hex decoding. It keeps the underlying exception and returns it
 * from getCause.
 */
package codec.hex;

public class HexDecodeException extends IllegalStateException
{
    private Throwable cause;

    HexDecodeException(String msg, Throwable cause)
    {
        super(msg);

        this.cause = cause;
    }

    @Override
    public Throwable getCause()
    {
        return cause;
    }
}
