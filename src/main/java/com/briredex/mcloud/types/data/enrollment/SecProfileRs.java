/*
 * Holds a security profile response, made of a format version and a list of encrypted keys, and
 * converts it to and from JSON. from, the JsonAny constructor and mergeFrom all read through
 * fromJsonInput. appendTo writes JSON, and toString writes readable text with unknown members
 * grouped under "_More". Members it does not recognise stay in additionalProperties and are
 * written after the known fields.
 */
package com.briredex.mcloud.types.data.enrollment;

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

public class SecProfileRs implements JsonClassSchema, JsonIoMessage, HasValidate {

	/**
	 * Starts at the schema's default of 0, so it stays 0 when the JSON has no "version" member.
	 */
	private Integer version = 0;
	/**
	 * A list keeps duplicates and arrival order, and both matter for equals and hashCode.
	 */
	private List<EncryptedKey> keys = new ArrayList<>();
	/**
	 * Holds members other than version and keys in arrival order; a repeated name keeps its last
	 * value.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

	public SecProfileRs() {
	}

	public SecProfileRs(JsonAny json) {
		fromJsonInput(json);
	}

	/**
	 * The list is stored as given, not copied, so the caller and this response share it.
	 */
	public SecProfileRs(Integer version, List<EncryptedKey> keys) {
		this.version = version;
		this.keys = keys;
	}
	/**
	 * Gives null for a JSON null instead of an empty response.
	 */
	public static SecProfileRs from(JsonAny json) {
		if (json.isNull()) {
			return null;
		}
		return new SecProfileRs(json);
	}
	/**
	 * version is replaced, while each EncryptedKey read is appended to the current list, so
	 * mergeFrom on the same JSON twice doubles the keys.
	 */
	private void fromJsonInput(JsonAny json) {
		for(Iterator<JsonEntry> iterator = json.readObject(); iterator.hasNext(); ) {
			JsonEntry entry = iterator.next();
			String name = entry.getKey();
			JsonAny value = entry.getValue();

			switch (name) {
				case "version":
				{
					this.version = value.readInt();
					break;
				}
				case "keys":
				{
					for (Iterator<JsonAny> item = value.readArray(); item.hasNext(); ) {
						this.keys.add(EncryptedKey.from(item.next()));
					}
					break;
				}
				default:
					setAdditionalProperty(name, value.readAny());
			}
		}	
	}

	public static String getJsonSchema() {
		return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/enrollment/SecProfileRs.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SecProfileRs\",\"description\":\"Common security profile response\",\"type\":\"object\",\"properties\":{\"version\":{\"type\":\"integer\",\"description\":\"Plugin data format version, this version = 0 (default)\",\"default\":0,\"_javaField_\":\"version\"},\"keys\":{\"type\":\"array\",\"items\":{\"$ref\":\"EncryptedKey.json\"},\"description\":\"Profile security keys\",\"_javaField_\":\"keys\"}}}";}

	public JsonOutput appendTo(JsonOutput out) {
		out.addObjectOpen();
		if (this.version != null) {
			out.add("version", this.version.intValue());
		}

		// A null or empty list leaves out the "keys" member entirely; null entries are skipped.
		if ((this.keys != null) && (!this.keys.isEmpty())) {
			out.addArrayOpen("keys");
			for (EncryptedKey item : this.keys) {
				if (item != null) {
					out.add(item);
				}
			}
			out.addArrayClose();
		}
		if (!(additionalProperties.isEmpty())) {
			for (String name : additionalProperties.keySet()) {
				out.add(name, additionalProperties.get(name));
			}
		}

		out.addObjectClose();
		return out;
	}
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if ((other instanceof SecProfileRs) == false) {
			return false;
		}
		SecProfileRs qp = ((SecProfileRs) other);
		// List.equals compares element by element in order, so the same keys in a different order
		// are not equal.
		return ((((this.additionalProperties == qp.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(qp.additionalProperties)))&&((this.version == qp.version)|| ((this.version!= null)&&this.version.equals(qp.version))))&&((this.keys == qp.keys)|| ((this.keys!= null)&&this.keys.equals(qp.keys))));
	}
	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public JsonAny getAdditionalProperty(String name) {
		return this.additionalProperties.get(name);
	}

	/**
	 * Returns the live list; edits through it change this response.
	 */
	public List<EncryptedKey> getKeys() {
		return this.keys;
	}

	public Integer getVersion() {
		return this.version;
	}

	@Override
	public int hashCode() {
		// Each field folds into the hash as 31*hash plus its own hash, with null counting as 0, in
		// the same field order equals uses.
		int prime = 31;
		int hash = 1;
		hash = ((prime*hash)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
		hash = ((prime*hash)+((this.version == null)? 0 :this.version.hashCode()));
		hash = ((prime*hash)+((this.keys == null)? 0 :this.keys.hashCode()));
		return hash;
	}
	@Override
	public void mergeFrom(JsonAny json) {
		fromJsonInput(json);
	}

	public SecProfileRs setAdditionalProperty(String name, JsonAny additionalProperties) {
		this.additionalProperties.put(name, additionalProperties);
		return this;
	}

	public SecProfileRs setKeys(List<EncryptedKey> keys) {
		this.keys = keys;
		return this;
	}

	public SecProfileRs setVersion(Integer version) {
		this.version = version;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder s) {
		s.append("{ ");
		if (this.version != null) {
			s.append("\"version\": ");
			s.append(this.version.toString());
			s.append(',');
		}
		if ((this.keys != null) && (!this.keys.isEmpty())) {
			s.append("\"keys\": [");
			for (Iterator<EncryptedKey> i = this.keys.iterator(); i.hasNext(); ) {
				EncryptedKey item = i.next();
				if (item != null) {
					item.toString(s);
				} else {
					// null entries are printed as "null" here, although appendTo drops them.
					s.append("null");
				}
				if (!i.hasNext()) {
					break;
				}
				s.append(", ");
			}
			s.append("],");
		}
		if (!(additionalProperties.isEmpty())) {
			JsonOutput out = new JsonOutput(s);
			s.append("\"_More\": { ");
			for (String name : additionalProperties.keySet()) {
				out.add(name, additionalProperties.get(name));
			}
			s.append(" },");
		}
		// This overwrites the trailing comma from the last part written, or the space after "{"
		// when no part was written.
		s.setCharAt((s.length() - 1), ' ');
		s.append('}');
		return s;
	}
	public void validate() throws ValidationException {
	}

}
