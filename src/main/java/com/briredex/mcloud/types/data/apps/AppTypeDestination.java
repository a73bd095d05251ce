/*
 * Describes one destination for an application type: a URL pattern, a content type, a flag for
 * wrapping requests, and any unrecognised JSON members. fromJsonInput reads JSON keys and
 * fromCborObject reads CBOR integer keys 1 to 3 into the fields. The two appendTo methods write
 * the fields back, and toString produces readable JSON text. The mergeFrom methods rerun those
 * readers on an existing instance, overwriting only the members present in the input.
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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 Application type destination url
 */
public class AppTypeDestination implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   Destination url pattern, using 'glob' syntax
   */
  private String url;

  /**
   Destination content type (default: application/octet-stream)
   */
  private String contentType;

  /**
   Wrap request to SmpRequest object (application/json)
   */
  private Boolean smpRequestWrap = false;

  /**
   * Unknown JSON members in arrival order. Only the JSON readers and writers use them; CBOR output
   * omits them, and CBOR input rejects unknown keys.
   */
  private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();

  public AppTypeDestination() {}

  /**
   * Any argument may be null, including smpRequestWrap, which then loses its false default and is
   * left out of every serialised form.
   */
  public AppTypeDestination(String url, String contentType,
                            Boolean smpRequestWrap) {
    this.url = url;
    this.contentType = contentType;
    this.smpRequestWrap = smpRequestWrap;
  }

  public AppTypeDestination(CborObject cbor) { fromCborObject(cbor); }

  /**
   * The value goes straight to asObject with no null test, unlike from(JsonAny).
   */
  public static AppTypeDestination from(CborValue value) { return new AppTypeDestination(value.asObject()); }

  public AppTypeDestination setAdditionalProperty(String prop, JsonAny value) {
    additionalProperties.put(prop, value);
    return this;
  }

  public Map<String,JsonAny> getAdditionalProperties() {
    return additionalProperties;
  }

  public JsonAny getAdditionalProperty(String prop) {
      return additionalProperties.get(prop);
  }

  /**
   Destination url pattern, using 'glob' syntax
   */
  public String getUrl() {
    return url;
  }

  /**
   Destination content type (default: application/octet-stream)
   */
  public String getContentType() {
    return contentType;
  }

  /**
   Wrap request to SmpRequest object (application/json)
   */
  public Boolean getSmpRequestWrap() {
    return smpRequestWrap;
  }

  public AppTypeDestination setUrl(String value) { this.url = value; return this; }
  public AppTypeDestination setContentType(String value) { this.contentType = value; return this; }
  public AppTypeDestination setSmpRequestWrap(Boolean value) { this.smpRequestWrap = value; return this; }

  public AppTypeDestination(JsonAny json) { fromJsonInput(json); }

  /**
   * A JSON null yields null rather than an empty destination.
   */
  public static AppTypeDestination from(JsonAny json) { if (json.isNull()) return null; return new AppTypeDestination(json); }

  /**
   * Each known key overwrites its field. If smpRequestWrap is missing, the flag keeps its current
   * value, which is false on a fresh instance. Other keys are kept in additionalProperties.
   */
  private void fromJsonInput(JsonAny json) {
    for(Iterator<JsonEntry> e = json.readObject(); e.hasNext();) {
      JsonEntry entry = e.next();
      String key = entry.getKey();
      JsonAny value = entry.getValue();
      switch(key) {
        case "url":
          url = value.readString();
          break;
        case "contentType":
          contentType = value.readString();
          break;
        case "smpRequestWrap":
          smpRequestWrap = value.readBoolean();
          break;
        default:
          setAdditionalProperty(key, value.readAny());
      }
    }
  }

  /**
   * Index values 1 to 3 here are the CBOR keys for url, contentType and smpRequestWrap, and the
   * schema's default of false matches the field initialiser.
   */
  public static String getJsonSchema() {
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/apps/AppTypeDestination.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AppTypeDestination\",\"description\":\"Application type destination url\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"url\":{\"type\":\"string\",\"description\":\"Destination url pattern, using 'glob' syntax\",\"index\":1,\"_javaField_\":\"url\"},\"contentType\":{\"type\":\"string\",\"description\":\"Destination content type (default: application/octet-stream)\",\"index\":2,\"_javaField_\":\"contentType\"},\"smpRequestWrap\":{\"type\":\"boolean\",\"description\":\"Wrap request to SmpRequest object (application/json)\",\"default\":false,\"index\":3,\"_javaField_\":\"smpRequestWrap\"}}}";
  }

  /**
   * Each written member ends with a comma, and the last character is then replaced by a space
   * before the closing brace. A default instance yields "{ "smpRequestWrap": false }", because the
   * flag is non-null from the start. Extra members are nested under "_More".
   */
  @Override
  public StringBuilder toString(StringBuilder json) {
    json.append("{ ");
    if (url != null) { json.append("\"url\": "); JsonOutput.addJsonString(json, url); json.append(','); }
    if (contentType != null) { json.append("\"contentType\": "); JsonOutput.addJsonString(json, contentType); json.append(','); }
    if (smpRequestWrap != null) { json.append("\"smpRequestWrap\": "); json.append(smpRequestWrap.toString()); json.append(','); }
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
   * The flag is written as a primitive boolean, and extra members are added at the top level of
   * the object.
   */
  @Override
  public JsonOutput appendTo(JsonOutput out) {
    out.addObjectOpen();
    if (url != null) { out.add("url", url); }
    if (contentType != null) { out.add("contentType", contentType); }
    if (smpRequestWrap != null) { out.add("smpRequestWrap", smpRequestWrap.booleanValue()); }
    if (!additionalProperties.isEmpty()) {
      for(String prop: additionalProperties.keySet()) {
        out.add(prop, additionalProperties.get(prop));
      }
    }
    out.addObjectClose();
    return out;
  }

  /**
   * Writes a break-terminated map with keys 1, 2 and 3. A default instance still emits key 3 with
   * false, and additionalProperties are never encoded.
   */
  @Override
  public CborOutput appendTo(CborOutput out) {
    out.addMap();
    if (url != null) { out.add(1L).add(url); }
    if (contentType != null) { out.add(2L).add(contentType); }
    if (smpRequestWrap != null) { out.add(3L).add(smpRequestWrap.booleanValue()); }
    out.addBreak();
    return out;
  }

  /**
   * Any key other than 1, 2 or 3 aborts decoding with CborException, and fields set by pairs read
   * before that point stay set on this instance.
   */
  private void fromCborObject(CborObject cbor) {
    for(Iterator<CborPair> i = cbor.iterator(); i.hasNext();) {
      CborPair pair = i.next();
      int key = pair.getKey().asInt();
      CborValue value = pair.getValue();
      switch(key) {
        case 1:
          url = value.asString();
          break;
        case 2:
          contentType = value.asString();
          break;
        case 3:
          smpRequestWrap = value.asBoolean();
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
   * The == test comes first and covers both-null and identical references, so a null flag equals
   * only another null flag, not false.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) { return true; }
    if (!(obj instanceof AppTypeDestination)) { return false; }
    AppTypeDestination that = (AppTypeDestination)obj;
    return (this.smpRequestWrap == that.smpRequestWrap || (this.smpRequestWrap != null && this.smpRequestWrap.equals(that.smpRequestWrap)))
          && (this.additionalProperties == that.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(that.additionalProperties)))
          && (this.contentType == that.contentType || (this.contentType != null && this.contentType.equals(that.contentType)))
          && (this.url == that.url || (this.url != null && this.url.equals(that.url)));
  }

  /**
   * Hashes the same four fields in the same order as equals. For a default instance the hash goes
   * 1 → 1268 (Boolean false hashes to 1237) → 39308 → 1218548 → 37774988.
   */
  @Override
  public int hashCode() {
    int hash = 1;
    hash = ((hash* 31) + ((this.smpRequestWrap == null) ? 0 : this.smpRequestWrap.hashCode()));
    hash = ((hash* 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
    hash = ((hash* 31) + ((this.contentType == null) ? 0 : this.contentType.hashCode()));
    hash = ((hash* 31) + ((this.url == null) ? 0 : this.url.hashCode()));
    return hash;
  }

}
