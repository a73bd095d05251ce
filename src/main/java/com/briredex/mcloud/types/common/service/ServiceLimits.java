/*
 * Models a service limit made of an optional requests-per-second integer plus any unrecognised
 * JSON members, and converts it to and from CBOR and JSON. CBOR carries only rps, under integer
 * key 1, and rejects other keys. JSON maps "rps" by name and keeps every other member in an
 * insertion-ordered map that is written back out. The factories, the constructors and mergeFrom
 * share one private reader per format, so merging overwrites rps only when present and accumulates
 * extra members.
 */
package com.briredex.mcloud.types.common.service;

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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
* ServiceLimits
* <p>
* Service limits definition
* 
*/
@SuppressWarnings( {"serial", "javadoc"} )
public class ServiceLimits
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Service capacity in requests per second
     * <p>
     *
     */
    private Integer rps;

    // Insertion-ordered, so JSON output and toString list extra members in arrival order; the CBOR
    // encoding leaves them out.
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public ServiceLimits() {
    }

    public ServiceLimits( final Integer rps ) {
        this.rps = rps;
    }

    // Always builds a new instance; only the JSON factory maps a null input to null.
    public static ServiceLimits from( final CborValue value ) {
        return new ServiceLimits( value.asObject() );
    }

    public static ServiceLimits from( final JsonAny json ) {
        // A JSON null yields null, not an instance with rps unset.
        if ( json.isNull() ) {
            return null;
        }
        return new ServiceLimits( json );
    }

    public ServiceLimits( final CborObject object ) {
        fromCborObject( object );
    }

    public ServiceLimits( final JsonAny json ) {
        fromJsonInput( json );
    }

    // CborObjectMessage

    @Override
    public CborOutput appendTo( final CborOutput cbor ) {
        // Opens a map closed by addBreak; a null rps leaves it empty, and extra JSON members are
        // not encoded.
        cbor.addMap();
        if ( rps != null ) {
            cbor.add( 1L ).add( rps.intValue() );
        }
        cbor.addBreak();
        return cbor;
    }

    @Override
    public void mergeFrom( final CborObject object ) {
        fromCborObject( object );
    }

    private void fromCborObject( final CborObject object ) {
        for ( final CborPair pair : object ) {
            // Index 1 matches the schema's "index":1. Any other index throws CborException, after
            // earlier pairs have already been applied.
            final int index = pair.getKey().asInt();
            final CborValue value = pair.getValue();
            switch ( index ) {
            case 1:
                this.rps = value.asInt();
                break;
            default:
                throw new CborException( "Unexpected member index: " + index );
            }
        }
    }

    // JsonIoMessage

    @Override
    public JsonOutput appendTo( final JsonOutput json ) {
        json.addObjectOpen();
        if ( rps != null ) {
            json.add( "rps", rps.intValue() );
        }
        if ( !additionalProperties.isEmpty() ) {
            for ( final String key : additionalProperties.keySet() ) {
                json.add( key, additionalProperties.get( key ) );
            }
        }
        json.addObjectClose();
        return json;
    }

    @Override
    public void mergeFrom( final JsonAny json ) {
        fromJsonInput( json );
    }

    private void fromJsonInput( final JsonAny json ) {
        // A repeated "rps" keeps its last value; unknown keys are stored through
        // setAdditionalProperty, replacing earlier values of the same key.
        for ( final Iterator<JsonEntry> iterator = json.readObject(); iterator.hasNext(); ) {
            final JsonEntry entry = iterator.next();
            final String key = entry.getKey();
            final JsonAny value = entry.getValue();
            switch ( key ) {
            case "rps":
                this.rps = value.readInt();
                break;
            default:
                setAdditionalProperty( key, value.readAny() );
            }
        }
    }

    @Override
    public String toString() {
        return toString( new StringBuilder() ).toString();
    }

    @Override
    public StringBuilder toString( final StringBuilder sb ) {
        // Every part ends with a comma that is later replaced. For rps 50 and no extras: "{ "
        // becomes { "rps": 50, and finishes as { "rps": 50 }.
        sb.append( "{ " );
        if ( rps != null ) {
            sb.append( "\"rps\": " );
            sb.append( rps.toString() );
            sb.append( ',' );
        }
        if ( !additionalProperties.isEmpty() ) {
            final JsonOutput json = new JsonOutput( sb );
            // Extra members are nested under "_More" and written by a JsonOutput that appends to
            // the same builder.
            sb.append( "\"_More\": { " );
            for ( final String key : additionalProperties.keySet() ) {
                json.add( key, additionalProperties.get( key ) );
            }
            sb.append( " }," );
        }
        // Replaces the final comma, or the space of "{ " when nothing was written, so the text
        // closes cleanly.
        sb.setCharAt( sb.length() - 1, ' ' );
        sb.append( '}' );
        return sb;
    }

    /**
     * Service capacity in requests per second
     * <p>
     *
     */
    public ServiceLimits setRps( final Integer value ) {
        this.rps = value;
        return ( this );
    }

    // Overwrites any earlier value stored under the same name.
    public ServiceLimits setAdditionalProperty( final String name, final JsonAny value ) {
        additionalProperties.put( name, value );
        return this;
    }

    /**
     * Service capacity in requests per second
     * <p>
     *
     */
    public Integer getRps() {
        return rps;
    }

    // Returns the live map, so caller changes affect serialisation, equals and hashCode.
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty( final String name ) {
        return additionalProperties.get( name );
    }

    @Override
    public boolean equals( final Object other ) {

        if ( other == this ) {
            return true;
        }
        if ( !( other instanceof ServiceLimits ) ) {
            return false;
        }
        final ServiceLimits that = (ServiceLimits) other;

        // Integer values are compared with equals after the reference check, so equal boxed values
        // match even when they are different objects.
        return ( ( ( this.rps == that.rps ) || ( ( this.rps != null ) && this.rps.equals( that.rps ) ) ) && ( ( this.additionalProperties == that.additionalProperties ) || ( ( this.additionalProperties != null ) && this.additionalProperties
            .equals( that.additionalProperties ) ) ) );
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Agrees with equals. For rps 5 and no extras: (31+5)*31+0 = 1116, since an Integer hashes
        // to its value and an empty map to 0.
        result = ( ( result * 31 ) + ( ( this.rps == null ) ? 0 : this.rps.hashCode() ) );
        result = ( ( result * 31 ) + ( ( this.additionalProperties == null ) ? 0 : this.additionalProperties.hashCode() ) );
        return result;
    }

    public static String getJsonSchema() {
        // Index 1 in this schema is the CBOR key used by appendTo and fromCborObject, so the two
        // must stay in step.
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/common/service/ServiceLimits.json\"," + "\"$schema\":\"http://json-schema.org/draft-07/schema#\"," + "\"title\":\"ServiceLimits\"," + "\"description\":\"Service limits definition\","
            + "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," + "\"type\":\"object\"," + "\"properties\":{"
            + "\"rps\":{\"type\":\"integer\",\"description\":\"Service capacity in requests per second\",\"index\":1,\"_javaField_\":\"rps\"}" + "}" + "}";
    }

    // No range is enforced on rps, so validation always succeeds, even for zero or negative
    // values.
    @Override
    public void validate() throws ValidationException {
        // nothing to validate
    }

}
