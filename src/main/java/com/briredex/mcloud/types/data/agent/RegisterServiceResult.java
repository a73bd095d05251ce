/*
 * Holds one service registration result code and converts it between CBOR, where it is an
 * integer-keyed map with key 1, and JSON, where it is the named member "result", plus a readable
 * string form. Reading goes through fromCborObject or fromJsonInput, which are reached from the
 * constructors, the static from helpers and mergeFrom. Writing goes through the two appendTo
 * methods. Unknown JSON members are kept in additionalProperties and written back after "result",
 * while a CBOR key other than 1 throws. Equality and hashing cover both the result and the kept
 * members.
 */
package com.briredex.mcloud.types.data.agent;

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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
                                
<h3>JSON Schema definition:</h3>
<pre><code>{
    $id: "https://briredex.com/scheme/mcloud/data/agent/RegisterServiceResult.json",
    $schema: "http://json-schema.org/draft-07/schema#",
    type: "object",
    title: "RegisterServiceResult",
    description: "Register service result",
    javaInterfaces: ["com.briredex.mcloud.model.IResult"],
    properties: {
        result: {
            index: 1,
            description: "Service registration result code",
            $ref: "../../common/Result.json",
            _javaField_: "result"
        }
    }
}
</code></pre>
*/
public class RegisterServiceResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult
{
	/**
	 * Insertion-ordered, so unknown JSON members are written back in the order they were first
	 * read; only the JSON reader fills it, and appendTo(CborOutput) never writes it.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	private Result result;


	/** Constructor */
	public RegisterServiceResult()
	{
	}
	
	/** Constructor from CBOR data stream */
	public RegisterServiceResult(CborObject cbor_input)
	{
		// An unknown integer key throws CborException while the object is still being built.
		fromCborObject(cbor_input);
	}

	/** Constructor from JSON data stream */
	public RegisterServiceResult(JsonAny json_input)
	{
		fromJsonInput(json_input);
	}
	
	/** Constructor from set of individual values */
	public RegisterServiceResult(Result result)
	{
		this.result = result;
	}
	

	/** Reads this object from its CBOR representation */
	public static RegisterServiceResult from(CborValue value)
	{
		// Unlike the JSON overload, there is no null check here; the value goes straight to
		// asObject().
		return new RegisterServiceResult(value.asObject());
	}

	/** Reads this object from its JSON representation */
	public static RegisterServiceResult from(JsonAny json)
	{
		// A JSON null gives a null object rather than an empty one, so callers must handle a null
		// return.
		if (json.isNull())
		{
			return null;
		}
		return new RegisterServiceResult(json);
	}

	/** Reads this object from its CBOR representation */
	private void fromCborObject(CborObject cbor_object)
	{
		for (CborPair item: cbor_object)
		{
			// Keys are the schema "index" values read as ints; only index 1 (result) is defined.
			int cbor_index = item.getKey().asInt();
			CborValue cbor_value = item.getValue();
			switch (cbor_index)
			{

				case 1:
				{
					// A repeated key overwrites the earlier value, so the last one read wins,
					// including across mergeFrom calls.
					result = Result.from(cbor_value);
					break;
				}
				// Aborts the whole read, but fields already assigned earlier in this pass keep
				// their new values.
				default: throw new CborException("Unexpected member index: "+cbor_index);
			}
		}
	}
	
	/** Reads this object from its JSON representation */
	private void fromJsonInput(JsonAny json_object)
	{
		String json_name;
		JsonAny json_value;
		Iterator<JsonEntry> json_entries = json_object.readObject();

		while (json_entries.hasNext())
		{
			JsonEntry json_entry = json_entries.next();
			json_name = json_entry.getKey();
			json_value = json_entry.getValue();

			switch (json_name)
			{

				case "result":
				{
					result = Result.from(json_value);
					break;
				}
				// Unknown names are kept, not rejected; a repeated name keeps its last value but
				// its first position, because LinkedHashMap.put keeps insertion order for an
				// existing key.
				default: setAdditionalProperty(json_name, json_value.readAny());
			}
		}
	}
	
	
	
	/** Returns JSON-schema definition for this object class. <code>$ref</code> tags are not yet resolved. */
	public static String getJsonSchema()
	{
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/agent/RegisterServiceResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"RegisterServiceResult\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"description\":\"Register service result\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Service registration result code\",\"index\":1,\"_javaField_\":\"result\"}}}";
	}

	@Override
	public CborOutput appendTo(CborOutput output)
	{
		output.addMap();
		// A null result gives an empty map, and the closing addBreak below runs either way; the
		// key is written as 1L to match index 1.
		if (result != null) output.add(1L).add(result);
		output.addBreak();

		return output;
	}

	@Override
	public JsonOutput appendTo(JsonOutput output)
	{
		output.addObjectOpen();

		if (result != null) output.add("result", result);

		// Extra members follow "result", so the output order is the known field first, then the
		// kept members in insertion order.
		if (!additionalProperties.isEmpty())
		{
			for (String key: additionalProperties.keySet())
			{
				output.add(key, additionalProperties.get(key));
			}
		}
		output.addObjectClose();
		return output;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this) return true;

		if (!(obj instanceof RegisterServiceResult)) return false;

		RegisterServiceResult rhs = (RegisterServiceResult) obj;

		// Null-safe comparison of both fields; equal results with different extra members are not
		// equal.
		return
				(this.result == rhs.result || (this.result != null && this.result.equals(rhs.result)))
			&&	(this.additionalProperties == rhs.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(rhs.additionalProperties)));
	}

	

	/** Returns map of <code>_</code> members */
	public Map<String, JsonAny> getAdditionalProperties()
	{
		// Returns the live map, so edits through it change serialization, equals and hashCode.
		return additionalProperties;
	}

	/** Returns <code>_</code> member value */
	public JsonAny getAdditionalProperty(String name)
	{
		return additionalProperties.get(name);
	}
	

	/** Returns the <code>result</code> value */
	@Override
	public Result getResult()
	{
		return result;
	}
	
	
	
	@Override
	public int hashCode()
	{
		// Example: a null result and no extras give 31 + 0 = 31, then 31 * 31 + 0 = 961.
		int hash = 31 + (result == null? 0: result.hashCode());
		hash = hash * 31 +(additionalProperties == null? 0: additionalProperties.hashCode());

		return hash;
	}
	

	/** Reads values from other object */
	@Override
	public void mergeFrom(CborObject cbor_input)
	{
		// Does not reset state first: result is replaced only if key 1 is present.
		fromCborObject(cbor_input);
	}

	/** Reads values from other object */
	@Override
	public void mergeFrom(JsonAny json_input)
	{
		// Extra members accumulate across merges; result is replaced only if "result" is present.
		fromJsonInput(json_input);
	}

	/** Adds <code>_</code> member */
	public RegisterServiceResult setAdditionalProperty(String name, JsonAny value)
	{
		additionalProperties.put(name, value);
		return this;
	}
	

	/** Sets <code>result</code> value */
	@Override
	public RegisterServiceResult setResult(Result value)
	{
		result = value;
		return this;
	}
	
	
	
	/** Returns string representation */
	@Override
	public String toString()
	{
		return toString(new StringBuilder()).toString();
	}

	/** Appends string representation */
	@Override
	public StringBuilder toString(StringBuilder builder)
	{
		// Each section ends with a comma that the setCharAt below turns into a space.
		builder.append("{ ");
		if (result != null)
		{
			builder.append("\"result\": ");
			result.toString(builder).append(',');
		}

		if (!additionalProperties.isEmpty())
		{
			// Shares the same builder, so the kept members are written inline inside the "_More"
			// block.
			JsonOutput output = new JsonOutput(builder);
			builder.append("\"_More\": { ");
			for (String key: additionalProperties.keySet())
			{
				output.add(key, additionalProperties.get(key));
			}
			builder.append(" },");
		}
		// Turns the last trailing comma into a space; with no fields the last character is the
		// space from "{ ", so an empty object prints "{ }".
		builder.setCharAt(builder.length()-1, ' ');
		builder.append('}');
		return builder;
	}

	/**
	 * No checks are made, so any state, including a null result, passes.
	 */
	@Override
	public void validate() throws ValidationException
	{
		
	}
}
