package crypto;

import static org.junit.Assert.*;

import codec.hex.Hex;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.Test;

public class CryptoLibraryTest {

    private static final EntropyInputStream ENTROPY = EntropyInputStream.createDefault();

    @Test
    public void newCipherRefusesUnsupportedFlags() {
        byte[] key = new byte[16];
        for (int flags : new int[] {0x002, 0x031, 0x040, 0x101, 0x130, 0x510, 0x601, 0x620, 0x701, 0x710, 0xa00}) {
            try {
                CryptoUtils.newCipher(flags, key, ENTROPY);
                fail(Integer.toHexString(flags));
            } catch (UnsupportedOperationException | IllegalArgumentException expected) {
            }
        }
        try {
            CryptoUtils.newCipher(0x740, null, null);
            fail("HMAC needs a key");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void recordStoreKeepsEncryptedRecordsAndViews() {
        RecordStore store = new RecordStore(ENTROPY);
        byte[] key = CipherVectorsTest.random(16);
        store.put(1, key, null);
        byte[] data = "record store value".getBytes(StandardCharsets.US_ASCII);
        byte[] sealed = store.encryptValue(1, 0x001, null, data);
        assertArrayEquals(CryptoUtils.newCipher(0x001, key, null).digestWith(data), sealed);
        assertArrayEquals(data, store.decryptValue(1, 0x001, null, sealed));
        // a record stored under a view is kept encrypted and opened through it
        CryptoBlock view = store.createView(1, 0x001);
        store.apply(new RecordStore.PutOp(2, view.encrypt(key), view));
        assertFalse(java.util.Arrays.equals(key, store.getRecordBytes(2)));
        assertArrayEquals(data, store.decryptValue(2, 0x001, null, store.encryptValue(2, 0x001, null, data)));
        // a keyed view is AES-GCM with the record as key and the view key as associated data
        byte[] nonce = CipherVectorsTest.random(16), aad = {1, 2, 3};
        byte[] gcm = store.createViewWithKey(1, aad).withIv(nonce).encrypt(data);
        assertArrayEquals(CryptoUtils.encrypt(new KeyedCipher(key).gcmWithNonce(nonce, aad), data), gcm);
        assertArrayEquals(data, store.createViewWithKey(1, aad).withIv(nonce).decrypt(gcm));
        store.deleteRecord(2);
        assertNull(store.getRecordBytes(2));
        try {
            store.decryptValue(2, 0, null, data);
            fail();
        } catch (HexRuntimeException expected) {
        }
    }

    @Test
    public void blockCodecRoundTripsAndCompresses() {
        byte[] text = "abcabcabcabcabcabcabcabcabc the quick brown fox abcabcabcabc".repeat(50).getBytes(StandardCharsets.US_ASCII);
        byte[] packed = BlockCodec.compress(text);
        assertTrue(packed.length < text.length / 4);
        assertArrayEquals(text, BlockCodec.decompress(packed));
        byte[] noise = CipherVectorsTest.random(1000);
        assertArrayEquals(noise, BlockCodec.decompress(BlockCodec.compress(noise)));
        assertArrayEquals(new byte[0], BlockCodec.decompress(BlockCodec.compress(new byte[0])));
    }

    @Test
    public void base64AndHexCodecs() {
        byte[] data = CipherVectorsTest.random(31);
        byte[] padded = Base642.encodePadded(data, 0, data.length);
        assertEquals(Base64.getEncoder().encodeToString(data), new String(padded, StandardCharsets.US_ASCII));
        assertArrayEquals(data, Base642.decode(padded));
        assertArrayEquals(data, Base642.decode(Base64.getUrlEncoder().withoutPadding().encode(data)));
        assertEquals("00ff10", HexCodec.bytesToHex(new byte[] {0, -1, 16}, 0, 3));
        assertEquals("00ff10", Hex.encodeToString(new byte[] {0, -1, 16}));
        assertArrayEquals(data, Hex.decode(Hex.encodeToString(data)));
        assertArrayEquals(new byte[] {0x0a, (byte) 0xbc}, HexCodec.hexToBytes("a:bc"));
    }

    @Test
    public void entropyStreamGivesFreshBytes() {
        byte[] a = ENTROPY.readBytes(33), b = ENTROPY.readBytes(33);
        assertFalse(java.util.Arrays.equals(a, b));
        assertFalse(java.util.Arrays.equals(a, EntropyInputStream.createDefault().readBytes(33)));
        assertNotEquals(0, a[0] | a[16] | a[32]);
    }

    @Test
    public void growableAndVarintBuffers() {
        GrowableBuffer g = new GrowableBuffer(2);
        g.writeAll(new byte[] {1, 2, 3});
        g.writeShort(0x1234);
        g.position = 0;
        assertArrayEquals(new byte[] {1, 2, 3}, g.read(3));
        assertEquals(0x1234, g.readShort());
        try {
            new GrowableBuffer.FixedBuffer(2).writeAll(new byte[3]);
            fail();
        } catch (RuntimeException expected) {
        }
        VarintBuffer v = new VarintBuffer(new byte[32]);
        v.writeVarint32(300);
        v.writeBytesField(0x0a, new byte[] {7, 8});
        v.position = 0;
        assertEquals(300, v.readVarint32());
        assertEquals(2, v.expectTag(0x0a));
        assertArrayEquals(new byte[] {7, 8}, v.readBytes(2));
        assertEquals(2, VarintBuffer.varintSize32(300));
    }
}
