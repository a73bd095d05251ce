/*
 * Carries a device/app identification and the URL received by an authentication app, and converts
 * them to and from a CBOR map with keys 1 and 2 and a JSON object with names "deviceAppId" and
 * "appUrl". Decoding walks the entries in order and assigns each one by its key. JSON keeps
 * unknown names in an ordered side map, while CBOR rejects unknown indexes. The constructors,
 * decoders and encoders accept missing fields, so validate is the only step that enforces both
 * fields and the identification's own rules.
 */
package com.briredex.mcloud.types.data.authenticate;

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
import com.briredex.mcloud.types.basic.DeviceAppId;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request is used to start authentication process and retrieve data by authentication app URL
 */

public class AuthenticationBeginRequest implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

	/**
	 * Filled only from JSON input or setAdditionalProperty; the CBOR encoder does not write these
	 * entries, so they are lost in a CBOR round trip.
	 */
	private Map<String,JsonAny> additionalProperties = new LinkedHashMap<String,JsonAny>();
	private String appUrl;
	private DeviceAppId deviceAppId;
	
	public AuthenticationBeginRequest() {}
	
	public AuthenticationBeginRequest(CborObject source) {
		fromCborObject(source);
	}
	
	public AuthenticationBeginRequest(JsonAny source) {
		fromJsonInput(source);
	}
	
	/**
	 * Stores the two required fields as given; nothing is checked until validate is called.
	 */
	public AuthenticationBeginRequest(DeviceAppId deviceAppId,String appUrl) {
		this.deviceAppId = deviceAppId;
		this.appUrl = appUrl;
	}

	public static AuthenticationBeginRequest from(CborValue source) {
		return new AuthenticationBeginRequest(source.asObject());
	}
	
	public static AuthenticationBeginRequest from(JsonAny source) {
		// A JSON null gives null, so an absent nested request stays null in its owner.
		if (source.isNull()) { return null; }
		return new AuthenticationBeginRequest(source);
	}
	
	private void fromCborObject(CborObject source) {
		// Assignments happen in stream order, so if an index repeats, the last value wins.
		for(Iterator<CborPair> iterator = source.iterator(); iterator.hasNext(); ) {
			final CborPair pair = iterator.next();
			final int index = (int)pair.getKey().asInt();
			final CborValue value = pair.getValue();
			switch(index) {
				case 1:
					deviceAppId = DeviceAppId.from(value); //Device/app identification
					break;
				case 2:
					appUrl = value.asString(); //URL received by authentication app
					break;
				default:
					// Any index other than 1 or 2 aborts the decode, because CBOR has no side map
					// for unknown members.
					throw new CborException("Unexpected member index: "+index);
			}
		}
	}

	private void fromJsonInput(JsonAny source) {
		for(Iterator<JsonEntry> iterator = source.readObject(); iterator.hasNext(); ) {
			final JsonEntry entry = iterator.next();
			final String key = entry.getKey();
			final JsonAny value = entry.getValue();
			switch(key) {
				case "deviceAppId":
					this.deviceAppId = DeviceAppId.from(value); //Device/app identification
					break;
				case "appUrl":
					// Read as a string; the URL's content is not checked here or in validate.
					this.appUrl = value.readString(); //URL received by authentication app
					break;
				default:
					// Unknown names are kept, so the JSON encoder writes them back and equals and
					// hashCode take them into account.
					setAdditionalProperty(key, value.readAny());
			}
		}
	}

	/**
	 * Both fields are listed as required here, which matches the two presence checks in validate.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/authenticate/AuthenticationBeginRequest.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AuthenticationBeginRequest\",\"description\":\"Request is used to start authentication process and retrieve data by authentication app URL\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"deviceAppId\":{\"$ref\":\"../../basic/DeviceAppId.json\",\"description\":\"Device/app identification\",\"index\":1,\"_javaField_\":\"deviceAppId\"},\"appUrl\":{\"type\":\"string\",\"description\":\"URL received by authentication app\",\"index\":2,\"_javaField_\":\"appUrl\"}},\"required\":[\"deviceAppId\",\"appUrl\"]}";
	}
	
	/**
	 * Null fields are left out instead of rejected, so an incomplete request still encodes and
	 * decodes; only validate reports that a field is missing.
	 */
	@Override
	public CborOutput appendTo(CborOutput output) {
		output.addMap(); //Start
		if (deviceAppId!=null) {
			output.add(1L).add(deviceAppId); //Device/app identification
		}
		if (appUrl!=null) {
			output.add(2L).add(appUrl); //URL received by authentication app
		}
		output.addBreak(); //Stop
		return output;
	}
	
	@Override
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		if (deviceAppId!=null) {
			output.add("deviceAppId", deviceAppId); //Device/app identification
		}
		if (appUrl!=null) {
			output.add("appUrl", appUrl); //URL received by authentication app
		}
		if (!additionalProperties.isEmpty()) {
			for(String key:additionalProperties.keySet()) {
				output.add(key, additionalProperties.get(key));
			}
		}
		output.addObjectClose();
		return output;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj==this) return true;
		if (!(obj instanceof AuthenticationBeginRequest)) { return false; }
		AuthenticationBeginRequest that = (AuthenticationBeginRequest)obj;
		// All three fields are compared, including the side map; hashCode folds in the same three
		// fields, so equal requests hash alike.
		return 
			(appUrl==that.appUrl || (appUrl!=null && appUrl.equals(that.appUrl))) &&
			(additionalProperties==that.additionalProperties || (additionalProperties!=null && additionalProperties.equals(that.additionalProperties))) &&
			(deviceAppId==that.deviceAppId || (deviceAppId!=null && deviceAppId.equals(that.deviceAppId)));
	}
	
	public Map<String,JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}
	
	public JsonAny getAdditionalProperty(String key) {
		return this.additionalProperties.get(key);
	}
	
	public String getAppUrl() {
		return appUrl;
	}
	
	public DeviceAppId getDeviceAppId() {
		return deviceAppId;
	}
	
	@Override
	public int hashCode() {
		int hash = 1;
		hash = hash*31+(appUrl==null?0:appUrl.hashCode());
		hash = hash*31+(additionalProperties==null?0:additionalProperties.hashCode());
		hash = hash*31+(deviceAppId==null?0:deviceAppId.hashCode());
		return hash;
	}
	
	@Override
	public void mergeFrom(CborObject source) {
		fromCborObject(source);
	}

	@Override
	public void mergeFrom(JsonAny source) {
		fromJsonInput(source);
	}

	public AuthenticationBeginRequest setAdditionalProperty(String key, JsonAny value) {
		this.additionalProperties.put(key, value);
		return this;
	}

	public AuthenticationBeginRequest setAppUrl(String appUrl) {
		this.appUrl = appUrl;
		return this;
	}

	public AuthenticationBeginRequest setDeviceAppId(DeviceAppId deviceAppId) {
		this.deviceAppId = deviceAppId;
		return this;
	}
	
	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder output) {
		output.append("{ ");
		if (deviceAppId!=null) {
			output.append( "\"deviceAppId\": ");
			deviceAppId.toString(output);
			output.append(',');
		}
		if (appUrl!=null) {
			output.append("\"appUrl\": ");
			// The URL is escaped as a JSON string, while deviceAppId prints itself through its own
			// toString.
			JsonOutput.addJsonString(output, appUrl);
			output.append(',');
		}
		if (!additionalProperties.isEmpty()) {
			JsonOutput helper = new JsonOutput(output);
			output.append("\"_More\": { ");
			for(String key:additionalProperties.keySet()) {
				helper.add(key, additionalProperties.get(key));
			}
			output.append(" },");
		}
		// The trailing comma of the last section becomes a space. For example, with only a URL u,
		// '{ "appUrl": "u",' becomes '{ "appUrl": "u" }'.
		output.setCharAt(output.length()-1, ' ');
		output.append('}');
		return output;
	}
	
	/**
	 * Checks run in order: a missing deviceAppId is reported first, then the present deviceAppId's
	 * own rules, and only then appUrl. A request lacking both fields therefore reports
	 * deviceAppId, and an invalid identification throws before the URL is checked.
	 */
	@Override
	public void validate() throws ValidationException {
		if (deviceAppId==null) { throw new PropertyMissingException("deviceAppId"); } 
		deviceAppId.validate();
		if (appUrl==null) { throw new PropertyMissingException("appUrl"); } 
	}
	
}
