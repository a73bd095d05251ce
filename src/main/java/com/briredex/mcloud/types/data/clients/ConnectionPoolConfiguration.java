/*
 * Holds an open-ended set of named connection-pool settings, each with a string value, and moves
 * them between CBOR, JSON and text. The JSON form is a flat object of name/value strings. The CBOR
 * form wraps the same pairs in an inner map under index 0 of an outer map, matching the index the
 * schema gives additionalProperties. Reading merges into the current map, so a repeated name keeps
 * its latest value.
 */
package com.briredex.mcloud.types.data.clients;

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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Connection pool parameters map
 */
public class ConnectionPoolConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage {
	/**
	 * Insertion order is kept, so every output lists the settings in the order they were read or
	 * set.
	 */
	private Map<String, String> additionalProperties = new LinkedHashMap<>();

	public ConnectionPoolConfiguration(CborObject cborObject) {
		fromCborObject(cborObject);
	}

	public ConnectionPoolConfiguration(JsonAny json) {
		fromJsonInput(json);
	}
	
	public static ConnectionPoolConfiguration from(CborValue cbor) {
		return new ConnectionPoolConfiguration(cbor.asObject());
	}
	
	public static ConnectionPoolConfiguration from(JsonAny json) {
		if (json.isNull()) return null;
		return new ConnectionPoolConfiguration(json);
	}
	
	private void fromCborObject(CborObject cborObject) {
		for (CborPair pair : cborObject) {
			final int index = pair.getKey().asInt();
			CborValue _value = pair.getValue();
			switch (index) {
			// Index 0 is the only member, and its value is a map read as string pairs. For
			// example, CBOR {0: {"size": "10"}} yields one setting, size = "10".
			case 0:
				{
					for (CborPair m : _value.asObject()) {
					additionalProperties.put(m.getKey().asString(), m.getValue().asString());							
					}
					
				break; }
			default:
				// Any index other than 0 is rejected, so CBOR input cannot carry extra members.
				throw new CborException("Unexpected member index: " + index);
			}
		}
	}
	private void fromJsonInput(JsonAny json) {
		for (Iterator<JsonEntry> jsonEntryItr = json.readObject(); jsonEntryItr.hasNext();) {
			JsonEntry jsonEntry = jsonEntryItr.next(); String jsonEntryKey = jsonEntry.getKey(); JsonAny jsonEntryValue = jsonEntry.getValue();
			// Every JSON key is a setting, because this message has no fixed members.
			setAdditionalProperty(jsonEntryKey, jsonEntryValue);
		}
	}
	
	public static String getJsonSchema() {
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/clients/ConnectionPoolConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"description\":\"Connection pool parameters map\",\"title\":\"ConnectionPoolConfiguration\",\"type\":\"object\",\"additionalProperties\":{\"type\":\"string\",\"index\":0}}";
	}
	
	private void setAdditionalProperty(String parameterName, JsonAny parameterValue) {
		// The value is read as a string, matching the schema's string type for
		// additionalProperties.
		additionalProperties.put(parameterName, parameterValue.readString());
	}
	
	@Override
	public CborOutput appendTo(final CborOutput output) {
		output.addMap();
		if (!additionalProperties.isEmpty()) {
			// The settings are nested under index 0. An empty map skips this block and writes only
			// the empty outer map, which reads back as no settings.
			output.add(0L).addMap();
			for (String key : additionalProperties.keySet())
				output.add(key).add(additionalProperties.get(key));
			output.addBreak();
		}
		output.addBreak();
		return output;
	}

	@Override
	public JsonOutput appendTo(final JsonOutput output) {
		output.addObjectOpen();	
		if (!additionalProperties.isEmpty()) {
			for (String key : additionalProperties.keySet())
				output.add(key, additionalProperties.get(key));
		}
		output.addObjectClose();
		return output;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof ConnectionPoolConfiguration)) return false;
		ConnectionPoolConfiguration r = (ConnectionPoolConfiguration) o;
		return  (additionalProperties == r.additionalProperties || (additionalProperties != null && additionalProperties.equals(r.additionalProperties)));
	}
	
	/**
	 * Returns null when the name is not present.
	 */
	public String get(String name) {
		return additionalProperties.get(name);
	}

	public Map<String, String> getAdditionalProperties() {
		return additionalProperties;
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = result * 31 + ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
		return result;
	}
	
	@Override
	public void mergeFrom(CborObject object) {
		fromCborObject(object);
	}
	@Override
	public void mergeFrom(JsonAny json) {
		fromJsonInput(json);
	}
	
	/**
	 * Replaces any existing value for the name and returns this, so calls can be chained.
	 */
	public ConnectionPoolConfiguration set(String name, String value) {
		additionalProperties.put(name, value);
		return this;
	}
	
	public ConnectionPoolConfiguration() {
		super();
	}
	
	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(final StringBuilder sb) {
		// No comma trimming is used here: a space and the closing brace follow the settings, and
		// an empty map prints { }.
		sb.append("{ ");
		if (!additionalProperties.isEmpty()) {
			final JsonOutput output = new JsonOutput(sb);
			for (String key : additionalProperties.keySet()) output.add(key, additionalProperties.get(key));
			sb.append(' ');
		}
		sb.append('}');
		return sb;
	}

}
