/*
 * Holds the default OTP message template and a list of per-language templates, and converts them
 * to and from CBOR (indexes 1 and 2) and JSON (keys "template" and "byLanguage"). Unknown JSON
 * keys are kept in additionalProperties and echoed in JSON output and toString; an unknown CBOR
 * index throws, and the extra keys are never written to CBOR. Parsing only overwrites the template
 * when the input has one and appends to byLanguage, so repeated merges add language entries.
 * NotificationConfiguration reads and writes an instance of this class as its otp member.
 */
package com.briredex.mcloud.types.data.notification;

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
import com.briredex.mcloud.types.common.LangTemplate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Customer OTP notification configuration
 */
public class OtpNotificationConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    /**
     * The same text appears as the "default" in the schema. Input without a template keeps it, and
     * because appendTo writes any non-null template, the default is written out explicitly.
     */
    private String template = "One time password: ${password}";
    /**
     * Starts empty so parsing can append. The two-argument constructor or setByLanguage may set it
     * to null, which the writers guard against.
     */
    private List<LangTemplate> byLanguage = new ArrayList<>();
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public OtpNotificationConfiguration() {
    }

    public OtpNotificationConfiguration(CborObject src) {
        fromCborObject(src);
    }

    public OtpNotificationConfiguration(JsonAny src) {
        fromJsonInput(src);
    }

    /**
     * Stores both arguments directly; a null template replaces the default and is then omitted
     * from output.
     */
    public OtpNotificationConfiguration(String template, List<LangTemplate> byLanguage) {
        this.template = template;
        this.byLanguage = byLanguage;
    }

    public static OtpNotificationConfiguration from(CborValue src) {
        return new OtpNotificationConfiguration(src.asObject());
    }

    /**
     * A JSON null yields a null reference rather than an instance holding the default template.
     */
    public static OtpNotificationConfiguration from(JsonAny src) {
        if (src.isNull()) return null;
        return new OtpNotificationConfiguration(src);
    }

    /**
     * For example, {1: "Code ${password}", 2: [t]} replaces the default template and appends one
     * LangTemplate; a map with only key 2 keeps the default.
     */
    private void fromCborObject(CborObject src) {

    for (Iterator<?> pairs = src.iterator(); pairs.hasNext();) {
    CborPair pair = (CborPair) pairs.next();
    int key = (int) pair.getKey().asInt();
    CborValue val = pair.getValue();

    switch (key) {

    case 1:
    template = val.asString();
    break;

    case 2:
        // Appends without clearing, so existing entries remain.
        for (Iterator<CborValue> it = val.asArray(); it.hasNext();) {
            byLanguage.add(LangTemplate.from(it.next()));
        }
        break;

    default:
        // Unknown indexes are rejected here, while the JSON reader keeps unknown keys.
        throw new CborException("Unexpected member index: " + key);
    }
    }
    }

    private void fromJsonInput(JsonAny src) {
    for (Iterator<JsonEntry> i = src.readObject(); i.hasNext(); ) {
        JsonEntry entry = i.next();
        String key = entry.getKey();
        JsonAny val = entry.getValue();

        switch (key) {

        case "template":
        template = val.readString();
        break;

        case "byLanguage":
            for (Iterator<JsonAny> it = val.readArray(); it.hasNext();) {
                byLanguage.add(LangTemplate.from(it.next()));
            }
            break;

        default:
            // Anything other than the two known keys is stored as an extra property; a repeated
            // key keeps the last value.
            setAdditionalProperty(key, val.readAny());
            break;
        }
    }
    }

    /**
     * The "index" values match the CBOR keys in fromCborObject and appendTo, so they must stay in
     * step.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/notification/OtpNotificationConfiguration.json\""
                + ",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"OtpNotificationConfiguration\""
            + ",\"description\":\"Customer OTP notification configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\""
            + ",\"type\":\"object\",\"properties\":{\"template\":{\"type\":\"string\""
            + ",\"description\":\"Default OTP notification template\",\"index\":1,\"default\":\"One time password: ${password}\",\"_javaField_\":\"template\"}"
            + ",\"byLanguage\":{\"type\":\"array\",\"items\":{\"$ref\":\"../../common/LangTemplate.json\"},\"description\":\"Templates by language\",\"index\":2,\"_javaField_\":\"byLanguage\"}"
            + "}}";
    }

        @Override
        public CborOutput appendTo(CborOutput out) {
            // The map opened here is closed by the last addBreak. An empty or null byLanguage is
            // omitted, and null elements are skipped.
            out.addMap();
            if (template != null) {
                out.add(1L).add(template);
            }

            if (byLanguage != null && !byLanguage.isEmpty()) {
                out.add(2L).addArray();
                for (LangTemplate l : byLanguage) {
                    if (l != null) out.add(l);
                }

                out.addBreak();
            }

            out.addBreak();
            return out;
        }


        @Override
        public JsonOutput appendTo(JsonOutput out) {
            out.addObjectOpen();

            if (template != null) {
                out.add("template", template);
            }

            if (byLanguage != null && !byLanguage.isEmpty()) {
                out.addArrayOpen("byLanguage");
                for (LangTemplate l : byLanguage) {
                    if (l != null) out.add(l);
                }

                out.addArrayClose();
            }

            // Extra properties follow the known fields at the same level, so a JSON round trip
            // keeps them.
            if (!additionalProperties.isEmpty()) {

                for (String key : additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
                }
            }


            out.addObjectClose();
            return out;
        }

        @Override
        public void mergeFrom(CborObject src) {
            fromCborObject(src);
        }

        @Override
        public void mergeFrom(JsonAny src) {
            fromJsonInput(src);
        }

        @Override
    public boolean equals(Object that) {
            // The objects are equal only when that is this class and template,
            // additionalProperties and byLanguage all match; the list comparison depends on order.
            return this == that || !(!(that instanceof OtpNotificationConfiguration) || !Objects.equals(template, ((OtpNotificationConfiguration) that).template)
                    || !Objects.equals(additionalProperties, ((OtpNotificationConfiguration) that).additionalProperties)
                    || !Objects.equals(byLanguage, ((OtpNotificationConfiguration) that).byLanguage))
        ;
    }


        @Override
    public int hashCode() {
        // Uses the same three fields as equals, in the same order, so equal objects hash alike.
        int hash = 31 + (template == null ? 0 : template.hashCode());
        hash = hash * 31 + (additionalProperties == null ? 0 : additionalProperties.hashCode());
        hash = hash * 31 + (byLanguage == null ? 0 : byLanguage.hashCode());
        return hash;
    }

        @Override
        public void validate() throws ValidationException {


        }

    /**
     * Returns the live map; changes through it affect this object's output.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    public OtpNotificationConfiguration setAdditionalProperty(String key, JsonAny value) {
        additionalProperties.put(key, value);
        return this;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<LangTemplate> getByLanguage() {
            return byLanguage;
        }

        public OtpNotificationConfiguration setByLanguage(List<LangTemplate> value) {
            byLanguage = value;
            return this;
        }

        public String getTemplate() {
            return template;
        }

        public OtpNotificationConfiguration setTemplate(String value) {
            template = value;
            return this;
        }



    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(final StringBuilder out) {
    // Each field present is appended with a trailing comma, which the last setCharAt turns into a
    // space. The default object renders as { "template": "One time password: ${password}" }.
    out.append("{ ");
    if (template != null) {
    out.append("\"template\": ");
    JsonOutput.addJsonString(out, template);
    out.append(',');
    }

    if (byLanguage != null && !byLanguage.isEmpty()) {
    out.append("\"byLanguage\": [");
    // Ends through the break after the last element, relying on the non-empty check above; null
    // entries are printed as null.
    for (Iterator<LangTemplate> it = byLanguage.iterator();;) {
    LangTemplate l = it.next();
    if (l != null) {
    l.toString(out);
    } else {
    out.append("null");
    }
        if (it.hasNext()) {
            out.append(", ");
    } else break;
    }

    out.append("],");
    }

    if (!additionalProperties.isEmpty()) {
       // The JsonOutput writes into the same builder, so the extra entries appear inside the
       // "_More" braces.
       JsonOutput additionalOut = new JsonOutput(out);
       out.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
            additionalOut.add(key, additionalProperties.get(key));
            }

       out.append(" },");
    }


    // Replaces the trailing comma, or the space after "{" when nothing was written, giving "{ }".
    out.setCharAt(out.length() - 1, ' ');
    out.append('}');


    return out;
    }
}
