/*
 * Holds a person's name split into given, family and middle parts, and converts it to and from
 * CBOR and JSON. CBOR uses integer keys 1 to 3, and JSON uses the field names. The private readers
 * both overlay present members onto current state and are used by the constructors and by
 * mergeFrom. JSON input keeps unknown members in additionalProperties for JSON output and
 * toString, while CBOR input rejects unknown keys and CBOR output omits them. No part of the name
 * is required.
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

public class ClientName implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Given name, also known as the first name of a person
     */
    private String given;
    /**
     * Keeps unknown JSON members in arrival order. It is never written to CBOR.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Family name, also known as the person last name or surname
     */
    private String family;
    /**
     * Middle name, portion of a personal name that is written between the person's given name and surname
     */
    private String middle;

    /**
     * No args constructor
     * 
     */
    public ClientName() {
    }

    /**
     * Instantiates a new client name from CBOR object
     *
     * @param types the types
     */
	public ClientName(CborObject types) {
		fromCborObject(types);
	}

    /**
     * Instantiates a new client name from JSON object
     *
     * @param types the types
     */
	public ClientName(JsonAny types) {
		fromJsonInput(types);
	}
    
	/**
	 * Arguments are given, family, middle, which differs from the order of the schema's indexes 1,
	 * 3, 2. Any of them may be null.
	 */
	public ClientName(final String given, final String family, final String middle) {
	    this.given = given;
	    this.family = family;
	    this.middle = middle;
    }
	
	public static ClientName from(final CborValue v) {
	    // Has no null shortcut, unlike the JSON overload. The value must convert to a CBOR object.
	    return new ClientName(v.asObject());
	}


	public static ClientName from(final JsonAny v) {
	    // A JSON null maps to a null reference, not an empty name.
	    if (v.isNull()) return null;
	    return new ClientName(v);
	}
	
	private void fromCborObject(CborObject cbor) {

		// Keys must convert to int, and a repeated key keeps its last value.
		for (CborPair el1 : cbor) {
			int key = el1.getKey().asInt();
			CborValue val = el1.getValue();
				switch (key) {
					case 1: {
						given = val.asString();
						break;
					}
					case 2: {
						family = val.asString();
						break;
					}
					case 3: {
						middle = val.asString();
						break;
					}
					default: {
						// Keys outside 1 to 3 abort decoding. Fields assigned before the bad key
						// keep their new values.
						throw new CborException("Unexpected member index: "+key);
					}
				}
			}
		}
	
	private void fromJsonInput(JsonAny json) {

		Iterator<JsonEntry> iter1 = json.readObject();
		while (iter1.hasNext()) {
			JsonEntry el1 = iter1.next();
			String key = el1.getKey();
			JsonAny val = el1.getValue();
			switch (key) {
				case "given": {
					given = val.readString();
					break;
				}
				case "family": {
					family = val.readString();
					break;
				}
				case "middle": {
					middle = val.readString();
					break;
				}
				default: {
					// allow and store unexpected name-value pairs
					setAdditionalProperty(key, val.readAny());
				}
			}
		}
	}
	
    public static String getJsonSchema() {
        // Static JSON Schema. Its index values are the CBOR keys used when reading and writing, so
        // the two must stay in step.
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/basic/ClientName.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ClientName\",\"description\":\"Client name components\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"given\":{\"type\":\"string\",\"description\":\"Given name, also known as the first name of a person\",\"index\":1,\"_javaField_\":\"given\"},\"family\":{\"type\":\"string\",\"description\":\"Family name, also known as the person last name or surname\",\"index\":2,\"_javaField_\":\"family\"},\"middle\":{\"type\":\"string\",\"description\":\"Middle name, portion of a personal name that is written between the person's given name and surname\",\"index\":3,\"_javaField_\":\"middle\"}}}";
    }


	@Override
	public CborOutput appendTo(final CborOutput output) {
		// The map is closed by addBreak below. Null parts are simply not written.
		output.addMap();
			
			// Keys are fixed per field: given is 1, family is 2, middle is 3. Changing them breaks
			// reading data written earlier.
			if (given != null) output.add(1L).add(given);
			if (family != null) output.add(2L).add(family);
			if (middle != null) output.add(3L).add(middle);
			
		output.addBreak();
		return output;
	}

    @Override
    public JsonOutput appendTo(final JsonOutput output) {
        output.addObjectOpen();
        
        if (given != null) output.add("given", given);
        if (family != null) output.add("family", family);
        if (middle != null) output.add("middle", middle);
        // Unknown members are written after the known fields, so JSON round trips keep them.
        if (!additionalProperties.isEmpty()) {
            // output additional properties that class does not known about         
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
        if ((other instanceof ClientName) == false) {
            return false;
        }
        ClientName rhs = ((ClientName) other);
        // Compares all three parts and additionalProperties. Two names that differ only in unknown
        // JSON members are not equal.
        return ((given == rhs.given)||((given!= null)&&given.equals(rhs.given)))&&((middle == rhs.middle)||((middle!= null)&&middle.equals(rhs.middle)))&&((additionalProperties == rhs.additionalProperties)||((additionalProperties!= null)&&additionalProperties.equals(rhs.additionalProperties)))&&((family == rhs.family)||((family!= null)&&family.equals(rhs.family)));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map; edits through it change this object.
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(final String name) {
        return additionalProperties.get(name);
    }
    
    public String getFamily() {
        return family;
    }

    public String getGiven() {
        return given;
    }

    public String getMiddle() {
        return middle;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, with null counted as 0.
        int result = 1;
        result = ((result* 31)+((given == null)? 0 :given.hashCode()));
        result = ((result* 31)+((middle == null)? 0 :middle.hashCode()));
        result = ((result* 31)+((additionalProperties == null)? 0 :additionalProperties.hashCode()));
        result = ((result* 31)+((family == null)? 0 :family.hashCode()));
        return result;
    }
    
    @Override
    public void mergeFrom(final CborObject cbor) {
        // Overlays the CBOR members onto this instance, leaving absent parts as they were.
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(final JsonAny json) {
        fromJsonInput(json);
    }

    public ClientName setAdditionalProperty(final String name, final JsonAny value) {
        // Replacing an existing name keeps its first insertion position.
        additionalProperties.put(name, value);
        return this;
    }

    public ClientName setFamily(final String family) {
        this.family = family;
        return this;
    }

    public ClientName setGiven(final String given) {
        this.given = given;
        return this;
    }

    public ClientName setMiddle(final String middle) {
        this.middle = middle;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(final StringBuilder output) {
        // Builds a JSON-like text. Each member ends with a comma that the final setCharAt turns
        // into a space, so given "Ann" alone prints as { "given": "Ann" }.
        output.append("{ ");
    
        if (given != null) {
            output.append("\"given\": ");
            JsonOutput.addJsonString(output, given);
            output.append(',');
        }
    
        if (family != null) {
            output.append("\"family\": ");
            JsonOutput.addJsonString(output, family);
            output.append(',');
        }
    
        if (middle != null) {
            output.append("\"middle\": ");
            JsonOutput.addJsonString(output, middle);
            output.append(',');
        }
    
        if (!additionalProperties.isEmpty()) {
            // output additional properties that class does not known about
            final JsonOutput temp = new JsonOutput(output);
            // temp shares the builder, so its entries appear inside this _More object.
            output.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                temp.add(key, additionalProperties.get(key));
            }
            output.append(" },");
        }
    
        output.setCharAt(output.length() - 1, ' ');
        output.append('}');
        
        return output;
    }

	/**
	 * No constraints are checked, since every part of the name is optional.
	 */
	@Override
    public void validate() throws ValidationException {
    }



}
