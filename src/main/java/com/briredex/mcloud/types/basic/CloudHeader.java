/*
 * Holds the mesh message header and converts it between CBOR, JSON and a JSON-like debug string.
 * Reading goes through fromCborObject or fromJsonInput, which the constructors and mergeFrom both
 * use. Writing goes through the two appendTo methods, which emit only non-null fields and skip
 * empty lists. CBOR keys are the integers 1 to 7, matching the index values in getJsonSchema. JSON
 * uses field names and keeps unknown names in additionalProperties. Setters return this for
 * chaining, and getters hand out the live lists and map.
 */
package com.briredex.mcloud.types.basic;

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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class CloudHeader implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * The lists start empty rather than null so that the readers below can append to them
     * directly.
     */
    private List<DateTime> dateTimes = new ArrayList<>();
    private List<String> features = new ArrayList<>();
    /**
     * LinkedHashMap keeps unknown JSON members in the order they were read, so
     * appendTo(JsonOutput) writes them back in that order.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    private byte[] taskId;
    private byte[] sagaId;
    private String source;
    private Long timeout;
    private String url;

    public CloudHeader() {
    }

    /**
     * Any CBOR key outside 1..7 makes this constructor throw CborException.
     */
    public CloudHeader(CborObject object) {
        fromCborObject(object);
    }

    public CloudHeader(JsonAny any) {
        fromJsonInput(any);
    }

    @SuppressWarnings("WeakerAccess")
    public CloudHeader(byte[] taskId, byte[] sagaId, List<DateTime> dateTimes, String source, Long timeout, List<String> features, String url) {
        this.taskId = taskId;
        this.sagaId = sagaId;
        this.dateTimes = dateTimes;
        this.source = source;
        this.timeout = timeout;
        this.features = features;
        this.url = url;
    }

    /**
     * Unlike from(JsonAny), this has no null branch; the value goes straight to asObject.
     */
    public static CloudHeader from(CborValue value) {
        return new CloudHeader(value.asObject());
    }

    public static CloudHeader from(JsonAny any) {
        // A JSON null yields a null header rather than an empty one.
        return any.isNull() ? null : new CloudHeader(any);
    }

    /**
     * Keys are the integer indexes from the schema. Scalar members overwrite the current value,
     * but list members append, so merging two objects that both carry dateTimes yields the two
     * lists concatenated.
     */
    private void fromCborObject(CborObject cborObject) {
        for (CborPair pair : cborObject) {
            int index = pair.getKey().asInt();
            CborValue cborValue = pair.getValue();
            switch (index) {
                case 1:// taskId
                    this.taskId = cborValue.asBytes();
                    break;
                case 2:// sagaId
                    this.sagaId = cborValue.asBytes();
                    break;
                case 3: { // dateTimes
                    Iterator<CborValue> iterator = cborValue.asArray();
                    while (iterator.hasNext()) {
                        this.dateTimes.add(DateTime.from(iterator.next()));
                    }
                    break;
                }
                case 4: // source
                    this.source = cborValue.asString();
                    break;
                case 5: // timeout
                    this.timeout = cborValue.asLong();
                    break;
                case 6: { // features
                    Iterator<CborValue> iterator = cborValue.asArray();
                    while (iterator.hasNext()) {
                        this.features.add(iterator.next().asString());
                    }
                    break;
                }
                case 7: // url
                    this.url = cborValue.asString();
                    break;
                default:
                    // Unknown indexes are fatal here, whereas JSON keeps unknown names. Adding a
                    // member therefore needs a new case in both readers and both writers.
                    throw new CborException("Unexpected member index: " + index);
            }// switch
        }
    }

    /**
     * Reads the same members as fromCborObject, keyed by name instead of index. taskId and sagaId
     * arrive as base64 text and are decoded to bytes, and timeout is read as a long.
     */
    private void fromJsonInput(JsonAny any) {
        Iterator<JsonEntry> iterator = any.readObject();
        while (iterator.hasNext()) {
            JsonEntry entry = iterator.next();
            String name = entry.getKey();
            JsonAny value = entry.getValue();
            switch (name) {
                case "taskId":
                    this.taskId = JsonSource.decode64(value.readString());
                    break;
                case "sagaId":
                    this.sagaId = JsonSource.decode64(value.readString());
                    break;
                case "dateTimes": {
                    Iterator<JsonAny> valueIterator = value.readArray();
                    while (valueIterator.hasNext()) {
                        this.dateTimes.add(DateTime.from(valueIterator.next()));
                    }
                    break;
                }
                case "source":
                    this.source = value.readString();
                    break;
                case "timeout":
                    this.timeout = value.readLong();
                    break;
                case "features": {
                    Iterator<JsonAny> valueIterator = value.readArray();
                    while (valueIterator.hasNext()) {
                        this.features.add(valueIterator.next().readString());
                    }
                    break;
                }
                case "url":
                    this.url = value.readString();
                    break;
                default:
                    // Any other name is kept in additionalProperties, replacing an earlier value
                    // stored under the same name.
                    setAdditionalProperty(name, value.readAny());
                    break;
            }// switch
        }
    }


    /**
     * The index values in this schema are the CBOR keys used by fromCborObject and
     * appendTo(CborOutput), so they must stay in step.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/basic/CloudHeader.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"CloudHeader\",\"description\":\"Cloud mesh header (same as in HTTP headers, used for storage)\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"taskId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Identifies API request, used to track client request processing in logs (HTTP header: x-task)\",\"index\":1,\"_javaField_\":\"taskId\"},\"sagaId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Identifies current saga (HTTP header: x-saga)\",\"index\":2,\"_javaField_\":\"sagaId\"},\"dateTimes\":{\"type\":\"array\",\"items\":{\"$ref\":\"DateTime.json\"},\"description\":\"Information on message date/time\",\"index\":3,\"_javaField_\":\"dateTimes\"},\"source\":{\"type\":\"string\",\"description\":\"Code of service which created message (HTTP header: x-service)\",\"index\":4,\"_javaField_\":\"source\"},\"timeout\":{\"type\":\"integer\",\"format\":\"int64\",\"description\":\"Time in milliseconds requester is willing to wait (HTTP header: x-timeout)\",\"index\":5,\"_javaField_\":\"timeout\"},\"features\":{\"type\":\"array\",\"description\":\"List of features recommended for service instance to have for request processing\",\"index\":6,\"items\":{\"type\":\"string\"},\"_javaField_\":\"features\"},\"url\":{\"type\":\"string\",\"description\":\"Request URL\",\"index\":7,\"_javaField_\":\"url\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput output) {
        // Writes a map closed by the addBreak at the end. Each present member becomes a key/value
        // pair: for example, a timeout of 5000 becomes key 5 with value 5000. Null or empty
        // members produce no key at all.
        output.addMap();
        if (taskId != null) {// Identifies API request, used to track client request processing in logs (HTTP header: x-task)
            output.add(1L).add(taskId);
        }
        if (sagaId != null) {// Identifies current saga (HTTP header: x-saga)
            output.add(2L).add(sagaId);
        }
        if (dateTimes != null && !dateTimes.isEmpty()) {// Information on message date/time
            output.add(3L).addArray();
            for (DateTime v : this.dateTimes) {
                // Null list elements are dropped, so a list holding [a, null, b] is written as two
                // entries.
                if (v != null) {
                    output.add(v);
                }
            }
            output.addBreak();
        }
        if (source != null) {// Code of service which created message (HTTP header: x-service)
            output.add(4L).add(source);
        }
        if (timeout != null) {// Time in milliseconds requester is willing to wait (HTTP header: x-timeout)
            output.add(5L).add(timeout.longValue());
        }
        if (features != null && !features.isEmpty()) {// List of features recommended for service instance to have for request processing
            output.add(6L).addArray();
            for (String v : this.features) {
                if (v != null) {
                    output.add(v);
                }
            }
            output.addBreak();
        }
        if (url != null) {// Request URL
            output.add(7L).add(url);
        }
        // additionalProperties have no place in the CBOR form, so they do not survive a CBOR round
        // trip.
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        // Mirrors the CBOR writer but uses field names instead of indexes, then appends each
        // additional property after the known fields.
        output.addObjectOpen();
        if (taskId != null) {// Identifies API request, used to track client request processing in logs (HTTP header: x-task)
            output.addBase64("taskId", taskId, true);
        }
        if (sagaId != null) {// Identifies current saga (HTTP header: x-saga)
            output.addBase64("sagaId", sagaId, true);
        }
        if (dateTimes != null && !dateTimes.isEmpty()) {// Information on message date/time
            output.addArrayOpen("dateTimes");
            for (DateTime v : this.dateTimes) {
                if (v != null) {
                    output.add(v);
                }
            }
            output.addArrayClose();
        }
        if (source != null) {// Code of service which created message (HTTP header: x-service)
            output.add("source", source);
        }
        if (timeout != null) {// Time in milliseconds requester is willing to wait (HTTP header: x-timeout)
            output.add("timeout", timeout.longValue());
        }
        if (features != null && !features.isEmpty()) {// List of features recommended for service instance to have for request processing
            output.addArrayOpen("features");
            for (String v : this.features) {
                if (v != null) {
                    output.add(v);
                }
            }
            output.addArrayClose();
        }
        if (url != null) {// Request URL
            output.add("url", url);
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
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CloudHeader)) {
            return false;
        }
        CloudHeader rhs = ((CloudHeader) o);
        // Byte arrays compare by content through Arrays.equals, so equal id bytes held in
        // different arrays still match. Every field, including additionalProperties, takes part.
        return (((((((((this.features == rhs.features) || ((this.features != null) && this.features.equals(rhs.features)))
                && ((this.dateTimes == rhs.dateTimes) || ((this.dateTimes != null) && this.dateTimes.equals(rhs.dateTimes))))
                && Arrays.equals(this.sagaId, rhs.sagaId)) && ((this.source == rhs.source) || ((this.source != null) && this.source.equals(rhs.source))))
                && ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties))))
                && Arrays.equals(this.taskId, rhs.taskId)) && ((this.timeout == rhs.timeout) || ((this.timeout != null) && this.timeout.equals(rhs.timeout))))
                && ((this.url == rhs.url) || ((this.url != null) && this.url.equals(rhs.url))));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, so changes made through it show up in later output and in equals.
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    public List<DateTime> getDateTimes() {
        // Returns the live list, not a copy.
        return dateTimes;
    }

    public List<String> getFeatures() {
        return features;
    }

    public byte[] getSagaId() {
        return this.sagaId;
    }

    public String getSource() {
        return this.source;
    }

    public byte[] getTaskId() {
        return this.taskId;
    }

    public Long getTimeout() {
        return this.timeout;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals and hashes the byte arrays with Arrays.hashCode, so equal
        // headers get equal hash codes.
        return (((((((((((((((31 + ((features == null) ? 0 : features.hashCode())) * 31) + ((dateTimes == null) ? 0 : dateTimes.hashCode())) * 31) + Arrays.hashCode(sagaId)) * 31) + ((source == null) ? 0 : source.hashCode())) * 31) + ((additionalProperties == null) ? 0 : additionalProperties.hashCode())) * 31) + Arrays.hashCode(taskId)) * 31) + ((timeout == null) ? 0 : timeout.hashCode())) * 31) + ((url == null) ? 0 : url.hashCode()));
    }

    @Override
    public void mergeFrom(CborObject cborObject) {
        fromCborObject(cborObject);
    }

    @Override
    public void mergeFrom(JsonAny any) {
        fromJsonInput(any);
    }

    public CloudHeader setAdditionalProperty(String key, JsonAny value) {
        additionalProperties.put(key, value);
        return this;
    }

    public CloudHeader setDateTimes(List<DateTime> dateTimes) {
        this.dateTimes = dateTimes;
        return this;
    }

    public CloudHeader setFeatures(List<String> features) {
        this.features = features;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public CloudHeader setSagaId(byte[] sagaId) {
        this.sagaId = sagaId;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public CloudHeader setSource(String source) {
        this.source = source;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public CloudHeader setTaskId(byte[] taskId) {
        this.taskId = taskId;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public CloudHeader setTimeout(Long timeout) {
        this.timeout = timeout;
        return this;
    }

    public CloudHeader setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public String toString() {
        return this.toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder builder) {
        // Every member is written with a trailing comma. The setCharAt below turns the last comma
        // into a space; with no members it overwrites the space after the brace, giving "{ }".
        builder.append("{ ");
        if (taskId != null) {
            builder.append("\"taskId\": \"");
            JsonOutput.base64url(builder, this.taskId).append("\",");
        }
        if (sagaId != null) {
            builder.append("\"sagaId\": \"");
            JsonOutput.base64url(builder, this.sagaId).append("\",");
        }
        if (dateTimes != null && !dateTimes.isEmpty()) {
            builder.append("\"dateTimes\": [");
            Iterator<DateTime> iterator = dateTimes.iterator();
            // The list is known to be non-empty, so the first next() cannot fail, and separators
            // go only between elements.
            while (true) {
                DateTime value = iterator.next();
                if (value != null) {
                    value.toString(builder);
                } else {
                    // Unlike the serializers, this shows null elements as null instead of skipping
                    // them.
                    builder.append("null");
                }
                if (iterator.hasNext()) {
                    builder.append(", ");
                } else {
                    break;
                }
            }
            builder.append("],");
        }
        if (source != null) {
            builder.append("\"source\": ");
            JsonOutput.addJsonString(builder, source);
            builder.append(',');
        }
        if (timeout != null) {
            builder.append("\"timeout\": ");
            builder.append(timeout.toString()).append(',');
        }
        if (features != null && !features.isEmpty()) {
            builder.append("\"features\": [");
            Iterator<String> iterator = features.iterator();
            while (true) {
                String value = iterator.next();
                if (value != null) {
                    JsonOutput.addJsonString(builder, value);
                } else {
                    builder.append("null");
                }
                if (iterator.hasNext()) {
                    builder.append(", ");
                } else {
                    break;
                }
            }
            builder.append("],");
        }
        if (url != null) {
            builder.append("\"url\": ");
            JsonOutput.addJsonString(builder, url);
            builder.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput output = new JsonOutput(builder);
            // Unknown members are nested under a _More object, written through a JsonOutput that
            // appends to this same builder.
            builder.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
            builder.append(" },");
        }
        // With only source "a" set, the text so far is { "source": "a", and this step turns it
        // into { "source": "a" } once the brace is appended.
        builder.setCharAt(builder.length() - 1, ' ');
        return builder.append('}');
    }

    @Override
    public void validate() throws ValidationException {
    }


}
