/*
 * Turns ints, longs and byte ranges into hex text, most significant byte first, and parses hex
 * text back into bytes. The String methods size a StringBuilder at two characters per byte and
 * hand off to the append methods. Each append method writes every byte as its high nibble and then
 * its low nibble, each looked up in a 16-entry digit table.
 */
package crypto;

// Hex encoding and decoding
public class HexCodec {
    /**
     * Indexed by nibble value 0..15. Every encoder here uses this table except appendIntHex, which
     * takes its alphabet as a parameter.
     */
    public static final byte[] HEX_DIGITS = new byte[] { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66 };

    public static int hexDigitValue(char c) {
        // Returns 0..15, or -1 for a character that is no hex digit
        if(c >= '0' && c <= '9') return c - '0';
        if(c >= 'a' && c <= 'f') return c - 'a' + 10;
        if(c >= 'A' && c <= 'F') return c - 'A' + 10;
        return -1;
    }

    public static String intToHex(int val, int bytesToInc) {
        return encodeIntHex(val, bytesToInc, HEX_DIGITS);
    }

    private static String encodeIntHex(int val, int bytesToInc, byte[] alphabet) {
        StringBuilder sb = new StringBuilder(bytesToInc << 1);
        appendIntHex(sb, val, bytesToInc, alphabet);
        return sb.toString();
    };

    public static String longToHex(long bits, int bytesToInc) {
        StringBuilder sb = new StringBuilder(bytesToInc << 1);
        appendLongHex(sb, bits, bytesToInc);
        return sb.toString();
    }

    public static String bytesToHex(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder(len << 1);
        appendBytesHex(sb, b, off, len);
        return sb.toString();
    }

    /**
     * Example: val 0x1234 with bytesToInc 3 starts at shift 16 and emits bytes 0x00, 0x12, 0x34,
     * six digits in all. With bytesToInc 6 it first writes two "00" pairs, then four bytes. Zero
     * or a negative count appends nothing.
     */
    public static StringBuilder appendIntHex(StringBuilder sb, int val, int bytesToInc, byte[] alphabet) {
        if(bytesToInc > 4) {
            // Bytes beyond the int are written as zeros
            for(int i = 0; i++ < bytesToInc - 4; ) {
                sb.append("00");
            }
            bytesToInc = 4;
        }
        for(int i = 0, shift = (bytesToInc - 1) << 3; i < bytesToInc; ++i) {
            // Bits above the low byte of v are harmless because only its two nibbles are masked
            // out below, so the sign-extending shift needs no mask.
            int v = val >> shift;
            shift -= 8;
            sb.append((char) alphabet[(v >> 4) & 0xF]);
            sb.append((char) alphabet[v & 0xF]);
        }
        return sb;
    }

    public static StringBuilder appendLongHex(StringBuilder sb, long bits, int bytesToInc) {
        if(bytesToInc > 8) {
            // Bytes beyond the long are written as zeros
            for(int i = 0; i++ < bytesToInc - 8; ) {
                sb.append("00");
            }
            bytesToInc = 8;
        }
        for(int i = 0, shift = (bytesToInc - 1) << 3; i < bytesToInc; ++i) {
            int v = (int)(bits >> shift);
            shift -= 8;
            sb.append((char) HEX_DIGITS[(v >> 4)      & 0xF]);
            sb.append((char) HEX_DIGITS[v             & 0xF]);
        }
        return sb;
    }

    public static StringBuilder appendBytesHex(StringBuilder sb, byte[] b, int off, int len) {
        // idx walks from off while i counts to len. A negative byte sign-extends, but the 0xF
        // masks still pick its two nibbles.
        for(int i = 0, idx = i + off; i < len; ++i, ++idx) {
            int v = b[idx];
            sb.append((char) HEX_DIGITS[(v >> 4)      & 0xF]);
            sb.append((char) HEX_DIGITS[v             & 0xF]);
        }
        return sb;
    }

    public static byte[] hexToBytes(CharSequence s) {
        // Non-hex characters are skipped; an odd digit count leaves the first byte with one digit
        if(s == null) return null;
        int n = 0;
        for(int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) ++n;
        }
        // Rounds up, so three digits give two bytes.
        byte[] out = new byte[(n >> 1) + (n & 1)];
        for(int i = 0, j = 0; i < s.length(); ++i) {
            int value = hexDigitValue(s.charAt(i));
            if(value < 0) continue;
            // n now counts the digits still to come, and its parity decides where this digit goes.
            // That keeps the bytes aligned to the end of the text. Example "abc": 'a' leaves n=2
            // and gives out[0]=0x0a; 'b' leaves 1 and gives out[1]=0xb0; 'c' leaves 0 and gives
            // 0xbc.
            --n;
            if((n & 1) == 1) out[j] = (byte)(value << 4);
            else out[j++] |= (byte) value;
        }
        return out;
    }
}
