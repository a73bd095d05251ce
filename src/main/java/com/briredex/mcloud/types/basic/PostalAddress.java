/*
 * Holds a land-mail address as six optional string fields and converts it to and from CBOR and
 * JSON. CBOR maps use integer keys 1 to 6 for line1, line2, city, region, country and code, while
 * JSON uses the field names; the getJsonSchema text records the same pairing. Reading goes through
 * fromCborObject or fromJsonInput, which the constructors, the static from factories and mergeFrom
 * all share, and writing goes through the two appendTo overloads. JSON members with other names
 * are kept in additionalProperties and written back to JSON, but the CBOR form has no slot for
 * them.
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

@SuppressWarnings("unused")
public class PostalAddress implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Unknown JSON members keyed by name; a LinkedHashMap keeps them in arrival order so
     * appendTo(JsonOutput) re-emits them in that order. Every constructor creates it and nothing
     * here assigns null to it, though equals and hashCode still guard for null.
     */
    private Map<String, JsonAny> additionalProperties;

    /**
     * Postal address line 1
     */
    private String line1;

    /**
     * Postal address line 2
     */
    private String line2;

    /**
     * Postal city name
     */
    private String city;

    /**
     * Postal region
     */
    private String region;

    /**
     * Postal country code (2 chars country code)
     */
    private String country;

    /**
     * Postal ZIP code
     */
    private String code;

    public PostalAddress() {
        additionalProperties = new LinkedHashMap<>();
    }

    /**
     * Decodes the CBOR map at once; an integer key outside 1 to 6 makes construction fail with
     * CborException.
     */
    public PostalAddress(CborObject co) {
        additionalProperties = new LinkedHashMap<>();
        fromCborObject(co);
    }

    public PostalAddress(JsonAny ja) {
        // The map must exist before fromJsonInput runs, because unknown member names are stored in
        // it.
        additionalProperties = new LinkedHashMap<>();
        fromJsonInput(ja);
    }

    /**
     * Any argument may be null; a null field is left out of both the CBOR and the JSON output.
     */
    public PostalAddress(String line1, String line2, String city, String region, String country, String code) {
        this.line1 = line1;
        this.line2 = line2;
        this.city = city;
        this.region = region;
        this.country = country;
        this.code = code;
        additionalProperties = new LinkedHashMap<>();
    }

    /**
     * Unlike the JSON factory there is no null check here; value.asObject() decides what happens
     * for a value that is not a map.
     */
    public static PostalAddress from(CborValue value) {
        return new PostalAddress(value.asObject());
    }

    public static PostalAddress from(JsonAny ja) {
        // A JSON null yields a null reference rather than an empty address.
        return ja.isNull() ? null : new PostalAddress(ja);
    }

    /**
     * Overwrites only the fields whose keys appear in the map; fields absent from it keep their
     * current values.
     */
    @Override
    public void mergeFrom(CborObject co) {
        fromCborObject(co);
    }

    /**
     * Fields named in the input are overwritten and the rest are kept; unknown names are added to
     * additionalProperties, replacing any earlier value under the same name.
     */
    @Override
    public void mergeFrom(JsonAny ja) {
        fromJsonInput(ja);
    }

    /**
     * Each key is read as an int and routed by the switch, so a repeated key lets the later value
     * win. A key outside 1 to 6 stops decoding with CborException, and fields assigned before that
     * point stay assigned.
     */
    private void fromCborObject(CborObject co) {
        for (CborPair pair : co) {
            int fieldIndex = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (fieldIndex) {
                case 1:    //line1
                    line1 = value.asString();
                    break;
                case 2:    //line2
                    line2 = value.asString();
                    break;
                case 3:    //city
                    city = value.asString();
                    break;
                case 4:    //region
                    region = value.asString();
                    break;
                case 5:    //country
                    country = value.asString();
                    break;
                case 6:    //code
                    code = value.asString();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + fieldIndex);
            }
        }
    }

    /**
     * Known names fill the typed fields; any other name is kept as a raw JsonAny, so JSON input
     * with extra members is accepted and carried along instead of failing.
     */
    private void fromJsonInput(JsonAny ja) {
        for (Iterator<JsonEntry> it = ja.readObject(); it.hasNext(); ) {
            JsonEntry entry = it.next();
            String name = entry.getKey();
            JsonAny value = entry.getValue();
            switch (name) {
                case "line1":
                    line1 = value.readString();
                    break;
                case "line2":
                    line2 = value.readString();
                    break;
                case "city":
                    city = value.readString();
                    break;
                case "region":
                    region = value.readString();
                    break;
                case "country":
                    country = value.readString();
                    break;
                case "code":
                    code = value.readString();
                    break;
                default:
                    this.setAdditionalProperty(name, value.readAny());
            }
        }
    }

    /**
     * Returns a fixed draft-07 JSON Schema whose per-property index values must match the integer
     * keys used by fromCborObject and appendTo(CborOutput).
     */
    static public String getJsonSchema() {
        return "{\"$id\":\"https://schema-host.example/scheme/mcloud/basic/PostalAddress.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"PostalAddress\",\"description\":\"Address as used by land mail\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"line1\":{\"type\":\"string\",\"description\":\"Postal address line 1\",\"index\":1,\"_javaField_\":\"line1\"},\"line2\":{\"type\":\"string\",\"description\":\"Postal address line 2\",\"index\":2,\"_javaField_\":\"line2\"},\"city\":{\"type\":\"string\",\"description\":\"Postal city name\",\"index\":3,\"_javaField_\":\"city\"},\"region\":{\"type\":\"string\",\"description\":\"Postal region\",\"index\":4,\"_javaField_\":\"region\"},\"country\":{\"type\":\"string\",\"description\":\"Postal country code (2 chars country code)\",\"index\":5,\"_javaField_\":\"country\"},\"code\":{\"type\":\"string\",\"description\":\"Postal ZIP code\",\"index\":6,\"_javaField_\":\"code\"}}}";
    }

    /**
     * Performs no checks, so every combination of null and non-null fields passes.
     */
    @Override
    public void validate() throws ValidationException {
    }

    //fields setters
    public PostalAddress setLine1(String value) {
        // Each setter returns this so calls can be chained, for example new
        // PostalAddress().setCity(c).setCode(z).
        line1 = value;
        return this;
    }

    public PostalAddress setLine2(String value) {
        line2 = value;
        return this;
    }

    public PostalAddress setCity(String value) {
        city = value;
        return this;
    }

    public PostalAddress setRegion(String value) {
        region = value;
        return this;
    }

    public PostalAddress setCountry(String value) {
        country = value;
        return this;
    }

    public PostalAddress setCode(String value) {
        code = value;
        return this;
    }

    //fields getters
    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getCountry() {
        return country;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the live map, so changes made through it show up in later JSON output, toString,
     * equals and hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public PostalAddress setAdditionalProperty(String name, JsonAny value) {
        // put replaces an existing entry with the same name.
        additionalProperties.put(name, value);

        return this;
    }

    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    @Override
    public CborOutput appendTo(CborOutput output) {
        // The map is opened with addMap and closed with addBreak, holding one integer-key/string
        // pair per non-null field in key order. With only city set, the map holds the single pair
        // 3 -> city. additionalProperties are not written, so a CBOR round trip drops them.
        output.addMap();
        if (line1 != null) {
            output.add(1L).add(line1);
        }
        if (line2 != null) {
            output.add(2L).add(line2);
        }
        if (city != null) {
            output.add(3L).add(city);
        }
        if (region != null) {
            output.add(4L).add(region);
        }
        if (country != null) {
            output.add(5L).add(country);
        }
        if (code != null) {
            output.add(6L).add(code);
        }
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        // Typed fields come first in fixed order, then every additional property in insertion
        // order; null fields are omitted rather than written as JSON null.
        output.addObjectOpen();
        if (line1 != null) {
            output.add("line1", line1);
        }
        if (line2 != null) {
            output.add("line2", line2);
        }
        if (city != null) {
            output.add("city", city);
        }
        if (region != null) {
            output.add("region", region);
        }
        if (country != null) {
            output.add("country", country);
        }
        if (code != null) {
            output.add("code", code);
        }
        if (!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public String toString() {
        // Delegates to toString(StringBuilder) with a fresh builder.
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Each present field is written with a trailing comma, extra members go into a nested
        // "_More" object, and the last character is then overwritten with a space before the
        // closing brace. With only line1 = "A" the text { "line1": "A", becomes { "line1": "A" };
        // with nothing set, the space of "{ " is overwritten by a space, giving "{ }".
        sb.append("{ ");
        if (line1 != null) {
            sb.append("\"line1\": ");
            JsonOutput.addJsonString(sb, line1);
            sb.append(',');
        }
        if (line2 != null) {
            sb.append("\"line2\": ");
            JsonOutput.addJsonString(sb, line2);
            sb.append(',');
        }
        if (city != null) {
            sb.append("\"city\": ");
            JsonOutput.addJsonString(sb, city);
            sb.append(',');
        }
        if (region != null) {
            sb.append("\"region\": ");
            JsonOutput.addJsonString(sb, region);
            sb.append(',');
        }
        if (country != null) {
            sb.append("\"country\": ");
            JsonOutput.addJsonString(sb, country);
            sb.append(',');
        }
        if (code != null) {
            sb.append("\"code\": ");
            JsonOutput.addJsonString(sb, code);
            sb.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // The JsonOutput is built over the same builder, so the extra members are written
            // between the "_More" braces appended around the loop.
            JsonOutput output = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
            sb.append(" },");

        }
        // Every branch above ends with a comma, so this removes the separator after the last
        // entry.
        sb.setCharAt(sb.length() - 1, ' ');
        return sb.append('}');
    }

    @Override
    public int hashCode() {
        // Mixes the same seven fields that equals compares, counting each null as 0, so equal
        // addresses get equal hash codes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((country == null) ? 0 : country.hashCode());
        result = prime * result + ((code == null) ? 0 : code.hashCode());
        result = prime * result + ((city == null) ? 0 : city.hashCode());
        result = prime * result + ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
        result = prime * result + ((region == null) ? 0 : region.hashCode());
        result = prime * result + ((line2 == null) ? 0 : line2.hashCode());
        result = prime * result + ((line1 == null) ? 0 : line1.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares all six strings and additionalProperties by value, treating two nulls as equal;
        // because of instanceof, an instance of a subclass can compare equal to a PostalAddress.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PostalAddress)) {
            return false;
        }
        PostalAddress other = (PostalAddress) obj;
        return (country == other.country || (country != null && country.equals(other.country)))
            && (code == other.code || (code != null && code.equals(other.code)))
            && (city == other.city || (city != null && city.equals(other.city)))
            && (additionalProperties == other.additionalProperties
            || (additionalProperties != null && additionalProperties.equals(other.additionalProperties)))
            && (region == other.region || (region != null && region.equals(other.region)))
            && (line2 == other.line2 || (line2 != null && line2.equals(other.line2)))
            && (line1 == other.line1 || (line1 != null && line1.equals(other.line1)));
    }
}
