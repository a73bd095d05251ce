/*
 * Holds one configuration record and converts it to and from two encodings: CBOR maps keyed by the
 * integers 1 to 6, and JSON objects keyed by field name. Decoding goes through fromCborObject or
 * fromJsonInput, which the constructors, the static from methods and mergeFrom all reach. Each
 * decoder writes only the fields present in its input over the current state. JSON members outside
 * the six known names are kept in additionalProperties and written back by the JSON writer. The
 * CBOR reader rejects any unknown index, and the CBOR writer leaves the extras out.
 */
package com.briredex.mcloud.types.data;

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
import com.briredex.mcloud.types.basic.CloudInstanceType;
import com.briredex.mcloud.types.common.FdbConfiguration;
import com.briredex.mcloud.types.common.cards.ClassicCardsConfiguration;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

//@formatter:off
/**
 * mCloud global configuration
 */
//@formatter:on
public class GlobalConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    private ClassicCardsConfiguration classicCards;
    private String zookeeper;
    private FdbConfiguration foundationDB;
    private String name;
    /**
     * Starts as FALSE, so a record built with no arguments, or decoded from input that lacks this
     * key, still writes sagaService false. The six-argument constructor and the setter can still
     * make it null, which drops the key from every output.
     */
    private Boolean sagaService = Boolean.FALSE; //optional
    /**
     * Keeps JSON members whose names the reader does not recognise, in arrival order. The map is
     * created once and never replaced in this class.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>(); // any_more
    private CloudInstanceType type;

    public GlobalConfiguration() {
    }

    /**
     * Starts from the field defaults, so any key absent from the input leaves sagaService FALSE
     * and the other typed fields null.
     */
    public GlobalConfiguration(CborObject from) {
        fromCborObject(from);
    }

    public GlobalConfiguration(JsonAny from) {
        fromJsonInput(from);
    }

    /**
     * Takes every typed field as given, so passing null for sagaService overrides its FALSE
     * default. additionalProperties stays empty.
     */
    public GlobalConfiguration(String name, CloudInstanceType type, FdbConfiguration foundationDB, ClassicCardsConfiguration classicCards, Boolean sagaService, String zookeeper) {
        this.name = name;
        this.type = type;
        this.foundationDB = foundationDB;
        this.classicCards = classicCards;
        this.sagaService = sagaService;
        this.zookeeper = zookeeper;
    }

    /**
     * Unlike the JSON overload, makes no null check and hands the value straight to asObject.
     */
    public static GlobalConfiguration from(CborValue fromValue) {
        return new GlobalConfiguration(fromValue.asObject());
    }

    /**
     * A JSON null yields a null reference rather than an empty record, so callers must handle
     * null.
     */
    public static GlobalConfiguration from(JsonAny value) {
        if (value.isNull()) {
            return null;
        }
        return new GlobalConfiguration(value);
    }

    /**
     * The integer key of each pair picks the field. A repeated key overwrites the earlier value,
     * and fields whose keys are missing keep their current values, which is what lets mergeFrom
     * merge. An index outside 1 to 6 throws CborException after any earlier pairs have already
     * been applied.
     */
    private void fromCborObject(CborObject fromObject) {
        int field;
        for (CborPair pair : fromObject) {
            CborValue key = pair.getKey();
            field = key.asInt();
            CborValue value = pair.getValue();
            switch (field) {
                case 1:
                    name = value.asString();
                    break;

                case 2:
                    type = CloudInstanceType.from(value);
                    break;

                case 3:
                    foundationDB = FdbConfiguration.from(value);
                    break;

                case 4:
                    classicCards = ClassicCardsConfiguration.from(value);
                    break;

                case 5:
                    sagaService = value.asBoolean();
                    break;

                case 6:
                    zookeeper = value.asString();
                    break;

                default:
                    throw new CborException("Unexpected member index: " + field);
            }
        }
    }

    /**
     * Matches member names exactly, including case. For example, {"name":"a","extra":1} sets name
     * to a and stores extra in additionalProperties. Unknown names never throw here, unlike on the
     * CBOR path.
     */
    private void fromJsonInput(JsonAny fromObject) {
        for (Iterator<JsonEntry> it = fromObject.readObject(); it.hasNext(); ) {
            JsonEntry entry = it.next();
            String field = entry.getKey();
            JsonAny value = entry.getValue();
            switch (field) {
                case "name":
                    name = value.readString();
                    break;

                case "type":
                    type = CloudInstanceType.from(value);
                    break;

                case "foundationDB":
                    foundationDB = FdbConfiguration.from(value);
                    break;

                case "classicCards":
                    classicCards = ClassicCardsConfiguration.from(value);
                    break;

                case "sagaService":
                    sagaService = value.readBoolean();
                    break;

                case "zookeeper":
                    zookeeper = value.readString();
                    break;

                default:
                    setAdditionalProperty(field, value.readAny()); // any_more
            }
        }
    }

    /**
     * The index and _javaField_ entries tie each schema property to its CBOR key and Java field.
     * Changing a key in fromCborObject or appendTo therefore means changing it here as well.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/GlobalConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GlobalConfiguration\",\"description\":\"mCloud global configuration\",\"type\":\"object\",\"properties\":{\"name\":{\"type\":\"string\",\"description\":\"mCloud instance name\",\"index\":1,\"_javaField_\":\"name\"},\"type\":{\"$ref\":\"../basic/CloudInstanceType.json\",\"description\":\"mCloud instance type: TEST/PROD/DEMO\",\"index\":2,\"_javaField_\":\"type\"},\"foundationDB\":{\"$ref\":\"../common/FdbConfiguration.json\",\"description\":\"Global Foundation DB cluster configuration\",\"index\":3,\"_javaField_\":\"foundationDB\"},\"classicCards\":{\"$ref\":\"../common/cards/ClassicCardsConfiguration.json\",\"description\":\"Global Classic Cards parameters\",\"index\":4,\"_javaField_\":\"classicCards\"},\"sagaService\":{\"type\":\"boolean\",\"description\":\"Saga service shall be present for transaction/sessions processing\",\"default\":false,\"index\":5,\"_javaField_\":\"sagaService\"},\"zookeeper\":{\"type\":\"string\",\"description\":\"Zookeeper connection string (e.g. used by ignite based services)\",\"examples\":[\"localhost:2181\",\"node1.example:2181,node2.example:2181,node3.example:2181\"],\"index\":6,\"_javaField_\":\"zookeeper\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput to) {
        // Opens a map that the addBreak call at the end closes. Null fields are skipped entirely,
        // so a null field and an absent key decode to the same state.
        to.addMap();
        if (name != null) {
            to.add(1).add(name);
        }
        if (type != null) {
            // The enum is written as its ordinal, so reordering the CloudInstanceType constants
            // changes the numbers written for the same values.
            to.add(2).add(type.ordinal());
        }
        if (foundationDB != null) {
            to.add(3).add(foundationDB);
        }
        if (classicCards != null) {
            to.add(4).add(classicCards);
        }
        if (sagaService != null) {
            // The cast unboxes the value; the null check above keeps it from throwing.
            to.add(5).add((boolean) sagaService);
        }
        if (zookeeper != null) {
            to.add(6).add(zookeeper);
        }
        to.addBreak();
        return to;
    }

    @Override
    public JsonOutput appendTo(JsonOutput to) {
        // Keys come out in the order name, type, foundationDB, classicCards, sagaService,
        // zookeeper. The entries of additionalProperties follow at the same level, in insertion
        // order.
        to.addObjectOpen();
        String name = this.name;
        if (name != null) {
            to.add("name", name);
        }
        CloudInstanceType type = this.type;
        if (type != null) {
            to.add("type", type);
        }
        FdbConfiguration foundationDB = this.foundationDB;
        if (foundationDB != null) {
            to.add("foundationDB", foundationDB);
        }
        ClassicCardsConfiguration classicCards = this.classicCards;
        if (classicCards != null) {
            to.add("classicCards", classicCards);
        }
        Boolean sagaService = this.sagaService;
        if (sagaService != null) {
            to.add("sagaService", (boolean) sagaService);
        }
        String zookeeper = this.zookeeper;
        if (zookeeper != null) {
            to.add("zookeeper", zookeeper);
        }
        if (!additionalProperties.isEmpty()) { // any_more
            for (String key : additionalProperties.keySet()) {
                to.add(key, additionalProperties.get(key));
            }
        }
        to.addObjectClose();
        return to;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GlobalConfiguration)) {
            return false;
        }
        GlobalConfiguration rhs = (GlobalConfiguration) o;
        // Compares all seven fields, additionalProperties included. Two records with the same six
        // values but different extra JSON members are therefore unequal. hashCode combines the
        // same seven fields, which keeps it consistent with this method.
        return (this.classicCards == rhs.classicCards || (this.classicCards != null && this.classicCards.equals(rhs.classicCards))) && (this.zookeeper == rhs.zookeeper || (this.zookeeper != null && this.zookeeper.equals(rhs.zookeeper))) && (this.name == rhs.name || (this.name != null && this.name.equals(rhs.name))) && (this.foundationDB == rhs.foundationDB || (this.foundationDB != null && this.foundationDB.equals(rhs.foundationDB))) && (this.sagaService == rhs.sagaService || (this.sagaService != null && this.sagaService.equals(rhs.sagaService))) && ((this.additionalProperties == rhs.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(rhs.additionalProperties)))) && (this.type == rhs.type || (this.type != null && this.type.equals(rhs.type)));
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter this record's JSON
     * output, equality and hash.
     */
    public Map<String, JsonAny> getAdditionalProperties() { // any_more
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) { // any_more
        return this.additionalProperties.get(name);
    }

    /**
     * Global Classic Cards parameters
     */
    public ClassicCardsConfiguration getClassicCards() {
        return classicCards;
    }

    /**
     * Global Foundation DB cluster configuration
     */
    public FdbConfiguration getFoundationDB() {
        return foundationDB;
    }

    /**
     * mCloud instance name
     */
    public String getName() {
        return name;
    }

    public Boolean getSagaService() {
        return sagaService;
    }

    /**
     * mCloud instance type: TEST/PROD/DEMO
     */
    public CloudInstanceType getType() {
        return type;
    }

    /**
     * Zookeeper connection string (e.g. used by ignite based services)
     */
    public String getZookeeper() {
        return zookeeper;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Each step multiplies the running value by 31 and adds the next field's hash, using 0 for
        // null, in the same field order that equals checks.
        result = 31 * result + ((this.classicCards == null) ? 0 : this.classicCards.hashCode());
        result = 31 * result + ((this.zookeeper == null) ? 0 : this.zookeeper.hashCode());
        result = 31 * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = 31 * result + ((this.foundationDB == null) ? 0 : this.foundationDB.hashCode());
        result = 31 * result + ((this.sagaService == null) ? 0 : this.sagaService.hashCode());
        result = 31 * result + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        result = 31 * result + ((this.type == null) ? 0 : this.type.hashCode());
        return result;
    }

    @Override
    public void mergeFrom(CborObject from) {
        // Applies only the keys present in from on top of the current values; unknown indexes
        // throw as described in fromCborObject.
        fromCborObject(from);
    }

    @Override
    public void mergeFrom(JsonAny from) {
        // Also adds unknown members to additionalProperties. A name already there gets the new
        // value but keeps its original position in the map.
        fromJsonInput(from);
    }

    /**
     * Does not check name against the six known fields. The JSON writer emits the entry after the
     * known fields.
     */
    public GlobalConfiguration setAdditionalProperty(String name, JsonAny value) { // any_more
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Global Classic Cards parameters
     */
    public GlobalConfiguration setClassicCards(ClassicCardsConfiguration classicCards) {
        this.classicCards = classicCards;
        return this;
    }

    /**
     * Global Foundation DB cluster configuration
     */
    public GlobalConfiguration setFoundationDB(FdbConfiguration foundationDB) {
        this.foundationDB = foundationDB;
        return this;
    }

    /**
     * mCloud instance name
     */
    public GlobalConfiguration setName(String name) {
        this.name = name;
        return this;
    }

    public GlobalConfiguration setSagaService(Boolean sagaService) {
        this.sagaService = sagaService;
        return this;
    }

    /**
     * mCloud instance type: TEST/PROD/DEMO
     */
    public GlobalConfiguration setType(CloudInstanceType type) {
        this.type = type;
        return this;
    }

    /**
     * Zookeeper connection string (e.g. used by ignite based services)
     */
    public GlobalConfiguration setZookeeper(String zookeeper) {
        this.zookeeper = zookeeper;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Each present field writes its text followed by a comma, and the setCharAt below turns
        // the last character into a space. With only name "a" set and sagaService null, { "name":
        // "a", becomes { "name": "a" }. With every field null and no extras, the text { becomes {
        // }.
        sb.append("{ ");
        if (name != null) {
            sb.append("\"name\": ");
            JsonOutput.addJsonString(sb, name);
            sb.append(',');
        }
        if (type != null) {
            sb.append("\"type\": ");
            type.toString(sb).append(',');
        }
        if (foundationDB != null) {
            sb.append("\"foundationDB\": ");
            foundationDB.toString(sb).append(',');
        }
        if (classicCards != null) {
            sb.append("\"classicCards\": ");
            classicCards.toString(sb).append(',');
        }
        if (sagaService != null) {
            sb.append("\"sagaService\": ");
            sb.append(sagaService.toString());
            sb.append(',');
        }
        if (zookeeper != null) {
            sb.append("\"zookeeper\": ");
            JsonOutput.addJsonString(sb, zookeeper);
            sb.append(',');
        }
        if (!additionalProperties.isEmpty()) { // any_more
            JsonOutput jsonOutput = new JsonOutput(sb);
            // Unlike the JSON writer, this groups extra members under a _More key instead of
            // mixing them in with the named fields.
            sb.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                jsonOutput.add(key, additionalProperties.get(key));
            }
            sb.append(" },");
        }
        // replace the trailing comma (or the space after the brace)
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    @Override
    public void validate() throws ValidationException {
    }
}
