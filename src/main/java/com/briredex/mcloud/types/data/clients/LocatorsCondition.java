/*
 * Fixed set of four conditions for a locator list query, carried as a string in JSON and as a
 * position number in CBOR. A static map from string value to constant serves JSON decoding, and
 * positional lookup in values() serves CBOR.
 */
package com.briredex.mcloud.types.data.clients;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum LocatorsCondition implements JsonIoValue {
  ALL( "ALL" ),
  ALL_PRESENT( "ALL_PRESENT" ),
  FIRST_PRESENT( "FIRST_PRESENT" ),
  FIRST_ABSENT( "FIRST_ABSENT" );

  static
  private final Map<String,LocatorsCondition> CONSTANTS;
  static
  {
     // Built once when the class initializes, mapping each constant's string to the constant, so
     // string lookups are hash-based.
     CONSTANTS = new HashMap<>();
     for( final LocatorsCondition item : values() ) {
       CONSTANTS.put( item.value, item );
     }
  }


  private final String value;


  LocatorsCondition (final String v) {
    this.value = v;
  }


  public static LocatorsCondition from (final CborValue v) {
    // Reads the CBOR integer as a position in declaration order, for example 1 becomes
    // ALL_PRESENT. A value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
    return values()[v.asInt()];
  }
  public static LocatorsCondition from (final JsonAny v) {
    return fromValue( v.readString() );
  }
  public static LocatorsCondition fromValue (final String v) {
    // Matching is exact and case-sensitive; an unknown string yields null.
    return CONSTANTS.get( v );
  }
  public static LocatorsCondition fromValue (final String v, final LocatorsCondition d) {
    final LocatorsCondition r = CONSTANTS.get( v );
    // The same lookup, but returns the caller's default instead of null when nothing matches.
    return (r!= null)? r: d;
  }


  @Override
  public JsonOutput appendTo (final JsonOutput output) {
    // Writes the string value, the form that from(JsonAny) reads back.
    return output.add( this.value );
  }
  @Override
  public String toString () {
    return this.value;
  }
  @Override
  public StringBuilder toString (final StringBuilder output) {
    return output.append( '"' ).append( toString() ).append( '"' );
  }


  public String value () {
    return this.value;
  }
  
}
