package codec.hex;

import java.io.ByteArrayOutputStream;

import org.bouncycastle.util.Strings;

/**
 * A hex translator.
 */
public class Hex
{
    /**
     * Shared by every static call; its tables are filled once in its constructor.
     */
    private static final HexEncoder encoder = new DefaultHexEncoder();

    /**
     * decode the Hex encoded string data, whitespace characters will be ignored.
     *
     * @return a byte array containing the decoded data.
     */
    public static byte[] decode(String data)
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        try
        {
            encoder.decode(data, bOut);
        }
        catch (Exception e)
        {
            // Any decoding failure is rethrown as an unchecked HexDecodeException with the
            // original as cause. This covers invalid digits, an unpaired final digit and chars of
            // 128 or above.
            throw new HexDecodeException("exception decoding Hex string: " + e.getMessage(), e);
        }

        return bOut.toByteArray();
    }

    /**
     * encode the input data producing a Hex encoded byte array.
     *
     * @return a byte array containing the Hex encoded data.
     */
    public static byte[] encode(byte[] data)
    {
        // A null array throws NullPointerException here, before the wrapping in the overload.
        return encode(data, 0, data.length);
    }

    /**
     * encode the input data producing a Hex encoded byte array.
     *
     * @return a byte array containing the Hex encoded data.
     */
    public static byte[] encode(byte[] data, int off, int length)
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        try
        {
            encoder.encode(data, off, length, bOut);
        }
        catch (Exception e)
        {
            // An off or length outside the array surfaces here as HexEncodeException. A negative
            // length encodes nothing.
            throw new HexEncodeException("exception encoding Hex string: " + e.getMessage(), e);
        }

        return bOut.toByteArray();
    }

    /**
     * encode the input data producing a Hex encoded string.
     *
     * @return a String containing the Hex encoded data.
     */
    public static String encodeToString(byte[] data)
    {
        return encodeToString(data, 0, data.length);
    }

    /**
     * encode the input data producing a Hex encoded string.
     *
     * @return a String containing the Hex encoded data.
     */
    public static String encodeToString(byte[] data, int off, int length)
    {
        return Strings.fromByteArray(encode(data, off, length));
    }
}
