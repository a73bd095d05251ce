/*
 * Wraps one StandaloneApp under CBOR index 1 and JSON key "app", reading and writing it by
 * delegating to that class so the nested object follows the same rules. Readers overwrite only the
 * member present, so constructors build a fresh object and mergeFrom replaces the app when the
 * input carries one. Unknown JSON keys go to additionalProperties and come back out in JSON output
 * and toString. An unknown CBOR index throws, including one inside the nested app, and CBOR output
 * omits the extras.
 */
package com.briredex.mcloud.types.data;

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

public class StandaloneCfg implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	/**
	 * Unknown JSON keys in first-read order, echoed only by JSON output and toString.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	private StandaloneApp app;	// 1

	public StandaloneCfg() {
	}
	public StandaloneCfg(CborObject cbor) {
		fromCborObject(cbor);
	}
	public StandaloneCfg(JsonAny json) {
		fromJsonInput(json);
	}
	public StandaloneCfg(StandaloneApp app) {
		this.app = app;
	}
	
	public static StandaloneCfg from(CborValue data) {
		return new StandaloneCfg(data.asObject());
	}
	public static StandaloneCfg from(JsonAny data) {
		if (data.isNull())
			return null;
		return new StandaloneCfg(data);
	}
	@SuppressWarnings("fallthrough")
	private void fromCborObject(CborObject cbor) {
		for (CborPair item : cbor) {
			int index = item.getKey().asInt();
			CborValue value = item.getValue();
			switch (index) {
			case 1:		// app
				// The whole nested object is rebuilt from this value, so merging replaces app
				// rather than merging into the existing one; an unknown index inside it throws
				// from StandaloneApp.
				this.app = StandaloneApp.from(value);
				break;
			default:
				throw new CborException("Unexpected member index: "+index);
			}
		}
	}

	private void fromJsonInput(JsonAny json) {
		Iterator<JsonEntry> iter = json.readObject();
		while (iter.hasNext()) {
			JsonEntry entry = iter.next();
			String key = entry.getKey();
			JsonAny value = entry.getValue();
			switch (key) {
			case "app":
				// A JSON null here sets app to null, since StandaloneApp.from returns null for it.
				this.app = StandaloneApp.from(value);
				break;
			default:
				this.setAdditionalProperty(key, value.readAny());
			}
		}
	}

	public static String getJsonSchema() {
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/StandaloneCfg.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"StandaloneCfg\",\"description\":\"Standalone app configuration\",\"type\":\"object\",\"properties\":{\"app\":{\"$ref\":\"./StandaloneApp.json\",\"description\":\"Standalone app init parameters\",\"index\":1,\"_javaField_\":\"app\"}}}";
	}

	@Override
	public CborOutput appendTo(CborOutput cbor) {
		cbor.addMap();
		// With app null only an empty map is written, which reads back as an instance whose app is
		// null.
		if (app != null)
			cbor.add(1L).add(app);
		cbor.addBreak();
		return cbor;
	}

	@Override
	public JsonOutput appendTo(JsonOutput json) {
		json.addObjectOpen();
		if (app != null)
			json.add("app", app);
		if (!additionalProperties.isEmpty()) {
			for (String key : additionalProperties.keySet()) {
				json.add(key, additionalProperties.get(key));
			}
		}
		json.addObjectClose();
		return json;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof StandaloneCfg)) {
			return false;
		}
		StandaloneCfg castOther = (StandaloneCfg) other;
		// Compares app by its own equals plus the extras; a null app on both sides counts as
		// equal.
		return ((this.app == castOther.app)||((this.app!= null)&&this.app.equals(castOther.app)))&&((this.additionalProperties == castOther.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(castOther.additionalProperties)));
	}

	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty(String key) {
		return additionalProperties.get(key);
	}

	public StandaloneApp getApp() {
		return app;
	}

	@Override
	public int hashCode() {
		// For app null and no extras this gives (0+31)*31 = 961.
		return ((((this.app == null)? 0 :this.app.hashCode())+ 31)* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode());
	}

	@Override
	public void mergeFrom(CborObject cbor) {
		fromCborObject(cbor);
	}

	/**
	 * Extras from each JSON merge accumulate; a repeated key replaces the earlier value.
	 */
	@Override
	public void mergeFrom(JsonAny json) {
		fromJsonInput(json);
	}

	public StandaloneCfg setAdditionalProperty(String name, JsonAny value) {
		additionalProperties.put(name, value);
		return this;
	}

	public StandaloneCfg setApp(StandaloneApp app) {
		this.app = app;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder out) {
		out.append("{ ");
		if (app != null) {
			out.append("\"app\": ");
			app.toString(out).append(',');
		}
		if (!additionalProperties.isEmpty()) {
			JsonOutput json = new JsonOutput(out);
			out.append("\"_More\": { ");
			for (String key : additionalProperties.keySet()) {
				json.add(key, additionalProperties.get(key));
			}
			out.append(" },");
		}
		// Overwrites the last comma, or the space of "{ " when nothing was written, so an empty
		// config prints "{ }".
		out.setCharAt(out.length()-1, ' ');
		out.append('}');
		return out;
	}

	@Override
	public void validate() throws ValidationException {
	}

}
