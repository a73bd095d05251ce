/*
 * Hashes one byte range per call into 32 bytes, carrying no state between calls apart from the
 * scratch array w. The shared table is decoded in place once at class load. digest works out the
 * block count, padding marker and bit length up front, then builds each padded block word by word
 * straight from the message, so no input is copied or buffered. hashOf wraps a single call in
 * try-with-resources so that close wipes the schedule afterwards.
 */
package crypto;

/**
 * SHA-256 implementation whose round constants and initial hash values are decoded at class load.
 */
public class SHA256Digest implements MacEngine {

    // Entries 0..63 are the round constants, 64..71 the initial hash values
    private static final int[] roundConstants = {
            -1725223230, 339243346, -23460168, 1698009784, 199205200, -706208467, -1047876730,
            -2018282333, 1727178090, 1356235675, 1121734465, -845298840, 486067674, 1135530912, -2124122702,
            -1323173098, 1813470003, -1143471962, -1266539190, -2099462821, 1062028707, -632469805, 1314553129,
            1191676993, -1453566744, -805301465, 309971369, 394909738, -1348071893, 365705206, -580261775, -957402965,
            -851464586, 784776983, -2074869098, -1000347994, -720127642, 863152801, -2141399997, 466097530, 636634372,
            -949592518, 454678792, -1954958909, 1444695826, -637339315, -1342990055, 1533134253, -1668405896, 447642844,
            831827505, 1093296067, -1659560874, 2109998443, -1620070279, 1060098092, 811004292, 1102852441, -1576670523,
            -1959112850, 499138564, -1724200969, -1976240951, 943429226, -2110821646, -1418754970, 1505803822,
            696830437, -651416583, -1888345626, 1818314377, 51533089, 1553781001, 1354377924, -2094592116, 703042972
    };

    /**
     * Message schedule, shared by every block and every call on this instance.
     */
    private final int[] w = new int[64];

    static { XteaCipher.decryptInts(roundConstants); }

    /**
     * Convenience method for one-off hashing.
     */
    public static byte[] hashOf(byte[] data) {
        try (SHA256Digest sha = new SHA256Digest()) {
            // A null out makes digest allocate the 32-byte result.
            return sha.digest(data, 0, data.length, null);
        }
    }

    @Override
    public byte[] digest(byte[] message, int keyOff, int len, byte[] out) {
        // Leaves room for the data, one marker byte and an 8-byte length, rounded up to whole
        // blocks: len 55 gives 127/64 = 1 block, and len 56 gives 128/64 = 2.
        int numBlocks = (len + 9 + 63) / 64;
        int ptr = 0;
        int blockWordCount = numBlocks * 16;
        // Index of the word that receives the 0x80 marker, right after the last data byte.
        int wordCount = len >> 2;
        // Places the marker at byte position len & 3 within that word: len 5 gives a shift of 16,
        // i.e. 0x00800000.
        int paddingWord = 0x80 << (24 - ((len & 3) << 3));
        int bitLenWord1 = blockWordCount - 2;
        int bitLenWord2 = blockWordCount - 1;
        // The bit length len*8 is split across the final block's last two words as high and low
        // halves.
        int wordLenHigh = len >>> 29;
        int wordLenLow = len << 3;

        // The running hash words start from entries 64..71 of the decoded table.
        int w0 = roundConstants[64], w1 = roundConstants[65], w2 = roundConstants[66], w3 = roundConstants[67];
        int w4 = roundConstants[68], w5 = roundConstants[69], w6 = roundConstants[70], w7 = roundConstants[71];

        while (ptr < blockWordCount) {
            // Load 16 message words, inserting the padding bit and the bit length
            for (int i = 0; i < 16; i++) {
                int msgWordIndex = ptr + i;
                // The two length words take precedence over every other case, and words past the
                // marker word are zero.
                if (msgWordIndex == bitLenWord1) w[i] = wordLenHigh;
                else if (msgWordIndex == bitLenWord2) w[i] = wordLenLow;
                else if (msgWordIndex > wordCount) w[i] = 0;
                else {
                    w[i] = ByteUtils.readIntPadded(message, keyOff + (msgWordIndex << 2));
                    // Keeps only the len & 3 real bytes of the marker word before adding the
                    // marker. With len 5 the mask 0xFF000000 keeps the top byte; a multiple of
                    // four keeps nothing.
                    if (msgWordIndex == wordCount) w[i] = (w[i] & ~(-1 >>> ((len & 3) << 3))) | paddingWord;
                }
            }

            // Expands the 16 loaded words to 64 using the two rotate-and-shift mixes.
            for (int i = 16; i < 64; i++) {
                int a = w[i - 2], b = w[i - 7], c = w[i - 15], d = w[i - 16];
                int s1 = Integer.rotateRight(a, 17) ^ Integer.rotateRight(a, 19) ^ (a >>> 10);
                int s0 = Integer.rotateRight(c, 7) ^ Integer.rotateRight(c, 18) ^ (c >>> 3);
                w[i] = s1 + b + s0 + d;
            }

            // The locals are loaded from the hash words in a permuted order, and each one is added
            // back below to the same word it came from.
            int a = w4, b = w7, c = w0, d = w1;
            int e = w2, f = w3, g = w5, h = w6;

            for (int i = 0; i < 64; i++) {
                int s1 = Integer.rotateRight(a, 6) ^ Integer.rotateRight(a, 11) ^ Integer.rotateRight(a, 25);
                // a selects bits between g and h, while the majority below is taken over c, d and
                // e.
                int ch = (a & g) ^ (~a & h);
                int t1 = b + s1 + ch + roundConstants[i] + w[i];
                int s0 = Integer.rotateRight(c, 2) ^ Integer.rotateRight(c, 13) ^ Integer.rotateRight(c, 22);
                int maj = (c & d) ^ (c & e) ^ (d & e);
                int t2 = s0 + maj;

                // Shifts the eight locals one place along, putting t1 + f into a and t1 + t2 into
                // c.
                b = h;
                h = g; g = a;
                a = t1 + f;
                f = e; e = d;
                d = c;
                c = t1 + t2;
            }

            w0 += c; w1 += d; w2 += e; w3 += f;
            w4 += a; w5 += g; w6 += h; w7 += b;
            // Moves on to the next 16-word block of the padded message.
            ptr += 16;
        }

        if (out == null) out = new byte[32];

        // Writes the eight hash words in order into the first 32 bytes of out.
        ByteUtils.writeInt(out, 0, w0);
        ByteUtils.writeInt(out, 4, w1);
        ByteUtils.writeInt(out, 8, w2);
        ByteUtils.writeInt(out, 12, w3);
        ByteUtils.writeInt(out, 16, w4);
        ByteUtils.writeInt(out, 20, w5);
        ByteUtils.writeInt(out, 24, w6);
        ByteUtils.writeInt(out, 28, w7);

        return out;
    }

    @Override
    public int getBlockSize() {
        return 64;
    }

    @Override
    public void close() {
        SecureWipe.wipe(w);
    }
}
