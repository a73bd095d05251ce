/*
 * Carries an authorisation request with a task id, an amount, card data, a request type and a
 * state, readable and writable as both CBOR and JSON. CBOR maps use integer keys 1 to 5 for the
 * five fields and reject any other key. JSON uses the field names and keeps unknown members in
 * additionalProperties. Those extra members are written only to JSON, so the CBOR form carries
 * just the five fields. Parsing goes through fromCborObject or fromJsonInput, reached from the
 * constructors, the from factories and mergeFrom.
 */
package com.briredex.mcloud.types.data.ts;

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
import com.briredex.mcloud.types.basic.Amount;
import com.briredex.mcloud.types.basic.CardInfo;
import com.briredex.mcloud.types.data.ottp.AuthState;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GridAuthRequest implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
/**
 * Only JSON parsing fills this map and only the JSON writers emit it, so a CBOR round trip drops
 * it, yet equals and hashCode still include it.
 */
private Map<String,JsonAny> additionalProperties = new LinkedHashMap<String,JsonAny>();

private String taskId;

private Amount amount;

private CardInfo token;

private GridAuthType type;

private AuthState state;


public GridAuthRequest() {
}

/**
 * Constructs structure from CBOR data 
 * */
public GridAuthRequest(CborObject cborInput){
fromCborObject(cborInput);
}



/**
 * Constructs structure from JSON data 
 * */
public GridAuthRequest(JsonAny jsonInput){
fromJsonInput(jsonInput);
}

/**
* Constructs structure with specified field values.
**/
public GridAuthRequest(String taskId, Amount amount, CardInfo token, GridAuthType type, AuthState state) {
this.taskId = taskId;
this.amount = amount;
this.token = token;
this.type = type;
this.state = state;
}


/**
 * Constructs structure  from CBOR data 
 * */
 
public static GridAuthRequest from(CborValue cv) {
	// Unlike the JSON factory, this has no null branch; the value is always passed to asObject.
	return (GridAuthRequest) new GridAuthRequest(cv.asObject());
}
/**
 * Constructs structure  from JSON data 
 * */
 
public static GridAuthRequest from(JsonAny jv) {
	return jv.isNull() ? null : new GridAuthRequest(jv);
}


/**
 * Reads each pair's key as an int and maps it to a field, so a map containing key 6 throws
 * CborException. Fields are assigned in place: a repeated key ends with its last value, and under
 * mergeFrom an absent key keeps the current value.
 */
private void fromCborObject(final CborObject cborInput){
	for( final Iterator<?> it = cborInput.iterator(); it.hasNext(); ) {
		// The cast relies on the map iterator yielding CborPair items.
		final CborPair entry = (CborPair) it.next();
		final int key = entry.getKey().asInt();
		switch (key) {
		case 1:
			this.taskId = ( entry.getValue().asString() );
			break;
		case 2:
			this.amount = Amount.from(entry.getValue());
			break;
		case 3:
			this.token = CardInfo.from(entry.getValue());
			break;
		case 4:
			this.type = GridAuthType.from(entry.getValue());
			break;
		case 5:
			this.state = AuthState.from(entry.getValue());
			break;
		 default: throw new CborException("Unexpected member index: " + key); 
		}
    }
}

/**
 * Follows the same overwrite-in-place rules as the CBOR path, but unknown names go to
 * additionalProperties instead of throwing.
 */
private void fromJsonInput(final JsonAny jsonInput){
	final Iterator<JsonEntry> it = jsonInput.readObject();
	while (it.hasNext()) {
		final JsonEntry entry = it.next();
		final String key = entry.getKey();
		final JsonAny value = entry.getValue();
		switch (key) {
		case "taskId":
			this.taskId = ( value.readString() );
			break;
		case "amount":
			this.amount = Amount.from(value);
			break;
		case "token":
			this.token = CardInfo.from(value);
			break;
		case "type":
			this.type = GridAuthType.from(value);
			break;
		case "state":
			this.state = AuthState.from(value);
			break;
		default:
			setAdditionalProperty(key, value.readAny()); break;
		}
    }
}


/**
 * Returns JSON schema for this data structure 
 * */
public static String getJsonSchema(){
	   return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/ts/GridAuthRequest.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GridAuthRequest\",\"description\":\"TS Grid Auth Request\",\"type\":\"object\",\"properties\":{\"taskId\":{\"type\":\"string\",\"description\":\"TS task Id\",\"index\":1,\"_javaField_\":\"taskId\"},\"amount\":{\"$ref\":\"../../basic/Amount.json\",\"description\":\"Transaction amount\",\"index\":2,\"_javaField_\":\"amount\"},\"token\":{\"$ref\":\"../../basic/CardInfo.json\",\"description\":\"Card Data\",\"index\":3,\"_javaField_\":\"token\"},\"type\":{\"$ref\":\"./GridAuthType.json\",\"description\":\"auth request type\",\"index\":4,\"_javaField_\":\"type\"},\"state\":{\"$ref\":\"../ottp/AuthState.json\",\"description\":\"Auth state\",\"index\":5,\"_javaField_\":\"state\"}}}";
} 

/**
 * Adds this data structure to output Cbor stream  
 * @param output {@link CborOutput} data holder  
 * */
@Override
public CborOutput appendTo(final CborOutput output) {
	// Writes keys 1 to 5 to match fromCborObject and omits null fields, so reading the output back
	// leaves those fields null.
	output.addMap();
	if(taskId != null) {
		output.add(1L).add(taskId);
	}
	if(amount != null) {
		output.add(2L).add(amount);
	}
	if(token != null) {
		output.add(3L).add(token);
	}
	// Enums go out as their ordinal, so the declaration order of the GridAuthType and AuthState
	// constants fixes the numbers on the wire. Reordering those constants changes what existing
	// data decodes to. For example, the third constant is written as 2.
	if(type != null) {
		output.add(4L).add(type.ordinal());
	}
	if(state != null) {
		output.add(5L).add(state.ordinal());
	}
	output.addBreak();
	return output;
}

/**
 * Adds this data structure to output JSON stream  
 * @param output {@link JsonOutput} data holder  
 * */
@Override
public JsonOutput appendTo(final JsonOutput output) {
	output.addObjectOpen();
if(taskId != null) {
		output.add("taskId", taskId);
	}
if(amount != null) {
		output.add("amount", amount);
	}
if(token != null) {
		output.add("token", token);
	}
if(type != null) {
		// Here the enum is handed to JsonOutput as an object, not reduced to its ordinal as in the
		// CBOR writer.
		output.add("type", type);
	}
if(state != null) {
		output.add("state", state);
	}
// Extra members follow the five fields, in insertion order.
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
	} else if( !(obj instanceof GridAuthRequest ) ) {
		return false;
	}
	final GridAuthRequest other = (GridAuthRequest)obj;
        // The fields are compared in a different order from their declarations, which does not
        // change the result. Each matches when both are null or the same reference, or when the
        // non-null side's equals accepts the other.
        return
(amount == other.amount || (amount != null && amount.equals(other.amount)) )&&
(state == other.state || (state != null && state.equals(other.state)) )&&
(additionalProperties == other.additionalProperties || (additionalProperties != null && additionalProperties.equals(other.additionalProperties)) )&&
(type == other.type || (type != null && type.equals(other.type)) )&&
(taskId == other.taskId || (taskId != null && taskId.equals(other.taskId)) )&&
(token == other.token || (token != null && token.equals(other.token)) );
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

public Amount getAmount() {
	return amount;
}

public AuthState getState() {
	return state;
}

public String getTaskId() {
	return taskId;
}

public CardInfo getToken() {
	return token;
}

public GridAuthType getType() {
	return type;
}


/**
 * Calculates hash from all fields 
 * */
@Override
public int hashCode() {
        // Example: with every field null and no extras (an empty map hashes to 0), six
        // multiplications by 31 give 31^6 = 887503681, which still fits in an int.
        int hash = 1;
		hash = 31 * hash + (this.amount == null ? 0 : this.amount.hashCode());
		hash = 31 * hash + (this.state == null ? 0 : this.state.hashCode());
		hash = 31 * hash + (this.additionalProperties == null ? 0 : this.additionalProperties.hashCode());
		hash = 31 * hash + (this.type == null ? 0 : this.type.hashCode());
		hash = 31 * hash + (this.taskId == null ? 0 : this.taskId.hashCode());
		hash = 31 * hash + (this.token == null ? 0 : this.token.hashCode());
        return hash;
}

/**
 *  Sets field values
 * */
@Override
public void mergeFrom(final CborObject cborInput){
	// Overlays the fields found in a CBOR map; additional properties are left as they are, because
	// the CBOR path never touches them.
	fromCborObject(cborInput);
}

/**
 *  Sets field values
 * */
@Override
public void mergeFrom(final JsonAny jsonInput){
	fromJsonInput(jsonInput);
}

/**
 * Setter for additional property. 
 * */
public GridAuthRequest setAdditionalProperty(final String key, final JsonAny value) {
	// Replaces any value already stored under the same key and returns this for chaining.
	additionalProperties.put(key, value);
	return this;
}

public GridAuthRequest setAmount(final Amount amount) {
	this.amount = amount;
	return this;
}

public GridAuthRequest setState(final AuthState state) {
	this.state = state;
	return this;
}

public GridAuthRequest setTaskId(final String taskId) {
	this.taskId = taskId;
	return this;
}

public GridAuthRequest setToken(final CardInfo token) {
	this.token = token;
	return this;
}

public GridAuthRequest setType(final GridAuthType type) {
	this.type = type;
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
	// taskId goes through addJsonString so that it is written as a quoted JSON string, while the
	// nested types write themselves. Each member ends with a comma.
	sb.append("{ ");if(taskId != null) {
		sb.append("\"taskId\": ");
		JsonOutput.addJsonString(sb, taskId);
		sb.append(',');
	}
	if(amount != null) {
		sb.append("\"amount\": ");
		amount.toString(sb).append(',');
	}
	if(token != null) {
		sb.append("\"token\": ");
		token.toString(sb).append(',');
	}
	if(type != null) {
		sb.append("\"type\": ");
		type.toString(sb).append(',');
	}
	if(state != null) {
		sb.append("\"state\": ");
		state.toString(sb).append(',');
	}
	// Extra members are grouped under "_More", unlike appendTo, which writes them at the top
	// level.
	if(!additionalProperties.isEmpty()) {
		final JsonOutput output = new JsonOutput(sb);
		sb.append("\"_More\": { ");
		for( final String k : additionalProperties.keySet() ) {
			output.add(k, additionalProperties.get(k));
		}
		sb.append(" },");
	}
	// Turns the trailing comma into a space; with nothing set, the space after the opening brace
	// is replaced, giving "{ }".
	sb.setCharAt(sb.length()-1, ' ');
	sb.append('}');
	return sb;
}

@Override
public void validate() throws ValidationException{
}

}
