/*
 * Holds an authorization request made of a card token, an amount and an AuthState, and converts it
 * in both directions between CBOR and JSON. CBOR names the fields by integer keys 1 to 3 and
 * rejects any other key. JSON uses the field names and keeps unknown members in an ordered map,
 * which is written back only by the JSON and toString writers. The constructors and mergeFrom
 * share two private readers, and every writer skips null fields.
 */
package com.briredex.mcloud.types.data.ottp;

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
import com.briredex.mcloud.types.basic.Amount;
import com.briredex.mcloud.types.basic.CardInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AuthorizationRequest implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    private CardInfo token;
    private Amount amount;
    private AuthState state;
    /**
     * LinkedHashMap keeps unknown JSON members in the order they arrived, so serialising again
     * puts them back in that order after the known fields.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    public AuthorizationRequest() {
    }

    public AuthorizationRequest(CardInfo token, Amount amount, AuthState state) {
        this.token = token;
        this.amount = amount;
        this.state = state;
    }

    public AuthorizationRequest(CborObject cbor) {
        fromCborObject(cbor);
    }

    public AuthorizationRequest(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Unlike the JSON factory below, this has no null check; it always builds a request from the
     * CBOR value's object form.
     */
    public static AuthorizationRequest from(CborValue cbor) {
        return new AuthorizationRequest(cbor.asObject());
    }

    public static AuthorizationRequest from(JsonAny json) {
        // A JSON null yields a null request rather than an empty one.
        if (json.isNull()) return null;
        return new AuthorizationRequest(json);
    }

    /**
     * Assigns only the fields whose keys appear in the input, so through mergeFrom it overwrites
     * those fields and leaves the others as they were.
     */
    private void fromCborObject(CborObject cbor) {

        for (CborPair pair : cbor) {
            int key = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (key) {
                case 1:
                    token = CardInfo.from(value);
                    break;
                case 2:
                    amount = Amount.from(value);
                    break;
                case 3:
                    state = AuthState.from(value);
                    break;
                default:
                    // Any key other than 1, 2 or 3 stops decoding with CborException; when reached
                    // through mergeFrom, fields read before it stay assigned.
                    throw new CborException("Unexpected member index: " + key);
            }
        }
    }

    private void fromJsonInput(JsonAny json) {

        for (Iterator<JsonEntry> it = json.readObject(); it.hasNext(); ) {
            JsonEntry entry = it.next();
            String key = entry.getKey();
            JsonAny value = entry.getValue();
            switch (key) {
                case "token":
                    token = CardInfo.from(value);
                    break;
                case "amount":
                    amount = Amount.from(value);
                    break;
                case "state":
                    state = AuthState.from(value);
                    break;
                default:
                    // Unknown members are kept rather than rejected; a repeated key replaces the
                    // earlier value but keeps its first position in the map.
                    setAdditionalProperty(key, value.readAny());
            }
        }
    }

    public static String getJsonSchema() {
        // The index values in this schema are the CBOR keys used by fromCborObject and the CBOR
        // appendTo, so all three must change together.
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/ottp/AuthorizationRequest.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AuthorizationRequest\",\"description\":\"Authorization Request\",\"type\":\"object\",\"properties\":{\"token\":{\"$ref\":\"../../basic/CardInfo.json\",\"description\":\"One Time Token\",\"index\":1,\"_javaField_\":\"token\"},\"amount\":{\"$ref\":\"../../basic/Amount.json\",\"description\":\"Transaction amount\",\"index\":2,\"_javaField_\":\"amount\"},\"state\":{\"$ref\":\"./AuthState.json\",\"description\":\"Auth state\",\"index\":3,\"_javaField_\":\"state\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput output) {

        // The map is closed by addBreak instead of carrying a size, so null fields can be left out
        // without counting them first.
        output.addMap();

        if (token != null) {
            output.add(1L).add(token);
        }

        if (amount != null) {
            output.add(2L).add(amount);
        }

        if (state != null) {
            // The state is written as its ordinal, the form that AuthState.from(CborValue) reads
            // back; additional properties are never written to CBOR.
            output.add(3L).add(state.ordinal());
        }

        output.addBreak();

        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {

        output.addObjectOpen();

        if (token != null) {
            output.add("token", token);
        }

        if (amount != null) {
            output.add("amount", amount);
        }

        if (state != null) {
            output.add("state", state);
        }

        if (!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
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
        if ((other instanceof AuthorizationRequest) == false) {
            return false;
        }
        AuthorizationRequest rhs = ((AuthorizationRequest) other);
        // Null fields match only nulls, and two requests that differ only in an extra JSON member
        // are unequal.
        return (((this.amount == rhs.amount) || ((this.amount != null) && this.amount.equals(rhs.amount)))
                && ((this.state == rhs.state) || ((this.state != null) && this.state.equals(rhs.state)))
                && ((this.additionalProperties == rhs.additionalProperties)
                || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties)))
                && ((this.token == rhs.token) || ((this.token != null) && this.token.equals(rhs.token))));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public Amount getAmount() {
        return this.amount;
    }

    public AuthState getState() {
        return this.state;
    }

    public CardInfo getToken() {
        return this.token;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Uses the same four members as equals, so equal requests hash alike; the value changes
        // whenever a setter or a merge changes a field.
        result = ((result * 31) + ((this.amount == null) ? 0 : this.amount.hashCode()));
        result = ((result * 31) + ((this.state == null) ? 0 : this.state.hashCode()));
        result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
        result = ((result * 31) + ((this.token == null) ? 0 : this.token.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    public AuthorizationRequest setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public AuthorizationRequest setAmount(Amount amount) {
        this.amount = amount;
        return this;
    }

    public AuthorizationRequest setState(AuthState state) {
        this.state = state;
        return this;
    }

    public AuthorizationRequest setToken(CardInfo token) {
        this.token = token;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {

        // Builds debug text shaped like JSON; each field that is present ends with a comma, which
        // the step after the fields turns into a space.
        sb.append("{ ");

        if (token != null) {
            sb.append("\"token\": ");
            token.toString(sb).append(',');
        }

        if (amount != null) {
            sb.append("\"amount\": ");
            amount.toString(sb).append(',');
        }

        if (state != null) {
            sb.append("\"state\": ");
            state.toString(sb).append(',');
        }

        if (!additionalProperties.isEmpty()) {
            JsonOutput out = new JsonOutput(sb);
            // Extra members are nested under a _More key and written through a JsonOutput built
            // over the same builder.
            sb.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
            }
            sb.append(" },");
        }

        // Replaces the last character, so "{ "token": X," followed by the brace becomes "{
        // "token": X }"; with nothing set, the space after "{" is overwritten by a space, giving
        // "{ }".
        sb.setCharAt(sb.length() - 1, ' ');

        sb.append('}');

        return sb;
    }

    @Override
    public void validate() throws ValidationException {
    }

}
