/*
 * Carries the outcome of a key pair generation request, a Result and a SecurityKey, and converts
 * it to and from CBOR under keys 1 and 2 and JSON under the names result and keyPair. Constructors
 * and mergeFrom share fromCborObject and fromJsonInput, which assign only the members present in
 * the input and hand decoding of each member to that member type's from method. Unknown JSON names
 * go into additionalProperties and are written back; an unknown CBOR index throws CborException.
 * validate requires both members. The schema's validate list names keyPair, while its required
 * list names only result.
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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.basic.SecurityKey;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <h2>GenerateSecKeyPairResult</h2>
 * <table><caption></caption>
 * <tr> <td>Index</td> <td>Property</td> <td>Type</td>
 *   <td>Description or type title</td></tr>
 * <tr> <td>1</td> <td><i>result</i></td> <td>{@link Result}</td>
 *   <td>Request processing result code</td></tr>
 * <tr> <td>2</td> <td><i>keyPair</i></td> <td>{@link SecurityKey}</td>
 *   <td>Key pair, publicData is PKCS#8 DER, private key under LMK, HSM format</td></tr>
 * </table>
 */
public class GenerateSecKeyPairResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage,
    HasValidate, IResult {

    /**
     * Unrecognized JSON members in arrival order. They are filled only by fromJsonInput or
     * setAdditionalProperty, written back by the JSON appendTo, and counted in equals and
     * hashCode.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    /**
     * 1. {@link Result}
     */
    private Result result;
    /**
     * 2. Key pair, publicData is PKCS#8 DER, private key under LMK, HSM format
     */
    private SecurityKey keyPair;

    public GenerateSecKeyPairResult(final CborObject source) {
        fromCborObject(source);
    }

    public GenerateSecKeyPairResult() {
    }

    public GenerateSecKeyPairResult(final JsonAny source) {
        fromJsonInput(source);
    }

    /**
   * Constructor initializing properties from the provided parameters.
   */
    public GenerateSecKeyPairResult(final Result result) {
        // keyPair stays null here, so the instance serializes but fails validate until setKeyPair
        // is called.
        this.result = result;
    }

    /**
   * Constructor initializing properties from the provided parameters.
   */
    public GenerateSecKeyPairResult(final Result result, final SecurityKey keyPair) {
        this.result = result;
        // The SecurityKey is stored by reference, so later changes made to it through the caller's
        // reference show up here.
        this.keyPair = keyPair;
    }

    public static GenerateSecKeyPairResult from(final CborValue source) {
        // Always returns a new instance; unlike from(JsonAny), it has no null branch.
        return new GenerateSecKeyPairResult(source.asObject());
    }

    public static GenerateSecKeyPairResult from(final JsonAny source) {
        // JSON null maps to a null reference instead of an empty instance.
        return source.isNull() ? null : new GenerateSecKeyPairResult(source);
    }

    private void fromCborObject(final CborObject source) {
        // Each key, read as an int, selects a member, and absent members keep their current
        // values. Any index other than 1 or 2 throws, even if earlier members were already set.
        for (final CborPair property : source) {
            final int index = property.getKey().asInt();
            final CborValue value = property.getValue();
            switch (index) {
                case 1:
                    this.result = Result.from(value);
                    continue;
                case 2:
                    // The nested value is parsed by SecurityKey.from, not here.
                    this.keyPair = SecurityKey.from(value);
                    continue;
                default:
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    private void fromJsonInput(final JsonAny source) {
        // Members are visited in input order with case-sensitive names. A repeated name keeps its
        // last value, and any other name is stored whole via readAny.
        final Iterator<JsonEntry> members = source.readObject();
        while (members.hasNext()) {
            final JsonEntry member = members.next();
            final String key = member.getKey();
            final JsonAny value = member.getValue();
            switch (key) {
                case "result":
                    this.result = Result.from(value);
                    continue;
                case "keyPair":
                    this.keyPair = SecurityKey.from(value);
                    continue;
                default:
                    this.setAdditionalProperty(key, value.readAny());
            }
        }
    }

    public static String getJsonSchema() {
        // Schema text for the class. result and keyPair carry indexes 1 and 2, the same numbers
        // used as CBOR keys, and only result is listed as required.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/hce/GenerateSecKeyPairResult.json\"," + "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
                + "\"title\":\"GenerateSecKeyPairResult\",\"description\":\"Result of key pair generation\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
                + "\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"]," + "\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,"
                + "\"_javaField_\":\"result\"},\"keyPair\":{\"$ref\":\"../../../basic/SecurityKey.json\",\"description\":\"Key pair, publicData is PKCS#8 DER, private key under LMK, HSM format\",\"index\":2,"
                + "\"_javaField_\":\"keyPair\"}},\"required\":[\"result\"],\"validate\":[\"keyPair\"]}";
    }

    @Override
    public CborOutput appendTo(final CborOutput output) {
        // Opens a map with no count and ends it with addBreak, writing key 1 and then key 2 only
        // for members that are not null.
        output.addMap();
        if (this.result != null) {
            output.add(1L).add(this.result);
        }
        if (this.keyPair != null) {
            output.add(2L).add(this.keyPair);
        }
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(final JsonOutput output) {
        output.addObjectOpen();
        // Known members come first, then additional properties in insertion order; null members
        // are left out rather than written as null.
        if (this.result != null) {
            output.add("result", this.result);
        }
        if (this.keyPair != null) {
            output.add("keyPair", this.keyPair);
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
        if (!(obj instanceof GenerateSecKeyPairResult)) {
            return false;
        }
        final GenerateSecKeyPairResult another = (GenerateSecKeyPairResult) obj;
        // Compares result, keyPair and additionalProperties with null-safe equals, matching the
        // three values that hashCode combines.
        return ((this.result == another.result) || ((this.result != null) && this.result.equals(another.result)))
                && ((this.keyPair == another.keyPair) || ((this.keyPair != null) && this.keyPair.equals(another.keyPair)))
                && ((this.additionalProperties == another.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(another.additionalProperties)));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map; edits made through it alter the output and equality.
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(final String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * 2. Key pair, publicData is PKCS#8 DER, private key under LMK, HSM format
     */
    public SecurityKey getKeyPair() {
        return this.keyPair;
    }

    /**
     * 1. {@link Result}
     */
    @Override
    public Result getResult() {
        return this.result;
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Hashes the same three values as equals, using 0 for a null one, and combines them with
        // the multiplier 31.
        h = h * 31 + ((this.result == null) ? 0 : this.result.hashCode());
        h = h * 31 + ((this.keyPair == null) ? 0 : this.keyPair.hashCode());
        h = h * 31 + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        return h;
    }

    @Override
    public void mergeFrom(final CborObject source) {
        // Only members present in source are overwritten; a failing index leaves the earlier
        // members already applied.
        this.fromCborObject(source);
    }

    @Override
    public void mergeFrom(final JsonAny source) {
        // Members present in source are overwritten; unknown names are added to, or replace
        // entries in, additionalProperties.
        this.fromJsonInput(source);
    }

    public GenerateSecKeyPairResult setAdditionalProperty(final String name, final JsonAny value) {
        // put replaces any earlier value under the same name, and that name keeps its original
        // position in the order.
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * 2. Key pair, publicData is PKCS#8 DER, private key under LMK, HSM format
     */
    public GenerateSecKeyPairResult setKeyPair(final SecurityKey keyPair) {
        this.keyPair = keyPair;
        return this;
    }

    /**
     * 1. {@link Result}
     */
    @Override
    public GenerateSecKeyPairResult setResult(final Result result) {
        this.result = result;
        return this;
    }

    @Override
    public String toString() {
        return this.toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(final StringBuilder buffer) {
        // Each set member is followed by a comma in buffer.
        buffer.append("{ ");
        if (this.result != null) {
            buffer.append("\"result\": ");
            this.result.toString(buffer).append(',');
        }
        if (this.keyPair != null) {
            buffer.append("\"keyPair\": ");
            this.keyPair.toString(buffer).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            final JsonOutput output = new JsonOutput(buffer);
            // The additional members are written by a JsonOutput over the same buffer, inside a
            // "_More" object.
            buffer.append("\"_More\": { ");
            for (final String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
            buffer.append(" },");
        }
        // Turns the final comma into a space. With nothing set, it turns the space after "{" into
        // a space instead, so an empty instance prints "{ }".
        buffer.setCharAt(buffer.length() - 1, ' ');
        buffer.append('}');
        return buffer;
    }

    @Override
    public void validate() throws ValidationException {
        // result is checked first, so an instance missing both members reports result. keyPair is
        // then required and checked by its own validate.
        if (this.result == null) {
            throw new PropertyMissingException("result");
        }
        this.result.validate();
        if (this.keyPair == null) {
            throw new PropertyMissingException("keyPair");
        }
        this.keyPair.validate();
    }
}
