/*
 * Carries the outcome of a one time token update as a single Result, and converts it to and from
 * CBOR under integer key 1 and JSON under the name result. The CBOR reader throws on any other
 * key. The JSON reader keeps unknown names as additional properties, which only JSON output and
 * toString write back. The constructors, mergeFrom and the static from methods all run through the
 * same two readers, which set only what the input contains, and validate is what checks that
 * result is present.
 */
package com.briredex.mcloud.types.data.cards;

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
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class OneTimeTokenUpdateResult
        implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

    /**
     * Unknown JSON members in arrival order; equals and hashCode compare them, but CBOR output
     * never writes them.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    private Result result;

    public OneTimeTokenUpdateResult() {
    }

    public OneTimeTokenUpdateResult(CborObject value) {
        fromCborObject(value);
    }

    public OneTimeTokenUpdateResult(JsonAny json) {
        fromJsonInput(json);
    }

    public OneTimeTokenUpdateResult(Result result) {
        this.result = result;
    }

    /**
     * No null check here, unlike the JSON overload, which returns null for a JSON null.
     */
    public static OneTimeTokenUpdateResult from(CborValue cbor) {
        return new OneTimeTokenUpdateResult(cbor.asObject());
    }

    public static OneTimeTokenUpdateResult from(JsonAny json) {
        if (json.isNull()) {
            return null;
        }
        return new OneTimeTokenUpdateResult(json);
    }

    /**
     * Only key 1 is accepted. A missing key leaves result as it was, so a decoded object can still
     * have a null result until validate is called.
     */
    private void fromCborObject(CborObject value) {
        for (CborPair cp : value) {
            int ix = cp.getKey().asInt();
            CborValue cv = cp.getValue();
            switch (ix) {
                case 1:
                    this.result = Result.from(cv);
                    break;
                default:
                    throw new CborException("Unexpected member index: " + ix);
            }
        }
    }

    /**
     * Unknown names never fail here; each is stored as an additional property, replacing any
     * earlier value under the same name.
     */
    private void fromJsonInput(JsonAny json) {
        for (Iterator<JsonEntry> it = json.readObject(); it.hasNext(); ) {
            JsonEntry entry = it.next();
            String key = entry.getKey();
            JsonAny member = entry.getValue();
            switch (key) {
                case "result":
                    this.result = Result.from(member);
                    break;
                default:
                    setAdditionalProperty(key, member.readAny());
            }
        }
    }

    /**
     * Lists result as required, which validate enforces, and gives it index 1, the key used by the
     * CBOR reader and writer.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/clients/OneTimeTokenUpdateResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"OneTimeTokenUpdateResult\",\"description\":\"Response to one time token update\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"}},\"required\":[\"result\"]}";
    }

    @Override
    public CborOutput appendTo(CborOutput out) {
        // When result is null the output is an empty map, which decodes back without error but
        // then fails validate.
        out.addMap();
        Result result = this.result;
        if (result != null) {
            out.add(1L).add(result);
        }
        out.addBreak();
        return out;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        Result result = this.result;
        if (result != null) {
            out.add("result", result);
        }
        if (!this.additionalProperties.isEmpty()) {
            for (String key : this.additionalProperties.keySet()) {
                out.add(key, this.additionalProperties.get(key));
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
        if (!(other instanceof OneTimeTokenUpdateResult)) {
            return false;
        }
        OneTimeTokenUpdateResult that = (OneTimeTokenUpdateResult) other;

        Result result = this.result;
        Result result2 = that.result;
        // Null-safe comparison: equal references, including both null, pass; otherwise this side
        // must be non-null and equal.
        if (result != result2 && (result == null || !result.equals(result2))) {
            return false;
        }
        Map<String, JsonAny> additionalProperties = this.additionalProperties;
        Map<String, JsonAny> additionalProperties2 = that.additionalProperties;
        if (additionalProperties != additionalProperties2 && (additionalProperties == null || !additionalProperties.equals(additionalProperties2))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the live map; changes made through it affect the equality and hash of this result.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    @Override
    public Result getResult() {
        return this.result;
    }

    @Override
    public int hashCode() {
        int hc;
        int hc2 = 0;
        Result result = this.result;
        if (result == null) {
            hc = 0;
        } else {
            hc = result.hashCode();
        }
        // With result null and no extra members: hc = 0, hc3 = (0 + 31) * 31 = 961, the empty map
        // hashes to 0, and the result is 961.
        int hc3 = (hc + 31) * 31;
        Map<String, JsonAny> map = this.additionalProperties;
        if (map != null) {
            hc2 = map.hashCode();
        }
        return hc3 + hc2;
    }

    @Override
    public void mergeFrom(CborObject value) {
        fromCborObject(value);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    public OneTimeTokenUpdateResult setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Declared by IResult, so code holding only an IResult can set the outcome; returns this for
     * chaining.
     */
    @Override
    public OneTimeTokenUpdateResult setResult(Result result) {
        this.result = result;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        toString(s);
        return s.toString();
    }

    @Override
    public StringBuilder toString(StringBuilder s) {
        // Starts with '{ ', appends each part followed by a comma, then turns the last character
        // into a space. With result null and no extras, the output is '{  }'.
        s.append("{ ");
        Result result = this.result;
        if (result != null) {
            s.append("\"result\": ");
            result.toString(s).append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            // JsonOutput writes straight into s, so the extra members appear inside the _More
            // braces.
            JsonOutput json = new JsonOutput(s);
            s.append("\"_More\": { ");
            for (String key : this.additionalProperties.keySet()) {
                json.add(key, this.additionalProperties.get(key));
            }
            s.append(" },");
        }
        s.setCharAt(s.length() - 1, ' ');
        s.append('}');
        return s;
    }

    @Override
    public void validate() throws ValidationException {
        // Throws PropertyMissingException when result is absent, then delegates to the Result's
        // own validate, whose exceptions propagate unchanged.
        if (this.result == null) {
            throw new PropertyMissingException("result");
        }
        this.result.validate();
    }
}
