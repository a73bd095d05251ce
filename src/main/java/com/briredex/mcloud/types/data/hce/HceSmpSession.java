/*
 * Models an SMP session record: a session id, a transport key, an enrollment session id and a list
 * of enrollment claims, with the id as primary key. It can be read and written both as CBOR, where
 * members are keyed by the integers 1 to 4, and as JSON, where they are keyed by name and the byte
 * fields are carried as base64 text. Unknown JSON members are kept in additionalProperties and
 * written back to JSON. An unknown CBOR index aborts decoding with a CborException, and the CBOR
 * output has no place for the extra members. Both decoders add claims to the list already held, so
 * mergeFrom extends it rather than replacing it.
 */
package com.briredex.mcloud.types.data.hce;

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
import com.briredex.mcloud.json.keys.HasPrimaryKey;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HceSmpSession implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasPrimaryKey, HasValidate {

    /**
     * Session id
     */
    private byte[] id;
    /**
     * Transport Security Key
     */
    private byte[] tsk;
    /**
     * Enrollment session id
     */
    private byte[] enrollmentId;
    /**
     * Security claims that must be fulfilled for successful enrollment
     */
    private List<EnrollmentClaim> claims = new ArrayList<EnrollmentClaim>();
    /**
     * Filled only from JSON input and written only by the JSON appendTo, so a JSON to CBOR to JSON
     * round trip loses these members.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    public HceSmpSession() {
    }

    /**
     * Decodes the CBOR map into the fresh instance. The claims list starts empty here, so it holds
     * only the decoded claims.
     */
    public HceSmpSession(CborObject cbor) {
        fromCborObject(cbor);
    }

    public HceSmpSession(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Stores the array and list references as given, without copying. Later changes to the
     * caller's arrays therefore show up in this session.
     */
    public HceSmpSession(byte[] id, byte[] tsk, byte[] enrollmentId, List<EnrollmentClaim> claims) {
        this.id = id;
        this.tsk = tsk;
        this.enrollmentId = enrollmentId;
        this.claims = claims;
    }

    /**
     * Turns the value into an object with asObject and decodes it through the CBOR constructor.
     */
    public static HceSmpSession from(CborValue cbor) {
        return new HceSmpSession(cbor.asObject());
    }

    public static HceSmpSession from(JsonAny json) {
        if (json.isNull()) {
            return null;
        }
        return new HceSmpSession(json);
    }

    /**
     * Keys are read as integers that match the "index" values in the schema: 1 is id, 2 is tsk, 3
     * is enrollmentId and 4 is claims. A repeated index 1 to 3 overwrites the earlier value, and a
     * repeated 4 adds more claims.
     */
    private void fromCborObject(CborObject cbor) {
        for (Iterator<CborPair> i = cbor.iterator(); i.hasNext();) {
            CborPair pair = i.next();
            int name = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (name) {
                case 1:
                    id = value.asBytes();
                    break;
                case 2:
                    tsk = value.asBytes();
                    break;
                case 3:
                    enrollmentId = value.asBytes();
                    break;
                case 4:
                    for (Iterator<CborValue> j = value.asArray(); j.hasNext();) {
                        claims.add(EnrollmentClaim.from(j.next()));
                    }
                    break;
                // Any index outside 1 to 4 throws. Fields already assigned from earlier pairs stay
                // set on the instance.
                default:
                    throw new CborException(("Unexpected member index: "+ name));
            }
        }
    }

    private void fromJsonInput(JsonAny json) {
        for (Iterator<JsonEntry> i = json.readObject(); i.hasNext();) {
            JsonEntry pair = i.next();
            String name = pair.getKey();
            JsonAny value = pair.getValue();
            switch (name) {
                case "id":
                    // The text is decoded to bytes with decode64; the schema marks these fields as
                    // base64url.
                    id = JsonSource.decode64(value.readString());
                    break;
                case "tsk":
                    tsk = JsonSource.decode64(value.readString());
                    break;
                case "enrollmentId":
                    enrollmentId = JsonSource.decode64(value.readString());
                    break;
                case "claims":
                    for (Iterator<JsonAny> j = value.readArray(); j.hasNext();) {
                        claims.add(EnrollmentClaim.from(j.next()));
                    }
                    break;
                default:
                    // Any unrecognised name is kept rather than rejected, unlike the CBOR path.
                    setAdditionalProperty(name, value.readAny());
            }
        }
    }

    /**
     * Static text. Besides the property descriptions it states each CBOR index and names id as the
     * primary key.
     */
    public static String getJsonSchema() {
        return "{"
                +"\"$id\":\"https://vendor.example/scheme/mcloud/data/hce/HceSmpSession.json\","
                +"\"$schema\":\"http://json-schema.org/draft-07/schema#\","
                +"\"title\":\"HceSmpSession\","
                +"\"description\":\"HCE SMP Session data\","
                +"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
                +"\"type\":\"object\","
                +"\"properties\":"
                +"{\"id\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Session id\",\"index\":1,\"_javaField_\":\"id\"},"
                +"\"tsk\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Transport Security Key\",\"index\":2,\"_javaField_\":\"tsk\"},"
                +"\"enrollmentId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Enrollment session id\",\"index\":3,\"_javaField_\":\"enrollmentId\"},"
                +"\"claims\":{\"type\":\"array\",\"description\":\"Security claims that must be fulfilled for successful enrollment\",\"index\":4,\"items\":{\"$ref\":\"../enrollment/EnrollmentClaim.json\"},\"_javaField_\":\"claims\"}},"
                +"\"primaryKey\":\"id\""
                +"}";
    }

    @Override
    public CborOutput appendTo(CborOutput cbor) {
        // Only non-null fields become map entries, each key written as a long index. A session
        // with only an id therefore writes a map holding just key 1 and then the break.
        cbor.addMap();
        if (id!= null) {
            cbor.add(1L).add(id);
        }
        if (tsk!= null) {
            cbor.add(2L).add(tsk);
        }
        if (enrollmentId!= null) {
            cbor.add(3L).add(enrollmentId);
        }
        if (claims != null && !claims.isEmpty()) {
            // Claims are written as a nested array. The first addBreak closes that array and the
            // addBreak after it closes the map, so the two calls cannot be swapped or merged.
            cbor.add(4L).addArray();
            for (EnrollmentClaim item : claims) {
                // Null claims are skipped, so the written array can hold fewer entries than the
                // list.
                if (item != null) {
                    cbor.add(item);
                }
            }
            cbor.addBreak();
        }
        cbor.addBreak();
        return cbor;
    }

    @Override
    public JsonOutput appendTo(JsonOutput json) {
        json.addObjectOpen();
        if (id!= null) {
            json.addBase64("id", id, true);
        }
        if (tsk!= null) {
            json.addBase64("tsk", tsk, true);
        }
        if (enrollmentId!= null) {
            json.addBase64("enrollmentId", enrollmentId, true);
        }
        // A null or empty claims list writes nothing, matching the CBOR form.
        if (claims != null && !claims.isEmpty()) {
            json.addArrayOpen("claims");
            for (EnrollmentClaim item : claims) {
                if (item != null) {
                    json.add(item);
                }
            }
            json.addArrayClose();
        }
        // Extra members follow the known fields in map order. They appear only in JSON output.
        if (!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet()) {
                json.add(key, additionalProperties.get(key));
            }
        }
        json.addObjectClose();
        return json;
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = true;
        if (object == this) {
            return true;
        }
        if (!(object instanceof HceSmpSession)) {
            return false;
        }
        HceSmpSession that = ((HceSmpSession) object);
        // Byte arrays are compared by content with Arrays.equals, where two nulls count as equal.
        // The lists and map use their own null-safe equals.
        equal = ((this.claims == that.claims)||((this.claims!= null)&&this.claims.equals(that.claims)));
        equal = (equal&&Arrays.equals(this.enrollmentId, that.enrollmentId)&&Arrays.equals(this.id, that.id));
        equal = (equal&&((this.additionalProperties == that.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(that.additionalProperties))));
        equal = (equal&&Arrays.equals(this.tsk, that.tsk));
        return equal;
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    /**
     * Security claims that must be fulfilled for successful enrollment
     */
    public List<EnrollmentClaim> getClaims() {
        return claims;
    }

    /**
     * Enrollment session id
     */
    public byte[] getEnrollmentId() {
        return enrollmentId;
    }

    /**
     * Session id
     */
    public byte[] getId() {
        return id;
    }

    @Override
    public byte[] getPrimaryKey() {
        // Returns the id array itself, so a change through the returned array also changes the
        // key.
        return id;
    }

    @Override
    public String getPrimaryKeyJs() {
        // The key as base64url text, the same encoding used for id in toString.
        return JsonOutput.base64url(id);
    }

    /**
     * Transport Security Key
     */
    public byte[] getTsk() {
        return tsk;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with Arrays.hashCode for the byte arrays, so sessions
        // whose arrays have equal content hash alike.
        int result = 1;
        result = ((result* 31)+((this.claims == null)? 0 :this.claims.hashCode()));
        result = ((result* 31)+ Arrays.hashCode(this.enrollmentId));
        result = ((result* 31)+ Arrays.hashCode(this.id));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+ Arrays.hashCode(this.tsk));
        return result;
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    public HceSmpSession setAdditionalProperty(String key, JsonAny json) {
        this.additionalProperties.put(key, json);
        return this;
    }

    /**
     * Security claims that must be fulfilled for successful enrollment
     */
    public HceSmpSession setClaims(List<EnrollmentClaim> claims) {
        this.claims = claims;
        return this;
    }

    /**
     * Enrollment session id
     */
    public HceSmpSession setEnrollmentId(byte[] enrollmentId) {
        this.enrollmentId = enrollmentId;
        return this;
    }

    /**
     * Session id
     */
    public HceSmpSession setId(byte[] id) {
        this.id = id;
        return this;
    }

    /**
     * Transport Security Key
     */
    public HceSmpSession setTsk(byte[] tsk) {
        this.tsk = tsk;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder json) {
        // Builds readable text with the byte fields in base64url. Null claims print as null here,
        // whereas appendTo skips them.
        json.append("{ ");
        if (id!= null) {
            json.append("\"id\": \"");
            JsonOutput.base64url(json, id).append("\",");
        }
        if (tsk!= null) {
            json.append("\"tsk\": \"");
            JsonOutput.base64url(json, tsk).append("\",");
        }
        if (enrollmentId!= null) {
            json.append("\"enrollmentId\": \"");
            JsonOutput.base64url(json, enrollmentId).append("\",");
        }
        if (claims != null && !claims.isEmpty()) {
            json.append("\"claims\": [");
            for (Iterator<EnrollmentClaim> i = claims.iterator(); i.hasNext();) {
                EnrollmentClaim claimsItem = i.next();
                if (claimsItem!= null) {
                    claimsItem.toString(json);
                }
                else {
                    json.append("null");
                }
                if (!i.hasNext()) {
                    break;
                }
                json.append(", ");
            }
            json.append("],");
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput output = new JsonOutput(json);
            json.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
            json.append(" },");
        }
        // Swaps the final character, a trailing comma or the space after "{", for a space so that
        // the text always ends in " }".
        json.setCharAt((json.length()- 1), ' ');
        json.append('}');
        return json;
    }

    @Override
    public void validate() throws ValidationException {
    }
}
