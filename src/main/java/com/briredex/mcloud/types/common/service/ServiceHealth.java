/*
 * Models a service health-check setting made of one optional path string plus any unrecognised
 * JSON members, and converts it to and from CBOR and JSON. CBOR uses integer key 1 for path and
 * carries nothing else, while JSON maps "path" by name and keeps every other member in an
 * insertion-ordered map that is written back out. The factories, the CborObject and JsonAny
 * constructors, and mergeFrom all feed the same private readers. Because of this, merging
 * overwrites path only when the input has it, and adds extra members without clearing older ones.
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
* ServiceHealth
* <p>
* Service health checks definition
* 
*/
@SuppressWarnings( {"serial", "javadoc"} )
public class ServiceHealth
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Path for health checks, '/' by default
     * <p>
     *
     */
    private String path;

    // Insertion-ordered, so JSON output and toString list extra members in the order they were
    // read or set; the CBOR encoding leaves them out.
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public ServiceHealth() {
    }

    public ServiceHealth( final String path ) {
        this.path = path;
    }

    // Unlike the JSON factory this one never returns null; it always builds a new instance from
    // the value's object form.
    public static ServiceHealth from( final CborValue value ) {
        return new ServiceHealth( value.asObject() );
    }

    public static ServiceHealth from( final JsonAny json ) {
        // A JSON null yields null rather than an empty instance, so callers must handle a null
        // result.
        if ( json.isNull() ) {
            return null;
        }
        return new ServiceHealth( json );
    }

    public ServiceHealth( final CborObject object ) {
        fromCborObject( object );
    }

    public ServiceHealth( final JsonAny json ) {
        fromJsonInput( json );
    }

    // CborObjectMessage

    @Override
    public CborOutput appendTo( final CborOutput cbor ) {
        // Opens a map that addBreak closes, so no entry count is needed up front; with a null path
        // the result is an empty map.
        cbor.addMap();
        if ( path != null ) {
            cbor.add( 1L ).add( path );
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
            // Keys are numeric indexes matching "index":1 in the schema. Any other index throws
            // CborException, and pairs read before it have already been applied to this instance.
            final int index = pair.getKey().asInt();
            final CborValue value = pair.getValue();
            switch ( index ) {
            case 1:
                this.path = value.asString();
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
        if ( path != null ) {
            json.add( "path", path );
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
        // A repeated "path" keeps its last value; unknown keys go through setAdditionalProperty,
        // so a repeated unknown key also keeps its last value.
        for ( final Iterator<JsonEntry> iterator = json.readObject(); iterator.hasNext(); ) {
            final JsonEntry entry = iterator.next();
            final String key = entry.getKey();
            final JsonAny value = entry.getValue();
            switch ( key ) {
            case "path":
                this.path = value.readString();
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
        // Builds a JSON-like debug text in which every part ends with a comma. For path "/h" and
        // no extras it gives { "path": "/h", before the trailing comma is replaced.
        sb.append( "{ " );
        if ( path != null ) {
            sb.append( "\"path\": " );
            JsonOutput.addJsonString( sb, path );
            sb.append( ',' );
        }
        if ( !additionalProperties.isEmpty() ) {
            final JsonOutput json = new JsonOutput( sb );
            // Extra members are nested under "_More" and written through a JsonOutput that appends
            // to the same builder.
            sb.append( "\"_More\": { " );
            for ( final String key : additionalProperties.keySet() ) {
                json.add( key, additionalProperties.get( key ) );
            }
            sb.append( " }," );
        }
        // Turns the last comma into a space before closing. With nothing set, the last character
        // is the space of "{ ", so the result is "{ }".
        sb.setCharAt( sb.length() - 1, ' ' );
        sb.append( '}' );
        return sb;
    }

    /**
     * Path for health checks, '/' by default
     * <p>
     *
     */
    public ServiceHealth setPath( final String value ) {
        this.path = value;
        return ( this );
    }

    // Overwrites any earlier value stored under the same name.
    public ServiceHealth setAdditionalProperty( final String name, final JsonAny value ) {
        additionalProperties.put( name, value );
        return this;
    }

    /**
     * Path for health checks, '/' by default
     * <p>
     *
     */
    public String getPath() {
        return path;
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
        if ( !( other instanceof ServiceHealth ) ) {
            return false;
        }
        final ServiceHealth that = (ServiceHealth) other;

        // Null-safe comparison: two null paths are equal, and extra members must match as maps,
        // regardless of insertion order.
        return ( ( ( this.path == that.path ) || ( ( this.path != null ) && this.path.equals( that.path ) ) ) && ( ( this.additionalProperties == that.additionalProperties ) || ( ( this.additionalProperties != null ) && this.additionalProperties
            .equals( that.additionalProperties ) ) ) );
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Agrees with equals. With a null path and no extras: (1*31+0)*31+0 = 961, since an empty
        // map hashes to 0.
        result = ( ( result * 31 ) + ( ( this.path == null ) ? 0 : this.path.hashCode() ) );
        result = ( ( result * 31 ) + ( ( this.additionalProperties == null ) ? 0 : this.additionalProperties.hashCode() ) );
        return result;
    }

    public static String getJsonSchema() {
        // Index 1 in this schema is the CBOR key used by appendTo and fromCborObject, so the two
        // must stay in step.
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/common/service/ServiceHealth.json\"," + "\"$schema\":\"http://json-schema.org/draft-07/schema#\"," + "\"title\":\"ServiceHealth\"," + "\"description\":\"Service health checks definition\"," + "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," + "\"type\":\"object\","
            + "\"properties\":{" + "\"path\":{\"type\":\"string\",\"description\":\"Path for health checks, '/' by default\",\"index\":1,\"_javaField_\":\"path\"}" + "}" + "}";
    }

    // Path has no constraints, so validation always succeeds.
    @Override
    public void validate() throws ValidationException {
        // nothing to validate
    }

}
