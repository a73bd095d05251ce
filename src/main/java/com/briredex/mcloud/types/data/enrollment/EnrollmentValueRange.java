/*
 * Holds one enrollment range, made of min and max strings with an optional art code, CVV flag and
 * Ips brand, and converts it to and from JSON and CBOR. The JSON reader matches property names and
 * keeps unknown ones in an ordered map that is written back out. CBOR uses integer keys 1 to 5 and
 * rejects any other key. The JsonAny and CborObject constructors and both mergeFrom methods share
 * the two private readers, which overwrite only the fields present in the input. validate requires
 * min and max, as the schema string does, and equals, hashCode and toString cover every field
 * including the extra properties.
 */
package com.briredex.mcloud.types.data.enrollment;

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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.Ips;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class EnrollmentValueRange implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   * Holds JSON keys the reader does not recognise, in the order they were read. JSON output,
   * toString, equals and hashCode include them, but the CBOR writer leaves them out, so they do
   * not survive a CBOR round trip.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
  private String art;
  /**
   * Written to CBOR as brand.ordinal() under key 5, and to JSON as the brand value itself.
   */
  private Ips brand;
  private Boolean cvv;
  private String max;
  private String min;

  public EnrollmentValueRange() {
  }

  public EnrollmentValueRange(String min, String max) {
    this.min = min;
    this.max = max;
  }

  public EnrollmentValueRange(String min, String max, String art, Boolean cvv, Ips brand) {
    super();
    this.min = min;
    this.max = max;
    this.art = art;
    this.cvv = cvv;
    this.brand = brand;
  }

  /**
   * Missing keys leave their fields null, so call validate afterwards to enforce min and max.
   */
  public EnrollmentValueRange(JsonAny src) {
    fromJsonInput(src);
  }

  public EnrollmentValueRange(CborObject src) {
    fromCborObject(src);
  }

  /**
   * Unlike the JsonAny overload there is no null check here; the value is read through asObject.
   */
  public static EnrollmentValueRange from(CborValue value) {
    return new EnrollmentValueRange(value.asObject());
  }

  /**
   * Returns null for a JSON null, so an absent nested range stays absent instead of becoming an
   * empty instance.
   */
  public static EnrollmentValueRange from(JsonAny value) {
    if (value.isNull()) return null;
    return new EnrollmentValueRange(value);
  }

  /**
   * Fields are assigned as the keys stream past, so a key repeated in the input keeps its last
   * value. Unrecognised keys are read whole with readAny and stored, replacing any earlier entry
   * with the same name.
   */
  private void fromJsonInput(JsonAny src) {
    for (Iterator<JsonEntry> iterator = src.readObject(); iterator.hasNext(); ) {
      final JsonEntry field = iterator.next();
      final String name = field.getKey();
      JsonAny value = field.getValue();
      switch (name) {
        case "min": {
          this.min = value.readString();
          continue;
        }
        case "max": {
          this.max = value.readString();
          continue;
        }
        case "art": {
          this.art = value.readString();
          continue;
        }
        case "cvv": {
          this.cvv = value.readBoolean();
          continue;
        }
        case "brand": {
          this.brand = Ips.from(value);
          continue;
        }
        default: {
          setAdditionalProperty(name, value.readAny());
          continue;
        }
      }
    }
  }

  /**
   * Uses the same numbering as the CBOR writer: 1 min, 2 max, 3 art, 4 cvv, 5 brand. Any other key
   * throws CborException partway through the map, after the earlier keys have already been
   * assigned.
   */
  private void fromCborObject(CborObject src) {
    for (Iterator<CborPair> it = src.iterator(); it.hasNext(); ) {
      final CborPair pair = it.next();
      final int idx = pair.getKey().asInt();
      CborValue f = pair.getValue();
      switch (idx) {
        case 1: {
          min = f.asString();
          continue;
        }
        case 2: {
          max = f.asString();
          continue;
        }
        case 3: {
          art = f.asString();
          continue;
        }
        case 4: {
          cvv = f.asBoolean();
          continue;
        }
        case 5: {
          brand = Ips.from(f);
          continue;
        }
        default:
          throw new CborException("Unexpected member index: " + idx);
      }
    }
  }

  /**
   * JSON Schema.
   */
  public static String getJsonSchema() {
    // The schema lists the same five properties with their CBOR index and Java field, and marks
    // min and max as required, matching validate.
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/enrollment/EnrollmentValueRange.json\"" +
        ",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"EnrollmentValueRange\",\"des" +
        "cription\":\"Enrollment card/value range\",\"$comment\":\"Do not change/remove indexes or fields" +
        "! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"min\":{\"type\":\"string" +
        "\",\"description\":\"min value\",\"index\":1,\"_javaField_\":\"min\"},\"max\":{\"type\":\"strin" +
        "g\",\"description\":\"max value\",\"index\":2,\"_javaField_\":\"max\"},\"art\":{\"type\":\"strin" +
        "g\",\"description\":\"Optional: art code\",\"index\":3,\"_javaField_\":\"art\"},\"cvv\":{\"type\"" +
        ":\"boolean\",\"description\":\"If CVV/CVC is required, in case of PAN claim\",\"index\":4,\"_ja" +
        "vaField_\":\"cvv\"},\"brand\":{\"$ref\":\"../../basic/IPS.json\",\"description\":\"IPS brand rel" +
        "ated to range (optional)\",\"index\":5,\"_javaField_\":\"brand\"}},\"required\":[\"min\",\"max\"" +
        "]}";
  }

  @Override
  public CborOutput appendTo(CborOutput dst) {
    // The map is closed with addBreak at the end, so entries are written one by one and null
    // fields are skipped rather than encoded.
    dst.addMap();
    if (this.min != null) {
      dst.add(1L).add(this.min);
    }
    if (this.max != null) {
      dst.add(2L).add(this.max);
    }
    if (this.art != null) {
      dst.add(3L).add(this.art);
    }
    if (this.cvv != null) {
      dst.add(4L).add(this.cvv.booleanValue());
    }
    if (this.brand != null) {
      dst.add(5L).add(this.brand.ordinal());
    }
    dst.addBreak();
    return dst;
  }

  @Override
  public JsonOutput appendTo(JsonOutput output) {
    // Writes the known fields in a fixed order, skipping nulls, then the extra properties in their
    // read order. A read followed by a write therefore keeps unknown JSON keys.
    output.addObjectOpen();
    if (this.min != null) {
      output.add("min", this.min);
    }
    if (this.max != null) {
      output.add("max", this.max);
    }
    if (this.art != null) {
      output.add("art", this.art);
    }
    if (this.cvv != null) {
      output.add("cvv", this.cvv.booleanValue());
    }
    if (this.brand != null) {
      output.add("brand", this.brand);
    }
    if (!this.additionalProperties.isEmpty()) {
      for (String key : this.additionalProperties.keySet()) {
        output.add(key, this.additionalProperties.get(key));
      }
    }
    output.addObjectClose();
    return output;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }

    if ((other instanceof EnrollmentValueRange) == false) {
      return false;
    }
    EnrollmentValueRange rhs = (EnrollmentValueRange) other;
    // Compares each field null-safely, so two instances that differ only in additionalProperties
    // are not equal.
    return (((this.art == rhs.art) || ((this.art != null) && this.art.equals(rhs.art)))
        && ((this.cvv == rhs.cvv) || ((this.cvv != null) && this.cvv.equals(rhs.cvv)))
        && ((this.min == rhs.min) || ((this.min != null) && this.min.equals(rhs.min)))
        && ((this.max == rhs.max) || ((this.max != null) && this.max.equals(rhs.max)))
        && ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties)))
        && ((this.brand == rhs.brand) || ((this.brand != null) && this.brand.equals(rhs.brand))));
  }

  /**
   * Returns the live map, so changes made through it alter this instance, its equality and its
   * hash.
   */
  public Map<String, JsonAny> getAdditionalProperties() {
    return this.additionalProperties;
  }

  public JsonAny getAdditionalProperty(String key) {
    return this.additionalProperties.get(key);
  }

  public String getArt() {
    return this.art;
  }

  public Ips getBrand() {
    return this.brand;
  }

  public Boolean getCvv() {
    return this.cvv;
  }

  public String getMax() {
    return this.max;
  }

  public String getMin() {
    return this.min;
  }

  @Override
  public int hashCode() {
    // Folds each field's hash with multiplier 31 in the order art, cvv, min, max,
    // additionalProperties, brand, using 0 for null, which keeps it consistent with equals. With
    // every field null and no extras the result is 887503681; larger sums wrap in int arithmetic.
    return 31 * (31 * (31 * (31 * (31 * (31 + ((this.art == null) ? 0 : this.art.hashCode())) + ((this.cvv == null) ? 0 : this.cvv.hashCode())) + ((this.min == null) ? 0 : this.min.hashCode())) + ((this.max == null) ? 0 : this.max.hashCode())) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode())) + ((this.brand == null) ? 0 : this.brand.hashCode());
  }

  @Override
  public void mergeFrom(JsonAny src) {
    fromJsonInput(src);
  }

  @Override
  public void mergeFrom(CborObject src) {
    fromCborObject(src);
  }

  public EnrollmentValueRange setAdditionalProperty(String key, JsonAny value) {
    this.additionalProperties.put(key, value);
    return this;
  }

  public EnrollmentValueRange setArt(String art) {
    this.art = art;
    return this;
  }

  public EnrollmentValueRange setBrand(Ips brand) {
    this.brand = brand;
    return this;
  }

  public EnrollmentValueRange setCvv(Boolean cvv) {
    this.cvv = cvv;
    return this;
  }

  public EnrollmentValueRange setMax(String max) {
    this.max = max;
    return this;
  }

  public EnrollmentValueRange setMin(String min) {
    this.min = min;
    return this;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString(StringBuilder b) {
    // Each present field is followed by a comma. The last character, which is that trailing comma
    // or, when no field is present, the space after the brace, is later overwritten with a space.
    // Min "1" with max "9" gives { "min": "1","max": "9" }, and an empty instance gives { }.
    b.append("{ ");
    if (this.min != null) {
      b.append("\"min\": ");
      JsonOutput.addJsonString(b, this.min);
      b.append(',');
    }
    if (this.max != null) {
      b.append("\"max\": ");
      JsonOutput.addJsonString(b, this.max);
      b.append(',');
    }
    if (this.art != null) {
      b.append("\"art\": ");
      JsonOutput.addJsonString(b, this.art);
      b.append(',');
    }
    if (this.cvv != null) {
      b.append("\"cvv\": ");
      b.append(this.cvv.toString());
      b.append(',');
    }
    if (this.brand != null) {
      b.append("\"brand\": ");
      this.brand.toString(b);
      b.append(',');
    }
    if (!this.additionalProperties.isEmpty()) {
      // Extra properties are nested under a _More key and written by a JsonOutput that appends to
      // the same builder.
      JsonOutput visitor = new JsonOutput(b);
      b.append("\"_More\": { ");
      for (String key : this.additionalProperties.keySet()) {
        visitor.add(key, this.additionalProperties.get(key));
      }
      b.append(" },");
    }
    b.setCharAt(b.length() - 1, ' ');
    b.append('}');
    return b;
  }

  /**
   * Validates this instance.
   *
   * @throws ValidationException Thrown if validation fails.
   */
  @Override
  public void validate() throws ValidationException {
    // Reports only the first missing property, checking min before max.
    if (this.min == null) {
      throw new PropertyMissingException("min");
    }
    if (this.max == null) {
      throw new PropertyMissingException("max");
    }
  }
}
