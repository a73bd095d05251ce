/*
 * Holds one page of a clients listing: a processing result, the client records and an optional
 * cursor to continue from. It converts to and from CBOR, keyed by member indexes 1 to 3, and to
 * and from JSON, keyed by member name. In JSON, unknown members are kept in an ordered map and
 * written after the known ones, but they never go to CBOR. The schema says the next bytes are to
 * be sent back as the from member of the following GetClients request. They are a base64url string
 * in JSON and a byte string in CBOR. The result accessors implement IResult.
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
import com.briredex.mcloud.types.common.ClientRecord;
import com.briredex.mcloud.types.common.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GetClientsResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
	/**
	 * Null when absent from the input; it is written only when set.
	 */
	private Result                    result;
	/**
	 * Starts empty, and decoding appends to it, so merging two pages into one instance joins their
	 * records in order.
	 */
	private List<ClientRecord>        clients              = new ArrayList<ClientRecord>();
	/**
	 * According to the schema, a value here marks a partial result; when null, the member is left
	 * out of every output.
	 */
	private byte[]                    next;
	private Map<String, JsonAny>      additionalProperties = new LinkedHashMap<String, JsonAny>();
	
	public GetClientsResult() {
		super();
	}
	
	public GetClientsResult(final CborObject cbor) {
		super();
		fromCborObject(cbor);
	}

	public GetClientsResult(final JsonAny any) {
		super();
		fromJsonInput(any);
	}

	public GetClientsResult(final Result result,
			final List<ClientRecord> clients,
			final byte[] next) {
		super();
		this.result = result;
		this.clients = clients;
		this.next = next;
	}

	public static GetClientsResult from(final CborValue value) {
		// Always builds an instance; only the JSON path checks for null.
		return new GetClientsResult(value.asObject());
	}

	public static GetClientsResult from(final JsonAny value) {
		return value.isNull() ? null : new GetClientsResult(value);
	}

	private void fromCborObject(final CborObject cbor) {
		for (final Iterator<CborPair> iterator = cbor.iterator(); iterator.hasNext();) {
			final CborPair pair = iterator.next();
			// Index 1 is result, 2 is clients and 3 is next. Any other index throws CborException
			// partway through, and members already read stay set, which matters for mergeFrom.
			final int index = pair.getKey().asInt();
			final CborValue value = pair.getValue();
			switch (index) {
				case 1: {
					this.result = Result.from(value);
					break;
				}
				case 2: {
					for (final Iterator<CborValue> realIterator = value.asArray(); realIterator.hasNext();) {
						this.clients.add(ClientRecord.from(realIterator.next()));
					}
					break;
				}
				case 3: {
					// Stored as the raw CBOR byte string with no base64 step, unlike the JSON
					// path.
					this.next = value.asBytes();
					break;
				}
				default: {
					throw new CborException("Unexpected member index: " + index);
				}
			}
		}
	}
	
	private void fromJsonInput(final JsonAny any) {
		for (final Iterator<JsonEntry> iterator = any.readObject(); iterator.hasNext();) {
			final JsonEntry entry = iterator.next();
			final String name = entry.getKey();
			final JsonAny value = entry.getValue();
			switch (name) {
				case "result": {
					this.result = Result.from(value);
					break;
				}
				case "clients": {
					for (final Iterator<JsonAny> realIterator = value.readArray(); realIterator.hasNext();) {
						this.clients.add(ClientRecord.from(realIterator.next()));
					}
					break;
				}
				case "next": {
					// JSON carries the cursor as text, and it is decoded here to the same bytes
					// that CBOR stores directly.
					this.next = JsonSource.decode64(value.readString());
					break;
				}
				default: {
					// Unknown names are kept rather than rejected, so they survive a JSON round
					// trip.
					setAdditionalProperty(name, value.readAny());
				}
			}
		}
	}
	
	public static String getJsonSchema() {
		return "{" +
				"\"$id\":\"https://schema-host.example/scheme/mcloud/clients/GetClientsResult.json\"," +
				"\"$schema\":\"http://json-schema.org/draft-07/schema#\"," +
				"\"title\":\"GetClientsResult\"," +
				"\"description\":\"Clients Ids result response\"," +
				"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," +
				"\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"]," +
				"\"type\":\"object\"," +
				"\"properties\":{" +
				"\"result\":{" +
				"\"$ref\":\"../../common/Result.json\"," +
				"\"description\":\"Request processing result code\"," +
				"\"index\":1," +
				"\"_javaField_\":\"result\"" +
				"}," +
				"\"clients\":{" +
				"\"type\":\"array\"," +
				"\"items\":{" +
				"\"$ref\":\"../../common/ClientRecord.json\"" +
				"}," +
				"\"description\":\"List of client records\"," +
				"\"index\":2," +
				"\"_javaField_\":\"clients\"" +
				"}," +
				"\"next\":{" +
				"\"type\":\"string\"," +
				"\"format\":\"base64url\"," +
				"\"description\":\"Partial result provided, use 'next' data for 'from' field in next request\"," +
				"\"index\":3," +
				"\"_javaField_\":\"next\"" +
				"}" +
				"}" +
				"}";
	}
	
	@Override
	public CborOutput appendTo(final CborOutput cbor) {
		cbor.addMap();
		if (this.result != null) {
			// Each member is written as its integer index followed by its value, so these numbers
			// must stay aligned with fromCborObject and the schema indexes.
			cbor.add(1L).add(this.result);
		}
		// A null or empty list writes nothing, and null records are skipped, so [r1, null] is
		// written as an array holding one record.
		if ((this.clients != null) && !this.clients.isEmpty()) {
			cbor.add(2L).addArray();
			for (final ClientRecord value: this.clients) {
				if (value != null) {
					cbor.add(value);
				}
			}
			cbor.addBreak();
		}
		if (this.next != null) {
			// Only a null cursor is left out; an empty array is still written under index 3.
			cbor.add(3L).add(this.next);
		}
		// Closes the map that addMap opened; additional properties are not part of the CBOR form.
		cbor.addBreak();
		return cbor;
	}
	
	@Override
	public JsonOutput appendTo(final JsonOutput json) {
		json.addObjectOpen();
		if (this.result != null) {
			json.add("result", this.result);
		}
		if ((this.clients != null) && !this.clients.isEmpty()) {
			json.addArrayOpen("clients");
			for (final ClientRecord value: this.clients) {
				if (value != null) {
					json.add(value);
				}
			}
			json.addArrayClose();
		}
		if (this.next != null) {
			// Encoded through addBase64; the schema gives base64url as the format, the same one
			// GetClients decodes for from.
			json.addBase64("next", this.next, true);
		}
		if (!this.additionalProperties.isEmpty()) {
			for (final String key: this.additionalProperties.keySet()) {
				json.add(key, this.additionalProperties.get(key));
			}
		}
		json.addObjectClose();
		return json;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof GetClientsResult)) return false;
		final GetClientsResult r = (GetClientsResult) o;
		// Compares next by content through Arrays.equals and the record list in order; hashCode
		// mirrors this with Arrays.hashCode.
		return (((((this.result == r.result) || ((this.result!= null)&&this.result.equals(r.result)))&&Arrays.equals(this.next, r.next))&&((this.clients == r.clients)||((this.clients!= null)&&this.clients.equals(r.clients))))&&((this.additionalProperties == r.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(r.additionalProperties))));
	}

/**
 * Additional properties are put in a convenient map
 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

/**
 * Unrecognized value (the one, which is not described in a schema)
 */
	public JsonAny getAdditionalProperty(final String name) {
		return this.additionalProperties.get(name);
	}
	
/**
 * List of client records
 */
	public List<ClientRecord> getClients() {
		// Returns the live list, so records added through it are serialized and counted by equals.
		return this.clients;
	}

/**
 * Partial result provided, use 'next' data for 'from' field in next request
 */
	public byte[] getNext() {
		return this.next;
	}

/**
 * Request processing result code
 */
	@Override
	public Result getResult() {
		return this.result;
	}

	@Override
	public int hashCode() {
		return ((((31* 1 +((this.result == null)? 0 :this.result.hashCode()))* 31 +Arrays.hashCode(this.next))* 31 +((this.clients == null)? 0 :this.clients.hashCode()))* 31 +((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
	}

	@Override
	public void mergeFrom(final CborObject cbor) {
		fromCborObject(cbor);
	}

	@Override
	public void mergeFrom(final JsonAny json) {
		fromJsonInput(json);
	}

/**
 * Additional properties are put in a convenient map
 */
	public GetClientsResult setAdditionalProperty(final String name, final JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}
	
/**
 * List of client records
 */
	public GetClientsResult setClients(final List<ClientRecord> clients) {
		this.clients = clients;
		return this;
	}
	
/**
 * Partial result provided, use 'next' data for 'from' field in next request
 */
	public GetClientsResult setNext(final byte[] next) {
		this.next = next;
		return this;
	}
	
/**
 * Request processing result code
 */
	@Override
	public GetClientsResult setResult(final Result result) {
		this.result = result;
		return this;
	}
	
	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(final StringBuilder out) {
		out.append("{ ");
		if (this.result != null) {
			out.append("\"result\": ");
			this.result.toString(out).append(',');
		}
		if ((this.clients != null) && !this.clients.isEmpty()) {
			out.append("\"clients\": [");
			for (final Iterator<ClientRecord> j = this.clients.iterator(); j.hasNext();) {
				final ClientRecord value = j.next();
				// Unlike the serializers, which skip null records, this shows them as null.
				if (value == null) {
					out.append("null");
				} else {
					value.toString(out);
				}
				if (!j.hasNext()) break;
				out.append(", ");
			}
			out.append("],");
		}
		if (this.next != null) {
			out.append("\"next\": \"");
			JsonOutput.base64url(out, this.next).append("\",");
		}
		if (!this.additionalProperties.isEmpty()) {
			final JsonOutput json = new JsonOutput(out);
			// Extra members appear nested under _More rather than at top level as in the JSON
			// output.
			out.append("\"_More\": { ");
			for (final String key: this.additionalProperties.keySet()) {
				json.add(key, this.additionalProperties.get(key));
			}
			out.append(" },");
		}
		// Turns the last trailing comma into a space; with no members it overwrites the space
		// after the opening brace. An instance holding only a result R prints "{ "result": R }",
		// and an empty one prints "{ }".
		out.setCharAt((out.length() - 1), ' ');
		out.append('}');
		return out;
	}

	@Override
	public void validate() throws ValidationException {
	}
	
}
