package crypto;

/**
 * The accumulator is XORed with each 16-byte block and then multiplied by the key in GF(2^128).
 */
class GhashMac implements MacEngine {
    // Reduction constant for the bit-reflected multiply, stored encrypted
    private static final long POLY = new RoundCipher(-6313832121380998361L).encryptBlock(-6465858188705265903L);
    private long keyHi, keyLo;

    GhashMac(byte[] key) {
        keyHi = ByteUtils.readLong(key, 0);
        keyLo = ByteUtils.readLong(key, 8);
    }

    @Override
    public byte[] digest(byte[] input, int off, int len, byte[] dst) {
        // Empty input never multiplies, so the tag is sixteen zero bytes.
        try(GhashState state = new GhashState()) {
            // Absorb input: 16-byte blocks, then the remainder
            return state.absorb(input, off, len).finishInto(dst);
        }
    }

    @Override
    public int getBlockSize() {
        return 0x10; // 128 bits
    }

    @Override
    public void close() {
        keyHi = 0L;
        keyLo = 0L;
    }

    // GHASH accumulator, used for a single digest() call
    class GhashState implements CloseableResource {
        private long accHi, accLo;

        // Multiplies the accumulator by the key in GF(2^128), one bit per step
        private void multiplyKey() {
            // Accumulator bits are taken high first; V shifts right each step, and when its low
            // bit falls off, POLY is folded into the top, with carry -1 or 0.
            long vHi = keyHi, vLo = keyLo, x = accHi, cHi = 0, cLo = 0;
            for(int j = 0; j < 64; j++) {
                long f = x >> 63; // -1 if the top bit is set, else 0
                cHi ^= vHi & f;
                cLo ^= vLo & f;
                long carry = vLo << 63 >> 63;
                vLo = vLo >>> 1 | (vHi & 1) << 63;
                vHi = vHi >>> 1 ^ POLY & carry;
                x <<= 1;
            }
            // Then the bits of the low word; its last bit needs no shift of V
            x = accLo;
            for(int j = 64; j < 127; j++) {
                long f = x >> 63;
                cHi ^= vHi & f;
                cLo ^= vLo & f;
                long carry = vLo << 63 >> 63;
                vLo = vLo >>> 1 | (vHi & 1) << 63;
                vHi = vHi >>> 1 ^ POLY & carry;
                x <<= 1;
            }
            long f = x >> 63;
            accHi = vHi & f ^ cHi;
            accLo = vLo & f ^ cLo;
        }

        GhashState absorb(byte[] data, int pos, int len) {
            while(len >= 0x10) {
                accHi ^= ByteUtils.readLong(data, pos);
                accLo ^= ByteUtils.readLong(data, pos + 8);
                multiplyKey();
                len -= 16;
                pos += 16;
            }
            // Remaining bytes of a partial block
            if(len > 0) {
                accHi ^= ByteUtils.readLongBE(data, pos, len);
                pos += 8;
                len -= 8;
                accLo ^= ByteUtils.readLongBE(data, pos, len);
                multiplyKey();
            }
            return this;
        }

        void absorbWords(long h, long l) {
            accHi ^= h;
            accLo ^= l;
            multiplyKey();
        }

        byte[] writeBlock(byte[] tag, int off) {
            ByteUtils.writeLongBE(tag, off, accHi);
            ByteUtils.writeLongBE(tag, off + 8, accLo);
            return tag;
        }

        @Override
        public void close() {
            accHi = accLo = 0L;
        }

        byte[] finish() {
            return finishInto(null);
        }

        byte[] finishInto(byte[] tag) {
            // A null tag or one shorter than 16 bytes gets a new array; the tag always starts at
            // offset 0.
            return writeBlock((tag == null || tag.length < 0x10) ? new byte[0x10] : tag, 0);
        }
    }
}
