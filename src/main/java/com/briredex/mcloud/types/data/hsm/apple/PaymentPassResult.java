package com.briredex.mcloud.types.data.hsm.apple;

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

/**
 * Result of payment pass generation
 * 
 */
public class PaymentPassResult implements JsonClassSchema, JsonIoMessage, HasValidate, IResult
{
    
    /**
     * "result" is the only required property. The three "format":"byte" properties travel as
     * base64 strings in JSON and are held as raw bytes here.
     */
    private static final String $SCHEME = "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/apple/PaymentPassResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"PaymentPassResult\",\"description\":\"Result of payment pass generation\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Request processing result code\",\"_javaField_\":\"result\"},\"encryptedPassData\":{\"type\":\"string\",\"format\":\"byte\",\"description\":\"Encrypted payment data payload\",\"_javaField_\":\"encryptedPassData\"},\"ephemeralPublicKey\":{\"type\":\"string\",\"format\":\"byte\",\"description\":\"Ephemeral public key assigned to the private key used to encrypt the payment data payload\",\"_javaField_\":\"ephemeralPublicKey\"},\"activationData\":{\"type\":\"string\",\"format\":\"byte\",\"description\":\"Cryptographic OTP value\",\"_javaField_\":\"activationData\"}},\"required\":[\"result\"]}";

    /**
     * Constructors, setters and getters store and return these arrays by reference. A caller that
     * changes an array it passed in or got back changes this object too.
     */
    private byte[] activationData;

    private byte[] encryptedPassData;

    private byte[] ephemeralPublicKey;

    private Result result;

    /**
     * Holds properties not named in the schema, in the order read, so appendTo writes them back.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public PaymentPassResult()
    {
    }

    public PaymentPassResult(JsonAny jsonInput)
    {
        fromJsonInput(jsonInput);
    }

    /**
     * @param result Request processing result code
     */
    public PaymentPassResult(Result result)
    {
        // Sets only the required property. This is the smallest instance that passes validate,
        // provided result itself validates.
        this.result = result;
    }

    /**
     * @param result Request processing result code
     * @param encryptedPassData Encrypted payment data payload
     * @param ephemeralPublicKey Ephemeral public key assigned to the private key used to encrypt the payment data payload
     * @param activationData Cryptographic OTP value
     */
    public PaymentPassResult(Result result, byte[] encryptedPassData, byte[] ephemeralPublicKey, byte[] activationData)
    {
        this.result = result;
        this.encryptedPassData = encryptedPassData;
        this.ephemeralPublicKey = ephemeralPublicKey;
        this.activationData = activationData;
    }

    /**
     * JSON object to {@link PaymentPassResult} object deserialization
     * 
     * <p>
     * for possible property names, see <a href="#property.summary">property details</a>
     *  
     * @param jsonInput input source to read JSON from as an <code>object</code> of properties
     * @return class instance
     */
    public static PaymentPassResult from(JsonAny jsonInput)
    {
        // A JSON null gives a null reference rather than an empty instance.
        return jsonInput.isNull()
                ? null
                : new PaymentPassResult( jsonInput );
    }

    /**
     * A repeated name keeps its last value; unknown names go to additionalProperties.
     */
    private void fromJsonInput(JsonAny jsonInput)
    {
        JsonEntry item;
        String property;
        JsonAny Value;
        for (Iterator<JsonEntry> it = jsonInput.readObject(); it.hasNext();)
        {
            item = it.next();
            property = item.getKey();
            Value = item.getValue();
            switch (property)
            {
                case "result":
                    result = Result.from(Value);
                    break;
                case "encryptedPassData":
                    // The string is base64-decoded into raw bytes, and appendTo encodes them back.
                    encryptedPassData = JsonSource.decode64(Value.readString());
                    break;
                case "ephemeralPublicKey":
                    ephemeralPublicKey = JsonSource.decode64(Value.readString());
                    break;
                case "activationData":
                    activationData = JsonSource.decode64(Value.readString());
                    break;
                default:
                    setAdditionalProperty(property, Value.readAny());
            }
        }
    }

    /**
     * this function returns $schema reference string
     * <p>{@code
     * {
     *     "$schema":"http://json-schema.org/draft-07/schema#",
     *     "title":"PaymentPassResult",
     *     "description":"Result of payment pass generation",
     *     "javaInterfaces":[
     *         "com.briredex.mcloud.model.IResult"
     *     ],
     *     "type":"object",
     *     "properties":{
     *         "result":{
     *             "$ref":"../../../common/Result.json",
     *             "description":"Request processing result code",
     *             "_javaField_":"result"
     *         },
     *         "encryptedPassData":{
     *             "type":"string",
     *             "format":"byte",
     *             "description":"Encrypted payment data payload",
     *             "_javaField_":"encryptedPassData"
     *         },
     *         "ephemeralPublicKey":{
     *             "type":"string",
     *             "format":"byte",
     *             "description":"Ephemeral public key assigned to the private key used to encrypt the payment data payload",
     *             "_javaField_":"ephemeralPublicKey"
     *         },
     *         "activationData":{
     *             "type":"string",
     *             "format":"byte",
     *             "description":"Cryptographic OTP value",
     *             "_javaField_":"activationData"
     *         }
     *     },
     *     "required":[
     *         "result"
     *     ]
     * }
     * }</p>
     *
     * @return string presentation of json schema
     */
    public static String getJsonSchema()
    {
        return $SCHEME;
    }

    /**
     * Writing does not call validate, so a null result just leaves the required property out of
     * the output.
     */
    @Override
    public JsonOutput appendTo(JsonOutput outJson)
    {
        outJson.addObjectOpen();
        if (result != null) outJson.add("result", result);
        if (encryptedPassData != null) outJson.addBase64("encryptedPassData", encryptedPassData, false);
        if (ephemeralPublicKey != null) outJson.addBase64("ephemeralPublicKey", ephemeralPublicKey, false);
        if (activationData != null) outJson.addBase64("activationData", activationData, false);
        if (!additionalProperties.isEmpty())
        {
            for (String property : additionalProperties.keySet())
            {
                outJson.add(property, additionalProperties.get(property));
            }
        }
        outJson.addObjectClose();
        return outJson;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this) return true;
        if (!(other instanceof PaymentPassResult)) return false;
        PaymentPassResult another = (PaymentPassResult) other;
        // Arrays.equals compares byte contents, not array references. hashCode uses
        // Arrays.hashCode on the same arrays so that equal objects hash alike.
        return (result==another.result || (result!=null&&result.equals(another.result)))
                && Arrays.equals(ephemeralPublicKey, another.ephemeralPublicKey)
                && Arrays.equals(activationData, another.activationData)
                && (additionalProperties==another.additionalProperties || (additionalProperties!=null&&additionalProperties.equals(another.additionalProperties)))
                && Arrays.equals(encryptedPassData, another.encryptedPassData);
    }

    /**
     * Cryptographic OTP value
     *
     * @return <code>byte[]</code> representation of activationData property of object
     */
    public byte[] getActivationData()
    {
        return activationData;
    }

    /**
     * Properties not described by the schema
     *
     * @return JsonAny representation of additionalProperties property of object
     */
    public Map<String, JsonAny> getAdditionalProperties()
    {
        // Returns the live map; edits through it change equals, hashCode and the written output.
        return additionalProperties;
    }

    /**
     * Property not described by the schema
     *
     * @return JsonAny representation of the named additional property of object
     */
    public JsonAny getAdditionalProperty(String property)
    {
        return additionalProperties.get(property);
    }

    /**
     * Encrypted payment data payload
     *
     * @return <code>byte[]</code> representation of encryptedPassData property of object
     */
    public byte[] getEncryptedPassData()
    {
        return encryptedPassData;
    }

    /**
     * Ephemeral public key assigned to the private key used to encrypt the payment data payload
     *
     * @return <code>byte[]</code> representation of ephemeralPublicKey property of object
     */
    public byte[] getEphemeralPublicKey()
    {
        return ephemeralPublicKey;
    }

    @Override
    public Result getResult()
    {
        return this.result;
    }

    @Override
    public int hashCode()
    {
        int result = 1;
        result = 31 * result + ((this.result == null)? 0 :this.result.hashCode());
        result = 31 * result + (Arrays.hashCode(this.ephemeralPublicKey));
        result = 31 * result + (Arrays.hashCode(this.activationData));
        result = 31 * result + ((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode());
        result = 31 * result + (Arrays.hashCode(this.encryptedPassData));
        return result;
    }

    @Override
    public void mergeFrom(JsonAny things)
    {
        // Overlays the input on the current values; properties absent from it are left as they
        // are.
        fromJsonInput(things);
    }

    /**
     * Cryptographic OTP value
     *
     * @param activationData Cryptographic OTP value
     * @return the same object with activationData property set
     */
    public PaymentPassResult setActivationData(byte[] activationData)
    {
        this.activationData = activationData;
        return this;
    }

    public PaymentPassResult setAdditionalProperty(String property, JsonAny Value)
    {
        this.additionalProperties.put(property, Value);
        return this;
    }

    /**
     * Encrypted payment data payload
     *
     * @param encryptedPassData Encrypted payment data payload
     * @return the same object with encryptedPassData property set
     */
    public PaymentPassResult setEncryptedPassData(byte[] encryptedPassData)
    {
        this.encryptedPassData = encryptedPassData;
        return this;
    }

    /**
     * Ephemeral public key assigned to the private key used to encrypt the payment data payload
     *
     * @param ephemeralPublicKey Ephemeral public key assigned to the private key used to encrypt the payment data payload
     * @return the same object with ephemeralPublicKey property set
     */
    public PaymentPassResult setEphemeralPublicKey(byte[] ephemeralPublicKey)
    {
        this.ephemeralPublicKey = ephemeralPublicKey;
        return this;
    }

    /**
     * Request processing result code
     *
     * @param result Request processing result code
     * @return the same object with result property set
     */
    @Override
    public PaymentPassResult setResult(Result result)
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
    public StringBuilder toString(StringBuilder outBody)
    {
        outBody.append("{ ");

        if ( result != null ) {
            outBody.append("\"result\": ");
            // The nested result writes its own text into the same builder before the separating
            // comma.
            result.toString(outBody).append(',');
        }

        if ( encryptedPassData != null ) {
            // The opening quote is written here, and the closing quote and comma follow the base64
            // text below.
            outBody.append("\"encryptedPassData\": \"");
            JsonOutput.base64(outBody, encryptedPassData).append("\",");
        }

        if ( ephemeralPublicKey != null ) {
            outBody.append("\"ephemeralPublicKey\": \"");
            JsonOutput.base64(outBody, ephemeralPublicKey).append("\",");
        }

        if ( activationData != null ) {
            outBody.append("\"activationData\": \"");
            JsonOutput.base64(outBody, activationData).append("\",");
        }

        if ( !additionalProperties.isEmpty() ) {
            // Shares the builder, so unknown properties are nested under "_More" here, unlike
            // appendTo which writes them at the top level.
            JsonOutput jsonOut = new JsonOutput(outBody);
            outBody.append("\"_More\": { ");
            for ( String property : additionalProperties.keySet() )
            jsonOut.add(property, additionalProperties.get(property));
            outBody.append(" },");
        }

        // Replaces the last trailing comma with a space. With nothing set it overwrites the space
        // after the brace, giving "{ }".
        outBody.setCharAt(outBody.length()-1, ' ');
        outBody.append('}');
        return outBody;
    }

    @Override
    public void validate() throws ValidationException
    {
        // Only result is required. The byte arrays may be null or empty and are not checked.
        if ( result == null ) throw new PropertyMissingException("result");
        result.validate();
    }

}
