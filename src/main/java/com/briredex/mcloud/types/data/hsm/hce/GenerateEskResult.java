/*
 * Holds the outcome of ESK generation: a mandatory Result and an optional esk key. It converts
 * that outcome to and from CBOR (keys 1 and 2) and JSON (members "result" and "esk"). Decoding and
 * merging share two private decoders: CBOR rejects unknown keys, while JSON stores unknown members
 * in additionalProperties, which only JSON output and toString write back. As an IResult it
 * exposes getResult and setResult. The required result is enforced only by validate, not by the
 * constructors, decoders or writers.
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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.basic.SecurityKey;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of ESK generation<br>
 * 
 * javaInterfaces: IResult<br>
 * 
 * $comment: Do not change/remove indexes or fields! Keep backward compatibility!
 *
 */
public class GenerateEskResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult
	{
	
	/**
	 * Unknown JSON members in arrival order; the map is never reassigned, and a repeated name
	 * keeps its last value.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	private Result result;
	private SecurityKey esk;
	
	/** default constructor */
	public GenerateEskResult() {
		/* no action */
	}
	
	/**
	 * Input CBOR message constructor
	 *
	 * @param cbor MUST be a CBOR object
	 */
	public GenerateEskResult(CborObject cbor) {
		this.fromCborObject(cbor);
	}
	
	/**
	 * Input JSON message constructor
	 *
	 * @param json any input type (JSON_OBJECT, JSON_STRING, JSON_NUMBER,...)
	 */
	public GenerateEskResult(JsonAny json) {
		this.fromJsonInput(json);
	}
			
	/**
	 * Mandatory fields constructor
	 * 
	 * @param result
	 */
	public GenerateEskResult(Result result) {
		// Sets only the mandatory field, so validate's missing-property check passes, while esk
		// stays null and is left out of all output.
		super();
		this.result = result;
	}

	/**
	 * All fields constructor
	 * 
	 * @param result
	 * @param esk
	 */
	public GenerateEskResult(Result result, SecurityKey esk) {
		super();
		this.result = result;
		this.esk = esk;
	}

	/**
	 * Builds fields from CBOR message
	 * 
	 * @param cbor
	 * @return instance
	 */
	public static GenerateEskResult from(CborValue cbor) {
		return new GenerateEskResult(cbor.asObject());
	}

	/**
	 * Builds fields from JSON message
	 * 
	 * @param json
	 * @return instance
	 */
	public static GenerateEskResult from(JsonAny json) {
		// A JSON null yields null instead of an empty instance.
		if (json.isNull()) {
			return null;
		} else {
			return new GenerateEskResult(json);
		}
	}

	private void fromCborObject(CborObject cbor) {
		// Key 1 decodes a Result and key 2 a SecurityKey. Any other key throws CborException after
		// earlier pairs are already assigned. A missing key 1 is not detected here; validate
		// reports it.
		for(CborPair cp : cbor) {
			int key = cp.getKey().asInt();
			CborValue value = cp.getValue();
			switch (key) {
				case 1: result = Result.from(value); break;
				case 2: esk = SecurityKey.from(value); break;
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
			// Unrecognised names go to additionalProperties rather than failing.
			switch (memberName) {
				case "result":
					result = Result.from(value);
					break;
				case "esk":
					esk = SecurityKey.from(value);
					break;
				default: setAdditionalProperty(memberName, value.readAny());
			}
		}
	}
	
	/**
	 * @return JSON schema
	 */
	public static String getJsonSchema() {
		// The "required" list names only "result", the same property validate checks. Its indexes
		// must stay equal to the CBOR keys used by the decoder and writer.
		return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/hce/GenerateEskResult.json\"," +
				"\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GenerateEskResult\",\"description\":\"Result of ESK generation\"," +
				"\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"]," +
				"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{" +
				"\"result\":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"}," +
				"\"esk\":{\"$ref\":\"../../../basic/SecurityKey.json\",\"description\":\"Encrypted session key\",\"index\":2,\"_javaField_\":\"esk\"}}," +
				"\"required\":[\"result\"]}";
	}

	@Override
	public CborOutput appendTo(CborOutput cbor) {
		// Null fields are skipped, so an instance without result writes a map lacking key 1
		// instead of failing. Extra JSON members are never written to CBOR.
		cbor.addMap();
		if(result != null) {
			cbor.add(1l).add(result);
		}
		if(esk != null) {
			cbor.add(2l).add(esk);
		}
		cbor.addBreak();
		return cbor;
	}

	@Override
	public JsonOutput appendTo(JsonOutput json) {
		// Known fields come first, then additional properties in insertion order.
		json.addObjectOpen();
		if(result != null) {
			json.add("result", result);
		}
		if(esk != null) {
			json.add("esk", esk);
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
		if(!(obj instanceof GenerateEskResult)) {
			return false;
		}
		GenerateEskResult that = (GenerateEskResult) obj;
		// Compares result, additionalProperties and esk; the empty if-branches mean a match, and
		// the check continues.
		if(this.result == that.result || (this.result != null && this.result.equals(that.result))) {
		} else {
			return false;
		}
		if(this.additionalProperties == that.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(that.additionalProperties))) {
		} else {
			return false;
		}
		if(this.esk == that.esk || (this.esk != null && this.esk.equals(that.esk))) {
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the live map, so edits through it change equals, hashCode and JSON output.
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }
    
    public SecurityKey getEsk() {
        return esk;
    }
    
    @Override
    public Result getResult() {
        return result;
    }
    
	@Override
	public int hashCode() {
		// Folds the same three fields as equals with multiplier 31. With all fields null and an
		// empty map: 31, then 961, then 29791.
		int hash = 0;
		hash += ((result == null) ? 0 : result.hashCode());
		hash += 31;
		hash *= 31;
		hash += ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
		hash *= 31;
		hash += ((esk == null) ? 0 : esk.hashCode());
		return hash;
	}
	
	@Override
	public void mergeFrom(CborObject cbor) {
		// Present fields overwrite current values; absent ones are kept.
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
     * @return the same instance of 'GenerateEskResult'
     */
    public GenerateEskResult setAdditionalProperty(String key, JsonAny property) {
        additionalProperties.put(key, property);
        return this;
    }
    
    /**
     * Sets Encrypted session key
     *
     * @param value
     * @return the same instance of 'GenerateEskResult'
    */
    public GenerateEskResult setEsk(SecurityKey value) {
    	this.esk = value;
    	return this;
    }
    
    @Override
	public GenerateEskResult setResult(Result value) {
		this.result = value;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder sb) {
		// Each set field ends with a comma; the final character is replaced by a space before '}'.
		// With nothing set the output is '{ }'.
		sb.append("{ ");
		if(result != null) {
			sb.append("\"result\": ");
			result.toString(sb).append(',');
		}
		if(esk != null) {
			sb.append("\"esk\": ");
			esk.toString(sb).append(',');
		}
		if(!additionalProperties.isEmpty()) {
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
	
	@Override
	public void validate() throws ValidationException {
		// Throws PropertyMissingException naming "result" when it is null; otherwise the check is
		// delegated to Result.validate, whose exceptions propagate.
		if(result == null) {
			throw new PropertyMissingException("result"); 
		} else {
			result.validate();
		}
	}
	
}
