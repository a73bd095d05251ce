/*
 * Holds the details of a transaction being authenticated and converts them between a CBOR map with
 * integer keys, a JSON object with named keys, and a JSON-like debug string. Decoding runs through
 * fromCborObject or fromJsonInput, which assign only the fields present in the input, so the
 * constructors decode into a fresh object while mergeFrom overlays input on existing values.
 * Encoding skips null fields, and validate checks the five fields the embedded schema lists as
 * required. Unknown JSON keys are kept in additionalProperties and written back to JSON, while
 * unknown CBOR keys make decoding fail.
 */
package com.briredex.mcloud.types.data.authenticate;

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
import com.briredex.mcloud.types.basic.Amount;
import com.briredex.mcloud.types.basic.Ips;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TransactionAuthData implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    /**
     * Starts as the PAYMENT constant looked up by text code, so an object built by the no-argument
     * or decoding constructors keeps that type unless the input carries one; the two field
     * constructors overwrite it, even with null.
     */
    private AuthTransactionType type = AuthTransactionType.fromValue("PAYMENT");
    /**
     * Raw bytes that travel as a CBOR byte string and as base64url text in JSON and toString, and
     * are compared by content in equals and hashCode.
     */
    private byte[] id;
    private Amount amount;
    private String subject;
    private String entityName;
    private String pan;
    private String pam;
    private Calendar dateTime;
    private String url;
    private String country;
    private String city;
    private String mcc;
    private Ips brand;
    /**
     * Insertion-ordered, so unknown JSON keys are written back in the order they were read; it is
     * not part of the CBOR form, so its entries are lost on a CBOR round trip.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public TransactionAuthData() { }

    /**
     * Decodes through the same path as mergeFrom, starting from the field defaults, so only type
     * has a value when the map lacks the corresponding key.
     */
    public TransactionAuthData(CborObject data) {
        fromCborObject(data);
    }

    public TransactionAuthData(JsonAny data) {
        fromJsonInput(data);
    }

    /**
     * Stores every field as given, including nulls, and leaves additionalProperties empty; the
     * array and Calendar are kept by reference, so later changes by the caller show through.
     */
    public TransactionAuthData(AuthTransactionType type, byte[] id, Amount amount, String subject, String entityName, String pan, String pam, Calendar dateTime, String url, String country, String city, String mcc, Ips brand) {
        this.type = type;
        this.id = id;
        this.amount = amount;
        this.subject = subject;
        this.entityName = entityName;
        this.pan = pan;
        this.pam = pam;
        this.dateTime = dateTime;
        this.url = url;
        this.country = country;
        this.city = city;
        this.mcc = mcc;
        this.brand = brand;
    }

    /**
     * Sets just the fields validate requires; the rest stay null and are omitted from every
     * encoded form.
     */
    public TransactionAuthData(AuthTransactionType type, byte[] id, String subject, String entityName, Calendar dateTime) {
        this.type = type;
        this.id = id;
        this.subject = subject;
        this.entityName = entityName;
        this.dateTime = dateTime;
    }

    /**
     * Has no null check, unlike the JSON factory below; it always builds a new object from
     * asObject.
     */
    public static TransactionAuthData from(CborValue data) {
        return new TransactionAuthData(data.asObject());
    }

    public static TransactionAuthData from(JsonAny data) {
        // A JSON null yields a null reference instead of an empty object, so callers must check
        // the result.
        if (data.isNull())
            return null;

        return new TransactionAuthData(data);
    }

    private void fromCborObject(CborObject data) {
        // Pairs are applied in input order, so a repeated key overwrites the earlier value.
        for(CborPair pair: data) {
            int i = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch(i) {
                case 1:
                    // Type and brand arrive as CBOR items that their own from methods resolve;
                    // appendTo writes their ordinals, so the two must stay in step.
                    type = AuthTransactionType.from(value);
                    break;
                case 2:
                    id = value.asBytes();
                    break;
                case 3:
                    amount = Amount.from(value);
                    break;
                case 4:
                    subject = value.asString();
                    break;
                case 5:
                    entityName = value.asString();
                    break;
                case 6:
                    pan = value.asString();
                    break;
                case 7:
                    pam = value.asString();
                    break;
                case 8:
                    // Dates travel as Temporenc bytes including milliseconds, matching
                    // toBytesWithMs in appendTo.
                    dateTime = Temporenc.toCalendarWithMs(value.asBytes());
                    break;
                case 9:
                    url = value.asString();
                    break;
                case 10:
                    country = value.asString();
                    break;
                case 11:
                    city = value.asString();
                    break;
                case 12:
                    mcc = value.asString();
                    break;
                case 13:
                    brand = Ips.from(value);
                    break;
                default:
                    // Any key outside 1 to 13 aborts decoding; fields assigned from earlier pairs
                    // stay set, which matters when mergeFrom overlays an existing object.
                    throw new CborException("Unexpected member index: " + i);
            }
        }
    }

    private void fromJsonInput(JsonAny data) {
        // Keys are matched exactly and case-sensitively by the switch; entries are applied in
        // input order, so a duplicate key keeps its last value.
        for(Iterator<JsonEntry> iter = data.readObject(); iter.hasNext(); ) {
            JsonEntry entry = iter.next();
            String key = entry.getKey();
            JsonAny value = entry.getValue();
            switch(key) {
                case "type":
                    type = AuthTransactionType.from(value);
                    break;
                case "id":
                    // JSON carries the id as base64url text, which is decoded back to bytes here.
                    id = JsonSource.decode64(value.readString());
                    break;
                case "amount":
                    amount = Amount.from(value);
                    break;
                case "subject":
                    subject = value.readString();
                    break;
                case "entityName":
                    entityName = value.readString();
                    break;
                case "pan":
                    pan = value.readString();
                    break;
                case "pam":
                    pam = value.readString();
                    break;
                case "dateTime":
                    dateTime = JsonDateTime.toCalendar(value.readString());
                    break;
                case "url":
                    url = value.readString();
                    break;
                case "country":
                    country = value.readString();
                    break;
                case "city":
                    city = value.readString();
                    break;
                case "mcc":
                    mcc = value.readString();
                    break;
                case "brand":
                    brand = Ips.from(value);
                    break;
                default:
                    // Any other key is kept whole in additionalProperties rather than rejected, so
                    // JSON input tolerates fields this class does not model; a later key with the
                    // same name replaces the stored value.
                    setAdditionalProperty(key, value.readAny());
            }
        }
    }

    /**
     * Returns a draft-07 schema that gives each property its CBOR index and Java field and lists
     * type, id, subject, entityName and dateTime as required, the same set validate enforces.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/authenticate/TransactionAuthData.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"TransactionAuthData\",\"description\":\"Transaction Authentication Data\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"type\":{\"$ref\":\"./AuthTransactionType.json\",\"description\":\"Transaction type for authentication\",\"index\":1,\"_javaField_\":\"type\"},\"id\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Transaction unique id (could be session id for ACCESS), mandatory for all\",\"index\":2,\"_javaField_\":\"id\"},\"amount\":{\"$ref\":\"../../basic/Amount.json\",\"description\":\"Transaction amount\",\"index\":3,\"_javaField_\":\"amount\"},\"subject\":{\"type\":\"string\",\"description\":\"Subject description (e.g. \\\"Bus ticket\\\" for PAYMENT or \\\"Login\\\" for ACCESS)\",\"index\":4,\"_javaField_\":\"subject\"},\"entityName\":{\"type\":\"string\",\"description\":\"Merchant name for PAYMENT (e.g. \\\"SouthWest Bus Co.\\\"), System name for ACCESS (e.g. \\\"FirstBank Self-Service System\\\")\",\"index\":5,\"_javaField_\":\"entityName\"},\"pan\":{\"type\":\"string\",\"description\":\"Masked card number (or just last 4 digits)\",\"index\":6,\"_javaField_\":\"pan\"},\"pam\":{\"type\":\"string\",\"description\":\"Personal assurance message (used by 3DS)\",\"index\":7,\"_javaField_\":\"pam\"},\"dateTime\":{\"type\":\"string\",\"format\":\"date-time\",\"description\":\"Transaction date/time\",\"index\":8,\"_javaField_\":\"dateTime\"},\"url\":{\"type\":\"string\",\"description\":\"Transaction origin / site url, scheme://host:port/path, \\\"https://www.sample.com/fb/bs3\\\"\",\"index\":9,\"_javaField_\":\"url\"},\"country\":{\"type\":\"string\",\"description\":\"Transaction country code (2 chars, ISO 3166-1)\",\"index\":10,\"_javaField_\":\"country\"},\"city\":{\"type\":\"string\",\"description\":\"Transaction city name\",\"index\":11,\"_javaField_\":\"city\"},\"mcc\":{\"type\":\"string\",\"description\":\"Merchant category code, 4 chars, ISO 18245\",\"index\":12,\"_javaField_\":\"mcc\"},\"brand\":{\"$ref\":\"../../basic/IPS.json\",\"description\":\"Transaction brand (optional)\",\"index\":13,\"_javaField_\":\"brand\"}},\"required\":[\"type\",\"id\",\"subject\",\"entityName\",\"dateTime\"]}";
    }

    public CborOutput appendTo(CborOutput out)
    {
        // Opens a map with no count up front and closes it with the break after the last pair, so
        // null fields can simply be skipped without first counting the present ones.
        out.addMap();
        if(type != null) {
            out.add(1L);
            // Type is written as its ordinal, not its text code, so the declaration order of
            // AuthTransactionType is part of the CBOR output; brand is written the same way
            // further down.
            out.add(type.ordinal());
        }
        if(id != null) {
            out.add(2L);
            out.add(id);
        }
        if(amount != null) {
            out.add(3L);
            out.add(amount);
        }
        if(subject != null) {
            out.add(4L);
            out.add(subject);
        }
        if(entityName != null) {
            out.add(5L);
            out.add(entityName);
        }
        if(pan != null) {
            out.add(6L);
            out.add(pan);
        }
        if(pam != null) {
            out.add(7L);
            out.add(pam);
        }
        if(dateTime != null) {
            out.add(8L);
            out.add(Temporenc.toBytesWithMs(dateTime));
        }
        if(url != null) {
            out.add(9L);
            out.add(url);
        }
        if(country != null) {
            out.add(10L);
            out.add(country);
        }
        if(city != null) {
            out.add(11L);
            out.add(city);
        }
        if(mcc != null) {
            out.add(12L);
            out.add(mcc);
        }
        if(brand != null) {
            out.add(13L);
            out.add(brand.ordinal());
        }
        out.addBreak();
        return out;
    }

    public JsonOutput appendTo(JsonOutput out)
    {
        // JSON output names each field and ends with every additional property, so a JSON round
        // trip keeps unknown keys that a CBOR round trip drops.
        out.addObjectOpen();
        if(type != null) {
            out.add("type", type);
        }
        if(id != null) {
            // The id is written through addBase64, the counterpart of the decode64 call in
            // fromJsonInput.
            out.addBase64("id", id, true);
        }
        if(amount != null) {
            out.add("amount", amount);
        }
        if(subject != null) {
            out.add("subject", subject);
        }
        if(entityName != null) {
            out.add("entityName", entityName);
        }
        if(pan != null) {
            out.add("pan", pan);
        }
        if(pam != null) {
            out.add("pam", pam);
        }
        if(dateTime != null) {
            out.add("dateTime", JsonDateTime.format(dateTime));
        }
        if(url != null) {
            out.add("url", url);
        }
        if(country != null) {
            out.add("country", country);
        }
        if(city != null) {
            out.add("city", city);
        }
        if(mcc != null) {
            out.add("mcc", mcc);
        }
        if(brand != null) {
            out.add("brand", brand);
        }
        if(!additionalProperties.isEmpty()) {
            for(String name : additionalProperties.keySet()) {
                JsonAny value = additionalProperties.get(name);
                out.add(name, value);
            }
        }
        out.addObjectClose();
        return out;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof TransactionAuthData))
            return false;
        TransactionAuthData other = (TransactionAuthData) o;
        // Compares every field including additionalProperties, each null-safe as same reference or
        // equals, except id, which Arrays.equals compares by content; two objects decoded from
        // JSON that differ only in extra keys are therefore unequal.
        return
            (
                (this.dateTime == other.dateTime)||((this.dateTime!= null)&&this.dateTime.equals(other.dateTime))
            )&&(
                (this.country == other.country)||((this.country!= null)&&this.country.equals(other.country))
            )&&(
                (this.amount == other.amount)||((this.amount!= null)&&this.amount.equals(other.amount))
            )&&(
                (this.city == other.city)||((this.city!= null)&&this.city.equals(other.city))
            )&&(
                (this.subject == other.subject)||((this.subject!= null)&&this.subject.equals(other.subject))
            )&&(
                (this.type == other.type)||((this.type!= null)&&this.type.equals(other.type))
            )&&(
                (this.mcc == other.mcc)||((this.mcc!= null)&&this.mcc.equals(other.mcc))
            )&&(
                (this.url == other.url)||((this.url!= null)&&this.url.equals(other.url))
            )&&(
                (this.entityName == other.entityName)||((this.entityName!= null)&&this.entityName.equals(other.entityName))
            )&&(
                Arrays.equals(this.id,other.id)
            )&&(
                (this.additionalProperties == other.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(other.additionalProperties))
            )&&(
                (this.pan == other.pan)||((this.pan!= null)&&this.pan.equals(other.pan))
            )&&(
                (this.pam == other.pam)||((this.pam!= null)&&this.pam.equals(other.pam))
            )&&(
                (this.brand == other.brand)||((this.brand!= null)&&this.brand.equals(other.brand))
            );
    }

    /**
     * Returns the live map, so changes made through it show up in JSON output, toString, equals
     * and hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public Amount getAmount() {
        return amount;
    }

    public Ips getBrand() {
        return brand;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public Calendar getDateTime() {
        return dateTime;
    }

    public String getEntityName() {
        return entityName;
    }

    /**
     * Returns the stored array itself, so writing into it alters this object's id.
     */
    public byte[] getId() {
        return id;
    }

    public String getMcc() {
        return mcc;
    }

    public String getPam() {
        return pam;
    }

    public String getPan() {
        return pan;
    }

    public String getSubject() {
        return subject;
    }

    public AuthTransactionType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Combines the same fields as equals with the 31-multiplier scheme, hashing id by content
        // so equal objects hash alike; since every field is mutable, changing one while the object
        // sits in a hash set or serves as a map key makes it unfindable there.
        result = ((result* 31)+((this.dateTime == null)? 0 :this.dateTime.hashCode()));
        result = ((result* 31)+((this.country == null)? 0 :this.country.hashCode()));
        result = ((result* 31)+((this.amount == null)? 0 :this.amount.hashCode()));
        result = ((result* 31)+((this.city == null)? 0 :this.city.hashCode()));
        result = ((result* 31)+((this.subject == null)? 0 :this.subject.hashCode()));
        result = ((result* 31)+((this.type == null)? 0 :this.type.hashCode()));
        result = ((result* 31)+((this.mcc == null)? 0 :this.mcc.hashCode()));
        result = ((result* 31)+((this.url == null)? 0 :this.url.hashCode()));
        result = ((result* 31)+((this.entityName == null)? 0 :this.entityName.hashCode()));
        result = ((result* 31)+ Arrays.hashCode(this.id));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.pan == null)? 0 :this.pan.hashCode()));
        result = ((result* 31)+((this.pam == null)? 0 :this.pam.hashCode()));
        result = ((result* 31)+((this.brand == null)? 0 :this.brand.hashCode()));
        return result;
    }

    /**
     * Overlays input on the current state: only keys present in the data are assigned, the others
     * keep their values, and no field is cleared. A CBOR error partway leaves the object partly
     * updated.
     */
    public void mergeFrom(CborObject data) {
        fromCborObject(data);
    }

    /**
     * Follows the same overlay rules as the CBOR variant; additional properties accumulate across
     * merges because the map is never emptied.
     */
    public void mergeFrom(JsonAny data) {
        fromJsonInput(data);
    }

    /**
     * Replaces any existing value under the same name; a property set here is also written by the
     * JSON appendTo and by toString.
     */
    public TransactionAuthData setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public TransactionAuthData setAmount(Amount amount) {
        this.amount = amount;
        return this;
    }

    public TransactionAuthData setBrand(Ips brand) {
        this.brand = brand;
        return this;
    }

    public TransactionAuthData setCity(String city) {
        this.city = city;
        return this;
    }

    public TransactionAuthData setCountry(String country) {
        this.country = country;
        return this;
    }

    public TransactionAuthData setDateTime(Calendar dateTime) {
        this.dateTime = dateTime;
        return this;
    }

    public TransactionAuthData setEntityName(String entityName) {
        this.entityName = entityName;
        return this;
    }

    public TransactionAuthData setId(byte[] id) {
        this.id = id;
        return this;
    }

    public TransactionAuthData setMcc(String mcc) {
        this.mcc = mcc;
        return this;
    }

    public TransactionAuthData setPam(String pam) {
        this.pam = pam;
        return this;
    }

    public TransactionAuthData setPan(String pan) {
        this.pan = pan;
        return this;
    }

    public TransactionAuthData setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public TransactionAuthData setType(AuthTransactionType type) {
        this.type = type;
        return this;
    }

    public TransactionAuthData setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public String toString() {
        // Builds the JSON-like text through toString(StringBuilder), the same method nested
        // objects call to append themselves.
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder buf) {
        // Every field appends a trailing comma; the last character is overwritten at the end
        // instead of tracking whether a separator is needed.
        buf.append("{ ");
        if(type != null) {
            buf.append("\"type\": ");
            type.toString(buf);
            buf.append(',');
        }
        if(id != null) {
            buf.append("\"id\": \"");
            JsonOutput.base64url(buf, id);
            buf.append("\"");
            buf.append(',');
        }
        if(amount != null) {
            buf.append("\"amount\": ");
            amount.toString(buf);
            buf.append(',');
        }
        if(subject != null) {
            buf.append("\"subject\": ");
            JsonOutput.addJsonString(buf, subject);
            buf.append(',');
        }
        if(entityName != null) {
            buf.append("\"entityName\": ");
            JsonOutput.addJsonString(buf, entityName);
            buf.append(',');
        }
        if(pan != null) {
            buf.append("\"pan\": ");
            JsonOutput.addJsonString(buf, pan);
            buf.append(',');
        }
        if(pam != null) {
            buf.append("\"pam\": ");
            JsonOutput.addJsonString(buf, pam);
            buf.append(',');
        }
        if(dateTime != null) {
            buf.append("\"dateTime\": ");
            buf.append("\"");
            buf.append(JsonDateTime.format(dateTime));
            buf.append("\"");
            buf.append(',');
        }
        if(url != null) {
            buf.append("\"url\": ");
            JsonOutput.addJsonString(buf, url);
            buf.append(',');
        }
        if(country != null) {
            buf.append("\"country\": ");
            JsonOutput.addJsonString(buf, country);
            buf.append(',');
        }
        if(city != null) {
            buf.append("\"city\": ");
            JsonOutput.addJsonString(buf, city);
            buf.append(',');
        }
        if(mcc != null) {
            buf.append("\"mcc\": ");
            JsonOutput.addJsonString(buf, mcc);
            buf.append(',');
        }
        if(brand != null) {
            buf.append("\"brand\": ");
            brand.toString(buf);
            buf.append(',');
        }
        if(!additionalProperties.isEmpty()) {
            JsonOutput out = new JsonOutput(buf);
            // Extra keys are grouped under a _More object instead of being listed at the top level
            // as the JSON encoder does.
            buf.append("\"_More\": { ");
            for(String name : additionalProperties.keySet()) {
                JsonAny value = additionalProperties.get(name);
                out.add(name, value);
            }
            buf.append(" },");
        }
        // Replaces the final trailing comma with a space; when no field was written it overwrites
        // the space after the opening brace, so an empty object prints as "{ }", and one holding
        // only subject Login prints as { "subject": "Login" }.
        buf.setCharAt(buf.length() - 1, ' ');
        buf.append('}');
        return buf;
    }

    /**
     * Checks the required fields in a fixed order and throws PropertyMissingException for the
     * first null one; for example, an object missing both id and subject reports id. Optional
     * fields and the contents of present values are not checked.
     */
    public void validate()
        throws ValidationException
    {
        if(type == null) {
            throw new PropertyMissingException("type");
        }
        if(id == null) {
            throw new PropertyMissingException("id");
        }
        if(subject == null) {
            throw new PropertyMissingException("subject");
        }
        if(entityName == null) {
            throw new PropertyMissingException("entityName");
        }
        if(dateTime == null) {
            throw new PropertyMissingException("dateTime");
        }
    }
}
