package com.briredex.mcloud.types.common.cards;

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
import com.briredex.mcloud.types.basic.Dictionary;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Configuration message with one member, channelBrand, carried as CBOR map key 1 or as JSON
 * property "channelBrand". Unknown JSON properties are kept, but unknown CBOR keys are rejected.
 */
public class ClassicCardsConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	/**
	 * Insertion order is kept, so extra JSON properties are written back in the order they were
	 * read. The map is never replaced, so it is never null here.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	private Dictionary channelBrand;

	public ClassicCardsConfiguration() {
		super();
	}

	public ClassicCardsConfiguration(CborObject msg) {
		super();
		fromCborObject(msg);
	}

	public ClassicCardsConfiguration(JsonAny json) {
		super();
		fromJsonInput(json);
	}

	public ClassicCardsConfiguration(Dictionary channelBrand) {
		this.channelBrand = channelBrand;
	}

	/**
	 * @param cbor
	 * @return instance with data from given CBOR object
	 */
	public static ClassicCardsConfiguration from(CborValue cbor) {
		// Unlike the JSON overload, this always returns a new instance and never returns null.
		return new ClassicCardsConfiguration(cbor.asObject());
	}

	/**
	 * @param json
	 * @return instance with data from given JSON object, null if JSON data is null
	 */
	public static ClassicCardsConfiguration from(JsonAny json) {
		if (json.isNull()) {
			return null;
		}
		return new ClassicCardsConfiguration(json);
	}

	/**
	 * CBOR keys are the schema "index" values. Any key other than 1 throws, and members read
	 * before that key stay assigned.
	 */
	private void fromCborObject(CborObject msg) {
		for (CborPair p : msg) {
			int memberIdx = p.getKey().asInt();
			CborValue value = p.getValue();
			switch (memberIdx) {
				case 1:
					channelBrand = Dictionary.from(value);
					break;
				default:
					throw new CborException("Unexpected member index: " + memberIdx);
			}
		}
	}

	/**
	 * A repeated property overwrites the earlier value. Unknown properties go to
	 * additionalProperties instead of failing.
	 */
	private void fromJsonInput(JsonAny json) {
		Iterator<JsonEntry> objectIterator = json.readObject();
		while (objectIterator.hasNext()) {
			JsonEntry entry = objectIterator.next();
			String prop = entry.getKey();
			JsonAny value = entry.getValue();
			switch (prop) {
				case "channelBrand":
					channelBrand = Dictionary.from(value);
					break;
				default:
					setAdditionalProperty(prop, value.readAny());
			}
		}
	}

	/**
	 * The "index" here must match the integer key used in both CBOR methods.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/common/cards/ClassicCardsConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ClassicCardsConfiguration\",\"description\":\"Classic Cards system common configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"channelBrand\":{\"$ref\":\"../../basic/Dictionary.json\",\"description\":\"Classic cards channel to mCloud brand mapping\",\"index\":1,\"_javaField_\":\"channelBrand\"}}}";
	}

	/**
	 * Appends this instance to the CBOR output
	 * 
	 * @param output
	 * @return the output
	 */
	@Override
	public CborOutput appendTo(CborOutput output) {
		// The map is closed by a break instead of a length, so null members are simply left out.
		// Additional properties are never written to CBOR, so a CBOR round trip drops them.
		output.addMap();
		if (channelBrand != null) {
			output.add(1L).add(channelBrand);
		}
		output.addBreak();
		return output;
	}

	@Override
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		if (channelBrand != null) {
			output.add("channelBrand", channelBrand);
		}
		if (!additionalProperties.isEmpty()) {
			for (String key : additionalProperties.keySet()) {
				output.add(key, additionalProperties.get(key));
			}
		}
		output.addObjectClose();
		return output;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if ((other instanceof ClassicCardsConfiguration) == false) {
			return false;
		}
		ClassicCardsConfiguration rhs = ((ClassicCardsConfiguration) other);
		// Map.equals ignores order, so the same extra properties in a different order still
		// compare equal.
		return ((((this.channelBrand == rhs.channelBrand) || ((this.channelBrand != null) && this.channelBrand.equals(rhs.channelBrand))) && ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties)))));
	}

	/**
	 * If an object that can't otherwise be mapped using the other named attributes
	 * is encountered then it can be added as another property
	 * 
	 * @return the additional property
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	/**
	 * If an object that can't otherwise be mapped using the other named attributes
	 * is encountered then it can be added as another property
	 * 
	 * @param name
	 * @return the additional property with the given key
	 */
	public JsonAny getAdditionalProperty(String name) {
		return this.additionalProperties.get(name);
	}

	/**
	 * Classic cards channel to mCloud brand mapping
	 * 
	 * @return the channelBrand
	 */
	public Dictionary getChannelBrand() {
		return this.channelBrand;
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = ((result* 31)+((this.channelBrand == null)? 0 : this.channelBrand.hashCode()));
		result = ((result* 31)+((this.additionalProperties == null)? 0 : this.additionalProperties.hashCode()));
		return result;
	}

	@Override
	public void mergeFrom(CborObject msg) {
		// Only members present in the input are overwritten. Other members keep their values, and
		// extra properties accumulate.
		fromCborObject(msg);
	}

	@Override
	public void mergeFrom(JsonAny json) {
		fromJsonInput(json);
	}

	/**
	 * If an object that can't otherwise be mapped using the other named attributes
	 * is encountered then it can be added as another property
	 * 
	 * @param name
	 * @param value
	 * @return this object
	 */
	public ClassicCardsConfiguration setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	/**
	 * Classic cards channel to mCloud brand mapping
	 * 
	 * @return this object
	 * @param channelBrand
	 */
	public ClassicCardsConfiguration setChannelBrand(Dictionary channelBrand) {
		this.channelBrand = channelBrand;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder output) {
		output.append("{ ");
		if (channelBrand != null) {
			output.append("\"channelBrand\": ");
			channelBrand.toString(output).append(',');
		}
		if (!additionalProperties.isEmpty()) {
			JsonOutput jofCtx = new JsonOutput(output);
			output.append("\"_More\": { ");
			for (String key : additionalProperties.keySet()) {
				jofCtx.add(key, additionalProperties.get(key));
			}
			output.append(" },");
		}
		// Replaces the trailing comma of the last entry, or the space after "{" when nothing was
		// written. Empty gives "{ }"; with channelBrand X it gives { "channelBrand": X }.
		output.setCharAt(output.length()-1, ' ');
		output.append('}');
		return output;
	}

	@Override
	public void validate()
			throws ValidationException {
	}

}
