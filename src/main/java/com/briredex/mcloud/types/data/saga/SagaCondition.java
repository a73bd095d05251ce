/*
 * Holds one saga condition, a SagaConditionType plus a list of event tag strings, and converts it
 * between CBOR, JSON and a readable text form. CBOR members use the integer keys 1 (type, written
 * as the enum ordinal) and 2 (tags), while JSON members use the names "type" and "tags". The
 * constructors, factories and mergeFrom all feed the same two private decoders, so merging lays
 * new input over the current state: a type replaces the old one, while tags are appended. JSON
 * keys that match no field are kept in additionalProperties and written back out, but the CBOR
 * decoder rejects any unknown key with CborException.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//
//     Definition for saga condition
//
public class SagaCondition
implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Null until decoded or set; a null type is left out of CBOR, JSON and toString output.
     */
    private SagaConditionType type;
    /**
     * Starts as an empty mutable list so the decoders can append to it; setTags and the field
     * constructor replace it with the caller's own list object.
     */
    private List<String> tags = new ArrayList<String>();
    // JSON properties not mapped to fields
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    //
    // default constructor
    //
    public SagaCondition() {
    }

    //
    // From CBOR
    //
    public SagaCondition(CborObject source) {
        fromCborObject(source);
    }

    //
    // From JSON
    //
    public SagaCondition(JsonAny source) {
        fromJsonInput(source);
    }

    //
    // constructor with fields:
    //
    public SagaCondition(SagaConditionType type, List<String> tags) {
        super();
        this.type = type;
        // The list is stored as given, not copied, so later changes to the caller's list show
        // through getTags and the encoders.
        this.tags = tags;
    }

    //
    // From CBOR value
    //
    public static SagaCondition from(CborValue source) {
        // Unlike the JSON overload, there is no null check before asObject is called.
        return new SagaCondition(source.asObject());
    }	// from


    public static SagaCondition from(JsonAny source) {
        // A JSON null yields a null reference rather than an empty condition.
        if (source.isNull()) return null;
        return new SagaCondition(source);
    }


    @Override
    public void mergeFrom(CborObject source) {
        // Decodes onto the existing object: a type in the input replaces the current one, while
        // tags are added after any already held, so merging the same input twice doubles the tag
        // list.
        fromCborObject(source);
    }


    @Override
    public void mergeFrom(JsonAny source) {
        // Same layering as the CBOR merge; an unmapped key also overwrites an earlier additional
        // property of the same name.
        fromJsonInput(source);
    }


    //
    // Decode from CBOR
    //
    private void fromCborObject(CborObject source) {
        int index;
        CborValue member;
        for (CborPair pair : source) {
            member = pair.getValue();
            // appendTo writes keys as longs, and here they are read back as int; the switch
            // accepts only 1 and 2.
            index = pair.getKey().asInt();
            switch (index) {
                // type field
                case 1: {
                    // SagaConditionType.from indexes values() by the integer, so the wire value is
                    // the ordinal: 0 is COMPLETION, 1 FAILURE, 2 COMPLETION_REQ; reordering the
                    // constants changes what stored data means, and an index outside 0..2 throws
                    // ArrayIndexOutOfBoundsException.
                    type = SagaConditionType.from(member);
                    break;
                }
                // tags field
                case 2: {
                    // Elements are appended rather than replacing earlier tags, so a map holding
                    // key 2 twice concatenates both arrays.
                    for (Iterator<CborValue> j = member.asArray(); j.hasNext();) {
                        tags.add(j.next().asString());
                    }
                    break;
                }
                default: {
                    // Any key other than 1 or 2 stops decoding part way, leaving the fields
                    // already read in place.
                    throw new CborException("Unexpected member index: " + index );
                }
            }
        }
    }


    //
    // from JSON
    //
    private void fromJsonInput(JsonAny source) {
        JsonAny node;
        for (Iterator<JsonEntry> i = source.readObject(); i.hasNext();) {
            JsonEntry entry = i.next();
            String n = entry.getKey();
            node = entry.getValue();
            switch (n) {
                // type field
                case "type": {
                    // fromValue looks up the exact string, so an unknown or differently cased name
                    // such as "completion" leaves type null rather than failing.
                    type = SagaConditionType.from(node);
                    break;
                }
                // tags field
                case "tags": {
                    for (Iterator<JsonAny> j = node.readArray(); j.hasNext();) {
                        tags.add(j.next().readString());
                    }
                    break;
                }
                default: {
                    // Any other key is stored whole and later re-emitted by the JSON writer; a
                    // repeated key keeps its last value.
                    setAdditionalProperty(n, node.readAny());
                }	// default
            }	// switch name
        }	// for members
    }


    //
    // Get JSON scheme
    //
    public static String getJsonSchema() {
        // The index entries in this schema are the CBOR keys used by fromCborObject and
        // appendTo(CborOutput).
        return "{\"$id\":\"https://mcloud.example/scheme/mcloud/data/saga/SagaCondition.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SagaCondition\",\"description\":\"Saga condition\",\"type\":\"object\",\"properties\":{\"type\":{\"$ref\":\"./SagaConditionType.json\",\"description\":\"Saga condition type\",\"index\":1,\"_javaField_\":\"type\"},\"tags\":{\"type\":\"array\",\"description\":\"Saga event tags related to condition type\",\"index\":2,\"items\":{\"type\":\"string\"},\"_javaField_\":\"tags\"}}}";
    }


    //
    // Encode to CBOR
    //
    @Override
    public CborOutput appendTo(CborOutput target) {
        // Members are written only when present, so an empty condition encodes as a map with no
        // entries, closed by the final addBreak.
        target.addMap();
        // 1 : type
        if (type != null) target.add(1L).add(type.ordinal());
        // An empty list is left out rather than written as an empty array; decoding then keeps the
        // default empty list, so the round trip still compares equal.
        if (tags != null && !tags.isEmpty()) {
            // 2 : tags
            target.add(2L).addArray();
            for (String item: tags) {
                // Null elements are dropped, so the list ["a", null] is read back as ["a"].
                if (item != null) target.add(item);
            }
            // Closes the tag array; the addBreak that follows closes the map.
            target.addBreak();
        }	// some entries
        target.addBreak();
        return target;
    }


    //
    // Write JSON
    //
    @Override
    public JsonOutput appendTo(JsonOutput target) {
        target.addObjectOpen();
        // The enum writes its string value here, not the ordinal used in CBOR.
        if (type != null) target.add("type", type);
        if (tags != null && !tags.isEmpty()) {
            target.addArrayOpen("tags");
            for (String item: tags) {
                if (item != null) target.add(item);
            }
            target.addArrayClose();
        }	// some entries

        // Additional properties come after the mapped members, in the insertion order the
        // LinkedHashMap keeps.
        if (!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet()) {
                target.add(key, additionalProperties.get(key));
            }	// for keys
        }	// non-empty
        target.addObjectClose();
        return target;
    }	// JSON


    //
    // Get any additional properties
    //
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }


    //
    // Get an additional property by name
    //
    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }


    /**
     * Getter for tags.
     *
     * @return tags
     */
    public List<String> getTags() {
        return tags;
    }	// getter


    /**
     * Getter for type.
     *
     * @return type
     */
    public SagaConditionType getType() {
        return type;
    }	// getter


    //
    // Validate members
    //
    @Override
    public void validate() throws ValidationException {
    }




    //
    // Set an additional property
    //
    public SagaCondition setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }

    /**
     * Setter for tags.
     *
     * @param tags definition
     */
    public SagaCondition setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }	// setter

    /**
     * Setter for type.
     *
     * @param type definition
     */
    public SagaCondition setType(SagaConditionType type) {
        this.type = type;
        return this;
    }	// setter


    @Override
    public String toString() {
        StringBuilder target = new StringBuilder();
        return this.toString(target).toString();
    }


    //
    // Append JSON-like text to StringBuilder
    //
    @Override
    public StringBuilder toString(StringBuilder target) {
        target.append("{ ");
        if (type != null) {
            target.append("\"type\": ");
            // Each member ends with a comma; the final setCharAt turns the last one into a space.
            type.toString(target).append((','));
        }
        if (tags != null && !tags.isEmpty()) {
            target.append("\"tags\": [");
            for (Iterator<String> i = tags.iterator(); i.hasNext(); ) {
                String item = i.next();
                // Unlike the encoders, this text form shows null elements as null instead of
                // skipping them.
                if (item != null) {
                    JsonOutput.addJsonString(target, item);
                } else {
                    target.append("null");
                }
                if (i.hasNext()) target.append(", ");
                else break;
            }
            target.append("],");
        }	// some properties
        // Here unmapped properties are nested under a _More key, whereas the JSON writer puts them
        // at the top level.
        if (!additionalProperties.isEmpty()) {
            JsonOutput output = new JsonOutput(target);
            target.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }	// for key
            target.append(" },");
        }	// some additional
        // Overwrites the trailing comma, or the space after the brace when nothing was added: with
        // type COMPLETION alone, { "type": "COMPLETION", becomes { "type": "COMPLETION" }, and an
        // empty condition gives { }.
        target.setCharAt(target.length() - 1, ' ');
        return target.append('}');
    }


    @Override
    public int hashCode() {
        int result = 1;
        // Folds additionalProperties, type and tags in 31-based steps; the map's hash ignores
        // entry order, matching Map.equals.
        result = ((result * 31)+((this.additionalProperties == null)? 0 : this.additionalProperties.hashCode()));
        result = ((result * 31)+((this.type == null)? 0 : this.type.hashCode()));
        result = ((result * 31)+((this.tags == null)? 0 : this.tags.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object source) {
        if (source == this) return true;
        if (!(source instanceof SagaCondition)) return false;
        SagaCondition other = ((SagaCondition) source);
        // Equal only when type, tags in order, and additional properties all match; distinct list
        // or map objects with the same contents still compare equal.
        return ((((this.additionalProperties == other.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(other.additionalProperties)))&&((this.type == other.type)||((this.type!= null)&&this.type.equals(other.type))))&&((this.tags == other.tags)||((this.tags!= null)&&this.tags.equals(other.tags))));
    }

}
