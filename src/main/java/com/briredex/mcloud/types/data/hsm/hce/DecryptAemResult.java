/*
 * Carries the answer to a decrypt request: a result code and the decrypted, validated message
 * bytes. As with the request, CBOR uses integer member indexes 1 and 2 and JSON uses named
 * properties, with data as base64url text. Unknown JSON properties are kept in
 * additionalProperties and written back in JSON and toString output, while an unknown CBOR index
 * throws. Through IResult the result code can be read and replaced. validate requires a result,
 * runs the result's own checks, then requires data.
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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DecryptAemResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {	
	//result
		private Result result;
		//data
		private byte[] data;


	//'Additional Properties' collection
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	
	public DecryptAemResult()
    {
    }
		
	public DecryptAemResult(CborObject from)
    {
	    fromCborObject(from);
    }
	
	public DecryptAemResult(JsonAny from) 
	{
		fromJsonInput(from);
	}
	
	/**
	 * Leaves data null; validate rejects such an instance once result passes its own checks.
	 */
	public DecryptAemResult(Result result) {
		this.result = result;
	}

	public DecryptAemResult(Result result, byte[] data) {
		this.result = result;
		this.data = data;
	}

	/**
	 * Deserialize CBOR into a new instance
	 *
	 * @param from CBOR value holding an object
	 * @return new instance
	 */
	public static DecryptAemResult from(CborValue from) {
		return new DecryptAemResult(from.asObject());
	}

	/**
	 * Deserialize JSON into a new instance
	 * 
	 * @param from JSON value
	 * @return new instance, or null for a JSON null
	 */
	public static DecryptAemResult from(JsonAny from) {
		// A JSON null gives null, not an empty instance.
		return from.isNull() ? null : new DecryptAemResult(from);
	}
	
    private void fromCborObject(CborObject from)
    {
		// Pairs overwrite fields in stream order, so a repeated index keeps the last value and an
		// absent index leaves the field as it was, which is how mergeFrom works.
		for (CborPair pair : from) {
			int index = pair.getKey().asInt();
			CborValue item = pair.getValue();
			switch (index) {
			case result_idx:
				result = Result.from(item);
				break;
			case data_idx:
				data = item.asBytes();
				break;
			default:
				// Unknown members cannot be stored in the CBOR form, so an unexpected index stops
				// the read part way.
				throw new CborException("Unexpected member index: " + index);
			}
		}
    }
	
	private void fromJsonInput(JsonAny json) 
	{	
		JsonEntry entry;
		Iterator<JsonEntry> entryIter = json.readObject();

		while (entryIter.hasNext()) {
			entry = entryIter.next();
			String propName = entry.getKey();
			JsonAny propValue = entry.getValue();
			
			switch (propName) {
			case Model.result:
				result = Result.from(propValue);
				break;
			case Model.data:
				data = JsonSource.decode64(propValue.readString());
				break;
			default:
				// A repeated unknown name replaces the earlier value but keeps its first position.
				setAdditionalProperty(propName, propValue.readAny());
				break;
			}
		}
	}
	
	public static String getJsonSchema() 
	{
		return Model.Schema;
	}
	
	@Override
	public CborOutput appendTo(CborOutput stream) {		
		stream.addMap();
		
		if (result != null) {
			stream.add((long) result_idx);
			stream.add(result);
		}
		if (data != null) {
			stream.add((long) data_idx);
			stream.add(data);
		}
		
		// The map opened without a count is closed by this break; additionalProperties are not
		// written, so they are lost on a CBOR round trip.
		stream.addBreak();
		return stream;
	}

	@Override
	public JsonOutput appendTo(JsonOutput stream) {
		stream.addObjectOpen();
		
		// Field result        
	    if (result != null) {
			stream.add(Model.result, result);
	    }
		// Field data        
	    if (data != null) {
			stream.addBase64(Model.data, data, true);
	    }
     
	    //Append 'Additional Properties' if any
		if (!additionalProperties.isEmpty()) {		
			// Extras come after the known fields, in the order they were first added.
			for (String property : additionalProperties.keySet()) {
				stream.add(property, additionalProperties.get(property));
			}
		}		
		
		stream.addObjectClose();
		return stream;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		
		if (!(obj instanceof DecryptAemResult)) {
			return false;
		}
		
		DecryptAemResult other = ((DecryptAemResult)obj);
		// data is compared by content, and additionalProperties take part, matching hashCode.
		return 
				(this.result == other.result || (this.result != null && this.result.equals(((DecryptAemResult) other).result))) &&
				((this.additionalProperties == ((DecryptAemResult) other).additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(((DecryptAemResult) other).additionalProperties)))) &&
				(Arrays.equals(this.data, ((DecryptAemResult) other).data));
	}
	
	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty(String name) {
		return additionalProperties.get(name);
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public Result getResult() {
		return result;
	}

	@Override
	public int hashCode() {
		// This local named result shadows the field: this.result reads the field, while plain
		// result is the running hash.
		int result = 1;
		result = 31 * result + ((this.result == null)? 0 : this.result.hashCode());
		result = 31 * result + ((this.additionalProperties == null)? 0 : this.additionalProperties.hashCode());
		result = 31 * result + Arrays.hashCode(this.data);
		return result;
	}

	@Override
	public void mergeFrom(CborObject other) {
		// Only members present in other are overwritten.
		fromCborObject(other);
	}

	@Override
	public void mergeFrom(JsonAny other) {
		fromJsonInput(other);
	}

	public DecryptAemResult setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	public DecryptAemResult setData(byte[] data) {
		this.data = data;
		return this;
	}

	@Override
	public DecryptAemResult setResult(Result result) {
		this.result = result;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder writer)
	{
			// Each field block below ends with a comma, and the step before the closing brace
			// rewrites the last character.
			writer.append("{ ");
		
		if (result != null) {
			writer.append("\"");
			writer.append(Model.result);
			writer.append("\": ");
			result.toString(writer);
			writer.append(',');
		}
		if (data != null) {
			writer.append("\"");
			writer.append(Model.data);
			writer.append("\": \"");
			JsonOutput.base64url(writer, data);
			writer.append("\",");
		}

		//Append 'Additional Properties' if any
		if (!additionalProperties.isEmpty()) {
			JsonOutput out = new JsonOutput(writer);
			// Extras are grouped under a "_More" object instead of being mixed with the known
			// fields.
			writer.append("\"_More\": { ");
			for (String property : additionalProperties.keySet()) {
				out.add(property, additionalProperties.get(property));
			}
			writer.append(" },");
		}

		// With both fields null and no extras, "{ " ends in a space that is rewritten unchanged,
		// giving "{ }"; otherwise the trailing comma becomes a space.
		writer.setCharAt(writer.length() - 1, ' '); //Remove last comma
		writer.append('}');
		return writer;
	}
	
	@Override
	public void validate() throws ValidationException
	{
		if (result == null) {
			throw new PropertyMissingException(Model.result);
		}

			// The nested checks run only after the null test, so a missing result is reported as
			// PropertyMissingException instead of failing on the call.
			result.validate();

		// data is checked after result, so a bad result is reported first; the schema puts data
		// under validate rather than required, and this method still rejects a null data.
		if (data == null) throw new PropertyMissingException(Model.data);
	}
	
		
	/**
	 * CBOR member indexes, equal to the "index" values in the schema.
	 */
	private static final int result_idx = 1;
	private static final int data_idx = 2;

	private static class Model 
	{
		//Request processing result code
		public static final String result = "result";
		//Decrypted and validated message
		public static final String data = "data";
		
		/**
		 * Returned by getJsonSchema; names the same properties and indexes, with only result under
		 * required.
		 */
		public static final String Schema = "{\"$id\":\"https://vendor.example/scheme/mcloud/data/hsm/hce/DecryptAemResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"DecryptAemResult\",\"description\":\"Result of AEM decryption\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"data\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Decrypted and validated message\",\"index\":2,\"_javaField_\":\"data\"}},\"required\":[\"result\"],\"validate\":[\"data\"]}";
	}
}
