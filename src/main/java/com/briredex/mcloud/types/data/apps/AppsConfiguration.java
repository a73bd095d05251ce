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
 * Applications configuration
 * <div><samp><u>JSON Scheme</u></samp>
 * <pre>{@code
 * { "$schema": "http://json-schema.org/draft-07/schema#"
 * , "$comment": "Do not change/remove indexes or fields! Keep backward compatibility!"
 * , "title":"AppsConfiguration"
 * , "description":"Applications configuration"
 * , "type":"object"
 * , "properties":{
 *  "apps":{
 *    "type":"array"
 *  , "items":{"$ref":"./AppConfiguration.json"}
 *  , "description":"Applications known to mCloud"
 *  , "index":1
 *  , "_javaField_":"apps"
 *  }
 *  , "smpTypes":{
 *    "type":"array"
 *  , "items":{"$ref":"./SmpConfiguration.json"}
 *  , "description":"Application SMP Configurations"
 *  , "index":2
 *  , "_javaField_":"smpTypes"
 *  }
 *  , "pushTypes":{
 *    "type":"array"
 *  , "items":{"$ref":"../push/PushConfiguration.json"}
 *  , "description":"Push Configurations known to mCloud"
 *  , "index":3
 *  , "_javaField_":"pushTypes"
 *  }
 * }
 * }}</pre></div>
 */
@SuppressWarnings("unused")
public class AppsConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	/**
	 * Returned unchanged by getJsonSchema. Indexes 1, 2 and 3 are the CBOR keys for apps, smpTypes
	 * and pushTypes, and must match the switch in fromCborObject and the keys written in
	 * appendTo(CborOutput).
	 */
	private static final String JSON_SCHEME = "{\"$id\":\"https://schemas.example/scheme/mcloud/data/apps/AppsConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AppsConfiguration\",\"description\":\"Applications configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"apps\":{\"type\":\"array\",\"items\":{\"$ref\":\"./AppConfiguration.json\"},\"description\":\"Applications known to mCloud\",\"index\":1,\"_javaField_\":\"apps\"},\"smpTypes\":{\"type\":\"array\",\"items\":{\"$ref\":\"./SmpConfiguration.json\"},\"description\":\"Application SMP Configurations\",\"index\":2,\"_javaField_\":\"smpTypes\"},\"pushTypes\":{\"type\":\"array\",\"items\":{\"$ref\":\"../push/PushConfiguration.json\"},\"description\":\"Push Configurations known to mCloud\",\"index\":3,\"_javaField_\":\"pushTypes\"}}}";

	/**
	 * The three lists start empty and mutable because parsing appends to them. A null or
	 * unmodifiable list given through a setter or constructor makes a later mergeFrom fail.
	 */
	private List<AppConfiguration> apps = new ArrayList<>();
	private List<SmpConfiguration> smpTypes = new ArrayList<>();
	private List<PushConfiguration> pushTypes = new ArrayList<>();

	/**
	 * LinkedHashMap keeps unknown JSON members in read order for JSON output. Nothing from CBOR is
	 * ever stored here.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>(); //for unknown properties


	/**
	 * empty constructor
	 */
	public AppsConfiguration() {
	}

	/**
	 * constructor with initialization
	 * @param object CborObject
	 */
	public AppsConfiguration(CborObject object) {
		fromCborObject(object);
	}

	/**
	 * constructor with initialization
	 * @param value JsonAny
	 */
	public AppsConfiguration(JsonAny value) {
		fromJsonInput(value);
	}

	/**
	 * constructor with initialization, all member constructor
	 * @param apps List of AppConfiguration
	 * @param smpTypes List of SmpConfiguration
	 * @param pushTypes List of PushConfiguration
	 */
	public AppsConfiguration(List<AppConfiguration> apps, List<SmpConfiguration> smpTypes, List<PushConfiguration> pushTypes) {
		// Keeps references to the given lists. Null lists are skipped when writing, but parsing
		// into this instance needs them non-null and modifiable.
		this.apps = apps;
		this.smpTypes = smpTypes;
		this.pushTypes = pushTypes;
	}

	/**
	 * static constructor AppsConfiguration
	 * @param value CborValue
	 * @return AppsConfiguration
	 */
	public static AppsConfiguration from(CborValue value) {
		// No null check, unlike the JSON variant. The value must be a CBOR object.
		return new AppsConfiguration(value.asObject());
	}

	/**
	 * static constructor AppsConfiguration
	 * @param value JsonAny
	 * @return AppsConfiguration or null
	 */
	public static AppsConfiguration from(JsonAny value) {
		// A JSON null gives null, not an empty configuration.
		return value.isNull() ? null : new AppsConfiguration(value);
	}

	/**
	 * Items are appended to whatever the lists already hold. A key seen twice, or mergeFrom on a
	 * filled instance, extends the lists.
	 */
	private void fromCborObject(CborObject object) {
		for (CborPair item : object) {
			int key = item.getKey().asInt();
			CborValue value = item.getValue();
			switch (key){
				case 1: // apps - List of AppConfiguration
					for(var v = value.asArray(); v.hasNext();) {
						apps.add(AppConfiguration.from(v.next()));
					}
					break;
				case 2: // smpTypes - List of SmpConfiguration
					for(var v = value.asArray(); v.hasNext();) {
						smpTypes.add(SmpConfiguration.from(v.next()));
					}
					break;
				case 3: // pushTypes - List of PushConfiguration
					for(var v = value.asArray(); v.hasNext();) {
						pushTypes.add(PushConfiguration.from(v.next()));
					}
					break;
				default:
					// Any key other than 1 to 3 aborts parsing. Items from earlier keys remain
					// added.
					throw new CborException("Unexpected member index: "+key);
			}
		}
	}

	private void fromJsonInput(JsonAny value) {
		String key;
		for (var m = value.readObject(); m.hasNext();) {
			JsonEntry e = m.next();
			key = e.getKey();
			// The method parameter is reused for each member's value after the object iterator was
			// taken.
			value = e.getValue();
			switch(key) {
				case "apps": // apps - List of AppConfiguration
					for(var v = value.readArray(); v.hasNext();) {
						apps.add(AppConfiguration.from(v.next()));
					}
					break;
				case "smpTypes": // smpTypes - List of SmpConfiguration
					for(var v = value.readArray(); v.hasNext();) {
						smpTypes.add(SmpConfiguration.from(v.next()));
					}
					break;
				case "pushTypes": // pushTypes - List of PushConfiguration
					for(var v = value.readArray(); v.hasNext();) {
						pushTypes.add(PushConfiguration.from(v.next()));
					}
					break;
				default :
					// Any other member is kept as raw JSON. A later duplicate replaces the earlier
					// one.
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
		// The map and the arrays are written without length and closed by addBreak. Empty or null
		// lists are omitted, so decoding yields empty lists. Unknown JSON members are not carried
		// into CBOR.
		output.addMap();
		// apps - List of AppConfiguration
		if(apps != null && !apps.isEmpty()) {
			output.add(1L);
			output.addArray();
			for(var item : apps) {
				// Null items are skipped, so the encoded array can be shorter than the list.
				// toString shows them as "null".
				if (item != null) {
					output.add(item);
				}
			}
			output.addBreak();
		}
		// smpTypes - List of SmpConfiguration
		if(smpTypes != null && !smpTypes.isEmpty()) {
			output.add(2L);
			output.addArray();
			for(var item : smpTypes) {
				if (item != null) {
					output.add(item);
				}
			}
			output.addBreak();
		}
		// pushTypes - List of PushConfiguration
		if(pushTypes != null && !pushTypes.isEmpty()) {
			output.add(3L);
			output.addArray();
			for(var item : pushTypes) {
				if (item != null) {
					output.add(item);
				}
			}
			output.addBreak();
		}
		// Ends the map opened by addMap.
		output.addBreak();
		return output;
	}


	@Override
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		// apps - List of AppConfiguration
		if(apps != null && !apps.isEmpty()) {
			output.addArrayOpen("apps");
			for(var item : apps) {
				if (item != null) {
					output.add(item);
				}
			}
			output.addArrayClose();
		}
		// smpTypes - List of SmpConfiguration
		if(smpTypes != null && !smpTypes.isEmpty()) {
			output.addArrayOpen("smpTypes");
			for(var item : smpTypes) {
				if (item != null) {
					output.add(item);
				}
			}
			output.addArrayClose();
		}
		// pushTypes - List of PushConfiguration
		if(pushTypes != null && !pushTypes.isEmpty()) {
			output.addArrayOpen("pushTypes");
			for(var item : pushTypes) {
				if (item != null) {
					output.add(item);
				}
			}
			output.addArrayClose();
		}
		// Unknown members are written after the known fields, in the order they were read.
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
	  if (!(other instanceof AppsConfiguration)) return false;
	  var o = (AppsConfiguration)other;
	  // All four fields are compared, including additionalProperties. A null list is not equal to
	  // an empty one.
	  var thisEquals = (pushTypes == o.pushTypes || pushTypes != null && pushTypes.equals(o.pushTypes))
	        && (additionalProperties == o.additionalProperties || additionalProperties != null && additionalProperties.equals(o.additionalProperties))
	        && (smpTypes == o.smpTypes || smpTypes != null && smpTypes.equals(o.smpTypes))
	        && (apps == o.apps || apps != null && apps.equals(o.apps));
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
	 * getter for apps field
	 * @return apps field value
	 */
	public List<AppConfiguration> getApps() {
		return apps;
	}

	/**
	 * getter for pushTypes field
	 * @return pushTypes field value
	 */
	public List<PushConfiguration> getPushTypes() {
		return pushTypes;
	}

	/**
	 * getter for smpTypes field
	 * @return smpTypes field value
	 */
	public List<SmpConfiguration> getSmpTypes() {
		return smpTypes;
	}

  	@Override
  	public int hashCode() {
		// Hashes the same four fields that equals compares, keeping the two consistent.
		int result = 1;
		result = 31 * result + (pushTypes == null ? 0 : pushTypes.hashCode());
		result = 31 * result + (additionalProperties == null ? 0 : additionalProperties.hashCode());
		result = 31 * result + (smpTypes == null ? 0 : smpTypes.hashCode());
		result = 31 * result + (apps == null ? 0 : apps.hashCode());
		return result;
  	}

  	@Override
  	public void mergeFrom(CborObject object) {
  		// Same as parsing into a fresh object, except items add to the current lists instead of
  		// replacing them.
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
	public AppsConfiguration setAdditionalProperty(String key, JsonAny value) {
		additionalProperties.put(key, value);
		return this;
	}

	/**
	 * setter for apps field
	 * @return this
	 * @param apps List AppConfiguration value
	 */
	public AppsConfiguration setApps(List<AppConfiguration> apps) {
		this.apps = apps;
		return this;
	}

	/**
	 * setter for pushTypes field
	 * @return this
	 * @param pushTypes List PushConfiguration value
	 */
	public AppsConfiguration setPushTypes(List<PushConfiguration> pushTypes) {
		this.pushTypes = pushTypes;
		return this;
	}

	/**
	 * setter for smpTypes field
	 * @return this
	 * @param smpTypes List SmpConfiguration value
	 */
	public AppsConfiguration setSmpTypes(List<SmpConfiguration> smpTypes) {
		this.smpTypes = smpTypes;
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
		// apps - List of AppConfiguration
		if(apps != null && !apps.isEmpty()) {
			sb.append("\"apps\": [");
			Iterator<AppConfiguration> it = apps.iterator();
			// The non-empty check above guarantees at least one item before the first next().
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
		// smpTypes - List of SmpConfiguration
		if(smpTypes != null && !smpTypes.isEmpty()) {
			sb.append("\"smpTypes\": [");
			Iterator<SmpConfiguration> it = smpTypes.iterator();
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
		// pushTypes - List of PushConfiguration
		if(pushTypes != null && !pushTypes.isEmpty()) {
			sb.append("\"pushTypes\": [");
			Iterator<PushConfiguration> it = pushTypes.iterator();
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
			// "_More" is used only in this text form. JSON output puts these members at top level.
			var sAP = new JsonOutput(sb);
			sb.append("\"_More\": { ");
			for(String k : additionalProperties.keySet()) {
				sAP.add(k, additionalProperties.get(k));
			}		
			sb.append(" },");
		}
		// Each written section ends with ",". Replacing the last character turns it into a space,
		// e.g. "{ \"apps\": [a]," becomes "{ \"apps\": [a] }". When no section was written, the
		// space after "{" is replaced instead, giving "{ }".
		sb.setCharAt(sb.length()-1, ' ');
		sb.append('}');
		return sb;
	}
}
