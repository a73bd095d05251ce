/*
 * Holds one HCE scheme card as seven optional fields plus any unrecognised JSON members, and
 * converts it to and from the project's JSON types. JSON input flows through fromJsonInput, which
 * both the parsing constructor and mergeFrom use; it assigns the known keys and parks the rest in
 * additionalProperties in arrival order. Output goes two ways: appendTo writes a flat JSON object,
 * while toString builds a readable form that passes van through JsonLog.shadow and nests extra
 * members under "_More". Null fields are omitted in both outputs, and equals and hashCode cover
 * all eight pieces of state, with schemeData compared by content.
 */
package com.briredex.mcloud.types.data.hce;

import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.validate.HasValidate;

import java.util.Arrays;

public class HceSchemeCard implements JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * The property names in this schema string match the keys fromJsonInput reads and appendTo
     * writes, so renaming a field means changing all three places.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hce/HceSchemeCard.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"HceSchemeCard\",\"description\":\"HCE scheme card information (common part defined, scheme dependent fields may present)\",\"type\":\"object\",\"properties\":{\"van\":{\"type\":\"string\",\"description\":\"HCE Virtual Account Number\",\"sensitivity\":\"mask\",\"_javaField_\":\"van\"},\"scheme\":{\"type\":\"string\",\"description\":\"HCE scheme instance name\",\"_javaField_\":\"scheme\"},\"expDate\":{\"type\":\"string\",\"description\":\"YYMM card expiration date to show on screen\",\"_javaField_\":\"expDate\"},\"label\":{\"type\":\"string\",\"description\":\"card label\",\"_javaField_\":\"label\"},\"pan\":{\"type\":\"string\",\"description\":\"Masked card number\",\"_javaField_\":\"pan\"},\"schemeField\":{\"type\":\"string\",\"description\":\"Name of the field for scheme data\",\"_javaField_\":\"schemeField\"},\"schemeData\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Van scheme data (JSON, base64url encoded)\",\"_javaField_\":\"schemeData\"}}}";
    }

    /**
     * A JSON null gives a null reference rather than an empty card; any other value is parsed by
     * the JsonAny constructor.
     */
    static public HceSchemeCard from(com.briredex.mcloud.json.JsonAny a) {
        if (a.isNull()) return null;
        return new HceSchemeCard(a);
    }

    public HceSchemeCard() {
    }

    public HceSchemeCard(final com.briredex.mcloud.json.JsonAny from) {
        this.fromJsonInput(from);
    }

    public HceSchemeCard(final String van, final String scheme, final String expDate, final String label, final String pan, final String schemeField, final byte[] schemeData) {
        this.van = van;
        this.scheme = scheme;
        this.expDate = expDate;
        this.label = label;
        this.pan = pan;
        this.schemeField = schemeField;
        this.schemeData = schemeData;
    }

    private String van;

    private String scheme;

    private String expDate;

    private String label;

    private String pan;

    private String schemeField;

    /**
     * Held as raw bytes; in JSON it travels as a base64url string that is decoded on read and
     * encoded on write.
     */
    private byte[] schemeData;

    /**
     * Members whose keys match no case in fromJsonInput; the LinkedHashMap keeps them in the order
     * they were read, and a repeated key replaces the value but keeps its first position.
     */
    private java.util.Map<String, com.briredex.mcloud.json.JsonAny> additionalProperties = new java.util.LinkedHashMap<>();


    /**
     * Reads json over the current state: only keys present in the input are reassigned, fields the
     * input omits keep their earlier values, and extra members are added to the existing map.
     */
    @Override
    public void mergeFrom(final com.briredex.mcloud.json.JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Walks the object entries once, so for a key that appears twice the later value wins; unknown
     * keys are stored through readAny rather than dropped, so they survive a read-then-write round
     * trip.
     */
    private void fromJsonInput(final com.briredex.mcloud.json.JsonAny json) {
        final java.util.Iterator<com.briredex.mcloud.json.JsonEntry> i = json.readObject();
        while (i.hasNext()) {
            final com.briredex.mcloud.json.JsonEntry in = i.next();
            final String key = in.getKey();
            final com.briredex.mcloud.json.JsonAny value = in.getValue();
            switch (key) {
                case "van": {
                    this.van = value.readString();
                    break;
                }
                case "scheme": {
                    this.scheme = value.readString();
                    break;
                }
                case "expDate": {
                    this.expDate = value.readString();
                    break;
                }
                case "label": {
                    this.label = value.readString();
                    break;
                }
                case "pan": {
                    this.pan = value.readString();
                    break;
                }
                case "schemeField": {
                    this.schemeField = value.readString();
                    break;
                }
                case "schemeData": {
                    // Stored decoded, so getSchemeData returns the bytes, not the text that
                    // appeared in the JSON.
                    this.schemeData = com.briredex.mcloud.json.JsonSource.decode64(value.readString());
                    break;
                }
                default: {
                    setAdditionalProperty(key, value.readAny());
                }
            }
        }
    }

    /**
     * Returns the live map rather than a copy, so edits through it change this object, including
     * its equals and hashCode.
     */
    public java.util.Map<String, com.briredex.mcloud.json.JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public com.briredex.mcloud.json.JsonAny getAdditionalProperty(final String name) {
        return this.additionalProperties.get(name);
    }

    public HceSchemeCard setAdditionalProperty(final String name, final com.briredex.mcloud.json.JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public String getExpDate() {
        return this.expDate;
    }

    public String getLabel() {
        return this.label;
    }

    public String getPan() {
        return this.pan;
    }

    public String getScheme() {
        return this.scheme;
    }

    /**
     * Hands out the held array itself; writing into it changes this object's state and hash.
     */
    public byte[] getSchemeData() {
        return this.schemeData;
    }

    public String getSchemeField() {
        return this.schemeField;
    }

    public String getVan() {
        return this.van;
    }

    /**
     * Like every setter here, returns this so calls can be chained; setting null drops the field
     * from both outputs.
     */
    public HceSchemeCard setExpDate(final String value) {
        this.expDate = value;
        return this;
    }

    public HceSchemeCard setLabel(final String value) {
        this.label = value;
        return this;
    }

    public HceSchemeCard setPan(final String value) {
        this.pan = value;
        return this;
    }

    public HceSchemeCard setScheme(final String value) {
        this.scheme = value;
        return this;
    }

    public HceSchemeCard setSchemeData(final byte[] value) {
        this.schemeData = value;
        return this;
    }

    public HceSchemeCard setSchemeField(final String value) {
        this.schemeField = value;
        return this;
    }

    public HceSchemeCard setVan(final String value) {
        this.van = value;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Writes each present field followed by a comma, then overwrites the last character. For
     * example, with only scheme set to x the builder holds '{ "scheme": "x",' and becomes '{
     * "scheme": "x" }'. With nothing set it holds '{ ', and the trailing space is replaced by a
     * space, giving '{ }'.
     */
    @Override
    public StringBuilder toString(final StringBuilder sb) {

        sb.append("{ ");
        if (null != this.van) {
            sb.append("\"van\": ");
            // Only van passes through JsonLog.shadow here; appendTo writes it unchanged.
            com.briredex.mcloud.json.JsonOutput.addJsonString(sb, com.briredex.mcloud.jlog.JsonLog.shadow(this.van));
            sb.append(',');
        }

        if (null != this.scheme) {
            sb.append("\"scheme\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(sb, this.scheme);
            sb.append(',');
        }

        if (null != this.expDate) {
            sb.append("\"expDate\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(sb, this.expDate);
            sb.append(',');
        }

        if (null != this.label) {
            sb.append("\"label\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(sb, this.label);
            sb.append(',');
        }

        if (null != this.pan) {
            sb.append("\"pan\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(sb, this.pan);
            sb.append(',');
        }

        if (null != this.schemeField) {
            sb.append("\"schemeField\": ");
            com.briredex.mcloud.json.JsonOutput.addJsonString(sb, this.schemeField);
            sb.append(',');
        }

        if (null != this.schemeData) {
            sb.append("\"schemeData\": \"");
            // The bytes are written as base64url inside the quotes, and the closing quote and
            // comma are appended in the same chain.
            com.briredex.mcloud.json.JsonOutput.base64url(sb, this.schemeData).append("\",");
        }

        if (!this.additionalProperties.isEmpty()) {

            final com.briredex.mcloud.json.JsonOutput json = new com.briredex.mcloud.json.JsonOutput(sb);
            // Here the extra members are nested under a _More key, unlike appendTo, which writes
            // them at top level beside the known fields.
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
     * Writes through the JsonOutput writer and skips null fields; extra members follow the known
     * ones at the same level, so a parsed card written back keeps its unknown keys as ordinary
     * members.
     */
    @Override
    public com.briredex.mcloud.json.JsonOutput appendTo(final com.briredex.mcloud.json.JsonOutput json) {

        json.addObjectOpen();

        if (null != this.van) {
            json.add("van", this.van);
        }

        if (null != this.scheme) {
            json.add("scheme", this.scheme);
        }

        if (null != this.expDate) {
            json.add("expDate", this.expDate);
        }

        if (null != this.label) {
            json.add("label", this.label);
        }

        if (null != this.pan) {
            json.add("pan", this.pan);
        }

        if (null != this.schemeField) {
            json.add("schemeField", this.schemeField);
        }

        if (null != this.schemeData) {
            json.addBase64("schemeData", this.schemeData, true);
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
     * Combines the same eight parts that equals compares, using the multiplier 31, so equal
     * objects hash alike; schemeData goes through Arrays.hashCode, so equal byte contents give
     * equal hashes.
     */
    @Override
    public int hashCode() {
        int result = 1;

        result = (31 * result) + ((null == this.van) ? 0 : this.van.hashCode());
        result = (31 * result) + ((null == this.scheme) ? 0 : this.scheme.hashCode());
        result = (31 * result) + ((null == this.schemeField) ? 0 : this.schemeField.hashCode());
        result = (31 * result) + ((null == this.label) ? 0 : this.label.hashCode());
        result = (31 * result) + Arrays.hashCode(this.schemeData);
        result = (31 * result) + ((null == this.additionalProperties) ? 0 : this.additionalProperties.hashCode());
        result = (31 * result) + ((null == this.pan) ? 0 : this.pan.hashCode());
        result = (31 * result) + ((null == this.expDate) ? 0 : this.expDate.hashCode());
        return result;
    }

    /**
     * Uses instanceof, so a subclass instance can compare equal; the byte array is compared by
     * content and the strings null-safely.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof HceSchemeCard)) {
            return false;
        }

        final HceSchemeCard castOther = (HceSchemeCard) other;

        return ((null == this.van) ? (null == castOther.van) : this.van.equals(castOther.van))
                && ((null == this.scheme) ? (null == castOther.scheme) : this.scheme.equals(castOther.scheme))
                && ((null == this.schemeField) ? (null == castOther.schemeField) : this.schemeField.equals(castOther.schemeField))
                && ((null == this.label) ? (null == castOther.label) : this.label.equals(castOther.label))
                && Arrays.equals(this.schemeData, castOther.schemeData)
                && ((null == this.additionalProperties) ? (null == castOther.additionalProperties) : this.additionalProperties.equals(castOther.additionalProperties))
                && ((null == this.pan) ? (null == castOther.pan) : this.pan.equals(castOther.pan))
                && ((null == this.expDate) ? (null == castOther.expDate) : this.expDate.equals(castOther.expDate));
    }

    /**
     * Performs no checks, so any combination of fields, all null included, passes.
     */
    @Override
    public void validate() throws com.briredex.mcloud.json.validate.ValidationException {
    }


}
