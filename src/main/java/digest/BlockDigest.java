/*
 * Buffers input into 4-byte words and hands each full word to processBlock, leaving subclasses to
 * gather words into blocks. finish pads the message, has processLength place the bit length and
 * runs a final compress. byteCount counts every byte fed in, and copyFrom lets a copy continue
 * from the same point.
 */
package digest;

import crypto.Digest2;
import common.Digest;

public abstract class BlockDigest implements Digest2, Digest {
    private final byte[] buffer = new byte[4];
    private int bufferOffset = 0;
    private long byteCount;

    protected BlockDigest() {
    }

    protected BlockDigest(BlockDigest digest) {
        this.copyFrom(digest);
    }

    public void update(byte b) {
        this.buffer[this.bufferOffset++] = b;
        if (this.bufferOffset == this.buffer.length) {
            this.processBlock(this.buffer, 0);
            this.bufferOffset = 0;
        }

        ++this.byteCount;
    }

    public void reset() {
        this.byteCount = 0L;
        this.bufferOffset = 0;

        for (int i = 0; i < this.buffer.length; ++i) {
            this.buffer[i] = 0;
        }

    }

    protected abstract void processBlock(byte[] input, int inOff);

    public void finish() {
        // Taken before padding because the padding bytes below also go through update and raise
        // byteCount.
        long bitLength = this.byteCount << 3;
        // Writes 0x80, then zero bytes until the word buffer empties; example: after 3 input bytes
        // bitLength is 24 and the single 0x80 completes the word.
        byte b = -128;

        while (true) {
            this.update(b);
            if (this.bufferOffset == 0) {
                this.processLength(bitLength);
                this.compress();
                return;
            }

            b = 0;
        }
    }

    protected void copyFrom(BlockDigest digest) {
        System.arraycopy(digest.buffer, 0, this.buffer, 0, digest.buffer.length);
        this.bufferOffset = digest.bufferOffset;
        this.byteCount = digest.byteCount;
    }

    public void update(byte[] input, int inOff, int length) {
        // A negative length is treated as zero.
        int maxSize = Math.max(0, length);

        int i;
        for (i = 0; i < maxSize; ++i) {
            if (this.bufferOffset == 0) {
                break;
            }

            this.buffer[this.bufferOffset++] = input[i + inOff];
            if (this.bufferOffset == 4) {
                this.processBlock(this.buffer, 0);
                this.bufferOffset = 0;
                ++i;
                break;
            }
        }

        // Example: with 1 byte already buffered and length 10, the loop above takes 3 bytes (i =
        // 3), limit is (7 & ~3) + 3 = 7, one word goes straight from input, and the last 3 bytes
        // are buffered.
        int limit = (maxSize - i & ~3) + i;

        while (i < limit) {
            this.processBlock(input, inOff + i);
            i += 4;
        }

        while (i < maxSize) {
            this.buffer[this.bufferOffset++] = input[i + inOff];
            ++i;
        }

        this.byteCount += maxSize;
    }

    public int getBlockSize() {
        return 64;
    }

    protected abstract void processLength(long bitLength);

    protected abstract void compress();
}
