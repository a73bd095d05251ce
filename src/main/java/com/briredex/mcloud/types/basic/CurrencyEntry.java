/*
 * Holds one currency description with five optional fields and converts it to and from CBOR and
 * JSON. Reading goes through fromCborObject or fromJsonInput, which the constructors, the static
 * from factories and mergeFrom all use. Each reader sets only the members present in its input, so
 * merging overwrites matching fields and keeps the rest. CBOR uses integer keys 1 to 5 and rejects
 * any other key, while JSON uses member names and keeps unknown members in additionalProperties.
 * Both appendTo methods and toString emit only non-null fields, in the order id, code, exponent,
 * name, format; the extras go to JSON and toString output but not to CBOR.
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

/**
 * Currency entry description
 * 
 */

public class CurrencyEntry
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    /**
     * JSON members with unrecognised names, kept in arrival order; a repeated name replaces the
     * value but keeps its first position.
     */
    private java.util.Map<String, JsonAny> additionalProperties = new java.util.LinkedHashMap<String, JsonAny>();
    private String id;
    private String code;
    /**
     * Boxed so that null can mean "absent"; null fields are left out of every output form.
     */
    private Integer exponent;
    private String name;
    private String format;

    public CurrencyEntry() {
    }

    public CurrencyEntry(CborObject cborObject) {
        fromCborObject(cborObject);
    }

    public CurrencyEntry(JsonAny jsonAny) {
        fromJsonInput(jsonAny);
    }

    /**
     * Leaves additionalProperties empty; any argument may be null to mark that field absent.
     */
    public CurrencyEntry(String id, String code, Integer exponent, String name, String format) {
        super();
        this.id = id;
        this.code = code;
        this.exponent = exponent;
        this.name = name;
        this.format = format;
    }

    /**
     * Unlike the JSON factory, this has no null branch and always builds an entry from the value's
     * object form.
     */
    public static CurrencyEntry from(CborValue v) {
        return new CurrencyEntry(v.asObject());
    }

    /**
     * A JSON null yields null rather than an empty entry, so callers must check the result.
     */
    public static CurrencyEntry from(JsonAny o) {
        if (o.isNull())
            return null;
        return new CurrencyEntry(o);
    }

    /**
     * Keys 1 to 5 match the "index" values in getJsonSchema and in appendTo(CborOutput);
     * renumbering any side breaks data already encoded.
     */
    private void fromCborObject(CborObject co) {
        for (CborPair cp : co) {
            int field = cp.getKey().asInt();
            CborValue pv = cp.getValue();
            switch (field) {
                case 1:
                    id = pv.asString();
                    break;
                case 2:
                    code = pv.asString();
                    break;
                case 3:
                    exponent = pv.asInt();
                    break;
                case 4:
                    name = pv.asString();
                    break;
                case 5:
                    format = pv.asString();
                    break;
                // Unlike the JSON reader, an unknown key aborts decoding, possibly after earlier
                // fields were already assigned.
                default:
                    throw new CborException("Unexpected member index: " + field);
            }
        }
    }

    private void fromJsonInput(JsonAny jsonInput) {
        for (Iterator<JsonEntry> jElems = jsonInput.readObject(); jElems.hasNext();) {
            JsonEntry jsonEntry = jElems.next();
            String key = jsonEntry.getKey();
            JsonAny value = jsonEntry.getValue();
            switch (key) {
                case "id":
                    id = value.readString();
                    break;
                case "code":
                    code = value.readString();
                    break;
                case "exponent":
                    exponent = value.readInt();
                    break;
                case "name":
                    name = value.readString();
                    break;
                case "format":
                    format = value.readString();
                    break;
                // Unknown names are stored rather than rejected, so JSON input with extra members
                // round-trips through appendTo(JsonOutput).
                default:
                    setAdditionalProperty(key, value.readAny());
                    break;
            }
        }
    }

    /**
     * Schema text for this type, listing each property's type and its CBOR index.
     */
    public static String getJsonSchema() {
        return ("{\"$id\":\"https://schemas.example/scheme/mcloud/basic/CurrencyEntry.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"CurrencyEntry\",\"description\":\"Currency entry description\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"string\",\"description\":\"Currency numeric id (e.g. '840')\",\"index\":1,\"_javaField_\":\"id\"},\"code\":{\"type\":\"string\",\"description\":\"Currency symbolic code (e.g. 'USD')\",\"index\":2,\"_javaField_\":\"code\"},\"exponent\":{\"type\":\"integer\",\"description\":\"Currency exponent (e.g. 2)\",\"index\":3,\"_javaField_\":\"exponent\"},\"name\":{\"type\":\"string\",\"description\":\"Currency name (optional, e.g. 'US Dollar')\",\"index\":4,\"_javaField_\":\"name\"},\"format\":{\"type\":\"string\",\"description\":\"Currency display format (optional, e.g. '$ ###0.00')\",\"index\":5,\"_javaField_\":\"format\"}}}");
    }

    /**
     * Has no checks, so every combination of null and set fields passes.
     */
    @Override
    public void validate()
        throws ValidationException
    {
    }

    @Override
    public CborOutput appendTo(CborOutput cborOutput) {
        // The map is ended by addBreak rather than by a precomputed count, because the number of
        // non-null fields varies.
        cborOutput.addMap();
        if (id != null) {
            // Keys are written as long values; they must stay equal to the case numbers in
            // fromCborObject.
            cborOutput.add(1L);
            cborOutput.add(id);
        }
        if (code != null) {
            cborOutput.add(2L);
            cborOutput.add(code);
        }
        if (exponent != null) {
            cborOutput.add(3L);
            cborOutput.add(exponent.intValue());
        }
        if (name != null) {
            cborOutput.add(4L);
            cborOutput.add(name);
        }
        if (format != null) {
            cborOutput.add(5L);
            cborOutput.add(format);
        }
        // additionalProperties is not written here, so extras read from JSON are dropped when the
        // entry is encoded to CBOR.
        cborOutput.addBreak();
        return cborOutput;
    }

    @Override
    public JsonOutput appendTo(JsonOutput jsonOutput) {
        jsonOutput.addObjectOpen();
        if (id != null) {
            jsonOutput.add("id", id);
        }
        if (code != null) {
            jsonOutput.add("code", code);
        }
        if (exponent != null) {
            jsonOutput.add("exponent", exponent.intValue());
        }
        if (name != null) {
            jsonOutput.add("name", name);
        }
        if (format != null) {
            jsonOutput.add("format", format);
        }
        // Extras follow the known fields; a stored key equal to a known name such as "id" would
        // appear twice in the output.
        if (!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet()) {
                jsonOutput.add(key, additionalProperties.get(key));
            }
        }
        jsonOutput.addObjectClose();
        return jsonOutput;
    }

    @Override
    public boolean equals(Object other) {
        if (other == (this)) {
            return true;
        }
        if ((other instanceof CurrencyEntry) == false) {
            return false;
        }
        CurrencyEntry rhs = ((CurrencyEntry) other);
        // Compares all six fields, each null-safe, so two entries with the same fields but
        // different extras are unequal.
        return ((((((((this.code == rhs.code)||((this.code!= null)&&this.code.equals(rhs.code)))&&((this.name == rhs.name)||((this.name!= null)&&this.name.equals(rhs.name))))&&((this.format == rhs.format)||((this.format!= null)&&this.format.equals(rhs.format))))&&((this.id == rhs.id)||((this.id!= null)&&this.id.equals(rhs.id))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.exponent == rhs.exponent)||((this.exponent!= null)&&this.exponent.equals(rhs.exponent)))));
    }

    /**
     * Returns the live map, so changes through it alter this entry and its equality and hash.
     */
    public java.util.Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public String getCode() {
        return code;
    }

    public Integer getExponent() {
        return exponent;
    }

    public String getFormat() {
        return format;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Combines the same six fields as equals with the usual 31 multiplier, using 0 for null, so
     * equal entries hash alike.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.code == null)? 0 :this.code.hashCode()));
        result = ((result* 31)+((this.name == null)? 0 :this.name.hashCode()));
        result = ((result* 31)+((this.format == null)? 0 :this.format.hashCode()));
        result = ((result* 31)+((this.id == null)? 0 :this.id.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.exponent == null)? 0 :this.exponent.hashCode()));
        return result;
    }

    /**
     * Keys absent from co leave the current values in place; present keys overwrite them.
     */
    @Override
    public void mergeFrom(CborObject co) {
        fromCborObject(co);
    }

    /**
     * Same merge rule as the CBOR variant; extra members are added to, not swapped for, the
     * existing additionalProperties.
     */
    @Override
    public void mergeFrom(JsonAny jsonAny) {
        fromJsonInput(jsonAny);
    }

    /**
     * Setters return this so calls can be chained.
     */
    public CurrencyEntry setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public CurrencyEntry setCode(String code) {
        this.code = code;
        return this;
    }

    public CurrencyEntry setExponent(Integer exponent) {
        this.exponent = exponent;
        return this;
    }

    public CurrencyEntry setFormat(String format) {
        this.format = format;
        return this;
    }

    public CurrencyEntry setId(String id) {
        this.id = id;
        return this;
    }

    public CurrencyEntry setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        return toString(sb).toString();
    }

    /**
     * Appends to the caller's builder, so prior content in sb is kept and only text added here is
     * touched.
     */
    @Override
    public StringBuilder toString(StringBuilder sb) {
        sb.append("{ ");
        if (id != null) {
            sb.append("\"id\": ");
            JsonOutput.addJsonString(sb, id);
            // Every field ends with a comma; the last one is turned into a space below.
            sb.append(',');
        }
        if (code != null) {
            sb.append("\"code\": ");
            JsonOutput.addJsonString(sb, code);
            sb.append(',');
        }
        if (exponent != null) {
            sb.append("\"exponent\": ");
            sb.append(exponent.toString());
            sb.append(',');
        }
        if (name != null) {
            sb.append("\"name\": ");
            JsonOutput.addJsonString(sb, name);
            sb.append(',');
        }
        if (format != null) {
            sb.append("\"format\": ");
            JsonOutput.addJsonString(sb, format);
            sb.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput jo = new JsonOutput(sb);
            // Extras are nested under "_More" to keep them apart from the known fields in this
            // readable form.
            sb.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                jo.add(key, additionalProperties.get(key));
            }
            sb.append(" },");
        }
        // Replaces the final trailing comma with a space, e.g. id "1" alone gives { "id": "1" };
        // with no fields set the last character is the space from "{ ", giving "{ }".
        sb.setCharAt((sb.length()-1), ' ');
        sb.append('}');
        return sb;
    }

}
