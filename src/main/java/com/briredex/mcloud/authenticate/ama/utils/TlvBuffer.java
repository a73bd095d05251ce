package com.briredex.mcloud.authenticate.ama.utils;

import java.nio.charset.StandardCharsets;

/**
 * A growable byte array used both to write tag-length-value records and to read them back. count
 * is the write length when appending and the read position when reading, so one instance serves
 * one role at a time, and available() is the room left after count in either case. Numbers use a
 * variable-length form; its decoder, toVarInt, leaves the number of bytes it consumed in intLen,
 * and readVarInt advances by that.
 */
public class TlvBuffer {
    /**
     * Set by each toVarInt call and valid only until the next one.
     */
    int intLen;

    public byte[] value;

    public int count;

    private TlvBuffer() {
        value = null;
        count = 0;
    }


    /**
     * Empty write buffer with count 0 that grows on demand.
     */
    public static TlvBuffer alloc(int initialCapacity) {
        return (new TlvBuffer()).setBuffer(new byte[initialCapacity], 0);
    }


    /**
     * Holds its own copy of buf, with count at the end so it is ready for appending.
     */
    public static TlvBuffer copy(byte[] buf) {
        byte[] newBuf = new byte[buf.length];
        int newCount = buf.length;
        System.arraycopy(buf, 0, newBuf, 0, newCount);
        return (new TlvBuffer()).setBuffer(newBuf, newCount);
    }


    public static TlvBuffer copy(byte[] buf, int offs, int len) {
        byte[] newBuf = new byte[len];
        System.arraycopy(buf, offs, newBuf, 0, len);
        return (new TlvBuffer()).setBuffer(newBuf, len);
    }


    /**
     * Grows to twice the old size plus two, or to minimumCapacity if that is larger, so 512 grows
     * to 1026. If the int overflows, it falls back to Integer.MAX_VALUE. Only the first count
     * bytes are kept.
     */
    private void expandCapacity(int minimumCapacity) {
        int newCapacity = (value.length + 1) * 2;
        if (newCapacity < 0) {
            newCapacity = Integer.MAX_VALUE;
        } else if (minimumCapacity > newCapacity) {
            newCapacity = minimumCapacity;
        }

        byte newValue[] = new byte[newCapacity];
        System.arraycopy(value, 0, newValue, 0, count);
        value = newValue;
    }


    /**
     * Shares buf without copying; count 0 means reading starts at the first byte.
     */
    public static TlvBuffer wrap(byte[] buf) {
        return (new TlvBuffer()).setBuffer(buf, 0);
    }


    /**
     * count is where reading starts or where appending continues.
     */
    public static TlvBuffer wrap(byte[] buf, int count) {
        return (new TlvBuffer()).setBuffer(buf, count);
    }


    public TlvBuffer append(byte b) {
        return append(new byte[] { b }, 0, 1);
    }


    public TlvBuffer append(byte[] buf) {
        return append(buf, 0, buf.length);
    }


    public TlvBuffer append(byte[] buf, int offs, int len) {
        int newCount = count + len;
        if (newCount > value.length) {
            expandCapacity(newCount);
        }
        System.arraycopy(buf, offs, value, count, len);
        count = newCount;
        return this;
    }


    public TlvBuffer appendBuf(TlvBuffer buf) {
        return append(buf.value, 0, buf.count);
    }


    /**
     * VarInt.writeInt fills at most the 5 scratch bytes and returns how many it used.
     */
    public void appendVarInt(int number) {
        byte[] buf = new byte[5];
        append(buf, 0, VarInt.writeInt(number, buf, 0));
    }


    /**
     * Writes a one-byte record: the tag, length 1, then the byte.
     */
    public void appendVarTLV(int tag, byte value) {
        appendVarInt(tag);
        appendVarInt(1);
        append(value);
    }

    /**
     * A null value writes nothing, not even the tag; strings go out as UTF-8 bytes.
     */
    public void appendVarTLV(int tag, String value) {
        if (value == null)
            return;

        byte[] b = value.getBytes(StandardCharsets.UTF_8);
        appendVarTLV(tag, b, 0, b.length);
    }


    public void appendVarTLV(int tag, byte[] value) {
        if (value == null)
            return;

        appendVarTLV(tag, value, 0, value.length);
    }


    public void appendVarTLV(int tag, byte[] value, int offset, int len) {
        appendVarInt(tag);
        appendVarInt(len);
        append(value, offset, len);
    }


    public int available() {
        return value.length - count;
    }


    public int capacity() {
        return value.length;
    }


    public void ensureCapacity(int minimumCapacity) {
        if (minimumCapacity > value.length) {
            expandCapacity(minimumCapacity);
        }
    }


    public int length() {
        return count;
    }


    /**
     * Reads advance count without checking the end, so going past it throws
     * ArrayIndexOutOfBoundsException.
     */
    public byte readByte() {
        return value[count++];
    }


    public byte[] readBytes(int len) {
        byte[] res = new byte[len];

        System.arraycopy(value, count, res, 0, len);
        count += len;

        return res;
    }


    public String readString(int len) {
        String s = new String(value, count, len, StandardCharsets.UTF_8);
        count += len;

        return s;
    }


    public int readVarInt() {
        int res = toVarInt(count);
        count += this.intLen;
        return res;
    }


    public void reset() {
        count = 0;
    }


    public TlvBuffer setBuffer(byte[] buf, int count) {
        this.value = buf;
        this.count = count;

        return this;
    }


    /**
     * Moves past count bytes, stopping at the end of the array instead of overshooting.
     */
    public void skip(int count) {
        if (available() >= count)
            this.count += count;
        else
            this.count = value.length;
    }


    /**
     * Copies just the first count bytes, which is what has been written.
     */
    public byte[] toBytes() {
        byte newBuf[] = new byte[count];
        System.arraycopy(value, 0, newBuf, 0, count);
        return newBuf;
    }


    public byte[] toBytes(int offset, int len) {
        byte newBuf[] = new byte[len];
        System.arraycopy(value, offset, newBuf, 0, len);
        return newBuf;
    }


    public int toVarInt() {
        return toVarInt(0);
    }


    /**
     * Decodes 7 bits per byte, most significant group first, and continues while the high bit is
     * set, so 0x81 0x00 gives 128 with intLen 2. No length limit is applied, so bits beyond 32
     * shift out.
     */
    public int toVarInt(int offs) {
        int res = 0;

        intLen = 0;

        do {
            byte b = value[intLen++ + offs];
            res = (res << 7) | (b & 0x7F);
            if ((b & 0x80) == 0)
                break;
        } while (true);

        return res;
    }


    /**
     * Clears only the written bytes before resetting count.
     */
    public void zero() {
        if (count > 0) {
            for (int i = 0; i < count; i++)
                value[i] = 0;
        }

        count = 0;
    }

}
