/*
 * Carries two device strings, systemLocale and userInterfaceIdiom, and converts them to and from
 * CBOR and JSON. CBOR uses integer member keys 1 and 2. JSON uses the field names, and any other
 * JSON member is kept in additionalProperties. Those extra members reach JSON output and toString
 * but not CBOR, whose reader throws on keys other than 1 and 2. Constructors, factories and
 * mergeFrom share the private readers, which overwrite only the fields found in the input.
 */
package com.briredex.mcloud.types.basic;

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
 * Ios device information
 * 
 */
public class IosInfo
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    /**
     * Additional members
     * 
     */
    @SuppressWarnings("UnusedDeclaration")
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Returns the ID of the generic locale that contains fixed 'backstop' settings that provide values for otherwise undefined keys
     * This is CBOR Uint(1) java.string
     */
    @SuppressWarnings("UnusedDeclaration")
    private String systemLocale;
    /**
     * Style of interface to use on the current devices
     * This is CBOR Uint(2) java.string
     */
    @SuppressWarnings("UnusedDeclaration")
    private String userInterfaceIdiom;

    public IosInfo() {
    }

    /**
     * Leaves additionalProperties empty; either argument may be null, in which case that field is
     * omitted on output.
     */
    public IosInfo(String systemLocale, String userInterfaceIdiom) {
        this.systemLocale = systemLocale;
        this.userInterfaceIdiom = userInterfaceIdiom;
    }

    public IosInfo(CborObject obj) {
        fromCborObject(obj);
    }

    public IosInfo(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Has no null check; the value is handed straight to asObject.
     */
    public static IosInfo from(CborValue cbor) {
        return new IosInfo(cbor.asObject());
    }

    /**
     * A JSON null yields null rather than an empty object.
     */
    public static IosInfo from(JsonAny json) {
        if (json.isNull()) {
            return null;
        }
        return new IosInfo(json);
    }

    /**
     * Both known keys hold strings. Any other integer key throws CborException, possibly after an
     * earlier field was already set from the same map.
     */
    private void fromCborObject(CborObject obj) {
        for (Iterator<CborPair> i = obj.iterator(); i.hasNext(); ) {
            CborPair property = i.next();
            final int index = property.getKey().asInt();
            final CborValue v = property.getValue();
            switch (index) {
                case 1 : {
                    this.systemLocale = v.asString();
                    break;
                }
                case 2 : {
                    this.userInterfaceIdiom = v.asString();
                    break;
                }
                default: {
                    throw new CborException("Unexpected member index: " + index);
                }
            }
        }
    }

    /**
     * Names other than the two known fields are read whole with readAny and stored in order. A
     * repeated name replaces the earlier value but keeps its first position.
     */
    private void fromJsonInput(JsonAny json) {
        for (Iterator<JsonEntry> i = json.readObject(); i.hasNext();) {
            JsonEntry property = i.next();
            final String name = property.getKey();
            final JsonAny value = property.getValue();
            switch (name) {
                case "systemLocale": {
                    this.systemLocale = value.readString();
                    break;
                }
                case "userInterfaceIdiom": {
                    this.userInterfaceIdiom = value.readString();
                    break;
                }
                default: {
                    setAdditionalProperty(name, value.readAny());
                }
            }
        }
    }

    /**
     * The index values in this schema are the CBOR member keys used by fromCborObject and the CBOR
     * writer.
     */
    public static String getJsonSchema() {
        return ("{"+
                "\"$id\":\"https://briredex.com/scheme/mcloud/basic/IosInfo.json\","+
                "\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
                "\"title\":\"IosInfo\","+
                "\"description\":\"Ios device information\","+
                "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","+
                "\"type\":\"object\","+
                "\"properties\":{"+
                "\"systemLocale\":{"+
                "\"type\":\"string\","+
                "\"description\":\"Returns the ID of the generic locale that contains fixed 'backstop' settings that provide values for otherwise undefined keys\","+
                "\"index\":1,"+
                "\"_javaField_\":\"systemLocale\"},"+
                "\"userInterfaceIdiom\":{"+
                "\"type\":\"string\","+
                "\"description\":\"Style of interface to use on the current devices\","+
                "\"index\":2,"+
                "\"_javaField_\":\"userInterfaceIdiom\"}}}");
    }

    /**
     * Null fields are skipped, so an instance with neither field set becomes an empty map.
     * Additional members are not written here.
     */
    @Override
    public CborOutput appendTo(CborOutput out) {
        out.addMap();
        if (this.systemLocale!= null ) {
            out.add(1L).add(systemLocale);
        }
        if (this.userInterfaceIdiom!= null ) {
            out.add(2L).add(userInterfaceIdiom);
        }
        out.addBreak();
        return out;
    }

    /**
     * Known fields come first, then additional members in insertion order, all as members of one
     * object.
     */
    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        if (this.systemLocale!= null ) {
            out.add("systemLocale", systemLocale);
        }
        if (this.userInterfaceIdiom!= null ) {
            out.add("userInterfaceIdiom", userInterfaceIdiom);
        }
        if (!additionalProperties.isEmpty()) {
            for (Iterator<String> i = additionalProperties.keySet().iterator(); i.hasNext();) {
                String key = i.next();
                out.add(key, additionalProperties.get(key));
            }
        }
        out.addObjectClose();
        return out;
    }

    /**
     * Two instances are equal only when all three fields match, additionalProperties included, so
     * an object read from JSON with an extra member differs from one built by the two-argument
     * constructor.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof IosInfo) == false) {
            return false;
        }
        IosInfo rhs = ((IosInfo) other);
        return true
                && ((this.additionalProperties == rhs.additionalProperties) ||
                ((this.additionalProperties != null)
                        && this.additionalProperties.equals(rhs.additionalProperties)))
                && ((this.userInterfaceIdiom == rhs.userInterfaceIdiom) ||
                ((this.userInterfaceIdiom != null)
                        && this.userInterfaceIdiom.equals(rhs.userInterfaceIdiom)))
                && ((this.systemLocale == rhs.systemLocale) ||
                ((this.systemLocale != null) && this.systemLocale.equals(rhs.systemLocale)))
                ;
    }

    /**
     * Additional members
     * 
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Additional members
     * 
     */
    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    /**
     * Returns the ID of the generic locale that contains fixed 'backstop' settings that provide values for otherwise undefined keys
     * This is CBOR Uint(1) java.string
     */
    public String getSystemLocale() {
        return this.systemLocale;
    }

    /**
     * Style of interface to use on the current devices
     * This is CBOR Uint(2) java.string
     */
    public String getUserInterfaceIdiom() {
        return this.userInterfaceIdiom;
    }

    /**
     * Hashes the same fields in the same order as equals; a null field contributes 0.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.userInterfaceIdiom == null)? 0 :this.userInterfaceIdiom.hashCode()));
        result = ((result* 31)+((this.systemLocale == null)? 0 :this.systemLocale.hashCode()));
        return result;
    }

    /**
     * Merges into the current state: fields absent from obj keep their values.
     */
    @Override
    public void mergeFrom(CborObject obj) {
        fromCborObject(obj);
    }

    /**
     * Merges like the CBOR form, and additional members accumulate across calls.
     */
    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Additional members
     * 
     */
    public IosInfo setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Returns the ID of the generic locale that contains fixed 'backstop' settings that provide values for otherwise undefined keys
     * This is CBOR Uint(1) java.string
     */
    public IosInfo setSystemLocale(String systemLocale) {
        this.systemLocale = systemLocale;
        return this;
    }

    /**
     * Style of interface to use on the current devices
     * This is CBOR Uint(2) java.string
     */
    public IosInfo setUserInterfaceIdiom(String userInterfaceIdiom) {
        this.userInterfaceIdiom = userInterfaceIdiom;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Each present field is written with a trailing comma. The final character is then replaced by
     * a space before the closing brace. With systemLocale "en" alone, { "systemLocale": "en",
     * becomes { "systemLocale": "en" }. With nothing set, the output is "{ }".
     */
    @Override
    public StringBuilder toString(StringBuilder out) {
        out.append("{ ");
        if (systemLocale != null) {
            out.append("\"systemLocale\": ");
            JsonOutput.addJsonString(out, systemLocale);
            out.append(',');
        }
        if (userInterfaceIdiom != null) {
            out.append("\"userInterfaceIdiom\": ");
            JsonOutput.addJsonString(out, userInterfaceIdiom);
            out.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // This JsonOutput is built on the same builder before the "_More" opener is appended,
            // so the entries land between that opener and " },".
            JsonOutput jout = new JsonOutput(out);
            out.append("\"_More\": { ");
            for (Iterator<String> i = additionalProperties.keySet().iterator(); i.hasNext();) {
                String key = i.next();
                jout.add(key, additionalProperties.get(key));
            }
            out.append(" },");
        }
        out.setCharAt((out.length()-1), ' ');
        out.append('}');
        return out;
    }

    @Override
    public void validate()
        throws ValidationException
    {
    }

}
// eof (IosInfo.java)
