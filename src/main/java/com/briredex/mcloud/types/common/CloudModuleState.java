/*
 * Holds an app module's opaque state: the module type, raw data bytes, the data encoding and a
 * format code. It converts that state to and from CBOR, JSON and a readable text form. CBOR input
 * is a map keyed by integer indexes 1 to 4, and any other index is rejected. JSON input is keyed
 * by field name, and unknown names are kept in an ordered side map. Both readers assign only the
 * members present in the source, so the same parsing methods serve both construction and merging.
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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.AppModuleType;
import com.briredex.mcloud.types.basic.JsonEncoding;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("Duplicates")
public class CloudModuleState
		implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

	/**
	 * Unknown JSON members; LinkedHashMap keeps their arrival order when they are written back
	 * out. The field is never reassigned, so the writers and toString can call isEmpty on it
	 * without a null check.
	 */
	private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();

	private AppModuleType type;
	private byte[] data;
	private JsonEncoding encoding;
	private String format;

	public CloudModuleState() {
	}

	public CloudModuleState(final CborObject source) {
		fromCborObject(source);
	}

	public CloudModuleState(final JsonAny source) {
		fromJsonInput(source);
	}

	/**
	 * Stores the given references as they are, including the byte array, so later changes to the
	 * caller's array show up in this object.
	 */
	public CloudModuleState( final AppModuleType type, final byte[] data, final JsonEncoding encoding, final String format) {
		this.type = type;
		this.data = data;
		this.encoding = encoding;
		this.format = format;
	}

	/**
	 * Unlike the JSON factory, this has no null handling; the value is read through asObject
	 * before any member is assigned.
	 */
	public static CloudModuleState from(final CborValue value) {
		return new CloudModuleState(value.asObject());
	}

	/**
	 * A JSON null yields null rather than an empty object, so callers can tell an absent state
	 * from an empty one.
	 */
	public static CloudModuleState from(final JsonAny source) {
		if (source.isNull()) return null;
		return new CloudModuleState(source);
	}

	/**
	 * Walks the pairs in stream order, and a repeated index overwrites the earlier value. An index
	 * outside 1..4 stops parsing with a CborException, but members read before it stay assigned.
	 */
	private void fromCborObject(final CborObject source) {
		for (CborPair pair : source) {
			int index = pair.getKey().asInt();
			CborValue value = pair.getValue();
			switch (index) {
				case 1: type = AppModuleType.from(value); break;
				case 2: data = value.asBytes(); break;
				case 3: encoding = JsonEncoding.from(value); break;
				case 4: format = value.asString(); break;
				default:
					throw new CborException("Unexpected member index: "+index);
			}
		}
	}

	/**
	 * Unknown names are not an error here: they are read as generic values and stored in
	 * additionalProperties, and a repeated name replaces the earlier value through Map.put.
	 */
	private void fromJsonInput(final JsonAny source) {
		String name;
		JsonAny value;
		for (Iterator<JsonEntry> it = source.readObject(); it.hasNext();) {
			JsonEntry entry = it.next();
			name = entry.getKey();
			value = entry.getValue();
			switch (name) {
				case "type": type = AppModuleType.from(value); break;
				// The JSON form carries the bytes as base64 text, which is decoded back to raw
				// bytes here.
				case "data": data = JsonSource.decode64(value.readString()); break;
				case "encoding": encoding = JsonEncoding.from(value); break;
				case "format": format = value.readString(); break;
				default:
					setAdditionalProperty( name, value.readAny());
					break;
			}
		}
	}

	/**
	 * The index listed for each property in this schema text must match the integer keys used by
	 * the CBOR reader and writer.
	 */
	public static
	String getJsonSchema() {
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/common/CloudModuleState.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"CloudModuleState\",\"description\":\"Opaque cloud app module state\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"type\":{\"$ref\":\"../basic/AppModuleType.json\",\"description\":\"App module type\",\"index\":1,\"_javaField_\":\"type\"},\"data\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"App cloud module private state\",\"index\":2,\"_javaField_\":\"data\"},\"encoding\":{\"$ref\":\"../basic/JsonEncoding.json\",\"description\":\"Data encoding (default: JSON string)\",\"index\":3,\"_javaField_\":\"encoding\"},\"format\":{\"type\":\"string\",\"description\":\"optional data format code\",\"index\":4,\"_javaField_\":\"format\"}}}";
	}

	@Override
	public CborOutput appendTo( final CborOutput dst) {
		// The map is opened without a size and closed with a break, so null fields can simply be
		// skipped without counting entries first.
		dst.addMap();
		if (type != null) {
			// Enums are written as their ordinal, so the number on the wire depends on each
			// constant's position in AppModuleType, and likewise for JsonEncoding below.
			dst.add(1L).add( type.ordinal());
		}
		if (data != null) {
			dst.add(2L).add( data);
		}
		if (encoding != null) {
			dst.add(3L).add( encoding.ordinal());
		}
		if (format != null) {
			dst.add(4L).add( format);
		}
		dst.addBreak();
		return dst;
	}

	@Override
	public JsonOutput appendTo( final JsonOutput writer) {
		writer.addObjectOpen();

		if (type != null) { writer.add( "type", type);}
		if (data != null) { writer.addBase64( "data", data, true);}
		if (encoding != null) { writer.add( "encoding", encoding);}
		if (format != null) { writer.add( "format", format);}
		// additionalProperties appear only in the JSON output, because the CBOR writer above emits
		// just the four indexed fields.
		if (!additionalProperties.isEmpty()){
			for (String key : additionalProperties.keySet()) {
				writer.add( key, additionalProperties.get(key));
			}
		}

		writer.addObjectClose();
		return writer;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) { return true; }
		if (!(other instanceof CloudModuleState)) { return false; }
		CloudModuleState rhs = ((CloudModuleState) other);
		// Byte arrays have identity equals, so data is compared by content with Arrays.equals;
		// hashCode mirrors this with Arrays.hashCode so that equal objects hash alike.
		return ((( this.format == rhs.format) || ((this.format != null) && this.format.equals( rhs.format)))
				&& (( this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals( rhs.additionalProperties)))
				&& (( this.type == rhs.type) || ((this.type != null) && this.type.equals( rhs.type)))
				&& Arrays.equals(this.data, rhs.data)
				&& (( this.encoding == rhs.encoding) || ((this.encoding != null) && this.encoding.equals( rhs.encoding))));
	}

	/**
	 * Returns the live map, so a caller's changes alter this object's output, equality and hash.
	 */
	public Map<String,JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public JsonAny getAdditionalProperty( String name) {
		return this.additionalProperties.get( name);
	}

	public byte[] getData() {
		return this.data;
	}

	public JsonEncoding getEncoding() {
		return this.encoding;
	}

	public String getFormat() {
		return this.format;
	}

	public AppModuleType getType() {
		return this.type;
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = ((31 * result) + ((this.format == null)? 0: this.format.hashCode()));
		result = ((31 * result) + ((this.additionalProperties == null)? 0: this.additionalProperties.hashCode()));
		result = ((31 * result) + ((this.type == null)? 0: this.type.hashCode()));
		result = ((31 * result) + ((this.data == null)? 0: Arrays.hashCode(this.data)));
		result = ((31 * result) + ((this.encoding == null)? 0: this.encoding.hashCode()));
		return result;
	}

	/**
	 * Overlays the source on the current values: members absent from the source keep their value,
	 * so this does not reset the object.
	 */
	@Override
	public void mergeFrom(CborObject source) {
		fromCborObject(source);
	}

	@Override
	public void mergeFrom(JsonAny source) {
		fromJsonInput(source);
	}

	public CloudModuleState setAdditionalProperty(final String name, final JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	public CloudModuleState setData(final byte[] value) {
		this.data = value;
		return this;
	}

	public CloudModuleState setEncoding(final JsonEncoding value) {
		this.encoding = value;
		return this;
	}

	public CloudModuleState setFormat(final String value) {
		this.format = value;
		return this;
	}

	public CloudModuleState setType(final AppModuleType value) {
		this.type = value;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	/**
	 * Appends a JSON-like text in which each present field is followed by a comma, with any extra
	 * members nested under a _More key.
	 */
	@Override
	public StringBuilder toString(final StringBuilder dst) {
		dst.append("{ ");
		if (type != null) {
			dst.append("\"type\": ");
			type.toString( dst).append(',');
		}
		if (data != null)  {
			dst.append("\"data\": \"");
			JsonOutput.base64url( dst, data).append("\",");
		}
		if (encoding != null) {
			dst.append("\"encoding\": ");
			encoding.toString( dst).append(',');
		}
		if( format != null) {
			dst.append("\"format\": ");
			JsonOutput.addJsonString( dst, format);
			dst.append(',');
		}
		if (!additionalProperties.isEmpty()) {
			JsonOutput json = new JsonOutput(dst);
			dst.append("\"_More\": { ");
			for (String key : additionalProperties.keySet()) {
				json.add( key, additionalProperties.get( key));
			}
			dst.append(" },");
		}
		// Overwrites the trailing comma with a space before closing. With no field set, the last
		// character is the space after the opening brace, so the result is "{ }".
		dst.setCharAt( dst.length()-1, ' ');
		dst.append('}');
		return dst;
	}

	@Override
	public void validate() throws ValidationException {
	}
}
