/*
 * Maps the two AEM cipher names to enum constants. JSON reads them by their text and CBOR by their
 * position, and JSON and string output write the text form back out.
 */
package com.briredex.mcloud.types.data.hsm.hce;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines the AEM cipher to be used
 * 
 * <p>Java class for AEMCipher
 *
 */
public enum AemCipher
    implements JsonIoValue
{

    AES_GCM("AES-GCM"),
    AES_KDV_GCM("AES-KDV-GCM");
    private final String value;
    /**
     * Lookup from wire text such as "AES-KDV-GCM" to its constant, filled once when the enum
     * initialises; fromValue returns null for any text not listed here.
     */
    private final static Map<String, AemCipher> CONSTANTS = new HashMap<>();

    static {
        for (AemCipher c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private AemCipher(String value) {
        this.value = value;
    }

    public static AemCipher from(CborValue any) {
        // CBOR carries the ordinal, so 0 decodes to AES_GCM and 1 to AES_KDV_GCM. Reordering the
        // constants changes this mapping, and any other number throws an index exception.
        return AemCipher.values()[any.asInt()];
    }

    public static AemCipher from(JsonAny any) {
        return AemCipher.fromValue(any.readString());
    }

    public static AemCipher fromValue(String value) {
        return CONSTANTS.get(value);
    }

    public static AemCipher fromValue(String value, AemCipher defaultValue) {
        AemCipher t = CONSTANTS.get(value);
        return (t == null) ? defaultValue : t;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        return out.add(value);
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public StringBuilder toString(StringBuilder out) {
        out.append('"');
        out.append(toString());
        out.append('"');
        return out;
    }

    public String value() {
        return value;
    }

}
