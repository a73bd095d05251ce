package com.briredex.mcloud.types.common.hce;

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

/**
 * Application plugin state: a nested EligibilityReceipt at CBOR key 1 and the string other at key
 * 2. Unknown JSON properties are kept, but unknown CBOR keys throw.
 */
public class HceEnrollState implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	/**
	 * Insertion order is kept so extra JSON properties are written back in the order read.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	private EligibilityReceipt eligibilityReceipt;
	private String other;

	public HceEnrollState() {
		super();
	}

	public HceEnrollState(CborObject msg) {
		super();
		fromCborObject(msg);
	}

	public HceEnrollState(JsonAny json) {
		super();
		fromJsonInput(json);
	}

	public HceEnrollState(EligibilityReceipt eligibilityReceipt, String other) {
		this.eligibilityReceipt = eligibilityReceipt;
		this.other = other;
	}

	/**
	 * @param cbor
	 * @return instance with data from given CBOR object
	 */
	public static HceEnrollState from(CborValue cbor) {
		return new HceEnrollState(cbor.asObject());
	}

	/**
	 * @param json
	 * @return instance with data from given JSON object, null if JSON data is null
	 */
	public static HceEnrollState from(JsonAny json) {
		if (json.isNull()) {
			return null;
		}
		return new HceEnrollState(json);
	}

	private void fromCborObject(CborObject msg) {
		for (CborPair p : msg) {
			int memberIdx = p.getKey().asInt();
			CborValue value = p.getValue();
			switch (memberIdx) {
				case 1:
					// from builds a new receipt, so a merge replaces the whole receipt rather than
					// merging into the existing one.
					eligibilityReceipt = EligibilityReceipt.from(value);
					break;
				case 2:
					other = value.asString();
					break;
				default:
					// Members decoded before the unexpected key stay assigned.
					throw new CborException("Unexpected member index: " + memberIdx);
			}
		}
	}

	private void fromJsonInput(JsonAny json) {
		Iterator<JsonEntry> objectIterator = json.readObject();
		while (objectIterator.hasNext()) {
			JsonEntry entry = objectIterator.next();
			String prop = entry.getKey();
			JsonAny value = entry.getValue();
			switch (prop) {
				case "eligibilityReceipt":
					// EligibilityReceipt.from returns null for JSON null, so "eligibilityReceipt":
					// null clears the member. Unknown keys inside the receipt go to the receipt's
					// own additionalProperties, not to this object's.
					eligibilityReceipt = EligibilityReceipt.from(value);
					break;
				case "other":
					other = value.readString();
					break;
				default:
					setAdditionalProperty(prop, value.readAny());
			}
		}
	}

	public static String getJsonSchema() {
		// The eligibilityReceipt part repeats EligibilityReceipt.getJsonSchema, so the two must
		// change together. Indexes 1 and 2 are the CBOR keys.
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/common/hce/HceEnrollState.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"HceEnrollState\",\"description\":\"Application plugin state\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"eligibilityReceipt\":{\"type\":\"object\",\"description\":\"MDES eligibility receipt\",\"index\":1,\"properties\":{\"value\":{\"type\":\"string\",\"description\":\"The Eligibility Receipt value to be passed back to MDES in the Digitize call\",\"index\":1,\"_javaField_\":\"value\"},\"validForMinutes\":{\"type\":\"integer\",\"description\":\"How long this Eligibility Receipt is valid for, in minutes\",\"index\":2,\"_javaField_\":\"validForMinutes\"}},\"_javaField_\":\"eligibilityReceipt\"},\"other\":{\"type\":\"string\",\"description\":\"Plugin state\",\"index\":2,\"_javaField_\":\"other\"}}}";
	}

	/**
	 * Appends this instance to the CBOR output
	 * 
	 * @param output
	 * @return the output
	 */
	@Override
	public CborOutput appendTo(CborOutput output) {
		// The map is closed by a break, so absent members are simply omitted. Additional
		// properties are not written to CBOR and are lost on a CBOR round trip.
		output.addMap();
		if (eligibilityReceipt != null) {
			output.add(1L).add(eligibilityReceipt);
		}
		if (other != null) {
			output.add(2L).add(other);
		}
		output.addBreak();
		return output;
	}

	@Override
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		if (eligibilityReceipt != null) {
			output.add("eligibilityReceipt", eligibilityReceipt);
		}
		if (other != null) {
			output.add("other", other);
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
		if ((other instanceof HceEnrollState) == false) {
			return false;
		}
		HceEnrollState rhs = ((HceEnrollState) other);
		// The parameter named other shadows the field, so the field is reached only as this.other
		// and rhs.other.
		return ((((this.other == rhs.other) || ((this.other != null) && this.other.equals(rhs.other))) && ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties)))) && ((this.eligibilityReceipt == rhs.eligibilityReceipt) || ((this.eligibilityReceipt != null) && this.eligibilityReceipt.equals(rhs.eligibilityReceipt))));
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
	 * MDES eligibility receipt
	 * 
	 * @return the eligibilityReceipt
	 */
	public EligibilityReceipt getEligibilityReceipt() {
		return this.eligibilityReceipt;
	}

	/**
	 * Plugin state
	 * 
	 * @return the other
	 */
	public String getOther() {
		return this.other;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// Uses the same three members as equals, so equal instances hash alike.
		result = ((result* 31)+((this.other == null)? 0 : this.other.hashCode()));
		result = ((result* 31)+((this.additionalProperties == null)? 0 : this.additionalProperties.hashCode()));
		result = ((result* 31)+((this.eligibilityReceipt == null)? 0 : this.eligibilityReceipt.hashCode()));
		return result;
	}

	@Override
	public void mergeFrom(CborObject msg) {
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
	public HceEnrollState setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	/**
	 * MDES eligibility receipt
	 * 
	 * @return this object
	 * @param eligibilityReceipt
	 */
	public HceEnrollState setEligibilityReceipt(EligibilityReceipt eligibilityReceipt) {
		this.eligibilityReceipt = eligibilityReceipt;
		return this;
	}

	/**
	 * Plugin state
	 * 
	 * @return this object
	 * @param other
	 */
	public HceEnrollState setOther(String other) {
		this.other = other;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder output) {
		output.append("{ ");
		if (eligibilityReceipt != null) {
			output.append("\"eligibilityReceipt\": ");
			// The nested receipt writes its own braces into the same builder. The comma after it
			// may be the one replaced at the end.
			eligibilityReceipt.toString(output).append(',');
		}
		if (other != null) {
			output.append("\"other\": ");
			JsonOutput.addJsonString(output, other);
			output.append(',');
		}
		if (!additionalProperties.isEmpty()) {
			JsonOutput jofCtx = new JsonOutput(output);
			output.append("\"_More\": { ");
			for (String key : additionalProperties.keySet()) {
				jofCtx.add(key, additionalProperties.get(key));
			}
			output.append(" },");
		}
		// Replaces the last trailing comma, or the space after "{" when nothing was written. An
		// empty receipt alone gives { "eligibilityReceipt": { } }.
		output.setCharAt(output.length()-1, ' ');
		output.append('}');
		return output;
	}

	@Override
	public void validate()
			throws ValidationException {
	}

}
