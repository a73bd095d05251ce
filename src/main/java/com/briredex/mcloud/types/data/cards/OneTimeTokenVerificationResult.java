/*
 * Holds the reply to a one-time token verification: a result code plus an optional service code,
 * funding expiration and security key. It converts that reply to and from CBOR maps keyed by
 * integer indexes and JSON objects keyed by member names. Both readers walk the incoming pairs and
 * assign matching fields, so the constructors, the static from factories and mergeFrom all share
 * one decoding path. JSON members with unknown names are kept in an ordered side map, while an
 * unknown CBOR index aborts decoding. Decoding does not check required members; validate is where
 * a missing result is reported.
 */
package com.briredex.mcloud.types.data.cards;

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
import com.briredex.mcloud.types.basic.SecurityKey;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class OneTimeTokenVerificationResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult
{
    /**
     * JSON members whose names are not recognised, kept in arrival order by the LinkedHashMap so
     * JSON output repeats them in the same order; they take part in equals and hashCode but are
     * never written to CBOR.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    /**
     * The only required member: validate throws when it is null.
     */
    private Result result;

    private String serviceCode;

    private String fundingExp;

    private SecurityKey cvk;

    public OneTimeTokenVerificationResult()
    {
    }

    public OneTimeTokenVerificationResult(CborObject cbor)
    {
        fromCborObject(cbor);
    }

    public OneTimeTokenVerificationResult(JsonAny json)
    {
        fromJsonInput(json);
    }

    public OneTimeTokenVerificationResult(Result result)
    {
        this.result = result;
    }

    public OneTimeTokenVerificationResult(Result result, String serviceCode, String fundingExp, SecurityKey cvk)
    {
        this.result = result;
        this.serviceCode = serviceCode;
        this.fundingExp = fundingExp;
        this.cvk = cvk;
    }

    /**
     * Unlike the JSON factory there is no null check here; the value is turned into an object and
     * decoded by the constructor.
     */
    public static OneTimeTokenVerificationResult from(CborValue cbor)
    {
        return new OneTimeTokenVerificationResult(cbor.asObject());
    }

    public static OneTimeTokenVerificationResult from(JsonAny json)
    {
        // A JSON null yields a null reference rather than an empty instance, so callers must
        // handle null for absent members.
        return json.isNull() ? null : new OneTimeTokenVerificationResult(json);
    }

    private void fromCborObject(CborObject cbor)
    {
        // Pairs are applied in input order, so a repeated index keeps the last value, and fields
        // whose index never appears keep their current values, which is what lets mergeFrom
        // overlay data on an existing instance.
        for (Iterator it = cbor.iterator(); it.hasNext();)
        {
            CborPair pair = (CborPair) it.next();
            int i = pair.getKey().asInt();
            CborValue v = pair.getValue();

            switch (i)
            {
            case 1:
                result = Result.from(v);
                break;
            case 2:
                serviceCode = v.asString();
                break;
            case 3:
                fundingExp = v.asString();
                break;
            case 4:
                cvk = SecurityKey.from(v);
                break;
            default:
                // CBOR has no side map for extras, so any index other than 1 to 4 aborts decoding
                // with a CborException, possibly after earlier pairs were already assigned.
                throw new CborException("Unexpected member index: " + i);
            }
        }
    }

    private void fromJsonInput(JsonAny json)
    {
        // Same overwrite-per-pair behaviour as the CBOR reader, keyed by member name instead of
        // index.
        for (Iterator<JsonEntry> it = json.readObject(); it.hasNext();)
        {
            JsonEntry pair = it.next();
            String name = pair.getKey();
            JsonAny value = pair.getValue();

            switch (name)
            {
            case "result":
                result = Result.from(value);
                break;
            case "serviceCode":
                serviceCode = value.readString();
                break;
            case "fundingExp":
                fundingExp = value.readString();
                break;
            case "cvk":
                cvk = SecurityKey.from(value);
                break;
            default:
                // Unknown names are kept rather than rejected; a repeated unknown name replaces
                // the earlier value in the map.
                setAdditionalProperty(name, value.readAny());
            }
        }
    }

    /**
     * The index values in this schema are the integer keys used by the CBOR reader and writer, and
     * result is the only required property, matching validate.
     */
    public static String getJsonSchema()
    {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/clients/OneTimeTokenVerificationResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"OneTimeTokenVerificationResult\",\"description\":\"Response to one time token verification\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"serviceCode\":{\"type\":\"string\",\"description\":\"Card service code for successful verification\",\"index\":2,\"_javaField_\":\"serviceCode\"},\"fundingExp\":{\"type\":\"string\",\"description\":\"Expiration date of funding card\",\"index\":3,\"_javaField_\":\"fundingExp\"},\"cvk\":{\"$ref\":\"../../basic/SecurityKey.json\",\"description\":\"Security key for card verification\",\"index\":4,\"_javaField_\":\"cvk\"}},\"required\":[\"result\"]}";
    }

    @Override
    public CborOutput appendTo(CborOutput sink)
    {
        // The map is closed by the break marker at the end; null fields are omitted, so a reader
        // leaves them untouched, and additional properties are not written, so a JSON-to-CBOR
        // round trip drops them.
        sink.addMap();

        if (result != null)
            sink.add(1L).add(result);

        if (serviceCode != null)
            sink.add(2L).add(serviceCode);

        if (fundingExp != null)
            sink.add(3L).add(fundingExp);

        if (cvk != null)
            sink.add(4L).add(cvk);

        sink.addBreak();
        return sink;
    }

    @Override
    public JsonOutput appendTo(JsonOutput sink)
    {
        sink.addObjectOpen();

        if (result != null)
            sink.add("result", result);

        if (serviceCode != null)
            sink.add("serviceCode", serviceCode);

        if (fundingExp != null)
            sink.add("fundingExp", fundingExp);

        if (cvk != null)
            sink.add("cvk", cvk);

        // Extras are written after the known fields in insertion order, with no check against the
        // known member names.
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
        if (!(o instanceof OneTimeTokenVerificationResult))
            return false;

        OneTimeTokenVerificationResult m = (OneTimeTokenVerificationResult) o;
        // Compares all five fields including the extras map; two null fields count as equal.
        return ((this.result == m.result) || (this.result != null && this.result.equals(m.result))) &&
                ((this.cvk == m.cvk) || (this.cvk != null && this.cvk.equals(m.cvk))) &&
                ((this.additionalProperties == m.additionalProperties) || (this.additionalProperties != null && this.additionalProperties.equals(m.additionalProperties))) &&
                ((this.serviceCode == m.serviceCode) || (this.serviceCode != null && this.serviceCode.equals(m.serviceCode))) &&
                ((this.fundingExp == m.fundingExp) || (this.fundingExp != null && this.fundingExp.equals(m.fundingExp)));
    }

    public Map<String, JsonAny> getAdditionalProperties()
    {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name)
    {
        return additionalProperties.get(name);
    }

    public SecurityKey getCvk()
    {
        return cvk;
    }

    public String getFundingExp()
    {
        return fundingExp;
    }

    @Override
    public Result getResult()
    {
        return result;
    }

    public String getServiceCode()
    {
        return serviceCode;
    }

    @Override
    public int hashCode()
    {
        // 31-multiplier hash over the same fields equals compares; with every field null and no
        // extras each step adds 0, so the result is 31^5 = 28629151.
        int r = 1;
        r = r * 31 + ((this.result == null) ? 0 : this.result.hashCode());
        r = r * 31 + ((this.cvk == null) ? 0 : this.cvk.hashCode());
        r = r * 31 + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        r = r * 31 + ((this.serviceCode == null) ? 0 : this.serviceCode.hashCode());
        r = r * 31 + ((this.fundingExp == null) ? 0 : this.fundingExp.hashCode());
        return r;
    }

    @Override
    public void mergeFrom(CborObject cbor)
    {
        // Overlays decoded values onto this instance instead of resetting it first.
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json)
    {
        fromJsonInput(json);
    }

    /**
     * Stores the value as given, even for a name that matches a known field, and returns this for
     * chaining.
     */
    public OneTimeTokenVerificationResult setAdditionalProperty(String name, JsonAny value)
    {
        additionalProperties.put(name, value);
        return this;
    }

    public OneTimeTokenVerificationResult setCvk(SecurityKey cvk)
    {
        this.cvk = cvk;
        return this;
    }

    public OneTimeTokenVerificationResult setFundingExp(String fundingExp)
    {
        this.fundingExp = fundingExp;
        return this;
    }

    @Override
    public OneTimeTokenVerificationResult setResult(Result result)
    {
        this.result = result;
        return this;
    }

    public OneTimeTokenVerificationResult setServiceCode(String serviceCode)
    {
        this.serviceCode = serviceCode;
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
        // Each present member is appended with a trailing comma, and afterwards the last character
        // is overwritten with a space before the closing brace: with only serviceCode "101" the
        // text { "serviceCode": "101", becomes { "serviceCode": "101" }, and with nothing set the
        // space of "{ " is overwritten by a space, giving { }.
        StringBuilder r = sink.append("{ ");

        if (result != null)
            result.toString(r.append("\"result\": ")).append(',');

        if (serviceCode != null)
        {
            JsonOutput.addJsonString(r.append("\"serviceCode\": "), serviceCode);
            r.append(',');
        }

        if (fundingExp != null)
        {
            JsonOutput.addJsonString(r.append("\"fundingExp\": "), fundingExp);
            r.append(',');
        }

        if (cvk != null)
            cvk.toString(r.append("\"cvk\": ")).append(',');

        if (!additionalProperties.isEmpty())
        {
            // Extras are nested under a _More key, so this text differs from the JSON written by
            // appendTo.
            JsonOutput so = new JsonOutput(r.append("\"_More\": { "));
            for (String name : additionalProperties.keySet())
            {
                JsonAny value = additionalProperties.get(name);
                so.add(name, value);
            }
            r.append(" },");
        }

        r.setCharAt(r.length() - 1, ' ');
        r.append('}');
        return r;
    }

    @Override
    public void validate() throws ValidationException
    {
        // Only result is checked; the other members may be null, and result's own validation runs
        // after the presence check.
        if (result == null)
            throw new PropertyMissingException("result");

        result.validate();
    }

}
