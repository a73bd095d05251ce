/*
 * Holds the reply to an authentication-cancel request, which is a single Result code that may be
 * null. The code travels as CBOR key 1 or JSON name "result". The constructors and mergeFrom
 * decode through fromCborObject or fromJsonInput, and the appendTo overloads encode. Unknown JSON
 * members are kept in additionalProperties and written back, while an unknown CBOR key throws.
 * Because the result is optional, validate never fails.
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
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**Authentication session cancel result*/
public class AuthenticationCancelResult
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult
{
    /**
     * Unknown JSON members, in insertion order. Not used by CBOR, yet part of equals and hashCode.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>(); //JSON only
    /**
     * CBOR key 1 and JSON name "result"; a null value is omitted on output.
     */
    private Result/* index: 1 */result;

    /**Creates empty object instance*/
    public AuthenticationCancelResult() {
    }

    /**Creates new object instance with specified field values*/
    public AuthenticationCancelResult(Result param_result) {
        result = param_result;
    }

    /**Creates object from CBOR data*/
    public static AuthenticationCancelResult from(CborValue val) {
        // Passes val.asObject() straight through without a null check.
        return new AuthenticationCancelResult(val.asObject());
    }

    /**Creates object from JSON data*/
    public static AuthenticationCancelResult from(JsonAny any) {
        // A JSON null produces null, not an empty instance.
        return any.isNull() ? null : new AuthenticationCancelResult(any);
    }

    /**Creates object from CBOR data*/
    public AuthenticationCancelResult(CborObject val) {
        fromCborObject(val);
    }

    /**Creates object from JSON data*/
    public AuthenticationCancelResult(JsonAny any) {
        fromJsonInput(any);
    }

    /**
     * Sets result for key 1, and the last occurrence wins if the key repeats. Any other key throws
     * CborException.
     */
    private void fromCborObject(CborObject obj) {
        for (CborPair e : obj) {
            int idx = e.getKey().asInt();
            CborValue v = e.getValue();
            switch (idx) {
                case 1: result = Result.from(v); break;
                default: throw new CborException("Unexpected member index: " + idx);
            }
        }
    }

    private void fromJsonInput(JsonAny any) {
        // "result" is decoded by Result.from; every other name is stored as an extra through
        // setAdditionalProperty.
        for (Iterator<JsonEntry> iter = any.readObject(); iter.hasNext(); ) {
            JsonEntry entry = iter.next();
            String name = entry.getKey();
            JsonAny jv = entry.getValue();
            switch (name) {
                case "result": result = Result.from(jv); break;
                default: setAdditionalProperty(name, jv.readAny()); break;
        }
        }
    }

    /**Returns JSON schema of this data type*/
    public static String getJsonSchema() { return ""
        + "{\"$id\":\"https://schemas.example/scheme/mcloud/data/authenticate/AuthenticationCancelResult.json\","
            + "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
            + "\"title\":\"AuthenticationCancelResult\","
            + "\"description\":\"Authentication session cancel result\","
            + "\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],"
            + "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
            + "\"type\":\"object\","
            + "\"properties\":{"
                + "\"result\":{"
                    + "\"$ref\":\"../../common/Result.json\","
                    + "\"description\":\"Request processing result code\","
                    + "\"index\":1,"
                    + "\"_javaField_\":\"result\""
                + "}"
            + "}"
        + "}";
    }

    @Override // CborObjectMessage
    public CborOutput appendTo(CborOutput out) {
        // Writes key 1 only when result is set and closes the map with addBreak. Extras are not
        // written.
        out.addMap();
        if (result != null) {
            out.add(1L).add(result);
        }
        out.addBreak();
        return out;
    }

    @Override // JsonIoMessage
    public JsonOutput appendTo(JsonOutput out) {
        // Writes result when present, then every extra in insertion order.
        out.addObjectOpen();
        Result xResult = result;
        if (xResult != null) {
            out.add("result", xResult);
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
        if (!(o instanceof AuthenticationCancelResult)) {
            return false;
        }
        AuthenticationCancelResult that = (AuthenticationCancelResult) o;
        // Null-safe comparison: the same reference or two nulls match, otherwise Result.equals
        // decides. After that the extras must match too.
        if (!(result == that.result || (result != null && result.equals(that.result)))) {
            return false;
        }
        if (!(additionalProperties == that.additionalProperties || (additionalProperties != null && additionalProperties.equals(that.additionalProperties)))) {
            return false;
        }
        return true;
    }

    /**Returns additional object properties for JSON schema (JSON only)*/
    public Map<String, JsonAny> getAdditionalProperties() {
        // Gives callers the backing map, so their changes alter this object's JSON output and its
        // equality.
        return additionalProperties;
    }

    /**Returns additional object property (JSON only)*/
    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    /**Returns result*/
    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public int hashCode() {
        // The local result shadows the field. For a null result and no extras the steps are 1, 31,
        // 961, since an empty map hashes to 0.
        int result = 1;
        result = 31 * result + ((this.result == null)? 0 : this.result.hashCode());
        result = 31 * result + ((additionalProperties == null)? 0 : additionalProperties.hashCode());
        return result;
    }

    @Override // CborObjectMessage
    public void mergeFrom(CborObject val) {
        // Fields keep their values unless val supplies them, and earlier extras are not cleared.
        fromCborObject(val);
    }

    @Override // JsonIoMessage
    public void mergeFrom(JsonAny any) {
        fromJsonInput(any);
    }

    /**Sets additional object property for JSON schema (JSON only)*/
    public AuthenticationCancelResult setAdditionalProperty(String name, JsonAny value) {
        // Re-putting an existing name replaces its value but keeps its first position.
        additionalProperties.put(name, value);
        return this;
    }

    /**Sets result*/
    @Override
    public AuthenticationCancelResult setResult(Result value) {
        this.result = value;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // A comma follows the field. The setCharAt below replaces whichever character is last, so
        // an empty object prints as { } and a filled one loses its final comma.
        sb.append("{ ");
        Result xResult = result;
        if (xResult != null) {
            sb.append("\"result\": "); xResult.toString(sb).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // Extras are nested under "_More" by a JsonOutput that writes into the same builder.
            // They are closed with " }," for the trim.
            JsonOutput out = new JsonOutput(sb); sb.append("\"_More\": { ");
            for (String p : additionalProperties.keySet()) { out.add(p, additionalProperties.get(p)); } sb.append(" },");
        }
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    /**
     * Nothing is required here, so validation always succeeds.
     */
    @Override
    public void validate() throws ValidationException {
    }
}
