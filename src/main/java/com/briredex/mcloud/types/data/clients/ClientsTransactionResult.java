/*
 * Carries the outcome of a clients transaction: a required Result plus a list of client
 * operations, encoded to and from CBOR and JSON. Result and each ClientOperation encode and decode
 * themselves. This class places them under CBOR indexes 1 and 2, or under the JSON keys "result"
 * and "operations". Unknown JSON keys are kept in an ordered side map and written back in JSON
 * only, while unknown CBOR indexes are rejected. Parsing merges into the current state, and
 * validate checks that result is present before calling Result's own checks.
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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.ClientOperation;
import com.briredex.mcloud.types.common.Result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Clients update result response
 */
public class ClientsTransactionResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
	/**
	 * Parsers append to this list. The constructor and setOperations store the caller's list
	 * without copying it, so both share it afterwards.
	 */
	private List<ClientOperation> operations = new ArrayList<>();
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	/**
	 * Stays null until a constructor, setResult or a parsed member sets it. Only validate rejects
	 * a missing value; construction, parsing and encoding accept null.
	 */
	private Result result;

	public ClientsTransactionResult(Result result) {
		super();
		this.result = result;
	}

	public ClientsTransactionResult(Result result, List<ClientOperation> operations) {
		super();
		this.result = result;
		this.operations = operations;
	}

	public ClientsTransactionResult() {
		super();
	}

	public ClientsTransactionResult(CborObject cborObject) {
		fromCborObject(cborObject);
	}

	public ClientsTransactionResult(JsonAny json) {
		fromJsonInput(json);
	}
	
	public static ClientsTransactionResult from(CborValue cbor) {
		return new ClientsTransactionResult(cbor.asObject());
	}
	
	public static ClientsTransactionResult from(JsonAny json) {
		if (json.isNull()) return null;
		return new ClientsTransactionResult(json);
	}
	
	/**
	 * Members may arrive in any order. Index 1 replaces result, index 2 appends to operations, and
	 * any other index throws CborException.
	 */
	private void fromCborObject(CborObject cborObject) {
		for (CborPair pair : cborObject) {
			final int index = pair.getKey().asInt();
			CborValue _value = pair.getValue();
			switch (index) {
			case 1:
				// A later index 1 overwrites an earlier one, so after a merge only the last result
				// remains.
				result = Result.from(_value); break;
			case 2:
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
				// As in CBOR, a repeated "result" key keeps the last value, while "operations"
				// arrays accumulate.
				case "result": this.result = Result.from(jsonEntryValue);
				break;
				case "operations": for (Iterator<JsonAny> itr = jsonEntryValue.readArray(); itr.hasNext();) operations.add(ClientOperation.from(itr.next()));
				break;
				// Any other key, including ones added to the schema later, is kept as raw JSON
				// instead of failing as in the CBOR path.
				default: setAdditionalProperty(jsonEntryKey, jsonEntryValue.readAny());
			}
		}
	}
	
	/**
	 * The schema lists result as required and gives the indexes 1 and 2 that the CBOR methods read
	 * and write, so those numbers must not change independently.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/clients/ClientsTransactionResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ClientsTransactionResult\",\"description\":\"Clients update result response\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"operations\":{\"type\":\"array\",\"items\":{\"$ref\":\"../../common/ClientOperation.json\"},\"description\":\"Array with get operations result\",\"index\":2,\"_javaField_\":\"operations\"}},\"required\":[\"result\"]}";
	}
	
	@Override
	public CborOutput appendTo(final CborOutput output) {
		output.addMap();
		// A null result is simply left out, so an invalid message still encodes. Callers that need
		// the field must call validate first.
		if (result != null) output.add(1L).add(result);
		if (operations != null && !operations.isEmpty()) {
			// An empty or null list leaves out index 2; null items inside it are skipped.
			output.add(2L).addArray();
			for (ClientOperation item : operations) {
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
		if (result != null) output.add("result", result);
		if (operations != null && !operations.isEmpty()) {
			output.addArrayOpen("operations");
			for (ClientOperation item : operations) {
				if (item != null) output.add(item);
			}
			output.addArrayClose();
		}
		// Extra keys follow the known members in insertion order and appear only in JSON output.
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
		if (!(o instanceof ClientsTransactionResult)) return false;
		ClientsTransactionResult r = (ClientsTransactionResult) o;
		// All three fields take part, so two results with the same operations but different Result
		// values are unequal.
		return (result == r.result || (result != null && result.equals(r.result))) 
				&& (operations == r.operations || (operations != null && operations.equals(r.operations))) 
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
	public Result getResult() {
		return result;
	}

	@Override
	public int hashCode() {
		// The local variable shadows the field, hence this.result. With result null and both
		// collections empty: ((1*31+0)*31+1)*31+0 = 29822.
		int result = 1;
		result = result * 31 + ((this.result == null) ? 0 : this.result.hashCode());
		result = result * 31 + ((operations == null) ? 0 : operations.hashCode());
		result = result * 31 + ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
		return result;
	}
	
	/**
	 * Merges into the current state rather than resetting it: result is replaced if present and
	 * operations are appended.
	 */
	@Override
	public void mergeFrom(CborObject object) {
		fromCborObject(object);
	}
	@Override
	public void mergeFrom(JsonAny json) {
		fromJsonInput(json);
	}
	
	@Override
	public void validate() throws ValidationException {
		// Throws PropertyMissingException naming "result" when it is absent; otherwise Result's
		// own validate runs, and the operations are not checked here.
		if (result == null) throw new PropertyMissingException("result");
		result.validate();
	}
	
	public ClientsTransactionResult setAdditionalProperty(String propertyName, JsonAny propertyValue) {
		additionalProperties.put(propertyName, propertyValue);
		return this;
	}
	
	public ClientsTransactionResult setOperations(List<ClientOperation> operations) {
		this.operations = operations;
		return this;
	}
	
	@Override
	public ClientsTransactionResult setResult(Result result) {
		this.result = result;
		return this;
	}
	
	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(final StringBuilder sb) {
		sb.append("{ ");
		// Result writes into the same builder, and the trailing comma is the one the final
		// setCharAt may turn into a space.
		if (result != null) result.toString(sb.append("\"result\": ")).append(',');
		if (operations != null && !operations.isEmpty()) {
			sb.append("\"operations\": [");
			for (Iterator<ClientOperation> itr = operations.iterator(); itr.hasNext();) {
				ClientOperation item = itr.next();
				// A null item prints as null here, although appendTo skips it.
				if (item != null) item.toString(sb);
				else sb.append("null");
				if (itr.hasNext()) sb.append(", ");
				else break;
			}
			sb.append("],");
		}
		if (!additionalProperties.isEmpty()) {
			final JsonOutput output = new JsonOutput(sb);
			sb.append("\"_More\": { ");
			for (String key : additionalProperties.keySet()) output.add(key, additionalProperties.get(key));
			sb.append(" },");
		}
		// Replaces the last trailing comma, or the space after "{" when nothing was written, so {
		// "result": r, becomes { "result": r } and an empty message prints { }.
		sb.setCharAt(sb.length() - 1, ' ');
		sb.append('}');
		return sb;
	}

}
