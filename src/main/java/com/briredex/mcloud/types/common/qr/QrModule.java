/*
 * Holds the QR payments module version as a message that can be read from and written to both CBOR
 * and JSON. Decoding walks the input entries into the version field, keyed by integer index 1 in
 * CBOR and by the name "version" in JSON. Encoding writes the field back under the same key only
 * when it is set. Other JSON names are kept in an ordered map and written back in JSON and in
 * toString, but never in CBOR.
 */
package com.briredex.mcloud.types.common.qr;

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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Application QR payments module
 */
@SuppressWarnings("serial")
public class QrModule implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
	/**
	 * Insertion-ordered, so extra JSON members come back out in the order they were read or set.
	 * It starts empty and is never reassigned, so it is never null.
	 */
	private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();
	private String version;

	public QrModule() {
	}
	
	/**
	 * Decodes through the same loop as mergeFrom, so any map index other than 1 throws
	 * CborException.
	 */
	public QrModule(CborObject bo) {
		fromCborObject(bo);
	}

	public QrModule(JsonAny jo) {
		fromJsonInput(jo);
	}

	public QrModule(String version)
	{
		this.version = version;
	}

	/**
	 * Unlike the JSON factory, this one has no null check; the value is passed straight to
	 * asObject.
	 */
	public static QrModule from(CborValue val)
	{
		return new QrModule(val.asObject());
	}
	
	public static QrModule from(JsonAny jo)
	{
		// A JSON null yields null rather than an empty module, so callers must check the result.
		return jo.isNull() ? null : new QrModule(jo);
	}

	/**
	 * Each map key is read as an integer index. Index 1 sets version, and any other index aborts
	 * the decode with CborException, so an unknown member is never silently dropped. On an
	 * existing instance it overwrites only what the input holds.
	 */
	private void fromCborObject(CborObject bo)
	{
		Iterator<CborPair> it = bo.iterator();
		while (it.hasNext()) {
			CborPair next = it.next();
			int index = next.getKey().asInt();
			CborValue value = next.getValue();
			switch (index) {
			case 1: {
				version = value.asString();
				continue;
			}
			default:
				throw new CborException("Unexpected member index: " + index);
			}
		}
	}

	/**
	 * Unlike the CBOR path, unknown names do not fail; they are stored through
	 * setAdditionalProperty, where a repeated name replaces the earlier value. A later "version"
	 * entry likewise overwrites an earlier one.
	 */
	private void fromJsonInput(JsonAny jo)
	{
		Iterator<JsonEntry> it = jo.readObject();
		while (it.hasNext()) {
			JsonEntry e = it.next();
			String name = e.getKey();
			JsonAny value = e.getValue();
			switch (name) {
			case "version": {
				version = value.readString();
				continue;
			}
			default : {
					setAdditionalProperty(name, value.readAny());
				continue;
			}}
		}
	}

	public static String getJsonSchema()
	{
		// Each property's index must match the integer key used in fromCborObject and in the CBOR
		// appendTo.
		return "{"+
			"\"$id\":\"https://briredex.com/scheme/mcloud/common/qr/QrModule.json\","+
			"\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
			"\"title\":\"QrModule\","+
			"\"description\":\"Application QR payments module\","+
			"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","+
			"\"type\":\"object\","+
			"\"properties\":{"+
				"\"version\":{"+
					"\"type\":\"string\","+
					"\"description\":\"QR module version\","+
					"\"index\":1,"+
					"\"_javaField_\":\"version\""+
				"}"+
			"}"+
		"}";
	}

	@Override
	public CborOutput appendTo(CborOutput out)
	{
		// Opens a map whose end is marked by the break written below rather than by a count, so a
		// null version still produces a valid, empty map.
		out.addMap();
		if (version != null) {
			out.add(1L).add(version);
		}
		out.addBreak();
		return out;
	}

	@Override
	public JsonOutput appendTo(JsonOutput out)
	{
		out.addObjectOpen();
		if (version != null) {
			out.add("version", version);
		}
		if (!additionalProperties.isEmpty()) {
			for (String k : additionalProperties.keySet())
				out.add(k, additionalProperties.get(k));
		}
		out.addObjectClose();
		return out;
	}

	@Override
	public boolean equals(Object other)
	{
		if (other == this)
			return true;
		if (!(other instanceof QrModule))
			return false;
		QrModule rhs = ((QrModule) other);
		return(((version == rhs.version)||((version!= null)&&version.equals(rhs.version)))&&((additionalProperties == rhs.additionalProperties)||((additionalProperties != null)&&additionalProperties.equals(rhs.additionalProperties))));
	}

	public Map<String,JsonAny> getAdditionalProperties() {
		// Returns the live map, so changes made through it alter this object's equality, hash and
		// output.
		return (this.additionalProperties);
	}

	public JsonAny getAdditionalProperty(String key) {
		return (this.additionalProperties.get(key));
	}

	public String getVersion() {
		return (this.version);
	}

	@Override
	public int hashCode() {
		int result = 1;
		// With version null and no extra properties, result goes 1 to 31 to 961, since an empty
		// map hashes to 0. equals compares the same two fields, which keeps the two methods
		// consistent.
		result = ((result* 31)+((version == null)? 0 :version.hashCode()));
		result = ((result* 31)+((additionalProperties == null)? 0 :additionalProperties.hashCode()));
		return result;
	}

	@Override
	public void mergeFrom(CborObject bo) {
		fromCborObject(bo);
	}

	@Override
	public void mergeFrom(JsonAny jo) {
		fromJsonInput(jo);
	}

	public QrModule setAdditionalProperty(String key, JsonAny additionalValue) {
		this.additionalProperties.put(key, additionalValue);
		return(this);
	}

	public QrModule setVersion(String version) {
		this.version = version;
		return(this);
	}

	@Override
	public String toString()
	{
		return(toString(new StringBuilder()).toString());
	}

	@Override
	public StringBuilder toString(StringBuilder sb)
	{
		// Each part is followed by a comma, and the final character is then overwritten with a
		// space before the closing brace. With nothing set, the space of "{ " is overwritten
		// instead, giving "{ }".
		sb.append("{ ");
		if (version != null) {
			sb.append("\"version\": ");
			JsonOutput.addJsonString(sb, version);
			sb.append(',');
		}
		if (!additionalProperties.isEmpty()) {
			JsonOutput jout = new JsonOutput(sb);
			// Extra properties are nested under a "_More" key, so they cannot be confused with the
			// declared field.
			sb.append("\"_More\": { ");
			for (String k : additionalProperties.keySet())
				jout.add(k, additionalProperties.get(k));
			sb.append(" },");
		}
		sb.setCharAt(sb.length()-1,' ');
		sb.append('}');
		return sb;
	}

	@Override
	public void validate()
		throws ValidationException
	{
	}
}
