/*
 * Holds a client's list of past activity records and converts it to and from CBOR and JSON. CBOR
 * input is a map keyed by integer member index, where index 1 carries the records array and any
 * other index raises an error. JSON input reads the key "records" and keeps every other key in an
 * ordered map of extra properties. Both readers append to the current list, so mergeFrom adds
 * records rather than replacing them. Writers leave out records when the list is null or empty,
 * and only the JSON writer emits the extra properties.
 */
package com.briredex.mcloud.types.common;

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

/*
 * ClientHistory
 * Client history journal
 */
public class ClientHistory implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

  public ClientHistory() {
  }

  @SuppressWarnings ("unchecked")
  public static ClientHistory from (CborValue value) {
    return new ClientHistory(value.asObject());
  }

  @SuppressWarnings ("unchecked")
  public static ClientHistory from (JsonAny value) {
    // A JSON null gives a null result rather than an empty history.
    return value.isNull() ? null : new ClientHistory(value);
  }

  /**
   * Starts as an empty list so the readers can append to it. The list-taking constructor and
   * setRecords store the caller's list itself, so a later merge adds to that list.
   */
  private List<PastActivity> records = new ArrayList<PastActivity>();
  // Properties not mapped to a declared field
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

  public ClientHistory(CborObject cbor) {
    fromCborObject(cbor);
  }

  public ClientHistory(JsonAny json) {
    fromJsonInput(json);
  }

  public ClientHistory(List<PastActivity> records) {
    this.records = records;
  }

  private void fromCborObject(CborObject cbor) {
    @SuppressWarnings ("unchecked")
    Iterator<CborPair> iter = cbor.iterator();
    while (iter.hasNext()) {
      CborPair pair = iter.next();
      // Keys are the numeric indexes declared as "index" in the schema below.
      int i = pair.getKey().asInt();
      CborValue value = pair.getValue();
      switch (i) {
        case 1:
          @SuppressWarnings ("unchecked")
          Iterator<CborValue> iter2 = value.asArray();
          while (iter2.hasNext()) {
            records.add(PastActivity.from(iter2.next()));
          }
          break;
        default:
          // Parsing stops here, but records decoded from earlier pairs stay in the list.
          throw new CborException ("Unexpected member index: "+i);
      }
    }
  }

  private void fromJsonInput(JsonAny json) {
    String key;
    JsonAny value;
    @SuppressWarnings ("unchecked")
    Iterator<JsonEntry> iter = json.readObject();
    while (iter.hasNext()) {
      JsonEntry entry = iter.next();
      key = entry.getKey();
      value = entry.getValue();
      switch (key) {
        case "records":
          @SuppressWarnings ("unchecked")
          Iterator<JsonAny> iter2 = value.readArray();
          while (iter2.hasNext()) {
            records.add(PastActivity.from(iter2.next()));
          }
          break;
        default:
          // A repeated unknown key overwrites its earlier value but keeps its first position in
          // the LinkedHashMap.
          setAdditionalProperty(key, value.readAny());
      }
    }
  }

  public static String getJsonSchema() {
    return JSON_SCHEMA;
  }

  public CborOutput appendTo(CborOutput output) {
    // The map, and the records array inside it, are each closed with addBreak. Every open call
    // therefore needs its matching break in the same order.
    output.addMap();
    if (records!=null && !records.isEmpty()) {
      output.add(1L).addArray();
      for (PastActivity item : records) {
        // Null entries are skipped, so the encoded array can be shorter than the list in memory.
        // toString prints them as null instead.
        if (item!=null) output.add(item);
      }
      output.addBreak();
    }
    output.addBreak();
    return output;
  }

  public JsonOutput appendTo(JsonOutput output) {
    output.addObjectOpen();
    if (records!=null && !records.isEmpty()) {
      output.addArrayOpen("records");
      for (PastActivity item : records) {
        if (item!=null) output.add(item);
      }
      output.addArrayClose();
    }
    // Unknown JSON keys read earlier are written back after records. This keeps them on a JSON
    // round trip, which the CBOR writer does not do.
    if (!additionalProperties.isEmpty()) {
      for (String key : additionalProperties.keySet()) {
        output.add(key, additionalProperties.get(key));
      }
    }
    output.addObjectClose();
    return output;
  }

  @SuppressWarnings ("unchecked")
  public boolean equals(Object object) {
    if (object == this) return true;
    if (!(object instanceof ClientHistory)) return false;
    ClientHistory other = (ClientHistory) object;
    // Extra properties count toward equality, so two histories with equal records but different
    // unknown keys are not equal.
    if (records!= other.records && (records== null || !records.equals(other.records))) return false;
    if (additionalProperties!= other.additionalProperties && (additionalProperties== null || !additionalProperties.equals(other.additionalProperties))) return false;
    return true;
  }

  public Map<String, JsonAny> getAdditionalProperties() {
    return additionalProperties;
  }

  public JsonAny getAdditionalProperty(String name) {
    return additionalProperties.get(name);
  }

  public List<PastActivity> getRecords() {
    return records;
  }

  public int hashCode() {
    int result = 1;
    // Uses the same two fields as equals so equal objects hash alike. For example, with both
    // fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
    result = 31 * result + ((records== null)? 0 : records.hashCode());
    result = 31 * result + ((additionalProperties== null)? 0 : additionalProperties.hashCode());
    return result;
  }

  @Override
  public void mergeFrom(CborObject message) {
    fromCborObject(message);
  }

  @Override
  public void mergeFrom(JsonAny message) {
    fromJsonInput(message);
  }

  public ClientHistory setAdditionalProperty(String name, JsonAny value) {
    additionalProperties.put(name, value);
    return this;
  }

  public ClientHistory setRecords(List<PastActivity> value) {
    this.records = value;
    return this;
  }

  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  public StringBuilder toString(StringBuilder out) {
    out.append("{ ");
    if (records!=null && !records.isEmpty()) {
      out.append("\"records\": [");
      for (Iterator<PastActivity> iter = records.iterator(); iter.hasNext(); ) {
        PastActivity item = iter.next();
        if (item!=null) {
          item.toString(out);
        }
        else {
          out.append("null");
        }
        if (iter.hasNext()) {
          out.append(", ");
        }
        else {
          // Ends the loop after the last item so no separator follows it.
          break;
        }
      }
      // Each section ends with a comma that the final setCharAt turns into a space.
      out.append("],");
    }
    if (!additionalProperties.isEmpty()) {
      // out2 writes into the same builder, so the extra properties land between the "_More"
      // braces.
      JsonOutput out2 = new JsonOutput(out);
      out.append("\"_More\": { ");
      for (String key : additionalProperties.keySet()) {
        out2.add(key, additionalProperties.get(key));
      }
      out.append(" },");
    }
    // Replaces the trailing comma, or the space after "{" when both sections are empty. An empty
    // history prints "{  }" that way.
    out.setCharAt(out.length()-1, ' ');
    out.append('}');
    return out;
  }

  /**
   * Performs no checks, so it never throws.
   */
  public void validate() throws ValidationException {
  }

  /**
   * The records index of 1 here must match the CBOR key used by the reader and writer. Changing it
   * breaks data encoded earlier.
   */
  private static final String JSON_SCHEMA
      = "{"
      +   "\"$id\":\"https://schemas.example/scheme/mcloud/data/clients/ClientHistory.json\","
      +   "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
      +   "\"title\":\"ClientHistory\","
      +   "\"description\":\"Client history journal\","
      +   "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
      +   "\"type\":\"object\","
      +   "\"properties\":{"
      +     "\"records\":{"
      +       "\"type\":\"array\","
      +       "\"items\":{\"$ref\":\"./PastActivity.json\"},"
      +       "\"description\":\"Add/remove client history records\","
      +       "\"index\":1,"
      +       "\"_javaField_\":\"records\""
      +     "}"
      +   "}"
      + "}";
}
