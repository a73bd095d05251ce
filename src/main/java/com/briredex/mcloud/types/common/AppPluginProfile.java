/*
 * Holds a plugin profile made of four optional members (type, version, format and opaque profile
 * bytes) and converts it to and from CBOR and JSON. CBOR uses integer keys 1 to 4, while JSON uses
 * member names and base64 for the bytes. JSON keys it does not recognise are kept in an ordered
 * map and written back out, but CBOR carries only the four indexed members. Reading merges into
 * whatever the object already holds, and validate() then checks that type is present.
 */
package com.briredex.mcloud.types.common;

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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppPluginProfile implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Insertion-ordered, so extra JSON keys are written back in the order they were read; a
     * repeated key overwrites the earlier value but keeps its first position.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    private String type;
    private String version;
    private String format;
    private byte[] profile;

    public AppPluginProfile() {
    }

    public AppPluginProfile(CborObject cbor) {
        fromCborObject(cbor);
    }

    public AppPluginProfile(JsonAny any) {
        fromJsonInput(any);
    }

    public AppPluginProfile(String type) {
        this.type = type;
    }

    public AppPluginProfile(String type, String version) {
        this.type = type;
        this.version = version;
    }

    public AppPluginProfile(String type, String version, String format, byte[] profile) {
        this.type = type;
        this.version = version;
        this.format = format;
        this.profile = profile;
    }

    /**
     * Unlike the JSON factory below, there is no null check here: the value is passed straight to
     * asObject().
     */
    public static AppPluginProfile from(CborValue v) {
        return new AppPluginProfile(v.asObject());
    }

    public static AppPluginProfile from(JsonAny any) {
        // A JSON null yields a null reference instead of an empty profile.
        return any.isNull() ? null : new AppPluginProfile(any) ;
    }

    /**
     * Assigns only the members whose keys appear, so fields already set survive a merge. Any key
     * other than 1 to 4 aborts with CborException; members read before the bad key remain
     * assigned.
     */
    private void fromCborObject(CborObject cbor) {
        for (CborPair pair : cbor) {
            int i = pair.getKey().asInt();
            CborValue v = pair.getValue();
            switch (i) {
                case 1:
                    type = v.asString();
                    break;
                case 2:
                    version = v.asString();
                    break;
                case 3:
                    format = v.asString();
                    break;
                case 4:
                    profile = v.asBytes();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + i);
            }
        }
    }

    /**
     * Unknown names are not rejected; they go to additionalProperties. For example,
     * {"type":"a","x":1} sets type to "a" and stores "x" as an extra property.
     */
    private void fromJsonInput(JsonAny any) {
        for (Iterator<JsonEntry> iterator = any.readObject(); iterator.hasNext();) {
            JsonEntry e = iterator.next();
            String k = e.getKey();
            JsonAny v = e.getValue();
            switch (k) {
                case "type": type = v.readString(); break;
                case "version": version = v.readString(); break;
                case "format": format = v.readString(); break;
                // The bytes travel as a base64 string, matching the base64url format declared in
                // the schema.
                case "profile": profile = JsonSource.decode64(v.readString()); break;
                default:
                    setAdditionalProperty(k, v.readAny());
            }
        }
    }

    /**
     * The indexes in this schema must match the integer keys used by fromCborObject and the CBOR
     * appendTo, and "required" matches the check in validate().
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/common/AppPluginProfile.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AppPluginProfile\",\"description\":\"Application plugin profile (opaque data)\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"type\":{\"type\":\"string\",\"description\":\"Plugin type code\",\"index\":1,\"_javaField_\":\"type\"},\"version\":{\"type\":\"string\",\"description\":\"Plugin version\",\"index\":2,\"_javaField_\":\"version\"},\"format\":{\"type\":\"string\",\"description\":\"Profile data format\",\"index\":3,\"_javaField_\":\"format\"},\"profile\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Plugin profile data (opaque)\",\"index\":4,\"_javaField_\":\"profile\"}},\"required\":[\"type\"],\"cases\":{\"type & version\":[\"type\",\"version\"]}}";
    }

    @Override
    public CborOutput appendTo(CborOutput output) {
        // Null members are skipped instead of being written as CBOR null, so a reader sees only
        // the keys that were set. The map is ended by addBreak rather than by a declared member
        // count.
        output.addMap();
        if (type != null) output.add(1L).add(type);
        if (version != null) output.add(2L).add(version);
        if (format != null) output.add(3L).add(format);
        if (profile != null) output.add(4L).add(profile);
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        String v;
        if ((v = type) != null) output.add("type", v);
        if ((v = version) != null) output.add("version", v);
        if ((v = format) != null) output.add("format", v);
        byte[] b;
        // Extra properties are written after the known members. If one has the same name as a
        // known member, the output holds that name twice.
        if ((b = profile) != null) output.addBase64("profile", b, true);
        if (!additionalProperties.isEmpty()) {
            for (String key: additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AppPluginProfile)) return false;
        AppPluginProfile that = (AppPluginProfile) o;
        // Compares every field that hashCode uses. The profile bytes are compared by content, so
        // two distinct arrays with equal bytes count as equal.
        return ((this.format == that.format) || ((this.format != null) && this.format.equals(that.format)))
            && ((this.additionalProperties == that.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(that.additionalProperties)))
            && ((this.type == that.type) || ((this.type != null) && this.type.equals(that.type)))
            && ((this.version == that.version) || ((this.version != null) && this.version.equals(that.version)))
            && (Arrays.equals(this.profile, that.profile));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, so changes made through it change this object's JSON output,
        // equality and hash.
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    public String getFormat() {
        return format;
    }

    public byte[] getProfile() {
        // Returns the stored array itself, with no copy.
        return profile;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Uses int arithmetic that wraps on overflow. With every field null and no extras: 31,
        // then 961, 29791, 923521 and 28629151. An empty map and a null array each add 0.
        int i = (format == null ? 0 : format.hashCode());
        i += 31;
        i *= 31;
        i += (additionalProperties == null ? 0 : additionalProperties.hashCode());
        i *= 31;
        i += (type == null ? 0 : type.hashCode());
        i *= 31;
        i += (version == null ? 0 : version.hashCode());
        i *= 31;
        i += Arrays.hashCode(profile);
        return i;
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        // Shares the parsing path with the constructors, so fields absent from the input keep
        // their current values.
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny any) {
        fromJsonInput(any);
    }

    public AppPluginProfile setAdditionalProperty(String name, JsonAny value) {
        // A null value is stored as given. It is later passed to JsonOutput as is.
        additionalProperties.put(name, value);
        return this;
    }

    public AppPluginProfile setFormat(String value) {
        format = value;
        return this;
    }

    public AppPluginProfile setProfile(byte[] value) {
        profile = value;
        return this;
    }

    public AppPluginProfile setType(String value) {
        type = value;
        return this;
    }

    public AppPluginProfile setVersion(String value) {
        version = value;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        toString(sb);
        return sb.toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Each member is written with a trailing comma. Extra properties are nested under "_More"
        // so they cannot be confused with the known members.
        sb.append("{ ");
        String v;
        if ((v = type) != null) {
            sb.append("\"type\": ");
            JsonOutput.addJsonString(sb, v);
            sb.append(',');
        }
        if ((v = version) != null) {
            sb.append("\"version\": ");
            JsonOutput.addJsonString(sb, v);
            sb.append(',');
        }
        if ((v = format) != null) {
            sb.append("\"format\": ");
            JsonOutput.addJsonString(sb, v);
            sb.append(',');
        }
        byte[] b;
        if ((b = profile) != null) {
            sb.append("\"profile\": \"");
            JsonOutput.base64url(sb, b).append("\",");
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput output = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String key: additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
            sb.append(" },");
        }
        // Overwrites the last character, which is either the final comma or, when nothing was
        // written, the space after the brace. A profile with only type "x" becomes { "type": "x"
        // }, and an empty profile becomes { }.
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    @Override
    public void validate() throws ValidationException {
        // Only type is enforced. A profile built with the single-argument constructor passes.
        if (type == null) {
            throw new PropertyMissingException("type");
        }
    }
}
