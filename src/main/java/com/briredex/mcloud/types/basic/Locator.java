/*
 * Holds a client-search locator made of a nested LocatorId and a raw target id, and converts it
 * between CBOR, JSON and a debug string. Both wire constructors and both mergeFrom methods go
 * through one private reader per format, which assigns each recognised member as it is met. CBOR
 * keys members by the indexes 1 and 2 and rejects any other index. JSON keys members by name and
 * keeps unknown names in additionalProperties, which is written back to JSON and to the debug
 * string but never to CBOR.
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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Locator as used for client search
 * <p>
 * {@link <pre>
 * {
 *     "description": "Locator to find client",
 *     "_javaField_": "locatorId",
 *     "index": 1,
 *     "$ref": "LocatorId.json"
 * },
 * {
 *     "type": "string",
 *     "description": "Client Id",
 *     "format": "base64url",
 *     "_javaField_": "targetId",
 *     "index": 2
 * }
 *
 * </pre>}
 */
public class Locator
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    /**
     * Insertion-ordered, so unknown JSON members are written back in the order they were read; the
     * field is created here and no setter replaces the map itself.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
    private LocatorId locatorId;
    private byte[] targetId;

    public Locator() {
    }

    public Locator(CborObject cbor) {
        fromCborObject(cbor);
    }

    public Locator(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Stores both references as given; the array is not copied, so later changes made through the
     * caller's reference show up here.
     */
    public Locator(LocatorId locatorId, byte[] targetId) {
        this.locatorId = locatorId;
        this.targetId = targetId;
    }

    /**
     * Unlike the JSON variant there is no null branch; the value goes straight to asObject.
     */
    public static Locator from(CborValue cbor) {
        return new Locator(cbor.asObject());
    }

    /**
     * A JSON null gives null rather than an empty Locator, so an absent locator stays
     * distinguishable from an empty one.
     */
    public static Locator from(JsonAny json) {
        if (json.isNull()) {
            return null;
        } else {
            return new Locator(json);
        }
    }

    /**
     * Assigns members in the order the map yields them, so a repeated index keeps the last value.
     * Members absent from the input keep their current value, which is what lets mergeFrom overlay
     * data onto an existing object.
     */
    private void fromCborObject(CborObject cbor) {
        for (CborPair cborField: cbor) {
            int index = cborField.getKey().asInt();
            CborValue cborValue = cborField.getValue();
            switch (index) {
                case 1:
                    locatorId = LocatorId.from(cborValue);
                    break;
                case 2:
                    targetId = cborValue.asBytes();
                    break;
                // Stops reading at the first unknown index; members read before it stay assigned.
                default:
                    throw new CborException("Unexpected member index: "+ index);
            }
        }
    }

    private void fromJsonInput(JsonAny json) {
        for (Iterator<JsonEntry> i = json.readObject(); i.hasNext();) {
            JsonEntry jsonField = i.next();
            String name = jsonField.getKey();
            JsonAny jsonValue = jsonField.getValue();
            switch (name) {
                case "locatorId":
                    locatorId = LocatorId.from(jsonValue);
                    break;
                case "targetId":
                    targetId = JsonSource.decode64(jsonValue.readString());
                    break;
                // Unknown names are kept rather than rejected; a repeated name replaces the
                // earlier value.
                default:
                    setAdditionalProperty(name, jsonValue.readAny());
            }
        }
    }

    /**
     * Property names and indexes here must match the names in fromJsonInput and the indexes in
     * fromCborObject and appendTo.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/basic/Locator.json\","
            + "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
            + "\"title\":\"Locator\",\"description\":\"Locator as used for client search\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\","
            + "\"properties\":{"
            + "\"locatorId\":{\"$ref\":\"LocatorId.json\",\"description\":\"Locator to find client\",\"index\":1,\"_javaField_\":\"locatorId\"},"
            + "\"targetId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Client Id\",\"index\":2,\"_javaField_\":\"targetId\"}"
            + "}"
            + "}";
    }

    @Override
    public CborOutput appendTo(CborOutput cbor) {
        // Null members are skipped rather than written as CBOR null, so a Locator with no fields
        // encodes as an empty map closed by addBreak.
        cbor.addMap();
        if (locatorId!= null) {
            cbor.add(1L).add(locatorId);
        }
        if (targetId!= null) {
            cbor.add(2L).add(targetId);
        }
        cbor.addBreak();
        return cbor;
    }

    @Override
    public JsonOutput appendTo(JsonOutput json) {
        json.addObjectOpen();
        if (locatorId!= null) {
            json.add("locatorId", locatorId);
        }
        if (targetId!= null) {
            json.addBase64("targetId", targetId, true);
        }
        if (!additionalProperties.isEmpty()) {
            for (String name: additionalProperties.keySet()) {
                json.add(name, additionalProperties.get(name));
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
        if ((other instanceof Locator) == false) {
            return false;
        }
        Locator rhs = ((Locator) other);
        // The byte array is compared by content through Arrays.equals, so two separately decoded
        // Locators with the same bytes are equal.
        return (((additionalProperties == rhs.additionalProperties)||((additionalProperties!= null)&&additionalProperties.equals(rhs.additionalProperties)))&&Arrays.equals(targetId, rhs.targetId))&&((locatorId == rhs.locatorId)||((locatorId!= null)&&locatorId.equals(rhs.locatorId)));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, so a caller's changes alter this object's JSON output and
        // equality.
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    public LocatorId getLocatorId() {
        return locatorId;
    }

    public byte[] getTargetId() {
        return targetId;
    }

    @Override
    public int hashCode() {
        // Combines the same members that equals compares. With an empty map and both fields null,
        // the hash is (0 + 31) * 31 = 961, then 961 * 31 + 0 = 29791.
        return ((((((additionalProperties == null)? 0 :additionalProperties.hashCode())+ 31)* 31)+ Arrays.hashCode(targetId))* 31)+((locatorId == null)? 0 :locatorId.hashCode());
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    public Locator setAdditionalProperty(String key, JsonAny value) {
        additionalProperties.put(key, value);
        return this;
    }

    public Locator setLocatorId(LocatorId locatorId) {
        this.locatorId = locatorId;
        return this;
    }

    public Locator setTargetId(byte[] targetId) {
        this.targetId = targetId;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        sb.append("{ ");
        if (locatorId!= null) {
            sb.append("\"locatorId\": ");
            locatorId.toString(sb).append(',');
        }
        if (targetId!= null) {
            sb.append("\"targetId\": \"");
            JsonOutput.base64url(sb, targetId).append("\",");
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput json = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String name: additionalProperties.keySet()) {
                json.add(name, additionalProperties.get(name));
            }
            sb.append(" },");
        }
        // Each member leaves a trailing comma, and this step overwrites the last one with a space.
        // With no members it overwrites the space after the brace, so an empty Locator prints as
        // "{ }".
        sb.setCharAt((sb.length()- 1), ' ');
        sb.append('}');
        return sb;
    }

    @Override
    public void validate()
        throws ValidationException
    {
        // Nothing is required, so every combination of set and null fields passes.
        return;
    }

}
