/*
 * Describes a module by its type and version string and converts it to and from CBOR and JSON.
 * CBOR uses integer member key 1 for the type, written as the enum's position, and key 2 for the
 * version. JSON uses the names "type" and "version", with the type as its string value. JSON
 * members with other names are kept in additionalProperties and written back to JSON and toString
 * but not to CBOR, whose reader throws on any key besides 1 and 2. The private readers set only
 * the fields present in the input and leave others untouched.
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

/**
 * HSM Functional Module version
 * 
 */
public class HsmFmVersion
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    /**
     * Additional members
     * 
     */
    @SuppressWarnings("UnusedDeclaration")
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Type of HSM Module
     * This is CBOR Uint(1) java.integer
     */
    @SuppressWarnings("UnusedDeclaration")
    private HsmFmType type;
    /**
     * HSM module version string
     * This is CBOR Uint(2) java.string
     */
    @SuppressWarnings("UnusedDeclaration")
    private String version;

    public HsmFmVersion() {
    }

    /**
     * Leaves additionalProperties empty.
     */
    public HsmFmVersion(HsmFmType hsmFmType, String version) {
        this.type = hsmFmType;
        this.version = version;
    }

    public HsmFmVersion(CborObject obj) {
        fromCborObject(obj);
    }

    public HsmFmVersion(JsonAny json) {
        fromJsonInput(json);
    }

    public static HsmFmVersion from(CborValue cbor) {
        return new HsmFmVersion(cbor.asObject());
    }

    /**
     * A JSON null yields null instead of an empty object.
     */
    public static HsmFmVersion from(JsonAny json) {
        if (json.isNull()) {
            return null;
        }
        return new HsmFmVersion(json);
    }

    /**
     * Key 1 is decoded through HsmFmType.from, so its integer must be a valid constant position.
     * Any key besides 1 and 2 throws CborException, possibly after earlier fields were already
     * set.
     */
    private void fromCborObject(CborObject obj) {
        for (Iterator<CborPair> i = obj.iterator(); i.hasNext(); ) {
            CborPair property = i.next();
            final int index = property.getKey().asInt();
            final CborValue v = property.getValue();
            switch (index) {
                case 1 : {
                    this.type = HsmFmType.from(v);
                    break;
                }
                case 2 : {
                    this.version = v.asString();
                    break;
                }
                default: {
                    throw new CborException("Unexpected member index: " + index);
                }
            }
        }
    }

    /**
     * A type string matching no constant leaves type null, since HsmFmType.from returns null then.
     * Unknown names are read whole with readAny, and a repeated name replaces its earlier value.
     */
    private void fromJsonInput(JsonAny json) {
        for (Iterator<JsonEntry> i = json.readObject(); i.hasNext();) {
            JsonEntry property = i.next();
            final String name = property.getKey();
            final JsonAny value = property.getValue();
            switch (name) {
                case "type": {
                    this.type = HsmFmType.from(value);
                    break;
                }
                case "version": {
                    this.version = value.readString();
                    break;
                }
                default: {
                    setAdditionalProperty(name, value.readAny());
                }
            }
        }
    }

    public static String getJsonSchema() {
        return ("{"+
                "\"$id\":\"briredex.com/scheme/mcloud/basic/hsmfmversion.json\","+
                "\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
                "\"title\":\"HsmFmVersion\","+
                "\"description\":\"HSM Functional Module version\","+
                "\"type\":\"object\","+
                "\"properties\":{"+
                "\"type\":{"+
                "\"description\":\"Type of HSM Module\","+
                "\"$ref\":\"HsmFmType.json\","+
                "\"index\":1,"+
                "\"_javaField_\":\"type\"},"+
                "\"version\":{"+
                "\"description\":\"HSM module version string\","+
                "\"type\":\"string\","+
                "\"index\":2,"+
                "\"_javaField_\":\"version\"}}}");
    }

    /**
     * Null fields are left out, so an empty instance becomes an empty map. The type goes out as
     * its ordinal, for example ASFM_ZPK as 1, which HsmFmType.from maps back.
     */
    @Override
    public CborOutput appendTo(CborOutput out) {
        out.addMap();
        if (this.type!= null ) {
            out.add(1L).add(type.ordinal());
        }
        if (this.version!= null ) {
            out.add(2L).add(version);
        }
        out.addBreak();
        return out;
    }

    /**
     * Known fields come first, then additional members in insertion order, all inside one object.
     */
    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        if (this.type!= null ) {
            out.add("type", type);
        }
        if (this.version!= null ) {
            out.add("version", version);
        }
        if (!additionalProperties.isEmpty()) {
            for (Iterator<String> i = additionalProperties.keySet().iterator(); i.hasNext();) {
                String key = i.next();
                out.add(key, additionalProperties.get(key));
            }
        }
        out.addObjectClose();
        return out;
    }

    /**
     * Compares all three fields, each equal when both are null or when equals holds.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof HsmFmVersion) == false) {
            return false;
        }
        HsmFmVersion rhs = ((HsmFmVersion) other);
        return true
                && ((this.additionalProperties == rhs.additionalProperties) ||
                ((this.additionalProperties != null)
                        && this.additionalProperties.equals(rhs.additionalProperties)))
                && ((this.type == rhs.type) || ((this.type != null) && this.type.equals(rhs.type)))
                && ((this.version == rhs.version) ||
                ((this.version != null) && this.version.equals(rhs.version)))
                ;
    }

    /**
     * Additional members
     * 
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Additional members
     * 
     */
    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    /**
     * Type of HSM Module
     * This is CBOR Uint(1) java.integer
     */
    public HsmFmType getType() {
        return this.type;
    }

    /**
     * HSM module version string
     * This is CBOR Uint(2) java.string
     */
    public String getVersion() {
        return this.version;
    }

    /**
     * Combines the same three fields in the same order as equals, using the multiply-by-31 scheme,
     * with a null field contributing 0.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.type == null)? 0 :this.type.hashCode()));
        result = ((result* 31)+((this.version == null)? 0 :this.version.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject obj) {
        fromCborObject(obj);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Additional members
     * 
     */
    public HsmFmVersion setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Type of HSM Module
     * This is CBOR Uint(1) java.integer
     */
    public HsmFmVersion setType(HsmFmType type) {
        this.type = type;
        return this;
    }

    /**
     * HSM module version string
     * This is CBOR Uint(2) java.string
     */
    public HsmFmVersion setVersion(String version) {
        this.version = version;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Each present field is written followed by a comma. The last character is then overwritten
     * with a space before the closing brace, turning the final comma into padding. With only
     * version "1.2" the builder holds { "version": "1.2", and ends as { "version": "1.2" }. With
     * nothing set, the space after the opening brace is rewritten as a space, giving "{ }".
     */
    @Override
    public StringBuilder toString(StringBuilder out) {
        out.append("{ ");
        if (type != null) {
            out.append("\"type\": ");
            type.toString(out).append(',');
        }
        if (version != null) {
            out.append("\"version\": ");
            JsonOutput.addJsonString(out, version);
            out.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // Built on the same builder, it is created before "_More" is appended, so the entries
            // follow that opener and precede " },".
            JsonOutput jout = new JsonOutput(out);
            out.append("\"_More\": { ");
            for (Iterator<String> i = additionalProperties.keySet().iterator(); i.hasNext();) {
                String key = i.next();
                jout.add(key, additionalProperties.get(key));
            }
            out.append(" },");
        }
        out.setCharAt((out.length()-1), ' ');
        out.append('}');
        return out;
    }

    @Override
    public void validate()
        throws ValidationException
    {
    }

}
// eof (HsmFmVersion.java)
