/*
 * Computes a 64-byte digest in one call, with the structure of SHA-512. The message is padded into
 * 128-byte blocks of sixteen 64-bit words, and each block is expanded to an 80-word schedule and
 * run through 80 rounds. The eight chaining words are then written out big-endian. The round
 * constants and starting state come from a shared static table decoded once at class load. Each
 * instance owns the schedule buffer, so calls running at once on one instance would overwrite each
 * other's schedule.
 */
package crypto;

public class Sha512Digest implements MacEngine {

    // stored encoded, decoded in place on class load; entries 80 to 87 hold the initial hash state
    private static final long[] ROUND_CONSTANTS = new long[]{
            4744305290069196896L, 983157717787496640L, 7713392691353978853L,
            -5350229175867286382L, 3466363340438690078L, -5040366240990176713L, -3123910851835861311L,
            -7759712118861026457L, -977230160520287839L, 6447015543624476499L, 6960314448291247889L,
            6938466908201884821L, 2101993307092814344L, -4498258507767329161L, 6955654196034420232L,
            8435812250778984970L, 6803821570887444082L, 373721985286506171L, 2823962265998661207L, 2966745309152964878L,
            7177212293235744126L, -187286937181045859L, 4620023517649134215L, 299860431350808402L, 4198037391695223298L,
            -8552876418103848480L, 5683937158187325128L, -7942409206844066517L, -155608194223818332L,
            5510829633091801144L, 1609950617022729553L, -1473282233444635607L, 6859592250656587980L,
            -4649119445680070888L, 567722072773644435L, -8140336764559095657L, -5815861017862776679L,
            -7915207988020595774L, 7582556904372182334L, -1917478942875049467L, 505358580974156715L,
            -9016504252064766093L, 1539469834367324281L, 7496313852535694052L, -6882207865172751676L,
            -8179117203210320019L, 3219041920421329649L, -4657722862584609739L, -2088306267997363057L,
            -2162540478700718639L, -578667649810687047L, -1234780199204979611L, -5921125951263635520L,
            1304259787578152682L, 7800963143311565447L, -8420383523526371809L, -4619593880164399111L,
            2648643461047875733L, 5123133999042746411L, 5405803048688432240L, -3739278291503701579L,
            -2537833673656192921L, -1807257607858122917L, -2837812056262705502L, -3398354240781844417L,
            379836513493724010L, -5859634270275729955L, -1250665757737973488L, -2230158514208424380L,
            4852146166914090188L, 8631758526903601837L, -2263289745729487726L, -2306394474857967739L,
            -419390215216899494L, 1790654496158501198L, 1276521891650698469L, -1908572542983089553L,
            1683348914488837782L, -5861635628484527078L, -995633539275356844L, -3095058520055034337L,
            -6638812997601180269L, 874890716885588346L, -6011330021879995055L, 8204518189734843156L,
            502034134409724124L, 8235739694488222848L, -6971014377985878305L, -8724836750786108389L,
            2738588768593842957L,
    };

    static {
        // The table is decoded in place before any instance exists, so digest always reads the
        // decoded values, and every instance shares them.
        TwineCipher.decryptLongs(ROUND_CONSTANTS);
    }

    /**
     * This buffer is reused by every digest call. The digest parameter named data shadows this
     * field, so digest reaches the buffer through M.
     */
    private final long[] data = new long[80];

    @Override
    public byte[] digest(byte[] data, int offset, int length, byte[] destination) {
        long[] roundConstants = ROUND_CONSTANTS;
        long a = roundConstants[80 + 0];
        long b = roundConstants[80 + 1];
        long c = roundConstants[80 + 2];
        long d = roundConstants[80 + 3];
        long e = roundConstants[80 + 4];
        long f = roundConstants[80 + 5];
        long g = roundConstants[80 + 6];
        long h = roundConstants[80 + 7];
        long[] M = this.data;
        long t1, t2;
        // blocks is the number of 64-bit words after padding: length plus the marker byte and the
        // 8-byte length field, rounded up to 128 bytes. Example: length 0 gives 16 words, length
        // 119 still gives 16, and length 120 gives 32.
        int blocks = (length + 9 + 128 - 1 >> 7 << 4);
        // blocks0 is the word that holds the marker. Example: length 3 gives word 0 and a shift of
        // 56 - 24 = 32, which puts 0x80 in byte 3, right after the three message bytes.
        int blocks0 = length >> 3;
        long last = 0x80L << (7 * 8 - ((length & 7) << 3)); // padding bit right after the last message byte
        int offset0 = blocks - 1;
        for (int block = 0; block < blocks; block += 16) {
            for (int i = 0; i < 16; i++) {
                // The final padded word gets the bit count, which is computed in int arithmetic
                // and then widened.
                if (block + i == offset0) {
                    M[i] = length << 3;
                } else {
                    M[i] = ByteUtils.readLongFixed(data, offset + (block + i << 3));
                    if (block + i == blocks0)
                        M[i] |= last;
                }
            }

            // Each new word adds the small sigma of the word 15 back and of the word 2 back to the
            // words 7 and 16 back.
            for (int i = 16; i < 80; i++) {
                long s0 = M[i - 2];
                long s1 = M[i - 7];
                long s2 = M[i - 15];
                long s3 = M[i - 16];
                M[i] = (s2 >>> 7 ^ Long.rotateRight(s2, 1) ^ Long.rotateRight(s2, 8)) + // sigma0
                        s1 + // w[t-7]
                        (s0 >>> 6 ^ Long.rotateRight(s0, 19) ^ Long.rotateRight(s0, 61)) + // sigma1
                        s3; // w[t-16]
            }

            {
                long A = a, B = b, C = c, D = d, E = e, F = f, G = g, H = h;
                // The rounds read roundConstants[0..79]. Entries 80 to 87 only supply the starting
                // values above.
                for (int i = 0; i < 80; i++) {
                    t1 = H +
                            (Long.rotateRight(E, 14) ^ Long.rotateRight(E, 18) ^ Long.rotateRight(E, 41)) + // big sigma1
                            (E & F ^ ~E & G) + // ch
                            roundConstants[i] + // +k
                            M[i]; // +w[t]

                    t2 = (Long.rotateRight(A, 28) ^ Long.rotateRight(A, 34) ^ Long.rotateRight(A, 39)) + // big sigma0
                            (A & B ^ A & C ^ B & C); //maj
                    H = G;
                    G = F;
                    F = E;
                    E = t1 + D;
                    D = C;
                    C = B;
                    B = A;
                    A = t1 + t2;
                }
                // Adding the round result into a..h carries each block's result into the next
                // block.
                a += A;
                b += B;
                c += C;
                d += D;
                e += E;
                f += F;
                g += G;
                h += H;
            }
        }
        long digestLongs[] = new long[]{a, b, c, d, e, f, g, h};
        byte[] digest;
        // Writing always starts at index 0 of destination and covers all 64 bytes.
        if (destination != null) {
            digest = destination;
        } else {
            digest = new byte[digestLongs.length << 3];
        }
        for (int i = 0; i < digestLongs.length; i++) {
            ByteUtils.writeLongBE(digest, i << 3, digestLongs[i]);
        }
        return digest;
    }

    @Override
    public int getBlockSize() {
        return 128;
    }

    @Override
    public void close() {
        SecureWipe.wipe(data); // wipe the message schedule
    }

}
