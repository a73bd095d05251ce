/*
 * Holds one client record and converts it between CBOR, JSON and a readable string form. CBOR
 * input is read by fromCborObject under the integer keys 1 to 10, and JSON input is read by
 * fromJsonInput under field names. The two appendTo methods write the same fields back under the
 * same keys, skipping null fields and empty lists. Both readers only assign or append, and the
 * input constructors and the mergeFrom methods share them, so merging layers new input over what
 * the record already holds. Unknown JSON keys are kept in additionalProperties and written back
 * out; CBOR neither reads nor writes them.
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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.keys.HasPrimaryKey;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.time.Temporenc;
import com.briredex.mcloud.types.basic.ClientName;
import com.briredex.mcloud.types.basic.ClientType;
import com.briredex.mcloud.types.basic.ObjectStatus;
import com.briredex.mcloud.types.basic.Registration;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both the CBOR and the JSON message interfaces, so when a field is added it must be
 * kept in step across both readers, both writers, equals, hashCode and toString.
 */
public class ClientRecord implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasPrimaryKey, HasValidate {
	/** Client record primary id */
	private byte[] id;
	/** Client data version, set by repository */
	private Long version;
	/** Client type (single person could be assigned many types) */
	private List<ClientType> types = new ArrayList<ClientType>();
	/** Client name */
	private ClientName name;
	/** Client birth date */
	private LocalDate birthDate;
	/** Client devices */
	private List<ClientDevice> devices = new ArrayList<ClientDevice>();
	/** Client registration ids */
	private List<Registration> registrations = new ArrayList<Registration>();
	/** Opaque record storage options (by clients service) */
	private byte[] storage;
	/** Client status */
	private ObjectStatus status;
	/** Client tokens (not app bound, experimental) */
	private List<ClientToken> tokens = new ArrayList<ClientToken>();
	/** Additional properties if any */
	private java.util.Map<String, JsonAny> additionalProperties = new java.util.LinkedHashMap<String, JsonAny>();

	/**
	 * Leaves every scalar field null; the list fields and additionalProperties start empty.
	 */
	public ClientRecord() {
		super();
	}

	/**
	 * Reads through fromCborObject, so an unknown integer key throws CborException during
	 * construction.
	 */
	public ClientRecord(CborObject input) {
		super();
		fromCborObject(input);
	}

	/**
	 * Unlike the CBOR constructor, this one keeps unknown keys in additionalProperties instead of
	 * rejecting them.
	 */
	public ClientRecord(JsonAny input) {
		super();
		fromJsonInput(input);
	}

	/**
	 * Sets only the primary key, as for a lookup by id; the array is stored as given, not copied.
	 */
	public ClientRecord(byte[] id) {
		super();
		this.id = id;
	}

	/**
	 * Lists and arrays are kept by reference, and additionalProperties stays empty. The writers
	 * accept null lists, but if a list here is null, a later mergeFrom that carries that field
	 * throws NullPointerException when it appends.
	 */
	public ClientRecord(byte[] id, Long version, List<ClientType> types, ClientName name, LocalDate birthDate, List<ClientDevice> devices, List<Registration> registrations, byte[] storage, ObjectStatus status, List<ClientToken> tokens) {
		super();
		this.id = id;
		this.version = version;
		this.types = types;
		this.name = name;
		this.birthDate = birthDate;
		this.devices = devices;
		this.registrations = registrations;
		this.storage = storage;
		this.status = status;
		this.tokens = tokens;
	}
	
	/**
	 * Expects input to hold a CBOR map; there is no null case here that returns null.
	 */
	public static ClientRecord from(CborValue input) {
		return new ClientRecord(input.asObject());
	}

	public static ClientRecord from(JsonAny input) {
		// A JSON null yields a null record, not an empty one.
		if (input.isNull()) return null;
		else return new ClientRecord(input);
	}

	/**
	 * Walks each key/value pair of the map. Scalar fields are overwritten, but list fields are
	 * appended to, so merging into a filled record, or a key repeated in the input, makes the list
	 * longer.
	 */
	private void fromCborObject(CborObject input) {
		Iterator<CborPair> iterator = input.iterator();
		while (iterator.hasNext()) {
			CborPair member = iterator.next();
			// Keys must be integers, matching the 1L to 10L keys that appendTo writes.
			int index = member.getKey().asInt();
			CborValue value = member.getValue();
			switch(index) {
			case 1:
				this.id = value.asBytes();
				break;
			case 2:
				this.version = value.asLong();
				break;
			case 3:
				// Items are appended in array order; each one is converted by ClientType.from.
				for (Iterator<CborValue> iter = value.asArray(); iter.hasNext();) {
					CborValue item = iter.next();
					this.types.add(ClientType.from(item));
				}
				break;
			case 4:
				this.name = ClientName.from(value);
				break;
			case 5:
				// In CBOR the birth date travels as Temporenc bytes, while JSON carries it as ISO
				// text.
				this.birthDate = Temporenc.dateFromBytes(value.asBytes());
				break;
			case 6:
				for (Iterator<CborValue> iter = value.asArray(); iter.hasNext();) {
					CborValue item = iter.next();
					this.devices.add(ClientDevice.from(item));
				}
				break;
			case 7:
				for (Iterator<CborValue> iter = value.asArray(); iter.hasNext();) {
					CborValue item = iter.next();
					this.registrations.add(Registration.from(item));
				}
				break;
			case 8:
				this.storage = value.asBytes();
				break;
			case 9:
				this.status = ObjectStatus.from(value);
				break;
			case 10:
				for (Iterator<CborValue> iter = value.asArray(); iter.hasNext();) {
					CborValue item = iter.next();
					this.tokens.add(ClientToken.from(item));
				}
				break;
			default:
				// Any key outside 1 to 10 aborts the read, and fields already set from earlier
				// pairs keep their values.
				throw new CborException("Unexpected member index: " + index);
			}
		}
	}

	/**
	 * Mirrors fromCborObject but matches by field name. Any name not in the switch goes to
	 * additionalProperties through setAdditionalProperty, so a later duplicate key replaces the
	 * earlier value.
	 */
	private void fromJsonInput(JsonAny input) {
		java.util.Iterator<JsonEntry> iterator = input.readObject();
		while (iterator.hasNext()) {
			JsonEntry member = iterator.next();
			String index = member.getKey();
			JsonAny value = member.getValue();
			switch(index) {
			case "id":
				// The id arrives as base64 text and is decoded to raw bytes; the JSON writer
				// encodes it back with addBase64.
				this.id = JsonSource.decode64(value.readString());
				break;
			case "version":
				this.version = value.readLong();
				break;
			case "types":
				{
					for (Iterator<JsonAny> iter = value.readArray(); iter.hasNext();) {
						JsonAny item = iter.next();
						this.types.add(ClientType.from(item));
					}
				}
				break;
			case "name":
				this.name = ClientName.from(value);
				break;
			case "birthDate":
				// Expects the ISO form yyyy-MM-dd, such as "1990-04-07"; any other form makes
				// parse throw DateTimeParseException.
				this.birthDate = LocalDate.parse(value.readString(), DateTimeFormatter.ISO_LOCAL_DATE);
				break;
			case "devices":
				{
					for (Iterator<JsonAny> iter = value.readArray(); iter.hasNext();) {
						JsonAny item = iter.next();
						this.devices.add(ClientDevice.from(item));
					}
				}
				break;
			case "registrations":
				{
					for (Iterator<JsonAny> iter = value.readArray(); iter.hasNext();) {
						JsonAny item = iter.next();
						this.registrations.add(Registration.from(item));
					}
				}
				break;
			case "storage":
				this.storage = JsonSource.decode64(value.readString());
				break;
			case "status":
				this.status = ObjectStatus.from(value);
				break;
			case "tokens":
				{
					for (Iterator<JsonAny> iter = value.readArray(); iter.hasNext();) {
						JsonAny item = iter.next();
						this.tokens.add(ClientToken.from(item));
					}
				}
				break;
			default:
				{
					// readAny keeps the value in its generic form, so it can be written back
					// unchanged by the JSON writer.
					setAdditionalProperty(index, value.readAny());
				}
				break;
			}
		}
	}

	/**
	 * The index of each property in this schema matches the CBOR key used for that field, and the
	 * primaryKey it names is the same id returned by getPrimaryKey.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://schemas.example/scheme/mcloud/common/ClientRecord.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ClientRecord\",\"description\":\"mCloud common client record\",\"$comment\":\"Keep backward compatibility! Do not change indexes or remove fields!\",\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Client record primary id\",\"index\":1,\"_javaField_\":\"id\"},\"version\":{\"type\":\"number\",\"format\":\"long\",\"description\":\"Client data version, set by repository\",\"index\":2,\"_javaField_\":\"version\"},\"types\":{\"type\":\"array\",\"items\":{\"$ref\":\"../basic/ClientType.json\"},\"description\":\"Client type (single person could be assigned many types)\",\"index\":3,\"_javaField_\":\"types\"},\"name\":{\"$ref\":\"../basic/ClientName.json\",\"description\":\"Client name\",\"index\":4,\"_javaField_\":\"name\"},\"birthDate\":{\"type\":\"string\",\"format\":\"date\",\"description\":\"Client birth date\",\"index\":5,\"_javaField_\":\"birthDate\"},\"devices\":{\"type\":\"array\",\"items\":{\"$ref\":\"./ClientDevice.json\"},\"description\":\"Client devices\",\"index\":6,\"_javaField_\":\"devices\"},\"registrations\":{\"type\":\"array\",\"items\":{\"$ref\":\"../basic/Registration.json\"},\"description\":\"Client registration ids\",\"index\":7,\"_javaField_\":\"registrations\"},\"storage\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Opaque record storage options (by clients service)\",\"index\":8,\"_javaField_\":\"storage\"},\"status\":{\"$ref\":\"../basic/ObjectStatus.json\",\"description\":\"Client status\",\"index\":9,\"_javaField_\":\"status\"},\"tokens\":{\"type\":\"array\",\"description\":\"Client tokens (not app bound, experimental)\",\"items\":{\"$ref\":\"ClientToken.json\"},\"index\":10,\"_javaField_\":\"tokens\"}},\"primaryKey\":\"id\",\"cases\":{\"Client lookup\":[\"id\"]}}";
	}

	/**
	 * Opens a map that only the final addBreak closes, and every addArray is paired with its own
	 * addBreak. Null list elements are dropped, so a list [a, null, b] is written, and later read
	 * back, as two items.
	 */
	public CborOutput appendTo(CborOutput output) {
		output.addMap();
		if (this.id != null) {
			output.add(1L).add(this.id);
		}
		if (this.version != null) {
			output.add(2L).add(this.version.longValue());
		}
		if (this.types != null && !this.types.isEmpty()) {
			output.add(3L).addArray();
			for (ClientType item : this.types) {
				// Writes the number that ordinal() returns, so that number must stay stable for
				// ClientType.from to decode it on read.
				if (item != null) output.add(item.ordinal());
			}
			output.addBreak();
		}
		if (this.name != null) {
			output.add(4L).add(this.name);
		}
		if (this.birthDate != null) {
			output.add(5L).add(Temporenc.dateToBytes(this.birthDate));
		}
		if (this.devices != null && !this.devices.isEmpty()) {
			output.add(6L).addArray();
			for (ClientDevice item : this.devices) {
				if (item != null) output.add(item);
			}
			output.addBreak();
		}
		if (this.registrations != null && !this.registrations.isEmpty()) {
			output.add(7L).addArray();
			for (Registration item : this.registrations) {
				if (item != null) output.add(item);
			}
			output.addBreak();
		}
		if (this.storage != null) {
			output.add(8L).add(this.storage);
		}
		if (this.status != null) {
			// Status is written by its ordinal in CBOR but through output.add in JSON, so the two
			// formats encode it differently.
			output.add(9L).add(this.status.ordinal());
		}
		if (this.tokens != null && !this.tokens.isEmpty()) {
			output.add(10L).addArray();
			for (ClientToken item : this.tokens) {
				if (item != null) output.add(item);
			}
			output.addBreak();
		}
		// Closes the map opened at the start; without it the output would stay an unterminated
		// map.
		output.addBreak();
		return output;
	}

	/**
	 * Uses the same skip rules as the CBOR writer. After the known fields it writes each
	 * additionalProperties entry as a plain top-level key, so unknown keys read by fromJsonInput
	 * survive a read-then-write round trip.
	 */
	public JsonOutput appendTo(JsonOutput output) {
		output.addObjectOpen();
		if (this.id != null) output.addBase64("id", this.id, true);
		if (this.version != null) output.add("version", this.version.longValue());
		if (this.types != null && !this.types.isEmpty()) {
			output.addArrayOpen("types");
			for (ClientType item : this.types) {
				if (item != null) output.add(item);
			}
			output.addArrayClose();
		}
		if (this.name != null) output.add("name", this.name);
		// Writes the same ISO text that fromJsonInput parses, so the date round-trips.
		if (this.birthDate != null) output.add("birthDate", this.birthDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
		if (this.devices != null && !this.devices.isEmpty()) {
			output.addArrayOpen("devices");
			for (ClientDevice item : this.devices) {
				if (item != null) output.add(item);
			}
			output.addArrayClose();
		}
		if (this.registrations != null && !this.registrations.isEmpty()) {
			output.addArrayOpen("registrations");
			for (Registration item : this.registrations) {
				if (item != null) output.add(item);
			}
			output.addArrayClose();
		}
		if (this.storage != null) output.addBase64("storage", this.storage, true);
		if (this.status != null) output.add("status", this.status);
		if (this.tokens != null && !this.tokens.isEmpty()) {
			output.addArrayOpen("tokens");
			for (ClientToken item : this.tokens) {
				if (item != null) output.add(item);
			}
			output.addArrayClose();
		}
		if (!additionalProperties.isEmpty()) {
			for (String key: additionalProperties.keySet()) {
				output.add(key, additionalProperties.get(key));
			}
		}
		output.addObjectClose();
		return output;
	}

	@Override
	public boolean equals(Object other) {
		// Compares all eleven fields, including additionalProperties. Byte arrays are compared by
		// content through Arrays.equals, and lists through List.equals, so element order matters
		// and [a, b] differs from [b, a]. An empty list and a null list count as different, even
		// though both produce the same output.
		if (other == this) return true;
		if (!(other instanceof ClientRecord)) return false;
		ClientRecord compare = (ClientRecord) other;
		return 
		((this.types==compare.types)||((this.types!=null)&&this.types.equals(compare.types)))&&
		((this.registrations==compare.registrations)||((this.registrations!=null)&&this.registrations.equals(compare.registrations)))&&
		((this.devices==compare.devices)||((this.devices!=null)&&this.devices.equals(compare.devices)))&&
		((this.name==compare.name)||((this.name!=null)&&this.name.equals(compare.name)))&&
		((this.tokens==compare.tokens)||((this.tokens!=null)&&this.tokens.equals(compare.tokens)))&&
		Arrays.equals(this.id, compare.id)&&
		Arrays.equals(this.storage, compare.storage)&&
		((this.additionalProperties==compare.additionalProperties)||((this.additionalProperties!=null)&&this.additionalProperties.equals(compare.additionalProperties)))&&
		((this.version==compare.version)||((this.version!=null)&&this.version.equals(compare.version)))&&
		((this.birthDate==compare.birthDate)||((this.birthDate!=null)&&this.birthDate.equals(compare.birthDate)))&&
		((this.status==compare.status)||((this.status!=null)&&this.status.equals(compare.status)));
	}

	/**
	 * Returns the live map, so changes made through it appear in later JSON and toString output.
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public JsonAny getAdditionalProperty(String name) {
		return this.additionalProperties.get(name);
	}

	public LocalDate getBirthDate() {
		return this.birthDate;
	}

	/**
	 * Returns the live list, not a copy; adding to it changes what the writers emit.
	 */
	public List<ClientDevice> getDevices() {
		return this.devices;
	}

	/**
	 * Returns the stored array itself, so writes into it change the record's key.
	 */
	public byte[] getId() {
		return this.id;
	}

	public ClientName getName() {
		return this.name;
	}

	/**
	 * Returns the same array as getId.
	 */
	public byte[] getPrimaryKey() {
		return this.id;
	}

	public String getPrimaryKeyJs() {
		// Gives the id as base64url text, for places that need the key as a string.
		return JsonOutput.base64url(this.id);
	}

	public List<Registration> getRegistrations() {
		return this.registrations;
	}

	public ObjectStatus getStatus() {
		return this.status;
	}

	public byte[] getStorage() {
		return this.storage;
	}

	public List<ClientToken> getTokens() {
		return this.tokens;
	}

	public List<ClientType> getTypes() {
		return this.types;
	}

	public Long getVersion() {
		return this.version;
	}

	@Override
	public int hashCode() {
		// Hashes the same eleven fields that equals compares, which keeps the two consistent;
		// arrays are hashed by content.
		int result = 1;
		result = ((result* 31)+((this.types == null)? 0 :this.types.hashCode()));
		result = ((result* 31)+((this.registrations == null)? 0 :this.registrations.hashCode()));
		result = ((result* 31)+((this.devices == null)? 0 :this.devices.hashCode()));
		result = ((result* 31)+((this.name == null)? 0 :this.name.hashCode()));
		result = ((result* 31)+((this.tokens == null)? 0 :this.tokens.hashCode()));
		result = ((result* 31)+Arrays.hashCode(this.id));
		result = ((result* 31)+Arrays.hashCode(this.storage));
		result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
		result = ((result* 31)+((this.version == null)? 0 :this.version.hashCode()));
		result = ((result* 31)+((this.birthDate == null)? 0 :this.birthDate.hashCode()));
		result = ((result* 31)+((this.status == null)? 0 :this.status.hashCode()));
		return result;
	}

	/**
	 * Fields present in input overwrite the current values, lists grow, and fields absent from
	 * input keep their values.
	 */
	public void mergeFrom(CborObject input) {
		fromCborObject(input);
	}

	public void mergeFrom(JsonAny input) {
		fromJsonInput(input);
	}

	/**
	 * Insertion order is kept; putting an existing name replaces its value but leaves it in its
	 * first position.
	 */
	public ClientRecord setAdditionalProperty(String name, JsonAny value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	public ClientRecord setBirthDate(LocalDate birthDate) {
		this.birthDate = birthDate;
		return this;
	}

	public ClientRecord setDevices(List<ClientDevice> devices) {
		this.devices = devices;
		return this;
	}

	public ClientRecord setId(byte[] id) {
		this.id = id;
		return this;
	}

	public ClientRecord setName(ClientName name) {
		this.name = name;
		return this;
	}

	public ClientRecord setRegistrations(List<Registration> registrations) {
		this.registrations = registrations;
		return this;
	}

	public ClientRecord setStatus(ObjectStatus status) {
		this.status = status;
		return this;
	}

	public ClientRecord setStorage(byte[] storage) {
		this.storage = storage;
		return this;
	}

	public ClientRecord setTokens(List<ClientToken> tokens) {
		this.tokens = tokens;
		return this;
	}

	public ClientRecord setTypes(List<ClientType> types) {
		this.types = types;
		return this;
	}

	public ClientRecord setVersion(Long version) {
		this.version = version;
		return this;
	}

	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	/**
	 * Builds JSON-like text rather than the exact JSON output. Extra properties are nested under
	 * "_More", and null list elements print as null instead of being dropped. Each entry ends with
	 * a comma that the final setCharAt turns into a space, so a record holding only version 5
	 * prints as { "version": 5 } and an empty record prints as { }.
	 */
	public StringBuilder toString(StringBuilder result) {
		result.append("{ ");
		if (this.id != null) {
			result.append("\"id\": \"");
			JsonOutput.base64url(result, this.id).append("\",");
		}
		if (this.version != null) {
			result.append("\"version\": ");
			result.append(this.version.toString());
			result.append(',');
		}
		if (this.types != null && !this.types.isEmpty()) {
			result.append("\"types\": [");
			for (java.util.Iterator<ClientType> iterator = this.types.iterator(); iterator.hasNext();) {
				ClientType item = iterator.next();
				if (item != null) item.toString(result); else result.append("null");
				// Adds a separator only between items; after the last item the loop breaks.
				if (iterator.hasNext()) result.append(", "); else break;
			}
			result.append("],");
		}
		if (this.name != null) {
			result.append("\"name\": ");
			this.name.toString(result).append(',');
		}
		if (this.birthDate != null) {
			result.append("\"birthDate\": ");
			result.append("\"" + this.birthDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "\"");
			result.append(',');
		}
		if (this.devices != null && !this.devices.isEmpty()) {
			result.append("\"devices\": [");
			for (java.util.Iterator<ClientDevice> iterator = this.devices.iterator(); iterator.hasNext();) {
				ClientDevice item = iterator.next();
				if (item != null) item.toString(result); else result.append("null");
				if (iterator.hasNext()) result.append(", "); else break;
			}
			result.append("],");
		}
		if (this.registrations != null && !this.registrations.isEmpty()) {
			result.append("\"registrations\": [");
			for (java.util.Iterator<Registration> iterator = this.registrations.iterator(); iterator.hasNext();) {
				Registration item = iterator.next();
				if (item != null) item.toString(result); else result.append("null");
				if (iterator.hasNext()) result.append(", "); else break;
			}
			result.append("],");
		}
		if (this.storage != null) {
			result.append("\"storage\": \"");
			JsonOutput.base64url(result, this.storage).append("\",");
		}
		if (this.status != null) {
			result.append("\"status\": ");
			this.status.toString(result).append(',');
		}
		if (this.tokens != null && !this.tokens.isEmpty()) {
			result.append("\"tokens\": [");
			for (java.util.Iterator<ClientToken> iterator = this.tokens.iterator(); iterator.hasNext();) {
				ClientToken item = iterator.next();
				if (item != null) item.toString(result); else result.append("null");
				if (iterator.hasNext()) result.append(", "); else break;
			}
			result.append("],");
		}
		if (!additionalProperties.isEmpty()) {
			// Wraps the same builder, so the extra entries are written inline inside the "_More"
			// braces.
			JsonOutput output = new JsonOutput(result);
			result.append("\"_More\": { ");
			for (String key: additionalProperties.keySet()) {
				output.add(key, additionalProperties.get(key));
			}
			result.append(" },");
		}
		// overwrite the trailing comma (or the space after the opening brace)
		result.setCharAt(result.length()-1, ' ');
		result.append('}');
		return result;
	}

	public void validate() throws ValidationException {
	}
}
