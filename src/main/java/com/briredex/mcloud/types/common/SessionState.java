/*
 * Holds one session record (identifier bytes, type text, expiry time, opaque data bytes, a version
 * number and a call path) and converts it to and from CBOR maps and JSON objects. CBOR uses the
 * integer keys 1 to 6, and JSON uses the field names. Byte arrays travel as raw bytes in CBOR and
 * as base64 text in JSON. The expiry is Temporenc bytes with milliseconds in CBOR and a date-time
 * string in JSON. The readers overwrite only the fields present in the input, and validate
 * requires id and data, as the schema's required list does.
 */
package com.briredex.mcloud.types.common;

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
import com.briredex.mcloud.json.keys.HasPrimaryKey;
import com.briredex.mcloud.json.time.JsonDateTime;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.time.Temporenc;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Session state
 * 
 * 
 */

public class SessionState implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasPrimaryKey, HasValidate {

	/**
	 * Null means absent for every field here: the writers and toString skip null fields, and
	 * validate checks only id and data.
	 */
	private byte[] id;
	private String type;
	private Calendar expire;
	private byte[] data;
	/**
	 * Boxed so that an unset version stays distinct from 0 and is left out of the output.
	 */
	private Long version;
	private String expirationCall;
	/**
	 * Holds unknown JSON members in arrival order. Only JSON input fills it, and it is written
	 * only to JSON and toString, never to CBOR.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();	

	public SessionState(byte[] id, String type, Calendar expire, byte[] data, Long version, String expirationCall) {
		this.id = id;
		this.type = type;
		this.expire = expire;
		this.data = data;
		this.version = version;
		this.expirationCall = expirationCall;
	}

	/**
	 * Sets just the two members validate requires and leaves the rest null. Both arrays are kept
	 * by reference.
	 */
	public SessionState(byte[] id, byte[] data) {
		this.id = id;
		this.data = data;
	}

	public SessionState() {}

	public SessionState(CborObject cborObject) {
		fromCborObject(cborObject);
	}

	public SessionState(JsonAny jsonInput) {
		fromJsonInput(jsonInput);
	}

	/**
	 * Each present key overwrites its field, so a merge replaces scalars rather than adding to
	 * them, and fields whose key is absent keep their value. Key 3 is decoded with milliseconds,
	 * matching toBytesWithMs in the writer. A key outside 1 to 6 throws CborException after the
	 * earlier keys have already been applied.
	 */
	private void fromCborObject(CborObject cborObject) {
		for (Iterator<CborPair> iterator = cborObject.iterator(); iterator.hasNext();) {
			CborPair cp = iterator.next();
			final int index = cp.getKey().asInt();
			CborValue cv = cp.getValue();
			switch(index) {
				case 1:
					id = cv.asBytes();
					break;			
				case 2:
					type = cv.asString();
					break;			
				case 3:
					expire = Temporenc.toCalendarWithMs(cv.asBytes());
					break;			
				case 4:
					data = cv.asBytes();
					break;			
				case 5:
					version = cv.asLong();
					break;			
				case 6:
					expirationCall = cv.asString();
					break;			
				default:
					throw new CborException("Unexpected member index: " + index);
			}
		}
	}

	/**
	 * id and data arrive as base64 strings, and expire arrives as a date-time string parsed by
	 * JsonDateTime. For example, {"version":7,"note":"x"} sets version to 7, keeps "note" as an
	 * additional property and leaves the other fields unchanged.
	 */
	private void fromJsonInput(JsonAny jsonInput) {
		for (Iterator<JsonEntry> itr = jsonInput.readObject(); itr.hasNext(); ) {
			JsonEntry je = itr.next();
			String key = je.getKey();
			JsonAny value = je.getValue();
			switch(key) {
				case "id":
					id = JsonSource.decode64(value.readString());
					break;			
				case "type":
					type = value.readString();
					break;			
				case "expire":
					expire = JsonDateTime.toCalendar(value.readString());
					break;			
				case "data":
					data = JsonSource.decode64(value.readString());
					break;			
				case "version":
					version = value.readLong();
					break;			
				case "expirationCall":
					expirationCall = value.readString();
					break;			
				default:
					setAdditionalProperty(key, value.readAny());
					break;			
			}
		}
	}

	public static SessionState from(CborValue cborValue) {
		return new SessionState(cborValue.asObject());
	}

	/**
	 * JSON null yields null, so an absent nested session stays null instead of becoming an empty
	 * object that validate would reject.
	 */
	public static SessionState from(JsonAny jsonInput) {
		if (jsonInput.isNull()) return null;
		else return new SessionState(jsonInput);
	}

	/**
	 * The index values 1 to 6 equal the CBOR keys, and the required list and primaryKey name the
	 * fields that validate and getPrimaryKey use.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://vendor.example/scheme/mcloud/common/SessionState.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SessionState\",\"description\":\"Session state\",\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Session identifier (globally unique)\",\"index\":1,\"_javaField_\":\"id\"},\"type\":{\"type\":\"string\",\"description\":\"Session type, app specific\",\"index\":2,\"_javaField_\":\"type\"},\"expire\":{\"type\":\"string\",\"format\":\"date-time\",\"description\":\"Session expiration date/time\",\"index\":3,\"_javaField_\":\"expire\"},\"data\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Session data (opaque)\",\"index\":4,\"_javaField_\":\"data\"},\"version\":{\"type\":\"number\",\"format\":\"long\",\"description\":\"Data version for version control, when updating keep original version\",\"index\":5,\"_javaField_\":\"version\"},\"expirationCall\":{\"type\":\"string\",\"description\":\"Service call path, where expired session state to be posted (RFU)\",\"index\":6,\"_javaField_\":\"expirationCall\"}},\"required\":[\"id\",\"data\"],\"primaryKey\":\"id\"}";
	}

	/**
	 * Writes each non-null field as its integer key followed by its value, in key order, and
	 * addBreak closes the map. expire becomes Temporenc bytes with milliseconds so the reader's
	 * toCalendarWithMs can restore it, and additional properties are not emitted.
	 */
	@Override
	public CborOutput appendTo(CborOutput cborOutput) {
		cborOutput.addMap();
		if (id != null) cborOutput.add(1L).add(id);
		if (type != null) cborOutput.add(2L).add(type);
		if (expire != null) cborOutput.add(3L).add(Temporenc.toBytesWithMs(expire));
		if (data != null) cborOutput.add(4L).add(data);
		if (version != null) cborOutput.add(5L).add(version.longValue());
		if (expirationCall != null) cborOutput.add(6L).add(expirationCall);
		cborOutput.addBreak();
		return cborOutput;
	}

	/**
	 * Uses the same field order as the CBOR writer, with byte arrays as base64 and expire
	 * formatted by JsonDateTime, then appends the additional properties in their stored order.
	 */
	@Override
	public JsonOutput appendTo(JsonOutput jsonOutput) {
		jsonOutput.addObjectOpen();
		if (id != null) jsonOutput.addBase64("id", id, true);
		if (type != null) jsonOutput.add("type", type);
		if (expire != null) jsonOutput.add("expire", JsonDateTime.format(expire));
		if (data != null) jsonOutput.addBase64("data", data, true);
		if (version != null) jsonOutput.add("version", version.longValue());
		if (expirationCall != null) jsonOutput.add("expirationCall", expirationCall);
		if (!additionalProperties.isEmpty()) {
			for (Iterator<?> iterator = additionalProperties.keySet().iterator(); iterator.hasNext();) {
				String propertyName = (String) iterator.next();
				jsonOutput.add(propertyName, additionalProperties.get(propertyName));
			}
		}
		jsonOutput.addObjectClose();
		return jsonOutput;
	}

	/**
	 * Byte arrays are compared by content through Arrays.equals. expire uses Calendar.equals,
	 * which also compares calendar settings such as the time zone, so the same instant in two
	 * zones is unequal.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if ((other instanceof SessionState) == false) {
			return false;
		}
		SessionState rhs = ((SessionState) other);
		boolean result = ((((((((((Arrays.equals(data, rhs.data)
			)
			&& ((this.expire == rhs.expire) || ((this.expire != null) && this.expire.equals(rhs.expire))))
			&& Arrays.equals(id, rhs.id))
			&& ((this.additionalProperties == rhs.additionalProperties)
			|| ((this.additionalProperties != null)
			&& this.additionalProperties.equals(rhs.additionalProperties))))
			&& ((this.type == rhs.type) || ((this.type != null) && this.type.equals(rhs.type))))
			&& ((this.version == rhs.version)
			|| ((this.version != null) && this.version.equals(rhs.version))))
			&& ((this.expirationCall == rhs.expirationCall)
			|| ((this.expirationCall != null) && this.expirationCall.equals(rhs.expirationCall)))))));
		return result;
	}

	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty(String name) {
		return additionalProperties.get(name);
	}

	/**
	 * Session data (opaque)
	 * 
	 */

	public byte[] getData() {
		return data;
	}

	/**
	 * Service call path, where expired session state to be posted (RFU)
	 * 
	 */

	public String getExpirationCall() {
		return expirationCall;
	}

	/**
	 * Session expiration date/time
	 * 
	 */

	public Calendar getExpire() {
		return expire;
	}

	/**
	 * Session identifier (globally unique)
	 * 
	 */

	public byte[] getId() {
		return id;
	}

	/**
	 * Returns the identifier array itself, so changing its bytes changes the key.
	 */
	@Override
	public byte[] getPrimaryKey() {
		return id;
	}

	/**
	 * Gives the key as text by encoding id with JsonOutput.base64url.
	 */
	@Override
	public String getPrimaryKeyJs() {
		return JsonOutput.base64url(id);
	}

	/**
	 * Session type, app specific
	 * 
	 */

	public String getType() {
		return type;
	}

	/**
	 * Data version for version control, when updating keep original version
	 * 
	 */

	public Long getVersion() {
		return version;
	}

	/**
	 * Hashes the byte arrays with Arrays.hashCode to stay consistent with the content-based
	 * equals, and a null field adds 0.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = ((result * 31) + ((this.data == null) ? 0 :Arrays.hashCode(this.data)
			));
		result = ((result * 31) + ((this.expire == null) ? 0 :this.expire.hashCode()));
		result = ((result * 31) + ((this.id == null) ? 0 :Arrays.hashCode(this.id)
			));
		result = ((result * 31) + ((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
		result = ((result * 31) + ((this.type == null)? 0 :this.type.hashCode()));
		result = ((result * 31) + ((this.version == null)? 0 :this.version.hashCode()));
		result = ((result * 31) + ((this.expirationCall == null)? 0 :this.expirationCall.hashCode()));
		return result;
	}

	/**
	 * Overwrites each field present in the input and keeps the others.
	 */
	@Override
	public void mergeFrom(CborObject cborObject) {
		fromCborObject(cborObject);
	}

	@Override
	public void mergeFrom(JsonAny jsonInput) {
		fromJsonInput(jsonInput);
	}

	public SessionState setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	/**
	 * Session data (opaque)
	 * 
	 */

	public SessionState setData(byte[] data) {
		this.data = data;
		return this;
	}

	/**
	 * Service call path, where expired session state to be posted (RFU)
	 * 
	 */

	public SessionState setExpirationCall(String expirationCall) {
		this.expirationCall = expirationCall;
		return this;
	}

	/**
	 * Session expiration date/time
	 * 
	 */

	public SessionState setExpire(Calendar expire) {
		this.expire = expire;
		return this;
	}

	/**
	 * Session identifier (globally unique)
	 * 
	 */

	public SessionState setId(byte[] id) {
		this.id = id;
		return this;
	}

	/**
	 * Session type, app specific
	 * 
	 */

	public SessionState setType(String type) {
		this.type = type;
		return this;
	}

	/**
	 * Data version for version control, when updating keep original version
	 * 
	 */

	public SessionState setVersion(Long version) {
		this.version = version;
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		return toString(sb).toString();
	}

	/**
	 * Strings are escaped through addJsonString and byte arrays written as base64url. Each present
	 * field ends with a comma, and setCharAt turns the last one into a space. For example, type
	 * "web" with version 3 gives { "type": "web","version": 3 }, with no space after the inner
	 * comma.
	 */
	@Override
	public StringBuilder toString(StringBuilder sb) {
		sb.append("{ ");
		if (id != null) {
			sb.append("\"id\": \"");
			JsonOutput.base64url(sb, id).append("\",");
		}
		if (type != null) {
			sb.append("\"type\": ");
			JsonOutput.addJsonString(sb, type);
			sb.append(',');
		}
		if (expire != null) {
			sb.append("\"expire\": ");
			sb.append(("\"" +JsonDateTime.format(expire)) +"\"");
			sb.append(',');
		}
		if (data != null) {
			sb.append("\"data\": \"");
			JsonOutput.base64url(sb, data).append("\",");
		}
		if (version != null) {
			sb.append("\"version\": ");
			sb.append(version.toString());
			sb.append(',');
		}
		if (expirationCall != null) {
			sb.append("\"expirationCall\": ");
			JsonOutput.addJsonString(sb, expirationCall);
			sb.append(',');
		}
		if (!additionalProperties.isEmpty()) {
			JsonOutput jo = new JsonOutput(sb);
			sb.append("\"_More\": { ");
			for (Iterator<?> iterator = additionalProperties.keySet().iterator(); iterator.hasNext();) {
				String propertyName = (String) iterator.next();
				jo.add(propertyName, additionalProperties.get(propertyName));
			}
			sb.append(" },");
		}
		sb.setCharAt(sb.length()-1, ' ');
		sb.append('}');
		return sb;
	}

	/**
	 * Checks id before data, so an object missing both reports only id.
	 */
	@Override
	public void validate() throws ValidationException {
		if (id == null) {
			throw new PropertyMissingException("id");
		}
		if (data == null) {
			throw new PropertyMissingException("data");
		}
	}

}
