/*
 * Holds a byte payload with optional type, encoding, description and a nested DateTime, and
 * converts it both ways between a CBOR map keyed by small integers and a JSON object keyed by
 * field names. Both constructors and both mergeFrom overloads go through one private decoder per
 * format, so they parse the same way. JSON keys it does not recognise are kept in an ordered map
 * and written back out by the JSON writer and toString. The CBOR writer never emits those extras
 * and the CBOR reader throws on any index outside 1 to 5, so a CBOR round trip drops them.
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
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Content implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

	/**
	 * Insertion-ordered so extra JSON keys are written back in the order they were read; it starts
	 * empty and is never reassigned, which is why the isEmpty checks below never meet null.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	/**
	 * Stored and returned as the caller's own array reference, with no copy on set or get, so
	 * later edits to that array show up here.
	 */
	private byte[] data;
	private String type;
	private String encoding;
	private String description;
	private DateTime dateTime;

	public Content() {
	}

	public Content(CborObject anyObject) {
		fromCborObject(anyObject);
	}

	public Content(JsonAny any) {
		fromJsonInput(any);
	}

	/**
	 * Leaves additionalProperties empty; any argument may be null, and null fields are simply
	 * omitted from every output form.
	 */
	public Content(byte[] data, String type, String encoding, String description, DateTime dateTime) {
		super();
		this.data = data;
		this.type = type;
		this.encoding = encoding;
		this.description = description;
		this.dateTime = dateTime;
	}

	/**
	 * Unlike the JSON factory there is no null check here; the value is read as a CBOR map.
	 */
	public static Content from(CborValue cborValue) {
		return new Content((cborValue).asObject());
	}

	/**
	 * A JSON null yields a null Content rather than an empty one, so an absent nested object stays
	 * null.
	 */
	public static Content from(JsonAny any) {
		if (any.isNull()) return null;
		return new Content(any);
	}

	/**
	 * Assigns only the indexes present, so on mergeFrom absent fields keep their earlier values;
	 * index 5 is parsed by DateTime. Any other index, for example 6, throws CborException partway
	 * through, after earlier pairs have already been assigned.
	 */
	private void fromCborObject(CborObject anyObject) {
		for (CborPair pair : anyObject) {
			int index = pair.getKey().asInt();
			CborValue value = pair.getValue();
			switch (index) {
				case 1:
					this.data = value.asBytes();
					break;
				case 2:
					this.type = value.asString();
					break;
				case 3:
					this.encoding = value.asString();
					break;
				case 4:
					this.description = value.asString();
					break;
				case 5:
					this.dateTime = DateTime.from(value);
					break;
				default:
					throw new CborException("Unexpected member index: " + index);
			}
		}
	}

	private void fromJsonInput(JsonAny any) {
		Iterator<JsonEntry> it = any.readObject();
		while (it.hasNext()) {
			JsonEntry entry = it.next();
			String key = entry.getKey();
			JsonAny value = entry.getValue();
			// Known keys end with continue to skip the fallback below; an unknown key leaves the
			// switch and lands in additionalProperties, replacing any earlier value stored under
			// the same key.
			switch (key) {
				case "data":
					// The JSON form carries the bytes as base64 text, which the schema marks as
					// base64url.
					this.data = JsonSource.decode64(value.readString());
					continue;
				case "type":
					this.type = value.readString();
					continue;
				case "encoding":
					this.encoding = value.readString();
					continue;
				case "description":
					this.description = value.readString();
					continue;
				case "dateTime":
					this.dateTime = DateTime.from(value);
					continue;
				default:
			}
			setAdditionalProperty(key, value.readAny());
		}
	}

	/**
	 Returns json-schema for the message
	 @return json-schema (can be placed into a file)
	 **/
	public static String getJsonSchema() {
		// The index numbers in this schema must stay equal to the integer keys used by appendTo
		// and fromCborObject, or CBOR written by one side will not decode on the other.
		return
			"{" +
				"\"$id\":\"https://vendor.example/scheme/mcloud/basic/Content.json\"," +
				"\"$schema\":\"http://json-schema.org/draft-07/schema#\"," +
				"\"title\":\"Content\"," +
				"\"description\":\"Data with meta-information\"," +
				"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\""+
				"," +
				"\"type\":\"object\"," +
				"\"properties\":{" +
					"\"data\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Content data\",\"index\":1,\"_javaField_\":\"data\"}," +
					"\"type\":{\"type\":\"string\",\"description\":\"Content type, e.g.: 'text/plain'\",\"index\":2,\"_javaField_\":\"type\"}," +
					"\"encoding\":{\"type\":\"string\",\"description\":\"Content encoding, e.g.: 'gzip' (See RFC-2616)\",\"index\":3,\"_javaField_\":\"encoding\"}," +
					"\"description\":{\"type\":\"string\",\"description\":\"Content description (human readable)\",\"index\":4,\"_javaField_\":\"description\"}," +
					"\"dateTime\":{\"$ref\":\"../basic/DateTime.json\",\"description\":\"Date/time information\",\"index\":5,\"_javaField_\":\"dateTime\"}" +
				"}" +
		"}";
	}

	@Override
	public CborOutput appendTo(CborOutput cborOutput) {
		// Keys are written in index order 1 to 5 and null fields are skipped, so a reader must
		// accept any subset of them.
		cborOutput.addMap();
		if (data != null) cborOutput.add(1).add(data);
		if (type != null) cborOutput.add(2).add(type);
		if (encoding != null) cborOutput.add(3).add(encoding);
		if (description != null) cborOutput.add(4).add(description);
		if (dateTime != null) cborOutput.add(5).add(dateTime);
		cborOutput.addBreak();
		return cborOutput;
	}

	@Override
	public JsonOutput appendTo(JsonOutput jsonOutput) {
		jsonOutput.addObjectOpen();
		if (data != null) {
			jsonOutput.addBase64("data",data,true);
		}
		if (type != null) {
			jsonOutput.add("type",type);
		}
		if (encoding != null) {
			jsonOutput.add("encoding",encoding);
		}
		if (description != null) {
			jsonOutput.add("description",description);
		}
		if (dateTime != null) {
			jsonOutput.add("dateTime",dateTime);
		}
		// Extras follow the known fields, so reading this JSON back puts them into
		// additionalProperties again.
		if (!this.additionalProperties.isEmpty()) {
			for(String key : this.additionalProperties.keySet()) {
				jsonOutput.add(key, this.additionalProperties.get(key));
			}
		}
		jsonOutput.addObjectClose();
		return jsonOutput;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Content)) {
			return false;
		}
		Content rhs = ((Content) other);
		// Compares bytes by content through Arrays.equals and includes the additional properties,
		// so two objects differing only in an unknown JSON key are unequal.
		return (((((((this.dateTime == rhs.dateTime)||((this.dateTime!= null)&&this.dateTime.equals(rhs.dateTime)))&&Arrays.equals(this.data, rhs.data))&&((this.description == rhs.description)||((this.description!= null)&&this.description.equals(rhs.description))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.type == rhs.type)||((this.type!= null)&&this.type.equals(rhs.type))))&&((this.encoding == rhs.encoding)||((this.encoding!= null)&&this.encoding.equals(rhs.encoding))));
	}

	/**
	 * Returns the internal map itself; changes made through it alter equality, hashing and the
	 * JSON output of this object.
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public JsonAny getAdditionalProperty(String name) {
		return this.additionalProperties.get(name);
	}

	public byte[] getData() {
		return this.data;
	}

	public DateTime getDateTime() {
		return this.dateTime;
	}

	public String getDescription() {
		return this.description;
	}

	public String getEncoding() {
		return this.encoding;
	}

	public String getType() {
		return this.type;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals. With every field null and no extras each term is 0, so
		// the result is 31 to the sixth power, 887503681.
		return ((((((((((((this.dateTime == null)? 0 :this.dateTime.hashCode())+ 31)*31)+Arrays.hashCode(this.data))*31)+((this.description == null)? 0 :this.description.hashCode()))*31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()))*31)+((this.type == null)? 0 :this.type.hashCode()))*31)+((this.encoding == null)? 0 :this.encoding.hashCode());
	}

	@Override
	public void mergeFrom(CborObject anyObject) {
		fromCborObject(anyObject);
	}

	@Override
	public void mergeFrom(JsonAny any) {
		fromJsonInput(any);
	}

	public Content setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	public Content setData(byte[] data) {
		this.data = data;
		return this;
	}

	public Content setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
		return this;
	}

	public Content setDescription(String description) {
		this.description = description;
		return this;
	}

	public Content setEncoding(String encoding) {
		this.encoding = encoding;
		return this;
	}

	public Content setType(String type) {
		this.type = type;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder sb) {
		sb.append("{ ");
		if (data != null) {
			sb.append("\"data\": ");
			sb.append('\"');
			JsonOutput.base64url(sb, data).append("\",");
		}
		if (type != null) {
			sb.append("\"type\": ");
			JsonOutput.addJsonString(sb, type);
			sb.append(',');
		}
		if (encoding != null) {
			sb.append("\"encoding\": ");
			JsonOutput.addJsonString(sb, encoding);
			sb.append(',');
		}
		if (description != null) {
			sb.append("\"description\": ");
			JsonOutput.addJsonString(sb, description);
			sb.append(',');
		}
		if (dateTime != null) {
			sb.append("\"dateTime\": ");
			dateTime.toString(sb).append(',');
		}
		if (!this.additionalProperties.isEmpty()) {
			// Extras are grouped under a "_More" key and written through a JsonOutput that appends
			// into the same builder.
			JsonOutput jo = new JsonOutput(sb);
			sb.append("\"_More\": { ");
			for(String key : this.additionalProperties.keySet()) {
				jo.add(key, this.additionalProperties.get(key));
			}
			sb.append(" },");
		}
		// Each field block ends with a comma, and this overwrites the last one with a space, so "{
		// \"type\": \"a\"," becomes "{ \"type\": \"a\" }"; with no fields set the last character
		// is the space of "{ ", giving "{ }".
		sb.setCharAt((sb.length()-1), ' ');
		sb.append('}');
		return sb;
	}

	@Override
	public void validate() throws ValidationException {
		// No any validators
	}

}
