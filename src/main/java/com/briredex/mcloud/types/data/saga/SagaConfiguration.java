/*
 * Holds the saga service settings, a FdbConfiguration, a grace period, a zookeeper connection
 * string and a check period, and moves them between CBOR, JSON and readable text. gracePeriod and
 * checkProcessing start at 300 and 65, the same defaults the embedded schema gives. Field
 * initializers run before any constructor body, so decoding keeps those defaults for members the
 * input leaves out. The decoders map CBOR keys 1 to 4 and the JSON names onto the fields; JSON
 * names they don't know go to additionalProperties, while an unknown CBOR key throws
 * CborException. The encoders write only non-null fields, and mergeFrom reuses the decoders to
 * overwrite the fields present in new input.
 */
package com.briredex.mcloud.types.data.saga;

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

//
//     Saga service configuration
//
public class SagaConfiguration
implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Decoding is handed to FdbConfiguration.from; while null, key 1 and the foundationDB name are
     * left out of output.
     */
    private FdbConfiguration foundationDB;
    /**
     * Seconds, per the schema text; the 300 survives decoding when the input lacks this member,
     * but the field constructor or setter can replace it with null, which drops it from output.
     */
    private Integer gracePeriod = 300;
    /**
     * No default: null unless supplied, and while null it is omitted from every output.
     */
    private String zookeeper;
    /**
     * Seconds, per the schema; it keeps its 65 default the same way gracePeriod keeps 300.
     */
    private Integer checkProcessing = 65;
    // JSON properties not mapped to fields
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    //
    // default constructor
    //
    public SagaConfiguration() {
    }

    //
    // From CBOR
    //
    public SagaConfiguration(CborObject source) {
        fromCborObject(source);
    }

    //
    // From JSON
    //
    public SagaConfiguration(JsonAny source) {
        fromJsonInput(source);
    }

    //
    // constructor with fields:
    //
    public SagaConfiguration(FdbConfiguration foundationDB, Integer gracePeriod, String zookeeper, Integer checkProcessing) {
        super();
        this.foundationDB = foundationDB;
        // The arguments replace the defaults as given, so passing null for gracePeriod or
        // checkProcessing removes those members instead of restoring 300 or 65.
        this.gracePeriod = gracePeriod;
        this.zookeeper = zookeeper;
        this.checkProcessing = checkProcessing;
    }

    //
    // From CBOR value
    //
    public static SagaConfiguration from(CborValue source) {
        // asObject is called without the null check the JSON factory makes.
        return new SagaConfiguration(source.asObject());
    }	// from


    public static SagaConfiguration from(JsonAny source) {
        // A JSON null gives no object at all, not one holding the defaults.
        if (source.isNull()) return null;
        return new SagaConfiguration(source);
    }


    @Override
    public void mergeFrom(CborObject source) {
        // Only keys present in the input overwrite fields; the others, defaults included, stay as
        // they are.
        fromCborObject(source);
    }


    @Override
    public void mergeFrom(JsonAny source) {
        // Same overlay as the CBOR merge; unknown names are added to, or replace entries in,
        // additionalProperties.
        fromJsonInput(source);
    }


    //
    // Decode from CBOR
    //
    private void fromCborObject(CborObject source) {
        int index;
        CborValue member;
        for (CborPair pair : source) {
            member = pair.getValue();
            // appendTo writes the keys as longs 1 to 4; here they are read back as int and
            // matched.
            index = pair.getKey().asInt();
            switch (index) {
                // foundationDB field
                case 1: {
                    foundationDB = FdbConfiguration.from(member);
                    break;
                }
                // gracePeriod field
                case 2: {
                    // The int is boxed into the Integer field, replacing the 300 default.
                    gracePeriod = member.asInt();
                    break;
                }
                // zookeeper field
                case 3: {
                    zookeeper = member.asString();
                    break;
                }
                // checkProcessing field
                case 4: {
                    checkProcessing = member.asInt();
                    break;
                }
                default: {
                    // Any key outside 1 to 4 stops decoding with an exception, leaving the members
                    // already read applied.
                    throw new CborException("Unexpected member index: " + index );
                }
            }
        }
    }


    //
    // from JSON
    //
    private void fromJsonInput(JsonAny source) {
        JsonAny node;
        for (Iterator<JsonEntry> i = source.readObject(); i.hasNext();) {
            JsonEntry entry = i.next();
            String n = entry.getKey();
            node = entry.getValue();
            switch (n) {
                // foundationDB field
                case "foundationDB": {
                    foundationDB = FdbConfiguration.from(node);
                    break;
                }
                // gracePeriod field
                case "gracePeriod": {
                    // The readInt result is boxed; a later duplicate of this name overwrites the
                    // earlier value.
                    gracePeriod = node.readInt();
                    break;
                }
                // zookeeper field
                case "zookeeper": {
                    zookeeper = node.readString();
                    break;
                }
                // checkProcessing field
                case "checkProcessing": {
                    checkProcessing = node.readInt();
                    break;
                }
                default: {
                    // Unknown names, including miscased field names such as GracePeriod, are kept
                    // and echoed back by the JSON writer.
                    setAdditionalProperty(n, node.readAny());
                }	// default
            }	// switch name
        }	// for members
    }


    //
    // Get JSON scheme
    //
    public static String getJsonSchema() {
        // The index values here are the CBOR keys used by the codec methods, and the default
        // values match the field initializers.
        return "{\"$id\":\"https://mcloud.example/scheme/mcloud/data/saga/SagaConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SagaConfiguration\",\"description\":\"Saga service configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"foundationDB\":{\"$ref\":\"../../common/FdbConfiguration.json\",\"description\":\"Foundation DB configuration\",\"index\":1,\"_javaField_\":\"foundationDB\"},\"gracePeriod\":{\"type\":\"integer\",\"index\":2,\"description\":\"Keep saga before archiving for inquiries (in seconds)\",\"default\":300,\"_javaField_\":\"gracePeriod\"},\"zookeeper\":{\"type\":\"string\",\"description\":\"Zookeeper connection string (e.g. used by ignite based services)\",\"examples\":[\"localhost:2181\",\"host1.example:2181,host2.example:2181,host3.example:2181\"],\"index\":3,\"_javaField_\":\"zookeeper\"},\"checkProcessing\":{\"type\":\"integer\",\"index\":4,\"description\":\"Check saga processing period (in seconds)\",\"default\":65,\"_javaField_\":\"checkProcessing\"}}}";
    }


    //
    // Encode to CBOR
    //
    @Override
    public CborOutput appendTo(CborOutput target) {
        // additionalProperties are never written to CBOR, so extras read from JSON are lost when
        // the object is re-encoded as CBOR.
        target.addMap();
        // 1 : Foundation DB configuration
        if (foundationDB != null) target.add(1L).add(foundationDB);
        // 2 : Keep saga before archiving for inquiries (in seconds)
        if (gracePeriod != null) target.add(2L).add(gracePeriod.intValue());
        // 3 : Zookeeper connection string (e.g. used by ignite based services)
        if (zookeeper != null) target.add(3L).add(zookeeper);
        // 4 : Check saga processing period (in seconds)
        if (checkProcessing != null) target.add(4L).add(checkProcessing.intValue());
        // Ends the map opened by addMap; with every field null, the map has no entries.
        target.addBreak();
        return target;
    }


    //
    // Write JSON
    //
    @Override
    public JsonOutput appendTo(JsonOutput target) {
        target.addObjectOpen();
        if (foundationDB != null) target.add("foundationDB", foundationDB);
        // intValue unboxes only after the null check, so a null never reaches the writer.
        if (gracePeriod != null) target.add("gracePeriod", gracePeriod.intValue());
        if (zookeeper != null) target.add("zookeeper", zookeeper);
        if (checkProcessing != null) target.add("checkProcessing", checkProcessing.intValue());

        // Extras follow the mapped members, in the order they were first added.
        if (!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet()) {
                target.add(key, additionalProperties.get(key));
            }	// for keys
        }	// non-empty
        target.addObjectClose();
        return target;
    }	// JSON


    //
    // Get any additional properties
    //
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, not a copy, so entries callers add are seen by the JSON writer,
        // equals and hashCode.
        return this.additionalProperties;
    }


    //
    // Get an additional property by name
    //
    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }


    /**
     * Getter for checkProcessing.
     *
     * @return checkProcessing
     */
    public Integer getCheckProcessing() {
        return checkProcessing;
    }	// getter


    /**
     * Getter for foundationDB.
     *
     * @return foundationDB
     */
    public FdbConfiguration getFoundationDB() {
        return foundationDB;
    }	// getter


    /**
     * Getter for gracePeriod.
     *
     * @return gracePeriod
     */
    public Integer getGracePeriod() {
        return gracePeriod;
    }	// getter


    /**
     * Getter for zookeeper.
     *
     * @return zookeeper
     */
    public String getZookeeper() {
        return zookeeper;
    }	// getter


    //
    // Validate members
    //
    @Override
    public void validate() throws ValidationException {
    }




    //
    // Set an additional property
    //
    public SagaConfiguration setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }

    /**
     * Setter for checkProcessing.
     *
     * @param checkProcessing definition
     */
    public SagaConfiguration setCheckProcessing(Integer checkProcessing) {
        // Null is accepted and removes the member from output; the 65 default is not restored.
        this.checkProcessing = checkProcessing;
        return this;
    }	// setter

    /**
     * Setter for foundationDB.
     *
     * @param foundationDB definition
     */
    public SagaConfiguration setFoundationDB(FdbConfiguration foundationDB) {
        this.foundationDB = foundationDB;
        return this;
    }	// setter

    /**
     * Setter for gracePeriod.
     *
     * @param gracePeriod definition
     */
    public SagaConfiguration setGracePeriod(Integer gracePeriod) {
        // Null is accepted here too and drops the member rather than falling back to 300.
        this.gracePeriod = gracePeriod;
        return this;
    }	// setter

    /**
     * Setter for zookeeper.
     *
     * @param zookeeper definition
     */
    public SagaConfiguration setZookeeper(String zookeeper) {
        this.zookeeper = zookeeper;
        return this;
    }	// setter


    @Override
    public String toString() {
        StringBuilder target = new StringBuilder();
        return this.toString(target).toString();
    }


    //
    // Append JSON-like text to StringBuilder
    //
    @Override
    public StringBuilder toString(StringBuilder target) {
        target.append("{ ");
        if (foundationDB != null) {
            target.append("\"foundationDB\": ");
            // The nested configuration appends its own text form; like every member, it ends with
            // a comma.
            foundationDB.toString(target).append((','));
        }
        if (gracePeriod != null) {
            target.append("\"gracePeriod\": ");
            // Numbers are written bare, for example "gracePeriod": 300 followed by a comma.
            target.append(gracePeriod.toString()).append(',');
        }
        if (zookeeper != null) {
            target.append("\"zookeeper\": ");
            // Written through JsonOutput.addJsonString, unlike the bare numbers.
            JsonOutput.addJsonString(target, zookeeper);
            target.append(',');
        }
        if (checkProcessing != null) {
            target.append("\"checkProcessing\": ");
            target.append(checkProcessing.toString()).append(',');
        }

        if (!additionalProperties.isEmpty()) {
            JsonOutput output = new JsonOutput(target);
            // Extras are grouped under _More only in this text form; the JSON writer puts them at
            // the top level.
            target.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }	// for key
            target.append(" },");
        }	// some additional
        // Turns the last comma into a space: the defaults alone give { "gracePeriod":
        // 300,"checkProcessing": 65, which ends as { "gracePeriod": 300,"checkProcessing": 65 }.
        target.setCharAt(target.length() - 1, ' ');
        return target.append('}');
    }


    @Override
    public int hashCode() {
        int result = 1;
        // All five fields feed the 31-based hash; both it and equals include additionalProperties,
        // so configurations that differ only in unknown JSON keys are unequal.
        result = ((result * 31)+((this.foundationDB == null)? 0 : this.foundationDB.hashCode()));
        result = ((result * 31)+((this.checkProcessing == null)? 0 : this.checkProcessing.hashCode()));
        result = ((result * 31)+((this.gracePeriod == null)? 0 : this.gracePeriod.hashCode()));
        result = ((result * 31)+((this.additionalProperties == null)? 0 : this.additionalProperties.hashCode()));
        result = ((result * 31)+((this.zookeeper == null)? 0 : this.zookeeper.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object source) {
        if (source == this) return true;
        if (!(source instanceof SagaConfiguration)) return false;
        SagaConfiguration other = ((SagaConfiguration) source);
        // The Integer fields compare by value through equals, so two separately boxed 300 values
        // match.
        return ((((((this.foundationDB == other.foundationDB)||((this.foundationDB!= null)&&this.foundationDB.equals(other.foundationDB)))&&((this.checkProcessing == other.checkProcessing)||((this.checkProcessing!= null)&&this.checkProcessing.equals(other.checkProcessing))))&&((this.gracePeriod == other.gracePeriod)||((this.gracePeriod!= null)&&this.gracePeriod.equals(other.gracePeriod))))&&((this.additionalProperties == other.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(other.additionalProperties))))&&((this.zookeeper == other.zookeeper)||((this.zookeeper!= null)&&this.zookeeper.equals(other.zookeeper))));
    }

}
