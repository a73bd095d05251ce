/*
 * Holds a service API's scheme code and URL path as a message that reads and writes both CBOR and
 * JSON. CBOR uses integer keys 1 for scheme and 2 for path, and JSON uses the field names. Both
 * encoders skip null fields. JSON members with other names are collected into an ordered map that
 * the JSON encoder and toString write back, while CBOR decoding rejects any unknown index and CBOR
 * encoding never writes those extras. equals and hashCode cover both fields and the extras map.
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
 * Service API definition
 */
@SuppressWarnings("serial")
public class ServiceApi implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
	/**
	 * Ordered by insertion and never reassigned, so it is never null; it fills only from JSON
	 * input or setAdditionalProperty.
	 */
	private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();
	private String path;
	private String scheme;

	public ServiceApi() {
	}
	
	public ServiceApi(CborObject bo) {
		fromCborObject(bo);
	}

	public ServiceApi(JsonAny jo) {
		fromJsonInput(jo);
	}

	/**
	 * Argument order is scheme then path, matching the CBOR indexes 1 and 2.
	 */
	public ServiceApi(String scheme, String path)
	{
		this.scheme = scheme;
		this.path = path;
	}

	public static ServiceApi from(CborValue val)
	{
		// No null check here, unlike the JSON factory; the value goes straight to asObject.
		return new ServiceApi(val.asObject());
	}
	
	public static ServiceApi from(JsonAny jo)
	{
		// Returns null for a JSON null, so callers must handle a missing API definition.
		return jo.isNull() ? null : new ServiceApi(jo);
	}

	private void fromCborObject(CborObject bo)
	{
		// Entries are processed in the order the map yields them; a repeated index keeps the last
		// value. Any index besides 1 and 2 throws CborException partway through, leaving fields
		// already set in place.
		Iterator<CborPair> it = bo.iterator();
		while (it.hasNext()) {
			CborPair next = it.next();
			int index = next.getKey().asInt();
			CborValue value = next.getValue();
			switch (index) {
			case 1: {
				scheme = value.asString();
				continue;
			}
			case 2: {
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
			// Names other than "scheme" and "path" do not fail here, unlike the CBOR decoder; they
			// land in additionalProperties, where a repeated name replaces the earlier value.
			switch (name) {
			case "scheme": {
				scheme = value.readString();
				continue;
			}
			case "path": {
				path = value.readString();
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
		// The index values here must stay equal to the case labels in fromCborObject and the keys
		// written by the CBOR appendTo.
		return "{"+
			"\"$id\":\"https://briredex.com/scheme/mcloud/basic/service/ServiceApi.json\","+
			"\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
			"\"title\":\"ServiceApi\","+
			"\"description\":\"Service API definition\","+
			"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","+
			"\"type\":\"object\","+
			"\"properties\":{"+
				"\"scheme\":{"+
					"\"type\":\"string\","+
					"\"description\":\"Service API scheme code\","+
					"\"index\":1,"+
					"\"_javaField_\":\"scheme\""+
				"},"+
				"\"path\":{"+
					"\"type\":\"string\","+
					"\"description\":\"Service API URL path\","+
					"\"index\":2,"+
					"\"_javaField_\":\"path\""+
				"}"+
			"}"+
		"}";
	}

	@Override
	public CborOutput appendTo(CborOutput out)
	{
		// The map is closed by the break below instead of carrying a count, so skipping null
		// fields needs no size calculation.
		out.addMap();
		if (scheme != null) {
			out.add(1L).add(scheme);
		}
		if (path != null) {
			out.add(2L).add(path);
		}
		out.addBreak();
		return out;
	}

	@Override
	public JsonOutput appendTo(JsonOutput out)
	{
		out.addObjectOpen();
		if (scheme != null) {
			out.add("scheme", scheme);
		}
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
		if (!(other instanceof ServiceApi))
			return false;
		ServiceApi rhs = ((ServiceApi) other);
		// Fields are compared null-safely, so two instances with a null path and a null scheme and
		// equal extras are equal.
		return(((path == rhs.path)||((path!= null)&&path.equals(rhs.path)))&&((additionalProperties == rhs.additionalProperties)||((additionalProperties != null)&&additionalProperties.equals(rhs.additionalProperties)))&&((scheme == rhs.scheme)||((scheme!= null)&&scheme.equals(rhs.scheme))));
	}

	public Map<String,JsonAny> getAdditionalProperties() {
		// The live map is returned, so callers who modify it change this object's equality, hash
		// and JSON output.
		return (this.additionalProperties);
	}

	public JsonAny getAdditionalProperty(String key) {
		return (this.additionalProperties.get(key));
	}

	public String getPath() {
		return (this.path);
	}

	public String getScheme() {
		return (this.scheme);
	}

	@Override
	public int hashCode() {
		int result = 1;
		// Folds path, then extras, then scheme; with all three null or empty the result goes 1 to
		// 31 to 961 to 29791.
		result = ((result* 31)+((path == null)? 0 :path.hashCode()));
		result = ((result* 31)+((additionalProperties == null)? 0 :additionalProperties.hashCode()));
		result = ((result* 31)+((scheme == null)? 0 :scheme.hashCode()));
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

	public ServiceApi setAdditionalProperty(String key, JsonAny additionalValue) {
		this.additionalProperties.put(key, additionalValue);
		return(this);
	}

	public ServiceApi setPath(String path) {
		this.path = path;
		return(this);
	}

	public ServiceApi setScheme(String scheme) {
		this.scheme = scheme;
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
		// Every part ends in a comma, and the last character is then replaced by a space before
		// the closing brace. With nothing set, the space in "{ " is replaced instead, giving "{
		// }".
		sb.append("{ ");
		if (scheme != null) {
			sb.append("\"scheme\": ");
			JsonOutput.addJsonString(sb, scheme);
			sb.append(',');
		}
		if (path != null) {
			sb.append("\"path\": ");
			JsonOutput.addJsonString(sb, path);
			sb.append(',');
		}
		if (!additionalProperties.isEmpty()) {
			JsonOutput jout = new JsonOutput(sb);
			// Extras go under a "_More" key so they stay apart from scheme and path.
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
