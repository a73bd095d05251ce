/*
 * Holds the offline QR plugin personalization request: a format version, two flags asking for
 * PIN-key and biometric-key updates, and any unrecognized JSON members. JSON is read through
 * fromJsonInput, which serves both the JsonAny constructor and mergeFrom. It assigns known members
 * by name and sends the rest to the additionalProperties map. appendTo and toString write known
 * fields first, then the extras. Fields start at version 0 and false flags, so members missing
 * from the input keep those values. equals and hashCode cover the same four fields, so they stay
 * consistent.
 */
package com.briredex.mcloud.ama.types.ama.data;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Offline QR plugin personalization data
 * <p>
 */
public class QrProfileRq implements JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * These defaults match the schema defaults (0, false, false). appendTo skips only null fields,
     * so a fresh instance still emits all three members.
     */
    private java.lang.Integer version = 0;
    private java.lang.Boolean otpPinKey = false;
    private java.lang.Boolean otpBioKey = false;
    /**
     * A LinkedHashMap keeps unknown members in arrival order for appendTo and toString. A repeated
     * key replaces its value but keeps its first position.
     */
    private Map<java.lang.String, JsonAny> additionalProperties = new LinkedHashMap<java.lang.String, JsonAny>();

    public QrProfileRq() {
    }

    public QrProfileRq(JsonAny source) {
        fromJsonInput(source);
    }

    /**
     * Values are stored as given. Passing null for any of them makes appendTo and toString leave
     * that member out.
     */
    public QrProfileRq(java.lang.Integer version, java.lang.Boolean otpPinKey, java.lang.Boolean otpBioKey) {
        super();
        this.version = version;
        this.otpPinKey = otpPinKey;
        this.otpBioKey = otpBioKey;
    }

    /**
     * A JSON null yields null rather than an instance holding the defaults. Any other value goes
     * to the parsing constructor.
     */
    public static QrProfileRq from(com.briredex.mcloud.json.JsonAny source) {
        if (source.isNull()) {
            return null;
        }
        return new QrProfileRq(source);
    }

    /**
     * Only members present in source are assigned, so on an instance that already holds data this
     * overlays rather than replaces. Example: input {"otpBioKey":true,"x":1} sets otpBioKey to
     * true, keeps version and otpPinKey, and stores x in additionalProperties.
     */
    private void fromJsonInput(JsonAny source) {
        Iterator<JsonEntry> members = source.readObject();
        while (members.hasNext()) {
            JsonEntry member = members.next();
            String memberName = member.getKey();
            JsonAny memberValue = member.getValue();
            switch (memberName) {
                case "version" :
                    this.version = Integer.valueOf(memberValue.readInt());
                    break;
                case "otpPinKey" :
                    this.otpPinKey = Boolean.valueOf(memberValue.readBoolean());
                    break;
                case "otpBioKey" :
                    this.otpBioKey = Boolean.valueOf(memberValue.readBoolean());
                    break;
                default :
                    setAdditionalProperty(memberName, memberValue.readAny());
                    break;
            }
        }
    }

    /**
     * Returns a fixed draft-07 schema whose properties and defaults mirror the three known fields.
     * Neither the parser nor validate consults it.
     */
    public static java.lang.String getJsonSchema() {
        return ("{\"$id\":\"https://schema-host.example/scheme/mcloud/ama/data/QrProfileRq.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"QrProfileRq\",\"description\":\"Offline QR plugin personalization data\",\"type\":\"object\",\"properties\":{\"version\":{\"type\":\"integer\",\"description\":\"Plugin data format version, this version = 0 (default)\",\"default\":0,\"_javaField_\":\"version\"},\"otpPinKey\":{\"type\":\"boolean\",\"description\":\"Request update of authentication key (PIN auth)\",\"default\":false,\"_javaField_\":\"otpPinKey\"},\"otpBioKey\":{\"type\":\"boolean\",\"description\":\"Request update of authentication key (BIO auth)\",\"default\":false,\"_javaField_\":\"otpBioKey\"}}}");
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        if (this.version!= null) {
            out.add("version", this.version.intValue());
        }
        if (this.otpPinKey!= null) {
            out.add("otpPinKey", this.otpPinKey.booleanValue());
        }
        if (this.otpBioKey!= null) {
            out.add("otpBioKey", this.otpBioKey.booleanValue());
        }
        // Additional properties come after the known fields, so a member that arrived unknown is
        // written after version, otpPinKey and otpBioKey.
        if ((this.additionalProperties.isEmpty()) == false) {
            for (String field: this.additionalProperties.keySet()) {
                out.add(field, additionalProperties.get(field));
            }
        }
        out.addObjectClose();
        return out;
    }

    @Override
    public boolean equals(java.lang.Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof QrProfileRq) == false) {
            return false;
        }
        QrProfileRq rhs = ((QrProfileRq) other);
        // Each field is compared null-safely: two nulls match, otherwise equals decides.
        // additionalProperties takes part, so instances that differ only in unknown members are
        // unequal.
        return ((((this.otpPinKey == rhs.otpPinKey)||((this.otpPinKey!= null)&&this.otpPinKey.equals(rhs.otpPinKey)))&&((this.otpBioKey == rhs.otpBioKey)||((this.otpBioKey!= null)&&this.otpBioKey.equals(rhs.otpBioKey))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.version == rhs.version)||((this.version!= null)&&this.version.equals(rhs.version)));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, not a copy. Changes made through it show up in serialization,
        // equals and hashCode.
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * Request update of authentication key (BIO auth)
     * 
     */
    public java.lang.Boolean getOtpBioKey() {
        return otpBioKey;
    }

    /**
     * Request update of authentication key (PIN auth)
     * 
     */
    public java.lang.Boolean getOtpPinKey() {
        return otpPinKey;
    }

    /**
     * Plugin data format version, this version = 0
     * 
     */
    public java.lang.Integer getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the usual 31 multiplier, counting null as
        // 0, so equal instances hash alike.
        int result = 1;
        result = ((result* 31)+((this.otpPinKey == null)? 0 :this.otpPinKey.hashCode()));
        result = ((result* 31)+((this.otpBioKey == null)? 0 :this.otpBioKey.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.version == null)? 0 :this.version.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(JsonAny source) {
        fromJsonInput(source);
    }

    public QrProfileRq setAdditionalProperty(java.lang.String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Request update of authentication key (BIO auth)
     * 
     */
    public QrProfileRq setOtpBioKey(java.lang.Boolean otpBioKey) {
        this.otpBioKey = otpBioKey;
        return this;
    }

    /**
     * Request update of authentication key (PIN auth)
     * 
     */
    public QrProfileRq setOtpPinKey(java.lang.Boolean otpPinKey) {
        this.otpPinKey = otpPinKey;
        return this;
    }

    /**
     * Plugin data format version, this version = 0
     * 
     */
    public QrProfileRq setVersion(java.lang.Integer version) {
        this.version = version;
        return this;
    }

    public java.lang.String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder out) {
        // Builds a JSON-like debug string in which every emitted member ends with a comma. The
        // final setCharAt turns that last character into a space before the closing brace.
        out.append("{ ");
        if (this.version!= null) {
            out.append("\"version\": ");
            out.append(this.version.toString());
            out.append(',');
        }
        if (this.otpPinKey!= null) {
            out.append("\"otpPinKey\": ");
            out.append(this.otpPinKey.toString());
            out.append(',');
        }
        if (this.otpBioKey!= null) {
            out.append("\"otpBioKey\": ");
            out.append(this.otpBioKey.toString());
            out.append(',');
        }
        if ((this.additionalProperties.isEmpty()) == false) {
            // The JsonOutput is created over the same builder before the "_More" label is
            // appended. Unknown members are grouped under that label instead of being mixed with
            // the known fields.
            JsonOutput buf = new JsonOutput(out);
            out.append("\"_More\": { ");
            for (String field: this.additionalProperties.keySet()) {
                buf.add(field, additionalProperties.get(field));
            }
            out.append(" },");
        }
        // Example: with only version 0 set, the builder holds "{ "version": 0," and becomes "{
        // "version": 0 }". With nothing set, the last character is already the space after "{",
        // giving "{  }".
        out.setCharAt((out.length()- 1), ' ');
        out.append('}');
        return out;
    }

    /**
     * No constraints are checked, so any combination of values, including nulls, passes.
     */
    @Override
    public void validate()throws ValidationException {
    }

}
