/*
 * Holds one application type's settings (its package or bundle ids, secure messaging and push
 * settings, display name and any unrecognised JSON members) and moves them between Java objects,
 * JSON and CBOR. JSON is read key by key in fromJsonInput and written either by toString as
 * readable text or by appendTo(JsonOutput). CBOR uses small integer member keys (1, 2, 4, 5) in
 * both appendTo(CborOutput) and fromCborObject, and these must stay in step with the index values
 * in getJsonSchema. The mergeFrom methods run the same readers on an existing instance, so input
 * members overwrite scalar fields while ids are appended.
 */
package com.briredex.mcloud.types.data.apps;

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

/**
 Application type(s) configuration
 */
public class AppTypeConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   Applications type ids (package or bundle name), cloud be more than one if repackaged
   */
  private List<String> ids = new ArrayList<>();

  /**
   Application secure messaging protocol configuration
   */
  private SmpConfiguration smp;

  /**
   * Push settings, written under CBOR key 4 and JSON key "push", and left null when the input has
   * no such member.
   */
  private PushConfiguration push;

  /**
   Human readable name for this app type
   */
  private String name;

  /**
   * JSON members whose keys are not one of the four known ones, kept in arrival order. Only the
   * JSON paths read or write them, so they do not survive a trip through CBOR.
   */
  private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();

  public AppTypeConfiguration() {}

  /**
   * Stores the given list itself rather than a copy, so later JSON or CBOR merges append ids into
   * the caller's list.
   */
  public AppTypeConfiguration(List<String> ids, SmpConfiguration smp, PushConfiguration push, String name) {
    this.ids = ids;
    this.smp = smp;
    this.push = push;
    this.name = name;
  }

  /**
   * Builds from a decoded CBOR map; an unknown integer key makes it throw CborException.
   */
  public AppTypeConfiguration(CborObject cbor) { fromCborObject(cbor); }

  /**
   * The value goes straight to asObject with no null test, unlike from(JsonAny).
   */
  public static AppTypeConfiguration from(CborValue value) { return new AppTypeConfiguration(value.asObject()); }

  /**
   * A repeated key replaces the earlier value but keeps its original position in the map.
   */
  public AppTypeConfiguration setAdditionalProperty(String prop, JsonAny value) {
    additionalProperties.put(prop, value);
    return this;
  }

  /**
   * Returns the live map, so changes made by the caller show up in serialisation, equals and
   * hashCode.
   */
  public Map<String,JsonAny> getAdditionalProperties() {
    return additionalProperties;
  }

  public JsonAny getAdditionalProperty(String prop) {
      return additionalProperties.get(prop);
  }

  /**
   Applications type ids (package or bundle name), cloud be more than one if repackaged
   */
  public List<String> getIds() {
    return ids;
  }

  /**
   Application secure messaging protocol configuration
   */
  public SmpConfiguration getSmp() {
    return smp;
  }

  /**
   Human readable name for this app type
   */
  public String getName() {
    return name;
  }

  public PushConfiguration getPush() { return push; }

  public AppTypeConfiguration setIds(List<String> value) { this.ids = value; return this; }
  public AppTypeConfiguration setSmp(SmpConfiguration value) { this.smp = value; return this; }
  public AppTypeConfiguration setPush(PushConfiguration value) { this.push = value; return this; }
  public AppTypeConfiguration setName(String value) { this.name = value; return this; }

  public AppTypeConfiguration(JsonAny json) { fromJsonInput(json); }

  /**
   * JSON null maps to a null reference instead of an empty configuration.
   */
  public static AppTypeConfiguration from(JsonAny json) { if (json.isNull()) return null; return new AppTypeConfiguration(json); }

  /**
   * Each known key replaces its field, except "ids", whose items are appended to the current list.
   * For example, reading {"ids":["a"]} into an instance that already holds ["b"] leaves ["b","a"].
   * Any other key goes to additionalProperties.
   */
  private void fromJsonInput(JsonAny json) {
    for(Iterator<JsonEntry> e = json.readObject(); e.hasNext();) {
      JsonEntry entry = e.next();
      String key = entry.getKey();
      JsonAny value = entry.getValue();
      switch(key) {
        case "ids":
          for(Iterator<JsonAny> i = value.readArray(); i.hasNext();) {
            ids.add(i.next().readString());
          }
          break;
        case "smp":
          smp = SmpConfiguration.from(value);
          break;
        case "push":
          push = PushConfiguration.from(value);
          break;
        case "name":
          name = value.readString();
          break;
        default:
          setAdditionalProperty(key, value.readAny());
      }
    }
  }

  /**
   * The index numbers here (ids 1, smp 2, push 4, name 5) are the CBOR member keys used by
   * appendTo(CborOutput) and fromCborObject.
   */
  public static String getJsonSchema() {
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/apps/AppTypeConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AppTypeConfiguration\",\"description\":\"Application type(s) configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"deprecated\":{\"description\":\"Use App Configuration\"},\"properties\":{\"ids\":{\"type\":\"array\",\"items\":{\"type\":\"string\"},\"description\":\"Applications type ids (package or bundle name), cloud be more than one if repackaged\",\"index\":1,\"_javaField_\":\"ids\"},\"smp\":{\"$ref\":\"./SmpConfiguration.json\",\"description\":\"Application secure messaging protocol configuration\",\"index\":2,\"_javaField_\":\"smp\"},\"push\":{\"$ref\":\"../push/PushConfiguration.json\",\"index\":4,\"_javaField_\":\"push\"},\"name\":{\"type\":\"string\",\"description\":\"Human readable name for this app type\",\"index\":5,\"_javaField_\":\"name\"}}}";
  }

  /**
   * Each member is written followed by a comma, and the final setCharAt turns the last character
   * into a space before the closing brace. With only name "a" set, "{ "name": "a"," becomes "{
   * "name": "a" }"; with nothing set, the space after the opening brace is overwritten, giving "{
   * }". Null ids items print as null, and extra members are nested under "_More".
   */
  @Override
  public StringBuilder toString(StringBuilder json) {
    json.append("{ ");
    if (ids != null && !ids.isEmpty()) {
      json.append("\"ids\": [");
      for (Iterator<String> i = ids.iterator(); i.hasNext();) {
        String item = i.next();
        if (item != null) { JsonOutput.addJsonString(json, item); } else { json.append("null"); }
        // A comma goes only between items, never after the last one.
        if (i.hasNext()) { json.append(", "); } else { break; }
      }
      json.append("],");
    }
    if (smp != null) { json.append("\"smp\": "); smp.toString(json); json.append(','); }
    if (push != null) { json.append("\"push\": "); push.toString(json); json.append(','); }
    if (name != null) { json.append("\"name\": "); JsonOutput.addJsonString(json, name); json.append(','); }
    if (!additionalProperties.isEmpty()) {
      JsonOutput jsonOutput = new JsonOutput(json);
      json.append("\"_More\": { ");
      for(String prop: additionalProperties.keySet()) {
        jsonOutput.add(prop, additionalProperties.get(prop));
      }
      json.append(" },");
    }
    json.setCharAt(json.length() - 1, ' ');
    json.append('}');
    return json;
  }

  public String toString() { return toString(new StringBuilder()).toString(); }

  /**
   * Null entries in ids are skipped, and an empty or null ids list is left out entirely. Extra
   * members sit at the top level beside the known ones rather than under "_More".
   */
  @Override
  public JsonOutput appendTo(JsonOutput out) {
    out.addObjectOpen();
    if (ids != null && !ids.isEmpty()) {
      out.addArrayOpen("ids");
      for (String item: ids) {
        if (item != null) { out.add(item); }
      }
      out.addArrayClose();
    }
    if (smp != null) { out.add("smp", smp); }
    if (push != null) { out.add("push", push); }
    if (name != null) { out.add("name", name); }
    if (!additionalProperties.isEmpty()) {
      for(String prop: additionalProperties.keySet()) {
        out.add(prop, additionalProperties.get(prop));
      }
    }
    out.addObjectClose();
    return out;
  }

  /**
   * Encodes a map keyed by member index and ended with a break marker instead of a leading count;
   * the nested ids array is closed the same way. Null ids items are dropped, and
   * additionalProperties are not written.
   */
  @Override
  public CborOutput appendTo(CborOutput out) {
    out.addMap();
    if (ids != null && !ids.isEmpty()) {
      out.add(1L).addArray();
      for(String item: ids) {
        if (item != null) { out.add(item); }
      }
      out.addBreak();
    }
    if (smp != null) { out.add(2L).add(smp); }
    if (push != null) { out.add(4L).add(push); }
    if (name != null) { out.add(5L).add(name); }
    out.addBreak();
    return out;
  }

  /**
   * Keys are read as ints. Key 3 and any other unlisted index is rejected with CborException, so
   * decoding stops at the first unknown member, leaving fields already read set on this instance.
   */
  private void fromCborObject(CborObject cbor) {
    for(Iterator<CborPair> i = cbor.iterator(); i.hasNext();) {
      CborPair pair = i.next();
      int key = pair.getKey().asInt();
      CborValue value = pair.getValue();
      switch(key) {
        case 1:
          for(Iterator<CborValue> j = value.asArray(); j.hasNext();) {
            ids.add(j.next().asString());
          }
          break;
        case 2:
          smp = SmpConfiguration.from(value);
          break;
        case 4:
          push = PushConfiguration.from(value);
          break;
        case 5:
          name = value.asString();
          break;
        default:
          throw new CborException("Unexpected member index: " + key);
      }
    }
  }

  @Override
  public void mergeFrom(JsonAny json) { fromJsonInput(json); }

  @Override
  public void mergeFrom(CborObject cbor) { fromCborObject(cbor); }

  @Override
  public void validate() throws ValidationException {

  }

  /**
   * Compares all five fields, including additionalProperties. ids compare as ordered lists, while
   * extra members compare as maps regardless of insertion order.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) { return true; }
    if (!(obj instanceof AppTypeConfiguration)) { return false; }
    AppTypeConfiguration that = (AppTypeConfiguration)obj;
    return (this.name == that.name || (this.name != null && this.name.equals(that.name)))
          && (this.ids == that.ids || (this.ids != null && this.ids.equals(that.ids)))
          && (this.additionalProperties == that.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(that.additionalProperties)))
          && (this.push == that.push || (this.push != null && this.push.equals(that.push)))
          && (this.smp == that.smp || (this.smp != null && this.smp.equals(that.smp)));
  }

  /**
   * Combines the same fields as equals with a multiplier of 31. For a fresh instance (null name,
   * push and smp, empty ids and map) the hash goes 1 → 31 → 962 (an empty list hashes to 1) →
   * 29822 → 924482 → 28658942.
   */
  @Override
  public int hashCode() {
    int hash = 1;
    hash = ((hash* 31) + ((this.name == null) ? 0 : this.name.hashCode()));
    hash = ((hash* 31) + ((this.ids == null) ? 0 : this.ids.hashCode()));
    hash = ((hash* 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
    hash = ((hash* 31) + ((this.push == null) ? 0 : this.push.hashCode()));
    hash = ((hash* 31) + ((this.smp == null) ? 0 : this.smp.hashCode()));
    return hash;
  }

}
