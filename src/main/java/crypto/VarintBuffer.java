/*
 * Reads and writes tagged, length-prefixed fields over a byte array through one cursor, position.
 * Values 0 to 127 take one byte. Larger ones take a marker byte with the high bit set and the
 * count of value bytes in its low bits, followed by that many bytes sized by varintSize32. With a
 * null buffer, writes only advance position, so a dry run can measure the encoded size. Read
 * failures go through throwTruncated, which throws IllegalKeyException.
 */
package crypto;

public class VarintBuffer {
    public final byte[] buffer;
    public int position;

    public VarintBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    /**
     * Extra bytes after the marker for a long: 1 to 4 when it fits in 32 bits, otherwise 4 plus
     * the size of the upper half.
     */
    public static int extraVarintBytes(long v) {
        return (~0xFFFFFFFFL & v) == 0 ?
                varintSize32((int) v) :
                4 + varintSize32((int) (v >>> 32));
    }

    /**
     * Bytes up to the highest non-zero byte, 1 to 4: 0x1234 needs 2, 0x123456 needs 3 and any
     * negative value needs 4.
     */
    public static int varintSize32(int v) {
        return (~0xFFFF & v) == 0 ?
                (v & 0xFF00) == 0 ? 1 : 2 :
                (v & ~0xFFFFFF) == 0 ? 3 : 4;
    }

    public static int varintSize64(long v) {
        return 1 + ((0x7f & v) == v ? 0 : extraVarintBytes(v));
    }

    /**
     * Reads one tag byte and, if it equals exp_tag, returns the varint after it; a different byte
     * or end of data throws.
     */
    public int expectTag(int exp_tag) {
        if (readOrEof() == exp_tag) {
            return readVarint32();
        } else {
            throwTruncated();
            return -1;
        }
    }

    protected void throwTruncated() {
        throw new IllegalKeyException();
    }

    public void writeFixed(int value, int value_width) {
        byte[] buf;
        if ((buf = buffer) != null)
            ByteUtils.writeIntBE(buf, position, value, value_width);
        position += value_width;
    }

    public void writeBytesField(int tag, byte[] ar) {
        writeBytesRange(tag, ar, 0, ar.length);
    }

    public void writeBytesRange(int tag, byte[] ar, int start, int length) {
        writeRawByte(tag);
        writeVarint32(length);
        writeRawRange(ar, start, length);
    }

    public void writeRaw(byte[] ar) {
        writeRawRange(ar, 0, ar.length);
    }

    /**
     * The third argument is used as a byte count.
     */
    public void writeRawRange(byte[] ar, int start, int end) {
        byte[] buf;
        if ((buf = buffer) != null)
            System.arraycopy(ar, start, buf, position, end);
        position += end;
    }

    public int readByte() {
        if (position >= buffer.length)
            throwTruncated();
        return buffer[position++] & 255;
    }

    public int readSizedInt() {
        return readFixedInt(readVarint32());
    }

    public byte[] readBytes(int sz) {
        if (sz > buffer.length - position)
            throwTruncated();
        byte[] out = new byte[sz];
        System.arraycopy(buffer, position, out, 0, sz);
        position += sz;
        return out;
    }

    public int readVarint32() {
        int length;
        if (((length = readByte()) & 128) == 0)
            return length;
        // long form: the low 7 bits give the number of value bytes that follow
        int end = 0;
        // Marker counts outside 1 to 4, or value bytes running past the array, are rejected.
        if ((length &= 127) < 1 || length > 4 || (end = position + length) > buffer.length) {
            throwTruncated();
        }
        int value = ByteUtils.readBigEndian(buffer, position, length);
        position = end;
        return value;
    }

    public int readFixedInt(int sz) {
        if (sz > 4 || sz > buffer.length - position)
            throwTruncated();
        int value = ByteUtils.readBigEndian(buffer, position, sz);
        position += sz;
        return value;
    }

    public int readOrEof() {
        byte[] ar;
        return position >= (ar = buffer).length ? -1 :
                ar[position++] & 255;
    }

    /**
     * Like expectTag, but it skips the field's length-prefixed body and returns true.
     */
    public boolean checkTag(int exp_tag) {
        if (readOrEof() == exp_tag) {
            skipField();
            return true;
        } else {
            throwTruncated();
            return false;
        }
    }

    public void writeByte(int b) {
        byte[] ar;
        if ((ar = buffer) != null)
            ar[position] = (byte) b;
        ++position;
    }

    public byte[] readByteArray() {
        int l = readVarint32();
        return readBytes(l);
    }

    public void skipField() {
        int l = readVarint32();
        position += l;
    }

    /**
     * Writes the width as a plain one-byte varint and then the value in that many bytes, so 300
     * becomes 0x02 and two value bytes.
     */
    public void writeVarintField(int value) {
        int value_width = varintSize32(value);
        writeVarint32(value_width);
        writeFixed(value, value_width);
    }

    /**
     * 300 needs two bytes, so this emits marker 0x82 followed by two value bytes.
     */
    public void writeVarint32(int value) {
        if ((value & 127) == value) {
            writeByte(value);
        } else {
            int value_width = varintSize32(value);
            byte[] buf;
            if ((buf = buffer) != null) {
                writeByte(value_width | 128);
                ByteUtils.writeIntBE(buf, position, value, value_width);
            } else {
                // Without a buffer the marker byte is only counted, in step with the writeByte
                // call above.
                ++position;
            }
            position += value_width;
        }
    }

    public void writeRawByte(int b) {
        writeByte(b);
    }
}
