/*
 * Decodes UTF-8 bytes into a caller-supplied char array using a table-driven state machine built
 * once in the static initializer. ASCII bytes are copied directly. Any other lead byte selects a
 * packed starting value and state, and each continuation byte adds six bits and moves to a next
 * state until the state goes negative. A sequence the tables reject, a truncated sequence, or a
 * too-small output array makes decode return -1 instead of throwing.
 */
package codec.hex;

public class Utf8Decoder {

    private static final short[] transitions;
    private static final byte[] nextStates;

    static {
        byte[] classes = new byte[128];
        fillRange(classes, 0, 15, (byte) 1);
        fillRange(classes, 16, 31, (byte) 2);
        fillRange(classes, 32, 63, (byte) 3);
        fillRange(classes, 64, 65, (byte) 0);
        fillRange(classes, 66, 95, (byte) 4);
        fillRange(classes, 96, 96, (byte) 5);
        fillRange(classes, 97, 108, (byte) 6);
        fillRange(classes, 109, 109, (byte) 7);
        fillRange(classes, 110, 111, (byte) 6);
        fillRange(classes, 112, 112, (byte) 8);
        fillRange(classes, 113, 115, (byte) 9);
        fillRange(classes, 116, 116, (byte) 10);
        fillRange(classes, 117, 127, (byte) 0);

        nextStates = new byte[112];
        fillRange(nextStates, 0, 111, (byte) -2);
        fillRange(nextStates, 8, 11, (byte) -1);
        fillRange(nextStates, 24, 27, (byte) 0);
        fillRange(nextStates, 40, 43, (byte) 16);
        fillRange(nextStates, 58, 59, (byte) 0);
        fillRange(nextStates, 72, 73, (byte) 0);
        fillRange(nextStates, 89, 91, (byte) 16);
        fillRange(nextStates, 104, 104, (byte) 16);

        // Each entry is indexed by a lead byte with its top bit dropped. It holds a starting state
        // in its low byte and, above that, the lead-byte bits kept by the class mask. Entries with
        // state -2 are rejected before those bits are used.
        transitions = new short[128];
        byte[] mask = {0, 0, 0, 0, 31, 15, 15, 15, 7, 7, 7};
        byte[] tag = {-2, -2, -2, -2, 0, 48, 16, 64, 80, 32, 96};
        for (int i = 0; i < 128; i++) {
            byte type = classes[i];
            int init = mask[type] & i;
            int state = tag[type] | (init << 8);
            transitions[i] = (short) state;
        }
    }

    /**
     * Decodes UTF-8 bytes into UTF-16 chars.
     *
     * @return the number of chars written, or -1 on malformed input or if the buffer is too small.
     */
    public static int decode(byte[] utf8, char[] utf16) {
        int r = 0;
        for (int i = 0; i < utf8.length; ) {
            byte b0 = utf8[i++];
            // For input {0x41}, this branch stores 'A' and decode returns 1.
            if (b0 >= 0) {
                if (r < utf16.length) {
                    utf16[r++] = (char) b0;
                    continue;
                } else {
                    return -1;
                }
            }

            short transition = transitions[b0 & 0x7f];
            int cp = transition >>> 8;
            byte state = (byte) transition;
            // A non-negative state means another continuation byte is needed. nextStates is
            // indexed by the state plus the continuation byte's high nibble.
            while (state >= 0) {
                if (i < utf8.length) {
                    byte b1 = utf8[i++];
                    cp = (cp << 6) | (b1 & 0x3f);
                    state = nextStates[state + ((b1 & 0xff) >>> 4)];
                } else {
                    return -1;
                }
            }
            // -2 marks a rejected sequence. Any other negative state ends a complete character.
            if (state == -2) {
                return -1;
            }
            if (cp <= 0xffff) {
                if (r < utf16.length) {
                    utf16[r++] = (char) cp;
                    continue;
                } else {
                    return -1;
                }

            } else {
                // A code point above 0xFFFF becomes a UTF-16 surrogate pair, so two free slots are
                // required.
                if (r < utf16.length - 1) {
                    utf16[r++] = (char) ((cp >>> 10) + 55232);
                    utf16[r++] = (char) ((cp & 0x3ff) | 0xdc00);
                } else {
                    return -1;
                }
            }
        }
        return r;
    }

    /**
     * Both bounds are inclusive: fillRange(a, 2, 4, v) sets a[2], a[3] and a[4].
     */
    private static void fillRange(byte[] array, int fromIndex, int toIndex, byte fill) {
        for (int i = fromIndex; i <= toIndex; i++) {
            array[i] = fill;
        }
    }
}
