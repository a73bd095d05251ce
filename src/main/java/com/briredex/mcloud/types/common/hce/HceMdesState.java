/*
 * Holds a plugin version string and a state string and converts them to and from CBOR and JSON.
 * CBOR keys are the integers 1 and 2, and any other key aborts parsing. In JSON the field names
 * are used and unrecognised fields are kept in an insertion-ordered extras map, which JSON output
 * and toString repeat but CBOR output omits. Construction and mergeFrom run the same parsers, so
 * merging replaces only fields that the input contains and accumulates extras. Equality and
 * hashing include both strings and the extras.
 */
package com.briredex.mcloud.types.common.hce;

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

@SuppressWarnings("unused")
public class HceMdesState implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /******************************************************************************************
     * Members
     ******************************************************************************************/
    private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Neither string is required; a null one is skipped by both appenders and by toString, and
     * validate checks nothing.
     */
    private String version;
    private String state;
    
    /******************************************************************************************
     * Constructors
     ******************************************************************************************/
    public HceMdesState() {};
    /**
     * Starts with no extras; a null argument leaves that field out of any later output.
     */
    public HceMdesState( String version, String state ) {
        this.version = version;
        this.state = state;
    };
    /**
     * A member missing from the CBOR map leaves its field null; a key other than 1 or 2 makes this
     * constructor throw a CborException.
     */
    public HceMdesState( CborObject object ) { fromCborObject(object); };
    public HceMdesState( JsonAny input ) { fromJsonInput(input); }

    /******************************************************************************************
     * Static fabric methods
     ******************************************************************************************/
    public static HceMdesState from( CborValue value ) { return new HceMdesState(value.asObject()); }
    /**
     * Maps a JSON null to a null reference; the CBOR overload above performs no such check before
     * calling the constructor.
     */
    public static HceMdesState from( JsonAny input ) { return input.isNull() ? null : new HceMdesState(input); }

    /******************************************************************************************
     * Fill from CBOR object
     ******************************************************************************************/
    private void fromCborObject(CborObject object ) {
        // Pairs are handled in the order the map yields them, and a repeated key simply overwrites
        // the field with the later value.
        for( CborPair cborPair : object ) {
            CborValue cborPairKey = cborPair.getKey();
            // The integer key selects the member, following the schema's index: 1 is version and 2
            // is state.
            int index = cborPairKey.asInt();
            CborValue cborValue = cborPair.getValue();
            switch( index ) {
                case 1: {
                    version = cborValue.asString();
                    break;
                }
                case 2: {
                    state = cborValue.asString();
                    break;
                }
                // An unknown key is not saved as an extra, as the JSON path would do; the
                // exception leaves fields assigned by earlier pairs changed, including during
                // mergeFrom.
                default: throw new CborException( "Unexpected member index: " + index );
            }
        }
    }
    
    /******************************************************************************************
     * Fill from JSON input
     ******************************************************************************************/
    private void fromJsonInput(JsonAny input ) {
        // Each entry is taken in input order; "version" and "state" fill their fields and every
        // other name becomes an extra.
        for( Iterator<JsonEntry> iterator = input.readObject(); iterator.hasNext(); ) {
            JsonEntry jsonEntry = iterator.next();
            String fieldName = jsonEntry.getKey();
            JsonAny fieldValue = jsonEntry.getValue();
            switch( fieldName ) {
                case "version": {
                    version = fieldValue.readString();
                    break;
                }
                case "state": {
                    state = fieldValue.readString();
                    break;
                }
                // Stored in a LinkedHashMap, so a name seen again keeps its first position while
                // taking the new value, and JSON output lists extras in that order.
                default: setAdditionalProperty( fieldName, fieldValue.readAny() );
            }
        }
    }
    
    /******************************************************************************************
     * Getters and setters
     ******************************************************************************************/
	public Map<String, JsonAny> getAdditionalProperties() { return this.additionalProperties; }
	/**
	 * Gives null for an absent name as well as for a name whose stored value is null.
	 */
	public JsonAny getAdditionalProperty(String name) { return this.additionalProperties.get(name); }
	/**
	 * Returns this so calls can be chained; getAdditionalProperties hands out this same map, so
	 * edits made through it affect output, equals and hashCode.
	 */
	public HceMdesState setAdditionalProperty(String name, JsonAny value) { this.additionalProperties.put(name, value); return this; }
    public String getVersion() { return version; }
    public HceMdesState setVersion( String version ) { this.version = version; return this; }
    public String getState() { return state; }
    public HceMdesState setState( String state ) { this.state = state; return this; }
    
    /******************************************************************************************
     * JSON scheme
     ******************************************************************************************/
    public static String getJsonSchema() {
        // The index entries must match the integer keys written by the CBOR appendTo and read by
        // fromCborObject, since CBOR carries those numbers instead of names.
        return "{"
            +"\"$id\":\"https://schemas.example/scheme/mcloud/common/hce/HceMdesState.json\","
            +"\"$schema\":\"http://json-schema.org/draft-07/schema#\","
            +"\"title\":\"HceMdesState\","
            +"\"description\":\"Application plugin state\","
            +"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
            +"\"type\":\"object\","
            +"\"properties\":{"
                +"\"version\":{"
                    +"\"type\":\"string\","
                    +"\"description\":\"Plugin version\","
                    +"\"index\":1,"
                    +"\"_javaField_\":\"version\""
                +"},"
                +"\"state\":{"
                    +"\"type\":\"string\","
                    +"\"description\":\"Plugin state\","
                    +"\"index\":2,"
                    +"\"_javaField_\":\"state\""
                +"}"
            +"}"
        +"}";
    }
    
    /******************************************************************************************
     * Validate mandatory fields
     ******************************************************************************************/
	@Override
	public void validate() throws ValidationException {
	}
    
    /******************************************************************************************
     * Cbor appender
     ******************************************************************************************/
    @Override
    public CborOutput appendTo(CborOutput cborOutput) {
        // The break added after the entries closes this map, so no entry count is needed and null
        // fields can simply be skipped.
        cborOutput.addMap();
        // Writes integer key then string value; extras never appear here, so anything kept from
        // JSON input is lost when the object is encoded as CBOR.
        if( this.version != null ) cborOutput.add(1L).add(this.version);
        if( this.state != null ) cborOutput.add(2L).add(this.state);
        cborOutput.addBreak();
        return cborOutput;
    }

    /******************************************************************************************
     * Json appender
     ******************************************************************************************/
	@Override
	public JsonOutput appendTo( JsonOutput jsonOutput ) {
		// Writes the known fields first, followed by each extra under its own name in insertion
		// order.
		jsonOutput.addObjectOpen();
		if ( this.version != null ) jsonOutput.add( "version", this.version );
		if ( this.state != null ) jsonOutput.add( "state", this.state );
		if ( !this.additionalProperties.isEmpty() ) {
			for ( String fieldName : this.additionalProperties.keySet() ) jsonOutput.add( fieldName, this.additionalProperties.get(fieldName) );
		}
		jsonOutput.addObjectClose();
		return jsonOutput;
	}

    /******************************************************************************************
     * Merge JSON
     ******************************************************************************************/
    @Override
    public void mergeFrom(JsonAny input) { fromJsonInput(input); }

    /******************************************************************************************
     * Merge CBOR
     ******************************************************************************************/
    @Override
    public void mergeFrom(CborObject object) { fromCborObject(object); };
    
    /******************************************************************************************
     * toString
     ******************************************************************************************/
    @Override
    public String toString() { return this.toString(new StringBuilder()).toString(); }
    
    @Override
    public StringBuilder toString(StringBuilder appender) {
        // A comma follows every member appended, and the final character is replaced below, so no
        // member has to know whether another follows it.
        appender.append("{ ");
		if (this.version != null ) JsonOutput.addJsonString( appender.append("\"version\": "), this.version ).append(','); 
		if (this.state != null ) JsonOutput.addJsonString( appender.append("\"state\": "), this.state ).append(','); 
        if( !this.additionalProperties.isEmpty() ) { 
            // Extras are wrapped under a "_More" key, written by a JsonOutput that shares this
            // builder.
            final JsonOutput jsonOutput = new JsonOutput(appender);
            appender.append("\"_More\": { ");
            for( final String fieldName : this.additionalProperties.keySet() ) {
                jsonOutput.add( fieldName, this.additionalProperties.get(fieldName) );
            }
            appender.append(" },"); 
        }
        // Replaces the trailing comma with a space; if nothing was written the last character is
        // already the space of "{ ", giving "{ }". Example: state "on" alone produces { "state":
        // "on", and then { "state": "on" }.
        appender.setCharAt( appender.length()-1, ' ' );
		appender.append('}');
        return appender;
    }
    
    /******************************************************************************************
     * equals and hashCode
     ******************************************************************************************/
	@Override
	public boolean equals( Object that ) {
		if ( that == this ) return true;
		if ( !(that instanceof HceMdesState) ) return false;
		final HceMdesState other = (HceMdesState) that;
		// Extras count toward equality, so an object read from JSON with unknown fields is not
		// equal to one with the same version and state but no extras.
		return ( this.additionalProperties == other.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(other.additionalProperties)) )
		    && ( this.version == other.version || (this.version != null && this.version.equals(other.version)) )
		    && ( this.state == other.state || (this.state != null && this.state.equals(other.state)) )
		    ;
	}
    
	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes state before the other two members, a different order from equals but the same
        // set of members, so equal objects still hash alike; with all of them null or empty the
        // result is 29791, from ((1*31)*31)*31.
        result = prime * result + ((this.state == null) ? 0 : this.state.hashCode());
        result = prime * result + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        result = prime * result + ((this.version == null) ? 0 : this.version.hashCode());
        return result;
    }
}
