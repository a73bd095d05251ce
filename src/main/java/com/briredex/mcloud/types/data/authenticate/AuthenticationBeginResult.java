/*
 * Holds the reply to an authentication-begin request: a Result code and an
 * AuthenticationNotification, either of which may be null. CBOR stores the two fields under
 * integer keys 1 and 2, and JSON stores them under their names. The constructors and mergeFrom
 * both decode through fromCborObject or fromJsonInput, and the two appendTo overloads encode. JSON
 * members with any other name are kept in additionalProperties and written back out, but CBOR
 * neither reads nor writes them and rejects unknown keys. No field is required, so validate
 * accepts any state.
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

/**Authentication begin (by app url) result*/
public class AuthenticationBeginResult
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult
{
    /**
     * Unrecognized JSON members, kept in arrival order so they are written back in that order.
     * CBOR never fills or writes this map, yet it takes part in equals and hashCode.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>(); //JSON only
    /**
     * CBOR key 1 and JSON name "result"; null means absent, and both encoders skip it.
     */
    private Result/* index: 1 */result;
    /**
     * CBOR key 2; as with result, a null value is left out when encoding.
     */
    private AuthenticationNotification/* index: 2 */authentication;

    /**Creates empty object instance*/
    public AuthenticationBeginResult() {
    }

    /**Creates new object instance with specified field values*/
    public AuthenticationBeginResult(Result param_result, AuthenticationNotification param_authentication) {
        result = param_result;
        authentication = param_authentication;
    }

    /**Creates object from CBOR data*/
    public static AuthenticationBeginResult from(CborValue val) {
        // Unlike the JSON overload there is no null check here, so what happens for a non-map
        // value depends on val.asObject().
        return new AuthenticationBeginResult(val.asObject());
    }

    /**Creates object from JSON data*/
    public static AuthenticationBeginResult from(JsonAny any) {
        // A JSON null yields a null reference rather than an empty instance, so callers must check
        // for null.
        return any.isNull() ? null : new AuthenticationBeginResult(any);
    }

    /**Creates object from CBOR data*/
    public AuthenticationBeginResult(CborObject val) {
        fromCborObject(val);
    }

    /**Creates object from JSON data*/
    public AuthenticationBeginResult(JsonAny any) {
        fromJsonInput(any);
    }

    /**
     * Assigns each key/value pair by its integer index, and a repeated key leaves the last value.
     * Any index other than 1 or 2 throws CborException, and fields set by earlier pairs stay
     * assigned.
     */
    private void fromCborObject(CborObject obj) {
        for (CborPair e : obj) {
            int idx = e.getKey().asInt();
            CborValue v = e.getValue();
            switch (idx) {
                case 1: result = Result.from(v); break;
                case 2: authentication = AuthenticationNotification.from(v); break;
                default: throw new CborException("Unexpected member index: " + idx);
            }
        }
    }

    private void fromJsonInput(JsonAny any) {
        // Known names fill the typed fields. Any other name, for example a member called "extra",
        // goes into additionalProperties through setAdditionalProperty, so unknown JSON members
        // are kept where unknown CBOR keys fail.
        for (Iterator<JsonEntry> iter = any.readObject(); iter.hasNext(); ) {
            JsonEntry entry = iter.next();
            String name = entry.getKey();
            JsonAny jv = entry.getValue();
            switch (name) {
                case "result": result = Result.from(jv); break;
                case "authentication": authentication = AuthenticationNotification.from(jv); break;
                default: setAdditionalProperty(name, jv.readAny()); break;
        }
        }
    }

    /**Returns JSON schema of this data type*/
    public static String getJsonSchema() { return ""
        + "{\"$id\":\"https://schemas.example/scheme/mcloud/data/authenticate/AuthenticationBeginResult.json\","
            + "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
            + "\"title\":\"AuthenticationBeginResult\","
            + "\"description\":\"Authentication begin (by app url) result\","
            + "\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],"
            + "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
            + "\"type\":\"object\","
            + "\"properties\":{"
                + "\"result\":{"
                    + "\"$ref\":\"../../common/Result.json\","
                    + "\"description\":\"Request processing result code\","
                    + "\"index\":1,"
                    + "\"_javaField_\":\"result\""
                + "},"
                + "\"authentication\":{"
                    + "\"$ref\":\"./AuthenticationNotification.json\","
                    + "\"description\":\"Authentication data\","
                    + "\"index\":2,"
                    + "\"_javaField_\":\"authentication\""
                + "}"
            + "}"
        + "}";
    }

    @Override // CborObjectMessage
    public CborOutput appendTo(CborOutput out) {
        // The map is ended with addBreak rather than carrying a count. Keys are the long indexes 1
        // and 2 listed in the schema, and additionalProperties are not written, so a CBOR round
        // trip drops them.
        out.addMap();
        if (result != null) {
            out.add(1L).add(result);
        }
        if (authentication != null) {
            out.add(2L).add(authentication);
        }
        out.addBreak();
        return out;
    }

    @Override // JsonIoMessage
    public JsonOutput appendTo(JsonOutput out) {
        // Writes the known fields first, then the extras in insertion order, so decoding with
        // fromJsonInput and encoding here keeps unknown members.
        out.addObjectOpen();
        Result xResult = result;
        if (xResult != null) {
            out.add("result", xResult);
        }
        AuthenticationNotification xAuthentication = authentication;
        if (xAuthentication != null) {
            out.add("authentication", xAuthentication);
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
        if (!(o instanceof AuthenticationBeginResult)) {
            return false;
        }
        AuthenticationBeginResult that = (AuthenticationBeginResult) o;
        // Each field comparison is null-safe: two nulls match, otherwise the left field's equals
        // decides. Extras count too, so a CBOR-decoded copy differs from a JSON-decoded one that
        // carried unknown members.
        if (!(result == that.result || (result != null && result.equals(that.result)))) {
            return false;
        }
        if (!(additionalProperties == that.additionalProperties || (additionalProperties != null && additionalProperties.equals(that.additionalProperties)))) {
            return false;
        }
        if (!(authentication == that.authentication || (authentication != null && authentication.equals(that.authentication)))) {
            return false;
        }
        return true;
    }

    /**Returns additional object properties for JSON schema (JSON only)*/
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, not a copy, so changes made through it affect equality, hashing
        // and JSON output.
        return additionalProperties;
    }

    /**Returns additional object property (JSON only)*/
    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    /**Returns authentication*/
    public AuthenticationNotification getAuthentication() {
        return authentication;
    }

    /**Returns result*/
    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public int hashCode() {
        // The local result shadows the field, hence this.result below. Combines the values with
        // multiplier 31 in the order result, extras, authentication. With both fields null and no
        // extras the steps are 1, 31, 961 (an empty map hashes to 0), 29791.
        int result = 1;
        result = 31 * result + ((this.result == null)? 0 : this.result.hashCode());
        result = 31 * result + ((additionalProperties == null)? 0 : additionalProperties.hashCode());
        result = 31 * result + ((authentication == null)? 0 : authentication.hashCode());
        return result;
    }

    @Override // CborObjectMessage
    public void mergeFrom(CborObject val) {
        // Decodes into an existing object: members present in val overwrite fields, and absent
        // ones keep their current values.
        fromCborObject(val);
    }

    @Override // JsonIoMessage
    public void mergeFrom(JsonAny any) {
        fromJsonInput(any);
    }

    /**Sets additional object property for JSON schema (JSON only)*/
    public AuthenticationBeginResult setAdditionalProperty(String name, JsonAny value) {
        // Replaces any earlier value under the same name, and the name keeps its first position in
        // the LinkedHashMap order.
        additionalProperties.put(name, value);
        return this;
    }

    /**Sets authentication*/
    public AuthenticationBeginResult setAuthentication(AuthenticationNotification value) {
        this.authentication = value;
        return this;
    }

    /**Sets result*/
    @Override
    public AuthenticationBeginResult setResult(Result value) {
        this.result = value;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Each field is followed by a comma, and the setCharAt below turns the last character into
        // a space. With only result set this gives { "result": ... }, and with nothing set the
        // space after the brace is rewritten, giving { }.
        sb.append("{ ");
        Result xResult = result;
        if (xResult != null) {
            sb.append("\"result\": "); xResult.toString(sb).append(',');
        }
        AuthenticationNotification xAuthentication = authentication;
        if (xAuthentication != null) {
            sb.append("\"authentication\": "); xAuthentication.toString(sb).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // Extras are nested under "_More" and written by a JsonOutput over the same builder.
            // They end with " }," so the trailing-comma trim still applies.
            JsonOutput out = new JsonOutput(sb); sb.append("\"_More\": { ");
            for (String p : additionalProperties.keySet()) { out.add(p, additionalProperties.get(p)); } sb.append(" },");
        }
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    /**
     * Empty because both fields are optional in the schema.
     */
    @Override
    public void validate() throws ValidationException {
    }
}
