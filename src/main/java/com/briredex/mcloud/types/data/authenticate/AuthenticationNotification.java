/*
 * Holds the push notification payload sent to the app and converts it to and from two encodings:
 * CBOR, where each member is keyed by a fixed integer index from 1 to 7, and JSON, where members
 * are keyed by name. The constructors and mergeFrom feed the private readers fromCborObject and
 * fromJsonInput, which overwrite scalar fields and append to the methods list. The appendTo
 * overloads write only members that are present. JSON names that are not declared here are kept in
 * additionalProperties and written back in JSON output and in toString, but not in CBOR output.
 * equals and hashCode cover the same eight fields.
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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.Ips;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Push Notification payload to be sent to app
 */
public
class AuthenticationNotification
  implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    /** Authentication session id */
    private byte[] sid;

    /** Authentication session created, UTC seconds since epoch */
    private Long created;

    /** Time period in seconds for approval (0 - no limit / defined by app) */
    private Integer timeout;

    /** CAMs list in order of preference */
    private List<ClientAuthenticationMethod> methods = new ArrayList<ClientAuthenticationMethod>();

    /** Transaction data for authentication */
    private TransactionAuthData transactionAuth;

    /** Transaction brand */
    private Ips brand;

    /** URL to switch back to requestor app after authentication is finished */
    private String requestorAppUrl;

    /** All undeclared fields */
    private Map<String,JsonAny> additionalProperties =
      new LinkedHashMap<String,JsonAny>();

    /** No args constructor */
    public AuthenticationNotification () {}

    /** Constructor from cbor data */
    public AuthenticationNotification (CborObject source) {
        // The fields start at their initializers, so methods is an empty list that the reader
        // appends to.
        fromCborObject (source);
    }

    /** Constructor from json data */
    public AuthenticationNotification (JsonAny source) {
        fromJsonInput (source);
    }

    /** All args constructor */
    public AuthenticationNotification (
      byte[] sid
      ,
      Long created
      ,
      Integer timeout
      ,
      List<ClientAuthenticationMethod> methods
      ,
      TransactionAuthData transactionAuth
      ,
      Ips brand
      ,
      String requestorAppUrl
    ) {

        this.sid = sid;

        this.created = created;

        this.timeout = timeout;

        // The caller's list is stored as given, so later changes to it show up here;
        // additionalProperties stays empty.
        this.methods = methods;

        this.transactionAuth = transactionAuth;

        this.brand = brand;

        this.requestorAppUrl = requestorAppUrl;

    }

    /** Create object from cbor value */
    public static AuthenticationNotification from (CborValue source) {
        // Unlike the JSON factory below, this one does not turn a null value into a null result;
        // the value is read as an object directly.
        return new AuthenticationNotification(source.asObject());
    }

    /** Create object from json value */
    public static AuthenticationNotification from (JsonAny source) {
        // A JSON null gives a null reference rather than an empty notification, so callers must
        // check the result.
        if (source.isNull()) {
            return null;
        }
        return new AuthenticationNotification(source);
    }


    /**
     * Reads each key/value pair, where the keys are the integer indexes that also appear as index
     * in the schema string, so key 4 means methods. Pairs are applied in arrival order, so a
     * repeated key keeps the last value, except methods, which grows with each occurrence.
     */
    private void fromCborObject (CborObject source) {
        Iterator<CborPair> pi = source.iterator();
        while (pi.hasNext()) {
            CborPair item = pi.next();
            int index = (int) item.getKey().asInt();
            CborValue data = item.getValue();
            switch (index) {
                case 1:
                    sid = data.asBytes();
                    break;
                case 2:
                    created = data.asLong();
                    break;
                case 3:
                    timeout = data.asInt();
                    break;
                case 4:
                    // Entries are appended, not replaced, so merging two payloads that each carry
                    // one method leaves a list of two.
                    Iterator<CborValue> mi = data.asArray();
                    while (mi.hasNext()) {
                        methods.add(ClientAuthenticationMethod.from(mi.next()));
                    }
                    break;
                case 5:
                    transactionAuth = TransactionAuthData.from(data);
                    break;
                case 6:
                    brand = Ips.from(data);
                    break;
                case 7:
                    requestorAppUrl = data.asString();
                    break;
                default:
                    // An unknown index stops decoding with CborException, whereas JSON keeps
                    // unknown names. Fields read before that point stay set on this object.
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Works like fromCborObject but dispatches on field names. sid arrives as base64 text and is
     * decoded to bytes.
     */
    private void fromJsonInput (JsonAny source) {
        Iterator<JsonEntry> fi = source.readObject();
        while (fi.hasNext()) {
            JsonEntry je = fi.next();
            String fieldName = je.getKey();
            JsonAny item = je.getValue();
            switch (fieldName) {
                case "sid":
                    sid = JsonSource.decode64(item.readString());
                    break;
                case "created":
                    created = item.readLong();
                    break;
                case "timeout":
                    timeout = item.readInt();
                    break;
                case "methods":
                    Iterator<JsonAny> mi = item.readArray();
                    while (mi.hasNext()) {
                        methods.add(ClientAuthenticationMethod.from(mi.next()));
                    }
                    break;
                case "transactionAuth":
                    transactionAuth = TransactionAuthData.from(item);
                    break;
                case "brand":
                    brand = Ips.from(item);
                    break;
                case "requestorAppUrl":
                    requestorAppUrl = item.readString();
                    break;
                default:
                    // An unrecognised name is stored rather than rejected, so a JSON round trip
                    // keeps fields this class does not declare. A repeated name overwrites the
                    // earlier map entry.
                    setAdditionalProperty(fieldName, item.readAny());
                    break;
            }
        }
    }

    public static String getJsonSchema() {
        // Schema text for the JSON form. Each property's index matches the CBOR key used by
        // fromCborObject and appendTo(CborOutput), and the schema marks brand as deprecated in
        // favour of the brand field inside transactionAuth.
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/authenticate/AuthenticationNotification.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AuthenticationNotification\",\"description\":\"Push Notification payload to be sent to app\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"sid\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Authentication session id\",\"index\":1,\"_javaField_\":\"sid\"},\"created\":{\"type\":\"integer\",\"format\":\"int64\",\"description\":\"Authentication session created, UTC seconds since epoch\",\"index\":2,\"_javaField_\":\"created\"},\"timeout\":{\"type\":\"integer\",\"description\":\"Time period in seconds for approval (0 - no limit / defined by app)\",\"index\":3,\"_javaField_\":\"timeout\"},\"methods\":{\"type\":\"array\",\"description\":\"CAMs list in order of preference\",\"items\":{\"$ref\":\"./ClientAuthenticationMethod.json\"},\"index\":4,\"_javaField_\":\"methods\"},\"transactionAuth\":{\"$ref\":\"./TransactionAuthData.json\",\"description\":\"Transaction data for authentication\",\"index\":5,\"_javaField_\":\"transactionAuth\"},\"brand\":{\"$ref\":\"../../basic/IPS.json\",\"description\":\"Transaction brand (obsolete)\",\"index\":6,\"deprecated\":{\"description\":\"Use brand field in transactionAuth\"},\"_javaField_\":\"brand\"},\"requestorAppUrl\":{\"type\":\"string\",\"description\":\"URL to switch back to requestor app after authentication is finished\",\"index\":7,\"_javaField_\":\"requestorAppUrl\"}}}";
    }


    /** Write to cbor object */
    public CborOutput appendTo (CborOutput cb) {
        // The map opened here is closed by the addBreak at the end. Each present member is written
        // as its integer key followed by its value, and null members are left out entirely.
        cb.addMap();
        if (sid != null)
             cb.add(1L).add(sid);
        if (created != null)
             cb.add(2L).add(created.longValue());
        if (timeout != null)
             cb.add(3L).add(timeout.intValue());
        if (methods != null && !methods.isEmpty()) {
            // An empty list is left out just like a null one, so after a round trip both read back
            // as an empty list.
            cb.add(4L).addArray();
            for (ClientAuthenticationMethod item : methods) {
                // Null entries are skipped and each method is written as its ordinal, so the
                // declaration order of ClientAuthenticationMethod fixes the CBOR encoding.
                if (item != null)
                    cb.add(item.ordinal());
            }
            cb.addBreak();
        }
        if (transactionAuth != null)
             cb.add(5L).add(transactionAuth);
        // brand is also written as an ordinal, whereas the JSON writer below passes the enum
        // itself to the output.
        if (brand != null)
             cb.add(6L).add(brand.ordinal());
        if (requestorAppUrl != null)
             cb.add(7L).add(requestorAppUrl);
        // additionalProperties are not written to CBOR, so extra fields that arrived as JSON are
        // dropped when a message goes through this encoding.
        cb.addBreak();
        return cb;
    }

    /** Write to json out */
    public JsonOutput appendTo (JsonOutput output) {
        // Writes the same members as the CBOR writer, in the same order but keyed by name, and
        // hands enums and nested objects to JsonOutput whole.
        output.addObjectOpen();  // --- Main object

    // Property 'sid':
    if (sid != null) {
        // The bytes go out as base64 text, the form that fromJsonInput decodes back.
        output.addBase64("sid",sid,true);
    }

    // Property 'created':
    if (created != null) {
        output.add("created",created.longValue());
    }

    // Property 'timeout':
    if (timeout != null) {
        output.add("timeout",timeout.intValue());
    }

    // Property 'methods':
    if (methods != null && !methods.isEmpty()) {
        output.addArrayOpen("methods");
        for (ClientAuthenticationMethod item : methods) {
            if (item != null)
                output.add(item);
        }
        output.addArrayClose();
    }

    // Property 'transactionAuth':
    if (transactionAuth != null) {
        output.add("transactionAuth",transactionAuth);
    }

    // Property 'brand':
    if (brand != null) {
        output.add("brand",brand);
    }

    // Property 'requestorAppUrl':
    if (requestorAppUrl != null) {
        output.add("requestorAppUrl",requestorAppUrl);
    }

    // More properties:
    if (!additionalProperties.isEmpty()) {
    Set<String> propertyNames = additionalProperties.keySet();
    for (String property : propertyNames) {
        // Extra fields follow the declared ones in insertion order, since the map is a
        // LinkedHashMap.
        output.add(property,additionalProperties.get(property));
        }
    }

        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof AuthenticationNotification) == false) {
            return false;
        }
        AuthenticationNotification rhs = ((AuthenticationNotification) other);
        // sid is compared by content with Arrays.equals, because arrays use identity in equals.
        // The other fields use null-safe equals, and the list comparison depends on order.
        return ((created == rhs.created)||((created!= null)&&created.equals(rhs.created)))
            &&((methods == rhs.methods)||((methods!= null)&&methods.equals(rhs.methods)))
            &&((transactionAuth == rhs.transactionAuth)||((transactionAuth!= null)&&transactionAuth.equals(rhs.transactionAuth)))
            &&((requestorAppUrl == rhs.requestorAppUrl)||((requestorAppUrl!= null)&&requestorAppUrl.equals(rhs.requestorAppUrl)))
            &&((additionalProperties == rhs.additionalProperties)||((additionalProperties!= null)&&additionalProperties.equals(rhs.additionalProperties)))
            &&((brand == rhs.brand)||((brand!= null)&&brand.equals(rhs.brand)))
            &&((timeout == rhs.timeout)||((timeout!= null)&&timeout.equals(rhs.timeout)))
            && java.util.Arrays.equals(sid, rhs.sid);
    }

    public Map<String,JsonAny> getAdditionalProperties() {
        // Returns the map itself, so edits made by the caller change this object and its JSON
        // output.
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    public Ips getBrand() {
        return brand;
    }

    public Long getCreated() {
        return created;
    }

    public List<ClientAuthenticationMethod> getMethods() {
        // Returns the list itself, so adding to it changes what appendTo writes.
        return methods;
    }

    public String getRequestorAppUrl() {
        return requestorAppUrl;
    }

    public byte[] getSid() {
        return sid;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public TransactionAuthData getTransactionAuth() {
        return transactionAuth;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((created == null)? 0 :created.hashCode()));
        result = ((result* 31)+((methods == null)? 0 :methods.hashCode()));
        result = ((result* 31)+((transactionAuth == null)? 0 :transactionAuth.hashCode()));
        result = ((result* 31)+((requestorAppUrl == null)? 0 :requestorAppUrl.hashCode()));
        result = ((result* 31)+((additionalProperties == null)? 0 :additionalProperties.hashCode()));
        result = ((result* 31)+((brand == null)? 0 :brand.hashCode()));
        result = ((result* 31)+((timeout == null)? 0 :timeout.hashCode()));
        // Arrays.hashCode hashes sid by content, matching Arrays.equals in equals, so equal
        // objects get equal hash codes.
        result = ((result* 31)+ java.util.Arrays.hashCode(sid));
        return result;
    }

    public void mergeFrom (CborObject source) {
        // Overlays the source onto this object: present members overwrite current values, absent
        // ones keep theirs, and methods are appended.
        fromCborObject (source);
    }

    public void mergeFrom (JsonAny source) {
        fromJsonInput (source);
    }

    public AuthenticationNotification setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }

    public AuthenticationNotification setBrand(Ips brand) {
        this.brand = brand;
        return this;
    }

    public AuthenticationNotification setCreated(Long created) {
        this.created = created;
        return this;
    }

    public AuthenticationNotification setMethods(List<ClientAuthenticationMethod> methods) {
        this.methods = methods;
        return this;
    }

    public AuthenticationNotification setRequestorAppUrl(String requestorAppUrl) {
        this.requestorAppUrl = requestorAppUrl;
        return this;
    }

    public AuthenticationNotification setSid(byte[] sid) {
        this.sid = sid;
        return this;
    }

    public AuthenticationNotification setTimeout(Integer timeout) {
        this.timeout = timeout;
        return this;
    }

    public AuthenticationNotification setTransactionAuth(TransactionAuthData transactionAuth) {
        this.transactionAuth = transactionAuth;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    public StringBuilder toString(StringBuilder sb) {
        // Builds JSON-like text in which every member is followed by a comma; the last character
        // is patched at the end.
        sb.append("{ ");
        // Property 'sid':
        if (sid != null) {
            sb.append("\"sid\": \"");
            JsonOutput.base64url(sb, sid);
            sb.append("\",");
        }

        // Property 'created':
        if (created != null) {
            sb.append("\"created\": ");
            sb.append(created.toString());
            sb.append(',');
        }

        // Property 'timeout':
        if (timeout != null) {
            sb.append("\"timeout\": ");
            sb.append(timeout.toString());
            sb.append(',');
        }

        // Property 'methods':
        if (methods != null && !methods.isEmpty()) {
            sb.append("\"methods\": [");
            Iterator<ClientAuthenticationMethod> i1 = methods.iterator();
            while (i1.hasNext()) {
                ClientAuthenticationMethod item = i1.next();
                if (item != null) {
                    item.toString(sb);
                } else {
                    // Unlike the two writers, this text shows a null list entry as null instead of
                    // skipping it.
                    sb.append("null");
                }
                // Stops before the separator after the last entry, so the brackets hold a, b with
                // no trailing comma.
                if (!i1.hasNext()) {
                    break;
                }
                sb.append(", ");
            }
            sb.append("],");
        }

        // Property 'transactionAuth':
        if (transactionAuth != null) {
            sb.append("\"transactionAuth\": ");
            transactionAuth.toString(sb);
            sb.append(',');
        }

        // Property 'brand':
        if (brand != null) {
            sb.append("\"brand\": ");
            brand.toString(sb);
            sb.append(',');
        }

        // Property 'requestorAppUrl':
        if (requestorAppUrl != null) {
            sb.append("\"requestorAppUrl\": ");
            JsonOutput.addJsonString(sb, requestorAppUrl);
            sb.append(',');
        }

        // More properties:
        if (!additionalProperties.isEmpty()) {
            // Extra fields are grouped under a _More key so they stay apart from the declared
            // members in this text.
            JsonOutput output = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            Set<String> propertyNames = additionalProperties.keySet();
            for (String property : propertyNames) {
                output.add(property, additionalProperties.get(property));
            }
            sb.append(" },");
        }
        // Turns the trailing comma into a space, so { "timeout": 30, becomes { "timeout": 30 }
        // once the brace is added. With no members, the last character is the space of "{ ", and
        // the result is "{ }".
        sb.setCharAt((sb.length()-1), ' ');
        sb.append('}');
        return sb;
    }

    // No bean-validation attributes
    public void validate()
        throws ValidationException
    {}

} // class AuthenticationNotification
