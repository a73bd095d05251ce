package com.briredex.mcloud.cbor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Data value class. */
public class CborValue {

    /** Major type of the value */
    MajorType majorType;

    /** Source input reader. */
    CborInput input;

    /** Type of the value read from the input source. */
    int symbol;

    /** Array of tags (if present). */
    List<Long> tags = new ArrayList<>(5);

    /**
     * Creates a data value for the given input source.
     * 
     * @param input the source input
     */
    public CborValue(CborInput input) {
        // readNext fills majorType, symbol and tags and overwrites them on each call. Until the
        // first successful read, majorType is null.
        this.input = input;
    }

    /** Not implemented; always returns null. */
    private List asJavaList() {
        return null;
    }

    /** Not implemented; always returns null. */
    private Map asJavaMap() {
        return null;
    }

    /**
     * Returns the value as an array.
     * 
     * @return An iterator of the array elements (if value is an array).
     */
    public Iterator<CborValue> asArray() {
        return asArrayIterator();
    }

    /** Returns the array iterator. */
    public CborArrayIterator asArrayIterator() {
        // Only the major type is checked here; the element count comes from the same symbol.
        if (majorType != MajorType.ARRAY) {
            throw new CborException("Not an array symbol: " + symbol);
        }
        return new CborArrayIterator(this, input.readPositiveLen(symbol));
    }

    /** Returns the boolean value (if available). */
    public boolean asBoolean() {
        return input.readBoolean(symbol);
    }

    /** Returns the value as a byte array. */
    public byte[] asBytes() {
        switch (majorType) {
        case BYTE_STRING:
            return input.readBytes(symbol);

        case SPECIAL:
            input.assertNull(symbol);
            return null;
        }
        throw new UnsupportedOperationException("Not a byte array: " + toString());
    }

    /** Returns the value as a double. */
    public double asDouble() {
        return input.readDouble(symbol);
    }

    /** Returns the value as a float. */
    public float asFloat() {
        return input.readFloat(symbol);
    }

    /** Returns the value as int. */
    public int asInt() {
        switch (majorType) {
        case UNSIGNED_INTEGER:
            return input.readPositiveInt(symbol);
        case NEGATIVE_INTEGER:
            return input.readNegativeInt(symbol);
        }
        throw new UnsupportedOperationException("Not an integer: " + toString());
    }

    /** Converts the value to the standard Java object. */
    public Object asJavaOject() {
        switch (majorType) {
        case BYTE_STRING:
            return asBytes();
        case UNICODE_STRING:
            return asString();
        case ARRAY:
            return asJavaList();
        case MAP:
            return asJavaMap();
        case NEGATIVE_INTEGER:
        case UNSIGNED_INTEGER:
            return asLong();
        default:
            break;
        }
        // Only non-string, non-container types reach here. Symbols 244 to 251 are the CBOR simple
        // values false, true and null and the half, single and double floats; 249 is passed to
        // asFloat.
        switch (symbol) {
        case 244: // false
            return Boolean.FALSE;
        case 245: // true
            return Boolean.TRUE;
        case 246: // null
            return null;
        case 249:
        case 250:
            return asFloat();
        case 251:
            return asDouble();
        default:
            break;
        }
        return asString();
    }

    /** Returns the value as a long integer. */
    public long asLong() {
        switch (majorType) {
        case UNSIGNED_INTEGER:
            return input.readPositiveLong(symbol);
        case NEGATIVE_INTEGER:
            return input.readNegativeLong(symbol);

        }
        throw new UnsupportedOperationException("Not a long integer: " + toString());
    }

    /** Returns an iterator over the map entries of the value. */
    public CborMapIterator asMapIterator() {
        // Each call wraps this value in a new CborObject.
        return new CborObject(this).mapIterator();
    }

    /** Returns the value as an object (map). */
    public CborObject asObject() {
        return new CborObject(this);
    }

    /** Returns the value as a String. */
    public String asString() {
        switch (majorType) {
        case UNICODE_STRING:
            return input.readString(symbol);

        case SPECIAL:
            input.assertNull(symbol);
            return null;
        }
        throw new UnsupportedOperationException("Not a string: " + toString());
    }

    /** Returns the data source object. */
    public CborInput getInput() {
        return input;
    }

    /** Major type of the value (one of MajorType values). */
    public MajorType getMajorType() {
        return majorType;
    }

    /** One-byte symbol defining the data value. */
    public int getSymbol() {
        return symbol;
    }

    /** Returns the array of tags (if present). */
    public List<Long> getTags() {
        // The same list is cleared and refilled by every readNext, so copy it to keep the tags
        // past the next read.
        return tags;
    }

    /** Returns true if is of integer type. */
    public boolean isInteger() {
        switch (majorType) {
        case UNSIGNED_INTEGER:
        case NEGATIVE_INTEGER:
            return true;
        default:
            return false;
        }
    }

    /** Returns true if is of type string. */
    public boolean isString() {
        return majorType == MajorType.UNICODE_STRING;
    }

    /** 
     * Reads the next value from the input source.
     * 
     * @return true - if successful, false - end of source reached
     */
    protected boolean readNext() {
        // symbol is -1 at end of input. Tags are cleared only after a symbol has been read, so at
        // end of input the tags of the previous value remain.
        int sym = input.readSymbol();
        symbol = sym;
        if (sym == -1) {
            return false;
        }
        tags.clear();
        // Leading tags are collected in order until a non-tag item comes, and that item becomes
        // this value. If the input ends after a tag, false is returned and the tags read so far
        // stay in the list.
        for (;;) {
            majorType = MajorType.ofByte(sym);
            if (majorType != MajorType.TAG) {
                return true;
            }
            tags.add(input.readPositiveLong(symbol));
            sym = input.readSymbol();
            symbol = sym;
            if (sym == -1) {
                return false;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // majorType may be null before the first read. This check avoids that case, while the
        // switch-based accessors throw NullPointerException on a null majorType.
        if (majorType != null) {
            sb.append("majorType=").append(majorType).append(' ');
        }
        if (tags != null) {
            sb.append("tags=").append(tags).append(' ');
        }
        return sb.toString();
    }
}
