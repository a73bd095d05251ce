/*
 * Holds the input for one request as two byte arrays and a SecurityKey, and moves it between CBOR,
 * where members are keyed by the integers 1 to 3, and JSON, where they are keyed by name and the
 * byte arrays travel as base64 text. The CBOR and JSON constructors, the static from factories and
 * both mergeFrom methods all go through the same two private readers, which overwrite only the
 * members present in the input. Unknown JSON members are kept in additionalProperties and written
 * back out, while an unknown CBOR index is rejected. validate requires only appIek, matching the
 * schema's required list.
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
import com.briredex.mcloud.types.basic.SecurityKey;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The CBOR indexes and JSON names used by the readers and writers below are the same as the index
 * and property entries in the schema string returned by getJsonSchema, so a change to one side has
 * to be made on the other as well.
 */
public class GenerateTsk implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    //Do not change/remove indexes or fields! Keep backward compatibility!

    /**
     * Organisation (e.g: bank) network key (private RSA by default) under LMK, HSM format
     * json: networkKey
     */
    private byte[] networkKey;

    /**
     * IEK encrypted with network public key by app
     * json: appIek
     */
    private byte[] appIek;

    /**
     * Organisation (e.g: bank) app type key (security key format)
     * json: appKey
     */
    private SecurityKey appKey;

    /**
     * Filled only by the JSON reader or by setAdditionalProperty; LinkedHashMap keeps
     * first-insertion order, so unknown members are written back in the order they were read. The
     * CBOR writer never emits these entries, so they are lost in a CBOR round trip.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public GenerateTsk() {}

    public GenerateTsk(CborObject cbor) {
        fromCborObject(cbor);
    }

    public GenerateTsk(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Members not passed stay null and are left out of both encodings; the two-array and
     * key-plus-array constructors below match the two cases the schema lists, each paired with the
     * required appIek.
     */
    public GenerateTsk(byte[] networkKey, byte[] appIek, SecurityKey appKey) {
        this.networkKey = networkKey;
        this.appIek = appIek;
        this.appKey = appKey;
    }

    public GenerateTsk(SecurityKey appKey, byte[] appIek) {
        this.appKey = appKey;
        this.appIek = appIek;
    }

    public GenerateTsk(byte[] appIek) {
        this.appIek = appIek;
    }

    public GenerateTsk(byte[] networkKey, byte[] appIek) {
        this.networkKey = networkKey;
        this.appIek = appIek;
    }

    /**
     * Unlike the JSON factory there is no null check here; the value goes straight to the CBOR
     * reader.
     */
    public static GenerateTsk from(CborValue value) {
        return new GenerateTsk(value.asObject());
    }

    /**
     * A JSON null yields a null reference rather than an empty instance, so callers must check the
     * result.
     */
    public static GenerateTsk from(JsonAny json) {
        if (json.isNull())
            return null;
        else
            return new GenerateTsk(json);
    }

    /**
     * Each pair's key is read as an int and selects the member. A repeated index overwrites the
     * earlier value, so a map holding 2: h'01' then 2: h'02' leaves appIek as the single byte
     * 0x02. An index outside 1 to 3 throws CborException, and members assigned from earlier pairs
     * stay set on this object.
     */
    private void fromCborObject(CborObject cbor) {
        for (Iterator<?> it = cbor.iterator(); it.hasNext(); ) {
            CborPair pair = (CborPair) it.next();
            int index = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (index) {
                case 1:
                    this.networkKey = value.asBytes();
                    break;
                case 2:
                    this.appIek = value.asBytes();
                    break;
                case 3:
                    this.appKey = SecurityKey.from(value);
                    break;
                default:
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Byte members arrive as strings and are base64 decoded by JsonSource.decode64; appKey is
     * parsed by SecurityKey.from. Any other name goes into additionalProperties, where a repeated
     * name replaces the value but keeps its first position.
     */
    private void fromJsonInput(JsonAny json) {
        JsonEntry entry;
        String name;
        for (Iterator<JsonEntry> it = json.readObject(); it.hasNext(); ) {
            entry = it.next();
            name = entry.getKey();
            JsonAny value = entry.getValue();
            switch (name) {
                case "networkKey":
                    this.networkKey = JsonSource.decode64(value.readString());
                    break;
                case "appIek":
                    this.appIek = JsonSource.decode64(value.readString());
                    break;
                case "appKey":
                    this.appKey = SecurityKey.from(value);
                    break;
                default:
                    setAdditionalProperty(name, value.readAny());
                    break;
            }
        }
    }

    /**
     * The index values 1, 2 and 3 in this string are the keys used by fromCborObject and the CBOR
     * appendTo, and its required list holds only appIek, the same rule validate applies.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/hsm/hce/GenerateTsk.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GenerateTsk\",\"description\":\"Generate TSK for the new client session\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"networkKey\":{\"description\":\"Organisation (e.g: bank) network key (private RSA by default) under LMK, HSM format\",\"type\":\"string\",\"format\":\"base64url\",\"index\":1,\"_javaField_\":\"networkKey\"},\"appIek\":{\"description\":\"IEK encrypted with network public key by app\",\"type\":\"string\",\"format\":\"base64url\",\"index\":2,\"_javaField_\":\"appIek\"},\"appKey\":{\"description\":\"Organisation (e.g: bank) app type key (security key format)\",\"$ref\":\"../../../basic/SecurityKey.json\",\"index\":3,\"_javaField_\":\"appKey\"}},\"required\":[\"appIek\"],\"cases\":{\"key value and data\":[\"networkKey\",\"appIek\"],\"security key and data\":[\"appKey\",\"appIek\"]}}";
    }

    @Override
    public CborOutput appendTo(CborOutput cbor) {
        // Opens the map that addBreak closes below; only non-null members get a key/value pair, so
        // an instance with nothing set encodes as an empty map.
        cbor.addMap();
        if (this.networkKey != null)
            cbor.add(1l).add(this.networkKey);
        if (this.appIek != null)
            cbor.add(2l).add(this.appIek);
        if (this.appKey != null)
            cbor.add(3l).add(this.appKey);
        cbor.addBreak();
        return cbor;
    }

    @Override
    public JsonOutput appendTo(JsonOutput json) {
        // Known members come first in fixed order, then additional properties in map order; null
        // members are skipped rather than written as JSON null.
        json.addObjectOpen();
        if (this.networkKey != null)
            json.addBase64("networkKey", this.networkKey, true);
        if (this.appIek != null)
            json.addBase64("appIek", this.appIek, true);
        if (this.appKey != null)
            json.add("appKey", this.appKey);
        if (!this.additionalProperties.isEmpty())
            for (String name : this.additionalProperties.keySet())
                json.add(name, this.additionalProperties.get(name));
        json.addObjectClose();
        return json;
    }

    /**
     * Byte arrays are compared by content through Arrays.equals, and additionalProperties takes
     * part, so two objects with equal keys but different unknown JSON members are not equal.
     * hashCode combines the same four members and has to change together with this method.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof GenerateTsk)) {
            return false;
        } else {
            GenerateTsk other = (GenerateTsk) obj;
            return Arrays.equals(this.appIek, other.appIek) && (
                    this.appKey == other.appKey ||
                            this.appKey != null && this.appKey.equals(other.appKey)
            ) && (
                    this.additionalProperties == other.additionalProperties ||
                            this.additionalProperties != null && this.additionalProperties.equals(other.additionalProperties)
            ) && Arrays.equals(this.networkKey, other.networkKey);
        }
    }

    /**
     * Returns the live map rather than a copy, so the caller's changes show up in output, equality
     * and hashing.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * Returns the stored array itself; writing into it changes this object.
     */
    public byte[] getAppIek() {
        return this.appIek;
    }

    public SecurityKey getAppKey() {
        return this.appKey;
    }

    public byte[] getNetworkKey() {
        return this.networkKey;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(this.appIek);
        result = prime * result + (this.appKey == null ? 0 : this.appKey.hashCode());
        result = prime * result + (this.additionalProperties == null ? 0 : this.additionalProperties.hashCode());
        result = prime * result + Arrays.hashCode(this.networkKey);
        return result;
    }

    /**
     * Merging overwrites only members present in the input and leaves the rest untouched; the CBOR
     * form still throws on an unknown index.
     */
    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    public GenerateTsk setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public GenerateTsk setAppIek(byte[] appIek) {
        this.appIek = appIek;
        return this;
    }

    public GenerateTsk setAppKey(SecurityKey appKey) {
        this.appKey = appKey;
        return this;
    }

    public GenerateTsk setNetworkKey(byte[] networkKey) {
        this.networkKey = networkKey;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Every written member ends with a comma, and the setCharAt below turns the final character
     * into a space before the closing brace. With only appIek set, the builder holds { "appIek":
     * "x", and becomes { "appIek": "x" }, where x is the base64url text. With nothing set, the
     * final character is the space after the opening brace, giving { }.
     */
    @Override
    public StringBuilder toString(StringBuilder buf) {
        buf.append("{ ");
        if (this.networkKey != null) {
            buf.append("\"networkKey\": \"");
            JsonOutput.base64url(buf, this.networkKey).append("\",");
        }
        if (this.appIek != null) {
            buf.append("\"appIek\": \"");
            JsonOutput.base64url(buf, this.appIek).append("\",");
        }
        if (this.appKey != null) {
            buf.append("\"appKey\": ");
            this.appKey.toString(buf).append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            // Unknown members are nested under a "_More" object and written through a JsonOutput
            // built on the same builder.
            JsonOutput json = new JsonOutput(buf);
            buf.append("\"_More\": { ");
            for (String name : this.additionalProperties.keySet())
                json.add(name, this.additionalProperties.get(name));
            buf.append(" },");
        }
        buf.setCharAt(buf.length() - 1, ' ');
        buf.append('}');
        return buf;
    }

    /**
     * Only appIek is checked; neither networkKey nor appKey is required, so an instance with
     * neither still passes.
     */
    @Override
    public void validate() throws ValidationException {
        if (this.appIek == null)
            throw new PropertyMissingException("appIek");
    }
}
