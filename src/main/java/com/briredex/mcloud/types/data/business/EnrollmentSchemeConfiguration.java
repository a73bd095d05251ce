/*
 * Holds a set of enrollment schemes and financial organizations, and converts it to and from CBOR
 * maps keyed by integer index and JSON objects keyed by field name. Reading goes through
 * fromCborObject or fromJsonInput, reached from the constructors, the static from factories and
 * mergeFrom. Writing goes through the two appendTo overloads, which emit a list only when it is
 * non-null and non-empty. JSON members with unknown names are kept in additionalProperties and
 * written back to JSON and toString, but the CBOR form carries only indexes 1 and 2. Because
 * equals and hashCode include additionalProperties, an object read from JSON with extra members
 * differs from one read from CBOR with the same lists.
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

public class EnrollmentSchemeConfiguration implements CborObjectMessage,JsonClassSchema, JsonIoMessage,HasValidate {
    
    /**
     * Both lists start empty so the readers can append to them directly. The setters and the list
     * constructor may replace them with null, and the writers and toString then skip the field.
     */
    private List<EnrollmentScheme> enrollmentSchemes = new ArrayList<>();
    private List<FinancialOrganization> organizations = new ArrayList<>();

    /**
     * LinkedHashMap keeps unknown JSON members in the order they were first read. A repeated name
     * keeps its first position but takes its last value.
     */
    private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();

    public EnrollmentSchemeConfiguration() {
    }

    public EnrollmentSchemeConfiguration(CborObject obj) {
        fromCborObject(obj);
    }

    public EnrollmentSchemeConfiguration(JsonAny any) {
        fromJsonInput(any);
    }

    /**
     * Stores the given list references as they are; additionalProperties stays empty.
     */
    public EnrollmentSchemeConfiguration(List<EnrollmentScheme> enrollmentSchemes, List<FinancialOrganization> organizations) {       
        this.enrollmentSchemes = enrollmentSchemes;
        this.organizations = organizations;
    }

    /**
     * Takes the value as a CBOR map through asObject, with no null branch, unlike the JSON factory
     * below.
     */
    public static EnrollmentSchemeConfiguration from(CborValue value) {
        return new EnrollmentSchemeConfiguration(value.asObject());
    }

    /**
     * A JSON null gives back null rather than an empty object.
     */
    public static EnrollmentSchemeConfiguration from(JsonAny value) {
        if(value.isNull()){ return null; }
        return new EnrollmentSchemeConfiguration(value);
    }

    /**
     * Walks the map pairs, whose keys must be integers: 1 for enrollmentSchemes and 2 for
     * organizations, matching the index values in getJsonSchema. Array elements are appended, not
     * assigned, so reading into an object that already holds data, as mergeFrom does, extends the
     * lists. Any other key throws CborException after the pairs before it have been applied.
     */
    private void fromCborObject(CborObject obj) {
        for(Iterator<?> it = obj.iterator(); it.hasNext();) {
            CborPair pr = (CborPair) it.next();
            int index = pr.getKey().asInt();
            CborValue val = pr.getValue();
            switch(index) {
                case 1: {
                    for(Iterator<CborValue> iter = val.asArray(); iter.hasNext();) {
                        enrollmentSchemes.add(EnrollmentScheme.from(iter.next()));
                    }
                    break;
                }
                case 2: {
                    for(Iterator<CborValue> iter = val.asArray(); iter.hasNext();) {
                        organizations.add(FinancialOrganization.from(iter.next()));
                    }
                    break;
                }
                default:
                throw new CborException("Unexpected member index: "+index);
            }
        }
    }


    /**
     * Unlike the CBOR reader, this does not fail on unknown names; they fall to
     * setAdditionalProperty. Lists are appended to here as well, so merging {"organizations":[a]}
     * into an object with two organizations leaves three.
     */
    private void fromJsonInput(JsonAny any) {
        for(Iterator<JsonEntry> it = any.readObject(); it.hasNext();) {
            JsonEntry entry = it.next();
            String packedName = entry.getKey();
            JsonAny itm = entry.getValue();
            switch(packedName) {
                case "enrollmentSchemes":
                    for(Iterator<JsonAny> iter = itm.readArray(); iter.hasNext();) {
                        JsonAny it2 = iter.next();
                        enrollmentSchemes.add(EnrollmentScheme.from(it2));
                    }
                    continue;
                case "organizations":
                    for(Iterator<JsonAny> iter = itm.readArray(); iter.hasNext();) {
                        JsonAny it2 = iter.next();
                        // FinancialOrganization.from returns null for a JSON null element, so such
                        // an element becomes a null entry in the list.
                        organizations.add(FinancialOrganization.from(it2));
                    }
                    continue;
                default:
                  setAdditionalProperty(packedName, itm.readAny());
            }
        }
    }

    /**
     * The index values in this schema are the CBOR keys used by fromCborObject and
     * appendTo(CborOutput), and its $comment says they must not change.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/business/EnrollmentSchemeConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"EnrollmentSchemeConfiguration\",\"description\":\"Enrollment Scheme Configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"enrollmentSchemes\":{\"type\":\"array\",\"items\":{\"$ref\":\"EnrollmentScheme.json\"},\"description\":\"List of enrollment schemes\",\"index\":1,\"_javaField_\":\"enrollmentSchemes\"},\"organizations\":{\"type\":\"array\",\"items\":{\"$ref\":\"FinancialOrganization.json\"},\"description\":\"List of financial organizations\",\"index\":2,\"_javaField_\":\"organizations\"}}}";
    }


    @Override
    public CborOutput appendTo(CborOutput out) {
        // Opens the map that the final addBreak closes. Each array opened below is closed by its
        // own addBreak before the next key.
        out.addMap();

        // A null or empty list writes no key at all, so reading the output back gives an empty
        // list, not null. Null elements are dropped, so [a, null, b] is written as two items.
        if(enrollmentSchemes != null && !enrollmentSchemes.isEmpty()) {
            out.add(1L).addArray();
            for(EnrollmentScheme el: enrollmentSchemes){
                if( el != null){
                    out.add(el);
                }
            }

            out.addBreak();
        }
        if(organizations != null && !organizations.isEmpty()) {
            out.add(2L).addArray();
            for(FinancialOrganization el: organizations){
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
        // writes the additional properties in map order.
        out.addObjectOpen();
        if(enrollmentSchemes != null && !enrollmentSchemes.isEmpty()) {
            out.addArrayOpen("enrollmentSchemes");
            for(EnrollmentScheme el: enrollmentSchemes){
                if( el != null){
                    out.add(el);
                }
            }

            out.addArrayClose();
        }
        if(organizations != null && !organizations.isEmpty()) {
            out.addArrayOpen("organizations");
            for(FinancialOrganization el: organizations){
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
        // A field counts as equal when both sides hold the same reference (including both null),
        // or when this side is non-null and equals the other. List.equals compares elements in
        // order.
        if(second == this ){return true;}
        if(!(second instanceof EnrollmentSchemeConfiguration)) {return false;}
        EnrollmentSchemeConfiguration other = (EnrollmentSchemeConfiguration) second;
        if(this.enrollmentSchemes != other.enrollmentSchemes && (this.enrollmentSchemes == null || !this.enrollmentSchemes.equals(other.enrollmentSchemes))) { return false; }
        if(this.organizations != other.organizations && (this.organizations == null || !this.organizations.equals(other.organizations))) { return false; }
        if(this.additionalProperties != other.additionalProperties && (this.additionalProperties == null || !this.additionalProperties.equals(other.additionalProperties))) { return false; }
        return true;
    }

    /**
     * Returns the live map, so changes made by the caller show up in output, equals and hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties(){
        return additionalProperties;
    }
    public JsonAny getAdditionalProperty(String id){
        return additionalProperties.get(id);
    }

    /**
     * Returns the live list, not a copy; it is null after setEnrollmentSchemes(null).
     */
    public List<EnrollmentScheme> getEnrollmentSchemes() {
        return enrollmentSchemes;
    }

    public List<FinancialOrganization> getOrganizations() {
        return organizations;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Folds the same three fields as equals with the usual 31 multiplier, counting a null as
        // 0, so equal objects get equal hashes.
        result = 31 * result + (this.enrollmentSchemes != null? this.enrollmentSchemes.hashCode() : 0);
        result = 31 * result + (this.organizations != null? this.organizations.hashCode() : 0);
        result = 31 * result + (this.additionalProperties != null? this.additionalProperties.hashCode() : 0);
        return result;
    }



    /**
     * Reads into this existing object, so decoded schemes and organizations are appended after the
     * ones it already holds.
     */
    @Override
    public void mergeFrom(CborObject obj) {
        fromCborObject(obj);
    }

    @Override
    public void mergeFrom(JsonAny any) {
        // Appends list elements as the CBOR merge does, and adds or replaces additional properties
        // by name.
        fromJsonInput(any);
    }

    public EnrollmentSchemeConfiguration setAdditionalProperty(String id, JsonAny it){
        additionalProperties.put(id, it);
        return this;
    }

    /**
     * Stores the reference as given. If it is null, the writers and toString omit the field.
     */
    public EnrollmentSchemeConfiguration setEnrollmentSchemes(List<EnrollmentScheme> enrollmentSchemes) {
        this.enrollmentSchemes = enrollmentSchemes;
        return this;
    }

    public EnrollmentSchemeConfiguration setOrganizations(List<FinancialOrganization> organizations) {
        this.organizations = organizations;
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
     * Builds JSON-like text in which each field that is present ends with a comma, and unknown
     * members are nested under "_More". Unlike the writers, it prints null list elements as null.
     * For one organization x, the builder holds { "organizations": [x], and the closing step turns
     * this into { "organizations": [x] }.
     */
    @Override
    public StringBuilder toString(StringBuilder out) {
        out.append("{ ");
        if(enrollmentSchemes != null && !enrollmentSchemes.isEmpty()) {
            out.append("\"enrollmentSchemes\": [");

            boolean first = true;
            for(EnrollmentScheme el: enrollmentSchemes){
                if(first){ first = false;} else { out.append(", ");}
                if( el != null){
                  el.toString(out);
                } else {
                  out.append("null");
                }
            }

            out.append("],");
        }
        if(organizations != null && !organizations.isEmpty()) {
            out.append("\"organizations\": [");

            boolean first = true;
            for(FinancialOrganization el: organizations){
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
            // The JsonOutput wraps the same builder, so its add calls write straight into out
            // between the literal braces.
            JsonOutput jso = new JsonOutput(out);
            out.append("\"_More\": { ");
            for(String k : additionalProperties.keySet()){
                 jso.add(k, additionalProperties.get(k));
            }
            out.append(" },");
        }

        // Overwrites the trailing comma with a space. When nothing is present, the last character
        // is already the space of "{ ", which gives "{ }".
        out.setCharAt(out.length()-1,' ');
        out.append('}');
        return out;
    }
}
