/*
 * Holds an insertion-ordered map from string keys to sets of strings and converts it to and from
 * CBOR and JSON. CBOR input must be a map whose only member is index 0, a map from each key to an
 * array of strings. JSON input is a flat object whose members are arrays of strings. Each array is
 * collected into a HashSet, so repeated items collapse and their order is not kept. The mergeFrom
 * methods reuse the readers, so a key that appears again gets its whole set replaced and other
 * keys stay untouched.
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

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * App specific sets collection
 */
public class AppSets implements CborObjectMessage, JsonClassSchema, JsonIoMessage {
	/**
	 * Key order is insertion order, which fixes output order; sets read from input are HashSets.
	 */
	private Map<String, Set<String>> additionalProperties = new LinkedHashMap<>();
	
	public AppSets() {}
	
	public AppSets(final CborObject input) {
		fromCborObject(input);
	}
	
	public AppSets(final JsonAny input) {
		fromJsonInput(input);
	}

	public static AppSets from(final CborValue value) {
		return new AppSets(value.asObject());
	}
	
	public static AppSets from(final JsonAny any) {
		// A JSON null yields null instead of an empty instance.
		if(any.isNull()) return null;
		return new AppSets(any);
	}
	
	/**
	 * Any index other than 0 throws CborException, and keys stored before it remain.
	 */
	private void fromCborObject(final CborObject input) {
		for(CborPair pair : input) {
			final int index = pair.getKey().asInt();
			final CborValue value = pair.getValue();
			switch (index) {
			case 0:
				for(CborPair p : value.asObject()) {
					final String key = p.getKey().asString();
					final Iterator<CborValue> avalueIt =  p.getValue().asArray();
					// Building a fresh set per key means a repeated key replaces the earlier set
					// rather than extending it; for example, items ["a","b","a"] become the
					// two-element set {a, b}.
					final Set<String> avalue = new HashSet<String>();
					while(avalueIt.hasNext()) {
						final CborValue av = avalueIt.next();
						avalue.add(av.asString());
					}
					additionalProperties.put(key, avalue);
				}
				break;
			default:
				throw new CborException("Unexpected member index: " + index);
			}
		}
	}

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
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/basic/AppSets.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AppSets\",\"description\":\"App specific sets collection\",\"type\":\"object\",\"additionalProperties\":{\"type\":\"array\",\"uniqueItems\":true,\"items\":{\"type\":\"string\"},\"index\":0}}";
	}
	
	private void setAdditionalProperty(final String key, final JsonAny value) {
		// The value must be a JSON array. Each item is read with readString into a new set, so
		// duplicates within the array collapse.
		final Iterator<JsonAny> it = value.readArray();
		final Set<String> set = new HashSet<String>() ;
		while(it.hasNext()) {
			set.add(it.next().readString());
		}
		additionalProperties.put(key, set);
	}
	
	@Override
	public CborOutput appendTo(final CborOutput output) {
		// Writes the layout the reader expects. The outer map is always written, and only when the
		// map is non-empty does index 0 follow with a nested map of key to string collection. Each
		// map is ended by addBreak.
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
		output.addObjectOpen();
		if( ! additionalProperties.isEmpty()) {
			for(String key : additionalProperties.keySet()) {
				// addStrings writes the key with its set as one member, and item order follows the
				// HashSet, so it may differ from the input order.
				output.addStrings(key, additionalProperties.get(key));
			}
		}
		output.addObjectClose();
		return output;
	}

	@SuppressWarnings("nls")
	@Override
	public boolean equals(final Object other) {
		boolean result = true;
		if(other == this) return true;
		if (!(other instanceof AppSets)) return false;
		final AppSets that = (AppSets) other;
		final Object thisadditionalProperties = this.additionalProperties;
		final Object otheradditionalProperties = that.additionalProperties;
		// Map and set equality ignore order, so instances built from the items [a,b] and [b,a]
		// under the same key are equal.
		if (thisadditionalProperties == otheradditionalProperties || ((thisadditionalProperties != null) && thisadditionalProperties.equals(otheradditionalProperties))) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public Set<String> get(String key) {
		return additionalProperties.get(key);
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made through it alter this object.
	 */
	public Map<String, Set<String>> getAdditionalProperties() {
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
	 * Stores the given set object itself, not a copy, so later changes to that set show here;
	 * returns this for chaining.
	 */
	public AppSets set(String key, Set<String> value) {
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
		// An empty map prints as "{ }".
		builder.append("{ ");

		if( ! additionalProperties.isEmpty()) {
			JsonOutput jOut = new JsonOutput(builder);
			for(String key : additionalProperties.keySet()) {
				jOut.addStrings(key, additionalProperties.get(key));
			}
			builder.append(' ');
		}
		builder.append('}');
		return builder;
	}

}
