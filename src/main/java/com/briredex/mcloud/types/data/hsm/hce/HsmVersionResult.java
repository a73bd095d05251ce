/*
 * Holds the reply to an HSM version query, a Result code plus a list of HsmFmVersion entries, and
 * converts it between CBOR, JSON and a debug string. The private readers fromCborObject and
 * fromJsonInput fill fields in place and are shared by the constructors, the from factories and
 * mergeFrom, so merging appends to modules instead of replacing it. CBOR uses integer keys, 1 for
 * result and 2 for modules, while JSON uses the names. Unknown JSON names are kept in
 * additionalProperties and written back only to JSON, whereas an unknown CBOR key throws.
 */
package com.briredex.mcloud.types.data.hsm.hce;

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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.basic.HsmFmVersion;
import com.briredex.mcloud.types.common.Result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HsmVersionResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

	/**
	 * Starts as an empty mutable list so the readers can append without a null check; the
	 * two-argument constructor and setModules replace it with the caller's list object itself.
	 */
	private java.util.List<HsmFmVersion> modules = new ArrayList<>();
	/**
	 * Insertion-ordered so extra JSON keys are written back in the order they were read; a
	 * repeated key keeps its first position but takes the last value.
	 */
	private java.util.Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	private Result result;

	public HsmVersionResult() {
	}

	public HsmVersionResult( CborObject cbor ) {
		fromCborObject( cbor );
	}

	public HsmVersionResult( JsonAny json ) {
		fromJsonInput( json );
	}

	public HsmVersionResult( Result result ) {
		this.result = result;
	}

	public HsmVersionResult( Result result, java.util.List<HsmFmVersion> modules ) {
		this.result = result;
		this.modules = modules;
	}

	/**
	 * Does no null check, unlike the JSON factory below; the value is passed to asObject as it
	 * stands.
	 */
	public static HsmVersionResult from( CborValue cbor ) {
		return new HsmVersionResult( cbor.asObject() );
	}

	public static HsmVersionResult from( JsonAny json ) {
		// A JSON null yields null rather than an empty object, so callers must handle a null
		// return.
		return json.isNull() ? null : new HsmVersionResult( json );
	}

	/**
	 * Keys are narrowed to int and may arrive in any order; a repeated key 1 overwrites result,
	 * while a repeated key 2 appends its array to the same list again.
	 */
	private void fromCborObject( CborObject cbor ) {
		for( CborPair entry: cbor ) {
			int index = (int) entry.getKey().asInt();
			CborValue value = entry.getValue();
			switch( index ) {
			case 2:
				for( final Iterator<CborValue> iter = value.asArray() ; iter.hasNext() ; ) {
					this.modules.add( HsmFmVersion.from( iter.next() ) );
				}
				break;
			case 1:
				this.result = Result.from( value );
				break;
			default:
				// CBOR decoding is stricter than JSON: a map carrying key 3 fails here instead of
				// being kept as an extra property.
				throw new CborException( "Unexpected member index: " + index );
			}
		}
	}

	/**
	 * Mirrors fromCborObject but switches on names; unknown names are stored as raw JSON through
	 * setAdditionalProperty instead of failing.
	 */
	private void fromJsonInput( JsonAny json ) {
		for ( final Iterator<JsonEntry> iter = json.readObject() ; iter.hasNext() ; ) {
			JsonEntry entry = iter.next();
			String name = entry.getKey();
			JsonAny value = entry.getValue();
			switch( name ) {
			case "result":
				this.result = Result.from( value );
				break;
			case "modules":
				for ( final Iterator<JsonAny> iter_modules = value.readArray() ; iter_modules.hasNext() ; ) {
					this.modules.add( HsmFmVersion.from( iter_modules.next() ) );
				}
				break;
			default:
				setAdditionalProperty( name, value.readAny() );
			}
		}
	}

	/**
	 * The schema ties result to index 1 and modules to index 2, matching the switch cases and
	 * appendTo, and lists only result as required, which validate enforces.
	 */
	public static String getJsonSchema() {
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/hsm/hce/HsmVersionResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"HsmVersionResult\",\"description\":\"Result of HSM Version get\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"modules\":{\"type\":\"array\",\"description\":\"List of functional modules & versions\",\"index\":2,\"items\":{\"$ref\":\"../../../basic/HsmFmVersion.json\"},\"_javaField_\":\"modules\"}},\"required\":[\"result\"]}";
	}

	@Override
	public CborOutput appendTo( CborOutput cbor ) {
		// Writes key 1 then key 2; additionalProperties have no CBOR form, so they are lost on a
		// CBOR round trip.
		cbor.addMap();
		if ( this.result != null )
			cbor.add( 1L ).add( this.result );
		// An empty list is left out, and decoding then gives back an empty list anyway; null items
		// are skipped, so [a, null] comes back as [a].
		if ( this.modules != null && !this.modules.isEmpty() ) {
			cbor.add( 2L ).addArray();
			for ( final HsmFmVersion modules: this.modules )
				if ( modules != null )
					cbor.add( modules );
			// Ends the modules array; the addBreak after it ends the outer map, so each must stay
			// paired with its addArray and addMap.
			cbor.addBreak();
		}
		cbor.addBreak();
		return cbor;
	}

	@Override
	public JsonOutput appendTo( JsonOutput json ) {
		json.addObjectOpen();
		if ( this.result != null )
			json.add( "result", this.result );
		if ( this.modules != null && !this.modules.isEmpty() ) {
			json.addArrayOpen( "modules" );
			for ( final HsmFmVersion modules: this.modules )
				if ( modules != null )
					json.add( modules );
			json.addArrayClose();
		}
		if ( !this.additionalProperties.isEmpty() ) {
			for ( String key: this.additionalProperties.keySet() ) {
				json.add( key, this.additionalProperties.get( key ) );
			}
		}
		json.addObjectClose();
		return json;
	}

	@Override
	public boolean equals( Object other ) {
		if ( other == this ) return true;
		if ( !( other instanceof HsmVersionResult ) ) return false;
		HsmVersionResult k = (HsmVersionResult) other;
		// All three fields take part, additionalProperties included, so two results differing only
		// in an unknown JSON key are unequal; hashCode uses the same three fields to stay
		// consistent.
		return ( this.result == k.result // NOSONAR
				|| ( this.result != null && this.result.equals( k.result ) ) ) && ( this.additionalProperties == k.additionalProperties
				|| ( this.additionalProperties != null && this.additionalProperties.equals( k.additionalProperties ) ) ) && ( this.modules == k.modules
				|| ( this.modules != null && this.modules.equals( k.modules ) ) );
	}

	/**
	 * Returns the live map, so a caller's changes show up in later output and in equals.
	 */
	public Map<String,JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty( String name ) {
		return this.additionalProperties.get( name );
	}

	public java.util.List<HsmFmVersion> getModules() {
		return this.modules;
	}

	@Override
	public Result getResult() {
		return this.result;
	}

	@Override
	public int hashCode() {
		int hash = 1; // NOSONAR
		hash = (31 * hash) + ( ( this.result == null ) ? 0 : this.result.hashCode() );
		hash = (31 * hash) + ( ( this.additionalProperties == null ) ? 0 : this.additionalProperties.hashCode() );
		hash = (31 * hash) + ( ( this.modules == null ) ? 0 : this.modules.hashCode() );
		return hash;
	}

	/**
	 * Reads into the existing object: result is overwritten when present, and incoming modules are
	 * appended to those already held.
	 */
	@Override
	public void mergeFrom( CborObject cbor ) {
		fromCborObject( cbor );
	}

	@Override
	public void mergeFrom( JsonAny json ) {
		fromJsonInput( json );
	}

	public HsmVersionResult setAdditionalProperty( String name, JsonAny value ) {
		this.additionalProperties.put( name, value );
		return this;
	}

	public HsmVersionResult setModules( java.util.List<HsmFmVersion> value ) {
		this.modules = value;
		return this;
	}

	@Override
	public HsmVersionResult setResult( Result value ) {
		this.result = value;
		return this;
	}

	@Override
	public String toString() {
		return toString( new StringBuilder() ).toString();
	}

	@Override
	public StringBuilder toString( StringBuilder sb ) {
		// Each present field ends with a comma, and the final setCharAt turns the last character
		// into a space, so a lone result gives { "result": X } and an empty object gives { }.
		sb.append( "{ " );
		if ( this.result != null )
			this.result.toString( sb.append( "\"result\": " ) ).append(',');
		if ( this.modules != null && !this.modules.isEmpty() ) {
			sb.append( "\"modules\": [" );
			Iterator<HsmFmVersion> iter = this.modules.iterator();
			// Calls next before hasNext, which holds only because the list was checked non-empty
			// above; unlike appendTo, null items are printed as null instead of skipped.
			for (;;) {
				HsmFmVersion item = iter.next();
				if ( item != null )
					item.toString( sb );
				else
					sb.append( "null" );
				if ( iter.hasNext() )
					sb.append( ", " );
				else
					break;
			}
			sb.append( "]," );
		}
		if ( !this.additionalProperties.isEmpty() ) {
			// The JsonOutput writes into the same StringBuilder, so the extra keys land inside the
			// _More block opened on the next line.
			JsonOutput json = new JsonOutput( sb );
			sb.append( "\"_More\": { " );
			for ( String key: this.additionalProperties.keySet() ) {
				json.add( key, this.additionalProperties.get( key ) );
			}
			sb.append( " }," );
		}
		sb.setCharAt( sb.length() - 1, ' ' );
		return sb.append( '}' );
	}

	@Override
	public void validate() throws ValidationException {
		// An absent result throws before result.validate is reached; modules and the extra keys
		// are not checked.
		if ( this.result == null ) throw new PropertyMissingException( "result" );
		this.result.validate();
	}
}
