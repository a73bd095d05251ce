/*
 * Holds one authentication request and converts it between three forms: a CBOR map keyed by small
 * integer indexes, a JSON object keyed by field names, and a JSON-like debug string. Decoding runs
 * through fromCborObject or fromJsonInput, which the constructors, the static from factories and
 * mergeFrom all reach. Encoding runs through the two appendTo overloads and toString. These paths
 * all share the same eleven fields, and only the JSON paths also carry unknown keys in
 * additionalProperties. Both encoders skip null fields, and validate checks only that client is
 * present and itself valid.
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
 * Authentication request
 */
public class AuthenticationRequest implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    /** 
     * Requester is ready for next attempt (password / QR offline auth)
     */
    private Boolean attempt = false;
    
    /** 
     * Authentication type reference
     */
    private String authType;
    
    /** 
     * URL for decision notification
     */
    private String backUrl;
    
    /** 
     * Requester is ready to process authentication claims (RFU not used for now)
     */
    private Boolean claims = false;
    
    /** 
     * Operation client or session id
     */
    private LocatorId client;
    
    /** 
     * Fin. Organization id, could be used to select authentication app type
     */
    private String organization;
    
    /**
     * Keeps JSON keys that fromJsonInput does not recognise, in insertion order, so
     * appendTo(JsonOutput) can write them back after the known fields. Only JSON input fills it,
     * because CBOR decoding throws on an unknown index, and the CBOR encoder does not write this
     * map. It takes part in equals and hashCode, so two requests with identical fields but
     * different extra keys are not equal.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String,JsonAny>();
    
    /** 
     * Present for static password authentication
     */
    private String password;
    
    /** 
     * QR code OTP
     */
    private QrCodeOtp qrOtp;
    
    /** 
     * Authentication requestor app information, if present and available
     */
    private AuthenticationRequestorApp requestorApp;
    
    /** 
     * Time period in seconds for decision (0 - no limit / defined by app)
     */
    private Integer timeout;
    
    /** 
     * Transaction data to authenticate
     */
    private TransactionAuthData transactionAuth;
    
    /**
     * Leaves every field null except attempt and claims, which start as false, so even a request
     * with nothing else set still encodes those two flags.
     */
    public AuthenticationRequest() {
    }

    /**
     * Decodes by overwriting a field for each index found in the map. Indexes that are absent
     * leave their defaults in place, and an unknown index throws CborException from
     * fromCborObject.
     */
    public AuthenticationRequest(final CborObject input) {
        this.fromCborObject(input);
    }

    /**
     * Decodes a JSON object. Keys that are absent leave their defaults in place, and unknown keys
     * are kept in additionalProperties rather than causing a failure.
     */
    public AuthenticationRequest(final JsonAny input) {
        this.fromJsonInput(input);
    }
    
    /**
     * Sets only the required client, and attempt and claims keep their false defaults. Example:
     * new AuthenticationRequest(id) encodes to CBOR with keys 1, 8 and 9.
     */
    public AuthenticationRequest(
            final LocatorId client) {
        
        this.client = client;
    }
    
    /**
     * Assigns every field as given, with no checks. Passing null for attempt or claims replaces
     * the false default, and that flag is then left out of both CBOR and JSON output.
     */
    public AuthenticationRequest(
            final LocatorId client,
            final TransactionAuthData transactionAuth,
            final String backUrl,
            final String authType,
            final Integer timeout,
            final String password,
            final QrCodeOtp qrOtp,
            final Boolean attempt,
            final Boolean claims,
            final AuthenticationRequestorApp requestorApp,
            final String organization) {
        
        this.client = client;
        this.transactionAuth = transactionAuth;
        this.backUrl = backUrl;
        this.authType = authType;
        this.timeout = timeout;
        this.password = password;
        this.qrOtp = qrOtp;
        this.attempt = attempt;
        this.claims = claims;
        this.requestorApp = requestorApp;
        this.organization = organization;
    }

    /**
     * Unlike the JSON factory below, this one has no null check and always builds a new object
     * from input.asObject().
     */
    public static AuthenticationRequest from(final CborValue input) {
        return new AuthenticationRequest(input.asObject());
    }

    /**
     * A JSON null yields a null reference instead of an empty request, so callers must handle null
     * for optional nested members.
     */
    public static AuthenticationRequest from(final JsonAny input) {
        if (input.isNull()) return null;
        return new AuthenticationRequest(input);
    }

    /**
     * Reads entries in stream order and assigns each one by index, so if an index repeats, the
     * later value wins. Fields whose index is missing are left untouched, which is what lets
     * mergeFrom layer one map over an existing object.
     */
    private void fromCborObject(final CborObject input) {
        for (final CborPair entry: input) {
            // Keys are read as integers. Indexes 1 to 11 here must match those written by
            // appendTo(CborOutput) and the index values in getJsonSchema, or round trips will put
            // values into the wrong fields.
            final int index = entry.getKey().asInt();
            final CborValue value = entry.getValue();
            switch (index) {
                case 1: {
                    this.client = LocatorId.from(value);
                    
                    break;
                }
                case 2: {
                    this.transactionAuth = TransactionAuthData.from(value);
                    
                    break;
                }
                case 3: {
                    this.backUrl = value.asString();
                    
                    break;
                }
                case 4: {
                    this.authType = value.asString();
                    
                    break;
                }
                case 5: {
                    this.timeout = value.asInt();
                    
                    break;
                }
                case 6: {
                    this.password = value.asString();
                    
                    break;
                }
                case 7: {
                    this.qrOtp = QrCodeOtp.from(value);
                    
                    break;
                }
                case 8: {
                    this.attempt = value.asBoolean();
                    
                    break;
                }
                case 9: {
                    this.claims = value.asBoolean();
                    
                    break;
                }
                case 10: {
                    this.requestorApp = AuthenticationRequestorApp.from(value);
                    
                    break;
                }
                case 11: {
                    this.organization = value.asString();
                    
                    break;
                }
                // Any index outside 1 to 11 aborts decoding, and fields already assigned from
                // earlier entries stay set on this object.
                default: {
                    throw new CborException("Unexpected member index: " + index);
                }
            }
        }
    }

    /**
     * Follows the same rules as the CBOR path, with later duplicates winning and absent keys left
     * untouched, but matches by name, so the order of the case labels does not matter.
     */
    private void fromJsonInput(final JsonAny input) {
        for (final Iterator<JsonEntry> iterator = input.readObject(); iterator.hasNext();) {
            final JsonEntry entry = iterator.next();
            final String key = entry.getKey();
            final JsonAny value = entry.getValue();
            switch (key) {
                case "claims": {
                    this.claims = value.readBoolean();
                    
                    break;
                }
                case "client": {
                    this.client = LocatorId.from(value);
                    
                    break;
                }
                case "timeout": {
                    this.timeout = value.readInt();
                    
                    break;
                }
                case "attempt": {
                    this.attempt = value.readBoolean();
                    
                    break;
                }
                case "backUrl": {
                    this.backUrl = value.readString();
                    
                    break;
                }
                case "qrOtp": {
                    this.qrOtp = QrCodeOtp.from(value);
                    
                    break;
                }
                case "organization": {
                    this.organization = value.readString();
                    
                    break;
                }
                case "password": {
                    this.password = value.readString();
                    
                    break;
                }
                case "transactionAuth": {
                    this.transactionAuth = TransactionAuthData.from(value);
                    
                    break;
                }
                case "requestorApp": {
                    this.requestorApp = AuthenticationRequestorApp.from(value);
                    
                    break;
                }
                case "authType": {
                    this.authType = value.readString();
                    
                    break;
                }
                // Unknown keys are kept rather than rejected. A repeated unknown key overwrites
                // its earlier value but keeps its original position, since re-putting a key does
                // not change a LinkedHashMap's order.
                default: {
                    this.setAdditionalProperty(key, value.readAny());
                    
                    break;
                }
            }
        }
    }

    /**
     * Returns fixed JSON Schema text describing the same eleven properties, each with the index
     * used by the CBOR codec, and it lists client as the only required property, matching
     * validate.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/authenticate/AuthenticationRequest.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AuthenticationRequest\",\"description\":\"Authentication request\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"client\":{\"$ref\":\"../../basic/LocatorId.json\",\"description\":\"Operation client or session id\",\"index\":1,\"_javaField_\":\"client\"},\"transactionAuth\":{\"$ref\":\"./TransactionAuthData.json\",\"description\":\"Transaction data to authenticate\",\"index\":2,\"_javaField_\":\"transactionAuth\"},\"backUrl\":{\"type\":\"string\",\"description\":\"URL for decision notification\",\"index\":3,\"_javaField_\":\"backUrl\"},\"authType\":{\"type\":\"string\",\"description\":\"Authentication type reference\",\"index\":4,\"_javaField_\":\"authType\"},\"timeout\":{\"type\":\"integer\",\"description\":\"Time period in seconds for decision (0 - no limit / defined by app)\",\"index\":5,\"_javaField_\":\"timeout\"},\"password\":{\"type\":\"string\",\"description\":\"Present for static password authentication\",\"index\":6,\"_javaField_\":\"password\"},\"qrOtp\":{\"$ref\":\"./QrCodeOtp.json\",\"description\":\"QR code OTP\",\"index\":7,\"_javaField_\":\"qrOtp\"},\"attempt\":{\"type\":\"boolean\",\"description\":\"Requester is ready for next attempt (password / QR offline auth)\",\"index\":8,\"default\":false,\"_javaField_\":\"attempt\"},\"claims\":{\"type\":\"boolean\",\"description\":\"Requester is ready to process authentication claims (RFU not used for now)\",\"index\":9,\"default\":false,\"_javaField_\":\"claims\"},\"requestorApp\":{\"$ref\":\"./AuthenticationRequestorApp.json\",\"description\":\"Authentication requestor app information, if present and available\",\"index\":10,\"_javaField_\":\"requestorApp\"},\"organization\":{\"type\":\"string\",\"description\":\"Fin. Organization id, could be used to select authentication app type\",\"index\":11,\"_javaField_\":\"organization\"}},\"required\":[\"client\"]}";
    }

    @Override
    public CborOutput appendTo(final CborOutput output) {
        // Opens a map that addBreak closes at the end. Each present field is written as an integer
        // key followed by its value, in ascending index order.
        output.addMap();
        
        if (this.client != null) {
            output.add(1L).add(this.client);
        }
        
        if (this.transactionAuth != null) {
            output.add(2L).add(this.transactionAuth);
        }
        
        if (this.backUrl != null) {
            output.add(3L).add(this.backUrl);
        }
        
        if (this.authType != null) {
            output.add(4L).add(this.authType);
        }
        
        if (this.timeout != null) {
            output.add(5L).add(this.timeout.intValue());
        }
        
        if (this.password != null) {
            output.add(6L).add(this.password);
        }
        
        if (this.qrOtp != null) {
            output.add(7L).add(this.qrOtp);
        }
        
        // A false flag is still written, and only null omits the key, so a decoder sees an
        // explicit false rather than a missing member.
        if (this.attempt != null) {
            output.add(8L).add(this.attempt.booleanValue());
        }
        
        if (this.claims != null) {
            output.add(9L).add(this.claims.booleanValue());
        }
        
        if (this.requestorApp != null) {
            output.add(10L).add(this.requestorApp);
        }
        
        if (this.organization != null) {
            output.add(11L).add(this.organization);
        }
        
        // Closes the map opened by addMap, and the same output is returned so calls can be
        // chained.
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(final JsonOutput output) {
        // Writes the known fields in the same order as the CBOR encoder, skipping nulls, then
        // appends additionalProperties before closing the object.
        output.addObjectOpen();
    
        final LocatorId client = this.client;
        if (client != null) {
            output.add("client", client);
        }

        final TransactionAuthData transactionAuth = this.transactionAuth;
        if (transactionAuth != null) {
            output.add("transactionAuth", transactionAuth);
        }

        final String backUrl = this.backUrl;
        if (backUrl != null) {
            output.add("backUrl", backUrl);
        }

        final String authType = this.authType;
        if (authType != null) {
            output.add("authType", authType);
        }

        final Integer timeout = this.timeout;
        if (timeout != null) {
            output.add("timeout", timeout.intValue());
        }

        final String password = this.password;
        if (password != null) {
            output.add("password", password);
        }

        final QrCodeOtp qrOtp = this.qrOtp;
        if (qrOtp != null) {
            output.add("qrOtp", qrOtp);
        }

        final Boolean attempt = this.attempt;
        if (attempt != null) {
            output.add("attempt", attempt.booleanValue());
        }

        final Boolean claims = this.claims;
        if (claims != null) {
            output.add("claims", claims.booleanValue());
        }

        final AuthenticationRequestorApp requestorApp = this.requestorApp;
        if (requestorApp != null) {
            output.add("requestorApp", requestorApp);
        }

        final String organization = this.organization;
        if (organization != null) {
            output.add("organization", organization);
        }

        // Extra keys follow the known fields, in the map's insertion order, with their stored
        // values written as they are.
        if (!this.additionalProperties.isEmpty()) {
            for (final String key : this.additionalProperties.keySet()) {
                output.add(key, this.additionalProperties.get(key));
            }
        }

        output.addObjectClose();
        return output;
    }

    /**
     * Treats two requests as equal when every field, additionalProperties included, is either the
     * same reference or equal by its own equals. The type test uses instanceof, so a subclass
     * instance can compare equal.
     */
    public boolean equals(final Object other) {
        boolean equals = true;
        if (other == this) {
            return equals;
        } else if (!(other instanceof AuthenticationRequest)) {
            return false;
        }
        
        final AuthenticationRequest rhs = (AuthenticationRequest)other;
        // Each clause is true when a field differs, which means the references are different and
        // either this side is null or equals returns false. Example: this.password null and
        // rhs.password "x" makes that clause true, so the method returns false.
        return !((this.requestorApp != rhs.requestorApp && (this.requestorApp == null || !this.requestorApp.equals(rhs.requestorApp))) || (this.backUrl != rhs.backUrl && (this.backUrl == null || !this.backUrl.equals(rhs.backUrl))) || (this.qrOtp != rhs.qrOtp && (this.qrOtp == null || !this.qrOtp.equals(rhs.qrOtp))) || (this.attempt != rhs.attempt && (this.attempt == null || !this.attempt.equals(rhs.attempt))) || (this.timeout != rhs.timeout && (this.timeout == null || !this.timeout.equals(rhs.timeout))) || (this.password != rhs.password && (this.password == null || !this.password.equals(rhs.password))) || (this.organization != rhs.organization && (this.organization == null || !this.organization.equals(rhs.organization))) || (this.claims != rhs.claims && (this.claims == null || !this.claims.equals(rhs.claims))) || (this.client != rhs.client && (this.client == null || !this.client.equals(rhs.client))) || (this.transactionAuth != rhs.transactionAuth && (this.transactionAuth == null || !this.transactionAuth.equals(rhs.transactionAuth))) || (this.additionalProperties != rhs.additionalProperties && (this.additionalProperties == null || !this.additionalProperties.equals(rhs.additionalProperties))) || (this.authType != rhs.authType && (this.authType == null || !this.authType.equals(rhs.authType))));
    }

    /**
     * Returns the live map, not a copy, so changes made through it show up in JSON output,
     * toString, equals and hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value.
     */
    public JsonAny getAdditionalProperty(final String key) {
        return this.additionalProperties.get(key);
    }

    /** 
     * Requester is ready for next attempt (password / QR offline auth)
     */
    public Boolean getAttempt() {
        return this.attempt;
    }

    /** 
     * Authentication type reference
     */
    public String getAuthType() {
        return this.authType;
    }

    /** 
     * URL for decision notification
     */
    public String getBackUrl() {
        return this.backUrl;
    }

    /** 
     * Requester is ready to process authentication claims (RFU not used for now)
     */
    public Boolean getClaims() {
        return this.claims;
    }

    /** 
     * Operation client or session id
     */
    public LocatorId getClient() {
        return this.client;
    }

    /** 
     * Fin. Organization id, could be used to select authentication app type
     */
    public String getOrganization() {
        return this.organization;
    }

    /** 
     * Present for static password authentication
     */
    public String getPassword() {
        return this.password;
    }

    /** 
     * QR code OTP
     */
    public QrCodeOtp getQrOtp() {
        return this.qrOtp;
    }

    /** 
     * Authentication requestor app information, if present and available
     */
    public AuthenticationRequestorApp getRequestorApp() {
        return this.requestorApp;
    }

    /** 
     * Time period in seconds for decision (0 - no limit / defined by app)
     */
    public Integer getTimeout() {
        return this.timeout;
    }

    /** 
     * Transaction data to authenticate
     */
    public TransactionAuthData getTransactionAuth() {
        return this.transactionAuth;
    }

    /**
     * Combines the same values that equals compares, the eleven fields plus additionalProperties,
     * using a 31-times accumulator and 0 for null, so requests that are equal produce equal
     * hashes. Field order here must stay fixed for hashes to be stable.
     */
    public int hashCode() {
        int result = 1;
        result = 31 * result + ((this.requestorApp == null)? 0: this.requestorApp.hashCode());
        result = 31 * result + ((this.backUrl == null)? 0: this.backUrl.hashCode());
        result = 31 * result + ((this.qrOtp == null)? 0: this.qrOtp.hashCode());
        result = 31 * result + ((this.attempt == null)? 0: this.attempt.hashCode());
        result = 31 * result + ((this.timeout == null)? 0: this.timeout.hashCode());
        result = 31 * result + ((this.password == null)? 0: this.password.hashCode());
        result = 31 * result + ((this.organization == null)? 0: this.organization.hashCode());
        result = 31 * result + ((this.claims == null)? 0: this.claims.hashCode());
        result = 31 * result + ((this.client == null)? 0: this.client.hashCode());
        result = 31 * result + ((this.transactionAuth == null)? 0: this.transactionAuth.hashCode());
        result = 31 * result + ((this.additionalProperties == null)? 0: this.additionalProperties.hashCode());
        result = 31 * result + ((this.authType == null)? 0: this.authType.hashCode());
        return result;
    }

    /**
     * Overlays a CBOR map onto the current state. Only indexes present in the input are replaced
     * and the rest keep their values, and an unknown index throws after any earlier entries have
     * already been applied.
     */
    public void mergeFrom(final CborObject input) {
        this.fromCborObject(input);
    }

    /**
     * Overlays a JSON object onto the current state. Present keys replace fields, unknown keys are
     * added to additionalProperties or overwrite entries there, and existing extra keys are never
     * removed.
     */
    public void mergeFrom(final JsonAny input) {
        this.fromJsonInput(input);
    }

    /**
     * put replaces any existing value for the key, and returning this allows setters to be
     * chained.
     */
    public AuthenticationRequest setAdditionalProperty(final String key, final JsonAny value) {
        this.additionalProperties.put(key, value);
        return this;
    }

    /** 
     * Requester is ready for next attempt (password / QR offline auth)
     */
    public AuthenticationRequest setAttempt(final Boolean attempt) {
        this.attempt = attempt;
        return this;
    }

    /** 
     * Authentication type reference
     */
    public AuthenticationRequest setAuthType(final String authType) {
        this.authType = authType;
        return this;
    }

    /** 
     * URL for decision notification
     */
    public AuthenticationRequest setBackUrl(final String backUrl) {
        this.backUrl = backUrl;
        return this;
    }

    /** 
     * Requester is ready to process authentication claims (RFU not used for now)
     */
    public AuthenticationRequest setClaims(final Boolean claims) {
        this.claims = claims;
        return this;
    }

    /** 
     * Operation client or session id
     */
    public AuthenticationRequest setClient(final LocatorId client) {
        this.client = client;
        return this;
    }

    /** 
     * Fin. Organization id, could be used to select authentication app type
     */
    public AuthenticationRequest setOrganization(final String organization) {
        this.organization = organization;
        return this;
    }

    /** 
     * Present for static password authentication
     */
    public AuthenticationRequest setPassword(final String password) {
        this.password = password;
        return this;
    }

    /** 
     * QR code OTP
     */
    public AuthenticationRequest setQrOtp(final QrCodeOtp qrOtp) {
        this.qrOtp = qrOtp;
        return this;
    }

    /** 
     * Authentication requestor app information, if present and available
     */
    public AuthenticationRequest setRequestorApp(final AuthenticationRequestorApp requestorApp) {
        this.requestorApp = requestorApp;
        return this;
    }

    /** 
     * Time period in seconds for decision (0 - no limit / defined by app)
     */
    public AuthenticationRequest setTimeout(final Integer timeout) {
        this.timeout = timeout;
        return this;
    }

    /** 
     * Transaction data to authenticate
     */
    public AuthenticationRequest setTransactionAuth(final TransactionAuthData transactionAuth) {
        this.transactionAuth = transactionAuth;
        return this;
    }

    public String toString() {
        return this.toString(new StringBuilder()).toString();
    }

    /**
     * Appends each non-null field as a quoted name, a colon and its value, followed by a comma,
     * then swaps the final character for a space. Nested objects write themselves into the same
     * builder, and strings go through JsonOutput.addJsonString for quoting.
     */
    public StringBuilder toString(final StringBuilder output) {
        output.append("{ ");
        if (this.client != null) {
            output.append("\"").append("client").append("\"").append(": ");
            this.client.toString(output).append(',');
        }
        
        if (this.transactionAuth != null) {
            output.append("\"").append("transactionAuth").append("\"").append(": ");
            this.transactionAuth.toString(output).append(',');
        }
        
        if (this.backUrl != null) {
            output.append("\"").append("backUrl").append("\"").append(": ");
            JsonOutput.addJsonString(output, this.backUrl);
            output.append(',');
        }
        
        if (this.authType != null) {
            output.append("\"").append("authType").append("\"").append(": ");
            JsonOutput.addJsonString(output, this.authType);
            output.append(',');
        }
        
        if (this.timeout != null) {
            output.append("\"").append("timeout").append("\"").append(": ");
            output.append(this.timeout.toString()).append(',');
        }
        
        if (this.password != null) {
            output.append("\"").append("password").append("\"").append(": ");
            JsonOutput.addJsonString(output, this.password);
            output.append(',');
        }
        
        if (this.qrOtp != null) {
            output.append("\"").append("qrOtp").append("\"").append(": ");
            this.qrOtp.toString(output).append(',');
        }
        
        if (this.attempt != null) {
            output.append("\"").append("attempt").append("\"").append(": ");
            output.append(this.attempt.toString()).append(',');
        }
        
        if (this.claims != null) {
            output.append("\"").append("claims").append("\"").append(": ");
            output.append(this.claims.toString()).append(',');
        }
        
        if (this.requestorApp != null) {
            output.append("\"").append("requestorApp").append("\"").append(": ");
            this.requestorApp.toString(output).append(',');
        }
        
        if (this.organization != null) {
            output.append("\"").append("organization").append("\"").append(": ");
            JsonOutput.addJsonString(output, this.organization);
            output.append(',');
        }
        
        if (!this.additionalProperties.isEmpty()) {
            // Wraps the same builder, so json.add writes the extra entries directly into it,
            // nested under a "_More" key and kept apart from the known fields.
            final JsonOutput json = new JsonOutput(output);
            output.append("\"").append("_More").append("\"").append(": ").append("{ ");
            for (String key: this.additionalProperties.keySet()) {
                json.add(key, this.additionalProperties.get(key));
            }
            // Ends the nested block with a trailing comma, so the replacement below treats it like
            // any other field.
            output.append(" },");
        }
        
        // After any field, this last character is the trailing comma. With no fields at all it is
        // the space from "{ ", so the text becomes "{ }". Example: a request with only timeout 5
        // set goes from "{ \"timeout\": 5," to "{ \"timeout\": 5 }".
        output.setCharAt(output.length()-1, ' ');
        output.append('}');
        return output;
    }

    /**
     * Requires client and then delegates to the client's own validate. No other field is checked,
     * so nested members such as qrOtp or transactionAuth are not validated here.
     */
    @Override
    public void validate() throws ValidationException {
        // A missing client raises PropertyMissingException naming the property, before any nested
        // validation runs.
        if (this.client == null) throw new PropertyMissingException("client");
        this.client.validate();
    }
}
