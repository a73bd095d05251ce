/*
 * Represents one node of a resource tree: a name plus child entries of the same type, where an
 * entry with no children is a leaf. Parsing, writing, equals, hashCode and toString all recurse
 * through the children, so a whole tree is handled from its root in one call. CBOR keys 1 and 2
 * carry the name and the children, while JSON uses their field names. Any other JSON members go to
 * additionalProperties, which the JSON writer and toString emit but the CBOR writer does not.
 */
package com.briredex.mcloud.types.data.resources;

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

/**
 * Resources catalog entry
 * 
 */
@SuppressWarnings("all")
public class CatalogEntry
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    /**
     * Empty by default so parsing can append; the constructor taking a list and setChildren
     * install the caller's list as it is, possibly null, and the writers treat null like empty.
     */
    private List<CatalogEntry> children = new ArrayList<>();
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Null means no name, in which case the name member is left out of every output.
     */
    private String name;

    public CatalogEntry() {
    }

    public CatalogEntry(CborObject cbor) {
        fromCborObject(cbor);
    }

    public CatalogEntry(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Keeps the given list itself, so the caller's later changes to it show up in this entry.
     */
    public CatalogEntry(String name, List<CatalogEntry> children) {
        this.name = name;
        this.children = children;
    }

    /**
     * No null check here, unlike the JSON factory; the value must be a CBOR map.
     */
    public static CatalogEntry from(CborValue value) {
        return new CatalogEntry(value.asObject());
    }

    public static CatalogEntry from(JsonAny json) {
        // Returns null for JSON null, so a null element inside a children array becomes a null
        // list entry.
        return json.isNull() ? null : new CatalogEntry(json);
    }

    private void fromCborObject(CborObject cbor) {
        for(CborPair pair : cbor) {
            int index = pair.getKey().asInt();
            CborValue value = pair.getValue();
            // Unknown indexes throw CborException; a repeated index 1 keeps the last name, while a
            // repeated index 2 appends both arrays.
            switch (index) {
                case 1:
                    name = value.asString();
                    break;
                case 2:
                    for(Iterator<CborValue> it = value.asArray(); it.hasNext();)
                        children.add(CatalogEntry.from(it.next()));
                    break;
                default:
                    throw new CborException("Unexpected member index: "+index);
            }
        }
    }

    private void fromJsonInput(JsonAny json) {
        for(Iterator<JsonEntry> it = json.readObject(); it.hasNext();) {
            JsonEntry entry = it.next();
            // This local shadows the name field, which is why the name case assigns through this.
            String name = entry.getKey();
            JsonAny value = entry.getValue();
            switch (name) {
                case "name":
                    this.name = value.readString();
                    break;
                case "children":
                    for(Iterator<JsonAny> jt = value.readArray(); jt.hasNext();)
                        children.add(CatalogEntry.from(jt.next()));
                    break;
                default:
                    // Any member other than name and children is captured whole; a repeated name
                    // overwrites the earlier value.
                    setAdditionalProperty(name, value.readAny());
                    break;
            }
        }
    }

    /** JSON schema for class CatalogEntry */
    public static String getJsonSchema() {
        return ("{\"$id\":\"https://schemas.example/scheme/mcloud/data/resources/CatalogEntry.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"CatalogEntry\",\"description\":\"Resources catalog entry\",\"type\":\"object\",\"properties\":{\"name\":{\"type\":\"string\",\"description\":\"File or path element name\",\"index\":1,\"_javaField_\":\"name\"},\"children\":{\"type\":\"array\",\"description\":\"If have no children, then it is resource leaf\",\"items\":{\"$ref\":\"./CatalogEntry.json\"},\"index\":2,\"_javaField_\":\"children\"}}}");
    }

    @Override
    public CborOutput appendTo(CborOutput result) {
        result.addMap();
        // The name goes in under key 1 before the children under key 2, matching the indexes the
        // decoder expects.
        if (name!= null)
            result.add(1L).add(name);
        if (children!= null && !children.isEmpty()) {
            result.add(2L).addArray();
            // Null children, such as those from JSON null elements, are skipped; each child writes
            // its own nested map.
            for(CatalogEntry o : children) if (o!= null) result.add(o);
            result.addBreak();
        }
        result.addBreak();
        return result;
    }

    @Override
    public JsonOutput appendTo(JsonOutput result) {
        result.addObjectOpen();
        if (name!= null)
            result.add("name", name);
        if (children!= null && !children.isEmpty()) {
            result.addArrayOpen("children");
            for(CatalogEntry o : children) if (o!= null) result.add(o);
            result.addArrayClose();
        }
        if (!additionalProperties.isEmpty()) {
            for(String key : additionalProperties.keySet())
            result.add(key, additionalProperties.get(key));
        }
        result.addObjectClose();
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof CatalogEntry))
            return false;
        CatalogEntry rhs = (CatalogEntry)other;
        // The children comparison goes through List.equals into each child's equals, so whole
        // subtrees are compared.
        return true
            && ((name == rhs.name)||((name != null)&&name.equals(rhs.name)))
            && ((additionalProperties == rhs.additionalProperties)||((additionalProperties != null)&&additionalProperties.equals(rhs.additionalProperties)))
            && ((children == rhs.children)||((children != null)&&children.equals(rhs.children)))
        ;
    }

    /** All the attributes that are not defined for this object (JSon input) */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    /** All the attributes that are not defined for this object (JSon input) */
    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    /** If have no children, then it is resource leaf */
    public List<CatalogEntry> getChildren() {
        // Returns the stored list itself, so adding to it changes this entry and what it writes.
        return children;
    }

    /** File or path element name */
    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Worked example: a nameless entry with an empty map and an empty list gives 0, then 31,
        // then 961 plus the empty map's 0, then 961 times 31 plus the empty list's 1, which is
        // 29792.
        int hash = 0;
        if (name!= null)
            hash += name.hashCode();
        hash = (hash + 31);
        hash = ((hash * 31)+((additionalProperties == null)? 0 :additionalProperties.hashCode()));
        hash = ((hash * 31)+((children == null)? 0 :children.hashCode()));
        return hash
        ;
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    /** All the attributes that are not defined for this object (JSon input) */
    public CatalogEntry setAdditionalProperty(String key, JsonAny value) {
        additionalProperties.put(key, value);
        return this;
    }

    /** If have no children, then it is resource leaf */
    public CatalogEntry setChildren(List<CatalogEntry> children) {
        this.children = children;
        return this;
    }

    /** File or path element name */
    public CatalogEntry setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder into) {
        into.append("{ ");
        if (name!= null) {
            into.append("\"name\": ");
            JsonOutput.addJsonString(into, name);
            into.append(',');
        }
        // Guarded to non-empty so the loop may call next first; null children print as null here,
        // though the writers skip them.
        if (children!= null && !children.isEmpty()) {
            into.append("\"children\": [");
            for(Iterator<CatalogEntry> it = children.iterator();;) {
                CatalogEntry o = it.next();
                if (o!= null) o.toString(into); else into.append("null");
                if (!it.hasNext()) break;
                into.append(", ");
            }
            into.append("],");
        }
        if (!additionalProperties.isEmpty()) {
            // The extra members are written through a JsonOutput on the same builder, nested in a
            // _More object.
            JsonOutput json = new JsonOutput(into);
            into.append("\"_More\": { ");
            for(String key : additionalProperties.keySet())
            json.add(key, additionalProperties.get(key));
            into.append(" },");
        }
        // Each field ends with a comma; this overwrites the last character, that comma or the
        // space after the opening brace, with a space, so an empty entry prints as { }.
        into.setCharAt((into.length()- 1), ' ');
        return into
            .append('}');
    }

    /**
     * No checks are made, so a missing name or a null child list passes.
     */
    @Override
    public void validate()
        throws ValidationException
    {
    }

}
