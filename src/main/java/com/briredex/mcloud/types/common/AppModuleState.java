/*
 * Holds the state of one application module (type, version, private data bytes, their encoding and
 * an optional format code) and converts it to and from CBOR and JSON. Parsing goes through
 * fromCborObject or fromJsonInput, shared by the constructors and mergeFrom, which overwrite only
 * members present in the input. CBOR uses integer keys 1 to 5. JSON keeps unknown names in
 * additionalProperties, which only the JSON output writes back. Only type is required, which
 * validate() enforces and the schema declares.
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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.AppModuleType;
import com.briredex.mcloud.types.basic.JsonEncoding;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Objects holds all known application modules.
 *
 */
//$comment Todo: add opaque custom modules
public class AppModuleState
       implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
  private   AppModuleType  type;
  private   String         version;
  private   byte[]         data;
  private   JsonEncoding   encoding;
  private   String         format;

  /**
   * Unrecognised JSON members in arrival order; they are emitted after the known members by
   * appendTo(JsonOutput) but never reach the CBOR map.
   */
  private   Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

  public AppModuleState()
  {
  }

  /**
   * Stores each argument unchecked, keeping the caller's data array reference; validate() is not
   * called, so a null type is accepted here.
   */
  public AppModuleState(  AppModuleType type,
                          String        version,
                          byte[]        data,
                          JsonEncoding  encoding,
                          String        format)
  {
    this.type     = type;
    this.version  = version;
    this.data     = data;
    this.encoding = encoding;
    this.format   = format;
  }


  /**
   * Creates the smallest state that passes validate(): type set and every other member null.
   */
  public AppModuleState(AppModuleType type)
  {
    this.type = type;
  }


  public AppModuleState(CborObject cborSource)
  {
    fromCborObject(cborSource);
  }


  public AppModuleState(JsonAny jsonSource)
  {
    fromJsonInput(jsonSource);
  }


  /**
   * No null handling, unlike the JSON factory; the value must be a CBOR map because asObject() is
   * applied directly.
   */
  public static AppModuleState from(CborValue cbor)
  {
    return new AppModuleState(cbor.asObject());
  }


  /**
   * Returns null for a JSON null, so the result must be null-checked.
   */
  public static AppModuleState from(JsonAny json)
  {
    return json.isNull() ? null : new AppModuleState(json);
  }


  /**
   * Keys map to members as 1 type, 2 version, 3 data, 4 encoding, 5 format. Missing keys leave the
   * current value, so mergeFrom overlays; a repeated key keeps the last value. Any other key
   * throws CborException after the earlier pairs have already been applied. Nothing here checks
   * that type arrived; call validate() for that.
   */
  private void fromCborObject(CborObject cborObject)
  {
    for(CborPair pair: cborObject)
    {
      int        memberIndex = pair.getKey().asInt();
      CborValue  value       = pair.getValue();

      switch (memberIndex)
      {
        case 1:   // "type"
          {
            type = AppModuleType.from(value);
          };  break;

        case 2:   // "version"
          {
            version = value.asString();
          };  break;

        case 3:   // "data"
          {
            data = value.asBytes();
          };  break;

        case 4:   // "encoding"
          {
            encoding = JsonEncoding.from(value);
          };  break;

        case 5:   // "format"
          {
            format = value.asString();
          };  break;

        default:
          {
            throw new CborException("Unexpected member index: " + memberIndex);
          }
      }
    }
  }


  /**
   * Name-keyed version of fromCborObject with the same overlay rule; "data" is a base64 string
   * decoded to bytes. Unknown names are kept in additionalProperties instead of failing, a later
   * duplicate replacing the earlier one.
   */
  private void fromJsonInput(JsonAny jsonObject)
  {
    String  memberName;
    JsonAny value;
    for(Iterator<JsonEntry>  inp = jsonObject.readObject();  inp.hasNext();)
    {
      JsonEntry jsonEntry = inp.next();
      memberName = jsonEntry.getKey();
      value      = jsonEntry.getValue();

      switch(memberName)
      {
        case "type":      type     = AppModuleType.from(value);                   break;
        case "version":   version  = value.readString();                          break;
        case "data":      data     = JsonSource.decode64(value.readString());     break;
        case "encoding":  encoding = JsonEncoding.from(value);                    break;
        case "format":    format   = value.readString();                          break;
        default:
          {
            setAdditionalProperty(memberName, value.readAny());
          }
      }
    }
  }


  /**
   * The "index" values are the CBOR keys used by fromCborObject and appendTo(CborOutput), and
   * "required" matches the check in validate(), so these must change together.
   */
  public static String getJsonSchema()
  {
    return "{" +
           "\"$id\":\"https://briredex.com/scheme/mcloud/common/AppModuleState.json\"," +
           "\"$schema\":\"http://json-schema.org/draft-07/schema#\"," +
           "\"title\":\"AppModuleState\"," +
           "\"description\":\"Objects holds all known application modules\"," +
           "\"$comment\":\"Todo: add opaque custom modules\"," +
           "\"type\":\"object\"," +
           "\"properties\":{" +
           "\"type\":{\"$ref\":\"../basic/AppModuleType.json\",\"description\":\"Module type\",\"index\":1,\"_javaField_\":\"type\"}," +
           "\"version\":{\"type\":\"string\",\"description\":\"App module version\",\"index\":2,\"_javaField_\":\"version\"}," +
           "\"data\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"App module private data\",\"index\":3,\"_javaField_\":\"data\"}," +
           "\"encoding\":{\"$ref\":\"../basic/JsonEncoding.json\",\"description\":\"Private data encoding (default: JSON string)\",\"index\":4,\"_javaField_\":\"encoding\"}," +
           "\"format\":{\"type\":\"string\",\"description\":\"Optional data format code\",\"index\":5,\"_javaField_\":\"format\"}" +
           "}," +
           "\"required\":[\"type\"]" +
           "}";
  }


  /**
   * Writes only non-null members as key/value pairs; type and encoding go out as ordinal() numbers
   * that AppModuleType.from and JsonEncoding.from must decode. A state built from only a type
   * yields a map with the single key 1.
   */
  @Override
  public CborOutput appendTo(CborOutput cborOutputTo)
  {
    cborOutputTo
        .addMap();

    if(type != null) {
      cborOutputTo.add(   1L)
                  .add(type.ordinal());
    }

    if(version != null) {
      cborOutputTo.add(   2L)
                  .add(version);
    }

    if(data != null) {
      cborOutputTo.add(   3L)
                  .add(data);
    }

    if(encoding != null) {
      cborOutputTo.add(   4L)
                  .add(encoding.ordinal());
    }

    if(format != null) {
      cborOutputTo.add(   5L)
                  .add(format);
    }

    // Ends the map opened by addMap(), which took no entry count since up to five entries may be
    // written depending on which fields are set.
    cborOutputTo.addBreak();

    return cborOutputTo;
  }


  /**
   * Writes known members in a fixed order, then any extra members, so unknown JSON read into this
   * object is carried through to the output.
   */
  @Override
  public JsonOutput appendTo(JsonOutput jsonOutputTo)
  {
    jsonOutputTo.addObjectOpen();

    if(type != null)
      jsonOutputTo.add("type", type);

    if(version != null)
      jsonOutputTo.add("version", version);

    if(data != null)
      jsonOutputTo.addBase64("data", data, true);

    if(encoding != null)
      jsonOutputTo.add("encoding", encoding);

    if(format != null)
      jsonOutputTo.add("format", format);

    if(!additionalProperties.isEmpty())
    {
      for(String key: additionalProperties.keySet())
      {
        jsonOutputTo.add(key, additionalProperties.get(key));
      }
    }

    jsonOutputTo.addObjectClose();

    return jsonOutputTo;
  }


  @Override
  public boolean equals(Object o)
  {
    if(o == this)
    {
      return true;
    }

    if(o instanceof AppModuleState)
    {
      AppModuleState castOther = (AppModuleState)o;

      // Compares data by array content and the other members null-safely, so two states decoded
      // from identical input compare equal.
      return (
                (Arrays.equals(data, castOther.data)) &&
                (
                  (this.format == castOther.format) ||
                  ((this.format != null) && this.format.equals(castOther.format))
                ) &&
                (
                  (this.additionalProperties == castOther.additionalProperties) ||
                  ((this.additionalProperties != null) && this.additionalProperties.equals(castOther.additionalProperties))
                ) &&
                (
                  (this.type == castOther.type) ||
                  ((this.type != null) && this.type.equals(castOther.type))
                ) &&
                (
                  (this.encoding == castOther.encoding) ||
                  ((this.encoding != null) && this.encoding.equals(castOther.encoding))
                ) &&
                (
                  (this.version == castOther.version) ||
                  ((this.version != null) && this.version.equals(castOther.version))
                )
             );
    }
    return false;
  }


  /**
   * The live map is returned, not a copy; edits through it affect JSON output, equals and
   * hashCode.
   */
  public Map<String, JsonAny> getAdditionalProperties()
  {
    return additionalProperties;
  }


  public JsonAny getAdditionalProperty(String key)
  {
    return additionalProperties.get(key);
  }


  /**
   * The stored array itself is returned; writing into it changes this state.
   */
  public byte[] getData()
  {
    return data;
  }


  public JsonEncoding getEncoding()
  {
    return encoding;
  }


  public String getFormat()
  {
    return format;
  }


  public AppModuleType getType()
  {
    return type;
  }


  public String getVersion()
  {
    return version;
  }


  /**
   * Hashes the same six members as equals, data by content, keeping hashCode consistent with
   * equals.
   */
  @Override
  public int hashCode()
  {
    int result = 1;
    result = 31*result + Arrays.hashCode(data);
    result = 31*result + ((format == null)?0:format.hashCode());
    result = 31*result + ((additionalProperties == null)?0:additionalProperties.hashCode());
    result = 31*result + ((type == null)?0:type.hashCode());
    result = 31*result + ((encoding == null)?0:encoding.hashCode());
    result = 31*result + ((version == null)?0:version.hashCode());

    return result;
  }


  /**
   * Applies the map's members over the current values; members the map lacks are kept.
   */
  @Override
  public void mergeFrom(CborObject cborObject)
  {
    fromCborObject(cborObject);
  }


  @Override
  public void mergeFrom(JsonAny jsonValue)
  {
    fromJsonInput(jsonValue);
  }


  /**
   * Replaces any existing value for the key and returns this for chaining.
   */
  public AppModuleState setAdditionalProperty(String key, JsonAny value)
  {
    additionalProperties.put(key, value);
    return this;
  }


  public AppModuleState setData(byte[] value)
  {
    data = value;
    return this;
  }


  public AppModuleState setEncoding(JsonEncoding value)
  {
    encoding = value;
    return this;
  }


  public AppModuleState setFormat(String value)
  {
    format = value;
    return this;
  }


  public AppModuleState setType(AppModuleType value)
  {
    type = value;
    return this;
  }


  public AppModuleState setVersion(String value)
  {
    version = value;
    return this;
  }


  @Override
  public String toString()
  {
    return toString(new StringBuilder())
           .toString();
  }


  /**
   * Appends each set member followed by a comma, plus a "_More" group for extra members, then
   * trims the last comma.
   */
  @Override
  public StringBuilder toString(StringBuilder sb)
  {
    sb.append("{ ");

    if(type != null)
      type.toString(sb.append("\"type\": ")).append(',');

    if(version != null)
    {
      JsonOutput.addJsonString(sb.append("\"version\": "), version);
      sb.append(',');
    }

    if(data != null)
      JsonOutput.base64url(sb.append("\"data\": \""), data).append("\",");

    if(encoding != null)
      encoding.toString(sb.append("\"encoding\": ")).append(',');

    if(format != null)
    {
      JsonOutput.addJsonString(sb.append("\"format\": "), format);
      sb.append(',');
    }

    if(!additionalProperties.isEmpty())
    {
      JsonOutput  jo = new JsonOutput(sb);

      sb.append("\"_More\": { ");

      for(String key: additionalProperties.keySet())
        jo.add(key, additionalProperties.get(key));

      sb.append(" },");
    }

    // The final comma becomes a space before "}" is added; for a type-only state the text ends
    // with the type, a space and "}", and with nothing set the result is "{ }".
    sb.setCharAt(sb.length()-1, ' ');
    sb.append('}');

    return sb;
  }


  /**
   * type is the only mandatory member; a state whose type is still null after parsing or
   * construction fails here.
   */
  @Override
  public void validate() throws ValidationException
  {
    if(type == null)
      throw new PropertyMissingException("type");        // <<  "required"
  }


}
