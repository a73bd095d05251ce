/*
 * Wraps one RSA key, parsed from DER at construction, behind raw, PKCS#1 v1.5 and OAEP Crypters.
 * The parser walks the encoding once and hands the integers to one of two engines: a plain
 * modulus/exponent engine, or a CRT engine built from p, q, dp, dq and qInv. Both engines compute
 * a modular power over big-endian int arrays. Each Crypter converts a byte block to ints, runs the
 * engine and converts the result back. Every Crypter reuses its scratch arrays across calls
 * without locking and wipes them in finally. close clears the key arrays that all Crypters and
 * sessions of the instance share.
 */
package crypto;

import java.util.Arrays;

/** RSA 密码模块。 */
public class RsaCipher implements CloseableResource {
    /**
     * Numbers are big-endian int arrays with the most significant word at index 0, the order that
     * fillInts and toBytes produce and read.
     */
    private interface KeyEngine {
        /** 模数的字节长度。 */
        int byteLength ();
        /** 对输入做模幂运算。 */
        int[] process (int[] src);
        /** 获取模式（1 为公钥，2 为私钥）。 */
        int mode ();
        /** 清剿密钥内容。 */
        void clear ();
    }

    /**
     * Holds a modulus and one exponent, so it serves either as a public key or as a non-CRT
     * private key.
     */
    private static class SimplePrivateKey implements KeyEngine {
        final int mode;
        final int[] modulus;
        final int[] exponent;

        SimplePrivateKey (int mode, int[] modulus, int[] exponent) {
            if (mode == 0) {
                // Mode 0 guesses from size. An exponent shorter than the modulus in ints, such as
                // 65537 in one int against a 64-int modulus, is taken as public (1); otherwise the
                // key is taken as private (2).
                mode = exponent.length < modulus.length ? 1 : 2;
            }
            this.mode = mode;
            this.modulus = modulus;
            this.exponent = exponent;
        }

        @Override
        public int byteLength () {
            // Each int holds four bytes, so a 64-int modulus reports 256 bytes.
            return modulus.length << 2;
        }
        @Override
        public int[] process (int[] input) {
            return BigIntMath.modPow(input, exponent, modulus);
        }
        @Override
        public int mode () {
            return mode;
        }
        @Override
        public void clear () {
            SecureWipe.wipe(modulus);
            SecureWipe.wipe(exponent);
        }
    }

    /** CRT 形式的 RSA 私钥。 */
    private static class CrtPrivateKey implements KeyEngine {
        /**
         * p and q have equal int length, which parseCrt enforces. dp, dq and qinv are brought to
         * that same length by toIntsStrict.
         */
        final int[] p, q;
        final int[] dp, dq, qinv;

        CrtPrivateKey (int[] p, int[] q, int[] dp, int[] dq, int[] qinv) {
            this.p = p;
            this.q = q;
            this.dp = dp;
            this.dq = dq;
            this.qinv = qinv;
        }

        @Override
        public int byteLength () {
            // The modulus size is taken as the sum of the prime sizes, so two 32-int primes give
            // 256 bytes.
            return (p.length + q.length) << 2;
        }
        @Override
        public int[] process (int[] input) {
            // base is the int count of one prime: byteLength counts the bytes of both primes, and
            // >> 3 halves it and divides by four. For example, 256 bytes gives 32.
            int base = byteLength() >> 3;
            int[] mp = BigIntMath.modPow(input, dp, p);
            int[] mq = BigIntMath.modPow(input, dq, q);
            // 保证不对负数取模。
            boolean needAdd;
            // subtractAtWithBorrow leaves mp − mq in mp. On a borrow, p is added. If that addition
            // does not carry out, the value is negated and needAdd remembers it, so the sign can
            // be restored after reduction.
            if (needAdd = (BigIntMath.subtractAtWithBorrow(mp, 0, mq, base) != 0)) {
                needAdd = (BigIntMath.addArrays(mp, 0, p, base) == 0);
                if (needAdd) {
                    BigIntMath.negateMagnitude(mp, 0, base);
                }
            }
            // 计算 h = qInv·(mp − mq) mod p。
            int[] v = BigIntMath.multiplyMagnitude(mp, base, qinv, base, null);
            BigIntMath.divideInPlace(v, p, base);
            System.arraycopy(v, base, mp, 0, base);
            // If the difference was negated, negating h and adding p brings it back into the range
            // 0..p.
            if (needAdd) {
                BigIntMath.negateMagnitude(mp, 0, base);
                BigIntMath.addArrays(mp, 0, p, base);
            }
            // v is cleared and reused as the output for h·q. mq is then added, giving mq + h·q,
            // the recombined result.
            Arrays.fill(v, 0);
            BigIntMath.multiplyMagnitude(mp, base, q, base, v);
            int[] result = BigIntMath.addMagnitude(v, mq);
            // addMagnitude may return v itself or a new array, so v is wiped only when it is not
            // the result.
            if (result != v) {
                SecureWipe.wipe(v);
            }
            SecureWipe.wipe(mp);
            SecureWipe.wipe(mq);
            return result;
        }
        @Override
        public int mode () {
            // A CRT key only ever works as a private key.
            return 2;
        }
        @Override
        public void clear () {
            SecureWipe.wipe(p);
            SecureWipe.wipe(q);
            SecureWipe.wipe(dp);
            SecureWipe.wipe(dq);
            SecureWipe.wipe(qinv);
        }
    }

    /** 密钥解析器：解析 DER 编码的密钥，并交由子类构建结果。 */
    private static abstract class KeyParser<K> {
        /**
         * 解析 DER 编码的 RSA 密钥：支持 X.509 公钥、PKCS#1 公钥或私钥，以及 PKCS#8 封装的私钥。
         * @param mode 0 为自动，1 只取模数与公钥指数，2 要求私钥
         * @throws IllegalBlockException 密钥无法通过格式校验
         */
        K parse (int mode, byte[] pkcs1) {
            // A mode outside 0..2 is treated as a caller error rather than a format error.
            if (mode < 0 || mode > 2) {
                throw new IllegalStateException();
            }
            // Running past the end of the input raises the same IllegalBlockException as a
            // malformed key.
            VarintBuffer buf = new VarintBuffer(pkcs1) {
                        @Override protected void throwTruncated () {
                            throw new IllegalBlockException();
                        }
                    };
            // 外层 SEQUENCE 头
            buf.expectTag(0x30);
            // The byte after the outer SEQUENCE header picks the layout. Another SEQUENCE means
            // X.509, an INTEGER means PKCS#1 or PKCS#8, and anything else is rejected.
            switch (buf.readOrEof()) {
                default: {
                    throw new IllegalBlockException();
                }
                // X.509 公钥：算法标识与 BIT STRING
                case 0x30: {
                    if (mode == 2) {
                        // 要求私钥
                        throw new IllegalBlockException();
                    }
                    // Steps back onto the algorithm SEQUENCE tag for checkTag. The BIT STRING must
                    // then span the rest of the input and begin with a zero unused-bits byte.
                    buf.position--;
                    buf.checkTag(0x30);
                    if (buf.expectTag(0x03) != buf.buffer.length - buf.position || buf.readByte() != 0x00) {
                        throw new IllegalBlockException();
                    }
                    buf.expectTag(0x30);
                    // Java evaluates arguments left to right, so the first INTEGER is the modulus
                    // and the second is the exponent.
                    return parsePair(1, buf.readBytes(buf.expectTag(0x02)), buf.readBytes(buf.expectTag(0x02)));
                }
                // 以 INTEGER 起始：PKCS#1 或 PKCS#8
                case 0x02: {
                    // start marks the first INTEGER tag so that a PKCS#1 public key can be reread
                    // from its modulus.
                    int start = buf.position - 1;
                    int versionLength = buf.readVarint32();
                    boolean zero = false;
                    // Only integers of up to four bytes are read as a number to test for version
                    // 0. Longer ones, such as a modulus, are skipped and count as nonzero.
                    if (versionLength <= 4) {
                        zero = (buf.readFixedInt(versionLength) == 0);
                    } else {
                        buf.position += versionLength;
                    }
                    // An INTEGER next means PKCS#1: public if the first integer was nonzero,
                    // private if it was version 0. A SEQUENCE next means a PKCS#8 algorithm
                    // identifier.
                    switch (buf.readOrEof()) {
                        case 0x02: {
                            if (!zero) {
                                // 首个整数不是版本号 0：PKCS#1 公钥
                                if (mode == 2) {
                                    throw new IllegalBlockException();
                                }
                                // Rewinds to the modulus and forces mode 1, so the shared tail
                                // reads the modulus and the exponent.
                                buf.position = start;
                                mode = 1;
                            } else {
                                // PKCS#1 私钥
                                buf.position--;
                            }
                            break;
                        }
                        case 0x30: {
                            // PKCS#8：跳过算法标识，进入 OCTET STRING 中的私钥
                            buf.skipField();
                            // The OCTET STRING must reach exactly to the end of the input, and the
                            // inner key must be a SEQUENCE with version 0.
                            if (buf.expectTag(0x04) != buf.buffer.length - buf.position) {
                                throw new IllegalBlockException();
                            }
                            buf.expectTag(0x30);
                            int innerVersionLength = buf.expectTag(0x02);
                            if (innerVersionLength > 4 || buf.readFixedInt(innerVersionLength) != 0) {
                                throw new IllegalBlockException();
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
            }
            // Mode 1 reads the next two INTEGERs, so a private key asked for in mode 1 yields only
            // its modulus and public exponent. Otherwise three checkTag calls step over the
            // modulus and both exponents, and p, q, dp, dq and qInv follow in that order.
            if (mode == 1) {
                return parsePair(mode, buf.readBytes(buf.expectTag(0x02)), buf.readBytes(buf.expectTag(0x02)));
            } else {
                buf.checkTag(0x02);
                buf.checkTag(0x02);
                buf.checkTag(0x02);
                return parseCrt(buf.readBytes(buf.expectTag(0x02)), buf.readBytes(buf.expectTag(0x02)), buf.readBytes(buf.expectTag(0x02)), buf.readBytes(buf.expectTag(0x02)), buf.readBytes(buf.expectTag(0x02)));
            }
        }
        /** @throws IllegalBlockException 密钥无法通过格式校验 */
        abstract K parsePair (int mode, byte[] m, byte[] e);
        /** @throws IllegalBlockException 密钥无法通过格式校验 */
        abstract K parseCrt (byte[] p, byte[] q, byte[] dp, byte[] dq, byte[] qInv);
    }

    /**
     * Set once from the parsed key and shared by every Crypter and session made from this
     * instance.
     */
    private final KeyEngine engine;

    public RsaCipher (byte[] pkcs1) {
        this(0, pkcs1);
    }

    public RsaCipher (int mode, byte[] pkcs1) {
        // Parsing errors propagate out of the constructor.
        engine = buildKey.parse(mode, pkcs1);
    }

    /**
     * 空标签的哈希值，用作 OAEP 的标签哈希。
     * @see #createOaepCipher(EntropyInputStream)
     */
    private static final byte[] HEADER_CACHEHASH = SHA256Digest.hashOf(new byte[0]);
    /** 最短密钥长度提示。<p>该数值应当是两个缓存哈希码长度，再加上标识字节与分隔字节。</p> */
    private static final int OAEP_KEY_LENGTH_HINT = (HEADER_CACHEHASH.length << 1) + 2;

    /** 公钥编码中位于 BIT STRING 之前的前缀。 */
    private static final byte[] DER_PREFIX = CryptoUtils.StringDecoder.xorDecode(new byte[] {
            0x68, 0x58, 0x55, 0x53, 0x5A, 0x70, (byte) 0xF6, (byte) 0xBE, 0x38, (byte) 0xCF, (byte) 0xC2, (byte) 0xC3, (byte) 0xC2, (byte) 0xC3, (byte) 0xC6, (byte) 0xC6,
    });

    /** 计算 TLV 编码长度。 */
    private static int tlvLength (int length) {
        // One tag byte, the length field and the content. encodePair sizes its buffer with this,
        // so varintSize64 must match what writeVarint32 writes.
        return 1 + VarintBuffer.varintSize64(length) + length;
    }
    /** 计算多段 TLV 编码的总长度。 */
    private static int sumTlvLength (byte[]... fields) {
        int sum = 0;
        for (byte[] f : fields) {
            sum += 1 + VarintBuffer.varintSize64(f.length) + f.length;
        }
        return sum;
    }
    /** 将公钥二元组编码为 X509 格式。 */
    public static byte[] encodePair (byte[] m, byte[] e) {
        // Sizes are computed from the inside out: the two INTEGERs, then the inner SEQUENCE plus
        // one unused-bits byte for the BIT STRING, then the prefix plus the BIT STRING for the
        // outer SEQUENCE. The array is sized to the outer TLV exactly.
        int contentLen = sumTlvLength(m, e),
                bsStringLen = tlvLength(contentLen) + 1,
                totalLen = DER_PREFIX.length + tlvLength(bsStringLen);
        VarintBuffer buf = new VarintBuffer(new byte[tlvLength(totalLen)]);
        buf.writeRawByte(0x30);
        buf.writeVarint32(totalLen);
        buf.writeRaw(DER_PREFIX);
        buf.writeRawByte(0x03);
        buf.writeVarint32(bsStringLen);
        buf.writeByte(0);
        buf.writeRawByte(0x30);
        buf.writeVarint32(contentLen);
        buf.writeBytesField(0x02, m);
        buf.writeBytesField(0x02, e);
        // Returns the whole backing array, which parse reads back through its X.509 branch.
        return buf.buffer;
    }
    /** 将整数入口基于大端序转换为字节组。 */
    private static byte[] toBytes (int[] ent, byte[] cache) {
        // Without a cache, the output takes 4 bytes per int. With a cache, the cache length
        // decides: the last int fills the lowest bytes and any surplus high bytes become zero. For
        // example, {0x01020304} into a 6-byte cache gives 00 00 01 02 03 04. A shorter cache drops
        // the high bytes.
        int l, r = (l = (cache == null) ? ent.length << 2 : cache.length) - 1;
        cache = (cache == null) ? new byte[l] : cache;
        r = ent.length - 1;
        for (int i = 0, j; i < l; i++) {
            j = r - (i >> 2);
            cache[l - i - 1] = (j < 0) ? (byte) 0 : (byte) (ent[j] >> ((i & 3) << 3));
        }
        return cache;
    }
    /** 以大端序将字节数组转换为整数数组：要求超出长度的高位字节均为零。 */
    private static int[] toIntsStrict (byte[] data, int ints) {
        // The second argument is a byte count. Any nonzero byte ahead of the last that many bytes
        // rejects the value, so with 128 a 129-byte input may only carry a leading zero.
        for (int i = 0, l = data.length - ints; i < l; i++) {
            if (data[i] != 0) {
                throw new InvalidKeyLengthException();
            }
        }
        // The result has (n+3)/4 ints, and fillInts keeps only the low-order bytes.
        return fillInts(data, new int[ints + 3 >> 2]);
    }
    /** 以大端序将字节数组的一段转换为整数数组。 */
    private static int[] toIntsRange (byte[] bytes, int offset, int length) {
        // The first int takes the leftover length mod 4 bytes, so the last int is always full. For
        // example, bytes 01..05 give {0x01, 0x02030405}.
        int[] ints = new int[length + 3 >> 2];
        for (int i = 0, j = (length - 1 & 3) << 3; i < ints.length; j = 24, i++) {
            for (; j >= 0; j -= 8, offset++) {
                ints[i] |= (bytes[offset] & 255) << j;
            }
        }
        return ints;
    }
    /** 以大端序将字节数组填充至整数数组。 */
    private static int[] fillInts (byte[] data, int[] ints) {
        // Walks from the last byte and the last int backwards, ORing bytes in, so the target must
        // start zeroed. Surplus leading bytes of data are ignored.
        int f = ints.length - 1, b = data.length - 1;
        for (int i = 0, l = Math.min(ints.length << 2, data.length); i < l; i++) {
            ints[f - (i >> 2)] |= (data[b - i] & 0xff) << ((i & 3) << 3);
        }
        return ints;
    }
    /** 以大端序将字节数组转为整数数组：如果高位存在零则忽略。 */
    private static int[] toPositiveInts (byte[] data) {
        // Leading zero bytes, such as the DER sign byte, are stripped first.
        int ints = data.length;
        for (int i = 0, l = data.length; i < l && data[i] == 0; i++, ints--)
            ;
        int[] result = toIntsRange(data, data.length - ints, ints);
        // The top bit is tested at bit 31 of the first int, so only values whose byte length is a
        // multiple of four pass this check.
        if ((result[0] & 0x8000_0000) == 0 || (result[result.length - 1] & 1) == 0) {
            // 最高位必须置 1，且必须为奇数。
            throw new InvalidKeyLengthException();
        }
        return result;
    }

    // 计算模数去掉前导零后的字节数。
    private static final KeyParser<Integer> buildLength = new KeyParser<Integer>() {
                @Override
                Integer parsePair (int mode, byte[] m, byte[] e) {
                    // Counts the modulus bytes after its leading zeros, so a 257-byte DER modulus
                    // 00 C1 … gives 256.
                    int ints = m.length;
                    for (int i = 0, l = m.length; i < l && m[i] == 0; i++, ints--)
                        ;
                    return ints;
                }
                @Override
                Integer parseCrt (byte[] p, byte[] q, byte[] dp, byte[] dq, byte[] qInv) {
                    // Reached only if parse takes the private-key path.
                    throw new AssertionError();
                }
            };
    private static final KeyParser<byte[]> buildPair = new KeyParser<byte[]>() {
                @Override
                byte[] parsePair (int mode, byte[] m, byte[] e) {
                    // Re-encodes the modulus and exponent of any accepted layout as X.509.
                    return encodePair(m, e);
                }
                @Override
                byte[] parseCrt (byte[] p, byte[] q, byte[] dp, byte[] dq, byte[] qInv) {
                    throw new AssertionError();
                }
            };
    /** 密钥编码辅助器。 */
    private static final KeyParser<KeyEngine> buildKey = new KeyParser<KeyEngine>() {
                /** @throws InvalidKeyLengthException 模数最高位未置 1 或为偶数 */
                @Override
                KeyEngine parsePair (int mode, byte[] m, byte[] e) {
                    // Only the modulus is checked for an odd value and a set top bit; the exponent
                    // is converted as it is.
                    return new SimplePrivateKey(mode, toPositiveInts(m), toIntsRange(e, 0, e.length));
                }
                /**
                 * 构建 CRT 私钥：要求 p 与 q 等长。
                 * @throws InvalidKeyLengthException 不符合要求的 CRT 参数
                 */
                @Override
                KeyEngine parseCrt (byte[] p, byte[] q, byte[] dp, byte[] dq, byte[] qInv) {
                    // p and q pass the same check as a modulus and must have the same int length.
                    int[] pToInt = toPositiveInts(p);
                    int[] qToInt = toPositiveInts(q);
                    if (pToInt.length != qToInt.length) {
                        throw new InvalidKeyLengthException();
                    }
                    // keySize is one prime's size in bytes, and dp, dq and qInv may not be longer
                    // apart from leading zeros.
                    int keySize = pToInt.length << 2;
                    return new CrtPrivateKey(pToInt, qToInt, toIntsStrict(dp, keySize), toIntsStrict(dq, keySize), toIntsStrict(qInv, keySize));
                }
            };

    /** 创建密码会话。 */
    public ExtendableDigest createSession (EntropyInputStream entropy, int type) {
        final Crypter crypter;
        // Only the low four bits count: 0 is raw, 2 is PKCS#1 v1.5 and 3 is OAEP. For example,
        // 0x13 & 15 = 3 selects OAEP. 1 and every other value give a session whose calls throw.
        type &= 15;
        switch (type) {
            case 0: {
                // No padding
                crypter = createRawCipher();
                break;
            }
            case 2: {
                // PKCS#1 v1.5
                crypter = createPkcs1Cipher(entropy);
                break;
            }
            case 3: {
                // OAEP
                crypter = createOaepCipher(entropy);
                break;
            }
            case 1:
            default: {
                // 不支持的类型
                return new ExtendableDigest() {
                    // absorb(null) returns this; any data is rejected.
                    @Override
                    public ExtendableDigest absorb (byte[] info) {
                        if (info != null) {
                            throw new UnsupportedOperationException();
                        } else {
                            return this;
                        }
                    }

                    @Override
                    public byte[] output (byte[] size) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public byte[] digestWith (byte[] size) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public void close () {
                        // Closing a session clears the shared key for every other cipher of this
                        // instance as well.
                        RsaCipher.this.close();
                    }
                };
            }
        }
        // digestWith encrypts and output decrypts one block through the chosen Crypter.
        return new ExtendableDigest() {
            @Override
            public ExtendableDigest absorb (byte[] info) {
                if (info != null) {
                    throw new UnsupportedOperationException();
                } else {
                    return this;
                }
            }
            @Override
            public byte[] digestWith (byte[] data) {
                return crypter.encrypt(data);
            }
            @Override
            public byte[] output (byte[] data) {
                return crypter.decrypt(data);
            }
            @Override
            public void close () {
                RsaCipher.this.close();
            }
        };
    }

    /** 创建 OAEP 加密器。 */
    public Crypter createOaepCipher (EntropyInputStream entropy) {
        // blockSize is the modulus size in bytes.
        int blockSize = engine.byteLength();
        if (blockSize < OAEP_KEY_LENGTH_HINT) {
            // 密钥太短，容纳不下 OAEP 填充。
            throw new CorruptDataException();
        }
        // Scratch arrays shared by every encrypt and decrypt call of the returned Crypter.
        int[] ent = new int[blockSize >> 2];
        byte[] cache = new byte[blockSize];
        SHA1Digest digest = new SHA1Digest();
        // The mask generator draws its keystream from the digest, and the same instance masks in
        // both directions.
        KeystreamCipher maskGen = new KeystreamCipher(digest);
        // Addition binds tighter than the shift, so this is blockSize − 2·(hLen+1). With the
        // 32-byte SHA-256 label hash and a 256-byte key, that is 190 bytes.
        int maxLength = blockSize - (HEADER_CACHEHASH.length + 1 << 1);
        return new Crypter() {
            @Override
            public byte[] encrypt (byte[] data) {
                if (data.length > maxLength) {
                    throw new BadParameterException();
                }
                int headerLength = HEADER_CACHEHASH.length;
                try {
                    // Byte 0 stays zero, bytes 1..hLen take the random seed, then come the label
                    // hash, zero padding, the 0x01 marker and the message at the end. The padding
                    // relies on cache being all zero from allocation or from the previous wipe.
                    entropy.readRange(cache, 1, headerLength);
                    int offset = headerLength + 1, maskedLength = cache.length - offset,
                            dataOffset = blockSize - data.length;
                    System.arraycopy(HEADER_CACHEHASH, 0, cache, offset, headerLength);
                    cache[dataOffset - 1] = 1; // Mark
                    System.arraycopy(data, 0, cache, dataOffset, data.length);
                    // First the seed's keystream masks the data block, then the masked block's
                    // keystream masks the seed. decrypt undoes the two rounds in reverse order.
                    maskGen.xorKeystream(cache, 1, headerLength, cache, offset, maskedLength);
                    maskGen.xorKeystream(cache, offset, maskedLength, cache, 1, headerLength);
                    // Encrypt
                    Arrays.fill(ent, 0);
                    fillInts(cache, ent);
                    // Without a cache, toBytes returns 4 bytes per int of the result.
                    return toBytes(engine.process(ent), null);
                } finally {
                    digest.close();
                    SecureWipe.wipe(ent);
                    SecureWipe.wipe(cache);
                }
            }
            @Override
            public byte[] decrypt (byte[] data) {
                // Input shorter than the modulus is refused. fillInts keeps only the low blockSize
                // bytes of longer input.
                if (data.length < blockSize) {
                    throw new BadParameterException();
                }
                try {
                    int i, l;
                    Arrays.fill(ent, 0);
                    fillInts(data, ent);
                    // Decrypt
                    toBytes(engine.process(ent), cache);
                    // A nonzero first byte, a wrong label hash, a missing nonzero byte or a marker
                    // other than 0x01 all raise the same CodecException(513).
                    if (cache[0] != 0) {
                        throw new CodecException(513);
                    }
                    int offset = HEADER_CACHEHASH.length + 1, maskedLength = cache.length - offset;
                    maskGen.xorKeystream(cache, offset, maskedLength, cache, 1, HEADER_CACHEHASH.length);
                    maskGen.xorKeystream(cache, 1, HEADER_CACHEHASH.length, cache, offset, maskedLength);
                    for (i = 0; i < HEADER_CACHEHASH.length; i++) {
                        if (HEADER_CACHEHASH[i] != cache[offset + i]) {
                            throw new CodecException(513);
                        }
                    }
                    // Skips the zero padding after the label hash up to the first nonzero byte,
                    // which must be the 0x01 marker; the message follows it.
                    for (i = offset + HEADER_CACHEHASH.length; i < cache.length; i++) {
                        if (cache[i] != 0) {
                            break;
                        }
                    }
                    if (i == cache.length) {
                        throw new CodecException(513);
                    } else {
                        l = i + 1;
                    }
                    if (cache[i] != 1) {
                        // 无效的分隔符。
                        throw new CodecException(513);
                    }
                    // The message is copied out before finally wipes cache.
                    return Arrays.copyOfRange(cache, l, cache.length);
                } finally {
                    digest.close();
                    SecureWipe.wipe(ent);
                    SecureWipe.wipe(cache);
                }
            }
        };
    }

    /** 创建 PKCS#1 加密器。 */
    public Crypter createPkcs1Cipher (EntropyInputStream entropy) {
        int[] ent;
        int maxLength, blockSize;
        byte[] cache;
        blockSize = engine.byteLength();
        // Eleven bytes are reserved: 00, the type byte, at least eight padding bytes and the 00
        // separator. That leaves 245 bytes for a 256-byte key.
        maxLength = blockSize - 11;
        ent = new int[blockSize >> 2];
        cache = new byte[blockSize];
        return new Crypter() {
            @Override
            public byte[] encrypt (byte[] data) {
                if (data.length > maxLength) {
                    throw new BadParameterException();
                }
                try {
                    int length = data.length;
                    // Public-key engines use type 2 random padding, and private-key engines use
                    // type 1 padding of 0xFF bytes.
                    int type = (engine.mode() == 1) ? 2 : 1;
                    cache[0] = (byte) 0;
                    cache[1] = (byte) type;
                    // Index of the zero separator before the message, so blockSize 256 with 10
                    // data bytes gives 245.
                    int paddingEnding = blockSize - length - 1;
                    if (type == 2) {
                        // A fresh int is read whenever b is zero, and zero low bytes are shifted
                        // away, so every stored padding byte is nonzero.
                        for (int i = 2, b = 0; i < paddingEnding; i++) {
                            while ((b & 255) == 0) {
                                if (b == 0) {
                                    b = entropy.readInt();
                                } else {
                                    b >>= 8;
                                }
                            }
                            cache[i] = (byte) b;
                            b >>>= 8;
                        }
                    } else {
                        Arrays.fill(cache, 2, paddingEnding, (byte) 255);
                    }
                    // Join both
                    cache[paddingEnding] = (byte) 0;
                    System.arraycopy(data, 0, cache, paddingEnding + 1, length);
                    // Encrypt
                    fillInts(cache, ent);
                    return toBytes(engine.process(ent), null);
                } finally {
                    SecureWipe.wipe(ent);
                    SecureWipe.wipe(cache);
                }
            }
            @Override
            public byte[] decrypt (byte[] data) {
                if (data.length < blockSize) {
                    throw new BadParameterException();
                }
                try {
                    int paddingEnding;
                    // Decrypt
                    fillInts(data, ent);
                    toBytes(engine.process(ent), cache);
                    // A private-key engine expects type 2 here; any other engine expects type 1.
                    int type = (engine.mode() == 2) ? 2 : 1;
                    if (cache[0] != 0 || cache[1] != type) {
                        throw new CodecException(513);
                    }
                    // The separator must sit at index 10 or later, which leaves at least eight
                    // padding bytes. Type 1 padding must be all 0xFF, and the loop exits one past
                    // the separator.
                    for (paddingEnding = 2; paddingEnding < blockSize; paddingEnding++) {
                        if (cache[paddingEnding] == 0) {
                            if (paddingEnding < 10) {
                                // 填充字节太短
                                throw new CodecException(513);
                            } else {
                                paddingEnding++;
                                break;
                            }
                        } else if (type == 1 && cache[paddingEnding] != (byte) 255) {
                            // 无效的填充数据
                            throw new CodecException(513);
                        }
                    }
                    // If no zero was found, the loop ends at blockSize and this check rejects the
                    // block.
                    if (cache[paddingEnding - 1] != 0) {
                        // 缺少分隔字节
                        throw new CodecException(513);
                    }
                    return Arrays.copyOfRange(cache, paddingEnding, cache.length);
                } finally {
                    SecureWipe.wipe(ent);
                    SecureWipe.wipe(cache);
                }
            }
        };
    }

    @Override
    public void close () {
        // Clears the key arrays in place; every Crypter and session of this instance shares them.
        engine.clear();
    }

    /** 创建无填充加密器。 */
    public Crypter createRawCipher () {
        // No padding is added: the input is the number itself, up to one modulus length.
        int maxLength = engine.byteLength();
        int[] ent = new int[maxLength >> 2];
        return new Crypter() {
            @Override
            public byte[] encrypt (byte[] data) {
                if (data.length > maxLength) {
                    throw new BadParameterException();
                }
                try {
                    // Shorter input fills the low-order bytes, and the high ints stay zero from
                    // the previous wipe.
                    fillInts(data, ent);
                    return toBytes(engine.process(ent), null);
                } finally {
                    SecureWipe.wipe(ent);
                }
            }
            @Override
            public byte[] decrypt (byte[] data) {
                try {
                    // Decryption accepts input of any length, and fillInts keeps its low-order
                    // bytes.
                    fillInts(data, ent);
                    return toBytes(engine.process(ent), null);
                } finally {
                    SecureWipe.wipe(ent);
                }
            }
        };
    }
}
