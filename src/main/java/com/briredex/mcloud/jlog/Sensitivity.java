/*
 * Defines three sensitivity levels, each with a string value equal to its constant name. A static
 * block fills CONSTANTS once so that either fromValue method can look up a level by its string.
 */
package com.briredex.mcloud.jlog;

import java.util.HashMap;
import java.util.Map;

public enum Sensitivity {
    NONE("NONE"), MASK("MASK"), HIDE("HIDE");

    private final static Map<String, Sensitivity> CONSTANTS = new HashMap<>();
    private final String value;

    static {
        for (Sensitivity c : Sensitivity.values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private Sensitivity(String value) {
        this.value = value;
    }

    /**
     * Case-sensitive lookup: "MASK" gives MASK, while "mask" or an unknown string gives null.
     */
    public static Sensitivity fromValue(String s) {
        return CONSTANTS.get(s);
    }

    /**
     * Upper-cases the input first, so "mask" resolves to MASK; unmatched strings return
     * defaultValue instead of null.
     */
    public static Sensitivity fromValue(String s, Sensitivity defaultValue) {
        Sensitivity enumValue = CONSTANTS.get(s.toUpperCase());
        if (enumValue == null) return defaultValue;
        return enumValue;
    }

    @Override
    public String toString() {
        return this.value;
    }

    public String value() {
        return this.value;
    }
}
