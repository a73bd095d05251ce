/*
 * Maps an enrollment result between a CBOR map keyed by the integer indexes 1 to 7 and a JSON
 * object keyed by field names, and adds string rendering, equality, hashing and validation. The
 * CBOR and JSON constructors and both mergeFrom methods feed input through fromCborObject or
 * fromJsonInput. Those readers append to the list fields and overwrite the single-value fields.
 * The two appendTo writers emit only non-null single values and non-empty lists, in index order.
 * Unknown JSON keys are kept in additionalProperties and written back by the JSON writer and
 * toString, while CBOR input rejects unknown indexes and CBOR output never includes those extras.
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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.basic.CardInfo;
import com.briredex.mcloud.types.basic.ClientName;
import com.briredex.mcloud.types.basic.LocatorId;
import com.briredex.mcloud.types.common.AppModuleProfile;
import com.briredex.mcloud.types.common.Result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as one message type for both wire formats and exposes its result through IResult, so
 * callers that know only IResult can read and set the result code.
 */
public class EnrollmentResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
    private Result result;
    /**
     * The list fields start empty so the readers can append without null checks. The all-data
     * constructor and the setters store whatever reference they receive, including null. A later
     * merge that reaches a null list throws NullPointerException on add.
     */
    private List<LocatorId> requester = new ArrayList<>();
    private ClientName client;
    private List<EnrollmentClaim> claims = new ArrayList<>();
    private List<AppModuleProfile> profiles = new ArrayList<>();
    private String appVersion;
    private List<CardInfo> cards = new ArrayList<>();
    /**
     * Holds JSON members with names this class does not map. A LinkedHashMap keeps them in the
     * order they were read, so JSON output and toString repeat them in that order. No shown code
     * replaces this map, so it stays non-null.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public EnrollmentResult() {
        super();
    }

    /**
     * Reads every pair of the given CBOR map into a fresh instance. An unknown index makes
     * construction fail with CborException.
     */
    public EnrollmentResult(CborObject cborObject) {
        super();
        this.fromCborObject(cborObject);
    }

    /**
     * Reads every member of the given JSON object into a fresh instance. Unknown members go to
     * additionalProperties instead of failing.
     */
    public EnrollmentResult(JsonAny jsonObject) {
        super();
        this.fromJsonInput(jsonObject);
    }

    /**
     * Create with minimal data
     */
    public EnrollmentResult(Result result) {
        super();
        this.result = result;
    }

    /**
     * Create with all data
     */
    public EnrollmentResult(Result result, List<LocatorId> requester, ClientName client, List<EnrollmentClaim> claims, List<AppModuleProfile> profiles, String appVersion, List<CardInfo> cards) {
        super();
        this.result = result;
        this.requester = requester;
        this.client = client;
        this.claims = claims;
        this.profiles = profiles;
        this.appVersion = appVersion;
        this.cards = cards;
    }

    /**
     * Unlike the JSON variant below, this has no null check and always builds a new instance from
     * the value's object form.
     */
    public static EnrollmentResult from(CborValue value) {
        return new EnrollmentResult(value.asObject());
    }

    /**
     * A JSON null gives a null reference rather than an empty EnrollmentResult, so callers must
     * handle null.
     */
    public static EnrollmentResult from(JsonAny value) {
        if (value.isNull()) {
            return null;
        }
        return new EnrollmentResult(value);
    }

    /**
     * The key of each pair is read as an int and matched to the schema index: 1 result, 2
     * requester, 3 client, 4 claims, 5 profiles, 6 appVersion, 7 cards. List indexes add to
     * whatever the list already holds. A repeated key or a mergeFrom on a filled object therefore
     * grows the list, while single-value indexes replace the old value. An unknown index throws
     * part-way through, leaving the fields read before it already set.
     */
    private void fromCborObject(CborObject cborObject) {
        for (Iterator<?> pairs = cborObject.iterator(); pairs.hasNext(); ) {
            CborPair cborPair = (CborPair) pairs.next();
            int index = cborPair.getKey().asInt();
            CborValue cborValue = cborPair.getValue();
            switch (index) {
                case 1:
                    this.result = Result.from(cborValue);
                    break;
                case 2:
                    // For example, key 2 holding an array of two ids adds two LocatorId entries
                    // after any already present.
                    for (Iterator<CborValue> it = cborValue.asArray(); it.hasNext(); ) {
                        this.requester.add(LocatorId.from(it.next()));
                    }
                    break;
                case 3:
                    this.client = ClientName.from(cborValue);
                    break;
                case 4:
                    for (Iterator<CborValue> it = cborValue.asArray(); it.hasNext(); ) {
                        this.claims.add(EnrollmentClaim.from(it.next()));
                    }
                    break;
                case 5:
                    for (Iterator<CborValue> it = cborValue.asArray(); it.hasNext(); ) {
                        this.profiles.add(AppModuleProfile.from(it.next()));
                    }
                    break;
                case 6:
                    this.appVersion = cborValue.asString();
                    break;
                case 7:
                    for (Iterator<CborValue> it = cborValue.asArray(); it.hasNext(); ) {
                        this.cards.add(CardInfo.from(it.next()));
                    }
                    break;
                default:
                    // The exception stops reading at the first unknown index, so any pairs after
                    // it are not applied.
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Members are matched by exact name, so the order of the case labels has no effect. List
     * members append and single-value members overwrite, just as in the CBOR reader.
     */
    private void fromJsonInput(JsonAny jsonObject) {
        final Iterator<JsonEntry> entries = jsonObject.readObject();
        while (entries.hasNext()) {
            final JsonEntry jsonEntry = entries.next();
            final String name = jsonEntry.getKey();
            final JsonAny val = jsonEntry.getValue();
            switch (name) {
                case "claims":
                    for (Iterator<JsonAny> it = val.readArray(); it.hasNext(); ) {
                        this.claims.add(EnrollmentClaim.from(it.next()));
                    }
                    break;
                case "client":
                    this.client = ClientName.from(val);
                    break;
                case "profiles":
                    for (Iterator<JsonAny> it = val.readArray(); it.hasNext(); ) {
                        this.profiles.add(AppModuleProfile.from(it.next()));
                    }
                    break;
                case "result":
                    this.result = Result.from(val);
                    break;
                case "cards":
                    for (Iterator<JsonAny> it = val.readArray(); it.hasNext(); ) {
                        this.cards.add(CardInfo.from(it.next()));
                    }
                    break;
                case "requester":
                    for (Iterator<JsonAny> it = val.readArray(); it.hasNext(); ) {
                        this.requester.add(LocatorId.from(it.next()));
                    }
                    break;
                case "appVersion":
                    this.appVersion = val.readString();
                    break;
                default:
                    // Any other name is stored as a generic JSON value. A repeated unknown name
                    // replaces its earlier value, because the map holds one value per key.
                    this.setAdditionalProperty(name, val.readAny());
            }
        }
    }

    /**
     * Returns the fixed schema text, whose per-property index values match the CBOR keys used
     * here. It lists result as required and names requester under validate, matching the two
     * checks in validate.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/enrollment/EnrollmentResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"EnrollmentResult\",\"description\":\"Result of enrollment request\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"requester\":{\"type\":\"array\",\"description\":\"Enrollment requester ids (to be used in next request)\",\"index\":2,\"items\":{\"$ref\":\"../../basic/LocatorId.json\"},\"_javaField_\":\"requester\"},\"client\":{\"$ref\":\"../../basic/ClientName.json\",\"description\":\"Client name (present in successful response)\",\"index\":3,\"_javaField_\":\"client\"},\"claims\":{\"type\":\"array\",\"description\":\"Security claims that must be fulfilled for successful enrollment\",\"index\":4,\"items\":{\"$ref\":\"EnrollmentClaim.json\"},\"_javaField_\":\"claims\"},\"profiles\":{\"type\":\"array\",\"items\":{\"$ref\":\"../../common/AppModuleProfile.json\"},\"description\":\"App modules profile (present when all claims are fulfilled)\",\"index\":5,\"_javaField_\":\"profiles\"},\"appVersion\":{\"type\":\"string\",\"description\":\"Recommended app version for update\",\"index\":6,\"_javaField_\":\"appVersion\"},\"cards\":{\"type\":\"array\",\"description\":\"List of funding cards available for app (conditional)\",\"index\":7,\"items\":{\"$ref\":\"../../basic/CardInfo.json\"},\"_javaField_\":\"cards\"}},\"required\":[\"result\"],\"validate\":[\"requester\"]}";
    }

    @Override
    public CborOutput appendTo(CborOutput cborOutput) {
        cborOutput.addMap();
        if (this.result != null) {
            cborOutput.add(1L).add(this.result);
        }
        if (this.requester != null && !this.requester.isEmpty()) {
            cborOutput.add(2L).addArray();
            for (LocatorId item : this.requester) {
                // Null items are dropped, so a list holding a, null and b writes two items and
                // reads back as two. A list of only nulls still writes its key with an empty
                // array.
                if (item != null) {
                    cborOutput.add(item);
                }
            }
            cborOutput.addBreak();
        }
        if (this.client != null) {
            cborOutput.add(3L).add(this.client);
        }
        if (this.claims != null && !this.claims.isEmpty()) {
            cborOutput.add(4L).addArray();
            for (EnrollmentClaim item : this.claims) {
                if (item != null) {
                    cborOutput.add(item);
                }
            }
            cborOutput.addBreak();
        }
        if (this.profiles != null && !this.profiles.isEmpty()) {
            cborOutput.add(5L).addArray();
            for (AppModuleProfile item : this.profiles) {
                if (item != null) {
                    cborOutput.add(item);
                }
            }
            cborOutput.addBreak();
        }
        if (this.appVersion != null) {
            cborOutput.add(6L).add(this.appVersion);
        }
        if (this.cards != null && !this.cards.isEmpty()) {
            cborOutput.add(7L).addArray();
            for (CardInfo item : this.cards) {
                if (item != null) {
                    cborOutput.add(item);
                }
            }
            cborOutput.addBreak();
        }
        cborOutput.addBreak();
        return cborOutput;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (this.result != null) {
            output.add("result", this.result);
        }
        if (this.requester != null && !this.requester.isEmpty()) {
            output.addArrayOpen("requester");
            for (LocatorId item : this.requester) {
                if (item != null) {
                    output.add(item);
                }
            }
            output.addArrayClose();
        }
        if (this.client != null) {
            output.add("client", this.client);
        }
        if (this.claims != null && !this.claims.isEmpty()) {
            output.addArrayOpen("claims");
            for (EnrollmentClaim item : this.claims) {
                if (item != null) {
                    output.add(item);
                }
            }
            output.addArrayClose();
        }
        if (this.profiles != null && !this.profiles.isEmpty()) {
            output.addArrayOpen("profiles");
            for (AppModuleProfile item : this.profiles) {
                if (item != null) {
                    output.add(item);
                }
            }
            output.addArrayClose();
        }
        if (this.appVersion != null) {
            output.add("appVersion", this.appVersion);
        }
        if (this.cards != null && !this.cards.isEmpty()) {
            output.addArrayOpen("cards");
            for (CardInfo item : this.cards) {
                if (item != null) {
                    output.add(item);
                }
            }
            output.addArrayClose();
        }
        // Extra members go last, after all known fields, under their original names.
        if (!this.additionalProperties.isEmpty()) {
            for (String propertyName : this.additionalProperties.keySet()) {
                output.add(propertyName, this.additionalProperties.get(propertyName));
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
        if (!(other instanceof EnrollmentResult)) {
            return false;
        }
        final EnrollmentResult that = (EnrollmentResult) other;
        return (this.result == that.result || (this.result != null && this.result.equals(that.result)))
                && (this.requester == that.requester || (this.requester != null && this.requester.equals(that.requester)))
                && (this.appVersion == that.appVersion || (this.appVersion != null && this.appVersion.equals(that.appVersion)))
                && (this.cards == that.cards || (this.cards != null && this.cards.equals(that.cards)))
                && (this.claims == that.claims || (this.claims != null && this.claims.equals(that.claims)))
                && (this.profiles == that.profiles || (this.profiles != null && this.profiles.equals(that.profiles)))
                && (this.client == that.client || (this.client != null && this.client.equals(that.client)))
                && (this.additionalProperties == that.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(that.additionalProperties)));
    }

    /**
     * Returns the live map, so changes made through it affect output, equality and hashing of this
     * object.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public List<CardInfo> getCards() {
        return this.cards;
    }

    public List<EnrollmentClaim> getClaims() {
        return this.claims;
    }

    public ClientName getClient() {
        return this.client;
    }

    public List<AppModuleProfile> getProfiles() {
        return this.profiles;
    }

    public List<LocatorId> getRequester() {
        return this.requester;
    }

    @Override
    public Result getResult() {
        return this.result;
    }

    @Override
    public int hashCode() {
        // Combines the same eight fields as equals with the usual multiply-by-31 scheme, treating
        // null as 0. Equal objects therefore hash equally, as long as both methods keep the same
        // set of fields.
        int hash = 1;
        hash = ((31 * hash) + ((this.result == null) ? 0 : this.result.hashCode()));
        hash = ((31 * hash) + ((this.requester == null) ? 0 : this.requester.hashCode()));
        hash = ((31 * hash) + ((this.appVersion == null) ? 0 : this.appVersion.hashCode()));
        hash = ((31 * hash) + ((this.cards == null) ? 0 : this.cards.hashCode()));
        hash = ((31 * hash) + ((this.claims == null) ? 0 : this.claims.hashCode()));
        hash = ((31 * hash) + ((this.profiles == null) ? 0 : this.profiles.hashCode()));
        hash = ((31 * hash) + ((this.client == null) ? 0 : this.client.hashCode()));
        hash = ((31 * hash) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
        return hash;
    }

    @Override
    public void mergeFrom(CborObject cborObject) {
        this.fromCborObject(cborObject);
    }

    @Override
    public void mergeFrom(JsonAny jsonObject) {
        // Reuses the JSON reader on an existing object, so lists grow, single values are replaced
        // and unknown members are added or replaced.
        this.fromJsonInput(jsonObject);
    }

    /**
     * The value appears only in JSON output and toString. The CBOR writer ignores
     * additionalProperties.
     */
    public EnrollmentResult setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public EnrollmentResult setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public EnrollmentResult setCards(List<CardInfo> cards) {
        this.cards = cards;
        return this;
    }

    public EnrollmentResult setClaims(List<EnrollmentClaim> claims) {
        this.claims = claims;
        return this;
    }

    public EnrollmentResult setClient(ClientName client) {
        this.client = client;
        return this;
    }

    public EnrollmentResult setProfiles(List<AppModuleProfile> profiles) {
        this.profiles = profiles;
        return this;
    }

    public EnrollmentResult setRequester(List<LocatorId> requester) {
        this.requester = requester;
        return this;
    }

    /**
     * Returns this object typed as EnrollmentResult, so calls can be chained.
     */
    @Override
    public EnrollmentResult setResult(Result result) {
        this.result = result;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder stringBuilder) {
        stringBuilder.append("{ ");
        if (this.result != null) {
            stringBuilder.append("\"result\": ");
            this.result.toString(stringBuilder).append(',');
        }
        if (this.requester != null && !this.requester.isEmpty()) {
            stringBuilder.append("\"requester\": [");
            // The loop has no condition and relies on the non-empty check above to make the first
            // next call valid. Unlike the serializers, null items are printed as null instead of
            // being skipped.
            for (Iterator<LocatorId> it = this.requester.iterator(); ; ) {
                LocatorId item = it.next();
                if (item != null) {
                    item.toString(stringBuilder);
                } else {
                    stringBuilder.append("null");
                }
                if (it.hasNext()) {
                    stringBuilder.append(", ");
                } else {
                    break;
                }
            }
            stringBuilder.append("],");
        }
        if (this.client != null) {
            stringBuilder.append("\"client\": ");
            this.client.toString(stringBuilder).append(',');
        }
        if (this.claims != null && !this.claims.isEmpty()) {
            stringBuilder.append("\"claims\": [");
            for (Iterator<EnrollmentClaim> it = this.claims.iterator(); ; ) {
                EnrollmentClaim item = it.next();
                if (item != null) {
                    item.toString(stringBuilder);
                } else {
                    stringBuilder.append("null");
                }
                if (it.hasNext()) {
                    stringBuilder.append(", ");
                } else {
                    break;
                }
            }
            stringBuilder.append("],");
        }
        if (this.profiles != null && !this.profiles.isEmpty()) {
            stringBuilder.append("\"profiles\": [");
            for (Iterator<AppModuleProfile> it = this.profiles.iterator(); ; ) {
                AppModuleProfile item = it.next();
                if (item != null) {
                    item.toString(stringBuilder);
                } else {
                    stringBuilder.append("null");
                }
                if (it.hasNext()) {
                    stringBuilder.append(", ");
                } else {
                    break;
                }
            }
            stringBuilder.append("],");
        }
        if (this.appVersion != null) {
            stringBuilder.append("\"appVersion\": ");
            // The version string goes through JSON string escaping, so quotes in it do not break
            // the rendered text.
            JsonOutput.addJsonString(stringBuilder, this.appVersion);
            stringBuilder.append(',');
        }
        if (this.cards != null && !this.cards.isEmpty()) {
            stringBuilder.append("\"cards\": [");
            for (Iterator<CardInfo> it = this.cards.iterator(); ; ) {
                CardInfo item = it.next();
                if (item != null) {
                    item.toString(stringBuilder);
                } else {
                    stringBuilder.append("null");
                }
                if (it.hasNext()) {
                    stringBuilder.append(", ");
                } else {
                    break;
                }
            }
            stringBuilder.append("],");
        }
        if (!this.additionalProperties.isEmpty()) {
            // Extra members are nested under a "_More" key rather than mixed in with known fields.
            // They are written by a JsonOutput that appends to this same builder.
            JsonOutput output = new JsonOutput(stringBuilder);
            stringBuilder.append("\"_More\": { ");
            for (String propertyName : this.additionalProperties.keySet()) {
                output.add(propertyName, this.additionalProperties.get(propertyName));
            }
            stringBuilder.append(" },");
        }
        stringBuilder.setCharAt(stringBuilder.length() - 1, ' ');
        stringBuilder.append('}');
        return stringBuilder;
    }

    @Override
    public void validate() throws ValidationException {
        if (this.result == null) {
            throw new PropertyMissingException("result");
        }
        this.result.validate();
        if (this.requester == null) {
            throw new PropertyMissingException("requester");
        }
    }
}
