/*
 * Holds the paywave profile, which is a single optional version string, and converts it between
 * CBOR, JSON and a readable text form. CBOR uses integer key 1 for version and rejects any other
 * key. JSON uses the name "version" and keeps every other member in additionalProperties. JSON
 * output writes those extras back, but CBOR output leaves them out. The constructors and mergeFrom
 * share fromCborObject and fromJsonInput, which overwrite only the members present in the input.
 */
package com.briredex.mcloud.types.common.hce;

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

public class HcePaywave implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
	/* Plugin/profile version */
	private String version;

	/**
	 * Unknown JSON members, kept in arrival order so JSON output repeats them in that order. A
	 * later duplicate name replaces the earlier value but keeps the first position.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

	public HcePaywave()
	{
		super();
	}

	public HcePaywave(final CborObject source)
	{
		super();
		fromCborObject(source);
	}

	public HcePaywave(final JsonAny source)
	{
		super();
		fromJsonInput(source);
	}

	public HcePaywave(final String version)
	{
		super();
		this.version = version;
	}

	/**
	 * Unlike the JSON factory, this one has no null check and always builds an instance from
	 * source.asObject().
	 */
	public static HcePaywave from(final CborValue source)
	{
		return new HcePaywave(source.asObject());
	}

	/**
	 * A JSON null yields null rather than an empty instance, so a parent that reads "paywave":
	 * null ends up with no profile.
	 */
	public static HcePaywave from(final JsonAny source)
	{
		if (source.isNull())
		{
			return null;
		}
		return new HcePaywave(source);
	}

	/**
	 * Walks every key/value pair and reads each key as an integer, so the indexes here must match
	 * appendTo(CborOutput) and the schema. Any key other than 1 throws CborException, whereas the
	 * JSON path keeps unknown members.
	 */
	private void fromCborObject(final CborObject source)
	{
		for (final CborPair pair : source)
		{
			final int index = pair.getKey().asInt();
			final CborValue value = pair.getValue();
			switch (index)
			{
				case 1:
					this.version = value.asString();
					break;
				default:
					throw new CborException("Unexpected member index: " + index);
			}
		}
	}

	/**
	 * Members absent from the input keep their current values, which is what lets mergeFrom layer
	 * one document over another.
	 */
	private void fromJsonInput(final JsonAny source)
	{
		final Iterator<JsonEntry> fields = source.readObject();
		while (fields.hasNext())
		{
			final JsonEntry entry = fields.next();
			final String fieldName = entry.getKey();
			final JsonAny fieldValue = entry.getValue();
			switch (fieldName)
			{
				case "version":
					this.version = fieldValue.readString();
					break;
				default:
					// readAny keeps the raw value of the member.
					setAdditionalProperty(fieldName, fieldValue.readAny());
					break;
			}
		}
	}

	/**
	 * The index values in this schema are the CBOR keys used by fromCborObject and
	 * appendTo(CborOutput). Changing one side without the other breaks data that has already been
	 * written.
	 */
	public static String getJsonSchema()
	{
		return "{"
				+ "\"$id\":\"https://schemas.example/scheme/mcloud/common/hce/HcePaywave.json\","
				+ "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
				+ "\"title\":\"HcePaywave\","
				+ "\"description\":\"Application plugin profile\","
				+ "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
				+ "\"type\":\"object\","
				+ "\"properties\":{"
					+ "\"version\":{"
					+ "\"type\":\"string\","
					+ "\"description\":\"Plugin/profile version\","
					+ "\"index\":1,"
					+ "\"_javaField_\":\"version\""
				+ "}"
			+ "}"
		+ "}";
	}

	@Override
	public CborOutput appendTo(final CborOutput out)
	{
		// Entries go between addMap and addBreak, and a null version gives an empty map.
		// additionalProperties are not written, so they do not survive a CBOR round trip.
		out.addMap();
		if (version != null)
		{
			out.add(1L).add(version);
		}
		out.addBreak();
		return out;
	}

	@Override
	public JsonOutput appendTo(final JsonOutput out)
	{
		out.addObjectOpen();
		final String version = this.version;
		if (version != null)
		{
			out.add("version", version);
		}
		// Extra members are written after version, in map insertion order.
		if (!this.additionalProperties.isEmpty())
		{
			for (final String key : this.additionalProperties.keySet())
			{
				out.add(key, this.additionalProperties.get(key));
			}
		}
		out.addObjectClose();
		return out;
	}

	@Override
	public boolean equals(final Object other)
	{
		if (other == this)
		{
			return true;
		}
		if (!(other instanceof HcePaywave))
		{
			return false;
		}
		final HcePaywave rhs = (HcePaywave) other;
		// Compares both members null-safely, so instances with an equal version and equal extra
		// maps are equal however they were built.
		return ((this.version == rhs.version) || ((this.version != null) && this.version.equals(rhs.version)))
				&& ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties)));
	}

	public Map<String, JsonAny> getAdditionalProperties()
	{
		// Returns the live map, so changes made through it alter this object's JSON output, equals
		// and hashCode.
		return this.additionalProperties;
	}

	public JsonAny getAdditionalProperty(final String name)
	{
		return this.additionalProperties.get(name);
	}

	/**
	 * @return Plugin/profile version
	 */
	public String getVersion()
	{
		return this.version;
	}

	@Override
	public int hashCode()
	{
		// Uses the usual 31-based combination over the same members that equals compares. For
		// example, a null version and an empty map give 31 * 1 + 0 = 31, then 31 * 31 + 0 = 961.
		int result = 1;
		result = ((result * 31) + ((this.version == null) ? 0 : this.version.hashCode()));
		result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
		return result;
	}

	@Override
	public void mergeFrom(final CborObject source)
	{
		// Does not reset first, so members absent from source keep their values.
		fromCborObject(source);
	}

	@Override
	public void mergeFrom(final JsonAny source)
	{
		fromJsonInput(source);
	}

	public HcePaywave setAdditionalProperty(final String name, final JsonAny value)
	{
		this.additionalProperties.put(name, value);
		return this;
	}

	/**
	 * @param version Plugin/profile version
	 */
	public HcePaywave setVersion(final String version)
	{
		this.version = version;
		return this;
	}

	@Override
	public String toString()
	{
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(final StringBuilder buf)
	{
		// Each member is appended with a trailing comma, and the final setCharAt turns the last
		// character into a space. With version "1.0" and no extras, the buffer goes from {
		// "version": "1.0", to { "version": "1.0" }. With nothing set, the space after { is
		// overwritten by a space, giving { }.
		buf.append("{ ");
		final String version = this.version;
		if (version != null)
		{
			buf.append("\"version\": ");
			JsonOutput.addJsonString(buf, version);
			buf.append(',');
		}
		if (!this.additionalProperties.isEmpty())
		{
			final JsonOutput out = new JsonOutput(buf);
			// Extras are nested under a _More key and written through a JsonOutput that appends to
			// the same buffer.
			buf.append("\"_More\": { ");
			for (final String key : this.additionalProperties.keySet())
			{
				out.add(key, this.additionalProperties.get(key));
			}
			buf.append(" },");
		}
		buf.setCharAt(buf.length() - 1, ' ');
		buf.append('}');
		return buf;
	}

	@Override
	public void validate() throws ValidationException
	{
		/* nothing to validate */
	}

}
