package app.auth;

import java.nio.charset.StandardCharsets;

import crypto.ByteUtils;
import crypto.CryptoUtils;

/**
 * The passcode key rules. A stored key is a server key combined (XOR) with the key derived from
 * the passcode, so derive gives the server key back only for the right passcode.
 */
public final class KeyCombiner {
    private static final int ITERATIONS = 1000;
    private static final int KEY_BITS = 256;

    /** The key derived from a passcode and salt (PBKDF2-HMAC-SHA1, 256 bits). */
    public static byte[] combine(char[] pin, String salt) {
        return CryptoUtils.pbkdf2(new String(pin).getBytes(StandardCharsets.UTF_8),
                salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_BITS);
    }

    /** The XOR of two keys of equal length. */
    public static byte[] combine(byte[] a, byte[] b) {
        byte[] out = a.clone();
        ByteUtils.xorBytes(out, 0, out.length, b);
        return out;
    }

    /** The key that stored was combined from, given the same passcode and salt. */
    public static byte[] derive(char[] pin, String salt, byte[] stored) {
        return combine(combine(pin, salt), stored);
    }
}
