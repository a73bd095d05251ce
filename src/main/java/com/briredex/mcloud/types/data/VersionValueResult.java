/*
 * Carries the outcome of a versioned value update: a result code, the stored version and the
 * stored bytes, exchanged only as JSON. The reader overwrites only the members present. The bytes
 * arrive as a base64 string that is decoded on input and re-encoded both on output and in
 * toString. Unknown keys are kept in additionalProperties and written back after the known fields.
 * The result getter and setter override IResult, so code typed against that interface can read and
 * set the result code.
 */
package com.briredex.mcloud.types.data;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class VersionValueResult implements JsonClassSchema, JsonIoMessage, HasValidate, IResult {
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	private Result result;
	private String version;
	/**
	 * Held by reference: the constructor, setValue and getValue pass the same array through
	 * without copying, so later changes to it show in output and equality.
	 */
	private byte[] value;

	public VersionValueResult() {
	}
	public VersionValueResult(JsonAny json) {
		fromJsonInput(json);
	}
	public VersionValueResult(Result result, String version, byte[] value) {
		this.result = result;
		this.version = version;
		this.value = value;
	}
	
	public static VersionValueResult from(JsonAny data) {
		if (data.isNull())
			return null;
		return new VersionValueResult(data);
	}

	private void fromJsonInput(JsonAny json) {
		Iterator<JsonEntry> iter = json.readObject();
		while (iter.hasNext()) {
			JsonEntry entry = iter.next();
			String key = entry.getKey();
			JsonAny value = entry.getValue();
			switch (key) {
			case "result":
				this.result = Result.from(value);
				break;
			case "version":
				this.version = value.readString();
				break;
			case "value":
				// The string is base64-decoded into bytes; the schema marks the format as
				// base64url.
				this.value = JsonSource.decode64(value.readString());
				break;
			default:
				this.setAdditionalProperty(key, value.readAny());
			}
		}
	}

	public static String getJsonSchema() {
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/VersionValueResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"VersionValueResult\",\"description\":\"Version value update result\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../common/Result.json\",\"description\":\"Request processing result code\",\"_javaField_\":\"result\"},\"version\":{\"type\":\"string\",\"description\":\"Value version stored\",\"_javaField_\":\"version\"},\"value\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Value data stored, provided in case of ERR_VERSION result to facilitate faster retry\",\"_javaField_\":\"value\"}}}";
	}

	@Override
	public JsonOutput appendTo(JsonOutput json) {
		json.addObjectOpen();
		if (result != null)
			json.add("result", result);
		if (version != null)
			json.add("version", version);
		// Written as encoded text rather than raw bytes, matching how fromJsonInput decodes it.
		if (value != null)
			json.addBase64("value", value, true);
		if (!additionalProperties.isEmpty()) {
			for (String key : additionalProperties.keySet()) {
				json.add(key, additionalProperties.get(key));
			}
		}
		json.addObjectClose();
		return json;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof VersionValueResult)) {
			return false;
		}
		VersionValueResult castOther = (VersionValueResult) other;
		// The byte array is compared by content through Arrays.equals, so two results holding
		// equal bytes in different arrays are equal; two null arrays are also equal.
		return (((this.result == castOther.result)||((this.result!= null)&&this.result.equals(castOther.result)))&&((this.additionalProperties == castOther.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(castOther.additionalProperties))))&&(((this.version == castOther.version)||((this.version!= null)&&this.version.equals(castOther.version)))&&Arrays.equals(this.value, castOther.value));
	}

	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty(String key) {
		return additionalProperties.get(key);
	}

	@Override
	public Result getResult() {
		return result;
	}

	public byte[] getValue() {
		return value;
	}

	public String getVersion() {
		return version;
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode hashes the bytes by content to stay consistent with equals, and returns
		// 0 for a null array.
		return ((((((((this.result == null)? 0 :this.result.hashCode())+ 31)* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()))* 31)+((this.version == null)? 0 :this.version.hashCode()))* 31)+Arrays.hashCode(this.value);
	}

	/**
	 * Members present in the input replace current ones; extras accumulate across merges.
	 */
	@Override
	public void mergeFrom(JsonAny json) {
		fromJsonInput(json);
	}

	public VersionValueResult setAdditionalProperty(String name, JsonAny value) {
		additionalProperties.put(name, value);
		return this;
	}

	@Override
	public VersionValueResult setResult(Result result) {
		this.result = result;
		return this;
	}

	public VersionValueResult setValue(byte[] value) {
		this.value = value;
		return this;
	}

	public VersionValueResult setVersion(String version) {
		this.version = version;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder out) {
		out.append("{ ");
		if (result != null) {
			out.append("\"result\": ");
			result.toString(out).append(',');
		}
		if (version != null) {
			out.append("\"version\": ");
			JsonOutput.addJsonString(out, version);
			out.append(',');
		}
		if (value != null) {
			out.append("\"value\": \"");
			// The bytes are encoded by JsonOutput.base64url between quotes, and the closing quote
			// is followed by the comma that the last step trims.
			JsonOutput.base64url(out, value).append("\",");
		}
		if (!additionalProperties.isEmpty()) {
			JsonOutput json = new JsonOutput(out);
			out.append("\"_More\": { ");
			for (String key : additionalProperties.keySet()) {
				json.add(key, additionalProperties.get(key));
			}
			out.append(" },");
		}
		// Replaces the last member's comma, or the space of "{ " if nothing was written, so an
		// empty result prints "{ }".
		out.setCharAt(out.length()-1, ' ');
		out.append('}');
		return out;
	}

	@Override
	public void validate() throws ValidationException {
	}

}
