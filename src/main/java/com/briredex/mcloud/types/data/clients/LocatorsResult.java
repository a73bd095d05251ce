/*
 * Holds a result code and a list of locators, and converts them to and from CBOR, where members
 * are keyed by the integer indexes 1 and 2, and JSON, where they are keyed by name. Reading goes
 * through fromCborObject or fromJsonInput, which back the constructors and both mergeFrom methods
 * and add decoded locators to the existing list rather than replacing it. Writing goes through the
 * two appendTo methods and toString, all of which omit a null result and a null or empty locator
 * list. JSON keys other than the two known ones are kept in additionalProperties and written back
 * out as JSON, while a CBOR member with an unknown index is rejected.
 */
package com.briredex.mcloud.types.data.clients;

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
import com.briredex.mcloud.types.basic.Locator;
import com.briredex.mcloud.types.common.Result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocatorsResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
    
    /**
     * Starts as an empty list so decoding can append to it; it must be non-null before any decode
     * that meets a locators array, since items are added to it in place.
     */
    private List<Locator> locators = new ArrayList<>();
    private Result result;
    
    /**
     * Insertion-ordered, so unknown JSON members are written back in the order they were read; a
     * repeated key keeps only its last value.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    
    public LocatorsResult() {}
    
    public LocatorsResult(final CborObject data) {
        fromCborObject(data);
    }
    
    public LocatorsResult(final JsonAny json) {
        fromJsonInput(json);
    }
    
    /**
     * Stores the given list itself, not a copy, so later changes the caller makes to it show
     * through getLocators and every output.
     */
    public LocatorsResult(
        final Result result,
        final List<Locator> locators) {
        
        this.result = result;
        this.locators = locators;
    }
    
    /**
     * Unlike the JSON variant, this has no null check and always builds an instance from the
     * value's object form.
     */
    public static LocatorsResult from(final CborValue data) {
        return new LocatorsResult(data.asObject());
    }
    
    public static LocatorsResult from(final JsonAny json) {
        // A JSON null yields null rather than an empty instance.
        if (json.isNull()) return null;
        else return new LocatorsResult(json);
    }
    
    private void fromCborObject(final CborObject data) {
        CborValue value;
        for (Iterator<?> pairs = data.iterator(); pairs.hasNext();) {
            CborPair pair = (CborPair) pairs.next();
            // Keys are the schema's index numbers: 1 is result and 2 is locators; any other index
            // throws, so no unknown CBOR member is kept.
            switch ((int)pair.getKey().asInt()) {
                case 1:
                    value = pair.getValue();
                    this.result = Result.from(value);
                    break;
                case 2:
                    value = pair.getValue();
                    // Appends, so two locator arrays in one input, or a mergeFrom on an instance
                    // that already holds locators, concatenate the lists; for example 2 existing
                    // items plus 3 decoded ones give 5.
                    Iterator<CborValue> items = value.asArray();
                    while (items.hasNext()) {
                        locators.add(Locator.from(items.next()));
                    }
                    break;
                default: throw new CborException("Unexpected member index: " + pair.getKey().asInt());
            }
        }
    }
    
    private void fromJsonInput(final JsonAny json) {
        JsonAny value;
        Iterator<JsonEntry> entries = json.readObject();
        while (entries.hasNext()) {
            JsonEntry each = entries.next();
            String key = each.getKey();
            value = each.getValue();
            switch (key) {
                case "result":
                    // A repeated "result" key overwrites the earlier value, while a repeated
                    // "locators" key appends as in the CBOR case.
                    this.result = Result.from(value);
                    break;
                case "locators":
                    Iterator<JsonAny> items = value.readArray();
                    while (items.hasNext()) {
                        locators.add(Locator.from(items.next()));
                    }
                    break;
                default:
                    // Unrecognised names are kept instead of failing, so they survive a JSON read
                    // and write.
                    setAdditionalProperty(key, value.readAny());
                    break;
            }
        }
    }
    
    /**
     * The "index" values here must match the CBOR keys used in fromCborObject and
     * appendTo(CborOutput); the schema's own comment forbids changing them.
     */
    public static String getJsonSchema() {
        return "{"
            + "\"$id\":\"https://vendor.example/scheme/mcloud/clients/LocatorsResult.json\","
            + "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
            + "\"title\":\"LocatorsResult\","
            + "\"description\":\"Locators result response\","
            + "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
            + "\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],"
            + "\"type\":\"object\","
            + "\"properties\":{"
            + "\"result\":{"
            + "\"$ref\":\"../../common/Result.json\","
            + "\"description\":\"Request processing result code\","
            + "\"index\":1,"
            + "\"_javaField_\":\"result\"},"
            + "\"locators\":{"
            + "\"type\":\"array\","
            + "\"items\":{\"$ref\":\"../../basic/Locator.json\"},"
            + "\"description\":\"List of matched locators\","
            + "\"index\":2,"
            + "\"_javaField_\":\"locators\"}"
            + "}"
            + "}";
    }
    
    public LocatorsResult setLocators(final List<Locator> value) {
        this.locators = value;
        return this;
    }
    
    public List<Locator> getLocators() {
        return this.locators;
    }
    
    @Override
    public LocatorsResult setResult(final Result value) {
        this.result = value;
        return this;
    }
    
    @Override
    public Result getResult() {
        return this.result;
    }
    
    // ************* Additional Properties Methods
    
    public LocatorsResult setAdditionalProperty(final String name, final JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }
    
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }
    
    public JsonAny getAdditionalProperty(final String name) {
        return this.additionalProperties.get(name);
    }
    
    @Override
    public void validate() throws ValidationException {
    }
    
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        return toString(s).toString();
    }
    
    @Override
    public StringBuilder toString(final StringBuilder s) {
        // Each member is written with a trailing comma, and the last comma is overwritten at the
        // end, so members can be skipped freely.
        s.append("{ ");
        if (null != result) {
            s.append("\"result\": ");
            this.result.toString(s).append(',');
        }
        if (null != locators && !locators.isEmpty()) {
            s.append("\"locators\": [");
            Iterator<Locator> it = locators.iterator();
            Locator each;
            // The loop calls next before checking hasNext, which relies on the isEmpty guard
            // above; a null element prints as null here, though both encoders skip it.
            while (true) {
                each = it.next();
                if (null != each) each.toString(s);
                else s.append("null");
                if (it.hasNext()) s.append(", ");
                else break;
            }
            s.append("],");
        }
        // additional
        if (!this.additionalProperties.isEmpty()) {
            // The JsonOutput writes into the same builder, so the extra members land inside the
            // "_More" braces.
            JsonOutput json = new JsonOutput(s);
            s.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                json.add(key, additionalProperties.get(key));
            }
            s.append(" },");
        }
        // Turns the final comma into a space; with only a result, "{ \"result\": X," becomes "{
        // \"result\": X }", and with no members written it replaces the space after the brace,
        // giving "{  }".
        s.setCharAt((s.length() - 1), ' ');
        s.append('}');
        return s;
    }
    
    @Override
    public void mergeFrom(final CborObject data) {
        fromCborObject(data);
    }
    
    @Override
    public void mergeFrom(final JsonAny json) {
        fromJsonInput(json);
    }
    
    @Override
    public CborOutput appendTo(final CborOutput output) {
        // Opens a map whose end is marked by the break below rather than by a count, so absent
        // members need not be counted first.
        output.addMap();
        if (null != result) {
            output.add(1L).add(result);
        }
        if (null != locators && !locators.isEmpty()) {
            // The array is likewise closed by a break, which lets null locators be dropped without
            // knowing the final length.
            output.add(2L).addArray();
            for (Locator each : locators)
            if (null != each) {
                output.add(each);
            }
            output.addBreak();
        }
        output.addBreak();
        return output;
    }
    
    @Override
    public JsonOutput appendTo(final JsonOutput output) {
        output.addObjectOpen();
        if (null != result) {
            output.add("result", result);
        }
        if (null != locators && !locators.isEmpty()) {
            output.addArrayOpen("locators");
            for (Locator each : locators)
            if (null != each) {
                output.add(each);
            }
            output.addArrayClose();
        }
        // Extra members go at the top level beside the known fields, unlike toString, which nests
        // them under "_More"; the CBOR encoder does not write them at all.
        if (!this.additionalProperties.isEmpty()) {
            for (String key : this.additionalProperties.keySet())
            output.add(key, this.additionalProperties.get(key));
        }
        output.addObjectClose();
        return output;
    }
    
    @Override
    public boolean equals(final Object that) {
        if (that == this) return true;
        // Kept unknown JSON members take part in equality, so two instances with the same result
        // and locators differ when their extra members differ.
        if (!(that instanceof LocatorsResult)) return false;
        LocatorsResult that1 = (LocatorsResult) that;
        return
            ((this.result == that1.result) || (this.result != null && this.result.equals(that1.result)))
                && ((this.locators == that1.locators) || (this.locators != null && this.locators.equals(that1.locators)))
                && ((this.additionalProperties == that1.additionalProperties) || (this.additionalProperties != null && this.additionalProperties.equals(that1.additionalProperties)))
                ;
    }
    
    @Override
    public int hashCode() {
        // Combines the same three fields as equals in a 31-based hash, with a null field counting
        // as 0, so equal instances hash alike.
        int result1 = 1;
        result1 = ((result1* 31) + ((this.result == null)? 0 :this.result.hashCode()));
        result1 = ((result1* 31) + ((this.locators == null)? 0 :this.locators.hashCode()));
        result1 = ((result1* 31) + ((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        return result1;
    }
    
}
