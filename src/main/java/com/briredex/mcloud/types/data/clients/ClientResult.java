/*
 * Pairs a result code with a single client record and converts them to and from CBOR (key 1 for
 * the result, key 2 for the record) and JSON (keys "result" and "client"). The two private
 * decoders fill the same fields that the two appendTo encoders read, and null members are left out
 * of every output form. Unknown JSON keys are kept in additionalProperties and written back after
 * the known ones, whereas CBOR input with any other key throws.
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
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.ClientRecord;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClientResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

	/**
	 * Insertion-ordered, so unrecognised JSON members come out in the order they were read.
	 */
	private Map<String, JsonAny> additionalProperties=new LinkedHashMap<String, JsonAny>();
	private Result result;
	private ClientRecord client;

	public ClientResult() {
	}
	
	public ClientResult(CborObject from) {
		fromCborObject(from);
	}
	
	public ClientResult(JsonAny from) {
		fromJsonInput(from);
	}
	
	public ClientResult(Result result, ClientRecord client) {		
		this.result=result;
		this.client=client;
	 }
	public static ClientResult from(CborValue v) {
		return new ClientResult(v.asObject());
	}
	
	public static ClientResult from(JsonAny v) {
		// A JSON null gives null instead of an empty object; the CBOR variant above has no such
		// check.
		return v.isNull() ? null : new ClientResult(v);
	}
	
	private void fromCborObject(CborObject from) {
		for (CborPair p : from) {
			// These key numbers must match the index values in getJsonSchema and those written by
			// appendTo(CborOutput).
			final int i = (int) p.getKey().asInt();
			final CborValue v = p.getValue();
			switch (i) {

		case 1:
			 result=Result.from(v);   
			break;
		case 2:
			 client=ClientRecord.from(v);   
			break;
			default:
				// Any key other than 1 or 2 stops decoding, so extra members cannot be carried
				// over CBOR.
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
				case "client":	client=ClientRecord.from(v);   break;
			default: 
				// Unknown keys are stored, not rejected; a later duplicate key replaces the
				// earlier value.
				setAdditionalProperty(k, v.readAny());
			}
		}
	}
	
	public static String getJsonSchema() {
		// Property indexes here are the CBOR keys, and property names are the JSON keys.
		return ("{\"$id\":\"https://briredex.com/scheme/mcloud/clients/ClientResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ClientResult\",\"description\":\"Clients service result response\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
				+"\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],"
				+"\"type\":\"object\","
				+"\"properties\":{"
						+"\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},"
						+"\"client\":{\"$ref\":\"../../common/ClientRecord.json\",\"description\":\"Client record\",\"index\":2,\"_javaField_\":\"client\"}"
				+"}"
			+"}");
	}
	
	@Override
	public CborOutput appendTo(CborOutput appendTo) {
		// The map opened here is closed by the addBreak below.
		appendTo.addMap();
		if (null != result ) {
					appendTo.add(1L).add(result);
		}
		// A null record writes no key 2 at all, so decoding the output leaves client null again.
		if (null != client) appendTo.add(2L).add(client);
		appendTo.addBreak();
		return appendTo;
	}
	

	@Override
	public JsonOutput appendTo(JsonOutput appendTo) {
		appendTo.addObjectOpen();
		if (null != result ) 			appendTo.add("result", result);
		if (null != client ) 			appendTo.add("client", client);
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
		if (!(obj instanceof ClientResult))
			return false;
		final ClientResult peer = (ClientResult) obj;
		// Two null results or two null records count as equal; otherwise equals of the member
		// decides.
		return 						
				(this.result ==  peer.result ||
					(this.result != null && this.result.equals(peer.result))) 			
			&&
				(this.client ==  peer.client || (this.client != null && this.client.equals(peer.client))) 			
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

	public ClientRecord getClient() {
		return client;
	}

	@Override
	public Result getResult() {
		return result;
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + (null == this.result ? 0 : this.result.hashCode());
		// Combines the same three fields that equals compares, so equal objects hash alike.
		result = 31 * result + (null == this.client ? 0 : this.client.hashCode());
		result = 31 * result + (null == this.additionalProperties ? 0 : this.additionalProperties.hashCode());
		return result;
	}

	@Override
	public void mergeFrom(CborObject from) {
		// Decoded members overwrite the fields whose keys are present; the others keep their
		// current values.
		fromCborObject(from);
	}

	@Override
	public void mergeFrom(JsonAny from) {
		fromJsonInput(from);
	}
	
	
	
	public ClientResult setAdditionalProperty(String name, JsonAny value) {
		additionalProperties.put(name, value);
		return this;
	}

	
	public ClientResult setClient(ClientRecord client) {
		this.client = client;
		return this;
	}
	
	@Override
	public ClientResult setResult(Result result) {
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
		if (null != client) {
			result.append("\"client\": ");
			client.toString(result).append(',');
		}
		if (!additionalProperties.isEmpty()) {
			final JsonOutput json = new JsonOutput(result);
			// Extras are nested under a _More key, written through a JsonOutput over this same
			// builder.
			result.append("\"_More\": { ");
			for (final String name : additionalProperties.keySet()) {
				json.add(name, additionalProperties.get(name));
			}
			result.append(" },");
		} 
		// Every member ends with a comma, and this turns the last one into a space: "{ \"client\":
		// C," becomes "{ \"client\": C }", and an empty object gives "{  }".
		result.setCharAt(result.length() - 1, ' '); result.append('}');
		return result;
	}
	
	@Override
	public void validate() throws ValidationException {
	
	}
}
