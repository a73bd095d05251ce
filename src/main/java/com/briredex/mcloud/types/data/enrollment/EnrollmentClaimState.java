/*
 * Holds one enrollment claim (its type, security info and password hash) and converts it to and
 * from CBOR and JSON. Both readers walk the input entries and dispatch on a key: CBOR uses integer
 * indexes 1 to 3, JSON uses field names, and the two appendTo methods write the same indexes and
 * names back, skipping null fields. JSON members with other names are kept in an insertion-ordered
 * extension map that is written back to JSON and shown by toString, while the CBOR reader rejects
 * unknown indexes. The constructors and mergeFrom share the same readers, so merging replaces only
 * the fields present in the input.
 */
package com.briredex.mcloud.types.data.enrollment;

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
import com.briredex.mcloud.types.basic.PasswordHash;
import com.briredex.mcloud.types.common.SecurityInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Enrollment claim state
 * <p/>
 * Enrollment claim state
 */
public class EnrollmentClaimState implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Extension members read from JSON under unknown names; every constructor creates it empty, so
     * it is never null, and as a LinkedHashMap it keeps read order for JSON output.
     */
    private Map<String, JsonAny> additionalProperties;
    /**
     * Enrollment claim type (REQUIRED)
     */
    private EnrollmentClaimType type;
    /**
     * Keys & counters
     */
    private SecurityInfo security;
    /**
     * Password hash for OTP / PASSWORD claims
     */
    private PasswordHash password;

    /**
     * Create blank message instance.
     */
    public EnrollmentClaimState() {
        this.additionalProperties = new LinkedHashMap<>();
    }

    /**
     * Create message instance and read it from CBOR object.
     */
    public EnrollmentClaimState(CborObject cbor) {
        this();
        fromCborObject(cbor);
    }

    /**
     * Create the message instance and read it from JSON object.
     */
    public EnrollmentClaimState(JsonAny json) {
        // Runs the blank constructor first so the extension map exists before the JSON reader adds
        // unknown members to it.
        this();
        fromJsonInput(json);
    }

    /**
     * Create the message instance with 'type' property.
     */
    public EnrollmentClaimState(EnrollmentClaimType type) {
        this();
        this.type = type;
    }

    /**
     * Create the message instance with 'type', 'security', 'password' properties.
     */
    public EnrollmentClaimState(EnrollmentClaimType type, SecurityInfo security, PasswordHash password) {
        this();
        this.type = type;
        this.security = security;
        this.password = password;
    }

    /**
     * Create message instance from CBOR object.
     */
    public static EnrollmentClaimState from(CborValue cbor) {
        // Always builds a new instance; only the JSON overload below maps a null input to null.
        return new EnrollmentClaimState(cbor.asObject());
    }

    /**
     * Create message instance from JSON object or 'null' if 'json' is 'null'.
     */
    public static EnrollmentClaimState from(JsonAny json) {
        return json.isNull() ? null : new EnrollmentClaimState(json);
    }

    /**
     * Reads each key as an integer member index matching the schema's index values; the value for
     * index 1 is decoded as an enum ordinal, so index 1 with value 8 gives PASSWORD. Any other
     * index stops the read with a CborException, and fields set by earlier pairs stay set.
     */
    private void fromCborObject(CborObject cbor) {
        for (CborPair p : cbor) {
            int idx = p.getKey().asInt();
            CborValue value = p.getValue();
            switch (idx) {
                case 1:
                    type = EnrollmentClaimType.from(value);
                    break;
                case 2:
                    security = SecurityInfo.from(value);
                    break;
                case 3:
                    password = PasswordHash.from(value);
                    break;
                default:
                    throw new CborException("Unexpected member index: " + idx);
            }
        }
    }

    /**
     * Unlike the CBOR reader, an unknown field name is not an error: its value is read whole with
     * readAny and stored as an extension property, and a later duplicate name replaces the earlier
     * value.
     */
    private void fromJsonInput(JsonAny json) {
        Iterator<JsonEntry> iterator = json.readObject();
        while (iterator.hasNext()) {
            JsonEntry next = iterator.next();
            String fieldName = next.getKey();
            JsonAny value = next.getValue();
            switch (fieldName) {
                case "type":
                    type = EnrollmentClaimType.from(value);
                    break;
                case "security":
                    security = SecurityInfo.from(value);
                    break;
                case "password":
                    password = PasswordHash.from(value);
                    break;
                default:
                    setAdditionalProperty(fieldName, value.readAny());
            }
        }
    }

    /**
     * Get JSON schema for the message class.
     */
    public static String getJsonSchema() {
        // Per property, the schema records the CBOR index used by fromCborObject and the CBOR
        // appendTo, so these index numbers must stay in step with those switch cases; its comment
        // forbids renumbering or removing them.
        return "{" +
            "\"$id\":\"https://schemas.example/scheme/mcloud/data/enrollment/EnrollmentClaimState.json\"," +
            "\"$schema\":\"http://json-schema.org/draft-07/schema#\"," +
            "\"title\":\"EnrollmentClaimState\"," +
            "\"description\":\"Enrollment claim state\"," +
            "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," +
            "\"type\":\"object\"," +
            "\"properties\":{" +
            "\"type\":{" +
                "\"$ref\":\"EnrollmentClaimType.json\"," +
                "\"description\":\"Enrollment claim type\"," +
                "\"index\":1," +
                "\"_javaField_\":\"type\"" +
            "}," +
            "\"security\":{" +
                "\"$ref\":\"../../common/SecurityInfo.json\"," +
                "\"description\":\"Keys & counters\"," +
                "\"index\":2," +
                "\"_javaField_\":\"security\"" +
            "}," +
            "\"password\":{" +
                "\"$ref\":\"../../basic/PasswordHash.json\"," +
                "\"description\":\"Password hash for OTP / PASSWORD claims\"," +
                "\"sensitivity\":\"hide\"," +
                "\"index\":3," +
                "\"_javaField_\":\"password\"" +
            "}" +
            "}," +
            "\"required\":[\"type\"]" +
            "}";
    }

    /**
     * Append the object representation to CBOR output.
     */
    @Override
    public CborOutput appendTo(CborOutput cbor) {
        // Opens a map that addBreak closes, keyed by the same indexes the reader expects; the type
        // is written as its ordinal, so reordering EnrollmentClaimType constants changes the
        // encoded numbers. Extension properties are not written here.
        cbor.addMap();
        if (type != null) cbor.add(1L).add(type.ordinal());
        if (security != null) cbor.add(2L).add(security);
        if (password != null) cbor.add(3L).add(password);
        cbor.addBreak();
        return cbor;
    }

    /**
     * Append the object representation to JSON output.
     */
    @Override
    public JsonOutput appendTo(JsonOutput json) {
        json.addObjectOpen();
        // Writes each non-null field under its schema name, then the extension members, so unknown
        // JSON members survive a read and write.
        if (type != null) json.add("type", type);
        if (security != null) json.add("security", security);
        if (password != null) json.add("password", password);
        // "_More" properties
        if (!additionalProperties.isEmpty()) {
            for (String name : additionalProperties.keySet()) {
                json.add(name, additionalProperties.get(name));
            }
        }
        json.addObjectClose();
        return json;
    }

    @Override
    public boolean equals(Object rhs) {
        if (rhs == this) return true;
        if ((rhs instanceof EnrollmentClaimState) == false) return false;
        EnrollmentClaimState that = (EnrollmentClaimState) rhs;
        // Compares all three fields and the extension map, treating two nulls as equal; two
        // instances that differ only in unknown JSON members are unequal.
        return ((this.security == that.security)||(this.security != null && this.security.equals(that.security)))
            && ((this.password == that.password)||(this.password != null && this.password.equals(that.password)))
            && ((this.additionalProperties == that.additionalProperties)||(this.additionalProperties != null && this.additionalProperties.equals(that.additionalProperties)))
            && ((this.type == that.type)||(this.type != null && this.type.equals(that.type)));
    }

    /**
     * More properties (extension)
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the field itself, so changes made through this map affect equals, hashCode and
        // output.
        return additionalProperties;
    }

    /**
     * Get property by name or 'null' if there is no.
     */
    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    /**
     * Password hash for OTP / PASSWORD claims
     */
    public PasswordHash getPassword() {
        return password;
    }

    /**
     * Keys & counters
     */
    public SecurityInfo getSecurity() {
        return security;
    }

    /**
     * Enrollment claim type (REQUIRED)
     */
    public EnrollmentClaimType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Combines the same four values as equals, in the order security, password, extension map,
        // type, with multiplier 31 and 0 for null, so equal objects hash alike.
        int result = 1;
        result = ((result * 31) + ((this.security == null)? 0 :this.security.hashCode()));
        result = ((result * 31) + ((this.password == null)? 0 :this.password.hashCode()));
        result = ((result * 31) + ((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result * 31) + ((this.type == null)? 0 :this.type.hashCode()));
        return result;
    }

    /**
     * Merge data from CBOR object.
     */
    @Override
    public void mergeFrom(CborObject cbor) {
        // Reuses the constructor's reader on this instance: only fields present in the input are
        // replaced, the others keep their values.
        fromCborObject(cbor);
    }

    /**
     * Merge data from JSON object.
     */
    @Override
    public void mergeFrom(JsonAny json) {
        // Same merge rule for JSON; extension members with new names are added and existing names
        // are overwritten.
        fromJsonInput(json);
    }

    /**
     * More properties (extension)
     */
    public EnrollmentClaimState setAdditionalProperty(String name, JsonAny value) {
        // Overwrites any earlier value under the same name; returns this for chaining.
        additionalProperties.put(name, value);
        return this;
    }

    /**
     * Password hash for OTP / PASSWORD claims
     */
    public EnrollmentClaimState setPassword(PasswordHash password) {
        this.password = password;
        return this;
    }

    /**
     * Keys & counters
     */
    public EnrollmentClaimState setSecurity(SecurityInfo security) {
        this.security = security;
        return this;
    }

    /**
     * Enrollment claim type (REQUIRED)
     */
    public EnrollmentClaimState setType(EnrollmentClaimType type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Append the message to specified string builder.
     */
    @Override
    public StringBuilder toString(StringBuilder buf) {
        // Each written member ends with a comma, and the final setCharAt turns the last comma into
        // a space. With only type OTP this gives { "type": "OTP" }; with nothing set it overwrites
        // the space after the brace, giving { }.
        buf.append("{ ");
        if (type != null) {
            buf.append("\"type\": ");
            type.toString(buf).append(',');
        }
        if (security != null) {
            buf.append("\"security\": ");
            security.toString(buf).append(',');
        }
        if (password != null) {
            buf.append("\"password\": ");
            password.toString(buf).append(',');
        }
        // "_More" properties
        if (!additionalProperties.isEmpty()) {
            // The JsonOutput wraps the same builder, so extension members are written in JSON form
            // inside a "_More" object.
            JsonOutput json = new JsonOutput(buf);
            buf.append("\"_More\": { ");
            for (String name : additionalProperties.keySet()) {
                json.add(name, additionalProperties.get(name));
            }
            buf.append(" },");
        }
        buf.setCharAt(buf.length() - 1, ' ');
        return buf.append('}');
    }

    /**
     * Throws if the required property is missing!
     */
    @Override
    public void validate() throws ValidationException {
        // Only type is required, matching the schema's required list; security and password may
        // stay null.
        if (type == null) throw new PropertyMissingException("type");
    }
}
