/*
 * Holds an authentication decision advice: the signed authData bytes, an optional signature over
 * them and a flag for whether another attempt is allowed. It converts this to and from CBOR, which
 * uses integer keys 1 to 3, and JSON, which uses named keys. The constructors and both mergeFrom
 * methods run input through fromCborObject or fromJsonInput, so a merge overwrites only the fields
 * the input carries. JSON keys outside the schema are kept in additionalProperties and written
 * back out, while unknown CBOR keys raise an error. validate enforces the schema's single required
 * field, authData.
 */
package com.briredex.mcloud.types.data.authenticate;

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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DecisionAdvice implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

	public static DecisionAdvice from(CborValue item) {
		// No null check here, unlike the JSON factory below, where a JSON null yields a null
		// reference instead of an empty instance.
		return new DecisionAdvice(item.asObject());
	}

	public static DecisionAdvice from(JsonAny any) {
		return any.isNull() ? null : new DecisionAdvice(any);
	}

	/**
	 * Do not change/remove indexes or fields! Keep backward compatibility!
	 * {"$comment":"Do not change/remove indexes or fields! Keep backward compatibility!","type":"object","properties":{"authData":{"type":"string","format":"base64url","description":"Byte array of AuthenticatedData.json object as used for signature","_javaField_":"authData","index":1},"signature":{"type":"string","format":"base64url","description":"Signature bytes of authData byte array, signature parameters are inside AuthenticatedData","_javaField_":"signature","index":2},"attempt":{"type":"boolean","description":"Another attempt is possible (in case of wrong/expired signature parameters)","_javaField_":"attempt","index":3,"default":false}},"required":["authData"]}
	 */
	public static String getJsonSchema()
	{ return(
		"{\"$id\":\"https://schemas.example/scheme/mcloud/data/authenticate/DecisionAdvice.json\","
		+ "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
		+ "\"title\":\"DecisionAdvice\","
		+ "\"description\":\"Authentication decision advice\","
		+ "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
		+ "\"type\":\"object\","
		+ "\"properties\":{\"authData\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Byte array of AuthenticatedData.json object as used for signature\",\"index\":1,\"_javaField_\":\"authData\"},"
		+ "\"signature\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Signature bytes of authData byte array, signature parameters are inside AuthenticatedData\",\"index\":2,\"_javaField_\":\"signature\"},"
		+ "\"attempt\":{\"type\":\"boolean\",\"description\":\"Another attempt is possible (in case of wrong/expired signature parameters)\",\"index\":3,\"default\":false,\"_javaField_\":\"attempt\"}},"
		+ "\"required\":[\"authData\"]}"
	);}


	/**
	 * Each key is read as an integer index matching the schema's "index" values (1 authData, 2
	 * signature, 3 attempt). Fields absent from the map keep their current values, which is what
	 * lets mergeFrom update only the supplied fields.
	 */
	private void fromCborObject(CborObject cbor) {
		for( CborPair item : cbor) {
			int index = (int)item.getKey().asInt();
			CborValue field = item.getValue();
			switch (index) {
				case (int)1:
						 this.authData = field.asBytes();
						 break;
				case (int)2:
						 this.signature = field.asBytes();
						 break;
				case (int)3:
						 this.attempt = field.asBoolean();
						 break;
				default:
					 // CBOR input has no side map for unknown members, so any index other than 1
					 // to 3 stops decoding with a CborException, after any earlier members in the
					 // map were already assigned.
					 throw new CborException("Unexpected member index: "+index);
			}
		}
	}
	/**
	 * Works like fromCborObject but is keyed by property name; binary fields arrive as base64url
	 * strings and are decoded with JsonSource.decode64.
	 */
	private void fromJsonInput(JsonAny any) {
		Iterator<JsonEntry> it = any.readObject();
		while( it.hasNext() ) {
			JsonEntry entry = it.next();
			String key = entry.getKey();
			JsonAny value = entry.getValue();
			switch (key) {
			case "authData":
				this.authData = JsonSource.decode64(value.readString());
				 break;
			case "signature":
				this.signature = JsonSource.decode64(value.readString());
				 break;
			case "attempt":
				this.attempt = value.readBoolean();
				 break;
			default:
				// Unrecognised keys are kept rather than rejected, in arrival order because the
				// map is a LinkedHashMap, and reappear in appendTo(JsonOutput) and toString.
				setAdditionalProperty( key, value.readAny() );
			}
		}
	}

	/**
	 * Defaults to FALSE, matching the schema default, so a new instance emits attempt in both
	 * encodings unless attempt is explicitly set to null.
	 */
	private Boolean attempt = Boolean.FALSE;
	
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<> ();
	/**
	 * Both byte arrays are compared and hashed by content through Arrays.equals and
	 * Arrays.hashCode, not by reference.
	 */
	private byte[] authData;
	private byte[] signature;

	/**
	 * Constructor
	 * Creates an empty instance
	 */
	public DecisionAdvice() {
		super();
	}


	/**
	 * Constructor sets default values and filling from parameters
	 * @param cbor
	 */
	public DecisionAdvice(CborObject cbor) {
		super();
		fromCborObject(cbor);
	}


	/**
	 * Constructor sets default values and filling from parameters
	 * @param any
	 */
	public DecisionAdvice(JsonAny any) {
		super();
		fromJsonInput(any);
	}


	/**
	 * Constructor to set only required parameters
	 * @param authData
	 */
	public DecisionAdvice(byte[] authData) {
		super();
		// The array is stored as passed, not copied, and attempt keeps its FALSE default.
		this.authData = authData;
	}


	/**
	 * Constructor to set all possible parameters
	 * @param authData
	 * @param signature
	 * @param attempt
	 */
	public DecisionAdvice(byte[] authData, byte[] signature, Boolean attempt) {
		super();
		this.authData = authData;
		this.signature = signature;
		// Passing a null attempt here replaces the FALSE default and drops attempt from both
		// encodings.
		this.attempt = attempt;
	}


	@Override
	public CborOutput appendTo(CborOutput output) {
		// Opens a map that the addBreak below closes, so entries are written without a count up
		// front; null fields are left out entirely rather than encoded as CBOR null.
		output.addMap();
		if (authData != null)
			output.add((long)1).add(authData);
		if (signature != null)
			output.add((long)2).add(signature);
		if (attempt != null)
			output.add((long)3).add(attempt.booleanValue());
		output.addBreak();
		return output;
	}


	@Override
	public JsonOutput appendTo(JsonOutput json) {
		json.addObjectOpen();
		if (authData != null)
			json.addBase64("authData", authData, true);
		if (signature != null)
			json.addBase64("signature", signature, true);
		if (attempt != null)
			json.add("attempt", attempt.booleanValue());
		// Extra properties collected during JSON parsing follow the known fields, so JSON output
		// carries them while CBOR output does not.
		if( !additionalProperties.isEmpty() )
			for( String key : additionalProperties.keySet() )
				json.add(key, additionalProperties.get(key));
		json.addObjectClose();
		return json;
	}


	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if ((other instanceof DecisionAdvice) == false) {
			return false;
		}
		DecisionAdvice rhs = ((DecisionAdvice) other);
		// additionalProperties takes part in the comparison, so two advices with equal known
		// fields but different extra JSON keys are not equal.
		return ((((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)))&&Arrays.equals(this.authData, rhs.authData))&&Arrays.equals(this.signature, rhs.signature))&&((this.attempt == rhs.attempt)||((this.attempt!= null)&&this.attempt.equals(rhs.attempt)));
	}


	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}


	public JsonAny getAdditionalProperty(String key) {
		return additionalProperties.get(key);
	}


	/**
	 * Another attempt is possible (in case of wrong/expired signature parameters)
	 * @return
	 * The attempt
	 */
	public Boolean getAttempt() {
		return attempt;
	}


	/**
	 * Byte array of AuthenticatedData.json object as used for signature
	 * @return
	 * The authData
	 */
	public byte[] getAuthData() {
		return authData;
	}


	/**
	 * Signature bytes of authData byte array, signature parameters are inside AuthenticatedData
	 * @return
	 * The signature
	 */
	public byte[] getSignature() {
		return signature;
	}


	@Override
	public int hashCode() {
		int result = 1;
		// Folds in the same four fields that equals compares, each with the usual multiply-by-31
		// step, so equal instances get equal hash codes.
		result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
		result = ((result* 31)+ Arrays.hashCode(this.authData));
		result = ((result* 31)+ Arrays.hashCode(this.signature));
		result = ((result* 31)+((this.attempt == null)? 0 :this.attempt.hashCode()));
		return result;
	}


	@Override
	public void mergeFrom(CborObject another) {
		// Reuses the decoder on an existing instance: keys present overwrite fields, absent keys
		// leave them unchanged.
		fromCborObject(another);
	}


	@Override
	public void mergeFrom(JsonAny any) {
		fromJsonInput(any);
	}


	public DecisionAdvice setAdditionalProperty(String key, JsonAny value) {
		// A repeated key replaces the earlier value and keeps its original position in the map.
		additionalProperties.put(key, value);
		return this;
	}


	/**
	 * Another attempt is possible (in case of wrong/expired signature parameters)
	 * @param attempt
	 * The attempt
	 */
	public DecisionAdvice setAttempt(Boolean attempt) {
		this.attempt = attempt;
		return this;
	}


	/**
	 * Byte array of AuthenticatedData.json object as used for signature
	 * @param authData
	 * The authData
	 */
	public DecisionAdvice setAuthData(byte[] authData) {
		this.authData = authData;
		return this;
	}


	/**
	 * Signature bytes of authData byte array, signature parameters are inside AuthenticatedData
	 * @param signature
	 * The signature
	 */
	public DecisionAdvice setSignature(byte[] signature) {
		this.signature = signature;
		return this;
	}


	@Override
	public String toString() {
		return(toString(new StringBuilder()).toString());
	}


	@Override
	public StringBuilder toString(StringBuilder sb) {
		sb.append("{ ");
		if (authData != null)
			JsonOutput.base64url(sb.append("\"authData\": \""), authData).append("\",");
		if (signature != null)
			JsonOutput.base64url(sb.append("\"signature\": \""), signature).append("\",");
		if (attempt != null)
			sb.append("\"attempt\": ").append(attempt.toString()).append(',');
		if( !additionalProperties.isEmpty() ) {
			// The JsonOutput writes into the same builder, so the extra entries land inside the
			// "_More" braces appended around them.
			JsonOutput json = new JsonOutput(sb);
			sb.append("\"_More\": { ");
			for( String key : additionalProperties.keySet() )
				json.add(key, additionalProperties.get(key));
			sb.append(" },");
		}
		// Overwrites the last character, which is the trailing comma of the final fragment, or the
		// space of "{ " when nothing was written. For example, with only authData {1,2} set, the
		// text { "authData": "AQI", becomes { "authData": "AQI" }.
		sb.setCharAt(sb.length()-1, ' ');
		sb.append('}');
		return sb;
	}


	@Override
	public void validate() throws ValidationException {
		// Mirrors the schema's required list, which names only authData; signature and attempt may
		// be null.
		if (authData==null)
			throw new PropertyMissingException("authData");
	}

}
