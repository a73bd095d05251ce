/*
 * Holds standalone app parameters (a cloud logging flag, a port override and listener options) and
 * converts them to CBOR maps keyed by small integer indexes, to JSON objects keyed by field name,
 * and to a readable string. Both readers loop over the input and overwrite only the members that
 * appear, so the constructors build from scratch while mergeFrom layers input onto current values.
 * Writers skip null members. Unknown JSON keys are kept in additionalProperties and echoed by JSON
 * output and toString, whereas CBOR input rejects unknown indexes and CBOR output never writes the
 * extras.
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
import com.briredex.mcloud.types.basic.UrlServerOptions;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandaloneApp implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	/**
	 * Unknown JSON keys in the order first read; a repeated key replaces its value but keeps its
	 * first position, so JSON output re-emits them in input order.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	/**
	 * Defaults to false, so a default-constructed instance still writes cloudLog; the trailing
	 * numbers are the CBOR map keys used by fromCborObject and appendTo.
	 */
	private Boolean cloudLog = false;	// 1
	private Integer port;	// 2
	private UrlServerOptions listen;	// 3

	public StandaloneApp() {
	}
	public StandaloneApp(CborObject cbor) {
		fromCborObject(cbor);
	}
	public StandaloneApp(JsonAny json) {
		fromJsonInput(json);
	}
	public StandaloneApp(Boolean cloudLog, Integer port, UrlServerOptions listen) {
		this.cloudLog = cloudLog;
		this.port = port;
		this.listen = listen;
	}
	
	public static StandaloneApp from(CborValue data) {
		return new StandaloneApp(data.asObject());
	}
	public static StandaloneApp from(JsonAny data) {
		// A JSON null returns null instead of an empty instance, so a parent that reads "app":
		// null stores null.
		if (data.isNull())
			return null;
		return new StandaloneApp(data);
	}
	@SuppressWarnings("fallthrough")
	private void fromCborObject(CborObject cbor) {
		// Keys are read as ints and matched to field indexes; a later duplicate overwrites the
		// earlier value, and an unknown index throws after earlier members were already assigned,
		// so a failed mergeFrom can leave a partial update.
		for (CborPair item : cbor) {
			int index = item.getKey().asInt();
			CborValue value = item.getValue();
			switch (index) {
			case 1:		// cloudLog
				this.cloudLog = value.asBoolean();
				break;
			case 2:		// port
				this.port = value.asInt();
				break;
			case 3:		// listen
				this.listen = UrlServerOptions.from(value);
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
			case "cloudLog":
				this.cloudLog = value.readBoolean();
				break;
			case "port":
				this.port = value.readInt();
				break;
			case "listen":
				this.listen = UrlServerOptions.from(value);
				break;
			default:
				// Unknown keys are kept rather than rejected, e.g. {"port":8443,"mode":"x"} sets
				// port to 8443 and stores "mode" as an additional property.
				this.setAdditionalProperty(key, value.readAny());
			}
		}
	}

	public static String getJsonSchema() {
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/StandaloneApp.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"StandaloneApp\",\"description\":\"Standalone app parameters\",\"type\":\"object\",\"properties\":{\"cloudLog\":{\"type\":\"boolean\",\"description\":\"Activate cloud logging for standalone app\",\"default\":false,\"index\":1,\"_javaField_\":\"cloudLog\"},\"port\":{\"type\":\"integer\",\"description\":\"Override default app port\",\"index\":2,\"_javaField_\":\"port\"},\"listen\":{\"$ref\":\"../basic/UrlServerOptions.json\",\"description\":\"TLS listener properties\",\"index\":3,\"_javaField_\":\"listen\"}}}";
	}

	@Override
	public CborOutput appendTo(CborOutput cbor) {
		// The map is opened without a length and closed by addBreak, so null members can simply be
		// left out; each key matches the index in the schema.
		cbor.addMap();
		if (cloudLog != null)
			cbor.add(1L).add(cloudLog.booleanValue());
		if (port != null)
			cbor.add(2L).add(port.intValue());
		if (listen != null)
			cbor.add(3L).add(listen);
		cbor.addBreak();
		return cbor;
	}

	@Override
	public JsonOutput appendTo(JsonOutput json) {
		json.addObjectOpen();
		if (cloudLog != null)
			json.add("cloudLog", cloudLog.booleanValue());
		if (port != null)
			json.add("port", port.intValue());
		if (listen != null)
			json.add("listen", listen);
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
		if (!(other instanceof StandaloneApp)) {
			return false;
		}
		StandaloneApp castOther = (StandaloneApp) other;
		// Extras count too, so an instance read from JSON with an unknown key is not equal to one
		// with the same three fields and no extras.
		return ((((this.cloudLog == castOther.cloudLog)||((this.cloudLog!= null)&&this.cloudLog.equals(castOther.cloudLog)))&&((this.additionalProperties == castOther.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(castOther.additionalProperties))))&&(((this.port == castOther.port)||((this.port!= null)&&this.port.equals(castOther.port)))&&((this.listen == castOther.listen)||((this.listen!= null)&&this.listen.equals(castOther.listen)))));
	}

	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty(String key) {
		return additionalProperties.get(key);
	}

	public Boolean getCloudLog() {
		return cloudLog;
	}

	public UrlServerOptions getListen() {
		return listen;
	}

	public Integer getPort() {
		return port;
	}

	@Override
	public int hashCode() {
		// Mixes the same four members that equals compares; for a default instance (cloudLog false
		// with hash 1237, empty map, port and listen null) it gives (1237+31)*31*31*31 = 37774988.
		return ((((((((this.cloudLog == null)? 0 :this.cloudLog.hashCode())+ 31)* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()))* 31)+((this.port == null)? 0 :this.port.hashCode()))* 31)+((this.listen == null)? 0 :this.listen.hashCode());
	}

	/**
	 * Only members present in the input are replaced; absent members and existing extras keep
	 * their values.
	 */
	@Override
	public void mergeFrom(CborObject cbor) {
		fromCborObject(cbor);
	}

	@Override
	public void mergeFrom(JsonAny json) {
		fromJsonInput(json);
	}

	public StandaloneApp setAdditionalProperty(String name, JsonAny value) {
		additionalProperties.put(name, value);
		return this;
	}

	public StandaloneApp setCloudLog(Boolean cloudLog) {
		this.cloudLog = cloudLog;
		return this;
	}

	public StandaloneApp setListen(UrlServerOptions listen) {
		this.listen = listen;
		return this;
	}

	public StandaloneApp setPort(Integer port) {
		this.port = port;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder out) {
		out.append("{ ");
		if (cloudLog != null) {
			out.append("\"cloudLog\": ");
			out.append(cloudLog.toString());
			out.append(',');
		}
		if (port != null) {
			out.append("\"port\": ");
			out.append(port.toString());
			out.append(',');
		}
		if (listen != null) {
			out.append("\"listen\": ");
			listen.toString(out).append(',');
		}
		if (!additionalProperties.isEmpty()) {
			JsonOutput json = new JsonOutput(out);
			out.append("\"_More\": { ");
			for (String key : additionalProperties.keySet()) {
				json.add(key, additionalProperties.get(key));
			}
			out.append(" },");
		}
		// Each written member ends with a comma, which this overwrites with a space; with nothing
		// written it overwrites the space of "{ ", so an empty instance prints "{ }" and one with
		// only port 80 prints { "port": 80 }.
		out.setCharAt(out.length()-1, ' ');
		out.append('}');
		return out;
	}

	@Override
	public void validate() throws ValidationException {
	}

}
