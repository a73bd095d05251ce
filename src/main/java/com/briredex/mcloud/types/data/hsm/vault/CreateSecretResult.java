/*
 * Represents the reply to a secret-creation request: a processing result, which validate requires,
 * and an optional encrypted payload. It converts to and from CBOR with keys 1 and 2 and to and
 * from JSON with member names, and leaves out members that are null. Encoding and decoding of the
 * result itself are handed to Result. As with the request type, JSON members with unknown names
 * are kept and written back in JSON and toString, while an unknown CBOR key throws CborException
 * and CBOR output omits them. Implementing IResult exposes getResult and setResult through that
 * interface.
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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of secret data creation
 */
@SuppressWarnings({
    "unused"
})
public class CreateSecretResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult
{

    // Only validate enforces its presence, so both decoders and both encoders accept a reply
    // without it.
    private Result result;
    // The schema describes this payload as having the same format as the request's data.
    private String encrypted;
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public CreateSecretResult() {}

    public CreateSecretResult(CborObject src)
    {
        fromCborObject(src);
    }

    public CreateSecretResult(JsonAny src)
    {
        fromJsonInput(src);
    }

    // Leaves encrypted null, so neither encoder writes it.
    public CreateSecretResult(Result result)
    {
        this.result = result;
    }

    public CreateSecretResult(Result result, String encrypted)
    {
        this.result = result;
        this.encrypted = encrypted;
    }

    public static CreateSecretResult from(CborValue src)
    {
        // Has no null check, unlike the JSON overload below, which returns null for a JSON null.
        return new CreateSecretResult(src.asObject());
    }

    public static CreateSecretResult from(JsonAny src)
    {
        return src.isNull() ? null : new CreateSecretResult(src);
    }

    // Reads keys 1 and 2; a repeated key overwrites the earlier value, and any other key throws
    // CborException after the members read so far are set.
    private void fromCborObject(CborObject src)
    {
        for(final Iterator iterator = src.iterator(); iterator.hasNext();)
        {
            final CborPair pair = (CborPair) iterator.next();
            final int key = (int) pair.getKey().asInt();
            final CborValue val = pair.getValue();
            switch(key)
            {
                case 1: // result
                    result = Result.from(val);
                    break;
                case 2: // encrypted
                    encrypted = val.asString();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + key);
            }
        }
    }

    // Unknown member names are stored in additionalProperties instead of failing, so a reply with
    // extra fields still decodes.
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
                case "result": // result
                    result = Result.from(val);
                    break;
                case "encrypted": // encrypted
                    encrypted = val.readString();
                    break;
                default:
                    setAdditionalProperty(key, val.readAny());
            }
        }
    }

    // The required list in this schema names only result, which matches the check in validate.
    public static String getJsonSchema()
    {
        return(
            "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/vault/CreateSecretResult.json\",\"" +
                "$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"CreateSecretResult\"," +
                "\"description\":\"Result of secret data creat" +
                "ion\",\"javaInterfaces\":[\"com.openwaygroup.mcloud.model.IResult\"],\"type\":\"object\",\"" +
                "properties\":{\"result\":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Req" +
                "uest processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"encry" +
                "pted\":{\"type\":\"string\",\"description\":\"Encrypted secret data payload, " +
                "same format as data in request\",\"index\":2,\"_javaField_\":\"encry" +
                "pted\"}},\"required\":[\"result\"]}"
        );
    }

    @Override
    public CborOutput appendTo(CborOutput output)
    {
        // The map is closed by a break marker, so the number of members does not have to be known
        // in advance.
        output.addMap();
        if(result != null) output.add(1L).add(result);
        if(encrypted != null) output.add(2L).add(encrypted);
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out)
    {
        out.addObjectOpen();

        if(result != null) out.add("result", result);
        if(encrypted != null) out.add("encrypted", encrypted);

        // Extra members follow result and encrypted, in the order they were stored.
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
        // Includes additionalProperties, so replies that differ only in unknown JSON members
        // compare unequal.
        boolean equal = true;
        if(obj == this) return true;
        if(!(obj instanceof CreateSecretResult)) return false;
        final CreateSecretResult that = (CreateSecretResult) obj;
        if(!(result == that.result || (result != null && result.equals(that.result)))) equal = false;
        if(!(additionalProperties == that.additionalProperties || (additionalProperties != null && additionalProperties.equals(that.additionalProperties)))) equal =
            false;
        if(!(encrypted == that.encrypted || (encrypted != null && encrypted.equals(that.encrypted)))) equal = false;
        return equal;
    }

    // Returns the live map, and edits made through it change this object's output, equality and
    // hash.
    public Map<String, JsonAny> getAdditionalProperties()
    {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(final String name)
    {
        return additionalProperties.get(name);
    }

    public String getEncrypted()
    {
        return encrypted;
    }

    @Override
    public Result getResult()
    {
        return result;
    }

    @Override
    public int hashCode()
    {
        // Combines the same three members that equals compares.
        int hash = 31 + (result == null ? 0 : result.hashCode());
        hash = (hash * 31) + (additionalProperties == null ? 0 : additionalProperties.hashCode());
        hash = (hash * 31) + (encrypted == null ? 0 : encrypted.hashCode());
        return hash;
    }

    // Overwrites only the members present in src and keeps the others.
    @Override
    public void mergeFrom(CborObject src)
    {
        fromCborObject(src);
    }

    // Extra JSON members are added to the existing ones, and an entry replaces only the entry with
    // the same name.
    @Override
    public void mergeFrom(JsonAny src)
    {
        fromJsonInput(src);
    }

    public CreateSecretResult setAdditionalProperty(final String name, final JsonAny value)
    {
        additionalProperties.put(name, value);
        return this;
    }

    public CreateSecretResult setEncrypted(String encrypted)
    {
        this.encrypted = encrypted;
        return this;
    }

    // Narrows the return type to this class so setter calls can be chained.
    @Override
    public CreateSecretResult setResult(Result result)
    {
        this.result = result;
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
        // Each present member is appended with a trailing comma, and the final comma is fixed up
        // after the loop.
        out.append("{ ");
        if(result != null)
        {
            out.append("\"result\": ");
            result.toString(out).append(',');
        }
        if(encrypted != null)
        {
            out.append("\"encrypted\": ");
            JsonOutput.addJsonString(out, encrypted);
            out.append(',');
        }
        if(!additionalProperties.isEmpty())
        {
            final JsonOutput propOut = new JsonOutput(out);
            out.append("\"_More\": { ");
            for(final String propertyName : additionalProperties.keySet())
            {
                propOut.add(propertyName, additionalProperties.get(propertyName));
            }
            out.append(" },");
        }
        // Replaces the last comma with a space, so with only encrypted "e" set, { "encrypted":
        // "e", becomes { "encrypted": "e" }, and an empty reply gives { }.
        out.setCharAt(out.length() - 1, ' ');
        out.append('}');
        return out;
    }

    @Override
    public void validate() throws ValidationException
    {
        // A missing result throws PropertyMissingException naming "result"; otherwise the nested
        // Result runs its own checks, and encrypted and extra members are not checked.
        if(result == null) throw new PropertyMissingException("result");
        result.validate();
    }
}
