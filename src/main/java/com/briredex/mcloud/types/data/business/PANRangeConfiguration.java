/*
 * Holds one PAN range entry and converts it between CBOR, JSON and a readable text form. The entry
 * has a min and max PAN string, an enrollment scheme id, an optional card art code and an optional
 * Ips brand. CBOR uses integer keys 1 to 5 for these fields in declaration order. JSON uses the
 * field names and keeps unknown members in additionalProperties instead of rejecting them. The
 * constructors, the from factories and mergeFrom all decode through fromCborObject or
 * fromJsonInput, and both encoders write only non-null fields.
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
import com.briredex.mcloud.types.basic.Ips;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PAN Range Configuration
 * 
 * Do not change/remove indexes or fields! Keep backward compatibility!
 * 
 */
public class PANRangeConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

	/**
	 * Holds unknown JSON members by name, in arrival order. They are echoed by the JSON appendTo
	 * and by toString and count in equals and hashCode, but the CBOR appendTo never writes them
	 * and CBOR input never fills them.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

	/**
	 * min PAN
	 * 
	 */
	private String min;

	/**
	 * max PAN
	 * 
	 */
	private String max;

	/**
	 * enrollment scheme id
	 * 
	 */
	private String enrollmentSchemeId;

	/**
	 * Optional:  card art code
	 * 
	 */
	private String cardArt;

	/**
	 * Range brand (optional)
	 * 
	 */
	private Ips brand;


	/**
	 * Leaves every field null and additionalProperties empty, so the encoders write an empty
	 * object.
	 */
	public PANRangeConfiguration() {
		
	}


	/**
	 * Any CBOR key outside 1 to 5 makes fromCborObject throw CborException.
	 */
	public PANRangeConfiguration(CborObject cbor) {
		fromCborObject(cbor);
	}


	public PANRangeConfiguration(JsonAny json) {
		fromJsonInput(json);
	}


	public PANRangeConfiguration(
			String min,
			String max,
			String enrollmentSchemeId,
			String cardArt,
			Ips brand) {
		this.min = min;
		this.max = max;
		this.enrollmentSchemeId = enrollmentSchemeId;
		this.cardArt = cardArt;
		this.brand = brand;
	}


	/**
	 * Unlike the JSON factory, this one has no null check.
	 */
	public static PANRangeConfiguration from(CborValue value) {
		return new PANRangeConfiguration(value.asObject());
	}


	/**
	 * A JSON null gives a null result rather than an empty instance.
	 */
	public static PANRangeConfiguration from(JsonAny json) {
		if (json.isNull()) return null;
		return new PANRangeConfiguration(json);
	}


	/**
	 * Assigns each pair by its integer key and leaves fields whose key is absent untouched, which
	 * lets mergeFrom overlay partial input; a repeated key is not rejected and the later pair
	 * wins.
	 */
	private void fromCborObject(CborObject object) {
		CborValue val;
		for (CborPair pair : object) {
			val = pair.getValue();
			switch ((int) pair.getKey().asInt()) {
			case 1:
				this.min = val.asString();
				break;
			case 2:
				this.max = val.asString();
				break;
			case 3:
				this.enrollmentSchemeId = val.asString();
				break;
			case 4:
				this.cardArt = val.asString();
				break;
			case 5:
				// Pairs with appendTo, which writes brand.ordinal() under key 5.
				this.brand = Ips.from(val);
				break;
			default: 
				throw new CborException("Unexpected member index: "+pair.getKey().asInt());
			}
		}
	}


	private void fromJsonInput(JsonAny object) {
		JsonAny val;
		String key;
		// Only members that appear overwrite fields, and a repeated name keeps its last value.
		Iterator<JsonEntry> iter = object.readObject();
		while (iter.hasNext()) {
			JsonEntry pair = iter.next();
			key = pair.getKey();
			val = pair.getValue();
			switch (key) {
			case "min":
				this.min = (String) val.readString();
				break;
			case "max":
				this.max = (String) val.readString();
				break;
			case "enrollmentSchemeId":
				this.enrollmentSchemeId = (String) val.readString();
				break;
			case "cardArt":
				this.cardArt = (String) val.readString();
				break;
			case "brand":
				this.brand = Ips.from(val);
				break;
			default: 
				// Unknown names are kept rather than rejected, unlike the CBOR path; an earlier
				// value under the same key is replaced.
				setAdditionalProperty(key, val.readAny());
			}
		}
	}


	/**
	 * Each property's index equals the CBOR key used by appendTo and fromCborObject.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/business/PANRangeConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"PANRangeConfiguration\",\"description\":\"PAN Range Configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"min\":{\"type\":\"string\",\"description\":\"min PAN\",\"index\":1,\"_javaField_\":\"min\"},\"max\":{\"type\":\"string\",\"description\":\"max PAN\",\"index\":2,\"_javaField_\":\"max\"},\"enrollmentSchemeId\":{\"type\":\"string\",\"description\":\"enrollment scheme id\",\"index\":3,\"_javaField_\":\"enrollmentSchemeId\"},\"cardArt\":{\"type\":\"string\",\"description\":\"Optional: card art code\",\"index\":4,\"_javaField_\":\"cardArt\"},\"brand\":{\"$ref\":\"../../basic/IPS.json\",\"description\":\"Range brand (optional)\",\"index\":5,\"_javaField_\":\"brand\"}}}";
	}



	@Override
	public CborOutput appendTo(CborOutput out) {
		// The map is opened without a size and closed by addBreak, so null fields can simply be
		// skipped. For example, with only min "4000" and max "4999" set, the map holds 1→"4000"
		// and 2→"4999".
		out.addMap();
		if (min != null) {
			out.add(1L).add(min);
		}
		if (max != null) {
			out.add(2L).add(max);
		}
		if (enrollmentSchemeId != null) {
			out.add(3L).add(enrollmentSchemeId);
		}
		if (cardArt != null) {
			out.add(4L).add(cardArt);
		}
		if (brand != null) {
			// The brand is encoded as its enum ordinal, so reordering or inserting Ips constants
			// changes what stored CBOR decodes to.
			out.add(5L).add(brand.ordinal());
		}
		out.addBreak();
		return out;
	}


	@Override
	public JsonOutput appendTo(JsonOutput out) {
		out.addObjectOpen();
		if (min != null) {
			out.add("min", min);
		}
		if (max != null) {
			out.add("max", max);
		}
		if (enrollmentSchemeId != null) {
			out.add("enrollmentSchemeId", enrollmentSchemeId);
		}
		if (cardArt != null) {
			out.add("cardArt", cardArt);
		}
		if (brand != null) {
			out.add("brand", brand);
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
		if (!(other instanceof PANRangeConfiguration)) {
			return false;
		}
		PANRangeConfiguration rhs = ((PANRangeConfiguration) other);
		// Compares all five fields and additionalProperties, treating two nulls as equal; hashCode
		// covers the same members.
		return ((((((((cardArt == rhs.cardArt)||((cardArt!= null)&&cardArt.equals(rhs.cardArt)))&&((min == rhs.min)||((min!= null)&&min.equals(rhs.min))))&&((max == rhs.max)||((max!= null)&&max.equals(rhs.max))))&&((enrollmentSchemeId == rhs.enrollmentSchemeId)||((enrollmentSchemeId!= null)&&enrollmentSchemeId.equals(rhs.enrollmentSchemeId))))&&((additionalProperties == rhs.additionalProperties)||((additionalProperties!= null)&&additionalProperties.equals(rhs.additionalProperties))))&&((brand == rhs.brand)||((brand!= null)&&brand.equals(rhs.brand)))));
	}


	/**
	 * returns additionalProperties
	 * 
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		// Returns the live map, so edits made through it change this object's JSON output and
		// equality.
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
	 * returns brand
	 * 
	 */
	public Ips getBrand() {
		return brand;
	}


	/**
	 * returns cardArt
	 * 
	 */
	public String getCardArt() {
		return cardArt;
	}


	/**
	 * returns enrollmentSchemeId
	 * 
	 */
	public String getEnrollmentSchemeId() {
		return enrollmentSchemeId;
	}


	/**
	 * returns max
	 * 
	 */
	public String getMax() {
		return max;
	}


	/**
	 * returns min
	 * 
	 */
	public String getMin() {
		return min;
	}


	@Override
	public int hashCode() {
		// Folds the hashes with multiplier 31, starting from cardArt's hash plus 31. For example,
		// with every field null and no extras each term is 0, giving 31 to the sixth power,
		// 887503681.
		return ((((((((((((cardArt == null)? 0 :cardArt.hashCode())+31)*31)+((min == null)? 0 :min.hashCode()))*31)+((max == null)? 0 :max.hashCode()))*31)+((enrollmentSchemeId == null)? 0 :enrollmentSchemeId.hashCode()))*31)+((additionalProperties == null)? 0 :additionalProperties.hashCode()))*31)+((brand == null)? 0 :brand.hashCode());
	}


	@Override
	public void mergeFrom(CborObject object) {
		// Overlays the CBOR pairs on the current values; fields absent from the input keep their
		// values.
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
	public PANRangeConfiguration setAdditionalProperty(String name, JsonAny value) {
		additionalProperties.put(name, value);
		return this;
	}


	/**
	 * sets brand
	 * 
	 */
	public PANRangeConfiguration setBrand(Ips brand) {
		this.brand = brand;
		return this;
	}


	/**
	 * sets cardArt
	 * 
	 */
	public PANRangeConfiguration setCardArt(String cardArt) {
		this.cardArt = cardArt;
		return this;
	}


	/**
	 * sets enrollmentSchemeId
	 * 
	 */
	public PANRangeConfiguration setEnrollmentSchemeId(String enrollmentSchemeId) {
		this.enrollmentSchemeId = enrollmentSchemeId;
		return this;
	}


	/**
	 * sets max
	 * 
	 */
	public PANRangeConfiguration setMax(String max) {
		this.max = max;
		return this;
	}


	/**
	 * sets min
	 * 
	 */
	public PANRangeConfiguration setMin(String min) {
		this.min = min;
		return this;
	}


	@Override
	public String toString() {
		StringBuilder out = toString(new StringBuilder());
		return out.toString();
	}


	@Override
	public StringBuilder toString(StringBuilder out) {
		// Each present field is written as "name": value followed by a comma, and the step before
		// the brace turns the last character into a space. For example, with only min "1" set, {
		// "min": "1", becomes { "min": "1" }, and with nothing set, "{ " becomes { }.
		out.append("{ ");
		if (min!=null) {
			out.append("\"");
			out.append("min");
			out.append("\": ");
			JsonOutput.addJsonString(out, min);
			out.append(',');
		}
		if (max!=null) {
			out.append("\"");
			out.append("max");
			out.append("\": ");
			JsonOutput.addJsonString(out, max);
			out.append(',');
		}
		if (enrollmentSchemeId!=null) {
			out.append("\"");
			out.append("enrollmentSchemeId");
			out.append("\": ");
			JsonOutput.addJsonString(out, enrollmentSchemeId);
			out.append(',');
		}
		if (cardArt!=null) {
			out.append("\"");
			out.append("cardArt");
			out.append("\": ");
			JsonOutput.addJsonString(out, cardArt);
			out.append(',');
		}
		if (brand!=null) {
			out.append("\"");
			out.append("brand");
			out.append("\": ");
			brand.toString(out);
			out.append(',');
		}
		if (!additionalProperties.isEmpty()) {
			// Extra members are nested under "_More" and written through a JsonOutput built on
			// this same builder, so they stay inside these braces.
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
	 * No constraint is checked, so any combination of null fields passes.
	 */
	@Override
	public void validate()
	throws ValidationException
	{
	}

}
