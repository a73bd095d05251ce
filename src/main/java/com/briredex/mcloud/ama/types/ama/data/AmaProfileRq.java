/*
 * Holds a JSON object with two optional typed members, "online" and "qr", plus any other keys, and
 * converts it both to and from JSON. Reading goes through fromJsonInput, which the JsonAny
 * constructor, from and mergeFrom all call. Writing goes through appendTo, while toString gives a
 * readable form that groups unknown keys under "_More". equals and hashCode cover the same three
 * fields, so equal objects hash alike.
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

public class AmaProfileRq implements JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   * LinkedHashMap keeps unknown keys in the order they were read or set, and appendTo and toString
   * emit them in that order.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
  private OnlineProfileRq online;
  private QrProfileRq qr;

  public AmaProfileRq() {
  }

  public AmaProfileRq(final OnlineProfileRq online, final QrProfileRq qr) {
    this.online = online;
    this.qr = qr;
  }

  public AmaProfileRq(final JsonAny input) {
    fromJsonInput(input);
  }

  /**
   * A JSON null yields null rather than an empty instance, so null and {} give different results;
   * any other input is read as an object.
   */
  public static AmaProfileRq from(final JsonAny input) {
    if (input.isNull()) {
      return null;
    }
    return new AmaProfileRq(input);
  }

  /**
   * Keys are applied one at a time as they arrive. A repeated "online" or "qr" key overwrites the
   * earlier value, and a repeated unknown key replaces its map entry. Fields whose keys are absent
   * keep their current values.
   */
  private void fromJsonInput(final JsonAny jsonValue) {
    for (final Iterator<JsonEntry> iterator = jsonValue.readObject(); iterator.hasNext();) {
      final JsonEntry entry = iterator.next();
      final String key = entry.getKey();
      final JsonAny value = entry.getValue();
      switch (key) {
        case "online": {
          this.online = OnlineProfileRq.from(value);
          break;
        }
        case "qr": {
          this.qr = QrProfileRq.from(value);
          break;
        }
        default: {
          // Unknown keys are stored as extra properties instead of being rejected, and appendTo
          // writes them back out.
          setAdditionalProperty(key, value.readAny());
          break;
        }
      }
    }
  }

  public static String getJsonSchema() {
    return "{\"$id\":\"https://vendor.example/scheme/mcloud/ama/data/AmaProfileRq.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AmaProfileRq\",\"description\":\"Profile request features\",\"type\":\"object\",\"properties\":{\"online\":{\"$ref\":\"./OnlineProfileRq.json\",\"description\":\"Request to update online authentication profile\",\"_javaField_\":\"online\"},\"qr\":{\"$ref\":\"./QrProfileRq.json\",\"description\":\"Request to update QR offline auth profile\",\"_javaField_\":\"qr\"}}}";
  }

  @Override
  public JsonOutput appendTo(final JsonOutput jsonOutput) {
    // Null members are left out entirely rather than written as JSON null; extra properties always
    // follow the two known members.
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
    if (!(obj instanceof AmaProfileRq)) {
      return false;
    }
    final AmaProfileRq other = ((AmaProfileRq) obj);
    // Each field is compared null-safely: two nulls match, and a null never equals a non-null
    // value.
    return (((this.online == other.online) || ((this.online != null) && this.online.equals(other.online)))&&((this.qr == other.qr) || ((this.qr != null) && this.qr.equals(other.qr))))&&((this.additionalProperties == other.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(other.additionalProperties)));
  }

  public Map<String, JsonAny> getAdditionalProperties() {
    return additionalProperties;
  }

  public JsonAny getAdditionalProperty(final String key) {
    return additionalProperties.get(key);
  }

  public OnlineProfileRq getOnline() {
    return online;
  }

  public QrProfileRq getQr() {
    return qr;
  }

  @Override
  public int hashCode() {
    // Each field is folded in with the usual multiply-by-31 step, and a null field adds 0.
    int result = 1;
    result = (31 * result)+((this.online == null)? 0 :this.online.hashCode());
    result = (31 * result)+((this.qr == null)? 0 :this.qr.hashCode());
    result = (31 * result)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode());
    return result;
  }

  /**
   * Nothing is cleared first. Keys in jsonValue override or extend the current state, and every
   * other field stays as it was.
   */
  @Override
  public void mergeFrom(final JsonAny jsonValue) {
    fromJsonInput(jsonValue);
  }

  /**
   * Returns this so setters can be chained; an existing key has its value replaced.
   */
  public AmaProfileRq setAdditionalProperty(final String key, final JsonAny value) {
    this.additionalProperties.put(key, value);
    return this;
  }

  public AmaProfileRq setOnline(final OnlineProfileRq online) {
    this.online = online;
    return this;
  }

  public AmaProfileRq setQr(final QrProfileRq qr) {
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
    // Every emitted member is followed by a comma, and setCharAt later turns the final character
    // into a space. With only qr set, "{ \"qr\": X," becomes "{ \"qr\": X }". With nothing set,
    // the buffer ends in "{ ", its space stays a space, and the result is "{ }".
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
      // The JsonOutput writes into this same buffer, so its entries land between the "_More"
      // braces appended directly around the loop.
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
   * No constraints are checked, so every combination of null or set members passes without an
   * exception.
   */
  @Override
  public void validate() throws ValidationException {
  }

}
