/*
 * Groups the HCE plugin version with up to five optional per-scheme plugin profiles and converts
 * the group to and from CBOR, JSON and readable text. Each nested profile is read through its own
 * type's from factory and written by passing the nested object to the output. CBOR keys 1 and 20
 * to 24 must agree across fromCborObject, appendTo(CborOutput) and the schema. JSON uses member
 * names and keeps unknown ones in additionalProperties, which only JSON output and toString write
 * back. The readers overwrite only what the input contains, so mergeFrom layers new input over the
 * current values.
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

public class HcePluginProfile implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
	/* HCE plugin version */
	private String version;

	/* HCE in-house VISA (paywave) plugin profile */
	private HcePaywave paywave;

	/* HCE in-house MC (paypass) plugin profile */
	private HcePaypass paypass;

	/* HCE VDEP VISA plugin profile */
	private HceVdepProfile vdep;

	/* HCE MDES MC plugin profile */
	private HceMdesProfile mdes;

	/* HCE Pure plugin profile */
	private HcePureProfile pure;

	/**
	 * Unknown JSON members, in arrival order; they are not part of the CBOR form.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

	public HcePluginProfile()
	{
		super();
	}

	public HcePluginProfile(final CborObject source)
	{
		super();
		fromCborObject(source);
	}

	public HcePluginProfile(final JsonAny source)
	{
		super();
		fromJsonInput(source);
	}

	/**
	 * Stores the given references as they are. Any of them may be null, which means the member is
	 * absent and is skipped on output.
	 */
	public HcePluginProfile(final String version, final HcePaywave paywave, final HcePaypass paypass, final HceVdepProfile vdep, final HceMdesProfile mdes, final HcePureProfile pure)
	{
		super();
		this.version = version;
		this.paywave = paywave;
		this.paypass = paypass;
		this.vdep = vdep;
		this.mdes = mdes;
		this.pure = pure;
	}

	public static HcePluginProfile from(final CborValue source)
	{
		return new HcePluginProfile(source.asObject());
	}

	/**
	 * A JSON null gives null, so a null profile inside a parent document leaves that parent member
	 * unset.
	 */
	public static HcePluginProfile from(final JsonAny source)
	{
		if (source.isNull())
		{
			return null;
		}
		return new HcePluginProfile(source);
	}

	/**
	 * Key 1 is the version string, and keys 20 to 24 hold nested profiles decoded by their own
	 * factories. For example, key 20 goes through HcePaywave.from, which reads the value with
	 * asObject. Keys 2 to 19 and any other unknown key throw CborException, so CBOR input cannot
	 * carry extra members the way JSON can.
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
				case 20:
					this.paywave = HcePaywave.from(value);
					break;
				case 21:
					this.paypass = HcePaypass.from(value);
					break;
				case 22:
					this.vdep = HceVdepProfile.from(value);
					break;
				case 23:
					this.mdes = HceMdesProfile.from(value);
					break;
				case 24:
					this.pure = HcePureProfile.from(value);
					break;
				default:
					throw new CborException("Unexpected member index: " + index);
			}
		}
	}

	/**
	 * A present member replaces the current one, and absent members are left untouched. For a
	 * nested profile, a JSON null becomes null through that type's from, which clears the profile.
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
				case "paywave":
					this.paywave = HcePaywave.from(fieldValue);
					break;
				case "paypass":
					this.paypass = HcePaypass.from(fieldValue);
					break;
				case "vdep":
					this.vdep = HceVdepProfile.from(fieldValue);
					break;
				case "mdes":
					this.mdes = HceMdesProfile.from(fieldValue);
					break;
				case "pure":
					this.pure = HcePureProfile.from(fieldValue);
					break;
				default:
					// Any other name, including a misspelt profile name, is kept raw rather than
					// rejected.
					setAdditionalProperty(fieldName, fieldValue.readAny());
					break;
			}
		}
	}

	/**
	 * Mirrors this class: each property's index is its CBOR key, and each $ref names the nested
	 * profile's schema file. Keep these indexes in step with fromCborObject and
	 * appendTo(CborOutput).
	 */
	public static String getJsonSchema()
	{
		return "{"
				+ "\"$id\":\"https://schemas.example/scheme/mcloud/common/hce/HcePluginProfile.json\","
				+ "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
				+ "\"title\":\"HcePluginProfile\","
				+ "\"description\":\"Application HCE plugin profile\","
				+ "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
				+ "\"type\":\"object\","
				+ "\"properties\":{"
					+ "\"version\":{"
					+ "\"type\":\"string\","
					+ "\"description\":\"HCE plugin version\","
					+ "\"index\":1,"
					+ "\"_javaField_\":\"version\""
				+ "},"
				+ "\"paywave\":{"
					+ "\"$ref\":\"./HcePaywave.json\","
					+ "\"description\":\"HCE in-house VISA (paywave) plugin profile\","
					+ "\"index\":20,"
					+ "\"_javaField_\":\"paywave\""
				+ "},"
				+ "\"paypass\":{"
					+ "\"$ref\":\"./HcePaypass.json\","
					+ "\"description\":\"HCE in-house MC (paypass) plugin profile\","
					+ "\"index\":21,"
					+ "\"_javaField_\":\"paypass\""
				+ "},"
				+ "\"vdep\":{"
					+ "\"$ref\":\"./HceVdepProfile.json\","
					+ "\"description\":\"HCE VDEP VISA plugin profile\","
					+ "\"index\":22,"
					+ "\"_javaField_\":\"vdep\""
				+ "},"
				+ "\"mdes\":{"
					+ "\"$ref\":\"./HceMdesProfile.json\","
					+ "\"description\":\"HCE MDES MC plugin profile\","
					+ "\"index\":23,"
					+ "\"_javaField_\":\"mdes\""
				+ "},"
				+ "\"pure\":{"
					+ "\"$ref\":\"./HcePureProfile.json\","
					+ "\"description\":\"HCE Pure plugin profile\","
					+ "\"index\":24,"
					+ "\"_javaField_\":\"pure\""
				+ "}"
			+ "}"
		+ "}";
	}

	@Override
	public CborOutput appendTo(final CborOutput out)
	{
		// Writes only non-null members, in key order 1, 20, 21, 22, 23, 24, between addMap and
		// addBreak. Each nested profile is passed to out.add. additionalProperties are left out,
		// so they do not survive a CBOR round trip.
		out.addMap();
		if (this.version != null)
		{
			out.add(1L).add(this.version);
		}
		if (this.paywave != null)
		{
			out.add(20L).add(this.paywave);
		}
		if (this.paypass != null)
		{
			out.add(21L).add(this.paypass);
		}
		if (this.vdep != null)
		{
			out.add(22L).add(this.vdep);
		}
		if (this.mdes != null)
		{
			out.add(23L).add(this.mdes);
		}
		if (this.pure != null)
		{
			out.add(24L).add(this.pure);
		}
		out.addBreak();
		return out;
	}

	@Override
	public JsonOutput appendTo(final JsonOutput out)
	{
		// Member order in JSON output is fixed by this method, not by input order: known members
		// come first, then extras in insertion order.
		out.addObjectOpen();
		final String version = this.version;
		if (version != null)
		{
			out.add("version", version);
		}
		final HcePaywave paywave = this.paywave;
		if (paywave != null)
		{
			out.add("paywave", paywave);
		}
		final HcePaypass paypass = this.paypass;
		if (paypass != null)
		{
			out.add("paypass", paypass);
		}
		final HceVdepProfile vdep = this.vdep;
		if (vdep != null)
		{
			out.add("vdep", vdep);
		}
		final HceMdesProfile mdes = this.mdes;
		if (mdes != null)
		{
			out.add("mdes", mdes);
		}
		final HcePureProfile pure = this.pure;
		if (pure != null)
		{
			out.add("pure", pure);
		}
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
		if (!(other instanceof HcePluginProfile))
		{
			return false;
		}
		final HcePluginProfile rhs = (HcePluginProfile) other;
		// Compares every member null-safely, including the extras map. The order here differs from
		// the declaration order but does not change the result.
		return ((this.paywave == rhs.paywave) || ((this.paywave != null) && this.paywave.equals(rhs.paywave)))
				&& ((this.paypass == rhs.paypass) || ((this.paypass != null) && this.paypass.equals(rhs.paypass)))
				&& ((this.mdes == rhs.mdes) || ((this.mdes != null) && this.mdes.equals(rhs.mdes)))
				&& ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties)))
				&& ((this.pure == rhs.pure) || ((this.pure != null) && this.pure.equals(rhs.pure)))
				&& ((this.version == rhs.version) || ((this.version != null) && this.version.equals(rhs.version)))
				&& ((this.vdep == rhs.vdep) || ((this.vdep != null) && this.vdep.equals(rhs.vdep)));
	}

	public Map<String, JsonAny> getAdditionalProperties()
	{
		// Returns the live map, so edits through it change this object's JSON output, equals and
		// hashCode.
		return this.additionalProperties;
	}

	public JsonAny getAdditionalProperty(final String name)
	{
		return this.additionalProperties.get(name);
	}

	/**
	 * @return HCE MDES MC plugin profile
	 */
	public HceMdesProfile getMdes()
	{
		return this.mdes;
	}

	/**
	 * @return HCE in-house MC (paypass) plugin profile
	 */
	public HcePaypass getPaypass()
	{
		return this.paypass;
	}

	/**
	 * @return HCE in-house VISA (paywave) plugin profile
	 */
	public HcePaywave getPaywave()
	{
		return this.paywave;
	}

	/**
	 * @return HCE Pure plugin profile
	 */
	public HcePureProfile getPure()
	{
		return this.pure;
	}

	/**
	 * @return HCE VDEP VISA plugin profile
	 */
	public HceVdepProfile getVdep()
	{
		return this.vdep;
	}

	/**
	 * @return HCE plugin version
	 */
	public String getVersion()
	{
		return this.version;
	}

	@Override
	public int hashCode()
	{
		// Combines the same seven members that equals compares, each step taking 31 times the
		// running value plus the member's hash, or 0 for null. With every member null and no
		// extras, the result is 31 to the power 7 = 27512614111, which wraps in int arithmetic to
		// 1742810335.
		int result = 1;
		result = ((result * 31) + ((this.paywave == null) ? 0 : this.paywave.hashCode()));
		result = ((result * 31) + ((this.paypass == null) ? 0 : this.paypass.hashCode()));
		result = ((result * 31) + ((this.mdes == null) ? 0 : this.mdes.hashCode()));
		result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
		result = ((result * 31) + ((this.pure == null) ? 0 : this.pure.hashCode()));
		result = ((result * 31) + ((this.version == null) ? 0 : this.version.hashCode()));
		result = ((result * 31) + ((this.vdep == null) ? 0 : this.vdep.hashCode()));
		return result;
	}

	@Override
	public void mergeFrom(final CborObject source)
	{
		// Overlays source on the current values without clearing, so members set earlier stay
		// unless source carries them.
		fromCborObject(source);
	}

	@Override
	public void mergeFrom(final JsonAny source)
	{
		fromJsonInput(source);
	}

	/**
	 * Chainable. A name already present has its value replaced but keeps its original position in
	 * output.
	 */
	public HcePluginProfile setAdditionalProperty(final String name, final JsonAny value)
	{
		this.additionalProperties.put(name, value);
		return this;
	}

	/**
	 * @param mdes HCE MDES MC plugin profile
	 */
	public HcePluginProfile setMdes(final HceMdesProfile mdes)
	{
		this.mdes = mdes;
		return this;
	}

	/**
	 * @param paypass HCE in-house MC (paypass) plugin profile
	 */
	public HcePluginProfile setPaypass(final HcePaypass paypass)
	{
		this.paypass = paypass;
		return this;
	}

	/**
	 * @param paywave HCE in-house VISA (paywave) plugin profile
	 */
	public HcePluginProfile setPaywave(final HcePaywave paywave)
	{
		this.paywave = paywave;
		return this;
	}

	/**
	 * @param pure HCE Pure plugin profile
	 */
	public HcePluginProfile setPure(final HcePureProfile pure)
	{
		this.pure = pure;
		return this;
	}

	/**
	 * @param vdep HCE VDEP VISA plugin profile
	 */
	public HcePluginProfile setVdep(final HceVdepProfile vdep)
	{
		this.vdep = vdep;
		return this;
	}

	/**
	 * @param version HCE plugin version
	 */
	public HcePluginProfile setVersion(final String version)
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
		// Builds a JSON-like text in which each present member is followed by a comma, and nested
		// profiles append through their own toString(buf). The final setCharAt swaps the last
		// comma for a space before the closing brace. With only version "2" set, the result is {
		// "version": "2" }; with nothing set, it is { }.
		buf.append("{ ");
		final String version = this.version;
		if (version != null)
		{
			buf.append("\"version\": ");
			JsonOutput.addJsonString(buf, version);
			buf.append(',');
		}
		final HcePaywave paywave = this.paywave;
		if (paywave != null)
		{
			buf.append("\"paywave\": ");
			paywave.toString(buf);
			buf.append(',');
		}
		final HcePaypass paypass = this.paypass;
		if (paypass != null)
		{
			buf.append("\"paypass\": ");
			paypass.toString(buf);
			buf.append(',');
		}
		final HceVdepProfile vdep = this.vdep;
		if (vdep != null)
		{
			buf.append("\"vdep\": ");
			vdep.toString(buf);
			buf.append(',');
		}
		final HceMdesProfile mdes = this.mdes;
		if (mdes != null)
		{
			buf.append("\"mdes\": ");
			mdes.toString(buf);
			buf.append(',');
		}
		final HcePureProfile pure = this.pure;
		if (pure != null)
		{
			buf.append("\"pure\": ");
			pure.toString(buf);
			buf.append(',');
		}
		if (!this.additionalProperties.isEmpty())
		{
			final JsonOutput out = new JsonOutput(buf);
			// Extras go under a _More wrapper, written through a JsonOutput on the same buffer.
			// The block ends with the comma that the final setCharAt replaces.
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
