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
import java.util.Map;

/**
 * Mobile app version ranges
 * <p>
 * <b>Do not change/remove indexes or fields! Keep backward compatibility!</b>
 * <p>
 */
@SuppressWarnings("unused")
public class MobileAppVersion
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    /**
     * Holds JSON members other than "ios" and "android", in insertion order. The JSON appendTo
     * writes them back out, and equals and hashCode compare them, but CBOR output never carries
     * them.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
    /**
     * iOS app version range
     * <p>
     * (Optional)
     * 
     */
    private String ios;
    /**
     * Android app version range
     * <p>
     * (Optional)
     * 
     */
    private String android;

    /**
     * No args constructor
     * 
     */
    public MobileAppVersion() {
        super();
    }

    /**
     * Constructor Object
     * 
     * @param object
     *            object to initialize from
     */
    public MobileAppVersion(final CborObject object) {
        super();
        this.fromCborObject(object);
    }

    /**
     * Constructor JsonValue
     * 
     * @param value
     *            JsonValue to initialize from
     */
    public MobileAppVersion(final JsonAny value) {
        super();
        this.fromJsonInput(value);
    }

    /**
     * Constructor with parameters
     * 
     * @param ios
     *            iOS app version range
     * @param android
     *            Android app version range
     */
    public MobileAppVersion(final String ios, final String android) {
        super();
        this.ios = ios;
        this.android = android;
    }

    /**
     * Factory method for creation
     * 
     * @param value object to read data from
     * @return new instance of {@link MobileAppVersion}
     */
    public static MobileAppVersion from(final CborValue value) {
        // Unlike the JSON factory, there is no null check here; the value goes straight to
        // asObject.
        return new MobileAppVersion(value.asObject());
    }

    /**
     * Factory method for creation
     * 
     * @param value JsonValue to read data from
     * @return new instance of {@link MobileAppVersion}, or null for a JSON null
     */
    public static MobileAppVersion from(final JsonAny value) {
        // A JSON null becomes a null reference rather than an empty instance.
        if (value.isNull()) {
            return null;
        }
        return new MobileAppVersion(value);
    }

    /**
     * Initialize with CBOR object
     * 
     * @param object
     *            object to initialize with
     */
    @SuppressWarnings("null")
    private void fromCborObject(final CborObject object) {
        // Index 1 is ios and 2 is android. These must equal the "index" entries in getJsonSchema
        // and the keys in appendTo(CborOutput), and the class comment forbids changing them. A
        // missing key leaves its field unchanged, which lets mergeFrom overlay input. A repeated
        // key keeps its last value.
        for (Iterator<CborPair> iterator = object.iterator(); iterator.hasNext(); ) {
            CborPair pair = iterator.next();
            int member = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (member) {
                case 1:
                    this.ios = value.asString();
                    break;
                case 2:
                    this.android = value.asString();
                    break;
                default:
                    // Any other index throws, so input carrying an index beyond 2 cannot be read
                    // here. Under mergeFrom, fields assigned from earlier pairs stay set.
                    throw new CborException("Unexpected member index: "+member);
            }
        }
    }

    /**
     * Initialize with JsonValue object
     * 
     * @param value JsonValue object to initialize with
     */
    @SuppressWarnings("null")
    private void fromJsonInput(final JsonAny value) {
        Iterator<JsonEntry> iterator = value.readObject();
        while (iterator.hasNext()) {
            JsonEntry entry = iterator.next();
            String name = entry.getKey();
            JsonAny item = entry.getValue();
            // Names match exactly and case-sensitively. Anything else is kept in
            // additionalProperties rather than rejected.
            switch (name) {
                case "android":
                    this.android = item.readString();
                    break;
                case "ios":
                    this.ios = item.readString();
                    break;
                default:
                    setAdditionalProperty(name, item.readAny());
                    break;
            }
        }
    }

    /**
     * Method returns json schema of this class
     * 
     * @return json schema
     */
    @SuppressWarnings("null")
    public static String getJsonSchema() {
        return ("{"
            +"\"$id\":\"https://schema-host.example/scheme/mcloud/data/apps/MobileAppVersion.json\","
            +"\"$schema\":\"http://json-schema.org/draft-07/schema#\","
            +"\"title\":\"MobileAppVersion\","
            +"\"description\":\"Mobile app version ranges\","
            +"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
            +"\"type\":\"object\","
            +"\"properties\":{"
                +"\"ios\":{"
                    +"\"type\":\"string\","
                    +"\"description\":\"iOS app version range\","
                    +"\"index\":1,"
                    +"\"_javaField_\":\"ios\""
                +"},"
                +"\"android\":{"
                    +"\"type\":\"string\","
                    +"\"description\":\"Android app version range\","
                    +"\"index\":2,"
                    +"\"_javaField_\":\"android\""
                +"}"
            +"}"
        +"}");
    }

    /**
     * Append this object to CBOR output
     * 
     * @param output CBOR output
     * @return the instance of CborOutput
     */
    @Override
    public CborOutput appendTo(final CborOutput output) {
        // A null field is omitted, so it reads back as null. additionalProperties are not written,
        // so they are lost on a CBOR round trip.
        output.addMap();
        if (this.ios != null) {
            output.add(1L).add(this.ios);
        }
        if (this.android != null) {
            output.add(2L).add(this.android);
        }
        output.addBreak();
        return output;
    }

    /**
     * Append this object to JSON output
     * 
     * @param output JSON output
     * @return the instance of JsonOutput
     */
    @Override
    public JsonOutput appendTo(final JsonOutput output) {
        output.addObjectOpen();
        String ios = this.ios;
        if (ios != null) {
            output.add("ios", ios);
        }
        String android = this.android;
        if (android != null) {
            output.add("android", android);
        }
        if (!this.additionalProperties.isEmpty()) {
            Iterator<String> keys = this.additionalProperties.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                output.add(key, this.additionalProperties.get(key));
            }
        }
        output.addObjectClose();
        return output;
    }

    /**
     * {@inheritDoc}
     * 
     * @see Object#equals(Object)
     */
    @Override
    @SuppressWarnings({
        "null",
        "UseSPECIALnotEQUALS"
    })
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof MobileAppVersion) == false) {
            return false;
        }
        MobileAppVersion rhs = ((MobileAppVersion) other);
        // additionalProperties take part, matching hashCode. Instances that differ only in an
        // unknown JSON member are not equal.
        return ((((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)))
            &&((this.ios == rhs.ios)||((this.ios!= null)&&this.ios.equals(rhs.ios))))
            &&((this.android == rhs.android)||((this.android!= null)&&this.android.equals(rhs.android))));
    }

    /**
     * Gets the value of additionalProperties
     * 
     * @return The value of additionalProperties
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the map itself, not a copy. Changes made through it affect JSON output, equals
        // and hashCode.
        return this.additionalProperties;
    }

    /**
     * Gets the value of an additional property
     * 
     * @param name property name
     * @return value
     */
    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * Gets the value of android
     * 
     * @return The value of android
     */
    public String getAndroid() {
        return this.android;
    }

    /**
     * Gets the value of ios
     * 
     * @return The value of ios
     */
    public String getIos() {
        return this.ios;
    }

    /**
     * {@inheritDoc}
     * 
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals. Setters change the result, so do not modify an instance
        // while it is a key in a hash-based collection.
        int result = 1;
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.ios == null)? 0 :this.ios.hashCode()));
        result = ((result* 31)+((this.android == null)? 0 :this.android.hashCode()));
        return result;
    }

    /**
     * Initialize from CBOR object
     * 
     * @param object object to initialize from
     * @see #fromCborObject(CborObject)
     */
    @Override
    public void mergeFrom(final CborObject object) {
        // Fields present in the input overwrite current values; absent ones are kept.
        this.fromCborObject(object);
    }

    /**
     * Initialize from JsonValue
     * 
     * @param value JsonValue to initialize from
     * @see #fromJsonInput(JsonAny)
     */
    @Override
    public void mergeFrom(final JsonAny value) {
        // Known fields present in the input are overwritten. Unknown members are added or
        // replaced; none are removed.
        this.fromJsonInput(value);
    }

    /**
     * Add data item to additionalProperties
     * 
     * @param name property name
     * @param value property item
     * @return the instance of MobileAppVersion
     */
    public MobileAppVersion setAdditionalProperty(String name, JsonAny value) {
        // Putting an existing name replaces its value but keeps its original position in the
        // iteration order.
        additionalProperties.put(name, value);
        return this;
    }

    /**
     * Sets the value of android
     * 
     * @param android
     *            Has accessor for Android app version range
     * @return the instance of MobileAppVersion
     */
    public MobileAppVersion setAndroid(final String android) {
        this.android = android;
        return this;
    }

    /**
     * Sets the value of ios
     * 
     * @param ios
     *            Has accessor for iOS app version range
     * @return the instance of MobileAppVersion
     */
    public MobileAppVersion setIos(final String ios) {
        this.ios = ios;
        return this;
    }

    /**
     * Returns a JSON-like string representation of this object
     * 
     * @return string representation
     */
    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Generates and appends json string to stringBuilder
     * 
     * @param stringBuilder StringBuilder to append to
     * @return {@link StringBuilder} instance you could use for appending
     */
    @Override
    public StringBuilder toString(final StringBuilder stringBuilder) {
        // The result is JSON-like rather than strict JSON. Extra members are nested under "_More".
        stringBuilder.append("{ ");
        if (this.ios != null) {
            stringBuilder.append("\"ios\": ");
            JsonOutput.addJsonString(stringBuilder, this.ios);
            stringBuilder.append(',');
        }
        if (this.android != null) {
            stringBuilder.append("\"android\": ");
            JsonOutput.addJsonString(stringBuilder, this.android);
            stringBuilder.append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            final JsonOutput output = new JsonOutput(stringBuilder);
            stringBuilder.append("\"_More\": { ");
            Iterator<String> keys = this.additionalProperties.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                output.add(key, this.additionalProperties.get(key));
            }
            stringBuilder.append(" },");        }
        // The last character is either a trailing comma or the space after the opening brace, and
        // it becomes a space. With ios "1.0" only, the result is { "ios": "1.0" }; with nothing
        // set it is { }.
        stringBuilder.setCharAt((stringBuilder.length()- 1), ' ');
        stringBuilder.append('}');
        return stringBuilder;
    }

    @Override
    public void validate()
        throws ValidationException
    {
    }

}
