/*
 * Carries the outcome of registering a saga event (a result code, activities to resume and the
 * milliseconds left before timeout) and converts it to and from CBOR, JSON and a JSON-like debug
 * string. CBOR uses integer keys 1 to 3 and rejects any other key. JSON uses field names and keeps
 * unknown names in an insertion-ordered map of extra properties. Both readers are private and are
 * reached through the constructors, the static from methods and mergeFrom. Merging onto an
 * existing instance therefore overwrites scalar fields, appends activities, and adds or replaces
 * extra properties. Extra properties are written to JSON and the debug string but never to CBOR.
 */
package com.briredex.mcloud.types.data.saga;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Saga Event Result
 */
public class SagaEventResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

    /**
     * Starts as an empty list that both readers append into; the setter and the three-argument
     * constructor replace it with the caller's list as given.
     */
    private List<SagaActivity> activities = new ArrayList<SagaActivity>();

    /**
     * Collects JSON members whose names are not result, activities or timeLeft; the LinkedHashMap
     * keeps their input order when they are written back out.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    private Result result;
    /**
     * saga time (ms) left before timeout will occur
     */
    private Integer timeLeft;

    /**
     * No args constructor
     *
     */
    public SagaEventResult() {
    }

    /**
     *
     * @param object - CBOR representation
     */
    public SagaEventResult(CborObject object) {
        SagaEventResult.this.fromCborObject(object);
    }

    /**
     *
     * @param value - JSON representation
     */
    public SagaEventResult(JsonAny value) {
        SagaEventResult.this.fromJsonInput(value);
    }

    /**
     *
     * @param result
     *     Saga event registration result code
     * @param timeLeft
     *     saga time (ms) left before timeout will occur
     * @param activities
     *     Saga activities for resume
     */
    public SagaEventResult(Result result, List<SagaActivity> activities, Integer timeLeft) {

        this.result = result;

        // Stores the caller's list itself, so later merges append into that list and changes the
        // caller makes to it show through this object.
        this.activities = activities;

        this.timeLeft = timeLeft;
    }

    /**
     * Constructing object of SagaEventResult from CBOR value
     *
     * @param cbor - CborValue instance
     *
     * @return new SagaEventResult
     *
     */
    public static SagaEventResult from(CborValue cbor) {

        // Converts the value to a CBOR object and parses it; unlike the JSON overload there is no
        // branch for a null value.
        return new SagaEventResult(cbor.asObject());
    }

    /**
     * Constructing object of SagaEventResult from JSON document
     *
     * @param json - JsonAny instance
     *
     * @return new SagaEventResult
     *
     */
    public static SagaEventResult from(JsonAny json) {

        // A JSON null yields null instead of an empty instance, so callers must handle a null
        // return.
        return json.isNull() ? null : new SagaEventResult(json);
    }

    private void fromCborObject(CborObject fromObject) {

        CborValue value = null;
        CborPair pair = null;

        // Each map key is an integer member index that matches the index entries in getJsonSchema:
        // 1 for result, 2 for activities, 3 for timeLeft.
        for (Iterator<CborPair> iterator3 = fromObject.iterator(); iterator3.hasNext();) {
            pair = iterator3.next();

            int key = pair.getKey().asInt();
            value = pair.getValue();

            switch (key) {
                case 1:
                    result = Result.from(value);
                    break;

                case 2:
                    // Appends to the current list rather than replacing it, so merging two CBOR
                    // objects that both carry key 2 concatenates their activities.
                    for (Iterator<CborValue> iterator2 = value.asArray(); iterator2.hasNext();) {

                        activities.add(SagaActivity.from(iterator2.next()));
                    }
                    break;

                case 3:
                    timeLeft = value.asInt();
                    break;

                default:
                    // Any other index aborts parsing with an exception, after fields for earlier
                    // keys have already been set on this object.
                    throw new CborException("Unexpected member index: " + key);
            }

        }
    }

    private void fromJsonInput(JsonAny fromJson) {

        JsonAny value;

        String name;
        // Members are matched by exact name; unlike the CBOR reader, unknown members are kept
        // rather than rejected.
        for (Iterator<JsonEntry> iterator1 = fromJson.readObject(); iterator1.hasNext();) {
            JsonEntry entry = iterator1.next();

            name = entry.getKey();
            value = entry.getValue();

            switch (name) {
                case "result":
                    result = Result.from(value);
                    break;

                case "activities":
                    // As in the CBOR reader, entries are appended, so a repeated activities member
                    // adds to the earlier one.
                    for (Iterator<JsonAny> iterator2 = value.readArray(); iterator2.hasNext();) {

                        activities.add(SagaActivity.from(iterator2.next()));
                    }
                    break;

                case "timeLeft":
                    timeLeft = value.readInt();
                    break;

                default:
                    // Unknown member names go into additionalProperties; a repeated name keeps
                    // only its last value.
                    this.setAdditionalProperty(name, value.readAny());
            }

        }
    }

    /**
     * Returns JSON schema for this type
     */
    public static String getJsonSchema() {
        // The index values in this schema are the CBOR keys used by fromCborObject and
        // appendTo(CborOutput), so changing one side means changing the other.
        return "{\"$id\":\"" + "https://schemas.example/scheme/mcloud/data/saga/SagaEventResult.json" + "\","
               + "\"$schema\":\"" + "http://json-schema.org/draft-07/schema#" + "\","
               + "\"title\":" + "\"SagaEventResult " + "\","
               + "\"description\":" + "\"Saga Event Result" + "\","
               + "\"javaInterfaces\":" + "[\"com.briredex.mcloud.model.IResult\"]" + ","
               + "\"type\":" + "\"object\"" + ","
               + "\"properties\":" + "{"
               + "\"result\":" + "{\"$ref\":\"" + "../../common/Result.json" + "\","
               +    "\"description\":" + "\"Saga event registration result code" + "\","
               +    "\"index\":" + "1" + ","
               +    "\"_javaField_\":" + "\"result" + "\"}" + ","
               + "\"activities\":" + "{"
               +    "\"type\":" + "\"array\"" + ","
               +    "\"description\":" + "\"Saga activities for resume" + "\","
               +    "\"items\":" + "{"
               +        "\"$ref\":\"" + "SagaActivity.json" + "\"}" + ","
               +    "\"index\":" + "2" + ","
               +    "\"_javaField_\":" + "\"activities" + "\"}" + ","
               + "\"timeLeft\":" + "{"
               +    "\"type\":" + "\"integer\"" + ","
               +    "\"description\":" + "\"saga time (ms) left before timeout will occur" + "\","
               +    "\"index\":" + "3" + ","
               +    "\"_javaField_\":" + "\"timeLeft" + "\"}" + "}" + "}";
    }

    /**
     * Writes object in a Cbor representation to a given target
     */
    @Override
    public CborOutput appendTo(CborOutput to) {

        // The map opened here is closed by the final addBreak; every field is optional and is
        // written only when set.
        to.addMap();
        if (result != null) {

            to.add(1L).add(result);
        }
        // A null or empty list writes no key 2 at all, so reading the output back gives an empty
        // activities list in both cases.
        if ((activities != null) && !activities.isEmpty()) {

            to.add(2L).addArray();

            for (SagaActivity element : activities) {

                // Null elements are dropped, so the written array can be shorter than the list; a
                // list holding only nulls still writes an empty array under key 2.
                if (element == null) {
                    continue;
                }
                to.add(element);
            }
            to.addBreak();
        }
        if (timeLeft != null) {

            to.add(3L).add(timeLeft.intValue());
        }
        to.addBreak();
        return to;
    }

    /**
     * Writes object in JSON representation to a given target
     */
    @Override
    public JsonOutput appendTo(JsonOutput to) {

        to.addObjectOpen();
        if (result != null) {

            to.add("result", result);
        }
        // Follows the same omission rule as the CBOR writer: a null or empty list produces no
        // activities member, and null elements are skipped.
        if ((activities != null) && !activities.isEmpty()) {

            to.addArrayOpen("activities");
            for (SagaActivity element : activities) {

                if (element == null) {
                    continue;
                }

                to.add(element);
            }
            to.addArrayClose();
        }
        if (timeLeft != null) {

            to.add("timeLeft", timeLeft.intValue());
        }
        // Extra properties are written after the known fields as ordinary members of the same
        // object, in insertion order.
        if (!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet()) {
                to.add(key, additionalProperties.get(key));
            }
        }

        to.addObjectClose();

        return to;
    }

    /**
     * Content comparator
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SagaEventResult)) {
            return false;
        }
        SagaEventResult rhs = ((SagaEventResult) other);
        // Compares result, additionalProperties, activities and timeLeft, treating two nulls as
        // equal; list equality makes the order of activities significant.
        return (((this.result == rhs.result) || ((this.result != null) && this.result.equals(rhs.result)))
               && (((((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null)
               && this.additionalProperties.equals(rhs.additionalProperties))) && ((this.activities == rhs.activities)
               || ((this.activities != null) && this.activities.equals(rhs.activities))))
               && ((this.timeLeft == rhs.timeLeft) || ((this.timeLeft != null) && this.timeLeft
               .equals(rhs.timeLeft))))));
    }

    /**
     * Saga activities for resume
     */
    public List<SagaActivity> getActivities() {
        // Returns the live list, so changes made through it alter this object, including its
        // equals and hashCode.
        return activities;
    }

    /**
     *
     * @return map of additional properties
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * Additional property for the key
     *
     * @param key - property name
     * @return JSON representation
     */
    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    /**
     * Saga event registration result code
     */
    @Override
    public Result getResult() {
        return result;
    }

    /**
     * saga time (ms) left before timeout will occur
     */
    public Integer getTimeLeft() {
        return timeLeft;
    }

    /**
     * Folds the same four fields that equals compares, using multiplier 31. A fresh instance has
     * null result and timeLeft, an empty map (hash 0) and an empty list (hash 1), giving
     * 31*(31*(31*31+0)+1)+0 = 923552.
     */
    @Override
    public int hashCode() {
        return 31 * (31 * (31 * (31
               + ((this.result == null) ? 0 : this.result.hashCode())) + ((this.additionalProperties == null) ? 0
               : this.additionalProperties.hashCode())) + ((this.activities == null) ? 0 : this.activities.hashCode()))
               + ((this.timeLeft == null) ? 0 : this.timeLeft.hashCode());
    }

    /**
     *
     * @param cbor - CBOR representation to merge with
     */
    @Override
    public void mergeFrom(CborObject cbor) {
        SagaEventResult.this.fromCborObject(cbor);
    }

    /**
     *
     * @param json - JSON representation to merge with
     */
    @Override
    public void mergeFrom(JsonAny json) {
        SagaEventResult.this.fromJsonInput(json);
    }

    /**
     * Saga activities for resume
     *
     */
    public SagaEventResult setActivities(List<SagaActivity> activities) {
        this.activities = activities;
        return this;
    }

    /**
     * To set additional properties
     *
     * @param name - property name
     * @param value - property value (JSON representation)
     * @return this
     */
    public SagaEventResult setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }

    /**
     * Saga event registration result code
     *
     */
    @Override
    public SagaEventResult setResult(Result result) {
        this.result = result;
        return this;
    }

    /**
     * saga time (ms) left before timeout will occur
     *
     */
    public SagaEventResult setTimeLeft(Integer timeLeft) {
        this.timeLeft = timeLeft;
        return this;
    }

    /**
     * Generates this object's JSON representation
     */
    @Override
    public String toString() {

        return toString(new StringBuilder()).toString();

    }

    /**
     * @param to - StringBuilder instance
     * @return appended to builder
     */
    @Override
    public StringBuilder toString(StringBuilder to) {
        // Builds JSON-like text in which every present field ends with a comma; the setCharAt near
        // the end turns that last comma into a space.
        to.append("{ ");
        if (result != null) {
            to.append("\"result\": ");
            result.toString(to).append(',');
        }
        if ((activities != null) && !activities.isEmpty()) {
            to.append("\"activities\": [");
            // The loop calls next before hasNext, which relies on the non-empty check above;
            // unlike appendTo, null elements are printed as null instead of being skipped.
            for (Iterator<SagaActivity> it = activities.iterator();;) {
                SagaActivity value = it.next();
                if (value != null) {
                    value.toString(to);
                } else {
                    to.append("null");
                }
                if (!it.hasNext()) {
                    break;
                }
                to.append(", ");
            }

            to.append("],");
        }
        if (timeLeft != null) {
            to.append("\"timeLeft\": ");
            to.append(timeLeft.toString());
            to.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // The JsonOutput is given the same builder, so the extra properties land inside the
            // _More object opened on the next line.
            JsonOutput jsonOut = new JsonOutput(to);
            to.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                jsonOut.add(key, additionalProperties.get(key));
            }
            to.append(" },");
        }
        // Overwrites the trailing comma of the last field. When no field is set, the character
        // overwritten is the space after the brace, so the result is "{  }".
        to.setCharAt(to.length() - 1, ' ');

        to.append('}');
        return to;
    }

    @Override
    public void validate() throws ValidationException {

    }
}
