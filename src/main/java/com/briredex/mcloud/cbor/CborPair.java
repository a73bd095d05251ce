package com.briredex.mcloud.cbor;

/** Representation of a map key-value pair. */
public class CborPair {
    CborValue current;

    protected CborPair(CborValue value) {
        this.current = value;
    }

    /** Returns the key value. */
    public CborValue getKey() {
        return this.current;
    }

    /** Returns the data value corresponding to the key. */
    public CborValue getValue() {
        // Advances the shared reader, so finish with the key before calling this; both methods
        // return the same object.
        if (!current.readNext())
            throw new CborException("Cannot get key value");
        return this.current;
    }
}
