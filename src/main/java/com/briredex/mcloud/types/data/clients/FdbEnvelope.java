/*
 * Holds one stored client entity: plain or encrypted payload bytes, a parent reference, locator
 * ids, key version, IV, compressor, length and variant. It reads itself from a CBOR map keyed by
 * integer indexes 1 to 10, or from a JSON object keyed by field name. It writes itself back to
 * either form, leaving out null fields and empty locator lists. JSON input keeps unknown keys in
 * additionalProperties, which go back out to JSON and toString but not to CBOR, while an unknown
 * CBOR index throws. Decoding adds to current state, so merging into a filled envelope replaces
 * scalars but appends locators.
 */
package com.briredex.mcloud.types.data.clients;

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
import com.briredex.mcloud.types.basic.Compressor;
import com.briredex.mcloud.types.basic.LocatorId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client entity envelope for Foundation DB (to handle refs, encryption, etc.)
 */
public class FdbEnvelope implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    /**
     * Client entity format
     */
    private Integer              format;
    /**
     * Client entity data
     */
    private byte []              data;
    /**
     * Parent entity ref
     */
    private byte []              parent;
    /**
     * Entity locators (for version independent delete)
     */
    private List<LocatorId>      locators              = new ArrayList<LocatorId>();
    /**
     * version of IKM used
     */
    private Integer              ikmVersion;
    /**
     * IV for encrypted data
     */
    private byte []              iv;
    /**
     * Client entity data encrypted
     */
    private byte []              encData;
    /**
     * Compressor used before encryption/store
     */
    private Compressor           compressor;
    /**
     * Client entity data length, filled by compressor if needed
     */
    private Integer              length;
    /**
     * Encoding/encryption variant
     */
    private Integer              variant;

    /**
     * JSON keys that match no known field, kept in arrival order by the LinkedHashMap so JSON
     * output repeats them in the order read; appendTo(CborOutput) never writes them, so they are
     * lost on a CBOR round trip.
     */
    private Map<String, JsonAny> additionalProperties  = new LinkedHashMap<String, JsonAny>();

    /**
     * Leaves every scalar null, with locators and additionalProperties as empty mutable
     * collections ready for setters or a later mergeFrom.
     */
    public FdbEnvelope() {
    }

    /**
     * Fills the fields through fromCborObject; an unknown member index throws CborException
     * partway through.
     */
    public FdbEnvelope(CborObject object) {
        fromCborObject(object);
    }

    /**
     * Fills the fields through fromJsonInput; unlike from(JsonAny) there is no JSON null check
     * here.
     */
    public FdbEnvelope(JsonAny any) {
        fromJsonInput(any);
    }

    /**
     * Stores each argument as given, including the caller's locators list itself, so later changes
     * to that list show up here; additionalProperties stays empty. Decoding into this object later
     * calls add on locators, so that list must then be non-null and mutable.
     */
    public FdbEnvelope(Integer format, byte [] data, byte [] parent, List<LocatorId> locators, Integer ikmVersion, byte [] iv, byte [] encData, Compressor compressor, Integer length, Integer variant) {
        super();
        this.format = format;
        this.data = data;
        this.parent = parent;
        this.locators = locators;
        this.ikmVersion = ikmVersion;
        this.iv = iv;
        this.encData = encData;
        this.compressor = compressor;
        this.length = length;
        this.variant = variant;
    }

    /**
     * No null check: the value goes straight to asObject and must hold a CBOR map.
     */
    static public FdbEnvelope from(CborValue value) {
        return new FdbEnvelope(value.asObject());
    }

    /**
     * A JSON null yields null rather than an empty envelope, so an absent nested envelope stays
     * absent.
     */
    static public FdbEnvelope from(JsonAny any) {
        if (any.isNull()) {
            return null;
        }
        return new FdbEnvelope(any);
    }

    /**
     * Each key is read as an int and matched to the same index numbers listed in the JSON schema.
     * Scalar and byte fields are replaced, but locators are appended, so merging into a filled
     * envelope adds to the list: existing [a] plus key 4 holding [b, c] gives [a, b, c].
     */
    private void fromCborObject(CborObject object) {
        for (Iterator<CborPair> it = object.iterator(); it.hasNext();) {
            CborPair pair = it.next();
            int index = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (index) {
                case 1:
                    this.format = value.asInt();
                    continue;
                case 2:
                    this.data = value.asBytes();
                    continue;
                case 3:
                    this.parent = value.asBytes();
                    continue;
                case 4: {
                    // Elements are converted one at a time through LocatorId.from, so a bad
                    // element throws after earlier ones were already added.
                    Iterator<CborValue> arrayIterator = value.asArray();
                    while (arrayIterator.hasNext()) {
                        locators.add(LocatorId.from(arrayIterator.next()));
                    }
                    continue;
                }
                case 5:
                    this.ikmVersion = value.asInt();
                    continue;
                case 6:
                    this.iv = value.asBytes();
                    continue;
                case 7:
                    this.encData = value.asBytes();
                    continue;
                case 8:
                    this.compressor = Compressor.from(value);
                    continue;
                case 9:
                    this.length = value.asInt();
                    continue;
                case 10:
                    this.variant = value.asInt();
                    continue;
                // Fields assigned from earlier pairs keep their new values when this throws,
                // leaving the object partly updated.
                default:
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Same field handling as the CBOR path but keyed by name; byte fields arrive as strings
     * decoded by JsonSource.decode64, matching the base64url format in the schema, and unknown
     * keys are kept instead of rejected.
     */
    private void fromJsonInput(JsonAny any) {
        Iterator<JsonEntry> iModel = any.readObject();
        while (iModel.hasNext()) {
            JsonEntry entryModel = iModel.next();
            String keyModel = entryModel.getKey();
            JsonAny valueModel = entryModel.getValue();
            switch (keyModel) {
                case "format": {
                    this.format = valueModel.readInt();
                    break;
                }
                case "data": {
                    this.data = ((JsonSource.decode64(valueModel.readString())));
                    break;
                }
                case "parent": {
                    this.parent = ((JsonSource.decode64(valueModel.readString())));
                    break;
                }
                case "locators": {
                    // Appended to the current list, as in the CBOR path, so repeated or merged
                    // input accumulates locators.
                    Iterator<JsonAny> iLocatorsModelModel = valueModel.readArray();
                    while (iLocatorsModelModel.hasNext()) {
                        locators.add(LocatorId.from(iLocatorsModelModel.next()));
                    }
                    break;
                }
                case "ikmVersion": {
                    this.ikmVersion = valueModel.readInt();
                    break;
                }
                case "iv": {
                    this.iv = ((JsonSource.decode64(valueModel.readString())));
                    break;
                }
                case "encData": {
                    this.encData = ((JsonSource.decode64(valueModel.readString())));
                    break;
                }
                case "compressor": {
                    this.compressor = Compressor.from(valueModel);
                    break;
                }
                case "length": {
                    this.length = valueModel.readInt();
                    break;
                }
                case "variant": {
                    this.variant = valueModel.readInt();
                    break;
                }
                default: {
                    // A repeated unknown key overwrites its earlier value through Map.put.
                    this.setAdditionalProperty(keyModel, valueModel.readAny());
                    break;
                }
            }
        }
    }

    /**
     * Enforces nothing: every field is optional and no combination of fields is checked.
     */
    @Override
    public void validate() throws ValidationException {
    }

    /**
     * Lists each field's JSON name, type, description and CBOR index; the indexes must stay equal
     * to the case numbers in fromCborObject and the keys in appendTo(CborOutput).
     */
    static public String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/clients/FdbEnvelope.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"FdbEnvelope\",\"description\":\"Client entity envelope for Foundation DB (to handle refs, encryption, etc.)\",\"type\":\"object\",\"properties\":{\"format\":{\"type\":\"integer\",\"description\":\"Client entity format\",\"index\":1,\"_javaField_\":\"format\"},\"data\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Client entity data\",\"index\":2,\"_javaField_\":\"data\"},\"parent\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Parent entity ref\",\"index\":3,\"_javaField_\":\"parent\"},\"locators\":{\"type\":\"array\",\"items\":{\"$ref\":\"../../basic/LocatorId.json\"},\"description\":\"Entity locators (for version independent delete)\",\"index\":4,\"_javaField_\":\"locators\"},\"ikmVersion\":{\"type\":\"integer\",\"description\":\"version of IKM used\",\"index\":5,\"_javaField_\":\"ikmVersion\"},\"iv\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"IV for encrypted data\",\"index\":6,\"_javaField_\":\"iv\"},\"encData\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Client entity data encrypted\",\"index\":7,\"_javaField_\":\"encData\"},\"compressor\":{\"$ref\":\"../../basic/Compressor.json\",\"description\":\"Compressor used before encryption/store\",\"index\":8,\"_javaField_\":\"compressor\"},\"length\":{\"type\":\"integer\",\"description\":\"Client entity data length, filled by compressor if needed\",\"index\":9,\"_javaField_\":\"length\"},\"variant\":{\"type\":\"integer\",\"description\":\"Encoding/encryption variant\",\"index\":10,\"_javaField_\":\"variant\"}}}";
    }

    /**
     * Writes a map keyed by long indexes in ascending order 1 to 10, opened with addMap and closed
     * with addBreak. Null fields are left out, so decoding the result leaves them null. Example:
     * only format 3 and variant 1 set gives the pairs 1→3 and 10→1.
     */
    @Override
    public CborOutput appendTo(CborOutput output) {
        output.addMap();
        if (format != null) {
            output.add(1L).add(format.intValue());
        }
        if (data != null) {
            output.add(2L).add(data);
        }
        if (parent != null) {
            output.add(3L).add(parent);
        }
        // An empty list is left out like a null one, and decoding then leaves the default empty
        // list; null elements are skipped, so the array can be shorter than the list.
        if (locators != null && (!locators.isEmpty())) {
            output.add(4L).addArray();
            for (LocatorId entry: locators) {
                if (entry != null) {
                    output.add(entry);
                }
            }
            output.addBreak();
        }
        if (ikmVersion != null) {
            output.add(5L).add(ikmVersion.intValue());
        }
        if (iv != null) {
            output.add(6L).add(iv);
        }
        if (encData != null) {
            output.add(7L).add(encData);
        }
        if (compressor != null) {
            // Stored as the integer from ordinal(), which Compressor.from(CborValue) has to turn
            // back into the same Compressor.
            output.add(8L).add(compressor.ordinal());
        }
        if (length != null) {
            output.add(9L).add(length.intValue());
        }
        if (variant != null) {
            output.add(10L).add(variant.intValue());
        }
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        // Uses field names in declaration order, and byte arrays go through addBase64, matching
        // the decode64 reading in fromJsonInput.
        output.addObjectOpen();
        if (format != null) {
            output.add("format", format.intValue());
        }
        if (data != null) {
            output.addBase64("data", data, true);
        }
        if (parent != null) {
            output.addBase64("parent", parent, true);
        }
        if (locators != null && (!locators.isEmpty())) {
            output.addArrayOpen("locators");
            for (LocatorId entry: locators) {
                if (entry != null) {
                    output.add(entry);
                }
            }
            output.addArrayClose();
        }
        if (ikmVersion != null) {
            output.add("ikmVersion", ikmVersion.intValue());
        }
        if (iv != null) {
            output.addBase64("iv", iv, true);
        }
        if (encData != null) {
            output.addBase64("encData", encData, true);
        }
        if (compressor != null) {
            output.add("compressor", compressor);
        }
        if (length != null) {
            output.add("length", length.intValue());
        }
        if (variant != null) {
            output.add("variant", variant.intValue());
        }
        // Unknown keys kept from JSON input follow the known fields, in the order they were first
        // added.
        if (!this.additionalProperties.isEmpty()) {
            for (String name: additionalProperties.keySet()) {
                output.add(name, additionalProperties.get(name));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof FdbEnvelope) == false) {
            return false;
        }
        FdbEnvelope rhs = ((FdbEnvelope) other);
        // Compares every field, including additionalProperties; byte arrays are compared by
        // content, and each boxed or object field passes when both refer to the same object or
        // null, or when equals holds.
        return Arrays.equals(parent, rhs.parent)
                && ((this.locators == rhs.locators) || ((this.locators != null) && this.locators.equals(rhs.locators)))
                && Arrays.equals(data, rhs.data)
                && ((this.format == rhs.format) || ((this.format != null) && this.format.equals(rhs.format)))
                && ((this.length == rhs.length) || ((this.length != null) && this.length.equals(rhs.length)))
                && ((this.variant == rhs.variant) || ((this.variant != null) && this.variant.equals(rhs.variant)))
                && Arrays.equals(encData, rhs.encData)
                && ((this.ikmVersion == rhs.ikmVersion) || ((this.ikmVersion != null) && this.ikmVersion.equals(rhs.ikmVersion)))
                && ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties)))
                && Arrays.equals(iv, rhs.iv)
                && ((this.compressor == rhs.compressor) || ((this.compressor != null) && this.compressor.equals(rhs.compressor)));
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter output, equality and
     * hashing.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    public Compressor getCompressor() {
        return compressor;
    }

    /**
     * Returns the stored array itself, so writing into it changes this envelope; the other byte
     * getters below behave the same way.
     */
    public byte [] getData() {
        return data;
    }

    public byte [] getEncData() {
        return encData;
    }

    public Integer getFormat() {
        return format;
    }

    public Integer getIkmVersion() {
        return ikmVersion;
    }

    public byte [] getIv() {
        return iv;
    }

    public Integer getLength() {
        return length;
    }

    /**
     * Returns the live list; adding to it changes both outputs and equality.
     */
    public List<LocatorId> getLocators() {
        return locators;
    }

    public byte [] getParent() {
        return parent;
    }

    public Integer getVariant() {
        return variant;
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals with multiplier 31, hashing byte arrays by content, so
        // envelopes that are equal get equal hashes; a null field counts as 0.
        return ((((((((((((((((((((Arrays.hashCode(parent)+ 31)* 31)+((locators == null)? 0 :locators.hashCode()))* 31)+ Arrays.hashCode(data))* 31)+((format == null)? 0 :format.hashCode()))* 31)+((length == null)? 0 :length.hashCode()))* 31)+((variant == null)? 0 :variant.hashCode()))* 31)+ Arrays.hashCode(encData))* 31)+((ikmVersion == null)? 0 :ikmVersion.hashCode()))* 31)+((additionalProperties == null)? 0 :additionalProperties.hashCode()))* 31)+ Arrays.hashCode(iv))* 31)+((compressor == null)? 0 :compressor.hashCode());
    }

    @Override
    public void mergeFrom(CborObject object) {
        // Present keys overwrite, absent keys keep their current values, and locators are appended
        // to the existing list.
        fromCborObject(object);
    }

    @Override
    public void mergeFrom(JsonAny any) {
        fromJsonInput(any);
    }

    public FdbEnvelope setAdditionalProperty(String name, JsonAny value) {
        // Put replaces any existing entry of the same name; the name is not checked against the
        // known field names.
        additionalProperties.put(name, value);
        return this;
    }

    public FdbEnvelope setCompressor(Compressor compressor) {
        this.compressor = compressor;
        return this;
    }

    public FdbEnvelope setData(byte [] data) {
        this.data = data;
        return this;
    }

    public FdbEnvelope setEncData(byte [] encData) {
        this.encData = encData;
        return this;
    }

    public FdbEnvelope setFormat(Integer format) {
        this.format = format;
        return this;
    }

    public FdbEnvelope setIkmVersion(Integer ikmVersion) {
        this.ikmVersion = ikmVersion;
        return this;
    }

    public FdbEnvelope setIv(byte [] iv) {
        this.iv = iv;
        return this;
    }

    public FdbEnvelope setLength(Integer length) {
        this.length = length;
        return this;
    }

    public FdbEnvelope setLocators(List<LocatorId> locators) {
        // Stores the reference, not a copy; null is accepted by both appendTo methods and
        // toString, but a later decode that adds locators needs a non-null list.
        this.locators = locators;
        return this;
    }

    public FdbEnvelope setParent(byte [] parent) {
        this.parent = parent;
        return this;
    }

    public FdbEnvelope setVariant(Integer variant) {
        this.variant = variant;
        return this;
    }

    @Override
    public String toString() {
        // Renders into a fresh builder through toString(StringBuilder), producing JSON-like text
        // for logging.
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder builder) {
        // Every present field is appended followed by a comma, and the last character is patched
        // at the end instead of tracking whether a separator is needed.
        builder.append("{ ");
        if (format != null) {
            builder.append("\"format\": ");
            builder.append(format.toString());
            builder.append(',');
        }
        if (data != null) {
            builder.append("\"data\": \"");
            JsonOutput.base64url(builder, data).append("\",");
        }
        if (parent != null) {
            builder.append("\"parent\": \"");
            JsonOutput.base64url(builder, parent).append("\",");
        }
        // Unlike appendTo, null elements are printed as null, and ", " is written only between
        // elements, so no separator trails the last one.
        if (locators != null && (!locators.isEmpty())) {
            builder.append("\"locators\": [");
            for (Iterator<LocatorId> iter = locators.iterator(); iter.hasNext();) {
                LocatorId entry = iter.next();
                if (entry != null) {
                    ((LocatorId) entry).toString(builder);
                } else {
                    builder.append("null");
                }
                if (iter.hasNext()) {
                    builder.append(", ");
                } else {
                    break;
                }
            }
            builder.append("],");
        }
        if (ikmVersion != null) {
            builder.append("\"ikmVersion\": ");
            builder.append(ikmVersion.toString());
            builder.append(',');
        }
        if (iv != null) {
            builder.append("\"iv\": \"");
            JsonOutput.base64url(builder, iv).append("\",");
        }
        if (encData != null) {
            builder.append("\"encData\": \"");
            JsonOutput.base64url(builder, encData).append("\",");
        }
        if (compressor != null) {
            builder.append("\"compressor\": ");
            compressor.toString(builder).append(',');
        }
        if (length != null) {
            builder.append("\"length\": ");
            builder.append(length.toString());
            builder.append(',');
        }
        if (variant != null) {
            builder.append("\"variant\": ");
            builder.append(variant.toString());
            builder.append(',');
        }
        // Unknown keys are nested under "_More", written by a JsonOutput that wraps this same
        // builder, so its text lands inside these braces.
        if (!this.additionalProperties.isEmpty()) {
            JsonOutput oo = new JsonOutput(builder);
            builder.append("\"_More\": { ");
            for (String name: additionalProperties.keySet()) {
                oo.add(name, additionalProperties.get(name));
            }
            builder.append(" },");
        }
        // Turns the trailing comma into a space before the closing brace: with only format 3 the
        // text goes from "{ \"format\": 3," to "{ \"format\": 3 }". With no fields set, the last
        // character is the space after "{", so the result is "{  }".
        builder.setCharAt((builder.length()-1), ' ');
        builder.append('}');
        return builder;
    }
}
