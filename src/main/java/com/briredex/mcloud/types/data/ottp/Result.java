package com.briredex.mcloud.types.data.ottp;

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

/**
 * mCloud One Time Token Provider Result Message
 */
@SuppressWarnings("unused")
public class Result implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Result.
     * 
     */
    public Result() {
    }

    /**
     * Result with return code.
     * 
     * @param rc return code
     */
    public Result(RetCode rc) {
        this.rc = rc;
    }

    /**
     * Result with return code and description.
     * 
     * @param rc          return code
     * @param description human readable description
     */
    public Result(RetCode rc, String description) {
        this.rc = rc;
        this.description = description;
    }

    /**
     * Result with return code, description and reason.
     * 
     * @param rc          return code
     * @param description human readable description
     * @param reason      diagnostic reason code
     */
    public Result(RetCode rc, String description, String reason) {
        this.rc = rc;
        this.description = description;
        this.reason = reason;
    }

    /**
     * Result with all fields.
     * 
     * @param rc          return code
     * @param description human readable description
     * @param reason      diagnostic reason code
     * @param target      error target
     */
    public Result(RetCode rc, String description, String reason, String target) {
        this.rc = rc;
        this.description = description;
        this.reason = reason;
        this.target = target;
    }

    /**
     * Result from an CBOR value.
     *
     * @param value CBOR value
     */
    public Result(final CborObject value) {
        // Members absent from the object leave their fields null.
        fromCborObject(value);
    }

    /**
     * Result from an CBOR value.
     *
     * @param value CBOR value
     */
    public static Result from(CborValue value) {
        // Unlike from(JsonAny), there is no null branch, so this always builds a new Result.
        return new Result(value.asObject());
    }

    /**
     * Decode CBOR object.
     *
     * @param object CBOR object
     */
    private void fromCborObject(CborObject object) {
        // Only members present in the object are assigned, and all other fields keep their current
        // values. This is what lets mergeFrom overlay a partial object.
        for (CborPair pair : object) {
            int key = pair.getKey().asInt();
            CborValue value = pair.getValue();

            switch (key) {
            case 1:
                this.rc = RetCode.from(value);
                break;
            case 2:
                this.description = value.asString();
                break;
            case 3:
                this.reason = value.asString();
                break;
            case 4:
                this.target = value.asString();
                break;
            default:
                // Unlike JSON decoding, an unknown member is an error here, because CBOR input has
                // no place to keep extra members.
                throw new CborException("Unexpected member index: " + key);
            }
        }
    }

    /**
     * Result from a JSON value.
     * 
     * @param value to import
     */
    public Result(final JsonAny value) {
        fromJsonInput(value);
    }

    /**
     * Result from a JSON value, nullable.
     * 
     * @param value to import, or NULL
     * @return null or a new Result
     */
    public static Result from(JsonAny value) {
        // A JSON null yields null instead of an empty Result, so callers must handle a null
        // return.
        if (value.isNull()) {
            return null;
        }
        return new Result(value);
    }

    /**
     * Decode JSON object.
     *
     * @param value to decode from
     */
    private void fromJsonInput(final JsonAny value) {
        for (Iterator<JsonEntry> it = value.readObject(); it.hasNext();) {
            JsonEntry entry = it.next();
            final String name = entry.getKey();
            JsonAny pVal = entry.getValue();

            switch (name) {
            case "description":
                this.description = pVal.readString();
                break;
            case "rc":
                // An unrecognised return code string decodes to null, which validate() then
                // reports as a missing rc.
                this.rc = RetCode.from(pVal);
                break;
            case "reason":
                this.reason = pVal.readString();
                break;
            case "target":
                this.target = pVal.readString();
                break;
            default:
                // Unknown names are kept in arrival order and written back by
                // appendTo(JsonOutput), so they survive a JSON round trip.
                setAdditionalProperty(name, pVal.readAny());
                break;
            }
        }
    }

    /**
     * Retrieve the JSON schema for this class.
     * 
     * @return JSON schema
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/ottp/Result.json\""
                + ",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"Result\",\"description\":\"mCloud One Time Token Provider Result Message\",\"type\":\"object\""
                + ",\"properties\":{\"rc\":{\"$ref\":\"RetCode.json\",\"description\":\"Request processing return code (machine readable)\",\"index\":1,\"_javaField_\":\"rc\"},\"description\":{\"type\":\"string\",\"description\":\"Human readable description of return code\",\"index\":2,\"_javaField_\":\"description\"},\"reason\":{\"type\":\"string\",\"description\":\"Machine readable diagnostic reason code\",\"index\":3,\"_javaField_\":\"reason\"},\"target\":{\"type\":\"string\",\"description\":\"Machine readable error target (e.g. property name)\",\"index\":4,\"_javaField_\":\"target\"}}"
                + ",\"required\":[\"rc\"],\"cases\":{\"code with description\":[\"rc\",\"description\"],\"code, description, reason\":[\"rc\",\"description\",\"reason\"]}}";
    }

    /**
     * Return code.
     * 
     */
    private RetCode rc;
    /**
     * Human readable description of return code.
     * 
     */
    private String description;
    /**
     * Machine readable diagnostic reason code.
     * 
     */
    private String reason;
    /**
     * Machine readable error target (e.g. property name).
     * 
     */
    private String target;
    /**
     * Any other properties.
     * 
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    /**
     * Return code.
     * 
     * @return rc (RetCode)
     */
    public RetCode getRc() {
        return this.rc;
    }

    /**
     * Return code.
     * 
     * @param rc the rc to set
     * @return this
     */
    public Result setRc(final RetCode rc) {
        this.rc = rc;
        return this;
    }

    /**
     * Human readable description of return code.
     * 
     * @return description (String)
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Human readable description of return code.
     * 
     * @param description the description to set
     * @return this
     */
    public Result setDescription(final String description) {
        this.description = description;
        return this;
    }

    /**
     * Machine readable diagnostic reason code.
     * 
     * @return reason (String)
     */
    public String getReason() {
        return this.reason;
    }

    /**
     * Machine readable diagnostic reason code.
     * 
     * @param reason the reason to set
     * @return this
     */
    public Result setReason(final String reason) {
        this.reason = reason;
        return this;
    }

    /**
     * Machine readable error target (e.g. property name).
     * 
     * @return target (String)
     */
    public String getTarget() {
        return this.target;
    }

    /**
     * Machine readable error target (e.g. property name).
     * 
     * @param target the target to set
     * @return this
     */
    public Result setTarget(final String target) {
        this.target = target;
        return this;
    }

    /**
     * Any other properties.
     * 
     * @return additional properties
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Get an additional property by name.
     * 
     * @param name of property
     * @return value as JsonAny
     */
    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * Set an additional property by name.
     * 
     * @param name  of property
     * @param value of property
     * @return this
     */
    public Result setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Merge the fields of another object into this object.
     * 
     * @param other to merge
     */
    @Override
    public void mergeFrom(CborObject other) {
        // Members present in other overwrite this object's fields, and absent ones keep their
        // current values.
        fromCborObject(other);
    }

    /**
     * Merge the fields of another object into this object.
     * 
     * @param other to merge
     */
    @Override
    public void mergeFrom(JsonAny other) {
        // Named fields in other overwrite; any other names are added to or replace entries in
        // additionalProperties.
        fromJsonInput(other);
    }

    /**
     * Encode as a CBOR map to output.
     * 
     * @param output destination
     * @return output
     */
    @Override
    public CborOutput appendTo(CborOutput output) {
        // Keys 1 to 4 must match the cases in fromCborObject and the "index" values in the schema.
        // Additional properties are never written to CBOR, so they are lost on a CBOR round trip.
        output.addMap();
        if (this.rc != null) {
            // rc is written as its ordinal, not its string, so CBOR readers depend on RetCode's
            // declaration order; for example, ERR_TEMP is sent as 2.
            output.add(1L).add(this.rc.ordinal());
        }
        if (this.description != null) {
            output.add(2L).add(this.description);
        }
        if (this.reason != null) {
            output.add(3L).add(this.reason);
        }
        if (this.target != null) {
            output.add(4L).add(this.target);
        }
        output.addBreak();
        return output;
    }

    /**
     * Encode as a JSON object to JsonOutput.
     * 
     * @param output destination
     * @return output
     */
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        final RetCode mRc = this.rc;
        if (mRc != null) {
            output.add("rc", mRc);
        }
        final String mDescription = this.description;
        if (mDescription != null) {
            output.add("description", mDescription);
        }
        final String mReason = this.reason;
        if (mReason != null) {
            output.add("reason", mReason);
        }
        final String mTarget = this.target;
        if (mTarget != null) {
            output.add("target", mTarget);
        }
        if (!this.additionalProperties.isEmpty()) {
            for (String key : this.additionalProperties.keySet()) {
                // Extra properties follow the named fields, in insertion order.
                output.add(key, this.additionalProperties.get(key));
            }
        }
        output.addObjectClose();
        return output;
    }

    /**
     * Implement hashCode to support hash tables.
     * 
     * @return hash code
     */
    @Override
    public int hashCode() {
        // Must cover the same fields as equals(), including additionalProperties. A field added to
        // one method but not the other breaks hash-based collections.
        return ((((((((31 + ((this.rc == null) ? 0 : this.rc.hashCode())) * 31)
                + ((this.description == null) ? 0 : this.description.hashCode())) * 31)
                + ((this.reason == null) ? 0 : this.reason.hashCode())) * 31)
                + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode())) * 31)
                + ((this.target == null) ? 0 : this.target.hashCode());
    }

    /**
     * Implement equals to support hash tables, collections testing.
     * 
     * @param other object to compare (instanceof Result)
     * @return true if equal
     */
    @Override
    public boolean equals(final Object other) {
        // compare same object:
        if (other == this) {
            return true;
        }
        // compare same class:
        if (!(other instanceof Result)) {
            return false;
        }
        Result that = (Result) other;
        // Two Results with equal named fields but different additional properties are not equal.
        return (((((this.rc == that.rc) || ((this.rc != null) && this.rc.equals(that.rc)))
                && ((this.description == that.description) || ((this.description != null)
                        && this.description.equals(that.description))))
                && ((this.reason == that.reason)
                        || ((this.reason != null) && this.reason.equals(that.reason))))
                && ((this.additionalProperties == that.additionalProperties)
                        || ((this.additionalProperties != null)
                                && this.additionalProperties.equals(that.additionalProperties))))
                && ((this.target == that.target)
                        || ((this.target != null) && this.target.equals(that.target)));
    }

    /**
     * Return string representation of this object.
     * 
     * @return JSON object
     */
    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Append JSON object representation of this object to string builder.
     * 
     * @param builder destination
     * @return builder
     */
    @Override
    public StringBuilder toString(StringBuilder builder) {
        builder.append("{ ");
        if (this.rc != null) {
            builder.append("\"rc\": ");
            this.rc.toString(builder).append(',');
        }
        if (this.description != null) {
            builder.append("\"description\": ");
            JsonOutput.addJsonString(builder, this.description);
            builder.append(',');
        }
        if (this.reason != null) {
            builder.append("\"reason\": ");
            JsonOutput.addJsonString(builder, this.reason);
            builder.append(',');
        }
        if (this.target != null) {
            builder.append("\"target\": ");
            JsonOutput.addJsonString(builder, this.target);
            builder.append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            JsonOutput buffer = new JsonOutput(builder);
            // Extra properties appear under a "_More" key here, so this text does not match the
            // JSON written by appendTo.
            builder.append("\"_More\": { ");
            for (String key : this.additionalProperties.keySet()) {
                buffer.add(key, this.additionalProperties.get(key));
            }
            builder.append(" },");
        }
        // Every field appends a trailing comma, and this line overwrites the last one. With only
        // rc=OK, `{ "rc": "OK",` becomes `{ "rc": "OK" }`. With nothing set, it overwrites the
        // space after the brace, giving "{ }".
        builder.setCharAt(builder.length() - 1, ' ');
        builder.append('}');
        return builder;
    }

    @Override
    public void validate() throws ValidationException {
        // Only rc is required, matching the schema's "required" list, and the other fields may be
        // null.
        if (this.rc == null) {
            throw new PropertyMissingException("rc");
        }
    }
}
