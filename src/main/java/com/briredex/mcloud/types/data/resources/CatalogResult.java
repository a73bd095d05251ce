/*
 * Holds a request result code and a list of catalog entries, and converts them to and from CBOR,
 * JSON and a JSON-like text form. CBOR maps are read by integer member index (1 for result, 2 for
 * catalog) and JSON objects by key name. Unknown JSON keys are kept in additionalProperties, while
 * an unknown CBOR index aborts decoding. The appendTo methods write the same fields back, leaving
 * out a null result and a null or empty catalog, and validate only insists on a result.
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
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Result of resource request */
public class CatalogResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
	/** Do not change/remove indexes or fields! Keep backward compatibility! */
	private Result result;
	/**
	 * Starts as an empty list so both readers can append without a null check; the two-argument
	 * constructor and setCatalog store the caller's list as given.
	 */
	private List<CatalogEntry> catalog = new ArrayList<>();

	/**
	 * Insertion order is kept so unknown JSON members are written back in the order they were
	 * read; only the JSON reader and setAdditionalProperty fill this map.
	 */
	private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();

	public CatalogResult() {
		super();
	}

	public CatalogResult(Result result) {
		super();
		this.result = result;
	}

	public CatalogResult(Result result, List<CatalogEntry> catalog) {
		super();
		this.result = result;
		this.catalog = catalog;
	}

	public CatalogResult(CborObject cborObject) {
		super();
		// Decoding constructors share the private readers with mergeFrom, so a fresh object is
		// simply a merge into empty defaults.
		fromCborObject(cborObject);
	}

	public CatalogResult(JsonAny jsonObject) {
		super();
		fromJsonInput(jsonObject);
	}

	public static CatalogResult from(CborValue cborValue) {
		return new CatalogResult(cborValue.asObject());
	}

	public static CatalogResult from(JsonAny jsonValue) {
		// A JSON null yields null rather than an empty CatalogResult; the CBOR variant above makes
		// no such test.
		return jsonValue.isNull() ? null : new CatalogResult(jsonValue);
	}

	private void fromCborObject(CborObject cborObject) {
		for(CborPair pair: cborObject) {
			// The member index is narrowed to int before matching the cases below.
			final int key = (int)pair.getKey().asInt();
			CborValue value = pair.getValue();
			switch(key) {
			case 1:
				result = Result.from(value);
				break;
			case 2:
				// Entries are appended, so merging a second payload extends the catalog instead of
				// replacing it.
				for(Iterator<CborValue> i = value.asArray(); i.hasNext();)
					catalog.add(CatalogEntry.from(i.next()));
				break;
			default:
				// Pairs read before the bad index stay applied to this object when the exception
				// is thrown.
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
			case "result":
				result = Result.from(value);
				break;
			case "catalog":
				for(Iterator<JsonAny> i = value.readArray(); i.hasNext();)
					catalog.add(CatalogEntry.from(i.next()));
				break;
			default:
				// A repeated unknown key overwrites the earlier value in the map.
				setAdditionalProperty(key, value.readAny());
			}
		}
	}

	public static String getJsonSchema() {
		// The index values in this schema must match the case numbers in fromCborObject and the
		// keys written by appendTo(CborOutput).
		return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/resources/CatalogResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"CatalogResult\",\"description\":\"Result of resource request\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"catalog\":{\"type\":\"array\",\"items\":{\"$ref\":\"./CatalogEntry.json\"},\"index\":2,\"_javaField_\":\"catalog\"}},\"required\":[\"result\"]}";
	}

	@Override
	public CborOutput appendTo(CborOutput output) {
		// The map is closed by the final addBreak, and the catalog array gets its own addBreak, so
		// the two calls must stay paired.
		output.addMap();
		if (result != null) output.add(1L).add(result);
		if(catalog != null && !catalog.isEmpty()) {
			output.add(2L);
			output.addArray();
			// Null entries are skipped, so a list of a, null, b is written as two entries.
			for(CatalogEntry item : catalog) if(item != null) output.add(item);
			output.addBreak();
		}
		output.addBreak();
		return output;
	}

	@Override
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		if (result != null) output.add("result", result);
		if(catalog != null && !catalog.isEmpty()) {
			output.addArrayOpen("catalog");
			for(CatalogEntry item : catalog) if(item != null) output.add(item);
			output.addArrayClose();
		}
		// Unknown properties follow the known fields and appear only in JSON output, never in
		// CBOR.
		if (!additionalProperties.isEmpty()) for(String key : additionalProperties.keySet()) output.add(key, additionalProperties.get(key));
		output.addObjectClose();
		return output;
	}

	@Override
	public boolean equals(Object that) {
		if(that == this)
			return true;
		if(!(that instanceof CatalogResult))
			return false;
		CatalogResult other = (CatalogResult)that;
		return
				(this.result == other.result || (this.result != null && this.result.equals(other.result))) &&
				(this.additionalProperties == other.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(other.additionalProperties))) &&
				(this.catalog == other.catalog || (this.catalog != null && this.catalog.equals(other.catalog)));
	}

	public Map<String,JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty(String key) {
		return additionalProperties.get(key);
	}

	public List<CatalogEntry> getCatalog() {
		return catalog;
	}

	@Override
	public Result getResult() {
		return result;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, so equal objects get equal hashes.
		int hash = 31 + (result == null ? 0 : result.hashCode());
		hash *= 31; hash += (additionalProperties == null ? 0 : additionalProperties.hashCode());
		hash *= 31; hash += (catalog == null ? 0 : catalog.hashCode());
		return hash;
	}

	@Override
	public void mergeFrom(CborObject other) {
		// Fields present in other overwrite this object's, and catalog entries are appended.
		fromCborObject(other);
	}

	@Override
	public void mergeFrom(JsonAny other) {
		fromJsonInput(other);
	}

	public CatalogResult setAdditionalProperty(String key, JsonAny value) {
		additionalProperties.put(key, value);
		return this;
	}

	public CatalogResult setCatalog(List<CatalogEntry> catalog) {
		this.catalog = catalog;
		return this;
	}

	@Override
	public CatalogResult setResult(Result result) {
		this.result = result;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder sb) {
		sb.append("{ ");
		if(result != null) {
			sb.append("\"result\": "); result.toString(sb); sb.append(',');
		}
		if(catalog != null && !catalog.isEmpty()) {
			sb.append("\"catalog\": [");
			// The non-empty check above makes the first next() safe; testing hasNext after each
			// item puts ", " only between items.
			for(Iterator<CatalogEntry> it = catalog.iterator();;) {
				CatalogEntry item = it.next();
				if(item != null) item.toString(sb); else sb.append("null");
				if(!it.hasNext()) break; else sb.append(", ");
			}
			sb.append("],");
		}
		if(!additionalProperties.isEmpty()) {
			JsonOutput output = new JsonOutput(sb);
			// The JsonOutput wraps the same builder, so these values land inside the "_More"
			// braces.
			sb.append("\"_More\": { ");
			for(String key:additionalProperties.keySet()) output.add(key, additionalProperties.get(key));
			sb.append(" },");
		}
		// Every field ends with a comma, and this turns the last character into a space: with only
		// result set, "{ "result": X," becomes "{ "result": X }", and with nothing set, "{ " stays
		// as it is and gives "{ }".
		sb.setCharAt(sb.length()-1, ' ');
		sb.append('}');
		return sb;
	}

	@Override
	public void validate() throws ValidationException {
		// Only result is required; a null or empty catalog passes.
		if(result == null) throw new PropertyMissingException("result");
		result.validate();
	}
}
