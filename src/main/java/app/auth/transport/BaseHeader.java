package app.auth.transport;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import crypto.ByteUtils;
import crypto.CloseableResource;
import crypto.SecureWipe;
import crypto.VarintBuffer;

/**
 * A message header: a version and numbered fields, each a short byte value. It is written as a
 * length-prefixed run of tag/length/value fields (crypto.VarintBuffer), version first and fields in
 * id order, so equal headers encode to equal bytes.
 */
public class BaseHeader implements Cloneable, CloseableResource {
    private int version;
    private TreeMap<Integer, byte[]> fields = new TreeMap<>();

    public void setVersion(int version) {
        this.version = version;
    }

    public void putBytes(int id, byte[] value) {
        fields.put(id, value.clone());
    }

    public void putString(int id, String value) {
        fields.put(id, value.getBytes(StandardCharsets.UTF_8));
    }

    public void setInt(int id, int value) {
        fields.put(id, ByteUtils.intToBytesLen(value, 4));
    }

    public void putInt(int id, int value) {
        setInt(id, value);
    }

    public void setLong(int id, long value) {
        fields.put(id, ByteUtils.longToBytes(value));
    }

    /** Marks the field as set (value 1). */
    public void setFlag(int id) {
        setInt(id, 1);
    }

    /** The field read as a big-endian number, or def when it is absent. */
    public int getInt(int id, int def) {
        byte[] value = fields.get(id);
        return value == null ? def : ByteUtils.readBigEndian(value, 0, value.length);
    }

    public byte[] encode() {
        return encode(fields);
    }

    /** The header without its timestamp fields 13 and 14. */
    public byte[] encodeTail() {
        TreeMap<Integer, byte[]> tail = new TreeMap<>(fields);
        tail.remove(13);
        tail.remove(14);
        return encode(tail);
    }

    private byte[] encode(TreeMap<Integer, byte[]> which) {
        VarintBuffer size = new VarintBuffer(null);
        writeFields(size, which);
        VarintBuffer out = new VarintBuffer(new byte[VarintBuffer.varintSize64(size.position) + size.position]);
        out.writeVarint32(size.position);
        writeFields(out, which);
        return out.buffer;
    }

    private void writeFields(VarintBuffer out, TreeMap<Integer, byte[]> which) {
        out.writeVarint32(version);
        for (Map.Entry<Integer, byte[]> field : which.entrySet()) {
            out.writeBytesField(field.getKey(), field.getValue());
        }
    }

    /** Reads an encoded header at the start of wire into this one; returns the length read. */
    int decode(byte[] wire) {
        VarintBuffer in = new VarintBuffer(wire);
        int end = in.readVarint32();
        end += in.position;
        version = in.readVarint32();
        while (in.position < end) {
            int id = in.readByte();
            fields.put(id, in.readByteArray());
        }
        return end;
    }

    @Override
    public BaseHeader clone() {
        try {
            BaseHeader copy = (BaseHeader) super.clone();
            copy.fields = new TreeMap<>();
            for (Map.Entry<Integer, byte[]> field : fields.entrySet()) {
                copy.fields.put(field.getKey(), field.getValue().clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BaseHeader && java.util.Arrays.equals(encode(), ((BaseHeader) o).encode());
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(encode());
    }

    @Override
    public void close() {
        for (byte[] value : fields.values()) {
            SecureWipe.wipe(value);
        }
        fields.clear();
    }
}
