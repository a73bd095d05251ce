/*
 * Holds a keystore location and password and maps them to and from a JSON object; other JSON keys
 * are kept in additionalProperties and written back by appendTo. Both fields start with non-null
 * defaults, so a new instance writes both keys. appendTo writes the password as stored, while
 * toString masks it, which keeps it out of text built for display. equals and hashCode compare the
 * location, the password and the extra-property map.
 */
package com.briredex.mcloud.types.data.tokenization;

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

public class KeystoreConfiguration implements JsonClassSchema, JsonIoMessage, HasValidate {
  /**
   * Field initializers run before the JSON constructor reads its input, so a key missing from the
   * JSON keeps its default.
   */
  private String location = "";
  private String password = "changeit";
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap();

  public KeystoreConfiguration() {
  }

  public KeystoreConfiguration(JsonAny input) {
    fromJsonInput(input);
  }

  /**
   * Replaces both defaults. A null argument makes that key disappear from both output forms.
   */
  public KeystoreConfiguration(String location, String password) {
    this.location = location;
    this.password = password;
  }

  public static KeystoreConfiguration from(JsonAny input) {
    if (input.isNull())
      return null;
    // A JSON null gives null rather than an instance with default values.
    return new KeystoreConfiguration(input);
  }

  @Override
  public JsonOutput appendTo(JsonOutput output) {
    output.addObjectOpen();
    if (this.location != null)
      output.add("location", this.location);
    // The real password value is written here; only toString masks it.
    if (this.password != null)
      output.add("password", this.password);
    if (additionalProperties.isEmpty() == false) {
      Iterator<String> iter = additionalProperties.keySet().iterator();
      while (iter.hasNext()) {
        String additionalPropertyName = iter.next();
        // Unknown keys read earlier follow the two known ones, flat and in insertion order.
        output.add(additionalPropertyName, additionalProperties.get(additionalPropertyName));
      }
    }
    output.addObjectClose();
    return output;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if ((obj instanceof KeystoreConfiguration) == false) {
      return false;
    }
    KeystoreConfiguration other = ((KeystoreConfiguration) obj);
    if ((location == other.location) || ((location != null) && location.equals(other.location))) {
      // The password takes part in equality, so two configurations that differ only in password
      // are not equal.
      if ((password == other.password) || ((password != null) && password.equals(other.password))) {
        if ((additionalProperties == other.additionalProperties) || ((additionalProperties != null) && additionalProperties.equals(other.additionalProperties))) {
          return true;
        }
      }
    }
    return false;
  }

  public Map<String, JsonAny> getAdditionalProperties() {
    // Returns the live map; changes made through it change this object.
    return this.additionalProperties;
  }

  public JsonAny getAdditionalProperty(String name) {
    return this.additionalProperties.get(name);
  }

  public String getLocation() {
    return location;
  }

  public String getPassword() {
    return password;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = ((result * 31) + ((location == null) ? 0 : location.hashCode()));
    // Uses the same three fields as equals, combined with 31 from a seed of 1.
    result = ((result * 31) + ((password == null) ? 0 : password.hashCode()));
    result = ((result * 31) + ((additionalProperties == null) ? 0 : additionalProperties.hashCode()));
    return result;
  }

  @Override
  public void mergeFrom(JsonAny input) {
    // Only keys present in the input are replaced; earlier values and extras stay.
    fromJsonInput(input);
  }

  public KeystoreConfiguration setAdditionalProperty(String name, JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  public KeystoreConfiguration setLocation(String location) {
    this.location = location;
    return this;
  }

  public KeystoreConfiguration setPassword(String password) {
    this.password = password;
    return this;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public void validate()
      throws ValidationException
  {
  }

  @Override
  public StringBuilder toString(StringBuilder sb) {
    sb.append("{ ");
    if (this.location != null) {
      sb.append("\"location\": ");
      // The location goes through addJsonString for JSON string output.
      JsonOutput.addJsonString(sb, this.location);
      sb.append(',');
    }
    // The password is masked in this text.
    if (this.password != null) {
      sb.append("\"password\": ");
      JsonOutput.addJsonString(sb, "****");
      sb.append(',');
    }
    if (additionalProperties.isEmpty() == false) {
      JsonOutput output = new JsonOutput(sb);
      sb.append("\"_More\": { ");
      Iterator<String> iter = additionalProperties.keySet().iterator();
      while (iter.hasNext()) {
        String additionalPropertyName = iter.next();
        output.add(additionalPropertyName, additionalProperties.get(additionalPropertyName));
      }
      sb.append(" },");
    }
    // Turns the trailing comma into a space; if no field was written, it overwrites the space
    // after "{" instead, giving "{ }".
    sb.setCharAt((sb.length() - 1), ' ');
    sb.append('}');
    return sb;
  }

  private void fromJsonInput(JsonAny input) {
    Iterator<JsonEntry> iter = input.readObject();
    while (iter.hasNext()) {
      JsonEntry current = iter.next();
      String field = current.getKey();
      JsonAny value = current.getValue();
      switch (field) {
        case "location": {
          this.location = value.readString();
          break;
        }
        case "password": {
          this.password = value.readString();
          break;
        }
        default: {
          // Any other key is stored; if the same name appears again, the later value replaces the
          // earlier one.
          setAdditionalProperty(field, value.readAny());
        }
      }
    }
  }

  public static String getJsonSchema() {
    // Describes the two known properties with their defaults and their Java field names.
    return "{\"$id\":\"https://schema.example/scheme/mcloud/data/hsm/tokenization/KeystoreConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"KeystoreConfiguration\",\"description\":\"Apple/Google/Samsung Pay keystore configuration\",\"type\":\"object\",\"properties\":{\"location\":{\"type\":\"string\",\"description\":\"Keystore location\",\"default\":\"\",\"_javaField_\":\"location\"},\"password\":{\"type\":\"string\",\"description\":\"Keystore password\",\"default\":\"changeit\",\"_javaField_\":\"password\"}}}";
  }
}
