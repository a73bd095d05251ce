package com.briredex.mcloud.types.data.saga;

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
import com.briredex.mcloud.json.time.JsonDateTime;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.time.Temporenc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Saga Trigger
 */
public class SagaTrigger implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Insertion order is kept, so unknown JSON members are written back in the order they were
     * read.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    /**
     * tags starts as an empty list so both readers can append to it. A null set through the
     * constructor or setter stays null.
     */
    private SagaActivity activity;
    /**
     * If set, allows only one trigger in the group to be fired
     */
    private String group;
    /**
     * Set by saga service when trigger is fired
     */
    private Calendar fired;
    /**
     * human readable trigger name
     */
    private String name;
    /**
     * Saga event tags this activity will be called
     */
    private List<String> tags = new ArrayList<String>();

    /**
     * No args constructor
     *
     */
    public SagaTrigger() {
    }

    /**
     *
     * @param object - CBOR representation
     */
    public SagaTrigger(CborObject object) {
        // Fields start at their defaults. Members missing from the input stay null, or an empty
        // list for tags.
        SagaTrigger.this.fromCborObject(object);
    }

    /**
     *
     * @param value - JSON representation
     */
    public SagaTrigger(JsonAny value) {
        SagaTrigger.this.fromJsonInput(value);
    }

    /**
     *
     * @param activity
     *     activity called if any of tags found
     * @param fired
     *     Set by saga service when trigger is fired
     * @param name
     *     human readable trigger name
     * @param tags
     *     Saga event tags this activity will be called
     * @param group
     *     If set, allows only one trigger in the group to be fired
     */
    public SagaTrigger(String name, List<String> tags, SagaActivity activity, String group, Calendar fired) {

        // The tags list is stored as given; later decoding appends to the caller's list.
        this.name = name;

        this.tags = tags;

        this.activity = activity;

        this.group = group;

        this.fired = fired;
    }

    /**
     * Constructing object of SagaTrigger from CBOR value
     *
     * @param cbor - CborValue instance
     *
     * @return new SagaTrigger
     *
     */
    public static SagaTrigger from(CborValue cbor) {

        // Unlike the JSON variant there is no null check here.
        return new SagaTrigger(cbor.asObject());
    }

    /**
     * Constructing object of SagaTrigger from JSON document
     *
     * @param json - JsonAny instance
     *
     * @return new SagaTrigger
     *
     */
    public static SagaTrigger from(JsonAny json) {

        // A JSON null gives a null reference, not an empty SagaTrigger.
        return json.isNull() ? null : new SagaTrigger(json);
    }

    /**
     * Keys are schema indexes: 1 name, 2 tags, 3 activity, 4 group, 5 fired. Any other key is
     * rejected, unlike JSON input, which keeps unknown names.
     */
    private void fromCborObject(CborObject fromObject) {

        CborValue value = null;
        CborPair pair = null;

        for (Iterator<CborPair> iterator3 = fromObject.iterator(); iterator3.hasNext();) {
            pair = iterator3.next();

            int key = pair.getKey().asInt();
            value = pair.getValue();

            switch (key) {
                case 1:
                    name = value.asString();
                    break;

                case 2:
                    for (Iterator<CborValue> iterator2 = value.asArray(); iterator2.hasNext();) {

                        // Appends, so a repeated key 2 or a mergeFrom adds to the tags already
                        // held, duplicates included.
                        tags.add(iterator2.next().asString());
                    }
                    break;

                case 3:
                    activity = SagaActivity.from(value);
                    break;

                case 4:
                    group = value.asString();
                    break;

                case 5:
                    // In CBOR, fired travels as Temporenc bytes with milliseconds. This must stay
                    // paired with toBytesWithMs in appendTo.
                    fired = Temporenc.toCalendarWithMs(value.asBytes());
                    break;

                default:
                    // Thrown mid-map; members from earlier pairs remain set.
                    throw new CborException("Unexpected member index: " + key);
            }

        }
    }

    private void fromJsonInput(JsonAny fromJson) {

        JsonAny value;

        // This local shadows the field, which is why the "name" case has to assign through
        // this.name.
        String name;
        for (Iterator<JsonEntry> iterator1 = fromJson.readObject(); iterator1.hasNext();) {
            JsonEntry entry = iterator1.next();

            name = entry.getKey();
            value = entry.getValue();

            switch (name) {
                case "name":
                    this.name = value.readString();
                    break;

                case "tags":
                    for (Iterator<JsonAny> iterator2 = value.readArray(); iterator2.hasNext();) {

                        tags.add(iterator2.next().readString());
                    }
                    break;

                case "activity":
                    activity = SagaActivity.from(value);
                    break;

                case "group":
                    group = value.readString();
                    break;

                case "fired":
                    // In JSON, fired is a date-time string. Parsing here must accept what
                    // JsonDateTime.format writes in appendTo.
                    fired = JsonDateTime.toCalendar(value.readString());
                    break;

                default:
                    // Unknown members are kept as raw JSON and written back only in JSON form.
                    this.setAdditionalProperty(name, value.readAny());
            }

        }
    }

    /**
     * Returns JSON schema for this type
     */
    public static String getJsonSchema() {
        // The "index" values must match the integer keys in fromCborObject and
        // appendTo(CborOutput).
        return "{\"$id\":\"" + "https://schemas.example/scheme/mcloud/data/saga/SagaTrigger.json" + "\","
               + "\"$schema\":\"" + "http://json-schema.org/draft-07/schema#" + "\","
               + "\"title\":" + "\"SagaTrigger" + "\","
               + "\"description\":" + "\"Saga Trigger" + "\","
               + "\"type\":" + "\"object\"" + ","
               + "\"properties\":" + "{"
               + "\"name\":" + "{"
               +    "\"type\":" + "\"string\"" + ","
               +    "\"description\":" + "\"human readable trigger name" + "\","
               +    "\"index\":" + "1" + ","
               +    "\"_javaField_\":" + "\"name" + "\"}" + ","
               + "\"tags\":" + "{"
               +    "\"type\":" + "\"array\"" + ","
               +    "\"description\":" + "\"Saga event tags this activity will be called" + "\","
               +    "\"index\":" + "2" + ","
               +    "\"items\":" + "{"
               +        "\"type\":" + "\"string\"" + "}" + ","
               +    "\"_javaField_\":" + "\"tags" + "\"}" + ","
               + "\"activity\":" + "{"
               +    "\"$ref\":\"" + "./SagaActivity.json" + "\","
               +    "\"description\":" + "\"activity called if any of tags found" + "\","
               +    "\"index\":" + "3" + ","
               +    "\"_javaField_\":" + "\"activity" + "\"}" + ","
               + "\"group\":" + "{"
               +    "\"type\":" + "\"string\"" + ","
               +    "\"description\":" + "\"If set, allows only one trigger in the group to be fired" + "\","
               +    "\"index\":" + "4" + ","
               +    "\"_javaField_\":" + "\"group" + "\"}" + ","
               + "\"fired\":" + "{"
               +    "\"type\":" + "\"string\"" + ","
               +    "\"description\":" + "\"Set by saga service when trigger is fired" + "\","
               +    "\"format\":" + "\"date-time\"" + ","
               +    "\"index\":" + "5" + ","
               +    "\"_javaField_\":" + "\"fired" + "\"}" + "}" + "}";
    }

    /**
     * Writes object in a Cbor representation to a given target
     */
    @Override
    public CborOutput appendTo(CborOutput to) {

        // Closed by the final addBreak. Additional properties are not written to CBOR.
        to.addMap();
        if (name != null) {

            to.add(1L).add(name);
        }
        // A null or empty list is omitted. On decode the list then stays empty, so both cases read
        // back alike.
        if ((tags != null) && !tags.isEmpty()) {

            to.add(2L).addArray();

            for (String element : tags) {

                // Null tags are dropped, so ["a", null] is written as ["a"].
                if (element == null) {
                    continue;
                }
                to.add(element);
            }
            to.addBreak();
        }
        if (activity != null) {

            to.add(3L).add(activity);
        }
        if (group != null) {

            to.add(4L).add(group);
        }
        if (fired != null) {

            to.add(5L).add(Temporenc.toBytesWithMs(fired));
        }
        to.addBreak();
        return to;
    }

    /**
     * Writes object in JSON representation to a given target
     */
    @Override
    public JsonOutput appendTo(JsonOutput to) {

        to.addObjectOpen();
        if (name != null) {

            to.add("name", name);
        }
        if ((tags != null) && !tags.isEmpty()) {

            to.addArrayOpen("tags");
            for (String element : tags) {

                if (element == null) {
                    continue;
                }

                to.add(element);
            }
            to.addArrayClose();
        }
        if (activity != null) {

            to.add("activity", activity);
        }
        if (group != null) {

            to.add("group", group);
        }
        if (fired != null) {

            to.add("fired", JsonDateTime.format(fired));
        }
        // Unknown members follow the known ones at the top level.
        if (!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet()) {
                to.add(key, additionalProperties.get(key));
            }
        }

        to.addObjectClose();

        return to;
    }

    /**
     * Content comparator
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SagaTrigger)) {
            return false;
        }
        SagaTrigger rhs = ((SagaTrigger) other);
        // Calendar equality also compares time zone and calendar settings, so two triggers fired
        // at the same instant but with differently zoned Calendars are unequal. Tags compare in
        // order.
        return (((((((this.fired == rhs.fired) || ((this.fired != null) && this.fired.equals(rhs.fired)))
               && ((this.activity == rhs.activity) || ((this.activity != null) && this.activity.equals(rhs.activity))))
               && ((this.name == rhs.name) || ((this.name != null) && this.name.equals(rhs.name))))
               && (((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null)
               && this.additionalProperties.equals(rhs.additionalProperties))) && ((this.tags == rhs.tags) || ((this
                   .tags != null) && this.tags.equals(rhs.tags))))) && ((this.group == rhs.group) || ((this.group != null)
               && this
                   .group.equals(rhs.group)))));
    }

    /**
     * activity called if any of tags found
     */
    public SagaActivity getActivity() {
        return activity;
    }

    /**
     *
     * @return map of additional properties
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * Additional property for the key
     *
     * @param key - property name
     * @return JSON representation
     */
    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    /**
     * Set by saga service when trigger is fired
     */
    public Calendar getFired() {
        return fired;
    }

    /**
     * If set, allows only one trigger in the group to be fired
     */
    public String getGroup() {
        return group;
    }

    /**
     * human readable trigger name
     */
    public String getName() {
        return name;
    }

    /**
     * Saga event tags this activity will be called
     */
    public List<String> getTags() {
        return tags;
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals. With every field null the result is 31^6 =
        // 887503681, which still fits in an int.
        return 31 * (31 * (31 * (31 * (31 * (31
               + ((this.fired == null) ? 0 : this.fired.hashCode())) + ((this.activity == null) ? 0 : this.activity
               .hashCode())) + ((this.name == null) ? 0 : this.name.hashCode())) + ((this.additionalProperties == null)
               ? 0 : this.additionalProperties.hashCode())) + ((this.tags == null) ? 0 : this.tags.hashCode()))
               + ((this.group == null) ? 0 : this.group.hashCode());
    }

    /**
     *
     * @param cbor - CBOR representation to merge with
     */
    @Override
    public void mergeFrom(CborObject cbor) {
        // Merges: scalar members are overwritten only when present, and tags are appended.
        SagaTrigger.this.fromCborObject(cbor);
    }

    /**
     *
     * @param json - JSON representation to merge with
     */
    @Override
    public void mergeFrom(JsonAny json) {
        SagaTrigger.this.fromJsonInput(json);
    }

    /**
     * activity called if any of tags found
     *
     */
    public SagaTrigger setActivity(SagaActivity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * To set additional properties
     *
     * @param name - property name
     * @param value - property value (JSON representation)
     * @return this
     */
    public SagaTrigger setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }

    /**
     * Set by saga service when trigger is fired
     *
     */
    public SagaTrigger setFired(Calendar fired) {
        this.fired = fired;
        return this;
    }

    /**
     * If set, allows only one trigger in the group to be fired
     *
     */
    public SagaTrigger setGroup(String group) {
        this.group = group;
        return this;
    }

    /**
     * human readable trigger name
     *
     */
    public SagaTrigger setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Saga event tags this activity will be called
     *
     */
    public SagaTrigger setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    /**
     * Generates this object's JSON representation
     */
    @Override
    public String toString() {

        return toString(new StringBuilder()).toString();

    }

    /**
     * @param to - StringBuilder instance
     * @return appended to builder
     */
    @Override
    public StringBuilder toString(StringBuilder to) {
        // Every member writes a trailing comma, which the final setCharAt replaces with a space.
        // With no members, "{ " becomes "{ }".
        to.append("{ ");
        if (name != null) {
            to.append("\"name\": ");
            JsonOutput.addJsonString(to, name);
            to.append(',');
        }
        if ((tags != null) && !tags.isEmpty()) {
            to.append("\"tags\": [");
            // No loop condition. It depends on the non-empty check above. Null tags print as null
            // here, while appendTo skips them.
            for (Iterator<String> it = tags.iterator();;) {
                String value = it.next();
                if (value != null) {
                    JsonOutput.addJsonString(to, value);
                } else {
                    to.append("null");
                }
                if (!it.hasNext()) {
                    break;
                }
                to.append(", ");
            }

            to.append("],");
        }
        if (activity != null) {
            to.append("\"activity\": ");
            activity.toString(to).append(',');
        }
        if (group != null) {
            to.append("\"group\": ");
            JsonOutput.addJsonString(to, group);
            to.append(',');
        }
        if (fired != null) {
            to.append("\"fired\": ");
            // The formatted date is wrapped in quotes directly rather than passed through
            // addJsonString.
            to.append("\"" + JsonDateTime.format(fired) + "\"");
            to.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // Shares the builder with the direct appends. Unknown members are nested under "_More"
            // here, but written at the top level by appendTo(JsonOutput).
            JsonOutput jsonOut = new JsonOutput(to);
            to.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                jsonOut.add(key, additionalProperties.get(key));
            }
            to.append(" },");
        }
        to.setCharAt(to.length() - 1, ' ');

        to.append('}');
        return to;
    }

    @Override
    public void validate() throws ValidationException {

    }
}
