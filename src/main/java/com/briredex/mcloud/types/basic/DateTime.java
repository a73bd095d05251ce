/*
 * DateTime holds eight optional timestamps for an object, plus any unrecognised JSON members, and
 * moves them between CBOR, JSON and a debug string. CBOR keys each timestamp by an integer index
 * (1 created through 8 initiated) and stores it as Temporenc bytes with milliseconds. JSON keys
 * each timestamp by name as a date-time string. Both readers overwrite only the fields present in
 * the input, so the same private readers serve the constructors and mergeFrom. Extra JSON members
 * keep their read order and are written back to JSON and toString, but never to CBOR.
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
import com.briredex.mcloud.json.time.JsonDateTime;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.time.Temporenc;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DateTime implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
  /**
   * Filled only from JSON members with unrecognised names or through setAdditionalProperty; a
   * LinkedHashMap keeps the order in which they arrived for later output.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
  /**
   * Each timestamp is null when unset, and every writer skips null fields, so an unset value is
   * left out of the output rather than written as null.
   */
  private Calendar closed;
  private Calendar created;
  private Calendar effective;
  private Calendar expiration;
  private Calendar initiated;
  private Calendar removal;
  private Calendar replenishment;
  private Calendar version;

  public DateTime()
  {
  }

  public DateTime(CborObject x)
  {
    fromCborObject(x);
  }

  public DateTime(JsonAny x)
  {
    fromJsonInput(x);
  }

  /**
   * Arguments follow the index order 1 to 8 (created, effective, expiration, version, closed,
   * removal, replenishment, initiated), not the field declaration order, so positional callers
   * must match that sequence.
   */
  public DateTime(Calendar created, Calendar effective, Calendar expiration, Calendar version, java.util.Calendar closed, Calendar removal, Calendar replenishment, Calendar initiated)
  {
    this.created = created;
    this.effective = effective;
    this.expiration = expiration;
    this.version = version;
    this.closed = closed;
    this.removal = removal;
    this.replenishment = replenishment;
    this.initiated = initiated;
  }

  /**
   * Wraps the CBOR value's map form in a new instance; fromCborObject decides which key sets which
   * field.
   */
  public static DateTime from(CborValue x)
  {
    return new DateTime(x.asObject());
  }

  /**
   * A JSON null yields a null DateTime rather than an empty object, so callers must handle a null
   * result.
   */
  public static DateTime from(JsonAny x)
  {
    if( x.isNull() )
    {
      return null;
    }
    return new DateTime(x);
  }

  /**
   * Each map key is an integer index chosen by the switch, and the value's bytes decode through
   * Temporenc with milliseconds. Keys outside 1..8 raise CborException, so CBOR has no slot for
   * extra members. Fields whose keys are absent keep their current values, which lets mergeFrom
   * overlay a partial map.
   */
  private void fromCborObject(CborObject x)
  {
    for( CborPair pair : x )
    {
      // Narrowed to int for the switch; for example, key 3 lands in the expiration case.
      final int index = (int)pair.getKey().asInt();
      final CborValue val = pair.getValue();
      switch( index )
      {
        case 1:
          this.created = Temporenc.toCalendarWithMs(val.asBytes());
          break;
        case 2:
          this.effective = Temporenc.toCalendarWithMs(val.asBytes());
          break;
        case 3:
          this.expiration = Temporenc.toCalendarWithMs(val.asBytes());
          break;
        case 4:
          this.version = Temporenc.toCalendarWithMs(val.asBytes());
          break;
        case 5:
          this.closed = Temporenc.toCalendarWithMs(val.asBytes());
          break;
        case 6:
          this.removal = Temporenc.toCalendarWithMs(val.asBytes());
          break;
        case 7:
          this.replenishment = Temporenc.toCalendarWithMs(val.asBytes());
          break;
        case 8:
          this.initiated = Temporenc.toCalendarWithMs(val.asBytes());
          break;
        default:
          throw new CborException("Unexpected member index: " + index);
      }
    }
  }

  /**
   * Walks the JSON object entry by entry. Each of the eight known names parses its string value
   * through JsonDateTime. Any other name is stored whole in additionalProperties and replaces an
   * earlier entry with the same name. Names not present leave their fields untouched.
   */
  private void fromJsonInput(JsonAny x)
  {
    for( Iterator<JsonEntry> iter = x.readObject(); iter.hasNext(); )
    {
      final JsonEntry pair = iter.next();
      final String name = pair.getKey();
      final JsonAny val = pair.getValue();
      switch( name )
      {
        case "created":
          this.created = JsonDateTime.toCalendar(val.readString());
          break;
        case "effective":
          this.effective = JsonDateTime.toCalendar(val.readString());
          break;
        case "expiration":
          this.expiration = JsonDateTime.toCalendar(val.readString());
          break;
        case "version":
          this.version = JsonDateTime.toCalendar(val.readString());
          break;
        case "closed":
          this.closed = JsonDateTime.toCalendar(val.readString());
          break;
        case "removal":
          this.removal = JsonDateTime.toCalendar(val.readString());
          break;
        case "replenishment":
          this.replenishment = JsonDateTime.toCalendar(val.readString());
          break;
        case "initiated":
          this.initiated = JsonDateTime.toCalendar(val.readString());
          break;
        default:
          this.setAdditionalProperty(name, val.readAny());
      }
    }
  }

  /**
   * The property index values in this schema are the same integers that appendTo(CborOutput) and
   * fromCborObject use, so the schema and the CBOR code must change together.
   */
  public static String getJsonSchema()
  {
    return "{\"$id\":\"https://vendor.example/scheme/mcloud/basic/DateTime.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"DateTime\",\"description\":\"Object date & time information\",\"$comment\":\"Do not change/remove index or constants! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"created\":{\"type\":\"string\",\"description\":\"Object created at\",\"format\":\"date-time\",\"index\":1,\"_javaField_\":\"created\"},\"effective\":{\"type\":\"string\",\"description\":\"Object effective from\",\"format\":\"date-time\",\"index\":2,\"_javaField_\":\"effective\"},\"expiration\":{\"type\":\"string\",\"description\":\"Object expiration date\",\"format\":\"date-time\",\"index\":3,\"_javaField_\":\"expiration\"},\"version\":{\"type\":\"string\",\"description\":\"Object last modification\",\"format\":\"date-time\",\"index\":4,\"_javaField_\":\"version\"},\"closed\":{\"type\":\"string\",\"description\":\"Object closed at\",\"format\":\"date-time\",\"index\":5,\"_javaField_\":\"closed\"},\"removal\":{\"type\":\"string\",\"description\":\"Object scheduled for removal\",\"format\":\"date-time\",\"index\":6,\"_javaField_\":\"removal\"},\"replenishment\":{\"type\":\"string\",\"description\":\"Object scheduled for replenishment\",\"format\":\"date-time\",\"index\":7,\"_javaField_\":\"replenishment\"},\"initiated\":{\"type\":\"string\",\"description\":\"Object first used at\",\"format\":\"date-time\",\"index\":8,\"_javaField_\":\"initiated\"}}}";
  }

  @Override
  public CborOutput appendTo(CborOutput to)
  {
    // The map is ended by addBreak rather than sized up front, so null fields can simply be
    // skipped without counting entries first.
    to.addMap();
    if( this.created != null )
    {
      // Key and value are added as two consecutive items; a non-null field always emits both,
      // which keeps the map's key/value pairing intact.
      to.add(1L).add(Temporenc.toBytesWithMs(this.created));
    }
    if( this.effective != null )
    {
      to.add(2L).add(Temporenc.toBytesWithMs(this.effective));
    }
    if( this.expiration != null )
    {
      to.add(3L).add(Temporenc.toBytesWithMs(this.expiration));
    }
    if( this.version != null )
    {
      to.add(4L).add(Temporenc.toBytesWithMs(this.version));
    }
    if( this.closed != null )
    {
      to.add(5L).add(Temporenc.toBytesWithMs(this.closed));
    }
    if( this.removal != null )
    {
      to.add(6L).add(Temporenc.toBytesWithMs(this.removal));
    }
    if( this.replenishment != null )
    {
      to.add(7L).add(Temporenc.toBytesWithMs(this.replenishment));
    }
    if( this.initiated != null )
    {
      to.add(8L).add(Temporenc.toBytesWithMs(this.initiated));
    }
    to.addBreak();
    return to;
  }

  @Override
  public JsonOutput appendTo(JsonOutput to)
  {
    // Fields appear in index order, each only when non-null, followed by the extra members in
    // their stored order.
    to.addObjectOpen();
    if( this.created != null )
    {
      to.add("created", JsonDateTime.format(this.created));
    }
    if( this.effective != null )
    {
      to.add("effective", JsonDateTime.format(this.effective));
    }
    if( this.expiration != null )
    {
      to.add("expiration", JsonDateTime.format(this.expiration));
    }
    if( this.version != null )
    {
      to.add("version", JsonDateTime.format(this.version));
    }
    if( this.closed != null )
    {
      to.add("closed", JsonDateTime.format(this.closed));
    }
    if( this.removal != null )
    {
      to.add("removal", JsonDateTime.format(this.removal));
    }
    if( this.replenishment != null )
    {
      to.add("replenishment", JsonDateTime.format(this.replenishment));
    }
    if( this.initiated != null )
    {
      to.add("initiated", JsonDateTime.format(this.initiated));
    }
    if( !additionalProperties.isEmpty() )
    {
      for( String name : this.additionalProperties.keySet() )
       {
      to.add(name, this.additionalProperties.get(name));
      }
    }
    to.addObjectClose();
    return to;
  }

  @Override
  public boolean equals(Object other)
  {
    // Every field is compared even after a mismatch. A Calendar pair counts as equal when both are
    // null or Calendar.equals holds. Calendar.equals also compares calendar settings such as time
    // zone, so the same instant held in two zones is unequal.
    boolean tmpFlagIsEqual = true;
    if( other == this )
    {
      return true;
    }
    if( (other instanceof DateTime) == false )
    {
      return false;
    }
    DateTime rhs = ((DateTime)other);
    tmpFlagIsEqual = (((this.created == rhs.created)||((this.created!= null)&&this.created.equals(rhs.created)))?tmpFlagIsEqual:false);
    tmpFlagIsEqual = (((this.effective == rhs.effective)||((this.effective!= null)&&this.effective.equals(rhs.effective)))?tmpFlagIsEqual:false);
    tmpFlagIsEqual = (((this.expiration == rhs.expiration)||((this.expiration!= null)&&this.expiration.equals(rhs.expiration)))?tmpFlagIsEqual:false);
    tmpFlagIsEqual = (((this.version == rhs.version)||((this.version!= null)&&this.version.equals(rhs.version)))?tmpFlagIsEqual:false);
    tmpFlagIsEqual = (((this.closed == rhs.closed)||((this.closed!= null)&&this.closed.equals(rhs.closed)))?tmpFlagIsEqual:false);
    tmpFlagIsEqual = (((this.removal == rhs.removal)||((this.removal!= null)&&this.removal.equals(rhs.removal)))?tmpFlagIsEqual:false);
    tmpFlagIsEqual = (((this.replenishment == rhs.replenishment)||((this.replenishment!= null)&&this.replenishment.equals(rhs.replenishment)))?tmpFlagIsEqual:false);
    tmpFlagIsEqual = (((this.initiated == rhs.initiated)||((this.initiated!= null)&&this.initiated.equals(rhs.initiated)))?tmpFlagIsEqual:false);
    // Extra members take part in equality, so two objects with identical timestamps but different
    // unknown JSON members are unequal.
    tmpFlagIsEqual = (((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)))?tmpFlagIsEqual:false);
    return tmpFlagIsEqual;
  }

  /**
   * Returns the live map, so changes made through it alter this object's output, equality and
   * hash.
   */
  public Map<String, JsonAny> getAdditionalProperties()
  {
    return this.additionalProperties;
  }

  public JsonAny getAdditionalProperty(String name)
  {
    return this.additionalProperties.get(name);
  }

  /**
   * Object closed at
   */
  public java.util.Calendar getClosed()
  {
    return this.closed;
  }

  /**
   * Object created at
   */
  public Calendar getCreated()
  {
    return this.created;
  }

  /**
   * Object effective from
   */
  public Calendar getEffective()
  {
    return this.effective;
  }

  /**
   * Object expiration date
   */
  public Calendar getExpiration()
  {
    return this.expiration;
  }

  /**
   * Object first used at
   */
  public Calendar getInitiated()
  {
    return this.initiated;
  }

  /**
   * Object scheduled for removal
   */
  public Calendar getRemoval()
  {
    return this.removal;
  }

  /**
   * Object scheduled for replenishment
   */
  public Calendar getReplenishment()
  {
    return this.replenishment;
  }

  /**
   * Object last modification
   */
  public Calendar getVersion()
  {
    return this.version;
  }

  @Override
  public int hashCode()
  {
    // Uses the same nine values as equals in a different order; equal objects therefore still hash
    // alike, and the order only affects the resulting number.
    int result = 1;
    result = ((result* 31)+((this.effective == null)?0 :this.effective.hashCode()));
    result = ((result* 31)+((this.initiated == null)?0 :this.initiated.hashCode()));
    result = ((result* 31)+((this.created == null)?0 :this.created.hashCode()));
    result = ((result* 31)+((this.replenishment == null)?0 :this.replenishment.hashCode()));
    result = ((result* 31)+((this.removal == null)?0 :this.removal.hashCode()));
    result = ((result* 31)+((this.closed == null)?0 :this.closed.hashCode()));
    result = ((result* 31)+((this.expiration == null)?0 :this.expiration.hashCode()));
    result = ((result* 31)+((this.additionalProperties == null)?0 :this.additionalProperties.hashCode()));
    result = ((result* 31)+((this.version == null)?0 :this.version.hashCode()));
    return result;
  }

  /**
   * Overlays a CBOR map onto this object: present keys overwrite, absent ones keep their values,
   * and an unknown key throws partway through, leaving earlier keys already applied.
   */
  @Override
  public void mergeFrom(CborObject x)
  {
    fromCborObject(x);
  }

  /**
   * Same overlay for JSON; unknown names add to or replace extra members and never clear existing
   * ones.
   */
  @Override
  public void mergeFrom(JsonAny x)
  {
    fromJsonInput(x);
  }

  /**
   * Returns this for chaining; reusing a name replaces its value but keeps its original position
   * in the LinkedHashMap.
   */
  public DateTime setAdditionalProperty(String name, JsonAny value)
  {
    this.additionalProperties.put(name, value);
    return this;
  }

  /**
   * Object closed at
   */
  public DateTime setClosed(java.util.Calendar closed)
  {
    this.closed = closed;
    return this;
  }

  /**
   * Object created at
   */
  public DateTime setCreated(Calendar created)
  {
    this.created = created;
    return this;
  }

  /**
   * Object effective from
   */
  public DateTime setEffective(Calendar effective)
  {
    this.effective = effective;
    return this;
  }

  /**
   * Object expiration date
   */
  public DateTime setExpiration(Calendar expiration)
  {
    this.expiration = expiration;
    return this;
  }

  /**
   * Object first used at
   */
  public DateTime setInitiated(Calendar initiated)
  {
    this.initiated = initiated;
    return this;
  }

  /**
   * Object scheduled for removal
   */
  public DateTime setRemoval(Calendar removal)
  {
    this.removal = removal;
    return this;
  }

  /**
   * Object scheduled for replenishment
   */
  public DateTime setReplenishment(Calendar replenishment)
  {
    this.replenishment = replenishment;
    return this;
  }

  /**
   * Object last modification
   */
  public DateTime setVersion(Calendar version)
  {
    this.version = version;
    return this;
  }

  @Override
  public String toString()
  {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString(StringBuilder to)
  {
    // Each present part ends with a comma; the final comma is overwritten once everything is
    // appended.
    to.append("{ ");
    if( this.created != null )
    {
      to.append("\"created\": ");
      to.append("\""+JsonDateTime.format(this.created)+"\"");
      to.append(',');
    }
    if( this.effective != null )
    {
      to.append("\"effective\": ");
      to.append("\""+JsonDateTime.format(this.effective)+"\"");
      to.append(',');
    }
    if( this.expiration != null )
    {
      to.append("\"expiration\": ");
      to.append("\""+JsonDateTime.format(this.expiration)+"\"");
      to.append(',');
    }
    if( this.version != null )
    {
      to.append("\"version\": ");
      to.append("\""+JsonDateTime.format(this.version)+"\"");
      to.append(',');
    }
    if( this.closed != null )
    {
      to.append("\"closed\": ");
      to.append("\""+JsonDateTime.format(this.closed)+"\"");
      to.append(',');
    }
    if( this.removal != null )
    {
      to.append("\"removal\": ");
      to.append("\""+JsonDateTime.format(this.removal)+"\"");
      to.append(',');
    }
    if( this.replenishment != null )
    {
      to.append("\"replenishment\": ");
      to.append("\""+JsonDateTime.format(this.replenishment)+"\"");
      to.append(',');
    }
    if( this.initiated != null )
    {
      to.append("\"initiated\": ");
      to.append("\""+JsonDateTime.format(this.initiated)+"\"");
      to.append(',');
    }
    if( !this.additionalProperties.isEmpty() )
    {
      // A JsonOutput wrapped around the same builder writes the extra members inline, nested under
      // a _More key.
      final JsonOutput toJson = new JsonOutput(to);
      to.append("\"_More\": { ");
      for( String name : this.additionalProperties.keySet() )
      {
        toJson.add(name, this.additionalProperties.get(name));
      }
      to.append(" },");
    }
    // Overwrites the last character, either the trailing comma or the space after the opening
    // brace when nothing was written. An empty object prints as "{ }", and one holding only
    // created prints as { "created": "…" }.
    to.setCharAt(to.length()-1, ' ');
    to.append('}');
    return to;
  }

  @Override
  public void validate()
    throws ValidationException
  {
  }

}
