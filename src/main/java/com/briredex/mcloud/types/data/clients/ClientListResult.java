/*
 * Holds a result code and a list of binary client ids, and converts them to and from CBOR (integer
 * keys 1 and 2) and JSON (keys "result" and "clients", with ids as base64url strings). Both
 * private decoders fill the same fields, and the matching appendTo methods write them back,
 * skipping a null result and an empty or null list. JSON keys it does not know are kept in
 * additionalProperties and written back out, while CBOR input rejects unknown keys and CBOR output
 * never carries them. equals and hashCode both cover the result, the ids and the extra properties.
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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClientListResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

	/**
	 * Ids are raw bytes; decoding appends to this list rather than replacing it, so a merge adds
	 * to any ids already present.
	 */
	private List<byte[]> clients=new ArrayList<byte[]>();
	/**
	 * Insertion-ordered, so unknown JSON members are written back in the order they were read.
	 */
	private Map<String, JsonAny> additionalProperties=new LinkedHashMap<String, JsonAny>();
	private Result result;

	public ClientListResult() {
	}
	
	public ClientListResult(CborObject from) {
		fromCborObject(from);
	}
	
	public ClientListResult(JsonAny from) {
		fromJsonInput(from);
	}
	
	/**
	 * Keeps the given list object itself, so later changes by the caller show through this
	 * instance.
	 */
	public ClientListResult(Result result, List<byte[]> clients) {		
		this.result=result;
		this.clients=clients;
	 }
	public static ClientListResult from(CborValue v) {
		return new ClientListResult(v.asObject());
	}
	
	public static ClientListResult from(JsonAny v) {
		// A JSON null yields null rather than an empty object; the CBOR variant above has no such
		// check.
		return v.isNull() ? null : new ClientListResult(v);
	}
	
	private void fromCborObject(CborObject from) {
		for (CborPair p : from) {
			// The integer key picks the member; these numbers must match the index values in
			// getJsonSchema and the keys written by appendTo(CborOutput).
			final int i = (int) p.getKey().asInt();
			final CborValue v = p.getValue();
			switch (i) {
		case 1:
			 result=Result.from(v);   
			break;
		case 2:
			for (final Iterator<CborValue> iter = v.asArray(); iter.hasNext();) { 
				clients.add(iter.next().asBytes());
			}
			 break;
			default:
				// Unlike JSON input, any key other than 1 or 2 aborts decoding, so extra members
				// cannot survive a CBOR round trip.
				throw new CborException("Unexpected member index: "  + i);
			}
		}
	}
	
	private void fromJsonInput(JsonAny from) {
		final Iterator<JsonEntry> i = from.readObject();
		while (i.hasNext()) {
			final JsonEntry e=i.next();
			final String k=e.getKey();
			final JsonAny v=e.getValue();
			switch (k) {
				case "result":	result=Result.from(v);   break;
				case "clients":
					for (final Iterator<JsonAny> iter = v.readArray();  iter.hasNext();) {
						// Each string is base64url text, the same form appendTo(JsonOutput) writes
						// with addBase64(v,true).
						clients.add(JsonSource.decode64(iter.next().readString()));
					}					
					break;
			default: 
				// Unknown keys are stored, not rejected; a repeated key replaces the earlier
				// value.
				setAdditionalProperty(k, v.readAny());
			}
		}
	}
	
	public static String getJsonSchema() {
		// Each property's index is its CBOR key and its name is its JSON key, so the two encodings
		// stay in step with this description.
		return ("{\"$id\":\"https://briredex.com/scheme/mcloud/clients/ClientListResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ClientListResult\",\"description\":\"Clients Ids result response\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
				+"\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],"
				+"\"type\":\"object\","
				+"\"properties\":{"
						+"\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},"
						+"\"clients\":{\"type\":\"array\",\"items\":{\"type\":\"string\",\"format\":\"base64url\"},\"description\":\"List of matched client ids\",\"index\":2,\"_javaField_\":\"clients\"}"
				+"}"
			+"}");
	}
	
	@Override
	public CborOutput appendTo(CborOutput appendTo) {
		// Every addMap and addArray here is matched by an addBreak, which closes that map or
		// array.
		appendTo.addMap();
		if (null != result ) {
					appendTo.add(1L).add(result);
		}
		// An empty list is left out entirely, so decoding the output gives the default empty list;
		// null entries are dropped silently.
		if (null != clients && !clients.isEmpty()) {
			appendTo.add(2L).addArray();
					for (final byte[] v : clients) if (null != v) appendTo.add(v);
			appendTo.addBreak();
		}
		appendTo.addBreak();
		return appendTo;
	}
	

	@Override
	public JsonOutput appendTo(JsonOutput appendTo) {
		appendTo.addObjectOpen();
		if (null != result ) 			appendTo.add("result", result);
		if (null != clients && !clients.isEmpty())		{
			appendTo.addArrayOpen("clients");
				for (final byte[] v : clients) 
					if (null != v) 		appendTo.addBase64(v,true);
			appendTo.addArrayClose();
		}
		// Extras go after the known members, in insertion order.
		if (!additionalProperties.isEmpty()) {
			for (final String k : additionalProperties.keySet()) {
				appendTo.add(k, additionalProperties.get(k));
			}
		}
		appendTo.addObjectClose();
		return appendTo;
	}
		
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof ClientListResult))
			return false;
		final ClientListResult peer = (ClientListResult) obj;
		// Byte arrays lack value equality, so the ids are compared through JsonSource.equals
		// instead of List.equals.
		return 						
				(this.result ==  peer.result ||
					(this.result != null && this.result.equals(peer.result))) 			
			&& JsonSource.equals(this.clients, peer.clients)		
			&& (this.additionalProperties == peer.additionalProperties ||
				(this.additionalProperties != null && this.additionalProperties.equals(peer.additionalProperties)))
		;
	}

	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}
	
	public JsonAny getAdditionalProperty(String name) {
		return additionalProperties.get(name);
	}

	public List<byte[]> getClients() {
		return clients;
	}

	@Override
	public Result getResult() {
		return result;
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + (null == this.result ? 0 : this.result.hashCode());		
		// Hashes the ids with the same helper family equals relies on, so equal objects get equal
		// hashes.
		result = 31 * result + (null == this.clients ? 0 : JsonSource.hashCode(this.clients)); 	
		result = 31 * result + (null == this.additionalProperties ? 0 : this.additionalProperties.hashCode());
		return result;
	}

	@Override
	public void mergeFrom(CborObject from) {
		// Adds decoded members to this object: a present result key overwrites the result, while
		// ids are appended to the existing list.
		fromCborObject(from);
	}

	@Override
	public void mergeFrom(JsonAny from) {
		fromJsonInput(from);
	}
	
	
	
	public ClientListResult setAdditionalProperty(String name, JsonAny value) {
		additionalProperties.put(name, value);
		return this;
	}

	
	public ClientListResult setClients(List<byte[]> clients) {
		this.clients = clients;
		return this;
	}
	
	@Override
	public ClientListResult setResult(Result result) {
		this.result = result;
		return this;
	}
	
	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}
	
	@Override
	public StringBuilder toString(StringBuilder result) {
		result.append("{ "); 																					
		if (null != this.result) {
			result.append("\"result\": ");
			this.result.toString(result).append(',');
		}
		if (null != clients && !clients.isEmpty()) {
			result.append("\"clients\": [");
			final Iterator<byte[]> iter = clients.iterator();
				while (iter.hasNext()) {
					final byte[] v = iter.next();
					if (null != v) {
						result.append('"');
						JsonOutput.base64url(result,v);
						result.append('"');
					} else result.append("null");
					if (iter.hasNext()) result.append(", ");
					else break;
			}
			result.append("],");
		}

		if (!additionalProperties.isEmpty()) {
			final JsonOutput json = new JsonOutput(result);
			// Extras are nested under a _More key, written by a JsonOutput over this same builder.
			result.append("\"_More\": { ");
			for (final String name : additionalProperties.keySet()) {
				json.add(name, additionalProperties.get(name));
			}
			result.append(" },");
		} 
		// Each member ends with a comma, and this swaps the last character for a space: "{
		// \"result\": X," becomes "{ \"result\": X }", and with no members "{ " becomes "{  }".
		result.setCharAt(result.length() - 1, ' '); result.append('}');
		return result;
	}
	
	@Override
	public void validate() throws ValidationException {
	
	}
}
