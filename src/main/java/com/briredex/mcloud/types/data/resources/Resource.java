/*
 * Pairs a resource path, held as a list of string segments (the schema describes the last one as
 * the file name), with a content value, and converts the pair to and from CBOR, JSON and a
 * JSON-like text form. CBOR index 1 and JSON key "path" carry the segments, and index 2 or
 * "content" carries the content. Unknown JSON keys are kept in additionalProperties, while an
 * unknown CBOR index throws. validate requires both fields and checks the content.
 */
package com.briredex.mcloud.types.data.resources;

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
import com.briredex.mcloud.types.basic.Content;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Resource file: path and content */
public class Resource implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	/** Do not change/remove indexes or fields! Keep backward compatibility! */
	private List<String> path = new ArrayList<>();
	/**
	 * Null until set, and validate rejects it while it is still null.
	 */
	private Content content;

	/**
	 * Keeps unknown JSON members in read order so JSON output repeats them; nothing from CBOR goes
	 * here.
	 */
	private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();

	public Resource() {
		super();
	}

	/**
	 * Both arguments are stored as given, so the caller's list becomes this object's path.
	 */
	public Resource(List<String> path, Content content) {
		super();
		this.path = path;
		this.content = content;
	}

	public Resource(CborObject cborObject) {
		super();
		fromCborObject(cborObject);
	}

	public Resource(JsonAny jsonObject) {
		super();
		fromJsonInput(jsonObject);
	}

	public static Resource from(CborValue cborValue) {
		return new Resource(cborValue.asObject());
	}

	public static Resource from(JsonAny jsonValue) {
		// A JSON null produces null instead of a Resource.
		return jsonValue.isNull() ? null : new Resource(jsonValue);
	}

	private void fromCborObject(CborObject cborObject) {
		for(CborPair pair: cborObject) {
			// Index 1 is the path array and index 2 the content; any other index throws below.
			final int key = (int)pair.getKey().asInt();
			CborValue value = pair.getValue();
			switch(key) {
			case 1:
				for(Iterator<CborValue> i = value.asArray(); i.hasNext();)
					path.add(i.next().asString());
				break;
			case 2:
				content = Content.from(value);
				break;
			default:
				// Members decoded before the bad index remain set when this throws.
				throw new CborException("Unexpected member index: " + key);
			}
		}
	}

	private void fromJsonInput(JsonAny jsonObject) {
		for(Iterator<JsonEntry> it = jsonObject.readObject(); it.hasNext();) {
			JsonEntry entry = it.next();
			String key = entry.getKey();
			JsonAny value = entry.getValue();
			switch(key) {
			case "path":
				for(Iterator<JsonAny> i = value.readArray(); i.hasNext();)
					path.add(i.next().readString());
				break;
			case "content":
				content = Content.from(value);
				break;
			default:
				// Unrecognised keys are stored, and a repeated key replaces the earlier value.
				setAdditionalProperty(key, value.readAny());
			}
		}
	}

	public static String getJsonSchema() {
		// The schema lists path and content under "validate", matching the checks in validate();
		// the indexes must agree with the CBOR reader and writer.
		return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/resources/Resource.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"Resource\",\"description\":\"Resource file: path and content\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"path\":{\"type\":\"array\",\"items\":{\"type\":\"string\"},\"description\":\"Resource file path & name (last item)\",\"index\":1,\"_javaField_\":\"path\"},\"content\":{\"$ref\":\"../../basic/Content.json\",\"description\":\"Resource content\",\"index\":2,\"_javaField_\":\"content\"}},\"validate\":[\"path\",\"content\"]}";
	}

	@Override
	public CborOutput appendTo(CborOutput output) {
		output.addMap();
		// An empty path is left out entirely, so it is written the same way as a null path.
		if(path != null && !path.isEmpty()) {
			output.add(1L);
			output.addArray();
			// Null segments are dropped from CBOR, whereas the text form prints them as null.
			for(String item : path) if(item != null) output.add(item);
			output.addBreak();
		}
		if (content != null) output.add(2L).add(content);
		output.addBreak();
		return output;
	}

	@Override
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		if(path != null && !path.isEmpty()) {
			output.addArrayOpen("path");
			for(String item : path) if(item != null) output.add(item);
			output.addArrayClose();
		}
		if (content != null) output.add("content", content);
		// Extra properties are written only to JSON, after the known fields and in insertion
		// order.
		if (!additionalProperties.isEmpty()) for(String key : additionalProperties.keySet()) output.add(key, additionalProperties.get(key));
		output.addObjectClose();
		return output;
	}

	@Override
	public boolean equals(Object that) {
		if(that == this)
			return true;
		if(!(that instanceof Resource))
			return false;
		Resource other = (Resource)that;
		return
				(this.path == other.path || (this.path != null && this.path.equals(other.path))) &&
				(this.additionalProperties == other.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(other.additionalProperties))) &&
				(this.content == other.content || (this.content != null && this.content.equals(other.content)));
	}

	public Map<String,JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty(String key) {
		return additionalProperties.get(key);
	}

	public Content getContent() {
		return content;
	}

	public List<String> getPath() {
		return path;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, seeded with 31 and multiplied by 31 at each
		// step.
		int hash = 31 + (path == null ? 0 : path.hashCode());
		hash *= 31; hash += (additionalProperties == null ? 0 : additionalProperties.hashCode());
		hash *= 31; hash += (content == null ? 0 : content.hashCode());
		return hash;
	}

	@Override
	public void mergeFrom(CborObject other) {
		// Reuses the CBOR reader: a content member replaces the current one and path segments are
		// appended.
		fromCborObject(other);
	}

	@Override
	public void mergeFrom(JsonAny other) {
		fromJsonInput(other);
	}

	public Resource setAdditionalProperty(String key, JsonAny value) {
		additionalProperties.put(key, value);
		return this;
	}

	public Resource setContent(Content content) {
		this.content = content;
		return this;
	}

	public Resource setPath(List<String> path) {
		this.path = path;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder sb) {
		sb.append("{ ");
		if(path != null && !path.isEmpty()) {
			sb.append("\"path\": [");
			for(Iterator<String> it = path.iterator();;) {
				String item = it.next();
				// Each segment is written as a JSON string literal, and a null segment as bare
				// null.
				if(item != null) JsonOutput.addJsonString(sb, item); else sb.append("null");
				if(!it.hasNext()) break; else sb.append(", ");
			}
			sb.append("],");
		}
		if(content != null) {
			sb.append("\"content\": "); content.toString(sb); sb.append(',');
		}
		if(!additionalProperties.isEmpty()) {
			JsonOutput output = new JsonOutput(sb);
			// The JsonOutput writes into the same builder, so these entries sit inside the "_More"
			// object.
			sb.append("\"_More\": { ");
			for(String key:additionalProperties.keySet()) output.add(key, additionalProperties.get(key));
			sb.append(" },");
		}
		// Swaps the final trailing comma for a space: with only content set, "{ "content": C,"
		// becomes "{ "content": C }".
		sb.setCharAt(sb.length()-1, ' ');
		sb.append('}');
		return sb;
	}

	@Override
	public void validate() throws ValidationException {
		// A null path fails, but an empty list passes; content must be present and is then
		// validated itself.
		if(path == null) throw new PropertyMissingException("path");
		if(content == null) throw new PropertyMissingException("content");
		content.validate();
	}
}
