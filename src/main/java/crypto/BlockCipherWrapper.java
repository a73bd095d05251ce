package crypto;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

/**
 * Decrypts a whole message with a BouncyCastle block cipher initialised for decryption, and strips
 * its PKCS#7 padding.
 */
public class BlockCipherWrapper {
    private final PaddedBufferedBlockCipher cipher;

    public BlockCipherWrapper(BlockCipher cipher) {
        this.cipher = new PaddedBufferedBlockCipher(cipher);
    }

    /** Processes len bytes of in into out, returning the number of bytes written. */
    public int process(byte[] in, int inOff, int len, byte[] out, int outOff) throws InvalidCipherTextException {
        int n = cipher.processBytes(in, inOff, len, out, outOff);
        return n + cipher.doFinal(out, outOff + n);
    }
}
