/*
 * A result message holding a Result and an optional LogStorageType. It is read from a CBOR map
 * keyed 1 and 2, or from a JSON object keyed "result" and "type", and it is written back in both
 * forms. The parsing constructors and mergeFrom share fromCborObject and fromJsonInput. Unknown
 * JSON keys go into an ordered side map, which the JSON writer and toString emit, while CBOR input
 * rejects unknown keys and CBOR output omits the map. validate requires result to be set, then has
 * it validate itself.
 */
package com.briredex.mcloud.types.data.log;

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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of log configuration request
 *
 */
public class LogConfigurationResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

    /**
     * Holds unknown JSON keys in arrival order. They are never written to CBOR, but they take part
     * in equals and hashCode.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Request processing result code
     */
    private Result result;
    /**
     * Type of log storage: Elastic Search, Click House
     */
    private LogStorageType type;

    public LogConfigurationResult() {
    }

    /**
     * Parses a CBOR structure
     */
    public LogConfigurationResult(final CborObject object) {
        fromCborObject(object);
    }

    /**
     * Parses a JSON structure
     */
    public LogConfigurationResult(final JsonAny any) {
        fromJsonInput(any);
    }

    public LogConfigurationResult(final Result result) {
        this.result = result;
    }

    public LogConfigurationResult(final Result result, final LogStorageType type) {
        this.result = result;
        this.type = type;
    }

    /**
     * Hands value.asObject() to the parsing constructor without the null check the JSON factory
     * makes.
     */
    public static LogConfigurationResult from(final CborValue value) {
        return new LogConfigurationResult(value.asObject());
    }

    /**
     * A JSON null gives null instead of an object.
     */
    public static LogConfigurationResult from(final JsonAny jsonAny) {
        if (jsonAny.isNull()) {
            return null;
        }
        return new LogConfigurationResult(jsonAny);
    }

    /**
     * Key 1 is parsed by Result.from and key 2 by LogStorageType.from. A repeated key overwrites
     * the earlier value, and any other key, such as 3, throws CborException.
     */
    private void fromCborObject(final CborObject object) {
        for (final CborPair pair : object) {
            final int index = pair.getKey().asInt();
            final CborValue cborValue = pair.getValue();
            switch (index) {
            case 1:
                result = Result.from(cborValue);
                break;
            case 2:
                type = LogStorageType.from(cborValue);
                break;
            default:
                throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Same mapping by name. Any other key is stored in additionalProperties, where a repeated key
     * takes the new value but keeps its first position.
     */
    private void fromJsonInput(final JsonAny jsonAny) {
        final Iterator<JsonEntry> entries = jsonAny.readObject();
        while (entries.hasNext()) {
            final JsonEntry json = entries.next();
            final String key = json.getKey();
            final JsonAny value = json.getValue();
            switch (key) {
            case "result":
                result = Result.from(value);
                break;
            case "type":
                type = LogStorageType.from(value);
                break;
            default:
                setAdditionalProperty(key, value.readAny());
            }
        }
    }

    /**
     * Type is written as its ordinal, so the number on the wire is the constant's declaration
     * position in LogStorageType, and reordering the constants changes it. Result is handed whole
     * to out.add. Fields that are null are left out, and addBreak closes the map opened by addMap.
     */
    @Override
    public CborOutput appendTo(final CborOutput out) {
        out.addMap();
        if (result != null) {
            out.add(1L).add(result);
        }
        if (type != null) {
            out.add(2L).add(type.ordinal());
        }
        out.addBreak();
        return out;
    }

    /**
     * The type is passed to out.add as the enum itself, not as its ordinal as in the CBOR writer.
     * Side-map entries follow the known fields, in stored order.
     */
    @Override
    public JsonOutput appendTo(final JsonOutput out) {
        out.addObjectOpen();
        if (result != null) {
            out.add("result", result);
        }
        if (type != null) {
            out.add("type", type);
        }
        if (!additionalProperties.isEmpty()) {
            for (final String key : additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
            }
        }
        out.addObjectClose();
        return out;
    }

    /**
     * Two nulls count as equal, and an extra JSON key stored in additionalProperties makes
     * otherwise equal objects differ.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LogConfigurationResult)) {
            return false;
        }
        final LogConfigurationResult in = (LogConfigurationResult) o;
        return (result == in.result || ((result != null) && result.equals(in.result)))
                && (additionalProperties == in.additionalProperties
                        || ((additionalProperties != null) && additionalProperties.equals(in.additionalProperties)))
                && (type == in.type || ((type != null) && type.equals(in.type)));
    }

    /**
     * @return the additionalProperties
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the backing map itself, so edits made through it change output and comparison.
        return additionalProperties;
    }

    /**
     * @param key
     * @return the additionalProperty
     */
    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    /**
     * Request processing result code
     *
     * @return the result
     */
    @Override
    public Result getResult() {
        return result;
    }

    /**
     * Type of log storage: Elastic Search, Click House
     *
     * @return the type
     */
    public LogStorageType getType() {
        return type;
    }

    /**
     * Hashes the same three fields as equals, with a null counting 0. A fresh object with an empty
     * map gives 31, then 961, then 29791.
     */
    @Override
    public int hashCode() {
        int hash = 31 + ((result == null) ? 0 : result.hashCode());
        hash = 31 * hash + ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
        hash = 31 * hash + ((type == null) ? 0 : type.hashCode());
        return hash;
    }

    /**
     * Merges into the current state: keys absent from the input leave their fields unchanged.
     */
    @Override
    public void mergeFrom(final CborObject jsonCbor) {
        fromCborObject(jsonCbor);
    }

    @Override
    public void mergeFrom(final JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * @param key
     *            the additionalProperty name
     * @param value
     *            the additionalProperty to set
     */
    public LogConfigurationResult setAdditionalProperty(final String key, final JsonAny value) {
        this.additionalProperties.put(key, value);
        return this;
    }

    /**
     * Request processing result code
     *
     * @param value
     *            the result to set
     */
    @Override
    public LogConfigurationResult setResult(Result value) {
        result = value;
        return this;
    }

    /**
     * Type of log storage: Elastic Search, Click House
     *
     * @param value
     *            the type to set
     */
    public LogConfigurationResult setType(LogStorageType value) {
        type = value;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Result and type each render into the same buffer and return it, so the comma can be chained
     * on. Every present field ends in a comma, and the last one is then overwritten with a space.
     * With only an unknown key set, the "_More" block's trailing comma is the one replaced. With
     * nothing set, a new buffer yields "{ }".
     */
    @Override
    public StringBuilder toString(StringBuilder buffer) {
        buffer.append("{ ");
        if (result != null) {
            buffer.append("\"result\": ");
            result.toString(buffer).append(',');
        }
        if (type != null) {
            buffer.append("\"type\": ");
            type.toString(buffer).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            final JsonOutput out = new JsonOutput(buffer);
            buffer.append("\"_More\": { ");
            for (final String key : additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
            }
            buffer.append(" },");
        }
        // replace the trailing separator
        buffer.setCharAt(buffer.length() - 1, ' ');
        buffer.append('}');
        return buffer;
    }

    /**
     * Only result is required, which matches the schema's "required" list; type may be null. After
     * the presence check, result.validate() checks the nested value, so a present but invalid
     * result still fails.
     */
    @Override
    public void validate() throws ValidationException {
        if (result == null) {
            throw new PropertyMissingException("result");
        }
        result.validate();
    }

    /**
     * The "index" values here are the CBOR keys 1 and 2 used by fromCborObject and appendTo, and
     * "required" lists the one field that validate enforces. The schema and the code must change
     * together.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/log/LogConfigurationResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"LogConfigurationResult\",\"description\":\"Result of log configuration request\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"type\":{\"$ref\":\"./LogStorageType.json\",\"description\":\"Type of log storage: Elastic Search, Click House\",\"index\":2,\"_javaField_\":\"type\"}},\"required\":[\"result\"]}";
    }

}
