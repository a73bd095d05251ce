/*
 * Holds the outcome of an authentication decision: a result code, an optional session id, a count
 * of remaining tries and a list of per-method try counters. It converts these to and from CBOR,
 * which uses keys 1 to 4, and JSON. The constructors and mergeFrom send input through
 * fromCborObject or fromJsonInput, which delegate the result and list elements to Result.from and
 * MethodTries.from. JSON keys outside the schema are stored in additionalProperties and echoed in
 * JSON output and toString, while unknown CBOR indexes throw. As an IResult it exposes the code
 * through getResult and setResult, and validate accepts any state.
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
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DecisionResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

	public static DecisionResult from(CborValue item) {
		// No null check here, unlike the JSON factory below, which returns null for a JSON null.
		return new DecisionResult(item.asObject());
	}

	public static DecisionResult from(JsonAny any) {
		return any.isNull() ? null : new DecisionResult(any);
	}

	/**
	 * Do not change/remove indexes or fields! Keep backward compatibility!
	 * {"$comment":"Do not change/remove indexes or fields! Keep backward compatibility!","type":"object","properties":{"result":{"$ref":"../../common/Result.json","description":"Request processing result code","_javaField_":"result","index":1},"sid":{"type":"string","format":"base64url","description":"Authentication session id, present when rc = ERR_ATTEMPT","_javaField_":"sid","index":2},"triesLeft":{"type":"integer","description":"Will be set to non-zero value, when rc = ERR_ATTEMPT","_javaField_":"triesLeft","index":3},"methods":{"type":"array","description":"If altMethods present this informs on tries left by method, upper level is all methods limit","items":{"$ref":"./MethodTries.json"},"_javaField_":"methods","index":4}}}
	 */
	public static String getJsonSchema()
	{ return(
		"{\"$id\":\"https://schemas.example/scheme/mcloud/data/authenticate/DecisionResult.json\","
		+ "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
		+ "\"title\":\"DecisionResult\","
		+ "\"description\":\"Authentication decision result\","
		+ "\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],"
		+ "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
		+ "\"type\":\"object\","
		+ "\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},"
		+ "\"sid\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Authentication session id, present when rc = ERR_ATTEMPT\",\"index\":2,\"_javaField_\":\"sid\"},"
		+ "\"triesLeft\":{\"type\":\"integer\",\"description\":\"Will be set to non-zero value, when rc = ERR_ATTEMPT\",\"index\":3,\"_javaField_\":\"triesLeft\"},"
		+ "\"methods\":{\"type\":\"array\",\"description\":\"If altMethods present this informs on tries left by method, upper level is all methods limit\",\"items\":{\"$ref\":\"./MethodTries.json\"},\"index\":4,\"_javaField_\":\"methods\"}}}"
	);}


	/**
	 * Indexes follow the schema: 1 result, 2 sid, 3 triesLeft, 4 methods. Members missing from the
	 * input leave the current field values untouched.
	 */
	private void fromCborObject(CborObject cbor) {
		for( CborPair item : cbor) {
			int index = (int)item.getKey().asInt();
			CborValue field = item.getValue();
			switch (index) {
				case (int)1:
						 this.result = Result.from(field);
						 break;
				case (int)2:
						 this.sid = field.asBytes();
						 break;
				case (int)3:
						 this.triesLeft = field.asInt();
						 break;
				case (int)4:
					 {
					 	// Elements are appended to the existing list rather than replacing it.
					 	// Merging a map that carries index 4 with three entries into an instance
					 	// already holding two leaves five.
					 	Iterator<CborValue> it1 = field.asArray();
					 	while( it1.hasNext() )
					 	   this.methods.add(MethodTries.from(it1.next()));
					 }
					 break;
				default:
					 // Any index outside 1 to 4 stops decoding with a CborException, since CBOR
					 // input has no counterpart to the JSON additionalProperties map.
					 throw new CborException("Unexpected member index: "+index);
			}
		}
	}
	/**
	 * Works like fromCborObject but is keyed by property name; sid arrives as a base64url string
	 * and is decoded to bytes.
	 */
	private void fromJsonInput(JsonAny any) {
		Iterator<JsonEntry> it = any.readObject();
		while( it.hasNext() ) {
			JsonEntry entry = it.next();
			String key = entry.getKey();
			JsonAny value = entry.getValue();
			switch (key) {
			case "result":
				this.result = Result.from(value);
				 break;
			case "sid":
				this.sid = JsonSource.decode64(value.readString());
				 break;
			case "triesLeft":
				this.triesLeft = value.readInt();
				 break;
			case "methods":
				{
					// As in the CBOR path, decoded entries are added to the current list, so
					// repeated merges accumulate elements.
					Iterator<JsonAny> it1 = value.readArray();
					while( it1.hasNext() )
					   this.methods.add(MethodTries.from(it1.next()));

				}
					 break;
			default:
				// Unknown keys are preserved in arrival order instead of causing an error.
				setAdditionalProperty( key, value.readAny() );
			}
		}
	}
	
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<> ();
	/**
	 * result, sid and triesLeft stay null until set, and null fields are omitted from both
	 * encodings.
	 */
	private Result result;
	private byte[] sid;
	private Integer triesLeft;
	/**
	 * Starts as an empty list so decoding can append without a null check. The four-argument
	 * constructor and setMethods replace it with the caller's own list.
	 */
	private List<MethodTries> methods = new ArrayList<> ();

	/**
	 * Constructor
	 * Creates an empty instance
	 */
	public DecisionResult() {
		super();
	}


	/**
	 * Constructor sets default values and filling from parameters
	 * @param cbor
	 */
	public DecisionResult(CborObject cbor) {
		super();
		fromCborObject(cbor);
	}


	/**
	 * Constructor sets default values and filling from parameters
	 * @param any
	 */
	public DecisionResult(JsonAny any) {
		super();
		fromJsonInput(any);
	}


	/**
	 * Constructor to set all possible parameters
	 * @param result
	 * @param sid
	 * @param triesLeft
	 * @param methods
	 */
	public DecisionResult(Result result, byte[] sid, Integer triesLeft, List<MethodTries> methods) {
		super();
		this.result = result;
		this.sid = sid;
		this.triesLeft = triesLeft;
		this.methods = methods;
	}


	@Override
	public CborOutput appendTo(CborOutput output) {
		// The map is opened without a count and closed by the final addBreak; the nested methods
		// array uses the same open-then-break pattern.
		output.addMap();
		if (result != null)
			output.add((long)1).add(result);
		if (sid != null)
			output.add((long)2).add(sid);
		if (triesLeft != null)
			output.add((long)3).add(triesLeft.intValue());
		// An empty list is skipped just like a null one, so an empty methods list and a missing
		// one encode the same way.
		if( methods != null && !methods.isEmpty() ) {
			output.add((long)4);
			output.addArray();
			// Null entries are dropped, so the encoded array can be shorter than the list.
			for( MethodTries item : methods)
				if( item != null )
					output.add(item);
			output.addBreak();
		}
		output.addBreak();
		return output;
	}


	@Override
	public JsonOutput appendTo(JsonOutput json) {
		json.addObjectOpen();
		if (result != null)
			json.add("result", result);
		if (sid != null)
			json.addBase64("sid", sid, true);
		if (triesLeft != null)
			json.add("triesLeft", triesLeft.intValue());
		// Uses the same omission of empty lists and null elements as the CBOR encoder.
		if( methods != null && !methods.isEmpty() ) {
			json.addArrayOpen("methods");
			for( MethodTries item : methods)
				if( item != null )
					json.add(item);
			json.addArrayClose();
		}
		// Extra properties follow the known fields; CBOR output has no place for them.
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
		if ((other instanceof DecisionResult) == false) {
			return false;
		}
		DecisionResult rhs = ((DecisionResult) other);
		// sid is compared by content; the list and map use their own equals, so the order of
		// elements in methods matters.
		return ((((((this.result == rhs.result)||((this.result!= null)&&this.result.equals(rhs.result)))&&((this.triesLeft == rhs.triesLeft)||((this.triesLeft!= null)&&this.triesLeft.equals(rhs.triesLeft))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.methods == rhs.methods)||((this.methods!= null)&&this.methods.equals(rhs.methods))))&&Arrays.equals(this.sid, rhs.sid));
	}


	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}


	public JsonAny getAdditionalProperty(String key) {
		return additionalProperties.get(key);
	}


	/**
	 * If altMethods present this informs on tries left by method, upper level is all methods limit
	 * @return
	 * The methods
	 */
	public List<MethodTries> getMethods() {
		return methods;
	}


	/**
	 * Request processing result code
	 * @return
	 * The result
	 */
	@Override
	public Result getResult() {
		return result;
	}


	/**
	 * Authentication session id, present when rc = ERR_ATTEMPT
	 * @return
	 * The sid
	 */
	public byte[] getSid() {
		return sid;
	}


	/**
	 * Will be set to non-zero value, when rc = ERR_ATTEMPT
	 * @return
	 * The triesLeft
	 */
	public Integer getTriesLeft() {
		return triesLeft;
	}


	@Override
	public int hashCode() {
		int result = 1;
		// Hashes the same five fields that equals compares, with sid hashed by content, so equal
		// instances hash equally.
		result = ((result* 31)+((this.result == null)? 0 :this.result.hashCode()));
		result = ((result* 31)+((this.triesLeft == null)? 0 :this.triesLeft.hashCode()));
		result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
		result = ((result* 31)+((this.methods == null)? 0 :this.methods.hashCode()));
		result = ((result* 31)+ Arrays.hashCode(this.sid));
		return result;
	}


	@Override
	public void mergeFrom(CborObject another) {
		// Members present overwrite the scalar fields, while methods entries are appended to the
		// existing list.
		fromCborObject(another);
	}


	@Override
	public void mergeFrom(JsonAny any) {
		fromJsonInput(any);
	}


	public DecisionResult setAdditionalProperty(String key, JsonAny value) {
		// A repeated key replaces the previous value in place.
		additionalProperties.put(key, value);
		return this;
	}


	/**
	 * If altMethods present this informs on tries left by method, upper level is all methods limit
	 * @param methods
	 * The methods
	 */
	public DecisionResult setMethods(List<MethodTries> methods) {
		// The list is stored as given, not copied, so later changes the caller makes to it show up
		// in output and equals.
		this.methods = methods;
		return this;
	}


	/**
	 * Request processing result code
	 * @param result
	 * The result
	 */
	@Override
	public DecisionResult setResult(Result result) {
		// Part of IResult; it returns this so calls can be chained.
		this.result = result;
		return this;
	}


	/**
	 * Authentication session id, present when rc = ERR_ATTEMPT
	 * @param sid
	 * The sid
	 */
	public DecisionResult setSid(byte[] sid) {
		this.sid = sid;
		return this;
	}


	/**
	 * Will be set to non-zero value, when rc = ERR_ATTEMPT
	 * @param triesLeft
	 * The triesLeft
	 */
	public DecisionResult setTriesLeft(Integer triesLeft) {
		this.triesLeft = triesLeft;
		return this;
	}


	@Override
	public String toString() {
		return(toString(new StringBuilder()).toString());
	}


	@Override
	public StringBuilder toString(StringBuilder sb) {
		sb.append("{ ");
		if (result != null)
			result.toString(sb.append("\"result\": ")).append(',');
		if (sid != null)
			JsonOutput.base64url(sb.append("\"sid\": \""), sid).append("\",");
		if (triesLeft != null)
			sb.append("\"triesLeft\": ").append(triesLeft.toString()).append(',');
		if( methods != null && !methods.isEmpty() ) {
			sb.append("\"methods\": [");
			// Writes each element, or the word null for a null entry, with ", " between elements.
			// The break after the last element ends the loop just where the condition would. For
			// example, entries A and null produce "methods": [A, null],.
			for( Iterator<MethodTries> it = methods.iterator(); it.hasNext(); ) {
				MethodTries item = it.next();
				if( item != null )
					item.toString(sb);
				else
					sb.append("null");
				if( it.hasNext() )
					sb.append(", ");
				else
					break;
			}
			sb.append("],");
		}
		if( !additionalProperties.isEmpty() ) {
			// The JsonOutput writes into the same builder, so the extra entries appear inside the
			// "_More" braces.
			JsonOutput json = new JsonOutput(sb);
			sb.append("\"_More\": { ");
			for( String key : additionalProperties.keySet() )
				json.add(key, additionalProperties.get(key));
			sb.append(" },");
		}
		// Replaces the final comma with a space before the closing brace. When no field is set,
		// the space of "{ " is overwritten instead and the result is "{  }".
		sb.setCharAt(sb.length()-1, ' ');
		sb.append('}');
		return sb;
	}


	/**
	 * The schema has no required list, so there is nothing to check and any combination of null
	 * fields passes.
	 */
	@Override
	public void validate() throws ValidationException {
	}

}
