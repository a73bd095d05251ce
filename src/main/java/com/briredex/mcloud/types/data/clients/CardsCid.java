/*
 * Identifies a cards client by a management scope and a raw byte id, and converts it to and from
 * CBOR maps with integer keys and JSON objects with named members. Both readers assign fields pair
 * by pair, so the constructors, the static from factories and mergeFrom share one decoding path.
 * The id travels as a CBOR byte string but as base64 text in JSON and toString, and unknown JSON
 * members are kept in an ordered side map. No member is required.
 */
package com.briredex.mcloud.types.data.clients;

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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CardsCid implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    private CardsScope scope;

    /**
     * The constructor, setter and getter all pass the array by reference, so later changes to it
     * by a caller show through in this instance.
     */
    private byte[] cid;

    public CardsCid()
    {
    }

    public CardsCid(CborObject cbor)
    {
        fromCborObject(cbor);
    }

    public CardsCid(JsonAny json)
    {
        fromJsonInput(json);
    }

    public CardsCid(CardsScope scope, byte[] cid)
    {
        this.scope = scope;
        this.cid = cid;
    }

    public static CardsCid from(CborValue cbor)
    {
        return new CardsCid(cbor.asObject());
    }

    public static CardsCid from(JsonAny json)
    {
        // A JSON null gives a null reference, not an empty instance.
        return json.isNull() ? null : new CardsCid(json);
    }

    private void fromCborObject(CborObject cbor)
    {
        // Repeated indexes keep the last value and absent indexes leave fields unchanged, which is
        // what mergeFrom relies on.
        for (Iterator it = cbor.iterator(); it.hasNext();)
        {
            CborPair pair = (CborPair) it.next();
            int i = pair.getKey().asInt();
            CborValue v = pair.getValue();

            switch (i)
            {
            case 1:
                // The scope arrives as an ordinal number and is mapped back by
                // CardsScope.from(CborValue).
                scope = CardsScope.from(v);
                break;
            case 2:
                cid = v.asBytes();
                break;
            default:
                // Any index other than 1 or 2 aborts decoding, possibly after earlier pairs were
                // already applied.
                throw new CborException("Unexpected member index: " + i);
            }
        }
    }

    private void fromJsonInput(JsonAny json)
    {
        for (Iterator<JsonEntry> it = json.readObject(); it.hasNext();)
        {
            JsonEntry pair = it.next();
            String name = pair.getKey();
            JsonAny value = pair.getValue();

            switch (name)
            {
            case "scope":
                // In JSON the scope is its string value; an unrecognised string leaves scope null
                // rather than raising an error.
                scope = CardsScope.from(value);
                break;
            case "cid":
                // The JSON text is base64-decoded into the byte array.
                cid = JsonSource.decode64(value.readString());
                break;
            default:
                // Unknown names go into the side map instead of failing.
                setAdditionalProperty(name, value.readAny());
            }
        }
    }

    public static String getJsonSchema()
    {
        // The index values here are the CBOR keys, and the schema lists no required properties,
        // matching the empty validate.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/clients/CardsCid.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"CardsCid\",\"description\":\"Cards client id\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"scope\":{\"$ref\":\"CardsScope.json\",\"description\":\"Card management scope: CONSUMER/CARD\",\"index\":1,\"_javaField_\":\"scope\"},\"cid\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Cards client id\",\"index\":2,\"_javaField_\":\"cid\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput sink)
    {
        sink.addMap();

        // Writes the enum ordinal, so reordering or inserting CardsScope constants changes what
        // existing CBOR data decodes to.
        if (scope != null)
            sink.add(1L).add(scope.ordinal());

        if (cid != null)
            sink.add(2L).add(cid);

        sink.addBreak();
        return sink;
    }

    @Override
    public JsonOutput appendTo(JsonOutput sink)
    {
        sink.addObjectOpen();

        if (scope != null)
            sink.add("scope", scope);

        // Bytes go out as base64 text, which the JSON reader decodes back.
        if (cid != null)
            sink.addBase64("cid", cid, true);

        if (!additionalProperties.isEmpty())
        {
            for (String name : additionalProperties.keySet())
            {
                JsonAny value = additionalProperties.get(name);
                sink.add(name, value);
            }
        }

        sink.addObjectClose();
        return sink;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof CardsCid))
            return false;

        CardsCid m = (CardsCid) o;
        return ((this.additionalProperties == m.additionalProperties) || (this.additionalProperties != null && this.additionalProperties.equals(m.additionalProperties))) &&
                ((this.scope == m.scope) || (this.scope != null && this.scope.equals(m.scope))) &&
                (Arrays.equals(this.cid, m.cid));
    }

    public Map<String, JsonAny> getAdditionalProperties()
    {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name)
    {
        return additionalProperties.get(name);
    }

    public byte[] getCid()
    {
        return cid;
    }

    public CardsScope getScope()
    {
        return scope;
    }

    @Override
    public int hashCode()
    {
        int r = 1;
        r = r * 31 + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        r = r * 31 + ((this.scope == null) ? 0 : this.scope.hashCode());
        // Arrays.hashCode hashes the content to match equals and gives 0 for null; with no scope,
        // no id and no extras the result is 31^3 = 29791.
        r = r * 31 + Arrays.hashCode(this.cid);
        return r;
    }

    @Override
    public void mergeFrom(CborObject cbor)
    {
        // Overlays decoded values without clearing existing ones.
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json)
    {
        fromJsonInput(json);
    }

    public CardsCid setAdditionalProperty(String name, JsonAny value)
    {
        additionalProperties.put(name, value);
        return this;
    }

    public CardsCid setCid(byte[] cid)
    {
        this.cid = cid;
        return this;
    }

    public CardsCid setScope(CardsScope scope)
    {
        this.scope = scope;
        return this;
    }

    @Override
    public String toString()
    {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sink)
    {
        StringBuilder r = sink.append("{ ");

        if (scope != null)
            scope.toString(r.append("\"scope\": ")).append(',');

        // The id is shown as quoted base64url text.
        if (cid != null)
            JsonOutput.base64url(r.append("\"cid\": \""), cid).append("\",");

        if (!additionalProperties.isEmpty())
        {
            JsonOutput so = new JsonOutput(r.append("\"_More\": { "));
            for (String name : additionalProperties.keySet())
            {
                JsonAny value = additionalProperties.get(name);
                so.add(name, value);
            }
            r.append(" },");
        }

        // Replaces the trailing comma, or the space of "{ " when nothing was written, so an empty
        // instance prints as { }.
        r.setCharAt(r.length() - 1, ' ');
        r.append('}');
        return r;
    }

    /**
     * No constraints to check: every member is optional.
     */
    @Override
    public void validate() throws ValidationException
    {
    }

}
