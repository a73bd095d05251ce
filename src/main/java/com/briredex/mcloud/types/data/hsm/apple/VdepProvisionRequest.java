/*
 * Holds the inputs of a provisioning request (key label, card number, expiry, holder name, card
 * brand, a list of certificates, a nonce and its signature, and a product type) and moves them
 * between JSON and Java fields. Parsing walks the object's entries once. It routes each known key
 * to its field, decodes byte fields from base64 text and keeps any unknown key in an ordered map
 * of extra properties. appendTo writes the same fields back as JSON, skipping nulls, with the
 * extras last, while toString builds a log-style rendering in which pan goes through
 * JsonLog.shadow. equals and hashCode cover the same nine fields plus the extras, and each setter
 * returns this so calls can chain.
 */
package com.briredex.mcloud.types.data.hsm.apple;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.jlog.JsonLog;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances are mutable and unsynchronized; parsing, setters and mergeFrom all write fields in
 * place.
 */
public class VdepProvisionRequest implements JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * keyLabel, pan, exp and name stay null until set or read from JSON, and a null one is left
     * out of both appendTo and toString.
     */
    private String keyLabel;
    private String pan;
    private String exp;
    private String name;

    /**
     * Card brand whose JSON form is the constant's text value; lookup by text is exact and
     * case-sensitive, so a lower-case spelling is rejected.
     */
    public enum Brand implements JsonIoValue {

        MASTERCARD("MASTERCARD"),
        VISA("VISA");
        private final String value;
        /**
         * Text-to-constant index filled once in the static block below; it is declared after the
         * constants, so the map already exists when the block runs.
         */
        private final static Map<String, Brand> CONSTANTS = new HashMap<String, Brand>();

        static {
            for (Brand c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        Brand(String value) {
            this.value = value;
        }

        /**
         * Maps the integer to a constant by declaration position, so 0 gives the first constant
         * and 1 the second; reordering or inserting constants changes what stored integers mean,
         * and any other number throws ArrayIndexOutOfBoundsException.
         */
        public static Brand from(final CborValue value) {
            return values()[value.asInt()];
        }

        public static Brand from(final JsonAny value) {
            return fromValue(value.readString());
        }

        /**
         * A string with no matching constant, including null (HashMap.get returns null for it),
         * throws IllegalArgumentException carrying that string as its message.
         */
        public static Brand fromValue(String value) {
            Brand constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

        @Override
        public JsonOutput appendTo(JsonOutput output) {
            return output.add(value);
        }

        @Override
        public String toString() {
            return this.value;
        }

        /**
         * Wraps the value in double quotes without escaping, which is enough because both constant
         * texts hold only capital letters.
         */
        @Override
        public StringBuilder toString(StringBuilder sb) {
            return sb.append('\"').append(this.toString()).append('\"');
        }

        public String value() {
            return this.value;
        }

    }

    private Brand brand;
    /**
     * Starts as an empty mutable list so parsing can append to it; the full constructor and
     * setCertificates replace it with the caller's own list object, so later changes to that list
     * show through here.
     */
    private List<byte[]> certificates = new ArrayList<>();
    /**
     * nonce and nonceSignature hold raw bytes; JSON carries them as base64 text, decoded on read
     * and encoded on write.
     */
    private byte[] nonce;
    private byte[] nonceSignature;

    private String productType;

    /**
     * Keys the parser does not know, kept in arrival order so appendTo writes them back in that
     * order after the known fields.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public VdepProvisionRequest() {
    }

    /**
     * Fills fields from a JSON object by the same path mergeFrom uses, starting from the field
     * defaults.
     */
    public VdepProvisionRequest(final JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Sets every known field at once; additionalProperties stays empty.
     */
    public VdepProvisionRequest(
            final String keyLabel,
            final String pan,
            final String exp,
            final String name,
            final Brand brand,
            final List<byte[]> certificates,
            final byte[] nonce,
            final byte[] nonceSignature,
            final String productType
    ) {
        this.keyLabel = keyLabel;
        this.pan = pan;
        this.exp = exp;
        this.name = name;
        this.brand = brand;
        this.certificates = certificates;
        this.nonce = nonce;
        this.nonceSignature = nonceSignature;
        this.productType = productType;
    }

    /**
     * Returns null for JSON null, so an absent nested request comes back as null rather than as an
     * object with all fields null.
     */
    public static VdepProvisionRequest from(final JsonAny json) {
        if (json.isNull()) {
            return null;
        }
        return new VdepProvisionRequest(json);
    }

    /**
     * Each entry overwrites its scalar field, so a repeated key keeps its last value, but
     * certificates are appended: reading a one-item certificates array into a request that already
     * holds one certificate leaves two.
     */
    private void fromJsonInput(final JsonAny json) {
        for (Iterator<JsonEntry> ito = json.readObject(); ito.hasNext(); ) {
            final JsonEntry o = ito.next();
            final String propName = o.getKey();
            final JsonAny value = o.getValue();
            switch (propName) {
                case "keyLabel":
                    this.keyLabel = value.readString();
                    break;
                case "pan":
                    this.pan = value.readString();
                    break;
                case "exp":
                    this.exp = value.readString();
                    break;
                case "name":
                    this.name = value.readString();
                    break;
                case "brand":
                    // Unknown brand text throws IllegalArgumentException out of parsing, leaving
                    // fields read before it already set.
                    this.brand = Brand.from(value);
                    break;
                case "certificates":
                    for (Iterator<JsonAny> ita = value.readArray(); ita.hasNext(); ) {
                        final JsonAny a = ita.next();
                        // Each array item must be a base64 string; decode64 turns it into the
                        // stored bytes.
                        this.certificates.add(JsonSource.decode64(a.readString()));
                    }
                    break;
                case "nonce":
                    this.nonce = JsonSource.decode64(value.readString());
                    break;
                case "nonceSignature":
                    this.nonceSignature = JsonSource.decode64(value.readString());
                    break;
                case "productType":
                    this.productType = value.readString();
                    break;
                default:
                    // readAny keeps the whole value, of any JSON type, so it can be written back
                    // unchanged; the same key seen twice keeps its last value.
                    this.setAdditionalProperty(propName, value.readAny());
            }
        }
    }

    /**
     * Returns a fixed draft-07 JSON Schema for the nine properties, each tagged with _javaField_
     * naming its field; the three byte fields use format byte, brand lists its two enum values,
     * and pan is marked for masking.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/tokenization/PaymentPassRequest.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"VdepProvisionRequest\",\"description\":\"Generate VDEP provisioning authentication data\",\"type\":\"object\",\"properties\":{\"keyLabel\":{\"type\":\"string\",\"description\":\"Key label used to select/derive working key (optional)\",\"_javaField_\":\"keyLabel\"},\"pan\":{\"type\":\"string\",\"description\":\"Cardholder primary account number\",\"sensitivity\":\"mask\",\"_javaField_\":\"pan\"},\"exp\":{\"type\":\"string\",\"description\":\"PAN expiration date (MMYY)\",\"_javaField_\":\"exp\"},\"name\":{\"type\":\"string\",\"description\":\"Name of the cardholder\",\"_javaField_\":\"name\"},\"brand\":{\"type\":\"string\",\"description\":\"Card brand\",\"enum\":[\"MASTERCARD\",\"VISA\"],\"_javaField_\":\"brand\"},\"certificates\":{\"description\":\"Apple public certificates (ECC) from your iOS app\",\"type\":\"array\",\"items\":{\"type\":\"string\",\"format\":\"byte\"},\"_javaField_\":\"certificates\"},\"nonce\":{\"type\":\"string\",\"format\":\"byte\",\"description\":\"Nonce generated by Apple Wallet, provided to iOS app\",\"_javaField_\":\"nonce\"},\"nonceSignature\":{\"type\":\"string\",\"format\":\"byte\",\"description\":\"Nonce signature, signed by wallet using SE, provided to iOS app\",\"_javaField_\":\"nonceSignature\"},\"productType\":{\"type\":\"string\",\"description\":\"Optional product type if provided by Apple\",\"_javaField_\":\"productType\"}}}";
    }

    /**
     * Output order is fixed here, not by input: known fields in declaration order, then extras.
     */
    @Override
    public JsonOutput appendTo(final JsonOutput json) {
        json.addObjectOpen();
        if (null != (keyLabel)) {
            json.add("keyLabel", keyLabel);
        }
        if (null != (pan)) {
            json.add("pan", pan);
        }
        if (null != (exp)) {
            json.add("exp", exp);
        }
        if (null != (name)) {
            json.add("name", name);
        }
        if (null != (brand)) {
            json.add("brand", brand);
        }
        // An empty certificate list is omitted like a null one, so reading the output back yields
        // the default empty list; null items are skipped, so a list of a, null, b writes two
        // strings.
        if (null != (certificates) && !certificates.isEmpty()) {
            json.addArrayOpen("certificates");
            for (byte[] a : certificates) {
                if (a != null) {
                    json.addBase64(a, false);
                }
            }
            json.addArrayClose();
        }
        if (null != (nonce)) {
            json.addBase64("nonce", nonce, false);
        }
        if (null != (nonceSignature)) {
            json.addBase64("nonceSignature", nonceSignature, false);
        }
        if (null != (productType)) {
            json.add("productType", productType);
        }
        if (!additionalProperties.isEmpty()) {
            for (String memberkKey: this.additionalProperties.keySet()) {
                json.add(memberkKey, additionalProperties.get(memberkKey));
            }
        }
        json.addObjectClose();
        return json;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof VdepProvisionRequest) == false) {
            return false;
        }
        VdepProvisionRequest rhs = ((VdepProvisionRequest) other);
        // Byte arrays compare by content through Arrays.equals, which treats two nulls as equal;
        // strings, brand and extras use a null-safe equals, and hashCode below combines the same
        // ten fields so equal objects hash alike.
        return (Arrays.equals(nonceSignature, rhs.nonceSignature) && JsonSource.equals(certificates, rhs.certificates)) && (((name == rhs.name) || ((name!= null)&&name.equals(rhs.name))) && (((additionalProperties == rhs.additionalProperties) || ((additionalProperties!= null)&&additionalProperties.equals(rhs.additionalProperties))) && (((pan == rhs.pan) || ((pan!= null)&&pan.equals(rhs.pan))) && (((exp == rhs.exp) || ((exp!= null)&&exp.equals(rhs.exp))) && (((brand == rhs.brand) || ((brand!= null)&&brand.equals(rhs.brand))) && (Arrays.equals(nonce, rhs.nonce) && (((productType == rhs.productType) || ((productType!= null)&&productType.equals(rhs.productType))) && ((keyLabel == rhs.keyLabel)||((keyLabel!= null)&&keyLabel.equals(rhs.keyLabel))))))))));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public Brand getBrand() {
        return brand;
    }

    /**
     * Returns the live list, so changes made through it alter this request.
     */
    public List<byte[]> getCertificates() {
        return certificates;
    }

    public String getExp() {
        return exp;
    }

    public String getKeyLabel() {
        return keyLabel;
    }

    public String getName() {
        return name;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public byte[] getNonceSignature() {
        return nonceSignature;
    }

    public String getPan() {
        return pan;
    }

    public String getProductType() {
        return productType;
    }

    @Override
    public int hashCode() {
        // Starts from 31 plus the nonceSignature hash and, for each later field, multiplies by 31
        // and adds that field's hash, with 0 for null; Arrays.hashCode also gives 0 for a null
        // array.
        return (((((((((((((((((((Arrays.hashCode(nonceSignature) + 31) * 31) + ((certificates == null) ? 0 : JsonSource.hashCode(certificates))) * 31) + ((name == null) ? 0 : name.hashCode())) * 31) + ((additionalProperties == null) ? 0 : additionalProperties.hashCode())) * 31) + ((pan == null) ? 0 : pan.hashCode())) * 31) + ((exp == null) ? 0 : exp.hashCode())) * 31) + ((brand == null) ? 0 : brand.hashCode())) * 31) + Arrays.hashCode(nonce)) * 31) + ((productType == null) ? 0 : productType.hashCode())) * 31) + ((keyLabel == null) ? 0 : keyLabel.hashCode()));
    }

    /**
     * Reads more JSON into this existing object: present keys overwrite, absent keys keep their
     * values, and certificates add to the current list.
     */
    @Override
    public void mergeFrom(final JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Overwrites any earlier value for the same name; the name keeps its first insertion position
     * in the LinkedHashMap.
     */
    public VdepProvisionRequest setAdditionalProperty(final String name, final JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public VdepProvisionRequest setBrand(final Brand brand) {
        this.brand = brand;
        return this;
    }

    /**
     * Passing null here makes appendTo and toString skip certificates.
     */
    public VdepProvisionRequest setCertificates(final List<byte[]> certificates) {
        this.certificates = certificates;
        return this;
    }

    public VdepProvisionRequest setExp(final String exp) {
        this.exp = exp;
        return this;
    }

    public VdepProvisionRequest setKeyLabel(final String keyLabel) {
        this.keyLabel = keyLabel;
        return this;
    }

    public VdepProvisionRequest setName(final String name) {
        this.name = name;
        return this;
    }

    public VdepProvisionRequest setNonce(final byte[] nonce) {
        this.nonce = nonce;
        return this;
    }

    public VdepProvisionRequest setNonceSignature(final byte[] nonceSignature) {
        this.nonceSignature = nonceSignature;
        return this;
    }

    public VdepProvisionRequest setPan(final String pan) {
        this.pan = pan;
        return this;
    }

    public VdepProvisionRequest setProductType(final String productType) {
        this.productType = productType;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Appends a JSON-like text for logs: each present field is written with a trailing comma, and
     * the last character is blanked just before the closing brace.
     */
    @Override
    public StringBuilder toString(final StringBuilder builder) {
        builder.append("{ ");
        if (null != keyLabel) {
            builder.append("\"keyLabel\": ");
            JsonOutput.addJsonString(builder, keyLabel);
            builder.append(',');
        }
        if (null != pan) {
            builder.append("\"pan\": ");
            // pan goes through JsonLog.shadow before writing, the only field handled this way, in
            // line with the schema's mask marking.
            JsonOutput.addJsonString(builder, JsonLog.shadow(pan));
            builder.append(',');
        }
        if (null != exp) {
            builder.append("\"exp\": ");
            JsonOutput.addJsonString(builder, exp);
            builder.append(',');
        }
        if (null != name) {
            builder.append("\"name\": ");
            JsonOutput.addJsonString(builder, name);
            builder.append(',');
        }
        if (null != brand) {
            builder.append("\"brand\": ");
            brand.toString(builder).append(',');
        }
        // The non-empty check is needed because the loop below calls next() before hasNext(),
        // which would throw on an empty list.
        if (null != certificates && !certificates.isEmpty()) {
            builder.append("\"certificates\": [");
            final Iterator<byte[]> ita = certificates.iterator();
            for (;;) {
                final byte[] a = ita.next();
                // Unlike appendTo, a null certificate is shown as the literal null so list
                // positions stay visible; certificates use the base64url form here while the nonce
                // fields below use base64.
                if (a != null) {
                    builder.append('"');
                    JsonOutput.base64url(builder, a).append('"');
                } else {
                    builder.append("null");
                }
                if (ita.hasNext()) {
                    builder.append(", ");
                } else {
                    break;
                }
            }
            builder.append("],");
        }
        if (null != nonce) {
            builder.append("\"nonce\": \"");
            JsonOutput.base64(builder, nonce).append("\",");
        }
        if (null != nonceSignature) {
            builder.append("\"nonceSignature\": \"");
            JsonOutput.base64(builder, nonceSignature).append("\",");
        }
        if (null != productType) {
            builder.append("\"productType\": ");
            JsonOutput.addJsonString(builder, productType);
            builder.append(',');
        }
        // Extras are nested under a "_More" key, written through a JsonOutput that wraps the same
        // builder so they land in place.
        if (!additionalProperties.isEmpty()) {
            final JsonOutput json = new JsonOutput(builder);
            builder.append("\"_More\": { ");
            for (String memberkKey: this.additionalProperties.keySet()) {
                json.add(memberkKey, additionalProperties.get(memberkKey));
            }
            builder.append(" },");
        }
        // replace the trailing comma (or the space after the opening brace) before closing
        builder.setCharAt((builder.length()-1), ' ');
        // With only keyLabel "k1" set, the builder holds { "keyLabel": "k1", and blanking the
        // comma gives { "keyLabel": "k1" }; with no field set it gives { }.
        builder.append('}');
        return builder;
    }

    /**
     * Has an empty body, so it never throws and accepts any combination of field values.
     */
    @Override
    public void validate() throws ValidationException {
    }

}
