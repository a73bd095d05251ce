/*
 * Holds a configuration object with two optional nested sections, an HSM connection and a
 * keystore, plus any other JSON members kept as raw values. JSON input reaches fromJsonInput
 * through the JSON constructor, from and mergeFrom. That method routes the two known keys to their
 * nested types and stores every other key in additionalProperties. appendTo and toString write the
 * set sections and then the extra members, and equals and hashCode compare all three fields.
 */
package com.briredex.mcloud.types.data.tokenization;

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

//$comment Apple Pay/Google Pay/Samsung Pay tokenization Scheme Configuration
//$comment Do not change/remove indexes or fields! Keep backward compatibility!

public class PayTokenizationSchemeConfiguration implements JsonClassSchema, JsonIoMessage, HasValidate {
/**
 * Unrecognised JSON members in arrival order, which LinkedHashMap keeps for appendTo and toString;
 * the map also takes part in equals and hashCode, so two objects that differ only in an extra
 * member are unequal.
 */
private Map<String,JsonAny> additionalProperties = new LinkedHashMap<String,JsonAny>();

private HsmConnectConfiguration hsm;

private KeystoreConfiguration keystore;


public PayTokenizationSchemeConfiguration() {
}

/**
 * Constructs structure from JSON data 
 * */
public PayTokenizationSchemeConfiguration(JsonAny jsonInput){
fromJsonInput(jsonInput);
}

/**
* Constructs structure with specified field values.
**/
public PayTokenizationSchemeConfiguration(HsmConnectConfiguration hsm, KeystoreConfiguration keystore) {
this.hsm = hsm;
this.keystore = keystore;
}


/**
 * Constructs structure  from JSON data 
 * */
 
public static PayTokenizationSchemeConfiguration from(JsonAny jv) {
	// A JSON null yields null rather than an object with both sections unset; any other value is
	// parsed by the JSON constructor.
	return jv.isNull() ? null : new PayTokenizationSchemeConfiguration(jv);
}


/**
 * Assigns fields in place and never clears them first. Under mergeFrom a key absent from the input
 * leaves the current value, and a repeated key ends with its last value. Extra members accumulate
 * in the map, and a later value replaces an earlier one with the same key.
 */
private void fromJsonInput(final JsonAny jsonInput){
	final Iterator<JsonEntry> it = jsonInput.readObject();
	while (it.hasNext()) {
		final JsonEntry entry = it.next();
		final String key = entry.getKey();
		final JsonAny value = entry.getValue();
		switch (key) {
		case "hsm":
			this.hsm = HsmConnectConfiguration.from(value);
			break;
		case "keystore":
			this.keystore = KeystoreConfiguration.from(value);
			break;
		default:
			// readAny keeps the member as a generic JSON value so that appendTo can write it back.
			setAdditionalProperty(key, value.readAny()); break;
		}
    }
}


/**
 * Returns JSON schema for this data structure 
 * */
public static String getJsonSchema(){
	   return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/business/PayTokenizationSchemeConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"PayTokenizationSchemeConfiguration\",\"description\":\"Apple/Google/Samsung Pay tokenization Scheme Configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"hsm\":{\"type\":\"object\",\"$ref\":\"./HsmConnectConfiguration.json\",\"_javaField_\":\"hsm\"},\"keystore\":{\"type\":\"object\",\"$ref\":\"./KeystoreConfiguration.json\",\"location\":\"\",\"password\":\"changeit\",\"_javaField_\":\"keystore\"}}}";
} 


/**
 * Adds this data structure to output JSON stream  
 * @param output {@link JsonOutput} data holder  
 * */
@Override
public JsonOutput appendTo(final JsonOutput output) {
	// Null sections are skipped rather than written as JSON null, so with nothing set the output
	// is an empty JSON object.
	output.addObjectOpen();
if(hsm != null) {
		output.add("hsm", hsm);
	}
if(keystore != null) {
		output.add( "keystore", keystore );
	}
// Extra members follow the two known ones, in insertion order.
if(!additionalProperties.isEmpty()) {
		for( final String k : additionalProperties.keySet() ) {
			output.add(k, additionalProperties.get(k));
		}
	}
		output.addObjectClose();
	return output;
}

/**
 * Checks equality 
 * */
@Override
public boolean equals(final Object obj){
	if( obj == this ) {
		return true;
	} else if( !(obj instanceof PayTokenizationSchemeConfiguration ) ) {
		return false;
	}
	final PayTokenizationSchemeConfiguration other = (PayTokenizationSchemeConfiguration)obj;
        // A field matches when both references are the same, which includes both being null, or
        // when the non-null side's equals accepts the other.
        return
(keystore == other.keystore || (keystore != null && keystore.equals(other.keystore)) )&&
(hsm == other.hsm || (hsm != null && hsm.equals(other.hsm)) )&&
(additionalProperties == other.additionalProperties || (additionalProperties != null && additionalProperties.equals(other.additionalProperties)) );
}

/**
 * Getter for additional properties collection. 
 * */
public Map<String,JsonAny> getAdditionalProperties() {
	return additionalProperties;
}

/**
 * Getter for additional property. 
 * */
public JsonAny getAdditionalProperty(final String key) {
	return additionalProperties.get(key);
}

public HsmConnectConfiguration getHsm() {
	return hsm;
}

public KeystoreConfiguration getKeystore() {
	return keystore;
}


/**
 * Calculates hash from all fields 
 * */
@Override
public int hashCode() {
        // Uses the same fields as equals. Example: with both sections null and no extras, where an
        // empty map hashes to 0, the steps give 31, then 961, then 29791.
        int hash = 1;
		hash = 31 * hash + (this.keystore == null ? 0 : this.keystore.hashCode());
		hash = 31 * hash + (this.hsm == null ? 0 : this.hsm.hashCode());
		hash = 31 * hash + (this.additionalProperties == null ? 0 : this.additionalProperties.hashCode());
        return hash;
}


/**
 *  Sets field values
 * */
@Override
public void mergeFrom(final JsonAny jsonInput){
	// Overlays the input on the current values, keeping fields the input does not mention.
	fromJsonInput(jsonInput);
}

/**
 * Setter for additional property. 
 * */
public PayTokenizationSchemeConfiguration setAdditionalProperty(final String key, final JsonAny value) {
	additionalProperties.put(key, value);
	return this;
}

public PayTokenizationSchemeConfiguration setHsm(final HsmConnectConfiguration hsm) {
	this.hsm = hsm;
	return this;
}

public PayTokenizationSchemeConfiguration setKeystore(final KeystoreConfiguration keystore) {
	this.keystore = keystore;
	return this;
}


/**
 * Returns JSON representation of this object 
 * */
@Override
public String toString() {
	final StringBuilder sb = new StringBuilder();
	return toString(sb).toString();
}

@Override
public StringBuilder toString(final StringBuilder sb) {
	// Every member written ends with a comma, and the final setCharAt turns that last comma into a
	// space.
	sb.append("{ ");if(hsm != null) {
		sb.append("\"hsm\": ");
		hsm.toString(sb).append(',');
	}
	if(keystore != null) {
		sb.append("\"keystore\": ");
		keystore.toString(sb).append(',');
	}
	if(!additionalProperties.isEmpty()) {
		final JsonOutput output = new JsonOutput(sb);
		// Extra members are nested under a "_More" key here, unlike appendTo, which writes them at
		// the top level.
		sb.append("\"_More\": { ");
		for( final String k : additionalProperties.keySet() ) {
			output.add(k, additionalProperties.get(k));
		}
		sb.append(" },");
	}
	// With nothing set, the last character is the space after the opening brace, so the result is
	// "{ }".
	sb.setCharAt(sb.length()-1, ' ');
	sb.append('}');
	return sb;
}

@Override
public void validate() throws ValidationException{
}

}
