/*
 * Holds the card data a card entry widget produced (number, expiry, verification code, optional
 * label and the encoding of those byte arrays) and converts it to and from CBOR and JSON. CBOR
 * uses integer member keys 1 to 5, and JSON uses member names. Both readers overwrite only the
 * members present in the input, so the constructors and mergeFrom share the same overlay
 * behaviour. Unknown JSON members are kept in additionalProperties and written back to JSON and
 * toString. The CBOR reader rejects unknown keys, and the CBOR writer leaves additionalProperties
 * out. validate requires only pan.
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
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CardInfoRaw implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Type of byte arrays provided by card entry widget
     */
    private com.briredex.mcloud.types.basic.CardInfoRaw.Type type = Type.fromValue("UTF8");
    /**
     * Insertion-ordered, so unknown JSON members are written back in the order they were first
     * read.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * The card byte arrays are stored and returned by reference, with no copy in the constructors,
     * setters or getters, so clearing or changing the caller's array also changes this object.
     */
    private byte[] pan;
    private byte[] exp;
    private byte[] cvc;
    /**
     * Card label (optional)
     * 
     */
    private String label;

    /**
     * No args constructor
     * 
     */
    public CardInfoRaw() {
    }
    
    /**
     * Instantiates a new card info raw from CBOR object
     *
     * @param types the types
     */
	public CardInfoRaw(CborObject types) {
		// Members missing from the CBOR map keep their field defaults, so type stays UTF_8 unless
		// key 1 is present.
		fromCborObject(types);
	}
    
    /**
     * Instantiates a new card info raw from JSON object
     *
     * @param types the types
     */
	public CardInfoRaw(JsonAny types) {
		fromJsonInput(types);
	}

    /**
     * Unlike the shorter constructors, this one can set type to null, and a null type is then
     * omitted from both encodings.
     */
    public CardInfoRaw(final Type type, final byte[] pan, final byte[] exp, final byte[] cvc, final String label) {
        this.type = type;
        this.pan = pan;
        this.exp = exp;
        this.cvc = cvc;
        this.label = label;
    }

	/**
	 * Instantiates a new card info raw with UTF-8 card number only
	 *
	 * @param pan the card number
	 */
	public CardInfoRaw(final byte[] pan) {
	    // type keeps its initializer value, UTF_8, so the number is treated as UTF-8 digits.
	    this.pan = pan;
	}
	
	/**
	 * Instantiates a new card info raw with UTF-8 card number and expiration date
	 *
	 * @param pan the pan
	 * @param exp the exp
	 */
	public CardInfoRaw(final byte[] pan, final byte[] exp) {
	    this.pan = pan;
	    this.exp = exp;
	}
	    
	/**
	 * Instantiates a new card info raw with UTF-8 card number, expiration date and CVC
	 *
	 * @param pan the pan
	 * @param exp the exp
	 * @param cvc the cvc
	 */
	public CardInfoRaw(final byte[] pan, final byte[] exp, final byte[] cvc) {
	    this.pan = pan;
	    this.exp = exp;
	    this.cvc = cvc;
	}
	
	public static CardInfoRaw from(final CborValue v) {
	    // Unlike the JSON overload, there is no null shortcut here, and the value must convert to
	    // a CBOR object.
	    return new CardInfoRaw(v.asObject());
	}

	public static CardInfoRaw from(final JsonAny v) {
	    // A JSON null yields a null reference rather than an empty instance.
	    if (v.isNull()) return null;
	    return new CardInfoRaw(v);
	}
	
	private void fromCborObject(CborObject cbor) {

		// Each pair's key must convert to an int. A repeated key overwrites the earlier value, so
		// the last occurrence wins.
		for (CborPair el1 : cbor) {
			int key = el1.getKey().asInt();
			CborValue val = el1.getValue();
				switch (key) {
					case 1: {
						// Key 1 carries the enum position, not its string, which is why
						// Type.from(CborValue) indexes values().
						type = Type.from(val);
						break;
					}
					case 2: {
						pan = val.asBytes();
						break;
					}
					case 3: {
						exp = val.asBytes();
						break;
					}
					case 4: {
						cvc = val.asBytes();
						break;
					}
					case 5: {
						label = val.asString();
						break;
					}
					default: {
						// CBOR input is strict: any key other than 1 to 5 aborts decoding,
						// possibly after earlier members were already assigned.
						throw new CborException("Unexpected member index: "+key);
					}
				}
			}
		}
	
	private void fromJsonInput(JsonAny json) {

		// Unlike the CBOR reader, unknown names never fail here; they go to additionalProperties.
		Iterator<JsonEntry> iter1 = json.readObject();
		while (iter1.hasNext()) {
			JsonEntry el1 = iter1.next();
			String key = el1.getKey();
			JsonAny val = el1.getValue();
			switch (key) {
				case "type": {
					// An unrecognised type string gives null through fromValue, which replaces the
					// UTF_8 default.
					type = Type.from(val);
					break;
				}
				case "pan": {
					// In JSON the byte arrays travel as base64 text and are decoded back to raw
					// bytes.
					pan = JsonSource.decode64(val.readString());
					break;
				}
				case "exp": {
					exp = JsonSource.decode64(val.readString());
					break;
				}
				case "cvc": {
					cvc = JsonSource.decode64(val.readString());
					break;
				}
				case "label": {
					label = val.readString();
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
        // A static JSON Schema whose index values match the CBOR keys used by fromCborObject and
        // appendTo(CborOutput). It lists pan as the only required property, which validate also
        // checks.
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/basic/CardInfoRaw.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"CardInfoRaw\",\"description\":\"Card information as entered by card entry widget, buffers shall be securely cleared after submit\",\"type\":\"object\",\"properties\":{\"type\":{\"type\":\"string\",\"description\":\"Type of byte arrays provided by card entry widget\",\"oneOf\":[{\"const\":\"UTF8\",\"index\":0,\"description\":\"Clear, UTF8 encoded numeric characters, may be right padded with zero bytes\"}],\"index\":1,\"default\":\"UTF8\",\"_javaField_\":\"type\"},\"pan\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Cardholder primary account number\",\"index\":2,\"sensitivity\":\"mask\",\"_javaField_\":\"pan\"},\"exp\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"PAN expiration date (YYMM)\",\"index\":3,\"_javaField_\":\"exp\"},\"cvc\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Card verification code (CVC2, CVV2, etc.)\",\"index\":4,\"sensitivity\":\"hide\",\"_javaField_\":\"cvc\"},\"label\":{\"type\":\"string\",\"description\":\"Card label (optional)\",\"index\":5,\"_javaField_\":\"label\"}},\"required\":[\"pan\"],\"cases\":{\"Pan & expiry\":[\"pan\",\"exp\"],\"With CVC\":[\"pan\",\"exp\",\"cvc\"]}}";
    }
    

	@Override
	public CborOutput appendTo(final CborOutput output) {
		// The map opened here is closed by the addBreak below, so members must be added between
		// the two calls.
		output.addMap();
			
			// Null fields are skipped. type is written as its ordinal, so UTF_8 is encoded as key
			// 1 followed by 0.
			if (type != null) output.add(1L).add(type.ordinal());
			if (pan != null) output.add(2L).add(pan);
			if (exp != null) output.add(3L).add(exp);
			if (cvc != null) output.add(4L).add(cvc);
			if (label != null) output.add(5L).add(label);
			
		output.addBreak();
		return output;
	}

    @Override
    public JsonOutput appendTo(final JsonOutput output) {
        output.addObjectOpen();
            
            // type is written through its JsonIoValue form, the string "UTF8", and not its ordinal
            // as in CBOR.
            if (type != null) output.add("type", type);
            if (pan != null) output.addBase64("pan", pan, true);
            if (exp != null) output.addBase64("exp", exp, true);
            if (cvc != null) output.addBase64("cvc", cvc, true);
            if (label != null) output.add("label", label);
            // Unknown members come after the known ones, so a JSON round trip keeps them.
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
        if ((other instanceof CardInfoRaw) == false) {
            return false;
        }
        CardInfoRaw rhs = ((CardInfoRaw) other);
        // Byte arrays are compared by content with Arrays.equals, so two instances holding equal
        // but separate arrays are equal. additionalProperties also takes part.
        return Arrays.equals(cvc, rhs.cvc)&&((label == rhs.label)||((label!= null)&&label.equals(rhs.label)))&&((additionalProperties == rhs.additionalProperties)||((additionalProperties!= null)&&additionalProperties.equals(rhs.additionalProperties)))&&((type == rhs.type)||((type!= null)&&type.equals(rhs.type)))&&Arrays.equals(pan, rhs.pan)&&Arrays.equals(exp, rhs.exp);
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, so changes through it affect this object and its JSON output.
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(final String name) {
        return additionalProperties.get(name);
    }
    
    public byte[] getCvc() {
        return cvc;
    }

    public byte[] getExp() {
        return exp;
    }

    public String getLabel() {
        return label;
    }

    public byte[] getPan() {
        return pan;
    }

    /**
     * Type of byte arrays provided by card entry widget
     * 
     */
    public com.briredex.mcloud.types.basic.CardInfoRaw.Type getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with Arrays.hashCode for arrays, so equal instances hash
        // alike.
        int result = 1;
        result = ((result* 31)+ Arrays.hashCode(cvc));
        result = ((result* 31)+((label == null)? 0 :label.hashCode()));
        result = ((result* 31)+((additionalProperties == null)? 0 :additionalProperties.hashCode()));
        result = ((result* 31)+((type == null)? 0 :type.hashCode()));
        result = ((result* 31)+ Arrays.hashCode(pan));
        result = ((result* 31)+ Arrays.hashCode(exp));
        return result;
    }
    
    @Override
    public void mergeFrom(final CborObject cbor) {
        // Overlays the input onto the current state. Fields absent from the input are left
        // unchanged.
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(final JsonAny json) {
        fromJsonInput(json);
    }

    public CardInfoRaw setAdditionalProperty(final String name, final JsonAny value) {
        // An existing name is replaced but keeps its original position in the insertion order.
        additionalProperties.put(name, value);
        return this;
    }

    public CardInfoRaw setCvc(final byte[] cvc) {
        this.cvc = cvc;
        return this;
    }

    public CardInfoRaw setExp(final byte[] exp) {
        this.exp = exp;
        return this;
    }

    public CardInfoRaw setLabel(final String label) {
        this.label = label;
        return this;
    }

    public CardInfoRaw setPan(final byte[] pan) {
        this.pan = pan;
        return this;
    }

    public CardInfoRaw setType(final com.briredex.mcloud.types.basic.CardInfoRaw.Type type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(final StringBuilder output) {
        output.append("{ ");
    
        if (type != null) {
            output.append("\"type\": ");
            type.toString(output).append(',');
        }
    
        if (pan != null) {
            output.append("\"pan\": \"");
            // pan and cvc go through JsonOutput.sensitive, while exp below is printed as plain
            // base64url.
            JsonOutput.sensitive(pan, output).append("\",");
        }
        if (exp != null) {
            output.append("\"exp\": \"");
            JsonOutput.base64url(output, exp).append("\",");
        }
    
        if (cvc != null) {
            output.append("\"cvc\": \"");
            JsonOutput.sensitive(cvc, output).append("\",");
        }
    
        if (label != null) {
            output.append("\"label\": ");
            JsonOutput.addJsonString(output, label);
            output.append(',');
        }
    
        if (!additionalProperties.isEmpty()) {
            // output additional properties that class does not known about
            final JsonOutput temp = new JsonOutput(output);
            output.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                temp.add(key, additionalProperties.get(key));
            }
            output.append(" },");
        }
    
        // Each member ends with a comma, which this replaces with a space. For example, with only
        // label "A" set, the text becomes { "label": "A" }. With no members set, the space from "{
        // " is overwritten by another space.
        output.setCharAt(output.length() - 1, ' ');
        output.append('}');
        
        return output;
    }

	@Override
    public void validate() throws ValidationException {
    	// Only pan is mandatory, matching the schema's required list. exp, cvc, label and type may
    	// be null.
    	if (pan == null)
    		throw new PropertyMissingException("pan");
    }


	/**
	 * Encoding of the card byte arrays. The single constant maps to the JSON string "UTF8" and to
	 * CBOR position 0.
	 */
	public enum Type implements JsonIoValue {
		
	    /**
	     * Clear, UTF8 encoded numeric characters, may be right padded with zero bytes
	     * 
	     */
	    UTF_8("UTF8");
	    private final String value;

		/**
		 * Lookup from the wire string to the constant. The static block below fills it after all
		 * constants exist.
		 */
		private final static Map<String, Type> CONSTANTS = new HashMap<>();

		Type(final String value) {
	        this.value = value;
	    }

		static {
	        for (Type c: values()) {
	            CONSTANTS.put(c.value, c);
	        }
	    }
		
		public static Type from(final CborValue v) {
			// The CBOR integer is used as an index into values(). Any value other than 0 throws
			// ArrayIndexOutOfBoundsException.
			return Type.values()[v.asInt()];
		}

		public static Type from(final JsonAny v) {
			return Type.fromValue(v.readString());
		}
		
		public static Type fromValue(final String value) {
	        // Returns null for a string that matches no constant, including a null argument,
	        // because HashMap.get accepts null.
	        return CONSTANTS.get(value);
	    }

		public static Type fromValue(final String value, final Type defaultValue) {
		    final Type v = CONSTANTS.get(value);
		    // Same lookup as above, but falls back to the given default when there is no match.
		    return (v == null)? defaultValue : v;
		}
		
		@Override
		public JsonOutput appendTo(final JsonOutput out) {
			// JSON output writes the wire string, which matches toString and value().
			return out.add(value);
		}
		
	    @Override
	    public String toString() {
	        return this.value;
	    }

	    @Override
	    public StringBuilder toString(final StringBuilder output) {
	        output.append('\"');
	        output.append(toString());
	        output.append('\"');
	        return output;
	    }

	    public String value() {
	        return this.value;
	    }
	    
	}
}
