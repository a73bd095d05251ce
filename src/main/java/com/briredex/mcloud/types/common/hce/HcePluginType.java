package com.briredex.mcloud.types.common.hce;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Names five HCE plugin kinds. JSON carries each kind as its string value, while CBOR carries it
 * as its integer position in declaration order.
 */
public enum HcePluginType implements JsonIoValue
{
	PAYWAVE("PAYWAVE"),

	PAYPASS("PAYPASS"),

	VDEP("VDEP"),

	MDES("MDES"),

	PURE("PURE");

	/**
	 * Reverse lookup from string value to constant, filled once when the enum class initializes.
	 * Lookups are exact and case-sensitive.
	 */
	private static final Map<String, HcePluginType> CONSTANTS = new HashMap<String, HcePluginType>();

	static
	{
		for (final HcePluginType c : values())
		{
			CONSTANTS.put(c.value, c);
		}
	}

	private final String value;

	HcePluginType(final String value)
	{
		this.value = value;
	}

	public static HcePluginType from(final CborValue source)
	{
		// The integer indexes values(), so 0 is PAYWAVE and 4 is PURE. Reordering or inserting
		// constants changes what stored numbers mean, and a number outside 0 to 4 throws
		// ArrayIndexOutOfBoundsException.
		return values()[source.asInt()];
	}

	public static HcePluginType from(final JsonAny source)
	{
		return fromValue(source.readString());
	}

	/**
	 * Returns null for an unknown string or for null.
	 */
	public static HcePluginType fromValue(final String value)
	{
		final HcePluginType constant = CONSTANTS.get(value);
		return constant;
	}

	public static HcePluginType fromValue(final String value, final HcePluginType defaultValue)
	{
		final HcePluginType constant = CONSTANTS.get(value);
		return (constant == null) ? defaultValue : constant;
	}

	@Override
	public JsonOutput appendTo(final JsonOutput out)
	{
		return out.add(this.value);
	}

	@Override
	public String toString()
	{
		return value;
	}

	@Override
	public StringBuilder toString(final StringBuilder buf)
	{
		// Wraps the value in double quotes, for example "MDES".
		return buf.append('"').append(toString()).append('"');
	}

	public String value()
	{
		return this.value;
	}
}
