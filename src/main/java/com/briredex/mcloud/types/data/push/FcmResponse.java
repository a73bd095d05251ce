package com.briredex.mcloud.types.data.push;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Response from FCM
 */
@SuppressWarnings("unused")
public class FcmResponse implements JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * FcmResponse.
     * 
     */
    public FcmResponse() {
    }

    /**
     * FcmResponse with all fields.
     * 
     * @param multicastId unique ID of the multicast message
     * @param success     number of messages processed without an error
     * @param failure     number of messages that could not be processed
     * @param results     status of the messages processed
     */
    public FcmResponse(Long multicastId, Integer success, Integer failure, List<FcmResult> results) {
        this.multicastId = multicastId;
        this.success = success;
        this.failure = failure;
        this.results = results;
    }

    /**
     * FcmResponse from a JSON value.
     * 
     * @param value to import
     */
    public FcmResponse(final JsonAny value) {
        // Members absent from the input leave counters and the id null and results empty.
        fromJsonInput(value);
    }

    /**
     * FcmResponse from a JSON value, nullable.
     * 
     * @param value to import, or NULL
     * @return null or a new FcmResponse
     */
    public static FcmResponse from(JsonAny value) {
        // A JSON null yields null instead of an empty FcmResponse.
        if (value.isNull()) {
            return null;
        }
        return new FcmResponse(value);
    }

    /**
     * Decode JSON object.
     *
     * @param value to decode from
     */
    private void fromJsonInput(final JsonAny value) {
        for (Iterator<JsonEntry> it = value.readObject(); it.hasNext();) {
            JsonEntry entry = it.next();
            final String name = entry.getKey();
            JsonAny pVal = entry.getValue();

            switch (name) {
            case "failure":
                this.failure = pVal.readInt();
                break;
            case "multicast_id":
                // Read as a long, matching the schema's "long" format. The other counters are
                // ints.
                this.multicastId = pVal.readLong();
                break;
            case "results":
                for (Iterator<JsonAny> arrayEntry = pVal.readArray(); arrayEntry.hasNext();) {
                    // Results are appended to the current list, not replacing it. Merging twice,
                    // or merging into an object given a list, accumulates entries.
                    this.results.add(FcmResult.from(arrayEntry.next()));
                }
                break;
            case "success":
                this.success = pVal.readInt();
                break;
            default:
                // Unknown names are kept in arrival order and written back by appendTo, so they
                // survive a JSON round trip.
                setAdditionalProperty(name, pVal.readAny());
                break;
            }
        }
    }

    /**
     * Retrieve the JSON schema for this class.
     * 
     * @return JSON schema
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/notifications/FcmResponse.json\""
                + ",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"FcmResponse\",\"description\":\"Response from FCM\",\"type\":\"object\",\"properties\":{\"multicast_id\":{\"type\":\"integer\",\"format\":\"long\",\"description\":\"Unique ID (number) identifying the multicast message\",\"_javaField_\":\"multicastId\"},\"success\":{\"type\":\"integer\",\"description\":\"Number of messages that were processed without an error\",\"_javaField_\":\"success\"},\"failure\":{\"type\":\"integer\",\"description\":\"Number of messages that could not be processed\",\"_javaField_\":\"failure\"},\"results\":{\"type\":\"array\",\"items\":{\"$ref\":\"./FcmResult.json\"},\"description\":\"Status of the messages processed (same order as the request)\",\"_javaField_\":\"results\"}}}";
    }

    /**
     * Unique ID (number) identifying the multicast message.
     * 
     */
    private Long multicastId;
    /**
     * Number of messages that were processed without an error.
     * 
     */
    private Integer success;
    /**
     * Number of messages that could not be processed.
     * 
     */
    private Integer failure;
    /**
     * Status of the messages processed (same order as the request).
     * 
     */
    private List<FcmResult> results = new ArrayList<FcmResult>();
    /**
     * Any other properties.
     * 
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    /**
     * Unique ID (number) identifying the multicast message.
     * 
     * @return multicastId (Long)
     */
    public Long getMulticastId() {
        return this.multicastId;
    }

    /**
     * Unique ID (number) identifying the multicast message.
     * 
     * @param multicastId the multicastId to set
     * @return this
     */
    public FcmResponse setMulticastId(final Long multicastId) {
        this.multicastId = multicastId;
        return this;
    }

    /**
     * Number of messages that were processed without an error.
     * 
     * @return success (Integer)
     */
    public Integer getSuccess() {
        return this.success;
    }

    /**
     * Number of messages that were processed without an error.
     * 
     * @param success the success to set
     * @return this
     */
    public FcmResponse setSuccess(final Integer success) {
        this.success = success;
        return this;
    }

    /**
     * Number of messages that could not be processed.
     * 
     * @return failure (Integer)
     */
    public Integer getFailure() {
        return this.failure;
    }

    /**
     * Number of messages that could not be processed.
     * 
     * @param failure the failure to set
     * @return this
     */
    public FcmResponse setFailure(final Integer failure) {
        this.failure = failure;
        return this;
    }

    /**
     * Status of the messages processed (same order as the request).
     * 
     * @return results (List<FcmResult>)
     */
    public List<FcmResult> getResults() {
        // Returns the live list, so changes made by the caller are visible to this object.
        return this.results;
    }

    /**
     * Status of the messages processed (same order as the request).
     * 
     * @param results the results to set
     * @return this
     */
    public FcmResponse setResults(final List<FcmResult> results) {
        // The given list is stored as is, not copied, so later decoding appends to the caller's
        // list.
        this.results = results;
        return this;
    }

    /**
     * Any other properties.
     * 
     * @return additional properties
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Get an additional property by name.
     * 
     * @param name of property
     * @return value as JsonAny
     */
    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * Set an additional property by name.
     * 
     * @param name  of property
     * @param value of property
     * @return this
     */
    public FcmResponse setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Merge the fields of another object into this object.
     * 
     * @param other to merge
     */
    @Override
    public void mergeFrom(JsonAny other) {
        fromJsonInput(other);
    }

    /**
     * Encode as a JSON object to JsonOutput.
     * 
     * @param output destination
     * @return output
     */
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        final Long mMulticastId = this.multicastId;
        if (mMulticastId != null) {
            // Written under the snake_case name that fromJsonInput reads, not under the Java field
            // name.
            output.add("multicast_id", mMulticastId.longValue());
        }
        final Integer mSuccess = this.success;
        if (mSuccess != null) {
            output.add("success", mSuccess.intValue());
        }
        final Integer mFailure = this.failure;
        if (mFailure != null) {
            output.add("failure", mFailure.intValue());
        }
        final List<FcmResult> mResults = this.results;
        // An empty list is left out just like a null one, so readers see no "results" key in
        // either case.
        if ((mResults != null) && (!mResults.isEmpty())) {
            output.addArrayOpen("results");
            for (FcmResult aResults : this.results) {
                // Null entries are skipped here, so later items move to lower indexes in the
                // written array. toString prints them as "null" instead.
                if (aResults != null) {
                    output.add(aResults);
                }
            }
            output.addArrayClose();
        }
        if (!this.additionalProperties.isEmpty()) {
            for (String key : this.additionalProperties.keySet()) {
                output.add(key, this.additionalProperties.get(key));
            }
        }
        output.addObjectClose();
        return output;
    }

    /**
     * Implement hashCode to support hash tables.
     * 
     * @return hash code
     */
    @Override
    public int hashCode() {
        // Must cover the same fields as equals(), including additionalProperties and results.
        return ((((((((31 + ((this.multicastId == null) ? 0 : this.multicastId.hashCode())) * 31)
                + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode())) * 31)
                + ((this.results == null) ? 0 : this.results.hashCode())) * 31)
                + ((this.success == null) ? 0 : this.success.hashCode())) * 31)
                + ((this.failure == null) ? 0 : this.failure.hashCode());
    }

    /**
     * Implement equals to support hash tables, collections testing.
     * 
     * @param other object to compare (instanceof FcmResponse)
     * @return true if equal
     */
    @Override
    public boolean equals(final Object other) {
        // compare same object:
        if (other == this) {
            return true;
        }
        // compare same class:
        if (!(other instanceof FcmResponse)) {
            return false;
        }
        FcmResponse that = (FcmResponse) other;
        // Results are compared with List.equals, so the same entries in a different order are not
        // equal.
        return ((((((this.multicastId == that.multicastId)
                || ((this.multicastId != null) && this.multicastId.equals(that.multicastId)))
                && ((this.additionalProperties == that.additionalProperties)
                        || ((this.additionalProperties != null)
                                && this.additionalProperties.equals(that.additionalProperties))))
                && ((this.results == that.results)
                        || ((this.results != null) && this.results.equals(that.results))))
                && ((this.success == that.success)
                        || ((this.success != null) && this.success.equals(that.success))))
                && ((this.failure == that.failure)
                        || ((this.failure != null) && this.failure.equals(that.failure))));
    }

    /**
     * Return string representation of this object.
     * 
     * @return JSON object
     */
    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Append JSON object representation of this object to string builder.
     * 
     * @param builder destination
     * @return builder
     */
    @Override
    public StringBuilder toString(StringBuilder builder) {
        builder.append("{ ");
        if (this.multicastId != null) {
            builder.append("\"multicast_id\": ");
            builder.append(this.multicastId.toString());
            builder.append(',');
        }
        if (this.success != null) {
            builder.append("\"success\": ");
            builder.append(this.success.toString());
            builder.append(',');
        }
        if (this.failure != null) {
            builder.append("\"failure\": ");
            builder.append(this.failure.toString());
            builder.append(',');
        }
        if ((this.results != null) && (!this.results.isEmpty())) {
            builder.append("\"results\": [");
            for (Iterator<FcmResult> iter = this.results.iterator();iter.hasNext();) {
                FcmResult item = iter.next();
                if (item != null) {
                    item.toString(builder);
                } else {
                    builder.append("null");
                }
                // Stops before the separator on the last item, so commas fall only between
                // entries; two items give "[a, b],".
                if (!iter.hasNext()) {
                    break;
                }
                builder.append(", ");
            }
            builder.append("],");
        }
        if (!this.additionalProperties.isEmpty()) {
            JsonOutput buffer = new JsonOutput(builder);
            builder.append("\"_More\": { ");
            for (String key : this.additionalProperties.keySet()) {
                buffer.add(key, this.additionalProperties.get(key));
            }
            builder.append(" },");
        }
        // Every field appends a trailing comma, and this line overwrites the last one. With
        // nothing set, it overwrites the space after the brace, giving "{ }".
        builder.setCharAt(builder.length() - 1, ' ');
        builder.append('}');
        return builder;
    }

    /**
     * The schema lists no required properties, so any combination of fields passes.
     */
    @Override
    public void validate() throws ValidationException {
    }
}
