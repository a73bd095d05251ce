/*
 * Holds one security key record and converts it between CBOR, JSON and a JSON-like debug string.
 * CBOR uses integer map keys 1 to 16, while JSON uses property names. Both writers emit only
 * non-null fields, in the same fixed order, so a missing member reads back as null. Decoding goes
 * through fromCborObject or fromJsonInput, which the constructors and mergeFrom share; they assign
 * fields in place, so input that lacks a member leaves the current value untouched. JSON names the
 * switch does not know are kept in additionalProperties and written back on JSON output, but the
 * CBOR reader rejects unknown indexes and the CBOR writer does not emit the extra properties.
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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Key DTO.
 */
public class SecurityKey
        implements CborObjectMessage,
            JsonClassSchema,
            JsonIoMessage,
            HasValidate {
    /**
     * Returns the schema as one constant string. Each property's index is the integer key that
     * appendTo(CborOutput) writes and fromCborObject reads for that field, and those numbers are
     * hard-coded there too, so changing an index here alone puts the schema out of step with the
     * wire format.
     */
    public static String getJsonSchema() {
        // The schema's required list holds only data, which is the one check validate performs.
        return "{\"$id\":\"https://schema.example/scheme/mcloud/basic/SecurityKey.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SecurityKey\",\"description\":\"Security key information\",\"type\":\"object\",\"properties\":{\"type\":{\"$ref\":\"SecurityKeyType.json\",\"index\":1,\"_javaField_\":\"type\"},\"data\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Secret/private key data\",\"index\":2,\"_javaField_\":\"data\"},\"id\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Key identifier\",\"index\":3,\"_javaField_\":\"id\"},\"label\":{\"type\":\"string\",\"description\":\"Key label (human-readable)\",\"index\":4,\"_javaField_\":\"label\"},\"scheme\":{\"$ref\":\"SecuritySchemeType.json\",\"description\":\"Key security scheme\",\"index\":5,\"_javaField_\":\"scheme\"},\"checkValue\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Key check value\",\"index\":6,\"_javaField_\":\"checkValue\"},\"dates\":{\"$ref\":\"DateTime.json\",\"description\":\"Key date/time\",\"index\":7,\"_javaField_\":\"dates\"},\"algorithm\":{\"$ref\":\"SecurityAlgorithm.json\",\"description\":\"Security key algorithm\",\"index\":8,\"_javaField_\":\"algorithm\"},\"publicData\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Public key data, present in case of key pair\",\"index\":9,\"_javaField_\":\"publicData\"},\"status\":{\"$ref\":\"ObjectStatus.json\",\"description\":\"In case of key change, current key is ACTIVE, new key is INIT\",\"index\":10,\"_javaField_\":\"status\"},\"used\":{\"type\":\"integer\",\"format\":\"int64\",\"description\":\"Key usage counter\",\"index\":11,\"_javaField_\":\"used\"},\"failed\":{\"type\":\"integer\",\"format\":\"int64\",\"description\":\"Key usage failure counter\",\"index\":12,\"_javaField_\":\"failed\"},\"version\":{\"type\":\"integer\",\"format\":\"int64\",\"description\":\"Key version, could be used for key replenishment control\",\"index\":13,\"_javaField_\":\"version\"},\"variant\":{\"type\":\"string\",\"description\":\"Key variant, HSM dependent\",\"index\":14,\"_javaField_\":\"variant\"},\"exportData\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Export key data, present if available\",\"index\":15,\"_javaField_\":\"exportData\"},\"block\":{\"type\":\"string\",\"description\":\"Key block, HSM dependent or TR-31\",\"index\":16,\"_javaField_\":\"block\"}},\"required\":[\"data\"],\"cases\":{\"Key type and value\":[\"type\",\"data\"]}}";
    }

    /**
     * Byte-array fields hold references that the constructors, getters and setters pass through as
     * they are. A caller that mutates an array after handing it in or reading it out therefore
     * changes this key, its equality and its hash.
     */
    private byte[] checkValue; // #6 : Key check value
    private DateTime dates; // #7 : Key date/time
    private SecurityAlgorithm algorithm; // #8 : Key algorithm
    /**
     * status is handled like the other enum-like members: written as its ordinal number in CBOR,
     * and read back through ObjectStatus.from.
     */
    private ObjectStatus status; // #10 : Current key is ACTIVE, new key is INIT (in case of key change)
    private byte[] data; // #2 : Secret/private key data
    private byte[] id; // #3 : Key ID
    private String label; // #4 : Key label
    private byte[] publicData; // #9 : Public key (in case of key pair)
    /**
     * The counters are boxed Longs so that null can mean absent. Both writers skip null, and the
     * decoders leave a counter null when its member is not in the input.
     */
    private Long used; // #11 : Key usage counter
    private Long failed; // #12 : Key usage failure counter
    private Long version; // #13 : Key version, could be used for key replenishment control
    private SecurityKeyType type; // #1 : Key type
    private SecuritySchemeType scheme; // #5 : Key scheme
    private String variant; // #14 : Key variant
    private byte[] exportData; // #15 : Export key data
    private String block; // #16 : Key block, HSM dependent or TR-31
    /**
     * Additional properties (JSON).
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    /**
     * Leaves every field null and the extra-property map empty, so validate throws until data is
     * set.
     */
    public SecurityKey() {
    }

    /**
     * Decodes a CBOR map with integer member keys; a key outside 1 to 16 makes this constructor
     * throw CborException.
     */
    public SecurityKey(CborObject object) {
        fromCborObject(object);
    }

    /**
     * Reads a JSON object; names that are not known fields go into additionalProperties rather
     * than causing a failure.
     */
    public SecurityKey(JsonAny input) {
        fromJsonInput(input);
    }

    /**
     * Sets the two properties listed in the schema's single case; the array is kept by reference.
     */
    public SecurityKey(SecurityKeyType type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public SecurityKey(SecurityKeyType type, byte[] data, byte[] id, String label, SecuritySchemeType scheme,
            byte[] checkValue,
            DateTime dates, SecurityAlgorithm algorithm, byte[] publicData, ObjectStatus status, Long used, Long failed,
            Long version,
            String variant, byte[] exportData, String block) {
        this.type = type;
        this.data = data;
        this.id = id;
        this.label = label;
        this.scheme = scheme;
        this.checkValue = checkValue;
        this.dates = dates;
        this.algorithm = algorithm;
        this.publicData = publicData;
        this.status = status;
        this.used = used;
        this.failed = failed;
        this.version = version;
        this.variant = variant;
        this.exportData = exportData;
        this.block = block;
    }

    /**
     * Sets only data, which is enough to pass validate.
     */
    public SecurityKey(byte[] data) {
        this.data = data;
    }

    /**
     * Create SecurityKey from CBOR (object)
     *
     * @param v CBOR value
     * @return SecurityKey
     */
    public static SecurityKey from(CborValue v) {
        // Unlike the JSON overload, this has no null check: the value goes straight to asObject
        // and then to the decoding constructor.
        return new SecurityKey(v.asObject());
    }

    /**
     * Create SecurityKey from JSON.
     *
     * @param v JSON value
     * @return instance, or null for a JSON null
     */
    public static SecurityKey from(JsonAny v) {
        return v.isNull() ? null : new SecurityKey(v);
    }

    /**
     * Walks every pair of the map in input order and assigns the matching field, so a repeated
     * index keeps the last value. Fields missing from the map stay as they are, which lets
     * mergeFrom overlay data on an existing key. Pairs read before an unknown index have already
     * been applied when the exception is thrown.
     */
    private void fromCborObject(CborObject d) {
        for (CborPair item : d) {
            // Keys must be integers, and the number is the schema index; for example, key 9 fills
            // publicData.
            int memberIndex = item.getKey().asInt();
            CborValue value = item.getValue();
            switch (memberIndex) {
            case 1:
                // Enum-like members are decoded by their own from(CborValue), the counterpart of
                // the ordinal number that appendTo writes.
                this.type = SecurityKeyType.from(value);
                break;
            case 2:
                this.data = value.asBytes();
                break;
            case 3:
                this.id = value.asBytes();
                break;
            case 4:
                this.label = value.asString();
                break;
            case 5:
                this.scheme = SecuritySchemeType.from(value);
                break;
            case 6:
                this.checkValue = value.asBytes();
                break;
            case 7:
                this.dates = DateTime.from(value);
                break;
            case 8:
                this.algorithm = SecurityAlgorithm.from(value);
                break;
            case 9:
                this.publicData = value.asBytes();
                break;
            case 10:
                this.status = ObjectStatus.from(value);
                break;
            case 11:
                this.used = value.asLong();
                break;
            case 12:
                this.failed = value.asLong();
                break;
            case 13:
                this.version = value.asLong();
                break;
            case 14:
                this.variant = value.asString();
                break;
            case 15:
                this.exportData = value.asBytes();
                break;
            case 16:
                this.block = value.asString();
                break;
            default:
                // Unknown indexes are fatal in CBOR, whereas the JSON reader keeps unknown names
                // as extra properties.
                throw new CborException("Unexpected member index: " + memberIndex);
            }
        }
    }

    /**
     * Reads the object entry by entry. As with CBOR, a repeated name overwrites the earlier value,
     * and absent names leave their fields unchanged.
     */
    private void fromJsonInput(JsonAny d) {
        Iterator<JsonEntry> iter = d.readObject();
        while (iter.hasNext()) {
            JsonEntry e = iter.next();
            String key = e.getKey();
            JsonAny v = e.getValue();
            switch (key) {
            case "checkValue":
                // Byte fields travel as base64url strings in JSON and are decoded back to bytes
                // here, matching addBase64 in the writer.
                this.checkValue = JsonSource.decode64(v.readString());
                break;
            case "dates":
                this.dates = DateTime.from(v);
                break;
            case "algorithm":
                this.algorithm = SecurityAlgorithm.from(v);
                break;
            case "status":
                this.status = ObjectStatus.from(v);
                break;
            case "data":
                this.data = JsonSource.decode64(v.readString());
                break;
            case "id":
                this.id = JsonSource.decode64(v.readString());
                break;
            case "label":
                this.label = v.readString();
                break;
            case "publicData":
                this.publicData = JsonSource.decode64(v.readString());
                break;
            case "used":
                // Counters are read as longs, matching the int64 format declared in the schema.
                this.used = v.readLong();
                break;
            case "failed":
                this.failed = v.readLong();
                break;
            case "version":
                this.version = v.readLong();
                break;
            case "type":
                this.type = SecurityKeyType.from(v);
                break;
            case "scheme":
                this.scheme = SecuritySchemeType.from(v);
                break;
            case "variant":
                this.variant = v.readString();
                break;
            case "exportData":
                this.exportData = JsonSource.decode64(v.readString());
                break;
            case "block":
                this.block = v.readString();
                break;
            default:
                // Any other name is stored with its value. A name seen twice replaces the earlier
                // entry but keeps its first position, because the map is a LinkedHashMap.
                setAdditionalProperty(key, v.readAny());
                break;
            }
        }
    }

    @Override
    public CborOutput appendTo(CborOutput out) {
        // Opens a map that addBreak closes at the end. Each present field adds its key and then
        // its value, in ascending key order from 1 to 16; extra properties are not written.
        out.addMap();

        if (this.type != null) {
            // The key type goes out as its ordinal number, so which number a constant gets depends
            // on its declaration order in that type.
            out.add(1L).add(type.ordinal()); // 1 : Key type
        }
        if (this.data != null) {
            out.add(2L).add(data); // 2 : Secret/private key data
        }
        if (this.id != null) {
            out.add(3L).add(id); // 3 : Key ID
        }
        if (this.label != null) {
            out.add(4L).add(label); // 4 : Key label
        }
        if (this.scheme != null) {
            // Scheme, algorithm and status below follow the same ordinal encoding as type.
            out.add(5L).add(scheme.ordinal()); // 5 : Key scheme
        }
        if (this.checkValue != null) {
            out.add(6L).add(checkValue); // 6 : Key check value
        }
        if (this.dates != null) {
            out.add(7L).add(dates); // 7 : Key date/time
        }
        if (this.algorithm != null) {
            out.add(8L).add(algorithm.ordinal()); // 8 : Key algorithm
        }
        if (this.publicData != null) {
            out.add(9L).add(publicData); // 9 : Public key
        }
        if (this.status != null) {
            out.add(10L).add(status.ordinal()); // 10 : Current key is ACTIVE, new key is INIT (in case of key change)
        }
        if (this.used != null) {
            // longValue unboxes the counter; the null check above keeps it from throwing.
            out.add(11L).add(used.longValue()); // 11 : Key usage counter
        }
        if (this.failed != null) {
            out.add(12L).add(failed.longValue()); // 12 : Key usage failure counter
        }
        if (this.version != null) {
            out.add(13L).add(version.longValue()); // 13 : Key version, could be used to control key update
        }
        if (this.variant != null) {
            out.add(14L).add(variant); // 14 : Key variant
        }
        if (this.exportData != null) {
            out.add(15L).add(exportData); // 15 : Export key data
        }
        if (this.block != null) {
            out.add(16L).add(block); // 16 : Key block, HSM dependent or TR-31
        }

        // Ends the map opened by addMap; without it the CBOR map is left open for the reader.
        out.addBreak(); // SecurityKey
        return out;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        // Writes the same fields under their property names, in the same order as the CBOR writer
        // and skipping nulls, then appends the extra properties.
        out.addObjectOpen();

        if (this.type != null) {
            // Enum-like members are passed to JsonOutput.add as objects, and fromJsonInput reads
            // them back through each type's from(JsonAny).
            out.add("type", type);
        }
        if (this.data != null) {
            // Byte fields are written with addBase64 so that fromJsonInput can turn them back into
            // bytes with decode64.
            out.addBase64("data", data, true);
        }
        if (this.id != null) {
            out.addBase64("id", id, true);
        }
        if (this.label != null) {
            out.add("label", label);
        }
        if (this.scheme != null) {
            out.add("scheme", scheme);
        }
        if (this.checkValue != null) {
            out.addBase64("checkValue", checkValue, true);
        }
        if (this.dates != null) {
            out.add("dates", dates);
        }
        if (this.algorithm != null) {
            out.add("algorithm", algorithm);
        }
        if (this.publicData != null) {
            out.addBase64("publicData", publicData, true);
        }
        if (this.status != null) {
            out.add("status", status);
        }
        if (this.used != null) {
            // Counters are written as plain JSON numbers and read back with readLong.
            out.add("used", used.longValue());
        }
        if (this.failed != null) {
            out.add("failed", failed.longValue());
        }
        if (this.version != null) {
            out.add("version", version.longValue());
        }
        if (this.variant != null) {
            out.add("variant", variant);
        }
        if (this.exportData != null) {
            out.addBase64("exportData", exportData, true);
        }
        if (this.block != null) {
            out.add("block", block);
        }

        // Extra properties follow the known fields in the order they were first stored, since the
        // map is a LinkedHashMap.
        if (!additionalProperties.isEmpty())
            for (String key : additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
            }

        out.addObjectClose();
        return out;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Anything that is not a SecurityKey, including null, is unequal; an instance of a
        // subclass passes this test.
        if (other instanceof SecurityKey == false) {
            return false;
        }
        // Arrays are compared by content with Arrays.equals, and other fields with Objects.equals,
        // so two nulls match. additionalProperties take part too, so two keys that differ only in
        // an unknown JSON property are unequal.
        SecurityKey rhs = ((SecurityKey)other);
        // @formatter:off
        return ( Arrays.equals(this.data, rhs.data) && Objects.equals(this.scheme, rhs.scheme)
                && Objects.equals(this.dates, rhs.dates) && Objects.equals(this.label, rhs.label)
                && Objects.equals(this.used, rhs.used) && Objects.equals(this.failed, rhs.failed)
                && Objects.equals(this.type, rhs.type) && Objects.equals(this.version, rhs.version)
                && Arrays.equals(this.exportData, rhs.exportData) && Arrays.equals(this.publicData, rhs.publicData)
                && Objects.equals(this.variant, rhs.variant) && Arrays.equals(this.checkValue, rhs.checkValue)
                && Objects.equals(this.block, rhs.block) && Arrays.equals(this.id, rhs.id)
                && Objects.equals(this.additionalProperties, rhs.additionalProperties) && Objects.equals(this.algorithm, rhs.algorithm)
                && Objects.equals(this.status, rhs.status)
        );
        // @formatter:on
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, not a copy, so changes made through it alter this object's JSON
        // output, equality and hash.
        return this.additionalProperties;
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public JsonAny getAdditionalProperty(String key) {
        return this.additionalProperties.get(key);
    }

    public SecurityAlgorithm getAlgorithm() {
        return this.algorithm;
    }

    public String getBlock() {
        return this.block;
    }

    public byte[] getCheckValue() {
        return this.checkValue;
    }

    public byte[] getData() {
        // Returns the stored array itself; modifying it changes this key.
        return this.data;
    }

    public DateTime getDates() {
        return this.dates;
    }

    public byte[] getExportData() {
        return this.exportData;
    }

    public Long getFailed() {
        return this.failed;
    }

    public byte[] getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    public byte[] getPublicData() {
        return this.publicData;
    }

    public SecuritySchemeType getScheme() {
        return this.scheme;
    }

    public ObjectStatus getStatus() {
        return this.status;
    }

    public SecurityKeyType getType() {
        return this.type;
    }

    public Long getUsed() {
        return this.used;
    }

    public String getVariant() {
        return this.variant;
    }

    public Long getVersion() {
        return this.version;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, with Arrays.hashCode for arrays and zero
        // for other nulls. The first step gives 31 + Arrays.hashCode(data); each later step
        // multiplies the total by 31 and adds the next field's hash, and int overflow simply
        // wraps.
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(this.data);
        result = prime * result + ((this.scheme == null) ? 0 : this.scheme.hashCode());
        result = prime * result + ((this.dates == null) ? 0 : this.dates.hashCode());
        result = prime * result + ((this.label == null) ? 0 : this.label.hashCode());
        result = prime * result + ((this.used == null) ? 0 : this.used.hashCode());
        result = prime * result + ((this.failed == null) ? 0 : this.failed.hashCode());
        result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
        result = prime * result + ((this.version == null) ? 0 : this.version.hashCode());
        result = prime * result + Arrays.hashCode(this.exportData);
        result = prime * result + Arrays.hashCode(this.publicData);
        result = prime * result + ((this.variant == null) ? 0 : this.variant.hashCode());
        result = prime * result + Arrays.hashCode(this.checkValue);
        result = prime * result + ((this.block == null) ? 0 : this.block.hashCode());
        result = prime * result + Arrays.hashCode(this.id);
        // An empty map contributes 0, the same as a null field.
        result = prime * result + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        result = prime * result + ((this.algorithm == null) ? 0 : this.algorithm.hashCode());
        result = prime * result + ((this.status == null) ? 0 : this.status.hashCode());
        return result;
    }

    @Override
    public void mergeFrom(CborObject v) {
        // Overlays decoded CBOR onto this instance: members present in v replace fields, others
        // are kept, and an unknown index throws after the earlier members were applied.
        fromCborObject(v);
    }

    @Override
    public void mergeFrom(JsonAny v) {
        // Same overlay for JSON; extra properties are added to or replace entries in the existing
        // map rather than clearing it.
        fromJsonInput(v);
    }

    public SecurityKey setAdditionalProperty(String key, JsonAny v) {
        // Stores the value under key, replacing any entry with that key, and returns this for
        // chaining, as every setter below does.
        this.additionalProperties.put(key, v);
        return this;
    }

    public SecurityKey setAlgorithm(SecurityAlgorithm algorithm) {
        this.algorithm = algorithm;
        return this;
    }

    public SecurityKey setBlock(String block) {
        this.block = block;
        return this;
    }

    public SecurityKey setCheckValue(byte[] checkValue) {
        this.checkValue = checkValue;
        return this;
    }

    public SecurityKey setData(byte[] data) {
        // Stores the reference; passing null makes validate throw and drops data from both
        // outputs.
        this.data = data;
        return this;
    }

    public SecurityKey setDates(DateTime dates) {
        this.dates = dates;
        return this;
    }

    public SecurityKey setExportData(byte[] exportData) {
        this.exportData = exportData;
        return this;
    }

    public SecurityKey setFailed(Long failed) {
        this.failed = failed;
        return this;
    }

    public SecurityKey setId(byte[] id) {
        this.id = id;
        return this;
    }

    public SecurityKey setLabel(String label) {
        this.label = label;
        return this;
    }

    public SecurityKey setPublicData(byte[] publicData) {
        this.publicData = publicData;
        return this;
    }

    public SecurityKey setScheme(SecuritySchemeType scheme) {
        this.scheme = scheme;
        return this;
    }

    public SecurityKey setStatus(ObjectStatus status) {
        this.status = status;
        return this;
    }

    public SecurityKey setType(SecurityKeyType type) {
        this.type = type;
        return this;
    }

    public SecurityKey setUsed(Long used) {
        this.used = used;
        return this;
    }

    public SecurityKey setVariant(String variant) {
        this.variant = variant;
        return this;
    }

    public SecurityKey setVersion(Long version) {
        this.version = version;
        return this;
    }

    @Override
    public String toString() {
        // Builds the text into a fresh builder through the overload below.
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder b) {
        // Each present field is appended followed by a comma, so the text always ends with one
        // separator character before the closing brace is added.
        b.append("{ ");

        if (this.type != null) {
            b.append("\"type\": ");
            this.type.toString(b).append(',');
        }
        if (this.data != null) {
            b.append("\"data\": \"");
            // base64url writes the encoding into b and returns b, so the closing quote and comma
            // follow it directly.
            JsonOutput.base64url(b, data).append("\",");
        }
        if (this.id != null) {
            b.append("\"id\": \"");
            JsonOutput.base64url(b, id).append("\",");
        }
        if (this.label != null) {
            b.append("\"label\": ");
            // Writes the label into b as a quoted JSON string.
            JsonOutput.addJsonString(b, label);
            b.append(',');
        }
        if (this.scheme != null) {
            b.append("\"scheme\": ");
            this.scheme.toString(b).append(',');
        }
        if (this.checkValue != null) {
            b.append("\"checkValue\": \"");
            JsonOutput.base64url(b, checkValue).append("\",");
        }
        if (this.dates != null) {
            b.append("\"dates\": ");
            this.dates.toString(b).append(',');
        }
        if (this.algorithm != null) {
            b.append("\"algorithm\": ");
            this.algorithm.toString(b).append(',');
        }
        if (this.publicData != null) {
            b.append("\"publicData\": \"");
            JsonOutput.base64url(b, publicData).append("\",");
        }
        if (this.status != null) {
            b.append("\"status\": ");
            this.status.toString(b).append(',');
        }
        if (this.used != null) {
            b.append("\"used\": ");
            b.append(used.toString()).append(',');
        }
        if (this.failed != null) {
            b.append("\"failed\": ");
            b.append(failed.toString()).append(',');
        }
        if (this.version != null) {
            b.append("\"version\": ");
            b.append(version.toString()).append(',');
        }
        if (this.variant != null) {
            b.append("\"variant\": ");
            JsonOutput.addJsonString(b, variant);
            b.append(',');
        }
        if (this.exportData != null) {
            b.append("\"exportData\": \"");
            JsonOutput.base64url(b, exportData).append("\",");
        }
        if (this.block != null) {
            b.append("\"block\": ");
            JsonOutput.addJsonString(b, block);
            b.append(',');
        }

        if (!this.additionalProperties.isEmpty()) {
            // A JsonOutput over the same builder writes each extra property straight into b,
            // nested inside the _More object opened on the next line.
            JsonOutput o = new JsonOutput(b);
            b.append("\"_More\": ").append("{ ");
            for (String key : additionalProperties.keySet()) {
                o.add(key, additionalProperties.get(key));
            }
            // Closes _More and adds the comma that the final step replaces.
            b.append(" },");
        }
        // replace the trailing separator before closing the object
        b.setCharAt(b.length() - 1, ' ');
        // The overwrite just above turns the last comma into a space. With no fields set it
        // overwrites the space after the opening brace, giving "{ }"; with only label "k" it gives
        // { "label": "k" }.
        return b.append('}');
    }

    @Override
    public void validate()
            throws ValidationException {
        // Only data is required, matching the schema's required list; type is not checked even
        // though the schema's case names it.
        if (this.data == null) {
            throw new PropertyMissingException("data");
        }
    }
}

/* JSON Scheme:

{
    "$schema": "http://json-schema.org/draft-07/schema#",
    "title": "SecurityKey",
    "description": "Security key information",
    "type": "object",
    "properties": {
        "type":      { "$ref": "SecurityKeyType.json",      "index": 1, "_javaField_": "type" },
        "data":      { "type": "string", "format": "base64url", "description": "Secret/private key data", "index": 2, "_javaField_": "data" },
        "id":        { "type": "string", "format": "base64url", "description": "Key identifier", "index": 3, "_javaField_": "id" },
        "label":     { "type": "string",                       "description": "Key label (human-readable)", "index": 4, "_javaField_": "label" },
        "scheme":    { "$ref": "SecuritySchemeType.json",      "description": "Key security scheme", "index": 5, "_javaField_": "scheme" },
        "checkValue": { "type": "string", "format": "base64url", "description": "Key check value", "index": 6, "_javaField_": "checkValue" },
        "dates":     { "$ref": "DateTime.json",                 "description": "Key date/time", "index": 7, "_javaField_": "dates"         },
        "algorithm": { "$ref": "SecurityAlgorithm.json",        "description": "Security key algorithm", "index": 8, "_javaField_": "algorithm" },
        "publicData": { "type": "string", "format": "base64url", "description": "Public key data, present in case of key pair", "index": 9, "_javaField_": "publicData" },
        "status":    { "$ref": "ObjectStatus.json",             "description": "In case of key change, current key is ACTIVE, new key is INIT", "index": 10, "_javaField_": "status" },
        "used":      { "type": "integer", "format": "int64",    "description": "Key usage counter", "index": 11, "_javaField_": "used" },
        "failed":    { "type": "integer", "format": "int64",    "description": "Key usage failure counter", "index": 12, "_javaField_": "failed" },
        "version":   { "type": "integer", "format": "int64",    "description": "Key version, could be used for key replenishment control", "index": 13, "_javaField_": "version" },
        "variant":   { "type": "string",                       "description": "Key variant, HSM dependent", "index": 14, "_javaField_": "variant" },
        "exportData": { "type": "string", "format": "base64url", "description": "Export key data, present if available", "index": 15, "_javaField_": "exportData" },
        "block":     { "type": "string",                       "description": "Key block, HSM dependent or TR-31", "index": 16, "_javaField_": "block" }
    },
    "required": ["data"],
    "cases": {
        "Key type and value": ["type", "data"]
    }
}

 */
