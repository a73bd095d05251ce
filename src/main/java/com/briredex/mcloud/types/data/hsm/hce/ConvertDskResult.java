/*
 * Holds the outcome of a key conversion: a required result code and an optional converted data
 * security key. It has the same CBOR, JSON and string handling as the request type. CBOR members
 * use index 1 for result and 2 for dsk and reject any others. JSON keeps unknown keys in
 * additionalProperties for later output. validate is the only place that enforces the required
 * result, and it also validates the nested result; no constructor or parser checks it.
 */
package com.briredex.mcloud.types.data.hsm.hce;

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
import com.briredex.mcloud.types.basic.SecurityKey;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of DSK conversion
 * 
 * <p>Java class for ConvertDskResult
 *
 */
public class ConvertDskResult
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult
{
    /**
     * Insertion-ordered store for unrecognised JSON keys. They are echoed in JSON and toString
     * output but never encoded to CBOR.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    private Result result;
    private SecurityKey dsk;

    public ConvertDskResult() {
    }

    public ConvertDskResult(CborObject cborObject) {
        fromCborObject(cborObject);
    }

    public ConvertDskResult(JsonAny jsonInput) {
        fromJsonInput(jsonInput);
    }

    /**
     * dsk stays null and is then omitted from every output form.
     */
    public ConvertDskResult(Result result) {
        super();
        this.result = result;
    }

    public ConvertDskResult(Result result, SecurityKey dsk) {
        super();
        this.result = result;
        this.dsk = dsk;
    }

    public static ConvertDskResult from(CborValue cborValue) {
        // No null check is made here, unlike the JSON factory.
        return new ConvertDskResult(cborValue.asObject());
    }

    public static ConvertDskResult from(JsonAny jsonAny) {
        // A JSON null maps to a null return rather than an empty result object.
        if (jsonAny.isNull()) {
            return null;
        }
        return new ConvertDskResult(jsonAny);
    }

    private void fromCborObject(CborObject cborObject) {
        for (Iterator<CborPair> iterator = cborObject.iterator(); iterator.hasNext(); ) {
            CborPair cborPair = iterator.next();
            // Index 1 is result and 2 is dsk. Any other index throws CborException after earlier
            // pairs have already been applied to this object.
            int key = cborPair.getKey().asInt();
            CborValue value = cborPair.getValue();
            switch (key) {
                case  1:
                    this.result = Result.from(value);
                    break;
                case  2:
                    this.dsk = SecurityKey.from(value);
                    break;
                default:
                    throw new CborException("Unexpected member index: "+ key);
            }
        }
    }

    private void fromJsonInput(JsonAny jsonInput) {
        for (Iterator<JsonEntry> iterator = jsonInput.readObject(); iterator.hasNext(); ) {
            JsonEntry next = iterator.next();
            String key = next.getKey();
            JsonAny value = next.getValue();
            switch (key) {
                case "result":
                    this.result = Result.from(value);
                    break;
                case "dsk":
                    this.dsk = SecurityKey.from(value);
                    break;
                default:
                    // Unknown JSON members are kept, not rejected, and a repeated key overwrites
                    // the earlier value.
                    setAdditionalProperty(key, value.readAny());
                    break;
            }
        }
    }

    public static String getJsonSchema() {
        // The schema lists result as required and ties the class to IResult, matching validate and
        // the overridden getResult and setResult.
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/hsm/hce/ConvertDskResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ConvertDskResult\",\"description\":\"Result of DSK conversion\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"dsk\":{\"$ref\":\"../../../basic/SecurityKey.json\",\"description\":\"Converted DSK\",\"index\":2,\"_javaField_\":\"dsk\"}},\"required\":[\"result\"]}";
    }

    @Override
    public CborOutput appendTo(CborOutput produced) {
        // Open map closed by addBreak; only non-null known members are written.
        produced.addMap();
        if (this.result!= null) {
            produced.add(1L).add(this.result);
        }
        if (this.dsk!= null) {
            produced.add(2L).add(this.dsk);
        }
        produced.addBreak();
        return produced;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        if (this.result!= null) {
            out.add("result", this.result);
        }
        if (this.dsk!= null) {
            out.add("dsk", this.dsk);
        }
        if (!additionalProperties.isEmpty()) {
            for (String key: additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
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
        if (!(other instanceof ConvertDskResult)) {
            return false;
        }
        ConvertDskResult rhs = ((ConvertDskResult) other);
        // additionalProperties takes part, so unknown JSON keys affect equality.
        return ((((this.result == rhs.result)||((this.result!= null)&&this.result.equals(rhs.result)))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.dsk == rhs.dsk)||((this.dsk!= null)&&this.dsk.equals(rhs.dsk))));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, so edits through it change this object's output, equality and
        // hash.
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    @SuppressWarnings("all")
    public SecurityKey getDsk() {
        return this.dsk;
    }

    @Override
    @SuppressWarnings("all")
    public Result getResult() {
        return this.result;
    }

    @Override
    public int hashCode() {
        // This local shadows the field, so the lines below use this.result to reach the field.
        int result = 1;
        result = ((result* 31)+((this.result == null)? 0 :this.result.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.dsk == null)? 0 :this.dsk.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject cborObject) {
        // Members absent from the input keep their current values.
        fromCborObject(cborObject);
    }

    @Override
    public void mergeFrom(JsonAny jsonInput) {
        fromJsonInput(jsonInput);
    }

    public ConvertDskResult setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    @SuppressWarnings("all")
    public ConvertDskResult setDsk(SecurityKey dsk) {
        this.dsk = dsk;
        return this;
    }

    @Override
    @SuppressWarnings("all")
    public ConvertDskResult setResult(Result result) {
        this.result = result;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder out) {
        out.append("{ ");
        if (this.result!= null) {
            out.append("\"result\": ");
            this.result.toString(out).append(',');
        }
        if (this.dsk!= null) {
            out.append("\"dsk\": ");
            this.dsk.toString(out).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput jsonOut = new JsonOutput(out);
            out.append("\"_More\": { ");
            for (String key: additionalProperties.keySet()) {
                jsonOut.add(key, additionalProperties.get(key));
            }
            out.append(" },");
        }
        // The last member's trailing comma becomes a space, so `{ "dsk": X,` ends as `{ "dsk": X
        // }`. With nothing set, "{ " ends as "{ }".
        out.setCharAt((out.length()- 1), ' ');
        out.append('}');
        return out;
    }

    @Override
    public void validate()
        throws ValidationException
    {
        // A missing result is reported by name through PropertyMissingException before any nested
        // check runs.
        if (this.result == null) {
            throw new PropertyMissingException("result");
        }
        // Delegates to Result's own checks; dsk is not validated here.
        this.result.validate();
    }

}
