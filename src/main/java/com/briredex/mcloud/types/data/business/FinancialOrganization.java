/*
 * Holds one financial organization's id and name, a deprecated list of app strings, and a list of
 * PANRangeConfiguration entries. It converts them between CBOR maps with integer keys 1 to 4 and
 * JSON objects with the matching names. Constructors, the static from factories and mergeFrom all
 * feed fromCborObject or fromJsonInput, which assign the strings and append to the lists. The two
 * appendTo methods and toString write a string only when it is non-null, and a list only when it
 * is also non-empty. Unknown JSON names are kept in additionalProperties and go only to JSON and
 * toString, while unknown CBOR keys throw.
 */
package com.briredex.mcloud.types.data.business;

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

public class FinancialOrganization implements CborObjectMessage,JsonClassSchema, JsonIoMessage,HasValidate {
    
    /**
     * A null id or name means absent: the writers skip it, and a reader that never sees the key
     * leaves it null.
     */
    private String id;
    private String name;
    /**
     * The schema marks this field deprecated, yet it is still read, written, compared and hashed
     * like the other fields.
     */
    @Deprecated
    private List<String> apps = new ArrayList<>();
    private List<PANRangeConfiguration> ranges = new ArrayList<>();

    private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();

    public FinancialOrganization() {
    }

    public FinancialOrganization(CborObject obj) {
        fromCborObject(obj);
    }

    public FinancialOrganization(JsonAny any) {
        fromJsonInput(any);
    }

    /**
     * Keeps the given references as they are; additionalProperties stays empty.
     */
    public FinancialOrganization(String id, String name, List<String> apps, List<PANRangeConfiguration> ranges) {       
        this.id = id;
        this.name = name;
        this.apps = apps;
        this.ranges = ranges;
    }

    /**
     * Takes the value as a CBOR map through asObject, with no null branch, unlike the JSON factory
     * below.
     */
    public static FinancialOrganization from(CborValue value) {
        return new FinancialOrganization(value.asObject());
    }

    /**
     * A JSON null gives back null, so a null element in an organizations array becomes a null list
     * entry in EnrollmentSchemeConfiguration.
     */
    public static FinancialOrganization from(JsonAny value) {
        if(value.isNull()){ return null; }
        return new FinancialOrganization(value);
    }

    /**
     * Keys 1 and 2 replace id and name, so during a merge the last value wins, while keys 3 and 4
     * append to apps and ranges. A key outside 1 to 4 throws CborException after the earlier pairs
     * have been applied.
     */
    private void fromCborObject(CborObject obj) {
        for(Iterator<?> it = obj.iterator(); it.hasNext();) {
            CborPair pr = (CborPair) it.next();
            int index = pr.getKey().asInt();
            CborValue val = pr.getValue();
            switch(index) {
                case 1: {
                    id = val.asString();
                    break;
                }
                case 2: {
                    name = val.asString();
                    break;
                }
                case 3: {
                    for(Iterator<CborValue> iter = val.asArray(); iter.hasNext();) {
                        apps.add(iter.next().asString());
                    }
                    break;
                }
                case 4: {
                    for(Iterator<CborValue> iter = val.asArray(); iter.hasNext();) {
                        ranges.add(PANRangeConfiguration.from(iter.next()));
                    }
                    break;
                }
                default:
                throw new CborException("Unexpected member index: "+index);
            }
        }
    }


    /**
     * Mirrors fromCborObject by name: id and name are replaced, apps elements are read as strings
     * and appended, and ranges elements go through PANRangeConfiguration.from. Any other name is
     * stored through setAdditionalProperty instead of failing, so a later merge that carries the
     * same unknown name overwrites the earlier value.
     */
    private void fromJsonInput(JsonAny any) {
        for(Iterator<JsonEntry> it = any.readObject(); it.hasNext();) {
            JsonEntry entry = it.next();
            String packedName = entry.getKey();
            JsonAny itm = entry.getValue();
            switch(packedName) {
                case "id":
                    id = itm.readString();
                    continue;
                case "name":
                    name = itm.readString();
                    continue;
                case "apps":
                    for(Iterator<JsonAny> iter = itm.readArray(); iter.hasNext();) {
                        JsonAny it2 = iter.next();
                        apps.add( it2.readString());
                    }
                    continue;
                case "ranges":
                    for(Iterator<JsonAny> iter = itm.readArray(); iter.hasNext();) {
                        JsonAny it2 = iter.next();
                        ranges.add(PANRangeConfiguration.from(it2));
                    }
                    continue;
                default:
                  setAdditionalProperty(packedName, itm.readAny());
            }
        }
    }

    /**
     * The index values in this schema are the CBOR keys 1 to 4 used by fromCborObject and
     * appendTo(CborOutput). The schema also flags apps as deprecated.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/business/FinancialOrganization.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"FinancialOrganization\",\"description\":\"Financial Organization configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"string\",\"description\":\"Financial Organization id\",\"index\":1,\"_javaField_\":\"id\"},\"name\":{\"type\":\"string\",\"description\":\"Financial Organization Name\",\"index\":2,\"_javaField_\":\"name\"},\"apps\":{\"type\":\"array\",\"items\":{\"type\":\"string\"},\"deprecated\":{\"description\":\"Specify Organization in AppConfiguration\"},\"description\":\"Applications type ids (package or bundle name), cloud be more than one if repackaged\",\"index\":3,\"_javaField_\":\"apps\"},\"ranges\":{\"type\":\"array\",\"items\":{\"$ref\":\"PANRangeConfiguration.json\"},\"description\":\"List of required pan range configurations\",\"index\":4,\"_javaField_\":\"ranges\"}}}";
    }


    @Override
    public CborOutput appendTo(CborOutput out) {
        // Writes the keys in index order from 1 to 4 inside a map that the final addBreak closes.
        // The reader accepts them in any order.
        out.addMap();

        if(id != null) {
            out.add(1L).add(id);
        }
        if(name != null) {
            out.add(2L).add(name);
        }
        // A null or empty apps list writes nothing, and null entries are skipped, so a list of one
        // string and one null is written as a one-item array.
        if(apps != null && !apps.isEmpty()) {
            out.add(3L).addArray();
            for(String el: apps){
                if( el != null){
                    out.add(el);
                }
            }

            out.addBreak();
        }
        if(ranges != null && !ranges.isEmpty()) {
            out.add(4L).addArray();
            for(PANRangeConfiguration el: ranges){
                if( el != null){
                    out.add(el);
                }
            }

            out.addBreak();
        }

        out.addBreak();
        return out;
    }


    @Override
    public JsonOutput appendTo(JsonOutput out) {
        // Follows the same presence rules as the CBOR writer, using names instead of indexes, then
        // writes additional properties in insertion order.
        out.addObjectOpen();
        if(id != null) {
            out.add("id", id);
        }
        if(name != null) {
            out.add("name", name);
        }
        if(apps != null && !apps.isEmpty()) {
            out.addArrayOpen("apps");
            for(String el: apps){
                if( el != null){
                    out.add(el);
                }
            }

            out.addArrayClose();
        }
        if(ranges != null && !ranges.isEmpty()) {
            out.addArrayOpen("ranges");
            for(PANRangeConfiguration el: ranges){
                if( el != null){
                    out.add(el);
                }
            }

            out.addArrayClose();
        }
        
        if(!additionalProperties.isEmpty()){
            for(String k : additionalProperties.keySet()){
                 out.add(k, additionalProperties.get(k));
            }
        }

        out.addObjectClose();
        return out;
    }

    @Override
    public boolean equals(Object second) {
        // Compares name, id, additionalProperties, ranges and apps in turn. Each counts as equal
        // when both sides hold the same reference (including both null), or when this side is
        // non-null and equals the other.
        if(second == this ){return true;}
        if(!(second instanceof FinancialOrganization)) {return false;}
        FinancialOrganization other = (FinancialOrganization) second;
        if(this.name != other.name && (this.name == null || !this.name.equals(other.name))) { return false; }
        if(this.id != other.id && (this.id == null || !this.id.equals(other.id))) { return false; }
        if(this.additionalProperties != other.additionalProperties && (this.additionalProperties == null || !this.additionalProperties.equals(other.additionalProperties))) { return false; }
        if(this.ranges != other.ranges && (this.ranges == null || !this.ranges.equals(other.ranges))) { return false; }
        if(this.apps != other.apps && (this.apps == null || !this.apps.equals(other.apps))) { return false; }
        return true;
    }

    /**
     * Returns the live map, so caller changes reach JSON output, toString, equals and hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties(){
        return additionalProperties;
    }
    public JsonAny getAdditionalProperty(String id){
        return additionalProperties.get(id);
    }

    @Deprecated
    public List<String> getApps() {
        return apps;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<PANRangeConfiguration> getRanges() {
        return ranges;
    }

    @Override
    public int hashCode() {
        // Folds the same fields in the same order as equals, counting a null as 0, so equal
        // objects hash alike.
        int result = 1;
        result = 31 * result + (this.name != null? this.name.hashCode() : 0);
        result = 31 * result + (this.id != null? this.id.hashCode() : 0);
        result = 31 * result + (this.additionalProperties != null? this.additionalProperties.hashCode() : 0);
        result = 31 * result + (this.ranges != null? this.ranges.hashCode() : 0);
        result = 31 * result + (this.apps != null? this.apps.hashCode() : 0);
        return result;
    }



    @Override
    public void mergeFrom(CborObject obj) {
        fromCborObject(obj);
    }

    @Override
    public void mergeFrom(JsonAny any) {
        // Works like the CBOR merge, and also adds or replaces additional properties by name.
        fromJsonInput(any);
    }

    /**
     * The stored value goes into JSON output and toString but never into the CBOR form.
     */
    public FinancialOrganization setAdditionalProperty(String id, JsonAny it){
        additionalProperties.put(id, it);
        return this;
    }

    @Deprecated
    public FinancialOrganization setApps(List<String> apps) {
        this.apps = apps;
        return this;
    }

    public FinancialOrganization setId(String id) {
        this.id = id;
        return this;
    }

    public FinancialOrganization setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Stores the reference as given. If it is null, the writers and toString omit ranges.
     */
    public FinancialOrganization setRanges(List<PANRangeConfiguration> ranges) {
        this.ranges = ranges;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public void validate() throws ValidationException {
    }

    /**
     * Escapes strings through JsonOutput.addJsonString and ends each field that is present with a
     * comma. Null list elements print as null. With only id set, the text ends in the id and a
     * comma, and the closing step turns that comma into a space before the brace.
     */
    @Override
    public StringBuilder toString(StringBuilder out) {
        out.append("{ ");
        if(id != null) {
            out.append("\"id\": ");
            JsonOutput.addJsonString(out, id);
            out.append(',');
        }
        if(name != null) {
            out.append("\"name\": ");
            JsonOutput.addJsonString(out, name);
            out.append(',');
        }
        if(apps != null && !apps.isEmpty()) {
            out.append("\"apps\": [");

            boolean first = true;
            for(String el: apps){
                if(first){ first = false;} else { out.append(", ");}
                if( el != null){
                  JsonOutput.addJsonString(out, el);
                } else {
                  out.append("null");
                }
            }

            out.append("],");
        }
        if(ranges != null && !ranges.isEmpty()) {
            out.append("\"ranges\": [");

            boolean first = true;
            for(PANRangeConfiguration el: ranges){
                if(first){ first = false;} else { out.append(", ");}
                if( el != null){
                  el.toString(out);
                } else {
                  out.append("null");
                }
            }

            out.append("],");
        }
        
        if(!additionalProperties.isEmpty()){
            // The JsonOutput wraps the same builder, so its add calls write into out between the
            // literal "_More" braces.
            JsonOutput jso = new JsonOutput(out);
            out.append("\"_More\": { ");
            for(String k : additionalProperties.keySet()){
                 jso.add(k, additionalProperties.get(k));
            }
            out.append(" },");
        }

        // Replaces the trailing comma with a space. When no field is present, the last character
        // is the space after the opening brace, which gives "{ }".
        out.setCharAt(out.length()-1,' ');
        out.append('}');
        return out;
    }
}
