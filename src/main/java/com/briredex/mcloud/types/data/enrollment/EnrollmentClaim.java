/*
 * Defines an enrollment claim message that can be read from and written to both a CBOR map with
 * integer keys and a JSON object with named members. Reading walks the incoming members and sets
 * one field per known key, so members that are absent leave their fields unchanged; the same
 * readers back the constructors and the mergeFrom overlays. Writing emits only fields that are
 * non-null, and ranges only when the list is non-empty. Unknown JSON members are kept in an
 * ordered map and written back out to JSON, while an unknown CBOR index aborts the read. equals,
 * hashCode and toString cover the same fields, including the extra JSON members.
 */
package com.briredex.mcloud.types.data.enrollment;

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
import com.briredex.mcloud.types.basic.PasswordHash;
import com.briredex.mcloud.types.basic.RegistrationType;
import com.briredex.mcloud.types.common.NotificationAddress;
import com.briredex.mcloud.types.common.Result;
import com.briredex.mcloud.types.common.SecurityInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The integer indexes in the CBOR reader and writer must match the "index" values in
 * getJsonSchema, since the CBOR form carries only those numbers and no field names.
 */
public class EnrollmentClaim implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    private EnrollmentClaimType type;

    private SecurityInfo security;

    private PasswordHash password;

    private String resourceName;

    private NotificationAddress notification;

    private Result result;

    private RegistrationType regType;

    /**
     * Starts at 1, the schema default, and keeps that value unless the input carries idParts;
     * because it is non-null, a fresh claim always writes idParts to both outputs.
     */
    private Integer idParts = 1;

    /**
     * Held as raw bytes; JSON carries it as base64 text, which is decoded on read and encoded
     * again on write.
     */
    private byte[] ref;

    private String subType;

    private String version;

    /**
     * Starts as an empty list rather than null, so a claim read from input without ranges still
     * compares equal to a default-built one.
     */
    private List<EnrollmentValueRange> ranges = new ArrayList<>();

    /**
     * A LinkedHashMap keeps unknown JSON members in the order they were read, so the JSON writer
     * emits them back in that order after the known fields; the CBOR writer never writes them.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    /**
     * Default constructors
     */

    public EnrollmentClaim() {
        super();
    }

    public EnrollmentClaim(CborObject object) {
        this();
        // Any field absent from the map keeps its initial value, for example idParts 1.
        fromCborObject(object);
    }

    public EnrollmentClaim(JsonAny json) {
        this();
        // Members not recognised by name end up in additionalProperties instead of failing the
        // read.
        fromJsonInput(json);
    }

    /**
     * Minimal constructor
     */

    public EnrollmentClaim(EnrollmentClaimType type) {
        // Only type is set here; idParts stays 1 and ranges stays an empty list from the field
        // initializers, so this instance already passes validate when type is non-null.
        super();
        this.type = type;
    }

    /**
     * All-args constructor
     */

    public EnrollmentClaim(EnrollmentClaimType type, SecurityInfo security, PasswordHash password, String resourceName,
            NotificationAddress notification, Result result, RegistrationType regType, Integer idParts, byte[] ref,
            String subType, String version, List<EnrollmentValueRange> ranges) {
        super();
        this.type = type;
        this.security = security;
        this.password = password;
        this.resourceName = resourceName;
        this.notification = notification;
        this.result = result;
        this.regType = regType;
        // A null passed here is kept as null rather than replaced by 1, and the idParts member is
        // then omitted from both outputs.
        this.idParts = idParts;
        this.ref = ref;
        this.subType = subType;
        this.version = version;
        // The caller's list is stored by reference, but a later read of ranges copies it into a
        // new list before appending, so a merge does not add items to the caller's list.
        this.ranges = ranges;
    }

    public static EnrollmentClaim from(CborValue value) {
        // Unlike the JSON factory, there is no null check here; the value is converted with
        // asObject before it is read.
        return new EnrollmentClaim(value.asObject());
    }

    public static EnrollmentClaim from(JsonAny input) {
        // A JSON null yields null rather than an empty claim, so callers must handle a null
        // result.
        return input.isNull() ? null : new EnrollmentClaim(input);
    }

    private void fromCborObject(CborObject object) {

        // Each pair sets at most one field; keys not present leave earlier values in place, which
        // is what lets mergeFrom overlay new data on an existing claim.
        for (CborPair member : object) {
            // Keys are the numeric indexes from the schema; the quoted names in the case comments
            // are the matching JSON member names.
            int index = member.getKey().asInt();
            CborValue value = member.getValue();
            switch (index) {
                case 1: // "type" - Enrollment claim type
                    this.type = EnrollmentClaimType.from(value);
                    break;
                case 2: // "security" - Counter: claim tries left
                    this.security = SecurityInfo.from(value);
                    break;
                case 3: // "password" - Password hash template
                    this.password = PasswordHash.from(value);
                    break;
                case 4: // "resourceName" - Present when TAC claim is set
                    this.resourceName = value.asString();
                    break;
                case 5: // "notification" - Present for OTP claim (contains masked address where OTP was sent)
                    this.notification = NotificationAddress.from(value);
                    break;
                case 6: // "result" - Result of latest claim response verification
                    this.result = Result.from(value);
                    break;
                case 7: // "regType" - Used for REG_ID and REG_ADR
                    this.regType = RegistrationType.from(value);
                    break;
                case 8: // "idParts" - Used in case of REG_ID, number of id parts (default 1)
                    this.idParts = value.asInt();
                    break;
                case 9: // "ref" - Claim reference, if present must be copied to claim response
                    this.ref = value.asBytes();
                    break;
                case 10: // "subType" - Enrollment claim sub-type
                    this.subType = value.asString();
                    break;
                case 11: // "version" - Used by APP_VER to provide required app version
                    this.version = value.asString();
                    break;
                case 12: // "ranges" - Could be provided with PAN and PAN_CVC claims
                    // Ranges are appended rather than replaced: a claim that already holds 2
                    // ranges and reads 3 more ends up with 5. Copying first also covers a null
                    // list left by setRanges(null).
                    ranges = (ranges == null) ? new ArrayList<>() : new ArrayList<>(ranges);
                    Iterator<CborValue> itRanges_12 = value.asArray();
                    while (itRanges_12.hasNext()) {
                        ranges.add(EnrollmentValueRange.from(itRanges_12.next()));
                    }
                    break;
                default:
                    // The read stops here, but fields set by earlier pairs in the same map remain
                    // set on this instance.
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    private void fromJsonInput(JsonAny json) {

        // The same per-member scheme as the CBOR reader, keyed by name instead of index.
        for (Iterator<JsonEntry> iterator = json.readObject(); iterator.hasNext();) {
            JsonEntry entry = iterator.next();
            String name = entry.getKey();
            JsonAny value = entry.getValue();

            switch (name) {

                case "type":
                    this.type = EnrollmentClaimType.from(value);
                    break;
                case "security":
                    this.security = SecurityInfo.from(value);
                    break;
                case "password":
                    this.password = PasswordHash.from(value);
                    break;
                case "resourceName":
                    this.resourceName = value.readString();
                    break;
                case "notification":
                    this.notification = NotificationAddress.from(value);
                    break;
                case "result":
                    this.result = Result.from(value);
                    break;
                case "regType":
                    this.regType = RegistrationType.from(value);
                    break;
                case "idParts":
                    this.idParts = value.readInt();
                    break;
                case "ref":
                    // The text is decoded from base64; the schema declares the format as
                    // base64url.
                    this.ref = JsonSource.decode64(value.readString());
                    break;
                case "subType":
                    this.subType = value.readString();
                    break;
                case "version":
                    this.version = value.readString();
                    break;
                case "ranges":
                    // Appends in the same way as the CBOR reader, so merging two JSON inputs that
                    // both carry ranges concatenates them.
                    ranges = (ranges == null) ? new ArrayList<>() : new ArrayList<>(ranges);
                    Iterator<JsonAny> itRanges_12 = value.readArray();
                    while (itRanges_12.hasNext()) {
                        ranges.add(EnrollmentValueRange.from(itRanges_12.next()));
                    }
                    break;
                default:
                    // Any member with another name is stored with readAny; if a name repeats, the
                    // later value replaces the earlier one because setAdditionalProperty uses put.
                    setAdditionalProperty(name, value.readAny());
            } // switch
        } // for
    }

    /**
     * Each property's index is the key used by the CBOR form, and "type" is the only required
     * member, which validate checks in the same way.
     */
    public static String getJsonSchema() {
        return "{" + "\"$id\":\"https://vendor.example/scheme/mcloud/data/enrollment/EnrollmentClaim.json\","
                + "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
                + "\"title\":\"EnrollmentClaim\",\"description\":\"Enrollment claim\","
                + "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
                + "\"type\":\"object\","
                + "\"properties\":{\"type\":{\"$ref\":\"EnrollmentClaimType.json\",\"description\":\"Enrollment claim type\",\"index\":1,\"_javaField_\":\"type\"},"
                + "\"security\":{\"$ref\":\"../../common/SecurityInfo.json\",\"description\":\"Counter: claim tries left\",\"index\":2,\"_javaField_\":\"security\"},"
                + "\"password\":{\"$ref\":\"../../basic/PasswordHash.json\",\"description\":\"Password hash template\",\"index\":3,\"_javaField_\":\"password\"},"
                + "\"resourceName\":{\"type\":\"string\",\"description\":\"Present when TAC claim is set\",\"index\":4,\"_javaField_\":\"resourceName\"},"
                + "\"notification\":{\"$ref\":\"../../common/NotificationAddress.json\",\"description\":\"Present for OTP claim (contains masked address where OTP were sent)\",\"index\":5,\"_javaField_\":\"notification\"},"
                + "\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Result of latest claim response verification\",\"index\":6,\"_javaField_\":\"result\"},"
                + "\"regType\":{\"$ref\":\"../../basic/RegistrationType.json\",\"description\":\"Used for REG_ID and REG_ADR\",\"index\":7,\"_javaField_\":\"regType\"},"
                + "\"idParts\":{\"type\":\"integer\",\"description\":\"Used in case of REG_ID, number of id parts\",\"index\":8,\"default\":1,\"_javaField_\":\"idParts\"},"
                + "\"ref\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Claim reference, if present must be copied to claim response\",\"index\":9,\"_javaField_\":\"ref\"},"
                + "\"subType\":{\"type\":\"string\",\"description\":\"Enrollment claim sub-type\",\"index\":10,\"_javaField_\":\"subType\"},"
                + "\"version\":{\"type\":\"string\",\"description\":\"Used by APP_VER to provide required app version\",\"index\":11,\"_javaField_\":\"version\"},"
                + "\"ranges\":{\"type\":\"array\",\"description\":\"Could be provided with PAN and PAN_CVC claims\",\"items\":{\"$ref\":\"./EnrollmentValueRange.json\"},\"index\":12,\"_javaField_\":\"ranges\"}},"
                + "\"required\":[\"type\"]}";
    } // getJsonSchema

    @Override
    public CborOutput appendTo(CborOutput output) {

        // The map is opened without a count and closed with the break written at the end of this
        // method, so members can be added conditionally without counting them first.
        output.addMap();

        if (this.type != null) {
            // The type is written as its ordinal, so reordering the enum constants would change
            // what existing encodings mean.
            output.add(1L).add(this.type.ordinal());
        }

        if (this.security != null) {
            output.add(2L).add(this.security);
        }

        if (this.password != null) {
            output.add(3L).add(this.password);
        }

        if (this.resourceName != null) {
            output.add(4L).add(this.resourceName);
        }

        if (this.notification != null) {
            output.add(5L).add(this.notification);
        }

        if (this.result != null) {
            output.add(6L).add(this.result);
        }

        if (this.regType != null) {
            // regType is also encoded by ordinal and has the same ordering constraint.
            output.add(7L).add(this.regType.ordinal());
        }

        if (this.idParts != null) {
            output.add(8L).add(this.idParts.intValue());
        }

        if (this.ref != null) {
            output.add(9L).add(this.ref);
        }

        if (this.subType != null) {
            output.add(10L).add(this.subType);
        }

        if (this.version != null) {
            output.add(11L).add(this.version);
        }

        // An empty list is skipped entirely, which decodes back to the default empty list. Null
        // items are dropped, so a list of a, null, b is written as a, b.
        if (this.ranges != null && !this.ranges.isEmpty()) {
            output.add(12L).addArray();
            for (EnrollmentValueRange item : this.ranges) {
                if (item != null) {
                    output.add(item);
                }
            }
            // This break closes the ranges array; the break after the field checks closes the
            // outer map, so both are needed for the nesting to balance.
            output.addBreak();

        }

        // additionalProperties are not written here, so unknown JSON members are lost when a claim
        // is turned into CBOR.
        output.addBreak();
        return output;
    } // appendTo

    @Override
    public JsonOutput appendTo(JsonOutput output) {

        output.addObjectOpen();

        // The enum object itself is passed to the JSON output rather than its ordinal, unlike the
        // CBOR writer.
        if (this.type != null) {
            output.add("type", this.type);
        }

        if (this.security != null) {
            output.add("security", this.security);
        }

        if (this.password != null) {
            output.add("password", this.password);
        }

        if (this.resourceName != null) {
            output.add("resourceName", this.resourceName);
        }

        if (this.notification != null) {
            output.add("notification", this.notification);
        }

        if (this.result != null) {
            output.add("result", this.result);
        }

        if (this.regType != null) {
            output.add("regType", this.regType);
        }

        if (this.idParts != null) {
            output.add("idParts", this.idParts.intValue());
        }

        if (this.ref != null) {
            // ref is written as base64 text, matching the decode64 call in the JSON reader.
            output.addBase64("ref", this.ref, true);
        }

        if (this.subType != null) {
            output.add("subType", this.subType);
        }

        if (this.version != null) {
            output.add("version", this.version);
        }

        // This follows the same rules as the CBOR writer: an empty list is omitted and null items
        // are skipped.
        if (this.ranges != null && !this.ranges.isEmpty()) {
            output.addArrayOpen("ranges");
            for (EnrollmentValueRange item : this.ranges) {
                if (item != null) {
                    output.add(item);
                }
            }
            output.addArrayClose();

        }

        // Extra members follow all known fields, in the order they were inserted.
        if (!this.additionalProperties.isEmpty()) {
            for (String key : this.additionalProperties.keySet()) {
                output.add(key, this.additionalProperties.get(key));
            }
        }

        output.addObjectClose();
        return output;
    } // appendTo

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof EnrollmentClaim))
            return false;
        EnrollmentClaim o2 = (EnrollmentClaim) o;

        // Each field is compared null-safely: two nulls match, and otherwise equals is called. ref
        // is compared by content with Arrays.equals. A null ranges list and an empty one do not
        // match here, although neither is written out. Extra JSON members take part in the
        // comparison.
        return (((this.ranges == o2.ranges) || (this.ranges != null && this.ranges.equals(o2.ranges)))
                && ((this.resourceName == o2.resourceName)
                        || (this.resourceName != null && this.resourceName.equals(o2.resourceName)))
                && ((this.type == o2.type) || (this.type != null && this.type.equals(o2.type)))
                && ((this.idParts == o2.idParts) || (this.idParts != null && this.idParts.equals(o2.idParts)))
                && ((this.version == o2.version) || (this.version != null && this.version.equals(o2.version)))
                && ((this.result == o2.result) || (this.result != null && this.result.equals(o2.result)))
                && ((this.notification == o2.notification)
                        || (this.notification != null && this.notification.equals(o2.notification)))
                && ((this.security == o2.security) || (this.security != null && this.security.equals(o2.security)))
                && ((this.password == o2.password) || (this.password != null && this.password.equals(o2.password)))
                && (Arrays.equals(this.ref, o2.ref))
                && ((this.subType == o2.subType) || (this.subType != null && this.subType.equals(o2.subType)))
                && ((this.additionalProperties == o2.additionalProperties)
                        || (this.additionalProperties != null && this.additionalProperties.equals(o2.additionalProperties)))
                && ((this.regType == o2.regType) || (this.regType != null && this.regType.equals(o2.regType))));
    }

    /**
     * Returns the live map, so entries added or removed through it directly change what the JSON
     * writer, equals and toString see.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public Integer getIdParts() {
        return idParts;
    }

    public NotificationAddress getNotification() {
        return notification;
    }

    public PasswordHash getPassword() {
        return password;
    }

    /**
     * Returns the stored list itself; changing it changes what this claim writes.
     */
    public List<EnrollmentValueRange> getRanges() {
        return ranges;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getRef() {
        return ref;
    }

    public RegistrationType getRegType() {
        return regType;
    }

    public String getResourceName() {
        return resourceName;
    }

    public Result getResult() {
        return result;
    }

    public SecurityInfo getSecurity() {
        return security;
    }

    public String getSubType() {
        return subType;
    }

    public EnrollmentClaimType getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // The hash mixes the same fields as equals with the usual multiplier of 31, and each null
        // field adds 0, so objects that are equal always produce the same hash.
        int result = 31 + ((this.ranges == null) ? 0 : this.ranges.hashCode());
        result = (31 * result) + ((this.resourceName == null) ? 0 : this.resourceName.hashCode());

        result = (31 * result) + ((this.type == null) ? 0 : this.type.hashCode());
        result = (31 * result) + ((this.idParts == null) ? 0 : this.idParts.hashCode());
        result = (31 * result) + ((this.version == null) ? 0 : this.version.hashCode());
        result = (31 * result) + ((this.result == null) ? 0 : this.result.hashCode());
        result = (31 * result) + ((this.notification == null) ? 0 : this.notification.hashCode());
        result = (31 * result) + ((this.security == null) ? 0 : this.security.hashCode());
        result = (31 * result) + ((this.password == null) ? 0 : this.password.hashCode());
        // Arrays.hashCode is content-based, which keeps it in step with the Arrays.equals
        // comparison of ref.
        result = (31 * result) + (Arrays.hashCode(this.ref));
        result = (31 * result) + ((this.subType == null) ? 0 : this.subType.hashCode());
        result = (31 * result) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        return (31 * result) + ((this.regType == null) ? 0 : this.regType.hashCode());
    }

    @Override
    public void mergeFrom(CborObject object) {
        // Overlays the map onto this instance: fields present in the input are replaced, ranges
        // are appended, and all other fields are kept.
        fromCborObject(object);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        // Like the CBOR merge, this overlays fields, but unknown names are added to
        // additionalProperties and do not fail the merge.
        fromJsonInput(json);
    }

    /**
     * Replaces any earlier value stored under the same name and returns this instance so that
     * calls can be chained.
     */
    public EnrollmentClaim setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public EnrollmentClaim setIdParts(Integer idParts) {
        this.idParts = idParts;
        return this;
    }

    public EnrollmentClaim setNotification(NotificationAddress notification) {
        this.notification = notification;
        return this;
    }

    public EnrollmentClaim setPassword(PasswordHash password) {
        this.password = password;
        return this;
    }

    public EnrollmentClaim setRanges(List<EnrollmentValueRange> ranges) {
        // null is accepted; both writers and toString then skip ranges, and a later read of ranges
        // starts a new list.
        this.ranges = ranges;
        return this;
    }

    public EnrollmentClaim setRef(byte[] ref) {
        this.ref = ref;
        return this;
    }

    public EnrollmentClaim setRegType(RegistrationType regType) {
        this.regType = regType;
        return this;
    }

    public EnrollmentClaim setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    public EnrollmentClaim setResult(Result result) {
        this.result = result;
        return this;
    }

    public EnrollmentClaim setSecurity(SecurityInfo security) {
        this.security = security;
        return this;
    }

    public EnrollmentClaim setSubType(String subType) {
        this.subType = subType;
        return this;
    }

    public EnrollmentClaim setType(EnrollmentClaimType type) {
        this.type = type;
        return this;
    }

    public EnrollmentClaim setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * Validate contents.
     * 
     * @throws ValidationException if message is semantically incorrect
     */
    @Override
    public void validate() throws ValidationException {
        // type is the only check, matching the schema's required list. Neither the constructors
        // nor the merge methods call this, so callers must call it themselves after reading input.
        if (type == null)
            throw new PropertyMissingException("type");
    }

    @Override
    public String toString() {
        // Uses the builder-based overload with a fresh builder.
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {

        // Each field that is written ends with a comma; the step before the closing brace turns
        // the last character into a space.
        sb.append("{ ");
        if (this.type != null) { // "type" - Enrollment claim type
            sb.append("\"type\": ");
            (this.type.toString(sb)).append(',');
        }

        if (this.security != null) { // "security" - Counter: claim tries left
            sb.append("\"security\": ");
            (this.security.toString(sb)).append(',');
        }

        if (this.password != null) { // "password" - Password hash template
            sb.append("\"password\": ");
            (this.password.toString(sb)).append(',');
        }

        if (this.resourceName != null) { // "resourceName" - Present when TAC claim is set
            sb.append("\"resourceName\": ");
            // The string is written through JsonOutput.addJsonString instead of being appended
            // raw, unlike the field names before it.
            JsonOutput.addJsonString(sb, resourceName);
            sb.append(',');
        }

        if (this.notification != null) { // "notification" - Present for OTP claim (contains masked address where
                                         // OTP
                                         // was sent)
            sb.append("\"notification\": ");
            (this.notification.toString(sb)).append(',');
        }

        if (this.result != null) { // "result" - Result of latest claim response verification
            sb.append("\"result\": ");
            (this.result.toString(sb)).append(',');
        }

        if (this.regType != null) { // "regType" - Used for REG_ID and REG_ADR
            sb.append("\"regType\": ");
            (this.regType.toString(sb)).append(',');
        }

        if (this.idParts != null) { // "idParts" - Used in case of REG_ID, number of id parts (default 1)
            sb.append("\"idParts\": ");
            sb.append(this.idParts.toString()).append(',');
        }

        if (this.ref != null) { // "ref" - Claim reference, if present must be copied to claim response
            sb.append("\"ref\": \"");
            // ref appears as quoted base64url text, the same format the schema declares for JSON.
            JsonOutput.base64url(sb, this.ref).append("\",");
        }

        if (this.subType != null) { // "subType" - Enrollment claim sub-type
            sb.append("\"subType\": ");
            JsonOutput.addJsonString(sb, subType);
            sb.append(',');
        }

        if (this.version != null) { // "version" - Used by APP_VER to provide required app version
            sb.append("\"version\": ");
            JsonOutput.addJsonString(sb, version);
            sb.append(',');
        }

        if (this.ranges != null && !this.ranges.isEmpty()) { // "ranges" - Could be provided with PAN and PAN_CVC
                                                             // claims
            sb.append("\"ranges\": [");
            Iterator<EnrollmentValueRange> items = this.ranges.iterator();
            // The isEmpty check above ensures that the first next call has an item. ", " is
            // written only between items. Unlike the writers, null items are printed as "null"
            // rather than skipped.
            for (;;) {
                EnrollmentValueRange item = items.next();
                if (item != null) {
                    item.toString(sb);
                } else {
                    sb.append("null");
                }
                if (!items.hasNext())
                    break;
                sb.append(", ");
            }
            sb.append("],");
        }

        if (!this.additionalProperties.isEmpty()) {
            // Extra members are grouped under a "_More" key. The JsonOutput is built over the same
            // builder, and the braces are appended around its add calls.
            JsonOutput jsonOutput = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String key : this.additionalProperties.keySet()) {
                jsonOutput.add(key, this.additionalProperties.get(key));
            }
            sb.append(" },");
        }
        // replace the trailing comma (or the space after the brace) before closing
        sb.setCharAt(sb.length() - 1, ' ');
        // For example, with only type set the builder holds "{ \"type\": X," and becomes "{
        // \"type\": X }". With nothing set, the trailing space of "{ " is replaced by a space,
        // giving "{ }".
        return sb.append('}');

    } // toString
} // EnrollmentClaim
