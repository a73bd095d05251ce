/*
 * Enumerates the token kinds, each mapped to a JSON string equal to its constant name, and decodes
 * CBOR by the constant's position in declaration order.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings({
    "WeakerAccess",
    "UnnecessaryLocalVariable",
    "RedundantSuppression"
})
public enum TokenType implements
    JsonIoValue {

    PAN("PAN"),
    VAN("VAN"),
    HCE("HCE"),
    PST("PST"),
    AST("AST"),
    SMP("SMP"),
    PUSH("PUSH"),
    TEMP("TEMP"),
    ORG("ORG"),
    REF("REF"),
    PAR("PAR"),
    PUR("PUR"),
    WBOX("WBOX"),
    DSK("DSK"),
    NIT("NIT");
    // Filled once in the static block from every constant's value; fromValue uses it as the string
    // lookup.
    private static final Map<String, TokenType> CONSTANTS = new HashMap<>();
    /*
     * Use toString() method to get value
     */
    private final String value;

    static {
        for (TokenType c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    TokenType(String value) {
        this.value = value;
    }

    /* Convert input CBOR value to ENUM */
    @SuppressWarnings({
        "unused"
    })
    public static TokenType from(CborValue cbor) {
        // The integer indexes values(), so reordering or inserting constants changes what existing
        // CBOR data decodes to; an index outside 0 to 14 throws ArrayIndexOutOfBoundsException.
        int i = cbor.asInt();
        return TokenType.values()[i];
    }

    /* Convert json string to ENUM */
    @SuppressWarnings({
        "unused"
    })
    public static TokenType from(JsonAny json) {
        return TokenType.fromValue(json.readString());
    }

    public static TokenType fromValue(String value) {
        // Returns null for any string that is not exactly one of the constant values, and the
        // match is case-sensitive.
        return CONSTANTS.get(value);
    }

    public static TokenType fromValue(String value, TokenType defaultEnum) {
        TokenType vEnum = fromValue(value);
        if (Objects.isNull(vEnum)) {
            vEnum = defaultEnum;
        }
        return vEnum;
    }

    /* Output JSON string to the output */
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        return output.add(this.value);
    }

    @Override
    public String toString() {
        return this.value;
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Quotes the value so the text reads as a JSON string, e.g. HCE becomes "HCE".
        sb.append('"');
        sb.append(toString());
        sb.append('"');
        return sb;
    }

    public String value() {
        return this.value;
    }

}
