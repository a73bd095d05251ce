/*
 * Holds the settings for an http/https client connection and converts them to and from CBOR and
 * JSON: URL, TLS trust and client certificates, client key and its password, allowed protocols,
 * logging and header options. Parsing runs through fromCborObject or fromJsonInput, which are
 * reached from the static from factories, the parsing constructors and mergeFrom. Writing runs
 * through the two appendTo methods, and toString renders a JSON-like text. CBOR members are keyed
 * by the integer index that getJsonSchema gives each property, while JSON members are keyed by
 * name. Unknown JSON names are kept in additionalProperties and written back out to JSON, but
 * never to CBOR.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@lombok.Data
public class UrlClientOptions implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

	/**
	 * Collects JSON members whose names match no known field. Lombok accessors are disabled
	 * because explicit accessors exist below. The LinkedHashMap keeps insertion order, so JSON
	 * output repeats these members in the order they were read.
	 */
	private @lombok.Getter(lombok.AccessLevel.NONE) @lombok.Setter(lombok.AccessLevel.NONE) Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

	private String url;

	/**
	 * The initial false values of trustAll, logActivity and sni match the schema defaults, so a
	 * freshly built object serializes these three flags explicitly.
	 */
	private Boolean trustAll = false;

	/**
	 * Collections start empty rather than null, so parsing can append to them without a null
	 * check.
	 */
	private List<byte[]> trustCerts = new ArrayList<>();

	private byte[] clientKey;

	private SecretEncoding clientKeyEnc;

	private String clientKeyPassword;

	private List<byte[]> clientCerts = new ArrayList<>();

	private String label;

	private Boolean logActivity = false;

	private String userAgent;

	/**
	 * verifyHost has no default, so it stays null and is omitted from every output until set.
	 */
	private Boolean verifyHost;

	/**
	 * A LinkedHashSet drops duplicate protocol names while keeping first-seen order. For example,
	 * the input ["TLSv1.3","TLSv1.2","TLSv1.3"] leaves two entries.
	 */
	private Set<String> protocols = new LinkedHashSet<>();

	private Boolean sni = false;


	/**
	 * The "index" of each property is the CBOR map key used by fromCborObject and
	 * appendTo(CborOutput). Renumbering one breaks data already encoded with the old number.
	 */
	public static String getJsonSchema() {
		return	"{\"$id\":\"https://vendor.example/scheme/mcloud/data/basic/UrlClientOptions.json\","
				+ "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
				+ "\"title\":\"UrlClientOptions\","
				+ "\"description\":\"Configuration parameters for web url (http/https) connection\","
				+ "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
				+ "\"type\":\"object\","
				+ "\"properties\":{"
						+ "\"url\":{\"type\":\"string\",\"description\":\"Connection url\",\"index\":1,"
							+ "\"_javaField_\":\"url\"},"
						+ "\"trustAll\":{\"type\":\"boolean\",\"description\":\"Option for TLS unauthenticated connection, works with TEST cluster only\",\"index\":2,\"default\":false,"
							+ "\"_javaField_\":\"trustAll\"},"
						+ "\"sni\":{\"type\":\"boolean\",\"description\":\"Force TLS Server Name Indication\",\"index\":3,\"default\":false,"
							+ "\"_javaField_\":\"sni\"},"
						+ "\"trustCerts\":{\"type\":\"array\",\"description\":\"Array of X.509 base64 encoded trusted certificates\",\"items\":{\"type\":\"string\",\"format\":\"byte\"},\"index\":4,"
							+ "\"_javaField_\":\"trustCerts\"},"
						+ "\"protocols\":{\"type\":\"array\",\"description\":\"TLS protocols allowed\",\"uniqueItems\":true,\"items\":{\"type\":\"string\"},\"index\":5,"
							+ "\"_javaField_\":\"protocols\"},"
						+ "\"clientCerts\":{\"type\":\"array\",\"description\":\"Array of X.509 base64 encoded client chain certificates\",\"items\":{\"type\":\"string\",\"format\":\"byte\"},\"index\":6,"
							+ "\"_javaField_\":\"clientCerts\"},"
						+ "\"clientKey\":{\"type\":\"string\",\"format\":\"byte\",\"description\":\"TLS Client key\",\"index\":7,"
							+ "\"_javaField_\":\"clientKey\"},"
						+ "\"logActivity\":{\"type\":\"boolean\",\"description\":\"Set to true to enable network activity logging\",\"default\":false,\"index\":8,"
							+ "\"_javaField_\":\"logActivity\"},"
						+ "\"userAgent\":{\"type\":\"string\",\"description\":\"Set user agent header\",\"index\":9,"
							+ "\"_javaField_\":\"userAgent\"},"
						+ "\"verifyHost\":{\"type\":\"boolean\",\"description\":\"Set whether hostname verification is enabled\",\"index\":10,"
							+ "\"_javaField_\":\"verifyHost\"},"
						+ "\"clientKeyEnc\":{\"$ref\":\"./SecretEncoding.json\",\"description\":\"TLS Client key protection encoding type\",\"index\":11,"
							+ "\"_javaField_\":\"clientKeyEnc\"},"
						+ "\"label\":{\"type\":\"string\",\"description\":\"Connection label, can be used for reference\",\"index\":12,"
							+ "\"_javaField_\":\"label\"},"
						+ "\"clientKeyPassword\":{\"type\":\"string\",\"description\":\"TLS key password (could be encrypted)\",\"index\":13,"
							+ "\"_javaField_\":\"clientKeyPassword\"}"
		+ "}}";
	}

	// CBOR members are keyed by the schema "index" of each field
	private void fromCborObject(CborObject object) {
		for (CborPair item : object) {
			int i = item.getKey().asInt();
			CborValue value = item.getValue();
			switch (i) {
				case 1:
					this.setUrl(value.asString());
					break;
				case 2:
					this.setTrustAll(value.asBoolean());
					break;
				case 3:
					this.setSni(value.asBoolean());
					break;
				case 4:
					// Array members are appended to the current list rather than replacing it, so
					// mergeFrom onto an object that already has certificates accumulates them.
					for (Iterator<CborValue> array = value.asArray(); array.hasNext(); ) {
						this.trustCerts.add(array.next().asBytes());
					}
					break;
				case 5:
					for (Iterator<CborValue> array = value.asArray(); array.hasNext(); ) {
						this.protocols.add(array.next().asString());
					}
					break;
				case 6:
					for (Iterator<CborValue> array = value.asArray(); array.hasNext(); ) {
						this.clientCerts.add(array.next().asBytes());
					}
					break;
				case 7:
					this.setClientKey(value.asBytes());
					break;
				case 8:
					this.setLogActivity(value.asBoolean());
					break;
				case 9:
					this.setUserAgent(value.asString());
					break;
				case 10:
					this.setVerifyHost(value.asBoolean());
					break;
				case 11:
					this.setClientKeyEnc(SecretEncoding.from(value));
					break;
				case 12:
					this.setLabel(value.asString());
					break;
				case 13:
					this.setClientKeyPassword(value.asString());
					break;
				default:
					// Unlike the JSON path, an unknown CBOR index is rejected rather than kept,
					// which aborts the whole parse partway through. Fields set before the bad key
					// remain set.
					throw new CborException("Unexpected member index: " + i);
			}
		}
	}


	private void fromJsonInput(JsonAny input) {
		// Each JSON member is dispatched by name. Repeated scalar names keep the last value, while
		// repeated array names append again.
		for (Iterator<JsonEntry> object = input.readObject(); object.hasNext(); ) {
			JsonEntry entry = object.next();
			String name = entry.getKey();
			JsonAny any = entry.getValue();
			switch (name) {
				case "url":
					this.setUrl(any.readString());
					break;
				case "trustAll":
					this.setTrustAll(any.readBoolean());
					break;
				case "sni":
					this.setSni(any.readBoolean());
					break;
				case "trustCerts":
					for (Iterator<JsonAny> array = any.readArray(); array.hasNext(); ) {
						// Certificates and the client key travel in JSON as base64 strings and are
						// decoded to raw bytes here. In CBOR they arrive directly as byte strings.
						this.trustCerts.add(JsonSource.decode64(array.next().readString()));
					}
					break;
				case "protocols":
					for (Iterator<JsonAny> array = any.readArray(); array.hasNext(); ) {
						this.protocols.add(array.next().readString());
					}
					break;
				case "clientCerts":
					for (Iterator<JsonAny> array = any.readArray(); array.hasNext(); ) {
						this.clientCerts.add(JsonSource.decode64(array.next().readString()));
					}
					break;
				case "clientKey":
					this.setClientKey(JsonSource.decode64(any.readString()));
					break;
				case "logActivity":
					this.setLogActivity(any.readBoolean());
					break;
				case "userAgent":
					this.setUserAgent(any.readString());
					break;
				case "verifyHost":
					this.setVerifyHost(any.readBoolean());
					break;
				case "clientKeyEnc":
					this.setClientKeyEnc(SecretEncoding.from(any));
					break;
				case "label":
					this.setLabel(any.readString());
					break;
				case "clientKeyPassword":
					this.setClientKeyPassword(any.readString());
					break;
				default:
					// Any unrecognized name is stored as its raw JSON value, so the JSON appendTo
					// can reproduce it.
					this.setAdditionalProperty(name, any.readAny());
					break;
			}
		}
	}

	/**
	 * There is no null check here, unlike the JSON factory. The input must be a CBOR map for
	 * asObject.
	 */
	public static UrlClientOptions from(CborValue input) {
		return new UrlClientOptions(input.asObject());
	}

	/**
	 * A JSON null yields a null reference instead of an empty object, so callers must handle null.
	 */
	public static UrlClientOptions from(JsonAny input) {
		if (input.isNull()) {
			return null;
		}
		return new UrlClientOptions(input);
	}

	/**
	 * Keeps the field defaults: three flags false and three empty collections.
	 */
	public UrlClientOptions() {
		super();
	}


	public UrlClientOptions(CborObject object) {
		super();
		this.fromCborObject(object);
	}


	public UrlClientOptions(JsonAny input) {
		super();
		this.fromJsonInput(input);
	}

	/**
	 * The collection arguments are stored by reference, so later parsing or mergeFrom appends into
	 * the caller's own list or set. A null collection or flag stays null and is skipped on output.
	 */
	public UrlClientOptions(String url, Boolean trustAll, Boolean sni, List<byte[]> trustCerts, Set<String> protocols,
			List<byte[]> clientCerts, byte[] clientKey, Boolean logActivity, String userAgent, Boolean verifyHost,
			SecretEncoding clientKeyEnc, String label, String clientKeyPassword) {
		super();
		this.url = url;
		this.trustAll = trustAll;
		this.sni = sni;
		this.trustCerts = trustCerts;
		this.protocols = protocols;
		this.clientCerts = clientCerts;
		this.clientKey = clientKey;
		this.logActivity = logActivity;
		this.userAgent = userAgent;
		this.verifyHost = verifyHost;
		this.clientKeyEnc = clientKeyEnc;
		this.label = label;
		this.clientKeyPassword = clientKeyPassword;
	}




	@Override
	public CborOutput appendTo(CborOutput output) {
		// The map is closed by the addBreak at the end rather than by a count. Members are written
		// in ascending index order, 1 through 13.
		output.addMap();
		if (url != null) {
			output.add(1L).add(url);
		}
		if (trustAll != null) {
			output.add(2L).add(trustAll.booleanValue());
		}
		if (sni != null) {
			output.add(3L).add(sni.booleanValue());
		}
		// Null or empty collections are omitted entirely, and null elements inside a collection
		// are skipped. After a round trip, an empty list and a null list both read back as empty.
		if (trustCerts != null && !trustCerts.isEmpty()) {
			output.add(4L).addArray();
			for (byte[] value : trustCerts) {
				if (value != null) {
					output.add(value);
				}
			}
			output.addBreak();
		}
		if (protocols != null && !protocols.isEmpty()) {
			output.add(5L).addArray();
			for (String value : protocols) {
				if (value != null) {
					output.add(value);
				}
			}
			output.addBreak();
		}
		if (clientCerts != null && !clientCerts.isEmpty()) {
			output.add(6L).addArray();
			for (byte[] value : clientCerts) {
				if (value != null) {
					output.add(value);
				}
			}
			output.addBreak();
		}
		if (clientKey != null) {
			output.add(7L).add(clientKey);
		}
		if (logActivity != null) {
			output.add(8L).add(logActivity.booleanValue());
		}
		if (userAgent != null) {
			output.add(9L).add(userAgent);
		}
		if (verifyHost != null) {
			output.add(10L).add(verifyHost.booleanValue());
		}
		if (clientKeyEnc != null) {
			// The enum is written as its ordinal, so reordering SecretEncoding constants changes
			// the meaning of stored data.
			output.add(11L).add(clientKeyEnc.ordinal());
		}
		if (label != null) {
			output.add(12L).add(label);
		}
		if (clientKeyPassword != null) {
			output.add(13L).add(clientKeyPassword);
		}
		// additionalProperties are not written to CBOR, so unknown JSON members are lost in a JSON
		// to CBOR to JSON round trip.
		output.addBreak();
		return output;
	}

	@Override
	public JsonOutput appendTo(JsonOutput output) {
		// Produces the same members as the CBOR writer, keyed by name. Byte arrays are base64
		// encoded, and clientKeyEnc is handed to the JSON output as the enum itself.
		output.addObjectOpen();
		if (url != null) {
			output.add("url", url);
		}
		if (trustAll != null) {
			output.add("trustAll", trustAll.booleanValue());
		}
		if (sni != null) {
			output.add("sni", sni.booleanValue());
		}
		if (trustCerts != null && !trustCerts.isEmpty()) {
			output.addArrayOpen("trustCerts");
			for (byte[] value : trustCerts) {
				if (value != null) {
					output.addBase64(value, false);
				}
			}
			output.addArrayClose();
		}
		if (protocols != null && !protocols.isEmpty()) {
			output.addArrayOpen("protocols");
			for (String value : protocols) {
				if (value != null) {
					output.add(value);
				}
			}
			output.addArrayClose();
		}
		if (clientCerts != null && !clientCerts.isEmpty()) {
			output.addArrayOpen("clientCerts");
			for (byte[] value : clientCerts) {
				if (value != null) {
					output.addBase64(value, false);
				}
			}
			output.addArrayClose();
		}
		if (clientKey != null) {
			output.addBase64("clientKey", clientKey, false);
		}
		if (logActivity != null) {
			output.add("logActivity", logActivity.booleanValue());
		}
		if (userAgent != null) {
			output.add("userAgent", userAgent);
		}
		if (verifyHost != null) {
			output.add("verifyHost", verifyHost.booleanValue());
		}
		if (clientKeyEnc != null) {
			output.add("clientKeyEnc", clientKeyEnc);
		}
		if (label != null) {
			output.add("label", label);
		}
		if (clientKeyPassword != null) {
			output.add("clientKeyPassword", clientKeyPassword);
		}
		// Unknown members come last, after all known fields, in their original read order.
		if (!additionalProperties.isEmpty()) {
			for (String fieldname : additionalProperties.keySet()) {
				output.add(fieldname, additionalProperties.get(fieldname));
			}
		}
		output.addObjectClose();
		return output;
	}

	@Override
	public StringBuilder toString(StringBuilder out) {
		// Every emitted member ends with a comma, and the final setCharAt turns the last comma
		// into a space. An object with only url set gives { "url": "x" }, and with nothing set
		// gives { }.
		out.append("{ ");
		if (url != null) {
			out.append("\"url\": ");
			JsonOutput.addJsonString(out, url);
			out.append(',');
		}
		if (trustAll != null) {
			out.append("\"trustAll\": ");
			out.append(trustAll.toString()).append(',');
		}
		if (sni != null) {
			out.append("\"sni\": ");
			out.append(sni.toString()).append(',');
		}
		// Unlike the serializers, null elements are shown as null instead of being skipped.
		if (trustCerts != null && !trustCerts.isEmpty()) {
			out.append("\"trustCerts\": [");
			for (Iterator<byte[]> it = trustCerts.iterator(); it.hasNext(); ) {
				byte[] value = it.next();
				if (value != null) {
					out.append('"');
					// Certificate lists are rendered with the url-safe base64 alphabet, while
					// clientKey below uses plain base64.
					JsonOutput.base64url(out, value).append('"');
				} else {
					out.append("null");
				}
				if (it.hasNext()) {
					out.append(", ");
				} else {
					break;
				}
			}
			out.append("],");
		}
		if (protocols != null && !protocols.isEmpty()) {
			out.append("\"protocols\": [");
			for (Iterator<String> it = protocols.iterator(); it.hasNext(); ) {
				String value = it.next();
				if (value != null) {
					JsonOutput.addJsonString(out, value);
				} else {
					out.append("null");
				}
				if (it.hasNext()) {
					out.append(", ");
				} else {
					break;
				}
			}
			out.append("],");
		}
		if (clientCerts != null && !clientCerts.isEmpty()) {
			out.append("\"clientCerts\": [");
			for (Iterator<byte[]> it = clientCerts.iterator(); it.hasNext(); ) {
				byte[] value = it.next();
				if (value != null) {
					out.append('"');
					JsonOutput.base64url(out, value).append('"');
				} else {
					out.append("null");
				}
				if (it.hasNext()) {
					out.append(", ");
				} else {
					break;
				}
			}
			out.append("],");
		}
		if (clientKey != null) {
			out.append("\"clientKey\": \"");
			JsonOutput.base64(out, clientKey).append("\",");
		}
		if (logActivity != null) {
			out.append("\"logActivity\": ");
			out.append(logActivity.toString()).append(',');
		}
		if (userAgent != null) {
			out.append("\"userAgent\": ");
			JsonOutput.addJsonString(out, userAgent);
			out.append(',');
		}
		if (verifyHost != null) {
			out.append("\"verifyHost\": ");
			out.append(verifyHost.toString()).append(',');
		}
		if (clientKeyEnc != null) {
			out.append("\"clientKeyEnc\": ");
			clientKeyEnc.toString(out).append(',');
		}
		if (label != null) {
			out.append("\"label\": ");
			JsonOutput.addJsonString(out, label);
			out.append(',');
		}
		if (clientKeyPassword != null) {
			out.append("\"clientKeyPassword\": ");
			JsonOutput.addJsonString(out, clientKeyPassword);
			out.append(',');
		}
		// Extra members are grouped under a "_More" object. A JsonOutput wraps the same builder,
		// so its writes land in place.
		if (!additionalProperties.isEmpty()) {
			JsonOutput output = new JsonOutput(out);
			out.append("\"_More\": { ");
			for (String fieldname : additionalProperties.keySet()) {
				output.add(fieldname, additionalProperties.get(fieldname));
			}
			out.append(" },");
		}
		// This works only because every branch above leaves a trailing comma, or the space from "{
		// " when nothing was written.
		out.setCharAt(out.length() - 1, ' ');
		out.append('}');
		return out;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}


	/**
	 * Applies CBOR data on top of the current state. Scalars present in the input overwrite
	 * existing values, and arrays append to the existing collections.
	 */
	@Override
	public void mergeFrom(CborObject object) {
		fromCborObject(object);
	}

	/**
	 * Same merge rules as the CBOR form. Unknown names overwrite any earlier additional property
	 * with the same key.
	 */
	@Override
	public void mergeFrom(JsonAny input) {
		fromJsonInput(input);
	}

	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public JsonAny getAdditionalProperty(String fieldname) {
		return this.additionalProperties.get(fieldname);
	}

	/**
	 * Returns this for chaining and replaces any earlier value for the same name.
	 */
	public UrlClientOptions setAdditionalProperty(String fieldname, JsonAny value) {
		this.additionalProperties.put(fieldname, value);
		return this;
	}

	@Override
	public void validate() throws ValidationException {
	}

	@Override
	public boolean equals(Object other) {
		// Each field is compared null-safely: two nulls are equal, and otherwise equals is called
		// on this side. clientKey uses Arrays.equals to compare by content, and protocols compare
		// as a Set, so order is ignored.
		if (other == this) {
			return true;
		}
		if (!(other instanceof UrlClientOptions)) {
			return false;
		}
		UrlClientOptions o = (UrlClientOptions) other;

		// The field list must stay in step with hashCode so that equal objects hash alike.
		return (
				(this.clientKeyEnc == o.clientKeyEnc || (this.clientKeyEnc != null && this.clientKeyEnc.equals(o.clientKeyEnc))) &&
				(this.trustAll == o.trustAll || (this.trustAll != null && this.trustAll.equals(o.trustAll))) &&
				(this.verifyHost == o.verifyHost || (this.verifyHost != null && this.verifyHost.equals(o.verifyHost))) &&
				(this.userAgent == o.userAgent || (this.userAgent != null && this.userAgent.equals(o.userAgent))) &&
				(this.label == o.label || (this.label != null && this.label.equals(o.label))) &&
				(this.url == o.url || (this.url != null && this.url.equals(o.url))) &&
				(this.sni == o.sni || (this.sni != null && this.sni.equals(o.sni))) &&
				(JsonSource.equals(this.clientCerts, o.clientCerts)) &&
				(this.logActivity == o.logActivity || (this.logActivity != null && this.logActivity.equals(o.logActivity))) &&
				(this.clientKeyPassword == o.clientKeyPassword || (this.clientKeyPassword != null && this.clientKeyPassword.equals(o.clientKeyPassword))) &&
				(Arrays.equals(this.clientKey, o.clientKey)) &&
				(this.additionalProperties == o.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(o.additionalProperties))) &&
				(this.protocols == o.protocols || (this.protocols != null && this.protocols.equals(o.protocols))) &&
				(JsonSource.equals(this.trustCerts, o.trustCerts))
		);
	}

	@Override
	public int hashCode() {
		// Combines the same fields as equals with the usual multiply-by-31 scheme, using 0 for
		// each null field.
		int result = 1;
		result = ((result * 31) + ((this.clientKeyEnc==null)? 0 : this.clientKeyEnc.hashCode()));
		result = ((result * 31) + ((this.trustAll==null)? 0 : this.trustAll.hashCode()));
		result = ((result * 31) + ((this.verifyHost==null)? 0 : this.verifyHost.hashCode()));
		result = ((result * 31) + ((this.userAgent==null)? 0 : this.userAgent.hashCode()));
		result = ((result * 31) + ((this.label==null)? 0 : this.label.hashCode()));
		result = ((result * 31) + ((this.url==null)? 0 : this.url.hashCode()));
		result = ((result * 31) + ((this.sni==null)? 0 : this.sni.hashCode()));
		result = ((result * 31) + ((this.clientCerts==null)? 0 : JsonSource.hashCode(this.clientCerts)));
		result = ((result * 31) + ((this.logActivity==null)? 0 : this.logActivity.hashCode()));
		result = ((result * 31) + ((this.clientKeyPassword==null)? 0 : this.clientKeyPassword.hashCode()));
		// Arrays.hashCode hashes the key bytes by content and returns 0 for a null array, so no
		// null guard is needed.
		result = ((result * 31) + Arrays.hashCode(this.clientKey));
		result = ((result * 31) + ((this.additionalProperties==null)? 0 : this.additionalProperties.hashCode()));
		result = ((result * 31) + ((this.protocols==null)? 0 : this.protocols.hashCode()));
		result = ((result * 31) + ((this.trustCerts==null)? 0 : JsonSource.hashCode(this.trustCerts)));
		return result;
	}

	/**
	 * Each setter returns this for chaining. It also replaces the stored reference, so later
	 * parsing appends into the collection passed here.
	 */
	public UrlClientOptions setClientCerts(List<byte[]> clientCerts) {
		this.clientCerts = clientCerts;
		return this;
	}

	public UrlClientOptions setClientKey(byte[] clientKey) {
		this.clientKey = clientKey;
		return this;
	}

	public UrlClientOptions setClientKeyEnc(SecretEncoding clientKeyEnc) {
		this.clientKeyEnc = clientKeyEnc;
		return this;
	}

	public UrlClientOptions setClientKeyPassword(String clientKeyPassword) {
		this.clientKeyPassword = clientKeyPassword;
		return this;
	}

	public UrlClientOptions setLabel(String label) {
		this.label = label;
		return this;
	}

	public UrlClientOptions setLogActivity(Boolean logActivity) {
		this.logActivity = logActivity;
		return this;
	}

	/**
	 * Passing a set with a different ordering or equality changes how duplicates collapse and in
	 * what order protocols are written.
	 */
	public UrlClientOptions setProtocols(Set<String> protocols) {
		this.protocols = protocols;
		return this;
	}

	public UrlClientOptions setSni(Boolean sni) {
		this.sni = sni;
		return this;
	}

	public UrlClientOptions setTrustAll(Boolean trustAll) {
		this.trustAll = trustAll;
		return this;
	}

	public UrlClientOptions setTrustCerts(List<byte[]> trustCerts) {
		this.trustCerts = trustCerts;
		return this;
	}

	public UrlClientOptions setUrl(String url) {
		this.url = url;
		return this;
	}

	public UrlClientOptions setUserAgent(String userAgent) {
		this.userAgent = userAgent;
		return this;
	}

	public UrlClientOptions setVerifyHost(Boolean verifyHost) {
		this.verifyHost = verifyHost;
		return this;
	}


}
