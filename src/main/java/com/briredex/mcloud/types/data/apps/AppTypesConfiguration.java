package com.briredex.mcloud.types.data.apps;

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
 * Application types configuration
 * <div><samp><u>JSON Scheme</u></samp>
 * <pre>{@code
 * { "$schema": "http://json-schema.org/draft-07/schema#"
 * , "$comment": "Do not change/remove indexes or fields! Keep backward compatibility!"
 * , "title":"AppTypesConfiguration"
 * , "description":"Application types configuration"
 * , "type":"object"
 * , "deprecated":  {
 *  "description" : "Use Apps Configuration"
 * }
 * , "properties":{
 *  "types":{
 *    "type":"array"
 *  , "items":{"$ref":"./AppTypeConfiguration.json"}
 *  , "description":"Applications types known to mCloud"
 *  , "index":1
 *  , "_javaField_":"types"
 *  }
 *  , "destinations":{
 *    "type":"array"
 *  , "items":{"$ref":"./AppTypeDestination.json"}
 *  , "description":"Default white list of allowed destinations, could be redefined at app type level"
 *  , "index":2
 *  , "_javaField_":"destinations"
 *  }
 * }
 * }}</pre></div>
 */
@SuppressWarnings("unused")
public class AppTypesConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	/**
	 * Returned unchanged by getJsonSchema. The "index" values 1 and 2 are the CBOR keys used in
	 * fromCborObject and appendTo(CborOutput), so they must stay in step with those switch cases.
	 * The schema marks this type deprecated in favour of the apps configuration.
	 */
	private static final String JSON_SCHEME = "{\"$id\":\"https://schemas.example/scheme/mcloud/data/apps/AppTypesConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AppTypesConfiguration\",\"description\":\"Application types configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"deprecated\":{\"description\":\"Use Apps Configuration\"},\"properties\":{\"types\":{\"type\":\"array\",\"items\":{\"$ref\":\"./AppTypeConfiguration.json\"},\"description\":\"Applications types known to mCloud\",\"index\":1,\"_javaField_\":\"types\"},\"destinations\":{\"type\":\"array\",\"items\":{\"$ref\":\"./AppTypeDestination.json\"},\"description\":\"Default white list of allowed destinations, could be redefined at app type level\",\"index\":2,\"_javaField_\":\"destinations\"}}}";

	/**
	 * Starts as an empty mutable list because parsing appends to it. A null or unmodifiable list
	 * set through a setter or constructor makes a later mergeFrom fail.
	 */
	private List<AppTypeConfiguration> types = new ArrayList<>();
	private List<AppTypeDestination> destinations = new ArrayList<>();

	/**
	 * LinkedHashMap keeps unknown JSON members in read order, so JSON output writes them back in
	 * that order. CBOR input never fills this map.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>(); //for unknown properties


	/**
	 * empty constructor
	 */
	public AppTypesConfiguration() {
	}

	/**
	 * constructor with initialization
	 * @param object CborObject
	 */
	public AppTypesConfiguration(CborObject object) {
		fromCborObject(object);
	}

	/**
	 * constructor with initialization
	 * @param value JsonAny
	 */
	public AppTypesConfiguration(JsonAny value) {
		fromJsonInput(value);
	}

	/**
	 * constructor with initialization, all member constructor
	 * @param types List of AppTypeConfiguration
	 * @param destinations List of AppTypeDestination
	 */
	public AppTypesConfiguration(List<AppTypeConfiguration> types, List<AppTypeDestination> destinations) {
		// Stores the given lists as they are. A null list is skipped on output, but mergeFrom then
		// needs non-null, modifiable lists.
		this.types = types;
		this.destinations = destinations;
	}

	/**
	 * static constructor AppTypesConfiguration
	 * @param value CborValue
	 * @return AppTypesConfiguration
	 */
	public static AppTypesConfiguration from(CborValue value) {
		// Unlike the JSON variant, there is no null check here; the value must convert to a CBOR
		// object.
		return new AppTypesConfiguration(value.asObject());
	}

	/**
	 * static constructor AppTypesConfiguration
	 * @param value JsonAny
	 * @return AppTypesConfiguration or null
	 */
	public static AppTypesConfiguration from(JsonAny value) {
		// A JSON null yields null rather than an empty configuration.
		return value.isNull() ? null : new AppTypesConfiguration(value);
	}

	/**
	 * Appends to the current lists without clearing them. A repeated key, or mergeFrom on a filled
	 * instance, adds items after the existing ones instead of replacing them.
	 */
	private void fromCborObject(CborObject object) {
		for (CborPair item : object) {
			int key = item.getKey().asInt();
			CborValue value = item.getValue();
			switch (key){
				case 1: // types - List of AppTypeConfiguration
					for(var v = value.asArray(); v.hasNext();) {
						types.add(AppTypeConfiguration.from(v.next()));
					}
					break;
				case 2: // destinations - List of AppTypeDestination
					for(var v = value.asArray(); v.hasNext();) {
						destinations.add(AppTypeDestination.from(v.next()));
					}
					break;
				default:
					// Unknown CBOR keys are fatal here, while JSON keeps unknown members. Items
					// read before the bad key stay in the lists.
					throw new CborException("Unexpected member index: "+key);
			}
		}
	}

	private void fromJsonInput(JsonAny value) {
		String key;
		for (var m = value.readObject(); m.hasNext();) {
			JsonEntry e = m.next();
			key = e.getKey();
			// The parameter is reused to hold each member's value; the object iterator was already
			// taken from the original value.
			value = e.getValue();
			switch(key) {
				case "types": // types - List of AppTypeConfiguration
					for(var v = value.readArray(); v.hasNext();) {
						types.add(AppTypeConfiguration.from(v.next()));
					}
					break;
				case "destinations": // destinations - List of AppTypeDestination
					for(var v = value.readArray(); v.hasNext();) {
						destinations.add(AppTypeDestination.from(v.next()));
					}
					break;
				default :
					// A repeated unknown key overwrites its earlier value.
					setAdditionalProperty(key, value.readAny());
			}
		}
	}

	/**
	 * static getter for JSON Schema
	 * @return JSON Schema
	 */
	public static String getJsonSchema(){
		return JSON_SCHEME;
	}

	@Override
	public CborOutput appendTo(CborOutput output) {
		// The map and each array are opened without a size and closed by addBreak. Null or empty
		// lists are left out entirely, so reading the output back gives empty lists, never null.
		// additionalProperties are not written to CBOR.
		output.addMap();
		// types - List of AppTypeConfiguration
		if(types != null && !types.isEmpty()) {
			output.add(1L);
			output.addArray();
			for(var item : types) {
				// Null items are dropped, so a round trip shortens the list. toString prints the
				// same items as "null".
				if (item != null) {
					output.add(item);
				}
			}
			output.addBreak();
		}
		// destinations - List of AppTypeDestination
		if(destinations != null && !destinations.isEmpty()) {
			output.add(2L);
			output.addArray();
			for(var item : destinations) {
				if (item != null) {
					output.add(item);
				}
			}
			output.addBreak();
		}
		// Closes the map opened by addMap.
		output.addBreak();
		return output;
	}


	@Override
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		// types - List of AppTypeConfiguration
		if(types != null && !types.isEmpty()) {
			output.addArrayOpen("types");
			for(var item : types) {
				if (item != null) {
					output.add(item);
				}
			}
			output.addArrayClose();
		}
		// destinations - List of AppTypeDestination
		if(destinations != null && !destinations.isEmpty()) {
			output.addArrayOpen("destinations");
			for(var item : destinations) {
				if (item != null) {
					output.add(item);
				}
			}
			output.addArrayClose();
		}
		// Unknown members follow the known fields, in map order.
		if(!additionalProperties.isEmpty()) {
			for(String k : additionalProperties.keySet()) {
				output.add(k, additionalProperties.get(k));
			}
		}
		output.addObjectClose();
		return output;
	}

	@Override
	public boolean equals(Object other) {
	  if (other == this) return true;
	  if (!(other instanceof AppTypesConfiguration)) return false;
	  var o = (AppTypesConfiguration)other;
	  // additionalProperties take part in equality, and a null list does not equal an empty one.
	  var thisEquals = (types == o.types || types != null && types.equals(o.types))
	        && (additionalProperties == o.additionalProperties || additionalProperties != null && additionalProperties.equals(o.additionalProperties))
	        && (destinations == o.destinations || destinations != null && destinations.equals(o.destinations));
	  return thisEquals;
	}
	
	/**
	 * getter for additionalProperties field
	 * @return additionalProperties field value
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	/**
	 * getter for additionalProperty field
	 * @return additionalProperty field value
	 * @param key JSON Key value for additionalProperty
	 */
	public JsonAny getAdditionalProperty(String key) {
		return additionalProperties.get(key);
	}

	/**
	 * getter for destinations field
	 * @return destinations field value
	 */
	public List<AppTypeDestination> getDestinations() {
		return destinations;
	}

	/**
	 * getter for types field
	 * @return types field value
	 */
	public List<AppTypeConfiguration> getTypes() {
		return types;
	}

  	@Override
  	public int hashCode() {
		// Uses the same three fields as equals, so equal objects hash alike.
		int result = 1;
		result = 31 * result + (types == null ? 0 : types.hashCode());
		result = 31 * result + (additionalProperties == null ? 0 : additionalProperties.hashCode());
		result = 31 * result + (destinations == null ? 0 : destinations.hashCode());
		return result;
  	}

  	@Override
  	public void mergeFrom(CborObject object) {
  		// Appends rather than replaces; see fromCborObject.
  		fromCborObject(object);
  	}
  	
  	@Override
  	public void mergeFrom(JsonAny value) {
  		fromJsonInput(value);
  	}
	
	/**
	 * setter for additionalProperty field
	 * @return this
	 * @param key JSON Key value for additionalProperty
	 * @param value JsonAny value for additionalProperty
	 */
	public AppTypesConfiguration setAdditionalProperty(String key, JsonAny value) {
		additionalProperties.put(key, value);
		return this;
	}

	/**
	 * setter for destinations field
	 * @return this
	 * @param destinations List AppTypeDestination value
	 */
	public AppTypesConfiguration setDestinations(List<AppTypeDestination> destinations) {
		this.destinations = destinations;
		return this;
	}

	/**
	 * setter for types field
	 * @return this
	 * @param types List AppTypeConfiguration value
	 */
	public AppTypesConfiguration setTypes(List<AppTypeConfiguration> types) {
		this.types = types;
		return this;
	}

	/**
	 * additional checks
	 * @throws ValidationException in case of violations found
	 */
	@Override
	public void validate() throws ValidationException {
		// empty validation
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder sb) {
		sb.append("{ ");
		// types - List of AppTypeConfiguration
		if(types != null && !types.isEmpty()) {
			sb.append("\"types\": [");
			Iterator<AppTypeConfiguration> it = types.iterator();
			// The guard above ensures at least one item, so the first next() cannot run past the
			// end.
			while (true) {
				var item = it.next();
				if (item != null) {
					item.toString(sb);
				} else {
					sb.append("null");
				}
				if (!it.hasNext()) {
					break;
				}
				sb.append(", ");
			}
			sb.append("],");
		}
		// destinations - List of AppTypeDestination
		if(destinations != null && !destinations.isEmpty()) {
			sb.append("\"destinations\": [");
			Iterator<AppTypeDestination> it = destinations.iterator();
			while (true) {
				var item = it.next();
				if (item != null) {
					item.toString(sb);
				} else {
					sb.append("null");
				}
				if (!it.hasNext()) {
					break;
				}
				sb.append(", ");
			}
			sb.append("],");
		}
		if(!additionalProperties.isEmpty()) {
			// The "_More" wrapper exists only in this text form. JSON output writes these members
			// at top level.
			var sAP = new JsonOutput(sb);
			sb.append("\"_More\": { ");
			for(String k : additionalProperties.keySet()) {
				sAP.add(k, additionalProperties.get(k));
			}		
			sb.append(" },");
		}
		// Every section ends with a comma, and this replaces the last character with a space. For
		// example, "{ \"types\": [x]," becomes "{ \"types\": [x] }". With nothing written, the
		// space of "{ " is replaced, giving "{ }".
		sb.setCharAt(sb.length()-1, ' ');
		sb.append('}');
		return sb;
	}
}
