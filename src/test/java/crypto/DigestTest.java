package crypto;

import static crypto.CipherVectorsTest.hex;
import static org.junit.Assert.*;

import digest.Md5Digest;
import digest.NullDigest;
import java.nio.charset.StandardCharsets;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class DigestTest {

    private static final byte[] ABC = "abc".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void shaDigestsMatchFips180Vectors() {
        assertArrayEquals(hex("a9993e364706816aba3e25717850c26c9cd0d89d"), CryptoUtils.newCipher(0x700, null, null).digestWith(ABC));
        assertArrayEquals(hex("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"), SHA256Digest.hashOf(ABC));
        byte[] million = new byte[1000000];
        java.util.Arrays.fill(million, (byte) 'a');
        assertArrayEquals(hex("cdc76e5c9914fb9281a1c7e284d73e67f1809a48a497200e046d39ccc7112cd0"), SHA256Digest.hashOf(million));
    }

    @Test
    public void hmacMatchesTheJdk() throws Exception {
        byte[] key = CipherVectorsTest.random(80), data = CipherVectorsTest.random(100);
        for (String[] alg : new String[][] {{"HmacSHA1", "7"}, {"HmacSHA256", "8"}}) {
            Mac mac = Mac.getInstance(alg[0]);
            mac.init(new SecretKeySpec(key, alg[0]));
            int flags = Integer.parseInt(alg[1]) << 8 | 0x40;
            assertArrayEquals(alg[0], mac.doFinal(data), CryptoUtils.newCipher(flags, key, null).digestWith(data));
        }
    }

    @Test
    public void pbkdf2MatchesTheJdk() throws Exception {
        byte[] salt = CipherVectorsTest.random(8);
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec("passphrase".toCharArray(), salt, 1000, 256)).getEncoded();
        assertArrayEquals(expected, CryptoUtils.pbkdf2("passphrase".getBytes(StandardCharsets.US_ASCII), salt, 1000, 256));
    }

    @Test
    public void md5AndNullDigest() {
        Md5Digest md5 = new Md5Digest();
        md5.update(ABC, 0, 1);
        Md5Digest copy = (Md5Digest) md5.copy();
        md5.update(ABC, 1, 2);
        byte[] out = new byte[16];
        md5.doFinal(out, 0);
        assertArrayEquals(hex("900150983cd24fb0d6963f7d28e17f72"), out);
        copy.update(ABC, 1, 2);
        copy.doFinal(out, 0);
        assertArrayEquals(hex("900150983cd24fb0d6963f7d28e17f72"), out);
        NullDigest none = new NullDigest();
        none.update(ABC, 0, 3);
        byte[] same = new byte[none.getDigestLength()];
        none.doFinal(same, 0);
        assertArrayEquals(ABC, same);
    }
}
