/*
 * Holds a single RegistrationType and converts it between CBOR, where it travels under integer key
 * 1, JSON, where it is the member "field", and a readable text form. The constructors, the from
 * factories and mergeFrom all decode through fromCborObject or fromJsonInput. Unknown JSON members
 * are kept in additionalProperties, while any CBOR key other than 1 is rejected.
 */
package com.briredex.mcloud.types.data.business;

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
import com.briredex.mcloud.types.basic.RegistrationType;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * user static requirements
 * 
 * Do not change/remove index or constants! Keep backward compatibility!
 * 
 */
public class StaticDataRequirement implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

	/**
	 * Holds unknown JSON members in arrival order. They are written back by the JSON appendTo and
	 * by toString and count in equals and hashCode, but are never written to CBOR.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

	/**
	 * Required Registration Type
	 * 
	 */
	private RegistrationType field;


	public StaticDataRequirement() {
		
	}


	public StaticDataRequirement(CborObject cbor) {
		fromCborObject(cbor);
	}


	public StaticDataRequirement(JsonAny json) {
		fromJsonInput(json);
	}


	public StaticDataRequirement(RegistrationType field) {
		this.field = field;
	}


	/**
	 * This factory has no null check, whereas the JSON factory turns a JSON null into a null
	 * result.
	 */
	public static StaticDataRequirement from(CborValue value) {
		return new StaticDataRequirement(value.asObject());
	}


	public static StaticDataRequirement from(JsonAny json) {
		if (json.isNull()) return null;
		return new StaticDataRequirement(json);
	}


	/**
	 * An absent key leaves field unchanged, so mergeFrom keeps the old value; a repeated key 1
	 * lets the last pair win, and any other key throws CborException.
	 */
	private void fromCborObject(CborObject object) {
		CborValue val;
		for (CborPair pair : object) {
			val = pair.getValue();
			switch ((int) pair.getKey().asInt()) {
			case 1:
				this.field = RegistrationType.from(val);
				break;
			default: 
				throw new CborException("Unexpected member index: "+pair.getKey().asInt());
			}
		}
	}


	private void fromJsonInput(JsonAny object) {
		JsonAny val;
		String key;
		Iterator<JsonEntry> iter = object.readObject();
		while (iter.hasNext()) {
			JsonEntry pair = iter.next();
			key = pair.getKey();
			val = pair.getValue();
			switch (key) {
			case "field":
				this.field = RegistrationType.from(val);
				break;
			default: 
				// Any name other than "field" is stored instead of rejected, replacing an earlier
				// value with the same name.
				setAdditionalProperty(key, val.readAny());
			}
		}
	}


	public static String getJsonSchema() {
		// Index 1 in the schema is the CBOR key used by appendTo and fromCborObject.
		return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/business/StaticDataRequirement.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"StaticDataRequirement\",\"description\":\"user static requirements\",\"$comment\":\"Do not change/remove index or constants! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"field\":{\"$ref\":\"../../basic/RegistrationType.json\",\"description\":\"Required Registration Type\",\"index\":1,\"_javaField_\":\"field\"}}}";
	}



	@Override
	public CborOutput appendTo(CborOutput out) {
		out.addMap();
		if (field != null) {
			// The field is written as its enum ordinal, so the order of RegistrationType constants
			// is part of the encoded form. With field null the output is an empty map.
			out.add(1L).add(field.ordinal());
		}
		out.addBreak();
		return out;
	}


	@Override
	public JsonOutput appendTo(JsonOutput out) {
		out.addObjectOpen();
		if (field != null) {
			out.add("field", field);
		}
		if (!additionalProperties.isEmpty()) {
			for (String key: additionalProperties.keySet()) out.add(key, additionalProperties.get(key));
		}
		out.addObjectClose();
		return out;
	}


	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof StaticDataRequirement)) {
			return false;
		}
		StaticDataRequirement rhs = ((StaticDataRequirement) other);
		// Compares field and additionalProperties with null-safe checks; these are the same
		// members hashCode uses.
		return (((field == rhs.field)||((field!= null)&&field.equals(rhs.field)))&&((additionalProperties == rhs.additionalProperties)||((additionalProperties!= null)&&additionalProperties.equals(rhs.additionalProperties))));
	}


	/**
	 * returns additionalProperties
	 * 
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		// Returns the live map, so edits made through it change this object's output and equality.
		return additionalProperties;
	}


	/**
	 * returns additional property by name
	 * @param name
	 */
	public JsonAny getAdditionalProperty(String name) {
		return additionalProperties.get(name);
	}


	/**
	 * returns field
	 * 
	 */
	public RegistrationType getField() {
		return field;
	}


	@Override
	public int hashCode() {
		// For example, with field null and no extra members the result is (0 + 31) * 31 + 0 = 961.
		return ((((field == null)? 0 :field.hashCode())+31)*31)+((additionalProperties == null)? 0 :additionalProperties.hashCode());
	}


	@Override
	public void mergeFrom(CborObject object) {
		fromCborObject(object);
	}


	@Override
	public void mergeFrom(JsonAny object) {
		fromJsonInput(object);
	}


	/**
	 * sets additionalProperty
	 * @param name, 
	 * @param value
	 */
	public StaticDataRequirement setAdditionalProperty(String name, JsonAny value) {
		additionalProperties.put(name, value);
		return this;
	}


	/**
	 * sets field
	 * 
	 */
	public StaticDataRequirement setField(RegistrationType field) {
		this.field = field;
		return this;
	}


	@Override
	public String toString() {
		StringBuilder out = toString(new StringBuilder());
		return out.toString();
	}


	@Override
	public StringBuilder toString(StringBuilder out) {
		// With field null and no extras the builder holds "{ ", whose trailing space is
		// overwritten with a space before the brace, giving { }. When field is set, the comma
		// after its value is the character replaced.
		out.append("{ ");
		if (field!=null) {
			out.append("\"");
			out.append("field");
			out.append("\": ");
			field.toString(out);
			out.append(',');
		}
		if (!additionalProperties.isEmpty()) {
			// Extras nest under "_More" and are written by a JsonOutput built on the same builder,
			// so they stay inside these braces.
			JsonOutput json = new JsonOutput(out);
			out.append("\"");
			out.append("_More");
			out.append("\": { ");
			for (String key: additionalProperties.keySet()) {
				json.add(key, additionalProperties.get(key));
			}
			out.append(" },");
		}
		// replace the trailing comma (or the space after the brace) before closing
		out.setCharAt((out.length()-1), ' ');
		out.append('}');
		return out;
	}


	/**
	 * No constraint is checked, so a null field passes.
	 */
	@Override
	public void validate()
	throws ValidationException
	{
	}

}
