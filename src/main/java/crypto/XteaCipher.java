/*
 * XTEA rounds on 64-bit blocks under a four-int key held in a field. encryptBlock runs the rounds
 * that subtract from the halves and decryptBlock those that add, so each undoes the other. The
 * static helpers take the key from the tail of an array, run encryptBlock over the data in front
 * of it in place, and close the cipher to zero the key.
 */
package crypto;

public class XteaCipher extends LongBlockCipher {
    /**
     * DELTA << 5 wraps in 32 bits to the round sum after 32 rounds, modulo 2^32.
     */
    private static final int DELTA = 0x9E3779B9,
        SUM_INIT = DELTA << 5; // DELTA * 32

    final int[] key = new int[4]; // XTEA key (128 bits) — wipe on close

    public XteaCipher(int key0, int key1, int key2, int key3) {
        key[0] = key0;
        key[1] = key1;
        key[2] = key2;
        key[3] = key3;
    }

    /**
     * The high word of key0 becomes key[0] and its low word key[1]; key1 fills key[2] and key[3]
     * the same way.
     */
    public XteaCipher(long key0, long key1) {
        key[0] = (int)(key0 >> 0x20);
        key[1] = (int)key0;
        key[2] = (int)(key1 >> 0x20);
        key[3] = (int)key1;
    }

    public XteaCipher(byte[] key) {
        this(key, 0);
    }

    private XteaCipher(byte[] bytes, int pos) {
        key[0] = ByteUtils.readInt(bytes, pos);
        key[1] = ByteUtils.readInt(bytes, pos + 4);
        key[2] = ByteUtils.readInt(bytes, pos + 8);
        key[3] = ByteUtils.readInt(bytes, pos + 12);
    }

    // Each array carries its key at its end; the data before the key
    // is processed in place.

    public static void decryptInts(int[] ints) {
        int len = ints.length;
        // Each pair is read with ints[i] as the low half and ints[i+1] as the high half, and the
        // result is written back in the same order.
        try(XteaCipher xte = new XteaCipher(ints[len - 4], ints[len - 3], ints[len - 2], ints[len - 1])) {
            for(int i = 0; i <= len - 5; i += 2) {
                long l = xte.encryptBlock((ints[i + 1] & 0xFFFFFFFFL) << 32 | ints[i] & 0xFFFFFFFFL);
                ints[i] = (int)l;
                ints[i + 1] = (int)(l >> 0x20);
            }
        }
    }

    public static void decryptLongs(long[] longs) {
        // The last two longs form the key, and every long in front of them is transformed on its
        // own.
        int len = longs.length - 2;
        try(XteaCipher xte = new XteaCipher(longs[len], longs[len + 1])) {
            for(int i = 0; i < len; ++i) {
                longs[i] = xte.encryptBlock(longs[i]);
            }
        }
    }

    public static void decryptBytes(byte[] bytes) {
        // The last 16 bytes hold the key. Each 8-byte step is read with readLong and written back
        // with writeLongLE at the same offset.
        int len = bytes.length - 16;
        try(XteaCipher xte = new XteaCipher(bytes, len)) {
            for(int i = 0; i < len; i += 8) {
                ByteUtils.writeLongLE(bytes, i, xte.encryptBlock(ByteUtils.readLong(bytes, i)));
            }
        }
    }

    @Override
    public long encryptBlock(long pBits) {
        // i starts at 32·DELTA and drops by DELTA in every round. The first subkey index comes
        // from bits 11–12 of i, the second from its low two bits after the decrement.
        int a = (int)(pBits >> 0x20), b = (int)pBits, j = DELTA, K[] = key, i = SUM_INIT;

        for(int s = 0; s < 32; s++) {
            b -= (a << 4 ^ a >>> 5) + a ^ K[i >> 11 & 3] + i;
            a -= (b << 4 ^ b >>> 5) + b ^ K[(i -= j) & 3] + i;
        }

        // Masking b keeps its sign from spilling into the high half.
        return (long)a << 32 | b & 0xFFFFFFFFL;
    }

    @Override
    public void close() {
        // Zeroes the key in place. Blocks processed after this use an all-zero key.
        SecureWipe.wipe(key);
    }

    @Override
    public long decryptBlock(long blk) {
        // Mirrors encryptBlock: i climbs from 0 by DELTA, and the halves are updated in reverse
        // order with additions.
        int b = (int)blk, j = DELTA, i = 0, K[] = key, a = (int)(blk >> 32);

        for(int s = 0; s < 32; s += 1) {
            a += (b << 4 ^ b >>> 5) + b ^ K[i & 3] + i;
            b += (a << 4 ^ a >>> 5) + a ^ K[(i += j) >> 11 & 3] + i;
        }

        return (long)a << 32 | b & 0xFFFFFFFFL;
    }
}
