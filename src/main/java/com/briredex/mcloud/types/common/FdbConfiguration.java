/*
 * Holds a set of database connection, TLS, tracing and key-material settings and converts them to
 * and from two encodings: a CBOR map keyed by small integer indexes (1 to 16) and a JSON object
 * keyed by field names. All reading goes through fromCborObject or fromJsonInput, which both the
 * constructors and mergeFrom call, so a merge overwrites the scalar fields it carries but appends
 * to the list fields. Writing goes through the two appendTo overloads, which skip null scalars and
 * null or empty lists, while toString(StringBuilder) builds a readable JSON-like text. Unknown
 * JSON keys are kept in additionalProperties and echoed back in JSON, but an unknown CBOR index is
 * an error.
 */
package com.briredex.mcloud.types.common;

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
import com.briredex.mcloud.types.basic.Compressor;
import com.briredex.mcloud.types.basic.SecretEncoding;
import com.briredex.mcloud.types.basic.VersionSecret;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration parameters for Foundation DB
 *
 * Do not change/remove indexes or fields! Keep backward compatibility!
 */
public class FdbConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    /**
     * Unknown JSON keys in arrival order, filled by fromJsonInput's default branch or by
     * setAdditionalProperty. They are written by appendTo(JsonOutput) and toString and count in
     * equals and hashCode, but appendTo(CborOutput) never writes them, so a JSON to CBOR to JSON
     * round trip drops them.
     */
    private java.util.Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * The list fields start as empty lists because parsing appends to them. Setters and the full
     * constructor may replace a list with null, which the writers treat as absent, but a later
     * merge carrying that key would then call add on null.
     */
    private List<byte[]> clientCerts = new ArrayList<byte[]>();
    /**
     * Raw key bytes; equals and hashCode compare them by content through the Arrays helpers, not
     * by reference.
     */
    private byte[] clientKey;
    private SecretEncoding clientKeyEnc;
    private String clientKeyPassword;
    private String clusterFileData;
    private SecretEncoding clusterFileDataEnc;
    private String clusterFilePath;
    private Compressor compressor;
    private List<VersionSecret> secrets = new ArrayList<VersionSecret>();
    private String spaceName;
    private String spacePrefix;
    private String tlsVerifyPeers;
    private String traceFormat;
    private String tracePath;
    private List<byte[]> trustCerts = new ArrayList<byte[]>();
    /**
     * A boxed Boolean, so null means "not given" and is left out of both encodings, distinct from
     * an explicit false.
     */
    private Boolean upgradeMode;

    /**
     * Leaves every scalar null and every list empty; appendTo then writes an empty map or object.
     */
    public FdbConfiguration() { }

    /**
     * Parses the map at once; an unknown index throws CborException out of the constructor.
     */
    public FdbConfiguration(CborObject cbor) {
        fromCborObject(cbor);
    }

    /**
     * Parses the object at once; unknown keys land in additionalProperties instead of failing.
     */
    public FdbConfiguration(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Walks the map pair by pair and assigns each value by its integer key, using the same index
     * numbers appendTo(CborOutput) writes and the schema lists. Pair order does not matter, and a
     * repeated scalar index keeps the last value. An unknown index throws after the earlier pairs
     * have already been applied, so with {2:"a", 17:x} spaceName is "a" when the exception leaves.
     */
    private void fromCborObject(CborObject cbor) {
        Iterator<CborPair> it = cbor.iterator();
        while (it.hasNext()) {
            CborPair pair = it.next();
            // The key is narrowed to int because the switch cases are plain int constants.
            int idx = (int) pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch(idx) {
            case (int) 1:
                this.clusterFilePath = value.asString();
                break;
            case (int) 2:
                this.spaceName = value.asString();
                break;
            case (int) 3:
                this.clusterFileData = value.asString();
                break;
            // Appends to the current list rather than replacing it, so a second parse of the same
            // data doubles the entries.
            case (int) 4: {
                Iterator<CborValue> items = value.asArray();
                while (items.hasNext()) {
                    this.secrets.add(VersionSecret.from(items.next()));
                }
                break;
            }
            case (int) 5:
                this.tracePath = value.asString();
                break;
            case (int) 6:
                this.traceFormat = value.asString();
                break;
            case (int) 7:
                this.tlsVerifyPeers = value.asString();
                break;
            case (int) 8: {
                Iterator<CborValue> items = value.asArray();
                while (items.hasNext()) {
                    // CBOR carries each certificate as a byte string directly, with no base64 step
                    // as in the JSON path.
                    this.trustCerts.add(items.next().asBytes());
                }
                break;
            }
            case (int) 9: {
                Iterator<CborValue> items = value.asArray();
                while (items.hasNext()) {
                    this.clientCerts.add(items.next().asBytes());
                }
                break;
            }
            case (int) 10:
                this.clientKey = value.asBytes();
                break;
            case (int) 11:
                // appendTo(CborOutput) writes this enum as its ordinal under index 11, so the
                // constant order of SecretEncoding decides what a stored number means.
                this.clientKeyEnc = SecretEncoding.from(value);
                break;
            case (int) 12:
                this.clientKeyPassword = value.asString();
                break;
            case (int) 13:
                this.clusterFileDataEnc = SecretEncoding.from(value);
                break;
            case (int) 14:
                this.compressor = Compressor.from(value);
                break;
            case (int) 15:
                // Assigning the primitive result to the Boolean field boxes it, so a present index
                // always gives a non-null value.
                this.upgradeMode = value.asBoolean();
                break;
            case (int) 16:
                this.spacePrefix = value.asString();
                break;
            default:
                // No skip of unknown members here; the whole parse stops, unlike the JSON path
                // which keeps them.
                throw new CborException("Unexpected member index: " + idx);
            }
        }
    }

    /**
     * Reads the object entry by entry and matches on the key name; the names are the same strings
     * appendTo(JsonOutput) writes. As in the CBOR path, list keys append and scalar keys
     * overwrite.
     */
    private void fromJsonInput(JsonAny json) {
        Iterator<JsonEntry> it = json.readObject();
        while (it.hasNext()) {
            JsonEntry entry = it.next();
            String name = entry.getKey();
            JsonAny value = entry.getValue();
            switch (name) {
            case "clusterFilePath":
                this.clusterFilePath = value.readString();
                break;
            case "spaceName":
                this.spaceName = value.readString();
                break;
            case "clusterFileData":
                this.clusterFileData = value.readString();
                break;
            case "secrets": {
                // Each element is parsed by VersionSecret.from, the same factory the CBOR path
                // uses for index 4.
                Iterator<JsonAny> items = value.readArray();
                while (items.hasNext()) {
                    this.secrets.add(VersionSecret.from(items.next()));
                }
                break;
            }
            case "tracePath":
                this.tracePath = value.readString();
                break;
            case "traceFormat":
                this.traceFormat = value.readString();
                break;
            case "tlsVerifyPeers":
                this.tlsVerifyPeers = value.readString();
                break;
            case "trustCerts": {
                Iterator<JsonAny> items = value.readArray();
                while (items.hasNext()) {
                    // JSON has no byte type, so each certificate arrives as a string and is
                    // decoded back to bytes, mirroring the addBase64 call in appendTo(JsonOutput).
                    this.trustCerts.add(JsonSource.decode64(items.next().readString()));
                }
                break;
            }
            case "clientCerts": {
                Iterator<JsonAny> items = value.readArray();
                while (items.hasNext()) {
                    this.clientCerts.add(JsonSource.decode64(items.next().readString()));
                }
                break;
            }
            case "clientKey":
                // Same base64 string-to-bytes step as the certificate lists, for a single value.
                this.clientKey = JsonSource.decode64(value.readString());
                break;
            case "clientKeyEnc":
                this.clientKeyEnc = SecretEncoding.from(value);
                break;
            case "clientKeyPassword":
                this.clientKeyPassword = value.readString();
                break;
            case "clusterFileDataEnc":
                this.clusterFileDataEnc = SecretEncoding.from(value);
                break;
            case "compressor":
                this.compressor = Compressor.from(value);
                break;
            case "upgradeMode":
                this.upgradeMode = value.readBoolean();
                break;
            case "spacePrefix":
                this.spacePrefix = value.readString();
                break;
            default:
                // Any unrecognised key is kept with its value as read; a repeated unknown key
                // replaces the earlier value in the map.
                setAdditionalProperty(name, value.readAny());
                break;
            }
        }
    }


    /**
     * Stores each argument as given, lists and byte array included, so later changes to a caller's
     * list show up in this object. additionalProperties stays the fresh empty map from its
     * initializer.
     */
    public FdbConfiguration(String clusterFilePath, String spaceName, String clusterFileData, List<VersionSecret> secrets, String tracePath, String traceFormat, String tlsVerifyPeers, List<byte[]> trustCerts, List<byte[]> clientCerts, byte[] clientKey, SecretEncoding clientKeyEnc, String clientKeyPassword, SecretEncoding clusterFileDataEnc, Compressor compressor,  Boolean upgradeMode,  String spacePrefix) {
        this.clusterFilePath = clusterFilePath;
        this.spaceName = spaceName;
        this.clusterFileData = clusterFileData;
        this.secrets = secrets;
        this.tracePath = tracePath;
        this.traceFormat = traceFormat;
        this.tlsVerifyPeers = tlsVerifyPeers;
        this.trustCerts = trustCerts;
        this.clientCerts = clientCerts;
        this.clientKey = clientKey;
        this.clientKeyEnc = clientKeyEnc;
        this.clientKeyPassword = clientKeyPassword;
        this.clusterFileDataEnc = clusterFileDataEnc;
        this.compressor = compressor;
        this.upgradeMode = upgradeMode;
        this.spacePrefix = spacePrefix;
    }

    /**
     * Expects the value to be a CBOR map; unlike the JSON factory there is no null branch here.
     */
    public static FdbConfiguration from(CborValue cbor) {
        return new FdbConfiguration(cbor.asObject());
    }

    public static FdbConfiguration from(JsonAny json) {
        // A JSON null gives null rather than an object with all fields unset.
        return json.isNull() ? null : new FdbConfiguration(json);
    }


    /**
     * Returns a fixed JSON Schema (draft-07) text for this type; its per-property index values
     * match the CBOR keys used in fromCborObject and appendTo, and it gives the descriptions of
     * each setting.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/common/FdbConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"FdbConfiguration\",\"description\":\"Configuration parameters for Foundation DB\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"clusterFilePath\":{\"type\":\"string\",\"description\":\"Path to FDB cluster file (default is to use standard files)\",\"index\":1,\"_javaField_\":\"clusterFilePath\"},\"spaceName\":{\"type\":\"string\",\"description\":\"Service space name (default is 'mCloud')\",\"index\":2,\"_javaField_\":\"spaceName\"},\"clusterFileData\":{\"type\":\"string\",\"description\":\"Content of cluster file, if provided will write data to clusterFilePath\",\"index\":3,\"_javaField_\":\"clusterFileData\"},\"secrets\":{\"type\":\"array\",\"description\":\"Input key materials for data protection\",\"index\":4,\"items\":{\"$ref\":\"../basic/VersionSecret.json\"},\"_javaField_\":\"secrets\"},\"tracePath\":{\"type\":\"string\",\"description\":\"Enable tracing log in path, empty string means current app folder\",\"index\":5,\"_javaField_\":\"tracePath\"},\"traceFormat\":{\"type\":\"string\",\"description\":\"Tracing format, FDB supported: xml (default), json\",\"index\":6,\"_javaField_\":\"traceFormat\"},\"tlsVerifyPeers\":{\"type\":\"string\",\"description\":\"The string for the verification of peer certificates and sessions (tls_verify_peers)\",\"index\":7,\"_javaField_\":\"tlsVerifyPeers\"},\"trustCerts\":{\"type\":\"array\",\"description\":\"Array of X.509 base64 encoded trusted certificates (tls_ca_file)\",\"items\":{\"type\":\"string\",\"format\":\"byte\"},\"index\":8,\"_javaField_\":\"trustCerts\"},\"clientCerts\":{\"type\":\"array\",\"description\":\"Array of X.509 base64 encoded client chain certificates\",\"items\":{\"type\":\"string\",\"format\":\"byte\"},\"index\":9,\"_javaField_\":\"clientCerts\"},\"clientKey\":{\"type\":\"string\",\"format\":\"byte\",\"description\":\"TLS Client key\",\"index\":10,\"_javaField_\":\"clientKey\"},\"clientKeyEnc\":{\"$ref\":\"../basic/SecretEncoding.json\",\"description\":\"TLS Client key protection encoding type\",\"index\":11,\"_javaField_\":\"clientKeyEnc\"},\"clientKeyPassword\":{\"type\":\"string\",\"description\":\"TLS key password (could be encrypted)\",\"index\":12,\"_javaField_\":\"clientKeyPassword\"},\"clusterFileDataEnc\":{\"$ref\":\"../basic/SecretEncoding.json\",\"description\":\"Cluster file data protection encoding type\",\"index\":13,\"_javaField_\":\"clusterFileDataEnc\"},\"compressor\":{\"$ref\":\"../basic/Compressor.json\",\"description\":\"Default data compressor\",\"index\":14,\"_javaField_\":\"compressor\"},\"upgradeMode\":{\"type\":\"boolean\",\"description\":\"DB running in upgrade mode (default: false)\",\"index\":15,\"_javaField_\":\"upgradeMode\"},\"spacePrefix\":{\"type\":\"string\",\"description\":\"Space prefix, service will add it's postfix to make spaceName\",\"index\":16,\"_javaField_\":\"spacePrefix\"}}}";
    }



    /**
     * Writes an indefinite-length map in ascending index order, each present field as its index
     * followed by its value. Null scalars and null or empty lists are left out; reading such
     * output back leaves those fields null or as empty lists, so an object with empty lists
     * survives the round trip under equals.
     */
    @Override
    public CborOutput appendTo(CborOutput cbor) {
        cbor.addMap();
        if (clusterFilePath != null) {
            cbor
                .add(1L)
                .add(clusterFilePath)
            ;
        }
        if (spaceName != null) {
            cbor
                .add(2L)
                .add(spaceName)
            ;
        }
        if (clusterFileData != null) {
            cbor
                .add(3L)
                .add(clusterFileData)
            ;
        }
        // Null elements inside a list are skipped, so a list [a, null, b] is written and read back
        // as [a, b].
        if (secrets != null && !secrets.isEmpty()) {
            cbor.add(4L).addArray();
            for (VersionSecret obj : secrets) {
                if (obj != null) {
                    cbor.add(obj);
                }
            }
            // Ends the indefinite-length array opened by addArray just above.
            cbor.addBreak();
        }
        if (tracePath != null) {
            cbor
                .add(5L)
                .add(tracePath)
            ;
        }
        if (traceFormat != null) {
            cbor
                .add(6L)
                .add(traceFormat)
            ;
        }
        if (tlsVerifyPeers != null) {
            cbor
                .add(7L)
                .add(tlsVerifyPeers)
            ;
        }
        if (trustCerts != null && !trustCerts.isEmpty()) {
            cbor.add(8L).addArray();
            for (byte[] obj : trustCerts) {
                if (obj != null) {
                    cbor.add(obj);
                }
            }
            cbor.addBreak();
        }
        if (clientCerts != null && !clientCerts.isEmpty()) {
            cbor.add(9L).addArray();
            for (byte[] obj : clientCerts) {
                if (obj != null) {
                    cbor.add(obj);
                }
            }
            cbor.addBreak();
        }
        if (clientKey != null) {
            cbor
                .add(10L)
                .add(clientKey)
            ;
        }
        if (clientKeyEnc != null) {
            // Enums go out as their ordinal number, not their name; the JSON writer passes the
            // enum itself instead.
            cbor
                .add(11L)
                .add(clientKeyEnc.ordinal())
            ;
        }
        if (clientKeyPassword != null) {
            cbor
                .add(12L)
                .add(clientKeyPassword)
            ;
        }
        if (clusterFileDataEnc != null) {
            cbor
                .add(13L)
                .add(clusterFileDataEnc.ordinal())
            ;
        }
        if (compressor != null) {
            cbor
                .add(14L)
                .add(compressor.ordinal())
            ;
        }
        if (upgradeMode != null) {
            // Unboxed here; the null check above keeps this from throwing.
            cbor
                .add(15L)
                .add(upgradeMode.booleanValue())
            ;
        }
        if (spacePrefix != null) {
            cbor
                .add(16L)
                .add(spacePrefix)
            ;
        }
        // Ends the indefinite-length map opened by addMap at the top.
        cbor.addBreak();
        return cbor;
    }

    /**
     * Writes a JSON object with the fields in the same order as the CBOR writer, using field names
     * as keys and the same skip rules for null scalars, empty lists and null list elements.
     * Unknown properties kept from parsing go last.
     */
    @Override
    public JsonOutput appendTo(JsonOutput json) {
        json.addObjectOpen();
        if (clusterFilePath != null) {
            json.add("clusterFilePath", clusterFilePath);
        }
        if (spaceName != null) {
            json.add("spaceName", spaceName);
        }
        if (clusterFileData != null) {
            json.add("clusterFileData", clusterFileData);
        }
        if (secrets != null && !secrets.isEmpty()) {
            json.addArrayOpen("secrets");
            for (VersionSecret obj : secrets) {
                if (obj != null) {
                    json.add(obj);
                }
            }
            json.addArrayClose();
        }
        if (tracePath != null) {
            json.add("tracePath", tracePath);
        }
        if (traceFormat != null) {
            json.add("traceFormat", traceFormat);
        }
        if (tlsVerifyPeers != null) {
            json.add("tlsVerifyPeers", tlsVerifyPeers);
        }
        if (trustCerts != null && !trustCerts.isEmpty()) {
            json.addArrayOpen("trustCerts");
            for (byte[] obj : trustCerts) {
                if (obj != null) {
                    // Certificates go out as base64 strings, the form fromJsonInput decodes with
                    // decode64.
                    json.addBase64(obj, false);
                }
            }
            json.addArrayClose();
        }
        if (clientCerts != null && !clientCerts.isEmpty()) {
            json.addArrayOpen("clientCerts");
            for (byte[] obj : clientCerts) {
                if (obj != null) {
                    json.addBase64(obj, false);
                }
            }
            json.addArrayClose();
        }
        if (clientKey != null) {
            // Written as one base64 string under its own key, the form the clientKey case in
            // fromJsonInput reads.
            json.addBase64("clientKey", clientKey, false);
        }
        if (clientKeyEnc != null) {
            json.add("clientKeyEnc", clientKeyEnc);
        }
        if (clientKeyPassword != null) {
            json.add("clientKeyPassword", clientKeyPassword);
        }
        if (clusterFileDataEnc != null) {
            json.add("clusterFileDataEnc", clusterFileDataEnc);
        }
        if (compressor != null) {
            json.add("compressor", compressor);
        }
        if (upgradeMode != null) {
            json.add("upgradeMode", upgradeMode.booleanValue());
        }
        if (spacePrefix != null) {
            json.add("spacePrefix", spacePrefix);
        }
        // setAdditionalProperty does not check names against the known fields, so a known name
        // stored here would appear twice in the output object.
        if (!this.additionalProperties.isEmpty()) for (String s : this.additionalProperties.keySet()) {
            json.add(s, this.additionalProperties.get(s));
        }
        json.addObjectClose();
        return json;
    }

    /**
     * Has no checks, so every instance passes validation whatever its field values.
     */
    @Override
    public void validate() throws ValidationException {
    }

    /**
     * Two instances are equal only when every field matches, additionalProperties included.
     * Strings, enums, the Boolean and the secrets list use null-safe equals; clientKey is compared
     * by content with Arrays.equals, and the two certificate lists go through JsonSource.equals
     * rather than List.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof FdbConfiguration)) {
            return false;
        }
        FdbConfiguration rhs = ((FdbConfiguration) o);
        return ((((((((((((((((((this.clientKeyEnc == rhs.clientKeyEnc)||((this.clientKeyEnc!= null)&&this.clientKeyEnc.equals(rhs.clientKeyEnc)))&&((this.tracePath == rhs.tracePath)||((this.tracePath!= null)&&this.tracePath.equals(rhs.tracePath))))&&((this.clusterFileData == rhs.clusterFileData)||((this.clusterFileData!= null)&&this.clusterFileData.equals(rhs.clusterFileData))))&&((this.secrets == rhs.secrets)||((this.secrets!= null)&&this.secrets.equals(rhs.secrets))))&&((this.clusterFileDataEnc == rhs.clusterFileDataEnc)||((this.clusterFileDataEnc!= null)&&this.clusterFileDataEnc.equals(rhs.clusterFileDataEnc))))&&((this.traceFormat == rhs.traceFormat)||((this.traceFormat!= null)&&this.traceFormat.equals(rhs.traceFormat))))&&((this.spaceName == rhs.spaceName)||((this.spaceName!= null)&&this.spaceName.equals(rhs.spaceName))))&&JsonSource.equals(this.clientCerts, rhs.clientCerts))&&((this.clusterFilePath == rhs.clusterFilePath)||((this.clusterFilePath!= null)&&this.clusterFilePath.equals(rhs.clusterFilePath))))&&((this.clientKeyPassword == rhs.clientKeyPassword)||((this.clientKeyPassword!= null)&&this.clientKeyPassword.equals(rhs.clientKeyPassword))))&&Arrays.equals(this.clientKey, rhs.clientKey))&&((this.upgradeMode == rhs.upgradeMode)||((this.upgradeMode!= null)&&this.upgradeMode.equals(rhs.upgradeMode))))&&((this.spacePrefix == rhs.spacePrefix)||((this.spacePrefix!= null)&&this.spacePrefix.equals(rhs.spacePrefix))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.tlsVerifyPeers == rhs.tlsVerifyPeers)||((this.tlsVerifyPeers!= null)&&this.tlsVerifyPeers.equals(rhs.tlsVerifyPeers))))&&JsonSource.equals(this.trustCerts, rhs.trustCerts))&&((this.compressor == rhs.compressor)||((this.compressor!= null)&&this.compressor.equals(rhs.compressor))));
    }

    /**
     * Returns the live map, so changes made through it affect serialization, equals and hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * The list getters return the stored list itself; adding to it changes this object.
     */
    public List<byte[]> getClientCerts() {
        return clientCerts;
    }

    /**
     * Returns the stored array, not a copy, so writing into it changes this object's key bytes.
     */
    public byte[] getClientKey() {
        return clientKey;
    }

    public SecretEncoding getClientKeyEnc() {
        return clientKeyEnc;
    }

    public String getClientKeyPassword() {
        return clientKeyPassword;
    }

    public String getClusterFileData() {
        return clusterFileData;
    }

    public SecretEncoding getClusterFileDataEnc() {
        return clusterFileDataEnc;
    }

    public String getClusterFilePath() {
        return clusterFilePath;
    }

    public Compressor getCompressor() {
        return compressor;
    }

    public List<VersionSecret> getSecrets() {
        return secrets;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public String getSpacePrefix() {
        return spacePrefix;
    }

    public String getTlsVerifyPeers() {
        return tlsVerifyPeers;
    }

    public String getTraceFormat() {
        return traceFormat;
    }

    public String getTracePath() {
        return tracePath;
    }

    public List<byte[]> getTrustCerts() {
        return trustCerts;
    }

    public Boolean getUpgradeMode() {
        return upgradeMode;
    }

    /**
     * Uses the same fields as equals and the usual 31-multiplier fold: starting from 1, each step
     * multiplies by 31 and adds the field's hash or 0 for null, so a null clientKeyEnc first gives
     * 31. Byte content and certificate lists are hashed by content to match how equals compares
     * them.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.clientKeyEnc == null)? 0 :this.clientKeyEnc.hashCode()));
        result = ((result* 31)+((this.tracePath == null)? 0 :this.tracePath.hashCode()));
        result = ((result* 31)+((this.clusterFileData == null)? 0 :this.clusterFileData.hashCode()));
        result = ((result* 31)+((this.secrets == null)? 0 :this.secrets.hashCode()));
        result = ((result* 31)+((this.clusterFileDataEnc == null)? 0 :this.clusterFileDataEnc.hashCode()));
        result = ((result* 31)+((this.traceFormat == null)? 0 :this.traceFormat.hashCode()));
        result = ((result* 31)+((this.spaceName == null)? 0 :this.spaceName.hashCode()));
        result = ((result* 31)+((this.clientCerts == null)? 0 :JsonSource.hashCode(this.clientCerts)));
        result = ((result* 31)+((this.clusterFilePath == null)? 0 :this.clusterFilePath.hashCode()));
        result = ((result* 31)+((this.clientKeyPassword == null)? 0 :this.clientKeyPassword.hashCode()));
        // Arrays.hashCode returns 0 for a null array, so this line needs no null guard.
        result = ((result* 31)+Arrays.hashCode(this.clientKey));
        result = ((result* 31)+((this.upgradeMode == null)? 0 :this.upgradeMode.hashCode()));
        result = ((result* 31)+((this.spacePrefix == null)? 0 :this.spacePrefix.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.tlsVerifyPeers == null)? 0 :this.tlsVerifyPeers.hashCode()));
        result = ((result* 31)+((this.trustCerts == null)? 0 :JsonSource.hashCode(this.trustCerts)));
        result = ((result* 31)+((this.compressor == null)? 0 :this.compressor.hashCode()));
        return result;
    }

    /**
     * Applies the parser to this existing object: fields whose index is present are overwritten,
     * absent ones are kept, and list indexes append, so secrets [a] merged with secrets [b]
     * becomes [a, b].
     */
    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        // Same rules as the CBOR merge, plus unknown keys are added to or replace entries in
        // additionalProperties.
        fromJsonInput(json);
    }

    /**
     * Replaces any earlier value under the same name and returns this for chaining.
     */
    public FdbConfiguration setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Every setter stores the reference it is given and returns this; passing null makes the
     * writers omit that field.
     */
    public FdbConfiguration setClientCerts(List<byte[]> clientCerts) {
        this.clientCerts = clientCerts;
        return this;
    }

    public FdbConfiguration setClientKey(byte[] clientKey) {
        this.clientKey = clientKey;
        return this;
    }

    public FdbConfiguration setClientKeyEnc(SecretEncoding clientKeyEnc) {
        this.clientKeyEnc = clientKeyEnc;
        return this;
    }

    public FdbConfiguration setClientKeyPassword(String clientKeyPassword) {
        this.clientKeyPassword = clientKeyPassword;
        return this;
    }

    public FdbConfiguration setClusterFileData(String clusterFileData) {
        this.clusterFileData = clusterFileData;
        return this;
    }

    public FdbConfiguration setClusterFileDataEnc(SecretEncoding clusterFileDataEnc) {
        this.clusterFileDataEnc = clusterFileDataEnc;
        return this;
    }

    public FdbConfiguration setClusterFilePath(String clusterFilePath) {
        this.clusterFilePath = clusterFilePath;
        return this;
    }

    public FdbConfiguration setCompressor(Compressor compressor) {
        this.compressor = compressor;
        return this;
    }

    public FdbConfiguration setSecrets(List<VersionSecret> secrets) {
        this.secrets = secrets;
        return this;
    }

    public FdbConfiguration setSpaceName(String spaceName) {
        this.spaceName = spaceName;
        return this;
    }

    public FdbConfiguration setSpacePrefix(String spacePrefix) {
        this.spacePrefix = spacePrefix;
        return this;
    }

    public FdbConfiguration setTlsVerifyPeers(String tlsVerifyPeers) {
        this.tlsVerifyPeers = tlsVerifyPeers;
        return this;
    }

    public FdbConfiguration setTraceFormat(String traceFormat) {
        this.traceFormat = traceFormat;
        return this;
    }

    public FdbConfiguration setTracePath(String tracePath) {
        this.tracePath = tracePath;
        return this;
    }

    public FdbConfiguration setTrustCerts(List<byte[]> trustCerts) {
        this.trustCerts = trustCerts;
        return this;
    }

    public FdbConfiguration setUpgradeMode(Boolean upgradeMode) {
        this.upgradeMode = upgradeMode;
        return this;
    }

    @Override
    public String toString() {
        // Produces the same readable text that toString(StringBuilder) appends, in a fresh
        // builder.
        return toString(new StringBuilder()).toString();
    }

    /**
     * Builds a JSON-like text in which every field written is followed by a comma, and the final
     * step turns the last character into a space before closing. With no fields set, "{ " becomes
     * "{ }"; with only spaceName set, the trailing comma after its value becomes a space.
     */
    @Override
    public StringBuilder toString(StringBuilder json) {
        json.append("{ ");
        if (clusterFilePath != null) {
            json.append("\"clusterFilePath\": ");
            JsonOutput.addJsonString(json, clusterFilePath);
            json.append(',');
        }
        if (spaceName != null) {
            json.append("\"spaceName\": ");
            JsonOutput.addJsonString(json, spaceName);
            json.append(',');
        }
        if (clusterFileData != null) {
            json.append("\"clusterFileData\": ");
            JsonOutput.addJsonString(json, clusterFileData);
            json.append(',');
        }
        // The loop calls next() before checking hasNext(), which relies on the isEmpty check
        // above. Unlike the appendTo writers, null elements are printed as null instead of being
        // skipped.
        if (secrets != null && !secrets.isEmpty()) {
            json.append("\"secrets\": [");
            Iterator<VersionSecret> it = secrets.iterator();
            while (true) {
                VersionSecret obj = it.next();
                if (obj != null) {
                    obj.toString(json);
                } else {
                    json.append("null");
                }
                if (!it.hasNext()) {
                    break;
                }
                json.append(", ");
            }
            json.append("],");
        }
        if (tracePath != null) {
            json.append("\"tracePath\": ");
            JsonOutput.addJsonString(json, tracePath);
            json.append(',');
        }
        if (traceFormat != null) {
            json.append("\"traceFormat\": ");
            JsonOutput.addJsonString(json, traceFormat);
            json.append(',');
        }
        if (tlsVerifyPeers != null) {
            json.append("\"tlsVerifyPeers\": ");
            JsonOutput.addJsonString(json, tlsVerifyPeers);
            json.append(',');
        }
        if (trustCerts != null && !trustCerts.isEmpty()) {
            json.append("\"trustCerts\": [");
            Iterator<byte[]> it = trustCerts.iterator();
            while (true) {
                byte[] obj = it.next();
                if (obj != null) {
                    json.append('"');
                    // Certificate lists are printed in base64url form here, while clientKey below
                    // uses plain base64.
                    JsonOutput.base64url(json, obj).append('"');
                } else {
                    json.append("null");
                }
                if (!it.hasNext()) {
                    break;
                }
                json.append(", ");
            }
            json.append("],");
        }
        if (clientCerts != null && !clientCerts.isEmpty()) {
            json.append("\"clientCerts\": [");
            Iterator<byte[]> it = clientCerts.iterator();
            while (true) {
                byte[] obj = it.next();
                if (obj != null) {
                    json.append('"');
                    JsonOutput.base64url(json, obj).append('"');
                } else {
                    json.append("null");
                }
                if (!it.hasNext()) {
                    break;
                }
                json.append(", ");
            }
            json.append("],");
        }
        if (clientKey != null) {
            json.append("\"clientKey\": \"");
            JsonOutput.base64(json, clientKey).append("\",");
        }
        if (clientKeyEnc != null) {
            json.append("\"clientKeyEnc\": ");
            // Enum values print themselves through their own toString(StringBuilder) rather than
            // as an ordinal.
            clientKeyEnc.toString(json).append(',');
        }
        if (clientKeyPassword != null) {
            json.append("\"clientKeyPassword\": ");
            JsonOutput.addJsonString(json, clientKeyPassword);
            json.append(',');
        }
        if (clusterFileDataEnc != null) {
            json.append("\"clusterFileDataEnc\": ");
            clusterFileDataEnc.toString(json).append(',');
        }
        if (compressor != null) {
            json.append("\"compressor\": ");
            compressor.toString(json).append(',');
        }
        if (upgradeMode != null) {
            json.append("\"upgradeMode\": ");
            json.append(upgradeMode.toString());
            json.append(',');
        }
        if (spacePrefix != null) {
            json.append("\"spacePrefix\": ");
            JsonOutput.addJsonString(json, spacePrefix);
            json.append(',');
        }
        // Unknown properties are nested under a "_More" object here, whereas appendTo(JsonOutput)
        // writes them at the top level; jsout writes into the same builder.
        if (!this.additionalProperties.isEmpty()) {
            JsonOutput jsout = new JsonOutput(json);
            json.append("\"_More\": { ");
            for (String s : this.additionalProperties.keySet()) {
                jsout.add(s, this.additionalProperties.get(s));
            }
            json.append(" },");
        }
        // Overwrites the last character, normally the trailing comma, with a space so the closing
        // brace follows valid separators.
        json.setCharAt(json.length()-1, ' ');
        json.append('}');
        return json;
    }

}
