/*
 * Streams hex decoding and encoding to an OutputStream. Both methods return the number of bytes
 * written.
 */
package codec.hex;

import java.io.IOException;
import java.io.OutputStream;

public interface HexEncoder
{

    int decode(String data, OutputStream out) throws IOException;

    int encode(byte[] data, int off, int length, OutputStream out) throws IOException;
}
