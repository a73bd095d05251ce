/*
 * Holds one activity record in 24 nullable fields plus a map of extra JSON members, and converts
 * it to and from CBOR and JSON. Reading goes through fromCborObject or fromJsonInput, which the
 * constructors, the static from factories and both mergeFrom methods share, so a parse only
 * overwrites the fields present in the input. Writing goes through the two appendTo methods and
 * toString, which emit each non-null field under the integer index or name the readers expect. The
 * key tables in the readers, the writers and the schema string must therefore stay in step. equals
 * and hashCode cover every field, extras included.
 */
package com.briredex.mcloud.types.data.saf;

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
import com.briredex.mcloud.json.time.JsonDateTime;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.time.Temporenc;
import com.briredex.mcloud.types.basic.Dictionary;
import com.briredex.mcloud.types.basic.ServiceCallMethod;

import java.util.Arrays;

public class SafActivity
  implements
    CborObjectMessage,
    JsonClassSchema,
    JsonIoMessage,
    HasValidate
{
  private String name;
  private String code;
  private String path;
  private ServiceCallMethod method;
  private String contentType;
  private byte[] content;
  private Integer tries;
  private java.util.Calendar deadline;
  private Long delay;
  private Long timeout;
  private Long startDelay;
  private String moveTo;
  /**
   * Starts as an empty LinkedHashSet, so statuses keep insertion order on output and duplicates
   * collapse; both readers append to this set rather than replace it.
   */
  private java.util.Set<SafActivityStatus> moveOnly = new java.util.LinkedHashSet<>();
  private SafSuccessCriteria successCriteria;
  private SafActivityStatus status;
  private byte[] safId;
  private Double backoffFactor;
  private Long maxDelay;
  private Integer jitter;
  private java.util.Calendar stored;
  private java.util.Calendar finished;
  private Dictionary headers;
  private byte[] taskId;
  private byte[] sagaId;
  /**
   * Collects JSON members whose names match none of the known fields, so they can be written back
   * by the JSON appendTo; LinkedHashMap keeps them in the order they were read.
   */
  private java.util.Map<String,JsonAny> additionalProperties = new java.util.LinkedHashMap<>();

  /**
   * Leaves every scalar field null and the two collections empty, so serializing a fresh instance
   * writes an empty map or object.
   */
  public SafActivity() {}

  /**
   * Fills the new instance from a CBOR map; an unknown integer key makes construction throw
   * CborException.
   */
  public SafActivity(
    CborObject object
  ) {
    fromCborObject(object);
  }

  /**
   * Fills the new instance from a JSON object; unknown member names land in additionalProperties
   * instead of failing.
   */
  public SafActivity(
    JsonAny any
  ) {
    fromJsonInput(any);
  }

  /**
   * Stores each argument as given, without copying arrays, calendars or the set, so later changes
   * by the caller show through. A null moveOnly is kept as null; both appendTo methods and
   * toString test for that before iterating.
   */
  public SafActivity(
    String name,
    String code,
    String path,
    ServiceCallMethod method,
    String contentType,
    byte[] content,
    Integer tries,
    java.util.Calendar deadline,
    Long delay,
    Long timeout,
    Long startDelay,
    String moveTo,
    java.util.Set<SafActivityStatus> moveOnly,
    SafSuccessCriteria successCriteria,
    SafActivityStatus status,
    byte[] safId,
    Double backoffFactor,
    Long maxDelay,
    Integer jitter,
    java.util.Calendar stored,
    java.util.Calendar finished,
    Dictionary headers,
    byte[] taskId,
    byte[] sagaId
  ) {
    this.name = name;
    this.code = code;
    this.path = path;
    this.method = method;
    this.contentType = contentType;
    this.content = content;
    this.tries = tries;
    this.deadline = deadline;
    this.delay = delay;
    this.timeout = timeout;
    this.startDelay = startDelay;
    this.moveTo = moveTo;
    this.moveOnly = moveOnly;
    this.successCriteria = successCriteria;
    this.status = status;
    this.safId = safId;
    this.backoffFactor = backoffFactor;
    this.maxDelay = maxDelay;
    this.jitter = jitter;
    this.stored = stored;
    this.finished = finished;
    this.headers = headers;
    this.taskId = taskId;
    this.sagaId = sagaId;
  }

  /**
   * Unlike the JSON factory below, there is no null check here; the value is handed straight to
   * asObject.
   */
  static public SafActivity from(
    CborValue value
  ) {
    return new SafActivity( value.asObject() );
  }

  static public SafActivity from(
    JsonAny any
  ) {
    // A JSON null maps to a null reference rather than an empty activity, so callers must handle a
    // null result.
    if( any.isNull() ) {
      return null;
    }
    return new SafActivity( any );
  }

  /**
   * Walks the map pairs in wire order and assigns by integer key, so a key that appears twice
   * leaves the last value for scalars, while key 13 adds to the set each time. Keys absent from
   * the input leave their fields untouched, which is what lets mergeFrom layer one message over
   * another.
   */
  private void fromCborObject(
    CborObject object
  ) {
    java.util.Iterator<CborPair> members = object.iterator();
    while( members.hasNext() ) {
      CborPair pair = members.next();
      // Keys are read as integers because appendTo writes indices 1 to 24 rather than names; these
      // numbers match the index values in the schema string.
      int memberIndex = pair.getKey().asInt();
      CborValue memberValue = pair.getValue();
      switch( memberIndex ) {
        case 1: name = memberValue.asString(); continue;
        case 2: code = memberValue.asString(); continue;
        case 3: path = memberValue.asString(); continue;
        case 4: method = ServiceCallMethod.from( memberValue ); continue;
        case 5: contentType = memberValue.asString(); continue;
        case 6: content = memberValue.asBytes(); continue;
        case 7: tries = memberValue.asInt(); continue;
        // Date fields travel as Temporenc bytes with millisecond precision, the same form
        // Temporenc.toBytesWithMs produces in appendTo, and are turned back into a Calendar here.
        case 8: deadline = Temporenc.toCalendarWithMs( memberValue.asBytes() ); continue;
        case 9: delay = memberValue.asLong(); continue;
        case 10: timeout = memberValue.asLong(); continue;
        case 11: startDelay = memberValue.asLong(); continue;
        case 12: moveTo = memberValue.asString(); continue;
        case 13:
          // Each array element is decoded and added to the existing set, so merging two messages
          // yields the union of their statuses, not a replacement.
          java.util.Iterator<CborValue> arrayMoveOnly = memberValue.asArray();
          while( arrayMoveOnly.hasNext() ) {
            moveOnly.add(
              SafActivityStatus.from( arrayMoveOnly.next() )
            );
          }
          continue;
        case 14: successCriteria = SafSuccessCriteria.from( memberValue ); continue;
        case 15: status = SafActivityStatus.from( memberValue ); continue;
        case 16: safId = memberValue.asBytes(); continue;
        case 17: backoffFactor = memberValue.asDouble(); continue;
        case 18: maxDelay = memberValue.asLong(); continue;
        case 19: jitter = memberValue.asInt(); continue;
        case 20: stored = Temporenc.toCalendarWithMs( memberValue.asBytes() ); continue;
        case 21: finished = Temporenc.toCalendarWithMs( memberValue.asBytes() ); continue;
        case 22: headers = Dictionary.from( memberValue ); continue;
        case 23: taskId = memberValue.asBytes(); continue;
        case 24: sagaId = memberValue.asBytes(); continue;
        // An unknown index aborts the whole parse, but fields assigned from earlier pairs stay
        // set, so a failed mergeFrom can leave the object partly updated.
        default: throw new CborException( "Unexpected member index: " + memberIndex );
      }
    }
  }

  /**
   * Same field table as the CBOR reader but keyed by member name; dates arrive as text for
   * JsonDateTime and binary fields as base64 strings.
   */
  private void fromJsonInput(
    JsonAny any
  ) {
    java.util.Iterator<JsonEntry> members = any.readObject();
    while( members.hasNext() ) {
      JsonEntry entry = members.next();
      String memberName = entry.getKey();
      JsonAny memberValue = entry.getValue();
      switch( memberName ) {
        case "name": name = memberValue.readString(); continue;
        case "code": code = memberValue.readString(); continue;
        case "path": path = memberValue.readString(); continue;
        case "method": method = ServiceCallMethod.from( memberValue ); continue;
        case "contentType": contentType = memberValue.readString(); continue;
        // Binary members are carried as base64 text in JSON and decoded to raw bytes here; the
        // writer produces them with addBase64.
        case "content": content = JsonSource.decode64( memberValue.readString() ); continue;
        case "tries": tries = memberValue.readInt(); continue;
        case "deadline": deadline = JsonDateTime.toCalendar( memberValue.readString() ); continue;
        case "delay": delay = memberValue.readLong(); continue;
        case "timeout": timeout = memberValue.readLong(); continue;
        case "startDelay": startDelay = memberValue.readLong(); continue;
        case "moveTo": moveTo = memberValue.readString(); continue;
        case "moveOnly":
          // As in the CBOR reader, decoded statuses are added to the current set, so repeated or
          // merged input accumulates.
          java.util.Iterator<JsonAny> arrayMoveOnly = memberValue.readArray();
          while( arrayMoveOnly.hasNext() ) {
            moveOnly.add(
              SafActivityStatus.from( arrayMoveOnly.next() )
            );
          }
          continue;
        case "successCriteria": successCriteria = SafSuccessCriteria.from( memberValue ); continue;
        case "status": status = SafActivityStatus.from( memberValue ); continue;
        case "safId": safId = JsonSource.decode64( memberValue.readString() ); continue;
        case "backoffFactor": backoffFactor = memberValue.readDouble(); continue;
        case "maxDelay": maxDelay = memberValue.readLong(); continue;
        case "jitter": jitter = memberValue.readInt(); continue;
        case "stored": stored = JsonDateTime.toCalendar( memberValue.readString() ); continue;
        case "finished": finished = JsonDateTime.toCalendar( memberValue.readString() ); continue;
        case "headers": headers = Dictionary.from( memberValue ); continue;
        case "taskId": taskId = JsonSource.decode64( memberValue.readString() ); continue;
        case "sagaId": sagaId = JsonSource.decode64( memberValue.readString() ); continue;
        // Any other name is kept verbatim through readAny, so JSON input with extra members
        // round-trips through the JSON writer instead of being rejected.
        default: setAdditionalProperty( memberName, memberValue.readAny() ); continue;
      }
    }
  }

  /**
   * Returns a fixed JSON Schema text for this type; each property carries an index equal to the
   * CBOR key used by appendTo and fromCborObject, and a _javaField_ naming the matching field.
   */
  static public String getJsonSchema() {
    return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/saf/SafActivity.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SafActivity\",\"description\":\"Store and Forward Activity\",\"type\":\"object\",\"properties\":{\"name\":{\"type\":\"string\",\"description\":\"human readable activity name\",\"index\":1,\"_javaField_\":\"name\"},\"code\":{\"type\":\"string\",\"description\":\"machine readable activity name\",\"index\":2,\"_javaField_\":\"code\"},\"path\":{\"type\":\"string\",\"description\":\"Service call path but without protocol, host and port (service mesh will be used)\",\"index\":3,\"_javaField_\":\"path\"},\"method\":{\"$ref\":\"../../basic/ServiceCallMethod.json\",\"description\":\"Service call method (HTTP POST/GET etc.)\",\"index\":4,\"_javaField_\":\"method\"},\"contentType\":{\"type\":\"string\",\"description\":\"activity content type\",\"index\":5,\"_javaField_\":\"contentType\"},\"content\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"activity content\",\"index\":6,\"_javaField_\":\"content\"},\"tries\":{\"type\":\"integer\",\"description\":\"Number of forward tries allowed, leave empty if not limited\",\"index\":7,\"_javaField_\":\"tries\"},\"deadline\":{\"type\":\"string\",\"description\":\"No more tries after this date/time\",\"format\":\"date-time\",\"index\":8,\"_javaField_\":\"deadline\"},\"delay\":{\"type\":\"integer\",\"description\":\"Minimum delay in milliseconds between retries\",\"format\":\"long\",\"index\":9,\"_javaField_\":\"delay\"},\"timeout\":{\"type\":\"integer\",\"description\":\"Timeout in milliseconds of one attempt\",\"format\":\"long\",\"index\":10,\"_javaField_\":\"timeout\"},\"startDelay\":{\"type\":\"integer\",\"description\":\"Delay before first attempt in milliseconds\",\"format\":\"long\",\"index\":11,\"_javaField_\":\"startDelay\"},\"moveTo\":{\"type\":\"string\",\"description\":\"After processing finished, move activity to this bucket\",\"index\":12,\"_javaField_\":\"moveTo\"},\"moveOnly\":{\"type\":\"array\",\"description\":\"Move activity to the <moveTo> bucket only if status one of specified here, otherwise any\",\"index\":13,\"uniqueItems\":true,\"items\":{\"$ref\":\"./SafActivityStatus.json\"},\"_javaField_\":\"moveOnly\"},\"successCriteria\":{\"$ref\":\"./SafSuccessCriteria.json\",\"description\":\"How to check forward success\",\"index\":14,\"_javaField_\":\"successCriteria\"},\"status\":{\"$ref\":\"./SafActivityStatus.json\",\"description\":\"Activity status assigned by SAF service\",\"index\":15,\"_javaField_\":\"status\"},\"safId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"SAF registration id, assigned by SAF service\",\"index\":16,\"_javaField_\":\"safId\"},\"backoffFactor\":{\"type\":\"number\",\"description\":\"If defined, exponential backoff will be used between retries\",\"index\":17,\"_javaField_\":\"backoffFactor\"},\"maxDelay\":{\"type\":\"integer\",\"description\":\"If defined, exponential backoff will be limited by this value\",\"index\":18,\"format\":\"long\",\"_javaField_\":\"maxDelay\"},\"jitter\":{\"type\":\"integer\",\"description\":\"If defined, random jitter 0..value will be added to delay between retries\",\"index\":19,\"_javaField_\":\"jitter\"},\"stored\":{\"type\":\"string\",\"description\":\"Date/time when SAF service stored request\",\"format\":\"date-time\",\"index\":20,\"_javaField_\":\"stored\"},\"finished\":{\"type\":\"string\",\"description\":\"Date/time when SAF service finished processing\",\"format\":\"date-time\",\"index\":21,\"_javaField_\":\"finished\"},\"headers\":{\"$ref\":\"../../basic/Dictionary.json\",\"description\":\"Additional HTTP headers\",\"index\":22,\"_javaField_\":\"headers\"},\"taskId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Task id of original operation, used for analytics\",\"index\":23,\"_javaField_\":\"taskId\"},\"sagaId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Saga id of original operation, used for analytics\",\"index\":24,\"_javaField_\":\"sagaId\"}}}";
  }

  @Override
  public CborOutput appendTo(
    CborOutput out
  ) {
    // Members are written in index order and only when non-null, and the map is ended by addBreak
    // rather than by a count. This suits the varying number of members.
    out.addMap();
    if( name != null ) {
      out.add( 1L ).add( name );
    }
    if( code != null ) {
      out.add( 2L ).add( code );
    }
    if( path != null ) {
      out.add( 3L ).add( path );
    }
    if( method != null ) {
      // Enums go on the wire as their ordinal, and the reader turns the number back via
      // ServiceCallMethod.from, so reordering enum constants would change what existing CBOR data
      // decodes to.
      out.add( 4L ).add( method.ordinal() );
    }
    if( contentType != null ) {
      out.add( 5L ).add( contentType );
    }
    if( content != null ) {
      out.add( 6L ).add( content );
    }
    if( tries != null ) {
      out.add( 7L ).add( tries.intValue() );
    }
    if( deadline != null ) {
      out.add( 8L ).add( Temporenc.toBytesWithMs( deadline ) );
    }
    if( delay != null ) {
      out.add( 9L ).add( delay.longValue() );
    }
    if( timeout != null ) {
      out.add( 10L ).add( timeout.longValue() );
    }
    if( startDelay != null ) {
      out.add( 11L ).add( startDelay.longValue() );
    }
    if( moveTo != null ) {
      out.add( 12L ).add( moveTo );
    }
    // A null set and an empty set both omit key 13; reading such a message leaves the default
    // empty set, so null comes back as empty.
    if( moveOnly != null && !moveOnly.isEmpty() ) {
      out.add( 13L );
      out.addArray();
      // Null elements are skipped, so the array can be shorter than the set.
      for( SafActivityStatus item : moveOnly ) {
        if( item != null ) {
          out.add( item.ordinal() );
        }
      }
      out.addBreak();
    }
    if( successCriteria != null ) {
      // Like method, successCriteria and status are written as ordinals, so their constant order
      // is part of the encoding.
      out.add( 14L ).add( successCriteria.ordinal() );
    }
    if( status != null ) {
      out.add( 15L ).add( status.ordinal() );
    }
    if( safId != null ) {
      out.add( 16L ).add( safId );
    }
    if( backoffFactor != null ) {
      out.add( 17L ).add( backoffFactor.doubleValue() );
    }
    if( maxDelay != null ) {
      out.add( 18L ).add( maxDelay.longValue() );
    }
    if( jitter != null ) {
      out.add( 19L ).add( jitter.intValue() );
    }
    if( stored != null ) {
      out.add( 20L ).add( Temporenc.toBytesWithMs( stored ) );
    }
    if( finished != null ) {
      out.add( 21L ).add( Temporenc.toBytesWithMs( finished ) );
    }
    if( headers != null ) {
      out.add( 22L ).add( headers );
    }
    if( taskId != null ) {
      out.add( 23L ).add( taskId );
    }
    if( sagaId != null ) {
      out.add( 24L ).add( sagaId );
    }
    // Closes the map opened by addMap; additionalProperties are not written here, so JSON-only
    // extras are lost when an activity passes through CBOR.
    out.addBreak();
    return out;
  }

  @Override
  public JsonOutput appendTo(
    JsonOutput out
  ) {
    // Emits named members in the same order as the CBOR writer, skipping nulls, then appends the
    // extra members last.
    out.addObjectOpen();
    if( name != null ) {
      out.add( "name", name );
    }
    if( code != null ) {
      out.add( "code", code );
    }
    if( path != null ) {
      out.add( "path", path );
    }
    if( method != null ) {
      out.add( "method", method );
    }
    if( contentType != null ) {
      out.add( "contentType", contentType );
    }
    if( content != null ) {
      // Binary fields are written as base64 text, matching JsonSource.decode64 in fromJsonInput.
      out.addBase64( "content", content, true );
    }
    if( tries != null ) {
      out.add( "tries", tries.intValue() );
    }
    if( deadline != null ) {
      // Dates become text through JsonDateTime.format, the inverse of the JsonDateTime.toCalendar
      // calls in the reader.
      out.add( "deadline", JsonDateTime.format( deadline ) );
    }
    if( delay != null ) {
      out.add( "delay", delay.longValue() );
    }
    if( timeout != null ) {
      out.add( "timeout", timeout.longValue() );
    }
    if( startDelay != null ) {
      out.add( "startDelay", startDelay.longValue() );
    }
    if( moveTo != null ) {
      out.add( "moveTo", moveTo );
    }
    // Same rule as the CBOR writer: a null or empty set writes no moveOnly member, and null
    // elements are dropped.
    if( moveOnly != null && !moveOnly.isEmpty() ) {
      out.addArrayOpen( "moveOnly" );
      for( SafActivityStatus item : moveOnly ) {
        if( item != null ) {
          out.add( item );
        }
      }
      out.addArrayClose();
    }
    if( successCriteria != null ) {
      out.add( "successCriteria", successCriteria );
    }
    if( status != null ) {
      out.add( "status", status );
    }
    if( safId != null ) {
      out.addBase64( "safId", safId, true );
    }
    if( backoffFactor != null ) {
      out.add( "backoffFactor", backoffFactor.doubleValue() );
    }
    if( maxDelay != null ) {
      out.add( "maxDelay", maxDelay.longValue() );
    }
    if( jitter != null ) {
      out.add( "jitter", jitter.intValue() );
    }
    if( stored != null ) {
      out.add( "stored", JsonDateTime.format( stored ) );
    }
    if( finished != null ) {
      out.add( "finished", JsonDateTime.format( finished ) );
    }
    if( headers != null ) {
      out.add( "headers", headers );
    }
    if( taskId != null ) {
      out.addBase64( "taskId", taskId, true );
    }
    if( sagaId != null ) {
      out.addBase64( "sagaId", sagaId, true );
    }
    // Extras are written after the known fields in insertion order; a key that also names a known
    // field is not checked, so it would appear twice.
    if( !additionalProperties.isEmpty() ) {
      for( String memberName : additionalProperties.keySet() ) {
        out.add( memberName, additionalProperties.get( memberName ) );
      }
    }
    out.addObjectClose();
    return out;
  }

  @Override
  public boolean equals(
    Object other
  ) {
    // Compares all 24 fields plus additionalProperties; the nesting only chains the checks, and
    // any mismatch falls through to return false.
    if( other == this ) {
      return true;
    }
    if( !( other instanceof SafActivity ) ) {
      return false;
    }
    SafActivity that = (SafActivity) other;
    // Each object field uses the same test: == is true when both are null or are the same
    // instance, otherwise a non-null value is compared with equals. For example, a null tries on
    // one side and 3 on the other fails both tests.
    if( ( this.tries == that.tries ) || ( this.tries != null && this.tries.equals( that.tries ) ) ) {
      if( ( this.code == that.code ) || ( this.code != null && this.code.equals( that.code ) ) ) {
        // Byte arrays are compared by content with Arrays.equals, which is true for two nulls or
        // equal lengths and bytes, and false for null against an empty array.
        if( Arrays.equals( this.content, that.content ) ) {
          if( ( this.timeout == that.timeout ) || ( this.timeout != null && this.timeout.equals( that.timeout ) ) ) {
            if( ( this.path == that.path ) || ( this.path != null && this.path.equals( that.path ) ) ) {
              if( Arrays.equals( this.safId, that.safId ) ) {
                if( ( this.moveOnly == that.moveOnly ) || ( this.moveOnly != null && this.moveOnly.equals( that.moveOnly ) ) ) {
                  // Calendar.equals compares both the time value and calendar settings such as
                  // time zone, so the same instant in two zones is unequal.
                  if( ( this.deadline == that.deadline ) || ( this.deadline != null && this.deadline.equals( that.deadline ) ) ) {
                    if( ( this.contentType == that.contentType ) || ( this.contentType != null && this.contentType.equals( that.contentType ) ) ) {
                      if( ( this.headers == that.headers ) || ( this.headers != null && this.headers.equals( that.headers ) ) ) {
                        // Double.equals treats NaN as equal to NaN and 0.0 as unequal to -0.0,
                        // unlike the primitive == comparison.
                        if( ( this.backoffFactor == that.backoffFactor ) || ( this.backoffFactor != null && this.backoffFactor.equals( that.backoffFactor ) ) ) {
                          if( ( this.method == that.method ) || ( this.method != null && this.method.equals( that.method ) ) ) {
                            if( Arrays.equals( this.sagaId, that.sagaId ) ) {
                              if( ( this.finished == that.finished ) || ( this.finished != null && this.finished.equals( that.finished ) ) ) {
                                if( ( this.maxDelay == that.maxDelay ) || ( this.maxDelay != null && this.maxDelay.equals( that.maxDelay ) ) ) {
                                  if( ( this.delay == that.delay ) || ( this.delay != null && this.delay.equals( that.delay ) ) ) {
                                    if( ( this.jitter == that.jitter ) || ( this.jitter != null && this.jitter.equals( that.jitter ) ) ) {
                                      if( ( this.successCriteria == that.successCriteria ) || ( this.successCriteria != null && this.successCriteria.equals( that.successCriteria ) ) ) {
                                        if( ( this.stored == that.stored ) || ( this.stored != null && this.stored.equals( that.stored ) ) ) {
                                          if( ( this.name == that.name ) || ( this.name != null && this.name.equals( that.name ) ) ) {
                                            if( ( this.startDelay == that.startDelay ) || ( this.startDelay != null && this.startDelay.equals( that.startDelay ) ) ) {
                                              // Extras take part in equality, so two activities
                                              // with identical fields but different unknown JSON
                                              // members are unequal.
                                              if( ( this.additionalProperties == that.additionalProperties ) || ( this.additionalProperties != null && this.additionalProperties.equals( that.additionalProperties ) ) ) {
                                                if( Arrays.equals( this.taskId, that.taskId ) ) {
                                                  if( ( this.moveTo == that.moveTo ) || ( this.moveTo != null && this.moveTo.equals( that.moveTo ) ) ) {
                                                    if( ( this.status == that.status ) || ( this.status != null && this.status.equals( that.status ) ) ) {
                                                      return true;
                                                    }
                                                  }
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Returns the live map, not a copy, so callers can add or remove extras that the JSON writer
   * will then emit.
   */
  public java.util.Map<String,JsonAny> getAdditionalProperties() {
    return additionalProperties;
  }

  /**
   * Returns null both for a missing name and for a name stored with a null value.
   */
  public JsonAny getAdditionalProperty(
    String name
  ) {
    return additionalProperties.get( name );
  }

  public Double getBackoffFactor() {
    return this.backoffFactor;
  }

  public String getCode() {
    return this.code;
  }

  public byte[] getContent() {
    return this.content;
  }

  public String getContentType() {
    return this.contentType;
  }

  public java.util.Calendar getDeadline() {
    return this.deadline;
  }

  public Long getDelay() {
    return this.delay;
  }

  public java.util.Calendar getFinished() {
    return this.finished;
  }

  public Dictionary getHeaders() {
    return this.headers;
  }

  public Integer getJitter() {
    return this.jitter;
  }

  public Long getMaxDelay() {
    return this.maxDelay;
  }

  public ServiceCallMethod getMethod() {
    return this.method;
  }

  /**
   * Returns the live set; changes made through it affect serialization and equality of this
   * object.
   */
  public java.util.Set<SafActivityStatus> getMoveOnly() {
    return this.moveOnly;
  }

  public String getMoveTo() {
    return this.moveTo;
  }

  public String getName() {
    return this.name;
  }

  public String getPath() {
    return this.path;
  }

  public byte[] getSafId() {
    return this.safId;
  }

  public byte[] getSagaId() {
    return this.sagaId;
  }

  public Long getStartDelay() {
    return this.startDelay;
  }

  public SafActivityStatus getStatus() {
    return this.status;
  }

  public java.util.Calendar getStored() {
    return this.stored;
  }

  public SafSuccessCriteria getSuccessCriteria() {
    return this.successCriteria;
  }

  public byte[] getTaskId() {
    return this.taskId;
  }

  public Long getTimeout() {
    return this.timeout;
  }

  public Integer getTries() {
    return this.tries;
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, in the same order, so equal objects hash alike. Each step is
    // 31 times the running value plus the field hash, and a null field, null array, empty set or
    // empty map adds 0, so a fresh instance hashes to 31 to the 25th power wrapped to an int.
    int result = 1;
    result = 31 * result + ( (this.tries == null) ? 0 : this.tries.hashCode() );
    result = 31 * result + ( (this.code == null) ? 0 : this.code.hashCode() );
    // Arrays.hashCode hashes array content, matching the Arrays.equals check, and gives 0 for a
    // null array.
    result = 31 * result + Arrays.hashCode( this.content );
    result = 31 * result + ( (this.timeout == null) ? 0 : this.timeout.hashCode() );
    result = 31 * result + ( (this.path == null) ? 0 : this.path.hashCode() );
    result = 31 * result + Arrays.hashCode( this.safId );
    // Set hashCode sums its elements' hashes, so iteration order does not affect the result, in
    // line with Set equality.
    result = 31 * result + ( (this.moveOnly == null) ? 0 : this.moveOnly.hashCode() );
    result = 31 * result + ( (this.deadline == null) ? 0 : this.deadline.hashCode() );
    result = 31 * result + ( (this.contentType == null) ? 0 : this.contentType.hashCode() );
    result = 31 * result + ( (this.headers == null) ? 0 : this.headers.hashCode() );
    result = 31 * result + ( (this.backoffFactor == null) ? 0 : this.backoffFactor.hashCode() );
    result = 31 * result + ( (this.method == null) ? 0 : this.method.hashCode() );
    result = 31 * result + Arrays.hashCode( this.sagaId );
    result = 31 * result + ( (this.finished == null) ? 0 : this.finished.hashCode() );
    result = 31 * result + ( (this.maxDelay == null) ? 0 : this.maxDelay.hashCode() );
    result = 31 * result + ( (this.delay == null) ? 0 : this.delay.hashCode() );
    result = 31 * result + ( (this.jitter == null) ? 0 : this.jitter.hashCode() );
    result = 31 * result + ( (this.successCriteria == null) ? 0 : this.successCriteria.hashCode() );
    result = 31 * result + ( (this.stored == null) ? 0 : this.stored.hashCode() );
    result = 31 * result + ( (this.name == null) ? 0 : this.name.hashCode() );
    result = 31 * result + ( (this.startDelay == null) ? 0 : this.startDelay.hashCode() );
    result = 31 * result + ( (this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode() );
    result = 31 * result + Arrays.hashCode( this.taskId );
    result = 31 * result + ( (this.moveTo == null) ? 0 : this.moveTo.hashCode() );
    result = 31 * result + ( (this.status == null) ? 0 : this.status.hashCode() );
    return result;
  }

  @Override
  public void mergeFrom(
    CborObject object
  ) {
    // Reads the CBOR map over the current state: fields present in the input overwrite, absent
    // fields are kept, and moveOnly statuses are added to the existing set.
    fromCborObject( object );
  }

  @Override
  public void mergeFrom(
    JsonAny any
  ) {
    // Same merge rule for JSON; extra members are put into additionalProperties, replacing any
    // earlier value under the same name.
    fromJsonInput( any );
  }

  public SafActivity setAdditionalProperty(
    String name,
    JsonAny value
  ) {
    // Map.put replaces a value already stored under the name; returning this lets setter calls be
    // chained.
    additionalProperties.put( name, value );
    return this;
  }

  public SafActivity setBackoffFactor(
    Double value
  ) {
    this.backoffFactor = value;
    return this;
  }

  public SafActivity setCode(
    String value
  ) {
    this.code = value;
    return this;
  }

  public SafActivity setContent(
    byte[] value
  ) {
    this.content = value;
    return this;
  }

  public SafActivity setContentType(
    String value
  ) {
    this.contentType = value;
    return this;
  }

  public SafActivity setDeadline(
    java.util.Calendar value
  ) {
    this.deadline = value;
    return this;
  }

  public SafActivity setDelay(
    Long value
  ) {
    this.delay = value;
    return this;
  }

  public SafActivity setFinished(
    java.util.Calendar value
  ) {
    this.finished = value;
    return this;
  }

  public SafActivity setHeaders(
    Dictionary value
  ) {
    this.headers = value;
    return this;
  }

  public SafActivity setJitter(
    Integer value
  ) {
    this.jitter = value;
    return this;
  }

  public SafActivity setMaxDelay(
    Long value
  ) {
    this.maxDelay = value;
    return this;
  }

  public SafActivity setMethod(
    ServiceCallMethod value
  ) {
    this.method = value;
    return this;
  }

  public SafActivity setMoveOnly(
    java.util.Set<SafActivityStatus> value
  ) {
    // Stores the given set itself; passing null is tolerated by the writers, which test for null
    // before iterating.
    this.moveOnly = value;
    return this;
  }

  public SafActivity setMoveTo(
    String value
  ) {
    this.moveTo = value;
    return this;
  }

  public SafActivity setName(
    String value
  ) {
    this.name = value;
    return this;
  }

  public SafActivity setPath(
    String value
  ) {
    this.path = value;
    return this;
  }

  public SafActivity setSafId(
    byte[] value
  ) {
    this.safId = value;
    return this;
  }

  public SafActivity setSagaId(
    byte[] value
  ) {
    this.sagaId = value;
    return this;
  }

  public SafActivity setStartDelay(
    Long value
  ) {
    this.startDelay = value;
    return this;
  }

  public SafActivity setStatus(
    SafActivityStatus value
  ) {
    this.status = value;
    return this;
  }

  public SafActivity setStored(
    java.util.Calendar value
  ) {
    this.stored = value;
    return this;
  }

  public SafActivity setSuccessCriteria(
    SafSuccessCriteria value
  ) {
    this.successCriteria = value;
    return this;
  }

  public SafActivity setTaskId(
    byte[] value
  ) {
    this.taskId = value;
    return this;
  }

  public SafActivity setTimeout(
    Long value
  ) {
    this.timeout = value;
    return this;
  }

  public SafActivity setTries(
    Integer value
  ) {
    this.tries = value;
    return this;
  }

  @Override
  public String toString() {
    // Builds the text through the StringBuilder overload below, so both forms give identical
    // output.
    StringBuilder result = new StringBuilder();
    return toString( result ).toString();
  }

  @Override
  public StringBuilder toString(
    StringBuilder result
  ) {
    // Produces JSON-like text by hand: each present member is written with a trailing comma, and
    // the last comma is swapped out at the end.
    result.append( "{ " );
    if( name != null ) {
      result.append( "\"name\": " );
      JsonOutput.addJsonString( result, name );
      result.append( ',' );
    }
    if( code != null ) {
      result.append( "\"code\": " );
      JsonOutput.addJsonString( result, code );
      result.append( ',' );
    }
    if( path != null ) {
      result.append( "\"path\": " );
      JsonOutput.addJsonString( result, path );
      result.append( ',' );
    }
    if( method != null ) {
      result.append( "\"method\": " ); method.toString( result ); result.append( ',' );
    }
    if( contentType != null ) {
      result.append( "\"contentType\": " );
      JsonOutput.addJsonString( result, contentType );
      result.append( ',' );
    }
    if( content != null ) {
      // Bytes are printed as base64url text between quotes, unlike the JSON writer, which goes
      // through addBase64.
      result.append( "\"content\": \"" ); JsonOutput.base64url( result, content ); result.append( "\"," );
    }
    if( tries != null ) {
      result.append( "\"tries\": " );
      result.append( tries.toString() );
      result.append( ',' );
    }
    if( deadline != null ) {
      result.append( "\"deadline\": " );
      // Dates are quoted explicitly because JsonDateTime.format returns bare text.
      result.append( "\"" + JsonDateTime.format( deadline ) + "\"" );
      result.append( ',' );
    }
    if( delay != null ) {
      result.append( "\"delay\": " );
      result.append( delay.toString() );
      result.append( ',' );
    }
    if( timeout != null ) {
      result.append( "\"timeout\": " );
      result.append( timeout.toString() );
      result.append( ',' );
    }
    if( startDelay != null ) {
      result.append( "\"startDelay\": " );
      result.append( startDelay.toString() );
      result.append( ',' );
    }
    if( moveTo != null ) {
      result.append( "\"moveTo\": " );
      JsonOutput.addJsonString( result, moveTo );
      result.append( ',' );
    }
    // Unlike the writers, which drop null elements, this prints a null element as the word null.
    if( moveOnly != null && !moveOnly.isEmpty() ) {
      result.append( "\"moveOnly\": [" );
      java.util.Iterator<SafActivityStatus> i = moveOnly.iterator();
      while( i.hasNext() ) {
        SafActivityStatus item = i.next();
        if( item != null ) item.toString( result ); else result.append( "null" );
        // Breaking before the separator keeps a comma and space out of the text after the last
        // element; the closing bracket then gets the usual trailing comma.
        if( !i.hasNext() ) break;
        result.append( ", " );
      }
      result.append( "]," );
    }
    if( successCriteria != null ) {
      result.append( "\"successCriteria\": " ); successCriteria.toString( result ); result.append( ',' );
    }
    if( status != null ) {
      result.append( "\"status\": " ); status.toString( result ); result.append( ',' );
    }
    if( safId != null ) {
      result.append( "\"safId\": \"" ); JsonOutput.base64url( result, safId ); result.append( "\"," );
    }
    if( backoffFactor != null ) {
      result.append( "\"backoffFactor\": " );
      result.append( backoffFactor.toString() );
      result.append( ',' );
    }
    if( maxDelay != null ) {
      result.append( "\"maxDelay\": " );
      result.append( maxDelay.toString() );
      result.append( ',' );
    }
    if( jitter != null ) {
      result.append( "\"jitter\": " );
      result.append( jitter.toString() );
      result.append( ',' );
    }
    if( stored != null ) {
      result.append( "\"stored\": " );
      result.append( "\"" + JsonDateTime.format( stored ) + "\"" );
      result.append( ',' );
    }
    if( finished != null ) {
      result.append( "\"finished\": " );
      result.append( "\"" + JsonDateTime.format( finished ) + "\"" );
      result.append( ',' );
    }
    if( headers != null ) {
      result.append( "\"headers\": " ); headers.toString( result ); result.append( ',' );
    }
    if( taskId != null ) {
      result.append( "\"taskId\": \"" ); JsonOutput.base64url( result, taskId ); result.append( "\"," );
    }
    if( sagaId != null ) {
      result.append( "\"sagaId\": \"" ); JsonOutput.base64url( result, sagaId ); result.append( "\"," );
    }
    if( !additionalProperties.isEmpty() ) {
      // Extras are nested under a _More member and written by a JsonOutput wrapped around the same
      // builder, so its text lands in place between the braces.
      JsonOutput out = new JsonOutput( result );
      result.append( "\"_More\": { " );
      for( String memberName : additionalProperties.keySet() ) {
        out.add( memberName, additionalProperties.get( memberName ) );
      }
      result.append( " }," );
    }
    // Replaces the final trailing comma with a space before closing. With no members, the builder
    // holds only the opening brace and space; the space is overwritten by a space, giving a brace,
    // a space and a closing brace.
    result.setCharAt( result.length() - 1, ' ' ); result.append( '}' );
    return result;
  }

  @Override
  public void validate()
    throws ValidationException
  {
  }
}
