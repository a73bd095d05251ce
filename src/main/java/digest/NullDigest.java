package digest;

import java.io.ByteArrayOutputStream;

import crypto.Digest;
import org.bouncycastle.util.Arrays;

/**
 * Returns the input unchanged: the "digest" is every byte written since the last reset.
 */
public class NullDigest implements Digest {

    private static class ByteBuffer2 extends ByteArrayOutputStream {

        void copyTo(final byte[] dst, int dstOff) {
            // Copies size() bytes, not the whole backing array, which may have spare capacity.
            System.arraycopy(buf, 0, dst, dstOff, size());
        }

        @Override
        public void reset() {
            super.reset();
            // Also zeroes the backing array, so reset leaves no earlier input behind.
            Arrays.clear(buf);
        }
    }

    private ByteBuffer2 buffer = new ByteBuffer2();

    @Override
    public String getAlgorithmName() {
        return "NULL";
    }

    /**
     * Return the size, in bytes, of the digest produced by this message digest.
     *
     * @return the size, in bytes, of the digest produced by this message digest.
     */
    @Override
    public int getDigestLength() {
        // Grows with the input, so callers must size out from this just before doFinal.
        return buffer.size();
    }

    /**
     * Update the message digest with a single byte.
     *
     * @param in the input byte to be entered.
     */
    @Override
    public void update(byte in) {
        buffer.write(in);
    }

    /**
     * Update the message digest with a block of bytes.
     *
     * @param in    the byte array containing the data.
     * @param inOff the offset into the byte array where the data starts.
     * @param len   the length of the data.
     */
    @Override
    public void update(byte[] in, int inOff, int len) {
        buffer.write(in, inOff, len);
    }

    /**
     * Close the digest, producing the final digest value. The doFinal
     * call leaves the digest reset.
     *
     * @param out    the array the digest is to be copied into.
     * @param outOff the offset into the out array the digest is to start at.
     */
    @Override
    public int doFinal(byte[] out, int outOff) {
        int size = buffer.size();
        // out needs at least getDigestLength() bytes from outOff.
        buffer.copyTo(out, outOff);
        // size was read before reset, which empties the buffer.
        reset();
        return size;
    }

    /**
     * Resets the digest back to it's initial state.
     */
    @Override
    public void reset() {
        buffer.reset();
    }
}
