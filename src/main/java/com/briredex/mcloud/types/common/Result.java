/*
 * Carries a return code with an optional description, reason and target plus any extra JSON
 * members, and converts it to and from CBOR and JSON. Decoding runs through fromCborObject or
 * fromJsonInput, reached from the constructors, the static from methods and mergeFrom, and assigns
 * only the members present in the input. CBOR uses integer keys 1 to 4 matching the schema's index
 * values; the return code is written there as the number from ordinal() but handed to the JSON
 * writer as the RetCode itself. Decoding never checks the required rc; that happens only when
 * validate is called.
 */
package com.briredex.mcloud.types.common;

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
import com.briredex.mcloud.types.basic.RetCode;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result
 * <p>
 * mCloud common result message
 * <p>
 * <ul>
 * <li>code with description: <tt>rc, description</tt></li>
 * <li>code, description, reason: <tt>rc, description, reason</tt></li>
 * </ul>
 */

public class Result implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    /**
     * RetCode
     * <p>
     * Machine readable return code
     * 
     */
    private RetCode rc;

    /**
     * Human readable description
     * <p>
     * Human readable information
     * 
     */
    private String description;

    /**
     * Reason
     * <p>
     * Machine readable information
     * <p>
     * Machine readable diagnostic reason code
     * 
     */
    private String reason;

    /**
     * Target in place (Object.property) of the error
     * <p>
     * Machine readable information
     * <p>
     * Machine readable error target (e.g. property name)
     * <p>
     * a specific target (e.g. property)
     * 
     */
    private String target;

    /**
     * Holds JSON members whose names are not rc, description, reason or target, in read or
     * insertion order. Every constructor creates it, so the encoders need no null check.
     */
    private Map<String, JsonAny> additionalProperties;

    public Result() {
       this.additionalProperties = new LinkedHashMap<String, JsonAny>();
    }

    /**
     * No validation runs here, so input lacking key 1 yields a Result whose rc is null until
     * validate is called.
     */
    public Result(CborObject obj) {
       this.additionalProperties = new LinkedHashMap<String, JsonAny>();
        fromCborObject(obj);
    }

    public Result(JsonAny json) {
       this.additionalProperties = new LinkedHashMap<String, JsonAny>();
        fromJsonInput(json);
    }

    /**
     * None of the convenience constructors checks rc, so passing null gives an object that
     * validate will reject.
     */
    public Result(RetCode rc) {
       this.additionalProperties = new LinkedHashMap<String, JsonAny>();
        this.rc = rc;
    }

    public Result(RetCode rc, String description) {
       this.additionalProperties = new LinkedHashMap<String, JsonAny>();
        this.rc = rc;
        this.description = description;
    }

    public Result(RetCode rc, String description, String reason) {
       this.additionalProperties = new LinkedHashMap<String, JsonAny>();
        this.rc = rc;
        this.description = description;
        this.reason = reason;
    }

    public Result(RetCode rc, String description, String reason, String target) {
       this.additionalProperties = new LinkedHashMap<String, JsonAny>();
        this.rc = rc;
        this.description = description;
        this.reason = reason;
        this.target = target;
    }


    /**
     * Unlike the JSON variant there is no null check; the item goes straight to asObject.
     */
    public static Result from(CborValue item) {
        return new Result(item.asObject());
    }

    /**
     * A JSON null gives a null result instead of an empty Result.
     */
    public static Result from(JsonAny json) {
        return json.isNull() ? null : new Result(json);
    }

    /**
     * Maps each integer key to a field; key 1 is decoded by RetCode.from, which has to read back
     * the ordinal number the CBOR appendTo writes. A repeated key leaves the last value.
     */
    private void fromCborObject(CborObject obj) {
        for (CborPair pair : obj) {
            int _propIx_ = pair.getKey().asInt();
            CborValue _val_ = pair.getValue();
            switch (_propIx_) {
            case 1:
                this.rc = RetCode.from(_val_);
                break;
            case 2:
                this.description = _val_.asString();
                break;
            case 3:
                this.reason = _val_.asString();
                break;
            case 4:
                this.target = _val_.asString();
                break;
            default:
                // Any key outside 1 to 4 stops decoding; fields set from earlier pairs keep their
                // new values, so a failing mergeFrom leaves the object partly updated.
                throw new CborException("Unexpected member index: " + _propIx_);
            }
        }
    }

    /**
     * Members not present keep their current values, so a document without rc leaves rc unchanged,
     * and null on a fresh object.
     */
    private void fromJsonInput(JsonAny json) {
        Iterator<JsonEntry> jsonIter = json.readObject();
        while (jsonIter.hasNext()) {
            JsonEntry entry = jsonIter.next();
            String propName = entry.getKey();
            JsonAny propVal = entry.getValue();
            switch (propName) {
            case "rc":
                this.rc = RetCode.from(propVal);
                break;
            case "description":
                this.description = propVal.readString();
                break;
            case "reason":
                this.reason = propVal.readString();
                break;
            case "target":
                this.target = propVal.readString();
                break;
            default:
                // Unknown names are stored rather than rejected and are written back out by the
                // JSON appendTo; a repeated name keeps only its last value.
                this.setAdditionalProperty(propName, propVal.readAny());
                break;
            }
        }
    }

    /**
     * rc is the only required property, the same rule validate enforces. Each index value must
     * stay equal to the integer key used for that field in fromCborObject and the CBOR appendTo.
     */
    public static String getJsonSchema() {
        return "{" + "\"$id\":" + "\"https://schemas.example/scheme/mcloud/result.json\","
                + "\"$schema\":" + "\"http://json-schema.org/draft-07/schema#\"," + "\"title\":" + "\"Result\","
                + "\"description\":" + "\"mCloud common result message\"," + "\"type\":" + "\"object\","
                + "\"properties\":" + "{" + "\"rc\":" + "{" + "\"$ref\":" + "\"../basic/RetCode.json\","
                + "\"description\":" + "\"Request processing return code (machine readable)\"," + "\"index\":" + "1,"
                + "\"_javaField_\":" + "\"rc\"" + "}"
                + "," + "\"description\":" + "{" + "\"type\":" + "\"string\"," + "\"description\":"
                + "\"Human readable description of return code\"," + "\"index\":" + "2," + "\"_javaField_\":"
                + "\"description\"" + "}" + "," + "\"reason\":" + "{"
                + "\"type\":" + "\"string\"," + "\"description\":" + "\"Machine readable diagnostic reason code\","
                + "\"index\":" + "3," + "\"_javaField_\":" + "\"reason\"" + "}" + "," + "\"target\":" + "{"
                + "\"type\":" + "\"string\"," + "\"description\":"
                + "\"Machine readable error target (e.g. property name)\"," + "\"index\":" + "4," + "\"_javaField_\":"
                + "\"target\"" + "}" + "}"
                + "," + "\"required\":" + "[" + "\"rc\"" + "]" + "," + "\"cases\":" + "{" + "\"code with description\":"
                + "[" + "\"rc\"," + "\"description\"" + "]" + "," + "\"code, description, reason\":" + "["
                + "\"rc\"," + "\"description\"," + "\"reason\"" + "]" + "}" + "}";
    }

    @Override
    public CborOutput appendTo(CborOutput cbor) {
        // Null fields are skipped and keys are written in ascending order, e.g. a Result with rc
        // set and description "bad" becomes the two pairs 1 -> rc.ordinal() and 2 -> "bad". Extra
        // members are never written to CBOR.
        cbor.addMap();
        if (this.rc != null) {
            // The code goes out as the number from ordinal(), not by name, so the CBOR form
            // depends on that number staying the same for each RetCode.
            cbor.add(1L).add(this.rc.ordinal());
        }
        if (this.description != null) {
            cbor.add(2L).add(this.description);
        }
        if (this.reason != null) {
            cbor.add(3L).add(this.reason);
        }
        if (this.target != null) {
            cbor.add(4L).add(this.target);
        }
        cbor.addBreak();
        return cbor;
    }

    @Override
    public JsonOutput appendTo(JsonOutput json) {
        json.addObjectOpen();
        if (this.rc != null) {
            // The RetCode object itself is passed to the JSON writer, so its JSON form is chosen
            // by that add overload rather than by ordinal() as in CBOR.
            json.add("rc", this.rc);
        }
        if (this.description != null) {
            json.add("description", this.description);
        }
        if (this.reason != null) {
            json.add("reason", this.reason);
        }
        if (this.target != null) {
            json.add("target", this.target);
        }
        if (!this.additionalProperties.isEmpty()) {
            for (String name : this.additionalProperties.keySet()) {
                json.add(name, this.additionalProperties.get(name));
            }
        }
        json.addObjectClose();
        return json;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof Result) == false) {
            return false;
        }
        Result rhs = ((Result) other);
        // Null-safe comparison of all five fields, extra members included; two Results with the
        // same code and text but different extra members are not equal.
        return (((((((((this.rc == rhs.rc) || ((this.rc != null) && this.rc.equals(rhs.rc)))
                && ((this.description == rhs.description)
                        || ((this.description != null) && this.description.equals(rhs.description))))
                && ((this.reason == rhs.reason) || ((this.reason != null) && this.reason.equals(rhs.reason))))
                && ((this.additionalProperties == rhs.additionalProperties)
                        || ((this.additionalProperties != null)
                                && this.additionalProperties.equals(rhs.additionalProperties))))
                && ((this.target == rhs.target) || ((this.target != null) && this.target.equals(rhs.target)))))));
    }

    /**
     * Returns the live map, not a copy; changes through it alter this object's JSON output and
     * equality.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
       return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
       return this.additionalProperties.get(name);
    }
    /**
     * Human readable description
     * <p>
     * Human readable information
     * 
     */
    public String getDescription() {
        return description;
    }

    /**
     * RetCode
     * <p>
     * Machine readable return code
     * 
     */
    public RetCode getRc() {
        return rc;
    }

    /**
     * Reason
     * <p>
     * Machine readable information
     * <p>
     * Machine readable diagnostic reason code
     * 
     */
    public String getReason() {
        return this.reason;
    }

    /**
     * Target in place (Object.property) of the error
     * <p>
     * Machine readable information
     * <p>
     * Machine readable error target (e.g. property name)
     * <p>
     * a specific target (e.g. property)
     * 
     */
    public String getTarget() {
        return this.target;
    }

    @Override
    public int hashCode() {
       int result = 1;
       // Combines the same five fields that equals compares, so equal objects hash alike; since
       // every field has a setter, changing one after storing the object in a hash-based
       // collection changes its hash.
       result = ((result* 31)+((this.rc == null)? 0 :this.rc.hashCode()));
       result = ((result* 31)+((this.description == null)? 0 :this.description.hashCode()));
       result = ((result* 31)+((this.reason == null)? 0 :this.reason.hashCode()));
       result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
       result = ((result* 31)+((this.target == null)? 0 :this.target.hashCode()));
       return result;
    }

    /**
     * Overlays the input onto the current state; absent members keep their values and nothing is
     * cleared, so the result may need validate again.
     */
    @Override
    public void mergeFrom(CborObject obj) {
       fromCborObject(obj);
    }

    @Override
    public void mergeFrom(JsonAny json) {
       fromJsonInput(json);
    }

    /**
     * A name already present has its value replaced; returns this for chaining.
     */
    public Result setAdditionalProperty(String name, JsonAny value) {
       this.additionalProperties.put(name, value);
    return this;
    }
    /**
     * Human readable description
     * <p>
     * Human readable information
     * 
     */
    public Result setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * RetCode
     * <p>
     * Machine readable return code
     * 
     */
    public Result setRc(RetCode rc) {
        this.rc = rc;
        return this;
    }

    /**
     * Reason
     * <p>
     * Machine readable information
     * <p>
     * Machine readable diagnostic reason code
     * 
     */
    public Result setReason(String reason) {
        this.reason = reason;
        return this;
    }

    /**
     * Target in place (Object.property) of the error
     * <p>
     * Machine readable information
     * <p>
     * Machine readable error target (e.g. property name)
     * <p>
     * a specific target (e.g. property)
     * 
     */
    public Result setTarget(String target) {
        this.target = target;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
       // Each present field ends with a comma that is later replaced by a space; with only
       // description "x" the output is { "description": "x" } and with no fields it is { }.
       sb.append("{ ");
        if (this.rc != null) {
            sb.append("\"rc\": ");
            // The RetCode writes its own text into the same builder, and the comma follows it
            // there.
            this.rc.toString(sb).append(',');
        }
        if (this.description != null) {
            sb.append("\"description\": ");
            JsonOutput.addJsonString(sb, this.description);
            sb.append(',');
        }
        if (this.reason != null) {
            sb.append("\"reason\": ");
            JsonOutput.addJsonString(sb, this.reason);
            sb.append(',');
        }
        if (this.target != null) {
            sb.append("\"target\": ");
            JsonOutput.addJsonString(sb, this.target);
            sb.append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            // The JsonOutput shares this builder, so the extra members are written inside the
            // "_More" object.
            JsonOutput output = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String name : this.additionalProperties.keySet()) {
                output.add(name, this.additionalProperties.get(name));
            }
            sb.append(" },");
        }
        // Replaces the last field's trailing comma with a space; when no field was written it
        // overwrites the space after the opening brace, leaving it unchanged.
        sb.setCharAt((sb.length()- 1), ' ');
        sb.append('}');
        return sb;
    }

    @Override
    public void validate() throws ValidationException {
        // rc is the only required member; description, reason and target may all be null. Decoding
        // and construction never call this method, so callers must call it themselves to enforce
        // the rule.
        if (this.rc == null) {
            throw new PropertyMissingException("rc");
        }
    }

}
