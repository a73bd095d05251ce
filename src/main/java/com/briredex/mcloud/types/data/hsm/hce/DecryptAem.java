/*
 * Carries one request to decrypt and check a message under an AEM cipher. The request holds the
 * cipher mode, a working key, the ciphertext, additional authenticated data, an initial vector and
 * an optional derivation value. The same fields travel as CBOR keyed by small integer indexes, or
 * as JSON keyed by the Model names, with byte arrays as base64url text. Readers fill fields from
 * either form, and both writers emit only non-null fields. Unknown JSON properties are kept in
 * additionalProperties and echoed in JSON and toString output. validate rejects an instance
 * missing any field except kdv.
 */
package com.briredex.mcloud.types.data.hsm.hce;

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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Both wire forms share one set of fields, so a new field needs a case in each reader, each
 * appendTo, toString, equals, hashCode and validate, plus an index constant and a Model name.
 */
public class DecryptAem implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {	
	//mode
		private AemCipher mode;
		//key
		private byte[] key;
		//data
		private byte[] data;
		//aad
		private byte[] aad;
		//iv
		private byte[] iv;
		//kdv
		private byte[] kdv;

	//'Additional Properties' collection
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	
	public DecryptAem()
    {
    }
		
	/**
	 * Any member index other than 1 to 6 makes fromCborObject throw CborException.
	 */
	public DecryptAem(CborObject from)
    {
	    fromCborObject(from);
    }
	
	public DecryptAem(JsonAny from) 
	{
		// Properties not named in Model are stored as additional properties instead of being
		// rejected.
		fromJsonInput(from);
	}
	
	/**
	 * Leaves kdv null, so it is left out of CBOR, JSON and toString output, and validate does not
	 * ask for it.
	 */
	public DecryptAem(AemCipher mode, byte[] key, byte[] data, byte[] aad, byte[] iv) {
		this.mode = mode;
		this.key = key;
		this.data = data;
		this.aad = aad;
		this.iv = iv;
	}

	public DecryptAem(AemCipher mode, byte[] key, byte[] data, byte[] aad, byte[] iv, byte[] kdv) {
		this.mode = mode;
		this.key = key;
		this.data = data;
		this.aad = aad;
		this.iv = iv;
		this.kdv = kdv;
	}

	/**
	 * Deserialize CBOR into a new instance
	 *
	 * @param from CBOR value holding an object
	 * @return new instance
	 */
	public static DecryptAem from(CborValue from) {
		return new DecryptAem(from.asObject());
	}

	/**
	 * Deserialize JSON into a new instance
	 * 
	 * @param from JSON value
	 * @return new instance, or null for a JSON null
	 */
	public static DecryptAem from(JsonAny from) {
		// A JSON null yields null rather than an empty instance, so callers must check the result.
		return from.isNull() ? null : new DecryptAem(from);
	}
	
    private void fromCborObject(CborObject from)
    {
		// Pairs are applied in stream order and each overwrites its field, so a repeated index
		// keeps the last value; fields whose index is absent keep what they held, which is what
		// lets mergeFrom layer one message over another.
		for (CborPair pair : from) {
			int index = pair.getKey().asInt();
			CborValue item = pair.getValue();
			switch (index) {
			case mode_idx:
				mode = AemCipher.from(item);
				break;
			case key_idx:
				key = item.asBytes();
				break;
			case data_idx:
				data = item.asBytes();
				break;
			case aad_idx:
				aad = item.asBytes();
				break;
			case iv_idx:
				iv = item.asBytes();
				break;
			case kdv_idx:
				kdv = item.asBytes();
				break;
			default:
				// The CBOR form has no slot for unknown members, so an unexpected index stops the
				// read, possibly after earlier pairs have already set fields.
				throw new CborException("Unexpected member index: " + index);
			}
		}
    }
	
	private void fromJsonInput(JsonAny json) 
	{	
		JsonEntry entry;
		Iterator<JsonEntry> entryIter = json.readObject();

		while (entryIter.hasNext()) {
			entry = entryIter.next();
			String propName = entry.getKey();
			JsonAny propValue = entry.getValue();
			
			switch (propName) {
			case Model.mode:
				mode = AemCipher.from(propValue);
				break;
			case Model.key:
				// Byte fields arrive as strings in JSON; decode64 turns the text back into raw
				// bytes, the inverse of addBase64 in the JSON writer.
				key = JsonSource.decode64(propValue.readString());
				break;
			case Model.data:
				data = JsonSource.decode64(propValue.readString());
				break;
			case Model.aad:
				aad = JsonSource.decode64(propValue.readString());
				break;
			case Model.iv:
				iv = JsonSource.decode64(propValue.readString());
				break;
			case Model.kdv:
				kdv = JsonSource.decode64(propValue.readString());
				break;
			default:
				// A repeated unknown name replaces the earlier value but keeps its first position
				// in the map's insertion order.
				setAdditionalProperty(propName, propValue.readAny());
				break;
			}
		}
	}
	
	public static String getJsonSchema() 
	{
		return Model.Schema;
	}
	
	@Override
	public CborOutput appendTo(CborOutput stream) {		
		stream.addMap();
		
		if (mode != null) {
			// Keys are written as longs taken from the *_idx constants; these numbers are the wire
			// contract that fromCborObject switches on, so changing one breaks existing encoded
			// data.
			stream.add((long) mode_idx);
			// The cipher is written as its enum ordinal, so reordering the AemCipher constants
			// changes the encoded value.
			stream.add(mode.ordinal());
	}
		if (key != null) {
			stream.add((long) key_idx);
			stream.add(key);
		}
		if (data != null) {
			stream.add((long) data_idx);
			stream.add(data);
		}
		if (aad != null) {
			stream.add((long) aad_idx);
			stream.add(aad);
		}
		if (iv != null) {
			stream.add((long) iv_idx);
			stream.add(iv);
		}
		if (kdv != null) {
			stream.add((long) kdv_idx);
			stream.add(kdv);
		}
		
		// addMap is given no count, so the map's end is marked by this break; additionalProperties
		// are not written, so they do not survive a CBOR round trip.
		stream.addBreak();
		return stream;
	}

	@Override
	public JsonOutput appendTo(JsonOutput stream) {
		stream.addObjectOpen();
		
		// Field mode        
	    if (mode != null) {
			stream.add(Model.mode, mode);
	    }
		// Field key        
	    if (key != null) {
			stream.addBase64(Model.key, key, true);
	    }
		// Field data        
	    if (data != null) {
			stream.addBase64(Model.data, data, true);
	    }
		// Field aad        
	    if (aad != null) {
			stream.addBase64(Model.aad, aad, true);
	    }
		// Field iv        
	    if (iv != null) {
			stream.addBase64(Model.iv, iv, true);
	    }
		// Field kdv        
	    if (kdv != null) {
			stream.addBase64(Model.kdv, kdv, true);
	    }
     
	    //Append 'Additional Properties' if any
		if (!additionalProperties.isEmpty()) {		
			// Extras follow the known fields, in the order they were first added.
			for (String property : additionalProperties.keySet()) {
				stream.add(property, additionalProperties.get(property));
			}
		}		
		
		stream.addObjectClose();
		return stream;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		
		if (!(obj instanceof DecryptAem)) {
			return false;
		}
		
		DecryptAem other = ((DecryptAem)obj);
		// Byte arrays are compared by content with Arrays.equals, so two instances holding equal
		// bytes in separate arrays are equal; additionalProperties take part as well, matching
		// hashCode.
		return 
				(this.mode == other.mode || (this.mode != null && this.mode.equals(((DecryptAem) other).mode))) &&
				(Arrays.equals(this.data, ((DecryptAem) other).data)) &&
				(Arrays.equals(this.aad, ((DecryptAem) other).aad)) &&
				((this.additionalProperties == ((DecryptAem) other).additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(((DecryptAem) other).additionalProperties)))) &&
				(Arrays.equals(this.kdv, ((DecryptAem) other).kdv)) &&
				(Arrays.equals(this.iv, ((DecryptAem) other).iv)) &&
				(Arrays.equals(this.key, ((DecryptAem) other).key));
	}
	
	public byte[] getAad() {
		return aad;
	}

	/**
	 * Returns the live map, so changes made through it alter this instance's JSON output, equals
	 * and hashCode.
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty(String name) {
		return additionalProperties.get(name);
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getIv() {
		return iv;
	}

	public byte[] getKdv() {
		return kdv;
	}

	/**
	 * Returns the stored array itself; writing into it changes this instance and its hash.
	 */
	public byte[] getKey() {
		return key;
	}

	public AemCipher getMode() {
		return mode;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// Folds in the same seven members as equals, using content hashes for the arrays, so equal
		// instances hash alike.
		result = 31 * result + ((this.mode == null)? 0 : this.mode.hashCode());
		result = 31 * result + Arrays.hashCode(this.data);
		result = 31 * result + Arrays.hashCode(this.aad);
		result = 31 * result + ((this.additionalProperties == null)? 0 : this.additionalProperties.hashCode());
		result = 31 * result + Arrays.hashCode(this.kdv);
		result = 31 * result + Arrays.hashCode(this.iv);
		result = 31 * result + Arrays.hashCode(this.key);
		return result;
	}

	@Override
	public void mergeFrom(CborObject other) {
		// Only members present in other are overwritten; the rest keep their current values.
		fromCborObject(other);
	}

	@Override
	public void mergeFrom(JsonAny other) {
		fromJsonInput(other);
	}

	public DecryptAem setAad(byte[] aad) {
		this.aad = aad;
		return this;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public DecryptAem setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	public DecryptAem setData(byte[] data) {
		this.data = data;
		return this;
	}

	public DecryptAem setIv(byte[] iv) {
		this.iv = iv;
		return this;
	}

	public DecryptAem setKdv(byte[] kdv) {
		this.kdv = kdv;
		return this;
	}

	public DecryptAem setKey(byte[] key) {
		this.key = key;
		return this;
	}

	public DecryptAem setMode(AemCipher mode) {
		this.mode = mode;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder writer)
	{
			// Every field block below ends with a comma, and the step before the closing brace
			// rewrites the last character.
			writer.append("{ ");
		
		if (mode != null) {
			writer.append("\"");
			writer.append(Model.mode);
			writer.append("\": ");
			mode.toString(writer);
			writer.append(',');
		}
		if (key != null) {
			writer.append("\"");
			writer.append(Model.key);
			writer.append("\": \"");
			JsonOutput.base64url(writer, key);
			writer.append("\",");
		}
		if (data != null) {
			writer.append("\"");
			writer.append(Model.data);
			writer.append("\": \"");
			JsonOutput.base64url(writer, data);
			writer.append("\",");
		}
		if (aad != null) {
			writer.append("\"");
			writer.append(Model.aad);
			writer.append("\": \"");
			JsonOutput.base64url(writer, aad);
			writer.append("\",");
		}
		if (iv != null) {
			writer.append("\"");
			writer.append(Model.iv);
			writer.append("\": \"");
			JsonOutput.base64url(writer, iv);
			writer.append("\",");
		}
		if (kdv != null) {
			writer.append("\"");
			writer.append(Model.kdv);
			writer.append("\": \"");
			JsonOutput.base64url(writer, kdv);
			writer.append("\",");
		}

		//Append 'Additional Properties' if any
		if (!additionalProperties.isEmpty()) {
			JsonOutput out = new JsonOutput(writer);
			// Extras are grouped under a "_More" object rather than being mixed in with the known
			// fields.
			writer.append("\"_More\": { ");
			for (String property : additionalProperties.keySet()) {
				out.add(property, additionalProperties.get(property));
			}
			writer.append(" },");
		}

		// With only mode set, the text ends in ",", which becomes a space before "}" is added;
		// with nothing set, "{ " already ends in a space that is rewritten unchanged, giving "{
		// }".
		writer.setCharAt(writer.length() - 1, ' '); //Remove last comma
		writer.append('}');
		return writer;
	}
	
	@Override
	public void validate() throws ValidationException
	{
		// Checks run in field order and stop at the first missing field; kdv is never checked, in
		// line with its absence from the schema's required list.
		if (mode == null) throw new PropertyMissingException(Model.mode);
		if (key == null) throw new PropertyMissingException(Model.key);
		if (data == null) throw new PropertyMissingException(Model.data);
		if (aad == null) throw new PropertyMissingException(Model.aad);
		if (iv == null) throw new PropertyMissingException(Model.iv);
	}
	
		
	/**
	 * CBOR member indexes, equal to the "index" values in the schema; readers and writers must
	 * agree on them.
	 */
	private static final int mode_idx = 1;
	private static final int key_idx = 2;
	private static final int data_idx = 3;
	private static final int aad_idx = 4;
	private static final int iv_idx = 5;
	private static final int kdv_idx = 6;

	/**
	 * Property names used as switch labels, which is why they are compile-time constants, and by
	 * both writers and toString.
	 */
	private static class Model 
	{
		//AEM Cipher
		public static final String mode = "mode";
		//Working key under LMK
		public static final String key = "key";
		//Data to be decrypted and validated
		public static final String data = "data";
		//Additional Authentication Data, e.g.: Device Id
		public static final String aad = "aad";
		//Initial vector generated by encryption process
		public static final String iv = "iv";
		//Optional key derivation index
		public static final String kdv = "kdv";
		
		/**
		 * Returned by getJsonSchema; lists the same names and indexes as the constants above, with
		 * kdv left out of required.
		 */
		public static final String Schema = "{\"$id\":\"https://vendor.example/scheme/mcloud/data/hsm/hce/DecryptAem.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"DecryptAem\",\"description\":\"Decrypt & validate incoming message\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"mode\":{\"$ref\":\"AemCipher.json\",\"description\":\"Data cipher type\",\"index\":1,\"_javaField_\":\"mode\"},\"key\":{\"description\":\"Working key under LMK\",\"type\":\"string\",\"format\":\"base64url\",\"index\":2,\"_javaField_\":\"key\"},\"data\":{\"description\":\"Data to be decrypted and validated\",\"type\":\"string\",\"format\":\"base64url\",\"index\":3,\"_javaField_\":\"data\"},\"aad\":{\"description\":\"Additional Authentication Data, e.g.: Device Id\",\"type\":\"string\",\"format\":\"base64url\",\"index\":4,\"_javaField_\":\"aad\"},\"iv\":{\"description\":\"Initial vector generated by encryption process\",\"type\":\"string\",\"format\":\"base64url\",\"index\":5,\"_javaField_\":\"iv\"},\"kdv\":{\"description\":\"Optional key derivation index\",\"type\":\"string\",\"format\":\"base64url\",\"index\":6,\"_javaField_\":\"kdv\"}},\"required\":[\"mode\",\"key\",\"data\",\"aad\",\"iv\"]}";
	}
}
