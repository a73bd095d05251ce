package com.briredex.mcloud.types.data.sessions;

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
import com.briredex.mcloud.types.common.FdbConfiguration;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sessions service configuration
 * <p>
 * Do not change/remove indexes or fields! Keep backward compatibility!
 *
 */
public class SessionsConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * A LinkedHashMap keeps extra keys in the order they were read, so output reproduces that
     * order.
     */
    private  Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Foundation DB configuration
     */
    private FdbConfiguration foundationDB;
    /**
     * For testing only: file based sessions path
     */
    private String path;
    /**
     * Zookeeper connection string (used by sessions-ignite)
     */
    private String zookeeper;

    /**
     * Base constructor is required for inheritance
     */
    public SessionsConfiguration() {
        super();
    }

    /**
     * Constructor by CBOR object
     *
     * @param input CBOR object value
     */
    public SessionsConfiguration(CborObject input) {
        super();
        fromCborObject(input);
    }

    /**
     * Constructor by JSON object
     *
     * @param input   JSON object value
     */
    public SessionsConfiguration(JsonAny input) {
        super();
        fromJsonInput(input);
    }

    /**
     * Constructor by all supported fields
     *
     * @param foundationDB Foundation DB configuration
     * @param path  For testing only: file based sessions path
     * @param zookeeper Zookeeper connection string (used by sessions-ignite)
     */
    public SessionsConfiguration(FdbConfiguration foundationDB, String path, String zookeeper) {
        // Any argument may be null, and a null field is left out of both CBOR and JSON output.
        super();
        this.foundationDB = foundationDB;
        this.path = path;
        this.zookeeper = zookeeper;
    }

    /**
     * Create object from CBOR value
     *
     * @param input CBOR value
     * @return New SessionsConfiguration object
     */
    public static SessionsConfiguration from(CborValue input) {
        return new SessionsConfiguration(input.asObject());
    }

    /**
     * Create object from JSON value
     *
     * @param input JSON value
     * @return New SessionsConfiguration object or null if value was null
     */
    public static SessionsConfiguration from(JsonAny input) {
        // A JSON null produces null instead of an empty configuration; the CBOR overload always
        // builds an object.
        if (input.isNull()) {
            return null;
        }
        return new SessionsConfiguration(input);
    }

    /**
     * Helper method for object creation from CBOR
     *
     * @param input CBOR object
     */
    private void fromCborObject(CborObject input) {
        for (CborPair pair : input) {
            // Members are matched by integer index rather than by name, so the names in the schema
            // can change without affecting CBOR data.
            switch (pair.getKey().asInt()) {
                case 1:
                    this.foundationDB = FdbConfiguration.from(pair.getValue());
                    break;
                case 2:
                    this.path = pair.getValue().asString();
                    break;
                case 3:
                    this.zookeeper = pair.getValue().asString();
                    break;
                default:
                    // Only indexes 1 to 3 are accepted, and any other index throws. Unknown JSON
                    // keys, by contrast, are kept, so a new field must reach CBOR readers before
                    // writers send it.
                    throw new CborException("Unexpected member index: " + pair.getKey().asInt());
            }
        }
    }

    /**
     * Helper method for creation object from JSON
     *
     * @param input JSON object
     */
    private void fromJsonInput(JsonAny input) {
        final Iterator<JsonEntry> it = input.readObject();
        while (it.hasNext()) {
            final JsonEntry pair = it.next();
            final String key = pair.getKey();
            final JsonAny value = pair.getValue();
            switch (key) {
                case "foundationDB":
                    this.foundationDB = FdbConfiguration.from(value);
                    break;
                case "path":
                    this.path = value.readString();
                    break;
                case "zookeeper":
                    this.zookeeper = value.readString();
                    break;
                default: {
                    // Unrecognised JSON keys are stored as raw values and re-emitted after the
                    // known fields by appendTo(JsonOutput). They never reach CBOR, which has no
                    // slot for them.
                    this.setAdditionalProperty(key, value.readAny());
                }
            }
        }
    }

    /**
     * Get own JSON schema
     *
     * @return Own JSON schema
     */
    public static String getJsonSchema() { return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/clients/SessionsConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SessionsConfiguration\",\"description\":\"Sessions service configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"foundationDB\":{\"$ref\":\"../../common/FdbConfiguration.json\",\"description\":\"Foundation DB configuration\",\"index\":1,\"_javaField_\":\"foundationDB\"},\"path\":{\"type\":\"string\",\"description\":\"For testing only: file based sessions path\",\"index\":2,\"_javaField_\":\"path\"},\"zookeeper\":{\"type\":\"string\",\"description\":\"Zookeeper connection string (used by sessions-ignite)\",\"examples\":[\"localhost:2181\",\"zk1.example:2181,zk2.example:2181,zk3.example:2181\"],\"index\":3,\"_javaField_\":\"zookeeper\"}}}"; }

    /**
     * Create CBOR value by object (including tag if it defined by JSON schema)
     *
     * @param into Receiver of data
     * @return Provided receiver with attached data
     */
    @Override
    public CborOutput appendTo(final CborOutput into) {
        // The map is indefinite-length and closed by addBreak, which lets null fields be skipped.
        // The keys 1, 2 and 3 must stay equal to the cases in fromCborObject and the schema
        // "index" values.
        into.addMap();
        if (this.foundationDB != null) {
            into
                .add(1L)
                .add(this.foundationDB);
        }
        if (this.path != null) {
            into
                .add(2L)
                .add(this.path);
        }
        if (this.zookeeper != null) {
            into
                .add(3L)
                .add(this.zookeeper);
        }
        into.addBreak();
        return into;
    }

    /**
     * Create JSON object by object instance
     *
     * @param into Receiver of data
     * @return Provided receiver with attached data
     */
    @Override
    public JsonOutput appendTo(final JsonOutput into) {
        into.addObjectOpen();
        if (this.foundationDB != null) {
            into.add("foundationDB", this.foundationDB);
        }
        if (this.path != null) {
            into.add("path", this.path);
        }
        if (this.zookeeper != null) {
            into.add("zookeeper", this.zookeeper);
        }
        if (!this.additionalProperties.isEmpty()) {
            for (String key : this.additionalProperties.keySet()) {
                into.add(key, this.additionalProperties.get(key));
            }
        }
        into.addObjectClose();
        return into;
    }

    /**
     * Foundation DB configuration
     */
    public FdbConfiguration getFoundationDB() {
        return foundationDB;
    }

    /**
     * Foundation DB configuration
     */
    public SessionsConfiguration setFoundationDB(FdbConfiguration foundationDB) {
        this.foundationDB = foundationDB;
        return this;
    }

    /**
     * For testing only: file based sessions path
     */
    public String getPath() {
        return path;
    }

    /**
     * For testing only: file based sessions path
     */
    public SessionsConfiguration setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Zookeeper connection string (used by sessions-ignite)
     */
    public String getZookeeper() {
        return zookeeper;
    }

    /**
     * Zookeeper connection string (used by sessions-ignite)
     */
    public SessionsConfiguration setZookeeper(String zookeeper) {
        this.zookeeper = zookeeper;
        return this;
    }

    /**
     * This is the live map, not a copy, so edits change serialization, equals and hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public SessionsConfiguration setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Every field is optional, so this never throws, and foundationDB is not validated from here.
     * An empty configuration passes.
     */
    @Override
    public void validate()
        throws ValidationException
    {
    }

    @Override
    public void mergeFrom(CborObject other) {
        // Fields present in other overwrite the current ones and absent fields are kept, so
        // several partial configurations can be layered onto one object. Extra JSON keys
        // accumulate across merges.
        fromCborObject(other);
    }

    @Override
    public void mergeFrom(JsonAny other) { fromJsonInput(other); }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder printTo) {
        printTo.append("{ ");
        if (this.foundationDB != null) {
            printTo.append("\"foundationDB\": ");
            foundationDB.toString(printTo).append(',');
        }
        if (this.path != null) {
            printTo.append("\"path\": ");
            // Strings go through addJsonString, so quotes or control characters in a path or
            // connection string are escaped. foundationDB prints through its own toString instead.
            JsonOutput.addJsonString(printTo, path);
            printTo.append(',');
        }
        if (this.zookeeper != null) {
            printTo.append("\"zookeeper\": ");
            JsonOutput.addJsonString(printTo, zookeeper);
            printTo.append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            final JsonOutput output = new JsonOutput(printTo);
            printTo.append("\"_More\": { ");
            for (String key : this.additionalProperties.keySet()) {
                output.add(key, this.additionalProperties.get(key));
            }
            printTo.append(" },");
        }
        // Each part above ends with ',', which is overwritten with a space before the closing
        // brace. With only path "p" set this gives { "path": "p" }, and with nothing set it gives
        // "{ }".
        printTo.setCharAt(printTo.length() - 1, ' ');
        printTo.append('}');
        return printTo;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SessionsConfiguration)) {
            return false;
        }
        SessionsConfiguration rhs = ((SessionsConfiguration) other);
        // All four fields are compared, including unknown JSON keys; the grouping order does not
        // matter since every term must hold. Any field added to equals must also be added to
        // hashCode to keep the two consistent.
        return (
            (
                (
                    (
                        (
                            ((this.foundationDB == rhs.foundationDB)||((this.foundationDB!= null)&&this.foundationDB.equals(rhs.foundationDB)))
                            && ((this.path == rhs.path)||((this.path!= null)&&this.path.equals(rhs.path)))
                        )
                        && ((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)))
                    )
                    && ((this.zookeeper == rhs.zookeeper)||((this.zookeeper!= null)&&this.zookeeper.equals(rhs.zookeeper)))
                )
            )
        );
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Each field is folded in with the 31 multiplier and a null field contributes 0. The order
        // here only changes the value, not consistency with equals.
        result = ((result* 31)+((this.foundationDB == null)? 0 :this.foundationDB.hashCode()));
        result = ((result* 31)+((this.path == null)? 0 :this.path.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.zookeeper == null)? 0 :this.zookeeper.hashCode()));
        return result;
    }

}
