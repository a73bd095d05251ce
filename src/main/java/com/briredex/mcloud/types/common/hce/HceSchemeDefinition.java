/*
 * Holds an HCE scheme definition (a scheme code, a plugin type and a plugin profile) and converts
 * it between CBOR and JSON. CBOR keys the members as 1 for code, 2 for type and 3 for profile, and
 * JSON keys them by field name. The constructors and mergeFrom share the private readers, so
 * reading into an existing object replaces only the members present. JSON members with other names
 * are kept in additionalProperties and written back to JSON. The CBOR reader rejects any other
 * key, and the CBOR writer emits only the three known members.
 */
package com.briredex.mcloud.types.common.hce;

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
import java.util.Map;

/**
 * Definition of HCE scheme
 * <p>
 * Do not change/remove indexes or fields! Keep backward compatibility!
 */
@SuppressWarnings("unused")
public class HceSchemeDefinition implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
    /**
     * Unknown JSON members, in insertion order. getAdditionalProperties hands out this live map,
     * so changes made through it show up in JSON output, toString, equals and hashCode.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    private String code;

    private HcePluginProfile profile;

    private HcePluginType type;

    /**
     * Performs no null check; the value is read with asObject() and passed to the CBOR
     * constructor.
     */
    public static HceSchemeDefinition from(CborValue cbor)
    {
        return new HceSchemeDefinition(cbor.asObject());
    }

    /**
     * Maps a JSON null to a null reference instead of an empty definition.
     */
    public static HceSchemeDefinition from(JsonAny json)
    {
        return json.isNull() ? null : new HceSchemeDefinition(json);
    }

    /**
     * Scheme code
     */
    public String getCode()
    {
        return code;
    }

    /**
     * Scheme profile
     */
    public HcePluginProfile getProfile()
    {
        return profile;
    }

    /**
     * HCE plugin type
     */
    public HcePluginType getType()
    {
        return type;
    }

    /**
     * Scheme code
     */
    public HceSchemeDefinition setCode(String code)
    {
        this.code = code;
        return this;
    }

    /**
     * Scheme profile
     */
    public HceSchemeDefinition setProfile(HcePluginProfile profile)
    {
        this.profile = profile;
        return this;
    }

    /**
     * HCE plugin type
     */
    public HceSchemeDefinition setType(HcePluginType type)
    {
        this.type = type;
        return this;
    }

    /**
     * Each key replaces one field, a repeated key keeps its last value, and an absent key leaves
     * its field as it was, so mergeFrom updates only what the input carries.
     */
    private void                    fromCborObject(CborObject cbor)
    {
        for (Iterator iterator = cbor.iterator(); iterator.hasNext();)
        {
            CborPair   entry = (CborPair) iterator.next();
            int        fi   = entry.getKey().asInt();
            CborValue  val  = entry.getValue();
                       
            switch (fi)
            {
                case 1:
                    code = val.asString();
                    break;
                
                case 2:
                	// The writer stores type as the enum's ordinal, so reordering or inserting
                	// HcePluginType constants changes which constant a stored number stands for.
                	type = HcePluginType.from(val);
                    break;
                
                case 3:
                	profile = HcePluginProfile.from(val);
                    break;
                
                // An unknown index such as 4 throws CborException partway through the loop,
                // leaving fields from earlier pairs already assigned.
                default:
                    throw new CborException("Unexpected member index: " + fi);
            }
        }
    }

    /**
     * Reads members in input order. Known names overwrite their fields, and any other name goes to
     * additionalProperties through setAdditionalProperty, so a repeated unknown name keeps its
     * last value at its first position.
     */
    private void                    fromJsonInput(JsonAny json)
    {
        JsonEntry   pair;
        Iterator<JsonEntry> it = json.readObject();
  
        while (it.hasNext())
        {
        	pair = it.next();
        	final String name = pair.getKey();
        	final JsonAny val = pair.getValue();
        	
            switch (name)
            {
                case "code":
                	code = val.readString();
                    break;    
                case "type":
                	type = HcePluginType.from(val);
                    break;
                case "profile":
                	profile = HcePluginProfile.from(val);
                    break;
                default:
                	setAdditionalProperty(name, val.readAny());
            }
        }
    }

    /**
     * JSON schema of the HCE scheme definition
     */
    public static String getJsonSchema()
    {
        // The index values are the CBOR keys used by both CBOR methods, and _javaField_ names the
        // field each property maps to; the relative $ref entries resolve against this schema's
        // $id.
        return "{" +
            "\"$id\":\"https://schemas.example/scheme/mcloud/data/hce/HceSchemeDefinition.json\"," +
            "\"$schema\":\"http://json-schema.org/draft-07/schema#\"," +
            "\"title\":\"HceSchemeDefinition\"," +
            "\"description\":\"Definition of HCE scheme\"," +
            "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," +
            "\"type\":\"object\"," +
            "\"properties\":{" +
                "\"code\":{" +
                    "\"type\":\"string\"," +
                    "\"description\":\"Scheme code\"," +
                    "\"index\":1," +
                    "\"_javaField_\":\"code\"" +
                "}," +
                "\"type\":{" +
                    "\"$ref\":\"HcePluginType.json\"," +
                    "\"description\":\"HCE plugin type\"," +
                    "\"index\":2," +
                    "\"_javaField_\":\"type\"" +
                "}," +
                "\"profile\":{" +
                    "\"$ref\":\"HcePluginProfile.json\"," +
                    "\"description\":\"Scheme profile\"," +
                    "\"index\":3," +
                    "\"_javaField_\":\"profile\"" +
                "}" +
            "}" +
        "}";
    }

    public HceSchemeDefinition()
    {
    }

    public HceSchemeDefinition(CborObject cbor)
    {
        fromCborObject(cbor);
    }

    public HceSchemeDefinition(JsonAny json)
    {
        fromJsonInput(json);
    }

    /**
     * Arguments follow index order 1, 2, 3 (code, type, profile); additionalProperties starts
     * empty.
     */
    public HceSchemeDefinition(String code, HcePluginType type, HcePluginProfile profile)
    {
        this.code = code;
        this.type = type;
        this.profile = profile;
    }

    @Override
    public CborOutput appendTo(CborOutput output)
    {
        // Opens a map that addBreak closes, writing an integer key before each non-null field and
        // skipping null fields. Extras are never written here, so they do not survive a CBOR round
        // trip.
        output.addMap();
        
        if (code != null)
            output.add(1L).add(code);
        
        // Written as ordinal(), a zero-based position: the first declared constant is stored as 0.
        if (type != null)
            output.add(2L).add(type.ordinal());
        
        if (profile != null)
            output.add(3L).add(profile);
        
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output)
    {
        output.addObjectOpen();
        
        if (code != null)
            output.add("code", code);
        
        if (type != null)
            output.add("type", type);
        
        if (profile != null)
            output.add("profile", profile);
        
        // Extras are written after the known members, in their insertion order.
        if (!additionalProperties.isEmpty()) {
            for (String key: additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
        }
        
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else if (!(obj instanceof HceSchemeDefinition))
        {
            return false;
        }
        HceSchemeDefinition o = (HceSchemeDefinition) obj;
        
        // Includes additionalProperties, so definitions with the same code, type and profile are
        // unequal when their extra JSON members differ.
        return (code == o.code || (code != null && code.equals(o.code)))
            && (additionalProperties == o.additionalProperties || (additionalProperties != null && additionalProperties.equals(o.additionalProperties)))
            && (type == o.type || (type != null && type.equals(o.type)))
            && (profile == o.profile || (profile != null && profile.equals(o.profile)));
    }
    
    /**
     * Returns additional properties. This method never returns {@code null}.
     * Use {@link #setAdditionalProperty(String, JsonAny)} to add/replace additional properties
     * or {@link #getAdditionalProperty(String)} to retrieve property value
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four fields as equals. With only code "A" set (hash 65) and no extras:
        // 31+65 = 96, 96*31 = 2976, 2976*31 = 92256, 92256*31 = 2859936.
        int h = 31;
        h = h + (code == null ? 0 : code.hashCode());
        h = h * 31 + (additionalProperties == null ? 0 : additionalProperties.hashCode());
        h = h * 31 + (type == null ? 0 : type.hashCode());
        h = h * 31 + (profile == null ? 0 : profile.hashCode());
        return h;
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }
    
    /**
     * Adds (replaces) additional property value 
     * @return this object
     */
    public HceSchemeDefinition setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }

    @Override
    public String toString()
    {
        return toString(new StringBuilder()).toString();
    }
    
    @Override
    public StringBuilder toString(StringBuilder sb)
    {
        // Every present member ends with a comma, which the final setCharAt replaces with a space.
        sb.append("{ ");
            
        if (code != null) {
        	JsonOutput.addJsonString(sb.append("\"code\": "), code);
        	sb.append(',');
        }
        
        if (type != null)
            type.toString(sb.append("\"type\": ")).append(',');
        
        if (profile != null)
            profile.toString(sb.append("\"profile\": ")).append(',');
        
        if (!additionalProperties.isEmpty()) {
            // Shares the builder, so extra members print nested under "_More".
            JsonOutput json = new JsonOutput(sb);
           sb.append("\"_More\": { ");
           for (String key: additionalProperties.keySet()) {
               json.add(key, additionalProperties.get(key));
           }
          sb.append(" },");
        }
        
        // With no members appended, this overwrites the space of "{ " with another space, so an
        // empty definition prints as "{ }".
        sb.setCharAt(sb.length()-1, ' ');
        return sb.append('}');
    }
    
    @Override
    public void validate() throws ValidationException {
    }
    
}
