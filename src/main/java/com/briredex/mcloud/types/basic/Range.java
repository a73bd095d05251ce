/*
 * Holds an inclusive range given by min and max strings, and converts it to and from CBOR maps
 * keyed by integer indexes and JSON objects keyed by field names. Constructors and mergeFrom read
 * through fromCborObject or fromJsonInput, so merging overwrites only the members present in the
 * input. Both bounds are required by the schema, but that rule is enforced only when validate is
 * called; parsing and constructors accept a missing bound. Unrecognized JSON members are kept in
 * an ordered map, while an unrecognized CBOR index is rejected.
 */
package com.briredex.mcloud.types.basic;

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

public class Range implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {


    /**
     * JSON members not matched by fromJsonInput, in read order; the getter hands out this same
     * map, so edits through it change equality, hashing and JSON output.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();


    private String max;


    private String min;


    public Range() {
    }

    public Range(CborObject doc) {
        fromCborObject(doc);
    }


    public Range(JsonAny json) {
        fromJsonInput(json);
    }


    public Range(String min, String max) {
        this.min = min;
        this.max = max;
    }


    /**
     * No null check is made here, unlike the JSON variant below.
     */
    public static Range from(CborValue value) {
        return new Range(value.asObject());
    }


    public static Range from(JsonAny json0) {
        // A JSON null yields a null reference rather than an empty Range.
        return json0.isNull() ? null : new Range(json0);
    }


    private void fromCborObject(CborObject doc) {


        for (CborPair pair: doc) {
            CborValue key = pair.getKey();
            CborValue val = pair.getValue();
            // Index 1 is min and 2 is max, matching the schema; a repeated index overwrites the
            // earlier value.
            switch (key.asInt()) {


                case 1:
                    min = val.asString();
                    break;


                case 2:
                    max = val.asString();
                    break;

                default:
                    // Any other index aborts the read, leaving members assigned earlier in the
                    // loop set, which matters during mergeFrom.
                    throw new CborException("Unexpected member index: "+key.asInt());
            }
        }

    }


    private void fromJsonInput(JsonAny json) {
        Iterator<JsonEntry> it = json.readObject();
        while (it.hasNext()) {
            JsonEntry entry = it.next();
            String key = entry.getKey();
            JsonAny json2 = entry.getValue();
            switch (key) {


                case "min":
                    min = json2.readString();
                    break;


                case "max":
                    max = json2.readString();
                    break;
                default:
                    // Unknown names are kept for a JSON round trip; a repeated name replaces the
                    // earlier value.
                    setAdditionalProperty(key, json2.readAny());
            }
        }

    }


    public static String getJsonSchema() {
        // The "required" list here is enforced only by validate, and the "index" values must match
        // the CBOR keys used in this class.
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/basic/Range.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"Range\",\"description\":\"Range definition\",\"type\":\"object\",\"properties\":{\"min\":{\"type\":\"string\",\"description\":\"Range start (inclusive)\",\"index\":1,\"_javaField_\":\"min\"},\"max\":{\"type\":\"string\",\"description\":\"Range end (inclusive)\",\"index\":2,\"_javaField_\":\"max\"}},\"required\":[\"min\",\"max\"]}";
    }


    @Override
    public CborOutput appendTo(CborOutput doc) {
        // Closed by addBreak below, so the entry count need not be known up front; a null bound is
        // omitted rather than written as null.
        doc.addMap();


        if (min != null) {
            doc.add(1L).add(min);
        }


        if (max != null) {
            doc.add(2L).add(max);
        }

        // Additional properties are not written to CBOR; they exist only on the JSON path.
        doc.addBreak();
        return doc;
    }


    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();


        if (min != null) {
            out.add("min", min);
        }


        if (max != null) {
            out.add("max", max);
        }

        // Extra members follow min and max in insertion order.
        if (!additionalProperties.isEmpty()) {
            for (String nn : additionalProperties.keySet()) {
                JsonAny json2 = additionalProperties.get(nn);
                out.add(nn, json2);
            }
        }
        out.addObjectClose();
        return out;
    }


    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof Range) == false) {
            return false;
        }
        Range rhs = ((Range) other);
        // Null-safe comparison of min, max and the extra members; the bounds are compared as
        // strings, not as numbers, so "1" and "01" differ.
        return (((this.min == rhs.min)||((this.min!= null)&&this.min.equals(rhs.min)))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.max == rhs.max)||((this.max!= null)&&this.max.equals(rhs.max)));
    }


    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }


    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }


    /**
     * Range end (inclusive)
     * <p>
     * (Required)
     * 
     */
    public String getMax() {
        return max;
    }


    /**
     * Range start (inclusive)
     * <p>
     * (Required)
     * 
     */
    public String getMin() {
        return min;
    }


    @Override
    public int hashCode() {
        // Mixes the same three fields as equals with the usual 31 multiplier; keep both methods in
        // step when adding a field.
        return ((31*((31*((31*1)+((min == null)? 0 :min.hashCode())))+((additionalProperties == null)? 0 :additionalProperties.hashCode())))+((max == null)? 0 :max.hashCode()));
    }


    @Override
    public void mergeFrom(CborObject doc) {
        // Bounds absent from doc keep their current values, so a partial document can leave a
        // Range that later fails validate.
        fromCborObject(doc);
    }


    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }


    /**
     * Replaces any existing value under the same name and returns this for chaining.
     */
    public Range setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }


    /**
     * Range end (inclusive)
     * <p>
     * (Required)
     * 
     */
    public Range setMax(String max) {
        this.max = max;
        return this;
    }


    /**
     * Range start (inclusive)
     * <p>
     * (Required)
     * 
     */
    public Range setMin(String min) {
        this.min = min;
        return this;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        return toString(sb).toString();
    }


    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Each present bound is followed by a comma, and extras go under "_More".
        sb.append("{ ");


        if (min!= null) {
            sb.append("\"min\": ");
            JsonOutput.addJsonString(sb, min);
            sb.append(',');
        }


        if (max!= null) {
            sb.append("\"max\": ");
            JsonOutput.addJsonString(sb, max);
            sb.append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            JsonOutput out2 = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String name: this.additionalProperties.keySet()) {
                JsonAny value = this.additionalProperties.get(name);
                out2.add(name, value);
            }
            sb.append(" },");
        }
        // Overwrites the last character: the trailing comma of the final entry, or the space of "{
        // " when nothing was written, so min "1" and max "9" give "{ "min": "1", "max": "9" }".
        sb.setCharAt((sb.length()-1), ' ');
        sb.append('}');
        return sb;
    }


    @Override
    public void validate()
        throws ValidationException
    {
        // min is checked first, so when both bounds are missing the exception names "min"; no
        // ordering between min and max is checked.
        if (min == null) {
            throw new PropertyMissingException("min");
        }
        if (max == null) {
            throw new PropertyMissingException("max");
        }
    }

}
