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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Store and Forward Activity basic client configuration
 *
 */
public class SafClientConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Number of forward tries allowed, leave empty if not limited
     */
    private Integer tries;
    /**
     * Deadline period, e.g.: 3h
     */
    private String deadline;
    /**
     * Minimum delay in milliseconds between retries
     */
    private Long delay;
    /**
     * Timeout in milliseconds of one attempt
     */
    private Long timeout;
    /**
     * Delay before first attempt in milliseconds
     */
    private Long startDelay;
    /**
     * After processing finished, move activity to this bucket
     */
    private String moveTo;
    /**
     * Move activity to the &lt;moveTo&gt; bucket only if status one of specified here, otherwise any
     */
    private Set<SafActivityStatus> moveOnly = new LinkedHashSet<>();
    /**
     * If defined, exponential backoff will be used between retries
     */
    private Double backoffFactor;
    /**
     * If defined, exponential backoff will be limited by this value
     */
    private Long maxDelay;
    /**
     * If defined, random jitter 0..value will be added to delay between retries
     */
    private Integer jitter;
    /**
     * Holds JSON members that have no field of their own. They are written only to JSON and
     * toString, never to CBOR.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public SafClientConfiguration() {
    }

    public SafClientConfiguration(CborObject var) {
        fromCborObject(var);
    }

    public SafClientConfiguration(JsonAny var) {
        fromJsonInput(var);
    }

    public SafClientConfiguration(Integer triesArg, String deadlineArg, Long delayArg, Long timeoutArg, Long startDelayArg, String moveToArg, Set<SafActivityStatus> moveOnlyArg, Double backoffFactorArg, Long maxDelayArg, Integer jitterArg) {
        this.tries = triesArg;
        this.deadline = deadlineArg;
        this.delay = delayArg;
        this.timeout = timeoutArg;
        this.startDelay = startDelayArg;
        this.moveTo = moveToArg;
        // Stores the caller's set itself, not a copy, so later changes to that set show through
        // here. A null set is kept as null, and decoding member 7 into such an object then throws
        // NullPointerException.
        this.moveOnly = moveOnlyArg;
        this.backoffFactor = backoffFactorArg;
        this.maxDelay = maxDelayArg;
        this.jitter = jitterArg;
    }

    public static SafClientConfiguration from(CborValue var) {
        // Unlike from(JsonAny), there is no null shortcut. The value is read straight as a map.
        return new SafClientConfiguration(var.asObject());
    }

    public static SafClientConfiguration from(JsonAny var) {
        // A JSON null yields a null configuration rather than an empty one.
        if (var.isNull()) {
            return null;
        } else {
            return new SafClientConfiguration(var);
        }
    }

    /**
     * Decodes the compact form, where members are keyed by integers 1..10 that match the "index"
     * values in the schema and the keys written by appendTo(CborOutput). Unlike the JSON reader,
     * an unknown key throws CborException instead of being kept. This form never carries
     * additionalProperties, so they are dropped when a configuration passes through CBOR.
     */
    private void fromCborObject(CborObject objIn) {
        for (CborPair entry : objIn) {
            final int memberID = entry.getKey().asInt();
            CborValue value = entry.getValue();
            switch (memberID) {
                case 1:
                    this.tries = value.asInt();
                    break;
                case 2:
                    this.deadline = value.asString();
                    break;
                case 3:
                    this.delay = value.asLong();
                    break;
                case 4:
                    this.timeout = value.asLong();
                    break;
                case 5:
                    this.startDelay = value.asLong();
                    break;
                case 6:
                    this.moveTo = value.asString();
                    break;
                case 7:
                    for (Iterator<CborValue> cborIt2 = value.asArray(); cborIt2.hasNext(); ) {
                        // Adds to the current set instead of replacing it, so moveOnly has to be
                        // non-null here. A merge therefore appends statuses to those already
                        // present, while every other member is overwritten.
                        moveOnly.add(SafActivityStatus.from(cborIt2.next()));
                    }
                    break;
                case 8:
                    this.backoffFactor = value.asDouble();
                    break;
                case 9:
                    this.maxDelay = value.asLong();
                    break;
                case 10:
                    this.jitter = value.asInt();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + memberID);
            }

        }
    }

    private void fromJsonInput(JsonAny objIn) {
        for (Iterator<JsonEntry> it = objIn.readObject(); it.hasNext(); ) {
            JsonEntry entry = it.next();
            String memberID = entry.getKey();
            JsonAny value = entry.getValue();
            switch (memberID) {
                case "tries":
                    this.tries = value.readInt();
                    break;
                case "deadline":
                    this.deadline = value.readString();
                    break;
                case "delay":
                    this.delay = value.readLong();
                    break;
                case "timeout":
                    this.timeout = value.readLong();
                    break;
                case "startDelay":
                    this.startDelay = value.readLong();
                    break;
                case "moveTo":
                    this.moveTo = value.readString();
                    break;
                case "moveOnly":
                    for (Iterator<JsonAny> it2 = value.readArray(); it2.hasNext(); ) {
                        this.moveOnly.add(SafActivityStatus.from(it2.next()));
                    }
                    break;
                case "backoffFactor":
                    this.backoffFactor = value.readDouble();
                    break;
                case "maxDelay":
                    this.maxDelay = value.readLong();
                    break;
                case "jitter":
                    this.jitter = value.readInt();
                    break;
                default:
                    // Any member not listed above is kept as-is, so unknown JSON members survive a
                    // JSON round trip. Known member names never reach this map from here.
                    this.setAdditionalProperty(memberID, value.readAny());
                    break;
            }
        }
    }

    /**
     * Return JSON schema for the class SafClientConfiguration
     *
     * @return JSON string
     */
    public static String getJsonSchema() {
        // The "index" entries match the integer keys used by fromCborObject and
        // appendTo(CborOutput), and "uniqueItems" matches moveOnly being a Set.
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/saf/SafClientConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SafClientConfiguration\",\"description\":\"Store and Forward Activity basic client configuration\",\"type\":\"object\",\"properties\":{\"tries\":{\"type\":\"integer\",\"description\":\"Number of forward tries allowed, leave empty if not limited\",\"index\":1,\"_javaField_\":\"tries\"},\"deadline\":{\"type\":\"string\",\"description\":\"Deadline period, e.g.: 3h\",\"index\":2,\"_javaField_\":\"deadline\"},\"delay\":{\"type\":\"integer\",\"description\":\"Minimum delay in milliseconds between retries\",\"format\":\"long\",\"index\":3,\"_javaField_\":\"delay\"},\"timeout\":{\"type\":\"integer\",\"description\":\"Timeout in milliseconds of one attempt\",\"format\":\"long\",\"index\":4,\"_javaField_\":\"timeout\"},\"startDelay\":{\"type\":\"integer\",\"description\":\"Delay before first attempt in milliseconds\",\"format\":\"long\",\"index\":5,\"_javaField_\":\"startDelay\"},\"moveTo\":{\"type\":\"string\",\"description\":\"After processing finished, move activity to this bucket\",\"index\":6,\"_javaField_\":\"moveTo\"},\"moveOnly\":{\"type\":\"array\",\"description\":\"Move activity to the <moveTo> bucket only if status one of specified here, otherwise any\",\"index\":7,\"uniqueItems\":true,\"items\":{\"$ref\":\"./SafActivityStatus.json\"},\"_javaField_\":\"moveOnly\"},\"backoffFactor\":{\"type\":\"number\",\"description\":\"If defined, exponential backoff will be used between retries\",\"index\":8,\"_javaField_\":\"backoffFactor\"},\"maxDelay\":{\"type\":\"integer\",\"description\":\"If defined, exponential backoff will be limited by this value\",\"index\":9,\"format\":\"long\",\"_javaField_\":\"maxDelay\"},\"jitter\":{\"type\":\"integer\",\"description\":\"If defined, random jitter 0..value will be added to delay between retries\",\"index\":10,\"_javaField_\":\"jitter\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput output) {
        output.addMap();
        if (this.tries != null) {
            output.add(1L).add(this.tries);
        }
        if (this.deadline != null) {
            output.add(2L).add(this.deadline);
        }
        if (this.delay != null) {
            output.add(3L).add(this.delay);
        }
        if (this.timeout != null) {
            output.add(4L).add(this.timeout);
        }
        if (this.startDelay != null) {
            output.add(5L).add(this.startDelay);
        }
        if (this.moveTo != null) {
            output.add(6L).add(this.moveTo);
        }
        // A null and an empty moveOnly both produce no member 7 and decode to an empty set. Yet
        // equals tells them apart, so an object holding a null set is not equal to its own decoded
        // copy.
        if ((this.moveOnly != null) && (!this.moveOnly.isEmpty())) {
            output.add(7L).addArray();
            for (SafActivityStatus moduleItem : this.moveOnly) {
                if (moduleItem != null) {
                    // Statuses are written by enum ordinal, so the declaration order of the
                    // SafActivityStatus constants is part of the encoded form. Null entries are
                    // skipped.
                    output.add(moduleItem.ordinal());
                }
            }
            output.addBreak();
        }
        if (this.backoffFactor != null) {
            output.add(8L).add(this.backoffFactor);
        }
        if (this.maxDelay != null) {
            output.add(9L).add(this.maxDelay);
        }
        if (this.jitter != null) {
            output.add(10L).add(this.jitter);
        }
        // Closes the map opened by addMap. Each addMap or addArray in this method is paired with
        // exactly one addBreak.
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (this.tries != null) {
            output.add("tries", this.tries);
        }
        if (this.deadline != null) {
            output.add("deadline", this.deadline);
        }
        if (this.delay != null) {
            output.add("delay", this.delay);
        }
        if (this.timeout != null) {
            output.add("timeout", this.timeout);
        }
        if (this.startDelay != null) {
            output.add("startDelay", this.startDelay);
        }
        if (this.moveTo != null) {
            output.add("moveTo", this.moveTo);
        }
        if ((this.moveOnly != null) && (!this.moveOnly.isEmpty())) {
            output.addArrayOpen("moveOnly");
            for (SafActivityStatus moduleItem : this.moveOnly) {
                if (moduleItem != null) {
                    output.add(moduleItem);
                }
            }
            output.addArrayClose();
        }
        if (this.backoffFactor != null) {
            output.add("backoffFactor", this.backoffFactor);
        }
        if (this.maxDelay != null) {
            output.add("maxDelay", this.maxDelay);
        }
        if (this.jitter != null) {
            output.add("jitter", this.jitter);
        }
        // Extra members follow the known ones. A key set through setAdditionalProperty that equals
        // a known member name would be written twice.
        if (!this.additionalProperties.isEmpty()) {
            for (String key : this.additionalProperties.keySet()) {
                output.add(key, this.additionalProperties.get(key));
            }
        }
        output.addObjectClose();
        return output;
    }

    /**
     * Compares the same eleven fields that hashCode mixes, including additionalProperties, so a
     * new field has to be added to both. Double is compared with Double.equals, so NaN equals NaN
     * and 0.0 differs from -0.0.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SafClientConfiguration)) {
            return false;
        }
        SafClientConfiguration that = ((SafClientConfiguration) other);
        return (((((((((((Objects.equals(this.maxDelay, that.maxDelay))
                && (Objects.equals(this.tries, that.tries)))
                && (Objects.equals(this.delay, that.delay)))
                && (Objects.equals(this.backoffFactor, that.backoffFactor)))
                && (Objects.equals(this.jitter, that.jitter)))
                && (Objects.equals(this.startDelay, that.startDelay)))
                && (Objects.equals(this.moveOnly, that.moveOnly)))
                && (Objects.equals(this.additionalProperties, that.additionalProperties)))
                && (Objects.equals(this.deadline, that.deadline)))
                && (Objects.equals(this.timeout, that.timeout)))
                && (Objects.equals(this.moveTo, that.moveTo)));
    }

    /**
     * Returns the live map, so changes made through it affect serialization, equals and hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * If defined, exponential backoff will be used between retries
     *
     * @return a {@code Double} object.
     */
    public Double getBackoffFactor() {
        return this.backoffFactor;
    }

    /**
     * Deadline period, e.g.: 3h
     *
     * @return a {@code String} object.
     */
    public String getDeadline() {
        return this.deadline;
    }

    /**
     * Minimum delay in milliseconds between retries
     *
     * @return a {@code Long} object.
     */
    public Long getDelay() {
        return this.delay;
    }

    /**
     * If defined, random jitter 0..value will be added to delay between retries
     *
     * @return a {@code Integer} object.
     */
    public Integer getJitter() {
        return this.jitter;
    }

    /**
     * If defined, exponential backoff will be limited by this value
     *
     * @return a {@code Long} object.
     */
    public Long getMaxDelay() {
        return this.maxDelay;
    }

    /**
     * Move activity to the &lt;moveTo&gt; bucket only if status one of specified here, otherwise any
     *
     * @return a {@code Set}.
     */
    public Set<SafActivityStatus> getMoveOnly() {
        // Returns the live set, not a copy.
        return this.moveOnly;
    }

    /**
     * After processing finished, move activity to this bucket
     *
     * @return a {@code String} object.
     */
    public String getMoveTo() {
        return this.moveTo;
    }

    /**
     * Delay before first attempt in milliseconds
     *
     * @return a {@code Long} object.
     */
    public Long getStartDelay() {
        return this.startDelay;
    }

    /**
     * Timeout in milliseconds of one attempt
     *
     * @return a {@code Long} object.
     */
    public Long getTimeout() {
        return this.timeout;
    }

    /**
     * Number of forward tries allowed, leave empty if not limited
     *
     * @return a {@code Integer} object.
     */
    public Integer getTries() {
        return this.tries;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Combines the fields with the usual multiply-by-31 step, in the same order as equals.
        // moveOnly and additionalProperties are mutable and may be shared. Changing them changes
        // the hash of an object already stored in a hash-based collection.
        result = ((((((((((((((((((((((result * 31) + (this.maxDelay == null ? 0 : this.maxDelay.hashCode())) * 31) + (this.tries == null ? 0 : this.tries.hashCode())) * 31) + (this.delay == null ? 0 : this.delay.hashCode())) * 31) + (this.backoffFactor == null ? 0 : this.backoffFactor.hashCode())) * 31) + (this.jitter == null ? 0 : this.jitter.hashCode())) * 31) + (this.startDelay == null ? 0 : this.startDelay.hashCode())) * 31) + (this.moveOnly == null ? 0 : this.moveOnly.hashCode())) * 31) + (this.additionalProperties == null ? 0 : this.additionalProperties.hashCode())) * 31) + (this.deadline == null ? 0 : this.deadline.hashCode())) * 31) + (this.timeout == null ? 0 : this.timeout.hashCode())) * 31) + (this.moveTo == null ? 0 : this.moveTo.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject var) {
        fromCborObject(var);
    }

    @Override
    public void mergeFrom(JsonAny var) {
        // Same overlay rules for JSON. Unknown members are put into additionalProperties,
        // replacing any entry with the same key.
        fromJsonInput(var);
    }

    public SafClientConfiguration setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * If defined, exponential backoff will be used between retries
     *
     * @param var a {@code Double} object.
     */
    public SafClientConfiguration setBackoffFactor(Double var) {
        this.backoffFactor = var;
        return this;
    }

    /**
     * Deadline period, e.g.: 3h
     *
     * @param var a {@code String} object.
     */
    public SafClientConfiguration setDeadline(String var) {
        this.deadline = var;
        return this;
    }

    /**
     * Minimum delay in milliseconds between retries
     *
     * @param var a {@code Long} object.
     */
    public SafClientConfiguration setDelay(Long var) {
        this.delay = var;
        return this;
    }

    /**
     * If defined, random jitter 0..value will be added to delay between retries
     *
     * @param var a {@code Integer} object.
     */
    public SafClientConfiguration setJitter(Integer var) {
        this.jitter = var;
        return this;
    }

    /**
     * If defined, exponential backoff will be limited by this value
     *
     * @param var a {@code Long} object.
     */
    public SafClientConfiguration setMaxDelay(Long var) {
        this.maxDelay = var;
        return this;
    }

    /**
     * Move activity to the &lt;moveTo&gt; bucket only if status one of specified here, otherwise any
     *
     * @param var a {@code Set}.
     */
    public SafClientConfiguration setMoveOnly(Set<SafActivityStatus> var) {
        this.moveOnly = var;
        return this;
    }

    /**
     * After processing finished, move activity to this bucket
     *
     * @param var a {@code String} object.
     */
    public SafClientConfiguration setMoveTo(String var) {
        this.moveTo = var;
        return this;
    }

    /**
     * Delay before first attempt in milliseconds
     *
     * @param var a {@code Long} object.
     */
    public SafClientConfiguration setStartDelay(Long var) {
        this.startDelay = var;
        return this;
    }

    /**
     * Timeout in milliseconds of one attempt
     *
     * @param var a {@code Long} object.
     */
    public SafClientConfiguration setTimeout(Long var) {
        this.timeout = var;
        return this;
    }

    /**
     * Number of forward tries allowed, leave empty if not limited
     *
     * @param var a {@code Integer} object.
     */
    public SafClientConfiguration setTries(Integer var) {
        this.tries = var;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        toString(buf);
        return buf.toString();
    }

    @Override
    public StringBuilder toString(StringBuilder buf) {
        buf.append("{ ");
        if (this.tries != null) {
            buf.append("\"tries\": ");
            buf.append(this.tries.toString());
            buf.append(',');
        }
        if (this.deadline != null) {
            buf.append("\"deadline\": ");
            JsonOutput.addJsonString(buf, this.deadline);
            buf.append(',');
        }
        if (this.delay != null) {
            buf.append("\"delay\": ");
            buf.append(this.delay.toString());
            buf.append(',');
        }
        if (this.timeout != null) {
            buf.append("\"timeout\": ");
            buf.append(this.timeout.toString());
            buf.append(',');
        }
        if (this.startDelay != null) {
            buf.append("\"startDelay\": ");
            buf.append(this.startDelay.toString());
            buf.append(',');
        }
        if (this.moveTo != null) {
            buf.append("\"moveTo\": ");
            JsonOutput.addJsonString(buf, this.moveTo);
            buf.append(',');
        }
        if ((this.moveOnly != null) && (!this.moveOnly.isEmpty())) {
            buf.append("\"moveOnly\": [");
            // The loop has no exit condition of its own. Calling next() first is valid only
            // because the set was checked non-empty above, and the break after the last element
            // ends the loop.
            for (Iterator<SafActivityStatus> it = this.moveOnly.iterator(); ; ) {
                SafActivityStatus module = it.next();
                if (module != null) {
                    module.toString(buf);
                } else {
                    buf.append("null");
                }
                if (it.hasNext()) {
                    buf.append(", ");
                } else {
                    break;
                }
            }
            buf.append("],");
        }
        if (this.backoffFactor != null) {
            buf.append("\"backoffFactor\": ");
            buf.append(this.backoffFactor.toString());
            buf.append(',');
        }
        if (this.maxDelay != null) {
            buf.append("\"maxDelay\": ");
            buf.append(this.maxDelay.toString());
            buf.append(',');
        }
        if (this.jitter != null) {
            buf.append("\"jitter\": ");
            buf.append(this.jitter.toString());
            buf.append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            // Writes straight into buf, so the entries land between the "_More" braces appended
            // around this loop.
            JsonOutput json = new JsonOutput(buf);
            buf.append("\"_More\": { ");
            for (String key : this.additionalProperties.keySet()) {
                json.add(key, additionalProperties.get(key));
            }
            buf.append(" },");
        }
        // Replace the trailing comma (or the space after the opening brace) before closing
        buf.setCharAt(buf.length() - 1, ' ');
        buf.append('}');
        return buf;
    }

    @Override
    public void validate() throws ValidationException {
    }

}
