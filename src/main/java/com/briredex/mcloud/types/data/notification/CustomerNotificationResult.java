/*
 * Holds the result of a customer notification, a required Result plus an optional delivery
 * address, and converts it to and from both CBOR and JSON. CBOR uses integer keys 1 and 2, which
 * match the index values in the schema, and rejects any other key. JSON uses field names and keeps
 * unknown keys in additionalProperties. Those extra properties are written only to JSON and
 * toString, so a CBOR round trip drops them. validate checks that result is set and valid.
 */
package com.briredex.mcloud.types.data.notification;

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
import com.briredex.mcloud.types.common.NotificationAddress;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of customer notification
 *
 *     Do not change/remove indexes or fields! Keep backward compatibility!
 */
public class CustomerNotificationResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

	public CustomerNotificationResult() {
	}

	public CustomerNotificationResult(final CborObject input) {
		fromCborObject(input);
	}

	public CustomerNotificationResult(final JsonAny input) {
		fromJsonInput(input);
	}

	/**
	 * Leaves address null, which appendTo and toString then omit.
	 */
	public CustomerNotificationResult(Result result) {
		this.result = result;
	}

	public CustomerNotificationResult(Result result, NotificationAddress address) {
		this.result = result;
		this.address = address;
	}

	/**
	 * Unlike the JSON factory, this has no null check and always builds an object from
	 * input.asObject().
	 */
	public static CustomerNotificationResult from(final CborValue input) {
		return new CustomerNotificationResult(input.asObject());
	}

	public static CustomerNotificationResult from(final JsonAny value) {
		if(value.isNull()) return null;
		return new CustomerNotificationResult(value);
	}

	/**
	 * Only result is required, as in the schema's required list; address is not checked and may be
	 * null. The nested result's own validate runs after the null check.
	 */
	@Override
	public void validate() throws ValidationException {
		if(this.result == null) {
			throw new PropertyMissingException("result");
		}
		this.result.validate();
	}

	/**
	 * Request processing result code
	 */
	private Result result;
	/**
	 * Notification address used for delivery
	 */
	private NotificationAddress address;

	/**
	 * Filled only by JSON parsing or setAdditionalProperty; the CBOR reader and writer never touch
	 * it.
	 */
	private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();

	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty(final String key) {
		return additionalProperties.get(key);
	}

	/**
	 * @return Notification address used for delivery
	 */
	public NotificationAddress getAddress() {
		return address;
	}

	/**
	 * @return Request processing result code
	 */
	@Override
	public Result getResult() {
		return result;
	}

	private void fromJsonInput(final JsonAny input) {
		for (Iterator<JsonEntry> jsonIterator = input.readObject(); jsonIterator.hasNext(); ) {
			JsonEntry entry = jsonIterator.next();
			String key = entry.getKey();
			JsonAny value = entry.getValue();
			switch(key) {
				case "address" : address = NotificationAddress.from(value); break;
				case "result" : result = Result.from(value); break;
				default :
					setAdditionalProperty(key, value.readAny());
			}
		}

	}
	/**
	 * Keys are read as ints; keys 1 and 2 set result and address. Any other key, such as 3, throws
	 * CborException at once, leaving fields set by earlier pairs in place.
	 */
	private void fromCborObject(CborObject object) {
		for (Iterator<CborPair> mapIterator = object.iterator(); mapIterator.hasNext(); ) {
			CborPair pair = mapIterator.next();
			int key = pair.getKey().asInt();
			CborValue value = pair.getValue();
			switch(key) {
				case 1 /* result */: this.result = Result.from(value); break;
				case 2 /* address */: this.address = NotificationAddress.from(value); break;
				default :
					throw new CborException("Unexpected member index: "+key);
			}
		}

	}

	public static String getJsonSchema() {
		return "" +
			   "{\"$id\":\"https://briredex.com/scheme/mcloud/data/notification/CustomerNotificationResult.json\"," +
			   "\"$schema\":\"http://json-schema.org/draft-07/schema#\"," +
			   "\"title\":\"CustomerNotificationResult\"," +
			   "\"description\":\"Result of customer notification\"," +
			   "\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"]," +
			   "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," +
			   "\"type\":\"object\"," +
			   "\"properties\":{" +
			   "\"result\":{" +
			   "\"$ref\":\"../../common/Result.json\"," +
			   "\"description\":\"Request processing result code\"," +
			   "\"index\":1," +
			   "\"_javaField_\":\"result\"}," +
			   "\"address\":{" +
			   "\"$ref\":\"../../common/NotificationAddress.json\"," +
			   "\"description\":\"Notification address used for delivery\"," +
			   "\"index\":2," +
			   "\"_javaField_\":\"address\"}}," +
			   "\"required\":[" +
			   "\"result\"]}";
	}

	/**
	 * Opens a map and writes each present field as a long key followed by its value. The map is
	 * closed with a break rather than a count, so the number of entries need not be known up
	 * front. additionalProperties are not written.
	 */
	@Override
	public CborOutput appendTo(CborOutput output) {
		output.addMap();
		if (this.result != null) {
			output.add(1L).add(this.result);
		}
		if (this.address != null) {
			output.add(2L).add(this.address);
		}
		output.addBreak();
		return output;
	}

	/**
	 * Writes the same fields by name, then extra properties in insertion order.
	 */
	@Override
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		if (this.result != null) {
			output.add("result", this.result);
		}
		if (this.address != null) {
			output.add("address", this.address);
		}
		if (!this.additionalProperties.isEmpty()) {
			Iterator<String> jsonIterator = this.additionalProperties.keySet().iterator();
			while (jsonIterator.hasNext()) {
				String key = jsonIterator.next();
				output.add(key, this.additionalProperties.get(key));
			}
		}
		output.addObjectClose();
		return output;
	}

	/**
	 * Null-safe comparison of result, address and the extra properties, so two results with the
	 * same code but different extra JSON keys are unequal.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if ((other instanceof CustomerNotificationResult) == false) {
			return false;
		}
		CustomerNotificationResult rhs = ((CustomerNotificationResult) other);
		return (((this.result == rhs.result)||((this.result!= null)&&this.result.equals(rhs.result)))&&((this.address == rhs.address)||((this.address!= null)&&this.address.equals(rhs.address))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)));
	}

	/**
	 * Hashes the same three fields as equals in the same order, counting null as 0.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = ((result* 31)+((this.result == null)? 0 :this.result.hashCode()));
		result = ((result* 31)+((this.address == null)? 0 :this.address.hashCode()));
		result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
		return result;
	}

	/**
	 * Overwrites result and address from the pairs present; fields absent from the input keep
	 * their values.
	 */
	@Override
	public void mergeFrom(CborObject input) {
		fromCborObject(input);
	}

	@Override
	public void mergeFrom(JsonAny input) {
		fromJsonInput(input);
	}

	public CustomerNotificationResult setAdditionalProperty(final String key, final JsonAny value) {
		this.additionalProperties.put(key, value);
		return this;
	}

	/**
	 * @param address Notification address used for delivery
	 */
	public CustomerNotificationResult setAddress(final NotificationAddress address) {
		this.address = address;
		return this;
	}

	/**
	 * @param result Request processing result code
	 */
	@Override
	public CustomerNotificationResult setResult(final Result result) {
		this.result = result;
		return this;
	}


	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder builder) {
		// Uses the same trailing-comma scheme as the request: each present field adds a comma, and
		// the setCharAt below turns the last one into a space, so an empty object prints as "{ }".
		builder.append("{ ");
		if (this.result != null) {
			builder.append("\"result\": ");
			this.result.toString(builder).append(',');
		}
		if (this.address != null) {
			builder.append("\"address\": ");
			this.address.toString(builder).append(',');
		}
		if (!this.additionalProperties.isEmpty()) {
			JsonOutput output = new JsonOutput(builder);
			builder.append("\"_More\": { ");
			Iterator<String> jsonIterator = this.additionalProperties.keySet().iterator();
			while (jsonIterator.hasNext()) {
				String key = jsonIterator.next();
				output.add(key, this.additionalProperties.get(key));
			}
			builder.append(" },");
		}
		builder.setCharAt((builder.length()-1), ' ');
		builder.append('}');
		return builder;
	}
}
