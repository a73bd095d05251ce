/*
 * Holds one rule record and moves it between CBOR, JSON and a JSON-like debug string. The record
 * has a name, a code, a list of condition strings under when, an AppProperties result under then,
 * and documentation lines. CBOR uses integer keys 1 to 5 and JSON uses the field names, in the
 * same order in both writers and in the schema text. The readers fill fields in place, so the
 * constructors and mergeFrom share them. JSON members with other names are kept in
 * additionalProperties and written back, while CBOR rejects unknown keys. Every writer skips null
 * fields and empty lists.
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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("java:S6218")
public class Rule implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Members read from JSON whose names are not one of the five known fields, in arrival order;
     * LinkedHashMap keeps that order when they are written back after the known fields. Never
     * filled from CBOR and never written to CBOR.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    /**
     * Rule documentation, unlike name is not logged during rule execution
     */
    private List<String> docs = new ArrayList<>();

    /**
     * Rule unique code for references, machine readable
     */
    private String code;
    /**
     * Rule RHE (Right Hand Expression)
     */
    private AppProperties then;
    /**
     * Rule unique name, human readable
     */
    private String name;
    /**
     * Rule LHE (Left Hand Expression), could be empty for unconditional rules
     */
    private List<String> when = new ArrayList<>();

    public Rule() {
    }

    /**
     * Starts from the field defaults, so the lists begin empty and fromCborObject appends into
     * them.
     */
    public Rule(CborObject obj) {
        fromCborObject(obj);
    }

    public Rule(JsonAny obj) {
        fromJsonInput(obj);
    }

    /**
     * Stores the given lists by reference, without copying; a null list stays null and is skipped
     * by every writer.
     */
    public Rule(String name, String code, List<String> when, AppProperties then, List<String> docs) {
        this.name = name;
        this.code = code;
        this.when = when;
        this.then = then;
        this.docs = docs;
    }

    /**
     * Converts the value with asObject and has no null branch, unlike from(JsonAny).
     */
    public static Rule from(CborValue value) {
        return new Rule(value.asObject());
    }

    @SuppressWarnings("java:S4138")
    public static Rule from(JsonAny node) {
        // A JSON null yields a null Rule rather than an empty one, so callers must check the
        // result.
        if (node.isNull()) {
            return null;
        }

        return new Rule(node);
    }

    /**
     * Reads each pair in order, keyed by the integer index that appendTo(CborOutput) writes.
     * Scalars are overwritten, but when and docs are appended to: merging an object whose key 3
     * holds [x] into a rule with when [a] gives [a, x]. Any key outside 1 to 5 throws
     * CborException, possibly after earlier keys have already been applied.
     */
    private void fromCborObject(CborObject obj) {
        for (CborPair pair : obj) {
            int n = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (n) {
                case 1:
                    name = value.asString();
                    break;
                case 2:
                    code = value.asString();
                    break;
                case 3:
                    for (Iterator<CborValue> i = value.asArray(); i.hasNext(); ) {
                        when.add(i.next().asString());
                    }
                    break;
                case 4:
                    then = AppProperties.from(value);
                    break;
                case 5:
                    for (Iterator<CborValue> i = value.asArray(); i.hasNext(); ) {
                        docs.add(i.next().asString());
                    }
                    break;
                default:
                    throw new CborException("Unexpected member index: " + n);
            }
        }
    }

    /**
     * Same field mapping as fromCborObject, but keyed by name. An unknown name is not an error; it
     * goes to additionalProperties via readAny, and a repeated name replaces the earlier value.
     * when and docs are appended to, as in the CBOR reader.
     */
    private void fromJsonInput(JsonAny node) {
        for (Iterator<JsonEntry> it = node.readObject(); it.hasNext(); ) {
            JsonEntry entry = it.next();
            String key = entry.getKey();
            JsonAny value = entry.getValue();
            switch (key) {
                case "name":
                    name = value.readString();
                    break;
                case "code":
                    code = value.readString();
                    break;
                case "when":
                    for (Iterator<JsonAny> i = value.readArray(); i.hasNext(); ) {
                        when.add(i.next().readString());
                    }
                    break;
                case "then":
                    then = AppProperties.from(value);
                    break;
                case "docs":
                    for (Iterator<JsonAny> i = value.readArray(); i.hasNext(); ) {
                        docs.add(i.next().readString());
                    }
                    break;
                default:
                    setAdditionalProperty(key, value.readAny());
            }
        }
    }

    /**
     * Hand-written JSON Schema text for this type. Each property's index matches the CBOR key used
     * by fromCborObject and appendTo(CborOutput), and its _javaField_ names the Java field, so
     * changing a key in code means changing it here too.
     */
    public static String getJsonSchema() {
        return "{"
                + "\"$id\":\"https://vendor.example/scheme/mcloud/basic/Rule.json\",\"$schema\":\"http://json-schema"
                + ".org/draft-07/schema#\",\"title\":\"Rule\",\"description\":\"Simple rule descriptor\",\"$comment\":\""
                + "Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"propert"
                + "ies\":{\"name\":{\"type\":\"string\",\"description\":\"Rule unique name, human readable\",\"index\":"
                + "1,\"_javaField_\":\"name\"},\"code\":{\"type\":\"string\",\"description\":\"Rule unique code for ref"
                + "erences, machine readable\",\"index\":2,\"_javaField_\":\"code\"},\"when\":{\"type\":\"array\",\"de"
                + "scription\":\"Rule LHE (Left Hand Expression), could be empty for unconditional rules\",\"index\":3,"
                + "\"items\":{\"type\":\"string\"},\"_javaField_\":\"when\"},\"then\":{\"$ref\":\"./AppProperties.jso"
                + "n\",\"description\":\"Rule RHE (Right Hand Expression)\",\"index\":4,\"_javaField_\":\"then\"},\"docs"
                + "\":{\"type\":\"array\",\"items\":{\"type\":\"string\"},\"description\":\"Rule documentation, unlike"
                + " name is not logged during rule execution\",\"index\":5,\"_javaField_\":\"docs\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput out) {
        // Opened with no size and ended by the final addBreak, so members can be skipped without
        // counting them first.
        out.addMap();
        if (name != null) {
            out.add(1L).add(name);
        }
        if (code != null) {
            out.add(2L).add(code);
        }
        // Empty and null lists are both left out; reading a rule without key 3 keeps the default
        // empty list, so both come back as empty.
        if (when != null && !when.isEmpty()) {
            out.add(3L).addArray();
            for (String t : when) {
                // Null elements are dropped, so [a, null, b] is written as two items and reads
                // back as [a, b].
                if (t != null) {
                    out.add(t);
                }
            }
            // Closes the array opened by addArray above.
            out.addBreak();
        }
        if (then != null) {
            out.add(4L).add(then);
        }
        if (docs != null && !docs.isEmpty()) {
            out.add(5L).addArray();
            for (String t : docs) {
                if (t != null) {
                    out.add(t);
                }
            }
            out.addBreak();
        }
        out.addBreak();
        return out;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();

        if (name != null) {
            out.add("name", name);
        }
        if (code != null) {
            out.add("code", code);
        }
        if (when != null && !when.isEmpty()) {
            out.addArrayOpen("when");
            for (String t : when) {
                // Null elements are dropped here, as in the CBOR writer.
                if (t != null) {
                    out.add(t);
                }
            }
            out.addArrayClose();
        }
        if (then != null) {
            out.add("then", then);
        }
        if (docs != null && !docs.isEmpty()) {
            out.addArrayOpen("docs");
            for (String t : docs) {
                if (t != null) {
                    out.add(t);
                }
            }
            out.addArrayClose();
        }

        // Extra members come last, after the known fields, in the map's insertion order.
        if (!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
            }
        }
        out.addObjectClose();
        return out;
    }

    @SuppressWarnings({"java:S3776", "java:S6213"})
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Rule)) {
            return false;
        }
        Rule rhs = ((Rule) other);
        // Compares all six fields, additionalProperties included, treating two nulls as equal.
        // Lists compare element by element in order, so when [a, b] and [b, a] differ.
        return (((((((this.code == rhs.code) || ((this.code != null) && this.code.equals(rhs.code)))
                && ((this.docs == rhs.docs) || ((this.docs != null) && this.docs.equals(rhs.docs))))
                && ((this.name == rhs.name) || ((this.name != null) && this.name.equals(rhs.name))))
                && ((this.then == rhs.then) || ((this.then != null) && this.then.equals(rhs.then))))
                && ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null)
                && this.additionalProperties.equals(rhs.additionalProperties))))
                && ((this.when == rhs.when) || ((this.when != null) && this.when.equals(rhs.when))));
    }

    /**
     * unrecognized  Additional Properties
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * unrecognized Additional Properties
     */
    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * Rule unique code for references, machine readable
     */
    public String getCode() {
        return code;
    }

    /**
     * Rule documentation, unlike name is not logged during rule execution
     */
    public List<String> getDocs() {
        return docs;
    }

    /**
     * Rule unique name, human readable
     */
    public String getName() {
        return name;
    }

    /**
     * Rule RHE (Right Hand Expression)
     */
    public AppProperties getThen() {
        return then;
    }

    /**
     * Rule LHE (Left Hand Expression), could be empty for unconditional rules
     */
    public List<String> getWhen() {
        return when;
    }

    @Override
    public int hashCode() {
        // Combines the same six fields as equals with the multiply-by-31 scheme, a null counting
        // as 0, so equal rules hash equally.
        int result = 1;
        result = ((result * 31) + ((this.code == null) ? 0 : this.code.hashCode()));
        result = ((result * 31) + ((this.docs == null) ? 0 : this.docs.hashCode()));
        result = ((result * 31) + ((this.name == null) ? 0 : this.name.hashCode()));
        result = ((result * 31) + ((this.then == null) ? 0 : this.then.hashCode()));
        result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
        result = ((result * 31) + ((this.when == null) ? 0 : this.when.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject fromObj) {
        // Fills this instance in place: scalars from fromObj overwrite, and list entries are
        // appended to the existing lists.
        fromCborObject(fromObj);
    }

    @Override
    public void mergeFrom(JsonAny fromObj) {
        // Fills this instance in place as the CBOR variant does; unknown members are added to
        // additionalProperties, or replace an entry of the same name.
        fromJsonInput(fromObj);
    }

    public Rule setAdditionalProperty(String name, JsonAny value) {
        // Replaces any earlier value under the same name; these values are written only by the
        // JSON writer and toString, never to CBOR.
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Rule unique code for references, machine readable
     */
    public Rule setCode(String code) {
        this.code = code;
        return this;
    }

    /**
     * Rule documentation, unlike name is not logged during rule execution
     */
    public Rule setDocs(List<String> docs) {
        // Stores the list by reference; later reads from CBOR or JSON append into this same list.
        this.docs = docs;
        return this;
    }

    /**
     * Rule unique name, human readable
     */
    public Rule setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Rule RHE (Right Hand Expression)
     */
    public Rule setThen(AppProperties then) {
        this.then = then;
        return this;
    }

    /**
     * Rule LHE (Left Hand Expression), could be empty for unconditional rules
     */
    public Rule setWhen(List<String> when) {
        this.when = when;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        toString(out);
        return out.toString();
    }

    @SuppressWarnings("java:S112")
    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Builds a JSON-like string: every section ends with a trailing comma, and the last one is
        // removed at the end.
        sb.append("{ ");

        if (name != null) {
            sb.append("\"name\": ");
            JsonOutput.addJsonString(sb, this.name);
            sb.append(',');
        }
        if (code != null) {
            sb.append("\"code\": ");
            JsonOutput.addJsonString(sb, this.code);
            sb.append(',');
        }
        // The list is non-empty here, so the first iter.next() cannot run past the end.
        if (when != null && !when.isEmpty()) {
            sb.append("\"when\": [");
            Iterator<String> iter = this.when.iterator();
            while (true) {
                String key = iter.next();

                if (key != null) {
                    JsonOutput.addJsonString(sb, key);
                } else {
                    // Unlike the CBOR and JSON writers, a null element is shown as null rather
                    // than dropped.
                    sb.append("null");
                }

                if (!iter.hasNext()) {
                    break;
                }
                sb.append(", ");
            }
            sb.append("],");
        }
        if (then != null) {
            sb.append("\"then\": ");
            then.toString(sb).append(',');
        }
        if (docs != null && !docs.isEmpty()) {
            sb.append("\"docs\": [");
            Iterator<String> iter = this.docs.iterator();
            while (true) {
                String key = iter.next();
                if (key != null) {
                    JsonOutput.addJsonString(sb, key);
                } else {
                    sb.append("null");
                }

                if (!iter.hasNext()) {
                    break;
                }
                sb.append(", ");
            }
            sb.append("],");
        }

        if (!additionalProperties.isEmpty()) {
            // Extra members are nested under a _More key, written through a JsonOutput built over
            // this same builder.
            JsonOutput out = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
            }
            sb.append(" },");
        }

        // Overwrites the last character: either the trailing comma of the final section, or the
        // space after the opening brace when nothing was written. With only name a, { "name": "a",
        // becomes { "name": "a" } once the brace is appended; an empty rule gives { }.
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    @Override
    public void validate() throws ValidationException {
    }

}
