/*
 * Describes how to find a client: a LocatorIdType plus one identifying value (raw id bytes, a
 * RegistrationId or a TokenId) and optional clientId bytes. It converts between CBOR, JSON and a
 * debug string. The constructors and mergeFrom methods all fill the same fields through one
 * private reader per format. CBOR uses member indexes 1 to 5 and writes idType as its enum
 * ordinal, while JSON uses member names and keeps unrecognised names in additionalProperties.
 * validate must be called separately after construction or merging. It is the only check, and it
 * demands just idType.
 */
package com.briredex.mcloud.types.basic;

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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Locator id used for client search (highly sensitive for backward compatibility, do not change)
 * <p>
 * {@link <pre>
 * {
 *     "description": "Id type",
 *     "_javaField_": "idType",
 *     "index": 1,
 *     "$ref": "LocatorIdType.json"
 * },
 * {
 *     "type": "string",
 *     "description": "Simple id to locate (Types: CID, APP_ID, DEV_ID, SESSION)",
 *     "format": "base64url",
 *     "_javaField_": "id",
 *     "index": 2
 * },
 * {
 *     "$ref": "../basic/RegistrationId.json",
 *     "description": "Use instead of id for REG_ID locator type",
 *     "_javaField_": "registrationId",
 *     "index": 3
 * },
 * {
 *     "$ref": "../basic/TokenId.json",
 *     "description": "Use instead of id for TOKEN_ID locator type",
 *     "_javaField_": "tokenId",
 *     "index": 4
 * },
 * {
 *     "type": "string",
 *     "description": "Client Id extension for DEV_ID to make devices shareable between clients",
 *     "format": "base64url",
 *     "_javaField_": "clientId",
 *     "index": 5
 * }
 *
 * </pre>}
 */
public class LocatorId
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
    private byte[] clientId;
    private byte[] id;
    /**
     * The one member validate insists on.
     */
    private LocatorIdType idType;
    private RegistrationId registrationId;
    private TokenId tokenId;

    public LocatorId() {
    }

    public LocatorId(CborObject cbor) {
        fromCborObject(cbor);
    }

    public LocatorId(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * These shorthand constructors match the schema's cases: idType alone or paired with id,
     * registrationId or tokenId; every other member stays null.
     */
    public LocatorId(LocatorIdType idType) {
        this.idType = idType;
    }

    public LocatorId(LocatorIdType idType, RegistrationId registrationId) {
        this.idType = idType;
        this.registrationId = registrationId;
    }

    public LocatorId(LocatorIdType idType, TokenId tokenId) {
        this.idType = idType;
        this.tokenId = tokenId;
    }

    public LocatorId(LocatorIdType idType, byte[] id) {
        this.idType = idType;
        this.id = id;
    }

    /**
     * Arrays and nested objects are stored as given, not copied.
     */
    public LocatorId(LocatorIdType idType, byte[] id, RegistrationId registrationId, TokenId tokenId, byte[] clientId) {
        this.idType = idType;
        this.id = id;
        this.registrationId = registrationId;
        this.tokenId = tokenId;
        this.clientId = clientId;
    }

    public static LocatorId from(CborValue cbor) {
        return new LocatorId(cbor.asObject());
    }

    /**
     * A JSON null gives null, so an absent LocatorId in a Locator stays null.
     */
    public static LocatorId from(JsonAny json) {
        if (json.isNull()) {
            return null;
        } else {
            return new LocatorId(json);
        }
    }

    /**
     * Overlays only the members present in the input; a repeated index keeps the last value. Any
     * index outside 1 to 5 aborts with CborException, after earlier members have already been
     * assigned.
     */
    private void fromCborObject(CborObject cbor) {
        for (CborPair cborField: cbor) {
            int index = cborField.getKey().asInt();
            CborValue cborValue = cborField.getValue();
            switch (index) {
                case 1:
                    // The integer is an ordinal into LocatorIdType.values(), so it depends on that
                    // enum's declaration order.
                    idType = LocatorIdType.from(cborValue);
                    break;
                case 2:
                    id = cborValue.asBytes();
                    break;
                case 3:
                    registrationId = RegistrationId.from(cborValue);
                    break;
                case 4:
                    tokenId = TokenId.from(cborValue);
                    break;
                case 5:
                    clientId = cborValue.asBytes();
                    break;
                default:
                    throw new CborException("Unexpected member index: "+ index);
            }
        }
    }

    private void fromJsonInput(JsonAny json) {
        for (Iterator<JsonEntry> i = json.readObject(); i.hasNext();) {
            JsonEntry jsonField = i.next();
            String name = jsonField.getKey();
            JsonAny jsonValue = jsonField.getValue();
            switch (name) {
                case "idType":
                    // An unrecognised type string becomes null through fromValue rather than
                    // failing here, so the problem surfaces only when validate reports idType as
                    // missing.
                    idType = LocatorIdType.from(jsonValue);
                    break;
                case "id":
                    id = JsonSource.decode64(jsonValue.readString());
                    break;
                case "registrationId":
                    registrationId = RegistrationId.from(jsonValue);
                    break;
                case "tokenId":
                    tokenId = TokenId.from(jsonValue);
                    break;
                case "clientId":
                    clientId = JsonSource.decode64(jsonValue.readString());
                    break;
                default:
                    // Any other name is kept, with a later duplicate replacing the earlier value.
                    setAdditionalProperty(name, jsonValue.readAny());
            }
        }
    }

    /**
     * The schema marks only idType as required and lists three cases of member combinations.
     * validate checks only the required idType, and no code here checks the cases.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/basic/LocatorId.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"LocatorId\",\"description\":\"Locator id used for client search (highly sensitive for backward compatibility, do not change)\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"idType\":{\"$ref\":\"LocatorIdType.json\",\"description\":\"Id type\",\"index\":1,\"_javaField_\":\"idType\"},\"id\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Simple id to locate (Types: CID, APP_ID, DEV_ID, SESSION)\",\"index\":2,\"_javaField_\":\"id\"},\"registrationId\":{\"$ref\":\"../basic/RegistrationId.json\",\"description\":\"Use instead of id for REG_ID locator type\",\"index\":3,\"_javaField_\":\"registrationId\"},\"tokenId\":{\"$ref\":\"../basic/TokenId.json\",\"description\":\"Use instead of id for TOKEN_ID locator type\",\"index\":4,\"_javaField_\":\"tokenId\"},\"clientId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Client Id extension for DEV_ID to make devices shareable between clients\",\"index\":5,\"_javaField_\":\"clientId\"}},"
            + "\"required\":[\"idType\"],"
            + "\"cases\":{\"Simple Id case\":[\"idType\",\"id\"],\"REG_ID case\":[\"idType\",\"registrationId\"],\"TOKEN_ID case\":[\"idType\",\"tokenId\"]}}";
    }

    @Override
    public CborOutput appendTo(CborOutput cbor) {
        cbor.addMap();
        if (idType!= null) {
            // Writes the ordinal, not the name: REG_ID is written as 1 and read back through
            // values()[1]. Reordering or inserting LocatorIdType constants therefore changes the
            // meaning of stored data.
            cbor.add(1L).add(idType.ordinal());
        }
        if (id!= null) {
            cbor.add(2L).add(id);
        }
        if (registrationId!= null) {
            cbor.add(3L).add(registrationId);
        }
        if (tokenId!= null) {
            cbor.add(4L).add(tokenId);
        }
        if (clientId!= null) {
            cbor.add(5L).add(clientId);
        }
        cbor.addBreak();
        return cbor;
    }

    @Override
    public JsonOutput appendTo(JsonOutput json) {
        // Members are written in index order, then extra members in insertion order; null members
        // are left out.
        json.addObjectOpen();
        if (idType!= null) {
            // JSON receives the enum itself rather than its ordinal, and reading takes a name
            // string back through LocatorIdType.from.
            json.add("idType", idType);
        }
        if (id!= null) {
            json.addBase64("id", id, true);
        }
        if (registrationId!= null) {
            json.add("registrationId", registrationId);
        }
        if (tokenId!= null) {
            json.add("tokenId", tokenId);
        }
        if (clientId!= null) {
            json.addBase64("clientId", clientId, true);
        }
        if (!additionalProperties.isEmpty()) {
            for (String name: additionalProperties.keySet()) {
                json.add(name, additionalProperties.get(name));
            }
        }
        json.addObjectClose();
        return json;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof LocatorId) == false) {
            return false;
        }
        LocatorId rhs = ((LocatorId) other);
        // Byte arrays are compared by content; idType, tokenId, registrationId and the map are
        // compared through equals, with two nulls counting as equal.
        return (((((((idType == rhs.idType)||((idType!= null)&&idType.equals(rhs.idType)))&&Arrays.equals(clientId, rhs.clientId))&&((tokenId == rhs.tokenId)||((tokenId!= null)&&tokenId.equals(rhs.tokenId))))&&((registrationId == rhs.registrationId)||((registrationId!= null)&&registrationId.equals(rhs.registrationId))))&&Arrays.equals(id, rhs.id))&&((additionalProperties == rhs.additionalProperties)||((additionalProperties!= null)&&additionalProperties.equals(rhs.additionalProperties))));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, so a caller's changes alter JSON output, equality and hash.
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    public byte[] getClientId() {
        return clientId;
    }

    public byte[] getId() {
        return id;
    }

    public LocatorIdType getIdType() {
        return idType;
    }

    public RegistrationId getRegistrationId() {
        return registrationId;
    }

    public TokenId getTokenId() {
        return tokenId;
    }

    @Override
    public int hashCode() {
        // Mixes the members in the same order equals checks them. With every member null and an
        // empty map, the running value is 961, 29791, 923521, 28629151 and finally 887503681,
        // which stays below the int limit.
        return ((((((((((((idType == null)? 0 :idType.hashCode())+ 31)* 31)+ Arrays.hashCode(clientId))* 31)+((tokenId == null)? 0 :tokenId.hashCode()))* 31)+((registrationId == null)? 0 :registrationId.hashCode()))* 31)+ Arrays.hashCode(id))* 31)+((additionalProperties == null)? 0 :additionalProperties.hashCode());
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        // Overlays the JSON members onto the current state; unlisted members keep their values and
        // additional properties accumulate.
        fromJsonInput(json);
    }

    public LocatorId setAdditionalProperty(String key, JsonAny value) {
        additionalProperties.put(key, value);
        return this;
    }

    public LocatorId setClientId(byte[] clientId) {
        this.clientId = clientId;
        return this;
    }

    public LocatorId setId(byte[] id) {
        this.id = id;
        return this;
    }

    public LocatorId setIdType(LocatorIdType idType) {
        this.idType = idType;
        return this;
    }

    public LocatorId setRegistrationId(RegistrationId registrationId) {
        this.registrationId = registrationId;
        return this;
    }

    public LocatorId setTokenId(TokenId tokenId) {
        this.tokenId = tokenId;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        sb.append("{ ");
        if (idType!= null) {
            sb.append("\"idType\": ");
            idType.toString(sb).append(',');
        }
        if (id!= null) {
            sb.append("\"id\": \"");
            JsonOutput.base64url(sb, id).append("\",");
        }
        if (registrationId!= null) {
            sb.append("\"registrationId\": ");
            registrationId.toString(sb).append(',');
        }
        if (tokenId!= null) {
            sb.append("\"tokenId\": ");
            tokenId.toString(sb).append(',');
        }
        if (clientId!= null) {
            sb.append("\"clientId\": \"");
            JsonOutput.base64url(sb, clientId).append("\",");
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput json = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String name: additionalProperties.keySet()) {
                json.add(name, additionalProperties.get(name));
            }
            sb.append(" },");
        }
        // Replaces the trailing comma of the last member with a space. With only idType CID set,
        // the builder holds "{ "idType": "CID"," and ends as "{ "idType": "CID" }".
        sb.setCharAt((sb.length()- 1), ' ');
        sb.append('}');
        return sb;
    }

    @Override
    public void validate()
        throws ValidationException
    {
        // Throws for a missing type whether it was never set or could not be resolved from a JSON
        // string.
        if (idType == null) {
            throw new PropertyMissingException("idType");
        }
    }

}
