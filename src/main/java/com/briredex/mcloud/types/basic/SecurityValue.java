/*
 * Holds a typed byte value with optional identifier, label, dates and status, and moves it between
 * CBOR, JSON and a JSON-like debug string. CBOR uses small integer keys (1 to 5 and 10) and enum
 * ordinals, while JSON uses field names, base64 text for the byte arrays and enum strings. Both
 * readers overwrite only the fields present in the input, which is why the constructors and
 * mergeFrom share them. JSON members with unknown names are kept in additionalProperties and
 * written back in JSON, but the CBOR writer leaves them out. validate checks the two required
 * fields once building is done.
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

public class SecurityValue
	implements
		CborObjectMessage,
		JsonClassSchema,
		JsonIoMessage,
		HasValidate {

	private Type type;
	private byte[] value;
	private byte[] id;
	private String label;
	private DateTime dates;
	private ObjectStatus status;
	/**
	 * Insertion-ordered, so extra JSON members are written back in the order they were read;
	 * created with the object and never replaced.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

	public SecurityValue() {
	}

	public SecurityValue(CborObject o) {
		this.fromCborObject(o);
	}

	public SecurityValue(JsonAny a) {
		this.fromJsonInput(a);
	}

	/**
	 * Stores the array reference as given, without copying, so later changes to the caller's array
	 * show up here.
	 */
	public SecurityValue(Type type, byte[] value) {
		this.type = type;
		this.value = value;
	}

	public SecurityValue(Type type, byte[] value, byte[] id, String label, DateTime dates, ObjectStatus status) {
		this.type = type;
		this.value = value;
		this.id = id;
		this.label = label;
		this.dates = dates;
		this.status = status;
	}

	/**
	 * Expects the value to be a CBOR map; unlike the JSON factory there is no null check here.
	 */
	public static SecurityValue from(CborValue v) {
		return new SecurityValue(v.asObject());
	}

	/**
	 * A JSON null yields null rather than an empty object.
	 */
	public static SecurityValue from(JsonAny a) {
		if (a.isNull()) {
			return null;
		}
		return new SecurityValue(a);
	}

	/**
	 * Each key sets one field, and a key seen twice keeps the later value. Any key other than 1 to
	 * 5 or 10 stops parsing with a CborException, leaving the fields already read set.
	 */
	private void fromCborObject(CborObject o) {
		for (Iterator<?> i = o.iterator(); i.hasNext();) {
			CborPair p = (CborPair) i.next();
			int key = p.getKey().asInt();
			CborValue val = p.getValue();
			switch (key) {
				case 1:
					this.type = Type.from(val);
					break;
				case 2:
					this.value = val.asBytes();
					break;
				case 3:
					this.id = val.asBytes();
					break;
				case 4:
					this.label = val.asString();
					break;
				case 5:
					this.dates = DateTime.from(val);
					break;
				case 10:
					this.status = ObjectStatus.from(val);
					break;
				default:
					throw new CborException("Unexpected member index: " + key);
			}
		}
	}

	private void fromJsonInput(JsonAny o) {
		// Unknown names are stored rather than rejected, so a JSON read followed by a JSON write
		// keeps them.
		for (Iterator<JsonEntry> i = o.readObject(); i.hasNext();) {
			JsonEntry e = i.next();
			String key = e.getKey();
			JsonAny val = e.getValue();
			switch (key) {
				case "type":
					this.type = Type.from(val);
					break;
				case "value":
					// Byte fields arrive as base64 text and are decoded to raw bytes here.
					this.value = JsonSource.decode64(val.readString());
					break;
				case "id":
					this.id = JsonSource.decode64(val.readString());
					break;
				case "label":
					this.label = val.readString();
					break;
				case "dates":
					this.dates = DateTime.from(val);
					break;
				case "status":
					this.status = ObjectStatus.from(val);
					break;
				default:
					// add item
					this.setAdditionalProperty(key, val.readAny());
					break;
			}
		}
	}

	/**
	 * The index values in this schema match the CBOR keys used by appendTo and fromCborObject, and
	 * its required list matches validate.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/basic/SecurityValue.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SecurityValue\",\"description\":\"Security value (usually verification or seed data)\",\"type\":\"object\",\"properties\":{\"type\":{\"type\":\"string\",\"index\":1,\"oneOf\":[{\"const\":\"SALT\",\"index\":0,\"description\":\"Security salt\"},{\"const\":\"TAG\",\"index\":1,\"description\":\"Security tag\"},{\"const\":\"REPL\",\"index\":2,\"description\":\"Security token replenishment value\"},{\"const\":\"IV\",\"index\":3,\"description\":\"Initial vector\"}],\"_javaField_\":\"type\"},\"value\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Value data\",\"index\":2,\"_javaField_\":\"value\"},\"id\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Value identifier (optional, machine readable)\",\"index\":3,\"_javaField_\":\"id\"},\"label\":{\"type\":\"string\",\"description\":\"Value label (optional, human-readable)\",\"index\":4,\"_javaField_\":\"label\"},\"dates\":{\"$ref\":\"DateTime.json\",\"description\":\"Value date/time\",\"index\":5,\"_javaField_\":\"dates\"},\"status\":{\"$ref\":\"ObjectStatus.json\",\"description\":\"In case of key change, current key is ACTIVE, new key is INIT\",\"index\":10,\"_javaField_\":\"status\"}},\"required\":[\"type\",\"value\"],\"case\":{\"Init with id and value\":[\"type\",\"id\",\"value\"]}}";
	}

	@Override
	public CborOutput appendTo(CborOutput oToC) {
		// Only non-null fields are written, so an empty instance encodes as a map opened by addMap
		// and closed by addBreak with nothing in between.
		oToC.addMap();
		if (this.type != null) {
			// Writes the ordinal, so TAG goes out as 1, which Type.from(CborValue) turns back into
			// TAG.
			oToC.add(1L).add(this.type.ordinal());
		}
		if (this.value != null) {
			oToC.add(2L).add(this.value);
		}
		if (this.id != null) {
			oToC.add(3L).add(this.id);
		}
		if (this.label != null) {
			oToC.add(4L).add(this.label);
		}
		if (this.dates != null) {
			oToC.add(5L).add(this.dates);
		}
		if (this.status != null) {
			oToC.add(10L).add(this.status.ordinal());
		}
		// additionalProperties are not written here, so extra JSON members do not survive a CBOR
		// round trip.
		oToC.addBreak();
		return oToC;
	}

	@Override
	public JsonOutput appendTo(JsonOutput oToJ) {
		oToJ.addObjectOpen();
		if (this.type != null) {
			oToJ.add("type", this.type);
		}
		if (this.value != null) {
			oToJ.addBase64("value", this.value, true);
		}
		if (this.id != null) {
			oToJ.addBase64("id", this.id, true);
		}
		if (this.label != null) {
			oToJ.add("label", this.label);
		}
		if (this.dates != null) {
			oToJ.add("dates", this.dates);
		}
		if (this.status != null) {
			oToJ.add("status", this.status);
		}
		// Extra members follow the known fields, so reading this output back places them in
		// additionalProperties again.
		if (!additionalProperties.isEmpty()) {
			for (String k: additionalProperties.keySet()) {
				oToJ.add(k, additionalProperties.get(k));
			}
		}
		oToJ.addObjectClose();
		return oToJ;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof SecurityValue)) {
			return false;
		}
		SecurityValue o = (SecurityValue) other;
		// Null-safe per field; byte arrays compare by content with Arrays.equals, so distinct
		// arrays holding the same bytes are equal.
		return ((((this.dates == o.dates)||((this.dates!= null)&&this.dates.equals(o.dates)))&&Arrays.equals(this.id, o.id))&&(((this.label == o.label)||((this.label!= null)&&this.label.equals(o.label)))&&((this.additionalProperties == o.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(o.additionalProperties))))&&((this.type == o.type)||((this.type!= null)&&this.type.equals(o.type)))&&Arrays.equals(this.value, o.value))&&((this.status == o.status)||((this.status!= null)&&this.status.equals(o.status)));
	}

	public Map<String, JsonAny> getAdditionalProperties() {
		// Returns the live map, so changes made through it alter this object and its JSON output.
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty(String prop) {
		return additionalProperties.get(prop);
	}

	public DateTime getDates() {
		return dates;
	}

	public byte[] getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public ObjectStatus getStatus() {
		return status;
	}

	public Type getType() {
		return type;
	}

	public byte[] getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// Combines the same seven fields that equals compares, hashing byte arrays by content, so
		// equal instances always get equal hash codes.
		int result = 1;
		result = (result* 31)+((this.dates == null)? 0 :this.dates.hashCode());
		result = (result* 31)+Arrays.hashCode(this.id);
		result = (result* 31)+((this.label == null)? 0 :this.label.hashCode());
		result = (result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode());
		result = (result* 31)+((this.type == null)? 0 :this.type.hashCode());
		result = (result* 31)+Arrays.hashCode(this.value);
		result = (result* 31)+((this.status == null)? 0 :this.status.hashCode());
		return result;
	}

	@Override
	public void mergeFrom(CborObject o) {
		this.fromCborObject(o);
	}

	@Override
	public void mergeFrom(JsonAny a) {
		this.fromJsonInput(a);
	}

	public SecurityValue setAdditionalProperty(String k, JsonAny v) {
		this.additionalProperties.put(k, v);
		return this;
	}

	public SecurityValue setDates(DateTime dates) {
		this.dates = dates;
		return this;
	}

	public SecurityValue setId(byte[] id) {
		this.id = id;
		return this;
	}

	public SecurityValue setLabel(String label) {
		this.label = label;
		return this;
	}

	public SecurityValue setStatus(ObjectStatus status) {
		this.status = status;
		return this;
	}

	public SecurityValue setType(Type type) {
		this.type = type;
		return this;
	}

	public SecurityValue setValue(byte[] value) {
		this.value = value;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder sb) {
		sb.append("{ ");
		if (this.type != null) {
			this.type.toString(sb.append("\"type\": ")).append(',');
		}
		if (this.value != null) {
			JsonOutput.base64url(sb.append("\"value\": \""), this.value).append("\",");
		}
		if (this.id != null) {
			JsonOutput.base64url(sb.append("\"id\": \""), this.id).append("\",");
		}
		if (this.label != null) {
			JsonOutput.addJsonString(sb.append("\"label\": "), this.label);
			sb.append(',');
		}
		if (this.dates != null) {
			this.dates.toString(sb.append("\"dates\": ")).append(',');
		}
		if (this.status != null) {
			this.status.toString(sb.append("\"status\": ")).append(',');
		}
		if (!additionalProperties.isEmpty()) {
			// This JsonOutput wraps the same builder, so the extra members go straight into sb,
			// nested under the "_More" key.
			JsonOutput oToJ = new JsonOutput(sb);
			sb.append("\"_More\": { ");
			for (String k: additionalProperties.keySet()) {
				oToJ.add(k, additionalProperties.get(k));
			}
			sb.append(" },");
		}
		sb.setCharAt((sb.length()- 1), ' ');
		sb.append('}');
		return sb;
	}

	@Override
	public void validate()
		throws ValidationException {
		// Only type and value are required; the readers do not check, so an instance built from
		// CBOR or JSON missing either is rejected only when this is called.
		if (this.type == null) {
			throw new PropertyMissingException("type");
		}
		if (this.value == null) {
			throw new PropertyMissingException("value");
		}
	}

	/**
	 * The constant order is the CBOR encoding: SALT 0, TAG 1, REPL 2, IV 3. New constants belong
	 * at the end, since moving one changes how stored CBOR integers decode.
	 */
	public static enum Type implements JsonIoValue {

		SALT("SALT"),
		TAG("TAG"),
		REPL("REPL"),
		IV("IV");

		private final String value;
		private final static Map<String, Type> CONSTANTS = new HashMap<String, Type>();

		static {
			for (Type c: values()) {
				CONSTANTS.put(c.value, c);
			}
		}

		private Type(String value) {
			this.value = value;
		}

		public static Type from(CborValue v) {
			return values()[v.asInt()];
		}

		public static Type from(JsonAny a) {
			return fromValue(a.readString());
		}

		public static Type fromValue(String value) {
			// Returns null for an unknown string, so SecurityValue.type becomes null and validate
			// then reports it missing.
			return CONSTANTS.get(value);
		}

		public static Type fromValue(String value, Type dflt) {
			Type v = CONSTANTS.get(value);
			if (v == null) {
				return dflt;
			}
			return v;
		}

		@Override
		public JsonOutput appendTo(JsonOutput to) {
			return to.add(value);
		}

		@Override
		public String toString() {
			return this.value;
		}

		@Override
		public StringBuilder toString(StringBuilder sb) {
			return sb.append('"').append(toString()).append('"');
		}

		public String value() {
			return this.value;
		}

	}

}
