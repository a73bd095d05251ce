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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.time.JsonDateTime;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.time.Temporenc;
import com.briredex.mcloud.types.basic.Link;
import com.briredex.mcloud.types.basic.LocatorId;
import com.briredex.mcloud.types.basic.PastActivityType;
import com.briredex.mcloud.types.basic.RetCode;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Record of past activity
 * 
 * <pre>
 * {@code
 * {
 *     "$schema": "http://json-schema.org/draft-07/schema#",
 *     "description": "Record of past activity",
 *     "title": "PastActivity",
 *     "$comment": "Do not change/remove indexes or fields! Keep backward compatibility!",
 *     "required": [
 *         "when",
 *         "type"
 *     ],
 *     "cases": {
 *         "Task based": [
 *             "when",
 *             "type",
 *             "taskId"
 *         ],
 *         "Task with ret code": [
 *             "when",
 *             "type",
 *             "taskId",
 *             "rc"
 *         ]
 *     },
 *     "type": "object",
 *     "properties": {
 *         "when": {
 *             "description": "Activity happened at",
 *             "format": "date-time",
 *             "index": 1,
 *             "type": "string",
 *             "_javaField_": "when"
 *         },
 *         "type": {
 *             "description": "Activity type",
 *             "index": 2,
 *             "$ref": "../basic/PastActivityType.json",
 *             "_javaField_": "type"
 *         },
 *         "taskId": {
 *             "description": "Task id of activity",
 *             "format": "base64url",
 *             "index": 4,
 *             "_javaField_": "taskId"
 *         },
 *         "sagaId": {
 *             "description": "Saga id of activity",
 *             "format": "base64url",
 *             "index": 5,
 *             "type": "string",
 *             "_javaField_": "sagaId"
 *         },
 *         "subType": {
 *             "description": "Activity sub type (code, machine readable)",
 *             "index": 3,
 *             "type": "string",
 *             "_javaField_": "subType"
 *         },
 *         "safId": {
 *             "description": "SAF registration id",
 *             "format": "base64url",
 *             "index": 6,
 *             "type": "string",
 *             "_javaField_": "safId"
 *         },
 *         "links": {
 *             "items": {
 *                 "$ref": "../basic/Link.json"
 *             },
 *             "index": 8,
 *             "uniqueItems": true,
 *             "type": "array",
 *             "_javaField_": "links"
 *         },
 *         "locators": {
 *             "items": {
 *                 "$ref": "../basic/LocatorId.json"
 *             },
 *             "description": "Client locator(s), could be used for filtering within client",
 *             "index": 9,
 *             "uniqueItems": true,
 *             "type": "array",
 *             "_javaField_": "locators"
 *         },
 *         "rc": {
 *             "description": "Activity return code",
 *             "index": 7,
 *             "$ref": "../basic/RetCode.json",
 *             "_javaField_": "rc"
 *         }
 *     }
 * }
 * }
 * </pre>
 * 
 */
public class PastActivity implements CborObjectMessage, JsonClassSchema,
        JsonIoMessage, HasValidate {

    /**
     * Return JSON schema for this class
     * 
     * @return JSON schema for this class
     */
    public static String getJsonSchema() {
        // The index of each property is the integer key used for it in the CBOR form (see
        // fromCborObject and appendTo(CborOutput)), so these numbers and those switch cases must
        // always change together.
        return "{" +
                "\"$id\":" +
                "\"https://schema.example/scheme/mcloud/common/PastActivity.json\"," +
                "\"$schema\":" +
                "\"http://json-schema.org/draft-07/schema#\"," +
                "\"title\":" +
                "\"PastActivity\"," +
                "\"$comment\":" +
                "\"Do not change/remove indexes or fields! Keep backward compatibility!\"," +
                "\"description\":" +
                "\"Record of past activity\"," +
                "\"type\":" +
                "\"object\"," +
                "\"properties\":" +
                "{" +
                "\"when\":" +
                "{" +
                "\"type\":" +
                "\"string\"," +
                "\"description\":" +
                "\"Activity happened at\"," +
                "\"format\":" +
                "\"date-time\"," +
                "\"index\":" +
                "1," +
                "\"_javaField_\":" +
                "\"when\"" +
                "}," +
                "\"type\":" +
                "{" +
                "\"$ref\":" +
                "\"../basic/PastActivityType.json\"," +
                "\"description\":" +
                "\"Activity type\"," +
                "\"index\":" +
                "2," +
                "\"_javaField_\":" +
                "\"type\"" +
                "}," +
                "\"subType\":" +
                "{" +
                "\"type\":" +
                "\"string\"," +
                "\"description\":" +
                "\"Activity sub type (code, machine readable)\"," +
                "\"index\":" +
                "3," +
                "\"_javaField_\":" +
                "\"subType\"" +
                "}," +
                "\"taskId\":" +
                "{" +
                "\"format\":" +
                "\"base64url\"," +
                "\"description\":" +
                "\"Task id of activity\"," +
                "\"index\":" +
                "4," +
                "\"_javaField_\":" +
                "\"taskId\"" +
                "}," +
                "\"sagaId\":" +
                "{" +
                "\"type\":" +
                "\"string\"," +
                "\"format\":" +
                "\"base64url\"," +
                "\"description\":" +
                "\"Saga id of activity\"," +
                "\"index\":" +
                "5," +
                "\"_javaField_\":" +
                "\"sagaId\"" +
                "}," +
                "\"safId\":" +
                "{" +
                "\"type\":" +
                "\"string\"," +
                "\"format\":" +
                "\"base64url\"," +
                "\"description\":" +
                "\"SAF registration id\"," +
                "\"index\":" +
                "6," +
                "\"_javaField_\":" +
                "\"safId\"" +
                "}," +
                "\"rc\":" +
                "{" +
                "\"$ref\":" +
                "\"../basic/RetCode.json\"," +
                "\"description\":" +
                "\"Activity return code\"," +
                "\"index\":" +
                "7," +
                "\"_javaField_\":" +
                "\"rc\"" +
                "}," +
                "\"links\":" +
                "{" +
                "\"type\":" +
                "\"array\"," +
                "\"uniqueItems\":" +
                "true," +
                "\"items\":" +
                "{" +
                "\"$ref\":" +
                "\"../basic/Link.json\"" +
                "}," +
                "\"index\":" +
                "8," +
                "\"_javaField_\":" +
                "\"links\"" +
                "}," +
                "\"locators\":" +
                "{" +
                "\"type\":" +
                "\"array\"," +
                "\"uniqueItems\":" +
                "true," +
                "\"items\":" +
                "{" +
                "\"$ref\":" +
                "\"../basic/LocatorId.json\"" +
                "}," +
                "\"description\":" +
                "\"Client locator(s), could be used for filtering within client\"," +
                "\"index\":" +
                "9," +
                "\"_javaField_\":" +
                "\"locators\"" +
                "}" +
                "}," +
                "\"required\":" +
                "[" +
                "\"when\"," +
                "\"type\"" +
                "]," +
                "\"cases\":" +
                "{" +
                "\"Task based\":" +
                "[" +
                "\"when\"," +
                "\"type\"," +
                "\"taskId\"" +
                "]," +
                "\"Task with ret code\":" +
                "[" +
                "\"when\"," +
                "\"type\"," +
                "\"taskId\"," +
                "\"rc\"" +
                "]" +
                "}" +
                "}";
    }

    /**
     * Create object from CBOR value
     * 
     * @param value CBOR value
     * 
     * @return object created
     */
    public static PastActivity from(CborValue value) {
        // Unlike from(JsonAny), there is no null check here; the value is read as a CBOR object,
        // and any key outside 1 to 9 makes decoding throw.
        return new PastActivity(value.asObject());
    }

    /**
     * Create object from JSON input
     * 
     * @param any JSON input
     * 
     * @return object created
     */
    public static PastActivity from(JsonAny any) {
        // A JSON null yields a null reference rather than an empty PastActivity.
        return any.isNull() ? null : new PastActivity(any);
    }

    /**
     * Activity happened at
     */
    private Calendar when;

    /**
     * Activity type
     */
    private PastActivityType type;

    /**
     * Activity sub type (code, machine readable)
     */
    private String subType;

    /**
     * Task id of activity
     */
    private byte[] taskId;

    /**
     * Saga id of activity
     */
    private byte[] sagaId;

    /**
     * SAF registration id
     */
    private byte[] safId;

    /**
     * Activity return code
     */
    private RetCode rc;

    /**
     * Starts empty so decoding can add entries directly; insertion order is kept and repeated
     * entries collapse by Link equality, matching uniqueItems in the schema.
     */
    private Set<Link> links = new LinkedHashSet<>();

    /**
     * Starts empty for the same reason as links; repeated locators collapse by LocatorId equality.
     */
    private Set<LocatorId> locators = new LinkedHashSet<>();

    /**
     * Holds JSON members with no declared name. Only JSON output writes them back and CBOR output
     * drops them, yet equals and hashCode count them, so a CBOR round trip of an object with
     * extras is not equal to it.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    /**
     * Create empty object
     */
    public PastActivity() {
    }

    /**
     * Create object from CBOR object
     * 
     * @param cborObject CBOR object
     */
    public PastActivity(CborObject cborObject) {
        fromCborObject(cborObject);
    }

    /**
     * Create object from JSON input
     * 
     * @param jsonInput JSON input
     */
    public PastActivity(JsonAny jsonInput) {
        fromJsonInput(jsonInput);
    }

    /**
     * Set required properties
     * 
     * @param when when (activity happened at)
     * @param type type (activity type)
     */
    public PastActivity(Calendar when, PastActivityType type) {
        // Stores the Calendar by reference; later changes made through the caller's handle change
        // this object, its equals result and its hash code.
        this.when = when;
        this.type = type;
    }

    /**
     * Set all properties
     * 
     * @param when when (activity happened at)
     * @param type type (activity type)
     * @param subType sub type (activity sub type (code, machine readable))
     * @param taskId task id (task id of activity)
     * @param sagaId saga id (saga id of activity)
     * @param safId saf id (SAF registration id)
     * @param rc rc (activity return code)
     * @param links links (array of metadata Link entries)
     * @param locators locator(s) (client locator(s), could be used for filtering
     *        within client)
     */
    public PastActivity(Calendar when, PastActivityType type,
            String subType, byte[] taskId, byte[] sagaId,
            byte[] safId, RetCode rc, Set<Link> links,
            Set<LocatorId> locators) {
        this.when = when;
        this.type = type;
        this.subType = subType;
        this.taskId = taskId;
        this.sagaId = sagaId;
        this.safId = safId;
        this.rc = rc;
        // The sets are stored as given. Pass non-null sets if the object may later be decoded into
        // with mergeFrom, because decoding calls add on them directly.
        this.links = links;
        this.locators = locators;
    }

    /**
     * Set required properties + task id
     * 
     * @param when when (activity happened at)
     * @param type type (activity type)
     * @param taskId task id (task id of activity)
     */
    public PastActivity(Calendar when, PastActivityType type,
            byte[] taskId) {
        this.when = when;
        this.type = type;
        this.taskId = taskId;
    }

    /**
     * Set required properties + task id + return code
     * 
     * @param when when (activity happened at)
     * @param type type (activity type)
     * @param taskId task id (task id of activity)
     * @param rc rc (activity return code)
     */
    public PastActivity(Calendar when, PastActivityType type,
            byte[] taskId, RetCode rc) {
        this.when = when;
        this.type = type;
        this.taskId = taskId;
        this.rc = rc;
    }

    /**
     * Each CBOR key is the schema index of a property. Keys absent from the input leave the
     * current field values untouched, which lets mergeFrom overlay a partial object; a repeated
     * key overwrites scalars but adds to the sets.
     */
    private void fromCborObject(CborObject cborObject) {

        for (CborPair cborPair : cborObject) {

            int index = cborPair.getKey().asInt();

            CborValue cborValue = cborPair.getValue();

            switch (index) {

            case 1:
                // Index 1 carries a Temporenc byte string with milliseconds, the same form
                // appendTo(CborOutput) writes.
                when = Temporenc.toCalendarWithMs(cborValue.asBytes());
                break;

            case 2:
                type = PastActivityType.from(cborValue);
                break;

            case 3:
                subType = cborValue.asString();
                break;

            case 4:
                taskId = cborValue.asBytes();
                break;

            case 5:
                sagaId = cborValue.asBytes();
                break;

            case 6:
                safId = cborValue.asBytes();
                break;

            case 7:
                rc = RetCode.from(cborValue);
                break;

            case 8:
                // Entries are added to the existing set, not put in place of it: merging two
                // inputs that both carry links gives their union, with duplicates dropped.
                for (Iterator<CborValue> it = cborValue.asArray(); it.hasNext(); links.add(Link.from(it.next())))
                    ;
                break;

            case 9:
                for (Iterator<CborValue> it = cborValue.asArray(); it.hasNext(); locators.add(LocatorId.from(it.next())))
                    ;
                break;

            default:
                // CBOR input with any key other than 1 to 9 fails the whole decode, whereas JSON
                // input keeps an unknown member in additionalProperties.
                throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Same overlay rules as fromCborObject: absent members keep their values, and array entries
     * are added to the existing sets.
     */
    private void fromJsonInput(JsonAny jsonInput) {

        for (Iterator<JsonEntry> iterator = jsonInput.readObject(); iterator.hasNext();) {

            JsonEntry jsonEntry = iterator.next();

            String propertyName = jsonEntry.getKey();
            JsonAny propertyValue = jsonEntry.getValue();

            switch (propertyName) {

            case "when":
                when = JsonDateTime.toCalendar(propertyValue.readString());
                break;

            case "type":
                type = PastActivityType.from(propertyValue);
                break;

            case "subType":
                subType = propertyValue.readString();
                break;

            case "taskId":
                taskId = JsonSource.decode64(propertyValue.readString());
                break;

            case "sagaId":
                sagaId = JsonSource.decode64(propertyValue.readString());
                break;

            case "safId":
                safId = JsonSource.decode64(propertyValue.readString());
                break;

            case "rc":
                rc = RetCode.from(propertyValue);
                break;

            case "links":
                for (Iterator<JsonAny> it = propertyValue.readArray(); it.hasNext(); links.add(Link.from(it.next())))
                    ;
                break;

            case "locators":
                for (Iterator<JsonAny> it = propertyValue.readArray(); it.hasNext(); locators.add(LocatorId.from(it.next())))
                    ;
                break;

            default:
                // Undeclared members are kept rather than rejected, and are written back at the
                // end of JSON output.
                setAdditionalProperty(propertyName, propertyValue.readAny());
            }
        }
    }

    @Override
    public CborOutput appendTo(CborOutput output) {

        // Opens a map that the final addBreak closes. Each addMap or addArray here is paired with
        // exactly one addBreak; an unpaired one shifts the structure of everything written after
        // it.
        output.addMap();

        if (when != null) {
            output.add(1L).add(Temporenc.toBytesWithMs(when));
        }

        if (type != null) {
            // The ordinal is what is encoded, so the order of constants in PastActivityType is
            // part of the stored form; inserting or reordering constants changes how existing data
            // decodes. The same holds for RetCode at index 7.
            output.add(2L).add(type.ordinal());
        }

        if (subType != null) {
            output.add(3L).add(subType);
        }

        if (taskId != null) {
            output.add(4L).add(taskId);
        }

        if (sagaId != null) {
            output.add(5L).add(sagaId);
        }

        if (safId != null) {
            output.add(6L).add(safId);
        }

        if (rc != null) {
            output.add(7L).add(rc.ordinal());
        }

        // A null set and an empty set both produce no entry, and reading back gives an empty set,
        // so a null field comes back as empty and the two objects are not equal.
        if (links != null && !links.isEmpty()) {
            output.add(8L).addArray();
            for (Link item : links) {
                // Null elements are skipped in the encoded form, although toString prints them as
                // null.
                if (item != null) {
                    output.add(item);
                }
            }
            output.addBreak();
        }

        if (locators != null && !locators.isEmpty()) {
            output.add(9L).addArray();
            for (LocatorId item : locators) {
                if (item != null) {
                    output.add(item);
                }
            }
            output.addBreak();
        }

        output.addBreak();

        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {

        output.addObjectOpen();

        if (when != null) {
            output.add("when", JsonDateTime.format(when));
        }

        if (type != null) {
            output.add("type", type);
        }

        if (subType != null) {
            output.add("subType", subType);
        }

        if (taskId != null) {
            output.addBase64("taskId", taskId, true);
        }

        if (sagaId != null) {
            output.addBase64("sagaId", sagaId, true);
        }

        if (safId != null) {
            output.addBase64("safId", safId, true);
        }

        if (rc != null) {
            output.add("rc", rc);
        }

        if (links != null && !links.isEmpty()) {
            output.addArrayOpen("links");
            for (Link item : links) {
                if (item != null) {
                    output.add(item);
                }
            }
            output.addArrayClose();
        }

        if (locators != null && !locators.isEmpty()) {
            output.addArrayOpen("locators");
            for (LocatorId item : locators) {
                if (item != null) {
                    output.add(item);
                }
            }
            output.addArrayClose();
        }

        if (!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
        }

        output.addObjectClose();

        return output;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PastActivity)) {
            return false;
        }

        PastActivity objInstance = (PastActivity) obj;

        // Arrays are compared by content, other fields with equals. Calendar.equals also compares
        // settings such as the time zone, so the same instant held in two zones is unequal.
        return false ||
                Arrays.equals(safId, objInstance.safId) &&
                (rc == objInstance.rc || rc != null && rc.equals(objInstance.rc)) &&
                (locators == objInstance.locators || locators != null && locators.equals(objInstance.locators)) &&
                Arrays.equals(sagaId, objInstance.sagaId) &&
                (subType == objInstance.subType || subType != null && subType.equals(objInstance.subType)) &&
                (links == objInstance.links || links != null && links.equals(objInstance.links)) &&
                (additionalProperties == objInstance.additionalProperties || additionalProperties != null && additionalProperties.equals(objInstance.additionalProperties)) &&
                (type == objInstance.type || type != null && type.equals(objInstance.type)) &&
                (when == objInstance.when || when != null && when.equals(objInstance.when)) &&
                Arrays.equals(taskId, objInstance.taskId) &&
                true;
    }

    /**
     * Get all additional properties
     * 
     * @return additional properties map
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * Get additional property
     * 
     * @param name name
     * 
     * @return JSON value with specified name
     */
    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    /**
     * Get links
     * 
     * @return links
     */
    public Set<Link> getLinks() {
        // Returns the live set; changes made through it change this object and its hash code.
        return links;
    }

    /**
     * Get Client locator(s), could be used for filtering within client
     * 
     * @return locator(s)
     */
    public Set<LocatorId> getLocators() {
        return locators;
    }

    /**
     * Get Activity return code
     * 
     * @return rc
     */
    public RetCode getRc() {
        return rc;
    }

    /**
     * Get SAF registration id
     * 
     * @return saf id
     */
    public byte[] getSafId() {
        return safId;
    }

    /**
     * Get Saga id of activity
     * 
     * @return saga id
     */
    public byte[] getSagaId() {
        return sagaId;
    }

    /**
     * Get Activity sub type (code, machine readable)
     * 
     * @return sub type
     */
    public String getSubType() {
        return subType;
    }

    /**
     * Get Task id of activity
     * 
     * @return task id
     */
    public byte[] getTaskId() {
        // Returns the internal array, so writing to it changes this object.
        return taskId;
    }

    /**
     * Get Activity type
     * 
     * @return type
     */
    public PastActivityType getType() {
        return type;
    }

    /**
     * Get Activity happened at
     * 
     * @return when
     */
    public Calendar getWhen() {
        return when;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Uses the same fields as equals. The arrays, sets and Calendar are mutable and shared
        // through the getters, so changing them after this object is placed in a hash-based
        // collection leaves it unfindable there.
        result = 31 * result + Arrays.hashCode(safId);
        result = 31 * result + (rc == null ? 0 : rc.hashCode());
        result = 31 * result + (locators == null ? 0 : locators.hashCode());
        result = 31 * result + Arrays.hashCode(sagaId);
        result = 31 * result + (subType == null ? 0 : subType.hashCode());
        result = 31 * result + (links == null ? 0 : links.hashCode());
        result = 31 * result + (additionalProperties == null ? 0 : additionalProperties.hashCode());
        result = 31 * result + (type == null ? 0 : type.hashCode());
        result = 31 * result + (when == null ? 0 : when.hashCode());
        result = 31 * result + Arrays.hashCode(taskId);
        return result;
    }

    @Override
    public void mergeFrom(CborObject value) {
        // Adds to this object; see fromCborObject for which fields are overwritten and which
        // accumulate.
        fromCborObject(value);
    }

    @Override
    public void mergeFrom(JsonAny value) {
        // Adds to this object with the same rules as the CBOR merge; unknown members are added to
        // additionalProperties.
        fromJsonInput(value);
    }

    /**
     * Set additional property
     * 
     * @param name name
     * @param jsonValue JSON value
     * 
     * @return 'this'
     */
    public PastActivity setAdditionalProperty(String name, JsonAny jsonValue) {
        // Names are not checked against the declared properties. appendTo(JsonOutput) writes every
        // entry after the declared ones, so a declared name used here appears twice in the output.
        additionalProperties.put(name, jsonValue);
        return this;
    }

    /**
     * Set links
     * 
     * @param linksValue links (metadata Link entries)
     * 
     * @return 'this'
     */
    public PastActivity setLinks(Set<Link> linksValue) {
        this.links = linksValue;
        return this;
    }

    /**
     * Set Client locator(s), could be used for filtering within client
     * 
     * @param locatorsValue locator(s) (metadata LocatorId entries)
     * 
     * @return 'this'
     */
    public PastActivity setLocators(Set<LocatorId> locatorsValue) {
        this.locators = locatorsValue;
        return this;
    }

    /**
     * Set Activity return code
     * 
     * @param rc return code
     * 
     * @return 'this'
     */
    public PastActivity setRc(RetCode rc) {
        this.rc = rc;
        return this;
    }

    /**
     * Set SAF registration id
     * 
     * @param safId saf id
     * 
     * @return 'this'
     */
    public PastActivity setSafId(byte[] safId) {
        this.safId = safId;
        return this;
    }

    /**
     * Set Saga id of activity
     * 
     * @param sagaId saga id
     * 
     * @return 'this'
     */
    public PastActivity setSagaId(byte[] sagaId) {
        this.sagaId = sagaId;
        return this;
    }

    /**
     * Set Activity sub type (code, machine readable)
     * 
     * @param subType sub type
     * 
     * @return 'this'
     */
    public PastActivity setSubType(String subType) {
        this.subType = subType;
        return this;
    }

    /**
     * Set Task id of activity
     * 
     * @param taskId task id
     * 
     * @return 'this'
     */
    public PastActivity setTaskId(byte[] taskId) {
        this.taskId = taskId;
        return this;
    }

    /**
     * Set Activity type
     * 
     * @param type required property
     * 
     * @return 'this'
     */
    public PastActivity setType(PastActivityType type) {
        this.type = type;
        return this;
    }

    /**
     * Set Activity happened at
     * 
     * @param when required property
     * 
     * @return 'this'
     */
    public PastActivity setWhen(Calendar when) {
        this.when = when;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {

        sb.append("{ ");

        if (when != null) {
            sb.append("\"when\": ");
            sb.append("\"" + JsonDateTime.format(when) + "\"");
            sb.append(',');
        }

        if (type != null) {
            sb.append("\"type\": ");
            type.toString(sb).append(',');
        }

        if (subType != null) {
            sb.append("\"subType\": ");
            JsonOutput.addJsonString(sb, subType);
            sb.append(',');
        }

        if (taskId != null) {
            sb.append("\"taskId\": ").append('\"');
            JsonOutput.base64url(sb, taskId).append('\"').append(',');
        }

        if (sagaId != null) {
            sb.append("\"sagaId\": ").append('\"');
            JsonOutput.base64url(sb, sagaId).append('\"').append(',');
        }

        if (safId != null) {
            sb.append("\"safId\": ").append('\"');
            JsonOutput.base64url(sb, safId).append('\"').append(',');
        }

        if (rc != null) {
            sb.append("\"rc\": ");
            rc.toString(sb).append(',');
        }

        if (links != null && !links.isEmpty()) {

            sb.append("\"links\": [");

            // This loop has no exit test before next(); it relies on the non-empty check above,
            // since next() on an empty set throws NoSuchElementException.
            for (Iterator<Link> it = links.iterator();;) {
                Link item = it.next();
                if (item != null) {
                    item.toString(sb);
                } else {
                    sb.append("null");
                }
                if (it.hasNext()) {
                    sb.append(", ");
                } else {
                    break;
                }
            }

            sb.append("],");
        }

        if (locators != null && !locators.isEmpty()) {

            sb.append("\"locators\": [");

            // Same shape as the links loop and likewise depends on the non-empty check.
            for (Iterator<LocatorId> it = locators.iterator();;) {
                LocatorId item = it.next();
                if (item != null) {
                    item.toString(sb);
                } else {
                    sb.append("null");
                }
                if (it.hasNext()) {
                    sb.append(", ");
                } else {
                    break;
                }
            }

            sb.append("],");
        }

        if (!additionalProperties.isEmpty()) {

            JsonOutput jsonOutput = new JsonOutput(sb);

            // Extra members are nested under "_More" here, unlike JSON output where they sit at
            // the top level, so this text is not the JSON form of the object.
            sb.append("\"_More\": ").append("{ ");
            for (String key : additionalProperties.keySet()) {
                jsonOutput.add(key, additionalProperties.get(key));
            }
            sb.append(" },");
        }

        // replace the trailing comma (or the space after the brace) before closing
        sb.setCharAt(sb.length() - 1, ' ');

        return sb.append('}');
    }

    @Override
    public void validate() throws ValidationException {

        // Checks only the two required members; the task-based combinations listed in the schema
        // are not enforced. When both are missing, the error names when, because it is checked
        // first.
        if (when == null) {
            throw new PropertyMissingException("when");
        }

        if (type == null) {
            throw new PropertyMissingException("type");
        }
    }
}
