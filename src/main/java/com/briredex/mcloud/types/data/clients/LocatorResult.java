/*
 * Response model pairing a request-processing result with one client locator, convertible to and
 * from CBOR and JSON. Both decoders fill the same two fields, result under CBOR index 1 or JSON
 * "result", and locator under index 2 or "locator". The encoders write whichever of the two is
 * non-null. JSON members with other names are kept in additionalProperties and written back out,
 * while CBOR members with other indexes abort decoding. It also exposes the result through the
 * IResult getter and setter.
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
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.basic.Locator;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocatorResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
  /**
   * Null means absent; neither encoder writes a member for it.
   */
  private Result result;
  private Locator locator;

  /**
   * Collects unrecognized JSON members in arrival order; CBOR decoding never adds to it.
   */
  private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();


  public LocatorResult () {
  }
  public LocatorResult (final CborObject object) {
    fromCborObject( object );
  }
  public LocatorResult (final JsonAny input) {
    fromJsonInput( input );
  }

  public LocatorResult (final Result result, final Locator locator) {
    this.result = result;
    this.locator = locator;
  }


  public static LocatorResult from (final CborValue input) {
    return new LocatorResult( input.asObject() );
  }
  public static LocatorResult from (final JsonAny input) {
    // A JSON null gives a null reference instead of an empty response.
    return input.isNull() ? null : new LocatorResult( input );
  }


  /**
   * Each member's integer key picks the field, and a later duplicate key overwrites the earlier
   * value. An index other than 1 or 2 throws CborException, so nothing partial is kept for unknown
   * members.
   */
  private void fromCborObject (final CborObject object) {
    for( final CborPair member : object ){
      final int idx = member.getKey().asInt();
      final CborValue value = member.getValue();
      switch( idx ) {
        case 1: {
          this.result = Result.from( value );
          break;
        }
        case 2: {
          this.locator = Locator.from( value );
          break;
        }
        default: {
          throw new CborException( "Unexpected member index: " + idx );
        }
      }
    }
  }
  /**
   * Keys are matched by name, and a repeated key overwrites the field. Unknown keys are read whole
   * with readAny and stored so they survive a JSON round trip.
   */
  private void fromJsonInput (final JsonAny input) {
    for( final Iterator<JsonEntry> member = input.readObject(); member.hasNext(); ){
      final JsonEntry entry = member.next();
      final String key = entry.getKey();
      final JsonAny value = entry.getValue();
      switch( key ) {
        case "result": {
          this.result = Result.from( value );
          break;
        }
        case "locator": {
          this.locator = Locator.from( value );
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
    // The index numbers declared here are the CBOR map keys used by the encoder and decoder.
    return "{\"$id\":\"https://schemas.example/scheme/mcloud/clients/LocatorResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\""
      + ",\"title\":\"LocatorResult\",\"description\":\"Clients locator result response\""
      + ",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"]"
      + ",\"type\":\"object\",\"properties\":{"
      + "\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"}"
      + ",\"locator\":{\"$ref\":\"../../basic/Locator.json\",\"description\":\"Client locator\",\"index\":2,\"_javaField_\":\"locator\"}"
      + "}}";
  }


  @Override
  public CborOutput appendTo (final CborOutput output) {
    // The map opened here is closed by the closing addBreak. A response with both fields null
    // encodes as an empty map.
    output.addMap();
    
    if( this.result != null ){
      // The key is written first, then the nested result value, which serializes itself through
      // the output.
      output.add( 1L ).add( this.result );
    }
    if( this.locator != null ){
      output.add( 2L ).add( this.locator );
    }
    output.addBreak();
    return output;
  }

  @Override
  public JsonOutput appendTo (final JsonOutput output) {
    output.addObjectOpen();
    
    if( this.result != null ){
      output.add( "result", this.result );
    }
    if( this.locator != null ){
      output.add( "locator", this.locator );
    }
    
    // Extra members follow the known fields, in the order they were first stored.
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
    // The same instance gives true. Null or a non-LocatorResult gives false, since instanceof
    // rejects null.
    if ((base == this) || !(base instanceof LocatorResult)) {
      return (base == this);
    }
    final LocatorResult rhs = ((LocatorResult) base);
    // Compares result, extra properties and locator, each null-safely; all three must match.
    return (((((this.result == rhs.result)||((this.result!= null)&&this.result.equals(rhs.result)))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.locator == rhs.locator)||((this.locator!= null)&&this.locator.equals(rhs.locator)))));
  }


  /**
   * @return unmapped properties
   */
  public Map<String, JsonAny> getAdditionalProperties () {
    // Returns the live map, so edits through it affect later encoding, equality and hashing.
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
   * @return Client locator
   */
  public Locator getLocator () {
    return this.locator;
  }
  /**
   * @return the result
   */
  @Override
  public Result getResult () {
    return this.result;
  }

  @Override
  public int hashCode () {
    int result = 1;
    // Combines the same three fields as equals, so equal objects produce equal hashes.
    result = ((result * 31)+((this.result == null)? 0 :this.result.hashCode()));
    result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
    result = ((result * 31)+((this.locator == null)? 0 :this.locator.hashCode()));
    return result;
  }

  /**
   * Overlays the JSON input: fields present in it replace current values, and fields it lacks keep
   * theirs.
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
  public LocatorResult setAdditionalProperty (final String name, final JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }
  /**
   * @param locator Client locator
   * @return updated object
   */
  public LocatorResult setLocator (final Locator locator) {
    this.locator = locator;
    return this;
  }
  /**
   * @param result the result to set
   * @return updated object
   */
  @Override
  public LocatorResult setResult (final Result result) {
    // Returns this object, so setters can be chained after construction.
    this.result = result;
    return this;
  }

  @Override
  public String toString () {
    return toString(new StringBuilder() ).toString();
  }
  @Override
  public StringBuilder toString (final StringBuilder output) {

    // Every part written below ends with a comma. The final setCharAt step replaces that last
    // comma with a space.
    output.append( "{ " );
    
    if( this.result != null ) {
      output.append( "\"result\": " );
      this.result.toString( output ).append( ',' );
    }
    
    if( this.locator != null ) {
      output.append( "\"locator\": " );
      this.locator.toString( output ).append( ',' );
    }
    
    if( !this.additionalProperties.isEmpty() ) {
      // A JsonOutput bound to the same builder writes the extras inside the "_More" group.
      final JsonOutput more = new JsonOutput( output );
      output.append( "\"_More\": { " );
      for( final String key : this.additionalProperties.keySet() ) {
        more.add( key, this.additionalProperties.get( key ) );
      }
      output.append( " }," );
    }
    // With neither field set nor extras, this overwrites the space of "{ ", so the result is "{
    // }".
    output.setCharAt( output.length() - 1, ' ' );
    return output.append( '}' );
  }


  @Override
  public void validate () throws ValidationException {
    // No required values
  }
  
}
