/*
 * Holds one key, its binary value and a version number, and converts it to and from CBOR and JSON.
 * CBOR uses integer member keys 1 to 3, while JSON uses field names. Both readers assign only the
 * members present in the input, so mergeFrom layers new input over the current state. JSON members
 * with unknown names are kept in additionalProperties and written back out to JSON, but CBOR
 * neither reads nor writes them. equals and hashCode cover the same four members and compare the
 * byte array by content.
 */
package com.briredex.mcloud.types.basic;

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

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeyValueVersion
	implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
	/**
	 * Insertion-ordered, so unknown JSON members are written back in the order they were read. It
	 * is never null: it is initialised here and no code in the class reassigns it.
	 */
	private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();
	private String key;
	/**
	 * Raw bytes, carried as a CBOR byte string and as base64 text in JSON.
	 */
	private byte[] value;
	/**
	 * Boxed so that null can mean absent; a null version is left out of both encodings.
	 */
	private Long version;

	public KeyValueVersion() {
		//no-op
	}

	public KeyValueVersion( CborObject obj) {
		fromCborObject(obj);
	}

	public KeyValueVersion( JsonAny val) {
		fromJsonInput(val);
	}

	/**
	 * Stores the given array reference as is, so later changes to that array show through this
	 * object.
	 */
	public KeyValueVersion(
		String key, byte[] value, Long version)
	{
		this.key = key;
		this.value = value;
		this.version = version;
	}

	/**
	 * Expects the value to be a CBOR map; unlike the JSON overload, it has no null shortcut.
	 */
	public static KeyValueVersion from( CborValue val) {
		return new KeyValueVersion(val.asObject());
	}

	public static KeyValueVersion from( JsonAny val) {
		// A JSON null yields null rather than an empty object.
		return val.isNull() ? null : new KeyValueVersion(val);
	}

	/**
	 * Key 1 sets key, 2 sets value and 3 sets version. Any other index throws CborException, but
	 * members already read stay assigned, so a failed merge can leave the object partly updated.
	 */
	private void fromCborObject( CborObject obj) {
		for (CborPair pp1 : obj) {
			final int ix = pp1.getKey().asInt();
			final CborValue vv = pp1.getValue();
			switch (ix) {
			case 1: this.key = vv.asString(); break;
			case 2: this.value = vv.asBytes(); break;
			case 3: this.version = vv.asLong(); break;
			default: throw new CborException("Unexpected member index: " + ix);
			}
		}
	}

	/**
	 * Unlike the CBOR reader, unknown names never fail here: they go to additionalProperties and
	 * replace any earlier entry of the same name.
	 */
	private void fromJsonInput( JsonAny jval) {
		Iterator<JsonEntry> it = jval.readObject();
		while (it.hasNext())
		{
			JsonEntry ee = it.next();
			switch (ee.getKey()) {
			case "key": this.key = ee.getValue().readString(); break;
			case "value": this.value = JsonSource.decode64(ee.getValue().readString()); break;
			case "version": this.version = ee.getValue().readLong(); break;
			default: this.setAdditionalProperty(ee.getKey(), ee.getValue().readAny()); break;
			}
		}
	}

	/** JsonSchema */
	public static String getJsonSchema() {
		// Each property's index equals the CBOR member key used by appendTo and fromCborObject.
		// Changing one side without the other breaks reading data written earlier.
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/basic/KeyValueVersion.json\","
	    	    + "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
	    	    + "\"title\":\"KeyValueVersion\","
	    	    + "\"description\":\"Key, Value and Version for versioned KV store\","
	    	    + "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
	    	    + "\"type\":\"object\","
	    	    + "\"properties\":{"
	    	        + "\"key\":{"
	    	            + "\"type\":\"string\","
	    	            + "\"description\":\"object key\","
	    	            + "\"index\":1,"
	    	            + "\"_javaField_\":\"key\""
	    	        + "},"
	    	        + "\"value\":{"
	    	            + "\"type\":\"string\","
	    	            + "\"format\":\"base64url\","
	    	            + "\"description\":\"Object value\","
	    	            + "\"index\":2,"
	    	            + "\"_javaField_\":\"value\""
	    	        + "},"
	    	        + "\"version\":{"
	    	            + "\"type\":\"integer\","
	    	            + "\"format\":\"long\","
	    	            + "\"description\":\"Object value version\","
	    	            + "\"index\":3,"
	    	            + "\"_javaField_\":\"version\""
	    	        + "}"
	    	    + "}"
	    	+ "}";
	  }

	/**
	 * Writes only non-null members, each as its integer key followed by its value, between addMap
	 * and addBreak. additionalProperties are not written, so they are lost in a CBOR round trip.
	 */
	@Override
	public CborOutput appendTo( CborOutput cout) {
		cout.addMap();
		if (key != null) {
			cout.add(1L).add(key);
		}
		if (value != null) {
			cout.add(2L).add(value);
		}
		if (version != null) {
			cout.add(3L).add(version.longValue());
		}
		cout.addBreak();
		return cout;
	}

	/**
	 * Writes known fields first in a fixed order, then additional properties at the top level in
	 * insertion order.
	 */
	@Override
	public JsonOutput appendTo( JsonOutput out) {
		out.addObjectOpen();
		final String _key = this.key;
		if (_key != null) { out.add("key", _key); }
		final byte[] _value = this.value;
		if (_value != null) { out.addBase64("value", _value, true); }
		final Long _version = this.version;
		if (_version != null) { out.add("version", _version.longValue()); }
		if (!this.additionalProperties.isEmpty()) {
			for (String pp : this.additionalProperties.keySet()) {
				out.add(pp, this.additionalProperties.get(pp));
			}
		}
		out.addObjectClose();
		return out;
	}

	@Override
	public boolean equals( Object rhs) {
		if (rhs == this) {
			return true;
		}
		if (!(rhs instanceof KeyValueVersion)) {
			return false;
		}
		KeyValueVersion rr = (KeyValueVersion) rhs;
		// The value arrays are compared by content, so two objects holding {1,2} in separate
		// arrays are equal. Each other member passes if both sides are the same reference or
		// equals holds.
		return ((this.additionalProperties == rr.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rr.additionalProperties))) && Arrays.equals(this.value, rr.value) && ((this.version == rr.version) || ((this.version!= null)&&this.version.equals(rr.version))) && ((this.key == rr.key)||((this.key!= null)&&this.key.equals(rr.key)));
	}

	/**
	 * Returns the live map, not a copy; changes made through it affect JSON output, equals and
	 * hashCode.
	 */
	public Map<String,JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public JsonAny getAdditionalProperty( String vv) {
		return this.additionalProperties.get(vv);
	}

	public String getKey() {
		return this.key;
	}

	/**
	 * Returns the stored array itself; changing its bytes changes this object.
	 */
	public byte[] getValue() {
		return this.value;
	}

	public Long getVersion() {
		return this.version;
	}

	@Override
	public int hashCode() {
		int rr = 1;
		// Uses the same four members as equals and hashes the array by content, so equal objects
		// hash alike.
		rr = ((rr* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
		rr = ((rr* 31)+ Arrays.hashCode(this.value));
		rr = ((rr* 31)+((this.version == null)? 0 :this.version.hashCode()));
		rr = ((rr* 31)+((this.key == null)? 0 :this.key.hashCode()));
		return rr;
	}

	@Override
	public void mergeFrom( CborObject obj) {
		fromCborObject(obj);
	}

	@Override
	public void mergeFrom( JsonAny jval) {
		fromJsonInput(jval);
	}

	public KeyValueVersion setAdditionalProperty( String vv, JsonAny val) {
	  	this.additionalProperties.put(vv, val);
	  	return this;
	}

	public KeyValueVersion setKey( String val) {
		this.key = val;
		return this;
	}

	public KeyValueVersion setValue( byte[] val) {
		this.value = val;
		return this;
	}

	public KeyValueVersion setVersion( Long val) {
		this.version = val;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString( StringBuilder rr) {
		rr.append("{ ");
		if (this.key != null) {
			rr.append("\"key\": ");
			JsonOutput.addJsonString(rr, this.key);
			rr.append(',');
		}
		if (this.value != null) {
			rr.append("\"value\": \"");
			JsonOutput.base64url(rr, this.value).append("\",");
		}
		if (this.version != null) {
			rr.append("\"version\": ");
			rr.append(this.version.toString());
			rr.append(',');
		}
		// In this text form, additional properties are grouped under a "_More" key instead of
		// sitting at the top level as in JSON output.
		if (!this.additionalProperties.isEmpty()) {
			JsonOutput out = new JsonOutput(rr);
			rr.append("\"_More\": { ");
			for (String pp : this.additionalProperties.keySet()) {
				out.add(pp, this.additionalProperties.get(pp));
			}
			rr.append(" },");
		}
		// Turns the trailing comma of the last member into a space. With only key "a", the result
		// is { "key": "a" }; with no members, it overwrites the space after "{" and gives "{ }".
		rr.setCharAt(rr.length()- 1, ' ');
		rr.append('}');
		return rr;
	}

	@Override
	public void validate()
		throws ValidationException
	{
	}
}
