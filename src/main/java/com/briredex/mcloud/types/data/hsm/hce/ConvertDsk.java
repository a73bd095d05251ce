/*
 * Carries a request to export or import a data security key, with the other key named by zmkLabel,
 * and converts it between CBOR, JSON and a readable string. Constructors and mergeFrom all parse
 * through fromCborObject or fromJsonInput, so merging only overwrites members present in the
 * input. CBOR identifies members by index 1 to 3 and rejects unknown ones. JSON keeps unknown keys
 * in additionalProperties and writes them back out, but CBOR output never includes them. Equality
 * and hashing cover all four fields.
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
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.SecurityKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Convert Data Security Key
 * 
 * <p>Java class for ConvertDsk
 *
 */
public class ConvertDsk
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
    /**
     * Defaults to EXPORT, and this default stays when parsed input has no mode member. An explicit
     * null from setMode or the three-argument constructor drops mode from every output form.
     */
    private Mode mode = Mode.fromValue("EXPORT");
    /**
     * Insertion-ordered, so unknown JSON keys are written back in the order they were read. A
     * repeated key keeps its first position but takes the later value.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    private SecurityKey dsk;
    private String zmkLabel;

    public ConvertDsk() {
    }

    public ConvertDsk(CborObject cborObject) {
        fromCborObject(cborObject);
    }

    public ConvertDsk(JsonAny jsonInput) {
        fromJsonInput(jsonInput);
    }

    /**
     * Any argument may be null; a null member is simply omitted from CBOR, JSON and string output.
     */
    public ConvertDsk(SecurityKey dsk, Mode mode, String zmkLabel) {
        super();
        this.dsk = dsk;
        this.mode = mode;
        this.zmkLabel = zmkLabel;
    }

    /**
     * Unlike the JSON factory, no null check is made here before asObject is called.
     */
    public static ConvertDsk from(CborValue cborValue) {
        return new ConvertDsk(cborValue.asObject());
    }

    public static ConvertDsk from(JsonAny jsonAny) {
        // A JSON null yields null rather than an empty request, so callers must check the returned
        // value.
        if (jsonAny.isNull()) {
            return null;
        }
        return new ConvertDsk(jsonAny);
    }

    private void fromCborObject(CborObject cborObject) {
        for (Iterator<CborPair> iterator = cborObject.iterator(); iterator.hasNext(); ) {
            CborPair cborPair = iterator.next();
            // Keys are schema indexes: 1 is dsk, 2 is mode and 3 is zmkLabel. Any other index
            // aborts the parse with CborException, leaving fields already set by earlier pairs
            // changed.
            int key = cborPair.getKey().asInt();
            CborValue value = cborPair.getValue();
            switch (key) {
                case  1:
                    this.dsk = SecurityKey.from(value);
                    break;
                case  2:
                    // Mode arrives as its ordinal, matching the schema indexes EXPORT 0 and IMPORT
                    // 1.
                    this.mode = Mode.from(value);
                    break;
                case  3:
                    this.zmkLabel = value.asString();
                    break;
                default:
                    throw new CborException("Unexpected member index: "+ key);
            }
        }
    }

    private void fromJsonInput(JsonAny jsonInput) {
        for (Iterator<JsonEntry> iterator = jsonInput.readObject(); iterator.hasNext(); ) {
            JsonEntry next = iterator.next();
            String key = next.getKey();
            JsonAny value = next.getValue();
            switch (key) {
                case "dsk":
                    this.dsk = SecurityKey.from(value);
                    break;
                case "mode":
                    // An unrecognised mode string makes Mode.from return null, which replaces the
                    // EXPORT default and drops mode from output.
                    this.mode = Mode.from(value);
                    break;
                case "zmkLabel":
                    this.zmkLabel = value.readString();
                    break;
                default:
                    // Unknown keys are kept rather than rejected, so JSON input tolerates members
                    // this class does not define.
                    setAdditionalProperty(key, value.readAny());
                    break;
            }
        }
    }

    public static String getJsonSchema() {
        // The schema text fixes the member indexes the CBOR code relies on and declares EXPORT as
        // the default. Its own comment forbids changing or removing indexes.
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/hsm/hce/ConvertDsk.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ConvertDsk\",\"description\":\"Convert Data Security Key\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"dsk\":{\"$ref\":\"../../../basic/SecurityKey.json\",\"description\":\"Data Security Key to export or import\",\"index\":1,\"_javaField_\":\"dsk\"},\"mode\":{\"description\":\"Key type to generate\",\"type\":\"string\",\"oneOf\":[{\"const\":\"EXPORT\",\"index\":0,\"description\":\"Export DSK from LMK to ZMK\"},{\"const\":\"IMPORT\",\"index\":1,\"description\":\"Import DSK from ZMK to LMK\"}],\"default\":\"EXPORT\",\"index\":2,\"_javaField_\":\"mode\"},\"zmkLabel\":{\"type\":\"string\",\"description\":\"Label of ZMK stored at HSM\",\"index\":3,\"_javaField_\":\"zmkLabel\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput produced) {
        // Written as an open map closed by addBreak, with only non-null members.
        // additionalProperties has no index and is not encoded, so it is lost in a CBOR round
        // trip.
        produced.addMap();
        if (this.dsk!= null) {
            produced.add(1L).add(this.dsk);
        }
        if (this.mode!= null) {
            // The ordinal is written, so the constant order in Mode is part of the wire format.
            produced.add(2L).add(this.mode.ordinal());
        }
        if (this.zmkLabel!= null) {
            produced.add(3L).add(this.zmkLabel);
        }
        produced.addBreak();
        return produced;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        if (this.dsk!= null) {
            out.add("dsk", this.dsk);
        }
        if (this.mode!= null) {
            out.add("mode", this.mode);
        }
        if (this.zmkLabel!= null) {
            out.add("zmkLabel", this.zmkLabel);
        }
        if (!additionalProperties.isEmpty()) {
            for (String key: additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
            }
        }
        out.addObjectClose();
        return out;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ConvertDsk)) {
            return false;
        }
        ConvertDsk rhs = ((ConvertDsk) other);
        // Includes additionalProperties, so two requests with equal known fields but different
        // unknown JSON keys are not equal.
        return (((((this.mode == rhs.mode)||((this.mode!= null)&&this.mode.equals(rhs.mode)))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.dsk == rhs.dsk)||((this.dsk!= null)&&this.dsk.equals(rhs.dsk))))&&((this.zmkLabel == rhs.zmkLabel)||((this.zmkLabel!= null)&&this.zmkLabel.equals(rhs.zmkLabel))));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, so changes made through it alter this object, its equality and its
        // hash.
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    @SuppressWarnings("all")
    public SecurityKey getDsk() {
        return this.dsk;
    }

    @SuppressWarnings("all")
    public Mode getMode() {
        return this.mode;
    }

    @SuppressWarnings("all")
    public String getZmkLabel() {
        return this.zmkLabel;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals in a fixed order, so equal objects hash alike.
        int result = 1;
        result = ((result* 31)+((this.mode == null)? 0 :this.mode.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.dsk == null)? 0 :this.dsk.hashCode()));
        result = ((result* 31)+((this.zmkLabel == null)? 0 :this.zmkLabel.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject cborObject) {
        // Only members present in the input are overwritten; all others keep their current values.
        fromCborObject(cborObject);
    }

    @Override
    public void mergeFrom(JsonAny jsonInput) {
        fromJsonInput(jsonInput);
    }

    public ConvertDsk setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    @SuppressWarnings("all")
    public ConvertDsk setDsk(SecurityKey dsk) {
        this.dsk = dsk;
        return this;
    }

    @SuppressWarnings("all")
    public ConvertDsk setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    @SuppressWarnings("all")
    public ConvertDsk setZmkLabel(String zmkLabel) {
        this.zmkLabel = zmkLabel;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder out) {
        out.append("{ ");
        if (this.dsk!= null) {
            out.append("\"dsk\": ");
            this.dsk.toString(out).append(',');
        }
        if (this.mode!= null) {
            out.append("\"mode\": ");
            this.mode.toString(out).append(',');
        }
        if (this.zmkLabel!= null) {
            out.append("\"zmkLabel\": ");
            JsonOutput.addJsonString(out, this.zmkLabel);
            out.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // Unknown keys are grouped under a "_More" object written through a JsonOutput that
            // appends to the same builder.
            JsonOutput jsonOut = new JsonOutput(out);
            out.append("\"_More\": { ");
            for (String key: additionalProperties.keySet()) {
                jsonOut.add(key, additionalProperties.get(key));
            }
            out.append(" },");
        }
        // Every member ends with a comma, and here the last character becomes a space. For
        // example, `{ "zmkLabel": "Z",` turns into `{ "zmkLabel": "Z" }`. With no members, the
        // last character is the space from "{ ", so the result is "{ }".
        out.setCharAt((out.length()- 1), ' ');
        out.append('}');
        return out;
    }

    @Override
    public void validate()
        throws ValidationException
    {
    }

    /**
     * Key type to generate
     *
     */
    public enum Mode
        implements JsonIoValue
    {

        /**
         * Order must stay EXPORT then IMPORT, because CBOR encodes and decodes mode by ordinal.
         */
        EXPORT("EXPORT"),
        IMPORT("IMPORT");
        private final String value;
        private final static Map<String, Mode> CONSTANTS = new HashMap<>();

        static {
            for (Mode c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private Mode(String value) {
            this.value = value;
        }

        public static Mode from(CborValue any) {
            // Any number other than 0 or 1 throws an index exception.
            return Mode.values()[any.asInt()];
        }

        public static Mode from(JsonAny any) {
            return Mode.fromValue(any.readString());
        }

        public static Mode fromValue(String value) {
            // Returns null for unknown text; the two-argument form substitutes the given default
            // instead.
            return CONSTANTS.get(value);
        }

        public static Mode fromValue(String value, Mode defaultValue) {
            Mode t = CONSTANTS.get(value);
            return (t == null) ? defaultValue : t;
        }

        @Override
        public JsonOutput appendTo(JsonOutput out) {
            return out.add(value);
        }

        @Override
        public String toString() {
            return value;
        }

        @Override
        public StringBuilder toString(StringBuilder out) {
            // Quoted so the value fits into the JSON-like text built by ConvertDsk.toString.
            out.append('"');
            out.append(toString());
            out.append('"');
            return out;
        }

        public String value() {
            return value;
        }

    }

}
