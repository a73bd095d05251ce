/*
 * Holds a push-notification target made of a service constant and an id string, and converts it to
 * and from CBOR maps keyed by integer indexes and JSON objects keyed by field names. Constructors
 * and mergeFrom both read through fromCborObject or fromJsonInput, so merging overwrites only the
 * members present in the input. JSON members with unrecognized names are kept in an ordered map
 * and written back after the known fields, while an unrecognized CBOR index is rejected. equals
 * and hashCode cover id, service and the extra members together.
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
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushId implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {


    /**
     * JSON members not matched by fromJsonInput, in the order they were read; the getter returns
     * this same map, so changes made through it affect equality, hashing and JSON output.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();


    private String id;


    private PushService service;


    public PushId() {
    }

    public PushId(CborObject doc) {
        fromCborObject(doc);
    }


    public PushId(JsonAny json) {
        fromJsonInput(json);
    }


    public PushId(PushService service, String id) {
        this.service = service;
        this.id = id;
    }


    /**
     * No null check is made here, unlike the JSON variant below; the value is passed straight to
     * asObject.
     */
    public static PushId from(CborValue value) {
        return new PushId(value.asObject());
    }


    public static PushId from(JsonAny json0) {
        // A JSON null yields a null reference rather than an empty PushId.
        return json0.isNull() ? null : new PushId(json0);
    }


    private void fromCborObject(CborObject doc) {


        for (CborPair pair: doc) {
            CborValue key = pair.getKey();
            CborValue val = pair.getValue();
            // Keys are the integer indexes from the schema: 1 is service, 2 is id; a repeated
            // index overwrites the earlier value.
            switch (key.asInt()) {


                case 1:
                    // Service arrives as an ordinal, resolved by position in PushService.values().
                    service = PushService.from(val);
                    break;


                case 2:
                    id = val.asString();
                    break;

                default:
                    // Any other index aborts the read, but members assigned earlier in the loop
                    // stay set, which matters when this runs through mergeFrom.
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


                case "service":
                    // A string that names no PushService constant leaves service null, because
                    // fromValue returns null on no match.
                    service = PushService.from(json2);
                    break;


                case "id":
                    id = json2.readString();
                    break;
                default:
                    // Unknown names are kept so they survive a JSON round trip; a repeated name
                    // replaces the earlier value.
                    setAdditionalProperty(key, json2.readAny());
            }
        }

    }


    public static String getJsonSchema() {
        // The "index" values in this schema must match the integer keys used by fromCborObject and
        // the CBOR appendTo.
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/basic/PushId.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"PushId\",\"description\":\"Push id used for notifications\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"service\":{\"$ref\":\"PushService.json\",\"description\":\"Push service type\",\"index\":1,\"_javaField_\":\"service\"},\"id\":{\"type\":\"string\",\"description\":\"App id in push service\",\"index\":2,\"_javaField_\":\"id\"}}}";
    }


    @Override
    public CborOutput appendTo(CborOutput doc) {
        // The map is closed by addBreak below, so the entry count need not be known before
        // writing; null members are simply omitted.
        doc.addMap();


        if (service != null) {
            // Service is written as its ordinal, so reordering or inserting PushService constants
            // changes what stored data decodes to.
            doc.add(1L).add(service.ordinal());
        }


        if (id != null) {
            doc.add(2L).add(id);
        }

        // Additional properties are not written to CBOR; they exist only on the JSON path.
        doc.addBreak();
        return doc;
    }


    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();


        if (service != null) {
            out.add("service", service);
        }


        if (id != null) {
            out.add("id", id);
        }

        // Extra members follow the known fields in insertion order.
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
        if ((other instanceof PushId) == false) {
            return false;
        }
        PushId rhs = ((PushId) other);
        // Null-safe comparison of all three fields, so two instances with the same id and service
        // but different extra members are unequal.
        return (((this.id == rhs.id)||((this.id!= null)&&this.id.equals(rhs.id)))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.service == rhs.service)||((this.service!= null)&&this.service.equals(rhs.service)));
    }


    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }


    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }


    /**
     * App id in push service
     *
     */
    public String getId() {
        return id;
    }


    /**
     * Push service type
     *
     */
    public PushService getService() {
        return service;
    }


    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual 31 multiplier; a field added to
        // one method must be added to the other to keep them consistent.
        return ((31*((31*((31*1)+((id == null)? 0 :id.hashCode())))+((additionalProperties == null)? 0 :additionalProperties.hashCode())))+((service == null)? 0 :service.hashCode()));
    }


    @Override
    public void mergeFrom(CborObject doc) {
        fromCborObject(doc);
    }


    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }


    /**
     * Replaces any existing value under the same name and returns this for chaining.
     */
    public PushId setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }


    /**
     * App id in push service
     *
     */
    public PushId setId(String id) {
        this.id = id;
        return this;
    }


    /**
     * Push service type
     *
     */
    public PushId setService(PushService service) {
        this.service = service;
        return this;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        return toString(sb).toString();
    }


    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Builds a JSON-like debug form: each present field is followed by a comma, and extras are
        // nested under "_More".
        sb.append("{ ");


        if (service!= null) {
            sb.append("\"service\": ");
            service.toString(sb);
            sb.append(',');
        }


        if (id!= null) {
            sb.append("\"id\": ");
            JsonOutput.addJsonString(sb, id);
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
        // " when nothing was written, so an empty instance gives "{ }" and one with only id "x"
        // gives "{ "id": "x" }".
        sb.setCharAt((sb.length()-1), ' ');
        sb.append('}');
        return sb;
    }


    /**
     * The schema lists no required members, so there is nothing to check.
     */
    @Override
    public void validate()
        throws ValidationException
    {
    }

}
