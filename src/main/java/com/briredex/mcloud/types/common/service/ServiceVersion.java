/*
 * Holds a service's version record and converts it to and from CBOR and JSON: name, version, data
 * model, host, port, build, title, a feature set and JVM version. CBOR uses integer keys 1 to 9
 * and JSON uses field names. Each format has one reading loop, shared by the constructors and
 * mergeFrom. That loop overwrites only the fields present in the input and adds to the existing
 * feature set, so input is layered over current values. JSON members with unknown names are kept
 * in additionalProperties and written back on JSON output but never to CBOR, while an unknown CBOR
 * key raises an error. toString renders a JSON-like text for display.
 */
package com.briredex.mcloud.types.common.service;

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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * mCloud service app version information 
 */
@SuppressWarnings("all")
public class ServiceVersion
	implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
    
   /**
    * App name (main class name)
    *
    */
    private String name;
   /**
    * App version
    *
    */
    private String version;
   /**
    * App data model version
    *
    */
    private String model;
   /**
    * App tcp host
    *
    */
    private String host;
   /**
    * App tcp port
    *
    */
    private Integer port;
   /**
    * Optional build info (e.g date/time: YYYY-MM-DD HH-MI-SS)
    *
    */
    private String build;
   /**
    * Optional service title
    *
    */
    private String title;
   /**
    * Service features set
    *
    */
    private Set<String> features = new LinkedHashSet<String>();
   /**
    * Optional JVM version
    *
    */
    private String java;
   /**
    * Additional properties added by JSON input
    *
    */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

   /**
    * Default constructor 
    */
    public ServiceVersion() {
    }
    	
   /**
    * New object from CBOR input 
    */
    public ServiceVersion(CborObject object) {
        // Uses the same reader as mergeFrom, starting from default fields, so any absent key
        // leaves its field null and the feature set empty.
        fromCborObject(object);
    }
	
   /**
    * New object from JSON input 
    */
    public ServiceVersion(JsonAny obj) {
        // Uses the same reader as mergeFrom; members with unrecognised names end up in
        // additionalProperties rather than being rejected.
        fromJsonInput(obj);
    }
	
   /**
    * New object from set of fields 
    */
    public ServiceVersion(String name, String version, String model, String host, Integer port, String build, String title, Set<String> features, String java) {
		this.name = name;
		this.version = version;
		this.model = model;
		this.host = host;
		this.port = port;
		this.build = build;
		this.title = title;
		// The given set is stored itself, not copied, so later changes to that set show in this
		// object and in its output.
		this.features = features;
		this.java = java;
    }
	
    /**
     * Read/create object from CBOR value instance
     */
    public static ServiceVersion from(CborValue value) {
        // No null check is made here, unlike the JSON variant below; the value is turned into an
        // object by asObject and then read key by key.
        return new ServiceVersion(value.asObject());
    }
    
    /**
     * Read/create instance from JSON value 
     */
    public static ServiceVersion from(JsonAny value) {
        // A JSON null yields a null result instead of an object with all fields unset.
        if (value.isNull()) return null;
        return new ServiceVersion(value);
    }
    
	/**
	 * Performs validation of all fields.
	 */
	public void validate() throws ValidationException {
		//no need to check
	}

	/**
	 * Maps each integer key to a field in the same order as the index values in the schema. For a
	 * scalar field, a repeated key overwrites the earlier value, and a field whose key is absent
	 * keeps its current value.
	 */
	private void fromCborObject(CborObject object) {
        for (CborPair pair : object) {
        	int key = pair.getKey().asInt();
        	CborValue value = pair.getValue();
    	    switch (key) {
       				       			
            		case 1: 
       					this.name = value.asString();
            		break;
       				       			
            		case 2: 
       					this.version = value.asString();
            		break;
       				       			
            		case 3: 
       					this.model = value.asString();
            		break;
       				       			
            		case 4: 
       					this.host = value.asString();
            		break;
       				       			
            		case 5: 
       					this.port = value.asInt();
            		break;
       				       			
            		case 6: 
       					this.build = value.asString();
            		break;
       				       			
            		case 7: 
       					this.title = value.asString();
            		break;
       				       			
            		case 8: 
       					// Items are added to the existing set rather than replacing it. Reading
       					// ["a","b"] into an object already holding {"b","c"} gives {"b","c","a"}:
       					// the duplicate collapses and the new item goes last in insertion order.
       					for (Iterator<CborValue> it = value.asArray(); it.hasNext();) {
       						features.add(it.next().asString());
       					}
       				
            		break;
            		       			
            		case 9: 
                		this.java = value.asString();
            		break;            		
    	        default: 
        				// Any key outside 1 to 9 aborts reading with CborException. Fields
        				// assigned earlier in the same loop stay set, because assignments happen
        				// in place.
        				throw new CborException("Unexpected member index: " + key); 
            }
	    }
	}
	
	/**
	 * Keys are matched by exact, case-sensitive name; the order of members in the input does not
	 * matter.
	 */
	private void fromJsonInput(JsonAny obj) {
        for (Iterator<JsonEntry> it = obj.readObject(); it.hasNext(); ) {
			JsonEntry jsonEntry = it.next();
		    String key = jsonEntry.getKey();
		    JsonAny value = jsonEntry.getValue();
		    switch (key) {
        		       			
		       			case "name": 
            				this.name = value.readString();
				break;
        		       			
		       			case "version": 
            				this.version = value.readString();
				break;
        		       			
		       			case "model": 
            				this.model = value.readString();
				break;
        		       			
		       			case "host": 
            				this.host = value.readString();
				break;
        		       			
		       			case "port": 
            				this.port = value.readInt();
				break;
        		       			
		       			case "build": 
            				this.build = value.readString();
				break;
        		       			
		       			case "title": 
            				this.title = value.readString();
				break;
        		       			
		       			case "features": 
        					// Like the CBOR reader, this adds to the current set, so merging
        					// unions features instead of replacing them.
        					for (Iterator<JsonAny> items = value.readArray(); items.hasNext();) {
        						features.add(items.next().readString());
        					}
        				
				break;
				
		       			case "java": 
            				this.java = value.readString();
				break;						
		        default: 
	            	    // readAny keeps the unknown member's value so the JSON appendTo can write
	            	    // it back; a repeated unknown name replaces the earlier value.
	            	    setAdditionalProperty(key, value.readAny());
            }
        }
	}		

	@Override
	public void mergeFrom(CborObject object) {
		// Merging never clears a field: only keys present in the input change values, and features
		// are unioned.
		fromCborObject(object);
	}

	@Override
	public void mergeFrom(JsonAny obj) {
		fromJsonInput(obj);
	}

	public static String getJsonSchema() {
		// Each property is described with its type and the index used as its CBOR key. features is
		// declared as an array of unique strings, matching the Set field.
		return "{\"$id\":\"https://vendor.example/scheme/mcloud/common/service/ServiceVersion.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ServiceVersion\",\"description\":\"mCloud service app version information\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"name\":{\"type\":\"string\",\"description\":\"App name (main class name)\",\"index\":1,\"_javaField_\":\"name\"},\"version\":{\"type\":\"string\",\"description\":\"App version\",\"index\":2,\"_javaField_\":\"version\"},\"model\":{\"type\":\"string\",\"description\":\"App data model version\",\"index\":3,\"_javaField_\":\"model\"},\"host\":{\"type\":\"string\",\"description\":\"App tcp host\",\"index\":4,\"_javaField_\":\"host\"},\"port\":{\"type\":\"integer\",\"description\":\"App tcp port\",\"index\":5,\"_javaField_\":\"port\"},\"build\":{\"type\":\"string\",\"description\":\"Optional build info (e.g date/time: YYYY-MM-DD HH-MI-SS)\",\"index\":6,\"_javaField_\":\"build\"},\"title\":{\"type\":\"string\",\"description\":\"Optional service title\",\"index\":7,\"_javaField_\":\"title\"},\"features\":{\"type\":\"array\",\"uniqueItems\":true,\"items\":{\"type\":\"string\"},\"description\":\"Service features set\",\"index\":8,\"_javaField_\":\"features\"},\"java\":{\"type\":\"string\",\"description\":\"Optional JVM version\",\"index\":9,\"_javaField_\":\"java\"}}}";
	}
	
	public CborOutput appendTo(CborOutput output) {
        
		// Each field is written only when non-null, so a default-constructed object becomes an
		// empty map. The map and the features array are each ended by an addBreak below.
		output.addMap();
		
	   	if (name != null) {
			output.add(1L).add(name);
	   	}
	   	if (version != null) {
			output.add(2L).add(version);
	   	}
	   	if (model != null) {
			output.add(3L).add(model);
	   	}
	   	if (host != null) {
			output.add(4L).add(host);
	   	}
	   	if (port != null) {
			// Key 5 carries the port as a plain int, unboxed from the Integer field.
			output.add(5L).add(port.intValue());
	   	}
	   	if (build != null) {
			output.add(6L).add(build);
	   	}
	   	if (title != null) {
			output.add(7L).add(title);
	   	}
		// A null or empty set is omitted rather than written as an empty array, so either way a
		// read-back yields the default empty set. Null items inside the set are skipped.
		if (features != null && !features.isEmpty()) {
			output.add(8L).addArray();
			for (String _t : features) {
				if (_t != null) {
					output.add(_t);
				} 
			}
			output.addBreak();
		}
	   	if (java != null) {
			output.add(9L).add(java);
	   	}
		
		// Closes the map opened by addMap. additionalProperties are not written, so they do not
		// survive a CBOR round trip.
		output.addBreak();
		return output;
	} 

	
	public JsonOutput appendTo(JsonOutput output) {
		// Follows the same null-skipping rule as the CBOR writer, but uses field names as keys.
		output.addObjectOpen(); 
	   	
	   	String name = this.name;
	   	if (name != null) {
			output.add("name", name); 
	   	}
	   	String version = this.version;
	   	if (version != null) {
			output.add("version", version); 
	   	}
	   	String model = this.model;
	   	if (model != null) {
			output.add("model", model); 
	   	}
	   	String host = this.host;
	   	if (host != null) {
			output.add("host", host); 
	   	}
	   	Integer port = this.port;
	   	if (port != null) {
			output.add("port", port.intValue()); 
	   	}
	   	String build = this.build;
	   	if (build != null) {
			output.add("build", build); 
	   	}
	   	String title = this.title;
	   	if (title != null) {
			output.add("title", title); 
	   	}
	   	
		if (features != null && !features.isEmpty()) {
			output.addArrayOpen("features");
			for (String _t : features) {
				if (_t != null) {
					output.add(_t);
				} 
			}
			output.addArrayClose();
		}
	   	
	   	String java = this.java;
	   	if (java != null) {
			output.add("java", java); 
	   	}
		
		// Extra properties are written last, at the top level, in their insertion order, so a JSON
		// round trip keeps them as ordinary members.
		if (!additionalProperties.isEmpty()) {
			for (String key : additionalProperties.keySet()) {
				output.add(key, additionalProperties.get(key));
			}
		}
		
		output.addObjectClose();
		return output; 
	} 


    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ServiceVersion) == false) {
            return false;
        }
        ServiceVersion rhs = ((ServiceVersion) other);
        // Compares all nine fields plus additionalProperties, with two nulls counting as equal.
        // features is compared with Set.equals, so item order does not matter.
        return (((((((((((this.features == rhs.features)||(this.features!= null && this.features.equals(rhs.features)))&&((this.java == rhs.java)||(this.java!= null && this.java.equals(rhs.java))))&&((this.port == rhs.port)||(this.port!= null && this.port.equals(rhs.port))))&&((this.build == rhs.build)||(this.build!= null && this.build.equals(rhs.build))))&&((this.name == rhs.name)||(this.name!= null && this.name.equals(rhs.name))))&&((this.host == rhs.host)||(this.host!= null && this.host.equals(rhs.host))))&&((this.model == rhs.model)||(this.model!= null && this.model.equals(rhs.model))))&&((this.additionalProperties == rhs.additionalProperties)||(this.additionalProperties!= null && this.additionalProperties.equals(rhs.additionalProperties))))&&((this.title == rhs.title)||(this.title!= null && this.title.equals(rhs.title))))&&((this.version == rhs.version)||(this.version!= null && this.version.equals(rhs.version))));
    }

    /**
     * App name (main class name)
     *
     */
    public String getName() {
        return name;
    }

    /**
     * App name (main class name)
     *
     */
    public ServiceVersion setName(String name) {
        this.name = name;
        // Setters return this so calls can be chained.
        return this;
    }

    /**
     * App version
     *
     */
    public String getVersion() {
        return version;
    }

    /**
     * App version
     *
     */
    public ServiceVersion setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * App data model version
     *
     */
    public String getModel() {
        return model;
    }

    /**
     * App data model version
     *
     */
    public ServiceVersion setModel(String model) {
        this.model = model;
        return this;
    }

    /**
     * App tcp host
     *
     */
    public String getHost() {
        return host;
    }

    /**
     * App tcp host
     *
     */
    public ServiceVersion setHost(String host) {
        this.host = host;
        return this;
    }

    /**
     * App tcp port
     *
     */
    public Integer getPort() {
        return port;
    }

    /**
     * App tcp port
     *
     */
    public ServiceVersion setPort(Integer port) {
        this.port = port;
        return this;
    }

    /**
     * Optional build info (e.g date/time: YYYY-MM-DD HH-MI-SS)
     *
     */
    public String getBuild() {
        return build;
    }

    /**
     * Optional build info (e.g date/time: YYYY-MM-DD HH-MI-SS)
     *
     */
    public ServiceVersion setBuild(String build) {
        this.build = build;
        return this;
    }

    /**
     * Optional service title
     *
     */
    public String getTitle() {
        return title;
    }

    /**
     * Optional service title
     *
     */
    public ServiceVersion setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Service features set
     *
     */
    public Set<String> getFeatures() {
        // Returns the live set; adding to it changes what the writers emit and how equals and
        // hashCode behave.
        return features;
    }

    /**
     * Service features set
     *
     */
    public ServiceVersion setFeatures(Set<String> features) {
        this.features = features;
        return this;
    }

    /**
     * Optional JVM version
     *
     */
    public String getJava() {
        return java;
    }

    /**
     * Optional JVM version
     *
     */
    public ServiceVersion setJava(String java) {
        this.java = java;
        return this;
    }

    /**
     * Additional properties added by JSON input
     *
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, so edits through it change the JSON output and equality.
        return additionalProperties;
    }

    /**
     * Additional properties added by JSON input
     *
     */
    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    /**
     * Additional properties added by JSON input
     *
     */
    public ServiceVersion setAdditionalProperty(String key, JsonAny value) {
        // Replaces any earlier value for the same key; LinkedHashMap keeps the key's first
        // insertion position.
        this.additionalProperties.put(key, value);
        return this;
    }

    public int hashCode() {
        // Combines the same ten values used by equals with a multiplier of 31, counting null as 0,
        // so equal objects get equal hashes. Changing any field after the object is placed in a
        // hashed collection changes its hash.
        return (((((((((((((((((((((this.features == null)? 0 :this.features.hashCode())+31)*31)+((this.java == null)? 0 :this.java.hashCode()))*31)+((this.port == null)? 0 :this.port.hashCode()))*31)+((this.build == null)? 0 :this.build.hashCode()))*31)+((this.name == null)? 0 :this.name.hashCode()))*31)+((this.host == null)? 0 :this.host.hashCode()))*31)+((this.model == null)? 0 :this.model.hashCode()))*31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()))*31)+((this.title == null)? 0 :this.title.hashCode()))*31)+((this.version == null)? 0 :this.version.hashCode()));
    }

	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	/**
	 * Each present field is appended followed by a comma, and the last comma is fixed up at the
	 * end. Appends into the given builder, so callers can embed this text in a larger one.
	 */
	public StringBuilder toString(StringBuilder sb) {
		sb.append("{ ");
	   	
	   	String name = this.name;
	   	if (name != null) {
			sb.append("\"name\": ");
			JsonOutput.addJsonString(sb, name);
			sb.append(',');
	   	}
	   	String version = this.version;
	   	if (version != null) {
			sb.append("\"version\": ");
			JsonOutput.addJsonString(sb, version);
			sb.append(',');
	   	}
	   	String model = this.model;
	   	if (model != null) {
			sb.append("\"model\": ");
			JsonOutput.addJsonString(sb, model);
			sb.append(',');
	   	}
	   	String host = this.host;
	   	if (host != null) {
			sb.append("\"host\": ");
			JsonOutput.addJsonString(sb, host);
			sb.append(',');
	   	}
	   	Integer port = this.port;
	   	if (port != null) {
			sb.append("\"port\": ");
			// Port is appended as an unquoted number, while the string fields go through
			// addJsonString.
			sb.append(port.toString());
			sb.append(',');
	   	}
	   	String build = this.build;
	   	if (build != null) {
			sb.append("\"build\": ");
			JsonOutput.addJsonString(sb, build);
			sb.append(',');
	   	}
	   	String title = this.title;
	   	if (title != null) {
			sb.append("\"title\": ");
			JsonOutput.addJsonString(sb, title);
			sb.append(',');
	   	}
		if (features != null && !features.isEmpty()) {
			sb.append("\"features\": [");
			// Unlike the CBOR and JSON writers, a null item is printed as null rather than
			// skipped. The separator goes only between items, so two items print as first, comma,
			// space, second.
			for (Iterator<String> it = features.iterator(); it.hasNext(); ) {
				String _t = it.next(); 
				if (_t != null) {
					JsonOutput.addJsonString(sb, _t);
				} else {
					sb.append("null");
				}
				if (it.hasNext()) {
					sb.append(", ");
				} else {
					break;
				}
			}
			sb.append("],");
		}
	   	String java = this.java;
	   	if (java != null) {
			sb.append("\"java\": ");
			JsonOutput.addJsonString(sb, java);
			sb.append(',');
	   	}
		
		if (!additionalProperties.isEmpty()) {
			JsonOutput jsonOutput = new JsonOutput(sb); 
			// Extra properties are nested under a "_More" key here, whereas the JSON appendTo
			// writes them at the top level.
			sb.append("\"_More\": { ");
			for (String key : additionalProperties.keySet()) {
				jsonOutput.add(key, additionalProperties.get(key));
			}
			sb.append(" },");
		}
		// Turns the trailing comma into a space before closing. With only port 80 set, "{
		// \"port\": 80," becomes "{ \"port\": 80 }". With nothing set, the last character is the
		// space from "{ ", so the result is "{ }".
		sb.setCharAt(sb.length()-1, ' ');
		sb.append('}');
		return sb;
	} 
	
}
