/*
 * Carries the id of the session to cancel, its only modelled field and the only one validate
 * requires. The id is written under CBOR key 1 and JSON name "sessionId". The constructors and
 * mergeFrom share the two decoders, and the two appendTo overloads encode. JSON members with other
 * names are kept in additionalProperties and written back out, while CBOR rejects any key except
 * 1. Neither construction nor decoding checks the requirement, so callers must invoke validate
 * themselves.
 */
package com.briredex.mcloud.types.data.authenticate;

import com.briredex.mcloud.cbor.CborException;
import com.briredex.mcloud.cbor.CborObject;
import com.briredex.mcloud.cbor.CborObjectMessage;
import com.briredex.mcloud.cbor.CborOutput;
import com.briredex.mcloud.cbor.CborPair;
import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**Request is used to cancel the specified SAGA session*/
public class AuthenticationCancelRequest
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
    /**
     * Unknown JSON members in insertion order. They are used only by JSON input and output, but
     * they still count in equals and hashCode.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>(); //JSON only
    /**
     * validate requires this field, but it may stay null until then; both encoders skip it while
     * it is null.
     */
    private String/* index: 1, required */sessionId;

    /**Creates empty object instance*/
    public AuthenticationCancelRequest() {
    }

    /**Creates new object instance with specified field values*/
    public AuthenticationCancelRequest(String param_sessionId) {
        sessionId = param_sessionId;
    }

    /**Creates object from CBOR data*/
    public static AuthenticationCancelRequest from(CborValue val) {
        // No null guard here, unlike the JSON factory; the outcome for a non-map value rests on
        // asObject.
        return new AuthenticationCancelRequest(val.asObject());
    }

    /**Creates object from JSON data*/
    public static AuthenticationCancelRequest from(JsonAny any) {
        // A JSON null gives back null instead of an instance.
        return any.isNull() ? null : new AuthenticationCancelRequest(any);
    }

    /**Creates object from CBOR data*/
    public AuthenticationCancelRequest(CborObject val) {
        fromCborObject(val);
    }

    /**Creates object from JSON data*/
    public AuthenticationCancelRequest(JsonAny any) {
        fromJsonInput(any);
    }

    /**
     * Assigns each pair by integer key; if key 1 repeats, the last value wins.
     */
    private void fromCborObject(CborObject obj) {
        for (CborPair e : obj) {
            int idx = e.getKey().asInt();
            CborValue v = e.getValue();
            switch (idx) {
                // The value is taken with asString, so the CBOR item must be readable as a string.
                case 1: sessionId = v.asString(); break;
                // Any key beyond 1 aborts decoding, so CBOR carrying an extra member is rejected
                // rather than preserved.
                default: throw new CborException("Unexpected member index: " + idx);
            }
        }
    }

    private void fromJsonInput(JsonAny any) {
        // A "sessionId" member sets the field. Every other member is copied with readAny into
        // additionalProperties, so unrecognized JSON survives a round trip.
        for (Iterator<JsonEntry> iter = any.readObject(); iter.hasNext(); ) {
            JsonEntry entry = iter.next();
            String name = entry.getKey();
            JsonAny jv = entry.getValue();
            switch (name) {
                case "sessionId": sessionId = jv.readString(); break;
                default: setAdditionalProperty(name, jv.readAny()); break;
        }
        }
    }

    /**Returns JSON schema of this data type*/
    public static String getJsonSchema() { return ""
        + "{\"$id\":\"https://schemas.example/scheme/mcloud/data/authenticate/AuthenticationCancelRequest.json\","
            + "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
            + "\"title\":\"AuthenticationCancelRequest\","
            + "\"description\":\"Request is used to cancel the specified SAGA session\","
            + "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
            + "\"type\":\"object\","
            + "\"properties\":{"
                + "\"sessionId\":{"
                    + "\"type\":\"string\","
                    + "\"description\":\"SAGA session id\","
                    + "\"index\":1,"
                    + "\"_javaField_\":\"sessionId\""
                + "}"
            + "},"
            + "\"required\":[\"sessionId\"]"
        + "}";
    }

    @Override // CborObjectMessage
    public CborOutput appendTo(CborOutput out) {
        // Writes a map holding at most key 1 and ends it with addBreak. Extras are never written
        // to CBOR.
        out.addMap();
        if (sessionId != null) {
            out.add(1L).add(sessionId);
        }
        out.addBreak();
        return out;
    }

    @Override // JsonIoMessage
    public JsonOutput appendTo(JsonOutput out) {
        // The id comes first, followed by extras in the order they were stored.
        out.addObjectOpen();
        String xSessionId = sessionId;
        if (xSessionId != null) {
            out.add("sessionId", xSessionId);
        }
        if (!additionalProperties.isEmpty()) {
            for (String p : additionalProperties.keySet()) {
                out.add(p, additionalProperties.get(p));
            }
        }
        out.addObjectClose();
        return out;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AuthenticationCancelRequest)) {
            return false;
        }
        AuthenticationCancelRequest that = (AuthenticationCancelRequest) o;
        // Two null ids match; otherwise String.equals decides. The extras maps must also be equal.
        if (!(sessionId == that.sessionId || (sessionId != null && sessionId.equals(that.sessionId)))) {
            return false;
        }
        if (!(additionalProperties == that.additionalProperties || (additionalProperties != null && additionalProperties.equals(that.additionalProperties)))) {
            return false;
        }
        return true;
    }

    /**Returns additional object properties for JSON schema (JSON only)*/
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the backing map itself, so edits change this object's equality and output.
        return additionalProperties;
    }

    /**Returns additional object property (JSON only)*/
    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    /**Returns sessionId*/
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public int hashCode() {
        // Uses the same fields in the same order as equals. With no extras and sessionId "a" (hash
        // 97) the steps are 1, 31+97=128, 31*128+0=3968; with a null id they are 1, 31, 961.
        int result = 1;
        result = 31 * result + ((sessionId == null)? 0 : sessionId.hashCode());
        result = 31 * result + ((additionalProperties == null)? 0 : additionalProperties.hashCode());
        return result;
    }

    @Override // CborObjectMessage
    public void mergeFrom(CborObject val) {
        // Only members present in val change; the other fields keep their values. A bad key can
        // leave the object partly updated.
        fromCborObject(val);
    }

    @Override // JsonIoMessage
    public void mergeFrom(JsonAny any) {
        fromJsonInput(any);
    }

    /**Sets additional object property for JSON schema (JSON only)*/
    public AuthenticationCancelRequest setAdditionalProperty(String name, JsonAny value) {
        // Overwrites a value already stored under the name without moving its position.
        additionalProperties.put(name, value);
        return this;
    }

    /**Sets sessionId*/
    public AuthenticationCancelRequest setSessionId(String value) {
        this.sessionId = value;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Each written member ends in a comma, and the final setCharAt replaces the last character
        // with a space. With sessionId set this gives { "sessionId": <text from addJsonString> },
        // and with nothing set it gives { }.
        sb.append("{ ");
        String xSessionId = sessionId;
        if (xSessionId != null) {
            sb.append("\"sessionId\": "); JsonOutput.addJsonString(sb, xSessionId); sb.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // Extras go inside a "_More" object and are written through a JsonOutput that shares
            // this builder.
            JsonOutput out = new JsonOutput(sb); sb.append("\"_More\": { ");
            for (String p : additionalProperties.keySet()) { out.add(p, additionalProperties.get(p)); } sb.append(" },");
        }
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    @Override
    public void validate() throws ValidationException {
        // Only null fails, so an empty id passes. PropertyMissingException names the missing
        // property.
        if (sessionId == null) {
            throw new PropertyMissingException("sessionId");
        }
    }
}
