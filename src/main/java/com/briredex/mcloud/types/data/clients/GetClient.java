/*
 * Holds a request for clients selected by a list of locator ids, and converts it to and from CBOR
 * and JSON. CBOR maps are read by integer member index and JSON objects by member name, and both
 * add the decoded locators to the same list. JSON members with other names are kept in an ordered
 * map and written back after the locators, while CBOR output carries only the locators. Equality,
 * hashing and the text form cover both the locator list and the additional properties.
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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.LocatorId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GetClient implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	/**
	 * Starts empty rather than null, and the decoders append to it, so merging twice adds up the
	 * entries. The list constructor or the setter can replace it with a caller's list, which may
	 * be null.
	 */
	private List<LocatorId>        locators             = new ArrayList<LocatorId>();
	/**
	 * LinkedHashMap keeps the order in which members were read or set, so JSON output repeats
	 * unknown members in that order. A later put with the same name overwrites the earlier value.
	 */
	private Map<String, JsonAny>   additionalProperties = new LinkedHashMap<String, JsonAny>();
	
	public GetClient() {
		super();
	}
	
	public GetClient(final CborObject cbor) {
		super();
		fromCborObject(cbor);
	}

	public GetClient(final JsonAny any) {
		super();
		fromJsonInput(any);
	}

	public GetClient(final List<LocatorId> locators) {
		super();
		this.locators = locators;
	}

	/**
	 * Unlike the JSON overload, a null marker is not turned into a null result, because the value
	 * is always read as an object.
	 */
	public static GetClient from(final CborValue value) {
		return new GetClient(value.asObject());
	}

	public static GetClient from(final JsonAny value) {
		// A JSON null gives null instead of an empty instance, so callers must handle that case.
		return value.isNull() ? null : new GetClient(value);
	}

	private void fromCborObject(final CborObject cbor) {
		for (final Iterator<CborPair> iterator = cbor.iterator(); iterator.hasNext();) {
			final CborPair pair = iterator.next();
			// Index 1 holds the locators. Any other index stops decoding with CborException, so
			// CBOR input cannot carry unknown members.
			final int index = pair.getKey().asInt();
			final CborValue value = pair.getValue();
			switch (index) {
				case 1: {
					for (final Iterator<CborValue> realIterator = value.asArray(); realIterator.hasNext();) {
						this.locators.add(LocatorId.from(realIterator.next()));
					}
					break;
				}
				default: {
					throw new CborException("Unexpected member index: " + index);
				}
			}
		}
	}
	
	private void fromJsonInput(final JsonAny any) {
		for (final Iterator<JsonEntry> iterator = any.readObject(); iterator.hasNext();) {
			final JsonEntry entry = iterator.next();
			final String name = entry.getKey();
			final JsonAny value = entry.getValue();
			switch (name) {
				case "locators": {
					for (final Iterator<JsonAny> realIterator = value.readArray(); realIterator.hasNext();) {
						this.locators.add(LocatorId.from(realIterator.next()));
					}
					break;
				}
				default: {
					// Unknown names are kept rather than rejected, so they survive a JSON round
					// trip.
					setAdditionalProperty(name, value.readAny());
				}
			}
		}
	}
	
	public static String getJsonSchema() {
		return "{" +
				"\"$id\":\"https://schema-host.example/scheme/mcloud/data/clients/GetClient.json\"," +
				"\"$schema\":\"http://json-schema.org/draft-07/schema#\"," +
				"\"title\":\"GetClient\"," +
				"\"description\":\"Get client by locators(s)\"," +
				"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," +
				"\"type\":\"object\"," +
				"\"properties\":{" +
				"\"locators\":{" +
				"\"type\":\"array\"," +
				"\"items\":{" +
				"\"$ref\":\"../../basic/LocatorId.json\"" +
				"}," +
				"\"description\":\"Client locator(s)\"," +
				"\"index\":1," +
				"\"_javaField_\":\"locators\"" +
				"}" +
				"}" +
				"}";
	}
	
	@Override
	public CborOutput appendTo(final CborOutput cbor) {
		cbor.addMap();
		// A null or empty list writes no member at all, so decoding the output gives an empty
		// list, not null. Null elements are skipped, so [a, null, b] is written as two entries.
		if ((this.locators != null) && !this.locators.isEmpty()) {
			cbor.add(1L).addArray();
			for (final LocatorId value: this.locators) {
				if (value != null) {
					cbor.add(value);
				}
			}
			cbor.addBreak();
		}
		// Closes the map that addMap opened; additional properties are never written to CBOR.
		cbor.addBreak();
		return cbor;
	}
	
	@Override
	public JsonOutput appendTo(final JsonOutput json) {
		json.addObjectOpen();
		if ((this.locators != null) && !this.locators.isEmpty()) {
			json.addArrayOpen("locators");
			for (final LocatorId value: this.locators) {
				if (value != null) {
					json.add(value);
				}
			}
			json.addArrayClose();
		}
		if (!this.additionalProperties.isEmpty()) {
			for (final String key: this.additionalProperties.keySet()) {
				json.add(key, this.additionalProperties.get(key));
			}
		}
		json.addObjectClose();
		return json;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof GetClient)) return false;
		final GetClient r = (GetClient) o;
		// Equal only when the locator lists match in order and the additional properties match; a
		// null field equals only null.
		return (((this.locators == r.locators) || ((this.locators!= null)&&this.locators.equals(r.locators)))&&((this.additionalProperties == r.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(r.additionalProperties))));
	}

/**
 * Additional properties are put in a convenient map
 */
	public Map<String, JsonAny> getAdditionalProperties() {
		// Returns the live map, so changes made through it alter this object's output, equality
		// and hash.
		return this.additionalProperties;
	}

/**
 * Unrecognized value (the one, which is not described in a schema)
 */
	public JsonAny getAdditionalProperty(final String name) {
		return this.additionalProperties.get(name);
	}
	
/**
 * Client locator(s)
 */
	public List<LocatorId> getLocators() {
		return this.locators;
	}
	
	@Override
	public int hashCode() {
		return ((31* 1 +((this.locators == null)? 0 :this.locators.hashCode()))* 31 +((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
	}

	@Override
	public void mergeFrom(final CborObject cbor) {
		fromCborObject(cbor);
	}

	@Override
	public void mergeFrom(final JsonAny json) {
		fromJsonInput(json);
	}

/**
 * Additional properties are put in a convenient map
 */
	public GetClient setAdditionalProperty(final String name, final JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}
	
/**
 * Client locator(s)
 */
	public GetClient setLocators(final List<LocatorId> locators) {
		this.locators = locators;
		return this;
	}
	
	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(final StringBuilder out) {
		out.append("{ ");
		// Unlike the serializers, this shows null elements as null.
		if ((this.locators != null) && !this.locators.isEmpty()) {
			out.append("\"locators\": [");
			for (final Iterator<LocatorId> j = this.locators.iterator(); j.hasNext();) {
				final LocatorId value = j.next();
				if (value == null) {
					out.append("null");
				} else {
					value.toString(out);
				}
				if (!j.hasNext()) break;
				out.append(", ");
			}
			out.append("],");
		}
		if (!this.additionalProperties.isEmpty()) {
			final JsonOutput json = new JsonOutput(out);
			// Extra members appear nested under _More rather than at top level, so this text
			// differs from the JSON output.
			out.append("\"_More\": { ");
			for (final String key: this.additionalProperties.keySet()) {
				json.add(key, this.additionalProperties.get(key));
			}
			out.append(" },");
		}
		// Each member ends with a comma, and this step turns the last comma into a space. With no
		// members it overwrites the space after the opening brace, which gives "{ }". One locator
		// L gives "{ "locators": [L] }".
		out.setCharAt((out.length() - 1), ' ');
		out.append('}');
		return out;
	}

	@Override
	public void validate() throws ValidationException {
	}
	
}
