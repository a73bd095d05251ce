/*
 * Holds a TCP host and port and converts it to and from two encodings: a CBOR map keyed by integer
 * indexes (1 for host, 2 for port) and a JSON object keyed by field name. The constructors, the
 * static from methods and mergeFrom all decode through fromCborObject or fromJsonInput. Each of
 * these assigns only the fields present in the input, so a merge keeps earlier values for keys
 * that are absent. JSON members with other names are kept in additionalProperties and written back
 * by the JSON writer and toString. The CBOR side rejects unknown indexes and never writes those
 * extras.
 */
package com.briredex.mcloud.types.basic;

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
 * Configuration parameters for TCP connection
 */
public class TcpHostPort implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {    

  /**
   * Host name or IP address
   */
  private String host;

  /**
   * Host port number
   */
  private Integer port;


  /**
   * Unknown JSON members, kept in insertion order so appendTo and toString emit them in the order
   * they were read or set; they count in equals and hashCode.
   */
  private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();

  public TcpHostPort() {
    super();
  }

  public TcpHostPort(CborObject obj) {
    super();
    fromCborObject(obj);
  }

  public TcpHostPort(JsonAny any) {
    super();
    fromJsonInput(any);
  }

  public TcpHostPort(String host, Integer port) {
    super();
    this.host=host;
    this.port=port;
  }

 
  /**
   * Unlike the JSON variant there is no null check; the value is read through asObject, so it is
   * expected to hold a map.
   */
  public static TcpHostPort from(CborValue a) {
    return new TcpHostPort(a.asObject());
  }

  public static TcpHostPort from(JsonAny any) {
    // A JSON null yields a null reference rather than an empty object.
    if(any.isNull()) return null;
    return new TcpHostPort(any);
  }

  private void fromCborObject(CborObject obj) {
    for(CborPair pair: obj) {
      // Any index other than 1 or 2 aborts the decode with CborException, and fields decoded
      // before it stay set.
      int index=pair.getKey().asInt();
      CborValue value=pair.getValue();
      switch(index) {
        case 1:
          this.host=value.asString();
          break;      
        case 2:
          this.port=value.asInt();
          break;      
        default:
          throw new CborException("Unexpected member index: "+index);
      }
    }
  }

  private void fromJsonInput(JsonAny any) {
    for(Iterator<JsonEntry> it=any.readObject(); it.hasNext(); ) {
      JsonEntry entry=it.next();
      String name=entry.getKey();
      JsonAny value=entry.getValue();
      switch(name) {
        case "host": {
          this.host=value.readString();
          break;
        }
        case "port": {
          this.port=value.readInt();
          break;
        }
        // In JSON an unknown name is not an error: the raw value is kept so it can be written out
        // again, and a repeated name replaces the earlier entry.
        default: {
          setAdditionalProperty(name, value.readAny());
          break;
        }
      }
    }
  }

  /**
   * The index values in this schema match the CBOR keys used by fromCborObject and appendTo, so a
   * key changed in one place must change in the others.
   */
  public static String getJsonSchema() {
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/basic/TcpHostPort.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"TcpHostPort\",\"description\":\"Configuration parameters for TCP connection\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"host\":{\"type\":\"string\",\"description\":\"Host name or IP address\",\"index\":1,\"_javaField_\":\"host\"},\"port\":{\"type\":\"integer\",\"description\":\"Host port number\",\"index\":2,\"_javaField_\":\"port\"}}}";
  }

  @Override
  public CborOutput appendTo(CborOutput out) {
    // Null fields are left out rather than written as null, so the map holds zero, one or two
    // entries closed by addBreak; additionalProperties never appear in this form.
    out.addMap();
    if(host != null) {
      out.add(1L).add(host);
    }
    if(port != null) {
      out.add(2L).add(port.intValue());
    }
    out.addBreak();
    return out;
  }

  @Override
  public JsonOutput appendTo(JsonOutput out) {              
    out.addObjectOpen();
    if(host != null) {
      out.add("host", host);
    }
    if(port != null) {
      out.add("port", port.intValue());
    }
    // Extra members follow the known fields, so a JSON round trip keeps them.
    if(!additionalProperties.isEmpty()) {
      for(String one: additionalProperties.keySet()) {
        out.add(one, additionalProperties.get(one));
      }
    }
    out.addObjectClose();
    return out;
  }

  @Override
  public boolean equals(Object another) {
    if(another==this) return true;
    if(!(another instanceof TcpHostPort)) return false;
    TcpHostPort o=(TcpHostPort)another;
    // additionalProperties takes part, so two objects with the same host and port but different
    // extra JSON members are not equal.
    return (((this.host == o.host)||((this.host!= null)&&this.host.equals(o.host)))
    &&((this.additionalProperties == o.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(o.additionalProperties)))
    &&((this.port == o.port)||((this.port!= null)&&this.port.equals(o.port))));
  }

  public Map<String,JsonAny> getAdditionalProperties() {
    return additionalProperties;
  }

  public JsonAny getAdditionalProperty(String name) {
    return this.additionalProperties.get(name);
  }

  public String getHost() {
    return host;
  }
  
  public Integer getPort() {
    return port;
  }

  @Override
  public int hashCode() {
    int result=1;
    // Uses the same three fields as equals, so equal objects get equal hashes.
    result=31*result+((host== null)?0 :host.hashCode());
    result=31*result+((additionalProperties == null)? 0 :additionalProperties.hashCode());
    result=31*result+((port== null)?0 :port.hashCode());
    return result;
  }

  @Override
  public void mergeFrom(CborObject obj) {
    fromCborObject(obj); 
  }

  @Override
  public void mergeFrom(JsonAny any) {
    fromJsonInput(any);
  }

  public TcpHostPort setAdditionalProperty(String name, JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  public TcpHostPort setHost(String host) {
    this.host=host;
    return this;
  }

  public TcpHostPort setPort(Integer port) {
    this.port=port;
    return this;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();                 
  }

  @Override
  public StringBuilder toString(StringBuilder sb) {
    // Each field ends with a comma, and the last character is overwritten by a space. With host
    // "db" and port 5432 this gives { "host": "db","port": 5432 }. With nothing set, the space
    // after the brace is overwritten by a space, giving { }.
    sb.append("{ ");
    if(host != null) {
      sb.append("\"host\": ");
      JsonOutput.addJsonString(sb, host);
      sb.append(',');
    }
    if(port != null) {
      sb.append("\"port\": ");
      sb.append(port.toString());
      sb.append(',');
    }    
    if(!additionalProperties.isEmpty()) {
      // This JsonOutput writes into the same builder, so the extra members land inline after the
      // _More key.
      JsonOutput out=new JsonOutput(sb);
      sb.append("\"_More\": { ");
      for(String one: additionalProperties.keySet()) {
        out.add(one, additionalProperties.get(one));
      }
      sb.append(" },");
    }
    // replace the trailing separator with a space before closing
    sb.setCharAt(sb.length()-1, ' ');
    sb.append('}');
    return sb;
  }

  /**
   * No constraints are checked, so host and port may both be null.
   */
  @Override
  public void validate() throws ValidationException {
  }
}
