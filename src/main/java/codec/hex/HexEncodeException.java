/*
 * Unchecked exception for failed hex encoding. It keeps the underlying exception and returns it
 * from getCause.
 */
package codec.hex;

public class HexEncodeException extends IllegalStateException
{
    private Throwable cause;

    HexEncodeException(String msg, Throwable cause)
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
