/*
 * Carries the reply to a bucket query: a result code, the list of matching activities and an
 * optional count. Decoding from CBOR (integer keys 1 to 3) or from JSON (member names) appends
 * decoded activities to the list already held. For that reason every constructor except the
 * all-members one starts with an empty list. Unknown JSON names are kept in a side map and written
 * back out, while an unknown CBOR index aborts decoding. Output skips null members, an empty
 * activity list and null list items.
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
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class SafBucketResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
  
  /**
   * Returns fixed schema text whose member indices 1, 2 and 3 match the CBOR keys used by
   * fromCborObject and appendTo.
   */
  public static String getJsonSchema() {
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/saf/SafBucketResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SafBucketResult\",\"description\":\"Saf bucket content result\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Saf bucket content request result code\",\"index\":1,\"_javaField_\":\"result\"},\"activities\":{\"type\":\"array\",\"description\":\"Activities selected from the bucket\",\"items\":{\"$ref\":\"./SafActivity.json\"},\"index\":2,\"_javaField_\":\"activities\"},\"count\":{\"type\":\"integer\",\"description\":\"Number of activities matched, will be present if countOnly=true in request\",\"index\":3,\"_javaField_\":\"count\"}}}";
  }
  
  /**
   * Collects JSON members with unrecognised names in input order; only the JSON path and toString
   * use it, never CBOR.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
  // Member #1
  private Result result;
  // Member #2
  private List<SafActivity> activities;
  // Member #3
  private Integer count;
  
  /**
   * The list is created here so that decoding can append to it.
   */
  public SafBucketResult() {
    this.activities = new ArrayList<SafActivity>();
  }
  
  public SafBucketResult(final CborObject cbo) {
    this.activities = new ArrayList<SafActivity>();
    fromCborObject(cbo);
  }
  
  public SafBucketResult(final JsonAny json) {
    this.activities = new ArrayList<SafActivity>();
    fromJsonInput(json);
  }
  
  /**
   * The list is stored as given, not copied, and may be null.
   */
  public SafBucketResult(final Result result, final List<SafActivity> activities, final Integer count) {
    super();
    this.result = result;
    this.activities = activities;
    this.count = count;
  }
  
  /**
   * There is no null check here, so the value must be a CBOR map.
   */
  public static SafBucketResult from(final CborValue cbv) {
    return new SafBucketResult(cbv.asObject());
  }
  
  public static SafBucketResult from(final JsonAny json) {
    if (json.isNull()) return null;
    return new SafBucketResult(json);
  }
  
  /**
   * Members missing from the input keep their current values, and an unknown index throws
   * CborException.
   */
  private void fromCborObject(final CborObject cbo) {
    for (CborPair cbp : cbo) {
      final int index = cbp.getKey().asInt();
      final CborValue cbv = cbp.getValue();
      switch (index) {
        case 1: // Member 'result'
          this.result = Result.from(cbv);
          break;          
        case 2: // Member 'activities'
          // Decoded activities are appended, not substituted. An object already holding 2
          // activities that is merged with input carrying 3 ends up with 5, and a repeated index 2
          // in one input also accumulates.
          for(Iterator<CborValue> iter = cbv.asArray(); iter.hasNext(); ) {
            this.activities.add(SafActivity.from(iter.next()));
          }
          break;          
        case 3: // Member 'count'
          // Boxed into the Integer field; when index 3 is absent, count stays null.
          this.count = cbv.asInt();
          break;          
        default:
          throw new CborException("Unexpected member index: " + index);
      }
    }
  }
  
  private void fromJsonInput(final JsonAny json) {
    for (Iterator<JsonEntry> iter = json.readObject(); iter.hasNext();) {
      final JsonEntry entry = iter.next();
      final String name = entry.getKey();
      final JsonAny value = entry.getValue();
      switch (name) {
        case "result":
          this.result = Result.from(value);
          break;          
        case "activities":
          // Appends in the same way as the CBOR path, so JSON merges accumulate activities too.
          for(Iterator<JsonAny> rItem = value.readArray(); rItem.hasNext(); ) {
            this.activities.add(SafActivity.from(rItem.next()));
          }
          break;          
        case "count":
          this.count = value.readInt();
          break;          
        default:
          // Any name other than the three members is stored rather than rejected.
          setAdditionalProperty(name, value.readAny());
      }
    }
  }
  
  @Override
  public CborOutput appendTo(final CborOutput out) {
    // The map is opened without a size and closed by the break in the return statement.
    out.addMap();
    if (result != null)
      out.add(1L).add(result);
    // An empty list is omitted, and decoding then yields an empty list from the constructor, so
    // empty and never-set read back the same. Null items are skipped, so [a, null, b] encodes as
    // two elements.
    if (activities != null && !activities.isEmpty()) {
      out.add(2L).addArray();
      for (SafActivity item : activities) {
        if(item != null)
          out.add(item);
      }
      out.addBreak();
    }
    // The check is against null, so a count of 0 is still written.
    if (count != null)
      out.add(3L).add(count.intValue());
    return out.addBreak();
  }
  
  @Override
  public JsonOutput appendTo(final JsonOutput out) {
    out.addObjectOpen();
    if (result != null)
      out.add("result", result);
    if (activities != null && !activities.isEmpty()) {
      out.addArrayOpen("activities");
      for (SafActivity item : activities) {
        if(item != null)
          out.add(item);
      }
      out.addArrayClose();
    }
    if (count != null)
      out.add("count", count.intValue());
    // Extra members are written after the known ones, in their stored order.
    if (!additionalProperties.isEmpty()) {
      for (String key : additionalProperties.keySet())
        out.add(key, additionalProperties.get(key));
    }
    return out.addObjectClose();
  }
  
  @Override
  public boolean equals(final Object other) {
    if (other == this)
      return true;
    if (!(other instanceof SafBucketResult))
      return false;
    final SafBucketResult message = (SafBucketResult) other;
    // Activities compare element by element in order through List.equals, and hashCode folds in
    // the same four members, keeping the two consistent.
    return (((result == message.result) || ((result != null) && result.equals(message.result)))
        && ((count == message.count) || ((count != null) && count.equals(message.count)))
        && ((additionalProperties == message.additionalProperties) || ((additionalProperties != null) && additionalProperties.equals(message.additionalProperties)))
        && ((activities == message.activities) || ((activities != null) && activities.equals(message.activities))))
    ;
  }
  
  /**
   * Activities selected from the bucket
   */
  public List<SafActivity> getActivities() {
    return this.activities;
  }
  
  public Map<String, JsonAny> getAdditionalProperties() {
    // Returns the live map, so caller changes affect JSON output and toString.
    return this.additionalProperties;
  }
  
  public JsonAny getAdditionalProperty(final String name) {
    return this.additionalProperties.get(name);
  }
  
  /**
   * Number of activities matched, will be present if countOnly=true in request
   */
  public Integer getCount() {
    return count;
  }
  
  @Override
  public Result getResult() {
    return result;
  }
  
  @Override
  public int hashCode() {
    int ret = 1;
    ret = (31*ret) + ((result == null)? 0 : result.hashCode());
    ret = (31*ret) + ((count == null)? 0 : count.hashCode());
    ret = (31*ret) + ((additionalProperties == null)? 0 : additionalProperties.hashCode());
    ret = (31*ret) + ((activities == null)? 0 : activities.hashCode());
    return ret;
  }
  
  @Override
  public void mergeFrom(final CborObject cbo) {
    fromCborObject(cbo);
  }
  
  @Override
  public void mergeFrom(final JsonAny json) {
    fromJsonInput(json);
  }
  
  /**
   * Activities selected from the bucket
   */
  public SafBucketResult setActivities(final List<SafActivity> activities) {
    // Replaces the held list; later decoding appends to this list.
    this.activities = activities;
    return this;
  }
  
  public SafBucketResult setAdditionalProperty(final String name, final JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }
  
  /**
   * Number of activities matched, will be present if countOnly=true in request
   */
  public SafBucketResult setCount(final Integer count) {
    this.count = count;
    return this;
  }
  
  @Override
  public SafBucketResult setResult(final Result result) {
    this.result = result;
    return this;
  }
  
  public String toString() {
    return this.toString(new StringBuilder()).toString();
  }
  
  @Override
  public StringBuilder toString(final StringBuilder sb) {
    // Every present member ends with a comma, and the final character is overwritten before the
    // closing brace. With only count 4 set, "{ "count": 4," becomes "{ "count": 4 }"; with nothing
    // set the result is "{  }".
    sb.append("{ ");
    if (result != null) {
      sb.append("\"result\": ");
      result.toString(sb).append(',');
    }
    if (activities != null && !activities.isEmpty()) {
      sb.append("\"activities\": [");
      for (Iterator<SafActivity> iter = activities.iterator(); iter.hasNext(); ) {
        final SafActivity item = iter.next();
        // Unlike both appendTo methods, which drop null items, toString shows them as null so the
        // list length stays visible.
        if(item != null)
          item.toString(sb);
        else
          sb.append("null");
        if (iter.hasNext())
          sb.append(", ");
        else 
          break;
      }
      sb.append("],");
    }
    if (count != null) {
      sb.append("\"count\": ");
      sb.append(count.toString());
      sb.append(',');
    }
    if (!additionalProperties.isEmpty()) {
      // The JsonOutput writes into this same builder, so extra entries appear inside the "_More"
      // group.
      final JsonOutput out = new JsonOutput(sb);
      sb.append("\"_More\": { ");
      for (String key : additionalProperties.keySet())
        out.add(key, additionalProperties.get(key));
      sb.append(" },");
    }
    sb.setCharAt(sb.length() - 1, ' ');
    return sb.append('}');
  }
  
  /**
   * Checks validity according to JSON-scheme
   */
  @Override
  public void validate() throws ValidationException {}
}
