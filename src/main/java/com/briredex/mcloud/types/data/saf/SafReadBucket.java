/*
 * Holds one request for reading a SAF bucket: the bucket name, an optional destination bucket, a
 * date range, a status filter, a limit, two flags and an optional id list. It converts to and from
 * CBOR, where members are keyed by the integers 1 to 9, and to and from JSON, where they are keyed
 * by name. Both readers fill the same fields, so mergeFrom can layer several inputs onto one
 * object. Unknown JSON members are kept in additionalProperties and written back out, while an
 * unknown CBOR key is rejected.
 */
package com.briredex.mcloud.types.data.saf;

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
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.time.Temporenc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SafReadBucket
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{


    /**
     * Every scalar field is a nullable wrapper or reference, and null means the member is absent:
     * each writer skips it rather than emitting a default.
     */
    private String bucket;
    private String moveTo;
    private Calendar from;
    private Calendar to;
    /**
     * A LinkedHashSet keeps statuses in insertion order, so they are written out in the order they
     * were read and duplicates collapse to one entry.
     */
    private Set<SafActivityStatus> statuses = new LinkedHashSet<SafActivityStatus>();
    private Integer limit;
    private Boolean countOnly;
    private Boolean clearDestination;
    /**
     * Raw id bytes; on the wire they are a CBOR byte string or a base64url JSON string.
     */
    private List<byte[]> ids = new ArrayList<byte[]>();
    /**
     * Holds JSON members with no matching field, in arrival order; CBOR input never adds to it.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    public SafReadBucket() {
        super();
    }

    /**
     * Stores the caller's collections by reference, so later changes to them show through this
     * object, and the readers will add to them.
     */
    public SafReadBucket(String bucket, String moveTo, Calendar from, Calendar to, Set<SafActivityStatus> statuses, Integer limit, Boolean countOnly, Boolean clearDestination, List<byte[]> ids) {
        this.bucket = bucket;
        this.moveTo = moveTo;
        this.from = from;
        this.to = to;
        this.statuses = statuses;
        this.limit = limit;
        this.countOnly = countOnly;
        this.clearDestination = clearDestination;
        this.ids = ids;
    }

    /**
     * Chains to this() first so statuses and ids are empty collections before the reader appends
     * to them.
     */
    public SafReadBucket(CborObject val) {
        this();
        fromCborObject(val);
    }

    public SafReadBucket(JsonAny val) {
        this();
        fromJsonInput(val);
    }

    /**
     * No null check here, unlike the JSON variant: the value is assumed to hold a CBOR map.
     */
    public static SafReadBucket from(CborValue val) {
        return new SafReadBucket(val.asObject());
    }

    /**
     * A JSON null yields a null request rather than an empty one.
     */
    public static SafReadBucket from(JsonAny val) {
        if (val.isNull()) {
            return null;
        } else {
            return new SafReadBucket(val);
        }
    }

    /**
     * Statuses and ids are appended to the existing collections instead of replacing them, so
     * calling this twice with two ids each leaves four ids; scalars are simply overwritten by the
     * last value seen.
     */
    private void fromCborObject(CborObject val) {
        for (Iterator<?> iterator = val.iterator(); iterator.hasNext(); ) {
            CborPair pair = (CborPair) iterator.next();
            int member = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (member) {
                case 1: {
                    this.bucket = value.asString();
                    break;
                }
                case 2: {
                    this.moveTo = value.asString();
                    break;
                }
                case 3: {
                    // Dates travel as Temporenc bytes that carry milliseconds, the same encoding
                    // appendTo writes.
                    this.from = Temporenc.toCalendarWithMs(value.asBytes());
                    break;
                }
                case 4: {
                    this.to = Temporenc.toCalendarWithMs(value.asBytes());
                    break;
                }
                case 5: {
                    for (Iterator<CborValue> items = value.asArray(); items.hasNext(); ) {
                        statuses.add(SafActivityStatus.from(items.next()));
                    }
                    break;
                }
                case 6: {
                    this.limit = value.asInt();
                    break;
                }
                case 7: {
                    this.countOnly = value.asBoolean();
                    break;
                }
                case 8: {
                    this.clearDestination = value.asBoolean();
                    break;
                }
                case 9: {
                    for (Iterator<CborValue> items = value.asArray(); items.hasNext(); ) {
                        ids.add(items.next().asBytes());
                    }
                    break;
                }
                default: {
                    // Any key outside 1 to 9 aborts the whole read, leaving the fields decoded
                    // before it already set.
                    throw new CborException("Unexpected member index: " + member);
                }
            }
        }
    }

    /**
     * Mirrors fromCborObject with string keys and the same append-versus-overwrite behaviour; the
     * one difference is that an unknown name is stored rather than rejected.
     */
    private void fromJsonInput (JsonAny val) {
        for (Iterator<JsonEntry> iterator = val.readObject() ; iterator.hasNext(); ) {
            JsonEntry entry = iterator.next();
            String member = entry.getKey();
            JsonAny value = entry.getValue();
            switch (member) {
                case "bucket": {
                    this.bucket = value.readString();
                    break;
                }
                case "moveTo": {
                    this.moveTo = value.readString();
                    break;
                }
                case "from": {
                    // JSON carries dates as date-time strings, parsed and formatted through
                    // JsonDateTime in both directions.
                    this.from = JsonDateTime.toCalendar(value.readString());
                    break;
                }
                case "to": {
                    this.to = JsonDateTime.toCalendar(value.readString());
                    break;
                }
                case "statuses": {
                    for (Iterator<JsonAny> items = value.readArray();  items.hasNext(); ) {
                        statuses.add(SafActivityStatus.from(items.next()));
                    }
                    break;
                }
                case "limit": {
                    this.limit = value.readInt();
                    break;
                }
                case "countOnly": {
                    this.countOnly = value.readBoolean();
                    break;
                }
                case "clearDestination": {
                    this.clearDestination = value.readBoolean();
                    break;
                }
                case "ids": {
                    for (Iterator<JsonAny> items = value.readArray();  items.hasNext(); ) {
                        // Each id arrives as a base64 string and is stored as decoded bytes.
                        ids.add(JsonSource.decode64(items.next().readString()));
                    }
                    break;
                }
                default: {
                    // readAny keeps the whole value, whatever its JSON type, so it can be written
                    // back unchanged by the JSON appendTo.
                    setAdditionalProperty(member, value.readAny());
                }
            }
        }
    }

    /**
     * The schema's per-property "index" values are the same integer keys used by the CBOR reader
     * and writer, so the two must change together.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/saf/SafReadBucket.json\"," +
                "\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SafReadBucket\"," +
                "\"description\":\"Request SAF bucket content\",\"type\":\"object\"," +
                "\"properties\":{\"bucket\":{\"type\":\"string\",\"description\":\"Bucket name to select activities" +
                " from\",\"index\":1,\"_javaField_\":\"bucket\"},\"moveTo\":{\"type\":\"string\",\"description\":\"" +
                "Move selected items to another bucket, empty value means " +
                "delete items\",\"index\":2,\"_javaField_\":\"moveTo\"},\"from\":{\"type\":\"string\",\"description" +
                "\":\"Select activities >= this " +
                "date\",\"format\":\"date-time\",\"index\":3,\"_javaField_\":\"from\"},\"to\":{\"type\":\"string\"," +
                "\"description\":\"Select activities < this " +
                "date\",\"format\":\"date-time\",\"index\":4,\"_javaField_\":\"to\"},\"statuses\":{\"type\":\"array" +
                "\",\"description\":\"Select activities with " +
                "status\",\"index\":5,\"uniqueItems\":true,\"items\":{\"$ref\":\"./SafActivityStatus.json\"}" +
                ",\"_javaField_\":\"statuses\"},\"limit\":{\"type\":\"integer\",\"description\":\"Limit on max " +
                "number response activities, default is " +
                "1000\",\"index\":6,\"_javaField_\":\"limit\"},\"countOnly\":{\"type\":\"boolean\",\"description\":" +
                "\"If true - ask to count activities, without moving/sending, limit value is used for performance\",\"index\":7,\"_javaField_\":" +
                "\"countOnly\"},\"clearDestination\":{\"type\":\"boolean\",\"description\":\"If true, will clear " +
                "bucket specified in moveTo\",\"index\":8,\"_javaField_\":\"clearDestination\"},\"ids\":{\"type\":" +
                "\"array\",\"description\":\"Arrays of ids to select, if provided then from/to/limit/countOnly " +
                "fields are ignored\",\"items\":{\"type\":\"string\",\"format\":\"base64url\"},\"index\":9," +
                "\"_javaField_\":\"ids\"}}}";
    }

    /**
     * Writes a CBOR map whose keys are the member numbers as longs; each addMap or addArray is
     * closed by its own addBreak, so the array breaks must come before the final one.
     */
    @Override
    public CborOutput appendTo(CborOutput out) {
        out.addMap();
        if (this.bucket != null) {
            out.add(1L).add(this.bucket);
        }
        if (this.moveTo != null) {
            out.add(2L).add(this.moveTo);
        }
        if (this.from != null) {
            out.add(3L).add(Temporenc.toBytesWithMs(this.from));
        }
        if (this.to != null) {
            out.add(4L).add(Temporenc.toBytesWithMs(this.to));
        }
        // An empty status set is dropped entirely, so after a round trip empty and absent look the
        // same.
        if ((this.statuses != null)&&(!this.statuses.isEmpty())) {
            out.add(5L).addArray();
            for (SafActivityStatus value: this.statuses) {
                if (value!= null) {
                    // Statuses go out as their enum ordinal, so reordering SafActivityStatus
                    // constants changes what this encodes.
                    out.add(value.ordinal());
                }
            }
            out.addBreak();
        }
        if (this.limit != null) {
            out.add(6L).add(this.limit.intValue());
        }
        if (this.countOnly != null) {
            out.add(7L).add(this.countOnly.booleanValue());
        }
        if (this.clearDestination != null) {
            out.add(8L).add(this.clearDestination.booleanValue());
        }
        if ((this.ids != null)&&(!this.ids.isEmpty())) {
            out.add(9L).addArray();
            for (byte[] value: this.ids) {
                // Null entries are skipped, so an id list of three with one null is written with
                // two items.
                if (value!= null) {
                    out.add(value);
                }
            }
            out.addBreak();
        }
        out.addBreak();
        return out;
    }

    /**
     * Emits members in the same order as the CBOR writer, then any additional properties last, so
     * a JSON round trip keeps unknown members.
     */
    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        if (this.bucket != null) {
            out.add("bucket", this.bucket);
        }
        if (this.moveTo != null) {
            out.add("moveTo", this.moveTo);
        }
        if (this.from != null) {
            out.add("from", JsonDateTime.format(this.from));
        }
        if (this.to != null) {
            out.add("to", JsonDateTime.format(this.to));
        }
        if ((this.statuses != null)&&(!this.statuses.isEmpty())) {
            out.addArrayOpen("statuses");
            for (SafActivityStatus value: this.statuses) {
                if (value!= null) {
                    out.add(value);
                }
            }
            out.addArrayClose();
        }
        if (this.limit != null) {
            out.add("limit", this.limit.intValue());
        }
        if (this.countOnly != null) {
            out.add("countOnly", this.countOnly.booleanValue());
        }
        if (this.clearDestination != null) {
            out.add("clearDestination", this.clearDestination.booleanValue());
        }
        if ((this.ids != null)&&(!this.ids.isEmpty())) {
            out.addArrayOpen("ids");
            for (byte[] value: this.ids) {
                if (value!= null) {
                    // The true argument selects the URL-safe base64 form that the schema names for
                    // ids.
                    out.addBase64(value, true);
                }
            }
            out.addArrayClose();
        }
        if (!this.additionalProperties.isEmpty()) {
            for (String propertyName: this.additionalProperties.keySet()) {
                out.add(propertyName, this.additionalProperties.get(propertyName));
            }
        }
        out.addObjectClose();
        return out;
    }

    /**
     * Compares every field plus additionalProperties; two requests that differ only in unknown
     * JSON members are therefore unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof SafReadBucket) == false) {
            return false;
        }
        SafReadBucket rhs = ((SafReadBucket) other);
        // ids use JsonSource.equals because a List<byte[]> compared with its own equals would test
        // the arrays by identity, not by content.
        return (((((((((((this.bucket == rhs.bucket)||((this.bucket!= null)&&this.bucket.equals(rhs.bucket)))&&((this.countOnly == rhs.countOnly)||((this.countOnly!= null)&&this.countOnly.equals(rhs.countOnly))))&&((this.limit == rhs.limit)||((this.limit!= null)&&this.limit.equals(rhs.limit))))&&((this.statuses == rhs.statuses)||((this.statuses!= null)&&this.statuses.equals(rhs.statuses))))&&JsonSource.equals(this.ids, rhs.ids))&&((this.from == rhs.from)||((this.from!= null)&&this.from.equals(rhs.from))))&&((this.clearDestination == rhs.clearDestination)||((this.clearDestination!= null)&&this.clearDestination.equals(rhs.clearDestination))))&&((this.to == rhs.to)||((this.to!= null)&&this.to.equals(rhs.to))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.moveTo == rhs.moveTo)||((this.moveTo!= null)&&this.moveTo.equals(rhs.moveTo))));
    }

    /**
     * The getters for the map and the collections return the live fields, so callers that change
     * them change this request.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String member) {
        return this.additionalProperties.get(member);
    }

    public String getBucket() {
        return this.bucket;
    }

    public Boolean getClearDestination() {
        return this.clearDestination;
    }

    public Boolean getCountOnly() {
        return this.countOnly;
    }

    public Calendar getFrom() {
        return this.from;
    }

    public List<byte[]> getIds() {
        return this.ids;
    }

    public Integer getLimit() {
        return this.limit;
    }

    public String getMoveTo() {
        return this.moveTo;
    }

    public Set<SafActivityStatus> getStatuses() {
        return this.statuses;
    }

    public Calendar getTo() {
        return this.to;
    }

    /**
     * Folds the same ten fields as equals with the usual multiply-by-31 scheme, and hashes ids
     * through JsonSource for the same content-versus-identity reason.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.bucket == null)? 0 :this.bucket.hashCode()));
        result = ((result* 31)+((this.countOnly == null)? 0 :this.countOnly.hashCode()));
        result = ((result* 31)+((this.limit == null)? 0 :this.limit.hashCode()));
        result = ((result* 31)+((this.statuses == null)? 0 :this.statuses.hashCode()));
        result = ((result* 31)+((this.ids == null)? 0 :JsonSource.hashCode(this.ids)));
        result = ((result* 31)+((this.from == null)? 0 :this.from.hashCode()));
        result = ((result* 31)+((this.clearDestination == null)? 0 :this.clearDestination.hashCode()));
        result = ((result* 31)+((this.to == null)? 0 :this.to.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.moveTo == null)? 0 :this.moveTo.hashCode()));
        return result;
    }

    /**
     * Both merge methods reuse the readers, so present members overwrite fields and list members
     * are appended.
     */
    @Override
    public void mergeFrom(CborObject val) {
        fromCborObject(val);
    }

    @Override
    public void mergeFrom(JsonAny val) {
        fromJsonInput(val);
    }

    public SafReadBucket setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public SafReadBucket setBucket(String bucket) {
        this.bucket = bucket;
        return this;
    }

    public SafReadBucket setClearDestination(Boolean clearDestination) {
        this.clearDestination = clearDestination;
        return this;
    }

    public SafReadBucket setCountOnly(Boolean countOnly) {
        this.countOnly = countOnly;
        return this;
    }

    public SafReadBucket setFrom(Calendar from) {
        this.from = from;
        return this;
    }

    public SafReadBucket setIds(List<byte[]> ids) {
        this.ids = ids;
        return this;
    }

    public SafReadBucket setLimit(Integer limit) {
        this.limit = limit;
        return this;
    }

    public SafReadBucket setMoveTo(String moveTo) {
        this.moveTo = moveTo;
        return this;
    }

    /**
     * A null set is allowed; every writer tests statuses for null before using it.
     */
    public SafReadBucket setStatuses(Set<SafActivityStatus> statuses) {
        this.statuses = statuses;
        return this;
    }

    public SafReadBucket setTo(Calendar to) {
        this.to = to;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Builds a JSON-like debug string in which each member ends in a comma; the last comma is then
     * overwritten.
     */
    @Override
    public StringBuilder toString(StringBuilder out) {
        out.append("{ ");
        if (this.bucket != null) {
            out.append("\"bucket\": ");
            JsonOutput.addJsonString(out, this.bucket);
            out.append(',');
        }
        if (this.moveTo != null) {
            out.append("\"moveTo\": ");
            JsonOutput.addJsonString(out, this.moveTo);
            out.append(',');
        }
        if (this.from != null) {
            out.append("\"from\": ");
            out.append('"'+JsonDateTime.format(this.from)+'"');
            out.append(',');
        }
        if (this.to != null) {
            out.append("\"to\": ");
            out.append('"'+JsonDateTime.format(this.to)+'"');
            out.append(',');
        }
        if ((this.statuses != null)&&(!this.statuses.isEmpty())) {
            out.append("\"statuses\": [");
            for (Iterator<SafActivityStatus> iterator = this.statuses.iterator(); iterator.hasNext(); ) {
                SafActivityStatus value = iterator.next();
                if (value!= null) {
                    value.toString(out);
                } else {
                    // Unlike the wire writers, the debug text shows null entries as null instead
                    // of skipping them.
                    out.append("null");
                }
                if (iterator.hasNext()) {
                    out.append(", ");
                } else {
                    break;
                }
            }
            out.append("],");
        }
        if (this.limit != null) {
            out.append("\"limit\": ");
            out.append(this.limit.toString());
            out.append(',');
        }
        if (this.countOnly != null) {
            out.append("\"countOnly\": ");
            out.append(this.countOnly.toString());
            out.append(',');
        }
        if (this.clearDestination != null) {
            out.append("\"clearDestination\": ");
            out.append(this.clearDestination.toString());
            out.append(',');
        }
        if ((this.ids != null)&&(!this.ids.isEmpty())) {
            out.append("\"ids\": [");
            for (Iterator<byte[]> iterator = this.ids.iterator(); iterator.hasNext(); ) {
                byte[] value = iterator.next();
                if (value!= null) {
                    out.append('"');
                    JsonOutput.base64url(out, value).append('"');
                } else {
                    out.append("null");
                }
                if (iterator.hasNext()) {
                    out.append(", ");
                } else {
                    break;
                }
            }
            out.append("],");
        }
        if (!this.additionalProperties.isEmpty()) {
            // Additional properties are written through a JsonOutput wrapped around the same
            // builder and grouped under a "_More" key.
            JsonOutput self = new JsonOutput(out);
            out.append("\"_More\": { ");
            for (String propertyName: this.additionalProperties.keySet()) {
                self.add(propertyName, this.additionalProperties.get(propertyName));
            }
            out.append(" },");
        }
        // Turns the trailing comma into a space before closing: with only bucket "a" set, the text
        // "{ "bucket": "a"," becomes "{ "bucket": "a" }"; with no fields, "{ " becomes "{ }".
        out.setCharAt((out.length()- 1), ' ');
        out.append('}');
        return out;
    }

    /**
     * No rules are checked at present, so any combination of fields passes.
     */
    @Override
    public void validate()
        throws ValidationException
    {


    }


}
