/*
 * Holds the settings for sending log data to a ClickHouse table and converts them to and from CBOR
 * and JSON. Each setting is a nullable field, keyed by a fixed integer from 1 to 7 in CBOR and by
 * its field name in JSON, matching the indexes in the embedded schema string. The decoders walk
 * the input pairs and assign fields one at a time, so decoding into an existing object through
 * mergeFrom overwrites single values but appends to the connections list. Unknown JSON keys are
 * kept in additionalProperties and written back out, while unknown CBOR keys raise an exception
 * and CBOR output carries no extra properties.
 */
package com.briredex.mcloud.types.data.log;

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
import com.briredex.mcloud.types.basic.SecretEncoding;
import com.briredex.mcloud.types.basic.UrlClientOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * ClickHouse adapter configuration
 */
public class ClickHouseConfiguration implements CborObjectMessage, JsonClassSchema,
		JsonIoMessage, HasValidate {
	
	/**
	 * Leaves every scalar field null and starts with an empty connections list and an empty
	 * property map.
	 */
	public ClickHouseConfiguration() {
	}
	
	/**
	 * Decodes on top of the field defaults, so members absent from the map stay null and
	 * connections stays empty.
	 */
	public ClickHouseConfiguration(CborObject from) {
		fromCborObject(from);
	}
	
	/**
	 * Unknown keys in the JSON object end up in additionalProperties instead of being rejected.
	 */
	public ClickHouseConfiguration(JsonAny any) {
		fromJsonInput(any);
	}
	
	/**
	 * @param url ClickHouse HTTP interface URL
	 * @param database ClickHouse database name
	 * @param table ClickHouse table name
	 * @param user ClickHouse user name
	 * @param password ClickHouse user password
	 * @param passwordEnc ClickHouse user password encoding type
	 * @param connections ClickHouse connections
	 */
	public ClickHouseConfiguration(String url, String database, String table, String user, String password, SecretEncoding passwordEnc, List<UrlClientOptions> connections) {
		// The list reference is stored as given and not copied, so later changes to the caller's
		// list show through this object.
		this.url = url;
		this.database = database;
		this.table = table;
		this.user = user;
		this.password = password;
		this.passwordEnc = passwordEnc;
		this.connections = connections;
	}
	
	/**
	 * Unlike the JSON variant, this has no null shortcut: the value is always turned into an
	 * object and decoded.
	 */
	public static ClickHouseConfiguration from(CborValue cbor) {
		return new ClickHouseConfiguration(cbor.asObject());
	}
	
	/**
	 * A JSON null yields a null configuration instead of an object with every field unset.
	 */
	public static ClickHouseConfiguration from(JsonAny json) {
		if (json.isNull()) {
			return null;
		}
		return new ClickHouseConfiguration(json);
	}
	
	/**
	 * Members may come in any order; a key repeated in the map is applied again, so the last value
	 * wins for scalars.
	 */
	private void fromCborObject(CborObject cbor) {
		Iterator<CborPair> iterator = cbor.iterator();
		while (iterator.hasNext()) {
			CborPair pair = iterator.next();
			// Keys are integers matching the schema indexes, for example 5 for password and 7 for
			// connections.
			int key = pair.getKey().asInt();
			CborValue val = pair.getValue();
			switch (key) {
				case 1:
					url = val.asString();
					continue;
				case 2:
					database = val.asString();
					continue;
				case 3:
					table = val.asString();
					continue;
				case 4:
					user = val.asString();
					continue;
				case 5:
					password = val.asString();
					continue;
				case 6:
					passwordEnc = SecretEncoding.from(val);
					continue;
				case 7:
					// Elements are appended to the current list, so decoding twice, or merging
					// into a filled object, accumulates connections instead of replacing them.
					Iterator<CborValue> it = val.asArray();
					while (it.hasNext()) {
						connections.add(UrlClientOptions.from(it.next()));
					}
					continue;
				default:
					// Any index outside 1 to 7 aborts decoding; fields assigned before the bad key
					// keep their new values.
					throw new CborException("Unexpected member index: " + key);
			}
		}
	}
	
	private void fromJsonInput(JsonAny json) {
		Iterator<JsonEntry> iterator = json.readObject();
		while (iterator.hasNext()) {
			JsonEntry pair = iterator.next();
			String key = pair.getKey();
			JsonAny val = pair.getValue();
			// Key matching is exact and case-sensitive, so "URL" is treated as an unknown
			// property.
			switch (key) {
				case "url":
					url = val.readString();
					continue;
				case "database":
					database = val.readString();
					continue;
				case "table":
					table = val.readString();
					continue;
				case "user":
					user = val.readString();
					continue;
				case "password":
					password = val.readString();
					continue;
				case "passwordEnc":
					passwordEnc = SecretEncoding.from(val);
					continue;
				case "connections":
					Iterator<JsonAny> it = val.readArray();
					while (it.hasNext()) {
						connections.add(UrlClientOptions.from(it.next()));
					}
					continue;
				default:
					// Any unrecognised key is stored with its full value; a repeated unknown key
					// replaces the earlier entry.
					setAdditionalProperty(key, val.readAny());
			}
		}
	}
	
	/**
	 * Initialised so decoders and encoders can append and iterate without first creating the list.
	 */
	private List<UrlClientOptions> connections = new ArrayList<>();
	/**
	 * Insertion order is kept so extra JSON properties are written back in the order they were
	 * read.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	private String url;
	private String database;
	private String table;
	private String user;
	private String password;
	private SecretEncoding passwordEnc;
	
	/**
	 * The indexes in this schema are the CBOR keys used by fromCborObject and
	 * appendTo(CborOutput), and the property names are the JSON keys.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/log/ClickHouseConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ClickHouseConfiguration\",\"description\":\"ClickHouse adapter configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"url\":{\"type\":\"string\",\"description\":\"ClickHouse HTTP interface URL\",\"index\":1,\"_javaField_\":\"url\"},\"database\":{\"type\":\"string\",\"description\":\"ClickHouse database name\",\"index\":2,\"_javaField_\":\"database\"},\"table\":{\"type\":\"string\",\"description\":\"ClickHouse table name\",\"index\":3,\"_javaField_\":\"table\"},\"user\":{\"type\":\"string\",\"description\":\"ClickHouse user name\",\"index\":4,\"_javaField_\":\"user\"},\"password\":{\"type\":\"string\",\"description\":\"ClickHouse user password\",\"index\":5,\"_javaField_\":\"password\"},\"passwordEnc\":{\"$ref\":\"../../basic/SecretEncoding.json\",\"description\":\"ClickHouse user password encoding type\",\"default\":\"VAULT\",\"index\":6,\"_javaField_\":\"passwordEnc\"},\"connections\":{\"type\":\"array\",\"items\":{\"$ref\":\"../../basic/UrlClientOptions.json\"},\"description\":\"ClickHouse connections\",\"index\":7,\"_javaField_\":\"connections\"}}}";
	}
	
	@Override
	public CborOutput appendTo(CborOutput out) {
		// Each present field adds a key and a value to this map, and the closing break at the end
		// ends it.
		out.addMap();
		//1
		if (url != null) {
			out.add(1L).add(url);
		}
		//2
		if (database != null) {
			out.add(2L).add(database);
		}
		//3
		if (table != null) {
			out.add(3L).add(table);
		}
		//4
		if (user != null) {
			out.add(4L).add(user);
		}
		//5
		if (password != null) {
			out.add(5L).add(password);
		}
		//6
		if (passwordEnc != null) {
			// The encoding is written as its enum ordinal, so reordering the SecretEncoding
			// constants changes the meaning of stored data.
			out.add(6L).add(passwordEnc.ordinal());
		}
		//7
		if (connections != null && !connections.isEmpty()) {
			// An empty or null list writes no key 7 at all, which decodes back to the default
			// empty list.
			out.add(7L).addArray();
			for (UrlClientOptions val : connections) {
				// Null elements are skipped, so a list holding nulls encodes fewer items than it
				// has.
				if (val != null) {
					out.add(val);
				}
			}
			// Closes the connections array; the next break closes the outer map.
			out.addBreak();
		}
		out.addBreak();
		return out;
	}
	
	@Override
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		// Fields are written in schema order, and null ones are left out rather than written as
		// JSON null.
		if (url != null) {
			output.add("url", url);
		}
		if (database != null) {
			output.add("database", database);
		}
		if (table != null) {
			output.add("table", table);
		}
		if (user != null) {
			output.add("user", user);
		}
		if (password != null) {
			output.add("password", password);
		}
		if (passwordEnc != null) {
			output.add("passwordEnc", passwordEnc);
		}
		if (connections != null && !connections.isEmpty()) {
			// As in the CBOR form, an empty list is omitted and null elements are skipped.
			output.addArrayOpen("connections");
			for (UrlClientOptions val : connections) {
				if (val != null) {
					output.add(val);
				}
			}
			output.addArrayClose();
		}
		// Extra properties come after the known fields, so a JSON round trip keeps keys it does
		// not recognise.
		if (!additionalProperties.isEmpty()) {
			for (String key : additionalProperties.keySet()) {
				output.add(key, additionalProperties.get(key));
			}
		}
		output.addObjectClose();
		return output;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// instanceof also accepts subclasses and rejects null.
		if (!(obj instanceof ClickHouseConfiguration)) {
			return false;
		}
		ClickHouseConfiguration other = (ClickHouseConfiguration) obj;
		// Every field, including additionalProperties, takes part; Objects.equals treats two nulls
		// as equal, and lists compare element by element in order.
		if (!(Objects.equals(database, other.database)) || !(Objects.equals(password, other.password)) || !(Objects.equals(passwordEnc, other.passwordEnc)) || !(Objects.equals(additionalProperties, other.additionalProperties)) || !(Objects.equals(user, other.user)) || !(Objects.equals(url, other.url)) || !(Objects.equals(table, other.table)) || !(Objects.equals(connections, other.connections))) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the live map, so changes made through it affect this object's equality and output.
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}
	
	public JsonAny getAdditionalProperty(String key) {
		return additionalProperties.get(key);
	}
	
	/**
	 * ClickHouse connections
	 */
	public List<UrlClientOptions> getConnections() {
		// Returns the live list, so adding to it changes what the encoders write.
		return connections;
	}
	
	/**
	 * ClickHouse database name
	 */
	public String getDatabase() {
		return database;
	}
	
	/**
	 * ClickHouse user password
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * ClickHouse user password encoding type
	 */
	public SecretEncoding getPasswordEnc() {
		return passwordEnc;
	}
	
	/**
	 * ClickHouse table name
	 */
	public String getTable() {
		return table;
	}
	
	/**
	 * ClickHouse HTTP interface URL
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * ClickHouse user name
	 */
	public String getUser() {
		return user;
	}
	
	@Override
	public int hashCode() {
		// Uses the same eight fields as equals, each null counting as 0 and each step multiplying
		// by 31 with ordinary int wraparound, so equal objects always hash alike.
		int result = 31 + (database == null ? 0 : database.hashCode());
		result = result * 31 + (password == null ? 0 : password.hashCode());
		result = result * 31 + (passwordEnc == null ? 0 : passwordEnc.hashCode());
		result = result * 31 + (additionalProperties == null ? 0 : additionalProperties.hashCode());
		result = result * 31 + (user == null ? 0 : user.hashCode());
		result = result * 31 + (url == null ? 0 : url.hashCode());
		result = result * 31 + (table == null ? 0 : table.hashCode());
		result = result * 31 + (connections == null ? 0 : connections.hashCode());
		return result;
	}
	
	@Override
	public void mergeFrom(CborObject cbor) {
		// Scalars present in the input replace current values, absent ones are kept, and
		// connections are appended.
		fromCborObject(cbor);
	}
	
	@Override
	public void mergeFrom(JsonAny json) {
		fromJsonInput(json);
	}
	
	public ClickHouseConfiguration setAdditionalProperty(String key, JsonAny val) {
		// The map's put replaces any earlier value under the same key; returns this so calls can
		// be chained.
		this.additionalProperties.put(key, val);
		return this;
	}
	
	/**
	 * ClickHouse connections
	 */
	public ClickHouseConfiguration setConnections(List<UrlClientOptions> connections) {
		// Stores the given reference; passing null makes both encoders omit connections.
		this.connections = connections;
		return this;
	}
	
	/**
	 * ClickHouse database name
	 */
	public ClickHouseConfiguration setDatabase(String database) {
		this.database = database;
		return this;
	}
	
	/**
	 * ClickHouse user password
	 */
	public ClickHouseConfiguration setPassword(String password) {
		this.password = password;
		return this;
	}
	
	/**
	 * ClickHouse user password encoding type
	 */
	public ClickHouseConfiguration setPasswordEnc(SecretEncoding passwordEnc) {
		this.passwordEnc = passwordEnc;
		return this;
	}
	
	/**
	 * ClickHouse table name
	 */
	public ClickHouseConfiguration setTable(String table) {
		this.table = table;
		return this;
	}
	
	/**
	 * ClickHouse HTTP interface URL
	 */
	public ClickHouseConfiguration setUrl(String url) {
		this.url = url;
		return this;
	}
	
	/**
	 * ClickHouse user name
	 */
	public ClickHouseConfiguration setUser(String user) {
		this.user = user;
		return this;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Builds a fresh buffer and delegates to the appending form.
		return toString(sb).toString();
	}
	
	@Override
	public StringBuilder toString(StringBuilder sb) {
		// Every field written below ends with a comma, which the final step overwrites before the
		// closing brace.
		sb.append("{ ");
		if (url != null) {
			sb.append("\"url\": ");
			com.briredex.mcloud.json.JsonOutput.addJsonString(sb, this.url);
			sb.append(',');
		}
		if (database != null) {
			sb.append("\"database\": ");
			com.briredex.mcloud.json.JsonOutput.addJsonString(sb, this.database);
			sb.append(',');
		}
		if (table != null) {
			sb.append("\"table\": ");
			com.briredex.mcloud.json.JsonOutput.addJsonString(sb, this.table);
			sb.append(',');
		}
		if (user != null) {
			sb.append("\"user\": ");
			com.briredex.mcloud.json.JsonOutput.addJsonString(sb, this.user);
			sb.append(',');
		}
		if (password != null) {
			sb.append("\"password\": ");
			com.briredex.mcloud.json.JsonOutput.addJsonString(sb, this.password);
			sb.append(',');
		}
		if (passwordEnc != null) {
			sb.append("\"passwordEnc\": ");
			// The encoding's own toString writes its value into the same buffer before the
			// separator is added.
			passwordEnc.toString(sb).append(',');
		}
		if (connections != null && !connections.isEmpty()) {
			sb.append("\"connections\": [");
			// Unlike the encoders, null elements are shown as null here, so the printed count
			// matches the list size.
			for (Iterator<UrlClientOptions> iterator = this.connections.iterator(); iterator.hasNext();) {
				UrlClientOptions val = iterator.next();
				if (val != null) {
					val.toString(sb);
				} else {
					sb.append("null");
				}
				// Stops before adding a separator after the last element, so no comma precedes the
				// closing bracket.
				if (!iterator.hasNext()) {
					break;
				}
				sb.append(", ");
			}
			sb.append("],");
		}
		if (!additionalProperties.isEmpty()) {
			// Extra properties are nested under a "_More" key here instead of being inlined as in
			// the JSON output.
			com.briredex.mcloud.json.JsonOutput out = new com.briredex.mcloud.json.JsonOutput(sb);
			sb.append("\"_More\": { ");
			for (String key : additionalProperties.keySet()) {
				out.add(key, additionalProperties.get(key));
			}
			sb.append(" },");
		}
		// replace the trailing comma (or the space after the brace) before closing
		sb.setCharAt(sb.length() - 1, ' ');
		// With no fields set the buffer is "{ ", its space is overwritten by a space, and the
		// result is "{ }"; with only url set the trailing comma after its value becomes a space.
		sb.append('}');
		return sb;
	}
	
	/**
	 * Performs no checks, so any mix of set and unset fields passes.
	 */
	@Override
	public void validate() throws ValidationException {
	}
	
}
