/*
 * Holds a rule set and converts it between CBOR, JSON and a readable JSON-like text. A rule set
 * has identifiers, rule groups, a trace mode, a version, list, set and property collections,
 * documentation lines and required field names. Input arrives through the CBOR or JSON
 * constructors or mergeFrom, which route to fromCborObject or fromJsonInput. Output goes through
 * the two appendTo overloads and toString. CBOR names members by integer index 1 to 11 and JSON by
 * name, matching the "index" entries of the embedded schema. Null fields and empty lists are left
 * out of every output form.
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
import com.briredex.mcloud.types.basic.AppLists;
import com.briredex.mcloud.types.basic.AppProperties;
import com.briredex.mcloud.types.basic.AppSets;
import com.briredex.mcloud.types.basic.RuleTrace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Set of {@link RuleGroup rule groups} */
public class RuleSet implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
    /**
     * Returns the draft-07 schema text defined further down, which pairs each JSON member name
     * with its CBOR index and its Java field.
     */
    public static String getJsonSchema()
    {
        return JSON_SCHEMA;
    }


    // properties

    /** Rule set unique identifier */
    private String id;

    /** Rule set name, human readable */
    private String name;

    /** Rule set type, machine readable */
    private String type;

    /** Array of rule groups */
    private List<RuleGroup> ruleGroups = new ArrayList<>();

    /** Enable rule set tracing for debug purposes */
    private RuleTrace trace;

    /** Rule set version */
    private Long version;

    /** Lists collection used by rules */
    private AppLists lists;

    /** Sets collection used by rules */
    private AppSets sets;

    /** RuleSet documentation, not logged during execution */
    private List<String> docs = new ArrayList<>();

    /** List of fields required by this rule-set */
    private List<String> required = new ArrayList<>();

    /** Map of field shortcuts */
    private AppProperties fields;


    /**
     * Holds JSON members whose names match none of the known keys, in arrival order, so JSON
     * output writes them back in that order. CBOR decoding never fills this map and CBOR output
     * never writes it.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    /**
     * Leaves the strings, version, trace and the three collection objects null, and the three
     * lists empty.
     */
    public RuleSet()
    {
    }

    /**
     * Decodes a CBOR map into the new instance. An unknown member index makes the constructor
     * throw CborException.
     */
    public RuleSet(CborObject cbor)
    {
        fromCborObject(cbor);
    }

    /**
     * Reads a JSON object into the new instance. Unknown member names land in additionalProperties
     * instead of failing.
     */
    public RuleSet(JsonAny any)
    {
        fromJsonInput(any);
    }

    /**
     * Stores the given lists by reference, so later changes made by the caller through those lists
     * show here, and any argument may be null. additionalProperties still starts empty.
     */
    public RuleSet(String id, String name, String type, List<RuleGroup> ruleGroups, RuleTrace trace, Long version,
                 AppLists lists, AppSets sets, List<String> docs, List<String> required,
                 AppProperties fields)
    {
        this.id = id;
        this.name = name;
        this.type = type;
        this.ruleGroups = ruleGroups;
        this.trace = trace;
        this.version = version;
        this.lists = lists;
        this.sets = sets;
        this.docs = docs;
        this.required = required;
        this.fields = fields;
    }


    /**
     * Converts the value with asObject and decodes the resulting map.
     */
    public static RuleSet from(CborValue cbor)
    {
        return new RuleSet(cbor.asObject());
    }

    /**
     * A JSON null yields null rather than an empty rule set; any other value is read as an object.
     */
    public static RuleSet from(JsonAny any)
    {
        if(any.isNull()) return null;
        return new RuleSet(any);
    }


    /**
     * Walks the map's pairs in stored order and assigns each by its integer key. Scalar members
     * overwrite earlier values, while keys 4, 9 and 10 append to the existing lists. So a repeated
     * key, or a second decode into the same instance, accumulates entries: decoding a docs array
     * of 2 strings and then one of 3 leaves 5.
     */
    private void fromCborObject(CborObject cbor)
    {
        for (Iterator items = cbor.iterator(); items.hasNext();)
        {
            CborPair item = (CborPair) items.next();
            // Keys are integers equal to the "index" values in JSON_SCHEMA; values are converted
            // per member by the case below.
            int index = item.getKey().asInt();
            CborValue value = item.getValue();
            switch (index)
            {
                case 1:
                        this.id = value.asString();
                    break;
                case 2:
                        this.name = value.asString();
                    break;
                case 3:
                        this.type = value.asString();
                    break;
                case 4:
                    // Each array element is decoded by RuleGroup.from and added after any groups
                    // already held.
                    for (Iterator<CborValue> it = value.asArray(); it.hasNext();) this.ruleGroups.add(RuleGroup.from(it.next()));
                    break;
                case 5:
                        this.trace = RuleTrace.from(value);
                    break;
                case 6:
                        this.version = value.asLong();
                    break;
                case 7:
                        this.lists = AppLists.from(value);
                    break;
                case 8:
                        this.sets = AppSets.from(value);
                    break;
                case 9:
                    for (Iterator<CborValue> it = value.asArray(); it.hasNext();) this.docs.add(it.next().asString());
                    break;
                case 10:
                    for (Iterator<CborValue> it = value.asArray(); it.hasNext();) this.required.add(it.next().asString());
                    break;
                case 11:
                        this.fields = AppProperties.from(value);
                    break;
                // An unknown index aborts decoding with CborException. When reached through
                // mergeFrom, members assigned before the bad key keep their new values.
                default:
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Matches members by name, with the same overwrite and append behaviour as the CBOR reader.
     * Unlike the CBOR reader, it never fails on an unknown member.
     */
    private void fromJsonInput(JsonAny any)
    {
        for (Iterator<JsonEntry> fields = any.readObject(); fields.hasNext();)
        {
            JsonEntry item = fields.next();
            String index = item.getKey();
            JsonAny value = item.getValue();
            switch (index)
            {
                case "id":
                    this.id = value.readString();
                    break;
                case "name":
                    this.name = value.readString();
                    break;
                case "type":
                    this.type = value.readString();
                    break;
                case "ruleGroups":
                    // Rule groups append to the existing list, so merging two documents with 1 and
                    // 2 groups leaves 3.
                    for (Iterator<JsonAny> it = value.readArray(); it.hasNext();) this.ruleGroups.add(RuleGroup.from(it.next()));
                    break;
                case "trace":
                    this.trace = RuleTrace.from(value);
                    break;
                case "version":
                    this.version = value.readLong();
                    break;
                case "lists":
                    this.lists = AppLists.from(value);
                    break;
                case "sets":
                    this.sets = AppSets.from(value);
                    break;
                case "docs":
                    for (Iterator<JsonAny> it = value.readArray(); it.hasNext();) this.docs.add(it.next().readString());
                    break;
                case "required":
                    for (Iterator<JsonAny> it = value.readArray(); it.hasNext();) this.required.add(it.next().readString());
                    break;
                case "fields":
                    this.fields = AppProperties.from(value);
                    break;
                // A repeated unknown name replaces the earlier value, and the map keeps the
                // position of the first insertion.
                default:
                    setAdditionalProperty(index, value.readAny());
            }
        }
    }


    /**
     * The index numbers here must match the case labels in fromCborObject and the keys written by
     * appendTo(CborOutput), since encoded data carries only those numbers. The "OFF" default for
     * trace exists only in this schema; the Java field itself starts null.
     */
    private static final String JSON_SCHEMA = "{\"$id\":\"https://vendor.example/scheme/mcloud/common/RuleSet.json\","
            + "\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"RuleSet\","
            + "\"description\":\"Set of rules with type information\","
            + "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\","
            + "\"properties\":{"
            + "\"id\":{\"type\":\"string\",\"description\":\"Rule set unique identifier\",\"index\":1,\"_javaField_\":\"id\"},"
            + "\"name\":{\"type\":\"string\",\"description\":\"Rule set name, human readable\",\"index\":2,"
            +      "\"_javaField_\":\"name\"},"
            + "\"type\":{\"type\":\"string\",\"description\":\"Rule set type, machine readable\",\"index\":3,"
            +      "\"_javaField_\":\"type\"},"
            + "\"ruleGroups\":{\"type\":\"array\",\"description\":\"Array of rule groups\",\"index\":4,"
            +      "\"items\":{\"$ref\":\"./RuleGroup.json\"},\"_javaField_\":\"ruleGroups\"},"
            + "\"trace\":{\"$ref\":\"../basic/RuleTrace.json\",\"description\":\"Enable rule set tracing for debug purposes\","
            +      "\"index\":5,\"default\":\"OFF\",\"_javaField_\":\"trace\"},"
            + "\"version\":{\"type\":\"integer\",\"format\":\"long\",\"description\":\"Rule set version\",\"index\":6,"
            +     "\"_javaField_\":\"version\"},"
            + "\"lists\":{\"$ref\":\"../basic/AppLists.json\",\"description\":\"Lists collection used by rules\",\"index\":7,"
            +      "\"_javaField_\":\"lists\"},"
            + "\"sets\":{\"$ref\":\"../basic/AppSets.json\",\"description\":\"Sets collection used by rules\",\"index\":8,"
            +      "\"_javaField_\":\"sets\"},"
            + "\"docs\":{\"type\":\"array\",\"items\":{\"type\":\"string\"},"
            +      "\"description\":\"RuleSet documentation, not logged during execution\",\"index\":9,\"_javaField_\":\"docs\"},"
            + "\"required\":{\"type\":\"array\",\"items\":{\"type\":\"string\"},"
            +      "\"description\":\"List of fields required by this rule-set\",\"index\":10,\"_javaField_\":\"required\"},"
            + "\"fields\":{\"$ref\":\"../basic/AppProperties.json\",\"description\":\"Map of field shortcuts\",\"index\":11,"
            +      "\"_javaField_\":\"fields\"}"
            + "}}";


    @Override
    public void validate() throws ValidationException
    {
    }

    /**
     * Two fields count as equal when both refer to the same object, or when this side is non-null
     * and equals the other. Having one side null and the other not makes the sets unequal.
     * additionalProperties is compared too, so two rule sets differing only in unknown JSON
     * members are unequal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) return true;
        if (!(obj instanceof RuleSet)) return false;
        RuleSet other = (RuleSet) obj;
        return (this.ruleGroups == other.ruleGroups || (this.ruleGroups != null && this.ruleGroups.equals(other.ruleGroups)))
            && (this.sets == other.sets || (this.sets != null && this.sets.equals(other.sets)))
            && (this.type == other.type || (this.type != null && this.type.equals(other.type)))
            && (this.version == other.version || (this.version != null && this.version.equals(other.version)))
            && (this.required == other.required || (this.required != null && this.required.equals(other.required)))
            && (this.trace == other.trace || (this.trace != null && this.trace.equals(other.trace)))
            && (this.docs == other.docs || (this.docs != null && this.docs.equals(other.docs)))
            && (this.lists == other.lists || (this.lists != null && this.lists.equals(other.lists)))
            && (this.name == other.name || (this.name != null && this.name.equals(other.name)))
            && (this.id == other.id || (this.id != null && this.id.equals(other.id)))
            && (this.additionalProperties == other.additionalProperties
                || (this.additionalProperties != null && this.additionalProperties.equals(other.additionalProperties)))
            && (this.fields == other.fields || (this.fields != null && this.fields.equals(other.fields)));
    }

    /**
     * Folds the same twelve members as equals into one value with multiplier 31, counting null as
     * 0. Objects equal under equals therefore hash equally. Intermediate products may overflow and
     * wrap, which is harmless for hashing.
     */
    @Override
    public int hashCode()
    {
        int result = 1;
        result = 31 * result + ((ruleGroups == null) ? 0 : ruleGroups.hashCode());
        result = 31 * result + ((sets == null) ? 0 : sets.hashCode());
        result = 31 * result + ((type == null) ? 0 : type.hashCode());
        result = 31 * result + ((version == null) ? 0 : version.hashCode());
        result = 31 * result + ((required == null) ? 0 : required.hashCode());
        result = 31 * result + ((trace == null) ? 0 : trace.hashCode());
        result = 31 * result + ((docs == null) ? 0 : docs.hashCode());
        result = 31 * result + ((lists == null) ? 0 : lists.hashCode());
        result = 31 * result + ((name == null) ? 0 : name.hashCode());
        result = 31 * result + ((id == null) ? 0 : id.hashCode());
        result = 31 * result + ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
        result = 31 * result + ((fields == null) ? 0 : fields.hashCode());
        return result;
    }

    /**
     * Decodes onto the current state without clearing it. Members present in the input replace
     * scalars, absent members keep their values, and the lists grow.
     */
    @Override
    public void mergeFrom(CborObject cbor)
    {
        fromCborObject(cbor);
    }

    /**
     * JSON counterpart of the merge above: unknown names are added to additionalProperties or
     * replace an entry of the same name.
     */
    @Override
    public void mergeFrom(JsonAny any)
    {
        fromJsonInput(any);
    }

    @Override
    public String toString()
    {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Appends every present member followed by a comma, then turns the last character into a space
     * before closing. An empty rule set prints "{ }" because the replaced character is the space
     * after the brace. With only id "x", the output is { "id": "x" } with the trailing comma gone.
     */
    @Override
    public StringBuilder toString(StringBuilder sb)
    {
        sb.append("{ ");
        if (this.id != null)
        {
            sb.append("\"id\": ");
            JsonOutput.addJsonString(sb, this.id);
            sb.append(',');
        }
        if (this.name != null)
        {
            sb.append("\"name\": ");
            JsonOutput.addJsonString(sb, this.name);
            sb.append(',');
        }
        if (this.type != null)
        {
            sb.append("\"type\": ");
            JsonOutput.addJsonString(sb, this.type);
            sb.append(',');
        }
        // An empty or null list is left out entirely, which also keeps the loop below from calling
        // next on an empty iterator.
        if (this.ruleGroups != null && !this.ruleGroups.isEmpty())
        {
            sb.append("\"ruleGroups\": [");
            // The loop has no condition: it takes an item first, then uses hasNext to choose
            // between a separator and leaving. So ", " appears only between items, e.g. [a, b]
            // rather than [a, b, ].
            for (Iterator<RuleGroup> it = this.ruleGroups.iterator();;)
            {
                RuleGroup item = it.next();
                // Null entries print as null here, while both appendTo methods skip them.
                if (item != null)
                    item.toString(sb);
                else
                    sb.append("null");
                if (it.hasNext())
                    sb.append(", ");
                else
                    break;
            }
            sb.append("],");
        }
        if (this.trace != null)
        {
            sb.append("\"trace\": ");
            this.trace.toString(sb).append(',');
        }
        if (this.version != null)
        {
            sb.append("\"version\": ");
            // The version is written as plain digits without quotes.
            sb.append(this.version.toString());
            sb.append(',');
        }
        if (this.lists != null)
        {
            sb.append("\"lists\": ");
            this.lists.toString(sb).append(',');
        }
        if (this.sets != null)
        {
            sb.append("\"sets\": ");
            this.sets.toString(sb).append(',');
        }
        if (this.docs != null && !this.docs.isEmpty())
        {
            sb.append("\"docs\": [");
            for (Iterator<String> it = this.docs.iterator();;)
            {
                String item = it.next();
                if (item != null)
                    JsonOutput.addJsonString(sb, item);
                else
                    sb.append("null");
                if (it.hasNext())
                    sb.append(", ");
                else
                    break;
            }
            sb.append("],");
        }
        if (this.required != null && !this.required.isEmpty())
        {
            sb.append("\"required\": [");
            for (Iterator<String> it = this.required.iterator();;)
            {
                String item = it.next();
                if (item != null)
                    JsonOutput.addJsonString(sb, item);
                else
                    sb.append("null");
                if (it.hasNext())
                    sb.append(", ");
                else
                    break;
            }
            sb.append("],");
        }
        if (this.fields != null)
        {
            sb.append("\"fields\": ");
            this.fields.toString(sb).append(',');
        }
        // Unknown JSON members appear nested under a "_More" key in this text, whereas JSON output
        // writes them at the top level.
        if (!additionalProperties.isEmpty())
        {
            // The JsonOutput wraps the same builder, so its writes land in place between the
            // braces appended around it.
            JsonOutput out = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String k : additionalProperties.keySet()) out.add(k, additionalProperties.get(k));
            sb.append(" },");
        }
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    /**
     * Opens a map that the break at the end closes, in the way of CBOR indefinite-length items,
     * and writes each present member as a long key 1 to 11 followed by its value.
     * additionalProperties is never written. Unknown JSON members are therefore lost when a rule
     * set read from JSON is re-encoded as CBOR.
     */
    @Override
    public CborOutput appendTo(CborOutput out)
    {
        out.addMap();
        if (this.id != null)
        {
            out.add(1L).add(this.id);
        }
        if (this.name != null)
        {
            out.add(2L).add(this.name);
        }
        if (this.type != null)
        {
            out.add(3L).add(this.type);
        }
        if (this.ruleGroups != null && !this.ruleGroups.isEmpty())
        {
            // The array is closed by addBreak rather than a count. Null items are skipped, so a
            // list holding a group and a null encodes one element.
            out.add(4L).addArray();
            for (RuleGroup item: this.ruleGroups
            )
                if (item != null)
                    out.add(item);
            out.addBreak();
        }
        if (this.trace != null)
        {
            // Trace is encoded as its enum ordinal, so reordering the RuleTrace constants changes
            // the numbers written for the same trace mode.
            out.add(5L).add(this.trace.ordinal());
        }
        if (this.version != null)
        {
            // The Long is unboxed here; the null check above keeps this from throwing.
            out.add(6L).add(this.version.longValue());
        }
        if (this.lists != null)
        {
            out.add(7L).add(this.lists);
        }
        if (this.sets != null)
        {
            out.add(8L).add(this.sets);
        }
        if (this.docs != null && !this.docs.isEmpty())
        {
            out.add(9L).addArray();
            for (String item: this.docs
            )
                if (item != null)
                    out.add(item);
            out.addBreak();
        }
        if (this.required != null && !this.required.isEmpty())
        {
            out.add(10L).addArray();
            for (String item: this.required
            )
                if (item != null)
                    out.add(item);
            out.addBreak();
        }
        if (this.fields != null)
        {
            out.add(11L).add(this.fields);
        }
        // Closes the map opened by addMap; every addArray above is matched by its own break before
        // this one.
        out.addBreak();
        return out;
    }

    /**
     * Writes the same members in the same order as the CBOR encoder, keyed by name. After them
     * come the additionalProperties entries, at the top level of the object.
     */
    @Override
    public JsonOutput appendTo(JsonOutput out)
    {
        out.addObjectOpen();
        if (this.id != null)
        {
            out.add("id", this.id);
        }
        if (this.name != null)
        {
            out.add("name", this.name);
        }
        if (this.type != null)
        {
            out.add("type", this.type);
        }
        // Null groups are dropped and an empty list omits the key, so reading this output back
        // yields an empty list either way.
        if (this.ruleGroups != null && !this.ruleGroups.isEmpty())
        {
            out.addArrayOpen("ruleGroups");
            for (RuleGroup item: this.ruleGroups
            )
                if (item != null)
                    out.add(item);
            out.addArrayClose();
        }
        if (this.trace != null)
        {
            out.add("trace", this.trace);
        }
        if (this.version != null)
        {
            out.add("version", this.version.longValue());
        }
        if (this.lists != null)
        {
            out.add("lists", this.lists);
        }
        if (this.sets != null)
        {
            out.add("sets", this.sets);
        }
        if (this.docs != null && !this.docs.isEmpty())
        {
            out.addArrayOpen("docs");
            for (String item: this.docs
            )
                if (item != null)
                    out.add(item);
            out.addArrayClose();
        }
        if (this.required != null && !this.required.isEmpty())
        {
            out.addArrayOpen("required");
            for (String item: this.required
            )
                if (item != null)
                    out.add(item);
            out.addArrayClose();
        }
        if (this.fields != null)
        {
            out.add("fields", this.fields);
        }
        // Extra names are not checked against the known members. An entry added through
        // setAdditionalProperty under a known name, such as "id", is written alongside the real
        // member.
        if (!additionalProperties.isEmpty())
        {
            for (String k : additionalProperties.keySet()) out.add(k, additionalProperties.get(k));
        }
        out.addObjectClose();
        return out;
    }

    /**
     * Returns the live map, so changes through it affect equals, hashCode and both JSON-style
     * outputs.
     */
    public Map<String, JsonAny> getAdditionalProperties()
    {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name)
    {
        return this.additionalProperties.get(name);
    }

    /**
     * Returns this so calls can be chained.
     */
    public RuleSet setAdditionalProperty(String name, JsonAny value)
    {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * @return <b>docs:</b> RuleSet documentation, not logged during execution
     */
    public List<String> getDocs()
    {
        return this.docs;
    }

    /**
     * Set <b>docs:</b> RuleSet documentation, not logged during execution
     * @param docs - value to set
     */
    public RuleSet setDocs(List<String> docs)
    {
        // Stores the list by reference; a null list is skipped by all outputs, just like an empty
        // one.
        this.docs = docs;
        return this;
    }

    /**
     * @return <b>fields:</b> Map of field shortcuts
     */
    public AppProperties getFields()
    {
        return this.fields;
    }

    /**
     * Set <b>fields:</b> Map of field shortcuts
     * @param fields - value to set
     */
    public RuleSet setFields(AppProperties fields)
    {
        // A null value makes all three outputs omit "fields".
        this.fields = fields;
        return this;
    }

    /**
     * @return <b>id:</b> Rule set unique identifier
     */
    public String getId()
    {
        return this.id;
    }

    /**
     * Set <b>id:</b> Rule set unique identifier
     * @param id - value to set
     */
    public RuleSet setId(String id)
    {
        // No format is enforced on the identifier; null leaves it out of every output.
        this.id = id;
        return this;
    }

    /**
     * @return <b>lists:</b> Lists collection used by rules
     */
    public AppLists getLists()
    {
        return this.lists;
    }

    /**
     * Set <b>lists:</b> Lists collection used by rules
     * @param lists - value to set
     */
    public RuleSet setLists(AppLists lists)
    {
        this.lists = lists;
        return this;
    }

    /**
     * @return <b>name:</b> Rule set name, human readable
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Set <b>name:</b> Rule set name, human readable
     * @param name - value to set
     */
    public RuleSet setName(String name)
    {
        this.name = name;
        return this;
    }

    /**
     * @return <b>required:</b> List of fields required by this rule-set
     */
    public List<String> getRequired()
    {
        return this.required;
    }

    /**
     * Set <b>required:</b> List of fields required by this rule-set
     * @param required - value to set
     */
    public RuleSet setRequired(List<String> required)
    {
        this.required = required;
        return this;
    }

    /**
     * @return <b>ruleGroups:</b> Array of rule groups
     */
    public List<RuleGroup> getRuleGroups()
    {
        return this.ruleGroups;
    }

    /**
     * Set <b>ruleGroups:</b> Array of rule groups
     * @param ruleGroups - value to set
     */
    public RuleSet setRuleGroups(List<RuleGroup> ruleGroups)
    {
        // The given list itself is kept, so a later mergeFrom appends decoded groups into the
        // caller's list.
        this.ruleGroups = ruleGroups;
        return this;
    }

    /**
     * @return <b>sets:</b> Sets collection used by rules
     */
    public AppSets getSets()
    {
        return this.sets;
    }

    /**
     * Set <b>sets:</b> Sets collection used by rules
     * @param sets - value to set
     */
    public RuleSet setSets(AppSets sets)
    {
        this.sets = sets;
        return this;
    }

    /**
     * @return <b>trace:</b> Enable rule set tracing for debug purposes
     */
    public RuleTrace getTrace()
    {
        return this.trace;
    }

    /**
     * Set <b>trace:</b> Enable rule set tracing for debug purposes
     * @param trace - value to set
     */
    public RuleSet setTrace(RuleTrace trace)
    {
        // Null omits the trace from outputs; the schema's "OFF" default is not applied here.
        this.trace = trace;
        return this;
    }

    /**
     * @return <b>type:</b> Rule set type, machine readable
     */
    public String getType()
    {
        return this.type;
    }

    /**
     * Set <b>type:</b> Rule set type, machine readable
     * @param type - value to set
     */
    public RuleSet setType(String type)
    {
        this.type = type;
        return this;
    }

    /**
     * @return <b>version:</b> Rule set version
     */
    public Long getVersion()
    {
        return this.version;
    }

    /**
     * Set <b>version:</b> Rule set version
     * @param version - value to set
     */
    public RuleSet setVersion(Long version)
    {
        // Null omits the version; any long value is accepted, including zero and negatives.
        this.version = version;
        return this;
    }

}
