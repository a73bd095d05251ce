/*
 * Holds four optional strings and converts them both ways between a CBOR map keyed by the integers
 * 1 to 4 and a JSON object keyed by field names. Constructors and mergeFrom go through one private
 * decoder per format, and each decoder assigns only the fields present in its input. Unrecognised
 * JSON keys are kept in an ordered map and re-emitted by the JSON writer and toString. CBOR output
 * omits them and CBOR input throws on any index outside 1 to 4. The index values in getJsonSchema
 * are the same integers the CBOR methods use.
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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CountryEntry implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

	/**
	 * Insertion-ordered, via a raw-typed constructor, so extras come back out in reading order;
	 * never reassigned, so it is never null.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap();
	private String id;
	private String code2;
	private String code3;
	private String name;

	public CountryEntry() {
	}

	public CountryEntry(CborObject anyObject) {
		fromCborObject(anyObject);
	}

	public CountryEntry(JsonAny any) {
		fromJsonInput(any);
	}

	/**
	 * Leaves additionalProperties empty; null arguments are allowed and are left out of every
	 * output form.
	 */
	public CountryEntry(String id, String code2, String code3, String name) {
		super();
		this.id = id;
		this.code2 = code2;
		this.code3 = code3;
		this.name = name;
	}

	/**
	 * No null check here, unlike the JSON factory; the value is read as a CBOR map.
	 */
	public static CountryEntry from(CborValue cborValue) {
		return new CountryEntry((cborValue).asObject());
	}

	/**
	 * A JSON null returns null instead of an empty entry.
	 */
	public static CountryEntry from(JsonAny any) {
		if (any.isNull()) return null;
		return new CountryEntry(any);
	}

	/**
	 * Only present indexes are assigned, so merged objects keep absent fields. Index 5 or higher
	 * throws CborException after the earlier pairs have already been applied.
	 */
	private void fromCborObject(CborObject anyObject) {
		for (CborPair pair : anyObject) {
			int index = pair.getKey().asInt();
			CborValue value = pair.getValue();
			switch (index) {
				case 1:
					this.id = value.asString();
					break;
				case 2:
					this.code2 = value.asString();
					break;
				case 3:
					this.code3 = value.asString();
					break;
				case 4:
					this.name = value.asString();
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
			// Known keys continue past the fallback; an unknown key drops out of the switch into
			// additionalProperties, overwriting any earlier value under that key.
			switch (key) {
				case "id":
					this.id = value.readString();
					continue;
				case "code2":
					this.code2 = value.readString();
					continue;
				case "code3":
					this.code3 = value.readString();
					continue;
				case "name":
					this.name = value.readString();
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
		// Each index here must equal the integer key used by appendTo and fromCborObject.
		return
			"{\"$id\":\"https://vendor.example/scheme/mcloud/basic/CountryEntry.json\"," +
				"\"$schema\":\"http://json-schema.org/draft-07/schema#\"," +
				"\"title\":\"CountryEntry\"," +
				"\"description\":\"Country entry description\"," +
				"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," +
				"\"type\":\"object\"," +
				"\"properties\":{" +
					"\"id\":{\"type\":\"string\",\"description\":\"Country numeric id (e.g. '643')\",\"index\":1,\"_javaField_\":\"id\"}," +
					"\"code2\":{\"type\":\"string\",\"description\":\"Country 2 digit symbolic code (e.g. 'RU')\",\"index\":2,\"_javaField_\":\"code2\"}," +
					"\"code3\":{\"type\":\"string\",\"description\":\"Country 3 digit symbolic code (e.g. 'RUS')\",\"index\":3,\"_javaField_\":\"code3\"}," +
					"\"name\":{\"type\":\"string\",\"description\":\"Country name (e.g. 'Russian Federation')\",\"index\":4,\"_javaField_\":\"name\"}" +
				"}" +
			"}";
	}

	@Override
	public CborOutput appendTo(CborOutput cborOutput) {
		// Writes keys 1 to 4 in order and skips null fields, so decoders must handle any subset.
		cborOutput.addMap();
		if (id != null) cborOutput.add(1).add(id);
		if (code2 != null) cborOutput.add(2).add(code2);
		if (code3 != null) cborOutput.add(3).add(code3);
		if (name != null) cborOutput.add(4).add(name);
		cborOutput.addBreak();
		return cborOutput;
	}

	@Override
	public JsonOutput appendTo(JsonOutput jsonOutput) {
		jsonOutput.addObjectOpen();
		if (id != null) {
			jsonOutput.add("id",id);
		}
		if (code2 != null) {
			jsonOutput.add("code2",code2);
		}
		if (code3 != null) {
			jsonOutput.add("code3",code3);
		}
		if (name != null) {
			jsonOutput.add("name",name);
		}
		// Extras are written after the known fields and are read back as extras.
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
		if (!(other instanceof CountryEntry)) {
			return false;
		}
		CountryEntry rhs = ((CountryEntry) other);
		// Includes the additional properties, so entries differing only in an unknown JSON key are
		// unequal.
		return ((((((this.name == rhs.name)||((this.name!= null)&&this.name.equals(rhs.name)))&&((this.code3 == rhs.code3)||((this.code3!= null)&&this.code3.equals(rhs.code3))))&&((this.code2 == rhs.code2)||((this.code2!= null)&&this.code2.equals(rhs.code2))))&&((this.id == rhs.id)||((this.id!= null)&&this.id.equals(rhs.id))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))));
	}

	/**
	 * Returns the live internal map, so edits change equality, hashing and JSON output.
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public JsonAny getAdditionalProperty(String name) {
		return this.additionalProperties.get(name);
	}

	public String getCode2() {
		return this.code2;
	}

	public String getCode3() {
		return this.code3;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals; an entry with all fields null and no extras hashes to 31
		// to the fifth power, 28629151.
		return ((((((((((this.name == null)? 0 :this.name.hashCode())+ 31)*31)+((this.code3 == null)? 0 :this.code3.hashCode()))*31)+((this.code2 == null)? 0 :this.code2.hashCode()))*31)+((this.id == null)? 0 :this.id.hashCode()))*31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode());
	}

	@Override
	public void mergeFrom(CborObject anyObject) {
		fromCborObject(anyObject);
	}

	@Override
	public void mergeFrom(JsonAny any) {
		fromJsonInput(any);
	}

	public CountryEntry setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	public CountryEntry setCode2(String code2) {
		this.code2 = code2;
		return this;
	}

	public CountryEntry setCode3(String code3) {
		this.code3 = code3;
		return this;
	}

	public CountryEntry setId(String id) {
		this.id = id;
		return this;
	}

	public CountryEntry setName(String name) {
		this.name = name;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder sb) {
		sb.append("{ ");
		if (id != null) {
			sb.append("\"id\": ");
			JsonOutput.addJsonString(sb, id);
			sb.append(',');
		}
		if (code2 != null) {
			sb.append("\"code2\": ");
			JsonOutput.addJsonString(sb, code2);
			sb.append(',');
		}
		if (code3 != null) {
			sb.append("\"code3\": ");
			JsonOutput.addJsonString(sb, code3);
			sb.append(',');
		}
		if (name != null) {
			sb.append("\"name\": ");
			JsonOutput.addJsonString(sb, name);
			sb.append(',');
		}
		if (!this.additionalProperties.isEmpty()) {
			// Extras appear under a "_More" key, written by a JsonOutput that appends into the
			// same builder.
			JsonOutput jo = new JsonOutput(sb);
			sb.append("\"_More\": { ");
			for(String key : this.additionalProperties.keySet()) {
				jo.add(key, this.additionalProperties.get(key));
			}
			sb.append(" },");
		}
		// Replaces the final trailing comma with a space, so "{ \"id\": \"1\"," becomes "{ \"id\":
		// \"1\" }"; with nothing set the space of "{ " is overwritten instead, giving "{ }".
		sb.setCharAt((sb.length()-1), ' ');
		sb.append('}');
		return sb;
	}

	@Override
	public void validate() throws ValidationException {
		// No any validators
	}

}
