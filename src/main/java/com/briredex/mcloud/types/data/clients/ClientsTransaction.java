/*
 * Holds a list of client operations sent as one request, and converts it to and from CBOR and
 * JSON. ClientOperation encodes and decodes each item, while this class handles the wrapper: a
 * CBOR map with the list under integer index 1, or a JSON object with an "operations" array.
 * Unknown JSON keys are kept in an ordered side map and written back in JSON only, while CBOR
 * input accepts index 1 alone. Parsing appends to the current list, so mergeFrom adds operations
 * instead of replacing them.
 */
package com.briredex.mcloud.types.data.clients;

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
import com.briredex.mcloud.types.common.ClientOperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Execute list of operations on clients
 */
public class ClientsTransaction implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	/**
	 * Starts empty, and both parsers append to it. The list-taking constructor and setOperations
	 * store the caller's list itself, so later parsing adds into that same list, and getOperations
	 * hands out the live list.
	 */
	private List<ClientOperation> operations = new ArrayList<>();
	/**
	 * A LinkedHashMap keeps unknown JSON keys in arrival order for appendTo, and a repeated key
	 * keeps its latest value.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

	public ClientsTransaction(List<ClientOperation> operations) {
		super();
		this.operations = operations;
	}

	public ClientsTransaction() {
		super();
	}

	public ClientsTransaction(CborObject cborObject) {
		fromCborObject(cborObject);
	}

	public ClientsTransaction(JsonAny json) {
		fromJsonInput(json);
	}
	
	public static ClientsTransaction from(CborValue cbor) {
		return new ClientsTransaction(cbor.asObject());
	}
	
	/**
	 * A JSON null gives a null reference, not an empty transaction; the CBOR factory above has no
	 * such check.
	 */
	public static ClientsTransaction from(JsonAny json) {
		if (json.isNull()) return null;
		return new ClientsTransaction(json);
	}
	
	/**
	 * Each key is a schema member index. Index 1 is the operations array, and any other index
	 * throws CborException instead of being kept as JSON keys are.
	 */
	private void fromCborObject(CborObject cborObject) {
		for (CborPair pair : cborObject) {
			final int index = pair.getKey().asInt();
			CborValue _value = pair.getValue();
			switch (index) {
			case 1:
				{
					for (Iterator<CborValue> itr = _value.asArray(); itr.hasNext();)
						operations.add(ClientOperation.from(itr.next()));
			}
			break; 
			default:
				throw new CborException("Unexpected member index: " + index);
			}
		}
	}
	private void fromJsonInput(JsonAny json) {
		for (Iterator<JsonEntry> jsonEntryItr = json.readObject(); jsonEntryItr.hasNext();) {
			JsonEntry jsonEntry = jsonEntryItr.next(); String jsonEntryKey = jsonEntry.getKey(); JsonAny jsonEntryValue = jsonEntry.getValue();
			switch (jsonEntryKey) {
				// Items are appended in array order, so input that repeats "operations" joins the
				// arrays.
				case "operations": for (Iterator<JsonAny> itr = jsonEntryValue.readArray(); itr.hasNext();) operations.add(ClientOperation.from(itr.next()));
				break;
				default: setAdditionalProperty(jsonEntryKey, jsonEntryValue.readAny());
			}
		}
	}
	
	/**
	 * The "index" given for each property is the CBOR key that appendTo and fromCborObject use, so
	 * the schema and the code must agree.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/clients/ClientsTransaction.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ClientsTransaction\",\"description\":\"Execute list of operations on clients\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"operations\":{\"description\":\"Clients operations list\",\"type\":\"array\",\"items\":{\"$ref\":\"../../common/ClientOperation.json\"},\"index\":1,\"_javaField_\":\"operations\"}}}";
	}
	
	@Override
	public CborOutput appendTo(final CborOutput output) {
		output.addMap();
		// A null list and an empty list both leave out index 1, so either one gives an empty map;
		// additional properties never reach CBOR.
		if (operations != null && !operations.isEmpty()) {
			output.add(1L).addArray();
			for (ClientOperation item : operations) {
				// Null entries are skipped, so the written array can be shorter than the list.
				if (item != null) output.add(item);
			}
			output.addBreak();
		}
		output.addBreak();
		return output;
	}

	@Override
	public JsonOutput appendTo(final JsonOutput output) {
		output.addObjectOpen();
		if (operations != null && !operations.isEmpty()) {
			output.addArrayOpen("operations");
			for (ClientOperation item : operations) {
				if (item != null) output.add(item);
			}
			output.addArrayClose();
		}
		if (!additionalProperties.isEmpty()) {
			for (String key : additionalProperties.keySet())
				output.add(key, additionalProperties.get(key));
		}
		output.addObjectClose();
		return output;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof ClientsTransaction)) return false;
		ClientsTransaction r = (ClientsTransaction) o;
		// A null list and an empty list encode the same way but do not compare equal here, because
		// only reference identity or List.equals is used.
		return (operations == r.operations || (operations != null && operations.equals(r.operations))) 
				&& (additionalProperties == r.additionalProperties || (additionalProperties != null && additionalProperties.equals(r.additionalProperties)));
	}

	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty(String propertyName) {
		return additionalProperties.get(propertyName);
	}
	
	public List<ClientOperation> getOperations(){
		return operations;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// With both fields at their initial empty values this gives (1*31+1)*31+0 = 992, since an
		// empty ArrayList hashes to 1 and an empty map to 0.
		result = result * 31 + ((operations == null) ? 0 : operations.hashCode());
		result = result * 31 + ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
		return result;
	}
	
	@Override
	public void mergeFrom(CborObject object) {
		fromCborObject(object);
	}
	@Override
	public void mergeFrom(JsonAny json) {
		fromJsonInput(json);
	}
	
	/**
	 * The schema marks no property as required, so there is nothing to check.
	 */
	@Override
	public void validate() throws ValidationException {
	}
	
	public ClientsTransaction setAdditionalProperty(String propertyName, JsonAny propertyValue) {
		additionalProperties.put(propertyName, propertyValue);
		return this;
	}
	
	public ClientsTransaction setOperations(List<ClientOperation> operations) {
		this.operations = operations;
		return this;
	}
	
	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(final StringBuilder sb) {
		sb.append("{ ");
		if (operations != null && !operations.isEmpty()) {
			sb.append("\"operations\": [");
			for (Iterator<ClientOperation> itr = operations.iterator(); itr.hasNext();) {
				ClientOperation item = itr.next();
				// Unlike appendTo, a null item is printed as null, so the text keeps every
				// position.
				if (item != null) item.toString(sb);
				else sb.append("null");
				if (itr.hasNext()) sb.append(", ");
				else break;
			}
			sb.append("],");
		}
		if (!additionalProperties.isEmpty()) {
			final JsonOutput output = new JsonOutput(sb);
			// Additional properties are grouped under a _More key, which appendTo never writes.
			sb.append("\"_More\": { ");
			for (String key : additionalProperties.keySet()) output.add(key, additionalProperties.get(key));
			sb.append(" },");
		}
		// Each member above ends with a comma, and this swaps the last character for a space. Two
		// operations a and b give { "operations": [a, b], which becomes { "operations": [a, b] }.
		// With nothing set, the space after the brace is replaced by a space, giving { }.
		sb.setCharAt(sb.length() - 1, ' ');
		sb.append('}');
		return sb;
	}

}
