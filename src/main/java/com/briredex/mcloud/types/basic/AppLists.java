/*
 * Holds named string lists and converts them between a CBOR map, a JSON object and readable text.
 * In CBOR the lists sit inside one nested map under index 0, while in JSON each list is a
 * top-level member named by its key, so the two forms have different shapes. Decoding runs through
 * fromCborObject or fromJsonInput, reached from the constructors, the from factories and
 * mergeFrom. All lists live in the single additionalProperties map, which both appendTo overloads,
 * equals and hashCode read.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * App specific lists collection.
 *
 */
public class AppLists implements CborObjectMessage, JsonClassSchema, JsonIoMessage {

    /**
     * Maps each list name to its strings in insertion order; a name read or set again replaces the
     * whole earlier list rather than appending to it.
     */
    private Map<String, List<String>> additionalProperties = new LinkedHashMap<>();
    
    public AppLists() {
        super();
    }
    
    public AppLists(CborObject ctr) {
        fromCborObject(ctr);
    }
    
    public AppLists(JsonAny ctr) {
        fromJsonInput(ctr);
    }
    
    public static AppLists from(CborValue data) {
        return new AppLists(data.asObject());
    }
    
    public static AppLists from(JsonAny data) {
        return data.isNull() ? null : new AppLists(data);
    }
    
    /**
     * Only index 0 is accepted, and its value must be a map with string keys and arrays of strings
     * as values. Example: {0: {"a": ["x", "y"]}} stores the list "a" holding x and y. Any other
     * index throws CborException. Names absent from the input keep their current lists, which lets
     * mergeFrom overlay.
     */
    private void fromCborObject(CborObject ctr) {
        Iterator<?> i = ctr.iterator();
        while ( i.hasNext() ) {
            CborPair next = (CborPair) i.next();
            int key      = next.getKey().asInt();
            CborValue val = next.getValue();
            switch ( key  ) {
            case 0:
                final Iterator<?> j = val.asObject().iterator();
                while ( j.hasNext() ) {
                    CborPair p = (CborPair) j.next();
                    String k = p.getKey().asString();
                    
                    List<String> v   = new ArrayList<String>();
                    final Iterator<CborValue> l = p.getValue().asArray();
                    while ( l.hasNext() ) {
                        v.add(l.next().asString());
                    }
                    additionalProperties.put(k, v);
                }
                break;
            default:
                throw new CborException("Unexpected member index: " + key);
            }
        }
    }

    /**
     * Every member of the JSON object is passed to setAdditionalProperty, so there are no reserved
     * names and each value must be an array of strings.
     */
    private void fromJsonInput(JsonAny ctr) {
        Iterator<JsonEntry> i = ctr.readObject();
        while ( i.hasNext() ) {
            JsonEntry next = i.next();
            String  key  = next.getKey();
            JsonAny val  = next.getValue();
            
            setAdditionalProperty(key, val);
        }
    }

    /**
     * The schema allows any property name whose value is an array of strings; its "index" 0 is the
     * CBOR key under which appendTo(CborOutput) nests the lists.
     */
    public static String getJsonSchema() {
        return "{"
                +"\"$id\":\"https://vendor.example/scheme/mcloud/basic/AppLists.json\","
                +"\"$schema\":\"http://json-schema.org/draft-07/schema#\","
                +"\"title\":\"AppLists\","
                +"\"description\":\"App specific lists collection\","
                +"\"type\":\"object\","
                +"\"additionalProperties\":{"
                    +"\"type\":\"array\","
                    +"\"items\":{"
                        +"\"type\":\"string\""
                    +"},"
                    +"\"index\":0"
                +"}"
                +"}"
            ;
    }

    /**
     * Private JSON reader behind fromJsonInput, separate from the public set that takes a ready
     * list. It builds a new list from the array and replaces any list with the same name.
     */
    private void setAdditionalProperty(String key, JsonAny val) {
        final Iterator<JsonAny> l = val.readArray();
        List<String> v = new ArrayList<String>();
        while ( l.hasNext() ) {
            v.add(l.next().readString());
        }
        additionalProperties.put(key, v);
    }
    
    /**
     * With no lists, index 0 is omitted and an empty outer map is written, which fromCborObject
     * reads back as an empty collection. Otherwise the first addBreak closes the inner map and the
     * second closes the outer one.
     */
    @Override
    public CborOutput appendTo(CborOutput out) {
        out.addMap();
        if ( !additionalProperties.isEmpty() ) {
            out.add(0l).addMap();
            for (String key : additionalProperties.keySet()) {
                out.add(key).add(additionalProperties.get(key));
            }
            out.addBreak();
        }
        out.addBreak();
        return out;
    }
    
    /**
     * Writes each list as a top-level member, unlike the CBOR form, which nests them under index
     * 0.
     */
    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        
        if ( !additionalProperties.isEmpty() ) {
            for (String key : additionalProperties.keySet()) {
                out.addStrings(key, additionalProperties.get(key));
            }
        }
        
        out.addObjectClose();
        return out;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if ( !(o instanceof AppLists) )
            return false;
        AppLists rhs = ((AppLists)o);
        return( ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))));
    }
    
    /**
     * Returns null when no list has this name; the returned list is the stored one, so changes to
     * it alter this object.
     */
    public List<String> get(String name) {
        return this.additionalProperties.get(name);
    }
    
    public Map<String, List<String>> getAdditionalProperties() {
        return this.additionalProperties;
    }
    
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        return result;
    }
    
    @Override
    public void mergeFrom(CborObject ctr) {
        fromCborObject(ctr);
    }
    
    @Override
    public void mergeFrom(JsonAny ctr) {
        fromJsonInput(ctr);
    }

    /**
     * Stores the list reference as given and replaces any list already under that name.
     */
    public AppLists set(String name, List<String> value) {
        this.additionalProperties.put(name, value);
        return this;
    }
    
    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }
    
    /**
     * When lists are present, the space after them mirrors the one after the opening brace; with
     * none, the result is { }.
     */
    @Override
    public StringBuilder toString(StringBuilder sb) {
        sb.append("{ ");

        if ( !additionalProperties.isEmpty() ) {
            JsonOutput op = new JsonOutput(sb);
            for ( String p : additionalProperties.keySet() ) {
                op.addStrings(p, additionalProperties.get(p));
            }
            sb.append(' ');
        }

        sb.append('}');
        return sb;
    }


}
