/*
 * Holds a list of push configurations and converts it to and from CBOR and JSON. The CBOR and JSON
 * constructors and both mergeFrom methods run the same parse routines, which append decoded
 * entries to the current pushes list rather than replacing it. CBOR uses an integer-keyed map in
 * which key 1 carries the list, while JSON uses the name pushes. Any other JSON members are kept
 * in additionalProperties, which the JSON writer and toString emit but the CBOR writer does not,
 * so they are lost in a CBOR round trip.
 */
package com.briredex.mcloud.types.data.push;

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
import com.briredex.mcloud.types.data.apps.PushConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pushes configuration
 * 
 */
@SuppressWarnings("all")
public class PushesConfiguration
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    /**
     * Starts as an empty list so parsing can append at once; the list constructor and setPushes
     * install the caller's list instead, which may be null, and the writers and toString treat
     * null like empty.
     */
    private List<PushConfiguration> pushes = new ArrayList<>();
    /**
     * A LinkedHashMap keeps unknown JSON members in the order they were read, so they are written
     * back in that order.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public PushesConfiguration() {
    }

    public PushesConfiguration(CborObject cbor) {
        fromCborObject(cbor);
    }

    public PushesConfiguration(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show up here.
     */
    public PushesConfiguration(List<PushConfiguration> pushes) {
        this.pushes = pushes;
    }

    /**
     * Unlike the JSON factory, this does no null check; the value must be a CBOR map.
     */
    public static PushesConfiguration from(CborValue value) {
        return new PushesConfiguration(value.asObject());
    }

    public static PushesConfiguration from(JsonAny json) {
        // A JSON null yields a null reference rather than an empty object.
        return json.isNull() ? null : new PushesConfiguration(json);
    }

    private void fromCborObject(CborObject cbor) {
        // Each key must be an integer member index; an unknown index aborts the whole decode with
        // CborException, whereas JSON keeps unknown names.
        for(CborPair pair : cbor) {
            int index = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (index) {
                // Do not change indexes! Keep backward compatibility!
                case 1:
                    // Entries are appended, so merging two inputs that both carry index 1
                    // accumulates both arrays.
                    for(Iterator<CborValue> it = value.asArray(); it.hasNext();)
                        pushes.add(PushConfiguration.from(it.next()));
                    break;
                default:
                    throw new CborException("Unexpected member index: "+index);
            }
        }
    }

    private void fromJsonInput(JsonAny json) {
        for(Iterator<JsonEntry> it = json.readObject(); it.hasNext();) {
            JsonEntry entry = it.next();
            String name = entry.getKey();
            JsonAny value = entry.getValue();
            switch (name) {
                case "pushes":
                    for(Iterator<JsonAny> jt = value.readArray(); jt.hasNext();)
                        pushes.add(PushConfiguration.from(jt.next()));
                    break;
                default:
                    // Any member other than pushes is captured whole, and a repeated name
                    // overwrites the earlier value.
                    setAdditionalProperty(name, value.readAny());
                    break;
            }
        }
    }

    /** JSON schema for class PushesConfiguration */
    public static String getJsonSchema() {
        return ("{\"$id\":\"https://schemas.example/scheme/mcloud/data/push/PushesConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"PushesConfiguration\",\"description\":\"Pushes configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"pushes\":{\"type\":\"array\",\"items\":{\"$ref\":\"./PushConfiguration.json\"},\"description\":\"Push Configurations known to mCloud\",\"index\":1,\"_javaField_\":\"pushes\"}}}");
    }

    @Override
    public CborOutput appendTo(CborOutput result) {
        // The map is opened without a size and closed by the final break, so members need not be
        // counted first.
        result.addMap();
        // A null or empty list is left out entirely, and null elements are skipped.
        if (pushes!= null && !pushes.isEmpty()) {
            result.add(1L).addArray();
            for(PushConfiguration o : pushes) if (o!= null) result.add(o);
            result.addBreak();
        }
        result.addBreak();
        return result;
    }

    @Override
    public JsonOutput appendTo(JsonOutput result) {
        result.addObjectOpen();
        if (pushes!= null && !pushes.isEmpty()) {
            result.addArrayOpen("pushes");
            for(PushConfiguration o : pushes) if (o!= null) result.add(o);
            result.addArrayClose();
        }
        if (!additionalProperties.isEmpty()) {
            for(String key : additionalProperties.keySet())
            result.add(key, additionalProperties.get(key));
        }
        result.addObjectClose();
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof PushesConfiguration))
            return false;
        PushesConfiguration rhs = (PushesConfiguration)other;
        // Two objects with equal push lists but different unknown JSON members are not equal.
        return true
            && ((pushes == rhs.pushes)||((pushes != null)&&pushes.equals(rhs.pushes)))
            && ((additionalProperties == rhs.additionalProperties)||((additionalProperties != null)&&additionalProperties.equals(rhs.additionalProperties)))
        ;
    }

    /** All the attributes that are not defined for this object (JSon input) */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    /** All the attributes that are not defined for this object (JSon input) */
    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    /** Push Configurations known to mCloud */
    public List<PushConfiguration> getPushes() {
        return pushes;
    }

    @Override
    public int hashCode() {
        // Worked example: with both fields null, hash goes 0, then 31, then 961; otherwise each
        // field's own hash is added at its step, so equal objects hash alike.
        int hash = 0;
        if (pushes!= null)
            hash += pushes.hashCode();
        hash = (hash + 31);
        hash *= 31;
        if (additionalProperties!= null)
            hash += additionalProperties.hashCode();
        return hash
        ;
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    /** All the attributes that are not defined for this object (JSon input) */
    public PushesConfiguration setAdditionalProperty(String key, JsonAny value) {
        additionalProperties.put(key, value);
        return this;
    }

    /** Push Configurations known to mCloud */
    public PushesConfiguration setPushes(List<PushConfiguration> pushes) {
        this.pushes = pushes;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder into) {
        into.append("{ ");
        // Entered only for a non-empty list, which lets the loop below call next before it checks
        // hasNext.
        if (pushes!= null && !pushes.isEmpty()) {
            into.append("\"pushes\": [");
            // Writes null for null elements instead of skipping them as the writers do.
            for(Iterator<PushConfiguration> it = pushes.iterator();;) {
                PushConfiguration o = it.next();
                if (o!= null) o.toString(into); else into.append("null");
                if (!it.hasNext()) break;
                into.append(", ");
            }
            into.append("],");
        }
        if (!additionalProperties.isEmpty()) {
            // A JsonOutput wrapped around the same builder writes the extra members inside a _More
            // object.
            JsonOutput json = new JsonOutput(into);
            into.append("\"_More\": { ");
            for(String key : additionalProperties.keySet())
            json.add(key, additionalProperties.get(key));
            into.append(" },");
        }
        // Every field ends with a comma; this turns the last character, that comma or the space
        // after the opening brace, into a space, so an empty object prints as { } and a filled one
        // ends in ] }.
        into.setCharAt((into.length()- 1), ' ');
        return into
            .append('}');
    }

    /**
     * Performs no checks, so validation always succeeds.
     */
    @Override
    public void validate()
        throws ValidationException
    {
    }

}
