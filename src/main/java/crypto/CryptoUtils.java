/*
 * Builds ciphers and digests from a packed flags value, and runs one-shot block encryption and
 * decryption over whole arrays. It also derives keys with an inlined HMAC-SHA1 in the PBKDF2 block
 * layout and decodes XOR-chained byte and bit-packed strings. Each helper opens a cipher or worker
 * for the length of one call and closes it through try-with-resources, so no state is kept between
 * calls.
 */
package crypto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

public class CryptoUtils {

    /**
     * Decodes flags as three nibbles: bits 0-3 give the padding code, bits 4-7 the chaining mode
     * and bits 8-11 the algorithm, and the whole flags value still goes to forMode. Example: 0x014
     * gives padding 4, chaining 0x10 and algorithm 0, so a KeyedCipher stream is built with
     * Padding.forCode(4). Only the 0x500 branch reads entropy.
     */
    public static ExtendableDigest newCipher(int flags, byte[] key, EntropyInputStream entropy) {
        int padding = flags & 0xf;
        int chaining = flags & 0xf0;
        int algo = flags & 0xf00;
        switch (algo) {
            case 0: {
                Padding pad = null;
                switch (chaining) {
                    case 0:
                    case 0x10:
                    case 0x20:
                        // Chaining 0, 0x10 and 0x20 accept only padding codes 0, 1 and 4. Code 0
                        // leaves pad null.
                        if (padding == 1 || padding == 4)
                            pad = Padding.forCode(padding);
                        else if (padding != 0)
                            throw new UnsupportedOperationException();
                        break;
                    // Chaining 0x30 takes no padding, so pad stays null.
                    case 0x30:
                        if (padding != 0)
                            throw new UnsupportedOperationException();
                        break;
                    default:
                        throw new UnsupportedOperationException();
                }
                BlockCipher cipher = new KeyedCipher(key);
                // The success flag closes the cipher when forMode or newStream throws. Once a
                // stream has been returned, the cipher is left open.
                boolean success = false;
                try {
                    ExtendableDigest stream = cipher.forMode(flags).newStream(pad);
                    success = true;
                    return stream;
                } finally {
                    if (!success)
                        SecureWipe.closeQuietly(cipher);
                }
            }
            case 0x100:
            case 0x300:
            case 0x400: {
                // These three algorithms take no padding and only chaining 0, 0x10 or 0x20. The
                // engine comes straight from forMode, with no newStream step.
                if (padding != 0)
                    throw new UnsupportedOperationException();
                if (chaining != 0 && chaining != 0x10 && chaining != 0x20)
                    throw new UnsupportedOperationException();
                LongBlockCipher cipher;
                switch (algo) {
                    case 0x100:
                        cipher = new RoundCipher(key);
                        break;
                    case 0x300:
                        cipher = new XteaCipher(key);
                        break;
                    case 0x400:
                        cipher = new TwineCipher(key);
                        break;
                    default:
                        // This case cannot be reached, because the outer case admits only these
                        // three values. It lets the compiler treat cipher as definitely assigned.
                        throw new AssertionError();
                }
                boolean success = false;
                try {
                    ExtendableDigest engine = cipher.forMode(flags);
                    success = true;
                    return engine;
                } finally {
                    if (!success)
                        SecureWipe.closeQuietly(cipher);
                }
            }
            case 0x500:
                // && binds tighter than ||, so this rejects any chaining, and any padding other
                // than 0, 2 or 3. The next check demands entropy for a nonzero padding, while
                // padding 0 accepts a null entropy.
                if (chaining != 0 || padding != 0 && padding != 2 && padding != 3)
                    throw new UnsupportedOperationException();
                if (padding != 0 && entropy == null)
                    throw new IllegalArgumentException();
                return new RsaCipher(key).createSession(entropy, padding);
            case 0x600:
                // Algorithm 0x600 allows chaining 0 or 0x10 and padding 0 or 4. Padding.forCode is
                // called even for code 0.
                if (chaining != 0 && chaining != 0x10)
                    throw new UnsupportedOperationException();
                if (padding != 0 && padding != 4)
                    throw new UnsupportedOperationException();
                return new ByteBlockCipher(key).forMode(flags).newStream(Padding.forCode(padding));
            case 0x700:
            case 0x800:
            case 0x900: {
                // The digests take no padding. Chaining 0x40 selects the keyed form and requires a
                // non-null key, while chaining 0 ignores key.
                if (padding != 0 || chaining != 0 && chaining != 0x40)
                    throw new UnsupportedOperationException();
                if (chaining == 0x40)
                    Objects.requireNonNull(key);
                MacEngine digest;
                switch (algo) {
                    case 0x700:
                        digest = new SHA1Digest();
                        break;
                    case 0x800:
                        digest = new SHA256Digest();
                        break;
                    case 0x900:
                        digest = new Sha512Digest();
                        break;
                    default:
                        throw new AssertionError();
                }
                // Both the plain and the keyed engine go through wrap, so the caller always gets a
                // one-shot ExtendableDigest.
                return wrap(chaining == 0x40 ? new HmacEngine(digest, key) : digest);
            }
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Adapts a MacEngine to ExtendableDigest for single-shot use. digestWith and output both hash
     * the whole array at once into a fresh result. absorb accepts only null, so data cannot be fed
     * in pieces.
     */
    public static ExtendableDigest wrap(final MacEngine mac) {
        return new ExtendableDigest() {

            @Override
            public byte[] digestWith(byte[] data) {
                // A null destination makes digest allocate the result, and a null data throws
                // NullPointerException at data.length.
                return mac.digest(data, 0, data.length, null);
            }

            @Override
            public byte[] output(byte[] data) {
                return mac.digest(data, 0, data.length, null);
            }

            @Override
            public ExtendableDigest absorb(byte[] data) {
                // A null argument does nothing and returns this.
                if (data != null)
                    throw new UnsupportedOperationException();
                return this;
            }

            @Override
            public void close() {
                // Closing the wrapper also closes the wrapped engine.
                mac.close();
            }
        };
    }

    /**
     * Reads each 8-byte block with ByteUtils.readLong, passes it through encryptBlock and writes
     * it big-endian to dest at the same relative offset. Blocks are independent, so equal input
     * blocks give equal output. A fresh cipher is taken from the engine for each call and is
     * closed even if a block fails. Example: length 24 processes offsets 0, 8 and 16, while length
     * 20 throws BadParameterException before a cipher is made.
     */
    public static void encryptBlocks(LongBlockCipher.LongEngine engine, byte[] data, int position, int length, byte[] dest, int destPosition) {
        if ((length & 7) != 0)
            throw new BadParameterException();
        try (LongBlockCipher impl = engine.newCipher()) {
            for (int offset = 0; offset < length; offset += 8) {
                long r = ByteUtils.readLong(data, position + offset);
                r = impl.encryptBlock(r);
                ByteUtils.writeLongBE(dest, destPosition + offset, r);
            }
        }
    }

    /**
     * Decrypts the whole array with Padding.NONE.
     */
    public static byte[] decrypt(BlockCipher.Engine engine, byte[] data) {
        return decrypt(engine, data, Padding.NONE);
    }

    public static byte[] decrypt(BlockCipher.Engine engine, byte[] data, int offset, int length, Padding padding) {
        // A new worker is created for each call and closed afterwards, so nothing carries over
        // between calls.
        try (BlockCipher.BlockWorker worker = engine.newWorker(padding)) {
            byte[] r = worker.update(data, offset, length);
            return r;
        }
    }
    public static byte[] decrypt(BlockCipher.Engine engine, byte[] data, Padding padding) {
        return decrypt(engine, data, 0, data.length, padding);
    }

    /**
     * data must be a multiple of 8 bytes long. The result goes into a new array of the same length
     * and data is left as it was. An empty array gives an empty result.
     */
    public static byte[] encrypt(LongBlockCipher.LongEngine engine, byte[] data) {
        int length = data.length;
        if ((length & 7) != 0)
            throw new BadParameterException();
        byte[] r = new byte[length];
        encryptBlocks(engine, data, 0, length, r, 0);
        return r;
    }

    /**
     * Derives lenBits/8 bytes from passphrase and salt. Each 20-byte output block is the XOR of
     * cycles chained HMAC values, the first computed over salt followed by the block index as 4
     * big-endian bytes. Passphrases longer than 64 bytes are refused rather than hashed down. The
     * caller's salt is copied, not modified.
     */
    public static byte[] pbkdf2(byte[] passphrase, byte[] salt, int cycles, int lenBits) {
        if (passphrase.length > 64) // would need to hash if longer ; not permitted
            throw new IllegalArgumentException();
        if ((lenBits & 7) != 0)
            throw new InvalidKeyLengthException();

        // Example: lenBits 256 gives len 32, which takes two blocks: bytes 0-19 come from index 1,
        // and bytes 20-31 from the first 12 bytes of index 2.
        int len = lenBits >> 3; // in bytes for output
        salt = Arrays.copyOf(salt, salt.length + 4); // make room for index
        byte[] retVal = new byte[len];

        byte[] ipad = new byte[64];
        Arrays.fill(ipad, (byte) 0x36);
        // Each pad is the passphrase XORed into 64 bytes of a fill value, which forms the HMAC key
        // block for keys up to the 64-byte SHA-1 block size.
        ByteUtils.xorBytes(ipad, 0, passphrase.length, passphrase);

        byte[] opad = new byte[64];
        Arrays.fill(opad, (byte) 0x5c);
        ByteUtils.xorBytes(opad, 0, passphrase.length, passphrase);

        // HMAC-SHA1 with the SHA-1 compression inlined

        int h0 = SHA1Digest.roundConstant0;
        // h0 to h3 are the constants added in the four 20-round groups. m0Blocks below holds the
        // starting state that every SHA-1 run resets to.
        int h1 = SHA1Digest.roundConstant1;
        int h2 = SHA1Digest.roundConstant2;
        int h3 = SHA1Digest.roundConstant3;

        byte[] macKey = new byte[64 + Math.max(salt.length, 20)]; // pad followed by the message (salt or a 20-byte hmac)
        byte[] resBytes = new byte[20]; // 5 words x 4 bytes = 160 bits
        byte[][] macPads = new byte[][]{ipad, opad};
        int[] m0Blocks = new int[]{
                SHA1Digest.initialH0,
                SHA1Digest.initialH1,
                SHA1Digest.initialH2,
                SHA1Digest.initialH3,
                SHA1Digest.initialH4,
        };
        // m1Blocks is the running SHA-1 state and data the 80-word message schedule. Both are
        // reused for every hash in the loop.
        int[] m1Blocks = new int[5];
        int[] data = new int[80];

        // index counts output blocks from 1 and is written big-endian into the 4 bytes reserved at
        // the end of salt.
        for (int i = 0, index = 1; i < len; i += 20, index++) {
            salt[salt.length - 4] = (byte) (index >> 24);
            salt[salt.length - 3] = (byte) (index >> 16);
            salt[salt.length - 2] = (byte) (index >> 8);
            salt[salt.length - 1] = (byte) index;
            // hmac starts as the salt-plus-index message. After the first pass it is resBytes, the
            // previous HMAC output, for the outer pass and for every later cycle.
            byte[] hmac = salt;
            // hmacStop trims the last block, so only len - i bytes of it reach retVal when fewer
            // than 20 remain.
            int hmacLen, hmacStop = Math.min(i + 20, len);
            // With cycles at 0 this loop never runs, and retVal stays all zero.
            for (int j = 0; j < cycles; j++) {
                for (int m = 0; m < 2; m++) { // calculate hmac: inner pass with ipad, outer pass with opad
                    byte[] macPad = macPads[m];
                    // SHA-1 over pad || hmac
                    hmacLen = hmac.length;
                    // The 64-byte pad and the message are laid end to end in macKey, so the pad
                    // block is hashed first. Copying hmac out here lets this pass overwrite
                    // resBytes even when hmac is resBytes.
                    System.arraycopy(macPad, 0, macKey, 0, 64);
                    System.arraycopy(hmac, 0, macKey, 64, hmacLen);
                    System.arraycopy(m0Blocks, 0, m1Blocks, 0, 5);
                    // blocks counts the 64-byte SHA-1 blocks needed for the pad, the message, the
                    // 0x80 marker and the 8-byte length. Example: a 20-byte message gives (92 >>
                    // 6) + 1 = 2 blocks, offset0 = 32 words, hmacLen 84, offsetLen 21 and
                    // offsetBit 672.
                    int blocks = (hmacLen + 64 + 8 >> 6) + 1;
                    int offset0 = blocks << 4;
                    hmacLen += 64;
                    int offsetLen = hmacLen >> 2;
                    int offsetBit = hmacLen << 3;
                    for (int offset = 0; offset < offset0; offset += 16) {
                        for (int k = 0; k < 16; k++) {
                            // The last word holds the bit length. Words past the message and
                            // marker get a lenRem of zero or less, match no case and stay zero,
                            // which also keeps the upper half of the 64-bit length field zero.
                            if (offset + k == offset0 - 1) {
                                data[k] = offsetBit;
                                continue;
                            }
                            int lenRem, offset16 = ((offset + k) << 2), last = 0;
                            if (offset + k == offsetLen) {
                                // The 0x80 marker goes in the byte just after the message, inside
                                // word offsetLen. Example: hmacLen 84 gives ~84 & 3 = 3, a shift
                                // of 24 and the top byte of word 21. hmacLen 86 gives a shift of
                                // 8, just after the two message bytes in that word.
                                last = 0x80 << ((~hmacLen & 3) << 3);
                            }
                            // Packs up to four message bytes big-endian into the word, ORed with
                            // any marker set above.
                            switch (lenRem = Math.min(hmacLen - offset16, 4)) {
                                case 1:
                                    last |= (macKey[offset16 + 0] & 0xff) << 24;
                                    break;
                                case 2:
                                    last |= (macKey[offset16 + 1] & 0xff) << 16;
                                    last |= (macKey[offset16 + 0] & 0xff) << 24;
                                    break;
                                case 3:
                                    last |= (macKey[offset16 + 2] & 0xff) << 8;
                                    last |= (macKey[offset16 + 1] & 0xff) << 16;
                                    last |= (macKey[offset16 + 0] & 0xff) << 24;
                                    break;
                                case 4:
                                    last |= (macKey[offset16 + 3] & 0xff) << 0;
                                    last |= (macKey[offset16 + 2] & 0xff) << 8;
                                    last |= (macKey[offset16 + 1] & 0xff) << 16;
                                    last |= (macKey[offset16 + 0] & 0xff) << 24;
                                    break;
                            }
                            data[k] = last;
                        }
                        // Expands the 16 block words to 80 with the SHA-1 one-bit left rotation.
                        for (int k = 16; k < 80; k++) {
                            int l = data[k - 3] ^ data[k - 8] ^ data[k - 14] ^ data[k - 16];
                            data[k] = (l << 1) | (l >>> 31);
                        }
                        {
                            int A = m1Blocks[0];
                            int B = m1Blocks[1];
                            int C = m1Blocks[2];
                            int D = m1Blocks[3];
                            int E = m1Blocks[4];
                            {
                                int k = 0;
                                // The four 20-round groups use Ch, parity, Maj and parity in turn,
                                // each adding its own constant h0 to h3.
                                for (; k < 20; k++) {
                                    int a = (A << 5) | (A >>> 27);
                                    int b = (B & C) | (~B & D);
                                    int c = (B << 30) | (B >>> 2);
                                    int temp = a + b + E + data[k] + h0;
                                    E = D;
                                    D = C;
                                    C = c;
                                    B = A;
                                    A = temp;
                                }
                                for (; k < 40; k++) {
                                    int a = (A << 5) | (A >>> 27);
                                    int b = (B ^ C ^ D);
                                    int c = (B << 30) | (B >>> 2);
                                    int temp = a + b + E + data[k] + h1;
                                    E = D;
                                    D = C;
                                    C = c;
                                    B = A;
                                    A = temp;
                                }
                                for (; k < 60; k++) {
                                    int a = (A << 5) | (A >>> 27);
                                    int b = (B & C) | (B & D) | (C & D);
                                    int c = (B << 30) | (B >>> 2);
                                    int temp = a + b + E + data[k] + h2;
                                    E = D;
                                    D = C;
                                    C = c;
                                    B = A;
                                    A = temp;
                                }
                                for (; k < 80; k++) {
                                    int a = (A << 5) | (A >>> 27);
                                    int b = (B ^ C ^ D);
                                    int c = (B << 30) | (B >>> 2);
                                    int temp = a + b + E + data[k] + h3;
                                    E = D;
                                    D = C;
                                    C = c;
                                    B = A;
                                    A = temp;
                                }
                            }
                            // Adding the block result into the state chains the blocks of one
                            // hash. The state was reset from m0Blocks before the first block.
                            m1Blocks[0] += A;
                            m1Blocks[1] += B;
                            m1Blocks[2] += C;
                            m1Blocks[3] += D;
                            m1Blocks[4] += E;
                        }
                    }
                    // Writes the 5-word state big-endian into resBytes, which becomes the message
                    // for the next pass.
                    for (int k = 0, n = 0; k < 5; k++) {
                        int l = m1Blocks[k];
                        resBytes[n++] = (byte) (l >> 24);
                        resBytes[n++] = (byte) (l >> 16);
                        resBytes[n++] = (byte) (l >> 8);
                        resBytes[n++] = (byte) l;
                    }
                    hmac = resBytes;
                }
                // The first cycle's HMAC sets up the output block, and each later one is XORed
                // into it.
                if (j == 0) {
                    System.arraycopy(hmac, 0, retVal, i, hmacStop - i);
                } else {
                    for (int k = 0, l = hmacStop - i; k < l; k++) {
                        retVal[i + k] ^= hmac[k];
                    }
                }
            }
        }

        // wiping intermediate state
        SecureWipe.wipe(salt);
        SecureWipe.wipe(salt);
        SecureWipe.wipe(ipad);
        SecureWipe.wipe(opad);
        SecureWipe.wipe(resBytes);
        SecureWipe.wipe(m1Blocks);
        SecureWipe.wipe(data);
        // retVal is the only buffer handed back, and the caller owns the derived key bytes in it.
        return retVal;
    }

    /**
     * The inverse of encryptBlocks: the same block layout, with decryptBlock applied to each
     * 8-byte block.
     */
    public static void decryptBlocks(LongBlockCipher.LongEngine engine, byte[] data, int position, int length, byte[] dest, int destPosition) {
        if ((length & 7) != 0)
            throw new BadParameterException();
        try (LongBlockCipher impl = engine.newCipher()) {
            for (int offset = 0; offset < length; offset += 8) {
                long r = ByteUtils.readLong(data, position + offset);
                r = impl.decryptBlock(r);
                ByteUtils.writeLongBE(dest, destPosition + offset, r);
            }
        }
    }

    /**
     * Encrypts the whole array with Padding.NONE.
     */
    public static byte[] encrypt(BlockCipher.Engine engine, byte[] data) {
        return encrypt(engine, data, Padding.NONE);
    }

    /**
     * finish seals, update (in decrypt) opens.
     */
    public static byte[] encrypt(BlockCipher.Engine engine, byte[] data, int offset, int length, Padding padding) {
        try (BlockCipher.BlockWorker worker = engine.newWorker(padding)) {
            byte[] r = worker.finish(data, offset, length);
            return r;
        }
    }

    public static byte[] encrypt(BlockCipher.Engine engine, byte[] data, Padding padding) {
        return encrypt(engine, data, 0, data.length, padding);
    }

    /**
     * The LongEngine counterpart of encrypt: length must be a multiple of 8, and the result is a
     * new array of the same size.
     */
    public static byte[] decrypt(LongBlockCipher.LongEngine engine, byte[] data) {
        int length = data.length;
        if ((length & 7) != 0)
            throw new BadParameterException();
        byte[] r = new byte[length];
        decryptBlocks(engine, data, 0, length, r, 0);
        return r;
    }

    public static class StringDecoder {

        /**
         * Each output byte is the XOR of two neighbouring input bytes, so the first byte seeds the
         * chain and the output is one byte shorter. Example: {5, 7, 2} gives {5^7, 7^2} = {2, 5}.
         * An empty array makes the size -1 and throws NegativeArraySizeException.
         */
        public static byte[] xorDecode(byte[] data) {
            byte[] retVal = new byte[data.length - 1];
            for (int l = data.length, k = 1, i = data[0] & 0xff; k < l; k++) {
                int j = data[k] & 0xff;
                retVal[k - 1] = (byte) (i ^ j);
                i = j;
            }
            return retVal;
        }

        /**
         * Empty input holds no string and gives "".
         */
        public static String decodeText(byte[] data) {
            return data.length == 0 ? "" : new BitStringReader(data).readString();
        }

        /**
         * Reads from a bit stream that starts with a 7-bit seed. Each string then has a length
         * from readExpGolomb(2) and that many 7-bit codes, each XORed with the code before it.
         * last carries the chain across readBytes calls, so strings must be read in stream order.
         */
        public static class BitStringReader {
            private final BitReader reader;
            private int last;

            public BitStringReader(byte[] data) {
                reader = new BitReader(data);
                // The seed is read once, before any length.
                last = reader.readBits(7);
            }

            public byte[] readBytes() {
                BitReader reader = this.reader;
                int last = this.last;
                byte[] dest = new byte[reader.readExpGolomb(2)];
                for (int i = 0, l = dest.length; i < l; i++) {
                    int j = reader.readBits(7);
                    dest[i] = (byte) (last ^ j);
                    last = j;
                }
                this.last = last;
                return dest;
            }

            public String readString() {
                byte[] bytes = readBytes();
                // Both XOR operands are 7-bit, so every decoded byte is below 128 and US-ASCII
                // maps each one to a character.
                return new String(bytes, StandardCharsets.US_ASCII);
            }

        }

    }


}
