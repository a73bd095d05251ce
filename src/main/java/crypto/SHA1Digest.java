/*
 * Computes a 20-byte hash incrementally. update packs input bytes into the 16 block words of w and
 * runs processBlock whenever 64 bytes have been gathered. finish pads the tail, writes the bit
 * length and emits the five hash words. The hash words, bufferPos and byteCount are the state
 * shared across calls. reset restores them, and finish calls it itself so an instance can be
 * reused. The initial values and round constants are decoded once at class load.
 */
package crypto;

import java.util.Arrays;

/**
 * SHA-1 implementation with hardcoded round constants.
 */
public class SHA1Digest implements MacEngine {
    private int hash0;
    private int hash1;
    private int hash2;
    private int hash3;
    private int hash4;
    /**
     * Bytes already placed in the current 64-byte block; processBlock sets it back to zero.
     */
    private int bufferPos;
    /**
     * Total bytes absorbed since reset; finish shifts it left by 3 to form the bit length, so only
     * its low 32 bits survive.
     */
    private int byteCount;
    /**
     * Words 0..15 hold the current block, and words 16..79 hold the expanded schedule that each
     * processBlock rebuilds.
     */
    private final int[] w = new int[80];

    // Initial hash values
    static final int initialH0, initialH1, initialH2, initialH3, initialH4;

    // Round constants
    static final int roundConstant0, roundConstant1, roundConstant2, roundConstant3;

    static {
        int[] k = {
                1819207892, 1646728184, 1342513937, -695778050, -1035293221, 472119576, -1238039714, 1274867616,
                -611453705, -525685855, 181287429, 363715812, -1566765996, 1710928336
        };
        // Decodes the table in place before its first nine entries are copied out, and the
        // temporary array is wiped afterwards.
        XteaCipher.decryptInts(k);
        initialH0 = k[0];
        initialH1 = k[1];
        initialH2 = k[2];
        initialH3 = k[3];
        initialH4 = k[4];
        roundConstant0 = k[5];
        roundConstant1 = k[6];
        roundConstant2 = k[7];
        roundConstant3 = k[8];
        SecureWipe.wipe(k);
    }

    public SHA1Digest() {
        reset();
    }

    public void update(byte[] array, int inOff, int len) {
        // Free bytes left in the current block. For example, bufferPos 60 and len 10 copy 4 bytes
        // and compress, then copy the remaining 6 into a fresh block, leaving bufferPos at 6.
        int shiftedBlockSize = 64 - bufferPos;
        while (len > 0) {
            if (shiftedBlockSize < len) {
                ByteUtils.copyBytesToWords(array, inOff, w, bufferPos, shiftedBlockSize);
                byteCount += shiftedBlockSize;
                processBlock();
                inOff += shiftedBlockSize;
                len -= shiftedBlockSize;
                shiftedBlockSize = 64;
            } else {
                ByteUtils.copyBytesToWords(array, inOff, w, bufferPos, len);
                byteCount += len;
                bufferPos += len;
                // An exactly filled block is compressed at once, so bufferPos never stays at 64
                // when update returns.
                if (shiftedBlockSize == len) {
                    processBlock();
                }
                break;
            }
        }
    }

    @Override
    public byte[] digest(byte[] message, int keyOff, int len, byte[] out) {
        // Discards any earlier update, so the result covers only message[keyOff .. keyOff+len).
        reset();
        update(message, keyOff, len);
        return finish(out);
    }

    @Override
    public int getBlockSize() { return 64; }

    void processBlock() {
        // Each expanded word is the XOR of four earlier words, rotated left by one bit.
        for (int j = 16; j < 80; j++) {
            int xor = w[j - 3] ^ w[j - 8] ^ w[j - 14] ^ w[j - 16];
            w[j] = (xor << 1) | (xor >>> 31);
        }

        int A = hash0, B = hash1, C = hash2, D = hash3, E = hash4;

        int i = 0;
        // 80 rounds in four groups of 20, each with its own function and constant
        for (; i < 20; i++) {
            int f = (B & C) | (~B & D);
            int rE = roundConstant0 + (((A << 5) | (A >>> 27)) + f + E + w[i]);
            E = D; D = C; C = (B << 30) | (B >>> 2); B = A; A = rE;
        }
        for (; i < 40; i++) {
            int f = B ^ C ^ D;
            int rE = roundConstant1 + (((A << 5) | (A >>> 27)) + f + E + w[i]);
            E = D; D = C; C = (B << 30) | (B >>> 2); B = A; A = rE;
        }
        for (; i < 60; i++) {
            int f = (B & C) | (B & D) | (C & D);
            int rE = roundConstant2 + (((A << 5) | (A >>> 27)) + f + E + w[i]);
            E = D; D = C; C = (B << 30) | (B >>> 2); B = A; A = rE;
        }
        for (; i < 80; i++) {
            int f = B ^ C ^ D;
            int rE = roundConstant3 + (((A << 5) | (A >>> 27)) + f + E + w[i]);
            E = D; D = C; C = (B << 30) | (B >>> 2); B = A; A = rE;
        }

        // Feeds the block's result back into the running hash words, then marks the block empty.
        hash0 += A; hash1 += B; hash2 += C; hash3 += D; hash4 += E;
        bufferPos = 0;
    }

    @Override
    public void close() {
        // Only the block and schedule words are wiped; the hash words keep their values.
        SecureWipe.wipe(w);
    }

    public int getDigestLength() { return 20; }

    public byte[] finish(byte[] out) {
        int shiftedBlockSize = 64 - bufferPos;
        // A full buffer is compressed first, so the 0x80 marker starts a fresh block.
        if (shiftedBlockSize == 0) {
            processBlock();
            shiftedBlockSize = 64;
        }

        ByteUtils.writeByteToWord(w, bufferPos, 0x80);
        bufferPos++;
        shiftedBlockSize--;

        // With eight or more bytes free, the length fits in this block: bytes up to 60 are cleared
        // here, and w[15] is written below.
        if (shiftedBlockSize >= 8) {
            ByteUtils.clearBits(w, bufferPos, 60);
        } else {
            ByteUtils.clearBits(w, bufferPos, 64);
            // Otherwise the marker block is compressed alone. Afterwards only the words that held
            // data or the marker need zeroing, since clearBits already zeroed the rest; for
            // example, bufferPos 59 gives (59+3)>>2 = 15 words.
            int wordsToClear = ((bufferPos + 3) >> 2);
            processBlock();
            Arrays.fill(w, 0, wordsToClear, 0);
        }

        w[15] = byteCount << 3;
        processBlock();

        // A null buffer gets a new 20-byte array; a supplied one is filled from offset 0.
        if (out == null) out = new byte[20];

        ByteUtils.writeIntTruncated(out, 0, hash0);
        ByteUtils.writeIntTruncated(out, 4, hash1);
        ByteUtils.writeIntTruncated(out, 8, hash2);
        ByteUtils.writeIntTruncated(out, 12, hash3);
        ByteUtils.writeIntTruncated(out, 16, hash4);

        // Resetting here lets the same instance start a new hash without an explicit reset.
        reset();
        return out;
    }

    public void reset() {
        hash0 = initialH0;
        hash1 = initialH1;
        hash2 = initialH2;
        hash3 = initialH3;
        hash4 = initialH4;
        bufferPos = 0;
        byteCount = 0;
    }
}
