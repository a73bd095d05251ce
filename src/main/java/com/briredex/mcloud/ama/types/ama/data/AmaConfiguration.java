/*
 * Holds the authentication mobile app settings and converts them to and from JSON. fromJsonInput
 * reads a JsonAny object key by key, and the JSON constructor, from and mergeFrom all call it.
 * Recognized keys set typed fields, and any other key is kept as raw JSON in additionalProperties.
 * appendTo and toString write the same fields back in a fixed order, skipping nulls, with the
 * extra keys last. Reading merges into the current state instead of replacing it, so the field
 * defaults stay for keys the input leaves out.
 */
package com.briredex.mcloud.ama.types.ama.data;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.RegistrationType;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Configuration for authentication mobile app module
 */
public class AmaConfiguration implements JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   * These defaults hold for the no-argument and JSON constructors. The six-argument constructor
   * overwrites every one of these fields, null included, and leaves additionalProperties empty.
   */
  private Long authKeyLife = 8640000L;
  private Long authKeyReplenish = 5184000L;
  /**
   * LinkedHashSet keeps first-insertion order, which appendTo and toString follow, and drops an
   * element equal to one already present.
   */
  private Set<RegistrationType> verifyRegistrations = new LinkedHashSet<>();
  private Boolean verifyCard = false;
  private Integer authTimeout = 960;
  /**
   * Receives every input key that fromJsonInput does not match. LinkedHashMap keeps these keys in
   * arrival order for output, and a repeated key keeps its first position but takes the later
   * value.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

  /**
   * Has no default, so counters is left out of output until it is set or read from JSON.
   */
  private AmaCounters counters;

  public AmaConfiguration() {
  }

  public AmaConfiguration(JsonAny message) {
    fromJsonInput(message);
  }

  /**
   * Stores the given set by reference, so later changes to the caller's set show up in this
   * object.
   */
  public AmaConfiguration(Long authKeyLife, Long authKeyReplenish, Set<RegistrationType> verifyRegistrations, Boolean verifyCard, AmaCounters counters, Integer authTimeout) {
    this.authKeyLife = authKeyLife;
    this.authKeyReplenish = authKeyReplenish;
    this.verifyRegistrations = verifyRegistrations;
    this.verifyCard = verifyCard;
    this.counters = counters;
    this.authTimeout = authTimeout;
  }

  /**
   * Maps JSON null to a null result instead of an empty configuration; any other value goes to the
   * constructor, which reads it as an object.
   */
  public static AmaConfiguration from(JsonAny json) {
    if(json.isNull()) {
      return null;
    }
    return new AmaConfiguration(json);
  }

  /**
   * Only keys present in the message change state. Absent keys keep their current values, and a
   * later duplicate key overwrites an earlier one for the scalar fields.
   */
  private void fromJsonInput(JsonAny message) 
  {
    Iterator<JsonEntry> j=message.readObject();
    while (j.hasNext()) {
      JsonEntry entry=j.next();
      String s1=entry.getKey();
      JsonAny value=entry.getValue();
      switch(s1) {
        case "authKeyLife":
          authKeyLife = value.readLong();
          break;
        case "authKeyReplenish":
          authKeyReplenish = value.readLong();
          break;
        // Items are added to the existing set, not to a fresh one. Merging two messages that each
        // carry verifyRegistrations therefore yields the union of both arrays.
        case "verifyRegistrations":
          Iterator<JsonAny> items=value.readArray();
          while(items.hasNext()) {
            verifyRegistrations.add(RegistrationType.from(items.next()));
          }
          break;
        case "verifyCard":
          verifyCard = value.readBoolean();
          break;
        // AmaCounters.from returns null for a JSON null, so an explicit null here clears counters.
        case "counters":
          counters = AmaCounters.from(value);
          break;
        case "authTimeout":
          authTimeout = value.readInt();
          break;
        // Unknown keys are stored through readAny, so appendTo writes them back after the known
        // fields.
        default:
          setAdditionalProperty(s1, value.readAny());
      }
    }
  }

  /**
   * Returns a fixed draft-07 JSON Schema text describing the six known properties and their
   * defaults; nothing in this class reads it while parsing or validating.
   */
  public static String getJsonSchema() {
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/ama/data/AmaConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AmaConfiguration\",\"description\":\"Configuration for authentication mobile app module\",\"type\":\"object\",\"properties\":{\"authKeyLife\":{\"type\":\"integer\",\"format\":\"int64\",\"description\":\"Authentication key lifetime in seconds (default 100 days)\",\"default\":8640000,\"_javaField_\":\"authKeyLife\"},\"authKeyReplenish\":{\"type\":\"integer\",\"format\":\"int64\",\"description\":\"Authentication key recommended replenishment interval in seconds (default 60 days)\",\"default\":5184000,\"_javaField_\":\"authKeyReplenish\"},\"verifyRegistrations\":{\"type\":\"array\",\"uniqueItems\":true,\"items\":{\"existingJavaType\":\"com.briredex.mcloud.types.basic.RegistrationType\",\"type\":\"string\"},\"description\":\"Additional static information verification\",\"_javaField_\":\"verifyRegistrations\"},\"verifyCard\":{\"type\":\"boolean\",\"description\":\"Verify card number before authentication (when PAN is provided)\",\"default\":false,\"_javaField_\":\"verifyCard\"},\"counters\":{\"$ref\":\"./AmaCounters.json\",\"description\":\"Init/reset values for AMA counters\",\"_javaField_\":\"counters\"},\"authTimeout\":{\"type\":\"integer\",\"description\":\"Authentication session timeout in seconds (default 16 min)\",\"default\":960,\"_javaField_\":\"authTimeout\"}}}";
  }

  @Override
  public JsonOutput appendTo(final JsonOutput jsonOutput) {
    // Fields are written in declaration order, each only when non-null. An empty
    // verifyRegistrations set is left out entirely, so an input with an empty array comes back
    // without that key.
    jsonOutput.addObjectOpen();
    if (authKeyLife != null) {
      jsonOutput.add("authKeyLife", authKeyLife.longValue());
    }
    if (authKeyReplenish != null) {
      jsonOutput.add("authKeyReplenish", authKeyReplenish.longValue());
    }
    if (verifyRegistrations != null&&!verifyRegistrations.isEmpty()) {
      jsonOutput.addArrayOpen("verifyRegistrations");
      for (RegistrationType element:verifyRegistrations) {
        // Null elements are skipped here, while toString prints them as null.
        if (element != null) {
          jsonOutput.add(element);
        }
      }
      jsonOutput.addArrayClose();
    }
    if (verifyCard != null) {
      jsonOutput.add("verifyCard", verifyCard.booleanValue());
    }
    if (counters != null) {
      jsonOutput.add("counters", counters);
    }
    if (authTimeout != null) {
      jsonOutput.add("authTimeout", authTimeout.intValue());
    }
    if (!additionalProperties.isEmpty()) {
      for (String key: additionalProperties.keySet()) {
        jsonOutput.add(key, additionalProperties.get(key));
      }
    }
    jsonOutput.addObjectClose();
    return jsonOutput;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if ((other instanceof AmaConfiguration) == false) {
      return false;
    }
    AmaConfiguration rhs = ((AmaConfiguration) other);
    // Compares all seven fields, additionalProperties included, and treats two nulls as equal; the
    // order of checks matches hashCode.
    return ((((((((this.authKeyReplenish == rhs.authKeyReplenish)||((this.authKeyReplenish!= null)&&this.authKeyReplenish.equals(rhs.authKeyReplenish)))&&((this.counters == rhs.counters)||((this.counters!= null)&&this.counters.equals(rhs.counters))))&&((this.authTimeout == rhs.authTimeout)||((this.authTimeout!= null)&&this.authTimeout.equals(rhs.authTimeout))))&&((this.verifyRegistrations == rhs.verifyRegistrations)||((this.verifyRegistrations!= null)&&this.verifyRegistrations.equals(rhs.verifyRegistrations))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.authKeyLife == rhs.authKeyLife)||((this.authKeyLife!= null)&&this.authKeyLife.equals(rhs.authKeyLife))))&&((this.verifyCard == rhs.verifyCard)||((this.verifyCard!= null)&&this.verifyCard.equals(rhs.verifyCard))));
  }

  public Map<String, JsonAny> getAdditionalProperties() {
    // Returns the live map, so edits made through it change this object's output, equals and
    // hashCode.
    return this.additionalProperties;
  }

  public JsonAny getAdditionalProperty(String name) {
    return this.additionalProperties.get(name);
  }

  /**
   * Authentication key lifetime in seconds (default 100 days)
   */
  public Long getAuthKeyLife() {
    return authKeyLife;
  }

  /**
   * Authentication key recommended replenishment interval in seconds (default 60 days)
   */
  public Long getAuthKeyReplenish() {
    return authKeyReplenish;
  }

  /**
   * Authentication session timeout in seconds (default 16 min)
   */
  public Integer getAuthTimeout() {
    return authTimeout;
  }

  /**
   * Init/reset values for AMA counters
   */
  public AmaCounters getCounters() {
    return counters;
  }

  /**
   * Verify card number before authentication (when PAN is provided)
   */
  public Boolean getVerifyCard() {
    return verifyCard;
  }

  /**
   * Additional static information verification
   */
  public Set<RegistrationType> getVerifyRegistrations() {
    return verifyRegistrations;
  }

  @Override
  public int hashCode() {
    // Combines the same seven fields as equals with the usual multiply-by-31 step, counting null
    // as 0, so equal objects hash alike.
    int result = 1;
    result = ((result* 31)+((this.authKeyReplenish 
                          == null)? 0 :this.authKeyReplenish.hashCode()));
    result = ((result* 31)+((this.counters 
                          == null)? 0 :this.counters.hashCode()));
    result = ((result* 31)+((this.authTimeout 
                          == null)? 0 :this.authTimeout.hashCode()));
    result = ((result* 31)+((this.verifyRegistrations 
                          == null)? 0 :this.verifyRegistrations.hashCode()));
    result = ((result* 31)+((this.additionalProperties 
                          == null)? 0 :this.additionalProperties.hashCode()));
    result = ((result* 31)+((this.authKeyLife 
                          == null)? 0 :this.authKeyLife.hashCode()));
    result = ((result* 31)+((this.verifyCard 
                          == null)? 0 :this.verifyCard.hashCode()));
    return result;
  }

  @Override
  public void mergeFrom(JsonAny message) {
    // Merging {"authTimeout": 30} into a default object changes only authTimeout and keeps
    // authKeyLife at 8640000 and every extra key already stored.
    fromJsonInput(message);
  }

  /**
   * Accepts any name, a known field name included, and replaces any earlier value stored under
   * that name.
   */
  public AmaConfiguration setAdditionalProperty(String name, JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  /**
   * Authentication key lifetime in seconds (default 100 days)
   */
  public AmaConfiguration setAuthKeyLife(Long authKeyLife) {
    this.authKeyLife = authKeyLife;
    return this;
  }

  /**
   * Authentication key recommended replenishment interval in seconds (default 60 days)
   */
  public AmaConfiguration setAuthKeyReplenish(Long authKeyReplenish) {
    this.authKeyReplenish = authKeyReplenish;
    return this;
  }

  /**
   * Authentication session timeout in seconds (default 16 min)
   */
  public AmaConfiguration setAuthTimeout(Integer authTimeout) {
    this.authTimeout = authTimeout;
    return this;
  }

  /**
   * Init/reset values for AMA counters
   */
  public AmaConfiguration setCounters(AmaCounters counters) {
    this.counters = counters;
    return this;
  }

  /**
   * Verify card number before authentication (when PAN is provided)
   */
  public AmaConfiguration setVerifyCard(Boolean verifyCard) {
    this.verifyCard = verifyCard;
    return this;
  }

  /**
   * Additional static information verification
   */
  public AmaConfiguration setVerifyRegistrations(Set<RegistrationType> verifyRegistrations) {
    // Stores the set by reference; fromJsonInput later adds to whatever set is held here.
    this.verifyRegistrations = verifyRegistrations;
    return this;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString(StringBuilder builder) {
    // Each present field is followed by a comma, and the final setCharAt turns the last character
    // into a space. With only authTimeout 960 set, this yields { "authTimeout": 960 }. With
    // nothing set, the space after the opening brace is overwritten by a space, giving { }.
    builder.append("{ ");
    if (authKeyLife != null) {
      builder.append("\"authKeyLife\": ");
      builder.append(authKeyLife.toString());
      builder.append(',');
    }
    if (authKeyReplenish != null) {
      builder.append("\"authKeyReplenish\": ");
      builder.append(authKeyReplenish.toString());
      builder.append(',');
    }
    if (verifyRegistrations != null&&!verifyRegistrations.isEmpty()) {
      builder.append("\"verifyRegistrations\": [");
      Iterator<RegistrationType> iter = verifyRegistrations.iterator();
      // Calling next() before hasNext() works because the set was checked to be non-empty; the
      // loop puts ", " only between elements.
      while (true) {
        RegistrationType element = iter.next();
        if(element != null) {
          element.toString(builder);
        }
        else {
          builder.append("null");
        }
        if (iter.hasNext()) {
          builder.append(", ");
        }
        else {
          break;
        }
      }
      builder.append("],");
    }
    if (verifyCard != null) {
      builder.append("\"verifyCard\": ");
      builder.append(verifyCard.toString());
      builder.append(',');
    }
    if (counters != null) {
      builder.append("\"counters\": ");
      counters.toString(builder).append(',');
    }
    if (authTimeout != null) {
      builder.append("\"authTimeout\": ");
      builder.append(authTimeout.toString());
      builder.append(',');
    }
    if (!additionalProperties.isEmpty()) {
      // JsonOutput wraps the same builder, so its writes land between the _More braces that are
      // appended directly.
      JsonOutput jsonOutput = new JsonOutput(builder);
      builder.append("\"_More\": { ");
      for (String key: additionalProperties.keySet()) {
        jsonOutput.add(key, additionalProperties.get(key));
      }
      builder.append(" },");
    }
    builder.setCharAt(builder.length()- 1, ' ');
    builder.append('}');
    return builder;
  }

  /**
   * Accepts every state: the body has no checks, so validate never throws.
   */
  @Override
  public void validate()
      throws ValidationException {
  }
}
