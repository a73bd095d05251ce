/*
 * Pairs an application reference byte array with a ClientToken and moves them between CBOR and
 * JSON. CBOR uses integer keys, 1 for appRef and 2 for token, through fromCborObject and
 * appendTo(CborOutput). JSON uses member names through fromJsonInput and appendTo(JsonOutput),
 * with appRef carried as base64 text. Only the JSON path keeps unknown members in
 * additionalProperties; the CBOR reader rejects them and the CBOR writer leaves them out. Both
 * mergeFrom methods reuse the constructors' readers, so members present in the input overwrite and
 * absent ones are kept.
 */
package com.briredex.mcloud.ama.types.ama.data;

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
import com.briredex.mcloud.types.common.ClientToken;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * QrToken and app reference
 * <p>
 */
public class QrToken implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * The array is stored and returned by reference without copying, so callers sharing it see
     * each other's changes. equals and hashCode compare its contents.
     */
    private byte[] appRef;
    /**
     * Client token
     * <p>
     * 
     */
    private ClientToken token;
    /**
     * Filled only by the JSON reader or setAdditionalProperty, and insertion order is kept for
     * output.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    public QrToken() {
    }

    public QrToken(CborObject source) {
        fromCborObject(source);
    }

    public QrToken(JsonAny source) {
        fromJsonInput(source);
    }

    public QrToken(byte[] appRef, ClientToken token) {
        super();
        this.appRef = appRef;
        this.token = token;
    }

    /**
     * Unlike the JSON factory, this one has no null check and converts source with asObject before
     * parsing.
     */
    public static QrToken from(CborValue source) {
        return new QrToken(source.asObject());
    }

    public static QrToken from(com.briredex.mcloud.json.JsonAny source) {
        if (source.isNull()) {
            return null;
        }
        return new QrToken(source);
    }

    private void fromCborObject(CborObject source) {
        // Each pair's key is cast to int and dispatched: key 1 reads bytes, and key 2 delegates to
        // ClientToken.from. Example: {1: h'0A0B', 3: 0} sets appRef to two bytes, then throws
        // CborException "Unexpected member index: 3".
        for (Iterator<?> pairs = source.iterator(); pairs.hasNext();) {
            CborPair value = (CborPair) pairs.next();
            switch (((int) value.getKey().asInt())) {
                case  1 :
                    this.appRef = value.getValue().asBytes();
                    break;
                case  2 :
                    this.token = ClientToken.from(value.getValue());
                    break;
                default :
                    throw new CborException(("Unexpected member index: "+ value.getKey().asInt()));
            }
        }
    }

    private void fromJsonInput(JsonAny source) {
        Iterator<JsonEntry> members = source.readObject();
        while (members.hasNext()) {
            JsonEntry member = members.next();
            String memberName = member.getKey();
            JsonAny memberValue = member.getValue();
            switch (memberName) {
                case "appRef" :
                    // The JSON string is decoded to bytes by JsonSource.decode64. The writers
                    // encode it back with addBase64, and toString uses base64url.
                    this.appRef = JsonSource.decode64(memberValue.readString());
                    break;
                case "token" :
                    this.token = ClientToken.from(memberValue);
                    break;
                default :
                    setAdditionalProperty(memberName, memberValue.readAny());
                    break;
            }
        }
    }

    public static java.lang.String getJsonSchema() {
        return ("{\"$id\":\"https://schema-host.example/scheme/mcloud/ama/data/QrToken.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"QrToken\",\"description\":\"QrToken and app reference\",\"type\":\"object\",\"properties\":{\"appRef\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Application reference\",\"index\":1,\"_javaField_\":\"appRef\"},\"token\":{\"existingJavaType\":\"com.briredex.mcloud.types.common.ClientToken\",\"description\":\"Cached token for QR code verification\",\"index\":2,\"_javaField_\":\"token\"}}}");
    }

    @Override
    public CborOutput appendTo(CborOutput out) {
        // Null fields are skipped, and additionalProperties never reach CBOR, so JSON-only members
        // are lost when a JSON-read instance is written as CBOR.
        out.addMap();
        if (this.appRef!= null) {
            out.add(1L).add(this.appRef);
        }
        if (this.token!= null) {
            out.add(2L).add(this.token);
        }
        out.addBreak();
        return out;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        if (this.appRef!= null) {
            out.addBase64("appRef", this.appRef, true);
        }
        if (this.token!= null) {
            out.add("token", this.token);
        }
        if ((this.additionalProperties.isEmpty()) == false) {
            for (String field: this.additionalProperties.keySet()) {
                out.add(field, additionalProperties.get(field));
            }
        }
        out.addObjectClose();
        return out;
    }

    @Override
    public boolean equals(java.lang.Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof QrToken) == false) {
            return false;
        }
        QrToken rhs = ((QrToken) other);
        // appRef is compared with Arrays.equals, so two distinct arrays with the same bytes count
        // as equal. The other fields use null-safe equals.
        return (((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)))&&Arrays.equals(this.appRef, rhs.appRef))&&((this.token == rhs.token)||((this.token!= null)&&this.token.equals(rhs.token)));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public byte[] getAppRef() {
        return appRef;
    }

    /**
     * Client token
     * <p>
     * 
     */
    public ClientToken getToken() {
        return token;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        // Arrays.hashCode hashes the byte contents and gives 0 for null, matching the content
        // comparison in equals.
        result = ((result* 31)+ java.util.Arrays.hashCode(this.appRef));
        result = ((result* 31)+((this.token == null)? 0 :this.token.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject source) {
        // An unknown key stops the merge part way through, and pairs read before it stay applied
        // to this instance.
        fromCborObject(source);
    }

    @Override
    public void mergeFrom(JsonAny source) {
        fromJsonInput(source);
    }

    public QrToken setAdditionalProperty(java.lang.String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public QrToken setAppRef(byte[] appRef) {
        this.appRef = appRef;
        return this;
    }

    /**
     * Client token
     * <p>
     * 
     */
    public QrToken setToken(ClientToken token) {
        this.token = token;
        return this;
    }

    public java.lang.String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder out) {
        // The debug form follows the JSON layout but always writes appRef as quoted base64url and
        // nests the token through its own toString(StringBuilder). The last member's trailing
        // comma becomes a space before '}'.
        out.append("{ ");
        if (this.appRef!= null) {
            out.append("\"appRef\": \"");
            com.briredex.mcloud.json.JsonOutput.base64url(out, this.appRef);
            out.append("\",");
        }
        if (this.token!= null) {
            out.append("\"token\": ");
            this.token.toString(out);
            out.append(',');
        }
        if ((this.additionalProperties.isEmpty()) == false) {
            JsonOutput buf = new JsonOutput(out);
            out.append("\"_More\": { ");
            for (String field: this.additionalProperties.keySet()) {
                buf.add(field, additionalProperties.get(field));
            }
            out.append(" },");
        }
        out.setCharAt((out.length()- 1), ' ');
        out.append('}');
        return out;
    }

    /**
     * Performs no checks, so a null appRef or token passes.
     */
    @Override
    public void validate()throws ValidationException {
    }

}
