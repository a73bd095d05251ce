/*
 * Holds a request processing result code and a list of authentication app references, and converts
 * them to and from a CBOR map keyed by small integers and a JSON object keyed by names. Both
 * decoders walk the entries in order and dispatch on the key: CBOR index 1 or JSON "result" sets
 * the result, and index 2 or "apps" appends to the list. Unknown JSON names go into an
 * insertion-ordered side map that is written back after the known fields. An unknown CBOR index
 * aborts with a CborException. The encoders, equals, hashCode and toString each read the same
 * fields, so a new field has to be added to all of them.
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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Authentication apps request result
 */

public class AuthenticationAppResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

	/**
	 * Starts empty so the decoders can append at once; the list constructor and setApps replace
	 * it, possibly with null, which the encoders treat as absent.
	 */
	private List<AuthenticationAppRef> apps = new ArrayList<>();
	/**
	 * Filled only from JSON input or setAdditionalProperty; the CBOR decoder never fills it and
	 * the CBOR encoder never writes it, so these entries do not survive a CBOR round trip.
	 */
	private Map<String,JsonAny> additionalProperties = new LinkedHashMap<String,JsonAny>();
	private Result result;
	
	public AuthenticationAppResult() {}
	
	public AuthenticationAppResult(CborObject source) {
		fromCborObject(source);
	}
	
	public AuthenticationAppResult(JsonAny source) {
		fromJsonInput(source);
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so a later mergeFrom appends into that
	 * same list.
	 */
	public AuthenticationAppResult(Result result,List<AuthenticationAppRef> apps) {
		this.result = result;
		this.apps = apps;
	}

	public static AuthenticationAppResult from(CborValue source) {
		return new AuthenticationAppResult(source.asObject());
	}
	
	/**
	 * A JSON null yields null instead of an empty object, so an absent nested value stays null in
	 * the owner.
	 */
	public static AuthenticationAppResult from(JsonAny source) {
		if (source.isNull()) { return null; }
		return new AuthenticationAppResult(source);
	}
	
	private void fromCborObject(CborObject source) {
		// Entries are applied in stream order: a repeated index 1 overwrites the result, while a
		// repeated index 2 appends a second batch to the same list.
		for(Iterator<CborPair> iterator = source.iterator(); iterator.hasNext(); ) {
			final CborPair pair = iterator.next();
			final int index = (int)pair.getKey().asInt();
			final CborValue value = pair.getValue();
			switch(index) {
				case 1:
					result = Result.from(value); //Request processing result code
					break;
				case 2:
					for(Iterator<CborValue> arrayIterator = value.asArray(); arrayIterator.hasNext(); ) {
						apps.add(AuthenticationAppRef.from(arrayIterator.next())); //Arrays of available apps for requested transaction type
					}
					break;
				default:
					// Unlike the JSON path, there is no side map for unknown CBOR members, so any
					// index other than 1 or 2 fails the whole decode.
					throw new CborException("Unexpected member index: "+index);
			}
		}
	}

	private void fromJsonInput(JsonAny source) {
		for(Iterator<JsonEntry> iterator = source.readObject(); iterator.hasNext(); ) {
			final JsonEntry entry = iterator.next();
			final String key = entry.getKey();
			final JsonAny value = entry.getValue();
			switch(key) {
				case "result":
					this.result = Result.from(value); //Request processing result code
					break;
				case "apps":
					for(Iterator<JsonAny> arrayIterator = value.readArray(); arrayIterator.hasNext(); ) {
						apps.add(AuthenticationAppRef.from(arrayIterator.next())); //Arrays of available apps for requested transaction type
					}
					break;
				default:
					// Kept rather than rejected, so the value is written back by the JSON encoder
					// and also counts in equals and hashCode.
					setAdditionalProperty(key, value.readAny());
			}
		}
	}
	
	/**
	 * The index values in this schema must match the integer keys used by the CBOR encoder and
	 * decoder.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/authenticate/AuthenticationAppResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AuthenticationAppResult\",\"description\":\"Authentication apps request result\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"apps\":{\"type\":\"array\",\"items\":{\"$ref\":\"./AuthenticationAppRef.json\"},\"description\":\"Arrays of available apps for requested transaction type\",\"index\":2,\"_javaField_\":\"apps\"}}}";
	}
	
	/**
	 * Writes a map closed by a break. Null or empty fields are skipped, so a null list and an
	 * empty list encode the same way, and both decode back as an empty list.
	 */
	@Override
	public CborOutput appendTo(CborOutput output) {
		output.addMap(); //Start
		if (result!=null) {
			output.add(1L).add(result); //Request processing result code
		}
		if (apps!=null && !apps.isEmpty()) {
			output.add(2L).addArray();
			for(AuthenticationAppRef item:apps) {
				// Null elements are dropped, so the decoded list can be shorter than the original
				// and no longer equal to it.
				if (item!=null) {
					output.add(item); //Arrays of available apps for requested transaction type
				}
			}
			output.addBreak();
		}
		output.addBreak(); //Stop
		return output;
	}
	
	@Override
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		if (result!=null) {
			output.add("result", result); //Request processing result code
		}
		if (apps!=null && !apps.isEmpty()) {
			output.addArrayOpen("apps");
			for(AuthenticationAppRef item:apps) {
				if (item!=null) {
					output.add(item); //Arrays of available apps for requested transaction type
				}
			}
			output.addArrayClose();
		}
		// Extra properties follow the known fields, in the order they were first added.
		if (!additionalProperties.isEmpty()) {
			for(String key:additionalProperties.keySet()) {
				output.add(key, additionalProperties.get(key));
			}
		}
		output.addObjectClose();
		return output;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj==this) return true;
		if (!(obj instanceof AuthenticationAppResult)) { return false; }
		AuthenticationAppResult that = (AuthenticationAppResult)obj;
		// The side map takes part, so two results with equal fields but different unknown JSON
		// members are unequal; hashCode uses the same three fields, so equal objects hash alike.
		return 
			(result==that.result || (result!=null && result.equals(that.result))) &&
			(additionalProperties==that.additionalProperties || (additionalProperties!=null && additionalProperties.equals(that.additionalProperties))) &&
			(apps==that.apps || (apps!=null && apps.equals(that.apps)));
	}
	
	public Map<String,JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}
	
	public JsonAny getAdditionalProperty(String key) {
		return this.additionalProperties.get(key);
	}
	
	/**
	 * Returns the live list, so changes made through it change what is encoded.
	 */
	public List<AuthenticationAppRef> getApps() {
		return apps;
	}
	
	@Override
	public Result getResult() {
		return result;
	}
	
	@Override
	public int hashCode() {
		int hash = 1;
		hash = hash*31+(result==null?0:result.hashCode());
		hash = hash*31+(additionalProperties==null?0:additionalProperties.hashCode());
		hash = hash*31+(apps==null?0:apps.hashCode());
		return hash;
	}
	
	/**
	 * Does not clear existing state first: a decoded result replaces the current one, and decoded
	 * apps are appended to the list.
	 */
	@Override
	public void mergeFrom(CborObject source) {
		fromCborObject(source);
	}

	@Override
	public void mergeFrom(JsonAny source) {
		fromJsonInput(source);
	}

	public AuthenticationAppResult setAdditionalProperty(String key, JsonAny value) {
		this.additionalProperties.put(key, value);
		return this;
	}

	public AuthenticationAppResult setApps(List<AuthenticationAppRef> list) {
		this.apps = list;
		return this;
	}
	
	@Override
	public AuthenticationAppResult setResult(Result result) {
		this.result = result;
		return this;
	}
	
	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder output) {
		output.append("{ ");
		if (result!=null) {
			output.append( "\"result\": ");
			result.toString(output);
			output.append(',');
		}
		if (apps!=null && !apps.isEmpty()) {
			output.append( "\"apps\": ");
			output.append('[');
			// Unlike the encoders, null elements are printed as null, so the printed list shows
			// its true length.
			for(Iterator<AuthenticationAppRef> iterator = apps.iterator(); iterator.hasNext(); ) {
				final AuthenticationAppRef item = iterator.next();
				if (item!=null) {
					item.toString(output);
				} else {
					output.append("null");
				}
				if (iterator.hasNext()) {
					output.append(", ");
				} else {
					break;
				}
			}
			output.append(']');
			output.append(',');
		}
		if (!additionalProperties.isEmpty()) {
			// The helper is built over the same builder, so what it writes lands inside the
			// "_More" braces.
			JsonOutput helper = new JsonOutput(output);
			output.append("\"_More\": { ");
			for(String key:additionalProperties.keySet()) {
				helper.add(key, additionalProperties.get(key));
			}
			output.append(" },");
		}
		// Every present section ends with a comma, and this replaces the last character with a
		// space. For example, '{ "result": X,' becomes '{ "result": X }', and with nothing present
		// '{ ' becomes '{ }'.
		output.setCharAt(output.length()-1, ' ');
		output.append('}');
		return output;
	}
	
	/**
	 * The schema lists no required fields, so no checks are made.
	 */
	@Override
	public void validate() throws ValidationException {
	}
	
}
