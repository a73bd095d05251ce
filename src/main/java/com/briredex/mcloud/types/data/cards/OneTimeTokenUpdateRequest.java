/*
 * Holds a request carrying a card token, a count of CVV tries and two token statuses, and converts
 * it to and from CBOR and JSON. CBOR uses integer keys 1 to 4 and throws on any other key. JSON
 * uses field names and keeps unknown names in an ordered map, which is written back out by JSON
 * output and toString but never by CBOR output. Both readers overwrite only fields whose keys
 * appear, so the constructors and mergeFrom share them, and every writer skips null fields.
 */
package com.briredex.mcloud.types.data.cards;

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
import com.briredex.mcloud.types.basic.CardInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class OneTimeTokenUpdateRequest
        implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Unknown JSON members, kept in arrival order; a repeated key replaces the value but keeps its
     * first position, as LinkedHashMap does. This map takes part in equals and hashCode.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    private CardInfo token;
    private Integer cvvTries;
    private OneTimeTokenStatus status;
    private OneTimeTokenStatus expectedStatus;

    public OneTimeTokenUpdateRequest() {
    }

    public OneTimeTokenUpdateRequest(CborObject value) {
        fromCborObject(value);
    }

    public OneTimeTokenUpdateRequest(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Leaves additionalProperties empty; any argument may be null, and a null field is then
     * omitted when written.
     */
    public OneTimeTokenUpdateRequest(CardInfo token, Integer cvvTries, OneTimeTokenStatus status, OneTimeTokenStatus expectedStatus) {
        this.token = token;
        this.cvvTries = cvvTries;
        this.status = status;
        this.expectedStatus = expectedStatus;
    }

    /**
     * Unlike the JSON overload, this has no null check and always builds a new instance.
     */
    public static OneTimeTokenUpdateRequest from(CborValue cbor) {
        return new OneTimeTokenUpdateRequest(cbor.asObject());
    }

    /**
     * A JSON null yields null rather than an empty request, so callers must handle a null return.
     */
    public static OneTimeTokenUpdateRequest from(JsonAny json) {
        if (json.isNull()) {
            return null;
        }
        return new OneTimeTokenUpdateRequest(json);
    }

    /**
     * Fields whose keys are absent keep their current values, which is what lets mergeFrom layer
     * one message over another. A key outside 1 to 4 throws CborException, and fields read before
     * that key stay changed.
     */
    private void fromCborObject(CborObject value) {
        for (CborPair cp : value) {
            int ix = cp.getKey().asInt();
            CborValue cv = cp.getValue();
            switch (ix) {
                case 1:
                    this.token = CardInfo.from(cv);
                    break;
                case 2:
                    this.cvvTries = cv.asInt();
                    break;
                case 3:
                    this.status = OneTimeTokenStatus.from(cv);
                    break;
                case 4:
                    this.expectedStatus = OneTimeTokenStatus.from(cv);
                    break;
                default:
                    throw new CborException("Unexpected member index: " + ix);
            }
        }
    }

    /**
     * Unlike the CBOR reader, an unrecognised name never fails; its value is stored as an
     * additional property. Known names overwrite only the matching field.
     */
    private void fromJsonInput(JsonAny json) {
        for (Iterator<JsonEntry> it = json.readObject(); it.hasNext(); ) {
            JsonEntry entry = it.next();
            String key = entry.getKey();
            JsonAny member = entry.getValue();
            switch (key) {
                case "token":
                    this.token = CardInfo.from(member);
                    break;
                case "cvvTries":
                    this.cvvTries = member.readInt();
                    break;
                case "status":
                    this.status = OneTimeTokenStatus.from(member);
                    break;
                case "expectedStatus":
                    this.expectedStatus = OneTimeTokenStatus.from(member);
                    break;
                default:
                    setAdditionalProperty(key, member.readAny());
            }
        }
    }

    /**
     * The property indexes in this schema must match the integer keys used by fromCborObject and
     * appendTo(CborOutput). No property is listed as required, which matches the empty validate.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/clients/OneTimeTokenUpdateRequest.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"OneTimeTokenUpdateRequest\",\"description\":\"Request to update one time token scheme\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"token\":{\"$ref\":\"../../basic/CardInfo.json\",\"description\":\"One time token\",\"index\":1,\"_javaField_\":\"token\"},\"cvvTries\":{\"type\":\"integer\",\"description\":\"cvv tries left\",\"index\":2,\"_javaField_\":\"cvvTries\"},\"status\":{\"$ref\":\"OneTimeTokenStatus.json\",\"description\":\"One Time Token Status\",\"index\":3,\"_javaField_\":\"status\"},\"expectedStatus\":{\"$ref\":\"OneTimeTokenStatus.json\",\"description\":\"One Time Token Expected\",\"index\":4,\"_javaField_\":\"expectedStatus\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput out) {
        // Each present field is written as its integer key then its value, and addBreak closes the
        // map. additionalProperties are not written, so they do not survive a CBOR round trip.
        out.addMap();
        CardInfo token = this.token;
        if (token != null) {
            out.add(1L).add(token);
        }
        Integer cvvTries = this.cvvTries;
        if (cvvTries != null) {
            out.add(2L).add(cvvTries.intValue());
        }
        OneTimeTokenStatus status = this.status;
        if (status != null) {
            // Statuses are written as enum ordinals, so reordering the OneTimeTokenStatus
            // constants changes what is sent.
            out.add(3L).add(status.ordinal());
        }
        OneTimeTokenStatus expectedStatus = this.expectedStatus;
        if (expectedStatus != null) {
            out.add(4L).add(expectedStatus.ordinal());
        }
        out.addBreak();
        return out;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        CardInfo token = this.token;
        if (token != null) {
            out.add("token", token);
        }
        Integer cvvTries = this.cvvTries;
        if (cvvTries != null) {
            out.add("cvvTries", cvvTries.intValue());
        }
        OneTimeTokenStatus status = this.status;
        if (status != null) {
            out.add("status", status);
        }
        OneTimeTokenStatus expectedStatus = this.expectedStatus;
        if (expectedStatus != null) {
            out.add("expectedStatus", expectedStatus);
        }
        // Extra members follow the known fields, in insertion order.
        if (!this.additionalProperties.isEmpty()) {
            for (String key : this.additionalProperties.keySet()) {
                out.add(key, this.additionalProperties.get(key));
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
        if (!(other instanceof OneTimeTokenUpdateRequest)) {
            return false;
        }
        OneTimeTokenUpdateRequest that = (OneTimeTokenUpdateRequest) other;

        Integer cvvTries = this.cvvTries;
        Integer cvvTries2 = that.cvvTries;
        // Null-safe comparison: equal references, including both null, pass; otherwise this side
        // must be non-null and equal. The same pattern repeats for every field. Because
        // additionalProperties counts too, a request read from JSON with an extra member is not
        // equal to the same request read from CBOR.
        if (cvvTries != cvvTries2 && (cvvTries == null || !cvvTries.equals(cvvTries2))) {
            return false;
        }
        OneTimeTokenStatus expectedStatus = this.expectedStatus;
        OneTimeTokenStatus expectedStatus2 = that.expectedStatus;
        if (expectedStatus != expectedStatus2 && (expectedStatus == null || !expectedStatus.equals(expectedStatus2))) {
            return false;
        }
        Map<String, JsonAny> additionalProperties = this.additionalProperties;
        Map<String, JsonAny> additionalProperties2 = that.additionalProperties;
        if (additionalProperties != additionalProperties2 && (additionalProperties == null || !additionalProperties.equals(additionalProperties2))) {
            return false;
        }
        CardInfo token = this.token;
        CardInfo token2 = that.token;
        if (token != token2 && (token == null || !token.equals(token2))) {
            return false;
        }
        OneTimeTokenStatus status = this.status;
        OneTimeTokenStatus status2 = that.status;
        if (status != status2 && (status == null || !status.equals(status2))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the live map, so changes made through it alter this request, its equality and its
     * hash.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public Integer getCvvTries() {
        return this.cvvTries;
    }

    public OneTimeTokenStatus getExpectedStatus() {
        return this.expectedStatus;
    }

    public OneTimeTokenStatus getStatus() {
        return this.status;
    }

    public CardInfo getToken() {
        return this.token;
    }

    @Override
    public int hashCode() {
        int hc;
        int hc2;
        // Combines the fields in the same order as equals, with multiplier 31. For a fresh request
        // with every field null and an empty map: hc4 = (0 + 31) * 31 = 961, hc5 = (961 * 31 + 0)
        // * 31 = 923521, hc6 = 923521 * 31 = 28629151, and the result is 28629151.
        int hc3 = 0;
        Integer cvvTries = this.cvvTries;
        if (cvvTries == null) {
            hc = 0;
        } else {
            hc = cvvTries.hashCode();
        }
        int hc4 = ((hc + 31) * 31) + (this.expectedStatus == null ? 0 : this.expectedStatus.hashCode());
        Map<String, JsonAny> additionalProperties = this.additionalProperties;
        if (additionalProperties == null) {
            hc2 = 0;
        } else {
            hc2 = additionalProperties.hashCode();
        }
        int hc5 = ((hc4 * 31) + hc2) * 31;
        CardInfo cardInfo = this.token;
        if (cardInfo == null) {
            hc3 = 0;
        } else {
            hc3 = cardInfo.hashCode();
        }
        int hc6 = (hc5 + hc3) * 31;
        OneTimeTokenStatus oneTimeTokenStatus = this.status;
        return hc6 + (oneTimeTokenStatus == null ? 0 : oneTimeTokenStatus.hashCode());
    }

    @Override
    public void mergeFrom(CborObject value) {
        fromCborObject(value);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        // Additional properties accumulate across merges rather than being cleared first.
        fromJsonInput(json);
    }

    /**
     * A null value is stored as an entry, and it replaces any earlier value for the name.
     */
    public OneTimeTokenUpdateRequest setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public OneTimeTokenUpdateRequest setCvvTries(Integer cvvTries) {
        this.cvvTries = cvvTries;
        return this;
    }

    public OneTimeTokenUpdateRequest setExpectedStatus(OneTimeTokenStatus expectedStatus) {
        this.expectedStatus = expectedStatus;
        return this;
    }

    public OneTimeTokenUpdateRequest setStatus(OneTimeTokenStatus status) {
        this.status = status;
        return this;
    }

    public OneTimeTokenUpdateRequest setToken(CardInfo token) {
        this.token = token;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        toString(s);
        return s.toString();
    }

    @Override
    public StringBuilder toString(StringBuilder s) {
        // Each present field is appended followed by a comma, then the final character is turned
        // into a space, so no trailing comma remains. With only cvvTries = 3, the builder holds '{
        // "cvvTries": 3,', which becomes '{ "cvvTries": 3 }'. With no fields, the space after the
        // brace is overwritten by a space, giving '{  }'.
        s.append("{ ");
        CardInfo token = this.token;
        if (token != null) {
            s.append("\"token\": ");
            token.toString(s).append(',');
        }
        Integer cvvTries = this.cvvTries;
        if (cvvTries != null) {
            s.append("\"cvvTries\": ");
            s.append(cvvTries.toString());
            s.append(',');
        }
        OneTimeTokenStatus status = this.status;
        if (status != null) {
            s.append("\"status\": ");
            status.toString(s).append(',');
        }
        OneTimeTokenStatus expectedStatus = this.expectedStatus;
        if (expectedStatus != null) {
            s.append("\"expectedStatus\": ");
            expectedStatus.toString(s).append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            // The JsonOutput writes into the same builder s, so its entries land between the _More
            // braces appended around the loop.
            JsonOutput json = new JsonOutput(s);
            s.append("\"_More\": { ");
            for (String key : this.additionalProperties.keySet()) {
                json.add(key, this.additionalProperties.get(key));
            }
            s.append(" },");
        }
        s.setCharAt(s.length() - 1, ' ');
        s.append('}');
        return s;
    }

    /**
     * No field is required, so there is nothing to check; the nested token and statuses are not
     * validated here.
     */
    @Override
    public void validate() throws ValidationException {
    }
}
