/*
 * Carries a request to move a data block from one SecurityKey to another, with the bytes and a
 * cipher Mode, and converts it between CBOR, JSON and a debug string. The private readers fill
 * fields in place and are shared by the constructors, the from factories and mergeFrom. CBOR keys
 * 1 to 4 map to from, to, data and mode, and JSON uses the names. Unknown JSON names go to
 * additionalProperties, which only JSON output writes back. mode defaults to ECB and travels as
 * its ordinal in CBOR but as its string in JSON, through the nested Mode enum.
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
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.SecurityKey;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TranslateDsk implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

	/**
	 * Defaults to ECB through the string lookup, so input that omits mode keeps ECB; the
	 * four-argument constructor overwrites it, even with null.
	 */
	private Mode mode = Mode.fromValue( "ECB" );
	private java.util.Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
	private SecurityKey from;
	private SecurityKey to;
	/**
	 * The constructor, getData and setData all pass this array by reference, never copying it.
	 */
	private byte[] data;

	public TranslateDsk() {
	}

	public TranslateDsk( CborObject cbor ) {
		fromCborObject( cbor );
	}

	public TranslateDsk( JsonAny json ) {
		fromJsonInput( json );
	}

	public TranslateDsk( SecurityKey from, SecurityKey to, byte[] data, Mode mode ) {
		this.from = from;
		this.to = to;
		this.data = data;
		this.mode = mode;
	}

	public static TranslateDsk from( CborValue cbor ) {
		return new TranslateDsk( cbor.asObject() );
	}

	public static TranslateDsk from( JsonAny json ) {
		return json.isNull() ? null : new TranslateDsk( json );
	}

	/**
	 * Keys may come in any order; a repeated key overwrites the earlier value, and a key outside 1
	 * to 4 throws CborException.
	 */
	private void fromCborObject( CborObject cbor ) {
		for( CborPair entry: cbor ) {
			int index = (int) entry.getKey().asInt();
			CborValue value = entry.getValue();
			switch( index ) {
			case 3:
				this.data = value.asBytes();
				break;
			case 2:
				this.to = SecurityKey.from( value );
				break;
			case 1:
				this.from = SecurityKey.from( value );
				break;
			case 4:
				// Read by ordinal, so 0 gives ECB and 1 gives CBC; any other integer throws
				// ArrayIndexOutOfBoundsException.
				this.mode = Mode.from( value );
				break;
			default:
				throw new CborException( "Unexpected member index: " + index );
			}
		}
	}

	private void fromJsonInput( JsonAny json ) {
		for ( final Iterator<JsonEntry> iter = json.readObject() ; iter.hasNext() ; ) {
			JsonEntry entry = iter.next();
			String name = entry.getKey();
			JsonAny value = entry.getValue();
			switch( name ) {
			case "to":
				this.to = SecurityKey.from( value );
				break;
			case "data":
				// JSON carries data as a base64 string, and the schema gives its format as
				// base64url.
				this.data = JsonSource.decode64( value.readString() );
				break;
			case "from":
				this.from = SecurityKey.from( value );
				break;
			case "mode":
				// An unknown mode string makes Mode.from return null, which replaces the ECB
				// default; appendTo then leaves mode out.
				this.mode = Mode.from( value );
				break;
			default:
				setAdditionalProperty( name, value.readAny() );
			}
		}
	}

	public static String getJsonSchema() {
		// Property indexes 1 to 4 and the mode indexes 0 for ECB and 1 for CBC must stay in step
		// with fromCborObject, appendTo and the Mode declaration order.
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/hsm/hce/TranslateDsk.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"TranslateDsk\",\"description\":\"Translate data security block from old DSK to new DSK\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"from\":{\"$ref\":\"../../../basic/SecurityKey.json\",\"description\":\"Old DSK under LMK\",\"index\":1,\"_javaField_\":\"from\"},\"to\":{\"$ref\":\"../../../basic/SecurityKey.json\",\"description\":\"New DSK under LMK\",\"index\":2,\"_javaField_\":\"to\"},\"data\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Data security block\",\"index\":3,\"_javaField_\":\"data\"},\"mode\":{\"description\":\"Data encryption mode\",\"type\":\"string\",\"oneOf\":[{\"const\":\"ECB\",\"index\":0,\"description\":\"ECB cipher mode\"},{\"const\":\"CBC\",\"index\":1,\"description\":\"CBC cipher mode\"}],\"default\":\"ECB\",\"index\":4,\"_javaField_\":\"mode\"}}}";
	}

	@Override
	public CborOutput appendTo( CborOutput cbor ) {
		// Writes keys 1 to 4 in order and skips nulls; additionalProperties have no CBOR key and
		// are dropped.
		cbor.addMap();
		if ( this.from != null )
			cbor.add( 1L ).add( this.from );
		if ( this.to != null )
			cbor.add( 2L ).add( this.to );
		if ( this.data != null )
			cbor.add( 3L ).add( this.data );
		if ( this.mode != null )
			cbor.add( 4L ).add( this.mode.ordinal() );
		cbor.addBreak();
		return cbor;
	}

	@Override
	public JsonOutput appendTo( JsonOutput json ) {
		json.addObjectOpen();
		if ( this.from != null )
			json.add( "from", this.from );
		if ( this.to != null )
			json.add( "to", this.to );
		if ( this.data != null )
			json.addBase64( "data", this.data, true );
		if ( this.mode != null )
			json.add( "mode", this.mode );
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
		if ( !( other instanceof TranslateDsk ) ) return false;
		TranslateDsk k = (TranslateDsk) other;
		// Compares data by content with Arrays.equals, since an array's own equals checks
		// identity; hashCode uses Arrays.hashCode to match.
		return ( this.mode == k.mode // NOSONAR
				|| ( this.mode != null && this.mode.equals( k.mode ) ) ) && ( this.from == k.from
				|| ( this.from != null && this.from.equals( k.from ) ) ) && ( this.to == k.to
				|| ( this.to != null && this.to.equals( k.to ) ) ) && ( this.additionalProperties == k.additionalProperties
				|| ( this.additionalProperties != null && this.additionalProperties.equals( k.additionalProperties ) ) ) && Arrays.equals( this.data, k.data );
	}

	public Map<String,JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty( String name ) {
		return this.additionalProperties.get( name );
	}

	/**
	 * Returns the stored array itself, so writing into it changes this object.
	 */
	public byte[] getData() {
		return this.data;
	}

	public SecurityKey getFrom() {
		return this.from;
	}

	public Mode getMode() {
		return this.mode;
	}

	public SecurityKey getTo() {
		return this.to;
	}

	@Override
	public int hashCode() {
		int hash = 1; // NOSONAR
		hash = (31 * hash) + ( ( this.mode == null ) ? 0 : this.mode.hashCode() );
		hash = (31 * hash) + ( ( this.from == null ) ? 0 : this.from.hashCode() );
		hash = (31 * hash) + ( ( this.to == null ) ? 0 : this.to.hashCode() );
		hash = (31 * hash) + ( ( this.additionalProperties == null ) ? 0 : this.additionalProperties.hashCode() );
		hash = (31 * hash) + Arrays.hashCode( this.data );
		return hash;
	}

	@Override
	public void mergeFrom( CborObject cbor ) {
		fromCborObject( cbor );
	}

	/**
	 * Overwrites only the fields present in the JSON and adds unknown names to the extra map;
	 * other fields keep their values.
	 */
	@Override
	public void mergeFrom( JsonAny json ) {
		fromJsonInput( json );
	}

	public TranslateDsk setAdditionalProperty( String name, JsonAny value ) {
		this.additionalProperties.put( name, value );
		return this;
	}

	public TranslateDsk setData( byte[] value ) {
		this.data = value;
		return this;
	}

	public TranslateDsk setFrom( SecurityKey value ) {
		this.from = value;
		return this;
	}

	public TranslateDsk setMode( Mode value ) {
		this.mode = value;
		return this;
	}

	public TranslateDsk setTo( SecurityKey value ) {
		this.to = value;
		return this;
	}

	@Override
	public String toString() {
		return toString( new StringBuilder() ).toString();
	}

	@Override
	public StringBuilder toString( StringBuilder sb ) {
		sb.append( "{ " );
		if ( this.from != null )
			this.from.toString( sb.append( "\"from\": " ) ).append(',');
		if ( this.to != null )
			this.to.toString( sb.append( "\"to\": " ) ).append(',');
		// Data is shown as base64url text in quotes; like the other trailing commas, the last one
		// is turned into a space before the closing brace.
		if ( this.data != null )
			JsonOutput.base64url( sb.append( "\"data\": \"" ), this.data ).append( "\"," );
		if ( this.mode != null )
			this.mode.toString( sb.append( "\"mode\": " ) ).append(',');
		if ( !this.additionalProperties.isEmpty() ) {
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

	/**
	 * Performs no checks, so a request with null from, to or data passes.
	 */
	@Override
	public void validate() throws ValidationException {
	}

	/**
	 * ECB must stay first and CBC second, because CBOR uses the ordinals 0 and 1 that the schema
	 * lists.
	 */
	public enum Mode implements JsonIoValue {

		ECB( "ECB" ),
		CBC( "CBC" );

		private final static Map<String, Mode> CONSTANTS = new HashMap<>();

		static {
			for ( final Mode d: values() ) {
				CONSTANTS.put( d.value, d );
			}
		}

		private final String value;

		Mode( String value ) {
			this.value = value;
		}

		public static Mode from( CborValue cbor ) {
			return values()[(int) cbor.asInt()];
		}

		public static Mode from( JsonAny json ) {
			return fromValue( json.readString() );
		}

		public static Mode fromValue( String value ) {
			// Case-sensitive match on the wire string, so ecb or null returns null.
			return CONSTANTS.get( value );
		}

		/**
		 * Same lookup, but falls back to defaultValue, so fromValue("OFB", ECB) gives ECB.
		 */
		public static Mode fromValue( String value, Mode defaultValue ) {
			Mode result = CONSTANTS.get( value );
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
}
