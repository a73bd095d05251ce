/*
 * Block cipher whose key is expanded once by AesCipher; each block call copies the input into out
 * and transforms out in place, leaving in unchanged.
 */
package crypto;

public class KeyedCipher extends BlockCipher {
    private final byte[] roundKeys;

    public KeyedCipher(byte[] key) {
        roundKeys = AesCipher.expandKey(key);
    }

    @Override
    public void decryptBlock(byte[] in, byte[] out) {
        // out must hold at least in.length bytes.
        System.arraycopy(in, 0, out, 0, in.length);
        AesCipher.decryptBlocks(roundKeys, out);
    }

    @Override
    public void encryptBlock(byte[] in, byte[] out) {
        System.arraycopy(in, 0, out, 0, in.length);
        AesCipher.encryptBlocks(roundKeys, out);
    }

    @Override
    public void close() {
        SecureWipe.wipe(roundKeys);
    }
}
