/*
 * Holds the list of client operations to run when a saga is reversed, and converts it between
 * fields, CBOR and JSON. The list travels under CBOR index 1 or the JSON name "operations".
 * Constructors, the static from factories and mergeFrom all fill the object through one private
 * parser per format. Unknown JSON members are kept in additionalProperties and written back to
 * JSON only, and an unknown CBOR index aborts decoding.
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
import com.briredex.mcloud.types.common.ClientOperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * List of operations to perform on saga reverse;
 * Do not change/remove indexes or fields! Keep backward compatibility!
 */
public class ClientsReverse implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Clients operations list
     */
    private List<ClientOperation> operations = new ArrayList<ClientOperation>();

    /**
     * Unmatched JSON members in arrival order. The CBOR code neither reads nor writes this map.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    public ClientsReverse() { /* empty */ }

    public ClientsReverse(CborObject cborObject) {
        fromCborObject(cborObject);
    }

    public ClientsReverse(JsonAny jsonAny) {
        fromJsonInput(jsonAny);
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public ClientsReverse(List<ClientOperation> operations) {
        this.operations = operations;
    }

    /**
     * No null check; the value must decode as a CBOR object.
     */
    public static ClientsReverse from(CborValue cborValue) {
        return new ClientsReverse(cborValue.asObject());
    }

    /**
     * A JSON null gives a null reference, not an empty instance.
     */
    public static ClientsReverse from(JsonAny jsonAny) {
        return jsonAny.isNull() ? null : new ClientsReverse(jsonAny);
    }

    /**
     * Only index 1 is accepted. Any other index throws after earlier pairs have already been
     * applied.
     */
    private void fromCborObject(CborObject cborObject) {
        for (Iterator pairs = cborObject.iterator(); pairs.hasNext(); ) {
            CborPair pair = (CborPair) pairs.next();
            int _field_no = pair.getKey().asInt();
            CborValue cborValue = pair.getValue();
            switch (_field_no) {
            case 1: {
                // Appends to the current list, so merging 2 operations into an object that already
                // has 3 leaves 5.
                for (Iterator<CborValue> ii = cborValue.asArray(); ii.hasNext(); ) {
                    this.operations.add(ClientOperation.from(ii.next()));
                }
                break;
            }
            default: {
                throw new CborException("Unexpected member index: " + _field_no);
            }
            }   // switch
        }   // for (CborPair pair : cborObject)
    }

    /**
     * Keys are matched by name; "operations" appends to the list and every other name goes to
     * additionalProperties.
     */
    private void fromJsonInput(JsonAny jsonAny) {
        for (Iterator<JsonEntry> ii = jsonAny.readObject(); ii.hasNext(); ) {
            JsonEntry jsonEntry = ii.next();
            String fieldName = jsonEntry.getKey();
            JsonAny value = jsonEntry.getValue();
            switch (fieldName) {
            case "operations": {
                for (Iterator<JsonAny> jj = value.readArray(); jj.hasNext(); ) {
                    this.operations.add(ClientOperation.from(jj.next()));
                }
                break;
            }
            default:
                // A repeated unknown name overwrites the earlier value.
                setAdditionalProperty(fieldName, value.readAny());
            }   // switch
        }   // for (Iterator<JsonEntry> ii = jsonAny.readObject(); ii.hasNext(); )
    }

    /**
     * The schema's property name and index must stay in step with both parsers and both writers.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/clients/ClientsReverse.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ClientsReverse\",\"description\":\"List of operations to perform on saga reverse\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"operations\":{\"description\":\"Clients operations list\",\"type\":\"array\",\"items\":{\"$ref\":\"../../common/ClientOperation.json\"},\"index\":1,\"_javaField_\":\"operations\"}}}";
    }

    /**
     * A null or empty list writes no key 1 at all, so decoding yields the initializer's empty list
     * in both cases.
     */
    @Override
    public CborOutput appendTo(CborOutput output) {
        output.addMap();
        if (operations != null && !operations.isEmpty()) {
            output.add(1L).addArray();
            for (ClientOperation _field_ : this.operations) {
                // Null operations are skipped, so the encoded array can be shorter than the list.
                if (_field_ != null) {
                    output.add(_field_);
                }
            }
            output.addBreak();
        }
        // Closes the map opened by addMap at the start of this method.
        output.addBreak();
        return output;
    }

    /**
     * Mirrors the CBOR rules, then writes the extra members flat after "operations".
     */
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (operations != null && !operations.isEmpty()) {
            output.addArrayOpen("operations");
            for (ClientOperation _field_ : this.operations) {
                if (_field_ != null) {
                    output.add(_field_);
                }
            }
            output.addArrayClose();
        }
        if (!this.additionalProperties.isEmpty()) {
            for (String name : this.additionalProperties.keySet()) {
                output.add(name, this.additionalProperties.get(name));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object another) {
        if (another == this) {
            return true;
        }
        if (!(another instanceof ClientsReverse)) {
            return false;
        }
        ClientsReverse _rhs = ((ClientsReverse) another);
        // Equal only when both the list and the extra members match. A null list and an empty list
        // differ here.
        return (((this.operations == _rhs.operations) || ((this.operations != null) && this.operations.equals(_rhs.operations))) && ((this.additionalProperties == _rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(_rhs.additionalProperties))));
    }

    /**
     * Returns the live map; edits made through it change this object.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public List<ClientOperation> getOperations() {
        return operations;
    }

    /**
     * Uses the same two fields as equals, so equal objects always hash alike.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result * 31) + ((this.operations == null)? 0 : this.operations.hashCode()));
        result = ((result * 31) + ((this.additionalProperties == null)? 0 : this.additionalProperties.hashCode()));
        return result;
    }

    /**
     * Overlays the input: operations are appended, and the extra members are added or overwritten
     * by name.
     */
    @Override
    public void mergeFrom(CborObject cborObject) {
        fromCborObject(cborObject);
    }

    @Override
    public void mergeFrom(JsonAny jsonAny) {
        fromJsonInput(jsonAny);
    }

    public ClientsReverse setAdditionalProperty(String name, JsonAny _More) {
        this.additionalProperties.put(name, _More);
        return this;
    }

    /**
     * Keeps the given reference, and later parses append into it.
     */
    public ClientsReverse setOperations(List<ClientOperation> operations) {
        this.operations = operations;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder builder) {
        builder.append("{ ");
        if (operations != null && !operations.isEmpty()) {
            builder.append("\"operations\": [");
            // Null entries print as "null", and a separator is written only before a following
            // element.
            for (Iterator<ClientOperation> ii = this.operations.iterator(); ii.hasNext(); ) {
                ClientOperation _field_ = ii.next();
                if (_field_ != null) {
                    _field_.toString(builder);
                } else {
                    builder.append("null");
                }
                if (ii.hasNext()) {
                    builder.append(", ");
                } else {
                    break;
                }
            }
            builder.append("],");
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput out = new JsonOutput(builder);
            // Extras are nested under "_More" here, unlike the flat layout of the JSON writer.
            builder.append("\"_More\": { ");
            for (String name : additionalProperties.keySet()) {
                out.add(name, additionalProperties.get(name));
            }   // for (String name : additionalProperties.keySet())
            builder.append(" },");
        }
        // Turns the final comma into a space. An empty object gives "{ }", and one operation x
        // gives "{ \"operations\": [x] }".
        builder.setCharAt(builder.length() - 1, ' ');
        builder.append('}');
        return builder;
    }

    @Override
    public void validate() throws ValidationException {
        // empty
    }
}   // class ClientsReverse
