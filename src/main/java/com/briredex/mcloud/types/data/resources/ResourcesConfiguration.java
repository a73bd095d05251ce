/*
 * Holds where resources are stored, a filesystem path and a FoundationDB configuration, both
 * optional, and converts it to and from CBOR and JSON. The constructors from wire data and both
 * mergeFrom methods go through fromCborObject or fromJsonInput, which set only the members present
 * in the input. CBOR uses key 1 for path and 2 for foundationDB and rejects any other key, while
 * JSON uses the names "path" and "foundationDB" and stores other members in additionalProperties.
 * Those extras are echoed by the JSON appendTo and toString but dropped from CBOR output.
 */
package com.briredex.mcloud.types.data.resources;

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
import com.briredex.mcloud.types.common.FdbConfiguration;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resources configuration
 */
public class ResourcesConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   * Unknown JSON members keyed by name; never null, as it is set here and only added to.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
  private String                    path;
  private FdbConfiguration          foundationDB;

  public ResourcesConfiguration() {
  }

  public ResourcesConfiguration(final CborObject object) {
    fromCborObject(object);
  }

  public ResourcesConfiguration(final JsonAny json) {
    fromJsonInput(json);
  }

  public ResourcesConfiguration(final String path, final FdbConfiguration foundationDB) {
    this.path = path;
    this.foundationDB = foundationDB;
  }

  /**
   * No null check here, unlike the JSON factory; the value is converted with asObject and parsed
   * directly.
   */
  public static ResourcesConfiguration from(final CborValue value) {
    return new ResourcesConfiguration(value.asObject());
  }

  public static ResourcesConfiguration from(final JsonAny json) {
    // A JSON null maps to a null reference, not an empty configuration.
    return json.isNull() ? null : new ResourcesConfiguration(json);
  }

  private void fromCborObject(final CborObject object) {
    for (CborPair pair : object) {
      // Keys arrive as long and are narrowed to int before dispatch, so only the low 32 bits
      // matter.
      final int key = (int)pair.getKey().asInt();
      final CborValue val = pair.getValue();
      switch (key) {
        case 1:
          // Key 1 holds the path as text and key 2 the nested FdbConfiguration, following the
          // schema indexes.
          path = val.asString();
          break;
        case 2:
          foundationDB = FdbConfiguration.from(val);
          break;
        default:
          // An unknown key stops parsing with CborException, leaving pairs read before it applied.
          throw new CborException("Unexpected member index: " + key);
      }
    }
  }

  private void fromJsonInput(final JsonAny json) {
    final Iterator<JsonEntry> it = json.readObject();
    while (it.hasNext()) {
      final JsonEntry entry = it.next();
      final String key = entry.getKey();
      final JsonAny val = entry.getValue();
      switch (key) {
        case "path":
          path = val.readString();
          break;
        case "foundationDB":
          foundationDB = FdbConfiguration.from(val);
          break;
        default:
          // Unknown JSON names are kept rather than rejected; a repeated name keeps its first
          // position but takes the last value.
          setAdditionalProperty(key, val.readAny());
      }
    }
  }

  /**
   * The schema lists no required properties, so an object with neither member matches it.
   */
  public static String getJsonSchema() {
    return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hce/ResourcesConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ResourcesConfiguration\",\"description\":\"Resources configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"path\":{\"type\":\"string\",\"description\":\"Simple case: filesystem path where resources are stored\",\"index\":1,\"_javaField_\":\"path\"},\"foundationDB\":{\"$ref\":\"../../common/FdbConfiguration.json\",\"description\":\"Foundation DB configuration\",\"index\":2,\"_javaField_\":\"foundationDB\"}}}";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CborOutput appendTo(final CborOutput output) {
    // Only non-null members are written, so an empty configuration encodes as an empty map closed
    // by addBreak.
    output.addMap();
    if (path != null) {
      output.add(1L).add(path);
    }
    if (foundationDB != null) {
      output.add(2L).add(foundationDB);
    }
    output.addBreak();

    return output;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public JsonOutput appendTo(final JsonOutput output) {
    output.addObjectOpen();
    if (path != null) {
      output.add("path", path);
    }
    if (foundationDB != null) {
      output.add("foundationDB", foundationDB);
    }
    // Extras are appended after the known members in insertion order, so unknown members survive a
    // JSON round trip.
    if (!additionalProperties.isEmpty()) {
      for (String key : additionalProperties.keySet()) {
        output.add(key, additionalProperties.get(key));
      }
    }
    output.addObjectClose();
    return output;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof ResourcesConfiguration)) {
      return false;
    }
    ResourcesConfiguration other = (ResourcesConfiguration)obj;
    // Compares foundationDB, path and additionalProperties, the same fields hashCode folds
    // together, keeping the two consistent.
    return ((this.foundationDB == other.foundationDB) || (this.foundationDB != null && this.foundationDB.equals(other.foundationDB))) && ((this.path == other.path) || (this.path != null && this.path.equals(other.path))) && ((this.additionalProperties == other.additionalProperties) || (this.additionalProperties != null && this.additionalProperties.equals(other.additionalProperties)));
  }

  /**
   * Returns the map itself, so edits through it change this object's equality, hash and output.
   */
  public Map<String, JsonAny> getAdditionalProperties() {
    return additionalProperties;
  }

  public JsonAny getAdditionalProperty(final String key) {
    return additionalProperties.get(key);
  }

  public FdbConfiguration getFoundationDB() {
    return foundationDB;
  }

  public String getPath() {
    return path;
  }

  @Override
  public int hashCode() {
    // Folds foundationDB, path and additionalProperties in that order with factor 31; with only
    // path "a" (hash 97): 31*31 = 961, plus 97 gives 1058, times 31 gives 32798.
    int hashcode = 31 + ((foundationDB == null) ? 0 : foundationDB.hashCode());
    hashcode *= 31;
    hashcode += ((path == null) ? 0 : path.hashCode());
    hashcode *= 31;
    hashcode += ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
    return hashcode;
  }

  public void mergeFrom(final CborObject object) {
    fromCborObject(object);
  }

  /**
   * Applies only the JSON members present, keeping other fields and adding unknown names to the
   * existing extras.
   */
  public void mergeFrom(final JsonAny json) {
    fromJsonInput(json);
  }

  public ResourcesConfiguration setAdditionalProperty(final String key, final JsonAny value) {
    additionalProperties.put(key, value);
    return this;
  }

  public ResourcesConfiguration setFoundationDB(final FdbConfiguration foundationDB) {
    this.foundationDB = foundationDB;
    return this;
  }

  public ResourcesConfiguration setPath(final String path) {
    this.path = path;
    return this;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString(StringBuilder sb) {
    sb.append("{ ");
    if (path != null) {
      sb.append("\"path\": ");
      // The path is escaped as a JSON string, while the nested configuration prints itself.
      JsonOutput.addJsonString(sb, path);
      sb.append(',');
    }
    if (foundationDB != null) {
      sb.append("\"foundationDB\": ");
      foundationDB.toString(sb).append(',');
    }

    if (!additionalProperties.isEmpty()) {
      final JsonOutput wr = new JsonOutput(sb);
      sb.append("\"_More\": { ");
      for (String key : additionalProperties.keySet()) {
        wr.add(key, additionalProperties.get(key));
      }

      sb.append(" },");
    }

    // Overwrites the trailing comma of the last member with a space, so '{ "path": "a",' becomes
    // '{ "path": "a" }'; with no members the space after the brace is overwritten by a space,
    // giving '{ }'.
    sb.setCharAt(sb.length() - 1, ' ');
    return sb.append('}');
  }

  /**
   * Accepts any state, including both members null.
   */
  public void validate() throws ValidationException {


  }

}
