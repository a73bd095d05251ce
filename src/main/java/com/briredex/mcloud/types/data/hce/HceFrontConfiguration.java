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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.Iterator;

/**
 * HCE Front-end configuration
 * 
 */
public class HceFrontConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Additional properties
     * 
     */
    private java.util.Map<String, JsonAny> additionalProperties = new java.util.LinkedHashMap<String, JsonAny>();
    /**
     * Propagate error description to device
     * 
     */
    private Boolean propagateErrorTextToDevice;
    /**
     * Private key for SMP
     * 
     */
    private byte[] smpPrivateKey;
    /**
     * Public key for SMP
     * 
     */
    private byte[] smpPublicKey;

    /**
     * Creates empty HceFrontConfiguration
     */
    public HceFrontConfiguration() {
    }

    /**
     * Creates HceFrontConfiguration from CBOR object
     * 
     * @param src CBOR object in the map format
     */
    public HceFrontConfiguration(CborObject src) {
        // Expects a CBOR map keyed by member index. Any index other than 1, 2 or 3 makes
        // construction throw CborException.
        fromCborObject(src);
    }

    /**
     * Creates HceFrontConfiguration from JSON object
     * 
     * @param src JSON object
     */
    public HceFrontConfiguration(JsonAny src) {
        // Reads a JSON object. Names it does not know are kept in additionalProperties rather than
        // rejected.
        fromJsonInput(src);
    }

    /**
     * Creates HceFrontConfiguration from its properties
     * 
     * @param smpPublicKey Public key for SMP
     * @param smpPrivateKey Private key for SMP
     * @param propagateErrorTextToDevice Propagate error description to device
     */
    public HceFrontConfiguration(byte[] smpPublicKey, byte[] smpPrivateKey, Boolean propagateErrorTextToDevice) {
        // The arrays are stored as given, not copied, so later changes the caller makes to them
        // show through this instance.
        this.smpPublicKey = smpPublicKey;
        this.smpPrivateKey = smpPrivateKey;
        this.propagateErrorTextToDevice = propagateErrorTextToDevice;
    }

    /**
     * Creates HceFrontConfiguration from generic CBOR object reference
     * @param src generic CBOR object
     * @return HceFrontConfiguration object instance
     */
    public static HceFrontConfiguration from(CborValue src) {
        // The value is converted with asObject, so it has to be a CBOR map. Only the JSON overload
        // maps null to null.
        return new HceFrontConfiguration(src.asObject());
    }

    /**
     * Creates HceFrontConfiguration from generic JSON object reference
     * @param src generic JSON object
     * @return HceFrontConfiguration object instance
     */
    public static HceFrontConfiguration from(JsonAny src) {
        // A JSON null gives null rather than an empty instance, so callers must handle a null
        // result.
        if (src.isNull()) {
            return null;
        } else {
            return new HceFrontConfiguration(src);
        }
    }

    /**
     * Copies the content of CBOR object into the current instance
     * 
     * @param src object in the map format
     */
    private void fromCborObject(CborObject src) {
        // Only fields whose index appears in src are overwritten. The others keep their current
        // value, which is what makes mergeFrom a merge.
        for (Iterator<?> iterator = src.iterator(); iterator.hasNext(); ) {
            CborPair pair = (CborPair) iterator.next();
            // The long key is narrowed to int before the switch, so only its low 32 bits pick the
            // case.
            int index = (int) pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (index) {
            // Indexes 1 to 3 must stay in step with the "index" values in getJsonSchema and with
            // appendTo(CborOutput). The schema forbids renumbering them.
            case 1: //smpPublicKey
                smpPublicKey = value.asBytes();
                break;
            case 2: //smpPrivateKey
                smpPrivateKey = value.asBytes();
                break;
            case 3: //propagateErrorTextToDevice
                propagateErrorTextToDevice = value.asBoolean();
                break;
            default:
                // CBOR input has no additional-properties fallback, unlike fromJsonInput.
                throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Sets the content of the JSON object into the current instance
     * 
     * @param src JSON object input stream
     */
    private void fromJsonInput(JsonAny src) {
        for (Iterator<JsonEntry> field = src.readObject(); field.hasNext(); ) {
            JsonEntry entry = field.next();
            String property = entry.getKey();
            JsonAny value = entry.getValue();
            switch (property) {
            case "smpPublicKey":
                // Keys arrive as base64url text in JSON but as raw byte strings in CBOR.
                smpPublicKey = JsonSource.decode64(value.readString());
                break;
            case "smpPrivateKey":
                smpPrivateKey = JsonSource.decode64(value.readString());
                break;
            case "propagateErrorTextToDevice":
                propagateErrorTextToDevice = value.readBoolean();
                break;
            default:
                // A repeated unknown name replaces the earlier value. The LinkedHashMap keeps
                // first-insertion order for output.
                setAdditionalProperty(property, value.readAny());
            }
        }
    }

    /**
     * Gets JSON schema for this message
     * @return JSON schema for this message
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/hce/HceFrontConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"HceFrontConfiguration\",\"description\":\"HCE Front-end configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"smpPublicKey\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Public key for SMP\",\"index\":1,\"_javaField_\":\"smpPublicKey\"},\"smpPrivateKey\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Private key for SMP\",\"index\":2,\"_javaField_\":\"smpPrivateKey\"},\"propagateErrorTextToDevice\":{\"type\":\"boolean\",\"description\":\"Propagate error description to device\",\"index\":3,\"_javaField_\":\"propagateErrorTextToDevice\"}}}";
    }

    /**
     * Null fields are omitted, so a decoded copy leaves them null. additionalProperties are never
     * written to CBOR, so they are lost in a CBOR round trip.
     */
    @Override
    public CborOutput appendTo(CborOutput stream) {
        // The map is written without a member count and ended by addBreak, so optional members can
        // be skipped without counting them first.
        stream.addMap();
        if (smpPublicKey != null) {
            stream
                .add(1L)
                .add(smpPublicKey);
        }
        if (smpPrivateKey != null) {
            stream
                .add(2L)
                .add(smpPrivateKey);
        }
        if (propagateErrorTextToDevice != null) {
            stream
                .add(3L)
                .add(propagateErrorTextToDevice.booleanValue());
        }
        stream.addBreak();
        return stream;
    }

    @Override
    public JsonOutput appendTo(JsonOutput stream) {
        stream.addObjectOpen();
        if (smpPublicKey != null) {
            stream.addBase64("smpPublicKey", smpPublicKey, true);
        }
        if (smpPrivateKey != null) {
            stream.addBase64("smpPrivateKey", smpPrivateKey, true);
        }
        if (propagateErrorTextToDevice != null) {
            stream.add("propagateErrorTextToDevice", propagateErrorTextToDevice.booleanValue());
        }
        // Additional properties are written flat into the root object after the known fields, in
        // insertion order.
        if (!additionalProperties.isEmpty()) {
            for (String property: additionalProperties.keySet()) {
                stream.add(property, additionalProperties.get(property));
            }
        }
        stream.addObjectClose();
        return stream;
    }

    /**
     * Arrays are compared by content, and additionalProperties take part too. An instance read
     * from JSON with extra names therefore differs from one built from the same three values.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof HceFrontConfiguration) == false) {
            return false;
        }
        HceFrontConfiguration rhs = ((HceFrontConfiguration) other);
        java.util.Map<String, JsonAny> otherAdditionalProperties = rhs.additionalProperties;
        return (((((this.additionalProperties == otherAdditionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(otherAdditionalProperties)))&&Arrays.equals(this.smpPublicKey, rhs.smpPublicKey))&&Arrays.equals(this.smpPrivateKey, rhs.smpPrivateKey))&&((this.propagateErrorTextToDevice == rhs.propagateErrorTextToDevice)||((this.propagateErrorTextToDevice != null)&&this.propagateErrorTextToDevice.equals(rhs.propagateErrorTextToDevice))));
    }

    /**
     * Returns all additional properties placed in the object root
     * @return dictionary of all additional properties
     */
    public java.util.Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, so changes to it change this instance and its output.
        return additionalProperties;
    }

    /**
     * Returns additional property placed in the object root
     * @param key property name
     * @return property value
     */
    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    /**
     * Gets Propagate error description to device
     * 
     * @return Propagate error description to device
     */
    public Boolean getPropagateErrorTextToDevice() {
        return propagateErrorTextToDevice;
    }

    /**
     * Gets Private key for SMP
     * 
     * @return Private key for SMP
     */
    public byte[] getSmpPrivateKey() {
        return smpPrivateKey;
    }

    /**
     * Gets Public key for SMP
     * 
     * @return Public key for SMP
     */
    public byte[] getSmpPublicKey() {
        return smpPublicKey;
    }

    /**
     * Uses the same fields as equals, with Arrays.hashCode so that equal byte content gives equal
     * hashes.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+ Arrays.hashCode(this.smpPublicKey));
        result = ((result* 31)+ Arrays.hashCode(this.smpPrivateKey));
        result = ((result* 31)+((this.propagateErrorTextToDevice == null)? 0 :this.propagateErrorTextToDevice.hashCode()));
        return result;
    }

    /**
     * Merges rather than resets; see fromCborObject.
     */
    @Override
    public void mergeFrom(CborObject src) {
        fromCborObject(src);
    }

    @Override
    public void mergeFrom(JsonAny src) {
        fromJsonInput(src);
    }

    /**
     * Sets additional property placed in the object root
     * @param key property name
     * @param value property value
     * @return this
     */
    public HceFrontConfiguration setAdditionalProperty(String key, JsonAny value) {
        this.additionalProperties.put(key, value);
        return this;
    }

    /**
     * Sets Propagate error description to device
     * 
     * @param propagateErrorTextToDevice Propagate error description to device
     * @return this
     */
    public HceFrontConfiguration setPropagateErrorTextToDevice(Boolean propagateErrorTextToDevice) {
        this.propagateErrorTextToDevice = propagateErrorTextToDevice;
        return this;
    }

    /**
     * Sets Private key for SMP
     * 
     * @param smpPrivateKey Private key for SMP
     * @return this
     */
    public HceFrontConfiguration setSmpPrivateKey(byte[] smpPrivateKey) {
        this.smpPrivateKey = smpPrivateKey;
        return this;
    }

    /**
     * Sets Public key for SMP
     * 
     * @param smpPublicKey Public key for SMP
     * @return this
     */
    public HceFrontConfiguration setSmpPublicKey(byte[] smpPublicKey) {
        this.smpPublicKey = smpPublicKey;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Writes JSON-like text. Unlike appendTo, it nests additional properties under "_More".
     */
    @Override
    public StringBuilder toString(StringBuilder stream) {
        stream.append("{ ");
        if (smpPublicKey != null) {
            stream.append("\"smpPublicKey\": \"");
            JsonOutput.base64url(stream, smpPublicKey).append("\",");
        }
        if (smpPrivateKey != null) {
            stream.append("\"smpPrivateKey\": \"");
            JsonOutput.base64url(stream, smpPrivateKey).append("\",");
        }
        if (propagateErrorTextToDevice != null) {
            stream.append("\"propagateErrorTextToDevice\": ");
            stream.append(propagateErrorTextToDevice.toString()).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput out = new JsonOutput(stream);
            stream.append("\"_More\": { ");
            for (String property: additionalProperties.keySet()) {
                out.add(property, additionalProperties.get(property));
            }
            stream.append(" },");
        }
        // Every emitted member ends with a comma, and this turns the last one into a space. With
        // only propagateErrorTextToDevice set to true, { "propagateErrorTextToDevice": true,
        // becomes { "propagateErrorTextToDevice": true }. With nothing set, "{ " becomes "{ }".
        stream.setCharAt((stream.length()- 1), ' ');
        stream.append('}');
        return stream;
    }

    @Override
    public void validate() throws ValidationException {
    }

}
