package com.briredex.mcloud.types.data.sessions;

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
import com.briredex.mcloud.types.common.Result;
import com.briredex.mcloud.types.common.SessionState;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of enrollment request
 * <p>
 * Do not change/remove indexes or fields! Keep backward compatibility!
 *
 */
public class SessionResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

    /**
     * Insertion order is kept so that extra keys are written out in the order they were read.
     */
    private  Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Request processing result code
     * <p>
     * Request processing result code
     * (Required)
     * 
     */
    private Result result;
    
    /**
     * Session state
     * <p>
     * Session state
     * (Required)
     * 
     */
    private SessionState state;

    /**
     * Base constructor is required for inheritance
     */
    public SessionResult() {
        super();
    }

    /**
     * Constructor by CBOR object
     *
     * @param input CBOR object value
     */
    public SessionResult(CborObject input) {
        super();
        fromCborObject(input);
    }

    /**
     * Constructor by JSON object
     *
     * @param input   JSON object value
     */
    public SessionResult(JsonAny input) {
        super();
        fromJsonInput(input);
    }

    /**
     * Constructor by required fields
     *
     * @param result  Request processing result code
     */
    public SessionResult(Result result) {
        // This leaves state null, which validate rejects until setState is called.
        super();
        this.result = result;
    }

    /**
     * Constructor by all supported fields
     *
     * @param result  Request processing result code
     * @param state   Session state
     */
    public SessionResult(Result result, SessionState state) {
        super();
        this.result = result;
        this.state = state;
    }

    /**
     * Create object from CBOR value
     *
     * @param input CBOR value
     * @return New SessionResult object
     */
    public static SessionResult from(CborValue input) {
        return new SessionResult(input.asObject());
    }

    /**
     * Create object from JSON value
     *
     * @param input JSON value
     * @return New SessionResult object or null if value was null
     */
    public static SessionResult from(JsonAny input) {
        // A JSON null yields null rather than an empty object; the CBOR overload always constructs
        // one.
        if (input.isNull()) {
            return null;
        }
        return new SessionResult(input);
    }

    /**
     * Helper method for object creation from CBOR
     *
     * @param input CBOR object
     */
    private void fromCborObject(CborObject input) {
        for (CborPair pair : input) {
            switch (pair.getKey().asInt()) {
                case 1:
                    this.result = Result.from(pair.getValue());
                    break;
                case 2:
                    this.state = SessionState.from(pair.getValue());
                    break;
                default:
                    // Any CBOR key other than 1 or 2 throws here, unlike JSON, where unknown keys
                    // are kept. A reader that has not yet been given a new index fails on messages
                    // carrying it.
                    throw new CborException("Unexpected member index: " + pair.getKey().asInt());
            }
        }
    }

    /**
     * Helper method for creation object from JSON
     *
     * @param input JSON object
     */
    private void fromJsonInput(JsonAny input) {
        final Iterator<JsonEntry> it = input.readObject();
        while (it.hasNext()) {
            final JsonEntry pair = it.next();
            final String key = pair.getKey();
            final JsonAny value = pair.getValue();
            switch (key) {
                case "result":
                    this.result = Result.from(value);
                    break;
                case "state":
                    this.state = SessionState.from(value);
                    break;
                default: {
                    // Unknown JSON keys are kept as raw values and written back after the known
                    // fields by appendTo(JsonOutput), so they survive a JSON round trip. They are
                    // never written to CBOR.
                    this.setAdditionalProperty(key, value.readAny());
                }
            }
        }
    }

    /**
     * Get own JSON schema
     *
     * @return Own JSON schema
     */
    public static String getJsonSchema() { return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/sessions/SessionResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SessionResult\",\"description\":\"Result of enrollment request\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"state\":{\"$ref\":\"../../common/SessionState.json\",\"description\":\"Session state\",\"index\":2,\"_javaField_\":\"state\"}},\"required\":[\"result\"],\"validate\":[\"result\",\"state\"]}"; }

    /**
     * Create CBOR value by object (including tag if it defined by JSON schema)
     *
     * @param into Receiver of data
     * @return Provided receiver with attached data
     */
    @Override
    public CborOutput appendTo(final CborOutput into) {
        // The map is written open-ended and closed by addBreak, so null fields can simply be
        // skipped without a count. The keys 1 and 2 must match fromCborObject and the schema
        // "index" values.
        into.addMap();
        if (this.result != null) {
            into
                .add(1L)
                .add(this.result);
        }
        if (this.state != null) {
            into
                .add(2L)
                .add(this.state);
        }
        into.addBreak();
        return into;
    }

    /**
     * Create JSON object by object instance
     *
     * @param into Receiver of data
     * @return Provided receiver with attached data
     */
    @Override
    public JsonOutput appendTo(final JsonOutput into) {
        into.addObjectOpen();
        if (this.result != null) {
            into.add("result", this.result);
        }
        if (this.state != null) {
            into.add("state", this.state);
        }
        if (!this.additionalProperties.isEmpty()) {
            for (String key : this.additionalProperties.keySet()) {
                into.add(key, this.additionalProperties.get(key));
            }
        }
        into.addObjectClose();
        return into;
    }

    /**
     * Request processing result code
     * <p>
     * Request processing result code
     * (Required)
     * 
     */
    @Override
    public Result getResult() {
        return result;
    }

    /**
     * Request processing result code
     * <p>
     * Request processing result code
     * (Required)
     * 
     */
    @Override
    public SessionResult setResult(Result result) {
        this.result = result;
        return this;
    }

    /**
     * Session state
     * <p>
     * Session state
     * (Required)
     * 
     */
    public SessionState getState() {
        return state;
    }

    /**
     * Session state
     * <p>
     * Session state
     * (Required)
     * 
     */
    public SessionResult setState(SessionState state) {
        this.state = state;
        return this;
    }

    /**
     * This returns the live map, so changes to it affect JSON output, toString, equals and
     * hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties() { return this.additionalProperties; }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public SessionResult setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Both result and state must be non-null here, even though the CBOR and JSON readers accept
     * either being absent. The first missing field is named in PropertyMissingException, then each
     * nested value validates itself.
     */
    @Override
    public void validate()
        throws ValidationException
    {
        {
            Result result;
            result = this.result;
            if (result == null) {
                throw new PropertyMissingException("result");
            }
            result.validate();
        }
        {
            Result result;
            result = this.result;
            if (result == null) {
                throw new PropertyMissingException("result");
            }
            result.validate();
        }
        {
            SessionState state;
            state = this.state;
            if (state == null) {
                throw new PropertyMissingException("state");
            }
            state.validate();
        }
    }

    @Override
    public void mergeFrom(CborObject other) {
        // Only the fields present in other are overwritten; absent fields keep their current
        // values. Additional properties accumulate, and a repeated key replaces its value but
        // keeps its original position in the map.
        fromCborObject(other);
    }

    @Override
    public void mergeFrom(JsonAny other) { fromJsonInput(other); }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder printTo) {
        printTo.append("{ ");
        if (this.result != null) {
            printTo.append("\"result\": ");
            result.toString(printTo).append(',');
        }
        if (this.state != null) {
            printTo.append("\"state\": ");
            state.toString(printTo).append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            // The JsonOutput writes into the same builder, so unknown values appear inline under a
            // "_More" label. That label exists only in this text form, not in
            // appendTo(JsonOutput).
            final JsonOutput output = new JsonOutput(printTo);
            printTo.append("\"_More\": { ");
            for (String key : this.additionalProperties.keySet()) {
                output.add(key, this.additionalProperties.get(key));
            }
            printTo.append(" },");
        }
        // Every part appended above ends with ',', so the last character is turned into a space
        // before the closing brace. With only result set this gives { "result": X }. With nothing
        // set it replaces the space of "{ " and gives "{ }".
        printTo.setCharAt(printTo.length() - 1, ' ');
        printTo.append('}');
        return printTo;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SessionResult)) {
            return false;
        }
        SessionResult rhs = ((SessionResult) other);
        // Unknown JSON keys take part in equality, so two results with the same result and state
        // but different extra keys are not equal. This uses the same three fields as hashCode.
        return (
            (
                (
                    (
                        ((this.result == rhs.result)||((this.result!= null)&&this.result.equals(rhs.result)))
                        && ((this.state == rhs.state)||((this.state!= null)&&this.state.equals(rhs.state)))
                    )
                    && ((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)))
                )
            )
        );
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Each field is folded in with the usual 31 multiplier, and a null field contributes 0.
        result = ((result* 31)+((this.result == null)? 0 :this.result.hashCode()));
        result = ((result* 31)+((this.state == null)? 0 :this.state.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        return result;
    }

}
