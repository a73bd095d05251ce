/*
 * Holds the parameters of a paged request over all clients: a cursor from a previous response, a
 * record limit and the kind of client data wanted. It is read from and written to JSON only, with
 * no CBOR form. Members with unknown names are kept in an ordered map and written after the known
 * ones. The limit starts at 100, so JSON input without a limit member keeps that value. The full
 * constructor or setLimit can set it to null, and the member is then left out of the output.
 */
package com.briredex.mcloud.types.data.clients;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GetClients implements JsonClassSchema, JsonIoMessage, HasValidate {
	/**
	 * Matches the schema default of 100; a limit member in merged JSON overwrites it.
	 */
	private Integer              limit                = 100;
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
	/**
	 * Holds the raw bytes of a previous response's next value; when null, the member is left out
	 * of both JSON and text output.
	 */
	private byte[]               from;
	private ClientDataType       dataType;
	
	public GetClients() {
		super();
	}

	public GetClients(final JsonAny any) {
		super();
		fromJsonInput(any);
	}

	/**
	 * A null argument leaves that member out of the output; for limit this also drops the default
	 * of 100.
	 */
	public GetClients(final byte[] from,
			final Integer limit,
			final ClientDataType dataType) {
		super();
		this.from = from;
		this.limit = limit;
		this.dataType = dataType;
	}

	public static GetClients from(final JsonAny value) {
		return value.isNull() ? null : new GetClients(value);
	}

	private void fromJsonInput(final JsonAny any) {
		for (final Iterator<JsonEntry> iterator = any.readObject(); iterator.hasNext();) {
			final JsonEntry entry = iterator.next();
			final String name = entry.getKey();
			final JsonAny value = entry.getValue();
			switch (name) {
				case "from": {
					// The cursor arrives as text and is stored decoded, as bytes; appendTo and
					// toString encode it again.
					this.from = JsonSource.decode64(value.readString());
					break;
				}
				case "limit": {
					this.limit = value.readInt();
					break;
				}
				case "dataType": {
					// Decoding is left to ClientDataType.from, which receives the JSON value as it
					// came.
					this.dataType = ClientDataType.from(value);
					break;
				}
				default: {
					// Names other than from, limit and dataType are kept rather than rejected, so
					// they survive a round trip.
					setAdditionalProperty(name, value.readAny());
				}
			}
		}
	}
	
	public static String getJsonSchema() {
		return "{" +
				"\"$id\":\"https://schema-host.example/scheme/mcloud/data/clients/GetClients.json\"," +
				"\"$schema\":\"http://json-schema.org/draft-07/schema#\"," +
				"\"title\":\"GetClients\"," +
				"\"description\":\"All clients iterator\"," +
				"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," +
				"\"type\":\"object\"," +
				"\"properties\":{" +
				"\"from\":{" +
				"\"type\":\"string\"," +
				"\"format\":\"base64url\"," +
				"\"description\":\"Selection starting point, 'next' field from last request\"," +
				"\"_javaField_\":\"from\"" +
				"}," +
				"\"limit\":{" +
				"\"type\":\"integer\"," +
				"\"description\":\"limit number of response client records\"," +
				"\"default\":100," +
				"\"_javaField_\":\"limit\"" +
				"}," +
				"\"dataType\":{" +
				"\"$ref\":\"./ClientDataType.json\"," +
				"\"description\":\"Client(s) data to provide\"," +
				"\"_javaField_\":\"dataType\"" +
				"}" +
				"}" +
				"}";
	}
	
	@Override
	public JsonOutput appendTo(final JsonOutput json) {
		json.addObjectOpen();
		if (this.from != null) {
			json.addBase64("from", this.from, true);
		}
		if (this.limit != null) {
			json.add("limit", this.limit.intValue());
		}
		if (this.dataType != null) {
			json.add("dataType", this.dataType);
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
		if (!(o instanceof GetClients)) return false;
		final GetClients r = (GetClients) o;
		// The cursor is compared by content through Arrays.equals, so two requests holding equal
		// but distinct arrays are equal; hashCode uses Arrays.hashCode to stay consistent with
		// this.
		return (((((this.limit == r.limit) || ((this.limit!= null)&&this.limit.equals(r.limit)))&&Arrays.equals(this.from, r.from))&&((this.additionalProperties == r.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(r.additionalProperties))))&&((this.dataType == r.dataType)||((this.dataType!= null)&&this.dataType.equals(r.dataType))));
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
 * Client(s) data to provide
 */
	public ClientDataType getDataType() {
		return this.dataType;
	}

/**
 * Selection starting point, 'next' field from last request
 */
	public byte[] getFrom() {
		// Returns the stored array itself, so writing into it changes this request.
		return this.from;
	}

/**
 * limit number of response client records
 */
	public Integer getLimit() {
		return this.limit;
	}

	@Override
	public int hashCode() {
		return ((((31* 1 +((this.limit == null)? 0 :this.limit.hashCode()))* 31 +Arrays.hashCode(this.from))* 31 +((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()))* 31 +((this.dataType == null)? 0 :this.dataType.hashCode()));
	}

	@Override
	public void mergeFrom(final JsonAny json) {
		fromJsonInput(json);
	}

/**
 * Additional properties are put in a convenient map
 */
	public GetClients setAdditionalProperty(final String name, final JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}
	
/**
 * Client(s) data to provide
 */
	public GetClients setDataType(final ClientDataType dataType) {
		this.dataType = dataType;
		return this;
	}
	
/**
 * Selection starting point, 'next' field from last request
 */
	public GetClients setFrom(final byte[] from) {
		this.from = from;
		return this;
	}
	
/**
 * limit number of response client records
 */
	public GetClients setLimit(final Integer limit) {
		this.limit = limit;
		return this;
	}
	
	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(final StringBuilder out) {
		out.append("{ ");
		if (this.from != null) {
			out.append("\"from\": \"");
			// Shows the cursor as base64url text, the format the schema gives this member.
			JsonOutput.base64url(out, this.from).append("\",");
		}
		if (this.limit != null) {
			out.append("\"limit\": ");
			out.append(this.limit.toString());
			out.append(',');
		}
		if (this.dataType != null) {
			out.append("\"dataType\": ");
			this.dataType.toString(out).append(',');
		}
		if (!this.additionalProperties.isEmpty()) {
			final JsonOutput json = new JsonOutput(out);
			out.append("\"_More\": { ");
			for (final String key: this.additionalProperties.keySet()) {
				json.add(key, this.additionalProperties.get(key));
			}
			out.append(" },");
		}
		// Replaces the last member's trailing comma with a space; with no members it overwrites
		// the space after the opening brace. A default instance prints "{ "limit": 100 }", and one
		// whose limit is null prints "{ }".
		out.setCharAt((out.length() - 1), ' ');
		out.append('}');
		return out;
	}

	@Override
	public void validate() throws ValidationException {
	}
	
}
