/*
 * Holds the settings of one TLS network connection and converts them to and from two wire forms:
 * CBOR maps keyed by small integers and JSON objects keyed by field names. The constructors set
 * every collection to an empty container, then hand a CBOR object or a JSON value to the matching
 * fromCborObject or fromJsonInput reader, which fills the fields one entry at a time. The two
 * appendTo methods write the fields back out, and toString builds a readable JSON-like text. The
 * readers and writers must agree on the integer keys 1 to 11, the JSON names and the order of the
 * VerifyHost constants. Unknown JSON names are kept as additional properties, but an unknown CBOR
 * key stops decoding.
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
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every field can be null, and null means "absent": each writer skips a null field rather than
 * writing a null value. additionalProperties is the exception, because it is set to an empty map
 * in every constructor and no setter replaces it, so the writers call isEmpty on it without a null
 * check.
 */
public class TlsNetOptions implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    /**
     * Hostname check mode. In JSON it is written by name, but CBOR carries only its position in
     * values(). Because of that, reordering or inserting constants changes how data already
     * encoded as CBOR is read back.
     */
    public enum VerifyHost implements JsonIoValue {
        NONE("NONE"),
        HTTPS("HTTPS"),
        LDAPS("LDAPS");
        /**
         * Lookup from the JSON string to its constant, filled once by the static block below. Keys
         * are exact and case-sensitive, so "https" finds nothing and fromValue rejects it.
         */
        private static final Map<String, VerifyHost> CONSTANTS = new HashMap<String, VerifyHost>();
        static {
            for (VerifyHost c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }
        private final String value;

        private VerifyHost(String value) {
            this.value = value;
        }

        /**
         * Decodes the ordinal written by the CBOR appendTo, for example 2 to LDAPS. A number
         * outside 0 to 2 makes the array index throw ArrayIndexOutOfBoundsException rather than a
         * CborException.
         */
        public static VerifyHost from(CborValue value) {
            return values()[value.asInt()];
        }

        public static VerifyHost from(JsonAny any) {
            return fromValue(any.readString());
        }

        /**
         * Throws IllegalArgumentException carrying the rejected text when the name is not one of
         * the three constants. A null argument finds no entry in the HashMap, so it is rejected
         * the same way.
         */
        public static VerifyHost fromValue(String value) {
            VerifyHost constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

        @Override
        public JsonOutput appendTo(JsonOutput out) {
            return out.add(value);
        }

        @Override
        public String toString() {
            return this.value;
        }

        /**
         * Writes the name inside double quotes with no escaping, which works because all three
         * names are plain letters.
         */
        @Override
        public StringBuilder toString(StringBuilder out) {
            out.append('\"');
            out.append(toString());
            out.append('\"');
            return out;
        }

        public String value() {
            return this.value;
        }

    }

    /**
     * Fields map one to one onto CBOR keys 1 to 11, in declaration order, and onto the JSON
     * property of the same name.
     */
    private Boolean trustAll;
    private List<byte[]> trustCerts;
    private Set<String> protocols;
    private List<byte[]> certificates;
    private byte[] key;
    private Boolean logActivity;
    private VerifyHost verifyHost;
    private SecretEncoding keyEnc;
    private String label;
    private Set<String> cipherSuits;
    private String keyPassword;
    /**
     * Holds the JSON members that have no field of their own, in arrival order. Only the JSON
     * writer and toString output them; the CBOR writer does not.
     */
    private Map<String, JsonAny> additionalProperties;

    /** No-args constructor */
    public TlsNetOptions() {
        // Booleans start as FALSE and collections start empty, so a decoded message that leaves a
        // member out still yields usable defaults, and the readers can add items straight into the
        // collections.
        trustAll = Boolean.FALSE;
        trustCerts = new ArrayList<byte[]>();
        protocols = new LinkedHashSet<>();
        certificates = new ArrayList<byte[]>();
        logActivity = Boolean.FALSE;
        cipherSuits = new LinkedHashSet<>();
        additionalProperties = new LinkedHashMap<>();
    }

    /**
     * Stores the given references directly without copying them, so later changes the caller makes
     * to the passed lists or sets show up in this object. A null collection argument is allowed
     * for writing, but a later mergeFrom that carries that member needs a non-null container to
     * add into.
     */
    public TlsNetOptions(Boolean trustAll, List<byte[]> trustCerts, Set<String> protocols, List<byte[]> certificates, byte[] key, Boolean logActivity, VerifyHost verifyHost, SecretEncoding keyEnc, String label, Set<String> cipherSuits, String keyPassword) {
        this.trustAll = Boolean.FALSE;
        this.trustCerts = new ArrayList<byte[]>();
        this.protocols = new LinkedHashSet<>();
        this.certificates = new ArrayList<byte[]>();
        this.logActivity = Boolean.FALSE;
        this.cipherSuits = new LinkedHashSet<>();
        this.additionalProperties = new LinkedHashMap<>();
        // These assignments replace the defaults set just above. The defaults matter only for
        // additionalProperties, which has no parameter and so stays an empty map.
        this.trustAll = trustAll;
        this.trustCerts = trustCerts;
        this.protocols = protocols;
        this.certificates = certificates;
        this.key = key;
        this.logActivity = logActivity;
        this.verifyHost = verifyHost;
        this.keyEnc = keyEnc;
        this.label = label;
        this.cipherSuits = cipherSuits;
        this.keyPassword = keyPassword;
    }

    public TlsNetOptions(CborObject object) {
        trustAll = Boolean.FALSE;
        trustCerts = new ArrayList<byte[]>();
        protocols = new LinkedHashSet<>();
        certificates = new ArrayList<byte[]>();
        logActivity = Boolean.FALSE;
        cipherSuits = new LinkedHashSet<>();
        additionalProperties = new LinkedHashMap<>();
        // Decoding happens after the defaults are set, because the list and set cases add to the
        // existing containers rather than assigning new ones.
        fromCborObject(object);
    }

    public TlsNetOptions(JsonAny object) {
        trustAll = Boolean.FALSE;
        trustCerts = new ArrayList<byte[]>();
        protocols = new LinkedHashSet<>();
        certificates = new ArrayList<byte[]>();
        logActivity = Boolean.FALSE;
        cipherSuits = new LinkedHashSet<>();
        additionalProperties = new LinkedHashMap<>();
        fromJsonInput(object);
    }

    /**
     * Assumes the value is a CBOR map; unlike the JSON overload, there is no null check here.
     */
    public static TlsNetOptions from(CborValue value) {
        return new TlsNetOptions(value.asObject());
    }

    /**
     * A JSON null yields a null reference instead of an object with default values, so callers
     * must handle a null result.
     */
    public static TlsNetOptions from(JsonAny any) {
        if (any.isNull()) {
            return null;
        } else {
            return new TlsNetOptions(any);
        }
    }

    /**
     * Merges entries into the current state instead of resetting it. Scalar keys overwrite the
     * current value, while array keys append. For example, merging trustCerts [A] into an object
     * that already holds [B] gives [B, A]. In the two sets, a repeated string is stored once.
     */
    private void fromCborObject(CborObject object) {
        Iterator<CborPair> items = object.iterator();
        while (items.hasNext()) {
            CborPair pair = items.next();
            // The key numbers here must match the ones written by appendTo(CborOutput) and the
            // "index" values in getJsonSchema.
            switch (pair.getKey().asInt()) {
                case  1 : {
                    trustAll = pair.getValue().asBoolean();
                    break;
                }
                // Each array element must be a byte string. A mismatched element fails inside
                // asBytes, and the entries before it have already been applied.
                case  2 : {
                    Iterator<CborValue> arrayItems = pair.getValue().asArray();
                    while (arrayItems.hasNext()) {
                        trustCerts.add(arrayItems.next().asBytes());
                    }
                    break;
                }
                case  3 : {
                    Iterator<CborValue> arrayItems = pair.getValue().asArray();
                    while (arrayItems.hasNext()) {
                        protocols.add(arrayItems.next().asString());
                    }
                    break;
                }
                case  4 : {
                    Iterator<CborValue> arrayItems = pair.getValue().asArray();
                    while (arrayItems.hasNext()) {
                        certificates.add(arrayItems.next().asBytes());
                    }
                    break;
                }
                case  5 : {
                    key = pair.getValue().asBytes();
                    break;
                }
                case  6 : {
                    logActivity = pair.getValue().asBoolean();
                    break;
                }
                case  7 : {
                    // The enum value arrives as an ordinal, read by VerifyHost.from(CborValue);
                    // keyEnc at key 8 is read the same way through SecretEncoding.
                    verifyHost = VerifyHost.from(pair.getValue());
                    break;
                }
                case  8 : {
                    keyEnc = SecretEncoding.from(pair.getValue());
                    break;
                }
                case  9 : {
                    label = pair.getValue().asString();
                    break;
                }
                case  10 : {
                    Iterator<CborValue> arrayItems = pair.getValue().asArray();
                    while (arrayItems.hasNext()) {
                        cipherSuits.add(arrayItems.next().asString());
                    }
                    break;
                }
                case  11 : {
                    keyPassword = pair.getValue().asString();
                    break;
                }
                // A key outside 1 to 11 stops decoding with a CborException. Members read before
                // it stay set, so a failed mergeFrom can leave the object partly updated.
                default: {
                    throw new CborException("Unexpected member index: "+pair.getKey().asInt());
                }
            }
        }
    }

    /**
     * Like the CBOR reader, this merges: scalars are overwritten and collections grow. The
     * difference is the default case, which keeps unknown names instead of failing. The case order
     * does not matter, because the switch matches by name.
     */
    private void fromJsonInput(JsonAny object) {
        Iterator<JsonEntry> items = object.readObject();
        while (items.hasNext()) {
            JsonEntry entry = items.next();
            String name = entry.getKey();
            JsonAny value = entry.getValue();
            switch (name) {
                case "keyEnc": {
                    keyEnc = SecretEncoding.from(value);
                    break;
                }
                case "trustCerts": {
                    Iterator<JsonAny> arrayItems = value.readArray();
                    while (arrayItems.hasNext()) {
                        // Byte fields travel in JSON as base64 text and are decoded to raw bytes
                        // here for each element.
                        trustCerts.add(JsonSource.decode64(arrayItems.next().readString()));
                    }
                    break;
                }
                case "verifyHost": {
                    verifyHost = VerifyHost.from(value);
                    break;
                }
                case "protocols": {
                    Iterator<JsonAny> arrayItems = value.readArray();
                    while (arrayItems.hasNext()) {
                        protocols.add(arrayItems.next().readString());
                    }
                    break;
                }
                case "keyPassword": {
                    keyPassword = value.readString();
                    break;
                }
                case "key": {
                    key = JsonSource.decode64(value.readString());
                    break;
                }
                case "logActivity": {
                    logActivity = value.readBoolean();
                    break;
                }
                case "label": {
                    label = value.readString();
                    break;
                }
                case "certificates": {
                    Iterator<JsonAny> arrayItems = value.readArray();
                    while (arrayItems.hasNext()) {
                        certificates.add(JsonSource.decode64(arrayItems.next().readString()));
                    }
                    break;
                }
                case "trustAll": {
                    trustAll = value.readBoolean();
                    break;
                }
                case "cipherSuits": {
                    Iterator<JsonAny> arrayItems = value.readArray();
                    while (arrayItems.hasNext()) {
                        cipherSuits.add(arrayItems.next().readString());
                    }
                    break;
                }
                // Any name not listed above, including a misspelled field name, is stored in
                // additionalProperties. A repeated unknown name replaces the earlier value and
                // keeps the earlier position in the map.
                default: {
                    setAdditionalProperty(name, value.readAny());
                    break;
                }
            }
        }
    }

    /**
     * Returns the draft-07 JSON Schema as one fixed string. Each property's "index" equals its
     * CBOR key, and "_javaField_" names the field it fills. Byte fields are declared as strings of
     * format "byte", protocols and cipherSuits require unique items, and verifyHost is limited to
     * the three enum names.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/basic/TlsNetOptions.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"TlsNetOptions\",\"description\":\"Configuration parameters for web url (http/https) connection\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"trustAll\":{\"type\":\"boolean\",\"description\":\"Option for TLS unauthenticated connection, works with TEST cluster only\",\"index\":1,\"default\":false,\"_javaField_\":\"trustAll\"},\"trustCerts\":{\"type\":\"array\",\"description\":\"Array of X.509 base64 encoded trusted certificates for peer verification\",\"items\":{\"type\":\"string\",\"format\":\"byte\"},\"index\":2,\"_javaField_\":\"trustCerts\"},\"protocols\":{\"type\":\"array\",\"description\":\"TLS protocols allowed\",\"uniqueItems\":true,\"items\":{\"type\":\"string\"},\"index\":3,\"_javaField_\":\"protocols\"},\"certificates\":{\"type\":\"array\",\"description\":\"Array of X.509 base64 encoded client chain certificates\",\"items\":{\"type\":\"string\",\"format\":\"byte\"},\"index\":4,\"_javaField_\":\"certificates\"},\"key\":{\"type\":\"string\",\"format\":\"byte\",\"description\":\"TLS Client key\",\"index\":5,\"_javaField_\":\"key\"},\"logActivity\":{\"type\":\"boolean\",\"description\":\"Set to true to enable network activity logging\",\"default\":false,\"index\":6,\"_javaField_\":\"logActivity\"},\"verifyHost\":{\"type\":\"string\",\"enum\":[\"NONE\",\"HTTPS\",\"LDAPS\"],\"description\":\"Set hostname verification algorithm\",\"index\":7,\"_javaField_\":\"verifyHost\"},\"keyEnc\":{\"$ref\":\"./SecretEncoding.json\",\"description\":\"TLS Client key protection encoding type\",\"index\":8,\"_javaField_\":\"keyEnc\"},\"label\":{\"type\":\"string\",\"description\":\"Connection label, can be used for reference\",\"index\":9,\"_javaField_\":\"label\"},\"cipherSuits\":{\"type\":\"array\",\"description\":\"Enabled TLS cipher suits\",\"uniqueItems\":true,\"items\":{\"type\":\"string\"},\"index\":10,\"_javaField_\":\"cipherSuits\"},\"keyPassword\":{\"type\":\"string\",\"description\":\"TLS key password (could be encrypted)\",\"index\":11,\"_javaField_\":\"keyPassword\"}}}";
    }

    /**
     * Writes a map whose keys are the integers 1 to 11 and which is closed by addBreak. Scalars
     * are written whenever they are non-null, so a FALSE trustAll is still sent. Empty or null
     * collections are left out entirely, and a reader then keeps its empty default.
     */
    @Override    public CborOutput appendTo(CborOutput out) {
        out.addMap();
        if(trustAll != null) {
            out.add(1).add(trustAll);
        }
        // Each array is opened after its key, filled with the non-null items only, and closed by
        // its own addBreak before the next key is written.
        if((trustCerts != null)&&(!trustCerts.isEmpty())) {
            out.add(2).addArray();
        	for (byte[] item : trustCerts) {
        	    if (item!=null) {
        	        out.add(item);
        	    }
        	}
        	
        	out.addBreak();
        }
        if((protocols != null)&&(!protocols.isEmpty())) {
            out.add(3).addArray();
        	for (String item : protocols) {
        	    if (item!=null) {
        	      out.add(item);
        	    }
        	}
        	
        	out.addBreak();
        }
        if((certificates != null)&&(!certificates.isEmpty())) {
            out.add(4).addArray();
        	for (byte[] item : certificates) {
        	    if (item!=null) {
        	        out.add(item);
        	    }
        	}
        	
        	out.addBreak();
        }
        if(key != null) {
            out.add(5).add(key);
        }
        if(logActivity != null) {
            out.add(6).add(logActivity);
        }
        if(verifyHost != null) {
            // Writes the enum position, for example HTTPS as 1, which VerifyHost.from(CborValue)
            // turns back into the constant.
            out.add(7).add(verifyHost.ordinal());
        }
        if(keyEnc != null) {
            out.add(8).add(keyEnc.ordinal());
        }
        if(label != null) {
            out.add(9).add(label);
        }
        if((cipherSuits != null)&&(!cipherSuits.isEmpty())) {
            out.add(10).addArray();
        	for (String item : cipherSuits) {
        	    if (item!=null) {
        	        out.add(item);
        	    }
        	}
        	
        	out.addBreak();
        }
        if(keyPassword != null) {
            out.add(11).add(keyPassword);
        }
        // This break closes the map opened by addMap. additionalProperties are never written here,
        // so JSON-only members are lost when the object is sent as CBOR.
        out.addBreak();
        return out;
    }

    /**
     * Uses the same skip rules as the CBOR writer, with field names as keys. Byte arrays are
     * written as base64 text, and enums go through their own appendTo, so they come out as
     * strings.
     */
    @Override    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        if(trustAll != null) {
            out.add("trustAll", trustAll);
        }
        if((trustCerts != null)&&(!trustCerts.isEmpty())) {
            out.addArrayOpen("trustCerts");
        	for (byte[] item : trustCerts) {
        	    if (item!=null) {
        	      out.addBase64(item, false);
        	    }
        	}
        	
        	out.addArrayClose();
        }
        if((protocols != null)&&(!protocols.isEmpty())) {
            out.addArrayOpen("protocols");
        	for (String item : protocols) {
        	    if (item!=null) {
        	      out.add(item);
        	    }
        	}
        	
        	out.addArrayClose();
        }
        if((certificates != null)&&(!certificates.isEmpty())) {
            out.addArrayOpen("certificates");
        	for (byte[] item : certificates) {
        	    if (item!=null) {
        	      out.addBase64(item, false);
        	    }
        	}
        	
        	out.addArrayClose();
        }
        if(key != null) {
            out.addBase64("key", key, false);
        }
        if(logActivity != null) {
            out.add("logActivity", logActivity);
        }
        if(verifyHost != null) {
            out.add("verifyHost", verifyHost);
        }
        if(keyEnc != null) {
            out.add("keyEnc", keyEnc);
        }
        if(label != null) {
            out.add("label", label);
        }
        if((cipherSuits != null)&&(!cipherSuits.isEmpty())) {
            out.addArrayOpen("cipherSuits");
        	for (String item : cipherSuits) {
        	    if (item!=null) {
        	      out.add(item);
        	    }
        	}
        	
        	out.addArrayClose();
        }
        if(keyPassword != null) {
            out.add("keyPassword", keyPassword);
        }
        // Unknown members captured by fromJsonInput are written after the known fields, in their
        // stored order, so reading JSON and writing it again keeps them.
        if (!additionalProperties.isEmpty()) {
            Set<String> keys = additionalProperties.keySet();
            for (String item : keys) {
                out.add(item, additionalProperties.get(item));
            }
        }
        out.addObjectClose();
        return out;
    }

    /**
     * Compares every field, including additionalProperties. The key field is compared by byte
     * content through Arrays.equals, and the byte lists through JsonSource.equals, not by
     * reference.
     */
    @Override    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof TlsNetOptions) == false) {
            return false;
        }
        TlsNetOptions rhs = ((TlsNetOptions) other);
        // Each scalar clause is true when both sides are the same reference, including both null,
        // or when equals matches. So a null field equals only a null field, and null is not the
        // same as an empty collection.
        return (((((((((((((this.keyEnc == rhs.keyEnc)||((this.keyEnc!= null)&&this.keyEnc.equals(rhs.keyEnc)))&&((this.trustAll == rhs.trustAll)||((this.trustAll!= null)&&this.trustAll.equals(rhs.trustAll))))&&((this.verifyHost == rhs.verifyHost)||((this.verifyHost!= null)&&this.verifyHost.equals(rhs.verifyHost))))&&((this.label == rhs.label)||((this.label!= null)&&this.label.equals(rhs.label))))&&((this.logActivity == rhs.logActivity)||((this.logActivity!= null)&&this.logActivity.equals(rhs.logActivity))))&&JsonSource.equals(this.certificates, rhs.certificates))&&((this.keyPassword == rhs.keyPassword)||((this.keyPassword!= null)&&this.keyPassword.equals(rhs.keyPassword))))&&((this.cipherSuits == rhs.cipherSuits)||((this.cipherSuits!= null)&&this.cipherSuits.equals(rhs.cipherSuits))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.protocols == rhs.protocols)||((this.protocols!= null)&&this.protocols.equals(rhs.protocols))))&&Arrays.equals(this.key, rhs.key))&&JsonSource.equals(this.trustCerts, rhs.trustCerts));
    }

    /**
     * Returns the live map, so callers can add or remove unknown members directly.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * Array of X.509 base64 encoded client chain certificates
     * <p>
     */
    public List<byte[]> getCertificates() {
        return certificates;
    }

    /**
     * Enabled TLS cipher suits
     * <p>
     */
    public Set<String> getCipherSuits() {
        return cipherSuits;
    }

    /**
     * TLS Client key
     * <p>
     */
    public byte[] getKey() {
        return key;
    }

    /**
     * TLS Client key protection encoding type
     * <p>
     */
    public SecretEncoding getKeyEnc() {
        return keyEnc;
    }

    /**
     * TLS key password (could be encrypted)
     * <p>
     */
    public String getKeyPassword() {
        return keyPassword;
    }

    /**
     * Connection label, can be used for reference
     * <p>
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set to true to enable network activity logging
     * <p>
     */
    public Boolean getLogActivity() {
        return logActivity;
    }

    /**
     * TLS protocols allowed
     * <p>
     */
    public Set<String> getProtocols() {
        return protocols;
    }

    /**
     * Option for TLS unauthenticated connection, works with TEST cluster only
     * <p>
     */
    public Boolean getTrustAll() {
        return trustAll;
    }

    /**
     * Array of X.509 base64 encoded trusted certificates for peer verification
     * <p>
     */
    public List<byte[]> getTrustCerts() {
        return trustCerts;
    }

    /**
     * Set hostname verification algorithm
     * <p>
     */
    public VerifyHost getVerifyHost() {
        return verifyHost;
    }

    /**
     * Uses the standard multiply-by-31 sum over the same fields that equals compares, with 0
     * standing in for each null, so equal objects get equal hashes. The fields are mutable, so
     * changing an object after putting it in a hash-based collection changes its hash.
     */
    @Override    public int hashCode() {
        return ((((((((((((((((((((((((1* 31)+((keyEnc == null)? 0 :this.keyEnc.hashCode()))* 31)+((trustAll == null)? 0 :this.trustAll.hashCode()))* 31)+((verifyHost == null)? 0 :this.verifyHost.hashCode()))* 31)+((label == null)? 0 :this.label.hashCode()))* 31)+((logActivity == null)? 0 :this.logActivity.hashCode()))* 31)+((certificates == null)? 0 :JsonSource.hashCode(certificates)))* 31)+((keyPassword == null)? 0 :this.keyPassword.hashCode()))* 31)+((cipherSuits == null)? 0 :this.cipherSuits.hashCode()))* 31)+((additionalProperties == null)? 0 :this.additionalProperties.hashCode()))* 31)+((protocols == null)? 0 :this.protocols.hashCode()))* 31)+Arrays.hashCode(key))* 31)+((trustCerts == null)? 0 :JsonSource.hashCode(trustCerts)));
    }

    /**
     * Applies a CBOR map on top of the current values, with the append-to-collections behavior of
     * fromCborObject.
     */
    @Override    public void mergeFrom(CborObject source) {
        fromCborObject(source);
    }

    /**
     * Applies JSON on top of the current values. Collections grow, and unknown names add to or
     * replace additional properties.
     */
    @Override    public void mergeFrom(JsonAny source) {
        fromJsonInput(source);
    }

    /**
     * Stores or replaces one unknown member. It is written by the JSON writer and toString, but
     * not by the CBOR writer.
     */
    public TlsNetOptions setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Array of X.509 base64 encoded client chain certificates
     * <p>
     */
    public TlsNetOptions setCertificates(List<byte[]> certificates) {
        // Keeps the caller's list itself rather than a copy. Setting it to null makes every writer
        // skip the member.
        this.certificates = certificates;
        return this;
    }

    /**
     * Enabled TLS cipher suits
     * <p>
     */
    public TlsNetOptions setCipherSuits(Set<String> cipherSuits) {
        this.cipherSuits = cipherSuits;
        return this;
    }

    /**
     * TLS Client key
     * <p>
     */
    public TlsNetOptions setKey(byte[] key) {
        this.key = key;
        return this;
    }

    /**
     * TLS Client key protection encoding type
     * <p>
     */
    public TlsNetOptions setKeyEnc(SecretEncoding keyEnc) {
        this.keyEnc = keyEnc;
        return this;
    }

    /**
     * TLS key password (could be encrypted)
     * <p>
     */
    public TlsNetOptions setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
        return this;
    }

    /**
     * Connection label, can be used for reference
     * <p>
     */
    public TlsNetOptions setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * Set to true to enable network activity logging
     * <p>
     */
    public TlsNetOptions setLogActivity(Boolean logActivity) {
        this.logActivity = logActivity;
        return this;
    }

    /**
     * TLS protocols allowed
     * <p>
     */
    public TlsNetOptions setProtocols(Set<String> protocols) {
        this.protocols = protocols;
        return this;
    }

    /**
     * Option for TLS unauthenticated connection, works with TEST cluster only
     * <p>
     */
    public TlsNetOptions setTrustAll(Boolean trustAll) {
        this.trustAll = trustAll;
        return this;
    }

    /**
     * Array of X.509 base64 encoded trusted certificates for peer verification
     * <p>
     */
    public TlsNetOptions setTrustCerts(List<byte[]> trustCerts) {
        this.trustCerts = trustCerts;
        return this;
    }

    /**
     * Set hostname verification algorithm
     * <p>
     */
    public TlsNetOptions setVerifyHost(VerifyHost verifyHost) {
        this.verifyHost = verifyHost;
        return this;
    }

    /**
     * Builds the readable text through the StringBuilder overload below.
     */
    @Override    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Produces JSON-like text for debugging. Byte lists are written as base64url, key as plain
     * base64, and null collection items as null, although the real writers skip null items.
     * Unknown members are nested under a "_More" object.
     */
    @Override    public StringBuilder toString(StringBuilder out) {
        // One flag is shared by all the lists. It marks that an item has been written, so commas
        // go only between items, and it is reset after each list so the next list starts without a
        // leading comma.
        boolean flag = false;
        out.append("{ ");
        if(trustAll != null) {
            out.append("\"trustAll\": ");
            out.append(trustAll.toString());
            out.append(',');
        }
        if((trustCerts != null)&&(!trustCerts.isEmpty())) {
            out.append("\"trustCerts\": [");
        	for (byte[] item : trustCerts) {
        	    if (flag) {
        	        out.append(',').append(' ');
        	    } else {
        	        flag = true;
        	    }
        	    if (item!=null) {
        	        out.append('\"');
            	    JsonOutput.base64url(out, item);
            	    out.append('\"');
        	    } else {
        	        out.append("null");
        	    }
        	}
        	flag = false;
        	out.append("],");
        }
        if((protocols != null)&&(!protocols.isEmpty())) {
            out.append("\"protocols\": [");
        	for (String item : protocols) {
        	    if (flag) {
        	        out.append(',').append(' ');
        	    } else {
        	        flag = true;
        	    }
        	    if (item!=null) {
        	      JsonOutput.addJsonString(out, item);
        	    } else {
        	      out.append("null");
        	    }
        	}
        	flag = false;
        	out.append("],");
        }
        if((certificates != null)&&(!certificates.isEmpty())) {
            out.append("\"certificates\": [");
        	for (byte[] item : certificates) {
        	    if (flag) {
        	        out.append(',').append(' ');
        	    } else {
        	        flag = true;
        	    }
        	    if (item!=null) {
        	        out.append('\"');
            	    JsonOutput.base64url(out, item);
            	    out.append('\"');
        	    } else {
        	        out.append("null");
        	    }
        	}
        	flag = false;
        	out.append("],");
        }
        // Only the key bytes use plain base64 here; the list elements above use base64url.
        if(key != null) {
            out.append("\"key\": \"");
        	JsonOutput.base64(out, key);
        	out.append("\",");
        }
        if(logActivity != null) {
            out.append("\"logActivity\": ");
            out.append(logActivity.toString());
            out.append(',');
        }
        if(verifyHost != null) {
            out.append("\"verifyHost\": ");
            verifyHost.toString(out);
            out.append(',');
        }
        if(keyEnc != null) {
            out.append("\"keyEnc\": ");
            keyEnc.toString(out);
            out.append(',');
        }
        if(label != null) {
            out.append("\"label\": ");
            JsonOutput.addJsonString(out, label);
            out.append(',');
        }
        if((cipherSuits != null)&&(!cipherSuits.isEmpty())) {
            out.append("\"cipherSuits\": [");
        	for (String item : cipherSuits) {
        	    if (flag) {
        	        out.append(',').append(' ');
        	    } else {
        	        flag = true;
        	    }
        	    if (item!=null) {
        	      JsonOutput.addJsonString(out, item);
        	    } else {
        	      out.append("null");
        	    }
        	}
        	flag = false;
        	out.append("],");
        }
        if(keyPassword != null) {
            out.append("\"keyPassword\": ");
            JsonOutput.addJsonString(out, keyPassword);
            out.append(',');
        }
        // The JsonOutput wraps the same builder, so its writes land inside the "_More" braces in
        // sequence with the appends around it.
        if (!additionalProperties.isEmpty()) {
            JsonOutput addTo = new JsonOutput(out);
            out.append("\"_More\": { ");
            Set<String> keys = additionalProperties.keySet();
            for (String item : keys) {
                addTo.add(item, additionalProperties.get(item));
            }
            out.append(" },");
        }
        // Every member ends with a comma, so the last character is either that comma or the space
        // after the opening brace. Overwriting it with a space before adding the closing brace
        // turns label "a" into { "label": "a" }, and an object with no members into { }.
        out.setCharAt((out.length()- 1), ' ');
        out.append('}');
        return out;
    }

    @Override    public void validate()
        throws ValidationException
    {
    }

}
