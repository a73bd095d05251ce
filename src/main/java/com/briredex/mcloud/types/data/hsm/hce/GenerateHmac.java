/*
 * Carries one HMAC generation request (an HMAC type, a key and the data to authenticate) and
 * converts it between CBOR, JSON and a readable text form. CBOR input is a map keyed by the
 * integers 1 to 3, and JSON input is an object keyed by field names, with base64 text for the byte
 * fields. Both readers overwrite only the members they find, so the constructors and mergeFrom
 * share one parsing path. JSON members with unknown names are kept in a side map and written back
 * out with the JSON output only.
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
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GenerateHmac implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    /**
     * Holds JSON members whose names are not type, key or data, in arrival order. CBOR parsing
     * never fills this map and CBOR output never writes it, so extras read from JSON are dropped
     * if the object is sent on as CBOR.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
    private HmacType type;        //1
    private byte[] key;     //2
    private byte[] data;    //3


    public GenerateHmac()
    {
    }


    public GenerateHmac(CborObject object)
    {
        fromCborObject( object );
    }


    public GenerateHmac(JsonAny any)
    {
        fromJsonInput( any );
    }


    /**
     * The arrays are stored as given, not copied, so later changes to the caller's array show up
     * here and change equals and hashCode results.
     */
    public GenerateHmac(HmacType type, byte[] key, byte[] data)
    {
        this.type = type;
        this.key = key;
        this.data = data;
    }


    public static GenerateHmac from(CborValue cbor)
    {
        // Unlike the JSON factory, there is no null shortcut here; the value goes straight to
        // asObject.
        return new GenerateHmac( cbor.asObject() );
    }


    public static GenerateHmac from(JsonAny json)
    {
        // A JSON null yields a null reference rather than an empty request, so callers of this
        // factory must check for null.
        if (json.isNull()) return null;
        return new GenerateHmac( json );
    }


    /**
     * Each pair overwrites its field, so a repeated index keeps the last value. Any index outside
     * 1 to 3 aborts with CborException, and fields set by earlier pairs stay set on the object.
     */
    private void fromCborObject(CborObject object)
    {
        for ( CborPair pair : object )
        {
            int index = pair.getKey().asInt();
            CborValue cbor = pair.getValue();
            switch ( index )
            {
                case 1:
                    this.type = HmacType.from( cbor );
                    break;
                case 2:
                    this.key = cbor.asBytes();
                    break;
                case 3:
                    this.data = cbor.asBytes();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + index );
            }
        }
    }


    /**
     * Unlike the CBOR reader, unknown names do not fail; they go to the side map. The key and data
     * members arrive as base64 strings and are decoded to raw bytes here.
     */
    private void fromJsonInput(JsonAny json)
    {
        Iterator<JsonEntry> reader = json.readObject();
        while ( reader.hasNext() )
        {
            JsonEntry entry = reader.next();
            String tag = entry.getKey();
            JsonAny element = entry.getValue();
            switch ( tag )
            {
                case "type":
                    this.type = HmacType.from( element );
                    break;
                case "key":
                    this.key = JsonSource.decode64( element.readString() );
                    break;
                case "data":
                    this.data = JsonSource.decode64( element.readString() );
                    break;
                default:
                    setAdditionalProperty( tag, element.readAny() );
                    break;
            }
        }
    }
    /**
     * The index values in this schema are the CBOR map keys used by appendTo and fromCborObject.
     * The schema has no required list, which matches the empty validate below.
     */
    public static String getJsonSchema()
    {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/hsm/hce/GenerateHmac.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\""
                + ",\"title\":\"GenerateHmac\",\"description\":\"Generate HMAC for given block\",\"$comment\":\"Do not change/remove indexes or fields! Keep "
                + "backward compatibility!\",\"type\":\"object\",\"properties\":{\"type\":{\"description\":\"HMAC type\",\"$ref\":\"./HmacType.json\",\"in"
                + "dex\":1,\"_javaField_\":\"type\"},\"key\":{\"description\":\"Working key under LMK\",\"type\":\"string\",\"format\":\"base64url\",\"ind"
                + "ex\":2,\"_javaField_\":\"key\"},\"data\":{\"description\":\"Data to be authenticated\",\"type\":\"string\",\"format\":\"base64url\",\"i"
                + "ndex\":3,\"_javaField_\":\"data\"}}}";
    }


    @Override
    public CborOutput appendTo(CborOutput output)
    {
        // Fields that are null are skipped, so a new empty instance encodes as an empty map;
        // addBreak closes the map opened here.
        output.addMap();
        // The type is written as its enum ordinal, so the order of the HmacType constants is part
        // of this encoding, and reordering them changes the number sent.
        if (this.type != null) output.add(1L).add(this.type.ordinal());
        if (this.key != null) output.add(2L).add(this.key);
        if (this.data != null) output.add(3L).add(this.data);
        output.addBreak();
        return output;
    }


    @Override
    public JsonOutput appendTo(JsonOutput output)
    {
        output.addObjectOpen();
        if (this.type != null) output.add("type", this.type);
        if (this.key != null) output.addBase64("key", this.key, true);
        if (this.data != null) output.addBase64("data", this.data, true);

        // Extra members are written after the known fields, in the map's insertion order.
        if (!this.additionalProperties.isEmpty())
        {
            for ( String key : this.additionalProperties.keySet() )
            {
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
        if (other instanceof GenerateHmac == false) return false;
        final GenerateHmac that = (GenerateHmac) other;
        // The byte arrays are compared by content, not identity. The side map takes part too, so
        // two requests that differ only in unknown JSON members are not equal.
        return (this.additionalProperties == that.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(that.additionalProperties)))
                && (this.type == that.type || (this.type != null && this.type.equals(that.type)))
                && (Arrays.equals(this.data, that.data))
                && (Arrays.equals(this.key, that.key));
    }


    public Map<String, JsonAny> getAdditionalProperties()
    {
        return this.additionalProperties;
    }


    public JsonAny getAdditionalProperty(String name)
    {
        return this.additionalProperties.get( name );
    }


    public byte[] getData()
    {
        return this.data;
    }


    public byte[] getKey()
    {
        return this.key;
    }


    public HmacType getType()
    {
        return this.type;
    }


    @Override
    public int hashCode()
    {
        // Uses the same four fields as equals, so equal objects get equal hashes; Arrays.hashCode
        // gives 0 for a null array.
        int result = 31 + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        result = 31 * result + ((this.type == null) ? 0 : this.type.hashCode());
        result = 31 * result + Arrays.hashCode(this.data);
        result = 31 * result + Arrays.hashCode(this.key);
        return result;
    }


    /**
     * Nothing is cleared first, so any field absent from the input keeps its current value.
     */
    @Override
    public void mergeFrom(CborObject object)
    {
        fromCborObject( object );
    }


    @Override
    public void mergeFrom(JsonAny any)
    {
        fromJsonInput( any );
    }


    public GenerateHmac setAdditionalProperty(String name, JsonAny value)
    {
        // An existing entry with the same name is replaced; the map keeps that entry's original
        // position.
        this.additionalProperties.put( name, value );
        return this;
    }


    public GenerateHmac setData(byte[] data)
    {
        this.data = data;
        return this;
    }


    public GenerateHmac setKey(byte[] key)
    {
        this.key = key;
        return this;
    }


    public GenerateHmac setType(HmacType type)
    {
        this.type = type;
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
        // Every member written below ends with a comma. For a type-only request the buffer reads {
        // "type": X, and the final replacement turns that trailing comma into a space, giving {
        // "type": X }.
        sb.append( "{ " );
        if (this.type != null)
        {
            sb.append( "\"type\": " );
            this.type.toString(sb).append(',');
        }
        if (this.key != null)
        {
            sb.append( "\"key\": \"" );
            JsonOutput.base64url( sb, this.key ).append( "\"," );
        }
        if (this.data != null)
        {
            sb.append( "\"data\": \"" );
            JsonOutput.base64url( sb, this.data ).append( "\"," );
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
        // Replaces the last character, which is either the trailing comma of the last member or,
        // with no members, the space after the brace, so an empty object prints as { }.
        sb.setCharAt( sb.length() - 1, ' ' );
        sb.append( '}' );
        return sb;
    }


    /**
     * Any state passes, including all fields null.
     */
    @Override
    public void validate() throws ValidationException
    {
    }
}
