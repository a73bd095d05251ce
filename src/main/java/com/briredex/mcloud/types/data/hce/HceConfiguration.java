/*
 * Holds two optional byte arrays, ranges and schemes, plus an optional flag, and converts them to
 * and from CBOR and JSON. In CBOR the members are keyed 1, 2 and 3 and hold raw byte strings and a
 * boolean. In JSON the arrays travel as base64 text, and names other than the three fields are
 * kept raw in additionalProperties. A null field means unset: both writers and toString skip it,
 * and additional properties are written only to JSON and toString.
 */
package com.briredex.mcloud.types.data.hce;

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

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <b>HCE back-end configuration</b>
 * <p>
 * Do not change/remove indexes or fields! Keep backward compatibility!
 */
@SuppressWarnings("unused")
public class HceConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

	/**
	 * Null means absent. The constructor, setter and getter all share the array itself, so
	 * changing its bytes afterwards also changes this object's output, equality and hash.
	 */
	private byte[] ranges;

	private byte[] schemes;

	/**
	 * Boxed so that unset (null) can be told apart from false; only a non-null value is written
	 * out.
	 */
	private Boolean propagateErrorTextToDevice;

	public HceConfiguration() {
	}

	public HceConfiguration(CborObject obj) {
		fromCborObject(obj);
	}

	public HceConfiguration(JsonAny json) {
		fromJsonInput(json);
	}

	public HceConfiguration(byte[] ranges, byte[] schemes, Boolean propagateErrorTextToDevice) {
		this.ranges = ranges;
		this.schemes = schemes;
		this.propagateErrorTextToDevice = propagateErrorTextToDevice;
	}

	public static HceConfiguration from(CborValue value) {
		return new HceConfiguration(value.asObject());
	}

	public static HceConfiguration from(JsonAny json) {
		return json.isNull() ? null : new HceConfiguration(json);
	}

	private void fromCborObject(CborObject obj) {
		for (CborPair pair : obj) {
			int index = pair.getKey().asInt();
			CborValue val = pair.getValue();
			// Any index other than 1 to 3 throws CborException; a repeated index overwrites the
			// earlier value.
			switch (index) {
			default:
				throw new CborException("Unexpected member index: " + index);

			case 1:
				this.ranges = val.asBytes();
				break;

			case 2:
				this.schemes = val.asBytes();
				break;

			case 3:
				this.propagateErrorTextToDevice = val.asBoolean();
				break;
			}
		}
	}

	private void fromJsonInput(JsonAny json) {
		Iterator<JsonEntry> it = json.readObject();
		while (it.hasNext()) {
			JsonEntry entry = it.next();
			String name = entry.getKey();
			JsonAny val = entry.getValue();
			switch (name) {
			case "ranges":
				// JSON carries the bytes as base64 text, decoded here into the same field the CBOR
				// path fills from a raw byte string.
				this.ranges = JsonSource.decode64(val.readString());
				// Each continue stops the case from falling into default, which would also store
				// the known field as an additional property.
				continue;
			case "schemes":
				this.schemes = JsonSource.decode64(val.readString());
				continue;
			case "propagateErrorTextToDevice":
				this.propagateErrorTextToDevice = val.readBoolean();
				continue;
			default:
				setAdditionalProperty(name, val.readAny());
			}
		}
	}

	/**
	 * @return JSON schema
	 */
	public static String getJsonSchema() {
		return JSON_SCHEMA;
	}



	/** 
	 * Public key for SMP
	 */
	public HceConfiguration setRanges(byte[] ranges) {
		this.ranges = ranges;
		return this;
	}

	/** 
	 * Private key for SMP
	 */
	public HceConfiguration setSchemes(byte[] schemes) {
		this.schemes = schemes;
		return this;
	}

	/** 
	 * Propagate error description to device
	 */
	public HceConfiguration setPropagateErrorTextToDevice(Boolean propagateErrorTextToDevice) {
		this.propagateErrorTextToDevice = propagateErrorTextToDevice;
		return this;
	}

	/**
	 * Check current object fields and throw an exception, if there are problems
	 */
	@Override
	public void validate() throws ValidationException {
	}

	@Override
	public CborOutput appendTo(CborOutput output) {
		// Keys 1, 2 and 3 must match fromCborObject and the schema. Additional properties are not
		// written, so they are lost when the object goes through CBOR and back.
		output.addMap();
		if (this.ranges != null) {output.add(1L).add(this.ranges);
		}
		if (this.schemes != null) {output.add(2L).add(this.schemes);
		}
		// Unboxed only after the null check, so an unset flag writes no key at all, not false.
		if (this.propagateErrorTextToDevice != null) {output.add(3L).add(this.propagateErrorTextToDevice.booleanValue());
		}
		output.addBreak();
		return output;
	}

	@Override
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		// The arrays are written as base64 strings under the same names that fromJsonInput reads.
		if (this.ranges != null) {output.addBase64("ranges", this.ranges, true);
		}
		if (this.schemes != null) {output.addBase64("schemes", this.schemes, true);
		}
		if (this.propagateErrorTextToDevice != null) {output.add("propagateErrorTextToDevice", this.propagateErrorTextToDevice.booleanValue());
		}
		if (!this.additionalProperties.isEmpty()) {
			for (String more: this.additionalProperties.keySet()) {
				output.add(more, this.additionalProperties.get(more));
			}
		}
		output.addObjectClose();
		return output;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof HceConfiguration))
			return false;
		HceConfiguration o = (HceConfiguration)obj;
		// Byte arrays are compared by content with Arrays.equals, not by identity. The Boolean
		// goes through a null-aware value check, so two unset flags are equal.
		return (Arrays.equals(this.schemes, o.schemes)) && (this.additionalProperties == o.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(o.additionalProperties))) && (Arrays.equals(this.ranges, o.ranges)) && (this.propagateErrorTextToDevice == o.propagateErrorTextToDevice || (this.propagateErrorTextToDevice != null && this.propagateErrorTextToDevice.equals(o.propagateErrorTextToDevice)))
		;
	}

	/**
	 * Additional properties not present in the JSON schema for now. The value
	 * is raw JSON (deferred parsing)
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	/**
	 * Additional properties not present in the JSON schema for now. The value
	 * is raw JSON (deferred parsing)
	 */
	public JsonAny getAdditionalProperty(String name) {
		return this.additionalProperties.get(name);
	}

	/**
	 * Propagate error description to device
	 */
	public Boolean getPropagateErrorTextToDevice() {
		return this.propagateErrorTextToDevice;
	}

	/**
	 * Public key for SMP
	 */
	public byte[] getRanges() {
		return this.ranges;
	}

	/**
	 * Private key for SMP
	 */
	public byte[] getSchemes() {
		return this.schemes;
	}

	/**
	 * Calculate simple hash from all field values. Unset field value is a zero.
	 */
	@Override
	public int hashCode() {
		int total = 1;
		// Arrays.hashCode matches the content comparison in equals. With every field null and an
		// empty map each step adds 0, so the result is 31^4 = 923521.
		total = 31 * total + (this.schemes != null ? Arrays.hashCode(this.schemes) : 0);
		total = 31 * total + (this.additionalProperties == null ? 0 : this.additionalProperties.hashCode());
		total = 31 * total + (this.ranges != null ? Arrays.hashCode(this.ranges) : 0);
		total = 31 * total + (this.propagateErrorTextToDevice == null ? 0 : this.propagateErrorTextToDevice.hashCode());
		return total;
	}

	@Override
	public void mergeFrom(CborObject data) {
		// Only members present in data are overwritten; absent ones keep their current values,
		// which lets one source be layered over another.
		fromCborObject(data);
	}

	@Override
	public void mergeFrom(JsonAny data) {
		fromJsonInput(data);
	}

	/**
	 * Additional properties not present in the JSON schema for now
	 * @param name Name of additional property
	 * @param value Raw value of additional property
	 */
	public HceConfiguration setAdditionalProperty(String name, JsonAny value) {
		// put replaces the value under an existing name but keeps that name's original position in
		// the map.
		this.additionalProperties.put(name, value);
		return this;
	}

	@Override
	public String toString() {
		return this.toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder str) {
		str.append("{ ");
		// toString renders the bytes as base64url text. Each field ends with a comma that the
		// setCharAt below turns into a space.
		if (this.ranges != null) {str.append("\"ranges\": \""); JsonOutput.base64url(str, this.ranges).append("\",");
		}
		if (this.schemes != null) {str.append("\"schemes\": \""); JsonOutput.base64url(str, this.schemes).append("\",");
		}
		// Example: with only the flag set to true, the builder holds {
		// "propagateErrorTextToDevice": true, and after the last two steps ends as {
		// "propagateErrorTextToDevice": true }.
		if (this.propagateErrorTextToDevice != null) {str.append("\"propagateErrorTextToDevice\": ").append(this.propagateErrorTextToDevice.toString()).append(',');
		}
		if (!this.additionalProperties.isEmpty()) {
			JsonOutput joutput = new JsonOutput(str);
			str.append("\"_More\": { ");
			for (String more: this.additionalProperties.keySet()) {
				joutput.add(more, this.additionalProperties.get(more));
			}
			str.append(" },");
		}
		// Overwrites the trailing comma, or the space of "{ " when nothing was written, so the
		// text never ends in ", }".
		str.setCharAt(str.length() - 1, ' ');
		str.append('}');
		return str;
	}

	/**
	 * Text returned by getJsonSchema; its indexes 1 to 3 must stay aligned with the CBOR keys used
	 * by fromCborObject and appendTo.
	 */
	private static final String JSON_SCHEMA = "{\"$id\":\"https://vendor.example/scheme/mcloud/data/hce/HceConfiguration.json\","
		+ "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
		+ "\"title\":\"HceConfiguration\","
		+ "\"description\":\"HCE back-end configuration\","
		+ "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
		+ "\"type\":\"object\","
		+ "\"properties\":{"
			+ "\"ranges\":{"
				+ "\"type\":\"string\","
				+ "\"format\":\"base64url\","
				+ "\"description\":\"Public key for SMP\","
				+ "\"index\":1,"
				+ "\"_javaField_\":\"ranges\""
			+ "},"
			+ "\"schemes\":{"
				+ "\"type\":\"string\","
				+ "\"format\":\"base64url\","
				+ "\"description\":\"Private key for SMP\","
				+ "\"index\":2,"
				+ "\"_javaField_\":\"schemes\""
			+ "},"
			+ "\"propagateErrorTextToDevice\":{"
				+ "\"type\":\"boolean\","
				+ "\"description\":\"Propagate error description to device\","
				+ "\"index\":3,"
				+ "\"_javaField_\":\"propagateErrorTextToDevice\""
			+ "}" + "}" + "}";
}
