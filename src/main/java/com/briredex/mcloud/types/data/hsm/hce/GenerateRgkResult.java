/*
 * Carries the outcome of an RGK generation request, a Result and six optional byte arrays, and
 * converts it to and from CBOR and JSON. Constructors and mergeFrom both go through fromCborObject
 * or fromJsonInput, which assign only the members present in the input, so a merge overwrites
 * those fields and leaves the others untouched. The two appendTo methods write non-null fields in
 * index order 1 to 7: CBOR under integer keys, and JSON under names with byte arrays as base64
 * text. Unknown JSON names are kept in additionalProperties and written back; an unknown CBOR
 * index aborts with CborException. validate demands only result.
 */
package com.briredex.mcloud.types.data.hsm.hce;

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
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <h2>GenerateRgkResult</h2>
 * <table><caption></caption>
 * <tr> <td>Index</td> <td>Property</td> <td>Type</td>
 *   <td>Description or type title</td></tr>
 * <tr> <td>1</td> <td><i>result</i></td> <td>{@link Result}</td>
 *   <td>Request processing result code</td></tr>
 * <tr> <td>2</td> <td><i>wrapped</i></td> <td>bin</td>
 *   <td>RGK under public key</td></tr>
 * <tr> <td>3</td> <td><i>underLmk</i></td> <td>bin</td>
 *   <td>RGK under LMK</td></tr>
 * <tr> <td>4</td> <td><i>underDsk</i></td> <td>bin</td>
 *   <td>RGK under DSK</td></tr>
 * <tr> <td>5</td> <td><i>iv</i></td> <td>bin</td> <td>Encrypted data IV</td></tr>
 * <tr> <td>6</td> <td><i>data</i></td> <td>bin</td> <td>Encrypted data</td></tr>
 * <tr> <td>7</td> <td><i>epb</i></td> <td>bin</td> <td>Encrypted pin block</td></tr>
 * </table>
 */
public class GenerateRgkResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage,
    HasValidate, IResult {

    /**
     * JSON members whose names match no field, kept in arrival order by the LinkedHashMap. The
     * JSON appendTo writes them back after the known fields, and toString shows them under
     * "_More". A repeated unknown name keeps only its last value. CBOR reading never adds to this
     * map, and it takes part in equals and hashCode.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    /**
     * 7. Encrypted pin block
     */
    private byte[] epb;

    /**
     * 6. Encrypted data
     */
    private byte[] data;

    /**
     * 5. Encrypted data IV
     */
    private byte[] iv;

    /**
     * 1. {@link Result}
     */
    private Result result;
    /**
     * 2. RGK under public key
     */
    private byte[] wrapped;

    /**
     * 3. RGK under LMK
     */
    private byte[] underLmk;

    /**
     * 4. RGK under DSK
     */
    private byte[] underDsk;

    /**
     * Decodes a CBOR map whose keys are the member indexes 1 to 7; any other key makes
     * fromCborObject throw CborException.
     */
    public GenerateRgkResult(final CborObject source) {
        fromCborObject(source);
    }

    public GenerateRgkResult() {
    }

    /**
     * Reads a JSON object; JSON null is turned into a null reference only by from(JsonAny), not by
     * this constructor.
     */
    public GenerateRgkResult(final JsonAny source) {
        fromJsonInput(source);
    }

    /**
   * Constructor initializing properties from the provided parameters.
   */
    public GenerateRgkResult(final Result result) {
        // Leaves all six byte fields null, so serialization writes only result, which is also all
        // that validate needs.
        this.result = result;
    }

    /**
   * Constructor initializing properties from the provided parameters.
   */
    public GenerateRgkResult(final Result result, final byte[] wrapped, final byte[] underLmk, final byte[] underDsk,
            final byte[] iv, final byte[] data, final byte[] epb) {
        // The arrays are stored as given, not copied, so later changes the caller makes to them
        // show up in this object's output, equals and hashCode.
        this.result = result;
        this.wrapped = wrapped;
        this.underLmk = underLmk;
        this.underDsk = underDsk;
        this.iv = iv;
        this.data = data;
        this.epb = epb;
    }

    public static GenerateRgkResult from(final CborValue source) {
        // Always builds a new instance from source.asObject(); there is no null branch as in
        // from(JsonAny).
        return new GenerateRgkResult(source.asObject());
    }

    public static GenerateRgkResult from(final JsonAny source) {
        // A JSON null gives a null reference rather than an empty instance, so callers must check
        // the return value.
        return source.isNull() ? null : new GenerateRgkResult(source);
    }

    private void fromCborObject(final CborObject source) {
        // Each pair's key is read as an int and picks the field, and continue moves on to the next
        // pair. Fields whose index is absent keep their current value; for example, a map {1: r,
        // 5: b} sets only result and iv.
        for (final CborPair property : source) {
            final int index = property.getKey().asInt();
            final CborValue value = property.getValue();
            switch (index) {
                case 1:
                    this.result = Result.from(value);
                    continue;
                case 2:
                    this.wrapped = value.asBytes();
                    continue;
                case 3:
                    this.underLmk = value.asBytes();
                    continue;
                case 4:
                    this.underDsk = value.asBytes();
                    continue;
                case 5:
                    this.iv = value.asBytes();
                    continue;
                case 6:
                    this.data = value.asBytes();
                    continue;
                case 7:
                    this.epb = value.asBytes();
                    continue;
                default:
                    // An unknown index such as 8 stops decoding with "Unexpected member index: 8".
                    // Fields assigned from earlier pairs stay set, so a failed mergeFrom can leave
                    // the object partly updated.
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    private void fromJsonInput(final JsonAny source) {
        // Walks the object's members in input order, matching names case-sensitively. Byte fields
        // arrive as strings and are decoded by JsonSource.decode64, and a repeated name takes the
        // last value.
        final Iterator<JsonEntry> members = source.readObject();
        while (members.hasNext()) {
            final JsonEntry member = members.next();
            final String key = member.getKey();
            final JsonAny value = member.getValue();
            switch (key) {
                case "result":
                    this.result = Result.from(value);
                    continue;
                case "wrapped":
                    this.wrapped = JsonSource.decode64(value.readString());
                    continue;
                case "underLmk":
                    this.underLmk = JsonSource.decode64(value.readString());
                    continue;
                case "underDsk":
                    this.underDsk = JsonSource.decode64(value.readString());
                    continue;
                case "iv":
                    this.iv = JsonSource.decode64(value.readString());
                    continue;
                case "data":
                    this.data = JsonSource.decode64(value.readString());
                    continue;
                case "epb":
                    this.epb = JsonSource.decode64(value.readString());
                    continue;
                default:
                    // Any other name, for example "extra", is read in full with readAny and
                    // stored, so it survives a read-and-write round trip through the JSON
                    // appendTo.
                    this.setAdditionalProperty(key, value.readAny());
            }
        }
    }

    public static String getJsonSchema() {
        // Schema text for the class. It gives each property the same index that is used as its
        // CBOR key, marks the byte fields as base64url strings, and lists only result as required.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/hce/GenerateRgkResult.json\","
                + "\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GenerateRgkResult\",\"description\":\"Result of RGK generation\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"wrapped\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"RGK under public key\",\"index\":2,\"_javaField_\":\"wrapped\"},\"underLmk\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"RGK under LMK\",\"index\":3,\"_javaField_\":\"underLmk\"},\"underDsk\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"RGK under DSK\",\"index\":4,\"_javaField_\":\"underDsk\"},\"iv\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Encrypted data IV\",\"index\":5,\"_javaField_\":\"iv\"},\"data\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Encrypted data\",\"index\":6,\"_javaField_\":\"data\"},\"epb\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Encrypted pin block\",\"index\":7,\"_javaField_\":\"epb\"}},\"required\":[\"result\"]}";
    }

    @Override
    public CborOutput appendTo(final CborOutput output) {
        // The map is opened without a count and closed by addBreak, so the number of non-null
        // fields need not be known before writing.
        output.addMap();
        if (this.result != null) {
            // Keys are written as the longs 1L to 7L and read back by fromCborObject with asInt,
            // so these numbers must stay in step with the switch cases there.
            output.add(1L).add(this.result);
        }
        if (this.wrapped != null) {
            output.add(2L).add(this.wrapped);
        }
        if (this.underLmk != null) {
            output.add(3L).add(this.underLmk);
        }
        if (this.underDsk != null) {
            output.add(4L).add(this.underDsk);
        }
        if (this.iv != null) {
            output.add(5L).add(this.iv);
        }
        if (this.data != null) {
            output.add(6L).add(this.data);
        }
        if (this.epb != null) {
            output.add(7L).add(this.epb);
        }
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(final JsonOutput output) {
        // Writes known fields in index order, then every additional property in insertion order;
        // null fields are left out rather than written as JSON null.
        output.addObjectOpen();
        if (this.result != null) {
            output.add("result", this.result);
        }
        if (this.wrapped != null) {
            output.addBase64("wrapped", this.wrapped, true);
        }
        if (this.underLmk != null) {
            output.addBase64("underLmk", this.underLmk, true);
        }
        if (this.underDsk != null) {
            output.addBase64("underDsk", this.underDsk, true);
        }
        if (this.iv != null) {
            output.addBase64("iv", this.iv, true);
        }
        if (this.data != null) {
            output.addBase64("data", this.data, true);
        }
        if (this.epb != null) {
            output.addBase64("epb", this.epb, true);
        }
        if (!additionalProperties.isEmpty()) {
            for (final String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(final java.lang.Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GenerateRgkResult)) {
            return false;
        }
        final GenerateRgkResult another = (GenerateRgkResult) obj;
        // Byte arrays are compared by content through Arrays.equals, which also treats two nulls
        // as equal. Instances built from the same input therefore compare equal even when they
        // hold distinct arrays.
        return ((this.result == another.result) || ((this.result != null) && this.result.equals(another.result)))
                && Arrays.equals(this.data, another.data) && Arrays.equals(this.epb, another.epb)
                && Arrays.equals(this.underDsk, another.underDsk)
                && ((this.additionalProperties == another.additionalProperties) || ((this.additionalProperties != null)
                        && this.additionalProperties.equals(another.additionalProperties)))
                && Arrays.equals(this.wrapped, another.wrapped) && Arrays.equals(this.underLmk, another.underLmk)
                && Arrays.equals(this.iv, another.iv);
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, not a copy; entries added or removed through it change the JSON
        // output, toString, equals and hashCode.
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(final String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * 6. Encrypted data
     */
    public byte[] getData() {
        // Returns the stored array itself; changing its bytes changes this object's serialized
        // form and its hash.
        return this.data;
    }

    /**
     * 7. Encrypted pin block
     */
    public byte[] getEpb() {
        return this.epb;
    }

    /**
     * 5. Encrypted data IV
     */
    public byte[] getIv() {
        return this.iv;
    }

    /**
     * 1. {@link Result}
     */
    @Override
    public Result getResult() {
        return this.result;
    }

    /**
     * 4. RGK under DSK
     */
    public byte[] getUnderDsk() {
        return this.underDsk;
    }

    /**
     * 3. RGK under LMK
     */
    public byte[] getUnderLmk() {
        return this.underLmk;
    }

    /**
     * 2. RGK under public key
     */
    public byte[] getWrapped() {
        return this.wrapped;
    }

    @Override
    public int hashCode() {
        // Combines the same eight values that equals compares, using Arrays.hashCode for
        // content-based array hashes (0 for null), so equal instances get equal hashes.
        int h = 1;
        h = h * 31 + ((this.result == null) ? 0 : this.result.hashCode());
        h = h * 31 + Arrays.hashCode(this.data);
        h = h * 31 + Arrays.hashCode(this.epb);
        h = h * 31 + Arrays.hashCode(this.underDsk);
        h = h * 31 + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        h = h * 31 + Arrays.hashCode(this.wrapped);
        h = h * 31 + Arrays.hashCode(this.underLmk);
        h = h * 31 + Arrays.hashCode(this.iv);
        return h;
    }

    @Override
    public void mergeFrom(final CborObject source) {
        // Overwrites only the fields present in source and leaves the rest as they are.
        this.fromCborObject(source);
    }

    @Override
    public void mergeFrom(final JsonAny source) {
        // Known fields present in source are overwritten; unknown names are added to
        // additionalProperties, replacing any existing entry of the same name.
        this.fromJsonInput(source);
    }

    public GenerateRgkResult setAdditionalProperty(final String name, final JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * 6. Encrypted data
     */
    public GenerateRgkResult setData(final byte[] data) {
        this.data = data;
        return this;
    }

    /**
     * 7. Encrypted pin block
     */
    public GenerateRgkResult setEpb(final byte[] epb) {
        this.epb = epb;
        return this;
    }

    /**
     * 5. Encrypted data IV
     */
    public GenerateRgkResult setIv(final byte[] iv) {
        this.iv = iv;
        return this;
    }

    /**
     * 1. {@link Result}
     */
    @Override
    public GenerateRgkResult setResult(final Result result) {
        this.result = result;
        return this;
    }

    /**
     * 4. RGK under DSK
     */
    public GenerateRgkResult setUnderDsk(final byte[] underDsk) {
        this.underDsk = underDsk;
        return this;
    }

    /**
     * 3. RGK under LMK
     */
    public GenerateRgkResult setUnderLmk(final byte[] underLmk) {
        this.underLmk = underLmk;
        return this;
    }

    /**
     * 2. RGK under public key
     */
    public GenerateRgkResult setWrapped(final byte[] wrapped) {
        this.wrapped = wrapped;
        return this;
    }

    @Override
    public String toString() {
        return this.toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(final StringBuilder buffer) {
        // Builds JSON-like text in buffer, with each set field ending in a comma.
        buffer.append("{ ");
        if (this.result != null) {
            buffer.append("\"result\": ");
            this.result.toString(buffer).append(',');
        }
        if (this.wrapped != null) {
            buffer.append("\"wrapped\": \"");
            JsonOutput.base64url(buffer, this.wrapped).append("\",");
        }
        if (this.underLmk != null) {
            buffer.append("\"underLmk\": \"");
            JsonOutput.base64url(buffer, this.underLmk).append("\",");
        }
        if (this.underDsk != null) {
            buffer.append("\"underDsk\": \"");
            JsonOutput.base64url(buffer, this.underDsk).append("\",");
        }
        if (this.iv != null) {
            buffer.append("\"iv\": \"");
            JsonOutput.base64url(buffer, this.iv).append("\",");
        }
        if (this.data != null) {
            buffer.append("\"data\": \"");
            JsonOutput.base64url(buffer, this.data).append("\",");
        }
        if (this.epb != null) {
            buffer.append("\"epb\": \"");
            JsonOutput.base64url(buffer, this.epb).append("\",");
        }
        if (!additionalProperties.isEmpty()) {
            // The JsonOutput writes the additional members into the same buffer, nested under a
            // "_More" key.
            final JsonOutput output = new JsonOutput(buffer);
            buffer.append("\"_More\": { ");
            for (final String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
            buffer.append(" },");
        }
        // Replaces the last character, which is the trailing comma of the last field, with a
        // space. With no field set it hits the space after "{", so the text comes out as "{ }".
        buffer.setCharAt(buffer.length() - 1, ' ');
        buffer.append('}');
        return buffer;
    }

    @Override
    public void validate() throws ValidationException {
        // Only result is required, and it is then checked by its own validate; the byte fields may
        // all be null.
        if (this.result == null) {
            throw new PropertyMissingException("result");
        }
        this.result.validate();
    }
}
