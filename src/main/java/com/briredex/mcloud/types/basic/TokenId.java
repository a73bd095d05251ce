/*
 * Identifies a token by its type plus either a byte id or a push id, optionally extended by byte
 * segments. It converts to and from a CBOR map keyed 1 to 4 and a JSON object keyed by field name.
 * The constructors, the static from methods and mergeFrom all decode through fromCborObject or
 * fromJsonInput; scalar fields are overwritten when present, while segments are appended to the
 * current list. Byte arrays travel as raw bytes in CBOR and as base64 text in JSON and toString.
 * Unknown JSON members are kept and written back to JSON, whereas unknown CBOR indexes abort
 * decoding.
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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Token type and Id
 */
public class TokenId implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {    

  /**
   * Type of token
   */
  private TokenType type;

  /**
   * Token id, must be hash of pan for cards or hand of id for secure tokens
   */
  private byte[] id;

  /**
   * Used for 'PUSH' token type
   */
  private PushId pushId;

  /**
   * Id extension segments
   */
  private List<byte[]> segments=new ArrayList<byte[]>();

  /**
   * Unknown JSON members in insertion order; they are not written to CBOR but count in equals and
   * hashCode.
   */
  private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();

  public TokenId() {
    super();
  }

  public TokenId(CborObject obj) {
    super();
    fromCborObject(obj);
  }

  public TokenId(JsonAny any) {
    super();
    fromJsonInput(any);
  }

  public TokenId(TokenType type) {
    super();
    this.type=type;
  }

  public TokenId(TokenType type, PushId pushId) {
    super();
    this.type=type;
    this.pushId=pushId;
  }

  public TokenId(TokenType type, byte[] id) {
    super();
    this.type=type;
    this.id=id;
  }

  /**
   * Keeps the caller's list object itself, so later decoding or changes through getSegments show
   * up in that list, and a null argument leaves segments null.
   */
  public TokenId(TokenType type, byte[] id, PushId pushId, List<byte[]> segments) {
    super();
    this.type=type;
    this.id=id;
    this.pushId=pushId;
    this.segments=segments;
  }

  public static TokenId from(CborValue a) {
    // There is no null check here, unlike the JSON variant; the value is read as a map through
    // asObject.
    return new TokenId(a.asObject());
  }

  public static TokenId from(JsonAny any) {
    if(any.isNull()) return null;
    return new TokenId(any);
  }

  private void fromCborObject(CborObject obj) {
    for(CborPair pair: obj) {
      int index=pair.getKey().asInt();
      CborValue value=pair.getValue();
      switch(index) {
        case 1:
          this.type=TokenType.from(value);
          break;      
        case 2:
          this.id=value.asBytes();
          break;      
        case 3:
          this.pushId=PushId.from(value);
          break;      
        case 4:
          // Segments are added to the existing list rather than replacing it, so merging two
          // inputs that both carry index 4 joins their segments. The list must be non-null, or add
          // throws NullPointerException.
          for(Iterator<CborValue> its=value.asArray(); its.hasNext(); ) {      
            segments.add(its.next().asBytes());
          }
          break;      
        default:
          // Any index outside 1..4 stops decoding with CborException, and fields decoded earlier
          // stay set.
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
        case "type": {
          this.type=TokenType.from(value);
          break;
        }
        case "id": {
          // The id arrives as base64 text and is stored as the decoded bytes.
          this.id=JsonSource.decode64(value.readString());
          break;
        }
        case "pushId": {
          this.pushId=PushId.from(value);
          break;
        }
        case "segments": {
          // Like the CBOR path, this appends to the current list instead of replacing it.
          for(Iterator<JsonAny> its=value.readArray(); its.hasNext(); ) {
            this.segments.add(JsonSource.decode64(its.next().readString()));      
          }
          break;
        }
        default: {
          setAdditionalProperty(name, value.readAny());
          break;
        }
      }
    }
  }

  public static String getJsonSchema() {
    // Only type is listed as required. The cases pair type with id for normal tokens and type with
    // pushId for push tokens, and the index values match the CBOR keys.
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/basic/TokenId.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"TokenId\",\"description\":\"Token type and Id\",\"type\":\"object\",\"properties\":{\"type\":{\"$ref\":\"TokenType.json\",\"description\":\"Type of token\",\"index\":1,\"_javaField_\":\"type\"},\"id\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Token id, must be hash of pan for cards or hand of id for secure tokens\",\"index\":2,\"_javaField_\":\"id\"},\"pushId\":{\"$ref\":\"./PushId.json\",\"description\":\"Used for 'PUSH' token type\",\"index\":3,\"_javaField_\":\"pushId\"},\"segments\":{\"type\":\"array\",\"description\":\"Id extension segments\",\"items\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Token id segment\"},\"index\":4,\"_javaField_\":\"segments\"}},\"required\":[\"type\"],\"cases\":{\"normal token\":[\"type\",\"id\"],\"push token\":[\"type\",\"pushId\"]}}";
  }

  @Override
  public CborOutput appendTo(CborOutput out) {
    out.addMap();
    if(type != null) {
      // type is written as its ordinal, so the order of TokenType constants is part of the CBOR
      // format.
      out.add(1L).add(type.ordinal());
    }
    if(id != null) {
      out.add(2L).add(id);
    }
    if(pushId != null) {
      out.add(3L).add(pushId);
    }
    // A null or empty list writes no index 4 entry, and null elements are skipped, so a list [a,
    // null, b] goes out as two segments.
    if(segments!= null && !(segments.isEmpty())) {
      out.add(4L).addArray();
      for(byte[] value:segments) {
        if(value != null) {
          out.add(value);
        }
      }
      out.addBreak();
    }
    out.addBreak();
    return out;
  }

  @Override
  public JsonOutput appendTo(JsonOutput out) {              
    out.addObjectOpen();
    if(type != null) {
      out.add("type", type);
    }
    if(id != null) {
      // The bytes are written as base64 text, the form that decode64 in fromJsonInput reads back.
      out.addBase64("id", id, true);
    }
    if(pushId != null) {
      out.add("pushId", pushId);
    }
    if(segments!= null && !(segments.isEmpty())) {
      out.addArrayOpen("segments");
      for(byte[] value:segments) {
        if(value != null) {
          out.addBase64(value, true);
        }
      }
      out.addArrayClose();
    }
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
    if(!(another instanceof TokenId)) return false;
    TokenId o=(TokenId)another;
    // id is compared by content through Arrays.equals, because equals on arrays compares only
    // references; segments are compared through JsonSource.equals.
    return ((((this.pushId == o.pushId)||((this.pushId!= null)&&this.pushId.equals(o.pushId)))&&Arrays.equals(this.id, o.id))
    &&((this.additionalProperties == o.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(o.additionalProperties)))
    &&(((this.type == o.type)||((this.type!= null)&&this.type.equals(o.type)))&&JsonSource.equals(this.segments, o.segments)));
  }

  public Map<String,JsonAny> getAdditionalProperties() {
    return additionalProperties;
  }

  public JsonAny getAdditionalProperty(String name) {
    return this.additionalProperties.get(name);
  }

  public byte[] getId() {
    return id;
  }
  
  public PushId getPushId() {
    return pushId;
  }
  
  /**
   * Returns the live list, so adding to it changes this object.
   */
  public List<byte[]> getSegments() {
    return segments;
  }
  
  public TokenType getType() {
    return type;
  }
   
  @Override
  public int hashCode() {
    int result=1;
    result=31*result+((pushId== null)?0 :pushId.hashCode());
    // Arrays.hashCode follows the content comparison used for id in equals and gives 0 for null.
    result=31*result+(Arrays.hashCode(this.id));
    result=31*result+((additionalProperties == null)? 0 :additionalProperties.hashCode());
    result=31*result+((type== null)?0 :type.hashCode());
    result=31*result+((segments== null)?0 :JsonSource.hashCode(segments));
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

  public TokenId setAdditionalProperty(String name, JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  public TokenId setId(byte[] id) {
    this.id=id;
    return this;
  }

  public TokenId setPushId(PushId pushId) {
    this.pushId=pushId;
    return this;
  }

  public TokenId setSegments(List<byte[]> segments) {
    this.segments=segments;
    return this;
  }
  
  public TokenId setType(TokenType type) {
    this.type=type;
    return this;
  }
  
  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();                 
  }
  
  @Override
  public StringBuilder toString(StringBuilder sb) {
    // Each field written ends with a comma, and the last one is overwritten by a space before the
    // closing brace. Segments print as a bracketed list of base64url strings; null elements show
    // as null here, whereas both appendTo methods drop them.
    sb.append("{ ");
    if(type != null) {
      sb.append("\"type\": ");
      type.toString(sb).append(',');
    }
    if(id != null) {
      sb.append("\"id\": \"");
      JsonOutput.base64url(sb, id).append("\",");
    }
    if(pushId != null) {
      sb.append("\"pushId\": ");
      pushId.toString(sb).append(',');
    }
    if(segments!= null) {
      if(!(segments.isEmpty())) {
        sb.append("\"segments\": [");
        for(Iterator<byte[]> its= segments.iterator(); its.hasNext(); ) {
          byte[] value= its.next();
          if(value != null) {
            sb.append('"');
            JsonOutput.base64url(sb, value).append('"');
          } else {
            sb.append("null");
          }
          // The separator goes only between elements; after the last one the loop ends.
          if(its.hasNext()) {
            sb.append(", ");
          } else {
            break;
          }
        }
        sb.append("],");
      }
    }    
    if(!additionalProperties.isEmpty()) {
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

  @Override
  public void validate() throws ValidationException {
    // Only type is checked, so a token with a type but neither id nor pushId still passes.
    if(this.type == null) {
      throw new PropertyMissingException("type");
    }
  }
}
