/*
 * Holds an HCE VDEP profile as eight optional strings and converts it to and from CBOR and JSON.
 * CBOR uses the integer keys 1 to 8, while JSON uses the field names. Both readers run one switch
 * per entry, and both writers skip null fields, so a member that is absent and one that is null
 * mean the same thing. JSON keys the reader doesn't know are kept in an ordered extras map and
 * written back out. The CBOR reader rejects unknown indexes, and the CBOR writer has no slot for
 * extras. The mergeFrom methods reuse the same readers, so they overwrite only the members present
 * in the input.
 */
package com.briredex.mcloud.types.common.hce;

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
 * HCE VDEP profile
 * <p>
 * Do not change/remove indexes or fields! Keep backward compatibility!
 * 
 */
public class HceVdepProfile
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    /**
     * Unrecognised JSON members, keyed by name. LinkedHashMap keeps insertion order, so JSON and
     * toString output list extras in the order they were read or set. Equality still ignores that
     * order, because map equality compares entries only. The map takes part in equals and hashCode
     * but is never filled or written by the CBOR paths.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
    /**
     * HCE VDEP profile version
     * 
     */
    private java.lang.String version;
    /**
     * VDEP encrypted device personalization data
     * 
     */
    private java.lang.String encDevicePerso;
    /**
     * These six, like the two above, are plain optional strings. Their CBOR index is their
     * position here: 3 for enrollResponse through 8 for deleteResponse, matching both switch
     * labels and the schema's index values.
     */
    private java.lang.String enrollResponse;
    private java.lang.String panEnrollmentId;
    private java.lang.String provisionResponse;
    private java.lang.String replenishResponse;
    private java.lang.String replenishOdaResponse;
    private java.lang.String deleteResponse;

    /**
     * No args constructor
     * 
     */
    public HceVdepProfile() {
    }

    /**
     * Builds an instance straight from a decoded CBOR map; an unknown integer key aborts
     * construction with a CborException.
     */
    public HceVdepProfile(CborObject io) {
        fromCborObject(io);
    }

    /**
     * Builds an instance from a JSON object; unknown members end up in the extras map instead of
     * failing.
     */
    public HceVdepProfile(JsonAny io) {
        fromJsonInput(io);
    }

    /**
     * Full constructor
     * 
     */
    public HceVdepProfile(java.lang.String version, java.lang.String encDevicePerso, java.lang.String enrollResponse, java.lang.String panEnrollmentId, java.lang.String provisionResponse, java.lang.String replenishResponse, java.lang.String replenishOdaResponse, java.lang.String deleteResponse) {
        super();
        // By the time this runs, the field initializer has already created the empty extras map,
        // so a fully constructed instance starts with an empty, non-null map.
        this.version = version;
        this.encDevicePerso = encDevicePerso;
        this.enrollResponse = enrollResponse;
        this.panEnrollmentId = panEnrollmentId;
        this.provisionResponse = provisionResponse;
        this.replenishResponse = replenishResponse;
        this.replenishOdaResponse = replenishOdaResponse;
        this.deleteResponse = deleteResponse;
    }

    /**
     * Unwraps the value as a CBOR map with asObject and parses it through the CborObject
     * constructor.
     */
    public static HceVdepProfile from(CborValue obj) {
        return new HceVdepProfile(obj.asObject());
    }

    public static HceVdepProfile from(JsonAny obj) {
        // A JSON null yields a null reference rather than an empty profile, so callers can tell a
        // missing profile from one with all fields unset.
        if (obj.isNull()) return null;
        return new HceVdepProfile(obj);
    }

    private void fromCborObject(CborObject io) {
        // Entries are applied in the order the map yields them. A repeated index overwrites the
        // earlier value, so the last occurrence wins.
        for (CborPair next : io) {
            // Keys must be integers. The index-to-field mapping below is the wire contract shared
            // with appendTo(CborOutput) and the schema's index values, so it must not be
            // renumbered.
            final int memberId = next.getKey().asInt();
            final CborValue v = next.getValue();
            switch (memberId) {
                case 1:
                    this.version = v.asString();
                    break;
                case 2:
                    this.encDevicePerso = v.asString();
                    break;
                case 3:
                    this.enrollResponse = v.asString();
                    break;
                case 4:
                    this.panEnrollmentId = v.asString();
                    break;
                case 5:
                    this.provisionResponse = v.asString();
                    break;
                case 6:
                    this.replenishResponse = v.asString();
                    break;
                case 7:
                    this.replenishOdaResponse = v.asString();
                    break;
                case 8:
                    this.deleteResponse = v.asString();
                    break;
                default:
                    // Any index outside 1 to 8 stops parsing. Pairs read before it have already
                    // been stored, so for a map with keys 1 then 9, version is set and then the
                    // exception is thrown.
                    throw new CborException("Unexpected member index: " + memberId);
            }
        }
    }

    private void fromJsonInput(JsonAny io) {
        // Walks the object's members one by one. As with CBOR, a repeated key overwrites the
        // earlier value, and fields missing from the input keep their current value.
        Iterator<JsonEntry> it = io.readObject();
        while (it.hasNext()) {
            JsonEntry next = it.next();
            switch (next.getKey()) {
                case "version":
                    this.version = next.getValue().readString();
                    break;
                case "encDevicePerso":
                    this.encDevicePerso = next.getValue().readString();
                    break;
                case "enrollResponse":
                    this.enrollResponse = next.getValue().readString();
                    break;
                case "panEnrollmentId":
                    this.panEnrollmentId = next.getValue().readString();
                    break;
                case "provisionResponse":
                    this.provisionResponse = next.getValue().readString();
                    break;
                case "replenishResponse":
                    this.replenishResponse = next.getValue().readString();
                    break;
                case "replenishOdaResponse":
                    this.replenishOdaResponse = next.getValue().readString();
                    break;
                case "deleteResponse":
                    this.deleteResponse = next.getValue().readString();
                    break;
                default:
                    // Any other key is kept with its raw value via readAny rather than rejected.
                    // An extra already stored under the same name is replaced.
                    this.setAdditionalProperty(next.getKey(), next.getValue().readAny());
            }
        }
    }

    /**
     * 
     * @return
     *     The version
     */
    public java.lang.String getVersion() {
        return this.version;
    }

    /**
     * 
     * @param version
     *     The version
     */
    public HceVdepProfile setVersion(java.lang.String version) {
        // Setters return this so calls can be chained. None of them check the value, and a null
        // value means the field is left out of every output.
        this.version = version;
        return this;
    }

    /**
     * 
     * @return
     *     The encDevicePerso
     */
    public java.lang.String getEncDevicePerso() {
        return this.encDevicePerso;
    }

    /**
     * 
     * @param encDevicePerso
     *     The encDevicePerso
     */
    public HceVdepProfile setEncDevicePerso(java.lang.String encDevicePerso) {
        this.encDevicePerso = encDevicePerso;
        return this;
    }

    /**
     * 
     * @return
     *     The enrollResponse
     */
    public java.lang.String getEnrollResponse() {
        return this.enrollResponse;
    }

    /**
     * 
     * @param enrollResponse
     *     The enrollResponse
     */
    public HceVdepProfile setEnrollResponse(java.lang.String enrollResponse) {
        this.enrollResponse = enrollResponse;
        return this;
    }

    /**
     * 
     * @return
     *     The panEnrollmentId
     */
    public java.lang.String getPanEnrollmentId() {
        return this.panEnrollmentId;
    }

    /**
     * 
     * @param panEnrollmentId
     *     The panEnrollmentId
     */
    public HceVdepProfile setPanEnrollmentId(java.lang.String panEnrollmentId) {
        this.panEnrollmentId = panEnrollmentId;
        return this;
    }

    /**
     * 
     * @return
     *     The provisionResponse
     */
    public java.lang.String getProvisionResponse() {
        return this.provisionResponse;
    }

    /**
     * 
     * @param provisionResponse
     *     The provisionResponse
     */
    public HceVdepProfile setProvisionResponse(java.lang.String provisionResponse) {
        this.provisionResponse = provisionResponse;
        return this;
    }

    /**
     * 
     * @return
     *     The replenishResponse
     */
    public java.lang.String getReplenishResponse() {
        return this.replenishResponse;
    }

    /**
     * 
     * @param replenishResponse
     *     The replenishResponse
     */
    public HceVdepProfile setReplenishResponse(java.lang.String replenishResponse) {
        this.replenishResponse = replenishResponse;
        return this;
    }

    /**
     * 
     * @return
     *     The replenishOdaResponse
     */
    public java.lang.String getReplenishOdaResponse() {
        return this.replenishOdaResponse;
    }

    /**
     * 
     * @param replenishOdaResponse
     *     The replenishOdaResponse
     */
    public HceVdepProfile setReplenishOdaResponse(java.lang.String replenishOdaResponse) {
        this.replenishOdaResponse = replenishOdaResponse;
        return this;
    }

    /**
     * 
     * @return
     *     The deleteResponse
     */
    public java.lang.String getDeleteResponse() {
        return this.deleteResponse;
    }

    /**
     * 
     * @param deleteResponse
     *     The deleteResponse
     */
    public HceVdepProfile setDeleteResponse(java.lang.String deleteResponse) {
        this.deleteResponse = deleteResponse;
        return this;
    }

    /**
     * Returns the live map, not a copy, so changes made through it show up in equals, hashCode and
     * both JSON renderings.
     */
    public Map<java.lang.String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(java.lang.String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * Stores the name as given, even when it equals a declared property name such as version; the
     * declared field itself is not touched.
     */
    public HceVdepProfile setAdditionalProperty(java.lang.String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        return toString(buf).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder buf) {
        // Appends a JSON-like rendering to the caller's buffer and returns that same buffer. Each
        // non-null field is written followed by a comma, and the extras block also ends in a
        // comma, so the last character before the closing brace is either a comma or the space
        // after the opening brace.
        buf.append("{ ");
        if (this.version != null) {
            buf.append("\"version\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(buf, this.version);
            buf.append(',');
        }
        if (this.encDevicePerso != null) {
            buf.append("\"encDevicePerso\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(buf, this.encDevicePerso);
            buf.append(',');
        }
        if (this.enrollResponse != null) {
            buf.append("\"enrollResponse\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(buf, this.enrollResponse);
            buf.append(',');
        }
        if (this.panEnrollmentId != null) {
            buf.append("\"panEnrollmentId\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(buf, this.panEnrollmentId);
            buf.append(',');
        }
        if (this.provisionResponse != null) {
            buf.append("\"provisionResponse\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(buf, this.provisionResponse);
            buf.append(',');
        }
        if (this.replenishResponse != null) {
            buf.append("\"replenishResponse\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(buf, this.replenishResponse);
            buf.append(',');
        }
        if (this.replenishOdaResponse != null) {
            buf.append("\"replenishOdaResponse\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(buf, this.replenishOdaResponse);
            buf.append(',');
        }
        if (this.deleteResponse != null) {
            buf.append("\"deleteResponse\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(buf, this.deleteResponse);
            buf.append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            JsonOutput output = new JsonOutput(buf);
            // Unlike appendTo(JsonOutput), extras are nested under a _More member here, so
            // toString text does not have the same shape as the serialized JSON.
            buf.append("\"_More\": { ");
            for (java.lang.String next : this.additionalProperties.keySet()) {
                output.add(next, this.additionalProperties.get(next));
            }
            buf.append(" },");
        }
        // replaces the trailing comma (or the space after the opening brace)
        buf.setCharAt((buf.length() - 1), ' ');
        // With only version set, the buffer holds the opening brace, the version member and a
        // comma; that comma becomes a space before this brace. With nothing set, the space after
        // the opening brace is overwritten with a space, giving brace, space, brace.
        buf.append('}');
        return buf;
    }

    /**
     * Checks nothing, so any mix of null and non-null fields passes and this never throws.
     */
    @Override
    public void validate()
        throws ValidationException
    {
    }

    @Override
    public int hashCode() {
        // Folds the nine members with the multiply-by-31 scheme, with a null field counting as 0.
        // With every field null and no extras, the result is 31 to the ninth power wrapped into
        // int range. The member order differs from declaration order; that changes the values
        // produced but not their agreement with equals, since both use the same nine members.
        int result = 1;
        result = ((31 * result)+((this.encDevicePerso == null) ? 0 :this.encDevicePerso.hashCode()));
        result = ((31 * result)+((this.panEnrollmentId == null) ? 0 :this.panEnrollmentId.hashCode()));
        result = ((31 * result)+((this.deleteResponse == null) ? 0 :this.deleteResponse.hashCode()));
        result = ((31 * result)+((this.replenishResponse == null) ? 0 :this.replenishResponse.hashCode()));
        result = ((31 * result)+((this.enrollResponse == null) ? 0 :this.enrollResponse.hashCode()));
        result = ((31 * result)+((this.provisionResponse == null) ? 0 :this.provisionResponse.hashCode()));
        result = ((31 * result)+((this.replenishOdaResponse == null) ? 0 :this.replenishOdaResponse.hashCode()));
        result = ((31 * result)+((this.additionalProperties == null) ? 0 :this.additionalProperties.hashCode()));
        result = ((31 * result)+((this.version == null) ? 0 :this.version.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof HceVdepProfile) == false) {
            return false;
        }
        HceVdepProfile rhs = ((HceVdepProfile) other);
        // Compares the same nine members as hashCode, null-safely: two nulls match, and otherwise
        // String.equals decides. The extras maps are compared by content, ignoring their insertion
        // order.
        return (((((((((((this.encDevicePerso == rhs.encDevicePerso)||((this.encDevicePerso!= null)&&this.encDevicePerso.equals(rhs.encDevicePerso)))&&((this.panEnrollmentId == rhs.panEnrollmentId)||((this.panEnrollmentId!= null)&&this.panEnrollmentId.equals(rhs.panEnrollmentId))))&&((this.deleteResponse == rhs.deleteResponse)||((this.deleteResponse!= null)&&this.deleteResponse.equals(rhs.deleteResponse))))&&((this.replenishResponse == rhs.replenishResponse)||((this.replenishResponse!= null)&&this.replenishResponse.equals(rhs.replenishResponse))))&&((this.enrollResponse == rhs.enrollResponse)||((this.enrollResponse!= null)&&this.enrollResponse.equals(rhs.enrollResponse))))&&((this.provisionResponse == rhs.provisionResponse)||((this.provisionResponse!= null)&&this.provisionResponse.equals(rhs.provisionResponse))))&&((this.replenishOdaResponse == rhs.replenishOdaResponse)||((this.replenishOdaResponse!= null)&&this.replenishOdaResponse.equals(rhs.replenishOdaResponse))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.version == rhs.version)||((this.version!= null)&&this.version.equals(rhs.version)))));
    }

    public static java.lang.String getJsonSchema() {
        // Returns the draft-07 schema as a fixed string. Its index values repeat the CBOR keys
        // used in fromCborObject and appendTo(CborOutput), and its properties list only the eight
        // declared fields, so it must be kept in step with them.
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/common/hce/HceVdepProfile.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"HceVdepProfile\",\"description\":\"HCE VDEP profile\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"version\":{\"type\":\"string\",\"description\":\"HCE VDEP profile version\",\"index\":1,\"_javaField_\":\"version\"},\"encDevicePerso\":{\"type\":\"string\",\"description\":\"VDEP encrypted device personalization data\",\"index\":2,\"_javaField_\":\"encDevicePerso\"},\"enrollResponse\":{\"type\":\"string\",\"index\":3,\"_javaField_\":\"enrollResponse\"},\"panEnrollmentId\":{\"type\":\"string\",\"index\":4,\"_javaField_\":\"panEnrollmentId\"},\"provisionResponse\":{\"type\":\"string\",\"index\":5,\"_javaField_\":\"provisionResponse\"},\"replenishResponse\":{\"type\":\"string\",\"index\":6,\"_javaField_\":\"replenishResponse\"},\"replenishOdaResponse\":{\"type\":\"string\",\"index\":7,\"_javaField_\":\"replenishOdaResponse\"},\"deleteResponse\":{\"type\":\"string\",\"index\":8,\"_javaField_\":\"deleteResponse\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput out) {
        // Writes a map whose keys are the indexes 1 to 8 as longs, skipping null fields, and
        // closes it with a break, so the number of pairs need not be known up front. Extras are
        // not written, which matches the reader accepting only indexes 1 to 8.
        out.addMap();
        if (this.version != null) {
            out.add(1L).add(this.version);
        }
        if (this.encDevicePerso != null) {
            out.add(2L).add(this.encDevicePerso);
        }
        if (this.enrollResponse != null) {
            out.add(3L).add(this.enrollResponse);
        }
        if (this.panEnrollmentId != null) {
            out.add(4L).add(this.panEnrollmentId);
        }
        if (this.provisionResponse != null) {
            out.add(5L).add(this.provisionResponse);
        }
        if (this.replenishResponse != null) {
            out.add(6L).add(this.replenishResponse);
        }
        if (this.replenishOdaResponse != null) {
            out.add(7L).add(this.replenishOdaResponse);
        }
        if (this.deleteResponse != null) {
            out.add(8L).add(this.deleteResponse);
        }
        out.addBreak();
        return out;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        // Writes the declared fields by name, skipping nulls, then the extras in insertion order
        // at the same level as ordinary members. Reading this output back with fromJsonInput puts
        // each extra into the map again, so JSON round-trips keep them.
        out.addObjectOpen();
        if (this.version != null) {
            out.add("version", this.version);
        }
        if (this.encDevicePerso != null) {
            out.add("encDevicePerso", this.encDevicePerso);
        }
        if (this.enrollResponse != null) {
            out.add("enrollResponse", this.enrollResponse);
        }
        if (this.panEnrollmentId != null) {
            out.add("panEnrollmentId", this.panEnrollmentId);
        }
        if (this.provisionResponse != null) {
            out.add("provisionResponse", this.provisionResponse);
        }
        if (this.replenishResponse != null) {
            out.add("replenishResponse", this.replenishResponse);
        }
        if (this.replenishOdaResponse != null) {
            out.add("replenishOdaResponse", this.replenishOdaResponse);
        }
        if (this.deleteResponse != null) {
            out.add("deleteResponse", this.deleteResponse);
        }
        if (!this.additionalProperties.isEmpty()) {
            for (java.lang.String next : this.additionalProperties.keySet()) {
                out.add(next, this.additionalProperties.get(next));
            }
        }
        out.addObjectClose();
        return out;
    }

    @Override
    public void mergeFrom(CborObject obj) {
        // Merges rather than resets: members present in the map overwrite the fields, and all
        // others stay as they were. An unknown index throws after the earlier pairs have already
        // been applied.
        fromCborObject(obj);
    }

    @Override
    public void mergeFrom(JsonAny obj) {
        // Same merge rule for JSON. Unknown members are added to the extras map, which is never
        // cleared here, so extras from earlier inputs remain alongside new ones.
        fromJsonInput(obj);
    }

}
