/*
 * Holds a request to write activities into a named bucket, with optional clear and overwrite
 * flags, and converts it to and from CBOR and JSON. Both decoders walk the incoming object's
 * entries and assign each known key to its field. CBOR uses integer keys 1 to 4 and throws on any
 * other key, while JSON stores unknown names in additionalProperties. The encoders write only
 * non-null fields, in the same order, and skip empty activity lists and null elements; JSON output
 * also appends the extra properties. Decoding appends to the activity list already held, so
 * merging into a populated object adds activities rather than replacing them.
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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SafWriteBucket implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   * Starts as a mutable list because both decoders add to whatever list is held here, so a list
   * supplied through the four-argument constructor or setActivities must be non-null and mutable
   * before a later merge.
   */
  private List<SafActivity> activities = new ArrayList<>();
  /**
   * Insertion-ordered so JSON output repeats extra members in the order they arrived; it is filled
   * only from JSON input or setAdditionalProperty and is never written to CBOR.
   */
  private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();
  private String bucket;
  /**
   * Boxed flags let null mean "not given", which every encoder and toString use to omit the
   * member.
   */
  private Boolean clear;
  private Boolean overwrite;

  public SafWriteBucket() {
  }

  public SafWriteBucket(CborObject cbor) {
    fromCborObject(cbor);
  }

  public SafWriteBucket(JsonAny json) {
    fromJsonInput(json);
  }

  /**
   * The list is kept by reference, so later changes by the caller show up in this object's output.
   */
  public SafWriteBucket(String bucket, Boolean clear, List<SafActivity> activities, Boolean overwrite) {
    this.bucket = bucket;
    this.clear = clear;
    this.activities = activities;
    this.overwrite = overwrite;
  }

  /**
   * Unlike the JSON factory, there is no null check here; the value must hold a CBOR map.
   */
  public static SafWriteBucket from(CborValue value) {
    return new SafWriteBucket(value.asObject());
  }

  public static SafWriteBucket from(JsonAny json) {
    // A JSON null yields a null request rather than an empty one.
    return (json.isNull() ? null : new SafWriteBucket(json));
  }

  private void fromCborObject(CborObject cbor) {
    Iterator<CborPair> iter = cbor.iterator();
    while(iter.hasNext()) {
      CborPair prop = iter.next();
      // A repeated key overwrites the scalar fields, but a repeated key 3 appends its activities
      // after the ones already read.
      final int key = prop.getKey().asInt();
      CborValue val = prop.getValue();
      switch(key) {
        case 1: this.bucket = val.asString(); break;
        case 2: this.clear = val.asBoolean(); break;
        case 3:
          Iterator<CborValue> aiter = val.asArray();
          while(aiter.hasNext()) {
            activities.add(SafActivity.from(aiter.next()));
          }
          break;
        case 4: this.overwrite = val.asBoolean(); break;
        default:
          // Fields assigned from earlier pairs stay set when this aborts the decode.
          throw new CborException("Unexpected member index: " + key);
      }
    }
  }

  private void fromJsonInput(JsonAny json) {
    Iterator<JsonEntry> iter = json.readObject();
    while(iter.hasNext()) {
      JsonEntry entry = iter.next();
      final String key = entry.getKey();
      final JsonAny val = entry.getValue();
      switch(key) {
        case "bucket":
          this.bucket = val.readString();
          break;
        case "clear":
          this.clear = val.readBoolean();
          break;
        case "activities":
          Iterator<JsonAny> aiter = val.readArray();
          while(aiter.hasNext()) {
            this.activities.add(SafActivity.from(aiter.next()));
          }
          break;
        case "overwrite":
          this.overwrite = val.readBoolean();
          break;
        default:
          // The member is kept as read; a repeated name replaces the earlier value through the map
          // put.
          setAdditionalProperty(key, val.readAny());
          break;
      }
    }
  }

  public static String getJsonSchema() {
    // Each property's index matches the integer key used by the CBOR encoder and decoder.
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/saf/SafWriteBucket.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SafWriteBucket\",\"description\":\"Request SAF bucket content\",\"type\":\"object\",\"properties\":{\"bucket\":{\"type\":\"string\",\"description\":\"Bucket name to select activities from\",\"index\":1,\"_javaField_\":\"bucket\"},\"clear\":{\"type\":\"boolean\",\"description\":\"If true, will clear bucket before writing\",\"index\":2,\"_javaField_\":\"clear\"},\"activities\":{\"type\":\"array\",\"description\":\"Activities to be added to the bucket\",\"items\":{\"$ref\":\"./SafActivity.json\"},\"index\":3,\"_javaField_\":\"activities\"},\"overwrite\":{\"type\":\"boolean\",\"description\":\"Default: true, if false and safId present, will skip writing and return existing item in response\",\"index\":4,\"_javaField_\":\"overwrite\"}}}";
  }

  public CborOutput appendTo(CborOutput cbor) {
    // The map is opened without a member count and ended by the break appended on return, so
    // absent fields need no counting.
    cbor.addMap();
    if (this.bucket != null) {
      cbor.add(1L).add(this.bucket);
    }
    if (this.clear != null) {
      cbor.add(2L).add(this.clear);
    }
    // An empty list is left out completely, and null elements are skipped, so a list of [a, null,
    // b] encodes two items and decodes back as two.
    if ((this.activities != null && !this.activities.isEmpty())) {
      cbor.add(3L).addArray();
      for (SafActivity obj: this.activities) {
        if (obj != null) {
          cbor.add(obj);
        }
      }
      cbor.addBreak();
    }
    if (this.overwrite != null) {
      cbor.add(4L).add(this.overwrite);
    }
    return cbor.addBreak();
  }

  public JsonOutput appendTo(JsonOutput jsonOutput) {
    jsonOutput.addObjectOpen();
    if (this.bucket != null) {
      jsonOutput.add("bucket", this.bucket);
    }
    if (this.clear != null) {
      jsonOutput.add("clear", this.clear);
    }
    if ((this.activities != null && !this.activities.isEmpty())) {
      jsonOutput.addArrayOpen("activities");
      for (SafActivity obj: this.activities) {
        if (obj != null) {
          jsonOutput.add(obj);
        }
      }
      jsonOutput.addArrayClose();
    }
    if (this.overwrite != null) {
      jsonOutput.add("overwrite", this.overwrite);
    }
    // Extra members follow the known fields, in map order.
    if (!additionalProperties.isEmpty()) {
      for (String name: additionalProperties.keySet()) {
        jsonOutput.add(name, additionalProperties.get(name));
      }
    }
    return jsonOutput.addObjectClose();
  }

  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof SafWriteBucket)) {
      return false;
    }
    SafWriteBucket rhs = ((SafWriteBucket) obj);
    // Compares all five fields with null-safe equals, so two requests that differ only in unknown
    // JSON members are unequal.
    return (((((this.bucket == rhs.bucket)||((this.bucket!= null)&&this.bucket.equals(rhs.bucket)))&&((this.clear == rhs.clear)||((this.clear!= null)&&this.clear.equals(rhs.clear))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.overwrite == rhs.overwrite)||((this.overwrite!= null)&&this.overwrite.equals(rhs.overwrite))))&&((this.activities == rhs.activities)||((this.activities!= null)&&this.activities.equals(rhs.activities)));
  }

  public List<SafActivity> getActivities() {
    return this.activities;
  }

  public Map<String,JsonAny> getAdditionalProperties() {
    return this.additionalProperties;
  }

  public JsonAny getAdditionalProperty(String name) {
    return this.additionalProperties.get(name);
  }

  public String getBucket() {
    return this.bucket;
  }

  public Boolean getClear() {
    return this.clear;
  }

  public Boolean getOverwrite() {
    return this.overwrite;
  }

  /**
   * Combines the same five fields as equals, each null counting as 0 and each step multiplying by
   * 31, which keeps equal objects' hashes equal.
   */
  public int hashCode() {
    int hash = 1;
    hash = ((hash* 31) +((this.bucket == null)? 0 :this.bucket.hashCode()));
    hash = ((hash* 31) +((this.clear == null)? 0 :this.clear.hashCode()));
    hash = ((hash* 31) +((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
    hash = ((hash* 31) +((this.overwrite == null)? 0 :this.overwrite.hashCode()));
    hash = ((hash* 31) +((this.activities == null)? 0 :this.activities.hashCode()));
    return hash;
  }

  /**
   * Only keys present in the input change fields; activities are appended, not replaced.
   */
  public void mergeFrom(CborObject cbor) {
    fromCborObject(cbor);
  }

  public void mergeFrom(JsonAny json) {
    fromJsonInput(json);
  }

  public SafWriteBucket setActivities(List<SafActivity> activities) {
    this.activities = activities;
    return this;
  }

  public SafWriteBucket setAdditionalProperty(String name, JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  public SafWriteBucket setBucket(String bucket) {
    this.bucket = bucket;
    return this;
  }

  public SafWriteBucket setClear(Boolean clear) {
    this.clear = clear;
    return this;
  }

  public SafWriteBucket setOverwrite(Boolean overwrite) {
    this.overwrite = overwrite;
    return this;
  }

  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  /**
   * Writes a JSON-like text that is only for display: extra members are nested under "_More", and
   * null activities print as null instead of being dropped as in the encoders.
   */
  public StringBuilder toString(StringBuilder sb) {
    sb.append("{ ");
    if (this.bucket != null) {
      sb.append("\"bucket\": ");
      JsonOutput.addJsonString(sb, this.bucket);
      sb.append(',');
    }
    if (this.clear != null) {
      sb.append("\"clear\": ");
      sb.append(this.clear.toString());
      sb.append(',');
    }
    // The list is known to be non-empty, so the first next() is safe; the loop checks hasNext
    // afterwards so that ", " appears only between items.
    if ((this.activities != null && !this.activities.isEmpty())) {
      sb.append("\"activities\": [");
      Iterator<SafActivity> iter = this.activities.iterator();
      while(true) {
        SafActivity obj = iter.next();
        if (obj != null) {
          obj.toString(sb);
        } else {
          sb.append("null");
        }
        if (iter.hasNext()) {
          sb.append(", ");
        } else {
          break;
        }
      }
      sb.append("],");
    }
    if (this.overwrite != null) {
      sb.append("\"overwrite\": ");
      sb.append(this.overwrite.toString());
      sb.append(',');
    }
    if (!additionalProperties.isEmpty()) {
      // The writer shares this builder, so its output lands inside the "_More" braces appended
      // next.
      JsonOutput output = new JsonOutput(sb);
      sb.append("\"_More\": { ");
      for (String name: additionalProperties.keySet()) {
        output.add(name, additionalProperties.get(name));
      }
      sb.append(" },");
    }
    // Replace the trailing comma (or the space after the opening brace) before closing
    sb.setCharAt((sb.length()- 1), ' ');
    sb.append('}');
    return sb;
  }

  /**
   * Accepts every instance without checks and never throws.
   */
  public void validate()
      throws ValidationException {
  }
}
