/*
 * Holds DataGate connection settings, namely host, port and TLS options, and converts them to and
 * from CBOR, JSON and a readable text form. CBOR uses integer keys 1 to 3 and throws on any other
 * key. JSON uses field names and keeps unknown names in an ordered side map that only the JSON
 * writer and toString emit. Both readers assign only the members present in the source, which lets
 * construction and mergeFrom share them. The writers skip every null field.
 */
package com.briredex.mcloud.types.common;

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
import com.briredex.mcloud.types.basic.TlsNetOptions;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("Duplicates")
public class DataGateConfiguration
		implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

	/**
	 * Unknown JSON members in arrival order; the field is never reassigned, so no null check is
	 * needed before use.
	 */
	private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();

	private String host;
	/**
	 * Boxed so that null can mean "not set"; a null port is left out of every output instead of
	 * being written as 0.
	 */
	private Integer port;
	private TlsNetOptions tls;

	public DataGateConfiguration() {
	}

	public DataGateConfiguration(final CborObject source) {
		fromCborObject(source);
	}

	public DataGateConfiguration(final JsonAny source) {
		fromJsonInput(source);
	}

	public DataGateConfiguration( final String host, final Integer port, final TlsNetOptions tls) {
		this.host = host;
		this.port = port;
		this.tls = tls;
	}

	public static DataGateConfiguration from(final CborValue value) {
		return new DataGateConfiguration(value.asObject());
	}

	/**
	 * Returns null for a JSON null, so an absent configuration stays distinguishable from an empty
	 * one.
	 */
	public static DataGateConfiguration from(final JsonAny source) {
		if (source.isNull()) return null;
		return new DataGateConfiguration(source);
	}

	/**
	 * A repeated index overwrites the earlier value. An unknown index throws, but fields already
	 * assigned from earlier pairs stay set.
	 */
	private void fromCborObject(final CborObject source) {
		for (CborPair pair : source) {
			int index = pair.getKey().asInt();
			CborValue value = pair.getValue();
			switch (index) {
				case 1: host = value.asString(); break;
				case 2: port = value.asInt(); break;
				case 3: tls = TlsNetOptions.from(value); break;
				default:
					throw new CborException("Unexpected member index: "+index);
			}
		}
	}

	/**
	 * Names other than host, port and tls are kept in additionalProperties rather than rejected; a
	 * repeated name replaces the earlier entry.
	 */
	private void fromJsonInput(final JsonAny source) {
		String name;
		JsonAny value;
		for (Iterator<JsonEntry> it = source.readObject(); it.hasNext();) {
			JsonEntry entry = it.next();
			name = entry.getKey();
			value = entry.getValue();
			switch (name) {
				case "host": host = value.readString(); break;
				case "port": port = value.readInt(); break;
				case "tls": tls = TlsNetOptions.from(value); break;
				default:
					setAdditionalProperty( name, value.readAny());
					break;
			}
		}
	}

	/**
	 * The schema's per-property index values must stay in step with the CBOR keys 1 to 3 used by
	 * the reader and writer.
	 */
	public static
	String getJsonSchema() {
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/common/DataGateConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"DataGateConfiguration\",\"description\":\"Configuration parameters for DataGate connection\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"host\":{\"type\":\"string\",\"description\":\"DataGate host IP address\",\"index\":1,\"_javaField_\":\"host\"},\"port\":{\"type\":\"integer\",\"description\":\"DataGate port number\",\"index\":2,\"_javaField_\":\"port\"},\"tls\":{\"$ref\":\"../basic/TlsNetOptions.json\",\"description\":\"TLS connection configuration\",\"index\":3,\"_javaField_\":\"tls\"}}}";
	}

	@Override
	public CborOutput appendTo( final CborOutput dst) {
		// The map is opened without a size and closed with a break, so null fields can simply be
		// skipped.
		dst.addMap();
		if (host != null) {
			dst.add(1L).add( host);
		}
		if (port != null) {
			dst.add(2L).add( port.intValue());
		}
		if (tls != null) {
			// The TLS options are written as a nested object by their own writer.
			dst.add(3L).add( tls);
		}
		dst.addBreak();
		return dst;
	}

	@Override
	public JsonOutput appendTo( final JsonOutput writer) {
		writer.addObjectOpen();

		if (host != null) { writer.add( "host", host);}
		if (port != null) { writer.add( "port", port.intValue());}
		if (tls != null) { writer.add( "tls", tls);}
		// Extra members are emitted only in JSON; the CBOR form carries only the three indexed
		// fields.
		if (!additionalProperties.isEmpty()){
			for (String key : additionalProperties.keySet()) {
				writer.add( key, additionalProperties.get(key));
			}
		}

		writer.addObjectClose();
		return writer;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) { return true; }
		if (!(other instanceof DataGateConfiguration)) { return false; }
		DataGateConfiguration rhs = ((DataGateConfiguration) other);
		// The port is compared with equals after the reference check, because boxed Integers with
		// the same value are not always the same object.
		return ((( this.host == rhs.host) || ((this.host != null) && this.host.equals( rhs.host)))
				&& (( this.tls == rhs.tls) || ((this.tls != null) && this.tls.equals( rhs.tls)))
				&& (( this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals( rhs.additionalProperties)))
				&& (( this.port == rhs.port) || ((this.port != null) && this.port.equals( rhs.port))));
	}

	/**
	 * Returns the live map, so edits through it change this object's output, equality and hash.
	 */
	public Map<String,JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public JsonAny getAdditionalProperty( String name) {
		return this.additionalProperties.get( name);
	}

	public String getHost() {
		return this.host;
	}

	public Integer getPort() {
		return this.port;
	}

	public TlsNetOptions getTls() {
		return this.tls;
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = ((31 * result) + ((this.host == null)? 0: this.host.hashCode()));
		result = ((31 * result) + ((this.tls == null)? 0: this.tls.hashCode()));
		result = ((31 * result) + ((this.additionalProperties == null)? 0: this.additionalProperties.hashCode()));
		result = ((31 * result) + ((this.port == null)? 0: this.port.hashCode()));
		return result;
	}

	/**
	 * Merging keeps any field that the source does not mention and adds to the existing extra
	 * members.
	 */
	@Override
	public void mergeFrom(CborObject source) {
		fromCborObject(source);
	}

	@Override
	public void mergeFrom(JsonAny source) {
		fromJsonInput(source);
	}

	public DataGateConfiguration setAdditionalProperty(final String name, final JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	public DataGateConfiguration setHost(final String value) {
		this.host = value;
		return this;
	}

	public DataGateConfiguration setPort(final Integer value) {
		this.port = value;
		return this;
	}

	public DataGateConfiguration setTls(final TlsNetOptions value) {
		this.tls = value;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(final StringBuilder dst) {
		dst.append("{ ");
		if( host != null) {
			dst.append("\"host\": ");
			JsonOutput.addJsonString( dst, host);
			dst.append(',');
		}
		if (port != null) {
			dst.append("\"port\": ");
			dst.append(port.toString()).append(',');
		}
		if (tls != null) {
			dst.append("\"tls\": ");
			tls.toString( dst).append(',');
		}
		if (!additionalProperties.isEmpty()) {
			JsonOutput json = new JsonOutput(dst);
			dst.append("\"_More\": { ");
			for (String key : additionalProperties.keySet()) {
				json.add( key, additionalProperties.get( key));
			}
			dst.append(" },");
		}
		// Replaces the trailing comma with a space before closing: with only port 80 set, "{
		// \"port\": 80," becomes "{ \"port\": 80 }", and with nothing set the result is "{ }".
		dst.setCharAt( dst.length()-1, ' ');
		dst.append('}');
		return dst;
	}

	@Override
	public void validate() throws ValidationException {
	}
}
