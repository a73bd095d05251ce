package com.briredex.mcloud.types.data.apps;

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
 * Firebase service account credentials for push distribution
 * 
 */
@SuppressWarnings("unused")
public class FcmServiceAccountCredentials
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    /**
     * Holds JSON members whose names are not one of the six known fields, kept in insertion order.
     * The JSON appendTo writes them back out, and equals and hashCode compare them, but the CBOR
     * form has no slot for them.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
    /**
     * Client id
     * 
     */
    private String clientId;
    /**
     * Client email
     * 
     */
    private String clientEmail;
    /**
     * Private key id
     * 
     */
    private String privateKeyId;
    /**
     * Private key in pkcs8 format
     * 
     */
    private String privateKey;
    /**
     * Firebase project id
     * 
     */
    private String projectId;
    /**
     * FCM Service account token URI
     * 
     */
    private String tokenUri;

    /**
     * No args constructor
     * 
     */
    public FcmServiceAccountCredentials() {
        super();
    }

    /**
     * Constructor Object
     * 
     * @param object
     *            object to initialize from
     */
    public FcmServiceAccountCredentials(final CborObject object) {
        super();
        // fromCborObject throws CborException on any index outside 1 to 6, so such input produces
        // no instance at all rather than a partly filled one.
        this.fromCborObject(object);
    }

    /**
     * Constructor JsonValue
     * 
     * @param value
     *            JsonValue to initialize from
     */
    public FcmServiceAccountCredentials(final JsonAny value) {
        super();
        this.fromJsonInput(value);
    }

    /**
     * Constructor with parameters
     * 
     * @param clientId
     *            Client id
     * @param clientEmail
     *            Client email
     * @param privateKeyId
     *            Private key id
     * @param privateKey
     *            Private key in pkcs8 format
     * @param projectId
     *            Firebase project id
     * @param tokenUri
     *            FCM Service account token URI
     */
    public FcmServiceAccountCredentials(final String clientId,
                                        final String clientEmail,
                                        final String privateKeyId,
                                        final String privateKey,
                                        final String projectId,
                                        final String tokenUri) {
        super();
        this.clientId = clientId;
        this.clientEmail = clientEmail;
        this.privateKeyId = privateKeyId;
        this.privateKey = privateKey;
        this.projectId = projectId;
        this.tokenUri = tokenUri;
    }

    /**
     * Factory method for creation
     * 
     * @param value object to read data from
     * @return new instance of {@link FcmServiceAccountCredentials}
     */
    public static FcmServiceAccountCredentials from(final CborValue value) {
        // Unlike the JSON factory, there is no null check here; the value goes straight to
        // asObject.
        return new FcmServiceAccountCredentials(value.asObject());
    }

    /**
     * Factory method for creation
     * 
     * @param value JsonValue to read data from
     * @return new instance of {@link FcmServiceAccountCredentials}, or null for a JSON null
     */
    public static FcmServiceAccountCredentials from(final JsonAny value) {
        // A JSON null becomes a null reference, so an optional member that is null yields null
        // rather than an empty instance.
        if (value.isNull()) {
            return null;
        }
        return new FcmServiceAccountCredentials(value);
    }

    /**
     * Initialize with CBOR object
     * 
     * @param object
     *            object to initialize with
     */
    @SuppressWarnings("null")
    private void fromCborObject(final CborObject object) {
        // Keys are the integer indexes 1 to 6. They must equal the "index" entries in
        // getJsonSchema and the keys written by appendTo(CborOutput), or data already stored will
        // decode into the wrong field. A repeated index keeps its last value. An index absent from
        // the map leaves that field unchanged, which is how mergeFrom overlays input onto existing
        // values.
        for (Iterator<CborPair> iterator = object.iterator(); iterator.hasNext(); ) {
            CborPair pair = iterator.next();
            int member = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (member) {
                case 1:
                    this.clientId = value.asString();
                    break;
                case 2:
                    this.clientEmail = value.asString();
                    break;
                case 3:
                    this.privateKeyId = value.asString();
                    break;
                case 4:
                    this.privateKey = value.asString();
                    break;
                case 5:
                    this.projectId = value.asString();
                    break;
                case 6:
                    this.tokenUri = value.asString();
                    break;
                default:
                    // Unknown indexes are rejected, not kept as unknown JSON names are. Under
                    // mergeFrom, fields assigned from earlier pairs stay set when this is thrown.
                    throw new CborException("Unexpected member index: "+member);
            }
        }
    }

    /**
     * Initialize with JsonValue object
     * 
     * @param value JsonValue object to initialize with
     */
    @SuppressWarnings("null")
    private void fromJsonInput(final JsonAny value) {
        Iterator<JsonEntry> iterator = value.readObject();
        while (iterator.hasNext()) {
            JsonEntry entry = iterator.next();
            String name = entry.getKey();
            JsonAny item = entry.getValue();
            // Names match exactly and case-sensitively. Any other name goes to
            // additionalProperties instead of failing. A repeated name keeps its last value.
            switch (name) {
                case "clientEmail":
                    this.clientEmail = item.readString();
                    break;
                case "privateKeyId":
                    this.privateKeyId = item.readString();
                    break;
                case "tokenUri":
                    this.tokenUri = item.readString();
                    break;
                case "projectId":
                    this.projectId = item.readString();
                    break;
                case "clientId":
                    this.clientId = item.readString();
                    break;
                case "privateKey":
                    this.privateKey = item.readString();
                    break;
                default:
                    setAdditionalProperty(name, item.readAny());
                    break;
            }
        }
    }

    /**
     * Method returns json schema of this class
     * 
     * @return json schema
     */
    @SuppressWarnings("null")
    public static String getJsonSchema() {
        // Each "index" here must equal the matching case label in fromCborObject and the key
        // written in appendTo(CborOutput).
        return ("{"
            +"\"$id\":\"https://schema-host.example/scheme/mcloud/data/push/FcmServiceAccountCredentials.json\","
            +"\"$schema\":\"http://json-schema.org/draft-07/schema#\","
            +"\"title\":\"FcmServiceAccountCredentials\","
            +"\"description\":\"Firebase service account credentials for push distribution\","
            +"\"type\":\"object\","
            +"\"properties\":{"
                +"\"clientId\":{"
                    +"\"type\":\"string\","
                    +"\"description\":\"Client id\","
                    +"\"index\":1,"
                    +"\"_javaField_\":\"clientId\""
                +"},"
                +"\"clientEmail\":{"
                    +"\"type\":\"string\","
                    +"\"description\":\"Client email\","
                    +"\"index\":2,"
                    +"\"_javaField_\":\"clientEmail\""
                +"},"
                +"\"privateKeyId\":{"
                    +"\"type\":\"string\","
                    +"\"description\":\"Private key id\","
                    +"\"index\":3,"
                    +"\"_javaField_\":\"privateKeyId\""
                +"},"
                +"\"privateKey\":{"
                    +"\"type\":\"string\","
                    +"\"description\":\"Private key in pkcs8 format\","
                    +"\"index\":4,"
                    +"\"_javaField_\":\"privateKey\""
                +"},"
                +"\"projectId\":{"
                    +"\"type\":\"string\","
                    +"\"description\":\"Firebase project id\","
                    +"\"index\":5,"
                    +"\"_javaField_\":\"projectId\""
                +"},"
                +"\"tokenUri\":{"
                    +"\"type\":\"string\","
                    +"\"description\":\"FCM Service account token URI\","
                    +"\"index\":6,"
                    +"\"_javaField_\":\"tokenUri\""
                +"}"
            +"}"
        +"}");
    }

    /**
     * Append this object to CBOR output
     * 
     * @param output CBOR output
     * @return the instance of CborOutput
     */
    @Override
    public CborOutput appendTo(final CborOutput output) {
        // A null field is left out rather than written as a CBOR null, so it reads back as null.
        // additionalProperties are not written, so values held only there are lost on a CBOR round
        // trip.
        output.addMap();
        if (this.clientId != null) {
            output.add(1L).add(this.clientId);
        }
        if (this.clientEmail != null) {
            output.add(2L).add(this.clientEmail);
        }
        if (this.privateKeyId != null) {
            output.add(3L).add(this.privateKeyId);
        }
        if (this.privateKey != null) {
            output.add(4L).add(this.privateKey);
        }
        if (this.projectId != null) {
            output.add(5L).add(this.projectId);
        }
        if (this.tokenUri != null) {
            output.add(6L).add(this.tokenUri);
        }
        // The map is ended by a break rather than a count, as for a CBOR indefinite-length map, so
        // the skipped null fields never need counting.
        output.addBreak();
        return output;
    }

    /**
     * Append this object to JSON output
     * 
     * @param output JSON output
     * @return the instance of JsonOutput
     */
    @Override
    public JsonOutput appendTo(final JsonOutput output) {
        output.addObjectOpen();
        String clientId = this.clientId;
        if (clientId != null) {
            output.add("clientId", clientId);
        }
        String clientEmail = this.clientEmail;
        if (clientEmail != null) {
            output.add("clientEmail", clientEmail);
        }
        String privateKeyId = this.privateKeyId;
        if (privateKeyId != null) {
            output.add("privateKeyId", privateKeyId);
        }
        String privateKey = this.privateKey;
        if (privateKey != null) {
            output.add("privateKey", privateKey);
        }
        String projectId = this.projectId;
        if (projectId != null) {
            output.add("projectId", projectId);
        }
        String tokenUri = this.tokenUri;
        if (tokenUri != null) {
            output.add("tokenUri", tokenUri);
        }
        // Extra members follow the six known fields in insertion order. setAdditionalProperty does
        // not check names, so a key equal to a known field name would appear twice in the output.
        if (!this.additionalProperties.isEmpty()) {
            Iterator<String> keys = this.additionalProperties.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                output.add(key, this.additionalProperties.get(key));
            }
        }
        output.addObjectClose();
        return output;
    }

    /**
     * {@inheritDoc}
     * 
     * @see Object#equals(Object)
     */
    @Override
    @SuppressWarnings({
        "null",
        "UseSPECIALnotEQUALS"
    })
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // A null argument gives false here. Subclasses also pass the instanceof test.
        if ((other instanceof FcmServiceAccountCredentials) == false) {
            return false;
        }
        FcmServiceAccountCredentials rhs = ((FcmServiceAccountCredentials) other);
        // Every field plus additionalProperties takes part, matching hashCode. Two instances that
        // differ only in one unknown JSON member are not equal.
        return ((((((((this.privateKey == rhs.privateKey)||((this.privateKey!= null)&&this.privateKey.equals(rhs.privateKey)))
            &&((this.clientId == rhs.clientId)||((this.clientId!= null)&&this.clientId.equals(rhs.clientId))))
            &&((this.clientEmail == rhs.clientEmail)||((this.clientEmail!= null)&&this.clientEmail.equals(rhs.clientEmail))))
            &&((this.tokenUri == rhs.tokenUri)||((this.tokenUri!= null)&&this.tokenUri.equals(rhs.tokenUri))))
            &&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))
            &&((this.projectId == rhs.projectId)||((this.projectId!= null)&&this.projectId.equals(rhs.projectId))))
            &&((this.privateKeyId == rhs.privateKeyId)||((this.privateKeyId!= null)&&this.privateKeyId.equals(rhs.privateKeyId))));
    }

    /**
     * Gets the value of additionalProperties
     * 
     * @return The value of additionalProperties
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the map itself, not a copy. Changes made through it show up in JSON output,
        // equals and hashCode.
        return this.additionalProperties;
    }

    /**
     * Gets the value of an additional property
     * 
     * @param name property name
     * @return value
     */
    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * Gets the value of clientEmail
     * 
     * @return The value of clientEmail
     */
    public String getClientEmail() {
        return this.clientEmail;
    }

    /**
     * Gets the value of clientId
     * 
     * @return The value of clientId
     */
    public String getClientId() {
        return this.clientId;
    }

    /**
     * Gets the value of privateKey
     * 
     * @return The value of privateKey
     */
    public String getPrivateKey() {
        return this.privateKey;
    }

    /**
     * Gets the value of privateKeyId
     * 
     * @return The value of privateKeyId
     */
    public String getPrivateKeyId() {
        return this.privateKeyId;
    }

    /**
     * Gets the value of projectId
     * 
     * @return The value of projectId
     */
    public String getProjectId() {
        return this.projectId;
    }

    /**
     * Gets the value of tokenUri
     * 
     * @return The value of tokenUri
     */
    public String getTokenUri() {
        return this.tokenUri;
    }

    /**
     * {@inheritDoc}
     * 
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals. Setters and additionalProperties change the result, so
        // an instance should not be modified while it is a key in a hash-based collection. For
        // example, with every field null and the map empty, the result is 31 raised to the seventh
        // power, kept to int range by overflow.
        int result = 1;
        result = ((result* 31)+((this.privateKey == null)? 0 :this.privateKey.hashCode()));
        result = ((result* 31)+((this.clientId == null)? 0 :this.clientId.hashCode()));
        result = ((result* 31)+((this.clientEmail == null)? 0 :this.clientEmail.hashCode()));
        result = ((result* 31)+((this.tokenUri == null)? 0 :this.tokenUri.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.projectId == null)? 0 :this.projectId.hashCode()));
        result = ((result* 31)+((this.privateKeyId == null)? 0 :this.privateKeyId.hashCode()));
        return result;
    }

    /**
     * Initialize from CBOR object
     * 
     * @param object object to initialize from
     * @see #fromCborObject(CborObject)
     */
    @Override
    public void mergeFrom(final CborObject object) {
        // Fields present in the input overwrite current values; fields absent from it keep theirs.
        this.fromCborObject(object);
    }

    /**
     * Initialize from JsonValue
     * 
     * @param value JsonValue to initialize from
     * @see #fromJsonInput(JsonAny)
     */
    @Override
    public void mergeFrom(final JsonAny value) {
        // Known fields present in the input overwrite current values. Unknown members are added to
        // additionalProperties, replacing any entry with the same name; nothing is ever removed.
        this.fromJsonInput(value);
    }

    /**
     * Add data item to additionalProperties
     * 
     * @param name property name
     * @param value property item
     * @return the instance of FcmServiceAccountCredentials
     */
    public FcmServiceAccountCredentials setAdditionalProperty(String name, JsonAny value) {
        // Putting an existing name replaces its value but keeps its original position in the
        // iteration order.
        additionalProperties.put(name, value);
        return this;
    }

    /**
     * Sets the value of clientEmail
     * 
     * @param clientEmail
     *            Has accessor for Client email
     * @return the instance of FcmServiceAccountCredentials
     */
    public FcmServiceAccountCredentials setClientEmail(final String clientEmail) {
        this.clientEmail = clientEmail;
        return this;
    }

    /**
     * Sets the value of clientId
     * 
     * @param clientId
     *            Has accessor for Client id
     * @return the instance of FcmServiceAccountCredentials
     */
    public FcmServiceAccountCredentials setClientId(final String clientId) {
        this.clientId = clientId;
        return this;
    }

    /**
     * Sets the value of privateKey
     * 
     * @param privateKey
     *            Has accessor for Private key in pkcs8 format
     * @return the instance of FcmServiceAccountCredentials
     */
    public FcmServiceAccountCredentials setPrivateKey(final String privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    /**
     * Sets the value of privateKeyId
     * 
     * @param privateKeyId
     *            Has accessor for Private key id
     * @return the instance of FcmServiceAccountCredentials
     */
    public FcmServiceAccountCredentials setPrivateKeyId(final String privateKeyId) {
        this.privateKeyId = privateKeyId;
        return this;
    }

    /**
     * Sets the value of projectId
     * 
     * @param projectId
     *            Has accessor for Firebase project id
     * @return the instance of FcmServiceAccountCredentials
     */
    public FcmServiceAccountCredentials setProjectId(final String projectId) {
        this.projectId = projectId;
        return this;
    }

    /**
     * Sets the value of tokenUri
     * 
     * @param tokenUri
     *            Has accessor for FCM Service account token URI
     * @return the instance of FcmServiceAccountCredentials
     */
    public FcmServiceAccountCredentials setTokenUri(final String tokenUri) {
        this.tokenUri = tokenUri;
        return this;
    }

    /**
     * Returns a JSON-like string representation of this object
     * 
     * @return string representation
     */
    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Generates and appends json string to stringBuilder
     * 
     * @param stringBuilder StringBuilder to append to
     * @return {@link StringBuilder} instance you could use for appending
     */
    @Override
    public StringBuilder toString(final StringBuilder stringBuilder) {
        // The result is JSON-like rather than strict JSON. Extra members are nested under "_More"
        // instead of sitting at the top level.
        stringBuilder.append("{ ");
        if (this.clientId != null) {
            stringBuilder.append("\"clientId\": ");
            JsonOutput.addJsonString(stringBuilder, this.clientId);
            stringBuilder.append(',');
        }
        if (this.clientEmail != null) {
            stringBuilder.append("\"clientEmail\": ");
            JsonOutput.addJsonString(stringBuilder, this.clientEmail);
            stringBuilder.append(',');
        }
        if (this.privateKeyId != null) {
            stringBuilder.append("\"privateKeyId\": ");
            JsonOutput.addJsonString(stringBuilder, this.privateKeyId);
            stringBuilder.append(',');
        }
        if (this.privateKey != null) {
            stringBuilder.append("\"privateKey\": ");
            JsonOutput.addJsonString(stringBuilder, this.privateKey);
            stringBuilder.append(',');
        }
        if (this.projectId != null) {
            stringBuilder.append("\"projectId\": ");
            JsonOutput.addJsonString(stringBuilder, this.projectId);
            stringBuilder.append(',');
        }
        if (this.tokenUri != null) {
            stringBuilder.append("\"tokenUri\": ");
            JsonOutput.addJsonString(stringBuilder, this.tokenUri);
            stringBuilder.append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            final JsonOutput output = new JsonOutput(stringBuilder);
            stringBuilder.append("\"_More\": { ");
            Iterator<String> keys = this.additionalProperties.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                output.add(key, this.additionalProperties.get(key));
            }
            stringBuilder.append(" },");        }
        // Each branch above ends with a comma, so the last character is either that comma or the
        // space after the opening brace. Either way it becomes a space. With only clientId "a"
        // set, the result is { "clientId": "a" }; with nothing set it is { }.
        stringBuilder.setCharAt((stringBuilder.length()- 1), ' ');
        stringBuilder.append('}');
        return stringBuilder;
    }

    @Override
    public void validate()
        throws ValidationException
    {
    }

}
