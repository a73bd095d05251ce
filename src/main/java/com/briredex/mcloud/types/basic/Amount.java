/*
 * Holds an amount of money in minor units with its currency code and exponent, and converts it to
 * and from CBOR and JSON. All read paths (the constructors, `from` and `mergeFrom`) go through
 * `fromCborObject` or `fromJsonInput`. Those overwrite only the members present in the input. CBOR
 * uses integer keys 1 to 3 and rejects others. JSON uses member names and keeps unknown keys in
 * `additionalProperties`, which the JSON writer and `toString` emit but the CBOR writer does not.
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
 * Amount of money as used for financial services
 * 
 */
public class Amount implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Amount value in minor units
     * 
     */
	private Long value = 0L;

    /**
     * Currency code (symbolic) e.g. "USD", "RUB"
     * 
     */
	private String curr;

    /**
     * Currency exponent, e.g.: 2 for USD
     * 
     */
	private Short exp;

	/**
	 * Insertion order is kept, so extra JSON keys are written back in the order they were read;
	 * the CBOR path never fills or writes this map.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    /**
     * Leaves `value` at 0 and `curr`/`exp` null, so output from a fresh instance carries only the
     * value.
     */
    public Amount() {
    }

    /**
     * Constructor with all fields
     * 
     */
    public Amount(Long value, String curr, Short exp) {
        super();
        this.value = value;
        this.curr = curr;
        this.exp = exp;
    }

    /**
     * Starts from the field defaults, so an input without key 1 decodes with `value` 0.
     */
    public Amount(CborObject cbor) {
        fromCborObject(cbor);
    }

    /**
     * Unlike the JSON factory below, there is no null check here.
     */
    public static Amount from(CborValue cbor) {
        return new Amount(cbor.asObject());
    }

    public Amount(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * A JSON null gives a null result rather than an empty Amount, so callers must handle null.
     */
    public static Amount from(JsonAny json) {
        if (json.isNull())
            return null;
        return new Amount(json);
    }

    private void fromCborObject(CborObject cbor) {
        for(CborPair pair : cbor) {
            // The integer keys match the "index" entries of the schema: 1 is value, 2 is curr, 3
            // is exp.
            final int i = pair.getKey().asInt();
            final CborValue val = pair.getValue();
            switch(i)
            {
            case 1: // Amount::value
                value = val.asLong();
                break;
            case 2: // Amount::curr
                curr = val.asString();
                break;
            case 3: // Amount::exp
                // The cast narrows silently: an encoded 40000 becomes -25536.
                exp = (short)val.asInt();
                break;
            default:
                // Aborts the whole decode, but members read from earlier pairs stay set on this
                // object.
                throw new CborException("Unexpected member index: " + i);
            }
        }
    }

    private void fromJsonInput(JsonAny input) {
        for (Iterator<JsonEntry> iterator = input.readObject(); iterator.hasNext();) {
            final JsonEntry next = iterator.next();
            final String key = next.getKey();
            final JsonAny value = next.getValue();
            switch (key) {
            case "value":
                this.value = value.readLong();
                break;
            case "curr":
                this.curr = value.readString();
                break;
            case "exp":
                this.exp = (short)value.readInt();
                break;
            default:
				// Unknown keys are kept rather than rejected; a repeated key, known or unknown,
				// keeps the last value read.
				setAdditionalProperty(key, value.readAny());
            }
        }
    }

    /**
     * The "index" values in this schema are the CBOR keys used by `appendTo` and `fromCborObject`,
     * so the two must change together.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/basic/Amount.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"Amount\",\"description\":\"Amount of money as used for financial services\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"value\":{\"type\":\"integer\",\"format\":\"int64\",\"description\":\"Amount value in minor units\",\"index\":1,\"default\":0,\"_javaField_\":\"value\"},\"curr\":{\"type\":\"string\",\"description\":\"Currency code (symbolic) e.g. \\\"USD\\\", \\\"RUB\\\"\",\"index\":2,\"_javaField_\":\"curr\"},\"exp\":{\"type\":\"integer\",\"format\":\"short\",\"description\":\"Currency exponent, e.g.: 2 for USD\",\"index\":3,\"_javaField_\":\"exp\"}}}";
    }

	public Long getValue() {
	return value;
    }

	public Amount setValue(Long value) {
	this.value = value;
	return this;
    }

	public String getCurr() {
	return curr;
    }

	public Amount setCurr(String curr) {
	this.curr = curr;
	return this;
    }

	public Short getExp() {
	return exp;
    }

	public Amount setExp(Short exp) {
	this.exp = exp;
	return this;
    }

	/**
	 * Returns the live map, so changes through it affect output, `equals` and `hashCode`.
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
	return this.additionalProperties;
    }

	public JsonAny getAdditionalProperty(String name) {
		return this.additionalProperties.get(name);
    }

	public Amount setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
    }

	@Override
	public CborOutput appendTo(CborOutput output) {
		// Null members are left out, so a null `value` is sent without key 1 and a fresh decoder
		// reads it back as 0, not null.
		output.addMap();
		if (value!=null)
			output.add(1L).add(value.longValue());
		if (curr!=null)
			output.add(2L).add(curr);
		if (exp!=null)
			output.add(3L).add(exp.shortValue());
		output.addBreak();
		return output;
	}

	@Override
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		if (value!=null)
			output.add("value", value.longValue());
		if (curr!=null)
			output.add("curr", curr);
		if (exp!=null)
			output.add("exp", exp.shortValue());
		// Extra properties follow the known members, in insertion order.
		if (!additionalProperties.isEmpty())
			for (String key : additionalProperties.keySet())
				output.add(key, additionalProperties.get(key));
		output.addObjectClose();
		return output;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder output) {
		output.append("{ ");
		if (value != null) {
			output.append("\"value\": ");
			output.append(value.toString()).append(',');
		}
		if (curr != null) {
			output.append("\"curr\": ");
			JsonOutput.addJsonString(output, curr);
			output.append(',');
		}
		if (exp != null) {
			output.append("\"exp\": ");
			output.append(exp.toString()).append(',');
		}
		if (!additionalProperties.isEmpty()) {
			// Wraps the same builder, so the extra entries land directly in `output`.
			JsonOutput out = new JsonOutput(output);
			output.append("\"_More\": { ");
			for (String key : additionalProperties.keySet())
				out.add(key, additionalProperties.get(key));
			output.append(" },");
		}
		// Every field above ends with a comma, and this overwrites the last one with a space. With
		// value 5 the result is "{ "value": 5 }". With nothing set it overwrites the space after
		// "{" and gives "{ }".
		output.setCharAt(output.length() - 1, ' ');
		output.append('}');
		return output;
	}

	@Override
	public void validate() throws ValidationException {
	}

	/**
	 * Does not reset first: absent members keep their current values, and the extra-property map
	 * only grows or is overwritten key by key.
	 */
	@Override
	public void mergeFrom(JsonAny json) {
		fromJsonInput(json);
	}

	@Override
	public void mergeFrom(CborObject cbor) {
		fromCborObject(cbor);
	}

    @Override
    public int hashCode() {
        // Mixes the same four members that `equals` compares, with factor 31, so equal objects
        // hash alike.
        return (((((((((additionalProperties == null) ? 0 : additionalProperties.hashCode()) + 31) * 31)
        + ((curr == null) ? 0 : curr.hashCode())) * 31)
        + ((exp == null) ? 0 : exp.hashCode())) * 31)
        + ((value == null) ? 0 : value.hashCode()));
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof Amount) == false) {
            return false;
        }
        Amount rhs = ((Amount) other);
        // Includes `additionalProperties`, so two amounts with the same money fields but different
        // extra JSON keys are not equal.
        return (((((additionalProperties == rhs.additionalProperties)
        || ((additionalProperties != null) && additionalProperties.equals(rhs.additionalProperties)))
        && ((curr == rhs.curr) || ((curr != null) && curr.equals(rhs.curr))))
        && ((exp == rhs.exp) || ((exp != null) && exp.equals(rhs.exp))))
        && ((value == rhs.value) || ((value != null) && value.equals(rhs.value))));
    }
}
