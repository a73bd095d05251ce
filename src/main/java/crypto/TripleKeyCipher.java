/*
 * Chains three RoundCipher instances as encrypt-decrypt-encrypt over 64-bit blocks, and decryption
 * applies the inverse steps in reverse order. An 8-byte key puts one instance in all three places,
 * a 16-byte key makes key2 reuse key0, and a 24-byte key gives three separate instances. Shared
 * instances are closed more than once.
 */
package crypto;

public class TripleKeyCipher extends LongBlockCipher {
    private final RoundCipher key0, key1, key2;

    public TripleKeyCipher(byte[] keyseries) {
        if (keyseries.length != 8 && keyseries.length != 16 && keyseries.length != 24)
            throw new InvalidKeyLengthException();
        key0 = new RoundCipher(ByteUtils.readLong(keyseries, 0));
        key1 = keyseries.length < 16 ? key0 : new RoundCipher(ByteUtils.readLong(keyseries, 8));
        key2 = keyseries.length != 24 ? key0 : new RoundCipher(ByteUtils.readLong(keyseries, 16));
    }

    @Override
    public long encryptBlock(long block) {
        return key0.encryptBlock(key1.decryptBlock(key2.encryptBlock(block)));
    }

    @Override
    public void close() {
        key0.close();
        key1.close();
        key2.close();
    }

    @Override
    public long decryptBlock(long block) {
        return key2.decryptBlock(key1.encryptBlock(key0.decryptBlock(block)));
    }
}
