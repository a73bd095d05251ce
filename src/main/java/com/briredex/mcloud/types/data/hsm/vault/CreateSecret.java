/*
 * Represents a request to create secret data with three optional members, and converts it to and
 * from two encodings. CBOR uses integer member keys 1 to 3 and the format's ordinal, while JSON
 * uses member names and the format's string value. On output, members that are null are left out.
 * JSON members with unknown names are kept in an ordered map and written back in JSON and
 * toString, whereas CBOR input with an unknown key throws and CBOR output leaves the map out. The
 * decoding constructors and mergeFrom share the same private readers, so merging overwrites only
 * the members present in the source.
 */
package com.briredex.mcloud.types.data.hsm.vault;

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
 * Request to create secret data
 */
@SuppressWarnings({
    "unused"
})
public class CreateSecret implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    // Null means absent: both writers skip it, and equals treats two nulls as equal.
    private String data;
    private SecretDataFormat format;
    // Boxed so that null can mean the member was not supplied, and both writers then skip it.
    private Integer random;
    // Holds JSON members with unrecognised names in arrival order, so they are written back in
    // that order; the CBOR path neither fills nor writes it.
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public CreateSecret() {}

    public CreateSecret(CborObject src)
    {
        fromCborObject(src);
    }

    public CreateSecret(JsonAny src)
    {
        fromJsonInput(src);
    }

    // Sets only the three known members and leaves additionalProperties empty.
    public CreateSecret(String data, SecretDataFormat format, Integer random)
    {
        this.data = data;
        this.format = format;
        this.random = random;
    }

    // Decodes src as a CBOR map with no null check, whereas the JSON overload below turns a JSON
    // null into a null result.
    public static CreateSecret from(CborValue src)
    {
        return new CreateSecret(src.asObject());
    }

    public static CreateSecret from(JsonAny src)
    {
        // A JSON null yields null rather than an empty request.
        return src.isNull() ? null : new CreateSecret(src);
    }

    // Walks the map pairs in order, so a repeated key overwrites the earlier value; any key other
    // than 1, 2 or 3 throws CborException, and members decoded before it stay set.
    private void fromCborObject(CborObject src)
    {
        for(final Iterator iterator = src.iterator(); iterator.hasNext();)
        {
            final CborPair pair = (CborPair) iterator.next();
            final int key = (int) pair.getKey().asInt();
            final CborValue val = pair.getValue();
            switch(key)
            {
                case 1: // data
                    data = val.asString();
                    break;
                case 2: // format
                    // Format arrives as an ordinal, so for example 1 decodes to BASE_64 through
                    // SecretDataFormat.from.
                    format = SecretDataFormat.from(val);
                    break;
                case 3: // random
                    random = (int) val.asInt();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + key);
            }
        }
    }

    // Same loop for JSON, but unknown names are stored instead of rejected, so
    // {"data":"x","tag":1} sets data and puts tag into additionalProperties.
    private void fromJsonInput(JsonAny src)
    {
        final Iterator<JsonEntry> members = src.readObject();
        while(members.hasNext())
        {
            final JsonEntry member = members.next();
            final String key = member.getKey();
            final JsonAny val = member.getValue();
            switch(key)
            {
                case "data": // data
                    data = val.readString();
                    break;
                case "format": // format
                    // JSON carries the format's string value, such as "BASE64"; a string the
                    // lookup does not know leaves format null.
                    format = SecretDataFormat.from(val);
                    break;
                case "random": // random
                    random = (int) val.readInt();
                    break;
                default:
                    setAdditionalProperty(key, val.readAny());
            }
        }
    }

    // The "index" of each property in this schema matches the CBOR key the encoder writes for it.
    public static String getJsonSchema()
    {
        return(
            "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/vault/CreateSecret.json\",\"$sche" +
                "ma\":\"http://json-schema.org/draft-07/schema#\"," +
                "\"title\":\"CreateSecret\",\"descriptio" +
                "n\":\"Request to create secret data\",\"type\":\"object\",\"properties\":{\"data\":{\"ty" +
                "pe\":\"string\",\"description\":\"Secret data, string/base64/base64url formatted\",\"ind" +
                "ex\":1,\"_javaField_\":\"data\"},\"format\":{\"$ref\":\"./SecretDataFormat.json\",\"descri" +
                "ption\":\"Format of secret data, default is string\",\"index\":2,\"_javaField_\":\"format\"}" +
                ",\"random\":{\"type\":\"integer\",\"description\":\"Generate random bytes as a secret\",\"i" +
                "ndex\":3,\"_javaField_\":\"random\"}}}"
        );
    }

    @Override
    public CborOutput appendTo(CborOutput output)
    {
        // The map is closed by addBreak rather than a preset member count, so absent members can
        // simply be skipped.
        output.addMap();
        if(data != null) output.add(1L).add(data);
        // The ordinal ties the wire value to the declaration order in SecretDataFormat, so
        // reordering those constants changes what encoded data decodes to.
        if(format != null) output.add(2L).add(format.ordinal());
        if(random != null) output.add(3L).add(random.intValue());
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out)
    {
        out.addObjectOpen();

        if(data != null) out.add("data", data);
        if(format != null) out.add("format", format);
        if(random != null) out.add("random", random.intValue());

        // Unknown members are written after the known ones, in their stored order.
        if(!additionalProperties.isEmpty())
        {
            for(final String propertyName : additionalProperties.keySet())
            {
                out.add(propertyName, additionalProperties.get(propertyName));
            }
        }

        out.addObjectClose();
        return out;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Compares every member, including additionalProperties, so two requests that differ only
        // in unknown JSON members are unequal.
        boolean equal = true;
        if(obj == this) return true;
        if(!(obj instanceof CreateSecret)) return false;
        final CreateSecret that = (CreateSecret) obj;
        if(!(format == that.format || (format != null && format.equals(that.format)))) equal = false;
        if(!(random == that.random || (random != null && random.equals(that.random)))) equal = false;
        if(!(additionalProperties == that.additionalProperties || (additionalProperties != null && additionalProperties.equals(that.additionalProperties)))) equal =
            false;
        if(!(data == that.data || (data != null && data.equals(that.data)))) equal = false;
        return equal;
    }

    // Returns the live map, so changes made through it alter this object's output, equality and
    // hash.
    public Map<String, JsonAny> getAdditionalProperties()
    {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(final String name)
    {
        return additionalProperties.get(name);
    }

    public String getData()
    {
        return data;
    }

    public SecretDataFormat getFormat()
    {
        return format;
    }

    public Integer getRandom()
    {
        return random;
    }

    @Override
    public int hashCode()
    {
        // Uses the same members as equals, which keeps hashCode consistent with it.
        int hash = 31 + (format == null ? 0 : format.hashCode());
        hash = (hash * 31) + (random == null ? 0 : random.hashCode());
        hash = (hash * 31) + (additionalProperties == null ? 0 : additionalProperties.hashCode());
        hash = (hash * 31) + (data == null ? 0 : data.hashCode());
        return hash;
    }

    // Members present in src overwrite current values, and absent ones keep theirs.
    @Override
    public void mergeFrom(CborObject src)
    {
        fromCborObject(src);
    }

    // additionalProperties accumulates across merges, and an incoming entry replaces only the
    // entry with the same name.
    @Override
    public void mergeFrom(JsonAny src)
    {
        fromJsonInput(src);
    }

    public CreateSecret setAdditionalProperty(final String name, final JsonAny value)
    {
        additionalProperties.put(name, value);
        return this;
    }

    public CreateSecret setData(String data)
    {
        this.data = data;
        return this;
    }

    public CreateSecret setFormat(SecretDataFormat format)
    {
        this.format = format;
        return this;
    }

    public CreateSecret setRandom(Integer random)
    {
        this.random = random;
        return this;
    }

    @Override
    public String toString()
    {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder out)
    {
        // Builds a JSON-like text by appending each present member followed by a comma, with any
        // extra members grouped under a "_More" key.
        out.append("{ ");
        if(data != null)
        {
            out.append("\"data\": ");
            JsonOutput.addJsonString(out, data);
            out.append(',');
        }
        if(format != null)
        {
            out.append("\"format\": ");
            format.toString(out).append(',');
        }
        if(random != null)
        {
            out.append("\"random\": ");
            out.append(random.toString());
            out.append(',');
        }
        if(!additionalProperties.isEmpty())
        {
            // propOut writes into the same builder as out, so its members land inside the _More
            // braces.
            final JsonOutput propOut = new JsonOutput(out);
            out.append("\"_More\": { ");
            for(final String propertyName : additionalProperties.keySet())
            {
                propOut.add(propertyName, additionalProperties.get(propertyName));
            }
            out.append(" },");
        }
        // Overwrites the trailing comma with a space: with only data "x" set, { "data": "x",
        // becomes { "data": "x" }, and with nothing set the space after the brace is rewritten as
        // itself, giving { }.
        out.setCharAt(out.length() - 1, ' ');
        out.append('}');
        return out;
    }

    @Override
    public void validate() throws ValidationException
    {
    }
}
