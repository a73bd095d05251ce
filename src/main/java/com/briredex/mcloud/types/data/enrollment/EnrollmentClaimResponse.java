/*
 * Holds an enrollment claim response and converts it to and from CBOR, which uses integer keys 1
 * to 14, and JSON, which uses field names; it also renders a compact JSON-style string. The
 * constructors and mergeFrom both call the same two private readers. Each reader assigns only the
 * members found in its input, so reading onto an existing instance overlays it rather than
 * resetting it. Both writers skip null fields. JSON names that are not recognised are kept in
 * additionalProperties, while an unknown CBOR key throws. validate checks only that type is set.
 */
package com.briredex.mcloud.types.data.enrollment;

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
import com.briredex.mcloud.json.time.JsonDateTime;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.time.Temporenc;
import com.briredex.mcloud.types.basic.CardInfo;
import com.briredex.mcloud.types.basic.CardInfoRaw;
import com.briredex.mcloud.types.basic.PasswordHash;
import com.briredex.mcloud.types.basic.PostalAddress;
import com.briredex.mcloud.types.basic.PushId;
import com.briredex.mcloud.types.basic.RegistrationId;
import com.briredex.mcloud.types.common.SecurityInfo;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Enrollment claim response
 * 
 */
public class EnrollmentClaimResponse implements CborObjectMessage, JsonClassSchema, JsonIoMessage,
		HasValidate
{
	/**
	 * The brace number after each field is its CBOR map key, used by fromCborObject and
	 * appendTo(CborOutput) alike. This one is written as type.ordinal(), not as an object.
	 */
	private EnrollmentClaimType type; // {1}

	private SecurityInfo security; // {2}

	private PasswordHash password; // {3}

	/**
	 * Carried as Temporenc bytes with milliseconds in CBOR and as a date-time string in JSON.
	 */
	private Calendar accepted; // {4} / OPTIONAL

	private PushId pushId; // {5} / OPTIONAL

	private CardInfoRaw cardEntry; // {6} / OPTIONAL

	private Boolean resend; // {7} / OPTIONAL

	private CardInfo cardInfo; // {8} / OPTIONAL

	private String value; // {9} / OPTIONAL

	/**
	 * Raw bytes in CBOR and base64 text in JSON, where it is decoded by JsonSource.decode64 and
	 * written by addBase64.
	 */
	private byte[] ref; // {10} / OPTIONAL

	private RegistrationId regId; // {11} / OPTIONAL

	private PostalAddress address; // {12} / OPTIONAL

	private byte[] data; // {13} / OPTIONAL

	private String subType; // {14} / OPTIONAL

	/**
	 * Filled only by the JSON reader and setAdditionalProperty. It is never written to CBOR.
	 * LinkedHashMap keeps insertion order, so JSON output lists the extras in the order they were
	 * read.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();


	public EnrollmentClaimResponse()
	{
	}


	/**
	 * Throws CborException on the first key outside 1 to 14.
	 */
	public EnrollmentClaimResponse(CborObject cborObject)
	{
		fromCborObject(cborObject);
	}


	public EnrollmentClaimResponse(JsonAny jsonInput)
	{
		fromJsonInput(jsonInput);
	}


	/**
	 * Sets the only field that validate requires.
	 */
	public EnrollmentClaimResponse(EnrollmentClaimType type)
	{
		this.type = type;
	}


	/**
	 * Arrays and mutable objects are stored as given, not copied, so later changes by the caller
	 * show through.
	 */
	public EnrollmentClaimResponse(EnrollmentClaimType type, SecurityInfo security,
			PasswordHash password, Calendar accepted, PushId pushId, CardInfoRaw cardEntry, Boolean resend,
			CardInfo cardInfo, String value, byte[] ref, RegistrationId regId, PostalAddress address, byte[] data,
			String subType)
	{
		this.type = type;
		this.security = security;
		this.password = password;
		this.accepted = accepted;
		this.pushId = pushId;
		this.cardEntry = cardEntry;
		this.resend = resend;
		this.cardInfo = cardInfo;
		this.value = value;
		this.ref = ref;
		this.regId = regId;
		this.address = address;
		this.data = data;
		this.subType = subType;
	}


	public static EnrollmentClaimResponse from(CborValue input)
	{
		return new EnrollmentClaimResponse(input.asObject());
	}


	/** Returns null for a JSON null input. */
	public static EnrollmentClaimResponse from(JsonAny jsonInput)
	{
		return jsonInput.isNull() ? null : new EnrollmentClaimResponse(jsonInput);
	}


	/**
	 * Walks every pair in the source and assigns the field matching its integer key; fields whose
	 * keys are absent keep their current values, which is what mergeFrom relies on. A repeated key
	 * lets the later pair win. On an unknown key the exception leaves the pairs already read
	 * applied, so the object may be partly updated.
	 */
	private void fromCborObject(CborObject source)
	{
		for(CborPair pair : source)
		{
			int key = pair.getKey().asInt();
			CborValue val = pair.getValue();

			switch(key)
			{
			case 1:
				type = EnrollmentClaimType.from(val);
				break;
			case 2:
				security = SecurityInfo.from(val);
				break;
			case 3:
				password = PasswordHash.from(val);
				break;
			case 4:
				// Mirrors Temporenc.toBytesWithMs in appendTo, so a round trip keeps milliseconds.
				accepted = Temporenc.toCalendarWithMs(val.asBytes());
				break;
			case 5:
				pushId = PushId.from(val);
				break;
			case 6:
				cardEntry = CardInfoRaw.from(val);
				break;
			case 7:
				resend = val.asBoolean();
				break;
			case 8:
				cardInfo = CardInfo.from(val);
				break;
			case 9:
				value = val.asString();
				break;
			case 10:
				ref = val.asBytes();
				break;
			case 11:
				regId = RegistrationId.from(val);
				break;
			case 12:
				address = PostalAddress.from(val);
				break;
			case 13:
				data = val.asBytes();
				break;
			case 14:
				subType = val.asString();
				break;
			default:
				throw new CborException("Unexpected member index: " + key);
			}
		}
	}


	/**
	 * Works like fromCborObject but is keyed by JSON name. An unrecognised name is stored through
	 * setAdditionalProperty instead of being rejected, so for example an input key "extra" ends up
	 * in additionalProperties and appears again in JSON output.
	 */
	private void fromJsonInput(JsonAny jsonInput)
	{
		String name;
		JsonAny val;
		Iterator<JsonEntry> iter = jsonInput.readObject();

		while(iter.hasNext())
		{
			JsonEntry entry = iter.next();

			name = entry.getKey();
			val = entry.getValue();

			switch(name)
			{
			case "type":
				type = EnrollmentClaimType.from(val);
				break;
			case "security":
				security = SecurityInfo.from(val);
				break;
			case "password":
				password = PasswordHash.from(val);
				break;
			case "accepted":
				// Parses the date-time text that appendTo(JsonOutput) produces with
				// JsonDateTime.format.
				accepted = JsonDateTime.toCalendar(val.readString());
				break;
			case "pushId":
				pushId = PushId.from(val);
				break;
			case "cardEntry":
				cardEntry = CardInfoRaw.from(val);
				break;
			case "resend":
				resend = val.readBoolean();
				break;
			case "cardInfo":
				cardInfo = CardInfo.from(val);
				break;
			case "value":
				value = val.readString();
				break;
			case "ref":
				// The bytes travel as base64 text in JSON, matching addBase64 in the JSON writer.
				ref = JsonSource.decode64(val.readString());
				break;
			case "regId":
				regId = RegistrationId.from(val);
				break;
			case "address":
				address = PostalAddress.from(val);
				break;
			case "data":
				data = JsonSource.decode64(val.readString());
				break;
			case "subType":
				subType = val.readString();
				break;
			default:
				// A second occurrence of the same unknown name replaces the first value.
				setAdditionalProperty(name, val.readAny());
				break;
			}
		}
	}


	/**
	 * Each property's "index" in this schema equals the CBOR key used in the readers and writers,
	 * and only "type" is listed as required, in line with validate.
	 */
	public static String getJsonSchema()
	{
		return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/enrollment/EnrollmentClaimResponse.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"EnrollmentClaimResponse\",\"description\":\"Enrollment claim response\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"type\":{\"$ref\":\"EnrollmentClaimType.json\",\"description\":\"Enrollment claim type\",\"index\":1,\"_javaField_\":\"type\"},\"security\":{\"$ref\":\"../../common/SecurityInfo.json\",\"description\":\"Keys & counters\",\"index\":2,\"_javaField_\":\"security\"},\"password\":{\"$ref\":\"../../basic/PasswordHash.json\",\"description\":\"Password response for OTP / PASSWORD claims\",\"index\":3,\"_javaField_\":\"password\"},\"accepted\":{\"type\":\"string\",\"format\":\"date-time\",\"description\":\"Date and time of terms and conditions acceptance (TAC claim)\",\"index\":4,\"_javaField_\":\"accepted\"},\"pushId\":{\"$ref\":\"../../basic/PushId.json\",\"description\":\"Cloud notifications push id (PUSH_ID claim)\",\"index\":5,\"_javaField_\":\"pushId\"},\"cardEntry\":{\"$ref\":\"../../basic/CardInfoRaw.json\",\"description\":\"Funding card information as entered by app (used by PAN and CVC2 claims)\",\"index\":6,\"_javaField_\":\"cardEntry\"},\"resend\":{\"type\":\"boolean\",\"description\":\"Resend request (used for OTP claim)\",\"index\":7,\"_javaField_\":\"resend\"},\"cardInfo\":{\"$ref\":\"../../basic/CardInfo.json\",\"description\":\"Same as cardEntry, but used by server when no cardholder input performed\",\"index\":8,\"_javaField_\":\"cardInfo\"},\"value\":{\"type\":\"string\",\"description\":\"Claim simple string value (used by PAN_TAIL)\",\"index\":9,\"_javaField_\":\"value\"},\"ref\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Claim reference, if present must be copied from claim request\",\"index\":10,\"_javaField_\":\"ref\"},\"regId\":{\"$ref\":\"../../basic/RegistrationId.json\",\"description\":\"Must be present for REG_ID, REG_ADR claims\",\"index\":11,\"_javaField_\":\"regId\"},\"address\":{\"$ref\":\"../../basic/PostalAddress.json\",\"description\":\"Used by REG_ADR\",\"index\":12,\"_javaField_\":\"address\"},\"data\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Binary data, used by HCE_DFP and HCE_ENV\",\"index\":13,\"_javaField_\":\"data\"},\"subType\":{\"type\":\"string\",\"description\":\"Enrollment claim sub-type\",\"index\":14,\"_javaField_\":\"subType\"}},\"required\":[\"type\"]}";
	}


	/** Appends self to CBOR output */
	@Override
	public CborOutput appendTo(CborOutput output)
	{
		// addMap here and addBreak at the end bracket every present field, so the two calls must
		// stay paired.
		output.addMap();

		if(type != null)
			output.add(1L).add(type.ordinal());

		if(security != null)
			output.add(2L).add(security);

		if(password != null)
			output.add(3L).add(password);

		if(accepted != null)
			output.add(4L).add(Temporenc.toBytesWithMs(accepted));

		if(pushId != null)
			output.add(5L).add(pushId);

		if(cardEntry != null)
			output.add(6L).add(cardEntry);

		if(resend != null)
			output.add(7L).add(resend.booleanValue());

		if(cardInfo != null)
			output.add(8L).add(cardInfo);

		if(value != null)
			output.add(9L).add(value);

		if(ref != null)
			output.add(10L).add(ref);

		if(regId != null)
			output.add(11L).add(regId);

		if(address != null)
			output.add(12L).add(address);

		if(data != null)
			output.add(13L).add(data);

		if(subType != null)
			output.add(14L).add(subType);

		// Closes the map opened by addMap. Additional properties are not emitted here, so they are
		// lost in a CBOR round trip.
		output.addBreak();
		return output;
	}


	/** Appends self to JSON output */
	@Override
	public JsonOutput appendTo(JsonOutput output)
	{
		// Known fields are written first, in key order, and then any additional properties under
		// their own names at the top level of the same object.
		output.addObjectOpen();

		if(type != null)
			output.add("type", type);

		if(security != null)
			output.add("security", security);

		if(password != null)
			output.add("password", password);

		if(accepted != null)
			output.add("accepted", JsonDateTime.format(accepted));

		if(pushId != null)
			output.add("pushId", pushId);

		if(cardEntry != null)
			output.add("cardEntry", cardEntry);

		if(resend != null)
			output.add("resend", resend.booleanValue());

		if(cardInfo != null)
			output.add("cardInfo", cardInfo);

		if(value != null)
			output.add("value", value);

		if(ref != null)
			output.addBase64("ref", ref, true);

		if(regId != null)
			output.add("regId", regId);

		if(address != null)
			output.add("address", address);

		if(data != null)
			output.addBase64("data", data, true);

		if(subType != null)
			output.add("subType", subType);

		// A name set through setAdditionalProperty that matches a known field is still written,
		// after the known field with that name.
		if(!additionalProperties.isEmpty())
			for(String name : additionalProperties.keySet())
			{
				output.add(name, additionalProperties.get(name));
			}

		output.addObjectClose();
		return output;
	}


	/**
	 * Compares every field null-safely. The byte arrays are compared by content through
	 * Arrays.equals, and additionalProperties is compared as a map. For accepted, Calendar.equals
	 * also compares calendar settings such as time zone, not just the instant.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(o == this)
			return true;

		if(!(o instanceof EnrollmentClaimResponse))
			return false;

		EnrollmentClaimResponse that = (EnrollmentClaimResponse)o;
		return ((this.cardInfo == that.cardInfo || (this.cardInfo != null && this.cardInfo
				.equals(that.cardInfo)))
				&& (this.address == that.address || (this.address != null && this.address.equals(that.address)))
				&& (Arrays.equals(this.data, that.data))
				&& (this.accepted == that.accepted || (this.accepted != null && this.accepted.equals(that.accepted)))
				&& (this.type == that.type || (this.type != null && this.type.equals(that.type)))
				&& (this.pushId == that.pushId || (this.pushId != null && this.pushId.equals(that.pushId)))
				&& (this.security == that.security || (this.security != null && this.security.equals(that.security)))
				&& (this.password == that.password || (this.password != null && this.password.equals(that.password)))
				&& (Arrays.equals(this.ref, that.ref))
				&& (this.cardEntry == that.cardEntry || (this.cardEntry != null && this.cardEntry
						.equals(that.cardEntry)))
				&& (this.resend == that.resend || (this.resend != null && this.resend.equals(that.resend)))
				&& (this.regId == that.regId || (this.regId != null && this.regId.equals(that.regId)))
				&& (this.subType == that.subType || (this.subType != null && this.subType.equals(that.subType)))
				&& (this.additionalProperties == that.additionalProperties || (this.additionalProperties != null && this.additionalProperties
						.equals(that.additionalProperties))) && (this.value == that.value || (this.value != null && this.value
						.equals(that.value))));
	}


	public Calendar getAccepted()
	{
		return accepted;
	}


	/**
	 * Returns the live map, so changes made through it affect equality and JSON output.
	 */
	public Map<String, JsonAny> getAdditionalProperties()
	{
		return (this.additionalProperties);
	}


	public JsonAny getAdditionalProperty(String name)
	{
		return (this.additionalProperties.get(name));
	}


	public PostalAddress getAddress()
	{
		return address;
	}


	public CardInfoRaw getCardEntry()
	{
		return cardEntry;
	}


	public CardInfo getCardInfo()
	{
		return cardInfo;
	}


	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getData()
	{
		return data;
	}


	public PasswordHash getPassword()
	{
		return password;
	}


	public PushId getPushId()
	{
		return pushId;
	}


	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getRef()
	{
		return ref;
	}


	public RegistrationId getRegId()
	{
		return regId;
	}


	public Boolean getResend()
	{
		return resend;
	}


	public SecurityInfo getSecurity()
	{
		return security;
	}


	public String getSubType()
	{
		return subType;
	}


	public EnrollmentClaimType getType()
	{
		return type;
	}


	public String getValue()
	{
		return value;
	}


	/**
	 * Covers the same fields as equals and hashes the arrays by content, so equal instances give
	 * equal codes. With every field null and no extras, each of the 15 steps multiplies by 31 and
	 * adds 0, so the result is 31 to the fifteenth power wrapped to int.
	 */
	@Override
	public int hashCode()
	{
		int result = 1;

		result = 31 * result + (this.cardInfo == null ? 0 : this.cardInfo.hashCode());
		result = 31 * result + (this.address == null ? 0 : this.address.hashCode());
		result = 31 * result + Arrays.hashCode(this.data);
		result = 31 * result + (this.accepted == null ? 0 : this.accepted.hashCode());
		result = 31 * result + (this.type == null ? 0 : this.type.hashCode());
		result = 31 * result + (this.pushId == null ? 0 : this.pushId.hashCode());
		result = 31 * result + (this.security == null ? 0 : this.security.hashCode());
		result = 31 * result + (this.password == null ? 0 : this.password.hashCode());
		result = 31 * result + Arrays.hashCode(this.ref);
		result = 31 * result + (this.cardEntry == null ? 0 : this.cardEntry.hashCode());
		result = 31 * result + (this.resend == null ? 0 : this.resend.hashCode());
		result = 31 * result + (this.regId == null ? 0 : this.regId.hashCode());
		result = 31 * result + (this.subType == null ? 0 : this.subType.hashCode());
		result = 31 * result + (this.additionalProperties == null ? 0 : this.additionalProperties
				.hashCode());
		result = 31 * result + (this.value == null ? 0 : this.value.hashCode());

		return result;
	}


	/** Merges data from CBOR onto self. */
	@Override
	public void mergeFrom(CborObject cborObject)
	{
		// Overlays onto this instance: keys present in the input replace fields, and absent ones
		// are kept.
		fromCborObject(cborObject);
	}


	/** Merges data from JSON onto self. */
	@Override
	public void mergeFrom(JsonAny jsonInput)
	{
		// Present names replace fields. Additional properties accumulate across merges and replace
		// entries only on matching names.
		fromJsonInput(jsonInput);
	}


	public EnrollmentClaimResponse setAccepted(Calendar accepted)
	{
		this.accepted = accepted;
		return this;
	}


	/**
	 * Putting an existing name replaces its value but keeps its original position in the
	 * LinkedHashMap.
	 */
	public EnrollmentClaimResponse setAdditionalProperty(String name, JsonAny val)
	{
		this.additionalProperties.put(name, val);
		return this;
	}


	public EnrollmentClaimResponse setAddress(PostalAddress address)
	{
		this.address = address;
		return this;
	}


	public EnrollmentClaimResponse setCardEntry(CardInfoRaw cardEntry)
	{
		this.cardEntry = cardEntry;
		return this;
	}


	public EnrollmentClaimResponse setCardInfo(CardInfo cardInfo)
	{
		this.cardInfo = cardInfo;
		return this;
	}


	/**
	 * Stores the array by reference.
	 */
	public EnrollmentClaimResponse setData(byte[] data)
	{
		this.data = data;
		return this;
	}


	public EnrollmentClaimResponse setPassword(PasswordHash password)
	{
		this.password = password;
		return this;
	}


	public EnrollmentClaimResponse setPushId(PushId pushId)
	{
		this.pushId = pushId;
		return this;
	}


	public EnrollmentClaimResponse setRef(byte[] ref)
	{
		this.ref = ref;
		return this;
	}


	public EnrollmentClaimResponse setRegId(RegistrationId regId)
	{
		this.regId = regId;
		return this;
	}


	public EnrollmentClaimResponse setResend(Boolean resend)
	{
		this.resend = resend;
		return this;
	}


	public EnrollmentClaimResponse setSecurity(SecurityInfo security)
	{
		this.security = security;
		return this;
	}


	public EnrollmentClaimResponse setSubType(String subType)
	{
		this.subType = subType;
		return this;
	}


	public EnrollmentClaimResponse setType(EnrollmentClaimType type)
	{
		this.type = type;
		return this;
	}


	public EnrollmentClaimResponse setValue(String value)
	{
		this.value = value;
		return this;
	}


	@Override
	public String toString()
	{
		// Starts a fresh builder on each call, so the text always reflects the current field
		// values.
		return toString(new StringBuilder()).toString();
	}


	/** Minimal JSON serializer. Does not verify any limits. */
	@Override
	public StringBuilder toString(StringBuilder sb)
	{
		// Each present field is written with a trailing comma, and the last character is later
		// overwritten. With only type set, the builder holds "{ " then the type entry and a comma,
		// and this becomes the type entry followed by " }". With nothing set, the space after "{"
		// is overwritten by a space, giving "{ }".
		sb.append("{ ");

		if(type != null)
		{
			sb.append("\"type\": ");
			type.toString(sb).append(',');
		}

		if(security != null)
		{
			sb.append("\"security\": ");
			security.toString(sb).append(',');
		}

		if(password != null)
		{
			sb.append("\"password\": ");
			password.toString(sb).append(',');
		}

		if(accepted != null)
		{
			sb.append("\"accepted\": ");
			// The formatted date-time is wrapped in quotes here because it is appended as plain
			// text.
			sb.append("\"" + JsonDateTime.format(accepted) + "\"");
			sb.append(',');
		}

		if(pushId != null)
		{
			sb.append("\"pushId\": ");
			pushId.toString(sb).append(',');
		}

		if(cardEntry != null)
		{
			sb.append("\"cardEntry\": ");
			cardEntry.toString(sb).append(',');
		}

		if(resend != null)
		{
			sb.append("\"resend\": ");
			sb.append(resend.toString());
			sb.append(',');
		}

		if(cardInfo != null)
		{
			sb.append("\"cardInfo\": ");
			cardInfo.toString(sb).append(',');
		}

		if(value != null)
		{
			sb.append("\"value\": ");
			// Passes the text through addJsonString, so characters that need escaping are escaped
			// inside the output string.
			JsonOutput.addJsonString(sb, value);
			sb.append(',');
		}

		if(ref != null)
		{
			sb.append("\"ref\": \"");
			// The base64url text is written between the quotes opened just above and closed with a
			// trailing comma, like the other fields.
			JsonOutput.base64url(sb, ref).append("\",");
		}

		if(regId != null)
		{
			sb.append("\"regId\": ");
			regId.toString(sb).append(',');
		}

		if(address != null)
		{
			sb.append("\"address\": ");
			address.toString(sb).append(',');
		}

		if(data != null)
		{
			sb.append("\"data\": \"");
			JsonOutput.base64url(sb, data).append("\",");
		}

		if(subType != null)
		{
			sb.append("\"subType\": ");
			JsonOutput.addJsonString(sb, subType);
			sb.append(',');
		}

		if(!additionalProperties.isEmpty())
		{
			// Wraps the same builder, so entries added through tempOutput land directly inside the
			// "_More" object appended next.
			JsonOutput tempOutput = new JsonOutput(sb);
			sb.append("\"_More\": { ");
			for(String name : additionalProperties.keySet())
			{
				tempOutput.add(name, additionalProperties.get(name));
			}
			sb.append(" },");
		}

		// Replaces the final comma, or the space after "{" when no field was written, so no
		// trailing comma appears before "}".
		sb.setCharAt(sb.length() - 1, ' ');
		sb.append('}');
		return sb;
	}


	@Override
	public void validate() throws ValidationException
	{
		// Only type is checked; every other field may be null.
		if(type == null)
			throw new PropertyMissingException("type");
	}

}
