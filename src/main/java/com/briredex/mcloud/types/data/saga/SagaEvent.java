/*
 * Holds one saga event and converts it between CBOR, JSON, a JSON-like debug string and plain Java
 * fields. Decoding walks the incoming map entry by entry: CBOR entries are keyed by small integers
 * 1 to 15 and JSON entries by field names. Encoding writes the same fields in the same order and
 * leaves out null fields and empty lists. Unknown JSON keys are kept in a side map and written
 * back out to JSON, but CBOR has no place for them. The validate method checks only the two fields
 * that the schema lists as required.
 */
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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.time.JsonDateTime;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.time.Temporenc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SagaEvent implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    /**
     * CBOR key 1 and JSON "sagaId", decoded from a base64 string in JSON; validate rejects the
     * event when this is null.
     */
    private byte[] sagaId;

    /**
     * CBOR key 2; in JSON it is carried as a base64 string, like the other byte-array ids.
     */
    private byte[] eventId;
    private String name; // human-readable saga name, used by SAGA_BEGIN
    /**
     * CBOR stores this as the enum ordinal, so reordering SagaEventType constants changes which
     * value older encoded data maps to; validate requires it to be non-null.
     */
    private SagaEventType type;
    private SagaActivity activity;
    /**
     * The schema asks for reverse and complete when the activity is reversible or completable, but
     * validate does not check either one.
     */
    private SagaActivity reverse;
    private SagaActivity complete;
    /**
     * Boxed so that null means absent and the field is left out of every output; the schema
     * describes it as milliseconds the saga may run.
     */
    private Integer timeout;
    private byte[] parentId; // RFU: used by SAGA_BEGIN to create sub saga
    /**
     * CBOR carries this as Temporenc bytes with milliseconds, and JSON carries it as a date-time
     * string from JsonDateTime.
     */
    private Calendar created;

    /**
     * Boxed like timeout: null is skipped on output, while false is written explicitly.
     */
    private Boolean callbackDone;
    /**
     * Starts empty so the decoders can add to it directly; an empty list is never written to CBOR
     * or JSON, so after decoding it comes back empty rather than null.
     */
    private List<SagaCondition> conditions = new ArrayList<>();

    private String owner; // owner code
    /**
     * Tag strings; any null element is skipped when encoding but printed as null by toString.
     */
    private List<String> tags = new ArrayList<>();
    /**
     * Filled from CBOR key 15 or the JSON "triggers" array, added to whatever the list already
     * holds.
     */
    private List<SagaTrigger> triggers = new ArrayList<>();

    /**
     * Receives every JSON key that fromJsonInput does not recognise; LinkedHashMap keeps the order
     * they were first seen. Only JSON output and toString emit these, so a CBOR round trip drops
     * them.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public SagaEvent() {
    }

    /**
     * Decodes a CBOR map into a new event; a key outside 1 to 15 makes this throw CborException.
     */
    public SagaEvent(CborObject co) {
        this.fromCborObject(co);
    }

    /**
     * Decodes a JSON object; unknown keys do not fail here but go to additionalProperties.
     */
    public SagaEvent(JsonAny ao) {
        this.fromJsonInput(ao);
    }

    /**
     * Sets just the two fields that validate requires; everything else stays null or an empty
     * list.
     */
    public SagaEvent(byte[] sagaId, SagaEventType type) {
        this.sagaId = sagaId;
        this.type = type;
    }

    /**
     * Stores the given lists and arrays by reference, so later changes the caller makes to them
     * show up in this event and in its encodings.
     */
    public SagaEvent(byte[] sagaId, byte[] eventId, String name, SagaEventType type,
                     SagaActivity activity, SagaActivity reverse, SagaActivity complete,
                     Integer timeout, byte[] parentId, Calendar created, Boolean callbackDone, List<SagaCondition> conditions,
                     String owner, List<String> tags, List<SagaTrigger> triggers) {

        this.sagaId = sagaId;
        this.eventId = eventId;
        this.name = name;
        this.type = type;
        this.activity = activity;
        this.reverse = reverse;
        this.complete = complete;
        this.timeout = timeout;
        this.parentId = parentId;
        this.created = created;
        this.callbackDone = callbackDone;
        this.conditions = conditions;
        this.owner = owner;
        this.tags = tags;
        this.triggers = triggers;
    }

    /**
     * Unlike the JSON factory there is no null check here; asObject is called on whatever value
     * comes in.
     */
    public static SagaEvent from(CborValue cborValue) {
        return new SagaEvent(cborValue.asObject());
    }

    /**
     * A JSON null becomes a Java null instead of an empty event, so callers must handle a null
     * result.
     */
    public static SagaEvent from(JsonAny jsonAny) {
        return jsonAny.isNull() ? null : new SagaEvent(jsonAny);
    }

    /**
     * Assigns fields for the keys present and leaves the others untouched, which is what lets
     * mergeFrom layer new data over an existing event.
     */
    private void fromCborObject(CborObject co) {
        Iterator<CborPair> i = co.iterator();
        while (i.hasNext()) {
            CborPair next = i.next();
            // The integer keys match the "index" values in the schema string and the keys that the
            // CBOR appendTo writes.
            int index = next.getKey().asInt();
            CborValue value = next.getValue();
            switch (index) {
                case 1:
                    this.sagaId = value.asBytes();
                    break;
                case 2:
                    this.eventId = value.asBytes();
                    break;
                case 3:
                    this.name = value.asString();
                    break;
                case 4:
                    // Decoding goes through SagaEventType.from on the raw value, which mirrors the
                    // ordinal written by appendTo.
                    this.type = SagaEventType.from(value);
                    break;
                case 5:
                    this.activity = SagaActivity.from(value);
                    break;
                case 6:
                    this.reverse = SagaActivity.from(value);
                    break;
                case 7:
                    this.complete = SagaActivity.from(value);
                    break;
                case 8:
                    this.timeout = value.asInt();
                    break;
                case 9:
                    this.parentId = value.asBytes();
                    break;
                case 10:
                    // Temporenc.toBytesWithMs in appendTo is the counterpart, so both directions
                    // keep milliseconds.
                    this.created = Temporenc.toCalendarWithMs(value.asBytes());
                    break;
                case 11:
                    this.callbackDone = value.asBoolean();
                    break;
                case 12:
                    // Elements are added to the list already held, not put in place of it: merging
                    // three conditions into an event that has two leaves five.
                    Iterator<CborValue> ir = value.asArray();
                    while (ir.hasNext()) {
                        conditions.add(SagaCondition.from(ir.next()));
                    }
                    break;
                case 13:
                    this.owner = value.asString();
                    break;
                case 14:
                    // Each array element must be a CBOR string; tags are added after any tags
                    // already present.
                    Iterator<CborValue> ir1 = value.asArray();
                    while (ir1.hasNext()) {
                        tags.add(ir1.next().asString());
                    }
                    break;
                case 15:
                    Iterator<CborValue> ir2 = value.asArray();
                    while (ir2.hasNext()) {
                        triggers.add(SagaTrigger.from(ir2.next()));
                    }
                    break;
                // CBOR decoding is strict and fails on unknown keys, whereas JSON decoding keeps
                // them; entries read before the bad key are already applied to this object.
                default:
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Same field-by-field pattern as fromCborObject, but keyed by JSON property name.
     */
    private void fromJsonInput(JsonAny ao) {
        Iterator<JsonEntry> i = ao.readObject();
        while (i.hasNext()) {
            JsonEntry next = i.next();
            String name = next.getKey();
            JsonAny value = next.getValue();
            switch (name) {
                case "sagaId":
                    // Byte-array fields travel as base64 text in JSON and are decoded here by
                    // JsonSource.decode64.
                    this.sagaId = JsonSource.decode64(value.readString());
                    break;
                case "eventId":
                    this.eventId = JsonSource.decode64(value.readString());
                    break;
                case "name":
                    this.name = value.readString();
                    break;
                case "type":
                    this.type = SagaEventType.from(value);
                    break;
                case "activity":
                    this.activity = SagaActivity.from(value);
                    break;
                case "reverse":
                    this.reverse = SagaActivity.from(value);
                    break;
                case "complete":
                    this.complete = SagaActivity.from(value);
                    break;
                case "timeout":
                    this.timeout = value.readInt();
                    break;
                case "parentId":
                    this.parentId = JsonSource.decode64(value.readString());
                    break;
                case "created":
                    // The string must be in a form JsonDateTime.toCalendar accepts;
                    // JsonDateTime.format writes the same form on output.
                    this.created = JsonDateTime.toCalendar(value.readString());
                    break;
                case "callbackDone":
                    this.callbackDone = value.readBoolean();
                    break;
                case "conditions":
                    Iterator<JsonAny> ir = value.readArray();
                    while (ir.hasNext()) {
                        // As in the CBOR path, conditions are added to the existing list rather
                        // than replacing it.
                        conditions.add(SagaCondition.from(ir.next()));
                    }
                    break;
                case "owner":
                    this.owner = value.readString();
                    break;
                case "tags":
                    Iterator<JsonAny> ir1 = value.readArray();
                    while (ir1.hasNext()) {
                        tags.add(ir1.next().readString());
                    }
                    break;
                case "triggers":
                    Iterator<JsonAny> ir2 = value.readArray();
                    while (ir2.hasNext()) {
                        triggers.add(SagaTrigger.from(ir2.next()));
                    }
                    break;
                default:
                    // Any other key is stored whole; if a key repeats, put replaces the value but
                    // LinkedHashMap keeps the key in its first position.
                    this.setAdditionalProperty(name, value.readAny());
            }
        }
    }

    /**
     * JSON Schema for this type, where each property's "index" is its CBOR key and "_javaField_"
     * names the matching field; the "required" list matches the checks in validate.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/saga/SagaEvent.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SagaEvent\",\"description\":\"Saga Event\",\"type\":\"object\",\"properties\":{\"sagaId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"saga identifier\",\"index\":1,\"_javaField_\":\"sagaId\"},\"eventId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"event id within saga\",\"index\":2,\"_javaField_\":\"eventId\"},\"name\":{\"type\":\"string\",\"description\":\"human-readable saga name, used by SAGA_BEGIN\",\"index\":3,\"_javaField_\":\"name\"},\"type\":{\"$ref\":\"SagaEventType.json\",\"description\":\"saga event type\",\"index\":4,\"_javaField_\":\"type\"},\"activity\":{\"$ref\":\"SagaActivity.json\",\"description\":\"activity performed in the event\",\"index\":5,\"_javaField_\":\"activity\"},\"reverse\":{\"$ref\":\"SagaActivity.json\",\"description\":\"this field must present if activity is reversible\",\"index\":6,\"_javaField_\":\"reverse\"},\"complete\":{\"$ref\":\"SagaActivity.json\",\"description\":\"this field must present if activity is completable\",\"index\":7,\"_javaField_\":\"complete\"},\"timeout\":{\"type\":\"integer\",\"description\":\"saga timeout, time in ms that saga allowed to run\",\"index\":8,\"_javaField_\":\"timeout\"},\"parentId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"RFU: used by SAGA_BEGIN to create sub saga\",\"index\":9,\"_javaField_\":\"parentId\"},\"created\":{\"type\":\"string\",\"description\":\"Event created date/time\",\"format\":\"date-time\",\"index\":10,\"_javaField_\":\"created\"},\"callbackDone\":{\"type\":\"boolean\",\"description\":\"Used by saga service to mark finished callbacks\",\"index\":11,\"_javaField_\":\"callbackDone\"},\"conditions\":{\"type\":\"array\",\"description\":\"Saga control conditions\",\"index\":12,\"items\":{\"$ref\":\"./SagaCondition.json\"},\"_javaField_\":\"conditions\"},\"owner\":{\"type\":\"string\",\"description\":\"Saga owner code\",\"index\":13,\"_javaField_\":\"owner\"},\"tags\":{\"type\":\"array\",\"description\":\"Saga event tags\",\"index\":14,\"items\":{\"type\":\"string\"},\"_javaField_\":\"tags\"},\"triggers\":{\"type\":\"array\",\"description\":\"Saga triggers (reacts on tags)\",\"index\":15,\"items\":{\"$ref\":\"./SagaTrigger.json\"},\"_javaField_\":\"triggers\"}},\"required\":[\"sagaId\",\"type\"]}";
    }

    @Override
    public CborOutput appendTo(CborOutput co) {
        // Opens a map that the addBreak at the end closes; every field in between is written as an
        // integer key followed by its value.
        co.addMap();
        if (this.sagaId != null) {
            co.add(1L).add(this.sagaId);
        }
        if (this.eventId != null) {
            co.add(2L).add(this.eventId);
        }
        if (this.name != null) {
            co.add(3L).add(this.name);
        }
        if (this.type != null) {
            // Writes the ordinal, not the enum name as JSON does, so CBOR and JSON carry different
            // representations of the same type.
            co.add(4L).add(this.type.ordinal());
        }
        if (this.activity != null) {
            co.add(5L).add(this.activity);
        }
        if (this.reverse != null) {
            co.add(6L).add(this.reverse);
        }
        if (this.complete != null) {
            co.add(7L).add(this.complete);
        }
        if (this.timeout != null) {
            // Written as a plain int, which matches value.asInt on the decode side.
            co.add(8L).add(this.timeout.intValue());
        }
        if (this.parentId != null) {
            co.add(9L).add(this.parentId);
        }
        if (this.created != null) {
            // created is turned into Temporenc bytes with milliseconds before it is written.
            co.add(10L).add(Temporenc.toBytesWithMs(this.created));
        }
        if (this.callbackDone != null) {
            co.add(11L).add(this.callbackDone.booleanValue());
        }
        // Empty lists are skipped entirely and null elements are dropped: a list of [a, null, b]
        // is written as a two-element array.
        if ((this.conditions != null) && (!this.conditions.isEmpty())) {
            // The array is opened here and closed by the addBreak after the loop.
            co.add(12L).addArray();
            for (SagaCondition a : this.conditions) {
                if (a != null) {
                    co.add(a);
                }
            }
            co.addBreak();
        }
        if (this.owner != null) {
            co.add(13L).add(this.owner);
        }
        if ((this.tags != null) && (!this.tags.isEmpty())) {
            co.add(14L).addArray();
            for (String a : this.tags) {
                if (a != null) {
                    co.add(a);
                }
            }
            co.addBreak();
        }
        if ((this.triggers != null) && (!this.triggers.isEmpty())) {
            co.add(15L).addArray();
            for (SagaTrigger a : this.triggers) {
                if (a != null) {
                    co.add(a);
                }
            }
            co.addBreak();
        }

        // Closes the outer map that addMap opened; leaving it out would leave the CBOR stream
        // unterminated.
        co.addBreak();
        return co;
    }

    @Override
    public JsonOutput appendTo(JsonOutput jo) {
        // Writes the known properties first, in the same order as the CBOR keys, then the
        // additional ones.
        jo.addObjectOpen();
        if (this.sagaId != null) {
            // Byte arrays become base64 text, which fromJsonInput reads back with decode64.
            jo.addBase64("sagaId", this.sagaId, true);
        }
        if (this.eventId != null) {
            jo.addBase64("eventId", this.eventId, true);
        }
        if (this.name != null) {
            jo.add("name", this.name);
        }
        if (this.type != null) {
            jo.add("type", this.type);
        }
        if (this.activity != null) {
            jo.add("activity", this.activity);
        }
        if (this.reverse != null) {
            jo.add("reverse", this.reverse);
        }
        if (this.complete != null) {
            jo.add("complete", this.complete);
        }
        if (this.timeout != null) {
            jo.add("timeout", this.timeout.intValue());
        }
        if (this.parentId != null) {
            jo.addBase64("parentId", this.parentId, true);
        }
        if (this.created != null) {
            // JsonDateTime.format produces the string that fromJsonInput hands to
            // JsonDateTime.toCalendar.
            jo.add("created", JsonDateTime.format(this.created));
        }
        if (this.callbackDone != null) {
            jo.add("callbackDone", this.callbackDone.booleanValue());
        }
        // As in the CBOR output, empty lists are omitted and null elements are skipped.
        if ((this.conditions != null) && (!this.conditions.isEmpty())) {
            jo.addArrayOpen("conditions");
            for (SagaCondition a : this.conditions) {
                if (a != null) {
                    jo.add(a);
                }
            }
            jo.addArrayClose();
        }
        if (this.owner != null) {
            jo.add("owner", this.owner);
        }
        if ((this.tags != null) && (!this.tags.isEmpty())) {
            jo.addArrayOpen("tags");
            for (String a : this.tags) {
                if (a != null) {
                    jo.add(a);
                }
            }
            jo.addArrayClose();
        }
        if ((this.triggers != null) && (!this.triggers.isEmpty())) {
            jo.addArrayOpen("triggers");
            for (SagaTrigger a : this.triggers) {
                if (a != null) {
                    jo.add(a);
                }
            }
            jo.addArrayClose();
        }
        // Unknown properties kept from decoding are written after the known ones, in the order
        // they were first seen.
        if (!this.additionalProperties.isEmpty()) {
            for (String key : this.additionalProperties.keySet()) {
                jo.add(key, this.additionalProperties.get(key));
            }
        }
        jo.addObjectClose();
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        boolean brc = true;

        // Same instance returns early; anything that is not a SagaEvent, null included, is
        // unequal.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof SagaEvent)) {
            return false;
        }
        SagaEvent rhs = (SagaEvent) obj;
        // Each step compares only while brc is still true; null fields are equal only to null.
        brc = (this.owner == rhs.owner) || ((this.owner != null) && this.owner.equals(rhs.owner));
        // Byte arrays are compared by content with Arrays.equals, so two distinct arrays holding
        // the same bytes count as equal.
        brc = brc && ((java.util.Arrays.equals(this.eventId, rhs.eventId)));
        brc = brc && ((this.activity == rhs.activity) || ((this.activity != null) && this.activity.equals(rhs.activity)));
        // Calendar.equals also compares calendar settings such as the time zone, not just the
        // instant, so the same moment in two zones is unequal.
        brc = brc && ((this.created == rhs.created) || ((this.created != null) && this.created.equals(rhs.created)));

        brc = brc && ((java.util.Arrays.equals(this.sagaId, rhs.sagaId)));
        brc = brc && ((this.type == rhs.type) || ((this.type != null) && this.type.equals(rhs.type)));
        brc = brc && ((this.reverse == rhs.reverse) || ((this.reverse != null) && this.reverse.equals(rhs.reverse)));
        brc = brc && ((this.triggers == rhs.triggers) || ((this.triggers != null) && this.triggers.equals(rhs.triggers)));

        brc = brc && ((this.timeout == rhs.timeout) || ((this.timeout != null) && this.timeout.equals(rhs.timeout)));
        brc = brc && ((java.util.Arrays.equals(this.parentId, rhs.parentId)));
        brc = brc && ((this.tags == rhs.tags) || ((this.tags != null) && this.tags.equals(rhs.tags)));
        brc = brc && ((this.name == rhs.name) || ((this.name != null) && this.name.equals(rhs.name)));

        // Extra JSON properties take part too, so an event decoded from CBOR, whose map is empty,
        // differs from its JSON twin that carried unknown keys.
        brc = brc && ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties)));
        brc = brc && ((this.complete == rhs.complete) || ((this.complete != null) && this.complete.equals(rhs.complete)));
        brc = brc && ((this.conditions == rhs.conditions) || ((this.conditions != null) && this.conditions.equals(rhs.conditions)));
        brc = brc && ((this.callbackDone == rhs.callbackDone) || ((this.callbackDone != null) && this.callbackDone.equals(rhs.callbackDone)));

        return brc;
    }

    public SagaActivity getActivity() {
        return activity;
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map; changes to it alter what equals, hashCode and JSON output see.
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return this.additionalProperties.get(key);
    }

    public Boolean getCallbackDone() {
        return callbackDone;
    }

    public SagaActivity getComplete() {
        return complete;
    }

    public List<SagaCondition> getConditions() {
        // The live list is returned, so adding to it changes the event directly.
        return conditions;
    }

    public Calendar getCreated() {
        return created;
    }

    public byte[] getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public byte[] getParentId() {
        return parentId;
    }

    public SagaActivity getReverse() {
        return reverse;
    }

    public byte[] getSagaId() {
        return sagaId;
    }

    public List<String> getTags() {
        return tags;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public List<SagaTrigger> getTriggers() {
        return triggers;
    }

    public SagaEventType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals with the usual 31 multiplier, and hashes byte arrays by
        // content, so events that are equal get the same hash.
        int hashCode = 1;

        hashCode = 31 * hashCode + ((this.owner == null) ? 0 : this.owner.hashCode());
        hashCode = 31 * hashCode + java.util.Arrays.hashCode(this.eventId);
        hashCode = 31 * hashCode + ((this.activity == null) ? 0 : this.activity.hashCode());
        hashCode = 31 * hashCode + ((this.created == null) ? 0 : this.created.hashCode());
        hashCode = 31 * hashCode + java.util.Arrays.hashCode(this.sagaId);
        hashCode = 31 * hashCode + ((this.type == null) ? 0 : this.type.hashCode());
        hashCode = 31 * hashCode + ((this.reverse == null) ? 0 : this.reverse.hashCode());
        hashCode = 31 * hashCode + ((this.triggers == null) ? 0 : this.triggers.hashCode());

        hashCode = 31 * hashCode + ((this.timeout == null) ? 0 : this.timeout.hashCode());
        hashCode = 31 * hashCode + java.util.Arrays.hashCode(this.parentId);
        hashCode = 31 * hashCode + ((this.tags == null) ? 0 : this.tags.hashCode());
        hashCode = 31 * hashCode + ((this.name == null) ? 0 : this.name.hashCode());

        hashCode = 31 * hashCode + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        hashCode = 31 * hashCode + ((this.complete == null) ? 0 : this.complete.hashCode());
        hashCode = 31 * hashCode + ((this.conditions == null) ? 0 : this.conditions.hashCode());
        hashCode = 31 * hashCode + ((this.callbackDone == null) ? 0 : this.callbackDone.hashCode());

        return hashCode;
    }

    @Override
    public void mergeFrom(CborObject ao) {
        this.fromCborObject(ao);
    }

    @Override
    public void mergeFrom(JsonAny ao) {
        this.fromJsonInput(ao);
    }

    public SagaEvent setActivity(SagaActivity activity) {
        this.activity = activity;
        return this;
    }

    public SagaEvent setAdditionalProperty(String key, JsonAny value) {
        // Replaces any value already stored under the same key.
        this.additionalProperties.put(key, value);
        return this;
    }

    public SagaEvent setCallbackDone(Boolean callbackDone) {
        this.callbackDone = callbackDone;
        return this;
    }

    public SagaEvent setComplete(SagaActivity complete) {
        this.complete = complete;
        return this;
    }

    public SagaEvent setConditions(List<SagaCondition> conditions) {
        // Replaces the list reference; passing null makes the encoders skip the field.
        this.conditions = conditions;
        return this;
    }

    public SagaEvent setCreated(Calendar created) {
        this.created = created;
        return this;
    }

    public SagaEvent setEventId(byte[] eventId) {
        this.eventId = eventId;
        return this;
    }

    public SagaEvent setName(String name) {
        this.name = name;
        return this;
    }

    public SagaEvent setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public SagaEvent setParentId(byte[] parentId) {
        this.parentId = parentId;
        return this;
    }

    public SagaEvent setReverse(SagaActivity reverse) {
        this.reverse = reverse;
        return this;
    }

    public SagaEvent setSagaId(byte[] sagaId) {
        this.sagaId = sagaId;
        return this;
    }

    public SagaEvent setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    public SagaEvent setTimeout(Integer timeout) {
        this.timeout = timeout;
        return this;
    }

    public SagaEvent setTriggers(List<SagaTrigger> triggers) {
        this.triggers = triggers;
        return this;
    }

    public SagaEvent setType(SagaEventType type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        // Builds the debug string in a fresh StringBuilder through the overload below.
        return this.toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        sb.append("{ ");
        if (this.sagaId != null) {
            sb.append("\"sagaId\": \"");
            // Byte arrays are shown as base64url text between quotes.
            com.briredex.mcloud.json.JsonOutput.base64url(sb, this.sagaId).append("\",");
        }
        if (this.eventId != null) {
            sb.append("\"eventId\": \"");
            com.briredex.mcloud.json.JsonOutput.base64url(sb, this.eventId).append("\",");
        }
        if (this.name != null) {
            sb.append("\"name\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(sb, this.name);
            sb.append(',');
        }
        if (this.type != null) {
            sb.append("\"type\": ");
            this.type.toString(sb).append(',');
        }
        if (this.activity != null) {
            sb.append("\"activity\": ");
            this.activity.toString(sb).append(',');
        }
        if (this.reverse != null) {
            sb.append("\"reverse\": ");
            this.reverse.toString(sb).append(',');
        }
        if (this.complete != null) {
            sb.append("\"complete\": ");
            this.complete.toString(sb).append(',');
        }
        if (this.timeout != null) {
            sb.append("\"timeout\": ");
            sb.append(this.timeout.toString()).append(',');
        }
        if (this.parentId != null) {
            sb.append("\"parentId\": \"");
            com.briredex.mcloud.json.JsonOutput.base64url(sb, this.parentId).append("\",");
        }
        if (this.created != null) {
            sb.append("\"created\": ");
            // The formatted date is wrapped in quotes, since format returns bare text.
            sb.append('\"' + JsonDateTime.format(this.created) + '"').append(',');
        }
        if (this.callbackDone != null) {
            sb.append("\"callbackDone\": ");
            sb.append(this.callbackDone.toString()).append(',');
        }
        if ((this.conditions != null) && (!this.conditions.isEmpty())) {
            sb.append("\"conditions\": [");
            Iterator<SagaCondition> si = this.conditions.iterator();
            // next is called before hasNext is checked; this is sound only because the isEmpty
            // check above guarantees at least one element.
            while (true) {
                SagaCondition a = si.next();
                if (a != null) {
                    a.toString(sb);
                } else {
                    // Unlike the encoders, toString shows null elements, so the output shows the
                    // true list size.
                    sb.append("null");
                }
                if (!si.hasNext()) {
                    break;
                } else {
                    sb.append(", ");
                }
            }
            sb.append("],");
        }
        if (this.owner != null) {
            sb.append("\"owner\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(sb, this.owner);
            sb.append(',');
        }
        if ((this.tags != null) && (!this.tags.isEmpty())) {
            sb.append("\"tags\": [");
            Iterator<String> si = this.tags.iterator();
            while (true) {
                String a = si.next();
                if (a != null) {
                    com.briredex.mcloud.json.JsonOutput.addJsonString(sb, a);
                } else {
                    sb.append("null");
                }
                if (!si.hasNext()) {
                    break;
                } else {
                    sb.append(", ");
                }
            }
            sb.append("],");
        }
        if ((this.triggers != null) && (!this.triggers.isEmpty())) {
            sb.append("\"triggers\": [");
            Iterator<SagaTrigger> si = this.triggers.iterator();
            while (true) {
                SagaTrigger a = si.next();
                if (a != null) {
                    a.toString(sb);
                } else {
                    sb.append("null");
                }
                if (!si.hasNext()) {
                    break;
                } else {
                    sb.append(", ");
                }
            }
            sb.append("],");
        }

        if (!this.additionalProperties.isEmpty()) {
            // The JsonOutput writes into the same builder, so extra properties appear nested under
            // "_More" inside the string.
            JsonOutput jo = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String key : this.additionalProperties.keySet()) {
                jo.add(key, this.additionalProperties.get(key));
            }
            sb.append(" },");
        }

        // Replaces the last character, a trailing comma after the final field; with no fields it
        // is the space after "{", so an empty event prints "{ }".
        sb.setCharAt(sb.length() - 1, ' ');
        return sb.append('}');
    }

    @Override
    public void validate() throws ValidationException {
        // Only sagaId and type are required; the checks run in this order, so when both are
        // missing the exception names sagaId.
        if (this.sagaId == null) {
            throw new PropertyMissingException("sagaId");
        }
        if (this.type == null) {
            throw new PropertyMissingException("type");
        }
    }
}
