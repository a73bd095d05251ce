/*
 * Holds five connection settings (host, port, pool count, pool timeout and socket timeout) and
 * maps them to and from a JSON object with snake_case keys. Each field starts with a default
 * value. Reading JSON changes only the keys that are present, and keeps any unknown keys in
 * additionalProperties so appendTo can write them back. equals and hashCode cover all six fields,
 * and toString renders JSON-like text with the extra keys grouped under "_More".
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

public class HsmConnectConfiguration implements JsonClassSchema, JsonIoMessage, HasValidate {
  /**
   * Field initializers run before any constructor body, so the JSON constructor starts from these
   * defaults and only keys found in the input replace them. The schema string lists the same
   * defaults.
   */
  private String host = "127.0.0.1";
  private Integer port = 15005;
  /**
   * The pool and socket timeouts are plain integers; the units are set by whatever code consumes
   * these values.
   */
  private Integer poolCount = 10;
  private Integer poolTimeout = 10000;
  private Integer socketTimeout = 10000;
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap();

  public HsmConnectConfiguration() {
  }

  public HsmConnectConfiguration(JsonAny input) {
    fromJsonInput(input);
  }

  /**
   * Replaces every default, nulls included. A null passed here makes appendTo and toString omit
   * that key.
   */
  public HsmConnectConfiguration(String host, Integer port, Integer poolCount, Integer poolTimeout, Integer socketTimeout) {
    this.host = host;
    this.port = port;
    this.poolCount = poolCount;
    this.poolTimeout = poolTimeout;
    this.socketTimeout = socketTimeout;
  }

  public static HsmConnectConfiguration from(JsonAny input) {
    if (input.isNull())
      return null;
    // A JSON null gives null rather than an instance filled with defaults.
    return new HsmConnectConfiguration(input);
  }

  @Override
  public JsonOutput appendTo(JsonOutput output) {
    output.addObjectOpen();
    // Each null field is skipped, so its key disappears from the output rather than being written
    // as null. The boxed numbers are unboxed for writing.
    if (this.host != null)
      output.add("host", this.host);
    if (this.port != null)
      output.add("port", this.port.intValue());
    if (this.poolCount != null)
      output.add("pool_count", this.poolCount.intValue());
    if (this.poolTimeout != null)
      output.add("pool_timeout", this.poolTimeout.intValue());
    if (this.socketTimeout != null)
      output.add("socket_timeout", this.socketTimeout.intValue());
    if (additionalProperties.isEmpty() == false) {
      Iterator<String> iter = additionalProperties.keySet().iterator();
      while (iter.hasNext()) {
        String additionalPropertyName = iter.next();
        // Unknown keys read earlier are written after the known ones, flat and in insertion order.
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
    if ((obj instanceof HsmConnectConfiguration) == false) {
      return false;
    }
    HsmConnectConfiguration other = ((HsmConnectConfiguration) obj);
    // The six checks are nested, so all must pass to reach true. The == test covers the case where
    // both values are null or the same instance; otherwise equals compares the values, since == on
    // boxed Integers compares object identity.
    if ((port == other.port) || ((port != null) && port.equals(other.port))) {
      if ((poolCount == other.poolCount) || ((poolCount != null) && poolCount.equals(other.poolCount))) {
        if ((host == other.host) || ((host != null) && host.equals(other.host))) {
          if ((socketTimeout == other.socketTimeout) || ((socketTimeout != null) && socketTimeout.equals(other.socketTimeout))) {
            if ((additionalProperties == other.additionalProperties) || ((additionalProperties != null) && additionalProperties.equals(other.additionalProperties))) {
              if ((poolTimeout == other.poolTimeout) || ((poolTimeout != null) && poolTimeout.equals(other.poolTimeout))) {
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  public Map<String, JsonAny> getAdditionalProperties() {
    // Returns the live map, not a copy.
    return this.additionalProperties;
  }

  public JsonAny getAdditionalProperty(String name) {
    return this.additionalProperties.get(name);
  }

  public String getHost() {
    return host;
  }

  public Integer getPoolCount() {
    return poolCount;
  }

  public Integer getPoolTimeout() {
    return poolTimeout;
  }

  public Integer getPort() {
    return port;
  }

  public Integer getSocketTimeout() {
    return socketTimeout;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Mixes the same six fields that equals compares, in the same order, so equal objects get
    // equal hashes.
    result = ((result * 31) + ((port == null) ? 0 : port.hashCode()));
    result = ((result * 31) + ((poolCount == null) ? 0 : poolCount.hashCode()));
    result = ((result * 31) + ((host == null) ? 0 : host.hashCode()));
    result = ((result * 31) + ((socketTimeout == null) ? 0 : socketTimeout.hashCode()));
    result = ((result * 31) + ((additionalProperties == null) ? 0 : additionalProperties.hashCode()));
    result = ((result * 31) + ((poolTimeout == null) ? 0 : poolTimeout.hashCode()));
    return result;
  }

  @Override
  public void mergeFrom(JsonAny input) {
    // Works like the JSON constructor, except that values already set stay when their key is
    // absent, and extra keys add to those already stored.
    fromJsonInput(input);
  }

  public HsmConnectConfiguration setAdditionalProperty(String name, JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  /**
   * The setters return this for chaining, and a null value removes the key from both output forms.
   */
  public HsmConnectConfiguration setHost(String host) {
    this.host = host;
    return this;
  }

  public HsmConnectConfiguration setPoolCount(Integer poolCount) {
    this.poolCount = poolCount;
    return this;
  }

  public HsmConnectConfiguration setPoolTimeout(Integer poolTimeout) {
    this.poolTimeout = poolTimeout;
    return this;
  }

  public HsmConnectConfiguration setPort(Integer port) {
    this.port = port;
    return this;
  }

  public HsmConnectConfiguration setSocketTimeout(Integer socketTimeout) {
    this.socketTimeout = socketTimeout;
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
    if (this.host != null) {
      sb.append("\"host\": ");
      // The host goes through addJsonString, while the numbers below are appended with
      // Integer.toString and no quotes.
      JsonOutput.addJsonString(sb, this.host);
      sb.append(',');
    }
    if (this.port != null) {
      sb.append("\"port\": ");
      sb.append(this.port.toString());
      sb.append(',');
    }
    if (this.poolCount != null) {
      sb.append("\"pool_count\": ");
      sb.append(this.poolCount.toString());
      sb.append(',');
    }
    if (this.poolTimeout != null) {
      sb.append("\"pool_timeout\": ");
      sb.append(this.poolTimeout.toString());
      sb.append(',');
    }
    if (this.socketTimeout != null) {
      sb.append("\"socket_timeout\": ");
      sb.append(this.socketTimeout.toString());
      sb.append(',');
    }
    if (additionalProperties.isEmpty() == false) {
      JsonOutput output = new JsonOutput(sb);
      // The extras are nested under "_More" here, unlike appendTo, which writes them beside the
      // known keys.
      sb.append("\"_More\": { ");
      Iterator<String> iter = additionalProperties.keySet().iterator();
      while (iter.hasNext()) {
        String additionalPropertyName = iter.next();
        output.add(additionalPropertyName, additionalProperties.get(additionalPropertyName));
      }
      sb.append(" },");
    }
    // For example, with only port 15005 set, the buffer holds "{ \"port\": 15005," and the comma
    // becomes a space, giving "{ \"port\": 15005 }". With nothing set, the space after "{" is
    // overwritten by a space.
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
        case "host": {
          this.host = value.readString();
          break;
        }
        case "port": {
          // readInt's result is autoboxed into the Integer field.
          this.port = value.readInt();
          break;
        }
        case "pool_count": {
          this.poolCount = value.readInt();
          break;
        }
        case "pool_timeout": {
          this.poolTimeout = value.readInt();
          break;
        }
        case "socket_timeout": {
          this.socketTimeout = value.readInt();
          break;
        }
        default: {
          // Any unrecognized key is stored through setAdditionalProperty, so a repeated key keeps
          // only its last value.
          setAdditionalProperty(field, value.readAny());
        }
      }
    }
  }

  public static String getJsonSchema() {
    // Lists only the five known properties, each with its default and the Java field it maps to.
    return "{\"$id\":\"https://schema.example/scheme/mcloud/data/hsm/tokenization/HsmConnectConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"HsmConnectConfiguration\",\"description\":\"HSM connection configuration\",\"type\":\"object\",\"properties\":{\"host\":{\"type\":\"string\",\"description\":\"HSM host address\",\"default\":\"127.0.0.1\",\"_javaField_\":\"host\"},\"port\":{\"type\":\"integer\",\"description\":\"HSM host port\",\"default\":15005,\"_javaField_\":\"port\"},\"pool_count\":{\"type\":\"integer\",\"description\":\"Pool connections count\",\"default\":10,\"_javaField_\":\"poolCount\"},\"pool_timeout\":{\"type\":\"integer\",\"description\":\"Pool connection timeout\",\"default\":10000,\"_javaField_\":\"poolTimeout\"},\"socket_timeout\":{\"type\":\"integer\",\"description\":\"Socket connection timeout\",\"default\":10000,\"_javaField_\":\"socketTimeout\"}}}";
  }
}
