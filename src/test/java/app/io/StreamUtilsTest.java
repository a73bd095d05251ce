/*
 * Tests two stream helpers against a source that returns at most three bytes per read, so code
 * that assumes one read fills a buffer will fail. readFully must keep reading until the buffer is
 * full or the stream ends. TeeInputStream must copy to its sink exactly the bytes its reader has
 * taken so far, no more and no less.
 */
package app.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Test;

public class StreamUtilsTest {

    /** Hands out at most three bytes a read, as a socket may. */
    private static InputStream trickle(byte[] data) {
        // Only the array read is capped. The single-byte read passes through to the wrapped stream
        // unchanged.
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 3));
            }
        };
    }

    @Test
    public void readFullyFillsAcrossShortReadsAndStopsAtEnd() throws IOException {
        byte[] buffer = new byte[8];
        // Ten bytes into an 8-byte buffer take reads of 3, 3 and then 2, since the cap applies to
        // the remaining length. The count covers only what fit.
        assertEquals(8, StreamUtils.readFully(trickle("0123456789".getBytes()), buffer));
        assertEquals("01234567", new String(buffer));
        // Four bytes come as 3, then 1, then end of stream, so the count is 4, less than the
        // buffer length.
        assertEquals(4, StreamUtils.readFully(trickle("abcd".getBytes()), new byte[8]));
        byte[] big = new byte[10000];
        // A nonzero last byte in a 10000-byte input shows that readAllBytes keeps growing past its
        // first chunk and does not drop the tail.
        big[9999] = 7;
        assertArrayEquals(big, StreamUtils.readAllBytes(trickle(big)));
    }

    @Test
    public void teeCopiesExactlyWhatWasConsumed() throws IOException {
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        TeeInputStream tee = new TeeInputStream(new ByteArrayInputStream("hello world".getBytes()), copy);
        // One single-byte read plus one four-byte read consume exactly "hello", so the copy must
        // hold only those five bytes at this point.
        assertEquals('h', tee.read());
        byte[] part = new byte[4];
        assertEquals(4, tee.read(part));
        assertEquals("hello", copy.toString());
        StreamUtils.readAllBytes(tee);
        // Reading at end of stream returns -1 and must add nothing to the copy.
        assertEquals(-1, tee.read());
        assertEquals("hello world", copy.toString());
    }
}
