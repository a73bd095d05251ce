/*
 * Holds the reply to an encryption request: a Result status, optional bytes for the IV, the
 * encrypted data and the key derivation value, and any JSON properties it does not recognise. It
 * is read from a CBOR map keyed by the indexes 1 to 4, or from a JSON object keyed by name, and
 * written back both ways; the constructors and mergeFrom share the same private readers.
 * Implementing IResult exposes the status through getResult and setResult. validate requires
 * result and has it validate itself, then requires iv and data, even though the schema's required
 * list names result alone.
 */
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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of AEM encryption 
 * <p>
 * <i><b>Do not change/remove indexes or fields! Keep backward compatibility!</b></i>
 * 
 */
public class EncryptAemResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
	
	/**
	 * Keeps JSON properties with unknown names, in arrival order. Only the JSON reader and
	 * setAdditionalProperty fill this map, and appendTo(CborOutput) never writes it.
	 */
	private Map<String,JsonAny> additionalProperties = new LinkedHashMap<String,JsonAny>();
	
	/**
	 * Request processing result code
	 * <p>(required)
	 * 
	 */
	private Result result;
	
	/**
	 * Random Initial Vector used for encryption
	 * (optional)
	 * 
	 */
	private byte[] iv;
	
	/**
	 * Encrypted message
	 * (optional)
	 * 
	 */
	private byte[] data;
	
	/**
	 * Key derivation index for AES-KDV-GCM mode
	 * (optional)
	 * 
	 */
	private byte[] kdv;
	
	/**
	 * Class constructor 
	 * 
	 */
	public EncryptAemResult() {
	}
	
	/**
	 * Class constructor from CBOR
	 * 
	 */
	public EncryptAemResult(CborObject input) {
		// An unknown integer index throws CborException, and the exception leaves this
		// constructor.
		fromCborObject(input);
	}
	
	/**
	 * Class constructor from JSON
	 * 
	 */
	public EncryptAemResult(JsonAny input) {
		// Unknown property names are collected in additionalProperties rather than rejected.
		fromJsonInput(input);
	}
	
	/**
	 * Class constructor for required parameters
	 * 
	 */
	public EncryptAemResult(
			Result result) {
		// Leaves iv, data and kdv null. If the result itself validates, validate on this object
		// then stops at the missing iv.
		this.result = result;
	}
	
	/**
	 * Class constructor ignoring R/O parameters
	 * 
	 */
	public EncryptAemResult(
			Result result,
			byte[] iv,
			byte[] data,
			byte[] kdv) {
		// The arrays are kept as given, not copied, so later changes the caller makes to them show
		// through.
		this.result = result;
		this.iv = iv;
		this.data = data;
		this.kdv = kdv;
	}

	/**
	 * To read object from CBOR stream
	 * 
	 */
	public static EncryptAemResult from(
			CborValue input) {
		return new EncryptAemResult(input.asObject());
	}
	
	/**
	 * To read object from JSON input with null-check
	 * 
	 */
	public static EncryptAemResult from(
			JsonAny input) {
		// A JSON null gives a null reference, not an empty result object.
		if (input.isNull()) {
			return null;
		}
		return new EncryptAemResult(input);
	}
	
	/**
	 * To read object from CBOR stream
	 * 
	 */
	private void fromCborObject(
			CborObject input) {
		// Member indexes must match appendTo(CborOutput) and the schema: 1 is result, 2 is iv, 3
		// is data and 4 is kdv. If an index repeats, the later value overwrites the earlier one.
		for (Iterator<?> iterator = input.iterator(); iterator.hasNext();) {
			CborPair entry = (CborPair) iterator.next();
			int memberId = entry.getKey().asInt();
			CborValue value = entry.getValue();
			switch (memberId) {
			case 1: // "result"
				result = Result.from(value);
				break;
			case 2: // "iv"
				iv = value.asBytes();
				break;
			case 3: // "data"
				data = value.asBytes();
				break;
			case 4: // "kdv"
				kdv = value.asBytes();
				break;
			default:
				// Fields read before an unknown index stay set, which matters when mergeFrom is
				// used on an object that already holds values.
				throw new CborException("Unexpected member index: " + memberId);
			}
		}
	}
	
	/**
	 * To read object from JSON input
	 * 
	 */
	private void fromJsonInput(
			JsonAny input) {
		String propertyName;
		JsonAny propertyValue;
		// Each entry is handled by name, in input order, and continue moves on to the next entry.
		for (Iterator<JsonEntry> iterator = input.readObject(); iterator
				.hasNext();) {
			JsonEntry entry = iterator.next();
			propertyName = entry.getKey();
			propertyValue = entry.getValue();
			switch (propertyName) {
			case "result": // type: "#/common/Result.json"
				result = Result.from(propertyValue); 
				continue;
			case "iv": // type: "string"
				// The byte fields are base64 text in JSON and are decoded to raw bytes here.
				iv = JsonSource.decode64(propertyValue.readString());
				continue;
			case "data": // type: "string"
				data = JsonSource.decode64(propertyValue.readString());
				continue;
			case "kdv": // type: "string"
				kdv = JsonSource.decode64(propertyValue.readString());
				continue;
			default:
				// Unknown names are kept. If a name repeats, the later value replaces the earlier
				// one and keeps its original position.
				setAdditionalProperty(propertyName, propertyValue.readAny());
				continue;
			}
		}
	}
	
	/**
	 * To obtain class scheme<br>
	 * <code>#/EncryptAemResult.json</code>
	 * 
	 */
	public static String getJsonSchema() {
		// The required list names only result, while the separate validate list names iv and data,
		// the two fields that validate() also checks. The index values are the CBOR member
		// numbers.
		return ""
		+ "{" 
				+ "\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/hce/EncryptAemResult.json\","
		        + "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
		        + "\"title\":\"EncryptAemResult\","
		        + "\"description\":\"Result of AEM encryption\","
		        + "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," 
		        + "\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],"
		        + "\"type\":\"object\","
		        + "\"properties\":{"
		                + "\"result\":{"
		                        + "\"$ref\":\"../../../common/Result.json\","
		                        + "\"description\":\"Request processing result code\","
		                        + "\"index\":1,"
		                        + "\"_javaField_\":\"result\""
		                + "},"
		                + "\"iv\":{"
		                        + "\"type\":\"string\","
		                        + "\"format\":\"base64url\","
		                        + "\"description\":\"Random Initial Vector used for encryption\","
		                        + "\"index\":2,"
		                        + "\"_javaField_\":\"iv\""
		                + "},"
		                + "\"data\":{"
		                        + "\"type\":\"string\","
		                        + "\"format\":\"base64url\","
		                        + "\"description\":\"Encrypted message\","
		                        + "\"index\":3,"
		                        + "\"_javaField_\":\"data\""
		                + "}," 
		                + "\"kdv\":{"
		                        + "\"description\":\"Key derivation index for AES-KDV-GCM mode\","
		                        + "\"type\":\"string\","
		                        + "\"format\":\"base64url\","
		                        + "\"index\":4,"
		                        + "\"_javaField_\":\"kdv\""
		                + "}"
		        + "},"
		        + "\"required\":["
			        + "\"result\""
		        + "],"
		        + "\"validate\":["
			        + "\"iv\","
			        + "\"data\""
		        + "]"
	        + "}";
	}
	
	//+++ Coders ++++++++++++++++++++++++++++++++++
	
	/**
	 * To write object to CBOR stream
	 * 
	 */
	public CborOutput appendTo(
			CborOutput output) {
		// Opens a map that addBreak closes. A null field is omitted, and additional properties are
		// not written to CBOR at all.
		output.addMap();
		if (result != null) {
			output.add(1L).add(result);
		}
		if (iv != null) {
			output.add(2L).add(iv);
		}
		if (data != null) {
			output.add(3L).add(data);
		}
		if (kdv != null) {
			output.add(4L).add(kdv);
		}
		output.addBreak();
		return output;
	}
	
	/**
	 * To write object to JSON stream
	 * 
	 */
	public JsonOutput appendTo(
			JsonOutput output) {
		// Writes the known fields in index order, skipping any that are null. Additional
		// properties follow under their stored names, after the known fields.
		output.addObjectOpen();
		{ // result: "#/common/Result.json"
			final Result value = result;
			if (value != null) {
				output.add("result", value);
			}
		}
		{ // iv: "string"
			final byte[] value = iv;
			if (value != null) {
				output.addBase64("iv", value, true);
			}
		}
		{ // data: "string"
			final byte[] value = data;
			if (value != null) {
				output.addBase64("data", value, true);
			}
		}
		{ // kdv: "string"
			final byte[] value = kdv;
			if (value != null) {
				output.addBase64("kdv", value, true);
			}
		}
		if (!additionalProperties.isEmpty()) {
			for (String propertyName : additionalProperties.keySet()) {
				output.add(propertyName,
						additionalProperties.get(propertyName));
			}
		}
		output.addObjectClose();
		return output;
	}
	
	//+++ Methods ++++++++++++++++++++++++++++++++++
	
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof EncryptAemResult)) {
			return false;
		}
		EncryptAemResult rhs = ((EncryptAemResult) other);
		// Arrays are compared by content, and two nulls count as equal. The result and the extras
		// map are compared with their equals methods.
		return (((((this.result == rhs.result) || ((this.result != null) && this.result.equals(rhs.result))) && ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties)))) && ((Arrays.equals(this.data, rhs.data)) && (Arrays.equals(this.kdv, rhs.kdv)))) && (Arrays.equals(this.iv, rhs.iv)));
	}
	
	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}
	
	public JsonAny getAdditionalProperty(
			String name) {
		return this.additionalProperties.get(name);
	}
	
	/**
	 * Encrypted message
	 * (optional)
	 * 
	 */
	public byte[] getData() {
		return data;
	}
	

	/**
	 * Random Initial Vector used for encryption
	 * (optional)
	 * 
	 */
	public byte[] getIv() {
		return iv;
	}
	
	/**
	 * Key derivation index for AES-KDV-GCM mode
	 * (optional)
	 * 
	 */
	public byte[] getKdv() {
		return kdv;
	}
	
	/**
	 * Request processing result code
	 * <p>(required)
	 * 
	 */
	@Override
	public Result getResult() {
		return result;
	}
	
	@Override
	public int hashCode() {
		// The local variable named result shadows the field, which is why the field is read as
		// this.result. The same five values that equals compares are mixed in, so equal objects
		// hash alike. With everything null and no extras, each step adds 0 and the value is 31^5 =
		// 28629151.
		int result = 1;
		result = ((result * 31) + ((this.result == null) ? 0 : this.result.hashCode()));
		result = ((result * 31) + ((this.additionalProperties == null)? 0: this.additionalProperties.hashCode()));
		result = ((result * 31) + (Arrays.hashCode(this.data)));
		result = ((result * 31) + (Arrays.hashCode(this.kdv)));
		result = ((result * 31) + (Arrays.hashCode(this.iv)));
		return result;
	}
	
	@Override
	public void mergeFrom(
			CborObject source) {
		// Merges into this object: fields absent from the source keep their current values.
		fromCborObject(source);
	}
	
	@Override
	public void mergeFrom(
			JsonAny source) {
		// Follows the same merge rule for JSON. Additional properties build up across merges
		// instead of being cleared.
		fromJsonInput(source);
	}
	
	public EncryptAemResult setAdditionalProperty(
			String name,
			JsonAny value) {
		// Adds a value, or replaces it if the name already exists; insertion order is kept for
		// every writer.
		this.additionalProperties.put(name, value);
		return this;
	};
	
	/**
	 * To set field <code>data</code>
	 * 
	 */
	public EncryptAemResult setData(
			byte[] value) {
		this.data = value;
		return this;
	}
	
	/**
	 * To set field <code>iv</code>
	 * 
	 */
	public EncryptAemResult setIv(
			byte[] value) {
		this.iv = value;
		return this;
	}
	
	/**
	 * To set field <code>kdv</code>
	 * 
	 */
	public EncryptAemResult setKdv(
			byte[] value) {
		this.kdv = value;
		return this;
	}
	
	/**
	 * To set field <code>result</code>
	 * 
	 */
	@Override
	public EncryptAemResult setResult(
			Result value) {
		// Implements the IResult setter and returns this, so calls can be chained.
		this.result = value;
		return this;
	}
	
	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}
	
	@Override
	public StringBuilder toString(
			StringBuilder json) {
		// Each field present is written followed by a comma. Byte fields appear as base64url, and
		// any additional properties are nested under _More.
		json.append("{ ");
		if (result != null) {
			json.append("\"result\": ");
			result.toString(json).append(',');
		}
		if (iv != null) {
			json.append("\"iv\": ");
			JsonOutput.base64url(json.append('"'), iv)
					.append("\",");
		}
		if (data != null) {
			json.append("\"data\": ");
			JsonOutput.base64url(json.append('"'), data)
					.append("\",");
		}
		if (kdv != null) {
			json.append("\"kdv\": ");
			JsonOutput.base64url(json.append('"'), kdv)
					.append("\",");
		}
		if (!additionalProperties.isEmpty()) {
			// Wraps the same builder, so the values it writes follow the _More opening text.
			JsonOutput output = new JsonOutput(json);
			json.append("\"_More\": { ");
			for (String propertyName : additionalProperties.keySet()) {
				output.add(propertyName,
						additionalProperties.get(propertyName));
			}
			json.append(" },");
		}
		// <- have last char to re-place a comma
		json.setCharAt(json.length() - 1, ' ');
		// The preceding setCharAt turns the final comma into a space. If nothing was written, it
		// replaces the space after the brace, so an empty object prints as "{  }".
		return json.append('}');
	}
	
	/**
	 * Validates that required fields are not missing
	 * 
	 */
	public void validate() throws ValidationException {
		// Stops at the first failure. A missing result is reported first, then the result's own
		// validation runs and may throw, and only then are iv and data checked. kdv is never
		// required, and empty arrays pass.
		if (result == null) {
			throw new PropertyMissingException("result");
		}
		result.validate();
		if (iv == null) {
			throw new PropertyMissingException("iv");
		}
		if (data == null) {
			throw new PropertyMissingException("data");
		}
	}
	
}
