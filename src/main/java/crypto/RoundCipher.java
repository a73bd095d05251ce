/*
 * Runs a 64-bit block cipher built from bit permutations, a 16-round Feistel loop and 6-to-4-bit
 * substitution boxes, all read from one shared table. Fixed offsets address its regions: round
 * expansion at 0, round permutation at 48, final permutation at 80, eight boxes from 144, key
 * selection at 656, subkey selection at 712, rotation amounts at 760 and initial permutation at
 * 776. Each instance expands its key once into roundKeys. encryptBlock and decryptBlock differ
 * only in the order they use those keys.
 */
package crypto;

public class RoundCipher extends LongBlockCipher {
    private static final byte[] substitutionTable = {41, -122, -100, -93, -88, -47, 114, -103, -87, -22, 33, -122, 81, -7, -50, -109,
            117, -17, -120, -4, -103, -109, 50, -51, 91, -80, -80, 25, 11, -32, 1, 97, -12, 121, 27, 46, -19, 20, 60,
            52, -26, 124, -7, 6, -11, 109, 25, -62, 119, 106, 118, -106, -59, -26, -41, 121, -28, -4, 75, 91, -13, 120,
            15, -68, -22, 35, -100, -36, 11, -13, 69, -117, -53, 79, -32, -27, 49, -101, 23, -28, 56, 121, 20, 0, 122,
            28, -31, -80, 41, 73, -120, -123, 81, 63, -6, 119, -84, -5, 9, 11, 54, 89, -81, 26, -127, 0, -1, 95, 56,
            -126, 67, 38, -77, 32, 115, -14, 112, -91, 5, 59, -6, 102, -57, -78, -34, 96, 56, -87, -10, 65, 111, 33,
            -42, 76, -127, 84, 27, 97, -39, -66, -15, -113, -43, 110, 123, -19, 51, -121, -108, -90, 82, 95, 27, -22, 1,
            79, 15, 87, 51, 73, -100, 83, 125, -60, -7, 97, -13, 116, 97, -114, 57, 28, -88, -116, -118, -67, 123, -46,
            117, -1, -25, 39, -4, -91, -118, -29, -85, 94, -95, 30, -80, -55, -19, -54, -79, -75, -27, -7, 126, -19, -1,
            -9, 77, 58, 116, 21, 82, -64, -80, 70, 109, -99, 8, -32, -54, 6, 84, 103, 56, -123, -81, 73, 15, -58, 34,
            -54, 104, 67, -17, 110, -52, 31, -125, 60, 122, 106, 39, 47, -54, -34, -120, 10, 45, 106, 58, 123, -87, 121,
            -28, 7, -100, 26, -20, 102, 25, 126, 77, 55, -43, 63, -87, -43, -48, -86, -106, -42, 82, -34, 13, 57, -80,
            -88, 60, 49, 73, -101, 66, -42, 6, 76, 52, -86, -86, -106, -68, -8, -60, -42, 19, -44, -1, 61, -58, 78, 51,
            93, -100, -29, 58, 116, -18, -61, 71, -70, 62, -39, 58, -67, 92, -115, 68, 73, 51, 94, 103, 45, 118, -37,
            -78, -89, 84, 76, 13, 126, -29, -4, 116, 56, 14, 63, 14, -119, 74, -100, 94, -50, -72, 56, 81, 85, -97, 51,
            6, 16, -9, -98, -7, -15, -86, 90, 38, 102, -27, 5, -4, -121, -121, -108, -58, 2, 84, 117, 105, -109, -10,
            111, -123, 83, 29, -77, 0, 15, 94, 95, 114, -88, -15, -6, 59, 51, -5, 57, 103, -124, -84, 24, -33, 38, 13,
            62, -24, -89, -111, 87, 74, -33, -65, 37, -124, -77, 71, 19, -44, -33, -20, -74, 96, -51, -99, -98, -82, 95,
            10, -84, 51, -37, -123, 14, 5, 19, 74, 97, -21, -31, -26, -10, 122, -89, -57, 29, 71, -41, -8, 112, 87, 26,
            103, -9, -117, -102, 10, 122, -22, -5, -7, 125, 33, 75, -13, 10, -48, 114, -29, -70, 0, 96, -29, 121, -17,
            78, -3, -62, 74, 27, -44, 88, -60, -89, 71, -24, -65, 35, 56, -50, 58, -19, -100, -1, -37, -53, -65, 109,
            -40, -66, -104, 71, 101, -51, -47, 18, 47, 1, -80, -2, 13, -21, -82, -128, 110, -8, 18, 14, -86, 5, -98, 11,
            -127, 10, -96, -58, -9, 62, -124, -27, 2, -61, -72, -103, 98, 125, -61, 106, -29, 67, 55, -5, -117, 54, 119,
            -88, -112, 68, 33, -109, 65, -43, -71, -74, -97, -36, -59, -57, -86, -98, 20, 111, 92, 35, -6, -115, -21,
            -16, 21, 15, 54, -125, -124, -75, 120, 66, -68, -69, -55, -120, 6, -54, -97, 122, -35, -55, -21, 76, -104,
            10, -21, 25, 123, 1, -54, 118, 7, 62, 73, 80, 83, -65, -78, 50, 126, 81, -101, -102, -66, 114, 23, 47, -37,
            18, 111, -32, 68, 111, 19, -83, -56, 1, 26, 81, -55, -39, -40, 36, -79, 6, 101, -21, 20, 6, -35, 123, -92,
            15, -111, 98, 80, -104, 49, -30, -57, -109, 87, 96, -113, -36, -103, -123, -19, 58, -57, 39, -81, -57, 122,
            -106, -28, 70, -50, 98, -80, 10, 4, 16, 117, -25, -53, 43, -77, -26, -115, -64, 17, 84, -51, 93, -5, 85,
            -53, 102, 108, -31, 33, 17, 10, 121, 10, -6, 52, -101, -42, -46, 4, -67, 69, 91, -28, -36, 75, 58, -69, 59,
            71, 87, -22, 90, 44, -4, -115, -41, -6, 73, 10, -36, 62, 105, -42, -52, 33, 112, 19, -56, -76, -127, -105,
            56, 4, -72, -67, -46, -38, -56, -5, -47, 99, -8, -36, -102, -101, -76, -23, -47, -64, -89, -24, 114, -57,
            18, 26, -3, 95, 99, -16, -45, 73, 86, -28, -85, 116, 53, 107, 57, 70, 99, 19, 117, 86, -82, -45, -58, -5,
            94, 90, 73, 38, -10, 33, 15, 50, 17, 98, -73, -113, 3, -106, -101, 19, 13, -5, 85, -53, 102, 108, -31, 33,
            17, -48, 119, -117, 32, -81, 26, -36, -27, 127, 71, -12, -48, 21, -91, 90, -27, -30, -100, -20, 75, -40, 82,
            -21, -105, -77, -26, -115, -64, 17, 84, -51, 93, 10, 121, 10, -6, 52, -101, -42, -46, 53, 124, 86, 2, 123,
            -38, 81, -123, 80, -69, 109, 51, -38, 112, -69, 86, 116, 22, 44, -128, 124, -8, -123, 89, -20, 42, -114,
            108, 43, 57, -41, -115};

    static {
        // Runs during class initialization, so every lookup below sees the transformed bytes
        // rather than the literal values above.
        XteaCipher.decryptBytes(substitutionTable);
    }

    /**
     * One 48-bit subkey per round, filled by expandKey and wiped by close.
     */
    private final long[] roundKeys = new long[16];

    public RoundCipher(long key) {
        expandKey(key, roundKeys);
    }

    /**
     * Only the first eight bytes of key are used.
     */
    public RoundCipher(byte[] key) {
        this(ByteUtils.readLong(key, 0));
    }

    /**
     * Builds a count-bit value: for each table entry p from srcStart onward it appends the bit p
     * places from the top of input, so p = 32 takes the lowest bit.
     */
    private static int extractInt(int input, int srcStart, int count) {
        int output = 0, end = srcStart + count;
        for (; srcStart < end; srcStart++) {
            int bit_of_key = (substitutionTable[srcStart] & 255);
            int extracted_bit = input >> 32 - bit_of_key;
            output = (output << 1) | (extracted_bit & 1);
        }
        return output;
    }

    /**
     * Same bit gathering over 64 bits, so an entry of 1 selects bit 63. Output bits follow table
     * order, most significant first.
     */
    private static long extractLong(long block, int srcStart, int count) {
        int srcEnd = srcStart + count;
        long output = 0;
        for (; srcStart < srcEnd; srcStart++) {
            int bit_of_key = 255 & substitutionTable[srcStart];
            output = (output << 1) |
                    ((block >> 64 - bit_of_key) & 1);
        }
        return output;
    }

    /**
     * After the initial permutation, each round moves r to the high half so positions count from
     * the top. It expands r to 48 bits, XORs the round key, then substitutes and permutes down to
     * 32 bits, XORs into l, and the for-update moves r into l. direction false walks the keys from
     * last to first.
     */
    private static long runRounds(long block, long[] keys, boolean direction) {
        block = extractLong(block, 776, 64);
        int l = (int) (block >> 32), r = (int) block, keysLen = keys.length;
        int key;
        for (int i = 0; i < keysLen; ++i, l = r, r = key) {
            block = ((long) r) << 32;
            block = (extractLong(block, 0, 48)) ^ (keys[direction ? i : keysLen - i - 1]);
            key = l ^ extractInt(substitute(block), 48, 32);
        }
        // The halves are recombined swapped, with r high and l low, before the final permutation.
        block = (((long) l) & 0xFFFFFFFFL) | (((long) r) << 32);
        block = extractLong(block, 80, 64);
        return block;
    }

    private static void expandKey(long key, long[] slen) {
        int sb = slen.length;
        // rh keeps the upper 28 of the 56 selected bits and rl the lower 28, each placed in bits
        // 4-31 so the 0xfffffff0 mask drops everything else.
        long kexpand = extractLong(key, 656, 56),
                rh = (kexpand >> 24) & 0xfffffff0L, rl = (kexpand << 4) & 0xfffffff0L, lh, ll;
        byte b;
        for (int i = 0, srcIndex = 760; i < sb; ++i, ++srcIndex) {
            b = substitutionTable[srcIndex];
            // Bits pushed above bit 31 come back down through >> 28 into bit 4 upward, giving a
            // 28-bit left rotation; a shift of 2 moves bits 30-31 to bits 4-5.
            rh = ((rh << b) | ((rh << b) >> 28)) & 0xfffffff0L;
            rl = ((rl << b) | ((rl << b) >> 28)) & 0xfffffff0L;
            lh = (rh << 24);
            ll = (rl >> 4);
            kexpand = lh | ll;
            // Aligns the rejoined 56-bit value to the top of the long so extractLong positions
            // address it from the most significant end.
            kexpand <<= 8;
            kexpand = extractLong(kexpand, 712, 48);
            slen[i] = kexpand;
        }
    }

    /**
     * Splits the 48-bit value into eight six-bit groups from the top, replaces each with a table
     * entry and concatenates them four bits apiece.
     */
    private static int substitute(long block) {
        int input, key, output = 0;
        for (int rounds = 0; rounds < 8; ++rounds) {
            input = ((int) (block >> ((7 - rounds) * 6))) & 63;
            // each round has its own 64-entry box starting at offset 144
            key = (rounds << 6) + 144;
            // Outer bits 0 and 5 pick one of four 16-entry rows and the middle four bits pick the
            // column. Input 35 (100011) gives row 3, column 1, so the entry is at 144 + round*64 +
            // 49.
            key += (((input & 1) + ((input >> 4) & 2)) << 4) + ((input >> 1) & 15);
            key = substitutionTable[key];
            output = (output << 4) | key;
        }
        return output;
    }

    @Override
    public long encryptBlock(long block) {
        return runRounds(block, roundKeys, false);
    }

    @Override
    public void close() {
        SecureWipe.wipe(roundKeys);
    }

    @Override
    public long decryptBlock(long block) {
        return runRounds(block, roundKeys, true);
    }
}
