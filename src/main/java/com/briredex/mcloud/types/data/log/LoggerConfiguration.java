/*
 * Holds optional per-storage logger settings, elastic and clickhouse, and converts them to and
 * from CBOR and JSON. Decoding runs through fromCborObject or fromJsonInput, which the
 * constructors, the static from methods and mergeFrom share, and each nested object is decoded by
 * its own type's from method. CBOR uses keys 1 and 2 and rejects any other key. JSON keeps unknown
 * names in additionalProperties, which are written only to JSON and toString. equals and hashCode
 * include the extra properties.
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

public class LoggerConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {


	private ElasticConfiguration elastic;
	private ClickHouseConfiguration clickhouse;
	/**
	 * Insertion-ordered, so extra JSON members keep their input order on output.
	 */
	private Map<String, JsonAny> additionalProperties;

	public LoggerConfiguration() {
		additionalProperties = new LinkedHashMap<>();
	}

	public LoggerConfiguration(CborObject cborObject) {
		additionalProperties = new LinkedHashMap<>();
		fromCborObject(cborObject);
	}

	public LoggerConfiguration(JsonAny jsonObject) {
		additionalProperties = new LinkedHashMap<>();
		fromJsonInput(jsonObject);
	}

	public LoggerConfiguration(ElasticConfiguration elastic, ClickHouseConfiguration clickhouse) {
		this();

		this.elastic = elastic;
		this.clickhouse = clickhouse;
	}

	public static LoggerConfiguration from(CborValue input) {
		return new LoggerConfiguration(input.asObject());
	}

	/**
	 * A JSON null yields a null configuration, not an empty one.
	 */
	public static LoggerConfiguration from(JsonAny input) {
		if (input.isNull()) {
			return null;
		}
		return new LoggerConfiguration(input);
	}

	/**
	 * Assigns only the keys present, and a repeated key keeps its last value. Any key other than 1
	 * or 2 throws CborException after earlier pairs have already been applied.
	 */
	private void fromCborObject(CborObject cborObject) {
		for (CborPair cborValue : cborObject) {
			final int codeIndex = cborValue.getKey().asInt();
			CborValue cbor = cborValue.getValue();
			switch (codeIndex) {
			case 1:
				// The decoded object replaces the reference outright; an existing elastic value is
				// not consulted, so a merge swaps the nested object rather than merging into it.
				this.elastic = ElasticConfiguration.from(cbor);
				break;
			case 2:
				this.clickhouse = ClickHouseConfiguration.from(cbor);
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
			case "elastic":
				this.elastic = ElasticConfiguration.from(node);
				break;
			case "clickhouse":
				this.clickhouse = ClickHouseConfiguration.from(node);
				break;
			default:
				// Unknown names are stored rather than rejected; a repeated name overwrites the
				// earlier entry.
				setAdditionalProperty(key, node.readAny());
			}
		}
	}

	/**
	 * The "index" numbers in this schema are the CBOR keys read by fromCborObject and written by
	 * appendTo(CborOutput), so they must be changed together.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/log/LoggerConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"LoggerConfiguration\","
				+ "\"description\":\"Resources configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\","
				+ "\"properties\":{\"elastic\":{\"$ref\":\"./ElasticConfiguration.json\",\"description\":\"Elastic search options\",\"index\":1,\"_javaField_\":\"elastic\"},"
				+ "\"clickhouse\":{\"$ref\":\"./ClickHouseConfiguration.json\",\"description\":\"Click house options\",\"index\":2,\"_javaField_\":\"clickhouse\"}"
				+ "}}";
	}

	/**
	 * Writes keys 1 and 2 only for non-null members, with each nested object encoding itself;
	 * additional properties are dropped from CBOR. addBreak ends the map begun by addMap.
	 */
	@Override
	public CborOutput appendTo(CborOutput cborOutput) {
		cborOutput.addMap();
		if (this.elastic != null)
			cborOutput.add(1L).add(this.elastic);
		if (this.clickhouse != null)
			cborOutput.add(2L).add(this.clickhouse);
		cborOutput.addBreak();
		return cborOutput;
	}

	@Override
	public JsonOutput appendTo(JsonOutput jsonOutput) {
		jsonOutput.addObjectOpen();
		if (this.elastic != null)
			jsonOutput.add("elastic", this.elastic);
		if (this.clickhouse != null)
			jsonOutput.add("clickhouse", this.clickhouse);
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
		if (!(object instanceof LoggerConfiguration)) {
			return false;
		}
		LoggerConfiguration instance = ((LoggerConfiguration) object);
		// Null-safe comparison of elastic, clickhouse and additionalProperties; differing extras
		// alone make two configurations unequal.
		return ((((this.elastic == instance.elastic) || ((this.elastic != null) && this.elastic.equals(instance.elastic)))
				&& ((this.additionalProperties == instance.additionalProperties)
						|| ((this.additionalProperties != null) && this.additionalProperties.equals(instance.additionalProperties))))
				&& ((this.clickhouse == instance.clickhouse) || ((this.clickhouse != null) && this.clickhouse.equals(instance.clickhouse))));
	}

	@Override
	public int hashCode() {
		// Uses the same three members as equals, so equal configurations hash equally.
		int result = 1;
		result = result * 31 + (this.elastic == null ? 0 : this.elastic.hashCode());
		result = result * 31 + (this.additionalProperties == null ? 0 : this.additionalProperties.hashCode());
		result = result * 31 + (this.clickhouse == null ? 0 : this.clickhouse.hashCode());
		return result;
	}

	public ElasticConfiguration getElastic() {
		return this.elastic;
	}

	public LoggerConfiguration setElastic(ElasticConfiguration elastic) {
		this.elastic = elastic;
		return this;
	}

	public ClickHouseConfiguration getClickhouse() {
		return this.clickhouse;
	}

	public LoggerConfiguration setClickhouse(ClickHouseConfiguration clickhouse) {
		this.clickhouse = clickhouse;
		return this;
	}

	/**
	 * Overlays the input: only members present in it are replaced, and extras accumulate.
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
		if (this.elastic != null) {
			builder.append("\"elastic\": ");
			this.elastic.toString(builder).append(',');
		}
		if (this.clickhouse != null) {
			builder.append("\"clickhouse\": ");
			this.clickhouse.toString(builder).append(',');
		}
		// Extras are nested under "_More" to keep them apart from the declared members.
		if (!this.additionalProperties.isEmpty()) {
			final JsonOutput output = new JsonOutput(builder);
			builder.append("\"_More\": { ");
			for (String name : this.additionalProperties.keySet()) {
				output.add(name, this.additionalProperties.get(name));
			}
			builder.append(" },");
		}
		// Every written member ends with ','. Swapping the last character for a space yields "{
		// \"elastic\": ... }", or "{ }" when nothing is set and only the "{ " space is replaced.
		builder.setCharAt(builder.length() - 1, ' ');
		builder.append('}');
		return builder;
	}

	/**
	 * Returns the live map, so edits to it change this object's equality, hash and output.
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public JsonAny getAdditionalProperty(String name) {
		return this.additionalProperties.get(name);
	}

	public LoggerConfiguration setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}
}
