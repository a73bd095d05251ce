package binary;

/**
 * Reads big-endian values from a byte array, as DataOutputStream wrote them.
 */
public abstract class ByteReader {
    public final byte[] buffer;
    public int position;
    private final int limit;

    ByteReader(byte[] buffer, int limit) {
        this.buffer = buffer;
        this.limit = limit;
    }

    /** Throws unless n more bytes can be read. */
    public void ensure(int n) {
        if (n < 0 || remaining() < n) {
            throw new IllegalArgumentException("Truncated data");
        }
    }

    public int remaining() {
        return limit - position;
    }

    public void skip(int n) {
        ensure(n);
        position += n;
    }

    public int readByte() {
        ensure(1);
        return buffer[position++] & 0xff;
    }

    /**
     * Reads the two-byte length that leads a string (DataOutput.writeUTF), leaving the position at
     * the string's first byte.
     */
    public int readUnsignedShort() {
        return (int) readLong(2);
    }

    public int readInt() {
        return (int) readLong(4);
    }

    /** Reads an nBytes-long big-endian number. */
    public long readLong(int nBytes) {
        ensure(nBytes);
        long value = 0;
        for (int i = 0; i < nBytes; i++) {
            value = value << 8 | buffer[position++] & 0xff;
        }
        return value;
    }

    public byte[] readBytes(int n) {
        ensure(n);
        byte[] out = new byte[n];
        System.arraycopy(buffer, position, out, 0, n);
        position += n;
        return out;
    }

    /** Reads a whole array. */
    public static class ByteArrayReader extends ByteReader {
        public ByteArrayReader(byte[] data) {
            super(data, data.length);
        }
    }

    /** Reads the first length bytes of an array that was written up to there. */
    public static class ByteArrayWriter extends ByteReader {
        public ByteArrayWriter(byte[] data, int length) {
            super(data, length);
        }
    }
}
