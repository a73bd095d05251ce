/*
 * Wraps a byte array with a bit cursor. Each read goes through ByteUtils at bitPos and then
 * advances the cursor, so reads consume the bits in order.
 */
package crypto;

/**
 * @see ByteUtils#readBits
 */
public class BitReader {

    public byte[] data;
    public int bitPos;

    public BitReader() {
    }

    public BitReader(byte[] data) {
        this.data = data;
    }

    public int readBits(int numBits) {
        int ret = ByteUtils.readBits(data, bitPos, numBits);
        bitPos += numBits;
        return ret;
    }

    /**
     * Each leading 1 bit adds k to the width of the field that follows, and a 0 ends the prefix.
     * For example, k=3 with prefix "10" reads 6 bits.
     */
    public int readExpGolomb(int k) {
        int shift = k;
        while (readBits(1) == 1) {
            assert shift < 32;
            shift += k;
        }
        return readBits(Math.min(32, shift));
    }

}
