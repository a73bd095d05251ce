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
import com.briredex.mcloud.json.time.JsonDateTime;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.time.Temporenc;
import com.briredex.mcloud.types.basic.DeviceAppId;
import com.briredex.mcloud.types.basic.ObjectStatus;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Change key, response is ServiceResult
 * 
 * Do not change/remove indexes or fields! Keep backward compatibility!  */
public class ChangeKey
	implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{ 	
	/** 	
	 * <pre>
	 * 	{
	 * 	  "$schema": "http://json-schema.org/draft-07/schema#",
	 * 	  "title": "ChangeKey",
	 * 	  "description": "Change key, response is ServiceResult",
	 * 	  "$comment": "Do not change/remove indexes or fields! Keep backward compatibility!",
	 * 	  "type": "object",
	 * 	  "properties": {
	 * 	    "app": {
	 * 	      "$ref": "../../basic/DeviceAppId.json",
	 * 	      "description": "Client/Device/App identification",
	 * 	      "index": 1,
	 * 	      "_javaField_": "app"
	 * 	    },
	 * 	    "tokenId": {
	 * 	      "type": "string",
	 * 	      "format": "base64url",
	 * 	      "description": "Token identification",
	 * 	      "index": 2,
	 * 	      "_javaField_": "tokenId"
	 * 	    },
	 * 	    "keyId": {
	 * 	      "type": "string",
	 * 	      "format": "base64url",
	 * 	      "description": "Key identification",
	 * 	      "index": 3,
	 * 	      "_javaField_": "keyId"
	 * 	    },
	 * 	    "change": {
	 * 	      "$ref": "ChangeKeyType.json",
	 * 	      "description": "Change type requested",
	 * 	      "index": 4,
	 * 	      "_javaField_": "change"
	 * 	    },
	 * 	    "delta": {
	 * 	      "type": "integer",
	 * 	      "format": "int64",
	 * 	      "description": "Value to add to counter, used by USAGE/FAILURE, if missing default is 1",
	 * 	      "index": 5,
	 * 	      "_javaField_": "delta"
	 * 	    },
	 * 	    "status": {
	 * 	      "$ref": "../../basic/ObjectStatus.json",
	 * 	      "description": "New status (used by SET_STATUS)",
	 * 	      "index": 6,
	 * 	      "_javaField_": "status"
	 * 	    },
	 * 	    "version": {
	 * 	      "type": "string",
	 * 	      "description": "Object date/time version this change applies to (checked before change)",
	 * 	      "format": "date-time",
	 * 	      "index": 7,
	 * 	      "_javaField_": "version"
	 * 	    }
	 * 	  }
	 * 	}
	 * </pre>
	 */
	public static String getJsonSchema(){
	    // Returns the JSON form of the schema in the Javadoc above; property "index" values are
	    // the integer keys used by the CBOR reader and writer below.
	    return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/clients/ChangeKey.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ChangeKey\",\"description\":\"Change key, response is ServiceResult\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"app\":{\"$ref\":\"../../basic/DeviceAppId.json\",\"description\":\"Client/Device/App identification\",\"index\":1,\"_javaField_\":\"app\"},\"tokenId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Token identification\",\"index\":2,\"_javaField_\":\"tokenId\"},\"keyId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Key identification\",\"index\":3,\"_javaField_\":\"keyId\"},\"change\":{\"$ref\":\"ChangeKeyType.json\",\"description\":\"Change type requested\",\"index\":4,\"_javaField_\":\"change\"},\"delta\":{\"type\":\"integer\",\"format\":\"int64\",\"description\":\"Value to add to counter, used by USAGE/FAILURE, if missing default is 1\",\"index\":5,\"_javaField_\":\"delta\"},\"status\":{\"$ref\":\"../../basic/ObjectStatus.json\",\"description\":\"New status (used by SET_STATUS)\",\"index\":6,\"_javaField_\":\"status\"},\"version\":{\"type\":\"string\",\"description\":\"Object date/time version this change applies to (checked before change)\",\"format\":\"date-time\",\"index\":7,\"_javaField_\":\"version\"}}}";
	}

	/**
	 * Filled only by the JSON reader and setAdditionalProperty, and kept in insertion order. The
	 * CBOR writer never emits these entries, so a CBOR round-trip drops them. They still take part
	 * in equals and hashCode.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	private DeviceAppId app;
	/**
	 * Byte arrays are stored by reference by the constructor and setters, and compared by content
	 * in equals.
	 */
	private byte[] tokenId;
	private byte[] keyId;
	private ChangeKeyType change;
	/**
	 * Null means absent. This class never substitutes the default of 1, so getDelta returns null
	 * when the field was not sent.
	 */
	private Long delta;
	private ObjectStatus status;
	/**
	 * Carried as Temporenc bytes with milliseconds in CBOR, and as a date-time string in JSON.
	 */
	private Calendar version;

	/**
	 * Creates empty object
	 */
	public ChangeKey() {}

	/**
	 * Creates object and fills all fields from provided values
	 */
	public ChangeKey(DeviceAppId app, byte[] tokenId, byte[] keyId, ChangeKeyType change, Long delta, ObjectStatus status, Calendar version) {
		this.app = app;
		this.tokenId = tokenId;
		this.keyId = keyId;
		this.change = change;
		this.delta = delta;
		this.status = status;
		this.version = version;
	}

	/**
	 * Creates object and fills fields from provided CBOR object
	 */
	public ChangeKey(CborObject data) {
		fromCborObject(data);
	}

	/**
	 * Creates object and fills fields from provided JSON value. Reader is tolerant to version changes
	 */
	public ChangeKey(JsonAny data) {
		fromJsonInput(data);
	}

	/**
	 * Creates object and fills fields from provided CBOR. If CBOR is not object exception will be thrown.
	 */
	public static ChangeKey from(CborValue data) {
		return new ChangeKey( data.asObject() );
	}

	/**
	 * Creates object and fills fields from provided JSON.
	 * Reader is tolerant to version changes, if read JSON is null, then object will be null
	 */
	public static ChangeKey from(JsonAny data) {
		if( data.isNull() ) return null;
		return new ChangeKey(data);
	}

	/**
	 * Keys are the schema indexes 1..7. An unknown index throws CborException, unlike JSON where
	 * unknown keys are kept. Fields absent from the input keep their current values, which
	 * mergeFrom relies on. If an index repeats, the last one wins.
	 */
	private void fromCborObject(CborObject data) {
		Iterator<CborPair> iterator = data.iterator();
		while(iterator.hasNext()) {
			CborPair p = iterator.next();
			int idx = p.getKey().asInt();
			CborValue value = p.getValue();
			switch(idx) {
			case 1: {
				app = DeviceAppId.from(value);
			} break;
			case 2: {
				tokenId = value.asBytes();
			} break;
			case 3: {
				keyId = value.asBytes();
			} break;
			case 4: {
				change = ChangeKeyType.from(value);
			} break;
			case 5: {
				delta = value.asLong();
			} break;
			case 6: {
				status = ObjectStatus.from(value);
			} break;
			case 7: {
				// The version arrives as a byte string, decoded with milliseconds to match
				// toBytesWithMs in the writer.
				version = Temporenc.toCalendarWithMs( value.asBytes() );
			} break;
			default: {
				throw new CborException("Unexpected member index: "+idx);
			}
			}
		}
	}

	/**
	 * Fields absent from the input keep their current values. A repeated key overwrites the
	 * earlier one, including in additionalProperties.
	 */
	private void fromJsonInput(JsonAny data) {
		Iterator<JsonEntry> iterator = data.readObject();
		while(iterator.hasNext()) {
			JsonEntry p = iterator.next();
			String key = p.getKey();
			JsonAny value = p.getValue();
			switch( key ) {
			case "app": {
				app = DeviceAppId.from(value);
			} break;
			case "tokenId": {
				// The string is decoded as base64url, matching the url-safe flag passed to
				// addBase64 when writing.
				tokenId = JsonSource.decode64(value.readString());
			} break;
			case "keyId": {
				keyId = JsonSource.decode64(value.readString());
			} break;
			case "change": {
				// An unknown name yields null here rather than an exception, so an unrecognised
				// change type leaves change as null.
				change = ChangeKeyType.from(value);
			} break;
			case "delta": {
				delta = value.readLong();
			} break;
			case "status": {
				status = ObjectStatus.from(value);
			} break;
			case "version": {
				version = JsonDateTime.toCalendar( value.readString() );
			} break;
			default: { //JSON is forward compatible so we can store unknown fields as "_More" object
				setAdditionalProperty(key, value.readAny());
			}
			}
		}
	}

	@Override
	public CborOutput appendTo(CborOutput output) {
		// The map is closed by a break marker, so its entry count is not written up front. Null
		// fields are simply omitted.
		output.addMap();
		if( app != null ) {
			output.add(1l).add(app);
		}
		if( tokenId != null ) {
			output.add(2l).add(tokenId);
		}
		if( keyId != null ) {
			output.add(3l).add(keyId);
		}
		if( change != null ) {
			// Enums are written as ordinals and read back by indexing values(). Reordering or
			// inserting constants changes the meaning of already encoded data.
			output.add(4l).add(change.ordinal());
		}
		if( delta != null ) {
			output.add(5l).add(delta.longValue());
		}
		if( status != null ) {
			// Written as an ordinal, so the order of ObjectStatus constants is part of the wire
			// format.
			output.add(6l).add(status.ordinal());
		}
		if( version != null ) {
			output.add(7l).add( Temporenc.toBytesWithMs(version) );
		}
		output.addBreak();
		return output;
	}

	@Override
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		if( app != null ) {
			output.add("app", app);
		}
		if( tokenId != null ) {
			output.addBase64("tokenId", tokenId, true);
		}
		if( keyId != null ) {
			output.addBase64("keyId", keyId, true);
		}
		if( change != null ) {
			output.add("change", change);
		}
		if( delta != null ) {
			output.add("delta", delta.longValue());
		}
		if( status != null ) {
			output.add("status", status);
		}
		if( version != null ) {
			output.add("version", JsonDateTime.format(version) );
		}
		// Unknown fields are written flat, after the schema fields, in the order they were read.
		if( ! additionalProperties.isEmpty() ) {
			for(String key : additionalProperties.keySet()) {
				output.add(key, additionalProperties.get(key));
			}
		}
		output.addObjectClose();
		return output;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if ((other instanceof ChangeKey) == false) {
			return false;
		}
		ChangeKey rhs = ((ChangeKey) other);
		// Arrays are compared by content and every other field with null-safe equals.
		// additionalProperties is included, so two objects differing only in unknown JSON fields
		// are not equal.
		return ((((this.app == rhs.app)||((this.app!= null)&&this.app.equals(rhs.app)))&&Arrays.equals(this.tokenId, rhs.tokenId))&&(((this.change == rhs.change)||((this.change!= null)&&this.change.equals(rhs.change)))&&(((this.delta == rhs.delta)||((this.delta!= null)&&this.delta.equals(rhs.delta)))&&(Arrays.equals(this.keyId, rhs.keyId)&&(((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)))&&(((this.version == rhs.version)||((this.version!= null)&&this.version.equals(rhs.version)))&&((this.status == rhs.status)||((this.status!= null)&&this.status.equals(rhs.status)))))))));
	}

	/** All additional properties that out of scope of schema
	 * @return instance of Map&lt;String, JsonAny&gt;&lt;&gt;()
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	/** Property that is in JSON but out of scope of schema
	 * @param name Property name
	 * @return Property value
	 */
	public JsonAny getAdditionalProperty(String name) {
		return additionalProperties.get(name);
	}

	/** Client/Device/App identification
	 * @return app value
	 */
	public DeviceAppId getApp() {
		return app;
	}

	/** Change type requested
	 * @return change value
	 */
	public ChangeKeyType getChange() {
		return change;
	}

	/** Value to add to counter, used by USAGE/FAILURE, if missing default is 1
	 * @return delta value
	 */
	public Long getDelta() {
		return delta;
	}

	/** Key identification
	 * @return keyId value
	 */
	public byte[] getKeyId() {
		return keyId;
	}

	/** New status (used by SET_STATUS)
	 * @return status value
	 */
	public ObjectStatus getStatus() {
		return status;
	}

	/** Token identification
	 * @return tokenId value
	 */
	public byte[] getTokenId() {
		return tokenId;
	}

	/** Object date/time version this change applies to (checked before change)
	 * @return version value
	 */
	public Calendar getVersion() {
		return version;
	}

	/**
	 * Covers the same fields as equals, using Arrays.hashCode so that equal array contents give
	 * equal hashes.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = ((result * 31)+((this.app == null)? 0 :this.app.hashCode()));
		result = ((result * 31)+Arrays.hashCode(this.tokenId));
		result = ((result * 31)+((this.change == null)? 0 :this.change.hashCode()));
		result = ((result * 31)+((this.delta == null)? 0 :this.delta.hashCode()));
		result = ((result * 31)+Arrays.hashCode(this.keyId));
		result = ((result * 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
		result = ((result * 31)+((this.version == null)? 0 :this.version.hashCode()));
		result = ((result * 31)+((this.status == null)? 0 :this.status.hashCode()));
		return result;
	}

	@Override
	public void mergeFrom(CborObject data) {
		// Only indexes present in data are overwritten; other fields keep their values.
		fromCborObject(data);
	}

	@Override
	public void mergeFrom(JsonAny data) {
		// Only keys present in data are overwritten. Unknown keys are added to the existing
		// additionalProperties, never cleared.
		fromJsonInput(data);
	}

	/** All additional properties that out of scope of schema
	 * @param name Property name
	 * @param value Property value
	 * @return this pointer
	 */
	public ChangeKey setAdditionalProperty(String name, JsonAny value) {
		additionalProperties.put(name, value);
		return this;
	}

	/** Client/Device/App identification
	 * @param value claim app
	 * @return this pointer
	 */
	public ChangeKey setApp(DeviceAppId value) {
		this.app = value;
		return this;
	}

	/** Change type requested
	 * @param value claim change
	 * @return this pointer
	 */
	public ChangeKey setChange(ChangeKeyType value) {
		this.change = value;
		return this;
	}

	/** Value to add to counter, used by USAGE/FAILURE, if missing default is 1
	 * @param value claim delta
	 * @return this pointer
	 */
	public ChangeKey setDelta(Long value) {
		this.delta = value;
		return this;
	}

	/** Key identification
	 * @param value claim keyId
	 * @return this pointer
	 */
	public ChangeKey setKeyId(byte[] value) {
		this.keyId = value;
		return this;
	}

	/** New status (used by SET_STATUS)
	 * @param value claim status
	 * @return this pointer
	 */
	public ChangeKey setStatus(ObjectStatus value) {
		this.status = value;
		return this;
	}

	/** Token identification
	 * @param value claim tokenId
	 * @return this pointer
	 */
	public ChangeKey setTokenId(byte[] value) {
		this.tokenId = value;
		return this;
	}

	/** Object date/time version this change applies to (checked before change)
	 * @param value claim version
	 * @return this pointer
	 */
	public ChangeKey setVersion(Calendar value) {
		this.version = value;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder output) {
		output.append("{ ");
		if( app != null ) {
			output.append("\"app\": ");
			app.toString(output).append(',');
		}
		if( tokenId != null ) {
			output.append("\"tokenId\": \"");
			JsonOutput.base64url(output, tokenId).append("\",");
		}
		if( keyId != null ) {
			output.append("\"keyId\": \"");
			JsonOutput.base64url(output, keyId).append("\",");
		}
		if( change != null ) {
			output.append("\"change\": ");
			change.toString(output).append(',');
		}
		if( delta != null ) {
			output.append("\"delta\": ");
			output.append( delta.toString() );
			output.append( ',' );
		}
		if( status != null ) {
			output.append("\"status\": ");
			status.toString(output).append(',');
		}
		if( version != null ) {
			output.append("\"version\": ");
			output.append( "\""+JsonDateTime.format(version)+"\"" );
			output.append( ',' );
		}
		if( ! additionalProperties.isEmpty() ) {
			// Unlike the JSON writer, toString nests unknown fields under "_More" instead of
			// writing them flat.
			JsonOutput json = new JsonOutput(output);
			output.append("\"_More\": { ");
			for(String key : additionalProperties.keySet()) {
				json.add(key, additionalProperties.get(key));
			}
			output.append(" },");
		}
		// Every entry ends with a comma, so the last comma becomes a space. With delta=5 only, "{
		// \"delta\": 5," becomes "{ \"delta\": 5 }". With no fields, the space after "{" is
		// overwritten by a space, giving "{ }".
		output.setCharAt(output.length()-1, ' ');
		output.append('}');
		return output;
	}

	@Override
	public void validate() throws ValidationException {}

}
