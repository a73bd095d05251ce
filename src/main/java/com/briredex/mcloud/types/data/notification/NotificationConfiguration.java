/*
 * Holds a customer notification configuration (OTP settings, gateway host and port, from and
 * subject references, and a list of connection options) and converts it to and from CBOR and JSON.
 * CBOR uses a map keyed by the integer indexes 1 to 5, and JSON uses an object keyed by field
 * names. Unknown JSON keys are kept in additionalProperties and written back out; an unknown CBOR
 * index throws instead, and the extra properties are never written to CBOR. Parsing only sets the
 * fields present in the input and appends to connections, so parsing into a filled instance merges
 * rather than replaces. toString renders a JSON-like text in which the extra keys appear under
 * "_More".
 */
package com.briredex.mcloud.types.data.notification;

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
import com.briredex.mcloud.types.basic.TcpHostPort;
import com.briredex.mcloud.types.basic.UrlClientOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Customer notification configuration
 */
public class NotificationConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    private OtpNotificationConfiguration otp;
    private TcpHostPort gateway;
    private String from;
    private String subject;
    /**
     * Starts as an empty list so parsing can append to it. The five-argument constructor and
     * setConnections can replace it with null, which the writers and toString tolerate.
     */
    private List<UrlClientOptions> connections = new ArrayList<>();
    /**
     * Insertion order is kept, so JSON output and toString list unknown keys in the order they
     * were read.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public NotificationConfiguration() {
    }

    public NotificationConfiguration(CborObject src) {
        fromCborObject(src);
    }

    public NotificationConfiguration(JsonAny src) {
        fromJsonInput(src);
    }

    /**
     * Stores the given list itself, so later changes to it show up here; additionalProperties
     * stays empty.
     */
    public NotificationConfiguration(OtpNotificationConfiguration otp, TcpHostPort gateway, String from
            , String subject, List<UrlClientOptions> connections) {
        this.otp = otp;
        this.gateway = gateway;
        this.from = from;
        this.subject = subject;
        this.connections = connections;
    }

    /**
     * Unlike the JSON overload, there is no null check here; a new instance is always built from
     * the value viewed as a CBOR map.
     */
    public static NotificationConfiguration from(CborValue src) {
        return new NotificationConfiguration(src.asObject());
    }

    /**
     * A JSON null maps to a null reference, so a field holding null stays null in the parent.
     */
    public static NotificationConfiguration from(JsonAny src) {
        if (src.isNull()) return null;
        return new NotificationConfiguration(src);
    }

    /**
     * Each pair's key is narrowed to int and selects the field. For example, the map {3: "x", 5:
     * [a, b]} sets from to "x" and appends two connection entries, leaving otp, gateway and
     * subject unchanged.
     */
    private void fromCborObject(CborObject src) {

    for (Iterator<?> pairs = src.iterator(); pairs.hasNext();) {
    CborPair pair = (CborPair) pairs.next();
    int key = (int) pair.getKey().asInt();
    CborValue val = pair.getValue();

    switch (key) {

    case 1:
    otp = OtpNotificationConfiguration.from(val);
    break;

    case 2:
    gateway = TcpHostPort.from(val);
    break;

    case 3:
    from = val.asString();
    break;

    case 4:
    subject = val.asString();
    break;

    case 5:
        // Appends to the existing list without clearing it, so a second merge adds to the
        // connections already present.
        for (Iterator<CborValue> it = val.asArray(); it.hasNext();) {
            connections.add(UrlClientOptions.from(it.next()));
        }
        break;

    default:
        // Rejects unknown indexes, unlike the JSON reader, which keeps unknown keys.
        throw new CborException("Unexpected member index: " + key);
    }
    }
    }

    private void fromJsonInput(JsonAny src) {
    for (Iterator<JsonEntry> i = src.readObject(); i.hasNext(); ) {
        JsonEntry entry = i.next();
        String key = entry.getKey();
        JsonAny val = entry.getValue();

        switch (key) {

        case "otp":
        otp = OtpNotificationConfiguration.from(val);
        break;

        case "gateway":
        gateway = TcpHostPort.from(val);
        break;

        case "from":
        from = val.readString();
        break;

        case "subject":
        subject = val.readString();
        break;

        case "connections":
            for (Iterator<JsonAny> it = val.readArray(); it.hasNext();) {
                connections.add(UrlClientOptions.from(it.next()));
            }
            break;

        default:
            // A repeated unknown key overwrites the earlier value in the map.
            setAdditionalProperty(key, val.readAny());
            break;
        }
    }
    }

    /**
     * The "index" values in this schema are the CBOR keys used by fromCborObject and appendTo, so
     * both must change together.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/notification/NotificationConfiguration.json\""
                + ",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"NotificationConfiguration\""
            + ",\"description\":\"Customer notification configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\""
            + ",\"type\":\"object\",\"properties\":{\"otp\":{\"$ref\":\"./OtpNotificationConfiguration.json\""
            + ",\"description\":\"OTP notification configuration\",\"index\":1,\"_javaField_\":\"otp\"}"
            + ",\"gateway\":{\"$ref\":\"../../basic/TcpHostPort.json\",\"description\":\"CCom Gateway host and port\",\"index\":2"
            + ",\"_javaField_\":\"gateway\"},\"from\":{\"type\":\"string\""
            + ",\"description\":\"Reference to value used to fill CCOM from field\",\"index\":3,\"_javaField_\":\"from\"}"
            + ",\"subject\":{\"type\":\"string\""
            + ",\"description\":\"Reference to value used to fill CCOM subject field\",\"index\":4,\"_javaField_\":\"subject\"}"
            + ",\"connections\":{\"type\":\"array\",\"items\":{\"$ref\":\"../../basic/UrlClientOptions.json\"},\"description\":\"CCOM HTTPS connections\",\"index\":5,\"_javaField_\":\"connections\"}"
            + "}}";
    }

        @Override
        public CborOutput appendTo(CborOutput out) {
            // The map opened here is closed by the final addBreak. Null fields are left out, so
            // reading the output back leaves those fields at their defaults.
            out.addMap();
            if (otp != null) {
                out.add(1L).add(otp);
            }

            if (gateway != null) {
                out.add(2L).add(gateway);
            }

            if (from != null) {
                out.add(3L).add(from);
            }

            if (subject != null) {
                out.add(4L).add(subject);
            }


            // An empty list is omitted rather than written as an empty array; reading back yields
            // the default empty list, so the result still compares equal. Null elements are
            // skipped.
            if (connections != null && !connections.isEmpty()) {
                out.add(5L).addArray();
                for (UrlClientOptions u : connections) {
                    if (u != null) out.add(u);
                }

                out.addBreak();
            }

            out.addBreak();
            return out;
        }


        @Override
        public JsonOutput appendTo(JsonOutput out) {
            // Known fields are written first, in index order, with the same null and empty rules
            // as the CBOR writer.
            out.addObjectOpen();

            if (otp != null) {
                out.add("otp", otp);
            }

            if (gateway != null) {
                out.add("gateway", gateway);
            }

            if (from != null) {
                out.add("from", from);
            }

            if (subject != null) {
                out.add("subject", subject);
            }


            if (connections != null && !connections.isEmpty()) {
                out.addArrayOpen("connections");
                for (UrlClientOptions u : connections) {
                    if (u != null) out.add(u);
                }

                out.addArrayClose();
            }

            // Extra properties are written as siblings of the known fields, so a JSON round trip
            // keeps them.
            if (!additionalProperties.isEmpty()) {

                for (String key : additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
                }
            }


            out.addObjectClose();
            return out;
        }

        @Override
        public void mergeFrom(CborObject src) {
            fromCborObject(src);
        }

        @Override
        public void mergeFrom(JsonAny src) {
            fromJsonInput(src);
        }

        @Override
    public boolean equals(Object that) {
            // The double negation means the objects are equal only when that is this class and all
            // six fields match under Objects.equals. The list comparison depends on order, and
            // additionalProperties takes part even though CBOR never carries it.
            return this == that || !(!(that instanceof NotificationConfiguration) || !Objects.equals(subject, ((NotificationConfiguration) that).subject)
                    || !Objects.equals(otp, ((NotificationConfiguration) that).otp)
                    || !Objects.equals(from, ((NotificationConfiguration) that).from)
                    || !Objects.equals(additionalProperties, ((NotificationConfiguration) that).additionalProperties)
                    || !Objects.equals(gateway, ((NotificationConfiguration) that).gateway)
                    || !Objects.equals(connections, ((NotificationConfiguration) that).connections))
        ;
    }


        @Override
    public int hashCode() {
        // Combines the same six fields as equals, in the same order, with multiplier 31, so equal
        // objects hash alike.
        int hash = 31 + (subject == null ? 0 : subject.hashCode());
        hash = hash * 31 + (otp == null ? 0 : otp.hashCode());
        hash = hash * 31 + (from == null ? 0 : from.hashCode());
        hash = hash * 31 + (additionalProperties == null ? 0 : additionalProperties.hashCode());
        hash = hash * 31 + (gateway == null ? 0 : gateway.hashCode());
        hash = hash * 31 + (connections == null ? 0 : connections.hashCode());
        return hash;
    }

        @Override
        public void validate() throws ValidationException {


        }

    /**
     * Returns the live map, so changes through it alter this object and its output.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    public NotificationConfiguration setAdditionalProperty(String key, JsonAny value) {
        additionalProperties.put(key, value);
        return this;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<UrlClientOptions> getConnections() {
            return connections;
        }

        public NotificationConfiguration setConnections(List<UrlClientOptions> value) {
            connections = value;
            return this;
        }

        public String getFrom() {
            return from;
        }

        public NotificationConfiguration setFrom(String value) {
            from = value;
            return this;
        }

        public TcpHostPort getGateway() {
            return gateway;
        }

        public NotificationConfiguration setGateway(TcpHostPort value) {
            gateway = value;
            return this;
        }

        public OtpNotificationConfiguration getOtp() {
            return otp;
        }

        public NotificationConfiguration setOtp(OtpNotificationConfiguration value) {
            otp = value;
            return this;
        }

        public String getSubject() {
            return subject;
        }

        public NotificationConfiguration setSubject(String value) {
            subject = value;
            return this;
        }



    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Every field present is appended with a trailing comma, which the last setCharAt turns into a
     * space. With only from = "a", the text "{ "from": "a"," becomes "{ "from": "a" }". With no
     * fields, the space after "{" is replaced by a space, giving "{ }".
     */
    @Override
    public StringBuilder toString(final StringBuilder out) {
    out.append("{ ");
    if (otp != null) {
    out.append("\"otp\": ");
        otp.toString(out).append(',');
    }

    if (gateway != null) {
    out.append("\"gateway\": ");
        gateway.toString(out).append(',');
    }

    if (from != null) {
    out.append("\"from\": ");
    JsonOutput.addJsonString(out, from);
    out.append(',');
    }

    if (subject != null) {
    out.append("\"subject\": ");
    JsonOutput.addJsonString(out, subject);
    out.append(',');
    }

    if (connections != null && !connections.isEmpty()) {
    out.append("\"connections\": [");
    // The loop has no condition and stops at the break after the last element. This relies on the
    // non-empty check above. Null elements are printed as null here, while appendTo skips them.
    for (Iterator<UrlClientOptions> it = connections.iterator();;) {
    UrlClientOptions u = it.next();
    if (u != null) {
    u.toString(out);
    } else {
    out.append("null");
    }
        if (it.hasNext()) {
            out.append(", ");
    } else break;
    }

    out.append("],");
    }

    if (!additionalProperties.isEmpty()) {
       // The JsonOutput is built on the same builder, so the entries it adds land between the
       // "_More" braces.
       JsonOutput additionalOut = new JsonOutput(out);
       out.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
            additionalOut.add(key, additionalProperties.get(key));
            }

       out.append(" },");
    }


    // Replaces the trailing comma, or the space after "{" when nothing was written.
    out.setCharAt(out.length() - 1, ' ');
    out.append('}');


    return out;
    }
}
