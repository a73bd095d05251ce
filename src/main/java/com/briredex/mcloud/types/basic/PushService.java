/*
 * Lists the supported push services, each with a string value used in JSON and text output, while
 * CBOR encodes a constant by its ordinal position. A map filled once at class load resolves
 * strings back to constants.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum PushService
    implements JsonIoValue
{


    FCM("FCM"),


    APN("APN"),


    REDIS("REDIS"),


    HMS("HMS");

    /**
     * Keyed by each constant's string value; filled by the static block below after all constants
     * exist.
     */
    private final static Map<String, PushService> CONSTANTS = new HashMap<>();


    private final String value;


    static {
        PushService[] arr = PushService.values();
        for (PushService inst: arr) {
            CONSTANTS.put(inst.value, inst);
        }
    }


    private PushService(String value) {
        this.value = value;
    }


    public static PushService from(CborValue value) {
        // Index 0 gives FCM and 3 gives HMS; any index outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        return PushService.values()[value.asInt()];
    }


    public static PushService from(JsonAny json) {
        // Match is exact and case-sensitive; an unknown string yields null.
        return PushService.fromValue(json.readString());
    }


    public static PushService fromValue(String value) {
        PushService constant = CONSTANTS.get(value);
        return constant;
    }


    /**
     * deflt is returned for any string without a match, including null, since no null key is
     * stored.
     */
    public static PushService fromValue(String value, PushService deflt) {
        PushService constant = CONSTANTS.get(value);
        if (constant == null) {
            return deflt;
        } else {
            return constant;
        }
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
    public StringBuilder toString(StringBuilder sb) {
        // The value is quoted without escaping.
        sb.append('"');
        sb.append(this.toString());
        sb.append('"');
        return sb;
    }


    public String value() {
        return this.value;
    }

}
