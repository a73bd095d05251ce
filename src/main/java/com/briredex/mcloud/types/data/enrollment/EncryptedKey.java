/*
 * Holds one encrypted key record (its format, type, id, check value, counter, version, and expiry
 * and replenish times) and converts it to and from JSON. Parsing walks the object's entries in
 * fromJsonInput, decoding base64 members to bytes and date-time strings to Calendar, and keeps any
 * unrecognised member in additionalProperties. appendTo writes the same fields back, skipping
 * nulls, then the extra members. toString builds similar JSON-like text by hand. equals and
 * hashCode treat the byte arrays by content.
 */
package com.briredex.mcloud.types.data.enrollment;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.time.JsonDateTime;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.SecurityKeyType;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("Convert2Diamond")
public class EncryptedKey implements JsonClassSchema, JsonIoMessage, HasValidate {
	/**
	 * Members whose names the parser does not recognise, kept in arrival order so they are written
	 * back in that order; it is never null, so appendTo and toString can read its size directly.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	private byte[] checkValue;
	private Integer counter;
	private byte[] data;
	private Calendar exp;
	private EncryptedKeyFormat format;
	private byte[] id;
	private Calendar replenish;
	private SecurityKeyType type;
	private Long version;

	/**
	 * No args constructor.
	 */
	public EncryptedKey() {
	}

	/**
	 * Starts from all-null fields and fills them from the JSON object, using the same parsing as
	 * mergeFrom.
	 */
	public EncryptedKey(JsonAny json) {
		fromJsonInput(json);
	}

	/**
	 * Parameter order differs from field order, and additionalProperties stays empty. Arrays and
	 * calendars are stored as given, not copied, so later changes by the caller show through.
	 */
	public EncryptedKey(byte[] data,
		EncryptedKeyFormat format,
		Integer counter,
		Calendar exp,
		Calendar replenish,
		SecurityKeyType type,
		byte[] id,
		byte[] checkValue,
		Long version) {
		this.data = data;
		this.format = format;
		this.counter = counter;
		this.exp = exp;
		this.replenish = replenish;
		this.type = type;
		this.id = id;
		this.checkValue = checkValue;
		this.version = version;
	}

	public static EncryptedKey from(JsonAny json) {
		// A JSON null gives a null reference rather than an empty object, so callers must check
		// the result.
		return json.isNull() ? null : new EncryptedKey(json);
	}

	@Override
	@SuppressWarnings("SizeReplaceableByIsEmpty")
	public JsonOutput appendTo(JsonOutput output) {
		// Each field is written only when non-null, so a key with only data set serialises as an
		// object with the single "data" member; byte arrays go out as base64 and calendars as
		// date-time strings.
		output.addObjectOpen();
		if (data != null) {
			output.addBase64("data", data, true);
		}
		if (format != null) {
			output.add("format", format);
		}
		if (counter != null) {
			output.add("counter", counter.intValue());
		}
		if (exp != null) {
			output.add("exp", JsonDateTime.format(exp));
		}
		if (replenish != null) {
			output.add("replenish", JsonDateTime.format(replenish));
		}
		if (type != null) {
			output.add("type", type);
		}
		if (id != null) {
			output.addBase64("id", id, true);
		}
		if (checkValue != null) {
			output.addBase64("checkValue", checkValue, true);
		}
		if (version != null) {
			output.add("version", version.longValue());
		}
		// Extra members come last, after all named fields.
		if (additionalProperties.size() > 0) {
			for (String key : additionalProperties.keySet()) {
				output.add(key, additionalProperties.get(key));
			}
		}
		output.addObjectClose();
		return output;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof EncryptedKey)) {
			return false;
		}
		EncryptedKey rhs = ((EncryptedKey) other);
		// Byte arrays are compared by content with Arrays.equals rather than by reference, so two
		// keys decoded from the same JSON compare equal; the other fields use null-safe equals.
		return (((((((((((Arrays.equals(data, rhs.data)) && ((format == rhs.format) || ((format != null) && (format.equals(rhs.format)))))
			&& (Arrays.equals(checkValue, rhs.checkValue))) && ((counter == rhs.counter) || ((counter != null) && (counter.equals(rhs.counter)))))
			&& (Arrays.equals(id, rhs.id))) && ((additionalProperties == rhs.additionalProperties) || ((additionalProperties != null) && (additionalProperties
			.equals(rhs.additionalProperties)))))
			&& ((exp == rhs.exp) || ((exp != null) && (exp.equals(rhs.exp)))))
			&& ((type == rhs.type) || ((type != null) && (type.equals(rhs.type)))))
			&& ((version == rhs.version) || ((version != null) && (version.equals(rhs.version)))))
			&& ((replenish == rhs.replenish) || ((replenish != null) && (replenish.equals(rhs.replenish))))));
	}

	public Map<String, JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public JsonAny getAdditionalProperty(String property) {
		return additionalProperties.get(property);
	}

	public byte[] getCheckValue() {
		return checkValue;
	}

	public Integer getCounter() {
		return counter;
	}

	public byte[] getData() {
		return data;
	}

	public Calendar getExp() {
		return exp;
	}

	public EncryptedKeyFormat getFormat() {
		return format;
	}

	public byte[] getId() {
		return id;
	}

	public Calendar getReplenish() {
		return replenish;
	}

	public SecurityKeyType getType() {
		return type;
	}

	public Long getVersion() {
		return version;
	}

	@Override
	public int hashCode() {
		// Mixes exactly the fields equals compares, hashing arrays by content so that equal keys
		// get equal hashes.
		int result = 1;
		result = ((result * 31) + (Arrays.hashCode(data)));
		result = ((result * 31) + ((format == null) ? 0 : format.hashCode()));
		result = ((result * 31) + (Arrays.hashCode(checkValue)));
		result = ((result * 31) + ((counter == null) ? 0 : counter.hashCode()));
		result = ((result * 31) + (Arrays.hashCode(id)));
		result = ((result * 31) + ((additionalProperties == null) ? 0 : additionalProperties.hashCode()));
		result = ((result * 31) + ((exp == null) ? 0 : exp.hashCode()));
		result = ((result * 31) + ((type == null) ? 0 : type.hashCode()));
		result = ((result * 31) + ((version == null) ? 0 : version.hashCode()));
		result = ((result * 31) + ((replenish == null) ? 0 : replenish.hashCode()));
		return result;
	}

	@Override
	public void mergeFrom(JsonAny json) {
		// Only members present in the JSON overwrite fields; absent ones keep their values, and
		// extra members are added to the existing map or replace same-named ones.
		fromJsonInput(json);
	}

	public EncryptedKey setAdditionalProperty(String property, JsonAny value) {
		// Putting a name that already exists replaces its value but keeps its original position in
		// the output order.
		this.additionalProperties.put(property, value);
		return this;
	}

	public EncryptedKey setCheckValue(byte[] checkValue) {
		this.checkValue = checkValue;
		return this;
	}

	public EncryptedKey setCounter(Integer counter) {
		this.counter = counter;
		return this;
	}

	public EncryptedKey setData(byte[] data) {
		this.data = data;
		return this;
	}

	public EncryptedKey setExp(Calendar exp) {
		this.exp = exp;
		return this;
	}

	public EncryptedKey setFormat(EncryptedKeyFormat format) {
		this.format = format;
		return this;
	}

	public EncryptedKey setId(byte[] id) {
		this.id = id;
		return this;
	}

	public EncryptedKey setReplenish(Calendar replenish) {
		this.replenish = replenish;
		return this;
	}

	public EncryptedKey setType(SecurityKeyType type) {
		this.type = type;
		return this;
	}

	public EncryptedKey setVersion(Long version) {
		this.version = version;
		return this;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		toString(builder);
		return builder.toString();
	}

	@Override
	@SuppressWarnings("SizeReplaceableByIsEmpty")
	public StringBuilder toString(StringBuilder builder) {
		// Each member ends with a comma so that the last one can be trimmed at the end.
		builder.append("{ ");
		if (data != null) {
			builder.append("\"data\": ");
			builder.append("\"");
			JsonOutput.base64url(builder, data).append("\",");
		}
		if (format != null) {
			builder.append("\"format\": ");
			format.toString(builder).append(',');
		}
		if (counter != null) {
			builder.append("\"counter\": ");
			builder.append(counter.toString());
			builder.append(',');
		}
		if (exp != null) {
			builder.append("\"exp\": ");
			builder.append(("\"" + (JsonDateTime.format(exp))) + "\"");
			builder.append(',');
		}
		if (replenish != null) {
			builder.append("\"replenish\": ");
			builder.append(("\"" + (JsonDateTime.format(replenish))) + "\"");
			builder.append(',');
		}
		if (type != null) {
			builder.append("\"type\": ");
			type.toString(builder).append(',');
		}
		if (id != null) {
			builder.append("\"id\": ");
			builder.append("\"");
			JsonOutput.base64url(builder, id).append("\",");
		}
		if (checkValue != null) {
			builder.append("\"checkValue\": ");
			builder.append("\"");
			JsonOutput.base64url(builder, checkValue).append("\",");
		}
		if (version != null) {
			builder.append("\"version\": ");
			builder.append(version.toString());
			builder.append(',');
		}
		if (additionalProperties.size() > 0) {
			// Extra members are nested under a "_More" member rather than placed at top level; the
			// JsonOutput wraps the same builder, so its text lands inline.
			JsonOutput output = new JsonOutput(builder);
			builder.append("\"_More\": { ");
			for (String key : additionalProperties.keySet()) {
				output.add(key, additionalProperties.get(key));
			}
			builder.append(" },");
		}
		// Overwrites the trailing comma with a space; with no fields set, it overwrites the space
		// of "{ " instead, giving "{ }".
		builder.setCharAt(((builder.length()) - 1), ' ');
		builder.append('}');
		return builder;
	}

	private void fromJsonInput(JsonAny json) {
		// Reads the object member by member; a later duplicate member overwrites an earlier one.
		Iterator<JsonEntry> iterator = json.readObject();
		while (iterator.hasNext()) {
			JsonEntry entry = iterator.next();
			String name = entry.getKey();
			JsonAny value = entry.getValue();
			switch (name) {
				case "checkValue":
					checkValue = JsonSource.decode64(value.readString());
					break;
				case "counter":
					counter = value.readInt();
					break;
				case "data":
					data = JsonSource.decode64(value.readString());
					break;
				case "exp":
					// Date-time strings become Calendar through JsonDateTime, the same helper
					// appendTo uses to format them back.
					exp = JsonDateTime.toCalendar(value.readString());
					break;
				case "format":
					// An unrecognised format string leaves format null, because
					// EncryptedKeyFormat.from looks it up in a map.
					format = EncryptedKeyFormat.from(value);
					break;
				case "id":
					id = JsonSource.decode64(value.readString());
					break;
				case "replenish":
					replenish = JsonDateTime.toCalendar(value.readString());
					break;
				case "type":
					type = SecurityKeyType.from(value);
					break;
				case "version":
					version = value.readLong();
					break;
				default:
					// Any other member is read as a generic value and kept, so it survives a
					// read-write round trip.
					setAdditionalProperty(name, value.readAny());
					break;
			}
		}
	}

	@Override
	public void validate() throws ValidationException {}

	/**
	 * Returns this object's JSON Schema as a fixed string; it lists only the nine named
	 * properties, not the extra members.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/enrollment/EncryptedKey.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"EncryptedKey\",\"description\":\"Plugin encrypted key data\",\"type\":\"object\",\"properties\":{\"data\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Key data, encrypted\",\"_javaField_\":\"data\"},\"format\":{\"$ref\":\"./EncryptedKeyFormat.json\",\"description\":\"Key encryption format\",\"_javaField_\":\"format\"},\"counter\":{\"type\":\"integer\",\"description\":\"Initial counter value for authKey\",\"_javaField_\":\"counter\"},\"exp\":{\"type\":\"string\",\"format\":\"date-time\",\"description\":\"Key expiration date-time\",\"_javaField_\":\"exp\"},\"replenish\":{\"type\":\"string\",\"format\":\"date-time\",\"description\":\"Recommended replenishment date-time, app shall call server between replenish and exp dates\",\"_javaField_\":\"replenish\"},\"type\":{\"$ref\":\"../../basic/SecurityKeyType.json\",\"description\":\"Currently supported: OTP_BIO_WK or OTP_PIN_WK. See mCloud Model SecurityKeyType.json\",\"_javaField_\":\"type\"},\"id\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Key Id, for identification purposes\",\"_javaField_\":\"id\"},\"checkValue\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Key check value\",\"_javaField_\":\"checkValue\"},\"version\":{\"type\":\"integer\",\"format\":\"int64\",\"description\":\"Key version, could be used for key replenishment control\",\"_javaField_\":\"version\"}}}";
	}
}
