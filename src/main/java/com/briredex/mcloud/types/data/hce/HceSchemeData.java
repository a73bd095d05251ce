/*
 * Holds HCE scheme data as two optional strings, scheme and type, plus any other JSON members, and
 * moves it between the project's JSON types and Java. Both the parsing constructor and mergeFrom
 * run fromJsonInput, which fills the two fields and keeps every other key in additionalProperties.
 * appendTo writes a flat JSON object, while toString builds a readable form with the extras nested
 * under "_More"; null fields are left out of both.
 */
package com.briredex.mcloud.types.data.hce;

import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.validate.HasValidate;

public class HceSchemeData implements JsonClassSchema, JsonIoMessage, HasValidate {

    public static String getJsonSchema() {
        // The property names here must stay in step with the keys read in fromJsonInput and
        // written in appendTo.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hce/HceSchemeData.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"HceSchemeData\",\"description\":\"HCE scheme data (common part defined, scheme dependent fields may present)\",\"type\":\"object\",\"properties\":{\"scheme\":{\"type\":\"string\",\"description\":\"HCE scheme instance name\",\"_javaField_\":\"scheme\"},\"type\":{\"type\":\"string\",\"description\":\"HCE scheme type (e.g.: paywave, paypass, paypure)\",\"_javaField_\":\"type\"}}}";
    }

    /**
     * A JSON null yields a null reference rather than an empty instance.
     */
    static public HceSchemeData from(com.briredex.mcloud.json.JsonAny a) {
        if (a.isNull()) return null;
        return new HceSchemeData(a);
    }

    public HceSchemeData() {
    }

    public HceSchemeData(final com.briredex.mcloud.json.JsonAny from) {
        this.fromJsonInput(from);
    }

    public HceSchemeData(final String scheme, final String type) {
        this.scheme = scheme;
        this.type = type;
    }

    private String scheme;

    private String type;

    /**
     * Keeps unmatched members in arrival order so appendTo writes them back in that order; a
     * repeated key keeps its first position but takes the latest value.
     */
    private java.util.Map<String, com.briredex.mcloud.json.JsonAny> additionalProperties = new java.util.LinkedHashMap<>();


    /**
     * Overlays the input on the current state: absent keys leave fields as they were, and new
     * extras are added to the existing map rather than replacing it.
     */
    @Override
    public void mergeFrom(final com.briredex.mcloud.json.JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Any key other than scheme and type is kept as a raw JsonAny value; a repeated known key ends
     * with its last value.
     */
    private void fromJsonInput(final com.briredex.mcloud.json.JsonAny json) {
        final java.util.Iterator<com.briredex.mcloud.json.JsonEntry> i = json.readObject();
        while (i.hasNext()) {
            final com.briredex.mcloud.json.JsonEntry in = i.next();
            final String key = in.getKey();
            final com.briredex.mcloud.json.JsonAny value = in.getValue();
            switch (key) {
                case "scheme": {
                    this.scheme = value.readString();
                    break;
                }
                case "type": {
                    this.type = value.readString();
                    break;
                }
                default: {
                    setAdditionalProperty(key, value.readAny());
                }
            }
        }
    }

    /**
     * Returns the live map, so edits through it change equals and hashCode.
     */
    public java.util.Map<String, com.briredex.mcloud.json.JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public com.briredex.mcloud.json.JsonAny getAdditionalProperty(final String name) {
        return this.additionalProperties.get(name);
    }

    public HceSchemeData setAdditionalProperty(final String name, final com.briredex.mcloud.json.JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public String getScheme() {
        return this.scheme;
    }

    public String getType() {
        return this.type;
    }

    public HceSchemeData setScheme(final String value) {
        this.scheme = value;
        return this;
    }

    public HceSchemeData setType(final String value) {
        this.type = value;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Each present field ends with a comma, and the last character is then overwritten. For
     * example, scheme "a" and type "b" give '{ "scheme": "a","type": "b" }', and an empty object
     * gives '{ }'.
     */
    @Override
    public StringBuilder toString(final StringBuilder sb) {

        sb.append("{ ");
        if (null != this.scheme) {
            sb.append("\"scheme\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(sb, this.scheme);
            sb.append(',');
        }

        if (null != this.type) {
            sb.append("\"type\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(sb, this.type);
            sb.append(',');
        }

        if (!this.additionalProperties.isEmpty()) {

            final com.briredex.mcloud.json.JsonOutput json = new com.briredex.mcloud.json.JsonOutput(sb);
            sb.append("\"_More\": { ");

            for (final String key : this.additionalProperties.keySet()) {
                json.add(key, this.additionalProperties.get(key));
            }
            sb.append(" },");
        }

        sb.setCharAt(sb.length() - 1, ' '); // remove last comma
        sb.append('}');

        return sb;
    }

    /**
     * Extras are written at the same level as scheme and type, so parsing and then writing keeps
     * them as ordinary members.
     */
    @Override
    public com.briredex.mcloud.json.JsonOutput appendTo(final com.briredex.mcloud.json.JsonOutput json) {

        json.addObjectOpen();

        if (null != this.scheme) {
            json.add("scheme", this.scheme);
        }

        if (null != this.type) {
            json.add("type", this.type);
        }

        if (!this.additionalProperties.isEmpty()) {

            for (final String key : this.additionalProperties.keySet()) {
                json.add(key, this.additionalProperties.get(key));
            }
        }

        json.addObjectClose();
        return json;
    }

    /**
     * Hashes the same three parts that equals compares, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = 1;

        result = (31 * result) + ((null == this.additionalProperties) ? 0 : this.additionalProperties.hashCode());
        result = (31 * result) + ((null == this.scheme) ? 0 : this.scheme.hashCode());
        result = (31 * result) + ((null == this.type) ? 0 : this.type.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof HceSchemeData)) {
            return false;
        }

        final HceSchemeData castOther = (HceSchemeData) other;

        return ((null == this.additionalProperties) ? (null == castOther.additionalProperties) : this.additionalProperties.equals(castOther.additionalProperties))
                && ((null == this.scheme) ? (null == castOther.scheme) : this.scheme.equals(castOther.scheme))
                && ((null == this.type) ? (null == castOther.type) : this.type.equals(castOther.type));
    }

    /**
     * No checks are made, so any field values pass.
     */
    @Override
    public void validate() throws com.briredex.mcloud.json.validate.ValidationException {
    }

}
