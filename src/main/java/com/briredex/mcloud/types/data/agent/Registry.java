/*
 * Holds a list of service registrations and converts it between CBOR, where the list is an array
 * under map key 1, and JSON, where it is an array in the "services" member, plus a readable string
 * form. Reading goes through fromCborObject or fromJsonInput, and both append to the existing list
 * instead of replacing it. That is why mergeFrom adds entries. Writing skips null elements and
 * omits the key entirely for a null or empty list. Unknown JSON members are kept in
 * additionalProperties and echoed after "services"; an unknown CBOR key throws.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
                                
<h3>JSON Schema definition:</h3>
<pre><code>{
    $id: "https://briredex.com/scheme/mcloud/data/agent/Registry.json",
    $comment: "Do not change/remove indexes or fields! Keep backward compatibility!",
    $schema: "http://json-schema.org/draft-07/schema#",
    type: "object",
    title: "Registry",
    description: "Register service request",
    properties: {
        services: {
            type: "array",
            index: 1,
            description: "List of registered services",
            items: {$ref: "RegisterService.json"},
            _javaField_: "services"
        }
    }
}
</code></pre>
*/
public class Registry implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
	/**
	 * Starts as an empty list so reads can append at once; setServices or the list constructor can
	 * set it to null, which the writers check for.
	 */
	private List<RegisterService> services = new ArrayList<>();
	/**
	 * Filled only by the JSON reader and setAdditionalProperty; the CBOR writer ignores it.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();


	/** Constructor */
	public Registry()
	{
	}
	
	/** Constructor from CBOR data stream */
	public Registry(CborObject cbor_input)
	{
		fromCborObject(cbor_input);
	}

	/** Constructor from JSON data stream */
	public Registry(JsonAny json_input)
	{
		fromJsonInput(json_input);
	}
	
	/** Constructor from set of individual values */
	public Registry(List<RegisterService> services)
	{
		// Keeps the caller's list itself, so later changes to that list show here, and reads will
		// append into it.
		this.services = services;
	}
	

	/** Reads this object from its CBOR representation */
	public static Registry from(CborValue value)
	{
		// No null check here, unlike the JSON overload.
		return new Registry(value.asObject());
	}

	/** Reads this object from its JSON representation */
	public static Registry from(JsonAny json)
	{
		// A JSON null gives a null Registry rather than one with an empty list.
		if (json.isNull())
		{
			return null;
		}
		return new Registry(json);
	}

	/** Reads this object from its CBOR representation */
	private void fromCborObject(CborObject cbor_object)
	{
		for (CborPair item: cbor_object)
		{
			int cbor_index = item.getKey().asInt();
			CborValue cbor_value = item.getValue();
			switch (cbor_index)
			{

				case 1:
				{
					// Each array element is converted and appended; a repeated key 1 or a
					// mergeFrom adds to what is there, so 2 existing services merged with an array
					// of 3 give 5.
					Iterator<CborValue> values = cbor_value.asArray();
					while (values.hasNext())
					{
						// If the list was set to null, this add throws NullPointerException.
						services.add(RegisterService.from(values.next()));
					}
			        break;
				}
				// Aborts the read; services appended earlier in this pass stay in the list.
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

				case "services":
				{
					Iterator<JsonAny> values = json_value.readArray();
					while (values.hasNext())
					{
						// Appends in the same way as the CBOR path, so repeated "services" members
						// concatenate.
						services.add(RegisterService.from(values.next()));
					}
			        break;
				}
				// Unknown names are kept; a repeated name keeps its last value at its first
				// position.
				default: setAdditionalProperty(json_name, json_value.readAny());
			}
		}
	}
	
	
	
	/** Returns JSON-schema definition for this object class. <code>$ref</code> tags are not yet resolved. */
	public static String getJsonSchema()
	{
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/agent/Registry.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"Registry\",\"description\":\"Register service request\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"services\":{\"type\":\"array\",\"description\":\"List of registered services\",\"items\":{\"$ref\":\"RegisterService.json\"},\"index\":1,\"_javaField_\":\"services\"}}}";
	}

	@Override
	public CborOutput appendTo(CborOutput output)
	{
		output.addMap();
		// A null or empty list writes no key 1, which reads back as the default empty list; null
		// elements are skipped, so [a, null, b] is written as a two-element array.
		if (services!=null && !services.isEmpty())
		{
			output.add(1L).addArray();
			for (RegisterService val: services)
			{
				if (val!=null) output.add(val);
			}
			// Closes the array; the addBreak after the block closes the map.
			output.addBreak();
		}
		output.addBreak();

		return output;
	}

	@Override
	public JsonOutput appendTo(JsonOutput output)
	{
		output.addObjectOpen();

		// Same omission rules as the CBOR writer: no "services" member for a null or empty list.
		if (services!=null && !services.isEmpty())
		{
			output.addArrayOpen("services");
			for (RegisterService val: services)
			{
				if (val!=null) output.add(val);
			}
			output.addArrayClose();
		}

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

		if (!(obj instanceof Registry)) return false;

		Registry rhs = (Registry) obj;

		// A null list and an empty list compare unequal even though both serialize the same way.
		return
				(this.services == rhs.services || (this.services != null && this.services.equals(rhs.services)))
			&&	(this.additionalProperties == rhs.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(rhs.additionalProperties)));
	}

	

	/** Returns map of <code>_</code> members */
	public Map<String, JsonAny> getAdditionalProperties()
	{
		return additionalProperties;
	}

	/** Returns <code>_</code> member value */
	public JsonAny getAdditionalProperty(String name)
	{
		return additionalProperties.get(name);
	}
	

	/** Returns the <code>services</code> value */
	public List<RegisterService> getServices()
	{
		// Returns the live list, so edits through it change serialization and equality.
		return services;
	}
	
	
	
	@Override
	public int hashCode()
	{
		// Example: an empty list (hash 1) and no extras give 31 + 1 = 32, then 32 * 31 + 0 = 992.
		int hash = 31 + (services == null? 0: services.hashCode());
		hash = hash * 31 +(additionalProperties == null? 0: additionalProperties.hashCode());

		return hash;
	}
	

	/** Reads values from other object */
	@Override
	public void mergeFrom(CborObject cbor_input)
	{
		// Appends the incoming services to the current list rather than replacing it.
		fromCborObject(cbor_input);
	}

	/** Reads values from other object */
	@Override
	public void mergeFrom(JsonAny json_input)
	{
		fromJsonInput(json_input);
	}

	/** Adds <code>_</code> member */
	public Registry setAdditionalProperty(String name, JsonAny value)
	{
		additionalProperties.put(name, value);
		return this;
	}
	

	/** Sets <code>services</code> value */
	public Registry setServices(List<RegisterService> value)
	{
		// Accepts null; the writers then omit the field, but a later read into this object throws.
		services = value;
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
		builder.append("{ ");
		if (services!=null && !services.isEmpty())
		{
			// Unlike the serializers, the string form prints null elements as "null" instead of
			// skipping them.
			builder.append("\"services\": [");
			Iterator<RegisterService> iter = services.iterator();
			while (iter.hasNext())
			{
				RegisterService val = iter.next();
				if (val!=null) val.toString(builder);
				else builder.append("null");
				// Adds the separator only between elements, so there is no ", " after the last
				// one.
				if (iter.hasNext()) builder.append(", ");
				else break;
			}
			builder.append("],");
		}

		if (!additionalProperties.isEmpty())
		{
			JsonOutput output = new JsonOutput(builder);
			builder.append("\"_More\": { ");
			for (String key: additionalProperties.keySet())
			{
				output.add(key, additionalProperties.get(key));
			}
			builder.append(" },");
		}
		// Turns the last trailing comma into a space, or leaves the space of "{ " when nothing was
		// written, giving "{ }".
		builder.setCharAt(builder.length()-1, ' ');
		builder.append('}');
		return builder;
	}

	/**
	 * No checks are made; a null or empty list and null elements all pass.
	 */
	@Override
	public void validate() throws ValidationException
	{
		
	}
}
