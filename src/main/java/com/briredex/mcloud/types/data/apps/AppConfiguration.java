/*
 * Holds one application's configuration record and converts it to and from a CBOR map keyed by
 * integers 1 to 12 and a JSON object keyed by field name. Both parsers walk the incoming members
 * once and assign each known member to its field, so they also serve as merge operations on an
 * existing object. Both writers emit only non-null fields and a non-empty flag set, in declaration
 * order. JSON members with unknown names are kept in a shared extras map and written back out to
 * JSON and to the string form, while the CBOR reader rejects unknown keys.
 */
package com.briredex.mcloud.types.data.apps;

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
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Application configuration
 */
public class AppConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

	/**
	 * Insertion-ordered set of flags: parsing adds to it rather than replacing it, duplicate flags
	 * collapse to one entry, and writers emit flags in the order they were first added.
	 */
	private Set<String>   deviceFlags   = new LinkedHashSet<>();
	/**
	 * Members of a JSON input whose names match no field, kept in arrival order; CBOR parsing and
	 * CBOR output never touch this map.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

	private String id;
	private String smp;
	private String push;
	private String name;
	private String actualVersion;
	private String supportedVersions;
	private String organization;
	private String appUrlPrefix;
	private String appUrlPrefixAppSpecific;
	private MobileAppVersion appUrlPrefixAppSpecificVersions;
	private String appUrlLabel;

	/**
	 * Default constructor
	 */
	public AppConfiguration() {
		super();
	}

	/**
	 * Constructs generated bean object from output of {@link #appendTo(CborOutput)} method
	 *
	 * @param obj
	 *            - to build bean from
	 */
	public AppConfiguration(CborObject obj) {
		// Reads the CBOR map into the freshly initialised fields; a key outside 1 to 12 raises
		// CborException from the constructor.
		fromCborObject(obj);
	}

	/**
	 * Constructs generated bean object from output of {@link #appendTo(JsonOutput)} method
	 *
	 * @param jsonInput
	 *            - to build bean from
	 */
	public AppConfiguration(JsonAny jsonInput) {
		// Reads the JSON object into the fresh fields; unknown member names go to the extras map
		// instead of failing.
		fromJsonInput(jsonInput);
	}

	/**
	 * Constructs generated bean object
	 *
	 */
	public AppConfiguration(String id, String smp, String push, String name, String actualVersion, String supportedVersions, String organization, Set<String> deviceFlags, String appUrlPrefix, String appUrlPrefixAppSpecific, MobileAppVersion appUrlPrefixAppSpecificVersions, String appUrlLabel)
	{
		super();
		this.id = id;
		this.smp = smp;
		this.push = push;
		this.name = name;
		this.actualVersion = actualVersion;
		this.supportedVersions = supportedVersions;
		this.organization = organization;
		// Stores the caller's set itself, so later parsing or merging adds flags into that same
		// set.
		this.deviceFlags = deviceFlags;
		this.appUrlPrefix = appUrlPrefix;
		this.appUrlPrefixAppSpecific = appUrlPrefixAppSpecific;
		this.appUrlPrefixAppSpecificVersions = appUrlPrefixAppSpecificVersions;
		this.appUrlLabel = appUrlLabel;
	}

	/**
	 * Unlike the JSON factory there is no null check here; the item is converted with asObject and
	 * always produces a new instance.
	 */
	public static AppConfiguration from(CborValue item) {
		return new AppConfiguration(item.asObject());
	}

	public static AppConfiguration from(JsonAny any) {
		// A JSON null yields a null reference rather than an empty configuration, so callers must
		// handle null.
		if(any.isNull())
			return null;
		return new AppConfiguration(any);
	}

	private void fromCborObject(CborObject obj)
	{
		// Each pair's key is read as an integer and chosen by the switch; the numbers match the
		// "index" values in the schema and the keys written by the CBOR appendTo.
		for (Iterator pairs = obj.iterator(); pairs.hasNext(); ) {
			final CborPair iter = (CborPair) pairs.next();
			// Fields whose key is absent keep their current value, which is what lets mergeFrom
			// overlay a partial map onto existing data.
			final int key = iter.getKey().asInt();
			final CborValue value = iter.getValue();
			switch (key) {
				case 1: {
					id = value.asString();
					break;
				}
				case 2: {
					smp = value.asString();
					break;
				}
				case 3: {
					push = value.asString();
					break;
				}
				case 4: {
					name = value.asString();
					break;
				}
				case 5: {
					actualVersion = value.asString();
					break;
				}
				case 6: {
					supportedVersions = value.asString();
					break;
				}
				case 7: {
					organization = value.asString();
					break;
				}
				case 8: {
					// The array is appended into the existing set, so merging two inputs yields
					// the union of both flag lists rather than the second list alone.
					for (Iterator<CborValue> iterator = value.asArray(); iterator.hasNext(); ) {
						final CborValue iterator_ = iterator.next();
						deviceFlags.add(iterator_.asString());
					}
					break;
				}
				case 9: {
					appUrlPrefix = value.asString();
					break;
				}
				case 10: {
					appUrlPrefixAppSpecific = value.asString();
					break;
				}
				case 11: {
					// The nested map is decoded by MobileAppVersion itself; this class only stores
					// the result.
					appUrlPrefixAppSpecificVersions = MobileAppVersion.from(value);
					break;
				}
				case 12: {
					appUrlLabel = value.asString();
					break;
				}

				default:
					// Any key outside 1 to 12 aborts the whole read, and members already read
					// before it stay assigned, so a failed merge can leave the object partly
					// updated.
					throw new CborException("Unexpected member index: " + key);
			}
		}
	}

	private void fromJsonInput(JsonAny obj)
	{
		// Member names are matched exactly and case-sensitively; a name such as "Id" falls to the
		// default branch and is stored as an extra property.
		for(Iterator<JsonEntry> iter = obj.readObject(); iter.hasNext(); ) {
			final JsonEntry entry = iter.next();
			final String name = entry.getKey();
			final JsonAny value = entry.getValue();
			switch (name) {
				case "id": {
					id = value.readString();
					break;
				}
				case "smp": {
					smp = value.readString();
					break;
				}
				case "push": {
					push = value.readString();
					break;
				}
				case "name": {
					// The qualifier is needed because the local variable holding the member name
					// shadows the field here.
					this.name = value.readString();
					break;
				}
				case "actualVersion": {
					actualVersion = value.readString();
					break;
				}
				case "supportedVersions": {
					supportedVersions = value.readString();
					break;
				}
				case "organization": {
					organization = value.readString();
					break;
				}
				case "deviceFlags": {
					// As in the CBOR reader, parsed flags are added to the current set instead of
					// replacing it.
					for (Iterator<JsonAny> iterator = value.readArray(); iterator.hasNext(); ) {
						final JsonAny iterator_ = iterator.next();
						deviceFlags.add(iterator_.readString());
					}
					break;
				}
				case "appUrlPrefix": {
					appUrlPrefix = value.readString();
					break;
				}
				case "appUrlPrefixAppSpecific": {
					appUrlPrefixAppSpecific = value.readString();
					break;
				}
				case "appUrlPrefixAppSpecificVersions": {
					appUrlPrefixAppSpecificVersions = MobileAppVersion.from(value);
					break;
				}
				case "appUrlLabel": {
					appUrlLabel = value.readString();
					break;
				}
				default:
					// A later member with the same unknown name replaces the earlier value,
					// because the extras map keeps one entry per key.
					setAdditionalProperty(name, value.readAny());
			}
		}
	}

	/**
	 * Gets JSON Scheme of {@link AppConfiguration}
	 *
	 * @return {@link AppConfiguration} Scheme
	 */
	public static String getJsonSchema()
	{
		// The schema gives each property its CBOR index, and its "$comment" asks that indexes and
		// fields never be changed or removed; the integer keys used by both CBOR methods must stay
		// in step with it.
		return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/apps/AppConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AppConfiguration\",\"description\":\"Application configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"string\",\"description\":\"Applications type id (package or bundle name)\",\"index\":1,\"_javaField_\":\"id\"},\"smp\":{\"type\":\"string\",\"description\":\"SMP Configuration id\",\"index\":2,\"_javaField_\":\"smp\"},\"push\":{\"type\":\"string\",\"description\":\"PUSH Configuration id\",\"index\":3,\"_javaField_\":\"push\"},\"name\":{\"type\":\"string\",\"description\":\"Human readable name for this app\",\"index\":4,\"_javaField_\":\"name\"},\"actualVersion\":{\"type\":\"string\",\"description\":\"App actual version\",\"index\":5,\"_javaField_\":\"actualVersion\"},\"supportedVersions\":{\"type\":\"string\",\"description\":\"Supported Version Ranges\",\"index\":6,\"_javaField_\":\"supportedVersions\"},\"organization\":{\"type\":\"string\",\"description\":\"Fin. Organization id\",\"index\":7,\"_javaField_\":\"organization\"},\"deviceFlags\":{\"type\":\"array\",\"uniqueItems\":true,\"items\":{\"type\":\"string\"},\"index\":8,\"_javaField_\":\"deviceFlags\"},\"appUrlPrefix\":{\"type\":\"string\",\"description\":\"App URL prefix, if app supports switching, e.g.: appsca://bank.example\",\"index\":9,\"_javaField_\":\"appUrlPrefix\"},\"appUrlPrefixAppSpecific\":{\"type\":\"string\",\"description\":\"App URL prefix with app suffix, if app supports switching, e.g.: appsca-abc://bank.example\",\"index\":10,\"_javaField_\":\"appUrlPrefixAppSpecific\"},\"appUrlPrefixAppSpecificVersions\":{\"$ref\":\"MobileAppVersion.json\",\"description\":\"App URL prefix with app suffix feature start versions\",\"index\":11,\"_javaField_\":\"appUrlPrefixAppSpecificVersions\"},\"appUrlLabel\":{\"type\":\"string\",\"description\":\"OOB app label to be displayed for the link to the OOB App URL\",\"index\":12,\"_javaField_\":\"appUrlLabel\"}}}";
	}

	@Override
	public CborOutput appendTo(CborOutput dst)
	{
		// Opens a map that the final addBreak closes; every member is written as an integer key
		// followed by its value, in ascending key order.
		dst.addMap();
		if (id != null) {
			dst.add(1L).add(id);
		}
		if (smp != null) {
			dst.add(2L).add(smp);
		}
		if (push != null) {
			dst.add(3L).add(push);
		}
		if (name != null) {
			dst.add(4L).add(name);
		}
		if (actualVersion != null) {
			dst.add(5L).add(actualVersion);
		}
		if (supportedVersions != null) {
			dst.add(6L).add(supportedVersions);
		}
		if (organization != null) {
			dst.add(7L).add(organization);
		}
		// An empty set is treated like null and omitted entirely, so a reader sees no key 8 and
		// leaves its own set unchanged.
		if (deviceFlags != null && !deviceFlags.isEmpty()) {
			dst.add(8L).addArray();
			for (String iter_deviceFlags : deviceFlags) {
				// Null elements are skipped, so a set holding a null and "a" is written as a
				// one-element array ["a"].
				if(iter_deviceFlags != null)
					dst.add(iter_deviceFlags);
			}
			// Ends the flag array opened above; it must come before key 9 is written or the
			// following keys would land inside the array.
			dst.addBreak();
		}
		if (appUrlPrefix != null) {
			dst.add(9L).add(appUrlPrefix);
		}
		if (appUrlPrefixAppSpecific != null) {
			dst.add(10L).add(appUrlPrefixAppSpecific);
		}
		if (appUrlPrefixAppSpecificVersions != null) {
			// The nested version object is passed to the output as a whole rather than being
			// written member by member here.
			dst.add(11L).add(appUrlPrefixAppSpecificVersions);
		}
		if (appUrlLabel != null) {
			dst.add(12L).add(appUrlLabel);
		}
		dst.addBreak();
		return dst;
	}

	@Override
	public JsonOutput appendTo(JsonOutput dst)
	{
		// JSON output mirrors the CBOR writer field by field but uses member names, and finally
		// adds the extras map, which the CBOR form has no key for.
		dst.addObjectOpen();
		if (id != null) {
			dst.add("id", id);
		}
		if (smp != null) {
			dst.add("smp", smp);
		}
		if (push != null) {
			dst.add("push", push);
		}
		if (name != null) {
			dst.add("name", name);
		}
		if (actualVersion != null) {
			dst.add("actualVersion", actualVersion);
		}
		if (supportedVersions != null) {
			dst.add("supportedVersions", supportedVersions);
		}
		if (organization != null) {
			dst.add("organization", organization);
		}
		// Same emptiness rule as the CBOR writer: an empty flag set produces no "deviceFlags"
		// member at all.
		if (deviceFlags != null && !deviceFlags.isEmpty()) {
			dst.addArrayOpen("deviceFlags");
			for (String iter_deviceFlags : deviceFlags) {
				if(iter_deviceFlags != null)
					dst.add(iter_deviceFlags);
			}
			dst.addArrayClose();
		}
		if (appUrlPrefix != null) {
			dst.add("appUrlPrefix", appUrlPrefix);
		}
		if (appUrlPrefixAppSpecific != null) {
			dst.add("appUrlPrefixAppSpecific", appUrlPrefixAppSpecific);
		}
		if (appUrlPrefixAppSpecificVersions != null) {
			dst.add("appUrlPrefixAppSpecificVersions", appUrlPrefixAppSpecificVersions);
		}
		if (appUrlLabel != null) {
			dst.add("appUrlLabel", appUrlLabel);
		}
		// Extras are written as ordinary top-level members after the known fields, so JSON parse
		// followed by JSON output keeps unknown members in their arrival order.
		if (!additionalProperties.isEmpty()) {
			for(String iter : additionalProperties.keySet()) {
				dst.add(iter, additionalProperties.get(iter));
			}
		}
		dst.addObjectClose();
		return dst;
	}

	@Override
	public boolean equals(Object another)
	{
		if (another == this) {
			return true;
		}
		if (!(another instanceof AppConfiguration)) {
			return false;
		}
		final AppConfiguration typedAnother = (AppConfiguration) another;
		// Every field, including the flag set and the extras map, is compared; each clause treats
		// two nulls as equal and otherwise defers to the field's own equals.
		return (supportedVersions == typedAnother.supportedVersions || (supportedVersions != null && supportedVersions.equals(typedAnother.supportedVersions))) && (appUrlLabel == typedAnother.appUrlLabel || (appUrlLabel != null && appUrlLabel.equals(typedAnother.appUrlLabel))) && (appUrlPrefixAppSpecific == typedAnother.appUrlPrefixAppSpecific || (appUrlPrefixAppSpecific != null && appUrlPrefixAppSpecific.equals(typedAnother.appUrlPrefixAppSpecific))) && (push == typedAnother.push || (push != null && push.equals(typedAnother.push))) && (actualVersion == typedAnother.actualVersion || (actualVersion != null && actualVersion.equals(typedAnother.actualVersion))) && (deviceFlags == typedAnother.deviceFlags || (deviceFlags != null && deviceFlags.equals(typedAnother.deviceFlags))) && (smp == typedAnother.smp || (smp != null && smp.equals(typedAnother.smp))) && (organization == typedAnother.organization || (organization != null && organization.equals(typedAnother.organization))) && (name == typedAnother.name || (name != null && name.equals(typedAnother.name))) && (appUrlPrefix == typedAnother.appUrlPrefix || (appUrlPrefix != null && appUrlPrefix.equals(typedAnother.appUrlPrefix))) && (appUrlPrefixAppSpecificVersions == typedAnother.appUrlPrefixAppSpecificVersions || (appUrlPrefixAppSpecificVersions != null && appUrlPrefixAppSpecificVersions.equals(typedAnother.appUrlPrefixAppSpecificVersions))) && (id == typedAnother.id || (id != null && id.equals(typedAnother.id))) && (additionalProperties == typedAnother.additionalProperties || (additionalProperties != null && additionalProperties.equals(typedAnother.additionalProperties)));
	}

	public String getActualVersion() {
		return actualVersion;
	}

	public Map<String, JsonAny> getAdditionalProperties() {
		// Returns the live map, so changes made by the caller show up in equals, hashCode and the
		// JSON and string output.
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty(String name) {
		return additionalProperties.get(name);
	}

	public String getAppUrlLabel() {
		return appUrlLabel;
	}

	public String getAppUrlPrefix() {
		return appUrlPrefix;
	}

	public String getAppUrlPrefixAppSpecific() {
		return appUrlPrefixAppSpecific;
	}

	public MobileAppVersion getAppUrlPrefixAppSpecificVersions() {
		return appUrlPrefixAppSpecificVersions;
	}

	public Set<String> getDeviceFlags() {
		// Returns the live set, not a copy, so adding to it changes what the writers emit.
		return deviceFlags;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOrganization() {
		return organization;
	}

	public String getPush() {
		return push;
	}

	public String getSmp() {
		return smp;
	}

	public String getSupportedVersions() {
		return supportedVersions;
	}

	@Override
	public int hashCode()
	{
		// Combines the same fields in the same order as equals with the usual multiply-by-31
		// scheme and 0 for null, keeping equal objects at equal hashes.
		int hash = 1;
		hash = 31 * hash + (supportedVersions == null? 0: supportedVersions.hashCode());
		hash = 31 * hash + (appUrlLabel == null? 0: appUrlLabel.hashCode());
		hash = 31 * hash + (appUrlPrefixAppSpecific == null? 0: appUrlPrefixAppSpecific.hashCode());
		hash = 31 * hash + (push == null? 0: push.hashCode());
		hash = 31 * hash + (actualVersion == null? 0: actualVersion.hashCode());
		hash = 31 * hash + (deviceFlags == null? 0: deviceFlags.hashCode());
		hash = 31 * hash + (smp == null? 0: smp.hashCode());
		hash = 31 * hash + (organization == null? 0: organization.hashCode());
		hash = 31 * hash + (name == null? 0: name.hashCode());
		hash = 31 * hash + (appUrlPrefix == null? 0: appUrlPrefix.hashCode());
		hash = 31 * hash + (appUrlPrefixAppSpecificVersions == null? 0: appUrlPrefixAppSpecificVersions.hashCode());
		hash = 31 * hash + (id == null? 0: id.hashCode());
		hash = 31 * hash + (additionalProperties == null? 0: additionalProperties.hashCode());
		return hash;
	}

	@Override
	public void mergeFrom(CborObject dst)
	{
		// Overlays the CBOR map onto the current state: present keys overwrite scalars, flags are
		// added, and an unknown key throws after earlier members were applied.
		fromCborObject(dst);
	}

	@Override
	public void mergeFrom(JsonAny dst)
	{
		// Overlays the JSON object onto the current state; unknown names are added to or replace
		// entries in the extras map.
		fromJsonInput(dst);
	}

	/**
	 * Setter
	 *
	 * @param actualVersion
	 */
	public AppConfiguration setActualVersion(String actualVersion)
	{
		this.actualVersion = actualVersion;
		return this;
	}

	/**
	 * Setter for additional property
	 *
	 * @param name
	 * @param value
	 */
	public AppConfiguration setAdditionalProperty(String name, JsonAny value)
	{
		// A name that is already present has its value replaced; putting a known field name such
		// as "id" here places it among the extras rather than setting the field.
		additionalProperties.put(name, value);
		return this;
	}

	/**
	 * Setter
	 *
	 * @param appUrlLabel
	 */
	public AppConfiguration setAppUrlLabel(String appUrlLabel)
	{
		this.appUrlLabel = appUrlLabel;
		return this;
	}

	/**
	 * Setter
	 *
	 * @param appUrlPrefix
	 */
	public AppConfiguration setAppUrlPrefix(String appUrlPrefix)
	{
		this.appUrlPrefix = appUrlPrefix;
		return this;
	}

	/**
	 * Setter
	 *
	 * @param appUrlPrefixAppSpecific
	 */
	public AppConfiguration setAppUrlPrefixAppSpecific(String appUrlPrefixAppSpecific)
	{
		this.appUrlPrefixAppSpecific = appUrlPrefixAppSpecific;
		return this;
	}

	/**
	 * Setter
	 *
	 * @param appUrlPrefixAppSpecificVersions
	 */
	public AppConfiguration setAppUrlPrefixAppSpecificVersions(MobileAppVersion appUrlPrefixAppSpecificVersions)
	{
		this.appUrlPrefixAppSpecificVersions = appUrlPrefixAppSpecificVersions;
		return this;
	}

	/**
	 * Setter
	 *
	 * @param deviceFlags
	 */
	public AppConfiguration setDeviceFlags(Set<String> deviceFlags)
	{
		// A null set is accepted, and the writers and toString then skip the flags, but parsing
		// flags into this object afterwards would need a set to add to.
		this.deviceFlags = deviceFlags;
		return this;
	}

	/**
	 * Setter
	 *
	 * @param id
	 */
	public AppConfiguration setId(String id)
	{
		this.id = id;
		return this;
	}

	/**
	 * Setter
	 *
	 * @param name
	 */
	public AppConfiguration setName(String name)
	{
		this.name = name;
		return this;
	}

	/**
	 * Setter
	 *
	 * @param organization
	 */
	public AppConfiguration setOrganization(String organization)
	{
		this.organization = organization;
		return this;
	}

	/**
	 * Setter
	 *
	 * @param push
	 */
	public AppConfiguration setPush(String push)
	{
		this.push = push;
		return this;
	}

	/**
	 * Setter
	 *
	 * @param smp
	 */
	public AppConfiguration setSmp(String smp)
	{
		this.smp = smp;
		return this;
	}

	/**
	 * Setter
	 *
	 * @param supportedVersions
	 */
	public AppConfiguration setSupportedVersions(String supportedVersions)
	{
		this.supportedVersions = supportedVersions;
		return this;
	}

	@Override
	public String toString()
	{
		final StringBuilder tmp = new StringBuilder();
		toString(tmp);
		return tmp.toString();
	}

	@Override
	public StringBuilder toString(StringBuilder sb)
	{
		// Builds a JSON-like string by appending each present field followed by a comma; the
		// trailing-character replacement below turns that last comma into a space.
		sb.append("{ ");
		if (id != null) {
			sb.append("\"id\": ");
			JsonOutput.addJsonString(sb, id);
			sb.append(',');
		}
		if (smp != null) {
			sb.append("\"smp\": ");
			JsonOutput.addJsonString(sb, smp);
			sb.append(',');
		}
		if (push != null) {
			sb.append("\"push\": ");
			JsonOutput.addJsonString(sb, push);
			sb.append(',');
		}
		if (name != null) {
			sb.append("\"name\": ");
			JsonOutput.addJsonString(sb, name);
			sb.append(',');
		}
		if (actualVersion != null) {
			sb.append("\"actualVersion\": ");
			JsonOutput.addJsonString(sb, actualVersion);
			sb.append(',');
		}
		if (supportedVersions != null) {
			sb.append("\"supportedVersions\": ");
			JsonOutput.addJsonString(sb, supportedVersions);
			sb.append(',');
		}
		if (organization != null) {
			sb.append("\"organization\": ");
			JsonOutput.addJsonString(sb, organization);
			sb.append(',');
		}
		if (deviceFlags != null && !deviceFlags.isEmpty()) {
			sb.append("\"deviceFlags\": [");
			for (final Iterator<String> iter = deviceFlags.iterator(); iter.hasNext(); ) {
				String iter_deviceFlags = iter.next();
				// Unlike the two writers, a null element is shown here as the literal null rather
				// than skipped.
				if (iter_deviceFlags != null) JsonOutput.addJsonString(sb, iter_deviceFlags);
				else sb.append("null");
				// Leaving the loop after the last element keeps the ", " separator between
				// elements only, so flags "a" then "b" give ["a", "b"].
				if (!iter.hasNext()) {
					break;
				}
				sb.append(", ");
			}
			sb.append("],");
		}
		if (appUrlPrefix != null) {
			sb.append("\"appUrlPrefix\": ");
			JsonOutput.addJsonString(sb, appUrlPrefix);
			sb.append(',');
		}
		if (appUrlPrefixAppSpecific != null) {
			sb.append("\"appUrlPrefixAppSpecific\": ");
			JsonOutput.addJsonString(sb, appUrlPrefixAppSpecific);
			sb.append(',');
		}
		if (appUrlPrefixAppSpecificVersions != null) {
			sb.append("\"appUrlPrefixAppSpecificVersions\": ");
			// The nested object writes itself into the same builder and returns it, so the comma
			// is appended right after its closing text.
			appUrlPrefixAppSpecificVersions.toString(sb).append(',');
		}
		if (appUrlLabel != null) {
			sb.append("\"appUrlLabel\": ");
			JsonOutput.addJsonString(sb, appUrlLabel);
			sb.append(',');
		}
		if (!additionalProperties.isEmpty()) {
			final JsonOutput jsonOutput = new JsonOutput(sb);
			// Extras are grouped under a "_More" member here, unlike the JSON writer, which places
			// them at the top level.
			sb.append("\"_More\": { ");
			for(String iter : additionalProperties.keySet()) {
				jsonOutput.add(iter, additionalProperties.get(iter));
			}
			sb.append(" },");
		}
		// replace the trailing comma (or the space after the opening brace) before closing
		sb.setCharAt(sb.length()-1, ' ');
		// With no fields set the builder holds "{ ", its last space is replaced by a space, and
		// the result is "{ }"; with only id "x" it is "{ "id": "x" }".
		sb.append('}');
		return sb;
	}

	@Override
	public void validate() throws ValidationException
	{
	}
}
