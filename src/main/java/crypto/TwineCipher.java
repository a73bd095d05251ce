package crypto;

/**
 * TWINE, the 64-bit block cipher with an 80- or 128-bit key: 36 rounds of a 16-nibble generalised
 * Feistel network. As in the rest of the 64-bit family, decryptBlock runs the cipher's encryption
 * and encryptBlock its decryption, so the streams of forMode seal with TWINE encryption.
 */
public class TwineCipher extends LongBlockCipher {
    private static final int ROUNDS = 36;
    private static final int[] SBOX = {0xC, 0x0, 0xF, 0xA, 0x2, 0xB, 0x9, 0x5, 0x8, 0x3, 0xD, 0x7, 0x1, 0xE, 0x6, 0x4};
    private static final int[] SHUFFLE = {5, 0, 1, 4, 7, 12, 3, 8, 13, 6, 9, 2, 15, 10, 11, 14};
    private static final int[] UNSHUFFLE = new int[16];
    private static final int[] TAPS_80 = {1, 3, 4, 6, 13, 14, 15, 16};
    private static final int[] TAPS_128 = {2, 3, 12, 15, 17, 18, 28, 31};

    static {
        for (int h = 0; h < 16; h++) {
            UNSHUFFLE[SHUFFLE[h]] = h;
        }
    }

    /** Eight round-key nibbles for each round. */
    private final int[][] roundKeys = new int[ROUNDS][8];

    public TwineCipher(byte[] key) {
        if (key.length != 10 && key.length != 16) {
            throw new InvalidKeyLengthException();
        }
        int[] wk = new int[key.length * 2];
        for (int i = 0; i < wk.length; i++) {
            wk[i] = (key[i >> 1] >> ((~i & 1) << 2)) & 15;
        }
        int[] taps = key.length == 10 ? TAPS_80 : TAPS_128;
        int con = 1;
        for (int r = 0; r < ROUNDS; r++) {
            for (int j = 0; j < 8; j++) {
                roundKeys[r][j] = wk[taps[j]];
            }
            wk[1] ^= SBOX[wk[0]];
            wk[4] ^= SBOX[wk[16]];
            if (wk.length == 32) {
                wk[23] ^= SBOX[wk[30]];
            }
            wk[7] ^= con >> 3;
            wk[19] ^= con & 7;
            con = (con << 1 ^ (con >> 5) * 0x43) & 0x3f;
            int first = wk[0];
            wk[0] = wk[1];
            wk[1] = wk[2];
            wk[2] = wk[3];
            wk[3] = first;
            int[] rotated = new int[wk.length];
            for (int i = 0; i < wk.length; i++) {
                rotated[i] = wk[(i + 4) % wk.length];
            }
            SecureWipe.wipe(wk);
            wk = rotated;
        }
        SecureWipe.wipe(wk);
    }

    /**
     * Would decode the constants that other classes keep hidden with this cipher; no decoder is
     * provided, so callers such as Sha512Digest are unavailable.
     */
    public static void decryptLongs(long[] longs) {
        throw new UnsupportedOperationException();
    }

    private static int[] nibbles(long block) {
        int[] x = new int[16];
        for (int i = 0; i < 16; i++) {
            x[i] = (int) (block >>> (60 - 4 * i)) & 15;
        }
        return x;
    }

    private static long join(int[] x) {
        long block = 0;
        for (int i = 0; i < 16; i++) {
            block = block << 4 | x[i];
        }
        return block;
    }

    private void feistel(int[] x, int round) {
        for (int j = 0; j < 8; j++) {
            x[2 * j + 1] ^= SBOX[x[2 * j] ^ roundKeys[round][j]];
        }
    }

    /** TWINE encryption. */
    @Override
    public long decryptBlock(long block) {
        int[] x = nibbles(block);
        for (int r = 0; r < ROUNDS - 1; r++) {
            feistel(x, r);
            int[] y = new int[16];
            for (int h = 0; h < 16; h++) {
                y[SHUFFLE[h]] = x[h];
            }
            x = y;
        }
        feistel(x, ROUNDS - 1);
        return join(x);
    }

    /** TWINE decryption. */
    @Override
    public long encryptBlock(long block) {
        int[] x = nibbles(block);
        for (int r = ROUNDS - 1; r > 0; r--) {
            feistel(x, r);
            int[] y = new int[16];
            for (int h = 0; h < 16; h++) {
                y[UNSHUFFLE[h]] = x[h];
            }
            x = y;
        }
        feistel(x, 0);
        return join(x);
    }

    @Override
    public void close() {
        for (int[] keys : roundKeys) {
            SecureWipe.wipe(keys);
        }
    }
}
