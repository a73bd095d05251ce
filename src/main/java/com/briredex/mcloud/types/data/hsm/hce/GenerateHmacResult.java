/*
 * Carries the answer to an HMAC generation request: a processing result and the HMAC bytes. It is
 * read from a CBOR map keyed by 1 and 2 or from a JSON object keyed by field names, and written
 * back to either format or to readable text. Both readers overwrite only the members present, and
 * unknown JSON members go into a side map that only JSON output writes back. validate requires
 * both fields, so a reply built without an HMAC fails validation.
 */
package com.briredex.mcloud.types.data.hsm.hce;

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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GenerateHmacResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult
{


    /**
     * Holds JSON members other than result and hmac in arrival order. It is never filled from CBOR
     * or written to CBOR.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
    private Result result;        //1
    private byte[] hmac;    //2


    public GenerateHmacResult() {
    }


    public GenerateHmacResult(CborObject object) {
        fromCborObject( object );
    }


    public GenerateHmacResult(JsonAny any) {
        fromJsonInput( any );
    }


    // generated constructor with mandatory fields
    public GenerateHmacResult(Result result) {
        // hmac stays null with this constructor, so validate throws for hmac until setHmac is
        // called.
        this.result = result;
    }


    // generated constructor for values with validation rule
    public GenerateHmacResult(Result result, byte[] hmac) {
        this.result = result;
        this.hmac = hmac;
    }


    public static GenerateHmacResult from(CborValue cbor) {
        // No null shortcut here, unlike the JSON factory; the value goes straight to asObject.
        return new GenerateHmacResult( cbor.asObject() );
    }


    public static GenerateHmacResult from(JsonAny json) {
        // A JSON null returns null instead of an empty result.
        if (json.isNull()) return null;
        return new GenerateHmacResult( json );
    }


    /**
     * A repeated index keeps the last value. Any index other than 1 or 2 throws CborException, and
     * fields already read stay set.
     */
    private void fromCborObject(CborObject object) {
        for ( CborPair pair : object ) {
            int index = pair.getKey().asInt();
            CborValue cbor = pair.getValue();
            switch ( index ) {
                case 1:
                    this.result = Result.from( cbor );
                    break;
                case 2:
                    this.hmac = cbor.asBytes();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + index );
            }
        }
    }


    /**
     * Unknown names are kept rather than rejected; the hmac member is base64 text that is decoded
     * into bytes.
     */
    private void fromJsonInput(JsonAny json) {
        Iterator<JsonEntry> reader = json.readObject();
        while ( reader.hasNext() ) {
            JsonEntry entry = reader.next();
            String tag = entry.getKey();
            JsonAny element = entry.getValue();
            switch ( tag ) {
                case "result":
                    this.result = Result.from( element );
                    break;
                case "hmac":
                    this.hmac = JsonSource.decode64( element.readString() );
                    break;
                default:
                    setAdditionalProperty( tag, element.readAny() );
                    break;
            }
        }
    }

    public static String getJsonSchema()
    {
        // The schema requires result and lists hmac under validate, which matches the two checks
        // in validate(); its index values are the CBOR keys used below.
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/hsm/hce/GenerateHmacResult.json\",\"$schema\":\"http://json-schema.org/draft-07/sche"
                + "ma#\",\"title\":\"GenerateHmacResult\",\"description\":\"Result of HMAC generation\",\"$comment\":\"Do not change/remove index"
                + "es or fields! Keep backward compatibility!\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"objec"
                + "t\",\"properties\":{\"result\":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Request processing result code\",\"in"
                + "dex\":1,\"_javaField_\":\"result\"},\"hmac\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Signature (HMAC) pro"
                + "duced\",\"index\":2,\"_javaField_\":\"hmac\"}},\"required\":[\"result\"],\"validate\":[\"hmac\"]}";
    }


    @Override
    public CborOutput appendTo(CborOutput output)
    {
        // Null fields are left out of the map, so an unset reply encodes as an empty map closed by
        // addBreak.
        output.addMap();
        if (this.result != null) output.add(1L).add(this.result);
        if (this.hmac != null) output.add(2L).add(this.hmac);
        output.addBreak();
        return output;
    }


    @Override
    public JsonOutput appendTo(JsonOutput output)
    {
        output.addObjectOpen();
        if (this.result != null) output.add("result", this.result);
        if (this.hmac != null) output.addBase64("hmac", this.hmac, true);

        // Extras follow the known fields, in insertion order.
        if (!this.additionalProperties.isEmpty())
        {
            for ( String key : this.additionalProperties.keySet() ) {
                output.add(key, this.additionalProperties.get( key ));
            }
        }
        output.addObjectClose();
        return output;
    }


    @Override
    public boolean equals(Object other)
    {
        if (other == this) return true;
        if (other instanceof GenerateHmacResult == false) return false;
        final GenerateHmacResult that = (GenerateHmacResult) other;
        // hmac is compared by content, and the side map is included, so differing unknown JSON
        // members make two results unequal.
        return (this.result == that.result || (this.result != null && this.result.equals(that.result)))
                && (this.additionalProperties == that.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(that.additionalProperties)))
                && (Arrays.equals(this.hmac, that.hmac));
    }


    public Map<String, JsonAny> getAdditionalProperties()
    {
        return this.additionalProperties;
    }


    public JsonAny getAdditionalProperty(String name)
    {
        return this.additionalProperties.get( name );
    }


    public byte[] getHmac()
    {
        return this.hmac;
    }


    @Override
    public Result getResult()
    {
        return this.result;
    }


    @Override
    public int hashCode()
    {
        // Covers the same three fields as equals, keeping equal objects at equal hashes.
        int result = 31 + ((this.result == null) ? 0 : this.result.hashCode());
        result = 31 * result + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        result = 31 * result + Arrays.hashCode(this.hmac);
        return result;
    }


    @Override
    public void mergeFrom(CborObject object)
    {
        // Fields missing from the input keep their earlier values.
        fromCborObject( object );
    }


    @Override
    public void mergeFrom(JsonAny any)
    {
        fromJsonInput( any );
    }


    public GenerateHmacResult setAdditionalProperty(String name, JsonAny value)
    {
        // Replaces any existing entry with the same name.
        this.additionalProperties.put( name, value );
        return this;
    }


    public GenerateHmacResult setHmac(byte[] hmac)
    {
        this.hmac = hmac;
        return this;
    }


    @Override
    public GenerateHmacResult setResult(Result result)
    {
        this.result = result;
        return this;
    }


    @Override
    public String toString()
    {
        return this.toString( new StringBuilder() ).toString();
    }


    @Override
    public StringBuilder toString(StringBuilder sb)
    {
        // Each member ends with a comma, which the character replacement at the end turns into a
        // space, for example { "result": R } for a result with no HMAC.
        sb.append( "{ " );
        if (this.result != null)
        {
            sb.append( "\"result\": " );
            this.result.toString(sb).append(',');
        }
        if (this.hmac != null)
        {
            sb.append( "\"hmac\": \"" );
            JsonOutput.base64url( sb, this.hmac ).append( "\"," );
        }
        if (!this.additionalProperties.isEmpty())
        {
            JsonOutput jsonOutput = new JsonOutput( sb );
            sb.append( "\"_More\": { " );
            for ( String key : this.additionalProperties.keySet() )
            {
                jsonOutput.add( key, this.additionalProperties.get( key ) );
            }
            sb.append( " }," );
        }
        // With no members, this overwrites the space after the opening brace, so the output is {
        // }.
        sb.setCharAt( sb.length() - 1, ' ' );
        sb.append( '}' );
        return sb;
    }




    @Override
    public void validate() throws ValidationException {
        // A missing result is reported before the HMAC is looked at, so a reply lacking both
        // fields fails on result.
        if ( this.result == null )
            throw new PropertyMissingException( "result" );
        // The result's own checks run before the hmac check, so an invalid result is reported even
        // when hmac is also missing.
        this.result.validate();
        if ( this.hmac == null ) {
            throw new PropertyMissingException( "hmac" );
        }
    }

}
