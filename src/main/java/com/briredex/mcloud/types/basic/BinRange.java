/*
 * Carries four optional fields plus any unrecognised JSON members and converts them to and from
 * CBOR and JSON: an integer len and the strings min, max and product. CBOR uses the fixed member
 * indexes 1 to 4 that the schema lists, while JSON uses the field names, and a null field is left
 * out of both outputs. Unknown JSON members are kept in additionalProperties and written back to
 * JSON and toString. CBOR carries only the four fields and rejects any other index. The mergeFrom
 * methods reuse the readers, so only members present in the input overwrite fields.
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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BIN range
 */
public class BinRange implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	/**
	 * Each field is null until set, and null means absent: the writers skip it, and equals treats
	 * two nulls as equal.
	 */
	private Integer len;
	private String min;
	private String max;
	private String product;
	/**
	 * Holds JSON members with unrecognised names in arrival order; nothing read from CBOR lands
	 * here.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	
	public BinRange() {}
	
	public BinRange(final CborObject input) {
		fromCborObject(input);
	}
	
	public BinRange(final JsonAny input) {
		fromJsonInput(input);
	}

	/**
	 * Leaves additionalProperties empty.
	 */
	public BinRange(final Integer len, final String min, final String max, final String product) {
		this.len = len;
		this.min = min;
		this.max = max;
		this.product = product;
	}

	public static BinRange from(final CborValue value) {
		return new BinRange(value.asObject());
	}
	
	public static BinRange from(final JsonAny any) {
		// A JSON null yields null instead of an instance with all fields absent.
		if(any.isNull()) return null;
		return new BinRange(any);
	}
	
	@SuppressWarnings("nls")
	private void fromCborObject(final CborObject input) {
		for(CborPair pair : input) {
			final int index = pair.getKey().asInt();
			final CborValue value = pair.getValue();
			// Indexes must agree with appendTo(CborOutput). An unknown index throws CborException,
			// and any fields read before it are already set.
			switch (index) {
			case 1:
				len = value.asInt();
				break;
			case 2:
				min = value.asString();
				break;
			case 3:
				max = value.asString();
				break;
			case 4:
				product = value.asString();
				break;
			default:
				throw new CborException("Unexpected member index: " + index);
			}
		}
	}

	@SuppressWarnings("nls")
	private void fromJsonInput(final JsonAny input) {
		final Iterator<JsonEntry> it = input.readObject();
		while(it.hasNext()) {
			final JsonEntry entry = it.next();
			final String key = entry.getKey();
			final JsonAny value = entry.getValue();
			// Known names fill their field, and any other member goes to additionalProperties via
			// readAny. For example, an object with len 16 and x 1 sets len to 16 and stores x. A
			// repeated name keeps the last value.
			switch (key) {
			case "len":
				len = value.readInt();
				break;
			case "min":
				min = value.readString();
				break;
			case "max":
				max = value.readString();
				break;
			case "product":
				product = value.readString();
				break;
			default:
				setAdditionalProperty(key, value.readAny());
				break;
			}
		}
	}
	
	@SuppressWarnings("nls")
	public static String getJsonSchema() {
		// The index given for each property is the CBOR member key used by fromCborObject and
		// appendTo(CborOutput).
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/basic/BinRange.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"BinRange\",\"description\":\"BIN range\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"len\":{\"type\":\"integer\",\"description\":\"Account number length\",\"index\":1,\"_javaField_\":\"len\"},\"min\":{\"type\":\"string\",\"description\":\"Range start\",\"index\":2,\"_javaField_\":\"min\"},\"max\":{\"type\":\"string\",\"description\":\"Range end\",\"index\":3,\"_javaField_\":\"max\"},\"product\":{\"type\":\"string\",\"description\":\"Product code\",\"index\":4,\"_javaField_\":\"product\"}}}";
	}
	
	@SuppressWarnings("nls")
	@Override
	public CborOutput appendTo(final CborOutput output) {
		// Only non-null fields are written, each as its index and then its value, inside a map
		// closed by addBreak. additionalProperties are not written, so a CBOR round trip drops
		// them.
		output.addMap();
		if(null != len) {
			output.add(1L).add(len.intValue());
		}
		if(null != min) {
			output.add(2L).add(min);
		}
		if(null != max) {
			output.add(3L).add(max);
		}
		if(null != product) {
			output.add(4L).add(product);
		}
		output.addBreak();
		return output;
	}
	
	@SuppressWarnings("nls")
	@Override
	public JsonOutput appendTo(final JsonOutput output) {
		// Non-null fields are written by name, then each extra member with its stored JsonAny
		// value, so a JSON round trip keeps unknown members.
		output.addObjectOpen();
		if(null != len) {
			output.add("len", len.intValue());
		}
		if(null != min) {
			output.add("min", min);
		}
		if(null != max) {
			output.add("max", max);
		}
		if(null != product) {
			output.add("product", product);
		}
		if( ! additionalProperties.isEmpty()) {
			for(String key : additionalProperties.keySet()) {
				output.add(key, additionalProperties.get(key));
			}
		}
		output.addObjectClose();
		return output;
	}

	@SuppressWarnings("nls")
	@Override
	public boolean equals(final Object other) {
		// Compares product, min, additionalProperties, len and max in turn, each null-safely, and
		// the first difference makes the result false. hashCode combines the same fields in the
		// same order, which keeps the two consistent.
		boolean result = true;
		if(other == this) return true;
		if (!(other instanceof BinRange)) return false;
		final BinRange that = (BinRange) other;
		final Object thisproduct = this.product;
		final Object otherproduct = that.product;
		if (thisproduct == otherproduct || ((thisproduct != null) && thisproduct.equals(otherproduct))) {
			final Object thismin = this.min;
			final Object othermin = that.min;
			if (thismin == othermin || ((thismin != null) && thismin.equals(othermin))) {
				final Object thisadditionalProperties = this.additionalProperties;
				final Object otheradditionalProperties = that.additionalProperties;
				if (thisadditionalProperties == otheradditionalProperties || ((thisadditionalProperties != null) && thisadditionalProperties.equals(otheradditionalProperties))) {
					final Object thislen = this.len;
					final Object otherlen = that.len;
					if (thislen == otherlen || ((thislen != null) && thislen.equals(otherlen))) {
						final Object thismax = this.max;
						final Object othermax = that.max;
						if (thismax == othermax || ((thismax != null) && thismax.equals(othermax))) {
							result = true;
						} else {
							result = false;
						}
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns the live map rather than a copy, so changes made through it alter this object.
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}
	
	public JsonAny getAdditionalProperty(String key) {
		return additionalProperties.get(key);
	}
	
	public Integer getLen() {
		return len;
	}
	public String getMax() {
		return max;
	}
	public String getMin() {
		return min;
	}
	public String getProduct() {
		return product;
	}
	
	@SuppressWarnings("nls")
	@Override
	public int hashCode() {
		int result = 1;
		result = ((result * 31) + ((this.product == null) ? 0 : this.product.hashCode()));
		result = ((result * 31) + ((this.min == null) ? 0 : this.min.hashCode()));
		result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
		result = ((result * 31) + ((this.len == null) ? 0 : this.len.hashCode()));
		result = ((result * 31) + ((this.max == null) ? 0 : this.max.hashCode()));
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
	 * Stores or replaces one extra member and returns this for chaining.
	 */
	public BinRange setAdditionalProperty(String key, JsonAny value) {
		this.additionalProperties.put(key, value);
		return this;
	}
	
	/**
	 * Field setters assign without checks, and passing null makes the field absent so the writers
	 * omit it.
	 */
	public BinRange setLen(Integer value) {
		this.len = value;
		return this;
	}
	
	public BinRange setMax(String value) {
		this.max = value;
		return this;
	}
	
	public BinRange setMin(String value) {
		this.min = value;
		return this;
	}
	
	public BinRange setProduct(String value) {
		this.product = value;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@SuppressWarnings("nls")
	@Override
	public StringBuilder toString(final StringBuilder builder) {
		// Each present field is followed by a comma, and the last character is overwritten below.
		builder.append("{ ");
		if(null != len) {
			builder.append("\"len\": ");
			builder.append(len.toString());
			builder.append(',');
		}

		if(null != min) {
			builder.append("\"min\": ");
			JsonOutput.addJsonString(builder, min);
			builder.append(',');
		}

		if(null != max) {
			builder.append("\"max\": ");
			JsonOutput.addJsonString(builder, max);
			builder.append(',');
		}

		if(null != product) {
			builder.append("\"product\": ");
			JsonOutput.addJsonString(builder, product);
			builder.append(',');
		}

		// In text form, extra members are nested under a "_More" object, unlike JSON output, where
		// they sit beside the fields.
		if( ! additionalProperties.isEmpty()) {
			JsonOutput jOut = new JsonOutput(builder);
			builder.append("\"_More\": { ");
			for(String key : additionalProperties.keySet()) {
				jOut.add(key, additionalProperties.get(key));
			}
			builder.append(" },");
		}
		// Replaces the trailing comma with a space. With no fields set, the last character is the
		// space from "{ ", so the result is "{ }". With only len set to 16, "{ "len": 16," becomes
		// "{ "len": 16 }".
		builder.setCharAt(builder.length()-1, ' ');
		builder.append('}');
		return builder;
	}

	/**
	 * No field constraints are defined for this type, so nothing is checked.
	 */
	@Override
	public void validate() throws ValidationException {
	}
	
}
