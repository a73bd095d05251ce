/*
 * Lists five RSA wrapping modes, each with a wire string that differs from the constant name for
 * the OAEP entries, for example RSA_OAEP_SHA_256 travels as RSA_OAEP_SHA256. JSON goes through the
 * CONSTANTS string lookup, while CBOR uses the position in values(), so reordering constants
 * changes the CBOR meaning.
 */
package com.briredex.mcloud.types.data.hsm.hce;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum PkWrappingMode implements JsonIoValue {

	RSA_PKCS( "RSA_PKCS" ),
	RSA_OAEP_SHA_1( "RSA_OAEP_SHA1" ),
	RSA_OAEP_SHA_256( "RSA_OAEP_SHA256" ),
	RSA_OAEP_SHA_384( "RSA_OAEP_SHA384" ),
	RSA_OAEP_SHA_512( "RSA_OAEP_SHA512" );

	private final static Map<String, PkWrappingMode> CONSTANTS = new HashMap<>();

	static {
		for ( final PkWrappingMode d: values() ) {
			CONSTANTS.put( d.value, d );
		}
	}

	private final String value;

	PkWrappingMode( String value ) {
		this.value = value;
	}

	public static PkWrappingMode from( CborValue cbor ) {
		// Any integer outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return values()[(int) cbor.asInt()];
	}

	public static PkWrappingMode from( JsonAny json ) {
		return fromValue( json.readString() );
	}

	public static PkWrappingMode fromValue( String value ) {
		// Exact match on the wire string; a constant name such as RSA_OAEP_SHA_1 returns null.
		return CONSTANTS.get( value );
	}

	public static PkWrappingMode fromValue( String value, PkWrappingMode defaultValue ) {
		PkWrappingMode result = CONSTANTS.get( value );
		if ( result == null ) return defaultValue;
		return result;
	}

	@Override
	public StringBuilder toString( StringBuilder sb ) {
		sb.append( '"' );
		sb.append( toString() );
		sb.append( '"' );
		return sb;
	}

	@Override
	public JsonOutput appendTo( JsonOutput json ) {
		return json.add( this.value );
	}

	@Override
	public String toString() {
		return this.value;
	}

	public String value() {
		return this.value;
	}
}
