/*
 * Lists the card management scopes and maps each one to its string value through a static lookup
 * map built once when the enum class initialises. JSON reads and writes the string value, while
 * CBOR reads the constant's ordinal position.
 */
package com.briredex.mcloud.types.data.clients;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum CardsScope implements JsonIoValue {
    CONSUMER("CONSUMER"),
    CARD("CARD"),
    M_CLOUD("M_CLOUD")
    ;

    /**
     * Filled by the static block from every constant; lookups for unknown strings return null.
     */
    private final static Map<String, CardsScope> CONSTANTS = new HashMap<>();
    private final String value;

    static {
    	for (CardsScope c: CardsScope.values()) {
			CONSTANTS.put(c.value, c);
		}
    }

    private CardsScope(final String value) {
    	this.value = value;
    }

    public static CardsScope from(final CborValue cbor)
    {
        // Indexes values() by the number, so 0, 1 and 2 give CONSUMER, CARD and M_CLOUD, and any
        // other number throws ArrayIndexOutOfBoundsException.
        return values()[cbor.asInt()];
    }

    public static CardsScope from(final JsonAny json)
    {
        return fromValue(json.readString());
    }

    public static CardsScope fromValue(final String value) {
    	return CONSTANTS.get(value);
    }

    public static CardsScope fromValue(final String value, CardsScope fallback) {
        CardsScope m = CONSTANTS.get(value);
        // Returns fallback when the string matches no constant.
        return (m == null) ? fallback : m;
    }

    @Override
    public JsonOutput appendTo(final JsonOutput sink)
    {
        return sink.add(this.value);
    }

    @Override
    public String toString() {
    	return value;
    }

    @Override
    public StringBuilder toString(final StringBuilder sink)
    {
        // Wraps the value in double quotes so it reads as a JSON string.
        return sink.append('"').append(toString()).append('"');
    }

    public String value() {
        return value;
    }
}
