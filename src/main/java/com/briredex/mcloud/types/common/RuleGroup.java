/*
 * Holds one group of rules (id, name, type, rule list, trace setting, version and doc strings) and
 * converts it to and from CBOR and JSON. Construction from either format and mergeFrom both run a
 * private reader. That reader walks the incoming object and fills fields, so reading into an
 * existing instance overwrites scalars and appends to the two lists. CBOR keys are integer member
 * indexes 1 to 7, JSON keys are field names, and the schema text returned by getJsonSchema ties
 * each name to its index. The two appendTo methods and toString write the same fields, skipping
 * null scalars and empty lists; unknown JSON members survive a round trip only through JSON.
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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.Rule;
import com.briredex.mcloud.types.basic.RuleTrace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <dl>
 * <dt>Java Class: <dd>com.briredex.mcloud.types.common.RuleGroup</dd>
 * <dt>Json Schema: <dd>common/RuleGroup.json</dd>
 * </dl>
 * Group of rules
 */
public class RuleGroup implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    private String id;
    private String name;
    private String type;
    /**
     * Starts as an empty list so the readers can append parsed rules straight away; the
     * seven-argument constructor and setRules replace it with the caller's list, which may be
     * null.
     */
    private List<Rule> rules = new ArrayList<>();
    private RuleTrace trace;
    private Long version;
    private List<String> docs = new ArrayList<>();
    /**
     * Collects JSON members whose names match no field. LinkedHashMap keeps their insertion order,
     * so JSON output and toString list them in the order they were read.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public RuleGroup() {
    }

    /**
     * Parses into the freshly initialised empty lists, so the result holds exactly the rules and
     * docs present in the input.
     */
    public RuleGroup(CborObject cbor) {
        fromCborObject(cbor);
    }

    public RuleGroup(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Leaves additionalProperties empty. The lists are stored as given, not copied, so later
     * changes by the caller show through this object.
     */
    public RuleGroup(String id, String name, String type, List<Rule> rules, RuleTrace trace, Long version, List<String> docs) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.rules = rules;
        this.trace = trace;
        this.version = version;
        this.docs = docs;
    }

    /**
     * Unlike the JSON variant, there is no null check here; the value goes straight to asObject.
     */
    public static RuleGroup from(CborValue value) {
        return new RuleGroup(value.asObject());
    }

    /**
     * A JSON null yields null rather than an empty group, so callers reading an optional member
     * get null when it was written as null.
     */
    public static RuleGroup from(JsonAny any) {
        if (any.isNull()) {
            return null;
        } else {
            return new RuleGroup(any);
        }
    }

    private void fromCborObject(CborObject cbor) {
        // A key repeated in the input is applied again: a later scalar wins, and a later array
        // adds its items after the earlier ones.
        for (CborPair pair : cbor) {
            int index = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (index) {
                case 1: this.id = value.asString();
                    break;
                case 2: this.name = value.asString();
                    break;
                case 3: this.type = value.asString();
                    break;
                // Items are appended, so merging a group with two rules into one that already has
                // three leaves five.
                case 4:
                    for (Iterator<CborValue> iterator = value.asArray(); iterator.hasNext();) {
                        this.rules.add(Rule.from(iterator.next()));
                    }
                    break;
                // Conversion of the value is left to RuleTrace; appendTo writes the enum's ordinal
                // under this index.
                case 5: this.trace = RuleTrace.from(value);
                    break;
                case 6: this.version = value.asLong();
                    break;
                case 7:
                    for (Iterator<CborValue> iterator = value.asArray(); iterator.hasNext();) {
                        this.docs.add(iterator.next().asString());
                    }
                    break;
                // Any index outside 1 to 7 aborts the read with CborException, while the JSON
                // reader keeps unknown names instead; fields set before the bad key keep their new
                // values.
                default:
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    private void fromJsonInput(JsonAny json) {
        for (Iterator<JsonEntry> iterator = json.readObject(); iterator.hasNext();) {
            JsonEntry pair = iterator.next();
            String key = pair.getKey();
            JsonAny any = pair.getValue();
            switch (key) {
                case "id": this.id = any.readString();
                    break;
                case "name": this.name = any.readString();
                    break;
                case "type": this.type = any.readString();
                    break;
                case "rules":
                    for (Iterator<JsonAny> iterator1 = any.readArray(); iterator1.hasNext();) {
                        rules.add(Rule.from(iterator1.next()));
                    }
                    break;
                case "trace": this.trace = RuleTrace.from(any);
                    break;
                case "version": this.version = any.readLong();
                    break;
                case "docs":
                    for (Iterator<JsonAny> iterator1 = any.readArray(); iterator1.hasNext();) {
                        docs.add(iterator1.next().readString());
                    }
                    break;
                // Unknown names are kept rather than rejected, so extra JSON members pass through
                // to JSON output and count in equals and hashCode.
                default:
                    setAdditionalProperty(key, any.readAny());
            }
        }
    }

    /**
     * Returns the draft-07 schema as a literal; each property's index value is the integer key
     * used by the CBOR reader and writer, and must stay in step with them.
     */
    static public String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/common/RuleGroup.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"RuleGroup\",\"description\":\"Group of rules\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"string\",\"description\":\"Rule group unique identifier within rule set\",\"index\":1,\"_javaField_\":\"id\"},\"name\":{\"type\":\"string\",\"description\":\"Rule group name, human readable\",\"index\":2,\"_javaField_\":\"name\"},\"type\":{\"type\":\"string\",\"description\":\"Rule group type, RFU, machine readable\",\"index\":3,\"_javaField_\":\"type\"},\"rules\":{\"type\":\"array\",\"description\":\"Array of rules\",\"index\":4,\"items\":{\"$ref\":\"../basic/Rule.json\"},\"_javaField_\":\"rules\"},\"trace\":{\"$ref\":\"../basic/RuleTrace.json\",\"description\":\"Enable rule group tracing for debug purposes\",\"index\":5,\"default\":\"OFF\",\"_javaField_\":\"trace\"},\"version\":{\"type\":\"integer\",\"format\":\"long\",\"description\":\"Rule group version\",\"index\":6,\"_javaField_\":\"version\"},\"docs\":{\"type\":\"array\",\"items\":{\"type\":\"string\"},\"description\":\"Rule group documentation, not logged during execution\",\"index\":7,\"_javaField_\":\"docs\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput cbor) {
        // The map is opened without a size and closed by the final addBreak, so members can be
        // omitted freely; each present member is written as an index key followed by its value.
        cbor.addMap();
        if (id != null) {
            cbor.add(1L).add(id);
        }
        if (name != null) {
            cbor.add(2L).add(name);
        }
        if (type != null) {
            cbor.add(3L).add(type);
        }
        // A null or empty list writes no key at all, so reading the output back gives an empty
        // list, not null.
        if (rules != null && !rules.isEmpty()) {
            cbor.add(4L).addArray();
            for (Rule obj: rules) {
                // Null entries are dropped, so a list of three rules with one null is written as
                // two items.
                if (obj != null) {
                    cbor.add(obj);
                }
            }
            cbor.addBreak();
        }
        if (trace != null) {
            // Trace travels as its ordinal number, so reordering the RuleTrace constants changes
            // what existing CBOR data means.
            cbor.add(5L).add(trace.ordinal());
        }
        if (version != null) {
            cbor.add(6L).add(version.longValue());
        }
        if (docs != null && !docs.isEmpty()) {
            cbor.add(7L).addArray();
            for (String obj: docs) {
                if (obj != null) {
                    cbor.add(obj);
                }
            }
            cbor.addBreak();
        }
        // additionalProperties are not written here; members kept from JSON input do not appear in
        // the CBOR form.
        cbor.addBreak();
        return cbor;
    }

    @Override
    public JsonOutput appendTo(JsonOutput json) {
        // Field order and omission rules mirror the CBOR writer, and null list entries are
        // likewise skipped.
        json.addObjectOpen();
        if (id != null) {
            json.add("id", id);
        }
        if (name != null) {
            json.add("name", name);
        }
        if (type != null) {
            json.add("type", type);
        }
        if (rules != null && !rules.isEmpty()) {
            json.addArrayOpen("rules");
            for (Rule obj: rules) {
                if (obj != null) {
                    json.add(obj);
                }
            }
            json.addArrayClose();
        }
        if (trace != null) {
            json.add("trace", trace);
        }
        if (version != null) {
            json.add("version", version.longValue());
        }
        if (docs != null && !docs.isEmpty()) {
            json.addArrayOpen("docs");
            for (String obj: docs) {
                if (obj != null) {
                    json.add(obj);
                }
            }
            json.addArrayClose();
        }
        // Extra members are appended after the known fields under their own names, so a JSON read
        // followed by a write keeps them.
        if (!additionalProperties.isEmpty()) {
            for (String key: additionalProperties.keySet()) {
                json.add(key, additionalProperties.get(key));
            }
        }
        json.addObjectClose();
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RuleGroup)) return false;
        RuleGroup other = (RuleGroup) o;
        // Compares all eight fields including additionalProperties; lists compare element by
        // element in order, so the same rules in another order make groups unequal.
        return ((this.trace == other.trace) || ((this.trace!= null)&&this.trace.equals(other.trace)))
            && ((this.docs == other.docs) || ((this.docs!= null)&&this.docs.equals(other.docs)))
            && ((this.name == other.name) || ((this.name!= null)&&this.name.equals(other.name)))
            && ((this.rules == other.rules) || ((this.rules!= null)&&this.rules.equals(other.rules)))
            && ((this.id == other.id) || ((this.id!= null)&&this.id.equals(other.id)))
            && ((this.additionalProperties == other.additionalProperties) || ((this.additionalProperties!= null)&&this.additionalProperties.equals(other.additionalProperties)))
            && ((this.type == other.type) || ((this.type!= null)&&this.type.equals(other.type)))
            && ((this.version == other.version) || ((this.version!= null)&&this.version.equals(other.version)));
    }

    /**
     * Getters hand back the live field objects, so changing a returned list or map changes this
     * group.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public List<String> getDocs() {
        return this.docs;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public List<Rule> getRules() {
        return this.rules;
    }

    public RuleTrace getTrace() {
        return this.trace;
    }

    public String getType() {
        return this.type;
    }

    public Long getVersion() {
        return this.version;
    }

    @Override
    public int hashCode() {
        // Folds in the same eight fields as equals, in the same order, multiplying by 31 before
        // each; int overflow just wraps.
        int hash = 1;
        hash *= 31;
        hash += ((null == this.trace)? 0: this.trace.hashCode());
        hash *= 31;
        hash += ((null == this.docs)? 0: this.docs.hashCode());
        hash *= 31;
        hash += ((null == this.name)? 0: this.name.hashCode());
        hash *= 31;
        hash += ((null == this.rules)? 0: this.rules.hashCode());
        hash *= 31;
        hash += ((null == this.id)? 0: this.id.hashCode());
        hash *= 31;
        hash += ((null == this.additionalProperties)? 0: this.additionalProperties.hashCode());
        hash *= 31;
        hash += ((null == this.type)? 0: this.type.hashCode());
        hash *= 31;
        hash += ((null == this.version)? 0: this.version.hashCode());
        return hash;
    }

    /**
     * Fills this instance in place without clearing it first: present scalars are overwritten,
     * absent ones keep their value, and list items are added to the current lists.
     */
    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * A name already present has its value replaced; this map is never null, since no constructor
     * or setter swaps it out.
     */
    public RuleGroup setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public RuleGroup setDocs(List<String> value) {
        this.docs = value;
        return this;
    }

    public RuleGroup setId(String value) {
        this.id = value;
        return this;
    }

    public RuleGroup setName(String value) {
        this.name = value;
        return this;
    }

    public RuleGroup setRules(List<Rule> value) {
        this.rules = value;
        return this;
    }

    public RuleGroup setTrace(RuleTrace value) {
        this.trace = value;
        return this;
    }

    public RuleGroup setType(String value) {
        this.type = value;
        return this;
    }

    public RuleGroup setVersion(Long value) {
        this.version = value;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder builder) {
        // Every field written is followed by a comma, and the last character is later overwritten
        // with a space, removing the trailing comma.
        builder.append("{ ");
        if (id != null) {
            builder.append("\"id\": ");
            JsonOutput.addJsonString(builder, id);
            builder.append(',');
        }
        if (name != null) {
            builder.append("\"name\": ");
            JsonOutput.addJsonString(builder, name);
            builder.append(',');
        }
        if (type != null) {
            builder.append("\"type\": ");
            JsonOutput.addJsonString(builder, type);
            builder.append(',');
        }
        if (rules != null && !rules.isEmpty()) {
            builder.append("\"rules\": ").append('[');
            for (Iterator<Rule> iterator = rules.iterator(); iterator.hasNext();) {
                Rule obj = iterator.next();
                // Unlike appendTo, null entries are shown as null here, so the printed count
                // matches the list size.
                if (obj != null) {
                    obj.toString(builder);
                } else {
                    builder.append("null");
                }
                if (iterator.hasNext()) {
                    builder.append(", ");
                } else {
                    break;
                }
            }
            builder.append(']').append(',');
        }
        if (trace != null) {
            builder.append("\"trace\": ");
            this.trace.toString(builder).append(',');
        }
        if (version != null) {
            builder.append("\"version\": ").append(version.toString());
            builder.append(',');
        }
        if (docs != null && !docs.isEmpty()) {
            builder.append("\"docs\": ").append('[');
            for (Iterator<String> iterator = docs.iterator(); iterator.hasNext();) {
                String obj = iterator.next();
                if (obj != null) {
                    JsonOutput.addJsonString(builder, obj);
                } else {
                    builder.append("null");
                }
                if (iterator.hasNext()) {
                    builder.append(", ");
                } else {
                    break;
                }
            }
            builder.append(']').append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // The JsonOutput wraps the same builder, so its writes land inside the _More braces
            // added around it.
            JsonOutput json = new JsonOutput(builder);
            builder.append("\"_More\": { ");
            for (String key: additionalProperties.keySet()) {
                json.add(key, additionalProperties.get(key));
            }
            builder.append(" }");
            builder.append(',');
        }
        // With id "a" only, the builder holds { "id": "a", and becomes { "id": "a" } after this
        // step; with no fields it holds "{ " and its space is overwritten by a space, giving { }.
        builder.setCharAt(builder.length() - 1, ' ');
        builder.append('}');
        return builder;
    }

    /**
     * No checks are made, so validate accepts every instance.
     */
    @Override
    public void validate() throws ValidationException {
    }

}
