package com.briredex.mcloud.types.common.hce;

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
 * MDES eligibility receipt: value at CBOR key 1 and validForMinutes at key 2. Its schema matches
 * the inline schema of the eligibilityReceipt member of HceEnrollState.
 */
public class EligibilityReceipt implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	private String value;
	/**
	 * Integer rather than int, so an absent value (null) stays distinct from 0. Null members are
	 * skipped on output.
	 */
	private Integer validForMinutes;

	public EligibilityReceipt() {
		super();
	}

	public EligibilityReceipt(CborObject msg) {
		super();
		fromCborObject(msg);
	}

	public EligibilityReceipt(JsonAny json) {
		super();
		fromJsonInput(json);
	}

	public EligibilityReceipt(String value, Integer validForMinutes) {
		this.value = value;
		this.validForMinutes = validForMinutes;
	}

	/**
	 * @param cbor
	 * @return instance with data from given CBOR object
	 */
	public static EligibilityReceipt from(CborValue cbor) {
		return new EligibilityReceipt(cbor.asObject());
	}

	/**
	 * @param json
	 * @return instance with data from given JSON object, null if JSON data is null
	 */
	public static EligibilityReceipt from(JsonAny json) {
		if (json.isNull()) {
			return null;
		}
		return new EligibilityReceipt(json);
	}

	private void fromCborObject(CborObject msg) {
		for (CborPair p : msg) {
			int memberIdx = p.getKey().asInt();
			// This local shadows the field, so the field must be reached as this.value below.
			CborValue value = p.getValue();
			switch (memberIdx) {
				case 1:
					this.value = value.asString();
					break;
				case 2:
					validForMinutes = value.asInt();
					break;
				default:
					// Any key other than 1 or 2 throws, and values decoded before the bad key
					// remain set.
					throw new CborException("Unexpected member index: " + memberIdx);
			}
		}
	}

	private void fromJsonInput(JsonAny json) {
		Iterator<JsonEntry> objectIterator = json.readObject();
		while (objectIterator.hasNext()) {
			JsonEntry entry = objectIterator.next();
			String prop = entry.getKey();
			JsonAny value = entry.getValue();
			switch (prop) {
				case "validForMinutes":
					validForMinutes = value.readInt();
					break;
				case "value":
					// this.value is required here because the bare name is the JsonAny entry
					// value.
					this.value = value.readString();
					break;
				default:
					// Unknown properties are kept in additionalProperties, and a repeated key
					// overwrites the earlier value.
					setAdditionalProperty(prop, value.readAny());
			}
		}
	}

	public static String getJsonSchema() {
		// Must stay identical to the eligibilityReceipt member inside
		// HceEnrollState.getJsonSchema. The "index" values must match CBOR keys 1 and 2.
		return "{\"type\":\"object\",\"description\":\"MDES eligibility receipt\",\"index\":1,\"properties\":{\"value\":{\"type\":\"string\",\"description\":\"The Eligibility Receipt value to be passed back to MDES in the Digitize call\",\"index\":1,\"_javaField_\":\"value\"},\"validForMinutes\":{\"type\":\"integer\",\"description\":\"How long this Eligibility Receipt is valid for, in minutes\",\"index\":2,\"_javaField_\":\"validForMinutes\"}},\"_javaField_\":\"eligibilityReceipt\"}";
	}

	/**
	 * Appends this instance to the CBOR output
	 * 
	 * @param output
	 * @return the output
	 */
	@Override
	public CborOutput appendTo(CborOutput output) {
		output.addMap();
		if (value != null) {
			output.add(1L).add(value);
		}
		if (validForMinutes != null) {
			// Unboxing happens only after the null check, so an unset validForMinutes never throws
			// NullPointerException.
			output.add(2L).add(validForMinutes.intValue());
		}
		output.addBreak();
		return output;
	}

	@Override
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		if (value != null) {
			output.add("value", value);
		}
		if (validForMinutes != null) {
			output.add("validForMinutes", validForMinutes.intValue());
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
		if ((other instanceof EligibilityReceipt) == false) {
			return false;
		}
		EligibilityReceipt rhs = ((EligibilityReceipt) other);
		// Two null members compare equal. Map.equals ignores the order of extra properties.
		return ((((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties))) && ((this.validForMinutes == rhs.validForMinutes) || ((this.validForMinutes != null) && this.validForMinutes.equals(rhs.validForMinutes)))) && ((this.value == rhs.value) || ((this.value != null) && this.value.equals(rhs.value))));
	}

	/**
	 * If an object that can't otherwise be mapped using the other named attributes
	 * is encountered then it can be added as another property
	 * 
	 * @return the additional property
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	/**
	 * If an object that can't otherwise be mapped using the other named attributes
	 * is encountered then it can be added as another property
	 * 
	 * @param name
	 * @return the additional property with the given key
	 */
	public JsonAny getAdditionalProperty(String name) {
		return this.additionalProperties.get(name);
	}

	/**
	 * How long this Eligibility Receipt is valid for, in minutes
	 * 
	 * @return the validForMinutes
	 */
	public Integer getValidForMinutes() {
		return this.validForMinutes;
	}

	/**
	 * The Eligibility Receipt value to be passed back to MDES in the Digitize call
	 * 
	 * @return the value
	 */
	public String getValue() {
		return this.value;
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = ((result* 31)+((this.additionalProperties == null)? 0 : this.additionalProperties.hashCode()));
		result = ((result* 31)+((this.validForMinutes == null)? 0 : this.validForMinutes.hashCode()));
		result = ((result* 31)+((this.value == null)? 0 : this.value.hashCode()));
		return result;
	}

	@Override
	public void mergeFrom(CborObject msg) {
		// Only members present in the input are overwritten. Others keep their values, and extra
		// properties accumulate.
		fromCborObject(msg);
	}

	@Override
	public void mergeFrom(JsonAny json) {
		fromJsonInput(json);
	}

	/**
	 * If an object that can't otherwise be mapped using the other named attributes
	 * is encountered then it can be added as another property
	 * 
	 * @param name
	 * @param value
	 * @return this object
	 */
	public EligibilityReceipt setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	/**
	 * How long this Eligibility Receipt is valid for, in minutes
	 * 
	 * @return this object
	 * @param validForMinutes
	 */
	public EligibilityReceipt setValidForMinutes(Integer validForMinutes) {
		this.validForMinutes = validForMinutes;
		return this;
	}

	/**
	 * The Eligibility Receipt value to be passed back to MDES in the Digitize call
	 * 
	 * @return this object
	 * @param value
	 */
	public EligibilityReceipt setValue(String value) {
		this.value = value;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder output) {
		output.append("{ ");
		if (value != null) {
			output.append("\"value\": ");
			// value is escaped as a JSON string, while validForMinutes below is written unquoted
			// as a number.
			JsonOutput.addJsonString(output, value);
			output.append(',');
		}
		if (validForMinutes != null) {
			output.append("\"validForMinutes\": ");
			output.append(validForMinutes.toString()).append(',');
		}
		if (!additionalProperties.isEmpty()) {
			JsonOutput jofCtx = new JsonOutput(output);
			output.append("\"_More\": { ");
			for (String key : additionalProperties.keySet()) {
				jofCtx.add(key, additionalProperties.get(key));
			}
			output.append(" },");
		}
		// Replaces the trailing comma of the last entry, or the space after "{" when nothing was
		// written. With only validForMinutes 5 the result is { "validForMinutes": 5 }; when empty
		// it is "{ }".
		output.setCharAt(output.length()-1, ' ');
		output.append('}');
		return output;
	}

	@Override
	public void validate()
			throws ValidationException {
	}

}
