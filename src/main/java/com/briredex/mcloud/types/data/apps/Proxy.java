/*
 * Proxy holds a host and port for push notification traffic and converts them to and from CBOR
 * (integer member indexes 1 and 2) and JSON (member names "host" and "port"). The constructors,
 * the static from factories and mergeFrom all call the same private readers, which assign only the
 * members present in the input. The appendTo methods write only non-null members, so a null field
 * is simply absent on the wire. JSON members with other names are kept in an ordered side map and
 * written back out by the JSON writer and by toString, but never by the CBOR writer.
 */
package com.briredex.mcloud.types.data.apps;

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
 * Push notification proxy configuration
 */
public class Proxy
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
    /**
     * Holds JSON members other than host and port, in arrival order. It starts empty and is never
     * set to null here. The CBOR reader never fills it and the CBOR writer never emits it, so
     * these extras survive only a JSON round trip. It takes part in equals and hashCode.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Proxy host
     */
    private String host;
    /**
     * Proxy port
     */
    private Short port;

    /**
     * Leaves host and port null and the side map empty, so both writers produce an empty object.
     */
    public Proxy() {
    }

    public Proxy(
        CborObject input) {
        // An index other than 1 or 2 makes the reader throw, so this constructor fails on unknown
        // CBOR members.
        fromCborObject(input);
    }

    public Proxy(
        JsonAny input) {
        fromJsonInput(input);
    }

    public Proxy(
        String host,
        Short port) {
        this.host = host;
        this.port = port;
    }

    public static Proxy from(
        CborValue input) {
        // There is no null check here, unlike the JSON factory; the value must be a CBOR map for
        // asObject to succeed.
        return new Proxy(input.asObject());
    }

    public static Proxy from(
        JsonAny input) {
        // A JSON null yields a null Proxy instead of an empty one, so a parent reading "proxy":
        // null ends up with no proxy at all.
        if (input.isNull()) {
            return null;
        }
        return new Proxy(input);
    }

    private void fromCborObject(
        CborObject values) {
        CborPair _pair;
        // Pairs are applied in stream order. If an unknown index throws partway through, the
        // members assigned before it stay set on this object.
        for (final Iterator<CborPair> _pairIterator = values.iterator(); _pairIterator.hasNext();) {
            _pair = _pairIterator.next();
            // Keys are the integer indexes declared as "index" in the schema string, not member
            // names.
            final int _index = _pair.getKey().asInt();
            final CborValue _value = _pair.getValue();
            switch (_index) {
                case 1:
                    host = _value.asString();
                    break;
                case 2:
                    // The int is narrowed with a plain cast, so only values from -32768 to 32767
                    // keep their value; for example, 40000 becomes -25536.
                    port = (short) _value.asInt();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + _index);
            }
        }
    }

    private void fromJsonInput(
        JsonAny input) {
        // A key that appears twice is assigned twice, so the last occurrence wins.
        final Iterator<JsonEntry> _pairs = input.readObject();
        while (_pairs.hasNext()) {
            final JsonEntry _pair = _pairs.next();
            final String _key = _pair.getKey();
            final JsonAny _value = _pair.getValue();
            switch (_key) {
                case "host":
                    host = _value.readString();
                    break;
                case "port":
                    // The same short narrowing as in the CBOR reader applies to JSON numbers.
                    port = (short) _value.readInt();
                    break;
                default:
                    // Unknown names are stored rather than rejected, unlike the CBOR path; a
                    // repeated unknown name replaces its earlier value.
                    setAdditionalProperty(_key, _value.readAny());
            }
        }
    }

    /**
     * JSON schema for the class
     *
     * @return a string with
     *         JSON schema for the class
     */
    public static String getJsonSchema() {
        // The "index" values in this schema (host 1, port 2) must match the CBOR reader and
        // writer; changing one side alone breaks decoding of stored data.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/notifications/Proxy.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"Proxy\",\"description\":\"Push notification proxy configuration\",\"type\":\"object\",\"properties\":{\"host\":{\"type\":\"string\",\"description\":\"Proxy host\",\"index\":1,\"_javaField_\":\"host\"},\"port\":{\"type\":\"integer\",\"format\":\"short\",\"description\":\"Proxy port\",\"index\":2,\"_javaField_\":\"port\"}}}"
            ;
    }

    @Override
    public CborOutput appendTo(
        CborOutput output) {
        // The map is opened without a size and closed by addBreak, so omitted null members need no
        // count adjustment.
        output.addMap();
        if (host != null) {
            output.add(1L).add(host);
        }
        if (port != null) {
            // The port is written as a short, matching the narrowing on read.
            output.add(2L).add(port.shortValue());
        }
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(
        JsonOutput output) {
        output.addObjectOpen();
        if (host != null) {
            output.add("host", host);
        }
        if (port != null) {
            output.add("port", port.shortValue());
        }
        // Extra properties are written after the known members, in insertion order.
        if (!additionalProperties.isEmpty()) {
            for (final String _name : additionalProperties.keySet()) {
                output.add(_name, additionalProperties.get(_name));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(
        Object other) {
        // Each member is compared null-safely, and the first mismatch returns false at once;
        // _return is only ever set to true, so reaching the end means every member matched.
        boolean _return = false;
        if (other == this) {
            return true;
        }
        if (!(other instanceof Proxy)) {
            return false;
        }
        final Proxy _other = ((Proxy) other);
        final String _this_host = this.host;
        final String _that_host = _other.host;
        if (_this_host == _that_host) {
            _return = true;
        } else {
            if ((_this_host != null) && _this_host.equals(_that_host)) {
                _return = true;
            } else {
                return false;
            }
        }
        final Map<String, JsonAny> _this_additionalProperties = this.additionalProperties;
        final Map<String, JsonAny> _that_additionalProperties = _other.additionalProperties;
        if (_this_additionalProperties == _that_additionalProperties) {
            _return = true;
        } else {
            if ((_this_additionalProperties != null) && _this_additionalProperties.equals(_that_additionalProperties)) {
                _return = true;
            } else {
                return false;
            }
        }
        final Short _this_port = this.port;
        final Short _that_port = _other.port;
        if (_this_port == _that_port) {
            _return = true;
        } else {
            if ((_this_port != null) && _this_port.equals(_that_port)) {
                _return = true;
            } else {
                return false;
            }
        }
        return _return;
    }

    /**
     * Other unexpected properties
     *
     * @return map of additional (unexpected) properties of the object
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, not a copy, so changes made by callers alter this object and its
        // equality and hash.
        return this.additionalProperties;
    }

    /**
     * Additional (unexpected) property by name
     *
     * @param name property name
     * @return Json value
     */
    public JsonAny getAdditionalProperty(
        String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * Proxy host
     */
    public String getHost() {
        return host;
    }

    /**
     * Proxy port
     */
    public Short getPort() {
        return port;
    }

    @Override
    public int hashCode() {
        // Folds host, the side map and port in that order with factor 31. For example, with all
        // fields null and an empty map the result is ((1*31+0)*31+0)*31+0 = 29791.
        final int _PRIME = 31;
        int _result = 1;
        final String _hashVar_host = this.host;
        _result = ((_result * _PRIME) + ((_hashVar_host == null) ? 0 : _hashVar_host.hashCode()));
        final Map<String, JsonAny> _hashVar_additionalProperties = this.additionalProperties;
        _result = ((_result * _PRIME) + ((_hashVar_additionalProperties == null) ? 0 : _hashVar_additionalProperties.hashCode()));
        final Short _hashVar_port = this.port;
        _result = ((_result * _PRIME) + ((_hashVar_port == null) ? 0 : _hashVar_port.hashCode()));
        return _result;
    }

    @Override
    public void mergeFrom(
        CborObject input) {
        // Unlike the constructor, this call keeps existing values for any member the input lacks.
        fromCborObject(input);
    }

    @Override
    public void mergeFrom(
        JsonAny input) {
        fromJsonInput(input);
    }

    public Proxy setAdditionalProperty(
        String name,
        JsonAny value) {
        // Putting an existing name replaces its value. Returning this allows chained setters.
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Proxy host
     */
    public Proxy setHost(
        String value) {
        this.host = value;
        return this;
    }

    /**
     * Proxy port
     */
    public Proxy setPort(
        Short value) {
        this.port = value;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(
        StringBuilder output) {
        // Each member adds a trailing comma, so an empty object leaves "{ " and a host of "a"
        // leaves { "host": "a", before the final fix-up.
        output.append("{ ");
        if (host != null) {
            output.append("\"host\": ");
            JsonOutput.addJsonString(output, host);
            output.append(',');
        }
        if (port != null) {
            output.append("\"port\": ");
            output.append(port);
            output.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            final JsonOutput _json = new JsonOutput(output);
            // Extra properties are grouped under a "_More" key and written through a JsonOutput
            // that wraps the same builder.
            output.append("\"_More\": { ");
            for (final String _name : additionalProperties.keySet()) {
                _json.add(_name, additionalProperties.get(_name));
            }
            output.append(" },");
        }
        // Overwrites the last character, either the final comma or the space after "{", with a
        // space; "{ " thus becomes "{ }", and { "host": "a", becomes { "host": "a" }.
        output.setCharAt((output.length() - 1), ' ');
        output.append('}');
        return output;
    }

    /**
     * Validate against schema
     *
     * @throws ValidationException when invalid
     */
    @Override
    public void validate()
        throws ValidationException {
    }
}
