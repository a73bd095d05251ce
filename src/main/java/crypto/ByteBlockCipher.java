/*
 * Adapts TeaBlockDecoder to 16-byte blocks, and encryptBlock and decryptBlock both run the same
 * processBlock. processBlock reads two longs, stores them in reverse order for permuteBits, writes
 * results big-endian to dst, then wipes its work array. close wipes the decoder's blocks.
 */
package crypto;

public class ByteBlockCipher extends BlockCipher {
    final TeaBlockDecoder decoder;

    public ByteBlockCipher(byte[] keyseries) {
        decoder = new TeaBlockDecoder(keyseries);
    }

    @Override
    public void decryptBlock(byte[] ar, byte[] dst) {
        processBlock(ar, dst);
    }

    @Override
    public void encryptBlock(byte[] ar, byte[] dst) {
        processBlock(ar, dst);
    }

    @Override
    public void close() {
        SecureWipe.wipe(decoder.blocks);
    }

    public void processBlock(byte[] ar, byte[] dst) {
        long[] data = new long[4];
        try {
            data[1] = ByteUtils.readLong(ar, 0);
            data[0] = ByteUtils.readLong(ar, 8);
            decoder.permuteBits(data);
            ByteUtils.writeLongBE(dst, 0, data[3]);
            ByteUtils.writeLongBE(dst, 8, data[2]);
        } finally {
            SecureWipe.wipe(data);
        }
    }
}
