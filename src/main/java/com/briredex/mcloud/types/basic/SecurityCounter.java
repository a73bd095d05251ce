/*
 * Holds one security counter (a kind, a count, an optional binary id, a text label and an optional
 * reset value) and converts it to and from CBOR, JSON and a JSON-like debug string. CBOR uses
 * integer keys 1 to 5 and writes the kind as its enum ordinal, while JSON uses property names and
 * writes the kind as its constant name. JSON input keeps unknown properties in an ordered map,
 * which JSON output and the debug string write back; CBOR reads reject unknown keys and CBOR
 * output leaves those extra properties out. The setters return this so calls can be chained, and
 * validate checks only that type and value are set.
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
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SecurityCounter implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

	private Type type;
	private Long value;
	private byte[] id;
	private String label;
	private Long reset;

	/**
	 * Returns the JSON Schema text for this class; each property's "index" is the CBOR key that
	 * fromCborObject and the CBOR appendTo use, and the schema lists "type" and "value" as
	 * required, matching validate.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/basic/SecurityCounter.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SecurityCounter\",\"description\":\"Security counter (usually counted from max/limit to zero)\",\"type\":\"object\",\"properties\":{\"type\":{\"type\":\"string\",\"index\":1,\"oneOf\":[{\"const\":\"ATTEMPTS\",\"index\":0,\"description\":\"Attempts counter\"},{\"const\":\"PIN_TRIES\",\"index\":1,\"description\":\"PIN tries counter\"},{\"const\":\"BIO_TRIES\",\"index\":2,\"description\":\"Biometric authentication tries counter\"},{\"const\":\"OTP_TRIES\",\"index\":3,\"description\":\"OTP verify counter\"},{\"const\":\"RESEND_TRIES\",\"index\":4,\"description\":\"Resend counter (e.g.: OTP)\"},{\"const\":\"VERSION\",\"index\":5,\"description\":\"Version counter\"},{\"const\":\"KEY_TRIES\",\"index\":6,\"description\":\"Key-press consent tries counter (like timeout failures)\"}],\"_javaField_\":\"type\"},\"value\":{\"type\":\"integer\",\"format\":\"long\",\"description\":\"Counter value\",\"index\":2,\"_javaField_\":\"value\"},\"id\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Counter identifier (machine readable)\",\"index\":3,\"_javaField_\":\"id\"},\"label\":{\"type\":\"string\",\"description\":\"Counter label (human-readable)\",\"index\":4,\"_javaField_\":\"label\"},\"reset\":{\"type\":\"integer\",\"format\":\"long\",\"description\":\"Optional, counter reset value (max/limit)\",\"index\":5,\"_javaField_\":\"reset\"}},\"required\":[\"type\",\"value\"],\"case\":{\"Init with value & reset\":[\"type\",\"value\",\"reset\"]}}";
	}

	public SecurityCounter() {
	}

	public SecurityCounter(Type type, Long value) {
		this.type = type;
		this.value = value;
	}

	public SecurityCounter(Type type, Long value, byte[] id, String label, Long reset) {
		this.type = type;
		this.value = value;
		this.id = id;
		this.label = label;
		this.reset = reset;
	}

	/**
	 * Fields absent from the CBOR map stay null, so a partial map gives a partially filled
	 * counter.
	 */
	public SecurityCounter(final CborObject object) {
		fromCborObject(object);
	}

	public SecurityCounter(final JsonAny input) {
		fromJsonInput(input);
	}

	/**
	 * Unlike the JSON factory below, this one does not check for null and always builds a new
	 * instance from the CBOR map.
	 */
	public static SecurityCounter from(final CborValue cborValue) {
		return new SecurityCounter(cborValue.asObject());
	}

	public static SecurityCounter from(final JsonAny input) {
		// A JSON null yields a null reference instead of an empty counter.
		return input.isNull() ? null : new SecurityCounter(input);
	}

	/**
	 * Keeps insertion order so unknown JSON properties are written back in the order they were
	 * read.
	 */
	private Map<String , JsonAny > additionalProperties = new LinkedHashMap < String , JsonAny >();

	/**
	 * Overwrites only the fields present in the map and keeps the rest, so merging {2: 5} into a
	 * counter with type PIN_TRIES keeps the type and sets value to 5.
	 */
	public void mergeFrom(final CborObject object) {
		fromCborObject(object);
	}

	public void mergeFrom(final JsonAny input) {
		fromJsonInput(input);
	}

	/**
	 * Keys are read as integers and dispatched by number; a later pair with the same key replaces
	 * the earlier value, and any key outside 1 to 5 throws CborException partway through, leaving
	 * the fields read so far already set.
	 */
	private void fromCborObject(final CborObject object) {
		Iterator<CborPair> iterator = object.iterator();
		while(iterator.hasNext()) {
			CborPair pair = iterator.next();
			int index = pair.getKey().asInt();
			CborValue value = pair.getValue();
			switch(index) {
			case 1:
				// The kind arrives as an ordinal, so 1 becomes PIN_TRIES.
				type = Type.from(value);
				break;
			case 2:
				this.value = value.asLong();
				break;
			case 3:
				id = value.asBytes();
				break;
			case 4:
				label = value.asString();
				break;
			case 5:
				reset = value.asLong();
				break;
			default:
				throw new CborException("Unexpected member index: "+index);
			}
		}
	}

	/**
	 * Writes a CBOR map with only the non-null fields, each preceded by its integer key; for
	 * PIN_TRIES with value 3 the pairs are 1:1 and 2:3, and additional properties are not written.
	 */
	public CborOutput appendTo(final CborOutput data) {
		data.addMap();
		if(type != null) {
			// The ordinal is written, so reordering the enum constants would change what existing
			// encoded data means.
			data.add(1L).add(type.ordinal());
		}
		if(value != null) {
			data.add(2L).add(value.longValue());
		}
		if(id != null) {
			data.add(3L).add(id);
		}
		if(label != null) {
			data.add(4L).add(label);
		}
		if(reset != null) {
			data.add(5L).add(reset.longValue());
		}
		data.addBreak();
		return data;
	}

	/**
	 * Dispatches on property name; unknown names go to additionalProperties instead of failing,
	 * and a repeated name overwrites the earlier value.
	 */
	private void fromJsonInput(final JsonAny input) {
		Iterator<JsonEntry> iterator = input.readObject();
		while(iterator.hasNext()) {
			JsonEntry entry = iterator.next();
			String name = entry.getKey();
			JsonAny pair = entry.getValue();
			switch(name) {
			case "type":
				// An unrecognised kind string makes Type.from return null, so type is cleared
				// rather than an exception being thrown.
				type = Type.from(pair);
				break;
			case "value":
				value = pair.readLong();
				break;
			case "id":
				// The id is base64 text in JSON and raw bytes in memory.
				id = JsonSource.decode64(pair.readString());
				break;
			case "label":
				label = pair.readString();
				break;
			case "reset":
				reset = pair.readLong();
				break;
			default:
				setAdditionalProperty(name,pair.readAny());
			}
		}
	}

	/**
	 * Writes named members for the non-null fields, then every stored additional property after
	 * the known ones, all inside one object.
	 */
	public JsonOutput appendTo(final JsonOutput data) {
		data.addObjectOpen();
		if(type != null) {
			data.add("type",type);
		}
		if(value != null) {
			data.add("value",value.longValue());
		}
		if(id != null) {
			// The true argument goes with the base64url format that the schema declares for id.
			data.addBase64("id",id,true);
		}
		if(label != null) {
			data.add("label",label);
		}
		if(reset != null) {
			data.add("reset",reset.longValue());
		}
		if(!additionalProperties.isEmpty()) {
			final java.util.Set<String> keys = additionalProperties.keySet();
			for(String key : keys) {
				data.add(key,additionalProperties.get(key));
			}
		}
		data.addObjectClose();
		return data;
	}

	@Override
	public boolean equals(Object other) {
		if(other == this) {
			return true;
		}
		if((other instanceof SecurityCounter) == false) {
			return false ;
		}
		SecurityCounter rhs = ((SecurityCounter) other);
		// Compares each field by null-safe equality, uses Arrays.equals so id is compared by
		// content, and also compares additionalProperties, so two counters that differ only in
		// unknown JSON properties are not equal.
		return (((((((this.type == rhs.type)||((this.type!= null)&&this.type.equals(rhs.type)))&&((this.value == rhs.value)||((this.value!= null)&&this.value.equals(rhs.value))))&&java.util.Arrays.equals(this.id, rhs.id))&&((this.label == rhs.label)||((this.label!= null)&&this.label.equals(rhs.label))))&&((this.reset == rhs.reset)||((this.reset!= null)&&this.reset.equals(rhs.reset))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))));
	}

	public Map<String, JsonAny> getAdditionalProperties() {
		// Returns the live map, so changes made through it show in later output and in equals.
		return (this.additionalProperties);
	}

	public JsonAny getAdditionalProperty(String name) {
		return (this.additionalProperties.get(name));
	}

	public byte[] getId() {
		// Returns the stored array itself, so changing it changes this counter.
		return id;
	}

	public String getLabel() {
		return label;
	}

	public Long getReset() {
		return reset;
	}

	public Type getType() {
		return type;
	}

	public Long getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// Uses the same six fields as equals, with Arrays.hashCode for the content of id, so equal
		// objects get equal hashes; the field order here only changes the resulting number.
		int result = 1;
		result = ((result* 31)+((reset == null)? 0 :reset.hashCode()));
		result = ((result* 31)+ java.util.Arrays.hashCode(id));
		result = ((result* 31)+((label == null)? 0 :label.hashCode()));
		result = ((result* 31)+((additionalProperties == null)? 0 :additionalProperties.hashCode()));
		result = ((result* 31)+((type == null)? 0 :type.hashCode()));
		result = ((result* 31)+((value == null)? 0 :value.hashCode()));
		return result ;
	}

	public SecurityCounter setAdditionalProperty(String key, JsonAny value) {
		additionalProperties.put(key,value);
		return this;
	}

	public SecurityCounter setId(byte[] id) {
		this.id = id;
		return this;
	}

	public SecurityCounter setLabel(String label) {
		this.label = label;
		return this;
	}

	public SecurityCounter setReset(Long reset) {
		this.reset = reset;
		return this;
	}

	public SecurityCounter setType(Type type) {
		this.type = type;
		return this;
	}

	public SecurityCounter setValue(Long value) {
		this.value = value;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	/**
	 * Each field appends its text followed by a comma; the final setCharAt turns the last comma
	 * into a space, so type PIN_TRIES and value 3 give { "type": "PIN_TRIES","value": 3 }, and an
	 * empty counter turns the space of "{ " back into a space, giving { }.
	 */
	public StringBuilder toString(StringBuilder sb) {
		sb.append("{ ");
		if(type!= null) {
			sb.append("\"type\": ");
			type.toString(sb).append(',');
		}
		if(value!= null) {
			sb.append("\"value\": ");
			sb.append(value.toString());
			sb.append(',');
		}
		if(id!= null) {
			sb.append("\"id\": \"");
			JsonOutput.base64url(sb,id).append("\",");
		}
		if(label!= null) {
			sb.append("\"label\": ");
			JsonOutput.addJsonString(sb,label);
			sb.append(',');
		}
		if(reset!= null) {
			sb.append("\"reset\": ");
			sb.append(reset.toString());
			sb.append(',');
		}
		if(!additionalProperties.isEmpty()) {
			// The JsonOutput writes into the same builder, so the extra properties appear inside
			// the "_More" braces.
			final JsonOutput data = new JsonOutput(sb);
			sb.append("\"_More\": { ");
			for(String key : additionalProperties.keySet()) {
				data.add(key,additionalProperties.get(key));
			}
			sb.append(" },");
		}
		sb.setCharAt((sb.length()-1), ' ');
		sb.append('}');
		return sb;
	}

	/**
	 * Type
	 * <p>
	 * ATTEMPTS : 0,PIN_TRIES : 1,BIO_TRIES : 2,OTP_TRIES : 3,RESEND_TRIES : 4,VERSION : 5,KEY_TRIES : 6
	 *
	 */
	public enum Type
	implements JsonIoValue
	{

		ATTEMPTS("ATTEMPTS"),
		PIN_TRIES("PIN_TRIES"),
		BIO_TRIES("BIO_TRIES"),
		OTP_TRIES("OTP_TRIES"),
		RESEND_TRIES("RESEND_TRIES"),
		VERSION("VERSION"),
		KEY_TRIES("KEY_TRIES");

		/**
		 * The wire name for JSON, kept apart from the ordinal that CBOR uses.
		 */
		private final String value;
		/**
		 * Filled once in the static block from every constant, so fromValue looks names up in
		 * constant time.
		 */
		private final static Map<String, Type> CONSTANTS = new HashMap<String, Type>();

		static {
			final Type[] values = Type.values();
			for (Type c: values) {
				CONSTANTS.put(c.value, c);
			}
		}

		private Type(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return this.value;
		}

		@Override
		public StringBuilder toString(StringBuilder sb) {
			sb.append('"');
			sb.append(toString());
			sb.append('"');
			return sb;
		}

		public String value() {
			return this.value;
		}

		public static Type fromValue(String value) {
			// Returns null for a null or unknown name.
			return (CONSTANTS.get(value));
		}

		public static Type fromValue(String value, Type defaultValue) {
			final Type result = CONSTANTS.get(value);
			if(result == null) {
				return defaultValue;
			}
			return result;
		}

		/**
		 * Deserialize from CBOR encoded data (ordinal index).
		 */
		public static Type from(final CborValue value) {
			final Type[] values = Type.values();
			// The CBOR integer indexes the declaration order, so 6 gives KEY_TRIES; a number
			// outside 0 to 6 causes an ArrayIndexOutOfBoundsException.
			return(values[value.asInt()]);
		}

		public static Type from(final JsonAny json) {
			return(fromValue(json.readString()));
		}

		@Override
		public JsonOutput appendTo(final JsonOutput data) {
			// Writes the constant name as a bare JSON value; the owning object has already written
			// the "type" member name.
			return(data.add(this.value));
		}

	}

	/**
	 * Checks only the two properties the schema lists as required; id, label and reset may stay
	 * null.
	 */
	@Override
	public void validate()
			throws ValidationException
	{
		if(this.type == null) {
			throw(new PropertyMissingException("type"));
		}
		if(this.value == null) {
			throw(new PropertyMissingException("value"));
		}
	}

}
