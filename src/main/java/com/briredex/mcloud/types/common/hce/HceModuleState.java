/*
 * Holds the HCE module state, a version string plus five optional plugin sub-objects, and converts
 * it to and from two encodings: a CBOR map keyed by integer indexes and a JSON object keyed by
 * field name. Readers (the constructors, from and mergeFrom) feed fromCborObject or fromJsonInput,
 * which assign only the members present in the input. Writers (both appendTo methods and toString)
 * skip null members. JSON names the reader does not recognise are kept in additionalProperties and
 * written back out in JSON and toString, but the CBOR writer emits only the six known members.
 * equals and hashCode use the same seven fields.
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
 * Application HCE module
 */
public class HceModuleState implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    private String version;
    private HcePaywave paywave;
    private HcePaypass paypass;
    private HceVdepState vdep;
    private HceMdesState mdes;
    private HcePureState pure;
    /**
     * Insertion-ordered, so unknown JSON members are written back in the order they were read. It
     * starts empty rather than null, so the isEmpty checks need no null guard.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    public HceModuleState() {
        super();
    }

    /**
     * Decodes a CBOR map. Any index other than 1 or 20–24 makes fromCborObject throw
     * CborException, so construction fails.
     */
    public HceModuleState(CborObject cborObject) {
        super();
        fromCborObject(cborObject);
    }

    public HceModuleState(JsonAny jsonObject) {
        super();
        fromJsonInput(jsonObject);
    }

    /**
     * Creates instance of HceModuleState class
     * 
     * @param paywave HCE in-house VISA (paywave) plugin
     * @param paypass HCE in-house MC (paypass) plugin
     * @param mdes HCE MDES MC plugin
     * @param pure HCE Pure plugin state
     * @param vdep HCE VDEP plugin state
     * @param version HCE module version
     */
    public HceModuleState(String version, HcePaywave paywave, HcePaypass paypass, HceVdepState vdep,
        HceMdesState mdes, HcePureState pure) {
        this.paywave = paywave;
        this.paypass = paypass;
        this.vdep = vdep;
        this.mdes = mdes;
        this.pure = pure;
        this.version = version;
    }

    /**
     * The index values in this schema are the integer keys that appendTo(CborOutput) writes and
     * fromCborObject reads. The schema marks 1–19 as reserved for common parameters, which is why
     * the plugin members start at 20.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/common/hce/HceModuleState.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"HceModuleState\",\"description\":\"Application HCE module\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"version\":{\"type\":\"string\",\"description\":\"HCE module version\",\"index\":1,\"_javaField_\":\"version\"},\"paywave\":{\"$ref\":\"./HcePaywave.json\",\"$comment\":\"Indexes 1-19 are reserved for common HCE parameters\",\"description\":\"HCE in-house VISA (paywave) plugin\",\"index\":20,\"_javaField_\":\"paywave\"},\"paypass\":{\"$ref\":\"./HcePaypass.json\",\"description\":\"HCE in-house MC (paypass) plugin\",\"index\":21,\"_javaField_\":\"paypass\"},\"vdep\":{\"$ref\":\"./HceVdepState.json\",\"description\":\"HCE VDEP plugin state\",\"index\":22,\"_javaField_\":\"vdep\"},\"mdes\":{\"$ref\":\"./HceMdesState.json\",\"description\":\"HCE MDES MC plugin\",\"index\":23,\"_javaField_\":\"mdes\"},\"pure\":{\"$ref\":\"./HcePureState.json\",\"description\":\"HCE Pure plugin state\",\"index\":24,\"_javaField_\":\"pure\"}}}";
    }

    public static HceModuleState from(CborValue cborValue) {
        return new HceModuleState(cborValue.asObject());
    }

    public CborOutput appendTo(CborOutput output) {
        // Each non-null member is written as an integer key followed by its value. The map is
        // ended by addBreak rather than given a count up front, so null members can be skipped
        // without counting them first. additionalProperties has no index and is not written here.
        output.addMap();
        if (version != null)
            output.add(1l).add(version);
        if (paywave != null)
            output.add(20l).add(paywave);
        if (paypass != null)
            output.add(21l).add(paypass);
        if (vdep != null)
            output.add(22l).add(vdep);
        if (mdes != null)
            output.add(23l).add(mdes);
        if (pure != null)
            output.add(24l).add(pure);
        output.addBreak();
        return output;
    }

    public static HceModuleState from(JsonAny jsonValue) {
        // A JSON null yields a null reference rather than an empty instance. For example,
        // "paywave": null in a parent object leaves that parent's paywave null.
        if (jsonValue.isNull())
            return null;
        else
            return new HceModuleState(jsonValue);
    }

    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (version != null)
            output.add("version", version);
        if (paywave != null)
            output.add("paywave", paywave);
        if (paypass != null)
            output.add("paypass", paypass);
        if (vdep != null)
            output.add("vdep", vdep);
        if (mdes != null)
            output.add("mdes", mdes);
        if (pure != null)
            output.add("pure", pure);
        // Members captured by fromJsonInput or set through setAdditionalProperty are written at
        // top level after the known fields, in insertion order.
        if (!additionalProperties.isEmpty()) {
            for (String name : additionalProperties.keySet())
                output.add(name, additionalProperties.get(name));
        }
        output.addObjectClose();
        return output;
    }

    public void validate() throws ValidationException {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof HceModuleState))
            return false;
        HceModuleState object = (HceModuleState) obj;
        // Instances are equal only when all six members and the additional-property map match,
        // with null matching null. These are the same fields that hashCode combines, so equal
        // objects hash alike.
        return ((((((((paywave == object.paywave) || ((paywave != null) && paywave.equals(object.paywave)))
            && ((paypass == object.paypass) || ((paypass != null) && paypass.equals(object.paypass)))) && ((mdes == object.mdes) || ((mdes != null) && mdes.equals(object.mdes)))) && ((additionalProperties == object.additionalProperties) || ((additionalProperties != null) && additionalProperties.equals(object.additionalProperties)))) && ((pure == object.pure) || ((pure != null) && pure.equals(object.pure)))) && ((version == object.version) || ((version != null) && version.equals(object.version)))) && ((vdep == object.vdep) || ((vdep != null) && vdep.equals(object.vdep))));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, not a copy, so changes made through it alter this object's JSON
        // output, equality and hash.
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    public HceMdesState getMdes() {
        return mdes;
    }

    public HcePaypass getPaypass() {
        return paypass;
    }

    public HcePaywave getPaywave() {
        return paywave;
    }

    public HcePureState getPure() {
        return pure;
    }

    public HceVdepState getVdep() {
        return vdep;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Folds the same seven fields that equals compares with multiplier 31, and a null field
        // contributes 0. An empty instance also gets 0 from its empty map, so the result is 31^7 =
        // 27512614111, which wraps as an int to 1742810335.
        int result = 1;
        result = ((result * 31) + ((paywave == null) ? 0 : paywave.hashCode()));
        result = ((result * 31) + ((paypass == null) ? 0 : paypass.hashCode()));
        result = ((result * 31) + ((mdes == null) ? 0 : mdes.hashCode()));
        result = ((result * 31) + ((additionalProperties == null) ? 0 : additionalProperties.hashCode()));
        result = ((result * 31) + ((pure == null) ? 0 : pure.hashCode()));
        result = ((result * 31) + ((version == null) ? 0 : version.hashCode()));
        result = ((result * 31) + ((vdep == null) ? 0 : vdep.hashCode()));
        return result;
    }

    /**
     * Merges rather than replaces: only members present in the CBOR map are overwritten, and the
     * others keep their current values.
     */
    public void mergeFrom(CborObject cborObject) {
        fromCborObject(cborObject);
    }

    /**
     * Applies the same merge rule for JSON. An unknown name already in additionalProperties has
     * its value replaced, not duplicated.
     */
    public void mergeFrom(JsonAny jsonObject) {
        fromJsonInput(jsonObject);
    }

    public HceModuleState setAdditionalProperty(String key, JsonAny value) {
        additionalProperties.put(key, value);
        return this;
    }

    public HceModuleState setMdes(HceMdesState mdes) {
        this.mdes = mdes;
        return this;
    }

    public HceModuleState setPaypass(HcePaypass paypass) {
        this.paypass = paypass;
        return this;
    }

    public HceModuleState setPaywave(HcePaywave paywave) {
        this.paywave = paywave;
        return this;
    }

    public HceModuleState setPure(HcePureState pure) {
        this.pure = pure;
        return this;
    }

    public HceModuleState setVdep(HceVdepState vdep) {
        this.vdep = vdep;
        return this;
    }

    public HceModuleState setVersion(String version) {
        this.version = version;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    public StringBuilder toString(StringBuilder output) {
        output.append("{ ");
        if (version != null) {
            output.append("\"version\": ");
            JsonOutput.addJsonString(output, version);
            output.append(',');
        }
        if (paywave != null) {
            output.append("\"paywave\": ");
            paywave.toString(output).append(',');
        }
        if (paypass != null) {
            output.append("\"paypass\": ");
            paypass.toString(output).append(',');
        }
        if (vdep != null) {
            output.append("\"vdep\": ");
            vdep.toString(output).append(',');
        }
        if (mdes != null) {
            output.append("\"mdes\": ");
            mdes.toString(output).append(',');
        }
        if (pure != null) {
            output.append("\"pure\": ");
            pure.toString(output).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // Unknown members are nested under a "_More" key, whereas appendTo(JsonOutput) writes
            // them at top level. The JsonOutput wraps the same builder, so its entries land
            // between the text appended around them.
            JsonOutput json = new JsonOutput(output);
            output.append("\"_More\": { ");
            for (String name : additionalProperties.keySet())
                json.add(name, additionalProperties.get(name));
            output.append(" },");
        }
        // Overwrites the trailing comma after the last member with a space. With version "1.0"
        // alone, { "version": "1.0", becomes { "version": "1.0" }. With no members, the last
        // character is already the space of "{ ", giving { }.
        output.setCharAt(output.length() - 1, ' ');
        output.append('}');
        return output;
    }

    /**
     * Reads each key as an int index and dispatches on it. A repeated index overwrites the earlier
     * value. Any unlisted index aborts with CborException, after any earlier members in the map
     * have already been assigned.
     */
    private void fromCborObject(CborObject object) {
        for (CborPair pair : object) {
            int index = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (index) {
                case 1:
                    version = value.asString();
                    break;
                case 20:
                    paywave = HcePaywave.from(value);
                    break;
                case 21:
                    paypass = HcePaypass.from(value);
                    break;
                case 22:
                    vdep = HceVdepState.from(value);
                    break;
                case 23:
                    mdes = HceMdesState.from(value);
                    break;
                case 24:
                    pure = HcePureState.from(value);
                    break;
                default:
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Reads object entries in order. The six known names set their fields, and a JSON null plugin
     * becomes null through its from method. Every other name is kept in additionalProperties, so
     * unknown JSON members never fail here.
     */
    private void fromJsonInput(JsonAny jsonObject) {
        for (Iterator<JsonEntry> i = jsonObject.readObject(); i.hasNext();) {
            JsonEntry entry = i.next();
            String name = entry.getKey();
            JsonAny value = entry.getValue();
            switch (name) {
                case "paypass":
                    paypass = HcePaypass.from(value);
                    break;
                case "paywave":
                    paywave = HcePaywave.from(value);
                    break;
                case "mdes":
                    mdes = HceMdesState.from(value);
                    break;
                case "pure":
                    pure = HcePureState.from(value);
                    break;
                case "vdep":
                    vdep = HceVdepState.from(value);
                    break;
                case "version":
                    version = value.readString();
                    break;
                default:
                    setAdditionalProperty(name, value.readAny());
            }
        }
    }
}
