/*
 * Holds a security profile request, made of a format version and a set of key types to update, and
 * converts it to and from JSON. Input arrives through from, the JsonAny constructor or mergeFrom,
 * and each of these passes through fromJsonInput. Output goes through appendTo for JSON and
 * through toString for readable text. JSON members it does not recognise are kept in
 * additionalProperties and written back after the known fields. equals and hashCode both cover the
 * same three fields.
 */
package com.briredex.mcloud.types.data.enrollment;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.SecurityKeyType;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SecProfileRq implements JsonClassSchema, JsonIoMessage, HasValidate {

	/**
	 * Starts at 0, the schema's declared default, so a request read from JSON without a "version"
	 * member still reports 0.
	 */
	private Integer version = 0;
	/**
	 * The LinkedHashSet drops repeated key types and keeps first-seen order, which fixes the order
	 * of the JSON array and of toString output.
	 */
	private Set<SecurityKeyType> updateKeys = new LinkedHashSet<>();
	/**
	 * Holds members other than version and updateKeys in arrival order; a repeated name keeps only
	 * its last value.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

	public SecProfileRq() {
	}

	public SecProfileRq(JsonAny json) {
		fromJsonInput(json);
	}

	/**
	 * Both arguments are stored as given, so the caller's set stays shared with this request, and
	 * a null argument makes that member disappear from appendTo and toString.
	 */
	public SecProfileRq(Integer version, Set<SecurityKeyType> updateKeys) {
		this.version = version;
		this.updateKeys = updateKeys;
	}
	/**
	 * A JSON null yields a null reference rather than an empty request.
	 */
	public static SecProfileRq from(JsonAny json) {
		if (json.isNull()) {
			return null;
		}
		return new SecProfileRq(json);
	}
	/**
	 * version is overwritten, but key types are added to the existing set instead of replacing it,
	 * so a second read through mergeFrom accumulates keys.
	 */
	private void fromJsonInput(JsonAny json) {
		for(Iterator<JsonEntry> iterator = json.readObject(); iterator.hasNext(); ) {
			JsonEntry entry = iterator.next();
			String name = entry.getKey();
			JsonAny value = entry.getValue();

			switch (name) {
				case "version":
					this.version = value.readInt();
					break;
				case "updateKeys":
					for (Iterator<JsonAny> item = value.readArray(); item.hasNext(); ) {
						this.updateKeys.add(SecurityKeyType.from(item.next()));
					}
					break;
				default:
					setAdditionalProperty(name, value.readAny());
			}
		}	
	}

	public static String getJsonSchema() {
		return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/enrollment/SecProfileRq.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SecProfileRq\",\"description\":\"Common security profile request\",\"type\":\"object\",\"properties\":{\"version\":{\"type\":\"integer\",\"description\":\"Plugin data format version, this version = 0 (default)\",\"default\":0,\"_javaField_\":\"version\"},\"updateKeys\":{\"type\":\"array\",\"uniqueItems\":true,\"description\":\"Update keys by types\",\"items\":{\"$ref\":\"../../basic/SecurityKeyType.json\"},\"_javaField_\":\"updateKeys\"}}}";}

	public JsonOutput appendTo(JsonOutput out) {
		out.addObjectOpen();
		if (this.version != null) {
			out.add("version", this.version.intValue());
		}

		// An empty set is treated like a missing one and the member is omitted rather than written
		// as an empty array; null elements are skipped.
		if ((this.updateKeys != null) && (!this.updateKeys.isEmpty())) {
			out.addArrayOpen("updateKeys");
			for (SecurityKeyType item : this.updateKeys) {
				if (item != null) {
					out.add(item);
				}
			}
			out.addArrayClose();
		}
		// Extra members go last, after the known fields, in the map's insertion order.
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
		if ((other instanceof SecProfileRq) == false) {
			return false;
		}
		SecProfileRq qp = ((SecProfileRq) other);
		// Set.equals ignores element order, so two requests holding the same key types in
		// different order compare equal.
		return ((((this.additionalProperties == qp.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(qp.additionalProperties)))&&((this.version == qp.version)|| ((this.version!= null)&&this.version.equals(qp.version))))&&((this.updateKeys == qp.updateKeys)|| ((this.updateKeys!= null)&&this.updateKeys.equals(qp.updateKeys))));
	}
	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public JsonAny getAdditionalProperty(String name) {
		return this.additionalProperties.get(name);
	}

	/**
	 * Returns the live set, so changes made through it alter this request and its hash code.
	 */
	public Set<SecurityKeyType> getUpdateKeys() {
		return this.updateKeys;
	}

	public Integer getVersion() {
		return this.version;
	}

	@Override
	public int hashCode() {
		// With all three fields null the result is 31*(31*(31*1+0)+0)+0 = 29791.
		int prime = 31;
		int hash = 1;
		hash = ((prime*hash)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
		hash = ((prime*hash)+((this.version == null)? 0 :this.version.hashCode()));
		hash = ((prime*hash)+((this.updateKeys == null)? 0 :this.updateKeys.hashCode()));
		return hash;
	}
	@Override
	public void mergeFrom(JsonAny json) {
		fromJsonInput(json);
	}

	public SecProfileRq setAdditionalProperty(String name, JsonAny additionalProperties) {
		this.additionalProperties.put(name, additionalProperties);
		return this;
	}

	public SecProfileRq setUpdateKeys(Set<SecurityKeyType> updateKeys) {
		this.updateKeys = updateKeys;
		return this;
	}

	public SecProfileRq setVersion(Integer version) {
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
		if ((this.updateKeys != null) && (!this.updateKeys.isEmpty())) {
			s.append("\"updateKeys\": [");
			for (Iterator<SecurityKeyType> i = this.updateKeys.iterator(); i.hasNext(); ) {
				SecurityKeyType item = i.next();
				if (item != null) {
					item.toString(s);
				} else {
					// Unlike appendTo, which skips null elements, toString prints them as null.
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
			// The extra members are shown inside a "_More" object, so they stay apart from the
			// known fields.
			s.append("\"_More\": { ");
			for (String name : additionalProperties.keySet()) {
				out.add(name, additionalProperties.get(name));
			}
			s.append(" },");
		}
		s.setCharAt((s.length() - 1), ' ');
		s.append('}');
		return s;
	}
	public void validate() throws ValidationException {
	}

}
