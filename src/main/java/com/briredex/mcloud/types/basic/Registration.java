/*
 * Holds one client registration record (id, date/times, status, authority, address, tags, network
 * and notes) and converts it to and from CBOR maps keyed by small integers and JSON objects keyed
 * by field names. Parsing goes through fromCborObject or fromJsonInput, which the constructors,
 * the static from methods and mergeFrom all share. Writing goes through the two appendTo
 * overloads, which emit only non-null fields and non-empty lists. JSON keys outside the fixed set
 * are kept in additionalProperties and written back by the JSON writer and toString, while CBOR
 * input with an unknown key is rejected. validate checks only the required id.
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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Registration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
    /**
     * The lists start empty so the parsers can append to them directly. The setters and the full
     * constructor may replace them with caller-owned lists or with null.
     */
    private List<DateTime> dateTimes = new ArrayList<>();
    /**
     * Defaults to false, so a fresh instance writes locator false to both CBOR and JSON unless it
     * is set to null.
     */
    private Boolean locator = false;
    private List<String> tags = new ArrayList<>();
    private List<String> notes = new ArrayList<>();
    /**
     * Insertion-ordered so unknown JSON keys are written back in the order they were read. Only
     * JSON parsing and setAdditionalProperty fill it; CBOR parsing never does.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    private RegistrationId id;
    private ObjectStatus status;
    private String authorityCode;
    private String authorityName;
    private PostalAddress address;
    private String network;
    
    public Registration() {}
    public Registration(CborObject object)
    {
        fromCborObject(object);
    }
    public Registration(JsonAny object)
    {
        fromJsonInput(object);
    }
    
    public Registration(RegistrationId id)
    {
        this.id = id;
    }
    
    /**
     * Stores the given list references as they are, so later changes to the caller's lists show up
     * in this object. Null lists are accepted and are then left out when writing.
     */
    public Registration(RegistrationId id, List<DateTime> dateTimes, ObjectStatus status, String authorityCode, String authorityName, Boolean locator, PostalAddress address, List<String> tags, String network, List<String> notes)
    {
        this.id = id;
        this.dateTimes = dateTimes;
        this.status = status;
        this.authorityCode = authorityCode;
        this.authorityName = authorityName;
        this.locator = locator;
        this.address = address;
        this.tags = tags;
        this.network = network;
        this.notes = notes;
    }
    
    /**
     * Unlike the JSON variant, there is no null check here; the value is passed straight to
     * asObject.
     */
    public static Registration from(CborValue object)
    {
        return new Registration(object.asObject());
    }
    /**
     * Returns null for a JSON null, so an absent nested registration reads as null instead of an
     * empty object.
     */
    public static Registration from(JsonAny object)
    {
        if (object.isNull()) return null;
        return new Registration(object);
    }
    
    /**
     * Each key sets one field. The list keys append to the current lists, so merging into an
     * object that already has tags adds the new ones after the existing ones instead of replacing
     * them. A key outside 1 to 10 throws CborException part-way through, leaving the fields read
     * so far already set.
     */
    private void fromCborObject(CborObject object)
    {
        for (Iterator<CborPair> it = object.iterator(); it.hasNext(); ) {
            CborPair pair = it.next();
            // Keys are the index numbers from getJsonSchema, e.g. key 4 carries authorityCode and
            // key 8 the tags array.
            int key = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (key) {
                case 1:
                    id = RegistrationId.from(value);
                    break;
                case 2:
                    for (Iterator<CborValue> v = value.asArray(); v.hasNext(); ) {
                        dateTimes.add(DateTime.from(v.next()));
                    }
                    break;
                case 3:
                    status = ObjectStatus.from(value);
                    break;
                case 4:
                    authorityCode = value.asString();
                    break;
                case 5:
                    authorityName = value.asString();
                    break;
                case 6:
                    locator = value.asBoolean();
                    break;
                case 7:
                    address = PostalAddress.from(value);
                    break;
                case 8:
                    for (Iterator<CborValue> v = value.asArray(); v.hasNext(); ) {
                        tags.add(v.next().asString());
                    }
                    break;
                case 9:
                    network = value.asString();
                    break;
                case 10:
                    for (Iterator<CborValue> v = value.asArray(); v.hasNext(); ) {
                        notes.add(v.next().asString());
                    }
                    break;
                default:
                    throw new CborException("Unexpected member index: " + key);
            }
        }
    }
    
    /**
     * Same field handling as the CBOR reader, with names in place of numbers. Lists are appended
     * to and scalars overwritten. Any other name is kept rather than rejected.
     */
    private void fromJsonInput(JsonAny object)
    {
        for (Iterator<JsonEntry> it = object.readObject(); it.hasNext(); ) {
            JsonEntry entry = it.next();
            String key = entry.getKey();
            JsonAny valueIter = entry.getValue();
            switch (key) {
                case "id":
                    id = RegistrationId.from(valueIter);
                    break;
                case "dateTimes":
                    for (Iterator<JsonAny> v = valueIter.readArray(); v.hasNext(); ) {
                        dateTimes.add(DateTime.from(v.next()));
                    }
                    break;
                case "status":
                    status = ObjectStatus.from(valueIter);
                    break;
                case "authorityCode":
                    authorityCode = valueIter.readString();
                    break;
                case "authorityName":
                    authorityName = valueIter.readString();
                    break;
                case "locator":
                    locator = valueIter.readBoolean();
                    break;
                case "address":
                    address = PostalAddress.from(valueIter);
                    break;
                case "tags":
                    for (Iterator<JsonAny> v = valueIter.readArray(); v.hasNext(); ) {
                        tags.add(v.next().readString());
                    }
                    break;
                case "network":
                    network = valueIter.readString();
                    break;
                case "notes":
                    for (Iterator<JsonAny> v = valueIter.readArray(); v.hasNext(); ) {
                        notes.add(v.next().readString());
                    }
                    break;
                default:
                    // readAny keeps the value in its generic form, so it can be written back
                    // unchanged by appendTo(JsonOutput).
                    setAdditionalProperty(key, valueIter.readAny());
            }
        }
    }
    
    /**
     * Each property's index in this schema equals the integer key used by fromCborObject and
     * appendTo(CborOutput). Changing one without the others breaks the agreement between the
     * formats. Only id is listed as required, which matches what validate enforces.
     */
    public static String getJsonSchema()
    {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/basic/Registration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"Registration\",\"description\":\"Client registration, e.g.: id or address (not necessarily unique)\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"id\":{\"$ref\":\"./RegistrationId.json\",\"description\":\"Registration type and ids\",\"index\":1,\"_javaField_\":\"id\"},\"dateTimes\":{\"type\":\"array\",\"items\":{\"$ref\":\"DateTime.json\"},\"description\":\"Date/time information\",\"index\":2,\"_javaField_\":\"dateTimes\"},\"status\":{\"$ref\":\"../basic/ObjectStatus.json\",\"description\":\"Id status\",\"index\":3,\"_javaField_\":\"status\"},\"authorityCode\":{\"type\":\"string\",\"description\":\"The registration authority code\",\"index\":4,\"_javaField_\":\"authorityCode\"},\"authorityName\":{\"type\":\"string\",\"description\":\"The registration authority name (if no registered authority code)\",\"index\":5,\"_javaField_\":\"authorityName\"},\"locator\":{\"type\":\"boolean\",\"description\":\"Type and Ids combination is unique and could be used for client search\",\"index\":6,\"default\":false,\"_javaField_\":\"locator\"},\"address\":{\"$ref\":\"../basic/PostalAddress.json\",\"description\":\"Used by POSTAL/HOME/WORK types\",\"index\":7,\"_javaField_\":\"address\"},\"tags\":{\"type\":\"array\",\"items\":{\"type\":\"string\"},\"description\":\"Tags used to mark registration by services\",\"index\":8,\"_javaField_\":\"tags\"},\"network\":{\"type\":\"string\",\"description\":\"Network id, e.g. for ADT_SOCIAL: \\\"SKYPE\\\", \\\"TELEGRAM\\\"\",\"index\":9,\"_javaField_\":\"network\"},\"notes\":{\"type\":\"array\",\"description\":\"Human readable additional information\",\"items\":{\"type\":\"string\"},\"index\":10,\"_javaField_\":\"notes\"}},\"required\":[\"id\"]}";
    }
    
    @Override
    public CborOutput appendTo(CborOutput out)
    {
        // Opens the map that the final addBreak closes. Each addArray below is likewise closed by
        // its own addBreak, so every open must keep a matching break.
        out.addMap();
        if (id != null) out.add(1L).add(id);
        if (dateTimes != null && !dateTimes.isEmpty()) {
            out.add(2L).addArray();
            for (DateTime v: dateTimes) {
                // Null elements are skipped, so a list [a, null] is written with one element and
                // reads back as [a].
                if (v != null) out.add(v);
            }
            out.addBreak();
        }
        // Status is written as its ordinal position, so reordering the ObjectStatus constants
        // would change what existing CBOR data decodes to.
        if (status != null) out.add(3L).add(status.ordinal());
        if (authorityCode != null) out.add(4L).add(authorityCode);
        if (authorityName != null) out.add(5L).add(authorityName);
        if (locator != null) out.add(6L).add(locator.booleanValue());
        if (address != null) out.add(7L).add(address);
        if (tags != null && !tags.isEmpty()) {
            out.add(8L).addArray();
            for (String v: tags) {
                if (v != null) out.add(v);
            }
            out.addBreak();
        }
        if (network != null) out.add(9L).add(network);
        if (notes != null && !notes.isEmpty()) {
            out.add(10L).addArray();
            for (String v: notes) {
                if (v != null) out.add(v);
            }
            out.addBreak();
        }
        // additionalProperties are not written in CBOR, so they do not survive a CBOR round trip.
        out.addBreak();
        return out;
    }
    
    @Override
    public JsonOutput appendTo(JsonOutput out)
    {
        out.addObjectOpen();
        // Field order and null/empty omission mirror the CBOR writer; only the keys differ, using
        // names instead of numbers.
        if (id != null) out.add("id", id);
        if (dateTimes != null && !dateTimes.isEmpty()) {
            out.addArrayOpen("dateTimes");
            for (DateTime v: dateTimes) {
                if (v != null) out.add(v);
            }
            out.addArrayClose();
        }
        if (status != null) out.add("status", status);
        if (authorityCode != null) out.add("authorityCode", authorityCode);
        if (authorityName != null) out.add("authorityName", authorityName);
        if (locator != null) out.add("locator", locator.booleanValue());
        if (address != null) out.add("address", address);
        if (tags != null && !tags.isEmpty()) {
            out.addArrayOpen("tags");
            for (String v: tags) {
                if (v != null) out.add(v);
            }
            out.addArrayClose();
        }
        if (network != null) out.add("network", network);
        if (notes != null && !notes.isEmpty()) {
            out.addArrayOpen("notes");
            for (String v: notes) {
                if (v != null) out.add(v);
            }
            out.addArrayClose();
        }
        // Extra keys are written at the top level after the known fields, in insertion order.
        if (!additionalProperties.isEmpty()) {
            for (String key: additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
            }
        }
        out.addObjectClose();
        return out;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) return true;
        if (!(obj instanceof Registration)) return false;
        Registration that = (Registration) obj;
        // Compares every field, including additionalProperties, using the same eleven fields as
        // hashCode. Lists compare element by element in order, so the same tags in a different
        // order are unequal. A null locator and a false locator are also unequal.
        return ((dateTimes==that.dateTimes) || (dateTimes!=null && dateTimes.equals(that.dateTimes)))
            && ((authorityName==that.authorityName) || (authorityName!=null && authorityName.equals(that.authorityName)))
            && ((address==that.address) || (address!=null && address.equals(that.address)))
            && ((notes==that.notes) || (notes!=null && notes.equals(that.notes)))
            && ((authorityCode==that.authorityCode) || (authorityCode!=null && authorityCode.equals(that.authorityCode)))
            && ((id==that.id) || (id!=null && id.equals(that.id)))
            && ((additionalProperties==that.additionalProperties) || (additionalProperties!=null && additionalProperties.equals(that.additionalProperties)))
            && ((locator==that.locator) || (locator!=null && locator.equals(that.locator)))
            && ((status==that.status) || (status!=null && status.equals(that.status)))
            && ((tags==that.tags) || (tags!=null && tags.equals(that.tags)))
            && ((network==that.network) || (network!=null && network.equals(that.network)))
        ;
    }
    
    /**
     * Returns the live map, so a caller's changes affect later output and equality.
     */
    public Map<String, JsonAny> getAdditionalProperties()
    {
        return additionalProperties;
    }
    
    public JsonAny getAdditionalProperty(String name)
    {
        return additionalProperties.get(name);
    }
    
    public PostalAddress getAddress()
    {
        return address;
    }
    
    public String getAuthorityCode()
    {
        return authorityCode;
    }
    
    public String getAuthorityName()
    {
        return authorityName;
    }
    
    /**
     * Returns the live list; adding to it changes what appendTo writes.
     */
    public List<DateTime> getDateTimes()
    {
        return dateTimes;
    }
    
    public RegistrationId getId()
    {
        return id;
    }
    
    public Boolean getLocator()
    {
        return locator;
    }
    
    public String getNetwork()
    {
        return network;
    }
    
    public List<String> getNotes()
    {
        return notes;
    }
    
    public ObjectStatus getStatus()
    {
        return status;
    }
    
    public List<String> getTags()
    {
        return tags;
    }
    
    @Override
    public int hashCode()
    {
        // Combines the same eleven fields as equals, in the same order, so objects that are equal
        // produce equal hash codes. A null field contributes 0.
        int result = 1;
        result = 31 * result + ((dateTimes == null)? 0 : dateTimes.hashCode());
        result = 31 * result + ((authorityName == null)? 0 : authorityName.hashCode());
        result = 31 * result + ((address == null)? 0 : address.hashCode());
        result = 31 * result + ((notes == null)? 0 : notes.hashCode());
        result = 31 * result + ((authorityCode == null)? 0 : authorityCode.hashCode());
        result = 31 * result + ((id == null)? 0 : id.hashCode());
        result = 31 * result + ((additionalProperties == null)? 0 : additionalProperties.hashCode());
        result = 31 * result + ((locator == null)? 0 : locator.hashCode());
        result = 31 * result + ((status == null)? 0 : status.hashCode());
        result = 31 * result + ((tags == null)? 0 : tags.hashCode());
        result = 31 * result + ((network == null)? 0 : network.hashCode());
        return result;
    }
    
    /**
     * Merges rather than resets: scalar fields present in the input are overwritten, and list
     * elements are appended to the existing lists.
     */
    @Override
    public void mergeFrom(CborObject cbor)
    {
        fromCborObject(cbor);
    }
    
    @Override
    public void mergeFrom(JsonAny json)
    {
        fromJsonInput(json);
    }
    
    /**
     * A repeated name replaces the earlier value, because the map keeps one entry per key.
     */
    public Registration setAdditionalProperty(String name, JsonAny value)
    {
        additionalProperties.put(name, value);
        return this;
    }
    
    public Registration setAddress(PostalAddress address)
    {
        this.address = address;
        return this;
    }
    
    public Registration setAuthorityCode(String authorityCode)
    {
        this.authorityCode = authorityCode;
        return this;
    }
    
    public Registration setAuthorityName(String authorityName)
    {
        this.authorityName = authorityName;
        return this;
    }
    
    public Registration setDateTimes(List<DateTime> dateTimes)
    {
        this.dateTimes = dateTimes;
        return this;
    }
    
    public Registration setId(RegistrationId id)
    {
        this.id = id;
        return this;
    }
    
    /**
     * With null, locator is omitted from every output; with the default false, it is written.
     */
    public Registration setLocator(Boolean locator)
    {
        this.locator = locator;
        return this;
    }
    
    public Registration setNetwork(String network)
    {
        this.network = network;
        return this;
    }
    
    public Registration setNotes(List<String> notes)
    {
        this.notes = notes;
        return this;
    }
    
    public Registration setStatus(ObjectStatus status)
    {
        this.status = status;
        return this;
    }
    
    public Registration setTags(List<String> tags)
    {
        this.tags = tags;
        return this;
    }
    
    @Override
    public String toString()
    {
        // Produces JSON-like text through the builder overload below.
        StringBuilder out = new StringBuilder();
        return toString(out).toString();
    }
    
    @Override
    public StringBuilder toString(StringBuilder out)
    {
        // With no fields set, this builds "{ ", the last-character replacement keeps the space,
        // and the result is "{ }".
        out.append("{ ");
        if (id != null) {
            out.append("\"id\": ");
            id.toString(out).append(',');
        }
        if (dateTimes != null && !dateTimes.isEmpty()) {
            out.append("\"dateTimes\": [");
            for (Iterator<DateTime> it = dateTimes.iterator(); it.hasNext(); ) {
                DateTime v = it.next();
                // Unlike appendTo, null elements are printed as null rather than skipped, so the
                // text shows the list as it actually is.
                if (v != null) {
                    v.toString(out);
                } else {
                    out.append("null");
                }
                // Breaks before appending the separator, so the last element is not followed by ",
                // ".
                if (!it.hasNext()) break;
                out.append(", ");
            }
            out.append("],");
        }
        if (status != null) {
            out.append("\"status\": ");
            status.toString(out).append(',');
        }
        if (authorityCode != null) {
            out.append("\"authorityCode\": ");
            JsonOutput.addJsonString(out, authorityCode);
            out.append(',');
        }
        if (authorityName != null) {
            out.append("\"authorityName\": ");
            JsonOutput.addJsonString(out, authorityName);
            out.append(',');
        }
        if (locator != null) {
            out.append("\"locator\": ").append(locator.toString()).append(',');
        }
        if (address != null) {
            out.append("\"address\": ");
            address.toString(out).append(',');
        }
        if (tags != null && !tags.isEmpty()) {
            out.append("\"tags\": [");
            for (Iterator<String> it = tags.iterator(); it.hasNext(); ) {
                String v = it.next();
                if (v != null) {
                    JsonOutput.addJsonString(out, v);
                } else {
                    out.append("null");
                }
                if (!it.hasNext()) break;
                out.append(", ");
            }
            out.append("],");
        }
        if (network != null) {
            out.append("\"network\": ");
            JsonOutput.addJsonString(out, network);
            out.append(',');
        }
        if (notes != null && !notes.isEmpty()) {
            out.append("\"notes\": [");
            for (Iterator<String> it = notes.iterator(); it.hasNext(); ) {
                String v = it.next();
                if (v != null) {
                    JsonOutput.addJsonString(out, v);
                } else {
                    out.append("null");
                }
                if (!it.hasNext()) break;
                out.append(", ");
            }
            out.append("],");
        }
        // Extra keys are nested under a "_More" object here, whereas appendTo(JsonOutput) writes
        // them at the top level.
        if (!additionalProperties.isEmpty()) {
            // This JsonOutput is created over the same builder, so its add calls write into out
            // between the "_More" braces.
            JsonOutput value = new JsonOutput(out);
            out.append("\"_More\": { ");
            for (String key: additionalProperties.keySet()) {
                value.add(key, additionalProperties.get(key));
            }
            out.append(" },");
        }
        // Every field above ends with a comma, and this turns the last one into a space. For
        // example, with only id set, "{ "id": X," becomes "{ "id": X }" once the closing brace is
        // appended.
        out.setCharAt(out.length() - 1, ' ');
        out.append('}');
        return out;
    }
    
    @Override
    public void validate()
        throws ValidationException
    {
        // Only id is required, and the check then runs id's own validation. No other field is
        // checked, so a record with just an id passes.
        if (id == null) throw new PropertyMissingException("id");
        id.validate();
    }
}
