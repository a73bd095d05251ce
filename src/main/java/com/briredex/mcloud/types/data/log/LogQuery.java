/*
 * Holds a log query (index, search text, result limit and storage type) and converts it to and
 * from CBOR and JSON. The constructors, the static from methods and mergeFrom all decode through
 * fromCborObject or fromJsonInput, and those assign only the members present in the input. CBOR
 * keys are the integers 1 to 4, and any other key is rejected. JSON keys are field names, and
 * unknown ones are kept in additionalProperties, which only the JSON writer and toString emit.
 * equals and hashCode cover all five members, the extra properties included.
 */
package com.briredex.mcloud.types.data.log;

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

public class LogQuery implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {


	private String index;
	private String search;
	/**
	 * Starts at 0, so a query made with the no-argument constructor, or decoded from input without
	 * key 3 or "size", still writes a size of 0. The schema reads 0 as no limit. The four-argument
	 * constructor or setSize can set it to null, and then it is omitted.
	 */
	private Integer size = 0;
	private LogStorageType type;
	/**
	 * Insertion-ordered, so extra JSON members are written back in the order they were read.
	 */
	private Map<String, JsonAny> additionalProperties;

	public LogQuery() {
		additionalProperties = new LinkedHashMap<>();
	}

	public LogQuery(CborObject cborObject) {
		additionalProperties = new LinkedHashMap<>();
		fromCborObject(cborObject);
	}

	public LogQuery(JsonAny jsonObject) {
		additionalProperties = new LinkedHashMap<>();
		fromJsonInput(jsonObject);
	}

	public LogQuery(String index, String search, Integer size, LogStorageType type) {
		this();

		this.index = index;
		this.search = search;
		this.size = size;
		this.type = type;
	}

	public static LogQuery from(CborValue input) {
		return new LogQuery(input.asObject());
	}

	/**
	 * A JSON null gives a null LogQuery rather than an empty one, so callers of this overload must
	 * handle null.
	 */
	public static LogQuery from(JsonAny input) {
		if (input.isNull()) {
			return null;
		}
		return new LogQuery(input);
	}

	/**
	 * Each pair overwrites one member, so a repeated key keeps its last value and absent keys
	 * leave members untouched; that is what lets mergeFrom overlay input on an existing object. A
	 * key outside 1 to 4 throws CborException, and members already assigned from earlier pairs
	 * stay set.
	 */
	private void fromCborObject(CborObject cborObject) {
		for (CborPair cborValue : cborObject) {
			final int codeIndex = cborValue.getKey().asInt();
			CborValue cbor = cborValue.getValue();
			switch (codeIndex) {
			case 1:
				this.index = cbor.asString();
				break;
			case 2:
				this.search = cbor.asString();
				break;
			case 3:
				this.size = cbor.asInt();
				break;
			case 4:
				// The type travels as an ordinal, matching appendTo(CborOutput), which writes
				// type.ordinal().
				this.type = LogStorageType.from(cbor);
				break;
			default:
				throw new CborException("Unexpected member index: " + codeIndex);
			}
		}
	}

	private void fromJsonInput(JsonAny valueObject) {
		final Iterator<JsonEntry> iter = valueObject.readObject();
		while (iter.hasNext()) {
			final JsonEntry jsonEntry = iter.next();
			final String key = jsonEntry.getKey();
			final JsonAny node = jsonEntry.getValue();
			switch (key) {
			case "index":
				this.index = node.readString();
				break;
			case "search":
				this.search = node.readString();
				break;
			case "size":
				this.size = node.readInt();
				break;
			case "type":
				// The type travels as its string value; an unrecognised string becomes null
				// through fromValue instead of raising an error.
				this.type = LogStorageType.from(node);
				break;
			default:
				// Unknown names are kept, not rejected; a repeated name replaces the earlier value
				// in the map.
				setAdditionalProperty(key, node.readAny());
			}
		}
	}

	/**
	 * The per-property "index" numbers in this schema are the CBOR keys used by fromCborObject and
	 * appendTo(CborOutput), so the three must change together.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/log/LogQuery.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"LogQuery\","
				+ "\"description\":\"Log query\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\","
				+ "\"properties\":{\"index\":{\"type\":\"string\",\"description\":\"Log storage index (hint)\",\"index\":1,\"_javaField_\":\"index\"},"
				+ "\"search\":{\"type\":\"string\",\"description\":\"Log search string in log storage query language\",\"index\":2,\"_javaField_\":\"search\"},"
				+ "\"size\":{\"type\":\"integer\",\"description\":\"Limit number of log events, 0 means no limit\",\"default\":0,"
				+ "\"index\":3,\"_javaField_\":\"size\"},"
				+ "\"type\":{\"$ref\":\"./LogStorageType.json\",\"description\":\"Type of log storage: Elastic Search, Click House\",\"index\":4,\"_javaField_\":\"type\"}"
				+ "}}";
	}

	/**
	 * Writes a map keyed 1 to 4 and skips null members. additionalProperties are not written, so
	 * they do not survive a CBOR round trip. addBreak closes the map opened by addMap.
	 */
	@Override
	public CborOutput appendTo(CborOutput cborOutput) {
		cborOutput.addMap();
		if (this.index != null)
			cborOutput.add(1L).add(this.index);
		if (this.search != null)
			cborOutput.add(2L).add(this.search);
		if (this.size != null)
			cborOutput.add(3L).add(this.size.intValue());
		if (this.type != null)
			cborOutput.add(4L).add(this.type.ordinal());
		cborOutput.addBreak();
		return cborOutput;
	}

	@Override
	public JsonOutput appendTo(JsonOutput jsonOutput) {
		jsonOutput.addObjectOpen();
		if (this.index != null)
			jsonOutput.add("index", this.index);
		if (this.search != null)
			jsonOutput.add("search", this.search);
		if (this.size != null)
			jsonOutput.add("size", this.size.intValue());
		if (this.type != null)
			jsonOutput.add("type", this.type);
		// Extra properties follow the declared fields, in insertion order.
		if (!this.additionalProperties.isEmpty()) {
			for (String name : this.additionalProperties.keySet()) {
				jsonOutput.add(name, this.additionalProperties.get(name));
			}
		}
		jsonOutput.addObjectClose();
		return jsonOutput;
	}

	@Override
	public void validate() throws ValidationException {
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof LogQuery)) {
			return false;
		}
		LogQuery instance = ((LogQuery) object);
		// Null-safe comparison of all five members; two queries that differ only in
		// additionalProperties are unequal.
		return ((((((this.index == instance.index) || ((this.index != null) && this.index.equals(instance.index)))
				&& ((this.search == instance.search) || ((this.search != null) && this.search.equals(instance.search))))
				&& ((this.additionalProperties == instance.additionalProperties)
						|| ((this.additionalProperties != null) && this.additionalProperties.equals(instance.additionalProperties))))
				&& ((this.size == instance.size) || ((this.size != null) && this.size.equals(instance.size))))
				&& ((this.type == instance.type) || ((this.type != null) && this.type.equals(instance.type))));
	}

	@Override
	public int hashCode() {
		// Combines the same five members as equals with the multiplier 31, so equal queries get
		// equal hashes.
		int result = 1;
		result = result * 31 + (this.index == null ? 0 : this.index.hashCode());
		result = result * 31 + (this.search == null ? 0 : this.search.hashCode());
		result = result * 31 + (this.additionalProperties == null ? 0 : this.additionalProperties.hashCode());
		result = result * 31 + (this.size == null ? 0 : this.size.hashCode());
		result = result * 31 + (this.type == null ? 0 : this.type.hashCode());
		return result;
	}

	public String getIndex() {
		return this.index;
	}

	public LogQuery setIndex(String index) {
		this.index = index;
		return this;
	}

	public String getSearch() {
		return this.search;
	}

	public LogQuery setSearch(String search) {
		this.search = search;
		return this;
	}

	public Integer getSize() {
		return this.size;
	}

	public LogQuery setSize(Integer size) {
		this.size = size;
		return this;
	}

	public LogStorageType getType() {
		return this.type;
	}

	public LogQuery setType(LogStorageType type) {
		this.type = type;
		return this;
	}

	/**
	 * Overlays the input on this object: members present in it replace current values, absent ones
	 * stay, and additional properties accumulate.
	 */
	@Override
	public void mergeFrom(CborObject cborObject) {
		fromCborObject(cborObject);
	}

	@Override
	public void mergeFrom(JsonAny jsonObject) {
		fromJsonInput(jsonObject);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		toString(builder);
		return builder.toString();
	}

	@Override
	public StringBuilder toString(StringBuilder builder) {
		builder.append("{ ");
		if (this.index != null) {
			builder.append("\"index\": ");
			JsonOutput.addJsonString(builder, this.index);
			builder.append(',');
		}
		if (this.search != null) {
			builder.append("\"search\": ");
			JsonOutput.addJsonString(builder, this.search);
			builder.append(',');
		}
		if (this.size != null) {
			builder.append("\"size\": ");
			builder.append(this.size.toString());
			builder.append(',');
		}
		if (this.type != null) {
			builder.append("\"type\": ");
			this.type.toString(builder).append(',');
		}
		if (!this.additionalProperties.isEmpty()) {
			final JsonOutput output = new JsonOutput(builder);
			// Extra properties are nested under "_More" so they stay apart from the declared
			// fields.
			builder.append("\"_More\": { ");
			for (String name : this.additionalProperties.keySet()) {
				output.add(name, this.additionalProperties.get(name));
			}
			builder.append(" },");
		}
		// Each member ends with ',', so the last character is that comma or the space of "{ ".
		// Replacing it with a space gives "{ \"size\": 0 }" for a default query, or "{ }" when
		// every member is null and there are no extras.
		builder.setCharAt(builder.length() - 1, ' ');
		builder.append('}');
		return builder;
	}

	/**
	 * Returns the live map, not a copy; changing it changes this object's equality, hash and
	 * output.
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public JsonAny getAdditionalProperty(String name) {
		return this.additionalProperties.get(name);
	}

	public LogQuery setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}
}
