package com.briredex.mcloud.types.data.hsm;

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
 * mCloud HSM service (BinTLV connection) configuration
 * 
 */
public class HsmBinTlvConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate 
{
    
    /**
     * The "index" values in this schema are the integer keys used on the CBOR side by
     * fromCborObject and appendTo. The "default" values match the field initializers below, so
     * change them together.
     */
    private static final String $SCHEME = "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/HsmBinTlvConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"HsmBinTlvConfiguration\",\"description\":\"mCloud HSM service (BinTLV connection) configuration\",\"type\":\"object\",\"properties\":{\"hsmGateway\":{\"type\":\"string\",\"description\":\"HSM BinTLV gateway address:port, e.g.: 127.0.0.1:31179\",\"index\":1,\"_javaField_\":\"hsmGateway\"},\"hsmTimeout\":{\"type\":\"integer\",\"description\":\"HSM Gateway timeout in milliseconds (default: 30000)\",\"default\":30000,\"index\":2,\"_javaField_\":\"hsmTimeout\"},\"hceLabel\":{\"type\":\"string\",\"description\":\"HCE LMK key label\",\"default\":\"HCE_LMK\",\"index\":3,\"_javaField_\":\"hceLabel\"},\"threads\":{\"type\":\"integer\",\"description\":\"Number of parallel connection threads\",\"default\":16,\"index\":4,\"_javaField_\":\"threads\"}}}";

    /**
     * Field initializers supply the schema defaults. An instance read from CBOR or JSON that lacks
     * a property keeps these values rather than null.
     */
    private String hceLabel = "HCE_LMK";

    /**
     * No default, and the schema does not require it, so this stays null until something sets it.
     */
    private String hsmGateway;

    private Integer hsmTimeout = 30000;

    private Integer threads = 16;

    /**
     * Insertion order is kept, so unknown JSON properties are written back in the order they were
     * read.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public HsmBinTlvConfiguration()
    {
    }

    /**
     * Starts from the field defaults, then overwrites only the keys present in the map.
     */
    public HsmBinTlvConfiguration(CborObject cborObject)
    {
        fromCborObject(cborObject);
    }

    public HsmBinTlvConfiguration(JsonAny jsonInput)
    {
        fromJsonInput(jsonInput);
    }

    /**
     * @param hsmGateway HSM BinTLV gateway address:port, e.g.: 127.0.0.1:31179
     * @param hsmTimeout HSM Gateway timeout in milliseconds (default: 30000)
     * @param hceLabel HCE LMK key label
     * @param threads Number of parallel connection threads
     */
    public HsmBinTlvConfiguration(String hsmGateway, Integer hsmTimeout, String hceLabel, Integer threads)
    {
        // Unlike the other constructors, this one replaces the defaults outright. Passing null for
        // hsmTimeout leaves it null, not 30000.
        this.hsmGateway = hsmGateway;
        this.hsmTimeout = hsmTimeout;
        this.hceLabel = hceLabel;
        this.threads = threads;
    }

    /**
     * CBOR to {@link HsmBinTlvConfiguration} object deserialization
     * 
     * <p>
     * for possible Key values, see <a href="#field.summary">field properties</a>
     * 
     * @param cborValue CBOR <code>map</code> containing properties pairs as key-value
     * @return class instance
     */
    public static HsmBinTlvConfiguration from(CborValue cborValue)
    {
        // Unlike the JSON variant there is no null check here; the value must convert to a CBOR
        // map.
        return new HsmBinTlvConfiguration( cborValue.asObject() );
    }

    /**
     * JSON object to {@link HsmBinTlvConfiguration} object deserialization
     * 
     * <p>
     * for possible property names, see <a href="#property.summary">property details</a>
     *  
     * @param jsonInput input source to read JSON from as an <code>object</code> of properties
     * @return class instance
     */
    public static HsmBinTlvConfiguration from(JsonAny jsonInput)
    {
        // A JSON null gives a null reference instead of an instance holding the defaults.
        return jsonInput.isNull()
                ? null
                : new HsmBinTlvConfiguration( jsonInput );
    }

    /**
     * Keys are the schema indices 1 to 4. Pairs are applied in order, so a repeated key keeps its
     * last value. Any other key throws, and fields assigned before it stay changed.
     */
    private void fromCborObject(CborObject cborObject)
    {
        for (Iterator iterator = cborObject.iterator(); iterator.hasNext();)
        {
            CborPair pair = (CborPair) iterator.next();
            final int key = pair.getKey().asInt();
            CborValue Value = pair.getValue();
            switch (key)
            {
                case 1:
                    hsmGateway = Value.asString();
                    break;
                case 2:
                    hsmTimeout = Value.asInt();
                    break;
                case 3:
                    hceLabel = Value.asString();
                    break;
                case 4:
                    threads = Value.asInt();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + key);
            }
        }
    }

    /**
     * Unlike the CBOR reader, unknown names are not rejected but kept in additionalProperties. A
     * repeated name keeps its last value.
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
                case "hsmGateway":
                    hsmGateway = Value.readString();
                    break;
                case "hsmTimeout":
                    hsmTimeout = Value.readInt();
                    break;
                case "hceLabel":
                    hceLabel = Value.readString();
                    break;
                case "threads":
                    threads = Value.readInt();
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
     *     "title":"HsmBinTlvConfiguration",
     *     "description":"mCloud HSM service (BinTLV connection) configuration",
     *     "type":"object",
     *     "properties":{
     *         "hsmGateway":{
     *             "type":"string",
     *             "description":"HSM BinTLV gateway address:port, e.g.: 127.0.0.1:31179",
     *             "index":1,
     *             "_javaField_":"hsmGateway"
     *         },
     *         "hsmTimeout":{
     *             "type":"integer",
     *             "description":"HSM Gateway timeout in milliseconds (default: 30000)",
     *             "default":30000,
     *             "index":2,
     *             "_javaField_":"hsmTimeout"
     *         },
     *         "hceLabel":{
     *             "type":"string",
     *             "description":"HCE LMK key label",
     *             "default":"HCE_LMK",
     *             "index":3,
     *             "_javaField_":"hceLabel"
     *         },
     *         "threads":{
     *             "type":"integer",
     *             "description":"Number of parallel connection threads",
     *             "default":16,
     *             "index":4,
     *             "_javaField_":"threads"
     *         }
     *     }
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
     * Null fields are left out, so a reader rebuilding from this map falls back to the defaults: a
     * null hsmTimeout comes back as 30000. additionalProperties are never written to CBOR, so they
     * are lost on a CBOR round trip.
     */
    @Override
    public CborOutput appendTo(CborOutput outCbor)
    {
        outCbor.addMap();
        if ( hsmGateway != null ) outCbor.add(1L).add(hsmGateway);
        if ( hsmTimeout != null ) outCbor.add(2L).add(hsmTimeout.intValue());
        if ( hceLabel != null ) outCbor.add(3L).add(hceLabel);
        if ( threads != null ) outCbor.add(4L).add(threads.intValue());
        // The map is opened without a count; this break is what closes it.
        outCbor.addBreak();
        return outCbor;
    }

    @Override
    public JsonOutput appendTo(JsonOutput outJson)
    {
        // Unknown properties follow the known ones at the top level of the same object.
        outJson.addObjectOpen();
        if (hsmGateway != null) outJson.add("hsmGateway", hsmGateway);
        if (hsmTimeout != null) outJson.add("hsmTimeout", hsmTimeout.intValue());
        if (hceLabel != null) outJson.add("hceLabel", hceLabel);
        if (threads != null) outJson.add("threads", threads.intValue());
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
        if (!(other instanceof HsmBinTlvConfiguration)) return false;
        HsmBinTlvConfiguration another = (HsmBinTlvConfiguration) other;
        // additionalProperties takes part here. Two configurations with equal known fields but
        // different unknown JSON properties are therefore not equal. hashCode uses the same five
        // fields.
        return (threads==another.threads || (threads!=null&&threads.equals(another.threads)))
                && (hceLabel==another.hceLabel || (hceLabel!=null&&hceLabel.equals(another.hceLabel)))
                && (additionalProperties==another.additionalProperties || (additionalProperties!=null&&additionalProperties.equals(another.additionalProperties)))
                && (hsmGateway==another.hsmGateway || (hsmGateway!=null&&hsmGateway.equals(another.hsmGateway)))
                && (hsmTimeout==another.hsmTimeout || (hsmTimeout!=null&&hsmTimeout.equals(another.hsmTimeout)));
    }

    /**
     * Properties not described by the schema
     *
     * @return JsonAny representation of additionalProperties property of object
     */
    public Map<String, JsonAny> getAdditionalProperties()
    {
        // Returns the live map. Changes made through it alter this object and its equals and
        // hashCode.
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
     * HCE LMK key label
     *
     * @return <code>java.lang.String</code> representation of hceLabel property of object
     */
    public String getHceLabel()
    {
        return this.hceLabel;
    }

    /**
     * HSM BinTLV gateway address:port, e.g.: 127.0.0.1:31179
     *
     * @return <code>java.lang.String</code> representation of hsmGateway property of object
     */
    public String getHsmGateway()
    {
        return this.hsmGateway;
    }

    /**
     * HSM Gateway timeout in milliseconds (default: 30000).
     * Default: 30000
     *
     * @return <code>java.lang.Integer</code> representation of hsmTimeout property of object
     */
    public Integer getHsmTimeout()
    {
        return this.hsmTimeout;
    }

    /**
     * Number of parallel connection threads.
     * Default: 16
     *
     * @return <code>java.lang.Integer</code> representation of threads property of object
     */
    public Integer getThreads()
    {
        return this.threads;
    }

    @Override
    public int hashCode()
    {
        int result = 1;
        result = 31 * result + ((this.threads == null)? 0 :this.threads.hashCode());
        result = 31 * result + ((this.hceLabel == null)? 0 :this.hceLabel.hashCode());
        result = 31 * result + ((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode());
        result = 31 * result + ((this.hsmGateway == null)? 0 :this.hsmGateway.hashCode());
        result = 31 * result + ((this.hsmTimeout == null)? 0 :this.hsmTimeout.hashCode());
        return result;
    }

    /**
     * Overlays the input onto the current values; keys not present keep what the object already
     * holds.
     */
    @Override
    public void mergeFrom(CborObject things)
    {
        fromCborObject(things);
    }

    /**
     * Known properties are overwritten. Unknown ones are added to additionalProperties, which is
     * never cleared first.
     */
    @Override
    public void mergeFrom(JsonAny things)
    {
        fromJsonInput(things);
    }

    public HsmBinTlvConfiguration setAdditionalProperty(String property, JsonAny Value)
    {
        this.additionalProperties.put(property, Value);
        return this;
    }

    /**
     * HCE LMK key label
     *
     * @param hceLabel HCE LMK key label
     * @return the same object with hceLabel property set
     */
    public HsmBinTlvConfiguration setHceLabel(String hceLabel)
    {
        this.hceLabel = hceLabel;
        return this;
    }

    /**
     * HSM BinTLV gateway address:port, e.g.: 127.0.0.1:31179
     *
     * @param hsmGateway HSM BinTLV gateway address:port, e.g.: 127.0.0.1:31179
     * @return the same object with hsmGateway property set
     */
    public HsmBinTlvConfiguration setHsmGateway(String hsmGateway)
    {
        this.hsmGateway = hsmGateway;
        return this;
    }

    /**
     * HSM Gateway timeout in milliseconds (default: 30000)
     *
     * @param hsmTimeout HSM Gateway timeout in milliseconds (default: 30000)
     * @return the same object with hsmTimeout property set
     */
    public HsmBinTlvConfiguration setHsmTimeout(Integer hsmTimeout)
    {
        this.hsmTimeout = hsmTimeout;
        return this;
    }

    /**
     * Number of parallel connection threads
     *
     * @param threads Number of parallel connection threads
     * @return the same object with threads property set
     */
    public HsmBinTlvConfiguration setThreads(Integer threads)
    {
        this.threads = threads;
        return this;
    }

    @Override
    public String toString()
    {
        return toString(new StringBuilder()).toString();
    }

    /**
     * The schema lists no required properties and no ranges, so nothing is checked here.
     */
    @Override
    public void validate() throws ValidationException
    {
    }

    /**
     * Each field appended ends with a comma, and the last character is then replaced by a space.
     * With only threads set to 16 the text is { "threads": 16 }.
     */
    @Override
    public StringBuilder toString(StringBuilder outBody)
    {
        outBody.append("{ ");

        if ( hsmGateway != null ) {
            outBody.append("\"hsmGateway\": ");
            JsonOutput.addJsonString(outBody, hsmGateway);
            outBody.append(',');
        }

        if ( hsmTimeout != null ) {
            outBody.append("\"hsmTimeout\": ");
            outBody.append(hsmTimeout.toString()).append(',');
        }

        if ( hceLabel != null ) {
            outBody.append("\"hceLabel\": ");
            JsonOutput.addJsonString(outBody, hceLabel);
            outBody.append(',');
        }

        if ( threads != null ) {
            outBody.append("\"threads\": ");
            outBody.append(threads.toString()).append(',');
        }

        if ( !additionalProperties.isEmpty() ) {
            // Writes into the same builder, so unknown properties land inside the "_More" wrapper.
            // appendTo instead puts them at the top level.
            JsonOutput jsonOut = new JsonOutput(outBody);
            outBody.append("\"_More\": { ");
            for ( String property : additionalProperties.keySet() )
            jsonOut.add(property, additionalProperties.get(property));
            outBody.append(" },");
        }

        // When every field is null and there are no extras, this overwrites the space after the
        // brace instead of a comma, giving "{ }".
        outBody.setCharAt(outBody.length()-1, ' ');
        outBody.append('}');
        return outBody;
    }

}
