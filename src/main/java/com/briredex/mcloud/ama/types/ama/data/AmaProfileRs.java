/*
 * Carries the profile response as a JSON object with optional "online" and "qr" payloads, and
 * keeps any further keys so they are not lost. The constructor taking JsonAny, from and mergeFrom
 * all funnel through fromJsonInput, which dispatches each key to the matching payload type or to
 * the extra-property map. appendTo produces JSON and skips null payloads, while toString builds a
 * readable text that nests the extras under "_More". equals and hashCode agree because both use
 * the two payloads and the extra-property map.
 */
package com.briredex.mcloud.ama.types.ama.data;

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

public class AmaProfileRs implements JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   * Insertion order is kept here, so unknown keys come out in the same order they went in.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
  private OnlinePersoData online;
  private QrPersoData qr;

  public AmaProfileRs() {
  }

  public AmaProfileRs(final OnlinePersoData online, final QrPersoData qr) {
    this.online = online;
    this.qr = qr;
  }

  public AmaProfileRs(final JsonAny input) {
    fromJsonInput(input);
  }

  /**
   * null comes back only for a JSON null input, which keeps a missing response distinct from an
   * empty object.
   */
  public static AmaProfileRs from(final JsonAny input) {
    if (input.isNull()) {
      return null;
    }
    return new AmaProfileRs(input);
  }

  /**
   * Entries are processed in input order, so for a duplicated key the last occurrence wins.
   * Payload fields that do not appear in the input are left untouched, which matters when this
   * runs through mergeFrom on a populated instance.
   */
  private void fromJsonInput(final JsonAny jsonValue) {
    for (final Iterator<JsonEntry> iterator = jsonValue.readObject(); iterator.hasNext();) {
      final JsonEntry entry = iterator.next();
      final String key = entry.getKey();
      final JsonAny value = entry.getValue();
      switch (key) {
        case "online": {
          this.online = OnlinePersoData.from(value);
          break;
        }
        case "qr": {
          this.qr = QrPersoData.from(value);
          break;
        }
        default: {
          // Any key other than "online" and "qr" goes into the extra-property map.
          setAdditionalProperty(key, value.readAny());
          break;
        }
      }
    }
  }

  public static String getJsonSchema() {
    return "{\"$id\":\"https://vendor.example/scheme/mcloud/ama/data/AmaProfileRs.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AmaProfileRs\",\"description\":\"Profile response for authentication mobile app module\",\"type\":\"object\",\"properties\":{\"online\":{\"$ref\":\"./OnlinePersoData.json\",\"description\":\"Data for online authentication\",\"_javaField_\":\"online\"},\"qr\":{\"$ref\":\"./QrPersoData.json\",\"description\":\"Data for offline QR authentication\",\"_javaField_\":\"qr\"}}}";
  }

  @Override
  public JsonOutput appendTo(final JsonOutput jsonOutput) {
    // Known members are written before the extras; a null payload produces no key at all.
    jsonOutput.addObjectOpen();
    if (online != null) {
      jsonOutput.add("online", online);
    }
    if (qr != null) {
      jsonOutput.add("qr", qr);
    }
    if (!additionalProperties.isEmpty()) {
      for (final String key : additionalProperties.keySet()) {
        jsonOutput.add(key, additionalProperties.get(key));
      }
    }
    jsonOutput.addObjectClose();
    return jsonOutput;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof AmaProfileRs)) {
      return false;
    }
    final AmaProfileRs other = ((AmaProfileRs) obj);
    // Null-safe comparison of the two payloads and the extra-property map; all three must match.
    return (((this.online == other.online) || ((this.online != null) && this.online.equals(other.online)))&&((this.qr == other.qr) || ((this.qr != null) && this.qr.equals(other.qr))))&&((this.additionalProperties == other.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(other.additionalProperties)));
  }

  public Map<String, JsonAny> getAdditionalProperties() {
    return additionalProperties;
  }

  public JsonAny getAdditionalProperty(final String key) {
    return additionalProperties.get(key);
  }

  public OnlinePersoData getOnline() {
    return online;
  }

  public QrPersoData getQr() {
    return qr;
  }

  @Override
  public int hashCode() {
    // Combines the three fields in a fixed order with multiplier 31, and a null field counts as 0.
    int result = 1;
    result = (31 * result)+((this.online == null)? 0 :this.online.hashCode());
    result = (31 * result)+((this.qr == null)? 0 :this.qr.hashCode());
    result = (31 * result)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode());
    return result;
  }

  @Override
  public void mergeFrom(final JsonAny jsonValue) {
    fromJsonInput(jsonValue);
  }

  /**
   * A put on the live map, so a later call with the same key overwrites the earlier one; this is
   * returned for chaining.
   */
  public AmaProfileRs setAdditionalProperty(final String key, final JsonAny value) {
    this.additionalProperties.put(key, value);
    return this;
  }

  public AmaProfileRs setOnline(final OnlinePersoData online) {
    this.online = online;
    return this;
  }

  public AmaProfileRs setQr(final QrPersoData qr) {
    this.qr = qr;
    return this;
  }

  @Override
  public String toString() {
    final StringBuilder buf = new StringBuilder();
    toString(buf);
    return buf.toString();
  }

  @Override
  public StringBuilder toString(final StringBuilder buf) {
    // Commas are appended after each part, and setCharAt swaps the last character for a space
    // before the closing brace. With only online set, "{ \"online\": X," ends as "{ \"online\": X
    // }".
    buf.append("{ ");
    if (online != null) {
      buf.append("\"online\": ");
      online.toString(buf);
      buf.append(',');
    }
    if (qr != null) {
      buf.append("\"qr\": ");
      qr.toString(buf);
      buf.append(',');
    }
    if (!additionalProperties.isEmpty()) {
      // The JsonOutput appends straight into buf, so the extra entries sit inside the "_More"
      // braces.
      final JsonOutput out = new JsonOutput(buf);
      buf.append("\"_More\": { ");
      for (final String key : additionalProperties.keySet()) {
        out.add(key, additionalProperties.get(key));
      }
      buf.append(" },");
    }
    buf.setCharAt(buf.length()-1, ' ');
    buf.append('}');
    return buf;
  }

  /**
   * The body is empty, so validation never throws, whichever payloads are present.
   */
  @Override
  public void validate() throws ValidationException {
  }

}
