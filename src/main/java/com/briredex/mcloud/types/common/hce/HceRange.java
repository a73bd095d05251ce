/*
 * Holds an HCE card range setting (a funding-card range, a token range and a scheme code) and
 * converts it to and from CBOR and JSON. CBOR uses the integer member keys 1 for cards, 2 for
 * tokens and 3 for scheme, and JSON uses the field names. The constructors and mergeFrom share the
 * private readers, so reading into an existing object overwrites only the members present in the
 * input. JSON members with other names are kept in additionalProperties and written back to JSON,
 * but the CBOR form carries only the three known members.
 */
package com.briredex.mcloud.types.common.hce;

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
import com.briredex.mcloud.types.basic.Range;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HCE card range configuration
 * <p>
 * Do not change/remove indexes or fields! Keep backward compatibility!
 */
@SuppressWarnings("unused")
public class HceRange implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
    /**
     * Unknown JSON members, kept in arrival order by the LinkedHashMap for output and printing.
     * The reference is never replaced, so getAdditionalProperties returns this same map, and edits
     * made through it change the output, equals and hashCode.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    private Range cards;

    private String scheme;

    private Range tokens;

    /**
     * Unlike the JSON factory, this one has no null check and passes the value's asObject() result
     * straight to the CBOR constructor.
     */
    public static HceRange from(CborValue cbor)
    {
        return new HceRange(cbor.asObject());
    }

    /**
     * A JSON null gives a null reference rather than an empty instance, so callers must check the
     * result.
     */
    public static HceRange from(JsonAny json)
    {
        return json.isNull() ? null : new HceRange(json);
    }

    /**
     * Funding cards range
     */
    public Range getCards()
    {
        return cards;
    }

    /**
     * HCE scheme code
     */
    public String getScheme()
    {
        return scheme;
    }

    /**
     * HCE tokens range
     */
    public Range getTokens()
    {
        return tokens;
    }

    /**
     * Funding cards range
     */
    public HceRange setCards(Range cards)
    {
        this.cards = cards;
        return this;
    }

    /**
     * HCE scheme code
     */
    public HceRange setScheme(String scheme)
    {
        this.scheme = scheme;
        return this;
    }

    /**
     * HCE tokens range
     */
    public HceRange setTokens(Range tokens)
    {
        this.tokens = tokens;
        return this;
    }

    /**
     * Dispatches on each pair's integer key, which must match the index values in getJsonSchema
     * and the keys written by appendTo(CborOutput). A repeated key keeps its last value, and a key
     * absent from the input leaves its field untouched, which is what makes mergeFrom a partial
     * update.
     */
    private void                    fromCborObject(CborObject cbor)
    {
        for (Iterator iterator = cbor.iterator(); iterator.hasNext();)
        {
            CborPair   entry = (CborPair) iterator.next();
            int        fi   = entry.getKey().asInt();
            CborValue  val  = entry.getValue();
                       
            switch (fi)
            {
                case 1:
                	cards = Range.from(val);
                    break;
                
                case 2:
                	tokens = Range.from(val);
                    break;
                
                case 3:
                	scheme = val.asString();
                    break;
                
                // Any other index, for example 4, aborts with CborException. Fields read from
                // earlier pairs stay assigned, so a failed merge can leave the object partly
                // updated.
                default:
                    throw new CborException("Unexpected member index: " + fi);
            }
        }
    }

    private void                    fromJsonInput(JsonAny json)
    {
        JsonEntry   pair;
        Iterator<JsonEntry> it = json.readObject();
  
        while (it.hasNext())
        {
        	pair = it.next();
        	final String name = pair.getKey();
        	final JsonAny val = pair.getValue();
        	
            switch (name)
            {
                case "cards":
                	cards = Range.from(val);
                    break;    
                case "tokens":
                	tokens = Range.from(val);
                    break;
                case "scheme":
                	scheme = val.readString();
                    break;
                default:
                	// Unrecognised names are stored rather than rejected as on the CBOR path. A
                	// repeated unknown name keeps its last value but keeps its first position in
                	// the map.
                	setAdditionalProperty(name, val.readAny());
            }
        }
    }

    /**
     * JSON schema of the HCE card range configuration
     */
    public static String getJsonSchema()
    {
        // Each property's index is its CBOR key in fromCborObject and appendTo(CborOutput), and
        // _javaField_ names the field it maps to, so these must stay in step.
        return "{" +
            "\"$id\":\"https://schemas.example/scheme/mcloud/common/hce/HceRange.json\"," +
            "\"$schema\":\"http://json-schema.org/draft-07/schema#\"," +
            "\"title\":\"HceRange\"," +
            "\"description\":\"HCE card range configuration\"," +
            "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," +
            "\"type\":\"object\"," +
            "\"properties\":{" +
                "\"cards\":{" +
                    "\"$ref\":\"../../basic/Range.json\"," +
                    "\"description\":\"Funding cards range\"," +
                    "\"index\":1," +
                    "\"_javaField_\":\"cards\"" +
                "}," +
                "\"tokens\":{" +
                    "\"$ref\":\"../../basic/Range.json\"," +
                    "\"description\":\"HCE tokens range\"," +
                    "\"index\":2," +
                    "\"_javaField_\":\"tokens\"" +
                "}," +
                "\"scheme\":{" +
                    "\"type\":\"string\"," +
                    "\"description\":\"HCE scheme code\"," +
                    "\"index\":3," +
                    "\"_javaField_\":\"scheme\"" +
                "}" +
            "}" +
        "}";
    }

    public HceRange()
    {
    }

    public HceRange(CborObject cbor)
    {
        fromCborObject(cbor);
    }

    public HceRange(JsonAny json)
    {
        fromJsonInput(json);
    }

    /**
     * The arguments follow index order 1, 2, 3 (cards, tokens, scheme); additionalProperties
     * starts empty.
     */
    public HceRange(Range cards, Range tokens, String scheme)
    {
        this.cards = cards;
        this.tokens = tokens;
        this.scheme = scheme;
    }

    @Override
    public CborOutput appendTo(CborOutput output)
    {
        // Opens a map that addBreak closes. Each non-null field is written as its integer key
        // followed by its value, and null fields are skipped, so an all-null object produces only
        // the opening and the break. additionalProperties is not written, so JSON extras are lost
        // on a CBOR round trip.
        output.addMap();
        
        if (cards != null)
            output.add(1L).add(cards);
        
        if (tokens != null)
            output.add(2L).add(tokens);
        
        if (scheme != null)
            output.add(3L).add(scheme);
        
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output)
    {
        output.addObjectOpen();
        
        if (cards != null)
            output.add("cards", cards);
        
        if (tokens != null)
            output.add("tokens", tokens);
        
        if (scheme != null)
            output.add("scheme", scheme);
        
        // Extras follow the known members, in the order in which they were first added.
        if (!additionalProperties.isEmpty()) {
            for (String key: additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
        }
        
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else if (!(obj instanceof HceRange))
        {
            return false;
        }
        HceRange o = (HceRange) obj;
        
        // additionalProperties takes part, so two ranges with equal cards, tokens and scheme still
        // differ if only one was read from JSON that carried an extra member.
        return (tokens == o.tokens || (tokens != null && tokens.equals(o.tokens)))
            && (cards == o.cards || (cards != null && cards.equals(o.cards)))
            && (additionalProperties == o.additionalProperties || (additionalProperties != null && additionalProperties.equals(o.additionalProperties)))
            && (scheme == o.scheme || (scheme != null && scheme.equals(o.scheme)));
    }
    
    /**
     * Returns additional properties. This method never returns {@code null}.
     * Use {@link #setAdditionalProperty(String, JsonAny)} to add/replace additional properties
     * or {@link #getAdditionalProperty(String)} to retrieve property value
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    @Override
    public int hashCode()
    {
        // Uses the same four fields as equals, so equal objects hash alike. With every field null
        // and no extras: 31, then 31*31 = 961, 961*31 = 29791, 29791*31 = 923521.
        int h = 31;
        h = h + (tokens == null ? 0 : tokens.hashCode());
        h = h * 31 + (cards == null ? 0 : cards.hashCode());
        h = h * 31 + (additionalProperties == null ? 0 : additionalProperties.hashCode());
        h = h * 31 + (scheme == null ? 0 : scheme.hashCode());
        return h;
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }
    
    /**
     * Adds (replaces) additional property value 
     * @return this object
     */
    public HceRange setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }

    @Override
    public String toString()
    {
        return toString(new StringBuilder()).toString();
    }
    
    @Override
    public StringBuilder toString(StringBuilder sb)
    {
        // Each present member is appended with a trailing comma, and the final setCharAt turns the
        // last one into the space before the closing brace.
        sb.append("{ ");
            
        if (cards != null)
            cards.toString(sb.append("\"cards\": ")).append(',');
        
        if (tokens != null)
            tokens.toString(sb.append("\"tokens\": ")).append(',');
        
        if (scheme != null) {
        	JsonOutput.addJsonString(sb.append("\"scheme\": "), scheme);
        	sb.append(',');
        }
        
        if (!additionalProperties.isEmpty()) {
            // This JsonOutput writes into the same builder, so the extras appear nested under
            // "_More" inside the printed text.
            JsonOutput json = new JsonOutput(sb);
           sb.append("\"_More\": { ");
           for (String key: additionalProperties.keySet()) {
               json.add(key, additionalProperties.get(key));
           }
          sb.append(" },");
        }
        
        // After at least one member, the last character is a comma and becomes a space. With
        // nothing appended it is the space of "{ ", so an empty object prints as "{ }".
        sb.setCharAt(sb.length()-1, ' ');
        return sb.append('}');
    }
    
    @Override
    public void validate() throws ValidationException {
    }
    
}
