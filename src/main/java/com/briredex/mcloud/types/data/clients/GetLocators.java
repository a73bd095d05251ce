/*
 * Data model for a request that asks for client locators under an optional condition, readable and
 * writable as both CBOR and JSON. Decoding goes through fromCborObject or fromJsonInput, which the
 * constructors and mergeFrom share. CBOR members are keyed by the integer indexes 1 and 2, and
 * JSON members by name. Only the JSON path keeps unknown keys, in additionalProperties, and writes
 * them back out. The equals, hashCode and toString methods work over the same three fields.
 */
package com.briredex.mcloud.types.data.clients;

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
import com.briredex.mcloud.types.basic.LocatorId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GetLocators implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
  /**
   * Starts as an empty list so that both decoders can append to it directly; null entries may sit
   * here but are skipped by both encoders.
   */
  private List<LocatorId> locators = new ArrayList<>();
  /**
   * Null means absent: no CBOR key 2 and no JSON "condition" member is written.
   */
  private LocatorsCondition condition;

  /**
   * Holds JSON members that match no known key. LinkedHashMap keeps them in read order for
   * re-output, and CBOR decoding never fills it.
   */
  private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();


  public GetLocators () {
  }
  public GetLocators (final CborObject object) {
    fromCborObject( object );
  }
  public GetLocators (final JsonAny input) {
    fromJsonInput( input );
  }

  /**
   * Keeps the caller's list reference itself, so a later mergeFrom appends locators into that same
   * list.
   */
  public GetLocators (final List<LocatorId> locators, final LocatorsCondition condition) {
    this.locators = locators;
    this.condition = condition;
  }


  public static GetLocators from (final CborValue input) {
    return new GetLocators( input.asObject() );
  }
  public static GetLocators from (final JsonAny input) {
    // A JSON null yields a null reference rather than an empty request.
    return input.isNull() ? null : new GetLocators( input );
  }


  /**
   * Index 1 carries locators and index 2 carries the condition, matching the "index" values in
   * getJsonSchema. Any other index throws CborException, so unlike JSON, unknown CBOR members
   * abort decoding instead of being kept.
   */
  private void fromCborObject (final CborObject object) {
    for( final CborPair member : object ){
      final int idx = member.getKey().asInt();
      final CborValue value = member.getValue();
      switch( idx ) {
        case 1: {
          // Appends rather than replaces, so a repeated key 1 or a merge accumulates locators
          // after the existing ones.
          for( final Iterator<CborValue> iter = value.asArray(); iter.hasNext(); ) {
            this.locators.add( LocatorId.from( iter.next() ) );
          }
          break;
        }
        case 2: {
          // The condition arrives as an integer ordinal, which LocatorsCondition.from maps back by
          // position.
          this.condition = LocatorsCondition.from( value );
          break;
        }
        default: {
          throw new CborException( "Unexpected member index: " + idx );
        }
      }
    }
  }
  /**
   * Members are matched by name. Unrecognized members are fully read with readAny, so the iterator
   * can move on, and stored for re-output.
   */
  private void fromJsonInput (final JsonAny input) {
    for( final Iterator<JsonEntry> member = input.readObject(); member.hasNext(); ){
      final JsonEntry entry = member.next();
      final String key = entry.getKey();
      final JsonAny value = entry.getValue();
      switch( key ) {
        case "locators": {
          for( final Iterator<JsonAny> iter = value.readArray(); iter.hasNext(); ) {
            this.locators.add( LocatorId.from( iter.next() ) );
          }
          break;
        }
        case "condition": {
          // The condition arrives as its string value; an unrecognized string leaves the condition
          // null.
          this.condition = LocatorsCondition.from( value );
          break;
        }
        default: {
          setAdditionalProperty( key, value.readAny() );
          break;
        }
      }
    }
  }


  /**
   * Get JSON schema for this class
   * @return string containing schema in JSON format
   */
  public static String getJsonSchema () {
    return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/clients/GetLocators.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\""
      + ",\"title\":\"GetLocators\",\"description\":\"Get locators with condition\""
      + ",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\""
      + ",\"properties\":{"
      + "\"locators\":{\"type\":\"array\",\"items\":{\"$ref\":\"../../basic/LocatorId.json\"}"
      + ",\"description\":\"Client locator(s)\",\"index\":1,\"_javaField_\":\"locators\"}"
      + ",\"condition\":{\"$ref\":\"./LocatorsCondition.json\",\"description\":\"Locators list condition\",\"index\":2,\"_javaField_\":\"condition\"}"
      + "}}";
  }


  @Override
  public CborOutput appendTo (final CborOutput output) {
    // The map opened here is closed by the addBreak at the end, and each member is written as its
    // index key followed by its value.
    output.addMap();
    
    // A null or empty list omits key 1 entirely, so both decode back to an empty list.
    if( this.locators != null && !this.locators.isEmpty() ){
      output.add( 1L ).addArray();
      for( final LocatorId item : this.locators ){
        // Null entries are dropped, so a list [a, null, b] writes an array of two items.
        if( item != null ) {
          output.add( item );
        }
      }
      output.addBreak();
    }
    if( this.condition != null ){
      // Written as the enum ordinal, for example FIRST_PRESENT as 2. Reordering the
      // LocatorsCondition constants would change what existing encoded values mean.
      output.add( 2L ).add( this.condition.ordinal() );
    }
    output.addBreak();
    return output;
  }

  @Override
  public JsonOutput appendTo (final JsonOutput output) {
    output.addObjectOpen();
    
    if( this.locators != null && !this.locators.isEmpty() ){
      output.addArrayOpen( "locators" );
      for( final LocatorId item : this.locators ){
        if( item != null ) {
          output.add( item );
        }
      }
      output.addArrayClose();
    }
    if( this.condition != null ){
      // Uses the enum's JSON form, its string value, unlike the ordinal used in CBOR.
      output.add( "condition", this.condition );
    }
    
    // Unknown JSON members are written after the known fields, in the order they were first
    // stored.
    if( !this.additionalProperties.isEmpty() ) {
      for( final String key : this.additionalProperties.keySet() ) {
        output.add( key, this.additionalProperties.get( key ) );
      }
    }
    output.addObjectClose();
    return output;
  }

  @Override
  public boolean equals (final Object base) {
    // The same instance gives true. Null or any other type gives false, since instanceof is false
    // for null.
    if ((base == this) || !(base instanceof GetLocators)) {
      return (base == this);
    }
    final GetLocators rhs = ((GetLocators) base);
    // All three fields are compared null-safely. List equality is order-sensitive, so the same
    // locators in another order are not equal.
    return ((((this.locators == rhs.locators)||((this.locators!= null)&&this.locators.equals(rhs.locators)))&&((this.condition == rhs.condition)||((this.condition!= null)&&this.condition.equals(rhs.condition))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))));
  }


  /**
   * @return unmapped properties
   */
  public Map<String, JsonAny> getAdditionalProperties () {
    // Returns the live map, so changes made through it show up in later output and equality
    // checks.
    return this.additionalProperties;
  }
  /**
   * @param name property name
   * @return unmapped JSON property value
   */
  public JsonAny getAdditionalProperty (final String name) {
    return this.additionalProperties.get( name );
  }
  /**
   * @return Locators list condition
   */
  public LocatorsCondition getCondition () {
    return this.condition;
  }
  /**
   * @return Client locator(s)
   */
  public List<LocatorId> getLocators () {
    return this.locators;
  }

  @Override
  public int hashCode () {
    int result = 1;
    // Uses the same three fields as equals, so equal objects produce equal hashes.
    result = ((result * 31)+((this.locators == null)? 0 :this.locators.hashCode()));
    result = ((result * 31)+((this.condition == null)? 0 :this.condition.hashCode()));
    result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
    return result;
  }

  /**
   * Overlays the input on current state: condition and same-named extras are replaced, while
   * locators are appended.
   */
  @Override
  public void mergeFrom (final JsonAny input) {
    fromJsonInput( input );
  }
  @Override
  public void mergeFrom (final CborObject object) {
    fromCborObject( object );
  }
  /**
   * @param name name for mapping class property
   * @param value mapped value to set
   * @return updated object
   */
  public GetLocators setAdditionalProperty (final String name, final JsonAny value) {
    // A name that is already present has its value replaced, keeping its original position in the
    // map.
    this.additionalProperties.put(name, value);
    return this;
  }
  /**
   * @param condition Locators list condition
   * @return updated object
   */
  public GetLocators setCondition (final LocatorsCondition condition) {
    this.condition = condition;
    return this;
  }
  /**
   * @param locators Client locator(s)
   * @return updated object
   */
  public GetLocators setLocators (final List<LocatorId> locators) {
    this.locators = locators;
    return this;
  }

  @Override
  public String toString () {
    return toString(new StringBuilder() ).toString();
  }
  @Override
  public StringBuilder toString (final StringBuilder output) {

    // Each part appended below ends with a comma. The setCharAt step at the end turns that final
    // comma into a space before the closing brace.
    output.append( "{ " );
    
    if( this.locators != null && !this.locators.isEmpty() ){
      output.append( "\"locators\": [" );
      // The loop is entered only for a non-empty list, so the first next() is safe. It breaks
      // after the last item, leaving no trailing separator.
      for( final Iterator<LocatorId> iter = this.locators.iterator();; ) {
        final LocatorId item = iter.next();
        if( item != null ){
          item.toString( output );
        } else {
          // Unlike the encoders, toString shows null entries instead of skipping them.
          output.append( "null" );
        }
        if( iter.hasNext() ){
          output.append( ", " );
        } else {
          break;
        }
      }
      output.append( "]," );
    }
    
    if( this.condition != null ) {
      output.append( "\"condition\": " );
      this.condition.toString( output ).append( ',' );
    }
    
    if( !this.additionalProperties.isEmpty() ) {
      // A JsonOutput writing into the same builder renders the extras, grouped under a "_More"
      // key.
      final JsonOutput more = new JsonOutput( output );
      output.append( "\"_More\": { " );
      for( final String key : this.additionalProperties.keySet() ) {
        more.add( key, this.additionalProperties.get( key ) );
      }
      output.append( " }," );
    }
    // With no fields this replaces the space of "{ ", giving "{ }". With only condition ALL, the
    // text { "condition": "ALL", loses its comma and becomes { "condition": "ALL" }.
    output.setCharAt( output.length() - 1, ' ' );
    return output.append( '}' );
  }


  @Override
  public void validate () throws ValidationException {
    // No required values
  }
  
}
