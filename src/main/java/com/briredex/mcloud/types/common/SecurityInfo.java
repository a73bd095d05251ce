/*
 * Holds three ordered lists of security counters, keys and values and converts them to and from
 * CBOR maps and JSON objects. CBOR uses the integer keys 1, 2 and 3 for the lists, while JSON uses
 * their names. Both readers fill the same list fields that the writers, equals, hashCode and
 * toString read. JSON members with other names are kept in an insertion-ordered map and written
 * back to JSON and toString, but the CBOR writer does not emit them. The constructors and
 * mergeFrom share the readers, and the readers append to the current lists.
 */
package com.briredex.mcloud.types.common;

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
import com.briredex.mcloud.types.basic.SecurityCounter;
import com.briredex.mcloud.types.basic.SecurityKey;
import com.briredex.mcloud.types.basic.SecurityValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * mCloud common security information
 * 
 * 
 */
// $comment Keep backward compatibility! Do not change indexes or remove fields!
public class SecurityInfo implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

	/**
	 * Each list starts empty so the readers can append to it at once. The list constructor and the
	 * setters can replace a list, including with null, which the writers and toString treat like
	 * an empty list.
	 */
	private List<SecurityCounter> counters = new ArrayList<>();
	private List<SecurityKey> keys = new ArrayList<>();
	private List<SecurityValue> values = new ArrayList<>();
	/**
	 * Holds JSON members with unknown names. LinkedHashMap keeps the order in which they arrived,
	 * so JSON output repeats them in that order. Only JSON input fills this map.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();	

	/**
	 * Keeps the caller's list references rather than copies, so later changes the caller makes to
	 * those lists show through this object.
	 */
	public SecurityInfo(List<SecurityCounter> counters, List<SecurityKey> keys, List<SecurityValue> values) {
		this.counters = counters;
		this.keys = keys;
		this.values = values;
	}

	public SecurityInfo() {}

	public SecurityInfo(CborObject cborObject) {
		fromCborObject(cborObject);
	}

	public SecurityInfo(JsonAny jsonInput) {
		fromJsonInput(jsonInput);
	}

	/**
	 * Reads each map entry by its integer key and appends every array element to the matching
	 * list, so a repeated key or a call through mergeFrom adds to the items already present. Any
	 * key outside 1 to 3 throws CborException, and the items read before that key stay in place.
	 */
	private void fromCborObject(CborObject cborObject) {
		for (Iterator<CborPair> iterator = cborObject.iterator(); iterator.hasNext();) {
			CborPair cp = iterator.next();
			final int index = cp.getKey().asInt();
			CborValue cv = cp.getValue();
			switch(index) {
				case 1:
					Iterator<CborValue> cborArrayItr = cv.asArray();
					while(cborArrayItr.hasNext()) {
						SecurityCounter item = SecurityCounter.from(cborArrayItr.next());
						counters.add(item);
					}
					break;			
				case 2:
					Iterator<CborValue> cborArrayItr2 = cv.asArray();
					while(cborArrayItr2.hasNext()) {
						SecurityKey item = SecurityKey.from(cborArrayItr2.next());
						keys.add(item);
					}
					break;			
				case 3:
					Iterator<CborValue> cborArrayItr3 = cv.asArray();
					while(cborArrayItr3.hasNext()) {
						SecurityValue item = SecurityValue.from(cborArrayItr3.next());
						values.add(item);
					}
					break;			
				default:
					throw new CborException("Unexpected member index: " + index);
			}
		}
	}

	/**
	 * Does the same walk as the CBOR reader but by member name, and an unknown name does not fail.
	 * For example, {"keys":[k1],"x":5} appends k1 to keys and stores 5 under "x", replacing any
	 * earlier "x".
	 */
	private void fromJsonInput(JsonAny jsonInput) {
		for (Iterator<JsonEntry> itr = jsonInput.readObject(); itr.hasNext(); ) {
			JsonEntry je = itr.next();
			String key = je.getKey();
			JsonAny value = je.getValue();
			switch(key) {
				case "counters":
					value.readArray().forEachRemaining(
						item -> counters.add(SecurityCounter.from(item))
					);
					break;			
				case "keys":
					value.readArray().forEachRemaining(
						item -> keys.add(SecurityKey.from(item))
					);
					break;			
				case "values":
					value.readArray().forEachRemaining(
						item -> values.add(SecurityValue.from(item))
					);
					break;			
				default:
					setAdditionalProperty(key, value.readAny());
					break;			
			}
		}
	}

	public static SecurityInfo from(CborValue cborValue) {
		return new SecurityInfo(cborValue.asObject());
	}

	/**
	 * A JSON null yields null rather than an empty object, so callers can tell an absent value
	 * from one with no lists.
	 */
	public static SecurityInfo from(JsonAny jsonInput) {
		if (jsonInput.isNull()) return null;
		else return new SecurityInfo(jsonInput);
	}

	/**
	 * The schema's per-property index values 1, 2 and 3 are the integer keys the CBOR reader and
	 * writer use, so they must change together.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://vendor.example/scheme/mcloud/common/SecurityInfo.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SecurityInfo\",\"description\":\"mCloud common security information\",\"$comment\":\"Keep backward compatibility! Do not change indexes or remove fields!\",\"type\":\"object\",\"properties\":{\"counters\":{\"type\":\"array\",\"description\":\"Security counters\",\"items\":{\"$ref\":\"../basic/SecurityCounter.json\"},\"index\":1,\"_javaField_\":\"counters\"},\"keys\":{\"type\":\"array\",\"description\":\"Security keys\",\"items\":{\"$ref\":\"../basic/SecurityKey.json\"},\"index\":2,\"_javaField_\":\"keys\"},\"values\":{\"type\":\"array\",\"description\":\"Security values\",\"items\":{\"$ref\":\"../basic/SecurityValue.json\"},\"index\":3,\"_javaField_\":\"values\"}}}";
	}

	/**
	 * Writes one map entry per non-empty list: the integer key, then an array of the list's
	 * non-null items closed by addBreak, and a final addBreak closes the map. A null or empty list
	 * is left out, so reading the output back gives an empty list, and additional properties are
	 * not written.
	 */
	@Override
	public CborOutput appendTo(CborOutput cborOutput) {
		cborOutput.addMap();
		if (counters != null && !counters.isEmpty()) {
			cborOutput.add(1L).addArray();
			for (SecurityCounter item : counters) {
				if (item != null) cborOutput.add(item);
			}
			cborOutput.addBreak();
		}
		if (keys != null && !keys.isEmpty()) {
			cborOutput.add(2L).addArray();
			for (SecurityKey item : keys) {
				if (item != null) cborOutput.add(item);
			}
			cborOutput.addBreak();
		}
		if (values != null && !values.isEmpty()) {
			cborOutput.add(3L).addArray();
			for (SecurityValue item : values) {
				if (item != null) cborOutput.add(item);
			}
			cborOutput.addBreak();
		}
		cborOutput.addBreak();
		return cborOutput;
	}

	/**
	 * Mirrors the CBOR writer with member names in place of integer keys, then appends the
	 * additional properties in their stored order.
	 */
	@Override
	public JsonOutput appendTo(JsonOutput jsonOutput) {
		jsonOutput.addObjectOpen();
		if (counters != null && !counters.isEmpty()) {
			jsonOutput.addArrayOpen("counters");
			for (SecurityCounter item : counters) {
				if (item != null) jsonOutput.add(item);
			}
			jsonOutput.addArrayClose();
		}
		if (keys != null && !keys.isEmpty()) {
			jsonOutput.addArrayOpen("keys");
			for (SecurityKey item : keys) {
				if (item != null) jsonOutput.add(item);
			}
			jsonOutput.addArrayClose();
		}
		if (values != null && !values.isEmpty()) {
			jsonOutput.addArrayOpen("values");
			for (SecurityValue item : values) {
				if (item != null) jsonOutput.add(item);
			}
			jsonOutput.addArrayClose();
		}
		if (!additionalProperties.isEmpty()) {
			for (Iterator<?> iterator = additionalProperties.keySet().iterator(); iterator.hasNext();) {
				String propertyName = (String) iterator.next();
				jsonOutput.add(propertyName, additionalProperties.get(propertyName));
			}
		}
		jsonOutput.addObjectClose();
		return jsonOutput;
	}

	/**
	 * Also compares the extra JSON members. List comparison goes element by element in order, so
	 * the same items in another order are not equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if ((other instanceof SecurityInfo) == false) {
			return false;
		}
		SecurityInfo rhs = ((SecurityInfo) other);
		boolean result = ((((this.additionalProperties == rhs.additionalProperties)
			|| ((this.additionalProperties != null)
			&& this.additionalProperties.equals(rhs.additionalProperties)))
			&& ((this.counters == rhs.counters) || ((this.counters != null) && this.counters.equals(rhs.counters))))
			&& ((this.keys == rhs.keys) || ((this.keys != null) && this.keys.equals(rhs.keys))))
			&& ((this.values == rhs.values) || ((this.values != null) && this.values.equals(rhs.values)));
		return result;
	}

	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty(String name) {
		return additionalProperties.get(name);
	}

	/**
	 * Security counters
	 * 
	 */

	public List<SecurityCounter> getCounters() {
		return counters;
	}

	/**
	 * Security keys
	 * 
	 */

	public List<SecurityKey> getKeys() {
		return keys;
	}

	/**
	 * Security values
	 * 
	 */

	public List<SecurityValue> getValues() {
		return values;
	}

	/**
	 * Combines the same four fields as equals, so equal objects hash alike, and a null field adds
	 * 0.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = ((result * 31) + ((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
		result = ((result * 31) + ((this.counters == null)? 0 :this.counters.hashCode()));
		result = ((result * 31) + ((this.keys == null)? 0 :this.keys.hashCode()));
		result = ((result * 31) + ((this.values == null)? 0 :this.values.hashCode()));
		return result;
	}

	/**
	 * Items in the input are appended to the current lists, not swapped in for them.
	 */
	@Override
	public void mergeFrom(CborObject cborObject) {
		fromCborObject(cborObject);
	}

	@Override
	public void mergeFrom(JsonAny jsonInput) {
		fromJsonInput(jsonInput);
	}

	public SecurityInfo setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	public SecurityInfo setCounters(List<SecurityCounter> counters) {
		this.counters = counters;
		return this;
	}

	public SecurityInfo setKeys(List<SecurityKey> keys) {
		this.keys = keys;
		return this;
	}

	public SecurityInfo setValues(List<SecurityValue> values) {
		this.values = values;
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		return toString(sb).toString();
	}

	/**
	 * Each present section ends with a comma, and setCharAt turns the last character into a space
	 * before the closing brace. With only counters set this gives { "counters": [c] }, and with
	 * nothing set the space after the opening brace is rewritten, giving { }. Unlike the writers,
	 * this prints null list items as null.
	 */
	@Override
	public StringBuilder toString(StringBuilder sb) {
		sb.append("{ ");
		if (counters != null && !counters.isEmpty()) {
			sb.append("\"counters\": [");
			for (Iterator<SecurityCounter> iterator = counters.iterator(); iterator.hasNext();) {
				SecurityCounter item = iterator.next();
				if (item != null) item.toString(sb); else sb.append("null");
				if (iterator.hasNext() == false) break;
				sb.append(", ");
			}
			sb.append("],");
		}
		if (keys != null && !keys.isEmpty()) {
			sb.append("\"keys\": [");
			for (Iterator<SecurityKey> iterator = keys.iterator(); iterator.hasNext();) {
				SecurityKey item = iterator.next();
				if (item != null) item.toString(sb); else sb.append("null");
				if (iterator.hasNext() == false) break;
				sb.append(", ");
			}
			sb.append("],");
		}
		if (values != null && !values.isEmpty()) {
			sb.append("\"values\": [");
			for (Iterator<SecurityValue> iterator = values.iterator(); iterator.hasNext();) {
				SecurityValue item = iterator.next();
				if (item != null) item.toString(sb); else sb.append("null");
				if (iterator.hasNext() == false) break;
				sb.append(", ");
			}
			sb.append("],");
		}
		// jo writes into the same builder, so the extra members land between the "_More" opening
		// and its closing text.
		if (!additionalProperties.isEmpty()) {
			JsonOutput jo = new JsonOutput(sb);
			sb.append("\"_More\": { ");
			for (Iterator<?> iterator = additionalProperties.keySet().iterator(); iterator.hasNext();) {
				String propertyName = (String) iterator.next();
				jo.add(propertyName, additionalProperties.get(propertyName));
			}
			sb.append(" },");
		}
		sb.setCharAt(sb.length()-1, ' ');
		sb.append('}');
		return sb;
	}

	/**
	 * Has no constraints: the schema marks no member required, and every list may be empty.
	 */
	@Override
	public void validate() throws ValidationException {
	}

}
