package com.briredex.mcloud.cbor;

/**
 * The eight CBOR major types, in the order of their 3-bit codes.
 */
public enum MajorType {
    UNSIGNED_INTEGER, NEGATIVE_INTEGER, BYTE_STRING, UNICODE_STRING, ARRAY, MAP, TAG, SPECIAL;

    private static final MajorType[] VALUES = values();

    /** The major type held in the top three bits of an initial byte. */
    public static MajorType ofByte(int initialByte) {
        return VALUES[(initialByte >>> 5) & 7];
    }
}
