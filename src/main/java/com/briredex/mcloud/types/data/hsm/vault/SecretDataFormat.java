/*
 * Lists the three accepted encodings of secret data, each paired with the string that stands for
 * it in JSON. JSON reads and writes that string through a lookup map, while CBOR uses the
 * constant's position in values(), so the declaration order is part of the binary format.
 */
package com.briredex.mcloud.types.data.hsm.vault;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Format of secret data, default is string
 */
@SuppressWarnings({
    "unused"
})
public enum SecretDataFormat implements JsonIoValue
{

    UTF_8("UTF8"),
    BASE_64("BASE64"),
    BASE_64_URL("BASE64URL");
    private final String value;
    // Filled by the static block below, because an enum constructor cannot use static fields that
    // are not yet initialized.
    private static final Map<String, SecretDataFormat> CONSTANTS = new HashMap<>();

    SecretDataFormat(String value)
    {
        this.value = value;
    }

    public static SecretDataFormat from(CborValue src)
    {
        // Indexes values(), so 0 gives UTF_8 and 2 gives BASE_64_URL; any index outside 0 to 2
        // throws ArrayIndexOutOfBoundsException.
        return SecretDataFormat.values()[(int) src.asInt()];
    }

    public static SecretDataFormat from(JsonAny any)
    {
        return SecretDataFormat.fromValue(any.readString());
    }

    // Matches the wire string exactly, so "BASE64URL" works but "BASE_64_URL" does not; an
    // unmatched or null string gives null.
    public static SecretDataFormat fromValue(String value)
    {
        return CONSTANTS.get(value);
    }

    public static SecretDataFormat fromValue(String value, SecretDataFormat defaultValue)
    {
        final SecretDataFormat found = CONSTANTS.get(value);
        return found == null ? defaultValue : found;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out)
    {
        return out.add(value);
    }

    // Returns the wire string rather than the constant name, so toString and name() differ.
    @Override
    public String toString()
    {
        return value;
    }

    @Override
    public StringBuilder toString(StringBuilder out)
    {
        return out.append('\"').append(toString()).append('\"');
    }

    public String value()
    {
        return this.value;
    }


    static
    {
        for(SecretDataFormat c : SecretDataFormat.values()) CONSTANTS.put(c.value, c);
    }
}
