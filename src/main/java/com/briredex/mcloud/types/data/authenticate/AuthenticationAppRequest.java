/*
 * Carries a request for the authentication apps suitable for a transaction: a required client
 * locator, optional transaction data and an optional authentication type. The request is read from
 * a CBOR map keyed by integers 1 to 3 or from a JSON object keyed by names. In JSON, unknown names
 * are stored as additional properties, while in CBOR they cause an exception. Output goes back to
 * either format or to a readable toString form, and each field is skipped when null. validate is
 * the only place that enforces the required client.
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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.LocatorId;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request to get list of suitable authentication apps for transaction
 * 
 */
public class AuthenticationAppRequest
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    /**
     * Operation client
     * <p>
     * 
     * 
     */
    private LocatorId client;
    /**
     * Transaction data to authenticate
     * <p>
     * 
     * 
     */
    private TransactionAuthData transactionAuth;
    /**
     * Authentication type reference (optional)
     * <p>
     * 
     * 
     */
    private String authType;
    /**
     * Additional properties
     * <p>
     * 
     * 
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    /**
     * Leaves every field null, so validate fails until a client is set.
     */
    public AuthenticationAppRequest() {}

    public AuthenticationAppRequest(CborObject cbor) {
        fromCborObject(cbor);
    }

    public AuthenticationAppRequest(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Sets only the client, which is enough to pass validate provided the locator itself
     * validates.
     */
    public AuthenticationAppRequest(LocatorId client) {
        this.client = client;
    }

    public AuthenticationAppRequest(LocatorId client, TransactionAuthData transactionAuth, String authType) {
        this.client = client;
        this.transactionAuth = transactionAuth;
        this.authType = authType;
    }

    /**
     * Passes the value straight to asObject without the null shortcut the JSON factory has.
     */
    public static AuthenticationAppRequest from(CborValue cbor) {
        return new AuthenticationAppRequest(cbor.asObject());
    }

    /**
     * JSON null maps to a null request rather than an empty one.
     */
    public static AuthenticationAppRequest from(JsonAny json) {
        if(json.isNull()) return null;
        return new AuthenticationAppRequest(json);
    }

    /**
     * Every key overwrites its field, so a repeated key keeps the last value and absent keys leave
     * current values untouched.
     */
    private void fromCborObject(CborObject top) {
        Iterator<CborPair> iterator = top.iterator();
        while (iterator.hasNext()) {
            CborPair member = iterator.next();
            int index = member.getKey().asInt();
            CborValue value = member.getValue();
            switch (index) {
                case 1:
                    this.client = LocatorId.from(value);
                    break;
                case 2:
                    this.transactionAuth = TransactionAuthData.from(value);
                    break;
                case 3:
                    this.authType = value.asString();
                    break;
                default:
                    // Rejects any index outside 1 to 3, so CBOR written with extra members cannot
                    // be read here.
                    throw new CborException("Unexpected member index: "+ index);
            }
        }
    }

    private void fromJsonInput(JsonAny json) {
        for (Iterator<JsonEntry> iterator = json.readObject(); iterator.hasNext(); ) {
            JsonEntry member = iterator.next();
            String name = member.getKey();
            JsonAny value = member.getValue();
            switch (name) {
                case "client":
                    this.client = LocatorId.from(value);
                    break;
                case "transactionAuth":
                    this.transactionAuth = TransactionAuthData.from(value);
                    break;
                case "authType":
                    this.authType = value.readString();
                    break;
                default:
                    // Unknown names are kept rather than rejected, in arrival order, and are
                    // written back by the JSON output and toString.
                    this.setAdditionalProperty(name, value.readAny());
           }
        }
    }

    public static String getJsonSchema() {
        // The "required" list names only client, matching validate, and each "index" must equal
        // the CBOR key used in both the reader and the writer.
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/authenticate/AuthenticationAppRequest.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AuthenticationAppRequest\",\"description\":\"Request to get list of suitable authentication apps for transaction\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"client\":{\"$ref\":\"../../basic/LocatorId.json\",\"description\":\"Operation client\",\"index\":1,\"_javaField_\":\"client\"},\"transactionAuth\":{\"$ref\":\"./TransactionAuthData.json\",\"description\":\"Transaction data to authenticate\",\"index\":2,\"_javaField_\":\"transactionAuth\"},\"authType\":{\"type\":\"string\",\"description\":\"Authentication type reference (optional)\",\"index\":3,\"_javaField_\":\"authType\"}},\"required\":[\"client\"]}";
    }

    @Override
    public CborOutput appendTo(CborOutput out) {
        // Only non-null fields get a key, so an object with just a client writes a one-entry map;
        // additional properties are not written to CBOR.
        out.addMap();
        if(client != null) {
            out.add(1l).add(client);
        }
        if(transactionAuth != null) {
            out.add(2l).add(transactionAuth);
        }
        if(authType != null) {
            out.add(3l).add(authType);
        }
        // Closes the map opened by addMap.
        out.addBreak();
        return out;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        if(client != null) {
            out.add("client", this.client);
        }
        if(transactionAuth != null) {
            out.add("transactionAuth", this.transactionAuth);
        }
        if(authType != null) {
            out.add("authType", this.authType);
        }
        // Extra members follow the known fields, so a name repeating a known field would appear
        // twice in the output.
        if(!this.additionalProperties.isEmpty()) {
            for (String name: additionalProperties.keySet()) {
                out.add(name, additionalProperties.get(name));
            }
        }
        out.addObjectClose();
        return out;
    }

    @Override
    public void validate() throws ValidationException {
        // Enforces the schema's only required member, throwing PropertyMissingException named
        // "client".
        if(client == null) {
            throw new PropertyMissingException("client");
        }
        // Only the client is checked in depth; transactionAuth and authType are not validated.
        client.validate();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this)
            return true;
        if(!(obj instanceof AuthenticationAppRequest))
            return false;
        AuthenticationAppRequest other = ((AuthenticationAppRequest) obj);
        // All four fields take part, with null-safe comparison, and hashCode folds in the same
        // four in the same order.
        return ((this.client == other.client)||((this.client!= null)&&this.client.equals(other.client)))
            && ((this.transactionAuth == other.transactionAuth)||((this.transactionAuth!= null)&&this.transactionAuth.equals(other.transactionAuth)))
            && ((this.additionalProperties == other.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(other.additionalProperties)))
            && ((this.authType == other.authType)||((this.authType!= null)&&this.authType.equals(other.authType)));
    }

    /**
     * Additional properties
     * <p>
     * 
     * 
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, so edits through it change later JSON output, equals and hashCode.
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * Authentication type reference (optional)
     * <p>
     * 
     * 
     */
    public String getAuthType() {
        return this.authType;
    }

    /**
     * Operation client
     * <p>
     * 
     * 
     */
    public LocatorId getClient() {
        return this.client;
    }

    /**
     * Transaction data to authenticate
     * <p>
     * 
     * 
     */
    public TransactionAuthData getTransactionAuth() {
        return this.transactionAuth;
    }

    @Override
    public int hashCode() {
        // Folds fields in as result*31 + hash, with null as 0; a fresh object gives 1*31=31, then
        // 961, then 29791 for the empty map, then 923521.
        int result = 1;
        result = ((result* 31)+((this.client == null)? 0 :this.client.hashCode()));
        result = ((result* 31)+((this.transactionAuth == null)? 0 :this.transactionAuth.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.authType == null)? 0 :this.authType.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject object) {
        // Overlays decoded members onto the current fields, replacing only those present in the
        // input.
        fromCborObject(object);
    }

    @Override
    public void mergeFrom(JsonAny object) {
        fromJsonInput(object);
    }

    public AuthenticationAppRequest setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Authentication type reference (optional)
     * <p>
     * 
     * 
     */
    public AuthenticationAppRequest setAuthType(String authType) {
        this.authType = authType;
        return this;
    }

    /**
     * Operation client
     * <p>
     * (Required)
     * 
     */
    public AuthenticationAppRequest setClient(LocatorId client) {
        // Accepts null without complaint; the required rule is checked only when validate runs.
        this.client = client;
        return this;
    }

    /**
     * Transaction data to authenticate
     * <p>
     * 
     * 
     */
    public AuthenticationAppRequest setTransactionAuth(TransactionAuthData transactionAuth) {
        this.transactionAuth = transactionAuth;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Each written field ends with a comma that the final step turns into a space.
        sb.append("{ ");
        if(this.client != null) {
            sb.append("\"client\": ");
            client.toString(sb).append(',');
        }
        if(this.transactionAuth != null) {
            sb.append("\"transactionAuth\": ");
            transactionAuth.toString(sb).append(',');
        }
        if(this.authType != null) {
            sb.append("\"authType\": ");
            // Goes through the JSON string writer so the type reads as a JSON string, not raw
            // text.
            JsonOutput.addJsonString(sb, authType);
            sb.append(',');
        }
        if(!this.additionalProperties.isEmpty()) {
            // The JsonOutput writes into this builder, placing the extra members inside "_More".
            JsonOutput out = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String name: additionalProperties.keySet()) {
                out.add(name, additionalProperties.get(name));
            }
            sb.append(" },");
        }
        // Replaces the trailing comma, or the space after "{" when no field was written, so an
        // empty request prints "{ }".
        sb.setCharAt(sb.length()-1, ' ');
        sb.append('}');
        return sb;
    }

}
