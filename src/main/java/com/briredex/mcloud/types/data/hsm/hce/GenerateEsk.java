/*
 * Holds the inputs for generating an ESK: two security keys (dsk, idk), a counter (atc) and a byte
 * block (panData). It converts them to and from CBOR and JSON. CBOR uses integer keys 1 to 4 and
 * rejects any other key. JSON uses member names and keeps unknown members in additionalProperties,
 * which only the JSON writer and toString emit again. The constructors, from factories and
 * mergeFrom methods all go through the same two private decoders, and no field is mandatory.
 */
package com.briredex.mcloud.types.data.hsm.hce;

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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.SecurityKey;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Generate ESK for the app<br>
 * 
 * $comment: Do not change/remove indexes or fields! Keep backward compatibility!
 *
 */
public class GenerateEsk implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	
	/**
	 * Unknown JSON members, kept in arrival order by the LinkedHashMap. The map is created here
	 * and never reassigned, and a repeated name keeps only its last value.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	private SecurityKey dsk;
	private SecurityKey idk;
	private Integer atc;
	private byte[] panData;
	
	/** default constructor */
	public GenerateEsk() {
		/* no action */
	}
	
	/**
	 * Input CBOR message constructor
	 *
	 * @param cbor MUST be a CBOR object
	 */
	public GenerateEsk(CborObject cbor) {
		this.fromCborObject(cbor);
	}
	
	/**
	 * Input JSON message constructor
	 *
	 * @param json any input type (JSON_OBJECT, JSON_STRING, JSON_NUMBER,...)
	 */
	public GenerateEsk(JsonAny json) {
		this.fromJsonInput(json);
	}
			
	/**
	 * All fields constructor
	 * 
	 * @param dsk
	 * @param idk
	 * @param atc
	 * @param panData
	 */
	public GenerateEsk(SecurityKey dsk, SecurityKey idk, Integer atc, byte[] panData) {
		super();
		this.dsk = dsk;
		this.idk = idk;
		this.atc = atc;
		this.panData = panData;
	}

	/**
	 * Builds fields from CBOR message
	 * 
	 * @param cbor
	 * @return instance
	 */
	public static GenerateEsk from(CborValue cbor) {
		// There is no null-input branch here, unlike the JSON factory; the value goes straight to
		// asObject, so the caller must pass a CBOR map.
		return new GenerateEsk(cbor.asObject());
	}

	/**
	 * Builds fields from JSON message
	 * 
	 * @param json
	 * @return instance
	 */
	public static GenerateEsk from(JsonAny json) {
		// A JSON null yields null rather than an empty instance, so callers can tell an absent
		// message from one with no fields set.
		if (json.isNull()) {
			return null;
		} else {
			return new GenerateEsk(json);
		}
	}

	private void fromCborObject(CborObject cbor) {
		// Each pair is dispatched on its integer key, and a key seen twice keeps the later value.
		// Any key other than 1 to 4 aborts with CborException, and fields already read stay
		// assigned.
		for(CborPair cp : cbor) {
			int key = cp.getKey().asInt();
			CborValue value = cp.getValue();
			switch (key) {
				case 1: dsk = SecurityKey.from(value); break;
				case 2: idk = SecurityKey.from(value); break;
				case 3: atc = value.asInt(); break;
				case 4: panData = value.asBytes(); break;
				default: throw new CborException("Unexpected member index: " + key);
			}
		}
	}
	
	private void fromJsonInput(JsonAny json) {
		Iterator<JsonEntry> iterator = json.readObject();
		while(iterator.hasNext()) {
			JsonEntry member = iterator.next();
			String memberName = member.getKey();
			JsonAny value = member.getValue();
			// panData arrives as a base64 string and is decoded to bytes. Any unrecognised name is
			// stored in additionalProperties instead of failing, the opposite of the CBOR
			// decoder's policy.
			switch (memberName) {
				case "dsk":
					dsk = SecurityKey.from(value);
					break;
				case "idk":
					idk = SecurityKey.from(value);
					break;
				case "atc":
					atc = value.readInt();
					break;
				case "panData":
					panData = JsonSource.decode64(value.readString());
					break;
				default: setAdditionalProperty(memberName, value.readAny());
			}
		}
	}
	
	/**
	 * @return JSON schema
	 */
	public static String getJsonSchema() {
		// Each property's "index" must equal the CBOR key used by fromCborObject and
		// appendTo(CborOutput), and its name must equal the JSON member name; all three places
		// change together.
		return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/hce/GenerateEsk.json\"," +
				"\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GenerateEsk\",\"description\":\"Generate ESK for the app\"," +
				"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{" +
				"\"dsk\":{\"$ref\":\"../../../basic/SecurityKey.json\",\"description\":\"Data Security Key under LMK\",\"index\":1,\"_javaField_\":\"dsk\"}," +
				"\"idk\":{\"$ref\":\"../../../basic/SecurityKey.json\",\"description\":\"Issuer derivation Key under LMK\",\"index\":2,\"_javaField_\":\"idk\"}," +
				"\"atc\":{\"type\":\"integer\",\"description\":\"Application Transaction counter\",\"index\":3,\"_javaField_\":\"atc\"}," +
				"\"panData\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"PAN data block\",\"index\":4,\"_javaField_\":\"panData\"}}}";
	}

	@Override
	public CborOutput appendTo(CborOutput cbor) {
		// Opens a map that addBreak closes, and null fields are skipped, keeping keys in ascending
		// order. With only atc=7 set, just key 3 with value 7 is written. additionalProperties
		// never reach CBOR output.
		cbor.addMap();
		if(dsk != null) {
			cbor.add(1l).add(dsk);
		}
		if(idk != null) {
			cbor.add(2l).add(idk);
		}
		if(atc != null) {
			cbor.add(3l).add(atc.intValue());
		}
		if(panData != null) {
			cbor.add(4l).add(panData);
		}
		cbor.addBreak();
		return cbor;
	}

	@Override
	public JsonOutput appendTo(JsonOutput json) {
		// Known fields come first in a fixed order, then every additional property in insertion
		// order, so unknown members read from JSON are written back.
		json.addObjectOpen();
		if(dsk != null) {
			json.add("dsk", dsk);
		}
		if(idk != null) {
			json.add("idk", idk);
		}
		if(atc != null) {
			json.add("atc", atc.intValue());
		}
		if(panData != null) {
			json.addBase64("panData", panData, true);
		}
		if(!additionalProperties.isEmpty()) {
		    for(String key : additionalProperties.keySet()) {
		        json.add(key, additionalProperties.get(key));
		    }
		}
		json.addObjectClose();
		return json;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		}
		if(!(obj instanceof GenerateEsk)) {
			return false;
		}
		// Compares all five fields, with panData compared by content through Arrays.equals. An
		// empty if-branch means that field matched and the next one is checked.
		GenerateEsk that = (GenerateEsk) obj;
		if(this.idk == that.idk || (this.idk != null && this.idk.equals(that.idk))) {
		} else {
			return false;
		}
		if(this.atc == that.atc || (this.atc != null && this.atc.equals(that.atc))) {
		} else {
			return false;
		}
		if(Arrays.equals(this.panData, that.panData)) {
		} else {
			return false;
		}
		if(this.additionalProperties == that.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(that.additionalProperties))) {
		} else {
			return false;
		}
		if(this.dsk == that.dsk || (this.dsk != null && this.dsk.equals(that.dsk))) {
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the live map, not a copy, so changes made through it alter equals, hashCode and JSON
	 * output.
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }
    
    public Integer getAtc() {
        return atc;
    }
    
    public SecurityKey getDsk() {
        return dsk;
    }
    
    public SecurityKey getIdk() {
        return idk;
    }
    
    public byte[] getPanData() {
        return panData;
    }
    
	@Override
	public int hashCode() {
		// Folds the same five fields as equals with multiplier 31, in int arithmetic that may
		// overflow silently. With every field null and the map empty: 31, 961, 29791, 923521, then
		// 28629151.
		int hash = 0;
		hash += ((idk == null) ? 0 : idk.hashCode());
		hash += 31;
		hash *= 31;
		hash += ((atc == null) ? 0 : atc.hashCode());
		hash *= 31;
		hash += Arrays.hashCode(panData);
		hash *= 31;
		hash += ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
		hash *= 31;
		hash += ((dsk == null) ? 0 : dsk.hashCode());
		return hash;
	}
	
	@Override
	public void mergeFrom(CborObject cbor) {
		// Merging reuses the decoder: fields present in the input overwrite current values, absent
		// ones are kept, and unknown JSON members are added to the existing map.
		this.fromCborObject(cbor);
	}
	
	@Override
	public void mergeFrom(JsonAny json) {
		this.fromJsonInput(json);
	}
	
	/**
	 * Adds item to the 'additionalProperties' Map
	 *
     * @param key
     * @param property
     * @return the same instance of 'GenerateEsk'
     */
    public GenerateEsk setAdditionalProperty(String key, JsonAny property) {
        additionalProperties.put(key, property);
        return this;
    }
    
    /**
     * Sets Application Transaction counter
     *
     * @param value
     * @return the same instance of 'GenerateEsk'
    */
    public GenerateEsk setAtc(Integer value) {
    	this.atc = value;
    	return this;
    }
    
    /**
     * Sets Data Security Key under LMK
     *
     * @param value
     * @return the same instance of 'GenerateEsk'
    */
    public GenerateEsk setDsk(SecurityKey value) {
    	this.dsk = value;
    	return this;
    }
    
    /**
     * Sets Issuer derivation Key under LMK
     *
     * @param value
     * @return the same instance of 'GenerateEsk'
    */
    public GenerateEsk setIdk(SecurityKey value) {
    	this.idk = value;
    	return this;
    }
    
    /**
     * Sets PAN data block
     *
     * @param value
     * @return the same instance of 'GenerateEsk'
    */
    public GenerateEsk setPanData(byte[] value) {
    	// Stores the caller's array reference, so later writes into that array show through
    	// getPanData and output.
    	this.panData = value;
    	return this;
    }

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder sb) {
		// Every set field is followed by a comma; at the end the last character is overwritten by
		// a space and '}' is appended. With only atc=5, '{ "atc": 5,' becomes '{ "atc": 5 }'; with
		// nothing set, '{ ' becomes '{ }'.
		sb.append("{ ");
		if(dsk != null) {
			sb.append("\"dsk\": ");
			dsk.toString(sb).append(',');
		}
		if(idk != null) {
			sb.append("\"idk\": ");
			idk.toString(sb).append(',');
		}
		if(atc != null) {
			sb.append("\"atc\": ");
			sb.append(atc.toString());
			sb.append(',');
		}
		if(panData != null) {
			sb.append("\"panData\": \"");
			 JsonOutput.base64url(sb, panData).append("\",");
		}
		if(!additionalProperties.isEmpty()) {
			// Extra members are written through a JsonOutput over the same builder, grouped under
			// "_More".
			JsonOutput output = new JsonOutput(sb);
			sb.append("\"_More\": { ");
			for(String key : additionalProperties.keySet()) {
		        output.add(key, additionalProperties.get(key));
		    }
			sb.append(" },");
		}
		sb.setCharAt(sb.length() - 1, ' ');
		sb.append('}');
		return sb;
	}
	
	/**
	 * Accepts every state, matching the schema, which has no "required" list.
	 */
	@Override
	public void validate() throws ValidationException {
		/* no action */
	}
	
}
