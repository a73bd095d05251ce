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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

//////////////////////////////////////////////////////////
//
//	Language code and template
//
//Do not change/remove indexes or fields! Keep backward compatibility!
//
//////////////////////////////////////////////////////////
public class LangTemplate
	implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
	//internal fields
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

	//data fields
	// 1: Language code, currently ISO-639 shortest code, e.g: en, RFU: BCP 47
	private String language;
	// 2: Template to be used for this language code
	private String template;
	// 3: Could be used instead of template to get template from URL
	private String url;

	//constructors
	public LangTemplate(){}

	public LangTemplate(CborObject cbr)
			{fromCborObject(cbr);}

	public LangTemplate(JsonAny json)
			{fromJsonInput(json);}

	public LangTemplate(	String language,
							String template,
							String url)
	{
		this.language = language;
		this.template = template;
		this.url = url;
	}

	//factory CBOR
	public static LangTemplate from(CborValue cbv)
							{return new LangTemplate(cbv.asObject());}

	//factory JSON
	public static LangTemplate from(JsonAny json)
	{
		// A JSON null gives null rather than an empty object. The CBOR factory has no such check.
		if (json.isNull()) return null;
		return new LangTemplate(json);
	}

	//factory CBOR helper
	private void fromCborObject(CborObject co)
	{
		Iterator<CborPair> iterator = co.iterator();
		while (iterator.hasNext())
		{
			CborPair cp = iterator.next();
			int index = (int)cp.getKey().asInt();
			CborValue value = cp.getValue();
			switch (index)
			{
				case 1: // 1: Language code, currently ISO-639 shortest code, e.g: en, RFU: BCP 47
					this.language = value.asString();
					break;

				case 2: // 2: Template to be used for this language code
					this.template = value.asString();
					break;

				case 3: // 3: Could be used instead of template to get template from URL
					this.url = value.asString();
					break;

				default:
					// CBOR input accepts only indexes 1 to 3 and throws on any other. JSON input
					// keeps unknown keys as additional properties instead. A throw here leaves
					// fields from earlier pairs already set, which matters when mergeFrom is used.
					throw new CborException("Unexpected member index: " + index);
			}
		}
	}

	//factory JSON helper
	private void fromJsonInput(JsonAny json)
	{
		JsonEntry entry;
		// Keys are applied in input order, so a repeated key leaves the last value. Keys absent
		// from the input leave the field unchanged, which is how mergeFrom overlays.
		for (Iterator<JsonEntry> iterator = json.readObject(); iterator.hasNext();) {
			entry = iterator.next();
			String key = entry.getKey();
			JsonAny value = entry.getValue();
			switch (key)
			{
				case "language": // 1: Language code, currently ISO-639 shortest code, e.g: en, RFU: BCP 47
					this.language = value.readString();
					break;

				case "template": // 2: Template to be used for this language code
					this.template = value.readString();
					break;

				case "url": // 3: Could be used instead of template to get template from URL
					this.url = value.readString();
					break;

				default:
					setAdditionalProperty(key, value.readAny());
					break;
			}
		}
	}

	//JSON schema
	public static String getJsonSchema(){return JSON_SCHEMA;}

	//CBOR output
	@Override
	public CborOutput appendTo(CborOutput cbo)
	{
		// Only the three indexed fields are written. Additional properties collected from JSON are
		// never written to CBOR, so a JSON to CBOR round trip drops them. Null fields are omitted,
		// and a reader then leaves them null. addMap and addBreak must stay paired.
		cbo.addMap();
			if (this.language != null)
				cbo.add(1L).add(this.language); // 1: Language code, currently ISO-639 shortest code, e.g: en, RFU: BCP 47
			if (this.template != null)
				cbo.add(2L).add(this.template); // 2: Template to be used for this language code
			if (this.url != null)
				cbo.add(3L).add(this.url); // 3: Could be used instead of template to get template from URL
		cbo.addBreak();
		return cbo;
	}

	//JSON output
	@Override
	public JsonOutput appendTo(JsonOutput json)
	{
		json.addObjectOpen();
			String sValue;
			if ((sValue = this.language) != null)
				json.add("language", sValue); // 1: Language code, currently ISO-639 shortest code, e.g: en, RFU: BCP 47
			if ((sValue = this.template) != null)
				json.add("template", sValue); // 2: Template to be used for this language code
			if ((sValue = this.url) != null)
				json.add("url", sValue); // 3: Could be used instead of template to get template from URL
		// Additional properties follow the known fields at the same level. They appear in
		// first-insertion order of the LinkedHashMap.
		if (!additionalProperties.isEmpty())
		{
			for (String key : additionalProperties.keySet())
				json.add(key, additionalProperties.get(key));
		}
		json.addObjectClose();
		return json;
	}

	//object
	@Override
	public boolean equals(Object other)
	{
		if (other == this)
			return true;

		if (!(other instanceof LangTemplate))
			return false;

		LangTemplate that = (LangTemplate) other;
		// Additional properties take part in the comparison, so two templates that differ only in
		// an unknown JSON key are not equal.
		return	
				((this.template == that.template) || (this.template != null && this.template.equals(that.template)))
			&&	((this.language == that.language) || (this.language != null && this.language.equals(that.language)))
			&&	((this.additionalProperties == that.additionalProperties) || (this.additionalProperties != null && this.additionalProperties.equals(that.additionalProperties)))
			&&	((this.url == that.url) || (this.url != null && this.url.equals(that.url)))
		;
	}

	//getters
	public Map<String,JsonAny> getAdditionalProperties() {return additionalProperties;}

	public JsonAny getAdditionalProperty(String name) {return additionalProperties.get(name);}

	public String getLanguage() {return language;}

	public String getTemplate() {return template;}

	public String getUrl() {return url;}

	//object
	@Override
	public int hashCode()
	{
		// Uses the same four fields as equals, so equal objects hash equally. A new field must be
		// added to both.
		int result = 31 + ((this.template == null)? 0: this.template.hashCode());
		result = result * 31 + ((this.language == null)? 0: this.language.hashCode());
		result = result * 31 + ((this.additionalProperties == null)? 0: this.additionalProperties.hashCode());
		result = result * 31 + ((this.url == null)? 0: this.url.hashCode());
		return result;
	}

	//factory CBOR helper
	@Override
	public void mergeFrom(CborObject object)
					{fromCborObject(object);}

	//factory JSON helper
	@Override
	public void mergeFrom(JsonAny json)
					{fromJsonInput(json);}

	//setters
	public LangTemplate setAdditionalProperty(String name, JsonAny value) {
		// A repeated name replaces the value but keeps its original position in output order.
		this.additionalProperties.put(name, value);
		return this;
	}

	//setters
	public LangTemplate setLanguage(String value) {
		this.language = value;
		return this;
	}

	//setters
	public LangTemplate setTemplate(String value) {
		this.template = value;
		return this;
	}

	//setters
	public LangTemplate setUrl(String value) {
		this.url = value;
		return this;
	}

	//validate
	@Override
	public void validate() throws ValidationException
	{
		
	}

	//object
	@Override
	public String toString()
	{
		return toString(new StringBuilder()).toString();
	}

	//object
	@Override
	public StringBuilder toString(StringBuilder json)
	{
		json.append("{ ");
			if (this.language != null)
			{
				json.append("\"language\": ");
				JsonOutput.addJsonString(json, this.language);
				json.append(',');
			}
			if (this.template != null)
			{
				json.append("\"template\": ");
				JsonOutput.addJsonString(json, this.template);
				json.append(',');
			}
			if (this.url != null)
			{
				json.append("\"url\": ");
				JsonOutput.addJsonString(json, this.url);
				json.append(',');
			}
		if (!additionalProperties.isEmpty())
		{
			JsonOutput out = new JsonOutput(json);
			// Unlike appendTo, toString nests additional properties under a "_More" object. The
			// JsonOutput writes into the same builder.
			json.append("\"_More\": { ");
			for (String key : additionalProperties.keySet())
				out.add(key, additionalProperties.get(key));
			json.append(" },");
		}
		// Every field above ends with a comma, and this overwrites the last character. With only
		// language "en" set, the result is { "language": "en" }. With nothing set, the last
		// character is the space after the brace, so the result is { }.
		json.setCharAt(json.length()-1, ' '); // replace last ','
		json.append('}');
		return json;
	}

	//JSON schema
	static final String JSON_SCHEMA =
		"{\"$id\":\"https://schemas.example/scheme/mcloud/common/LangTemplate.json\","
		+ "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
		+ "\"title\":\"LangTemplate\","
		+ "\"description\":\"Language code and template\","
		+ "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
		+ "\"type\":\"object\",\"properties\":{"
			+ "\"language\":{"
				+ "\"type\":\"string\","
				+ "\"description\":\"Language code, currently ISO-639 shortest code, e.g: en, RFU: BCP 47\","
				+ "\"index\":1,"
				+ "\"_javaField_\":\"language\""
			+ "},"
			+ "\"template\":{"
				+ "\"type\":\"string\","
				+ "\"description\":\"Template to be used for this language code\","
				+ "\"index\":2,"
				+ "\"_javaField_\":\"template\""
			+ "},"
			+ "\"url\":{"
				+ "\"type\":\"string\","
				+ "\"description\":\"Could be used instead of template to get template from URL\","
				+ "\"index\":3,"
				+ "\"_javaField_\":\"url\""
			+ "}"
		+ "}}";

} // class LangTemplate
	//////////////////////////////////////////////////////////
