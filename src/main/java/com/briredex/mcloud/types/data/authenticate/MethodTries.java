/*
 * Holds how many tries remain for one client authentication method and moves that pair between
 * Java, JSON and CBOR. JSON objects are read by name ("method", "triesLeft") and CBOR maps by
 * integer index (1, 2). Unknown JSON names are kept in an ordered extra-property map, while an
 * unknown CBOR index aborts parsing with CborException. Both readers only assign what they find,
 * so the constructors and mergeFrom share them and a merge overwrites only the members present in
 * the input. Output goes through the two appendTo methods and a JSON-like toString, each of which
 * skips null members.
 */
package com.briredex.mcloud.types.data.authenticate;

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

/**<pre>
<strong>MethodTries</strong> : Authentication method tries left
</pre>**/
public class MethodTries implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
   
    // Field members --------------------
    private ClientAuthenticationMethod method;      // 1
    private Integer triesLeft;                      // 2
    /**
     * Insertion-ordered so extra JSON members are written back in the order they were read; it is
     * filled only from JSON input or setAdditionalProperty and is never written to CBOR.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<> ();

    // Construction ---------------------
    public MethodTries() {
        super();
    }

    public MethodTries(JsonAny value) {
        super();
        fromJsonInput(value);
    }

    public MethodTries(CborObject object) {
        super();
        fromCborObject(object);
    }
    
    public MethodTries(ClientAuthenticationMethod method, Integer triesLeft) {
        super();
        this.method = method;
        this.triesLeft = triesLeft;
    }
    
    /**
     * Unlike the JSON factory there is no null check here; the value is converted straight to a
     * CBOR object.
     */
    public static MethodTries from(CborValue cborInput) {
        return new MethodTries(cborInput.asObject());
    }

    /**
     * A JSON null yields a null reference instead of an empty instance, so callers must expect
     * null.
     */
    public static MethodTries from(JsonAny value) {
        if (value.isNull()) {
            return null;
        }
        return new MethodTries(value);
    }
    
    /**
     * Walks the map pairs in order and assigns each known index, so a key seen twice keeps the
     * later value; because fields are set as they are met, an exception on a later key leaves
     * earlier members already assigned.
     */
    private void fromCborObject(CborObject obj) {
        CborValue val;
        for (CborPair kv : obj) {
            int key = kv.getKey().asInt();
            val = kv.getValue();
            switch (key) {
                case 1:
                    this.method = ClientAuthenticationMethod.from(val); // ClientAuthenticationMethod
                    break;
                case 2:
                    this.triesLeft = val.asInt();                       // int
                    break;
                default:
                    // Unknown indexes are rejected rather than kept, unlike unknown JSON names, so
                    // a map with keys 1, 2 and 3 fails even though 1 and 2 were valid.
                    throw new CborException("Unexpected member index: "+key);
            }
        }
    }
    
    /**
     * Reads the object member by member; a repeated name overwrites the earlier value for the two
     * known fields and, through the map put, for extra properties as well.
     */
    private void fromJsonInput(JsonAny jsonMember) {
        JsonEntry entry;
        String field;
        JsonAny element;
        Iterator<JsonEntry> members = jsonMember.readObject();
        while (members.hasNext()) {
            entry = members.next();
            field = entry.getKey();
            element = entry.getValue();
            switch (field) {
                case "method":       // Authentication method [1]
                    this.method = ClientAuthenticationMethod.from(element);
                    break;
                case "triesLeft":    // Tries left for this method [2]
                    this.triesLeft = element.readInt();
                    break;
                default:
                    setAdditionalProperty(field, element.readAny());
                    break;
            }
        }
    }

    // Methods --------------------------
    public static String getJsonSchema() {
        // The index values in this schema are the same numbers used as CBOR keys in fromCborObject
        // and appendTo(CborOutput), so the three must change together.
        return "{"+
                    "\"$id\":\"https://briredex.com/scheme/mcloud/data/authenticate/MethodTries.json\","+
                    "\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
                    "\"title\":\"MethodTries\","+
                    "\"description\":\"Authentication method tries left\","+
                    "\"type\":\"object\","+
                    "\"properties\":{"+
                        "\"method\":{"+
                            "\"$ref\":\"./ClientAuthenticationMethod.json\","+
                            "\"description\":\"Authentication method\",\"index\":1,\"_javaField_\":\"method\""+
                        "},"+
                        "\"triesLeft\":{"+
                            "\"type\":\"integer\","+
                            "\"description\":\"Tries left for this method\",\"index\":2,\"_javaField_\":\"triesLeft\""+
                        "}"+
                    "}"+
                "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MethodTries)) {
            return false;
        }
        // Each field check below is null-safe: identical references, including both null, pass; a
        // null on this side against a non-null fails; otherwise equals decides.
        MethodTries other = (MethodTries) obj;
        // Compare:
        if(this.triesLeft != other.triesLeft 
            && (this.triesLeft == null || !this.triesLeft.equals(other.triesLeft))) {
            return false;
        }
        if(this.additionalProperties != other.additionalProperties 
            && (this.additionalProperties == null || !this.additionalProperties.equals(other.additionalProperties))) {
            return false;
        }
        if(this.method != other.method 
            && (this.method == null || !this.method.equals(other.method))) {
            return false;
        }
        return true;
    }
    
    // HasValidate interface
    @Override
    public void validate() throws ValidationException {
    // Can validate entity consistency and integrity (throw ValidationException if failed)
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String field) {
        return this.additionalProperties.get(field);
    }

    public ClientAuthenticationMethod getMethod() {
        return this.method;
    }

    public Integer getTriesLeft() {
        return this.triesLeft;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, using 0 for null, so equal
        // instances hash alike.
        int result = 1;
        result = 31 * result + ((this.triesLeft == null) ? 0 : this.triesLeft.hashCode());
        result = 31 * result + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        result = 31 * result + ((this.method == null) ? 0 : this.method.hashCode());
        return result;
    }
    
    @Override
    public void mergeFrom(CborObject cborInput) {
        fromCborObject(cborInput);
    }

    @Override
    public void mergeFrom(JsonAny jsonInput) {
        fromJsonInput(jsonInput);
    }
        
    public MethodTries setAdditionalProperty(String property, JsonAny value) {
        this.additionalProperties.put(property, value);
        return this;
    }

    public MethodTries setMethod(ClientAuthenticationMethod value) {
        this.method = value;
        return this;
    }

    public MethodTries setTriesLeft(Integer value) {
        this.triesLeft = value;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        return toString(out).toString();
    }
    
    @Override
    public StringBuilder toString(StringBuilder out) {
        out.append("{ ");
        if (this.method != null) {
            out.append("\"method\": ");
            this.method.toString(out).append(',');
        }
        if (this.triesLeft != null) {
            out.append("\"triesLeft\": ");
            out.append(this.triesLeft.toString());
            out.append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            JsonOutput json = new JsonOutput(out);
            out.append("\"_More\": { ");
            for (String fieldName : this.additionalProperties.keySet()) {
                json.add(fieldName, this.additionalProperties.get(fieldName));
            }
            out.append(" },");
        }
        // Turns the trailing comma into a space: with only triesLeft 3 set, { "triesLeft": 3,
        // becomes { "triesLeft": 3 }; with nothing set, the space after the brace is overwritten
        // by a space, giving { }.
        out.setCharAt(out.length() - 1, ' ');
        out.append('}');
        return out;
    }

    @Override
    public CborOutput appendTo(CborOutput cborOutput) {
        // Writes a map keyed by member index; the method goes out as its ordinal() number while
        // reading goes through ClientAuthenticationMethod.from, so both must agree on that
        // numbering.
        cborOutput.addMap();
        if (this.method != null) {
            cborOutput.add(1L).add(this.method.ordinal());                      // ClientAuthenticationMethod [1]
        }
        if (this.triesLeft != null) {
            cborOutput.add(2L).add(this.triesLeft.intValue());                  // int [2]
        }
        // Closes the map opened by addMap; null members were left out, so a fresh instance encodes
        // as an empty map.
        cborOutput.addBreak();
        return cborOutput;
    }

    @Override
    public JsonOutput appendTo(JsonOutput jsonOutput) {
        // Unlike the CBOR form, JSON output also appends every extra property after the known
        // members, so unknown names read by fromJsonInput survive a JSON round trip.
        jsonOutput.addObjectOpen();
        if (this.method != null) {
            jsonOutput.add("method", this.method);                              // ClientAuthenticationMethod [1]
        }
        if (this.triesLeft != null) {
            jsonOutput.add("triesLeft", this.triesLeft.intValue());             // int [2]
        }
        if (!this.additionalProperties.isEmpty()) {
            for (String fieldName : this.additionalProperties.keySet()) {
                jsonOutput.add(fieldName, this.additionalProperties.get(fieldName));
            }
        }
        jsonOutput.addObjectClose();
        return jsonOutput;
    }
}
