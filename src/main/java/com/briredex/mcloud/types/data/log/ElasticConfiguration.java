/*
 * A message holding three optional strings and a list of UrlClientOptions. It is read from a CBOR
 * map keyed by the integers 1 to 4, or from a JSON object keyed by field name, and it is written
 * back in both forms. The parsing constructors and mergeFrom share fromCborObject and
 * fromJsonInput. Unknown JSON keys go into an ordered side map, which the JSON writer and toString
 * emit. CBOR input rejects unknown keys, and CBOR output omits the side map. equals and hashCode
 * cover all five fields, including the side map.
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
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.UrlClientOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Resources configuration
 *
 */
public class ElasticConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Elastic connections
     */
    private List<UrlClientOptions> connections = new ArrayList<>();
    /**
     * Holds JSON keys that match no known field, kept in arrival order. The CBOR appendTo never
     * writes them, so they are lost in a CBOR round trip, but they still count in equals and
     * hashCode.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Elastic type name
     */
    private String type;
    /**
     * Elastic search URL
     */
    private String url;
    /**
     * Elastic index name
     */
    private String index;

    public ElasticConfiguration() {
    }

    /**
     * Stores the caller's list itself, not a copy. A null list is accepted: the writers skip
     * connections when the list is null.
     */
    public ElasticConfiguration(final String url, final String index, final String type, final List <UrlClientOptions> connections) {
        this.url = url;
        this.index = index;
        this.type = type;
        this.connections = connections;
    }

    /**
     * Parses a CBOR structure
     */
    public ElasticConfiguration(final CborObject object) {
        // Parsing starts from the field defaults, so connections is the empty list and parsed
        // entries are appended to it.
        fromCborObject(object);
    }

    /**
     * Parses a JSON structure
     */
    public ElasticConfiguration(final JsonAny any) {
        fromJsonInput(any);
    }

    /**
     * Passes value.asObject() straight to the parsing constructor, without the null check the JSON
     * factory makes.
     */
    public static ElasticConfiguration from(final CborValue value) {
        return new ElasticConfiguration(value.asObject());
    }

    /**
     * A JSON null yields null rather than an empty object, so callers must handle a null return.
     */
    public static ElasticConfiguration from(final JsonAny jsonAny) {
        if (jsonAny.isNull()) {
            return null;
        }
        return new ElasticConfiguration(jsonAny);
    }

    /**
     * Maps each integer key: 1 is url, 2 is index, 3 is type and 4 is the connections array. A
     * repeated scalar key overwrites the earlier value, while connections are appended: merging
     * one entry into an object that already has two leaves three. Any other key, such as 5, throws
     * CborException.
     */
    private void fromCborObject(final CborObject object) {
        for (final CborPair pair : object) {
            final int index = pair.getKey().asInt();
            final CborValue cborValue = pair.getValue();
            switch (index) {
            case 1:
                url = cborValue.asString();
                break;
            case 2:
                this.index = cborValue.asString();
                break;
            case 3:
                type = cborValue.asString();
                break;
            case 4: {
                final Iterator<CborValue> items = cborValue.asArray();
                while (items.hasNext()) {
                    connections.add(UrlClientOptions.from(items.next()));
                }
                break;
            }
            default:
                throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Matches keys by name with the same overwrite-or-append rule. Any other key is stored through
     * setAdditionalProperty, where a repeated key replaces the value but keeps its first position.
     */
    private void fromJsonInput(final JsonAny jsonAny) {
        final Iterator<JsonEntry> entries = jsonAny.readObject();
        while (entries.hasNext()) {
            final JsonEntry json = entries.next();
            final String key = json.getKey();
            final JsonAny value = json.getValue();
            switch (key) {
            case "url":
                url = value.readString();
                break;
            case "index":
                index = value.readString();
                break;
            case "type":
                type = value.readString();
                break;
            case "connections": {
                final Iterator<JsonAny> items = value.readArray();
                while (items.hasNext()) {
                    connections.add(UrlClientOptions.from(items.next()));
                }
                break;
            }
            default:
                setAdditionalProperty(key, value.readAny());
            }
        }
    }

    /**
     * The "index" numbers in this schema are the integer keys used by fromCborObject and the CBOR
     * appendTo, so the schema and both methods must change together.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/log/ElasticConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ElasticConfiguration\",\"description\":\"Resources configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"url\":{\"type\":\"string\",\"description\":\"Elastic search URL\",\"index\":1,\"_javaField_\":\"url\"},\"index\":{\"type\":\"string\",\"description\":\"Elastic index name\",\"index\":2,\"_javaField_\":\"index\"},\"type\":{\"type\":\"string\",\"description\":\"Elastic type name\",\"index\":3,\"_javaField_\":\"type\"},\"connections\":{\"type\":\"array\",\"items\":{\"$ref\":\"../../basic/UrlClientOptions.json\"},\"description\":\"Elastic connections\",\"index\":4,\"_javaField_\":\"connections\"}}}";
    }

    /**
     * Adds each field only when it is non-null, and connections only when the list is non-empty;
     * null list items are skipped. Each addMap or addArray is ended by its own addBreak, inner
     * array first, so the breaks must stay in this order.
     */
    @Override
    public CborOutput appendTo(final CborOutput out) {
        out.addMap();
        if (url != null) {
            out.add(1L).add(url);
        }
        if (index != null) {
            out.add(2L).add(index);
        }
        if (type != null) {
            out.add(3L).add(type);
        }
        if (connections != null && !connections.isEmpty()) {
            out.add(4L).addArray();
            for (final UrlClientOptions value : connections) {
                if (value != null) {
                    out.add(value);
                }
            }
            out.addBreak();
        }
        out.addBreak();
        return out;
    }

    /**
     * Uses the same null and empty rules as the CBOR writer, with field names as keys. Side-map
     * entries follow connections, in their stored order.
     */
    @Override
    public JsonOutput appendTo(final JsonOutput out) {
        out.addObjectOpen();
        if (url != null) {
            out.add("url", url);
        }
        if (index != null) {
            out.add("index", index);
        }
        if (type != null) {
            out.add("type", type);
        }
        if (connections != null && !connections.isEmpty()) {
            out.addArrayOpen("connections");
            for (final UrlClientOptions value : connections) {
                if (value != null) {
                    out.add(value);
                }
            }
            out.addArrayClose();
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
     * Two nulls count as equal. Because additionalProperties is compared, an object read from JSON
     * with an extra key differs from one without it.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ElasticConfiguration)) {
            return false;
        }
        final ElasticConfiguration in = (ElasticConfiguration) o;
        return (index == in.index || ((index != null) && index.equals(in.index)))
                && (additionalProperties == in.additionalProperties
                        || ((additionalProperties != null) && additionalProperties.equals(in.additionalProperties)))
                && (type == in.type || ((type != null) && type.equals(in.type)))
                && (url == in.url || ((url != null) && url.equals(in.url)))
                && (connections == in.connections || ((connections != null) && connections.equals(in.connections)));
    }

    /**
     * @return the additionalProperties
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the backing map itself, so edits made through it change output, equals and
        // hashCode.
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
     * @return the connections
     */
    public List<UrlClientOptions> getConnections() {
        // Returns the live list, so adding to it changes what is serialized and compared.
        return connections;
    }

    /**
     * @return the index
     */
    public String getIndex() {
        return index;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Hashes the same fields as equals, with a null counting 0. A fresh object has an empty map
     * (hash 0) and an empty ArrayList (hash 1), giving 31, 961, 29791, 923521, then 923521*31+1 =
     * 28629152.
     */
    @Override
    public int hashCode() {
        int hash = 31 + ((index == null) ? 0 : index.hashCode());
        hash = 31 * hash + ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
        hash = 31 * hash + ((type == null) ? 0 : type.hashCode());
        hash = 31 * hash + ((url == null) ? 0 : url.hashCode());
        hash = 31 * hash + ((connections == null) ? 0 : connections.hashCode());
        return hash;
    }

    /**
     * Merges rather than resets: absent fields keep their values and connections grows.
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
    public ElasticConfiguration setAdditionalProperty(final String key, final JsonAny value) {
        this.additionalProperties.put(key, value);
        return this;
    }

    /**
     * @param value
     *            the connections to set
     */
    public ElasticConfiguration setConnections(List<UrlClientOptions> value) {
        connections = value;
        return this;
    }

    /**
     * @param value
     *            the index to set
     */
    public ElasticConfiguration setIndex(String value) {
        index = value;
        return this;
    }

    /**
     * @param value
     *            the type to set
     */
    public ElasticConfiguration setType(String value) {
        type = value;
        return this;
    }

    /**
     * @param value
     *            the url to set
     */
    public ElasticConfiguration setUrl(String value) {
        url = value;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Each present field is followed by a comma, and the final step overwrites the last character.
     * Starting from an empty buffer with only url "u" set, the text "{ "url": "u"," becomes {
     * "url": "u" }. With nothing set, "{ " keeps its space and gives "{ }".
     */
    @Override
    public StringBuilder toString(StringBuilder buffer) {
        buffer.append("{ ");
        if (url != null) {
            buffer.append("\"url\": ");
            JsonOutput.addJsonString(buffer, url);
            buffer.append(',');
        }
        if (index != null) {
            buffer.append("\"index\": ");
            JsonOutput.addJsonString(buffer, index);
            buffer.append(',');
        }
        if (type != null) {
            buffer.append("\"type\": ");
            JsonOutput.addJsonString(buffer, type);
            buffer.append(',');
        }
        if (connections != null && !connections.isEmpty()) {
            buffer.append("\"connections\": [");
            // next() runs before hasNext(), which works only because the list was checked to be
            // non-empty. The break puts ", " only between items. Unlike appendTo, a null item
            // prints as null instead of being skipped.
            for (final Iterator<UrlClientOptions> i = connections.iterator(); true;) {
                final UrlClientOptions x = i.next();
                if (x != null) {
                    x.toString(buffer);
                } else {
                    buffer.append("null");
                }
                if (!i.hasNext()) {
                    break;
                }
                buffer.append(", ");
            }
            buffer.append("],");
        }
        if (!additionalProperties.isEmpty()) {
            // Side-map entries are nested under a "_More" key and written by a JsonOutput that
            // appends into this same buffer.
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

    @Override
    public void validate() throws ValidationException {
    }

}
