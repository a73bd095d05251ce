/*
 * Holds seven optional text values of an HCE VDEP profile and converts them to and from CBOR maps
 * keyed by small integers and JSON objects keyed by member names. Reading in either form goes
 * through a private parser that is shared with the public constructors and the mergeFrom methods,
 * so parsing into an existing instance overwrites only the members present in the input. JSON
 * input may carry unknown keys, which are kept in an ordered side map and written back out. CBOR
 * carries only the seven numbered members, and an unknown index aborts the read. The static schema
 * string records the same names and index numbers that both codecs use.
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

public class HceVdepState implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Unknown JSON keys in arrival order; filled only by fromJsonInput and setAdditionalProperty,
     * never by CBOR input, and left out of CBOR output.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    private String version;
    private String deviceInfo;
    private String panEnrollmentId;
    private String replenishRequest;
    private String replenishOdaRequest;
    private String replenishRequiredTokens;
    private String transactionHistory;

    public HceVdepState() {
    }

    public HceVdepState(CborObject input) {
        fromCborObject(input);
    }

    public HceVdepState(JsonAny input) {
        fromJsonInput(input);
    }

    /**
     * The side map starts empty here as in every constructor; the explicit super() only reaches
     * Object.
     */
    public HceVdepState(String version, String deviceInfo, String panEnrollmentId, String replenishRequest, String replenishOdaRequest, String replenishRequiredTokens, String transactionHistory) {
        super();
        this.version = version;
        this.deviceInfo = deviceInfo;
        this.panEnrollmentId = panEnrollmentId;
        this.replenishRequest = replenishRequest;
        this.replenishOdaRequest = replenishOdaRequest;
        this.replenishRequiredTokens = replenishRequiredTokens;
        this.transactionHistory = transactionHistory;
    }

    /**
     * Unlike the JSON factory below, there is no null branch here, so the input is expected to
     * hold a map.
     */
    public static HceVdepState from(CborValue input) {
        return new HceVdepState(input.asObject());
    }

    /**
     * A JSON null yields a null reference rather than an empty instance.
     */
    public static HceVdepState from(JsonAny input) {
        return input.isNull() ? null : new HceVdepState(input);
    }

    /**
     * Fills fields from integer keys 1 to 7, which must stay equal to the keys written by the CBOR
     * appendTo and the "index" values in the schema.
     */
    private void fromCborObject(CborObject object) {
        Iterator<CborPair> it = object.iterator();
        while (it.hasNext()) {
            CborPair pair = it.next();
            // A repeated key is not rejected; the later pair overwrites the earlier value.
            int index = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (index) {
            case 1:
                this.version = value.asString();
                break;
            case 2:
                this.deviceInfo = value.asString();
                break;
            case 3:
                this.panEnrollmentId = value.asString();
                break;
            case 4:
                this.replenishRequest = value.asString();
                break;
            case 5:
                this.replenishOdaRequest = value.asString();
                break;
            case 6:
                this.replenishRequiredTokens = value.asString();
                break;
            case 7:
                this.transactionHistory = value.asString();
                break;
            default:
                // Fields assigned by earlier pairs stay set when this throws, so a failed
                // mergeFrom can leave the instance partly updated.
                throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Case order here does not matter; each name maps to one field, and a repeated name keeps its
     * last value.
     */
    private void fromJsonInput(JsonAny object) {
        Iterator<JsonEntry> it = object.readObject();
        while (it.hasNext()) {
            JsonEntry entry = it.next();
            String key = entry.getKey();
            JsonAny value = entry.getValue();
            switch (key) {
            case "replenishRequest":
                this.replenishRequest = value.readString();
                break;
            case "transactionHistory":
                this.transactionHistory = value.readString();
                break;
            case "version":
                this.version = value.readString();
                break;
            case "replenishOdaRequest":
                this.replenishOdaRequest = value.readString();
                break;
            case "deviceInfo":
                this.deviceInfo = value.readString();
                break;
            case "replenishRequiredTokens":
                this.replenishRequiredTokens = value.readString();
                break;
            case "panEnrollmentId":
                this.panEnrollmentId = value.readString();
                break;
            default:
                // Keeps any other key instead of failing, so JSON that holds newer members
                // survives a read and write cycle; replacing an existing key keeps its first
                // position in the LinkedHashMap.
                setAdditionalProperty(key, value.readAny());
            }
        }
    }

    // @formatter:off
    public static String getJsonSchema() {
        // Each property's "index" is the CBOR map key and "_javaField_" is the field it fills; the
        // $comment asks that indexes stay fixed because stored CBOR depends on them.
        return
            "{"
                    + "\"$id\":\"https://schema-host.example/scheme/mcloud/common/hce/HceVdepState.json\""
                    + ",\"$schema\":\"http://json-schema.org/draft-07/schema#\""
                    + ",\"title\":\"HceVdepState\""
                    + ",\"description\":\"HCE VDEP profile\""
                    + ",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\""
                    + ",\"type\":\"object\""
                    + ",\"properties\":{"
                        + "\"version\":{\"type\":\"string\",\"description\":\"HCE VDEP plugin version\",\"index\":1,\"_javaField_\":\"version\"}"
                        + ",\"deviceInfo\":{\"type\":\"string\",\"description\":\"VDEP specific device information\",\"index\":2,\"_javaField_\":\"deviceInfo\"}"
                        + ",\"panEnrollmentId\":{\"type\":\"string\",\"index\":3,\"_javaField_\":\"panEnrollmentId\"}"
                        + ",\"replenishRequest\":{\"type\":\"string\",\"index\":4,\"_javaField_\":\"replenishRequest\"}"
                        + ",\"replenishOdaRequest\":{\"type\":\"string\",\"index\":5,\"_javaField_\":\"replenishOdaRequest\"}"
                        + ",\"replenishRequiredTokens\":{\"type\":\"string\",\"index\":6,\"_javaField_\":\"replenishRequiredTokens\"}"
                        + ",\"transactionHistory\":{\"type\":\"string\",\"index\":7,\"_javaField_\":\"transactionHistory\"}"
                    + "}}";
    }
    // @formatter:on

    @Override
    public CborOutput appendTo(CborOutput output) {
        // The map is opened without a size and closed by addBreak at the end, so skipped null
        // members need no count.
        output.addMap();
        // Null members are omitted entirely, so a value read back from this output also has them
        // null and equals the original apart from additional properties.
        if (this.version != null) {
            output.add(1L).add(this.version);
        }
        if (this.deviceInfo != null) {
            output.add(2L).add(this.deviceInfo);
        }
        if (this.panEnrollmentId != null) {
            output.add(3L).add(this.panEnrollmentId);
        }
        if (this.replenishRequest != null) {
            output.add(4L).add(this.replenishRequest);
        }
        if (this.replenishOdaRequest != null) {
            output.add(5L).add(this.replenishOdaRequest);
        }
        if (this.replenishRequiredTokens != null) {
            output.add(6L).add(this.replenishRequiredTokens);
        }
        if (this.transactionHistory != null) {
            output.add(7L).add(this.transactionHistory);
        }
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        // Members are written in declaration order, and unlike the CBOR form the additional
        // properties follow them.
        output.addObjectOpen();
        if (this.version != null) {
            output.add("version", this.version);
        }
        if (this.deviceInfo != null) {
            output.add("deviceInfo", this.deviceInfo);
        }
        if (this.panEnrollmentId != null) {
            output.add("panEnrollmentId", this.panEnrollmentId);
        }
        if (this.replenishRequest != null) {
            output.add("replenishRequest", this.replenishRequest);
        }
        if (this.replenishOdaRequest != null) {
            output.add("replenishOdaRequest", this.replenishOdaRequest);
        }
        if (this.replenishRequiredTokens != null) {
            output.add("replenishRequiredTokens", this.replenishRequiredTokens);
        }
        if (this.transactionHistory != null) {
            output.add("transactionHistory", this.transactionHistory);
        }
        if (!this.additionalProperties.isEmpty()) {
            // Entries come out in insertion order; setAdditionalProperty does not compare names
            // against the seven member names.
            for (String key : this.additionalProperties.keySet()) {
                output.add(key, this.additionalProperties.get(key));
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
        if (!(other instanceof HceVdepState)) {
            return false;
        }
        HceVdepState rhs = ((HceVdepState) other);
        // Each member is compared null-safely; the side map is compared with Map.equals, so two
        // instances with the same extra keys added in different orders are equal.
        return (((((((((this.replenishOdaRequest == rhs.replenishOdaRequest) || ((this.replenishOdaRequest != null) && this.replenishOdaRequest.equals(rhs.replenishOdaRequest))) && ((this.panEnrollmentId == rhs.panEnrollmentId) || ((this.panEnrollmentId != null) && this.panEnrollmentId.equals(rhs.panEnrollmentId)))) && ((this.replenishRequest == rhs.replenishRequest) || ((this.replenishRequest != null) && this.replenishRequest.equals(rhs.replenishRequest)))) && ((this.replenishRequiredTokens == rhs.replenishRequiredTokens) || ((this.replenishRequiredTokens != null) && this.replenishRequiredTokens.equals(rhs.replenishRequiredTokens)))) && ((this.transactionHistory == rhs.transactionHistory) || ((this.transactionHistory != null) && this.transactionHistory.equals(rhs.transactionHistory)))) && ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties)))) && ((this.version == rhs.version) || ((this.version != null) && this.version.equals(rhs.version)))) && ((this.deviceInfo == rhs.deviceInfo) || ((this.deviceInfo != null) && this.deviceInfo.equals(rhs.deviceInfo))));
    }

    /**
     * Returns the live map, not a copy; changes made through it show up in JSON output, toString,
     * equals and hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public String getDeviceInfo() {
        return this.deviceInfo;
    }

    public String getPanEnrollmentId() {
        return this.panEnrollmentId;
    }

    public String getReplenishOdaRequest() {
        return this.replenishOdaRequest;
    }

    public String getReplenishRequest() {
        return this.replenishRequest;
    }

    public String getReplenishRequiredTokens() {
        return this.replenishRequiredTokens;
    }

    public String getTransactionHistory() {
        return this.transactionHistory;
    }

    public String getVersion() {
        return this.version;
    }

    @Override
    public int hashCode() {
        // Combines the same eight values as equals, in the same order, so equal instances hash
        // alike. For example, with all members null and an empty map, every step adds 0 and the
        // result is 31 to the eighth power wrapped to int, which is -1807454463.
        int result = 1;
        result = ((result * 31) + ((this.replenishOdaRequest == null) ? 0 : this.replenishOdaRequest.hashCode()));
        result = ((result * 31) + ((this.panEnrollmentId == null) ? 0 : this.panEnrollmentId.hashCode()));
        result = ((result * 31) + ((this.replenishRequest == null) ? 0 : this.replenishRequest.hashCode()));
        result = ((result * 31) + ((this.replenishRequiredTokens == null) ? 0 : this.replenishRequiredTokens.hashCode()));
        result = ((result * 31) + ((this.transactionHistory == null) ? 0 : this.transactionHistory.hashCode()));
        result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
        result = ((result * 31) + ((this.version == null) ? 0 : this.version.hashCode()));
        result = ((result * 31) + ((this.deviceInfo == null) ? 0 : this.deviceInfo.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject object) {
        // Applies only the members present in the input over the current values; absent members
        // keep their values.
        fromCborObject(object);
    }

    @Override
    public void mergeFrom(JsonAny object) {
        // Same merge rule as the CBOR overload, and unknown keys are added to or replace entries
        // in the existing side map, never clearing it.
        fromJsonInput(object);
    }

    /**
     * Returns this so calls can be chained, as every setter here does.
     */
    public HceVdepState setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public HceVdepState setDeviceInfo(String value) {
        this.deviceInfo = value;
        return this;
    }

    public HceVdepState setPanEnrollmentId(String value) {
        this.panEnrollmentId = value;
        return this;
    }

    public HceVdepState setReplenishOdaRequest(String value) {
        this.replenishOdaRequest = value;
        return this;
    }

    public HceVdepState setReplenishRequest(String value) {
        this.replenishRequest = value;
        return this;
    }

    public HceVdepState setReplenishRequiredTokens(String value) {
        this.replenishRequiredTokens = value;
        return this;
    }

    public HceVdepState setTransactionHistory(String value) {
        this.transactionHistory = value;
        return this;
    }

    public HceVdepState setVersion(String value) {
        this.version = value;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder builder) {
        // Each present member is followed by a comma, and the last character is replaced at the
        // end so no trailing comma is left.
        builder.append("{ ");
        if (this.version != null) {
            builder.append("\"version\": ");
            JsonOutput.addJsonString(builder, this.version);
            builder.append(',');
        }
        if (this.deviceInfo != null) {
            builder.append("\"deviceInfo\": ");
            JsonOutput.addJsonString(builder, this.deviceInfo);
            builder.append(',');
        }
        if (this.panEnrollmentId != null) {
            builder.append("\"panEnrollmentId\": ");
            JsonOutput.addJsonString(builder, this.panEnrollmentId);
            builder.append(',');
        }
        if (this.replenishRequest != null) {
            builder.append("\"replenishRequest\": ");
            JsonOutput.addJsonString(builder, this.replenishRequest);
            builder.append(',');
        }
        if (this.replenishOdaRequest != null) {
            builder.append("\"replenishOdaRequest\": ");
            JsonOutput.addJsonString(builder, this.replenishOdaRequest);
            builder.append(',');
        }
        if (this.replenishRequiredTokens != null) {
            builder.append("\"replenishRequiredTokens\": ");
            JsonOutput.addJsonString(builder, this.replenishRequiredTokens);
            builder.append(',');
        }
        if (this.transactionHistory != null) {
            builder.append("\"transactionHistory\": ");
            JsonOutput.addJsonString(builder, this.transactionHistory);
            builder.append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            // Wraps the same builder, so the nested entries are appended in place under the
            // "_More" label rather than at the top level.
            JsonOutput tmp = new JsonOutput(builder);
            builder.append("\"_More\": { ");
            for (String key : this.additionalProperties.keySet()) {
                tmp.add(key, this.additionalProperties.get(key));
            }
            builder.append(" },");
        }
        // Replaces either the final comma or, when nothing was written, the space after the brace.
        // With only version set to 1 this gives { "version": "1" }, and with nothing set it gives
        // { }.
        builder.setCharAt(builder.length() - 1, ' ');
        builder.append('}');
        return builder;
    }

    /**
     * Nothing is checked; the schema string lists no required members, so any combination of null
     * members is accepted.
     */
    @Override
    public void validate() throws ValidationException {
    }
}
