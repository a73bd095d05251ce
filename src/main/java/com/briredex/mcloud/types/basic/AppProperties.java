/*
 * Holds an insertion-ordered map of string keys to string values and converts it to and from CBOR
 * and JSON. CBOR input is a map whose only accepted member is index 0, which is itself a map of
 * string pairs. JSON input is a flat object, and each of its members becomes an entry. The writers
 * and the text form all walk the map in insertion order. The mergeFrom methods reuse the readers,
 * so reading into an existing instance adds or overwrites keys and never clears earlier ones.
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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * App specific properties map
 */
public class AppProperties implements CborObjectMessage, JsonClassSchema, JsonIoMessage {
	/**
	 * LinkedHashMap keeps keys in the order they were first put, which fixes the order of CBOR,
	 * JSON and toString output; putting an existing key replaces its value but keeps its position.
	 */
	private Map<String, String> additionalProperties = new LinkedHashMap<>();
	
	public AppProperties() {}
	
	public AppProperties(final CborObject input) {
		fromCborObject(input);
	}
	
	public AppProperties(final JsonAny input) {
		fromJsonInput(input);
	}

	public static AppProperties from(final CborValue value) {
		return new AppProperties(value.asObject());
	}
	
	public static AppProperties from(final JsonAny any) {
		// A JSON null yields null rather than an empty instance, while the CBOR variant hands the
		// value straight to asObject.
		if(any.isNull()) return null;
		return new AppProperties(any);
	}
	
	/**
	 * Any member index other than 0 stops reading with a CborException, and entries stored before
	 * it stay in the map.
	 */
	private void fromCborObject(final CborObject input) {
		for(CborPair pair : input) {
			final int index = pair.getKey().asInt();
			final CborValue value = pair.getValue();
			switch (index) {
			case 0:
				for(CborPair p : value.asObject()) {
					final String key = p.getKey().asString();
					final CborValue avalue =  p.getValue();
					// Each value is read as a string, and for a duplicate key the later value
					// wins.
					additionalProperties.put(key, avalue.asString());
				}
				break;
			default:
				throw new CborException("Unexpected member index: " + index);
			}
		}
	}

	/**
	 * Every JSON member is read with readString and stored under its own name, whatever that name
	 * is, so an object with member a set to "x" gives the entry a -> x.
	 */
	private void fromJsonInput(final JsonAny input) {
		final Iterator<JsonEntry> it = input.readObject();
		while(it.hasNext()) {
			final JsonEntry entry = it.next();
			final String key = entry.getKey();
			final JsonAny value = entry.getValue();
			setAdditionalProperty(key, value);
		}
	}
	
	public static String getJsonSchema() {
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/basic/AppProperties.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AppProperties\",\"description\":\"App specific properties map\",\"cborSupport\":true,\"type\":\"object\",\"additionalProperties\":{\"type\":\"string\",\"index\":0}}";
	}
	
	private void setAdditionalProperty(final String key, final JsonAny value) {
		additionalProperties.put(key, value.readString());
	}
	
	@Override
	public CborOutput appendTo(final CborOutput output) {
		// The outer map is always written, so an empty instance encodes as an empty map. Otherwise
		// index 0 carries a nested map of key/value string pairs, and each map is closed by its
		// own addBreak.
		output.addMap();
		if( ! additionalProperties.isEmpty()) {
			output.add(0L).addMap();
			for(String key : additionalProperties.keySet()) {
				output.add(key).add(additionalProperties.get(key));
			}
			output.addBreak();
		}
		output.addBreak();
		return output;
	}
	
	@Override
	public JsonOutput appendTo(final JsonOutput output) {
		// JSON output is flat, with each entry written as a member of the single object, matching
		// how fromJsonInput reads it.
		output.addObjectOpen();
		if( ! additionalProperties.isEmpty()) {
			for(String key : additionalProperties.keySet()) {
				output.add(key, additionalProperties.get(key));
			}
		}
		output.addObjectClose();
		return output;
	}

	@SuppressWarnings("nls")
	@Override
	public boolean equals(final Object other) {
		// Equality rests only on the map contents, which matches hashCode below.
		boolean result = true;
		if(other == this) return true;
		if (!(other instanceof AppProperties)) return false;
		final AppProperties that = (AppProperties) other;
		final Object thisadditionalProperties = this.additionalProperties;
		final Object otheradditionalProperties = that.additionalProperties;
		if (thisadditionalProperties == otheradditionalProperties || ((thisadditionalProperties != null) && thisadditionalProperties.equals(otheradditionalProperties))) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public String get(String key) {
		return additionalProperties.get(key);
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made through it alter this object.
	 */
	public Map<String, String> getAdditionalProperties() {
		return additionalProperties;
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
		return result;
	}

	@Override
	public void mergeFrom(final CborObject msg) {
		fromCborObject(msg);
	}

	@Override
	public void mergeFrom(final JsonAny any) {
		fromJsonInput(any);
	}
	
	/**
	 * Adds or replaces one entry and returns this for chaining.
	 */
	public AppProperties set(String key, String value) {
		this.additionalProperties.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@SuppressWarnings("nls")
	@Override
	public StringBuilder toString(final StringBuilder builder) {
		// Entries are written through a JsonOutput over the same builder, and an empty map prints
		// as "{ }".
		builder.append("{ ");

		if( ! additionalProperties.isEmpty()) {
			JsonOutput jOut = new JsonOutput(builder);
			for(String key : additionalProperties.keySet()) {
				jOut.add(key, additionalProperties.get(key));
			}
			builder.append(' ');
		}
		builder.append('}');
		return builder;
	}

}
