package crypto;

public class TeaBlockDecoder {
    // Multiplicative inverses in GF(2^8), eight bytes per long
    private static final long[] BIT_TABLE = new long[32];

    /**
     * Length is data.length / 8, but only (data.length - 17) / 8 words are filled and the rest
     * stay zero. Example: 40 bytes give 5 words, 2 of them decoded.
     */
    final long[] blocks;

    static {
        // Powers of 3 in GF(2^8); entry 0 is left at zero
        byte[] permTable = new byte[0x100];
        for(int i = 0, m = 1; i < 0x100; ++i) {
            int r = m >> 7 & 1;
            r |= r << 1;
            r |= r << 3;
            permTable[i] = (byte)(i == 0 ? 0 : (m ^= m << 1 ^ r));
        }
        // ~i & 0xFF is 255 - i, and 3^i times 3^(255 - i) is 1, so entry j receives its inverse,
        // eight entries per long at bits 8 * (j & 7).
        for(int i = 1; i < 0x100; ++i) {
            int j = permTable[~i & 0xFF] & 0xFF;
            BIT_TABLE[j >> 3] |= (long)(permTable[i] & 0xFF) << ((j & 7) << 3);
        }
        // The loop leaves entry 1 unset and, at i = 255, puts 1 into entry 0; these lines make 0
        // map to 0 and 1 map to 1.
        BIT_TABLE[0] &= ~0xFFFFL;
        BIT_TABLE[0] |= 1 << 8;
        SecureWipe.wipe(permTable);
    }

    /**
     * Byte 0 is never read; bytes 1 to 16 give four big-endian key ints, and blocks start at byte
     * 17. Shorter input leaves the missing key ints zero.
     */
    TeaBlockDecoder(byte[] data) {
        int len = data.length;
        int longCount = len >> 3;
        long[] result = new long[longCount];

        if(longCount > 0) {
            // XTEA key (128 bits) — wiped after use
            final int[] key = new int[4];
            // XTEA round keys
            final int[] K = new int[0x40];
            try {
                // Up to four key ints are read from the bytes after the first one
                int pos = 1, limit, byteCount = 1, keyLen = 0, keyInt = 0;
                while(keyLen < 4 && pos < len) {
                    keyInt <<= 8;
                    keyInt |= data[pos++] & 0xFF;
                    if((byteCount++ & 3) == 0) {
                        key[keyLen++] = keyInt;
                    }
                }

                // acc starts at 0xC6EF3720, which is 32 times 0x9E3779B9 mod 2^32, and adding
                // 0x61C88647 subtracts 0x9E3779B9. Even keys use bits 11-12 of the sum before the
                // step, odd keys bits 0-1 after it.
                for(int idx = 0, acc = 0xC6EF3720; idx < 0x40; ) {
                    K[idx++] = key[acc >> 11 & 3] + acc;
                    acc += 0x61C88647;
                    K[idx++] = key[acc & 3] + acc;
                }

                // XTEA decryption of the remaining whole 8-byte blocks
                for(int outPos = 0; (limit = Math.min(8, len - pos)) >= 8; ) {
                    long block = 0;
                    while(limit-- > 0) {
                        block <<= 8;
                        block |= data[pos++] & 0xFF;
                    }

                    int a = (int)(block >> 0x20);
                    int b = (int)block;
                    for(int ki = 0; ki < 0x40; ki++) {
                        // + binds tighter than ^, so each line is ((x << 4 ^ x >>> 5) + x) ^ K; ki
                        // steps twice per pass.
                        b -= (a << 4 ^ a >>> 5) + a ^ K[ki++];
                        a -= (b << 4 ^ b >>> 5) + b ^ K[ki];
                    }
                    result[outPos++] = (long)a << 32 | b & 0xFFFFFFFFL;
                }
            } finally {
                SecureWipe.wipe(K);
                SecureWipe.wipe(key);
            }
        }
        blocks = result;
    }

    /**
     * Runs the program held in {@link #blocks} over the 256 bits in {@code bits}.
     * The program is read as a bit stream of 3-bit opcodes, each followed by its operand:
     * 1 flips and 4 clears a run of bits, 3 XORs a run of bits into another place,
     * 5 replaces a byte by its GF(2^8) inverse and 6 selects the source and destination halves.
     * Any other opcode ends the run when at most seven words are left unread;
     * otherwise it sets the result to 1 and its operand bits are skipped.
     */
    public int permuteBits(long[] bits) {
        if(bits.length != 4) {
            throw new IllegalArgumentException();
        }
        final long[] pData = blocks;
        // Nesting is at most two deep, 70 or 80 waiting on 40 and 40 waiting on 30, so three slots
        // suffice.
        int[] st = new int[3]; // states to return to
        int pDataLen = pData.length;
        long bitAcc = 0;    // bit reader: accumulator for non-aligned reads
        long bitBuf = 0;    // bit reader: current word from data
        int value = 0;      // bit count to read, then the value read
        int pDataPos = 0;
        int state = 60;
        int bitsLeft = 0;   // bit reader: bits remaining in bitBuf
        int bitAccLen = 0;  // bit reader: bits in bitAcc
        int sp = 0;
        int op = 0;
        int result = 0;
        int dstBase = 0;
        int srcBase = 0;

        // States that end in break resume at the state popped from st; states that continue jump
        // directly.
        loop:
        while(true) {
            switch(state) {
                case 30:
                    // Move bits from the data words into the accumulator
                    if(bitsLeft == 0) {
                        if(pDataPos == pDataLen) {
                            break loop;
                        }
                        bitBuf = pData[pDataPos++];
                        bitsLeft = 64;
                    }
                    // An empty accumulator takes the word whole, since a 64-bit take would shift
                    // by 64, which Java treats as a shift by 0.
                    if(bitAccLen == 0) {
                        bitAccLen = bitsLeft;
                        bitAcc = bitBuf;
                        bitsLeft = 0;
                    }
                    else {
                        int take = Math.min(64 - bitAccLen, bitsLeft);
                        bitsLeft -= take;
                        bitAccLen += take;
                        bitAcc = ~(-1L << take) & bitBuf >> bitsLeft | bitAcc << take;
                    }
                    break;
                case 40:
                    // Read 'value' bits from the accumulator
                    if(value > bitAccLen) {
                        st[sp++] = 40;
                        state = 30;
                        continue;
                    }
                    bitAccLen -= value;
                    if(bitAccLen < 0) {
                        break loop;
                    }
                    // The oldest valid bits come first. Example: bitAccLen 10 and value 3 leave 7
                    // and return bits 7 to 9.
                    value = (int)(~(-1L << value) & bitAcc >> bitAccLen);
                    break;
                case 60:
                    // Read the next opcode
                    st[sp++] = 70;
                    value = 3;
                    state = 40;
                    continue;
                case 70: {
                    // Operand size of the opcode just read
                    int operandBits;
                    switch(value) {
                        case 1:
                        case 4:
                            operandBits = 10;
                            break;
                        case 3:
                            operandBits = 17;
                            break;
                        case 5:
                            operandBits = 7;
                            break;
                        case 6:
                            operandBits = 2;
                            break;
                        default:
                            // pDataPos counts loaded words, not used bits: with 10 words this ends
                            // the run once 3 are loaded, and with 7 or fewer it always does.
                            if(pDataPos >= pDataLen - 7) {
                                break loop;
                            }
                            // Opcode 0 reads nothing and falls through with op 0, which does
                            // nothing.
                            operandBits = value;
                            result = 1;
                    }
                    if(operandBits > 0) {
                        st[sp++] = 80;
                        op = value;
                        value = operandBits;
                        state = 40;
                        continue;
                    }
                    op = value;
                    value = operandBits;
                }
                // fall through
                case 80:
                    // Run the opcode on its operand
                    switch(op) {
                        case 1:
                        case 4: {
                            // Bits 0-2 hold count - 1 and bits 3-9 the offset from dstBase. Run
                            // bits past bit 63 are dropped: offset 62 with count 8 changes only
                            // bits 62 and 63.
                            int count = (value & 7) + 1;
                            int pos = dstBase + (value >> 3 & 0x7F);
                            int word = pos >> 6;
                            long mask = ~(-1L << count) << (pos & 0x3F);
                            bits[word] = op == 1 ? bits[word] ^ mask : bits[word] & ~mask;
                            break;
                        }
                        case 3: {
                            // Bits 10-16 give the source offset, 3-9 the destination and 0-2 count
                            // - 1; + binds tighter than <<.
                            int from = srcBase + (value >> 10 & 0x7F);
                            long chunk = bits[from >> 6] >> (from & 0x3F) & ~(-1L << (value & 7) + 1);
                            int to = dstBase + (value >> 3 & 0x7F);
                            bits[to >> 6] ^= chunk << (to & 0x3F);
                            break;
                        }
                        case 5: {
                            int pos = value + dstBase;
                            int word = pos >> 6;
                            int shift = pos & 0x3F;
                            int b = (int)(bits[word] >> shift) & 0xFF;
                            long inverse = BIT_TABLE[b >> 3] >> ((b & 7) << 3) & 0xFFL;
                            bits[word] = bits[word] & ~(255L << shift) | inverse << shift;
                            break;
                        }
                        case 6:
                            srcBase = (value & 1) != 0 ? 128 : 0;
                            dstBase = (value & 2) != 0 ? 128 : 0;
                            break;
                        default:
                            break;
                    }
                    state = 60;
                    continue;
                default:
                    break;
            }
            if(sp == 0) {
                break;
            }
            state = st[--sp];
        }
        SecureWipe.wipe(st);
        return result;
    }
}
