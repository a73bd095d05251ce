/*
 * Converts between bytes and hex text. encode writes two lowercase digits per byte. decode reads
 * digit pairs through a lookup table built in the constructor, accepting either letter case and
 * skipping whitespace.
 */
package codec.hex;

import java.io.IOException;
import java.io.OutputStream;

public class DefaultHexEncoder
    implements HexEncoder
{
    protected final byte[] encodeTable =
    {   (byte)'0',(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',(byte)'6',(byte)'7',
        (byte)'8',(byte)'9',(byte)'a',(byte)'b',(byte)'c',(byte)'d',(byte)'e',(byte)'f'
    };
    /**
     * Indexed by ASCII code. Entries for non-hex characters hold 0xff, which reads as -1 in a
     * byte.
     */
    protected final byte[] decodeTable = new byte[128];

    public DefaultHexEncoder()
    {
        this.initDecodeTable();
    }

    private static boolean isWhitespace(char ch)
    {
        return ch == '\n' || ch == '\r' || ch == '\t' || ch == ' ';
    }

    @Override
    public int decode(String data, OutputStream out) throws IOException
    {
        int len = data.length();

        // Trailing whitespace is cut first so it is never taken as the start of a new digit pair.
        while (len > 0 && isWhitespace(data.charAt(len - 1)))
        {
            len--;
        }

        int outLen = 0;
        int i = 0;
        while (i < len)
        {
            while (i < len && isWhitespace(data.charAt(i)))
            {
                i++;
            }

            byte b1 = decodeTable[data.charAt(i++)];

            while (i < len && isWhitespace(data.charAt(i)))
            {
                i++;
            }

            byte b2 = decodeTable[data.charAt(i++)];

            // A -1 table entry makes the OR negative, so one check catches a bad character in
            // either position. For "4f", b1 is 4 and b2 is 15, giving the byte 0x4F.
            if ((b1 | b2) < 0)
            {
                throw new IOException("invalid characters encountered in Hex string");
            }

            out.write((b1 << 4) | b2);

            outLen++;
        }

        return outLen;
    }

    /*
     * encode the input data producing a Hex output stream.
     */
    @Override
    public int encode(
            byte[]  data,
            int     off,
            int     length,
            OutputStream    out)
        throws IOException
    {
        for (int i = off; i < (off + length); i++)
        {
            // Masking gives 0..255, so bytes of 0x80 and above never index the table negatively.
            // For example, 0xAB yields 'a' then 'b'.
            int v = data[i] & 0xff;

            out.write(encodeTable[(v >>> 4)]);
            out.write(encodeTable[v & 0xf]);
        }

        return length * 2;
    }

    protected void initDecodeTable()
    {
        int i;
        for (i = 0; i < decodeTable.length; i++)
        {
            decodeTable[i] = (byte)0xff;
        }

        for (i = 0; i < encodeTable.length; i++)
        {
            decodeTable[encodeTable[i]] = (byte)i;
        }

        decodeTable['A'] = decodeTable['a'];
        decodeTable['B'] = decodeTable['b'];
        decodeTable['C'] = decodeTable['c'];
        decodeTable['D'] = decodeTable['d'];
        decodeTable['E'] = decodeTable['e'];
        decodeTable['F'] = decodeTable['f'];
    }
}
