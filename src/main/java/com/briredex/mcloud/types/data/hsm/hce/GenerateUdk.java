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
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.SecurityKey;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request to generate a UDK under the key in dsk. CBOR members are keyed by the integers 1 to 4,
 * and JSON members are keyed by name. Both the numbers and the names follow the "index" entries in
 * JSON_SCHEMA and must stay stable for compatibility.
 */
public class GenerateUdk implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	private SecurityKey dsk;
	/**
	 * Defaults to AES, so input that omits "type" (or CBOR key 2) keeps AES. The four-argument
	 * constructor and setType overwrite it, including with null.
	 */
	private Type type = Type.fromValue("AES");
	private Integer length;
	private byte[] kcd;
	// additional properties
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

	/**
	 * Instantiates a new generate udk.
	 */
	public GenerateUdk() {
		super();
	}

	/**
	 * Instantiates a new generate udk.
	 *
	 * @param input the input
	 */
	public GenerateUdk(CborObject input) {
		this.fromCborObject(input);
	}

	/**
	 * Instantiates a new generate udk.
	 *
	 * @param input the input
	 */
	public GenerateUdk(JsonAny input) {
		this.fromJsonInput(input);
	}

	/**
	 * Instantiates a new generate udk.
	 *
	 * @param dsk the dsk
	 * @param type the type
	 * @param length the length
	 * @param kcd the kcd
	 */
	public GenerateUdk(SecurityKey dsk, Type type, Integer length, byte[] kcd) {
		super();
		this.dsk = dsk;
		this.type = type;
		this.length = length;
		this.kcd = kcd;
	}

	/**
	 * Create {@link GenerateUdk} from CBOR value.
	 *
	 * @return the created {@link GenerateUdk}
	 */
	public static GenerateUdk from(CborValue input) {
		return new GenerateUdk(input.asObject());
	}

	/**
	 * Create {@link GenerateUdk} from JSON.
	 *
	 * @return the created {@link GenerateUdk}
	 */
	public static GenerateUdk from(final JsonAny input) {
		// A JSON null yields null rather than an empty object. The CBOR overload has no such
		// check.
		if (input.isNull())
			return null;
		return new GenerateUdk(input);
	}

	/**
	 * Merges into the current state. Keys absent from the map leave fields unchanged, and a
	 * repeated key keeps the last value. Any key other than 1 to 4 throws CborException, possibly
	 * after earlier members were already applied.
	 */
	private void fromCborObject(final CborObject input) {
		for (final CborPair pair : input) {
			final int key = pair.getKey().asInt();
			final CborValue value = pair.getValue();
			switch (key) {
			case 1:
				// SecurityKey dsk
				this.dsk = SecurityKey.from(value);
				break;
			case 2:
				// Type type
				this.type = Type.from(value);
				break;
			case 3:
				// Number type
				this.length = value.asInt();
				break;
			case 4:
				// byte[] type
				this.kcd = value.asBytes();
				break;
			default:
				throw new CborException("Unexpected member index: " + key);
			}
		} // for
	}

	/**
	 * Follows the same merge rules as the CBOR path, but unknown names are kept in
	 * additionalProperties instead of failing. A repeated unknown name keeps the last value.
	 */
	private void fromJsonInput(final JsonAny input) {
		for (Iterator<JsonEntry> iterator = input.readObject(); iterator.hasNext();) {
			final JsonEntry entry = iterator.next();
			String jsonKey = entry.getKey();
			final JsonAny jsonValue = entry.getValue();
			switch (jsonKey) {
			case "dsk":
				// SecurityKey dsk
				this.dsk = SecurityKey.from(jsonValue);
				break;
			case "type":
				// Type type
				this.type = Type.from(jsonValue);
				break;
			case "length":
				// Number type
				this.length = jsonValue.readInt();
				break;
			case "kcd":
				// Expects base64url text, as the schema declares for "kcd".
				this.kcd = JsonSource.decode64(jsonValue.readString());
				break;
			default:
				// additional properties
				this.setAdditionalProperty(jsonKey, jsonValue.readAny());
			}
		} // for
	}

	private static final String JSON_SCHEMA = "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/hce/GenerateUdk.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GenerateUdk\",\"description\":\"Generate UDK for the app\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"dsk\":{\"$ref\":\"../../../basic/SecurityKey.json\",\"description\":\"Data Security Key\",\"index\":1,\"_javaField_\":\"dsk\"},\"type\":{\"description\":\"Key type to generate\",\"type\":\"string\",\"oneOf\":[{\"const\":\"DES\",\"index\":0,\"description\":\"Triple DES\"},{\"const\":\"AES\",\"index\":1,\"description\":\"AES\"}],\"default\":\"AES\",\"index\":2,\"_javaField_\":\"type\"},\"length\":{\"type\":\"integer\",\"description\":\"Key length for generation\",\"index\":3,\"_javaField_\":\"length\"},\"kcd\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Key check data for KCV generation\",\"index\":4,\"_javaField_\":\"kcd\"}}}";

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
		// The map is closed by addBreak, so members are written only when set, with no count
		// needed up front. additionalProperties are never written here, so they are lost when an
		// object passes through CBOR.
		output.addMap();
		if (this.dsk != null) {
			output.add(1L).add(this.dsk);
		}
		if (this.type != null) {
			// Written as the ordinal, so reordering the Type constants changes the value on the
			// wire.
			output.add(2L).add(this.type.ordinal());
		}
		if (this.length != null) {
			output.add(3L).add(this.length.intValue());
		}
		if (this.kcd != null) {
			output.add(4L).add(this.kcd);
		}
		output.addBreak();
		return output;
	}

	@Override
	public JsonOutput appendTo(final JsonOutput output) {
		output.addObjectOpen();
		if (this.dsk != null) {
			output.add("dsk", this.dsk);
		}
		if (this.type != null) {
			// JSON carries the string value ("DES" or "AES") rather than the ordinal.
			output.add("type", this.type);
		}
		if (this.length != null) {
			output.add("length", this.length.intValue());
		}
		if (this.kcd != null) {
			output.addBase64("kcd", this.kcd, true);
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
		if (!(obj instanceof GenerateUdk))
			return false;
		GenerateUdk other = (GenerateUdk) obj;
		// kcd is compared by content. All other fields use equals, with null equal only to null.
		return ((this.length == other.length) || ((this.length != null) && this.length.equals(other.length)))
				&& ((this.additionalProperties == other.additionalProperties) ||
						((this.additionalProperties != null) && this.additionalProperties.equals(other.additionalProperties)))
				&& ((this.type == other.type) || ((this.type != null) && this.type.equals(other.type)))
				&& ((this.dsk == other.dsk) || ((this.dsk != null) && this.dsk.equals(other.dsk)))
				&& (Arrays.equals(this.kcd, other.kcd));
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
	 * Returns the "dsk" property.
	 *
	 * @return the "dsk" property.
	 */
	public SecurityKey getDsk() {
		return dsk;
	}

	/**
	 * Returns the "kcd" property.
	 *
	 * @return the "kcd" property.
	 */
	public byte[] getKcd() {
		// The stored array itself is returned, so changes made by the caller show up in this
		// object and in equals and hashCode.
		return kcd;
	}

	/**
	 * Returns the "length" property.
	 *
	 * @return the "length" property.
	 */
	public Integer getLength() {
		return length;
	}

	/**
	 * Returns the "type" property.
	 *
	 * @return the "type" property.
	 */
	public Type getType() {
		return type;
	}

	@Override
	public int hashCode() {
		// Combines the same fields as equals so that equal objects hash alike. kcd contributes by
		// content.
		int result = 31 + ((this.length == null) ? 0 : this.length.hashCode());
		result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
		result = ((result * 31) + ((this.type == null) ? 0 : this.type.hashCode()));
		result = ((result * 31) + ((this.dsk == null) ? 0 : this.dsk.hashCode()));
		result = result * 31 + Arrays.hashCode(this.kcd);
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
	public GenerateUdk setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	/**
	 * Sets the "dsk" value.
	 *
	 * @param dsk the new "dsk" value.
	 * @return fluent API class instance.
	 */
	public GenerateUdk setDsk(SecurityKey dsk) {
		this.dsk = dsk;
		return this;
	}

	/**
	 * Sets the "kcd" value.
	 *
	 * @param kcd the new "kcd" value.
	 * @return fluent API class instance.
	 */
	public GenerateUdk setKcd(final byte[] kcd) {
		this.kcd = kcd;
		return this;
	}

	/**
	 * Sets the "length" value.
	 *
	 * @param length the new "length" value.
	 * @return fluent API class instance.
	 */
	public GenerateUdk setLength(final Integer length) {
		this.length = length;
		return this;
	}

	/**
	 * Sets the "type" value.
	 *
	 * @param type the new "type" value.
	 * @return fluent API class instance.
	 */
	public GenerateUdk setType(final Type type) {
		this.type = type;
		return this;
	}

	@Override
	public String toString() {
		return this.toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(final StringBuilder output) {
		output.append("{ ");
		if (this.dsk != null) {
			this.dsk.toString(output.append("\"dsk\": ")).append(',');
		}
		if (this.type != null) {
			this.type.toString(output.append("\"type\": ")).append(',');
		}
		if (this.length != null) {
			output.append("\"length\": ").append(this.length.toString()).append(',');
		}
		if (this.kcd != null) {
			JsonOutput.base64url(output.append("\"kcd\": \""), this.kcd).append("\",");
		}
		if (!this.additionalProperties.isEmpty()) {
			final JsonOutput json = new JsonOutput(output);
			output.append("\"_More\": { ");
			for (String key : this.additionalProperties.keySet()) {
				json.add(key, this.additionalProperties.get(key));
			}
			output.append(" },");
		}
		// Every member ends with a comma, and this line turns the last one into a space. With only
		// length 16 set, "{ "length": 16," becomes "{ "length": 16 }". With nothing set, the space
		// after "{" is overwritten and "{ }" results.
		output.setCharAt(output.length() - 1, ' ');
		output.append('}');
		return output;
	}


	/**
	 * The schema lists no required members, so there is nothing to check.
	 */
	@Override
	public void validate() throws ValidationException {
	}

	/**
	 * UDK type Java enum declaration.
	 */
	public enum Type implements JsonIoValue {

		/**
		 * Ordinals match the schema indexes (DES 0, AES 1) and are what CBOR carries. Add new
		 * constants only at the end.
		 */
		DES("DES"),
		AES("AES")
		;

		private final String value;
		private final static Map<String, Type> CONSTANTS = new HashMap<String, Type>();

		static {
			for (final Type c: values()) {
				CONSTANTS.put(c.value, c);
			}
		}

		/**
		 * Instantiates a new {@link Type}.
		 *
		 * @param value the value
		 */
		Type(final String value) {
			this.value = value;
		}

		/**
		 * Returns the Java enum corresponding to CBOR ordinal value.
		 *
		 * @param input the ordinal value to decode
		 * @return the Java enum instance corresponding to given unsigned integer value
		 * @throws IndexOutOfBoundsException if value is out of range
		 */
		public static Type from(CborValue input) {
			return values()[input.asInt()];
		}

		/**
		 * Returns the Java enum corresponding to string JSON value.
		 *
		 * @param input the string value with case sensitive matching
		 * @return the Java enum instance corresponding to the given string value, or null if string mismatch
		 */
		public static Type from(JsonAny input) {
			return fromValue(input.readString());
		}

		/**
		 * Returns the Java enum corresponding to given value.
		 *
		 * @param input the string value with case sensitive matching
		 * @return the Java enum instance corresponding to the given string value, or null if string mismatch
		 */
		public static Type fromValue(String input) {
			return CONSTANTS.get(input);
		}

		/**
		 * Returns the Java enum corresponding to given value or default value if input string is invalid.
		 *
		 * @param input the string value with case sensitive matching
		 * @param def the default enum value to use if string mismatch
		 * @return the Java enum instance corresponding to the given string value
		 */
		public static Type fromValue(String input, Type def) {
			final Type result = CONSTANTS.get(input);
			return (result == null ? def : result);
		}

		@Override
		public JsonOutput appendTo(final JsonOutput output) {
			return output.add(this.value);
		}

		@Override
		public String toString() {
			return this.value;
		}

		@Override
		public StringBuilder toString(final StringBuilder output) {
			return output.append('"').append(this.toString()).append('"');
		}

		public String value() {
			return this.value;
		}
	} // end of Java enum declaration

} // end of class
