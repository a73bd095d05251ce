package com.briredex.mcloud.cbor;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonOutput;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An output buffer for writing data records in CBOR format.
 *
 */
public class CborOutput {
    /** Buffer for the encoded data. */
    public byte[] value;

    /** Number of bytes written to the buffer. */
    public int count;

    /** Creates a new default buffer. */
    public CborOutput() {
        // The default capacity is 16000 bytes; the buffer grows as needed.
        this(16000);
    }

    /** Creates a new buffer with the given initial capacity. */
    public CborOutput(int size) {
        this.value = new byte[size];
        this.count = 0;
    }

    /** Creates a new buffer with the given data. */
    public CborOutput(byte[] data) {
        // The input is copied, and the buffer starts exactly full, so the next write grows it.
        this.value = new byte[data.length];
        this.count = data.length;
        System.arraycopy(data, 0, value, 0, count);
    }

    /** Creates a new buffer with the given data. */
    public CborOutput(byte[] data, int index, int length) {
        // Copies length bytes starting at index. The new buffer is exactly full.
        this.value = new byte[length];
        this.count = length;
        System.arraycopy(data, index, value, 0, count);
    }

    /**
     * Grows the internal buffer to at least the given capacity.
     * 
     * @param minimumCapacity the required buffer size
     */
    private void expandCapacity(int minimumCapacity) {
        // Grows to twice the old length plus one, e.g. 16000 becomes 32002, or to minimumCapacity
        // if that is larger. If doubling overflows int, the size is capped at Integer.MAX_VALUE.
        int newCapacity = (value.length + 1) * 2;
        if (newCapacity < 0) {
            newCapacity = Integer.MAX_VALUE;
        } else if (minimumCapacity > newCapacity) {
            newCapacity = minimumCapacity;
        }
        byte[] newValue = new byte[newCapacity];
        // Only the written bytes up to count are copied into the new array.
        System.arraycopy(value, 0, newValue, 0, count);
        value = newValue;
    }

    /**
     * Writes the data bytes in CBOR format with the given major type
     * and adds the value to the buffer.
     * 
     * @param typeValue the major type value (one of {@link MajorType} bits)
     * @param data array of data bytes
     * @return this buffer object
     */
    private CborOutput writeBytes(byte typeValue, byte[] data) {
        // Handled here because data.length below would throw on null.
        if (data == null) {
            ensureRemaining(1);
            value[count++] = typeValue;
            return this;
        }
        return writeBytes(typeValue, data, 0, data.length);
    }

    /**
     * Writes the data bytes in CBOR format with the given major type
     * and adds the value to the buffer.
     * 
     * @param typeValue the major type value (one of {@link MajorType} bits)
     * @param data the data array
     * @param start start index in the source data array 
     * @param length the data byte count
     * @return this buffer object
     */
    private CborOutput writeBytes(byte typeValue, byte[] data, int start, int length) {
        // A null array or a length below 1 writes only the initial byte with argument 0. That is
        // an empty string of the given type, not CBOR null.
        if (data == null || length < 1) {
            ensureRemaining(1);
            value[count++] = typeValue;
            return this;
        }
        // The length header is written first, then the raw bytes follow.
        writeNumber(typeValue, (long) length);
        return append(data, start, length);
    }

    /**
     * Writes the data bytes in CBOR format as a byte array and adds
     * the value to the buffer.
     * 
     * @param data array of data bytes
     * @return this buffer object
     */
    private CborOutput writeBytes(byte[] data) {
        // major type 2: byte string
        return writeBytes((byte) 0x40, data);
    }

    /**
     * Writes the data bytes in CBOR format as a byte array and adds
     * the value to the buffer.
     * 
     * @param data the source data array 
     * @param start start index in the source data array 
     * @param length the data byte count
     * @return this buffer object
     */
    private CborOutput writeBytes(byte[] data, int start, int length) {
        return writeBytes((byte) 0x40, data, start, length);
    }

    /**
     * Writes the value in CBOR format and adds the value to the buffer.
     * 
     * @param typeValue the integer major type value(one of {@link MajorType} bits)
     * @param value the integer value
     * @return this buffer object
     */
    private CborOutput writeNumber(byte typeValue, long value) {
        // The argument is encoded in the CBOR way: values below 24 fit in the initial byte; larger
        // ones take 1, 2, 4 or 8 big-endian bytes after it. Example: type 0 with 500 writes 0x19
        // 0x01 0xF4.
        if (value < 24) {
            int minimumCapacity = this.count + 1;
            if (minimumCapacity > this.value.length)
                expandCapacity(minimumCapacity);
            this.value[this.count++] = (byte) (typeValue | (value & 0xff));
        } else if (value < 0x10000) {
            int minimumCapacity = this.count;
            if (value < 0x100) {
                minimumCapacity += 2;
                if (minimumCapacity > this.value.length)
                    expandCapacity(minimumCapacity);
                this.value[this.count++] = (byte) (typeValue | 24);
                this.value[this.count++] = (byte) value;
            } else {
                minimumCapacity += 3;
                if (minimumCapacity > this.value.length)
                    expandCapacity(minimumCapacity);
                this.value[this.count++] = (byte) (typeValue | 25);
                this.value[this.count++] = (byte) (value >> 8);
                this.value[this.count++] = (byte) value;
            }
        } else {
            int minimumCapacity = this.count;
            // Values from 0x80000000 to 0xFFFFFFFF take the 8-byte form here, not the 4-byte form.
            if (value <= 0x7FFFFFFF) {
                minimumCapacity += 5;
                if (minimumCapacity > this.value.length)
                    expandCapacity(minimumCapacity);
                this.value[this.count++] = (byte) (typeValue | 26);
                this.value[this.count++] = (byte) (value >> 24);
                this.value[this.count++] = (byte) (value >> 16);
                this.value[this.count++] = (byte) (value >> 8);
                this.value[this.count++] = (byte) value;
            } else {
                minimumCapacity += 9;
                if (minimumCapacity > this.value.length)
                    expandCapacity(minimumCapacity);
                this.value[this.count++] = (byte) (typeValue | 27);
                this.value[this.count++] = (byte) (value >> 56);
                this.value[this.count++] = (byte) (value >> 48);
                this.value[this.count++] = (byte) (value >> 40);
                this.value[this.count++] = (byte) (value >> 32);
                this.value[this.count++] = (byte) (value >> 24);
                this.value[this.count++] = (byte) (value >> 16);
                this.value[this.count++] = (byte) (value >> 8);
                this.value[this.count++] = (byte) value;
            }
        }
        return this;
    }

    /**
     * Writes the value in CBOR format and adds the value to the buffer.
     * 
     * @param typeValue the string major type value (one of {@link MajorType} bits)
     * @param value the string value
     * @return this buffer object
     */
    private CborOutput writeString(byte typeValue, String value) {
        // A null string is written as an empty text string (0x60 for add(String)), not as null.
        // Use addNull to write null.
        if (value == null) {
            ensureRemaining(1);
            this.value[count++] = typeValue;
            return this;
        }
        // The header holds the UTF-8 byte count, not the char count; e.g. "é" is 1 char but 2
        // bytes.
        return writeBytes(typeValue, value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes a double value in CBOR format and adds the value to the buffer.
     * 
     * @param value the double value
     * @return this buffer object
     */
    public CborOutput add(double value) {
        // Always the 9-byte form: 0xFB, then the IEEE 754 bits big-endian. Raw bits keep NaN
        // payloads, and no shorter float form is chosen.
        ensureRemaining(9);
        long intValue = Double.doubleToRawLongBits(value);
        this.value[count++] = (byte) 0xFB;
        this.value[count++] = (byte) (intValue >> 56);
        this.value[count++] = (byte) (intValue >> 48);
        this.value[count++] = (byte) (intValue >> 40);
        this.value[count++] = (byte) (intValue >> 32);
        this.value[count++] = (byte) (intValue >> 24);
        this.value[count++] = (byte) (intValue >> 16);
        this.value[count++] = (byte) (intValue >> 8);
        this.value[count++] = (byte)intValue;
        return this;
    }

    /**
     * Appends a float value in CBOR format to the buffer.
     * 
     * @param value the float value
     * @return this buffer object
     */
    public CborOutput add(float value) {
        // Always the 5-byte form: 0xFA, then the float bits big-endian.
        ensureRemaining(5);
        int intValue = Float.floatToRawIntBits(value);
        this.value[count++] = (byte) 0xFA;
        this.value[count++] = (byte) (intValue >> 24);
        this.value[count++] = (byte) (intValue >> 16);
        this.value[count++] = (byte) (intValue >> 8);
        this.value[count++] = (byte)intValue;
        return this;
    }

    /**
     * Appends a long integer value in CBOR format to the buffer.
     * 
     * @param value the value
     * @return this buffer object
     */
    public CborOutput add(long value) {
        return writeNumber(value);
    }

    /**
     * Appends a CborObjectMessage value to the buffer.
     * 
     * @param value a message value
     * @return this buffer object
     */
    public CborOutput add(CborObjectMessage value) {
        value.appendTo(this);
        return this;
    }

    /**
     * Appends a CborObjectValue value to the buffer.
     * 
     * @param value a value
     * @return this buffer object
     */
    public CborOutput add(CborObjectValue value) {
        value.appendTo(this);
        return this;
    }

    /**
     * Appends a JsonAny value to the buffer.
     * 
     * @param value a value
     * @return this buffer object
     */
    public CborOutput add(JsonAny value) {
        // major type 3: text string
        return writeString((byte) 0x60, JsonOutput.toString(value));
    }
    /**
     * Appends an Enum value in CBOR format to the buffer.
     * 
     * @param value the value
     * @return this buffer object
     */
    public CborOutput add(Enum<?> value) {
        // The ordinal is written as an integer through add(long), so reordering enum constants
        // changes the encoding of stored data.
        add(value.ordinal());
        return this;
    }

    /**
     * Appends a String value in CBOR format to the buffer.
     * 
     * @param value the value
     * @return this buffer object
     */
    public CborOutput add(String value) {
        return writeString((byte) 0x60, value);
    }

    /**
     * Writes the values of the collection as array elements in CBOR format and
     * adds them to the buffer.
     * 
     * @param value the collection of objects
     * @return this buffer object
     */
    public CborOutput add(Collection<?> value) {
        // Writes an indefinite-length array (0x9F ... 0xFF), so the size is not needed up front.
        // Each element goes through addObject.
        Iterator<?> i = value.iterator();
        addArray();
        while (i.hasNext()) {
            addObject(i.next());
        }
        return addBreak();
    }

    /**
     * Writes the values of the map with String keys as a map in CBOR format and
     * adds them to the buffer.
     * 
     * @param value the map
     * @return this buffer object
     */
    public CborOutput add(Map<?, ?> value) {
        // Writes an indefinite-length map. Every key must be a String or null, otherwise the cast
        // throws ClassCastException. A null key becomes an empty text string.
        Iterator<?> i = value.entrySet().iterator();
        addMap();
        while (i.hasNext()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) i.next();
            add((String)e.getKey()).addObject(e.getValue());
        }
        return addBreak();
    }

    /**
     * Appends a boolean value in CBOR format to the buffer.
     * 
     * @param value the value
     * @return this buffer object
     */
    public CborOutput add(boolean value) {
        // 0xF5 is true and 0xF4 is false, both simple values of major type 7.
        return append(value ? (byte) 0xF5 : (byte) 0xF4);
    }

    /** Appends a byte array. */
    public CborOutput add(byte[] value) {
        return writeBytes(value);
    }

    /** Adds an array of undefined length. */
    public CborOutput addArray() {
        ensureRemaining(1);
        // 0x9F opens an indefinite-length array, which must be closed with addBreak.
        value[count++] = (byte) 0x9F;
        return this;
    }

    /** Adds an array header with the given number of elements. */
    public CborOutput addArray(long value) {
        // This is a definite-length header: exactly value elements must follow, and no addBreak.
        return writeNumber((byte) 0x80, value);
    }

    /** Adds a stop code (break) to the chain of array or map elements. */
    public CborOutput addBreak() {
        ensureRemaining(1);
        value[count++] = (byte) 0xFF;
        return this;
    }

    /** Adds a map of undefined length. */
    public CborOutput addMap() {
        ensureRemaining(1);
        // 0xBF opens an indefinite-length map. Keys and values alternate, and it must be closed
        // with addBreak.
        value[count++] = (byte) 0xBF;
        return this;
    }

    /** Adds a map header with the given number of pairs. */
    public CborOutput addMap(long value) {
        // Exactly value key-value pairs must follow, i.e. twice as many items, and no addBreak.
        return writeNumber((byte) 0xA0, value);
    }

    /** Writes a null value in CBOR format to the buffer. */
    public CborOutput addNull() {
        // 0xF6 is CBOR null.
        return append((byte) 0xF6);
    }

    /** Adds the value in CBOR format to the buffer. */
    public CborOutput addObject(Object value) {
        if (value == null)
            return addNull();
        if (value instanceof String)
            return add((String)value);
        if (value instanceof byte[])
            return add((byte[])value);
        if (value instanceof Number) {
            if (value instanceof Double)
                return add(((Double)value).doubleValue());
            if (value instanceof Float)
                return add(((Float)value).floatValue());
            // Double and Float are checked first so they keep their floating form. Any other
            // Number is cut to longValue, e.g. a BigDecimal 2.5 writes 2.
            return add(((Number)value).longValue());
        }
        if (value instanceof Boolean)
            return add(((Boolean)value).booleanValue());
        // Only a List takes the array form. Other collections, such as a Set, fall through to
        // toString and are written as text.
        if (value instanceof List)
            return add((List<?>)value);
        if (value instanceof Map)
            return add((Map<?,?>)value);
        // Any other type is written as the text of its toString.
        return add(value.toString());
    }

    /**
     * Appends a byte the buffer.
     * 
     * @param octet a byte
     * @return this buffer object
     */
    public CborOutput append(byte octet) {
        if (value.length <= count) {
            ensureCapacity(count+1);
        }
        value[count++] = octet;
        return this;
    }

    /**
     * Appends raw bytes to the buffer.
     * 
     * @param data the source data array
     * @return this buffer object
     */
    public CborOutput append(byte[] data) {
        return append(data, 0, data.length);
    }

    /**
     * Appends a range of raw bytes to the buffer.
     * 
     * @param data the source data array
     * @param start start index in the source data array
     * @param length the data byte count
     * @return this buffer object
     */
    public CborOutput append(byte[] data, int start, int length) {
        // There is no bounds check of its own: start and length must lie within data, or
        // System.arraycopy throws. A zero length writes nothing.
        int newLen = count + length;
        if (newLen > value.length)
            expandCapacity(newLen);
        System.arraycopy(data, start, value, count, length);
        count = newLen;
        return this;
    }

    /**
     * Appends the contents of another buffer.
     * 
     * @param value the source buffer
     * @return this buffer object
     */
    public CborOutput appendBuf(CborOutput value) {
        // Copies only the bytes the source has written, not its spare capacity.
        append(value.value, 0, value.count);
        return this;
    }

    /** Returns the size of the internal buffer */
    public int capacity() {
        return value.length;
    }

    /** Ensures the given capacity of the buffer. */
    public void ensureCapacity(int capacity) {
        if (capacity > value.length)
            expandCapacity(capacity);
    }

    /** Ensures there is space for given number of bytes */
    public void ensureRemaining(int count) {
        int minimumCapacity = this.count + count;
        if (minimumCapacity > value.length)
            expandCapacity(minimumCapacity);
    }

    /** Returns the number of bytes written. */
    public int length() {
        return count;
    }

    /** Completely resets output buffer to initial state. */
    public void reset() {
        // The array and its old bytes are kept; only count is cleared. zero() overwrites the
        // written content.
        count = 0;
    }

    /** Converts the internal buffer to a string using Base64 encoding. */
    public String toBase64() {
        // Only the first count bytes are encoded; unused capacity is left out.
        ByteBuffer buf = Base64.getEncoder().encode(ByteBuffer.wrap(value, 0, count));
        return new String(buf.array(), StandardCharsets.US_ASCII);
    }

    /** Converts the internal buffer to a <i>byte</i> array. */
    public byte[] toBytes() {
        byte[] data = new byte[count];
        System.arraycopy(value, 0, data, 0, data.length);
        return data;
    }

    /** Converts a range of internal buffer to a <i>byte</i> array. */
    public byte[] toBytes(int start, int length) {
        byte[] data = new byte[length];
        System.arraycopy(value, start, data, 0, data.length);
        return data;
    }

    /** Converts the internal buffer to a hex string. */
    public String toHex() {
        StringBuilder sb = new StringBuilder(2*count);
        for (int i = 0; i < count; ++i) {
            // A single-digit value gets a leading zero so each byte gives two characters, e.g.
            // 0x0A gives "0a".
            String s = Integer.toHexString(0xFF & value[i]);
            if (s.length() == 1)
                sb.append('0');
            sb.append(s);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "CborOutput [ " + toBase64() + " ]";
    }

    /**
     * Converts the CBOR bytes to a <i>String</i> using UTF-8 encoding.
     * 
     * @return A string without the trailing '\000' byte (if any).
     */
    public String toStringUTF8() {
        // Drops at most one trailing zero byte. Earlier zero bytes stay in the string.
        if (count > 0 && value[count-1] == 0) {
            return new String(value, 0, count-1, StandardCharsets.UTF_8);
        }
        return new String(value, 0, count, StandardCharsets.UTF_8);
    }

    /**
     * Appends a long integer value to the buffer in CBOR format.
     * 
     * @param value integer value
     * @return this buffer object
     */
    public CborOutput writeNumber(long value) {
        int typeValue;
        if (value < 0) {
            // major type 1: negative integer, encoded as -1 - value
            typeValue = 0x20;
            // Major type 1 stores -1 - value, so -5 becomes argument 4 and the single byte 0x24.
            // Long.MIN_VALUE maps to Long.MAX_VALUE without overflow.
            value = -1-value;
        } else {
            typeValue = 0;
        }
        return writeNumber((byte)typeValue, value);
    }

    /**
     * Appends a TAG value to the buffer in CBOR format.
     * 
     * @param value integer value
     * @return this buffer object
     */
    public CborOutput writeTag(long value) {
        // A tag (major type 6) applies to the single item written next.
        return writeNumber((byte) 0xC0, value);
    }

    /** Sets internal buffer to zeroes and resets content. */
    public void zero() {
        // Only the written range 0..count-1 is overwritten. Capacity is kept.
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                value[i] = 0;
            }
        }
        count = 0;
    }
}
