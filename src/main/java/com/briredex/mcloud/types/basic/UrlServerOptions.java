/*
 * Holds the settings for an HTTP or HTTPS listener and moves them between Java objects, CBOR and
 * JSON. The settings are port, host, certificates and key, protocol and cipher lists, client
 * verification, logging flag, label, service list and key password. fromCborObject maps integer
 * keys 1 to 13 onto the fields, and fromJsonInput maps member names, keeping unknown members in
 * additionalProperties. The two appendTo methods write the same fields back in the same order,
 * leaving out nulls and empty collections, and toString gives a JSON-like text view. Both parsers
 * add into collections the constructors create first, so mergeFrom reuses them unchanged.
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
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configuration parameters for web url (http/https) server connection.
 *
 * <p>$comment Do not change/remove indexes or fields! Keep backward compatibility! 
 */
public class UrlServerOptions implements CborObjectMessage,JsonClassSchema, JsonIoMessage, HasValidate {

    /** <b>description:</b> Listening port 
      */
    private Integer port;
    /** <b>description:</b> Listening host 
      */
    private String host;
    /** <b>description:</b> Array of X.509 base64 encoded server chain certificates 
      */
    private List<byte[]> serverCerts;
    /** <b>description:</b> TLS Server key 
      */
    private byte[] serverKey;
    /** <b>description:</b> TLS Server key protection encoding type 
      */
    private SecretEncoding serverKeyEnc;
    /** <b>description:</b> Array of X.509 base64 encoded trusted CA certificates 
      */
    private List<byte[]> trustCerts;
    /** <b>description:</b> TLS protocols allowed 
      */
    private Set<String> protocols;
    /** <b>description:</b> Enabled TLS cipher suits 
      */
    private Set<String> cipherSuits;
    /** <b>description:</b> Set to true to enable network activity logging 
      */
    private Boolean logActivity;
    /** <b>description:</b> Set client certificate authentication type, default: NONE 
      */
    private TlsAuthentication verifyClient;
    /** <b>description:</b> Connection label, can be used for reference 
      */
    private String label;
    /** <b>description:</b> white-list of available services 
      */
    private List<String> services;
    /** <b>description:</b> TLS Server key password (encrypted) 
      */
    private String serverKeyPassword;

    /**
     * Create an empty "UrlServerOptions" object.
     */
    public UrlServerOptions() {
        // Collections start empty rather than null because fromCborObject and fromJsonInput,
        // reached here through mergeFrom, call add on them directly; logActivity starts as FALSE,
        // the same default the schema declares.
        serverCerts = new ArrayList<byte[]>();
        trustCerts = new ArrayList<byte[]>();
        protocols = new LinkedHashSet<String>();
        cipherSuits = new LinkedHashSet<String>();
        logActivity = Boolean.FALSE;
        services = new ArrayList<String>();
        additionalProperties = new LinkedHashMap<String, JsonAny>();
    }

    /**
     *  Create "UrlServerOptions" object from CBOR data object.
     * @param data CBOR data object
     */
    public UrlServerOptions(final CborObject data) {
        // The same defaults must be in place before fromCborObject runs, since array members are
        // appended to these collections and a key missing from the data leaves its default, e.g.
        // data without key 9 yields logActivity FALSE.
        serverCerts = new ArrayList<byte[]>();
        trustCerts = new ArrayList<byte[]>();
        protocols = new LinkedHashSet<String>();
        cipherSuits = new LinkedHashSet<String>();
        logActivity = Boolean.FALSE;
        services = new ArrayList<String>();
        additionalProperties = new LinkedHashMap<String, JsonAny>();
        // Throws CborException on the first key outside 1 to 13, so no half-built object leaves
        // this constructor.
        fromCborObject(data);
    }

    /**
     * Create a "UrlServerOptions" object from JSON data.
     * @param data JSON data object
     */
    public UrlServerOptions(final JsonAny data) {
        // As in the CBOR constructor, defaults come first so that fromJsonInput can append array
        // items and absent members keep their defaults.
        serverCerts = new ArrayList<byte[]>();
        trustCerts = new ArrayList<byte[]>();
        protocols = new LinkedHashSet<String>();
        cipherSuits = new LinkedHashSet<String>();
        logActivity = Boolean.FALSE;
        services = new ArrayList<String>();
        additionalProperties = new LinkedHashMap<String, JsonAny>();
        fromJsonInput(data);
    }

    /**
     * Create a "UrlServerOptions" object from all object fields.
     * @param port Listening port 
     * @param host Listening host 
     * @param serverCerts Array of X.509 base64 encoded server chain certificates 
     * @param serverKey TLS Server key 
     * @param serverKeyEnc TLS Server key protection encoding type 
     * @param trustCerts Array of X.509 base64 encoded trusted CA certificates 
     * @param protocols TLS protocols allowed 
     * @param cipherSuits Enabled TLS cipher suits 
     * @param logActivity Set to true to enable network activity logging 
     * @param verifyClient Set client certificate authentication type, default: NONE 
     * @param label Connection label, can be used for reference 
     * @param services white-list of available services 
     * @param serverKeyPassword TLS Server key password (encrypted) 
     */
    public UrlServerOptions(final Integer port, final String host, final List<byte[]> serverCerts, final byte[] serverKey, final SecretEncoding serverKeyEnc, final List<byte[]> trustCerts, final Set<String> protocols, final Set<String> cipherSuits, final Boolean logActivity, final TlsAuthentication verifyClient, final String label, final List<String> services, final String serverKeyPassword) {
        // Only additionalProperties is created here; every other field takes the argument as
        // given, so null collections stay null and the caller's collections are shared with this
        // object rather than copied.
        additionalProperties = new LinkedHashMap<String, JsonAny>();
        this.port = port;
        this.host = host;
        this.serverCerts = serverCerts;
        this.serverKey = serverKey;
        this.serverKeyEnc = serverKeyEnc;
        this.trustCerts = trustCerts;
        this.protocols = protocols;
        this.cipherSuits = cipherSuits;
        this.logActivity = logActivity;
        this.verifyClient = verifyClient;
        this.label = label;
        this.services = services;
        this.serverKeyPassword = serverKeyPassword;
    }

    /**
     * Factory method
     * @param value CBOR data object
     * @return new "UrlServerOptions" object decoded from given data object
     */
    public static UrlServerOptions from(final CborValue value) {
        // Unlike the JSON factory there is no null test; the value goes straight to asObject.
        return new UrlServerOptions(value.asObject());
    }

    /**
     * Parser for JSON data object
     * @param data JSON input
     * @return new "UrlServerOptions" object decoded from given JSON data object
     */
    public static UrlServerOptions from(final JsonAny data) {
        // A JSON null gives a null result instead of an empty object, so callers must check what
        // comes back.
        if (data.isNull()) {
            return null;
        }
        return new UrlServerOptions(data);
    }

    /**
     * Each map entry is dispatched on its integer key, which is the index the schema records for
     * that field; keys may come in any order, and a repeated key overwrites a scalar but appends
     * again to a collection. There is no place for unknown keys here, unlike JSON input.
     */
    private void fromCborObject(final CborObject data) {
        for (final CborPair entry : data) {
            int key = (int)entry.getKey().asInt();
            final CborValue value = entry.getValue();
            switch (key) {
                case 1:
                    this.port = (int)value.asInt();
                    break;
                case 2:
                    this.host = value.asString();
                    break;
                case 3:
                    // Array members extend whatever the list already holds, so mergeFrom with two
                    // payloads each carrying two server certificates leaves four in the list.
                    for (final Iterator<CborValue> items = value.asArray(); items.hasNext();) {
                        this.serverCerts.add(items.next().asBytes());
                    }
                    break;
                case 4:
                    this.serverKey = value.asBytes();
                    break;
                case 5:
                    // appendTo writes this enum as its ordinal number, so the round trip depends
                    // on SecretEncoding.from reading that same number back.
                    this.serverKeyEnc =  com.briredex.mcloud.types.basic.SecretEncoding.from(value);
                    break;
                case 6:
                    for (final Iterator<CborValue> items = value.asArray(); items.hasNext();) {
                        this.trustCerts.add(items.next().asBytes());
                    }
                    break;
                case 7:
                    // With the constructors' LinkedHashSet, a repeated protocol name collapses
                    // into one entry in first-seen order, matching uniqueItems in the schema.
                    for (final Iterator<CborValue> items = value.asArray(); items.hasNext();) {
                        this.protocols.add(items.next().asString());
                    }
                    break;
                case 8:
                    for (final Iterator<CborValue> items = value.asArray(); items.hasNext();) {
                        this.cipherSuits.add(items.next().asString());
                    }
                    break;
                case 9:
                    this.logActivity = (boolean)value.asBoolean();
                    break;
                case 10:
                    this.verifyClient =  com.briredex.mcloud.types.basic.TlsAuthentication.from(value);
                    break;
                case 11:
                    this.label = value.asString();
                    break;
                case 12:
                    for (final Iterator<CborValue> items = value.asArray(); items.hasNext();) {
                        this.services.add(items.next().asString());
                    }
                    break;
                case 13:
                    this.serverKeyPassword = value.asString();
                    break;
                default:
                    // Any payload carrying an index this switch does not list, such as 14, is
                    // rejected as a whole, after earlier keys have already been applied to the
                    // object.
                    throw new CborException("Unexpected member index: " + key);
            }
        }
    }
    /**
     * Iterates JSON members by name in input order; known names update one field each as in
     * fromCborObject, repeated array members append, and any other name lands in
     * additionalProperties, where a later member with the same name replaces the earlier value.
     */
    private void fromJsonInput(final JsonAny data) {
        final Iterator<JsonEntry> it = data.readObject();
        while (it.hasNext()) {
            final JsonEntry entry = it.next();
            final String key = entry.getKey();
            final JsonAny value = entry.getValue();
            switch (key) {
                case "port":
                    this.port = (int)value.readInt();
                    break;
                case "host":
                    this.host = value.readString();
                    break;
                case "serverCerts":
                    for (final Iterator<JsonAny> items = value.readArray(); items.hasNext();) {
                        // Certificates and the key travel in JSON as base64 text and are decoded
                        // to raw bytes here, so the lists hold binary data whichever format they
                        // came from.
                        this.serverCerts.add(JsonSource.decode64(items.next().readString()));
                    }
                    break;
                case "serverKey":
                    this.serverKey = JsonSource.decode64(value.readString());
                    break;
                case "serverKeyEnc":
                    this.serverKeyEnc =  com.briredex.mcloud.types.basic.SecretEncoding.from(value);
                    break;
                case "trustCerts":
                    for (final Iterator<JsonAny> items = value.readArray(); items.hasNext();) {
                        this.trustCerts.add(JsonSource.decode64(items.next().readString()));
                    }
                    break;
                case "protocols":
                    for (final Iterator<JsonAny> items = value.readArray(); items.hasNext();) {
                        this.protocols.add(items.next().readString());
                    }
                    break;
                case "cipherSuits":
                    for (final Iterator<JsonAny> items = value.readArray(); items.hasNext();) {
                        this.cipherSuits.add(items.next().readString());
                    }
                    break;
                case "logActivity":
                    this.logActivity = (boolean)value.readBoolean();
                    break;
                case "verifyClient":
                    this.verifyClient =  com.briredex.mcloud.types.basic.TlsAuthentication.from(value);
                    break;
                case "label":
                    this.label = value.readString();
                    break;
                case "services":
                    for (final Iterator<JsonAny> items = value.readArray(); items.hasNext();) {
                        this.services.add(items.next().readString());
                    }
                    break;
                case "serverKeyPassword":
                    this.serverKeyPassword = value.readString();
                    break;
                default:
                    // readAny keeps an unknown member's value whatever its JSON type, so
                    // appendTo(JsonOutput) can write it back.
                    setAdditionalProperty(key, value.readAny());
            }
        }
    }

            

    /**
     * Returns Schema of the message.
     */
    public static String getJsonSchema() {
        // The schema lists the same thirteen properties with the index each one uses as its CBOR
        // key, marks protocols and cipherSuits as uniqueItems and gives logActivity a default of
        // false; an index or name changed here alone would no longer match the parsers and
        // writers.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/basic/UrlServerOptions.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"UrlServerOptions\",\"description\":\"Configuration parameters for web url (http/https) server connection\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"port\":{\"type\":\"integer\",\"description\":\"Listening port\",\"index\":1,\"_javaField_\":\"port\"},\"host\":{\"type\":\"string\",\"description\":\"Listening host\",\"index\":2,\"_javaField_\":\"host\"},\"serverCerts\":{\"type\":\"array\",\"description\":\"Array of X.509 base64 encoded server chain certificates\",\"items\":{\"type\":\"string\",\"format\":\"byte\"},\"index\":3,\"_javaField_\":\"serverCerts\"},\"serverKey\":{\"type\":\"string\",\"format\":\"byte\",\"description\":\"TLS Server key\",\"index\":4,\"_javaField_\":\"serverKey\"},\"serverKeyEnc\":{\"$ref\":\"./SecretEncoding.json\",\"description\":\"TLS Server key protection encoding type\",\"index\":5,\"_javaField_\":\"serverKeyEnc\"},\"trustCerts\":{\"type\":\"array\",\"description\":\"Array of X.509 base64 encoded trusted CA certificates\",\"items\":{\"type\":\"string\",\"format\":\"byte\"},\"index\":6,\"_javaField_\":\"trustCerts\"},\"protocols\":{\"type\":\"array\",\"description\":\"TLS protocols allowed\",\"uniqueItems\":true,\"items\":{\"type\":\"string\"},\"index\":7,\"_javaField_\":\"protocols\"},\"cipherSuits\":{\"type\":\"array\",\"description\":\"Enabled TLS cipher suits\",\"uniqueItems\":true,\"items\":{\"type\":\"string\"},\"index\":8,\"_javaField_\":\"cipherSuits\"},\"logActivity\":{\"type\":\"boolean\",\"description\":\"Set to true to enable network activity logging\",\"default\":false,\"index\":9,\"_javaField_\":\"logActivity\"},\"verifyClient\":{\"$ref\":\"./TlsAuthentication.json\",\"description\":\"Set client certificate authentication type, default: NONE\",\"index\":10,\"_javaField_\":\"verifyClient\"},\"label\":{\"type\":\"string\",\"description\":\"Connection label, can be used for reference\",\"index\":11,\"_javaField_\":\"label\"},\"services\":{\"type\":\"array\",\"description\":\"white-list of available services\",\"items\":{\"type\":\"string\"},\"index\":12,\"_javaField_\":\"services\"},\"serverKeyPassword\":{\"type\":\"string\",\"description\":\"TLS Server key password (encrypted)\",\"index\":13,\"_javaField_\":\"serverKeyPassword\"}}}";
    }

    /**
     * Write object to CBOR stream.
     * @param output CBOR output
     * @return Given "CborOutput" output 
     */
    public CborOutput appendTo(final CborOutput output) {
        // Writes a CBOR map keyed by the schema indexes, opened here and closed by the addBreak at
        // the end, with each array closed by its own addBreak. Only non-null scalars and non-empty
        // collections are written, so a default object gives a map holding just key 9 with false.
        // additionalProperties are not part of the CBOR form.
        output.addMap();
        if (this.port != null) {
            output.add(1).add(this.port);
        }
        if (this.host != null) {
            output.add(2).add(this.host);
        }
        // Null and empty collections are both left out, so decoding the result gives the
        // constructor's empty list in either case.
        if (this.serverCerts != null && !this.serverCerts.isEmpty()) {
            output.add(3).addArray();
            for (final byte[] el : this.serverCerts) {
                // Null elements are dropped rather than encoded, so a list of three certificates
                // with one null decodes back as two.
                if (el != null) {
                    output.add(el);
                }
            }
            // Ends the array begun by addArray; it must come before the next key, or the following
            // entries would land inside the array.
            output.addBreak();
        }
        if (this.serverKey != null) {
            output.add(4).add(this.serverKey);
        }
        if (this.serverKeyEnc != null) {
            // Written as the ordinal position, so the order of SecretEncoding constants is part of
            // the encoded form; inserting a constant ahead of an existing one changes what stored
            // data decodes to.
            output.add(5).add(this.serverKeyEnc.ordinal());
        }
        if (this.trustCerts != null && !this.trustCerts.isEmpty()) {
            output.add(6).addArray();
            for (final byte[] el : this.trustCerts) {
                if (el != null) {
                    output.add(el);
                }
            }
            output.addBreak();
        }
        if (this.protocols != null && !this.protocols.isEmpty()) {
            output.add(7).addArray();
            for (final String el : this.protocols) {
                if (el != null) {
                    output.add(el);
                }
            }
            output.addBreak();
        }
        if (this.cipherSuits != null && !this.cipherSuits.isEmpty()) {
            output.add(8).addArray();
            for (final String el : this.cipherSuits) {
                if (el != null) {
                    output.add(el);
                }
            }
            output.addBreak();
        }
        if (this.logActivity != null) {
            output.add(9).add(this.logActivity);
        }
        if (this.verifyClient != null) {
            // Same ordinal encoding as key 5, so the order of TlsAuthentication constants matters
            // in the same way.
            output.add(10).add(this.verifyClient.ordinal());
        }
        if (this.label != null) {
            output.add(11).add(this.label);
        }
        if (this.services != null && !this.services.isEmpty()) {
            output.add(12).addArray();
            for (final String el : this.services) {
                if (el != null) {
                    output.add(el);
                }
            }
            output.addBreak();
        }
        if (this.serverKeyPassword != null) {
            output.add(13).add(this.serverKeyPassword);
        }
        // Closes the map opened by addMap; the same output is returned so calls can be chained.
        output.addBreak();
        return output;
    }

    /**
     * Write object to JSON stream. Uses given "JsonOutput" instance
     * @param output JSON output
     * @return Given "JsonOutput" output 
     */
    public JsonOutput appendTo(final JsonOutput output) {
        // Writes a JSON object with the same field order and the same skipping of nulls and empty
        // collections as the CBOR writer, then appends the kept unknown members. Byte arrays
        // become base64 strings, which fromJsonInput decodes back to bytes.
        output.addObjectOpen();
        if (this.port != null) {
            output.add("port", this.port);
        }
        if (this.host != null) {
            output.add("host", this.host);
        }
        if (this.serverCerts != null && !this.serverCerts.isEmpty()) {
            output.addArrayOpen("serverCerts");
            for (final byte[] el : this.serverCerts) {
                if (el != null) {
                    output.addBase64(el, false);
                }
            }
            output.addArrayClose();
        }
        if (this.serverKey != null) {
            output.addBase64("serverKey", this.serverKey, false);
        }
        if (this.serverKeyEnc != null) {
            // The enum object itself goes to output.add; fromJsonInput hands the resulting value
            // back to SecretEncoding.from when reading.
            output.add("serverKeyEnc", this.serverKeyEnc);
        }
        if (this.trustCerts != null && !this.trustCerts.isEmpty()) {
            output.addArrayOpen("trustCerts");
            for (final byte[] el : this.trustCerts) {
                if (el != null) {
                    output.addBase64(el, false);
                }
            }
            output.addArrayClose();
        }
        if (this.protocols != null && !this.protocols.isEmpty()) {
            output.addArrayOpen("protocols");
            for (final String el : this.protocols) {
                if (el != null) {
                    output.add(el);
                }
            }
            output.addArrayClose();
        }
        if (this.cipherSuits != null && !this.cipherSuits.isEmpty()) {
            output.addArrayOpen("cipherSuits");
            for (final String el : this.cipherSuits) {
                if (el != null) {
                    output.add(el);
                }
            }
            output.addArrayClose();
        }
        // logActivity is written even when false, since only null is skipped; a default object's
        // JSON therefore holds only this member.
        if (this.logActivity != null) {
            output.add("logActivity", this.logActivity);
        }
        if (this.verifyClient != null) {
            output.add("verifyClient", this.verifyClient);
        }
        if (this.label != null) {
            output.add("label", this.label);
        }
        if (this.services != null && !this.services.isEmpty()) {
            output.addArrayOpen("services");
            for (final String el : this.services) {
                if (el != null) {
                    output.add(el);
                }
            }
            output.addArrayClose();
        }
        if (this.serverKeyPassword != null) {
            output.add("serverKeyPassword", this.serverKeyPassword);
        }
        // Unknown members follow the known fields in the order they were first stored, because
        // additionalProperties is a LinkedHashMap.
        if (!additionalProperties.isEmpty()) {
            for (final String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true; // Same reference to this object always equal
        }
        if (!(other instanceof UrlServerOptions)) {
            return false;
        }
        boolean result = true;
        final UrlServerOptions that = (UrlServerOptions)other;
            // Each check passes when both references are the same or both are null, otherwise it
            // calls equals on this side's value; a null here against a non-null there fails
            // through the null test.
            if (this.verifyClient != that.verifyClient && (this.verifyClient == null || !this.verifyClient.equals(that.verifyClient))) {
                return false;
            }
            // Arrays.equals compares the key bytes, whereas equals on a byte[] would compare only
            // references.
            if (!Arrays.equals(this.serverKey,that.serverKey)) {
                return false;
            }
            if (this.label != that.label && (this.label == null || !this.label.equals(that.label))) {
                return false;
            }
            // services is a List, so order matters and ["a","b"] differs from ["b","a"]; the sets
            // protocols and cipherSuits compare without regard to order.
            if (this.services != that.services && (this.services == null || !this.services.equals(that.services))) {
                return false;
            }
            if (this.logActivity != that.logActivity && (this.logActivity == null || !this.logActivity.equals(that.logActivity))) {
                return false;
            }
            // Integer objects are compared by reference first and by value in the fallback, so two
            // separate Integer objects holding 8080 still match.
            if (this.port != that.port && (this.port == null || !this.port.equals(that.port))) {
                return false;
            }
            if (this.host != that.host && (this.host == null || !this.host.equals(that.host))) {
                return false;
            }
            if (this.serverKeyPassword != that.serverKeyPassword && (this.serverKeyPassword == null || !this.serverKeyPassword.equals(that.serverKeyPassword))) {
                return false;
            }
            if (this.serverKeyEnc != that.serverKeyEnc && (this.serverKeyEnc == null || !this.serverKeyEnc.equals(that.serverKeyEnc))) {
                return false;
            }
            if (this.cipherSuits != that.cipherSuits && (this.cipherSuits == null || !this.cipherSuits.equals(that.cipherSuits))) {
                return false;
            }
            // The byte-array lists go through JsonSource.equals, since List.equals would call
            // equals on each array, which is reference identity.
            if (!JsonSource.equals(this.serverCerts, that.serverCerts)) {
                return false;
            }
            // Unknown JSON members count toward equality, so two objects differing only in one
            // extra input member are not equal.
            if (this.additionalProperties != that.additionalProperties && (this.additionalProperties == null || !this.additionalProperties.equals(that.additionalProperties))) {
                return false;
            }
            if (this.protocols != that.protocols && (this.protocols == null || !this.protocols.equals(that.protocols))) {
                return false;
            }
            if (!JsonSource.equals(this.trustCerts, that.trustCerts)) {
                return false;
            }
        return result;
    }

    /**
     * Returns the live map; changes made through it alter this object's JSON output, equality and
     * hash.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * Looks up one unknown member kept from JSON input or set directly; a name never stored gives
     * null.
     */
    public JsonAny getAdditionalProperty(final String name) {
        return additionalProperties.get(name);
    }

    /**
     *  Returns Enabled TLS cipher suits 
     */
    public Set<String> getCipherSuits() {
        // Getters hand out the stored collections themselves, so adding to the returned set
        // changes this object.
        return cipherSuits;
    }

    /**
     *  Returns Listening host 
     */
    public String getHost() {
        return host;
    }

    /**
     *  Returns Connection label, can be used for reference 
     */
    public String getLabel() {
        return label;
    }

    /**
     *  Returns Set to true to enable network activity logging 
     */
    public Boolean getLogActivity() {
        return logActivity;
    }

    /**
     *  Returns Listening port 
     */
    public Integer getPort() {
        return port;
    }

    /**
     *  Returns TLS protocols allowed 
     */
    public Set<String> getProtocols() {
        return protocols;
    }

    /**
     *  Returns Array of X.509 base64 encoded server chain certificates 
     */
    public List<byte[]> getServerCerts() {
        return serverCerts;
    }

    /**
     *  Returns TLS Server key 
     */
    public byte[] getServerKey() {
        // Returns the stored array itself; writing into it changes this object's key.
        return serverKey;
    }

    /**
     *  Returns TLS Server key protection encoding type 
     */
    public SecretEncoding getServerKeyEnc() {
        return serverKeyEnc;
    }

    /**
     *  Returns TLS Server key password (encrypted) 
     */
    public String getServerKeyPassword() {
        return serverKeyPassword;
    }

    /**
     *  Returns white-list of available services 
     */
    public List<String> getServices() {
        return services;
    }

    /**
     *  Returns Array of X.509 base64 encoded trusted CA certificates 
     */
    public List<byte[]> getTrustCerts() {
        return trustCerts;
    }

    /**
     *  Returns Set client certificate authentication type, default: NONE 
     */
    public TlsAuthentication getVerifyClient() {
        return verifyClient;
    }

    /**
     * Folds the fields in the same order as equals, multiplying by 31 at each step and letting int
     * overflow wrap; every field equals compares contributes, so equal objects hash equally, and
     * null fields add 0.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.verifyClient == null? 0 : this.verifyClient.hashCode());
        // Arrays.hashCode hashes the key bytes, matching Arrays.equals above, and yields 0 for
        // null.
        result = 31 * result + Arrays.hashCode(this.serverKey);
        result = 31 * result + (this.label == null? 0 : this.label.hashCode());
        result = 31 * result + (this.services == null? 0 : this.services.hashCode());
        result = 31 * result + (this.logActivity == null? 0 : this.logActivity.hashCode());
        result = 31 * result + (this.port == null? 0 : this.port.hashCode());
        result = 31 * result + (this.host == null? 0 : this.host.hashCode());
        result = 31 * result + (this.serverKeyPassword == null? 0 : this.serverKeyPassword.hashCode());
        result = 31 * result + (this.serverKeyEnc == null? 0 : this.serverKeyEnc.hashCode());
        result = 31 * result + (this.cipherSuits == null? 0 : this.cipherSuits.hashCode());
        // JsonSource.hashCode pairs with JsonSource.equals for the certificate lists, since
        // List.hashCode would use the arrays' identity hashes.
        result = 31 * result + (this.serverCerts == null? 0 : JsonSource.hashCode(this.serverCerts));
        result = 31 * result + (this.additionalProperties == null? 0 : this.additionalProperties.hashCode());
        result = 31 * result + (this.protocols == null? 0 : this.protocols.hashCode());
        result = 31 * result + (this.trustCerts == null? 0 : JsonSource.hashCode(this.trustCerts));
        return result;
    }

    /**
     * Merge given data to this object.
     * @param data Data to merge into
     */
    public void mergeFrom(final CborObject data) {
        // Nothing is cleared first: scalar keys in data replace current values, array keys append
        // to existing collections and absent keys leave fields as they are. An unknown key still
        // throws CborException after earlier keys have been applied.
        fromCborObject(data);
    }

    /**
     * Merge given data to this object.
     * @param data Data to merge into
     */
    public void mergeFrom(final JsonAny data) {
        // Same merge rule for JSON; unknown members are added to additionalProperties or replace
        // an entry of the same name.
        fromJsonInput(data);
    }

    /**
     * Replaces any existing entry with the same name and returns this for chaining.
     */
    public UrlServerOptions setAdditionalProperty(final String name, final JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }

    /**
     *  Sets Enabled TLS cipher suits 
     */
    public UrlServerOptions setCipherSuits(final Set<String> cipherSuits) {
        // Setters store the given reference as-is and return this for chaining; a null value makes
        // both writers and toString skip the field.
        this.cipherSuits = cipherSuits;
        return this;
    }

    /**
     *  Sets Listening host 
     */
    public UrlServerOptions setHost(final String host) {
        this.host = host;
        return this;
    }

    /**
     *  Sets Connection label, can be used for reference 
     */
    public UrlServerOptions setLabel(final String label) {
        this.label = label;
        return this;
    }

    /**
     *  Sets Set to true to enable network activity logging 
     */
    public UrlServerOptions setLogActivity(final Boolean logActivity) {
        this.logActivity = logActivity;
        return this;
    }

    /**
     *  Sets Listening port 
     */
    public UrlServerOptions setPort(final Integer port) {
        this.port = port;
        return this;
    }

    /**
     *  Sets TLS protocols allowed 
     */
    public UrlServerOptions setProtocols(final Set<String> protocols) {
        this.protocols = protocols;
        return this;
    }

    /**
     *  Sets Array of X.509 base64 encoded server chain certificates 
     */
    public UrlServerOptions setServerCerts(final List<byte[]> serverCerts) {
        this.serverCerts = serverCerts;
        return this;
    }

    /**
     *  Sets TLS Server key 
     */
    public UrlServerOptions setServerKey(final byte[] serverKey) {
        this.serverKey = serverKey;
        return this;
    }

    /**
     *  Sets TLS Server key protection encoding type 
     */
    public UrlServerOptions setServerKeyEnc(final SecretEncoding serverKeyEnc) {
        this.serverKeyEnc = serverKeyEnc;
        return this;
    }

    /**
     *  Sets TLS Server key password (encrypted) 
     */
    public UrlServerOptions setServerKeyPassword(final String serverKeyPassword) {
        this.serverKeyPassword = serverKeyPassword;
        return this;
    }

    /**
     *  Sets white-list of available services 
     */
    public UrlServerOptions setServices(final List<String> services) {
        this.services = services;
        return this;
    }

    /**
     *  Sets Array of X.509 base64 encoded trusted CA certificates 
     */
    public UrlServerOptions setTrustCerts(final List<byte[]> trustCerts) {
        this.trustCerts = trustCerts;
        return this;
    }

    /**
     *  Sets Set client certificate authentication type, default: NONE 
     */
    public UrlServerOptions setVerifyClient(final TlsAuthentication verifyClient) {
        this.verifyClient = verifyClient;
        return this;
    }

    @Override
    public String toString() {
        // Builds the text in a fresh StringBuilder through the overload below.
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(final StringBuilder builder) {
        // Appends a JSON-style view of the set fields, each entry ending in a comma that the final
        // setCharAt turns into a space; unknown members appear nested under "_More".
        builder.append("{ ");
        if (this.port != null) {
            builder.append("\"port\": ");
            builder.append(this.port.toString());
            builder.append(',');
        }
        if (this.host != null) {
            builder.append("\"host\": ");
            JsonOutput.addJsonString(builder, this.host);
            builder.append(',');
        }
        if (this.serverCerts != null && !this.serverCerts.isEmpty()) {
            builder.append("\"serverCerts\": [");
            // The loop has no condition and is entered only for a non-empty list, so it.next()
            // always finds an element; the separator goes only between elements, and unlike the
            // writers a null element is shown as null rather than dropped.
            for (final Iterator<byte[]> it = this.serverCerts.iterator();;) {
                final byte[] el = it.next();
                if (el != null) {
                    builder.append('"');
                    JsonOutput.base64url(builder, el).append('"');
                } else {
                    builder.append("null");
                }
                if (!it.hasNext()) {
                    break;
                }
                builder.append(", ");
            }
            builder.append("],");
        }
        if (this.serverKey != null) {
            builder.append("\"serverKey\": ");
            builder.append('"');
            JsonOutput.base64(builder, this.serverKey);
            builder.append("\",");
        }
        if (this.serverKeyEnc != null) {
            builder.append("\"serverKeyEnc\": ");
            this.serverKeyEnc.toString(builder).append(',');
        }
        if (this.trustCerts != null && !this.trustCerts.isEmpty()) {
            builder.append("\"trustCerts\": [");
            for (final Iterator<byte[]> it = this.trustCerts.iterator();;) {
                final byte[] el = it.next();
                if (el != null) {
                    builder.append('"');
                    JsonOutput.base64url(builder, el).append('"');
                } else {
                    builder.append("null");
                }
                if (!it.hasNext()) {
                    break;
                }
                builder.append(", ");
            }
            builder.append("],");
        }
        if (this.protocols != null && !this.protocols.isEmpty()) {
            builder.append("\"protocols\": [");
            for (final Iterator<String> it = this.protocols.iterator();;) {
                final String el = it.next();
                if (el != null) {
                    JsonOutput.addJsonString(builder, el);
                } else {
                    builder.append("null");
                }
                if (!it.hasNext()) {
                    break;
                }
                builder.append(", ");
            }
            builder.append("],");
        }
        if (this.cipherSuits != null && !this.cipherSuits.isEmpty()) {
            builder.append("\"cipherSuits\": [");
            for (final Iterator<String> it = this.cipherSuits.iterator();;) {
                final String el = it.next();
                if (el != null) {
                    JsonOutput.addJsonString(builder, el);
                } else {
                    builder.append("null");
                }
                if (!it.hasNext()) {
                    break;
                }
                builder.append(", ");
            }
            builder.append("],");
        }
        if (this.logActivity != null) {
            builder.append("\"logActivity\": ");
            builder.append(this.logActivity.toString());
            builder.append(',');
        }
        if (this.verifyClient != null) {
            builder.append("\"verifyClient\": ");
            this.verifyClient.toString(builder).append(',');
        }
        if (this.label != null) {
            builder.append("\"label\": ");
            JsonOutput.addJsonString(builder, this.label);
            builder.append(',');
        }
        if (this.services != null && !this.services.isEmpty()) {
            builder.append("\"services\": [");
            for (final Iterator<String> it = this.services.iterator();;) {
                final String el = it.next();
                if (el != null) {
                    JsonOutput.addJsonString(builder, el);
                } else {
                    builder.append("null");
                }
                if (!it.hasNext()) {
                    break;
                }
                builder.append(", ");
            }
            builder.append("],");
        }
        if (this.serverKeyPassword != null) {
            builder.append("\"serverKeyPassword\": ");
            JsonOutput.addJsonString(builder, this.serverKeyPassword);
            builder.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // This JsonOutput wraps the same builder, so what it adds lands between the "_More"
            // braces appended around the loop.
            final JsonOutput más = new JsonOutput(builder);
            builder.append("\"_More\": { ");
            for (final String key : additionalProperties.keySet()) {
                más.add(key, additionalProperties.get(key));
            }
            builder.append(" },");
        }
        // Overwrites the last entry's trailing comma: with only port 8080 set, "{ \"port\": 8080,"
        // becomes "{ \"port\": 8080 }". With nothing set the last character is the space after the
        // opening brace, giving "{ }".
        builder.setCharAt(builder.length() - 1, ' ');
        builder.append('}');
        return builder;
    }

    @Override
    public void validate() throws ValidationException {
    }

    /**
     * Unknown JSON members by name, in arrival order; they round-trip through JSON and count in
     * equals, hashCode and toString, but are never written to CBOR and cannot come from CBOR
     * input.
     */
    private Map<String, JsonAny> additionalProperties;
  
}
