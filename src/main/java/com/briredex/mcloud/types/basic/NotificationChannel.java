/*
 * Enumerates the delivery channels a notification can use. Each constant converts to its string
 * name for JSON and toString, and to its declaration position for CBOR. A map built once at class
 * load resolves names back to constants.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum NotificationChannel
    implements JsonIoValue
{

    SMS("SMS"),
    EMAIL("EMAIL"),
    CHAT("CHAT"),
    PUSH("PUSH"),
    IVR("IVR"),
    CRM("CRM");
    /**
     * Filled by the static block below, once every constant has been created.
     */
    private final static Map<String, NotificationChannel> CONSTANTS = new HashMap<String, NotificationChannel>();

    static {
        for (NotificationChannel c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    private NotificationChannel(String value) {
        this.value = value;
    }

    public static NotificationChannel from(CborValue cbor) {
        // Decodes by ordinal, so SMS is 0 and CRM is 5; values outside 0 to 5 throw
        // ArrayIndexOutOfBoundsException, and reordering constants changes decoded data.
        return NotificationChannel.values()[cbor.asInt()];
    }

    public static NotificationChannel from(JsonAny json) {
        return fromValue(json.readString());
    }

    public static NotificationChannel fromValue(String value) {
        NotificationChannel constant = CONSTANTS.get(value);
        return constant;
    }

    /**
     * Same exact-match lookup as the one-argument form, but returns defaultValue instead of null
     * for an unknown or null name.
     */
    public static NotificationChannel fromValue(String value, NotificationChannel defaultValue) {
        NotificationChannel constant = CONSTANTS.get(value);
        if (constant == null) {
            return defaultValue;
        } else {
            return constant;
        }
    }

    @Override
    public JsonOutput appendTo(JsonOutput json) {
        return json.add(value);
    }

    @Override
    public String toString() {
        return this.value;
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Wraps the name in double quotes, as a JSON string.
        return sb.append('"').append(toString()).append('"');
    }

    public String value() {
        return this.value;
    }

}
