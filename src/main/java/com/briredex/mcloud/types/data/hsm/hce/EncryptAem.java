/*
 * Holds a request to encrypt and authenticate data: a cipher mode, a key, the data and additional
 * authenticated data, plus any JSON properties it does not recognise. An instance is filled from a
 * CBOR map keyed by the integer indexes 1 to 4, or from a JSON object keyed by property name, and
 * it is written back both ways. The constructors and mergeFrom use the same two private readers,
 * so a later read overwrites only the fields it contains. getJsonSchema describes the same four
 * fields and indexes as static text. Reading never checks for required fields; that happens only
 * when validate is called.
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

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Encrypt & authenticate message for transmission 
 * <p>
 * <i><b>Do not change/remove indexes or fields! Keep backward compatibility!</b></i>
 * 
 */
public class EncryptAem implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	
	/**
	 * Holds JSON properties whose names are not one of the four known fields, in arrival order, so
	 * JSON output repeats them in that order. Only the JSON reader and setAdditionalProperty add
	 * to it; the CBOR writer does not emit these entries and the CBOR reader never fills them.
	 */
	private Map<String,JsonAny> additionalProperties = new LinkedHashMap<String,JsonAny>();
	
	/**
	 * Data cipher type
	 * <p>(required)
	 * 
	 */
	private AemCipher mode;
	
	/**
	 * Working key under LMK
	 * <p>(required)
	 * 
	 */
	private byte[] key;
	
	/**
	 * Data to be encrypted and authenticated
	 * <p>(required)
	 * 
	 */
	private byte[] data;
	
	/**
	 * Additional Authentication Data, e.g.: Device Id
	 * <p>(required)
	 * 
	 */
	private byte[] aad;
	
	/**
	 * Class constructor 
	 * 
	 */
	public EncryptAem() {
	}
	
	/**
	 * Class constructor from CBOR
	 * 
	 */
	public EncryptAem(CborObject input) {
		// An unknown integer index makes the read throw CborException, and the exception leaves
		// this constructor.
		fromCborObject(input);
	}
	
	/**
	 * Class constructor from JSON
	 * 
	 */
	public EncryptAem(JsonAny input) {
		// Unlike the CBOR path, unknown property names are kept in additionalProperties rather
		// than rejected.
		fromJsonInput(input);
	}
	
	/**
	 * Class constructor ignoring R/O parameters
	 * 
	 */
	public EncryptAem(
			AemCipher mode,
			byte[] key,
			byte[] data,
			byte[] aad) {
		// The arrays are stored as given, not copied, so later changes the caller makes to them
		// show up in this object and in its output.
		this.mode = mode;
		this.key = key;
		this.data = data;
		this.aad = aad;
	}

	/**
	 * To read object from CBOR stream
	 * 
	 */
	public static EncryptAem from(
			CborValue input) {
		return new EncryptAem(input.asObject());
	}
	
	/**
	 * To read object from JSON input with null-check
	 * 
	 */
	public static EncryptAem from(
			JsonAny input) {
		// A JSON null gives a null reference, not an empty object, so callers must check the
		// return value.
		if (input.isNull()) {
			return null;
		}
		return new EncryptAem(input);
	}
	
	/**
	 * To read object from CBOR stream
	 * 
	 */
	private void fromCborObject(
			CborObject input) {
		// The key of each pair must be an integer member index. The index, not a name, selects the
		// field, so these numbers must match appendTo(CborOutput) and the schema's index values.
		// If an index repeats, the later value overwrites the earlier one.
		for (Iterator<?> iterator = input.iterator(); iterator.hasNext();) {
			CborPair entry = (CborPair) iterator.next();
			int memberId = entry.getKey().asInt();
			CborValue value = entry.getValue();
			switch (memberId) {
			case 1: // "mode"
				mode = AemCipher.from(value);
				break;
			case 2: // "key"
				key = value.asBytes();
				break;
			case 3: // "data"
				data = value.asBytes();
				break;
			case 4: // "aad"
				aad = value.asBytes();
				break;
			default:
				// Any index outside 1 to 4 stops the whole read. Fields read before it stay set,
				// which matters when mergeFrom is used on an object that already holds values.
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
		// Walks the entries in input order. Each branch ends with continue, which moves on to the
		// next entry.
		for (Iterator<JsonEntry> iterator = input.readObject(); iterator
				.hasNext();) {
			JsonEntry entry = iterator.next();
			propertyName = entry.getKey();
			propertyValue = entry.getValue();
			switch (propertyName) {
			case "mode": // type: "#/AemCipher.json"
				mode = AemCipher.from(propertyValue); 
				continue;
			case "key": // type: "string"
				// Byte fields travel in JSON as base64 text, which the schema marks as base64url,
				// and are decoded to raw bytes here.
				key = JsonSource.decode64(propertyValue.readString());
				continue;
			case "data": // type: "string"
				data = JsonSource.decode64(propertyValue.readString());
				continue;
			case "aad": // type: "string"
				aad = JsonSource.decode64(propertyValue.readString());
				continue;
			default:
				// Unknown names are collected, not rejected. If a name repeats, the later value
				// replaces the earlier one and keeps its original position in the LinkedHashMap.
				setAdditionalProperty(propertyName, propertyValue.readAny());
				continue;
			}
		}
	}
	
	/**
	 * To obtain class scheme<br>
	 * <code>#/EncryptAem.json</code>
	 * 
	 */
	public static String getJsonSchema() {
		// Each property's index entry gives its CBOR member number, and the required list names
		// all four fields, the same four that validate checks.
		return ""
		+ "{" 
				+ "\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/hce/EncryptAem.json\","
		        + "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
		        + "\"title\":\"EncryptAem\","
		        + "\"description\":\"Encrypt & authenticate message for transmission\","
		        + "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
		        + "\"type\":\"object\","
		        + "\"properties\":{"
		                + "\"mode\":{"
		                        + "\"$ref\":\"AemCipher.json\","
		                        + "\"description\":\"Data cipher type\"," 
		                        + "\"index\":1,"
		                        + "\"_javaField_\":\"mode\""
		                + "},"
		                + "\"key\":{"
		                        + "\"description\":\"Working key under LMK\"," 
		                        + "\"type\":\"string\","
		                        + "\"format\":\"base64url\","
		                        + "\"index\":2,"
		                        + "\"_javaField_\":\"key\""
		                + "},"
		                + "\"data\":{"
		                        + "\"description\":\"Data to be encrypted and authenticated\","
		                        + "\"type\":\"string\","
		                        + "\"format\":\"base64url\","
		                        + "\"index\":3,"
		                        + "\"_javaField_\":\"data\""
		                + "},"
		                + "\"aad\":{"
		                        + "\"description\":\"Additional Authentication Data, e.g.: Device Id\"," 
		                        + "\"type\":\"string\","
		                        + "\"format\":\"base64url\","
		                        + "\"index\":4,"
		                        + "\"_javaField_\":\"aad\"" 
		                + "}"
		        + "},"
		        + "\"required\":["
			        + "\"mode\","
			        + "\"key\","
			        + "\"data\","
			        + "\"aad\""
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
		// Opens a map that addBreak closes. A null field is left out, so a reader sees it as
		// absent rather than as null, and an object with every field null still produces an empty
		// map.
		output.addMap();
		if (mode != null) {
			// The mode is written as its enum ordinal, which depends on declaration order, so
			// reordering the AemCipher constants would change the value sent.
			output.add(1L).add(mode.ordinal());
		}
		if (key != null) {
			output.add(2L).add(key);
		}
		if (data != null) {
			output.add(3L).add(data);
		}
		if (aad != null) {
			output.add(4L).add(aad);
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
		// Known fields are written in index order, each only when non-null. Any additional
		// properties follow, under their stored names.
		output.addObjectOpen();
		{ // mode: "#/AemCipher.json"
			final AemCipher value = mode;
			if (value != null) {
				output.add("mode", value);
			}
		}
		{ // key: "string"
			final byte[] value = key;
			if (value != null) {
				output.addBase64("key", value, true);
			}
		}
		{ // data: "string"
			final byte[] value = data;
			if (value != null) {
				output.addBase64("data", value, true);
			}
		}
		{ // aad: "string"
			final byte[] value = aad;
			if (value != null) {
				output.addBase64("aad", value, true);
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
		if (!(other instanceof EncryptAem)) {
			return false;
		}
		EncryptAem rhs = ((EncryptAem) other);
		// Byte arrays are compared by content with Arrays.equals, where two nulls count as equal.
		// The mode and the extras map are compared with equals, so two objects decoded from the
		// same input compare equal.
		return ((((this.mode == rhs.mode) || ((this.mode != null) && this.mode.equals(rhs.mode))) && ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties)))) && ((((Arrays.equals(this.data, rhs.data))) && ((Arrays.equals(this.aad, rhs.aad)))) && ((Arrays.equals(this.key, rhs.key)))));
	}
	
	/**
	 * Additional Authentication Data, e.g.: Device Id
	 * <p>(required)
	 * 
	 */
	public byte[] getAad() {
		return aad;
	}
	
	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}
	
	public JsonAny getAdditionalProperty(
			String name) {
		return this.additionalProperties.get(name);
	}
	
	/**
	 * Data to be encrypted and authenticated
	 * <p>(required)
	 * 
	 */
	public byte[] getData() {
		return data;
	}
	

	/**
	 * Working key under LMK
	 * <p>(required)
	 * 
	 */
	public byte[] getKey() {
		return key;
	}
	
	
	/**
	 * Data cipher type
	 * <p>(required)
	 * 
	 */
	public AemCipher getMode() {
		return mode;
	}
	
	@Override
	public int hashCode() {
		// Combines the same five values that equals compares, so equal objects get equal hashes.
		// With every field null and no extras, each step adds 0, because Arrays.hashCode of null
		// and the hash of an empty map are both 0. The result is then 31^5 = 28629151.
		int result = 1;
		result = ((result * 31) + ((this.mode == null) ? 0 : this.mode.hashCode()));
		result = ((result * 31) + ((this.additionalProperties == null)? 0: this.additionalProperties.hashCode()));
		result = ((result * 31) + (Arrays.hashCode(this.data)));
		result = ((result * 31) + (Arrays.hashCode(this.aad)));
		result = ((result * 31) + (Arrays.hashCode(this.key)));
		return result;
	}
	
	@Override
	public void mergeFrom(
			CborObject source) {
		// Reads into the existing object: indexes present in the source overwrite their fields,
		// and all other fields keep their values.
		fromCborObject(source);
	}
	
	@Override
	public void mergeFrom(
			JsonAny source) {
		// Follows the same merge rule as the CBOR variant. Additional properties build up across
		// merges instead of being cleared.
		fromJsonInput(source);
	}

	/**
	 * Additional Authentication Data, e.g.: Device Id
	 * <p>(required)
	 * 
	 */
	public EncryptAem setAad(
			byte[] value) {
		this.aad = value;
		return this;
	}
	
	public EncryptAem setAdditionalProperty(
			String name,
			JsonAny value) {
		// Adds a value, or replaces it if the name already exists; both JSON writers output the
		// value as given.
		this.additionalProperties.put(name, value);
		return this;
	};
	
	/**
	 * To set field <code>data</code>
	 * 
	 */
	public EncryptAem setData(
			byte[] value) {
		this.data = value;
		return this;
	}
	
	/**
	 * To set field <code>key</code>
	 * 
	 */
	public EncryptAem setKey(
			byte[] value) {
		this.key = value;
		return this;
	}

	/**
	 * To set field <code>mode</code>
	 * 
	 */
	public EncryptAem setMode(
			AemCipher value) {
		this.mode = value;
		return this;
	}
	
	@Override
	public String toString() {
		// Builds a compact JSON-like text. Byte fields appear as base64url, and additional
		// properties are nested under the name _More instead of being mixed in with the fields.
		return toString(new StringBuilder()).toString();
	}
	
	@Override
	public StringBuilder toString(
			StringBuilder json) {
		json.append("{ ");
		if (mode != null) {
			json.append("\"mode\": ");
			mode.toString(json).append(',');
		}
		if (key != null) {
			json.append("\"key\": ");
			JsonOutput.base64url(json.append('"'), key)
					.append("\",");
		}
		if (data != null) {
			json.append("\"data\": ");
			JsonOutput.base64url(json.append('"'), data)
					.append("\",");
		}
		if (aad != null) {
			json.append("\"aad\": ");
			JsonOutput.base64url(json.append('"'), aad)
					.append("\",");
		}
		if (!additionalProperties.isEmpty()) {
			// The JsonOutput wraps the same builder, so the values it writes land directly after
			// the _More opening text.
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
		// Every field written above ends in a comma, and the preceding setCharAt turns that last
		// comma into a space. If nothing was written, it replaces the space after the brace
		// instead. So an empty object prints as "{  }", and one with only key set prints as {
		// "key": "…"  }.
		return json.append('}');
	}
	
	/**
	 * Validates that required fields are not missing
	 * 
	 */
	public void validate() throws ValidationException {
		// Checks run in field order and stop at the first missing field, so only that name is
		// reported. Lengths are not checked, so an empty array passes.
		if (mode == null) {
			throw new PropertyMissingException("mode");
		}
		if (key == null) {
			throw new PropertyMissingException("key");
		}
		if (data == null) {
			throw new PropertyMissingException("data");
		}
		if (aad == null) {
			throw new PropertyMissingException("aad");
		}
	}
	
}
