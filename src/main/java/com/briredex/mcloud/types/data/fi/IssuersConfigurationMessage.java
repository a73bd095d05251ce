/*
 * Holds a list of issuer configurations and converts it to and from CBOR and JSON. CBOR input is a
 * map keyed by integer index, where index 1 carries the array. JSON input is an object where
 * "issuers" carries the array, and any other name is kept as a raw value in additionalProperties.
 * Both parse routines add to the current list, so the constructors and mergeFrom share them. On
 * output, index 1 or "issuers" is written only for a non-empty list, and the extra properties go
 * to JSON and toString but never to CBOR.
 */
package com.briredex.mcloud.types.data.fi;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>Issuing financial institutions configuration</b>
 * <p>
 * Do not change/remove indexes or fields! Keep backward compatibility!
 */
@SuppressWarnings("unused")
public class IssuersConfigurationMessage implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

	/**
	 * Starts as an empty list so the parsers can add to it directly; both appendTo methods and
	 * toString treat null here like an empty list.
	 */
	private List<IssuersConfiguration> issuers = new ArrayList<IssuersConfiguration>();

	/**
	 * Insertion-ordered, so unknown JSON properties are written back in the order they were read;
	 * a repeated name keeps its first position but takes the last value.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

	public IssuersConfigurationMessage() {
	}

	public IssuersConfigurationMessage(CborObject obj) {
		fromCborObject(obj);
	}

	public IssuersConfigurationMessage(JsonAny json) {
		fromJsonInput(json);
	}

	/**
	 * Stores the given list itself, not a copy, so later changes the caller makes to that list
	 * show up in this message.
	 */
	public IssuersConfigurationMessage(List<IssuersConfiguration> issuers) {
		this.issuers = issuers;
	}

	public static IssuersConfigurationMessage from(CborValue value) {
		return new IssuersConfigurationMessage(value.asObject());
	}

	public static IssuersConfigurationMessage from(JsonAny json) {
		// A JSON null yields a null message instead of an empty one; the CBOR factory above has no
		// such branch.
		return json.isNull() ? null : new IssuersConfigurationMessage(json);
	}

	private void fromCborObject(CborObject obj) {
		// Keys are integer indexes; any index other than 1 throws CborException, so the CBOR path
		// rejects unknown members instead of keeping them as the JSON path does.
		for (CborPair pair : obj) {
			int index = pair.getKey().asInt();
			CborValue val = pair.getValue();
			switch (index) {
			default:
				throw new CborException("Unexpected member index: " + index);

			case 1:
				// Each decoded element is added after those already present, so a mergeFrom that
				// carries index 1 extends the list instead of replacing it.
				val.asArray().forEachRemaining(a_val -> issuers.add(IssuersConfiguration.from(a_val)));
			}
		}
	}

	private void fromJsonInput(JsonAny json) {
		Iterator<JsonEntry> it = json.readObject();
		while (it.hasNext()) {
			JsonEntry entry = it.next();
			String name = entry.getKey();
			JsonAny val = entry.getValue();
			switch (name) {
			case "issuers":
				val.readArray().forEachRemaining(new_val -> {
					issuers.add(IssuersConfiguration.from(new_val));
				});
				// Without this continue the case would fall through into default, and the
				// "issuers" value would also be stored as an additional property.
				continue;
			default:
				setAdditionalProperty(name, val.readAny());
			}
		}
	}

	/**
	 * @return JSON schema
	 */
	public static String getJsonSchema() {
		return JSON_SCHEMA;
	}



	/** 
	 * Issuing financial institutions known to mCloud
	 */
	public IssuersConfigurationMessage setIssuers(List<IssuersConfiguration> issuers) {
		this.issuers = issuers;
		return this;
	}

	/**
	 * Check current object fields and throw an exception, if there are problems
	 */
	@Override
	public void validate() throws ValidationException {
	}

	@Override
	public CborOutput appendTo(CborOutput output) {
		// The map is closed by the final addBreak. Key 1 must match the index read in
		// fromCborObject. Null elements are skipped, and an empty list writes no key, which reads
		// back as the default empty list.
		output.addMap();
		if (this.issuers != null && !this.issuers.isEmpty()) {
			output.add(1L).addArray();
			for (IssuersConfiguration v: this.issuers) {
				if (v != null) {output.add(v);
				}
			}
			output.addBreak();
		}
		output.addBreak();
		return output;
	}

	@Override
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		if (this.issuers != null && !this.issuers.isEmpty()) {
			output.addArrayOpen("issuers");
			for (IssuersConfiguration v: this.issuers) {
				if (v != null) {output.add(v);
				}
			}
			output.addArrayClose();
		}
		// Unknown properties follow the known field, in map order, so JSON read and written again
		// keeps them in place.
		if (!this.additionalProperties.isEmpty()) {
			for (String more: this.additionalProperties.keySet()) {
				output.add(more, this.additionalProperties.get(more));
			}
		}
		output.addObjectClose();
		return output;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof IssuersConfigurationMessage))
			return false;
		IssuersConfigurationMessage o = (IssuersConfigurationMessage)obj;
		// Both the list and the additional properties are compared by value, so two messages that
		// differ only in an unknown JSON property are not equal.
		return (this.issuers == o.issuers || (this.issuers != null && this.issuers.equals(o.issuers))) && (this.additionalProperties == o.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(o.additionalProperties)))
		;
	}

	/**
	 * Additional properties not present in the JSON schema for now. The value
	 * is raw JSON (deferred parsing)
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	/**
	 * Additional properties not present in the JSON schema for now. The value
	 * is raw JSON (deferred parsing)
	 */
	public JsonAny getAdditionalProperty(String name) {
		return this.additionalProperties.get(name);
	}

	/**
	 * Issuing financial institutions known to mCloud
	 */
	public List<IssuersConfiguration> getIssuers() {
		return this.issuers;
	}

	/**
	 * Calculate simple hash from all field values. Unset field value is a zero.
	 */
	@Override
	public int hashCode() {
		int total = 1;
		// Uses the same two fields as equals. Example: an empty list (hash 1) and an empty map
		// (hash 0) give 31*1+1 = 32, then 31*32+0 = 992.
		total = 31 * total + (this.issuers == null ? 0 : this.issuers.hashCode());
		total = 31 * total + (this.additionalProperties == null ? 0 : this.additionalProperties.hashCode());
		return total;
	}

	@Override
	public void mergeFrom(CborObject data) {
		fromCborObject(data);
	}

	@Override
	public void mergeFrom(JsonAny data) {
		fromJsonInput(data);
	}

	/**
	 * Additional properties not present in the JSON schema for now
	 * @param name Name of additional property
	 * @param value Raw value of additional property
	 */
	public IssuersConfigurationMessage setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	@Override
	public String toString() {
		return this.toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder str) {
		str.append("{ ");
		if (this.issuers != null && !this.issuers.isEmpty()) {
			str.append("\"issuers\": [");
			for(Iterator<IssuersConfiguration> it = this.issuers.iterator(); it.hasNext(); ) {
				IssuersConfiguration v = it.next();
				// A null element prints as null here, although both appendTo methods skip it.
				if (v != null) {v.toString(str); } else {str.append("null");}
				if (!it.hasNext()) {break;}
				str.append(", ");
			}
			str.append("],");
		}
		if (!this.additionalProperties.isEmpty()) {
			JsonOutput joutput = new JsonOutput(str);
			// Unknown properties are grouped under a "_More" key, a name that appears only in this
			// text form.
			str.append("\"_More\": { ");
			for (String more: this.additionalProperties.keySet()) {
				joutput.add(more, this.additionalProperties.get(more));
			}
			str.append(" },");
		}
		// Every field ends with a comma, and this replaces the last character with a space. For an
		// empty message that character is the space of "{ ", giving "{ }"; otherwise the trailing
		// comma goes, as in "{ "issuers": [...] }".
		str.setCharAt(str.length() - 1, ' ');
		str.append('}');
		return str;
	}

	/**
	 * Text returned by getJsonSchema; its "index":1 must stay equal to the CBOR key used by
	 * fromCborObject and appendTo.
	 */
	private static final String JSON_SCHEMA
	= "{\"$id\":\"https://vendor.example/scheme/mcloud/data/fi/IssuersConfiguration.json\"," +
		"\"$schema\":\"http://json-schema.org/draft-07/schema#\"," +
		"\"title\":\"IssuersConfiguration\"," +
		"\"description\":\"Issuing financial institutions configuration\"," +
		"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," +
		"\"type\":\"object\"," +
		"\"properties\":{" +
			"\"issuers\":{" +
				"\"type\":\"array\"," +
				"\"items\":{" +
					"\"$ref\":\"./IssuerConfiguration.json\"" +
				"}," +
				"\"description\":\"Issuing financial institutions known to mCloud\"," +
				"\"index\":1," +
				"\"_javaField_\":\"issuers\"" +
			"}" +
		"}" +
	"}"
	;
}
