/*
 * Holds an insertion-ordered map of string names to string values and converts it to and from CBOR
 * and JSON. In CBOR the whole map sits as a nested map under integer member key 0. In JSON the
 * entries are the object's own members. The constructors, the static from factories and mergeFrom
 * all go through the same private readers, which add to the existing map rather than clearing it.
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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String to String dictionary
 * 
 */
public class Dictionary
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage
{

    /**
     * Backing map shared by every reader, writer and accessor. A repeated name replaces the value
     * but keeps its first position, so output order follows first insertion.
     */
    @SuppressWarnings("UnusedDeclaration")
    private Map<String, String> additionalProperties = new LinkedHashMap<>();

    public Dictionary() {
    }

    public Dictionary(CborObject obj) {
        fromCborObject(obj);
    }

    public Dictionary(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Unlike the JSON factory, this one has no null check; the value goes straight to asObject.
     */
    public static Dictionary from(CborValue cbor) {
        return new Dictionary(cbor.asObject());
    }

    /**
     * A JSON null yields null rather than an empty dictionary.
     */
    public static Dictionary from(JsonAny json) {
        if (json.isNull()) {
            return null;
        }
        return new Dictionary(json);
    }

    /**
     * Only member key 0 is accepted, and each inner pair's key and value are read as strings. Any
     * other integer key throws CborException, possibly after entries from earlier pairs were
     * already stored.
     */
    private void fromCborObject(CborObject obj) {
        for (Iterator<CborPair> i = obj.iterator(); i.hasNext(); ) {
            CborPair property = i.next();
            final int index = property.getKey().asInt();
            final CborValue v = property.getValue();
            switch (index) {
                case 0 : {
                    final CborObject infoProperties = v.asObject();
                    for (Iterator<CborPair> i0 = infoProperties.iterator(); i0.hasNext(); ) {
                        CborPair p0 = i0.next();
                        final String name = p0.getKey().asString();
                        additionalProperties.put(name, p0.getValue().asString());
                    }
                    break;
                }
                default: {
                    throw new CborException("Unexpected member index: " + index);
                }
            }
        }
    }

    /**
     * Every member of the JSON object becomes one entry, its value read with readString.
     */
    private void fromJsonInput(JsonAny json) {
        for (Iterator<JsonEntry> i = json.readObject(); i.hasNext();) {
            JsonEntry property = i.next();
            final String name = property.getKey();
            final JsonAny value = property.getValue();
            setAdditionalProperty(name, value);
        }
    }

    public static String getJsonSchema() {
        return ("{"+
                "\"$id\":\"https://briredex.com/scheme/mcloud/basic/Dictionary.json\","+
                "\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
                "\"description\":\"String to String dictionary\","+
                "\"title\":\"Dictionary\","+
                "\"type\":\"object\","+
                "\"additionalProperties\":{\"type\":\"string\",\"index\":0}}");
    }

    private void setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value.readString());
    }

    /**
     * Writes an outer map, and only when entries exist, key 0 followed by an inner map of the
     * entries. Each addMap gets its own addBreak, so the inner break must come before the outer
     * one. An empty dictionary becomes just an empty outer map, which fromCborObject reads back as
     * empty.
     */
    @Override
    public CborOutput appendTo(CborOutput out) {
        out.addMap();
        if (!additionalProperties.isEmpty()) {
            CborOutput infoProperties = out.add(0L).addMap();
            {
                Iterator<String> keys = additionalProperties.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    infoProperties.add(key).add(additionalProperties.get(key));
                }
            }
            out.addBreak();
        }
        out.addBreak();
        return out;
    }

    /**
     * Each entry becomes a plain member of one JSON object, the same shape fromJsonInput reads.
     */
    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        if (!additionalProperties.isEmpty()) {
            Iterator<String> keys = additionalProperties.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                out.add(key, additionalProperties.get(key));
            }
        }
        out.addObjectClose();
        return out;
    }

    /**
     * Equality depends only on the map contents, so entry order is ignored: a map holding a then b
     * equals one holding b then a.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof Dictionary) == false) {
            return false;
        }
        Dictionary rhs = ((Dictionary) other);

        return true
                && ((this.additionalProperties == rhs.additionalProperties) ||
                ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties))) 
                ;
    }

    public String get(String name) {
        return additionalProperties.get(name);
    }

    /**
     * Returns the live map, so changes made through it alter this object's output, equality and
     * hash.
     */
    public Map<String, String> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Hashes the map alone, consistent with equals; an empty map hashes to 0, giving 31 * 1 + 0 =
     * 31.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject obj) {
        fromCborObject(obj);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Returns this so calls can be chained.
     */
    public Dictionary set(String name, String value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Appends "{ ", then the entries through a JsonOutput built on the same builder, then " }". An
     * empty map gives "{ }".
     */
    @Override
    public StringBuilder toString(StringBuilder out) {
        out.append("{ ");
        if (!additionalProperties.isEmpty()) {
            JsonOutput jout = new JsonOutput(out);
            for (Iterator<String> i = additionalProperties.keySet().iterator(); i.hasNext();) {
                String key = i.next();
                jout.add(key, additionalProperties.get(key));
            }
            out.append(' ');
        }
        out.append('}');
        return out;
    }

}
// eof (Dictionary.java)
