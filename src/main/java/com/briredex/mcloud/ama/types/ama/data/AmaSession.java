/*
 * Holds one authentication session as six optional fields plus a map of unrecognized JSON members,
 * and converts it to and from CBOR maps keyed by the integers 1 to 6 and JSON objects keyed by
 * field name. The CBOR and JSON constructors and both mergeFrom methods all go through the same
 * two private readers. Those readers assign each recognized member in place, so reading onto an
 * existing instance overwrites single-valued fields but appends to the token list. Both writers
 * emit only non-null fields, in index order; the extra members are written to JSON only, because
 * the CBOR reader rejects any key outside 1 to 6. equals and hashCode cover every field, including
 * the extra-member map.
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
import com.briredex.mcloud.types.basic.TokenId;
import com.briredex.mcloud.types.common.ClientToken;
import com.briredex.mcloud.types.data.authenticate.TransactionAuthData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AmaSession implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    private TransactionAuthData transactionAuth;
    private byte[] clientId;

    @Deprecated
    private List<ClientToken> tokens1 = new ArrayList<>();
    private TokenId onlineId;
    private String backUrl;
    /**
     * Defaults to false, matching the schema default; because the writers skip only null, a
     * default instance still writes qrCode as false.
     */
    private Boolean qrCode = false;
    /**
     * The LinkedHashMap keeps members in the order they were read, so JSON output and toString
     * reproduce that order.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    public AmaSession() {
    }
    
    /**
     * Stores the given references directly, so later changes to the caller's array or list show
     * through this object.
     */
    public AmaSession(TransactionAuthData transactionAuth, byte[] clientId, List<ClientToken> tokens1, TokenId onlineId, String backUrl, Boolean qrCode) {
        this.transactionAuth = transactionAuth;
        this.clientId = clientId;
        this.tokens1 = tokens1;
        this.onlineId = onlineId;
        this.backUrl = backUrl;
        this.qrCode = qrCode;
    }
    
    public AmaSession(CborObject cbor) {
        fromCborObject(cbor);
    }
    
    public AmaSession(JsonAny json) {
        fromJsonInput(json);
    }
    
    /**
     * Unlike the JSON factory, this has no null-value shortcut: the value is always converted to
     * an object and decoded.
     */
    public static AmaSession from(CborValue cbor) {
        return new AmaSession(cbor.asObject());
    }
    
    public static AmaSession from(JsonAny json) {
        // Returns null for a JSON null, so an optional nested member decodes to an absent field
        // instead of an empty session.
        return json.isNull() ? null : new AmaSession(json);
    }
    
    /**
     * The "index" values in this schema are the same integer keys that fromCborObject and the CBOR
     * appendTo use.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/ama/data/AmaSession.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AmaSession\",\"description\":\"Ama authentication session data\",\"type\":\"object\",\"properties\":{\"transactionAuth\":{\"existingJavaType\":\"com.briredex.mcloud.types.data.authenticate.TransactionAuthData\",\"description\":\"Transaction data to authenticate\",\"index\":1,\"_javaField_\":\"transactionAuth\"},\"clientId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Cached client id\",\"index\":2,\"_javaField_\":\"clientId\"},\"tokens1\":{\"type\":\"array\",\"items\":{\"existingJavaType\":\"com.briredex.mcloud.types.common.ClientToken\"},\"description\":\"Collection of session tokens\",\"index\":3,\"deprecated\":{\"description\":\"Removed as source of token version mismatch errors\",\"sunset\":\"2019-10-02\"},\"_javaField_\":\"tokens1\"},\"onlineId\":{\"existingJavaType\":\"com.briredex.mcloud.types.basic.TokenId\",\"description\":\"Online token id\",\"index\":4,\"_javaField_\":\"onlineId\"},\"backUrl\":{\"type\":\"string\",\"description\":\"URL for decision notification\",\"index\":5,\"_javaField_\":\"backUrl\"},\"qrCode\":{\"type\":\"boolean\",\"description\":\"Is QR code was provided in response\",\"index\":6,\"default\":false,\"_javaField_\":\"qrCode\"}}}";
    }
    
    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }
    
    @Override
    public StringBuilder toString(StringBuilder string) {
        string.append("{ ");
        if (transactionAuth != null) {
            string.append("\"transactionAuth\": "); transactionAuth.toString(string).append(',');
        }
        if (clientId != null) {
            string.append("\"clientId\": \"");
            JsonOutput.base64url(string, clientId).append("\",");
        }
        if (tokens1 != null && !tokens1.isEmpty()) {
            string. append("\"tokens1\": [");
            // The loop has no exit test of its own; it is reached only for a non-empty list,
            // prints an element before checking hasNext, and so puts ", " only between elements.
            // Null elements print as null.
            for (Iterator<ClientToken> i = tokens1.iterator();;) {
                ClientToken e = i.next();
                if (e == null) {
                    string.append("null");
                } else {
                    e.toString(string);
                }
                if (!i.hasNext()) {
                    break;
                }
                string.append(", ");
            }
            string.append("],");
        }
        if (onlineId != null) {
            string.append("\"onlineId\": "); onlineId.toString(string).append(',');
        }
        if (backUrl != null) {
            string.append("\"backUrl\": ");
            JsonOutput.addJsonString(string, backUrl);
            string.append(',');
        }
        if (qrCode != null) {
            string.append("\"qrCode\": ");
            string.append(qrCode.toString());
            string.append(',');
        }
        if (! additionalProperties.isEmpty()) {
            // The JsonOutput writes into the same builder, so the extra members appear inline
            // inside the "_More" group.
            JsonOutput json = new JsonOutput(string);
            string.append("\"_More\": { ");
            for (String name : additionalProperties.keySet()) {
                json.add(name, additionalProperties.get(name));
            }
                        string.append(" },");
        }
        string.setCharAt(string.length()-1, ' ');
        string.append('}');
        return string;
    }
    
    /**
     * Accepts keys 1 to 6 in any order and throws CborException on any other key. A repeated key
     * overwrites the earlier value, except key 3, which adds more tokens.
     */
    private void fromCborObject(CborObject cbor) {
        for (CborPair pair : cbor) {
            int key = pair.getKey().asInt();
            CborValue val = pair.getValue();
            switch (key) {
                case 1: {
                    transactionAuth = TransactionAuthData.from(val);
                    break;
                }
                case 2: {
                    clientId = val.asBytes();
                    break;
                }
                case 3: {
                    // Tokens are appended to whatever the list already holds, so merging the same
                    // input twice doubles the list.
                    for (Iterator<CborValue> array = val.asArray(); array.hasNext();) {
                        tokens1.add(ClientToken.from(array.next()));
                    }
                    break;
                }
                case 4: {
                    onlineId = TokenId.from(val);
                    break;
                }
                case 5: {
                    backUrl = val.asString();
                    break;
                }
                case 6: {
                    qrCode = val.asBoolean();
                    break;
                }
                default: throw new CborException("Unexpected member index: " + key);
            }
        }
    }
    
    /**
     * Unlike the CBOR reader, this never rejects a name: recognized members set fields and
     * everything else is kept in additionalProperties.
     */
    private void fromJsonInput(JsonAny json) {
        for (Iterator<JsonEntry> i = json.readObject(); i.hasNext();) {
            JsonEntry entry = i.next();
            String name = entry.getKey();
            JsonAny val = entry.getValue();
            switch (name) {
                case "transactionAuth": {
                    transactionAuth = TransactionAuthData.from(val);
                    break;
                }
                case "clientId": {
                    // The text is turned into bytes by JsonSource.decode64; toString renders the
                    // same bytes back with JsonOutput.base64url.
                    clientId = JsonSource.decode64(val.readString());
                    break;
                }
                case "tokens1": {
                    for (Iterator<JsonAny> array = val.readArray(); array.hasNext();) {
                        tokens1.add(ClientToken.from(array.next()));
                    }
                    break;
                }
                case "onlineId": {
                    onlineId = TokenId.from(val);
                    break;
                }
                case "backUrl": {
                    backUrl = val.readString();
                    break;
                }
                case "qrCode": {
                    qrCode = val.readBoolean();
                    break;
                }
                default: {
                    // Keeping unknown members lets them survive a JSON read followed by a JSON
                    // write; a repeated unknown name keeps the last value.
                    setAdditionalProperty(name, val.readAny());
                }
            }
        }
    }
    
    /**
     * Returns the live map, so changes made through it affect output, equals and hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }
    
    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }
    
    public String getBackUrl() {
        return backUrl;
    }
    
    /**
     * Returns the internal array itself; changing its bytes changes this session.
     */
    public byte[] getClientId() {
        return clientId;
    }
    
    public TokenId getOnlineId() {
        return onlineId;
    }
    
    public Boolean getQrCode() {
        return qrCode;
    }
    
    @Deprecated
    public List<ClientToken> getTokens1() {
        return tokens1;
    }
    
    public TransactionAuthData getTransactionAuth() {
        return transactionAuth;
    }
    
    @Override
    public CborOutput appendTo(CborOutput cbor) {
        cbor.addMap();
        if (transactionAuth != null) {
            cbor.add(1L).add(transactionAuth);
        }
        if (clientId != null) {
            cbor.add(2L).add(clientId);
        }
        if (tokens1 != null && !tokens1.isEmpty()) {
            // Null tokens are skipped, so [a, null, b] writes two items; a list holding only nulls
            // still writes key 3 with an empty array.
            cbor.add(3L).addArray();
            for (ClientToken val : tokens1) {
                if (val != null) {
                    cbor.add( val );
                }
            }
            cbor.addBreak();
        }
        if (onlineId != null) {
            cbor.add(4L).add(onlineId);
        }
        if (backUrl != null) {
            cbor.add(5L).add(backUrl);
        }
        // A false value is written, not omitted; only null leaves key 6 out.
        if (qrCode != null) {
            cbor.add(6L).add(qrCode.booleanValue());
        }
        cbor.addBreak();
        return cbor;
    }
    
    @Override
    public JsonOutput appendTo(JsonOutput json) {
        json.addObjectOpen();
        if (transactionAuth != null) {
            json.add("transactionAuth", transactionAuth);
        }
        if (clientId != null) {
            json.addBase64("clientId", clientId, true);
        }
        if (tokens1 != null && !tokens1.isEmpty()) {
            json.addArrayOpen("tokens1");
            for (ClientToken val : tokens1) {
                if (val != null) {
                    json.add( val );
                }
            }
            json.addArrayClose();
        }
        if (onlineId != null) {
            json.add("onlineId", onlineId);
        }
        if (backUrl != null) {
            json.add("backUrl", backUrl);
        }
        if (qrCode != null) {
            json.add("qrCode", qrCode.booleanValue());
        }
        if (! additionalProperties.isEmpty()) {
            for (String name : additionalProperties.keySet()) {
                json.add(name, additionalProperties.get(name));
            }
                    }
        json.addObjectClose();
        return json;
    }
    
    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }
    
    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (! (obj instanceof AmaSession)) {
            return false;
        }
        AmaSession other = ((AmaSession) obj);
        // clientId is compared by content through Arrays.equals, and tokens1 through List.equals,
        // which depends on element order.
        return (Arrays.equals(clientId, other.clientId))
                && ((qrCode == other.qrCode) || ((qrCode!= null) && qrCode.equals(other.qrCode)))
                && ((backUrl == other.backUrl) || ((backUrl!= null) && backUrl.equals(other.backUrl)))
                && ((tokens1 == other.tokens1) || ((tokens1!= null) && tokens1.equals(other.tokens1)))
                && ((onlineId == other.onlineId) || ((onlineId!= null) && onlineId.equals(other.onlineId)))
                && ((transactionAuth == other.transactionAuth) || ((transactionAuth!= null) && transactionAuth.equals(other.transactionAuth)))
                && ((additionalProperties == other.additionalProperties) || ((additionalProperties!= null) && additionalProperties.equals(other.additionalProperties)));
    }
    
    @Override
    public int hashCode() {
        int result;
        result = 1;
        // Arrays.hashCode hashes clientId by content, so sessions that are equal under equals get
        // equal hashes; because every field can be changed, the hash changes whenever a setter is
        // called.
        result = ((result* 31)+((clientId == null)? 0 :Arrays.hashCode(clientId)));
        result = ((result* 31)+((qrCode == null)? 0 :qrCode.hashCode()));
        result = ((result* 31)+((backUrl == null)? 0 :backUrl.hashCode()));
        result = ((result* 31)+((tokens1 == null)? 0 :tokens1 .hashCode()));
        result = ((result* 31)+((onlineId == null)? 0 :onlineId.hashCode()));
        result = ((result* 31)+((transactionAuth == null)? 0 :transactionAuth.hashCode()));
        result = ((result* 31)+((additionalProperties == null)? 0 :additionalProperties.hashCode()));
        return result;
    }
    
    public AmaSession setAdditionalProperty(String name, JsonAny value) {
        // put replaces any earlier value stored under the same name.
        additionalProperties.put(name, value);
        return this;
    }
    
    public AmaSession setBackUrl(String backUrl) {
        this.backUrl = backUrl;
        return this;
    }
    
    public AmaSession setClientId(byte[] clientId) {
        this.clientId = clientId;
        return this;
    }
    
    public AmaSession setOnlineId(TokenId onlineId) {
        this.onlineId = onlineId;
        return this;
    }
    
    public AmaSession setQrCode(Boolean qrCode) {
        this.qrCode = qrCode;
        return this;
    }
    
    @Deprecated
    public AmaSession setTokens1(List<ClientToken> tokens1) {
        this.tokens1 = tokens1;
        return this;
    }
    
    public AmaSession setTransactionAuth(TransactionAuthData transactionAuth) {
        this.transactionAuth = transactionAuth;
        return this;
    }

    @Override
    public void validate() throws ValidationException {
    }

}
