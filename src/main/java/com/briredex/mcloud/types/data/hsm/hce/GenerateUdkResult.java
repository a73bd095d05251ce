package com.briredex.mcloud.types.data.hsm.hce;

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
import com.briredex.mcloud.types.basic.SecurityKey;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Response to GenerateUdk. result is required (see validate), while udk may be absent. In CBOR,
 * key 1 holds result and key 2 holds udk, matching the schema indexes, which must not change.
 */
public class GenerateUdkResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, com.briredex.mcloud.model.IResult {
	private com.briredex.mcloud.types.common.Result result;
	private SecurityKey udk;
	// additional properties
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

	/**
	 * Instantiates a new generate UDK result.
	 */
	public GenerateUdkResult() {
		super();
	}

	/**
	 * Instantiates a new generate UDK result.
	 *
	 * @param input the input
	 */
	public GenerateUdkResult(CborObject input) {
		this.fromCborObject(input);
	}

	/**
	 * Instantiates a new generate UDK result.
	 *
	 * @param input the input
	 */
	public GenerateUdkResult(JsonAny input) {
		this.fromJsonInput(input);
	}

	/**
	 * Instantiates a new generate UDK result.
	 *
	 * @param result the result
	 */
	public GenerateUdkResult(Result result) {
		super();
		this.result = result;
	}

	/**
	 * Instantiates a new generate UDK result.
	 *
	 * @param result the result
	 * @param udk the udk
	 */
	public GenerateUdkResult(Result result, SecurityKey udk) {
		super();
		this.result = result;
		this.udk = udk;
	}

	/**
	 * Create {@link GenerateUdkResult} from CBOR value.
	 *
	 * @return the created {@link GenerateUdkResult}
	 */
	public static GenerateUdkResult from(CborValue input) {
		return new GenerateUdkResult(input.asObject());
	}

	/**
	 * Create {@link GenerateUdkResult} from JSON.
	 *
	 * @return the created {@link GenerateUdkResult}
	 */
	public static GenerateUdkResult from(final JsonAny input) {
		// A JSON null yields null rather than an empty object. The CBOR overload has no such
		// check.
		if (input.isNull())
			return null;
		return new GenerateUdkResult(input);
	}

	/**
	 * Merges into the current state, and missing keys leave fields unchanged. Any key other than 1
	 * or 2 throws CborException, possibly after earlier members were already applied.
	 */
	private void fromCborObject(final CborObject input) {
		for (final CborPair pair : input) {
			final int key = pair.getKey().asInt();
			final CborValue value = pair.getValue();
			switch (key) {
			case 1:
				// Result result
				this.result = Result.from(value);
				break;
			case 2:
				// SecurityKey udk
				this.udk = SecurityKey.from(value);
				break;
			default:
				throw new CborException("Unexpected member index: " + key);
			}
		} // for
	}

	/**
	 * Unknown JSON names go to additionalProperties. They survive a JSON round trip, but
	 * appendTo(CborOutput) never writes them.
	 */
	private void fromJsonInput(final JsonAny input) {
		for (Iterator<JsonEntry> iterator = input.readObject(); iterator.hasNext();) {
			final JsonEntry entry = iterator.next();
			String jsonKey = entry.getKey();
			final JsonAny jsonValue = entry.getValue();
			switch (jsonKey) {
			case "result":
				// Result result
				this.result = Result.from(jsonValue);
				break;
			case "udk":
				// SecurityKey udk
				this.udk = SecurityKey.from(jsonValue);
				break;
			default:
				// additional properties
				this.setAdditionalProperty(jsonKey, jsonValue.readAny());
			}
		} // for
	}

	private static final String JSON_SCHEMA = "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/hce/GenerateUdkResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GenerateUdkResult\",\"description\":\"Result of UDK generation\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"udk\":{\"$ref\":\"../../../basic/SecurityKey.json\",\"description\":\"New UDK\",\"index\":2,\"_javaField_\":\"udk\"}},\"required\":[\"result\"]}";

	/**
	 * Returns the JSON schema.
	 *
	 * @return the JSON schema.
	 */
	public static String getJsonSchema() {
		return JSON_SCHEMA;
	}

	@Override
	public CborOutput appendTo(final CborOutput output) {
		// Members are written only when non-null, and validate is not called, so an object without
		// result still serializes.
		output.addMap();
		if (this.result != null) {
			output.add(1L).add(this.result);
		}
		if (this.udk != null) {
			output.add(2L).add(this.udk);
		}
		output.addBreak();
		return output;
	}

	@Override
	public JsonOutput appendTo(final JsonOutput output) {
		output.addObjectOpen();
		if (this.result != null) {
			output.add("result", this.result);
		}
		if (this.udk != null) {
			output.add("udk", this.udk);
		}
		if (!this.additionalProperties.isEmpty()) {
			for (String key : this.additionalProperties.keySet()) {
				output.add(key, this.additionalProperties.get(key));
			}
		}
		output.addObjectClose();
		return output;
	}

	@Override
	public boolean equals(java.lang.Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof GenerateUdkResult))
			return false;
		GenerateUdkResult other = (GenerateUdkResult) obj;
		// Null matches only null, and additionalProperties take part, so two results differing
		// only in extra JSON members are not equal. hashCode uses the same fields.
		return ((this.result == other.result) || ((this.result != null) && this.result.equals(other.result)))
				&& ((this.additionalProperties == other.additionalProperties) ||
						((this.additionalProperties != null) && this.additionalProperties.equals(other.additionalProperties)))
				&& ((this.udk == other.udk) || ((this.udk != null) && this.udk.equals(other.udk)));
	}

	/**
	 * Returns the "additionalProperties" property.
	 *
	 * @return the "additionalProperties" property.
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	/**
	 * Returns the value of the additionalProperties property with the given name.
	 *
	 * @param name of the property.
	 * @return the additionalProperties property value or null if not found.
	 */
	public JsonAny getAdditionalProperty(String name) {
		return (this.additionalProperties.get(name));
	}

	/**
	 * Returns the "result" property.
	 *
	 * @return the "result" property.
	 */
	@Override
	public com.briredex.mcloud.types.common.Result getResult() {
		return result;
	}

	/**
	 * Returns the "udk" property.
	 *
	 * @return the "udk" property.
	 */
	public SecurityKey getUdk() {
		return udk;
	}

	@Override
	public int hashCode() {
		int result = 31 + ((this.result == null) ? 0 : this.result.hashCode());
		result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
		result = ((result * 31) + ((this.udk == null) ? 0 : this.udk.hashCode()));
		return result;
	}

	@Override
	public void mergeFrom(final CborObject map) {
		this.fromCborObject(map);
	}

	@Override
	public void mergeFrom(final JsonAny input) {
		this.fromJsonInput(input);
	}

	/**
	 * Sets the value of the "additionalProperties" property with the specified name.
	 *
	 * @param name of the property.
	 * @param value to be set.
	 * @return fluent API class instance.
	 */
	public GenerateUdkResult setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	/**
	 * Sets the "result" value.
	 *
	 * @param result the new "result" value.
	 * @return fluent API class instance.
	 */
	@Override
	public GenerateUdkResult setResult(final com.briredex.mcloud.types.common.Result result) {
		this.result = result;
		return this;
	}

	/**
	 * Sets the "udk" value.
	 *
	 * @param udk the new "udk" value.
	 * @return fluent API class instance.
	 */
	public GenerateUdkResult setUdk(SecurityKey udk) {
		this.udk = udk;
		return this;
	}

	@Override
	public String toString() {
		return this.toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(final StringBuilder output) {
		output.append("{ ");
		if (this.result != null) {
			this.result.toString(output.append("\"result\": ")).append(',');
		}
		if (this.udk != null) {
			this.udk.toString(output.append("\"udk\": ")).append(',');
		}
		if (!this.additionalProperties.isEmpty()) {
			final JsonOutput json = new JsonOutput(output);
			output.append("\"_More\": { ");
			for (String key : this.additionalProperties.keySet()) {
				json.add(key, this.additionalProperties.get(key));
			}
			output.append(" },");
		}
		// Same trailing-comma replacement as in GenerateUdk: an object with nothing set prints "{
		// }".
		output.setCharAt(output.length() - 1, ' ');
		output.append('}');
		return output;
	}


	@Override
	public void validate() throws ValidationException {
		// result is required by the schema. It is checked for presence first, then asked to
		// validate itself. udk is optional and not checked.
		if (this.result == null)
			throw new PropertyMissingException("result");
		this.result.validate();
	}

} // end of class
