package crypto;

// GF(2^8) arithmetic with irreducible polynomial x^8 + x^4 + x^3 + x + 1 (0x11B)
public class GaloisField {
    // Powers of the generator 3 and their logarithms
    public static final byte[] EXP_TABLE, LOG_TABLE;

    static {
        EXP_TABLE = new byte[0x100];
        LOG_TABLE = new byte[0x100];
        // At y = 255 x is back to 1, so LOG_TABLE[1] ends as 255 (byte -1), and LOG_TABLE[0] is
        // never set and stays 0.
        byte x = 1;
        for(int y = 0; y < 0x100; ++y) {
            if(y != 0) {
                x = gfMultiply(x, 0x03);
            }
            EXP_TABLE[y] = x;
            LOG_TABLE[x & 0xFF] = (byte) y;
        }
    }

    // GF(2^8) multiplication with AES polynomial
    public static byte gfMultiply(int y, int z) {
        y &= 0xFF;
        z &= 0xFF;
        if(y == 0) {
            return 0x00;
        }
        int x = 0;
        while(true) {
            if((y & 0x01) != 0) {
                x ^= z;
            }
            y >>= 1;
            if(y == 0) {
                return (byte) x;
            }
            // Bits above 7 in z are never cleared; they only move up, and the byte cast drops
            // them.
            z = ((z & 0x80) != 0 ? 0x1B : 0) ^ z << 1;
        }
    }

    /**
     * Example: gfInverse(3) reads LOG 1 and returns EXP_TABLE[254], which is 0xF6.
     */
    public static int gfInverse(int a) {
        // Multiplicative inverse in GF(2^8) from the log/exp tables: inverse(a) = EXP[255 - LOG[a]]
        // Zero has no inverse and maps to 0
        return a == 0 ? 0 : EXP_TABLE[~LOG_TABLE[a & 0xFF] & 0xFF] & 0xFF;
    }

    // xtime: multiplication by x (2) in GF(2^8) with AES polynomial
    static byte xtime(int a) {
        return (byte)((a & 0x80) != 0 ? (a << 1 & 0xFF) ^ 0x1B : a << 1);
    }

    // Multiplication by 9 in GF(2^8): (a·2)·2·2 + a = xtime(xtime(xtime(a))) ^ a
    static byte mulBy9(int a) {
        return (byte)(xtime(xtime(xtime(a))) ^ a);
    }

    // Multiplication by 11 in GF(2^8): ((a·2)·2 + a)·2 + a
    static byte mulBy11(int a) {
        return (byte)(xtime(xtime(xtime(a)) ^ a) ^ a);
    }

    // Multiplication by 13 in GF(2^8): ((a·2 + a)·2)·2 + a
    static byte mulBy13(int a) {
        return (byte)(xtime(xtime(xtime(a) ^ a)) ^ a);
    }

    // Multiplication by 14 in GF(2^8): ((a·2 + a)·2 + a)·2
    static byte mulBy14(int a) {
        return xtime(xtime(xtime(a) ^ a) ^ a);
    }
}
