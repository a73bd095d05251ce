/*
 * Holds the path of an events subscription as a message that reads and writes both CBOR and JSON.
 * The path travels under integer key 1 in CBOR and under the name "path" in JSON, and each encoder
 * writes it only when it is non-null. Other JSON names are kept in an ordered map and echoed by
 * the JSON encoder and toString. CBOR decoding rejects any index other than 1, and CBOR encoding
 * does not write the extras.
 */
package com.briredex.mcloud.types.common.service;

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
 * mCloud events subscription
 */
@SuppressWarnings("serial")
public class ServiceEvents implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
	/**
	 * Initialised once and never reassigned, so it is never null; insertion order decides the
	 * order of extras in JSON output.
	 */
	private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();
	private String path;

	public ServiceEvents() {
	}
	
	/**
	 * Shares the decode loop with mergeFrom, so an index other than 1 throws CborException.
	 */
	public ServiceEvents(CborObject bo) {
		fromCborObject(bo);
	}

	public ServiceEvents(JsonAny jo) {
		fromJsonInput(jo);
	}

	public ServiceEvents(String path)
	{
		this.path = path;
	}

	public static ServiceEvents from(CborValue val)
	{
		// No null handling here; the value goes straight to asObject, unlike the JSON factory
		// below.
		return new ServiceEvents(val.asObject());
	}
	
	public static ServiceEvents from(JsonAny jo)
	{
		// A JSON null yields null instead of an empty subscription.
		return jo.isNull() ? null : new ServiceEvents(jo);
	}

	private void fromCborObject(CborObject bo)
	{
		// Keys are read as integer indexes. Index 1 sets path, a repeated 1 keeps the last value,
		// and any other index throws CborException.
		Iterator<CborPair> it = bo.iterator();
		while (it.hasNext()) {
			CborPair next = it.next();
			int index = next.getKey().asInt();
			CborValue value = next.getValue();
			switch (index) {
			case 1: {
				path = value.asString();
				continue;
			}
			default:
				throw new CborException("Unexpected member index: " + index);
			}
		}
	}

	private void fromJsonInput(JsonAny jo)
	{
		Iterator<JsonEntry> it = jo.readObject();
		while (it.hasNext()) {
			JsonEntry e = it.next();
			String name = e.getKey();
			JsonAny value = e.getValue();
			switch (name) {
			// A repeated "path" keeps the last value read.
			case "path": {
				path = value.readString();
				continue;
			}
			default : {
					// Unknown names are kept rather than rejected, the opposite of the CBOR
					// decoder; a repeated name replaces the earlier value.
					setAdditionalProperty(name, value.readAny());
				continue;
			}}
		}
	}

	public static String getJsonSchema()
	{
		// Index 1 here must match the case label in fromCborObject and the key written by the CBOR
		// appendTo.
		return "{"+
			"\"$id\":\"https://briredex.com/scheme/mcloud/common/service/ServiceEvents.json\","+
			"\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
			"\"title\":\"ServiceEvents\","+
			"\"description\":\"mCloud events subscription\","+
			"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","+
			"\"type\":\"object\","+
			"\"properties\":{"+
				"\"path\":{"+
					"\"type\":\"string\","+
					"\"description\":\"Events will be posted to <service_port><events.path>, responses will be ignored.\""+","+
					"\"index\":1,"+
					"\"_javaField_\":\"path\""+
				"}"+
			"}"+
		"}";
	}

	@Override
	public CborOutput appendTo(CborOutput out)
	{
		// A map closed by the break below rather than a count, so a null path still yields a valid
		// empty map.
		out.addMap();
		if (path != null) {
			out.add(1L).add(path);
		}
		out.addBreak();
		return out;
	}

	@Override
	public JsonOutput appendTo(JsonOutput out)
	{
		out.addObjectOpen();
		if (path != null) {
			out.add("path", path);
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
		if (!(other instanceof ServiceEvents))
			return false;
		ServiceEvents rhs = ((ServiceEvents) other);
		return(((path == rhs.path)||((path!= null)&&path.equals(rhs.path)))&&((additionalProperties == rhs.additionalProperties)||((additionalProperties != null)&&additionalProperties.equals(rhs.additionalProperties))));
	}

	public Map<String,JsonAny> getAdditionalProperties() {
		// Returns the live map; changes through it affect this object's equality, hash and output.
		return (this.additionalProperties);
	}

	public JsonAny getAdditionalProperty(String key) {
		return (this.additionalProperties.get(key));
	}

	public String getPath() {
		return (this.path);
	}

	@Override
	public int hashCode() {
		int result = 1;
		// With path null and no extras, result goes 1 to 31 to 961, an empty map hashing to 0.
		// equals checks the same two fields.
		result = ((result* 31)+((path == null)? 0 :path.hashCode()));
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

	public ServiceEvents setAdditionalProperty(String key, JsonAny additionalValue) {
		this.additionalProperties.put(key, additionalValue);
		return(this);
	}

	public ServiceEvents setPath(String path) {
		this.path = path;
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
		// Each part ends with a comma that is then overwritten by a space before the closing
		// brace. With no path and no extras, the space in "{ " is overwritten instead, giving "{
		// }".
		sb.append("{ ");
		if (path != null) {
			sb.append("\"path\": ");
			JsonOutput.addJsonString(sb, path);
			sb.append(',');
		}
		if (!additionalProperties.isEmpty()) {
			JsonOutput jout = new JsonOutput(sb);
			// Extras are nested under a "_More" key, apart from the path.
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
