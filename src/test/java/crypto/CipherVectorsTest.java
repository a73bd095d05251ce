/*
 * Checks the block ciphers, modes, paddings and MAC against fixed vectors, or against a reference
 * computed at run time by the JDK's Cipher or a BouncyCastle engine. CryptoUtils.newCipher takes a
 * numeric selector and a key and returns an ExtendableDigest. For the ciphers tested here,
 * digestWith matches the reference encryption and output reverses it on the same object. Random
 * keys and data suffice wherever a reference is computed, since any input must agree.
 */
package crypto;

import static org.junit.Assert.*;

import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.engines.XTEAEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;

/** Known-answer tests: published vectors, and the JDK or BouncyCastle as the reference. */
public class CipherVectorsTest {

    static final SecureRandom RANDOM = new SecureRandom();

    static byte[] hex(String s) {
        return HexCodec.hexToBytes(s);
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    /**
     * A null spec is passed for ECB, where no IV is needed.
     */
    static byte[] jdk(String transformation, String alg, byte[] key, java.security.spec.AlgorithmParameterSpec spec, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(transformation);
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), spec);
        return c.doFinal(data);
    }

    @Test
    public void aesBlockMatchesFips197() {
        byte[] key = hex("000102030405060708090a0b0c0d0e0f");
        byte[] out = new byte[16];
        new KeyedCipher(key).encryptBlock(hex("00112233445566778899aabbccddeeff"), out);
        assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), out);
        // Decrypting in place, with the same array as input and output, must restore the
        // plaintext.
        new KeyedCipher(key).decryptBlock(out, out);
        assertArrayEquals(hex("00112233445566778899aabbccddeeff"), out);
    }

    @Test
    public void aesModesAndPaddingsMatchTheJdk() throws Exception {
        byte[] key = random(16), data = random(40), block = random(48);
        ExtendableDigest ecb = CryptoUtils.newCipher(0x001, key, null);
        assertArrayEquals(jdk("AES/ECB/PKCS5Padding", "AES", key, null, data), ecb.digestWith(data));
        // output reverses digestWith and removes the padding: 40 bytes encrypt to 48 and come back
        // as 40.
        assertArrayEquals(data, ecb.output(ecb.digestWith(data)));
        ExtendableDigest cbc = CryptoUtils.newCipher(0x010, key, null);
        // The JDK reference uses an all-zero IV, so the cipher built with no IV must match it.
        assertArrayEquals(jdk("AES/CBC/NoPadding", "AES", key, new IvParameterSpec(new byte[16]), block), cbc.digestWith(block));
        assertArrayEquals(block, cbc.output(cbc.digestWith(block)));
        byte[] iso = CryptoUtils.newCipher(0x014, key, null).digestWith(data);
        byte[] padded = java.util.Arrays.copyOf(data, 48);
        // The reference pads by hand: 0x80 after the 40 data bytes, then zeros up to 48, a whole
        // number of 16-byte blocks.
        padded[40] = (byte) 0x80;
        assertArrayEquals(jdk("AES/CBC/NoPadding", "AES", key, new IvParameterSpec(new byte[16]), padded), iso);
        assertArrayEquals(data, CryptoUtils.newCipher(0x014, key, null).output(iso));
        byte[] iv = random(16);
        // absorb feeds the IV before any data; the result is compared with counter mode.
        ExtendableDigest ctr = CryptoUtils.newCipher(0x020, key, null).absorb(iv);
        byte[] cfb = ctr.digestWith(data);
        assertArrayEquals(jdk("AES/CTR/NoPadding", "AES", key, new IvParameterSpec(iv), data), cfb);
        assertArrayEquals(data, ctr.output(cfb));
    }

    @Test
    public void paddedOutputIsSizedFromTheGivenRange() throws Exception {
        byte[] key = random(16), data = random(50);
        // The range is offset 5 and length 32, so only bytes 5 to 36 are sealed. Whole-block input
        // still gains a full padding block, giving 48 bytes.
        byte[] sealed = CryptoUtils.encrypt(new KeyedCipher(key).ecb(), data, 5, 32, Padding.PKCS7);
        assertArrayEquals(jdk("AES/ECB/PKCS5Padding", "AES", key, null, java.util.Arrays.copyOfRange(data, 5, 37)), sealed);
    }

    @Test
    public void aesGcmMatchesTheJdkAndRefusesATamperedTag() throws Exception {
        byte[] key = random(16), nonce = random(12), aad = random(20), data = random(37);
        BlockCipher.Engine gcm = new KeyedCipher(key).gcmWithNonce(nonce, aad);
        // The sealed form must equal the JDK's GCM output, which is the ciphertext followed by a
        // 128-bit tag: 37 plus 16 bytes.
        byte[] sealed = CryptoUtils.encrypt(gcm, data);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        c.updateAAD(aad);
        assertArrayEquals(c.doFinal(data), sealed);
        assertArrayEquals(data, CryptoUtils.decrypt(gcm, sealed));
        // Changing one ciphertext byte must make the tag check fail with CodecException rather
        // than return altered plaintext.
        sealed[3] ^= 1;
        try {
            CryptoUtils.decrypt(gcm, sealed);
            fail();
        } catch (CodecException expected) {
        }
    }

    @Test
    public void desAndTripleDesSealWithTheStandardCipher() throws Exception {
        // A fixed single-block vector under an 8-byte key.
        assertArrayEquals(hex("85e813540f0ab405"),
                CryptoUtils.newCipher(0x100, hex("133457799bbcdff1"), null).digestWith(hex("0123456789abcdef")));
        byte[] key = random(8), data = random(24);
        ExtendableDigest cbc = CryptoUtils.newCipher(0x110, key, null);
        assertArrayEquals(jdk("DES/CBC/NoPadding", "DES", key, new IvParameterSpec(new byte[8]), data), cbc.digestWith(data));
        assertArrayEquals(data, cbc.output(cbc.digestWith(data)));
        byte[] key3 = random(24);
        TripleKeyCipher tdes = new TripleKeyCipher(key3);
        byte[] expected = jdk("DESede/ECB/NoPadding", "DESede", key3, null, data);
        assertArrayEquals(expected, CryptoUtils.decrypt(tdes.ecb(), data));
        assertArrayEquals(data, CryptoUtils.encrypt(tdes.ecb(), expected));
    }

    @Test
    public void xteaSealsWithTheStandardCipher() {
        // XTEA here takes a 16-byte key and works on one 8-byte block, and the reference engine is
        // initialised for encryption.
        byte[] key = random(16), data = random(8);
        XTEAEngine ref = new XTEAEngine();
        ref.init(true, new KeyParameter(key));
        byte[] expected = new byte[8];
        ref.processBlock(data, 0, expected, 0);
        ExtendableDigest xtea = CryptoUtils.newCipher(0x300, key, null);
        assertArrayEquals(expected, xtea.digestWith(data));
        assertArrayEquals(data, xtea.output(expected));
    }

    @Test
    public void twineMatchesItsPublishedVectors() {
        byte[] plain = hex("0123456789abcdef");
        // The same selector serves two key lengths, 10 and 16 bytes, each checked against its own
        // vector.
        ExtendableDigest twine80 = CryptoUtils.newCipher(0x400, hex("00112233445566778899"), null);
        assertArrayEquals(hex("7c1f0f80b1df9c28"), twine80.digestWith(plain));
        assertArrayEquals(plain, twine80.output(hex("7c1f0f80b1df9c28")));
        ExtendableDigest twine128 = CryptoUtils.newCipher(0x400, hex("00112233445566778899aabbccddeeff"), null);
        assertArrayEquals(hex("979ff9b379b5a9b8"), twine128.digestWith(plain));
    }

    @Test
    public void retailMacMatchesIso9797Algorithm3() {
        byte[] key = random(16), message = random(24);
        ISO9797Alg3Mac ref = new ISO9797Alg3Mac(new DESEngine());
        ref.init(new KeyParameter(key));
        ref.update(message, 0, message.length);
        byte[] expected = new byte[8];
        ref.doFinal(expected, 0);
        // The reference is BouncyCastle's DES-based ISO9797Alg3Mac with a 16-byte key, giving an
        // 8-byte result over a three-block message.
        assertArrayEquals(expected, new BlockCipherMac(key).asCipher(null).digestWith(message));
    }
}
