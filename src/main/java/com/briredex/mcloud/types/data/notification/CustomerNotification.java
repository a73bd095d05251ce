/*
 * Holds a customer notification request and converts it between JSON and Java objects. A JsonAny
 * object is read key by key into typed fields, and unknown keys are kept in additionalProperties.
 * appendTo writes the same fields back, dropping nulls and empty lists. The three list fields
 * start empty and parsing appends to them, so mergeFrom adds list entries to what is already held
 * while scalar fields are overwritten. toString builds a JSON-like log form in which text and otp
 * are masked, and equals and hashCode cover every field including the extra properties.
 */
package com.briredex.mcloud.types.data.notification;

import com.briredex.mcloud.jlog.JsonLog;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.LocatorId;
import com.briredex.mcloud.types.basic.NotificationType;
import com.briredex.mcloud.types.basic.Registration;
import com.briredex.mcloud.types.common.ClientToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Customer notification request
 *
 *     Do not change/remove indexes or fields! Keep backward compatibility!
 */
public class CustomerNotification implements JsonClassSchema, JsonIoMessage, HasValidate {

	public CustomerNotification() {
	}

	/**
	 * Parses input into a new instance; since fields start at their defaults, a key absent from
	 * the input leaves its list empty and its scalar null.
	 */
	public CustomerNotification(final JsonAny input) {
		fromJsonInput(input);
	}

	/**
	 * Stores the given list references as they are, replacing the default empty lists. A list
	 * passed as null is tolerated by appendTo and toString, but it must be set again before
	 * parsing input that carries that key, because parsing calls add on it.
	 */
	public CustomerNotification(NotificationType type, List<LocatorId> locators, String text, String otp,
								List<Registration> registrations, ClientToken token, List<String> languages,
								String templateId, Long delay) {
		this.type =type;
		this.locators = locators;
		this.text = text;
		this.otp = otp;
		this.registrations = registrations;
		this.token = token;
		this.languages = languages;
		this.templateId = templateId;
		this.delay = delay;
	}

	/**
	 * Maps a JSON null to a null reference instead of an empty request; any other value goes
	 * through the parsing constructor.
	 */
	public static CustomerNotification from(final JsonAny value) {
		if(value.isNull()) return null;
		return new CustomerNotification(value);
	}

	/**
	 * No field is required, matching the schema, which has no required list, so any state passes.
	 */
	@Override
	public void validate() throws ValidationException {
	}

	/**
	 * Locators to find client
	 */
	private List<LocatorId> locators = new ArrayList<>();
	/**
	 * Registrations list from client record
	 */
	private List<Registration> registrations = new ArrayList<>();
	/**
	 * List of languages to generate notification, in order of preference
	 */
	private List<String> languages = new ArrayList<>();

	/**
	 * Keeps every input key that fromJsonInput does not match, in arrival order because of
	 * LinkedHashMap, so appendTo can write them back after the known fields.
	 */
	private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();

	private NotificationType type;

	/**
	 * Free form notification text
	 */
	private String text;

	/**
	 * One time password
	 */
	private String otp;

	/**
	 * Client token for push notifications
	 */
	private ClientToken token;

	/**
	 * Identifier of template to be used with this message
	 */
	private String templateId;

	/**
	 * Delay in milliseconds before sending this message
	 */
	private Long delay;

	/**
	 * Returns the live map, so changes made through it show up in output, equals and hashCode.
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty(final String key) {
		return additionalProperties.get(key);
	}

	/**
	 * @return Delay in milliseconds before sending this message
	 */
	public Long getDelay() {
		return delay;
	}

	/**
	 * Returns the held list itself rather than a copy, so adding to it changes this request.
	 */
	public List<String> getLanguages() {
		return languages;
	}

	/**
	 * @return Locators to find client
	 */
	public List<LocatorId> getLocators() {
		return locators;
	}

	/**
	 * @return One time password
	 */
	public String getOtp() {
		return otp;
	}

	/**
	 * @return Registrations list from client record
	 */
	public List<Registration> getRegistrations() {
		return registrations;
	}

	/**
	 * @return Identifier of template to be used with this message
	 */
	public String getTemplateId() {
		return templateId;
	}

	/**
	 * @return Free form notification text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return Client token for push notifications
	 */
	public ClientToken getToken() {
		return token;
	}

	public NotificationType getType() {
		return type;
	}

	/**
	 * Reads each entry of the object once. For a repeated key the last scalar value wins, while
	 * list keys add to whatever earlier entries or earlier merges put in the list. For example,
	 * merging {"languages":["en"]} into a request that already holds ["de"] yields ["de","en"].
	 */
	private void fromJsonInput(final JsonAny input) {
		for (Iterator<JsonEntry> jsonIterator = input.readObject(); jsonIterator.hasNext(); ) {
			JsonEntry entry = jsonIterator.next();
			String key = entry.getKey();
			JsonAny value = entry.getValue();
			switch(key) {
				case "delay" : delay = value.readLong(); break;
				case "languages" :
					// Each array element must be readable as a string; elements are appended in
					// array order, which keeps the order of preference.
					for (Iterator<JsonAny> iterator = value.readArray(); iterator.hasNext(); ) {
						languages.add(iterator.next().readString());
					}
					break;
				case "locators" :
					for (Iterator<JsonAny> iterator = value.readArray(); iterator.hasNext(); ) {
						locators.add(LocatorId.from(iterator.next()));
					}
					break;
				case "otp" : otp = value.readString(); break;
				case "registrations" :
					for (Iterator<JsonAny> iterator = value.readArray(); iterator.hasNext(); ) {
						registrations.add(Registration.from(iterator.next()));
					}
					break;
				case "templateId" : templateId = value.readString(); break;
				case "text" : text = value.readString(); break;
				case "token" : token = ClientToken.from(value); break;
				case "type" : type = NotificationType.from(value); break;
				// Any key not named above is kept as raw JSON rather than rejected, so a misspelt
				// field name ends up here instead of in its field.
				default :
					setAdditionalProperty(key, value.readAny());
			}
		}

	}

	/**
	 * Returns the schema as a fixed string. Its index values number the fields 1 to 8 in the order
	 * appendTo writes them after type. text and otp carry "sensitivity":"hide", which matches
	 * their masking in toString.
	 */
	public static String getJsonSchema() {
		return "" +
			   "{\"$id\":\"https://briredex.com/scheme/mcloud/data/notification/CustomerNotification.json\"," +
			   "\"$schema\":\"http://json-schema.org/draft-07/schema#\"," +
			   "\"title\":\"CustomerNotification\"," +
			   "\"description\":\"Customer notification request\"," +
			   "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," +
			   "\"type\":\"object\"," +
			   "\"properties\":{" +
			   "\"type\":{" +
			   "\"$ref\":\"../../basic/NotificationType.json\"," +
			   "\"description\":\"\"," +
			   "\"_javaField_\":\"type\"}," +
			   "\"locators\":{" +
			   "\"type\":\"array\"," +
			   "\"items\":{" +
			   "\"$ref\":\"../../basic/LocatorId.json\"}," +
			   "\"description\":\"Locators to find client\"," +
			   "\"index\":1," +
			   "\"_javaField_\":\"locators\"}," +
			   "\"text\":{" +
			   "\"type\":\"string\"," +
			   "\"description\":\"Free form notification text\"," +
			   "\"index\":2," +
			   "\"sensitivity\":\"hide\"," +
			   "\"_javaField_\":\"text\"}," +
			   "\"otp\":{" +
			   "\"type\":\"string\"," +
			   "\"description\":\"One time password\"," +
			   "\"index\":3," +
			   "\"sensitivity\":\"hide\"," +
			   "\"_javaField_\":\"otp\"}," +
			   "\"registrations\":{" +
			   "\"type\":\"array\"," +
			   "\"items\":{" +
			   "\"$ref\":\"../../basic/Registration.json\"}," +
			   "\"description\":\"Registrations list from client record\"," +
			   "\"index\":4," +
			   "\"_javaField_\":\"registrations\"}," +
			   "\"token\":{" +
			   "\"$ref\":\"../../common/ClientToken.json\"," +
			   "\"description\":\"Client token for push notifications\"," +
			   "\"index\":5," +
			   "\"_javaField_\":\"token\"}," +
			   "\"languages\":{" +
			   "\"type\":\"array\"," +
			   "\"items\":{" +
			   "\"type\":\"string\"}," +
			   "\"description\":\"List of languages to generate notification, in order of preference\"," +
			   "\"index\":6," +
			   "\"_javaField_\":\"languages\"}," +
			   "\"templateId\":{" +
			   "\"type\":\"string\"," +
			   "\"description\":\"Identifier of template to be used with this message\"," +
			   "\"index\":7," +
			   "\"_javaField_\":\"templateId\"}," +
			   "\"delay\":{" +
			   "\"type\":\"integer\"," +
			   "\"format\":\"long\"," +
			   "\"description\":\"Delay in milliseconds before sending this message\"," +
			   "\"index\":8," +
			   "\"_javaField_\":\"delay\"}}}";
	}

	@Override
	public JsonOutput appendTo(JsonOutput output) {
		// Writes fields in schema index order, each only when present, so a request built with the
		// no-argument constructor produces an empty object.
		output.addObjectOpen();
		if (this.type != null) {
			output.add("type", this.type);
		}
		// A null or empty list writes no key at all, so an empty list and a missing one look the
		// same in JSON. Null items inside the list are skipped, so [a, null, b] is written as two
		// items.
		if(!((this.locators == null) || this.locators.isEmpty())) {
			output.addArrayOpen("locators");
			for (LocatorId item: this.locators) {
				if(item != null) {
					output.add(item);
				}
			}
			output.addArrayClose();
		}
		if (this.text != null) {
			output.add("text",  this.text);
		}
		if (this.otp != null) {
			output.add("otp",  this.otp);
		}
		if(!((this.registrations == null) || this.registrations.isEmpty())) {
			output.addArrayOpen("registrations");
			for (Registration item: this.registrations) {
				if(item != null) {
					output.add(item);
				}
			}
			output.addArrayClose();
		}
		if (this.token != null) {
			output.add("token", this.token);
		}
		if(!((this.languages == null) || this.languages.isEmpty())) {
			output.addArrayOpen("languages");
			for (String item: this.languages) {
				if(item != null) {
					output.add(item);
				}
			}
			output.addArrayClose();
		}
		if (this.templateId != null) {
			output.add("templateId",  this.templateId);
		}
		if (this.delay != null) {
			// Written as a primitive long; the unboxing is only reached after the null check
			// above.
			output.add("delay", this.delay.longValue());
		}
		// Extra properties come last, in insertion order.
		if (!this.additionalProperties.isEmpty()) {
			Iterator<String> jsonIterator = this.additionalProperties.keySet().iterator();
			while (jsonIterator.hasNext()) {
				String key = jsonIterator.next();
				output.add(key, this.additionalProperties.get(key));
			}
		}
		output.addObjectClose();
		return output;
	}

	/**
	 * Compares all ten fields with null-safe equality. Lists compare element by element in order,
	 * so the same languages in a different order make two requests unequal.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if ((other instanceof CustomerNotification) == false) {
			return false;
		}
		CustomerNotification rhs = ((CustomerNotification) other);
		return (
						((((((((((((this.locators == rhs.locators)||((this.locators!= null)&&this.locators.equals(rhs.locators)))&&((this.registrations == rhs.registrations)||((this.registrations!= null)&&this.registrations.equals(rhs.registrations))))&&((this.delay == rhs.delay)||((this.delay!= null)&&this.delay.equals(rhs.delay))))&&((this.languages == rhs.languages)||((this.languages!= null)&&this.languages.equals(rhs.languages))))&&((this.otp == rhs.otp)||((this.otp!= null)&&this.otp.equals(rhs.otp))))&&((this.text == rhs.text)||((this.text!= null)&&this.text.equals(rhs.text))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.type == rhs.type)||((this.type!= null)&&this.type.equals(rhs.type))))&&((this.templateId == rhs.templateId)||((this.templateId!= null)&&this.templateId.equals(rhs.templateId))))&&((this.token == rhs.token)||((this.token!= null)&&this.token.equals(rhs.token))))
		));
	}

	/**
	 * Combines the same ten fields as equals using the 31-multiplier pattern, counting null as 0,
	 * so equal objects give equal hashes. Because getters hand out the live lists, changing a list
	 * after using the object as a map key changes its hash.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = ((result* 31)+((this.locators == null)? 0 :this.locators.hashCode()));
		result = ((result* 31)+((this.registrations == null)? 0 :this.registrations.hashCode()));
		result = ((result* 31)+((this.delay == null)? 0 :this.delay.hashCode()));
		result = ((result* 31)+((this.languages == null)? 0 :this.languages.hashCode()));
		result = ((result* 31)+((this.otp == null)? 0 :this.otp.hashCode()));
		result = ((result* 31)+((this.text == null)? 0 :this.text.hashCode()));
		result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
		result = ((result* 31)+((this.type == null)? 0 :this.type.hashCode()));
		result = ((result* 31)+((this.templateId == null)? 0 :this.templateId.hashCode()));
		result = ((result* 31)+((this.token == null)? 0 :this.token.hashCode()));
		return result;
	}

	/**
	 * Parses into this existing object instead of a fresh one, so list entries are appended and
	 * extra properties whose key is already present are replaced.
	 */
	@Override
	public void mergeFrom(JsonAny input) {
		fromJsonInput(input);
	}

	/**
	 * Puts or replaces the value under key and returns this so calls can be chained.
	 */
	public CustomerNotification setAdditionalProperty(final String key, final JsonAny value) {
		this.additionalProperties.put(key, value);
		return this;
	}

	/**
	 * @param delay Delay in milliseconds before sending this message
	 */
	public CustomerNotification setDelay(final Long delay) {
		this.delay = delay;
		return this;
	}

	/**
	 * Replaces the list reference rather than copying entries, so later changes to the passed list
	 * show in this request.
	 */
	public CustomerNotification setLanguages(final List<String> languages) {
		this.languages = languages;
		return this;
	}

	/**
	 * @param locators Locators to find client
	 */
	public CustomerNotification setLocators(final List<LocatorId> locators) {
		this.locators = locators;
		return this;
	}

	/**
	 * @param otp One time password
	 */
	public CustomerNotification setOtp(final String otp) {
		this.otp = otp;
		return this;
	}

	/**
	 * @param registrations Registrations list from client record
	 */
	public CustomerNotification setRegistrations(final List<Registration> registrations) {
		this.registrations = registrations;
		return this;
	}

	/** Id of template to generate message
	 *
	 * @param templateId Identifier of template to be used with this message
	 */
	public CustomerNotification setTemplateId(final String templateId) {
		this.templateId = templateId;
		return this;
	}

	/** Free form notification text
	 *
	 * @param text
	 */
	public CustomerNotification setText(final String text) {
		this.text = text;
		return this;
	}

	/**
	 * @param token Client token for push notifications
	 */
	public CustomerNotification setToken(final ClientToken token) {
		this.token = token;
		return this;
	}

	public CustomerNotification setType(final NotificationType type) {
		this.type = type;
		return this;
	}


	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString(StringBuilder builder) {
		builder.append("{ ");
		if (this.type != null) {
			builder.append("\"type\": ");
			this.type.toString(builder).append(',');
		}
		if(!((this.locators == null) || this.locators.isEmpty())) {
			builder.append("\"locators\": [");
			// Unlike appendTo, null items are shown as null. The separator is added only when
			// another item follows, so three items give two ", " separators.
			for (Iterator<LocatorId> iterator = this.locators.iterator(); iterator.hasNext(); ) {
				LocatorId item = iterator.next();
				if(item != null) {
					item.toString(builder);
				} else {
					builder.append("null");
				}
				if (!iterator.hasNext()) {
					break;
				}
				builder.append(", ");
			}
			builder.append("],");
		}
		if (this.text != null) {
			builder.append("\"text\": ");
			// text and otp are passed through JsonLog.shadowAll before quoting, so the log form
			// does not show them as stored.
			JsonOutput.addJsonString(builder, JsonLog.shadowAll(this.text));
			builder.append(',');
		}
		if (this.otp != null) {
			builder.append("\"otp\": ");
			JsonOutput.addJsonString(builder, JsonLog.shadowAll(this.otp));
			builder.append(',');
		}
		if(!((this.registrations == null) || this.registrations.isEmpty())) {
			builder.append("\"registrations\": [");
			for (Iterator<Registration> iterator = this.registrations.iterator(); iterator.hasNext(); ) {
				Registration item = iterator.next();
				if(item != null) {
					item.toString(builder);
				} else {
					builder.append("null");
				}
				if (!iterator.hasNext()) {
					break;
				}
				builder.append(", ");
			}
			builder.append("],");
		}
		if (this.token != null) {
			builder.append("\"token\": ");
			this.token.toString(builder).append(',');
		}
		if(!((this.languages == null) || this.languages.isEmpty())) {
			builder.append("\"languages\": [");
			for (Iterator<String> iterator = this.languages.iterator(); iterator.hasNext(); ) {
				String item = iterator.next();
				if(item != null) {
					JsonOutput.addJsonString(builder, item);
				} else {
					builder.append("null");
				}
				if (!iterator.hasNext()) {
					break;
				}
				builder.append(", ");
			}
			builder.append("],");
		}
		if (this.templateId != null) {
			builder.append("\"templateId\": ");
			JsonOutput.addJsonString(builder, this.templateId);
			builder.append(',');
		}
		if (this.delay != null) {
			builder.append("\"delay\": ");
			builder.append(this.delay.toString());
			builder.append(',');
		}
		// Extra properties are nested under a "_More" key so they stay apart from known fields; a
		// JsonOutput wrapping the same builder writes them.
		if (!this.additionalProperties.isEmpty()) {
			JsonOutput output = new JsonOutput(builder);
			builder.append("\"_More\": { ");
			Iterator<String> jsonIterator = this.additionalProperties.keySet().iterator();
			while (jsonIterator.hasNext()) {
				String key = jsonIterator.next();
				output.add(key, this.additionalProperties.get(key));
			}
			builder.append(" },");
		}
		// Each present field above ends with a comma, and this turns the last comma into a space.
		// With only delay 500 set, "{ \"delay\": 500," becomes "{ \"delay\": 500 }". With no field
		// set, the trailing space of "{ " is overwritten by a space, giving "{ }".
		builder.setCharAt((builder.length()-1), ' ');
		builder.append('}');
		return builder;
	}
}
