/*
 * Decodes and encodes Base64 using the standard alphabet, which the static initializer builds
 * along with a reverse table. decode passes the whole array to decodeRange. decodeRange first
 * counts the usable characters to size its output, then packs each four 6-bit values into three
 * bytes. encodeRange writes padded output when bit 0 of options is set and unpadded output
 * otherwise; encodePadded passes 1.
 */
package crypto;

import java.util.Arrays;

public class Base642 {

    static final private char[] ALPHABET;
    static final private int[] DECODE_TABLE;
    static {
        int index = 0;
        char[] alphabet = new char[64];
        for (int i = 'A'; i <= 'Z'; i++) {
            alphabet[index++] = (char) i;
        }
        for (int i = 'a'; i <= 'z'; i++) {
            alphabet[index++] = (char) i;
        }
        for (int i = '0'; i <= '9'; i++) {
            alphabet[index++] = (char) i;
        }
        alphabet[index++] = '+';
        alphabet[index++] = '/';
        ALPHABET = alphabet;
        DECODE_TABLE = new int[256];
        // Bytes outside the alphabet map to -2, and decodeRange skips them. '=' maps to -1, so it
        // is counted in the first pass but never shifted into a group.
        Arrays.fill(DECODE_TABLE, -2);
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = i;
        }
        DECODE_TABLE['='] = -1;
        // '-' and '_' decode to the same values as '+' and '/', so URL-safe input also decodes.
        DECODE_TABLE['-'] = 62;
        DECODE_TABLE['_'] = 63;
    }

    static public byte[] decode(byte[] data) {
        return decodeRange(data, 0, data.length);
    }

    public static byte[] decodeRange(byte[] src, int offset, int length) {
        if (length == 0) {
            return new byte[0];
        }
        int[] decMap = Base642.DECODE_TABLE;
        int count = 0;

        int end = offset + length;
        int lastPos = offset;

        // The first pass counts every character that maps to -1 or above, '=' included, and
        // remembers the last one. Anything after that last character is ignored.
        for (int i = offset; i < end; i++) {
            if (decMap[src[i] & 0xFF] < -1) {
                continue;
            }
            count++;
            lastPos = i;
        }
        if (count < 2) {
            throw new IllegalArgumentException();
        }
        lastPos++;
        
        int padding;
        // Example: "QQ==" gives count 4 and padding 2, which leaves count 2 and an output of
        // ((2+3)>>>2)*3-2 = 1 byte. Unpadded "QQ" gives count 2, then padding 4-2 = 2 and the same
        // single byte.
        if (src[lastPos - 1] == '=') {
            padding = (src[lastPos - 2] == '=') ? 2 : 1;
            count -= padding;
            lastPos -= padding;
        } else {
            padding = count & 0x3;
            if (padding != 0) {
                padding = 4 - padding;
            }
        }
        byte[] d = new byte[((count + 3) >>> 2) * 3 - padding];
        int dp = 0;
        // g is the shift for the next 6-bit value: 18, 12, 6, then 0. After four values e holds 24
        // bits and three bytes are written.
        int g = 18;
        int e = 0;
        for (int i = offset; i < lastPos; i++) {
            int ch = decMap[src[i] & 0xFF];
            if (ch < -1) {
                continue;
            }
            e = e | ch << ( g);
            g -= 6;
            if (g < 0) {
                d[dp++] = (byte) (e >> 16);
                d[dp++] = (byte) (e >> 8);
                d[dp++] = (byte) e;
                g = 18;
                e = 0;
            }
        }
        // Write out the bytes of a final incomplete group
        switch (g) {
            // g is 0 after three values, which is 18 bits and two bytes. g is 6 after two values,
            // which gives one byte.
            case 0:
                d[dp+1] = (byte) (e >> 8);
                // falls through
            case 6:
                d[dp] = (byte) (e >> 16);
                break;
            default:
                break;
        }
        return d;
    }

    static public byte[] encodeRange(byte[] src, int offset, int length, int options) {

        // Padded output holds ceil(length/3)*4 bytes, and unpadded output holds length +
        // ceil(length/3). For example, length 4 gives 8 or 6.
        byte[] out = new byte[(((options & 1) != 0) ? ((length + 2) / 3 * 4) : (length + (length + 2) / 3))];
        int end = offset + length;
        final char[] encMap = ALPHABET;
        int inputPos = offset;
        int outputPos = 0;
        // Whole 3-byte groups come first; max is the offset just past the last complete group.
        for (int max = (length / 3) * 3 + offset; inputPos < max; ) {
            int e = (src[inputPos++] & 0xFF) << 16 | (src[inputPos++] & 0xFF) << 8 | (src[inputPos++] & 0xFF);
            out[outputPos++] = (byte) encMap[(e >>> 18) & 0x3F];
            out[outputPos++] = (byte) encMap[(e >>> 12) & 0x3F];
            out[outputPos++] = (byte) encMap[(e >>> 6) & 0x3F];
            out[outputPos++] = (byte) encMap[e & 0x3F];
        }
        if (inputPos < end) {
            byte a = src[inputPos++];
            // The byte is sign-extended here, but the 0x3F mask keeps only the six wanted bits.
            out[outputPos++] = (byte) encMap[(a >> 2) & 0x3F];

            if (inputPos == end) {
                out[outputPos++] = (byte) encMap[(a << 4) & 0x3F];
                // '=' is written only when the array was sized for padding, that is, when output
                // room is left.
                if (outputPos != out.length) {
                    out[outputPos++] = '=';
                    out[outputPos] = '=';
                }
            } else {
                int b = (src[inputPos] & 0xFF);
                out[outputPos++] = (byte) encMap[((a << 4) | (b >> 4)) & 0x3F];
                out[outputPos++] = (byte) encMap[(b << 2) & 0x3F];

                if (outputPos != out.length) {
                    out[outputPos] = '=';
                }
            }
        }
        return out;
    }

    public static byte[] encodePadded(byte[] src, int offset, int length) {
        return encodeRange(src, offset, length, 1);
    }
}
