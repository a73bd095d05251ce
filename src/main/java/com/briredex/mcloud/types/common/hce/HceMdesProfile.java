/*
 * Holds a version string and a profile string and converts them to and from CBOR and JSON. CBOR
 * uses integer keys 1 and 2 and rejects any other key. JSON uses the field names and keeps unknown
 * fields in an ordered map of extras, which are written back to JSON and toString but never to
 * CBOR. The constructors and both mergeFrom methods share the same two parsers, so a merge
 * overwrites only the fields present in the input and adds extras. equals and hashCode cover both
 * strings and the extras map.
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
public class HceMdesProfile implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /******************************************************************************************
     * Members
     ******************************************************************************************/
    private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Both strings are optional: a null value is left out of every output form, and validate
     * places no requirement on them.
     */
    private String version;
    private String profile;
    
    /******************************************************************************************
     * Constructors
     ******************************************************************************************/
    public HceMdesProfile() {};
    /**
     * Leaves the extras map empty; either argument may be null, and that field is then omitted on
     * output.
     */
    public HceMdesProfile( String version, String profile ) {
        this.version = version;
        this.profile = profile;
    };
    /**
     * Fields whose key is absent from the CBOR map stay null; an unexpected key ends construction
     * with a CborException.
     */
    public HceMdesProfile( CborObject object ) { fromCborObject(object); };
    public HceMdesProfile( JsonAny input ) { fromJsonInput(input); }

    /******************************************************************************************
     * Static fabric methods
     ******************************************************************************************/
    public static HceMdesProfile from( CborValue value ) { return new HceMdesProfile(value.asObject()); }
    /**
     * A JSON null yields a null result instead of an object, whereas the CBOR overload above has
     * no such check and always calls the constructor.
     */
    public static HceMdesProfile from( JsonAny input ) { return input.isNull() ? null : new HceMdesProfile(input); }

    /******************************************************************************************
     * Fill from CBOR object
     ******************************************************************************************/
    private void fromCborObject(CborObject object ) {
        // Pairs are applied in map order; if a key appears twice the later value wins, since the
        // field is simply reassigned.
        for( CborPair cborPair : object ) {
            CborValue cborPairKey = cborPair.getKey();
            // Keys are read as integers matching the schema's index values, 1 for version and 2
            // for profile.
            int index = cborPairKey.asInt();
            CborValue cborValue = cborPair.getValue();
            switch( index ) {
                case 1: {
                    version = cborValue.asString();
                    break;
                }
                case 2: {
                    profile = cborValue.asString();
                    break;
                }
                // Unlike the JSON path, an unknown CBOR key is not kept as an extra; it stops
                // parsing, and fields set by earlier pairs keep their new values, which matters
                // when called from mergeFrom.
                default: throw new CborException( "Unexpected member index: " + index );
            }
        }
    }
    
    /******************************************************************************************
     * Fill from JSON input
     ******************************************************************************************/
    private void fromJsonInput(JsonAny input ) {
        // Entries are visited in input order; the two known names set their field and every other
        // name goes to the extras map.
        for( Iterator<JsonEntry> iterator = input.readObject(); iterator.hasNext(); ) {
            JsonEntry jsonEntry = iterator.next();
            String fieldName = jsonEntry.getKey();
            JsonAny fieldValue = jsonEntry.getValue();
            switch( fieldName ) {
                case "version": {
                    version = fieldValue.readString();
                    break;
                }
                case "profile": {
                    profile = fieldValue.readString();
                    break;
                }
                // Putting into the LinkedHashMap keeps first-insertion order, so a repeated
                // unknown name replaces the value but keeps its original position, and JSON output
                // re-emits extras in that order.
                default: setAdditionalProperty( fieldName, fieldValue.readAny() );
            }
        }
    }
    
    /******************************************************************************************
     * Getters and setters
     ******************************************************************************************/
	public Map<String, JsonAny> getAdditionalProperties() { return this.additionalProperties; }
	/**
	 * Returns null both for a name never stored and for a name stored with a null value.
	 */
	public JsonAny getAdditionalProperty(String name) { return this.additionalProperties.get(name); }
	/**
	 * Returns this for chaining; the map returned by getAdditionalProperties is this same live
	 * instance, so changes made through it also reach output, equals and hashCode.
	 */
	public HceMdesProfile setAdditionalProperty(String name, JsonAny value) { this.additionalProperties.put(name, value); return this; }
    public String getVersion() { return version; }
    public HceMdesProfile setVersion( String version ) { this.version = version; return this; }
    public String getProfile() { return profile; }
    public HceMdesProfile setProfile( String profile ) { this.profile = profile; return this; }
    
    /******************************************************************************************
     * JSON scheme
     ******************************************************************************************/
    public static String getJsonSchema() {
        // The index values here must stay equal to the integer keys used by fromCborObject and the
        // CBOR appendTo, because CBOR data carries only those numbers, not the field names.
        return "{"
            +"\"$id\":\"https://schemas.example/scheme/mcloud/common/hce/HceMdesProfile.json\","
            +"\"$schema\":\"http://json-schema.org/draft-07/schema#\","
            +"\"title\":\"HceMdesProfile\","
            +"\"description\":\"Application plugin profile\","
            +"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
            +"\"type\":\"object\","
            +"\"properties\":{"
                +"\"version\":{"
                    +"\"type\":\"string\","
                    +"\"description\":\"Plugin/profile version\","
                    +"\"index\":1,"
                    +"\"_javaField_\":\"version\""
                +"},"
                +"\"profile\":{"
                    +"\"type\":\"string\","
                    +"\"description\":\"Profile data\","
                    +"\"index\":2,"
                    +"\"_javaField_\":\"profile\""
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
        // The map is ended by the break written after the entries rather than by a count, so null
        // fields can be skipped without counting entries first.
        cborOutput.addMap();
        // Each entry is an integer key followed by its string; extras are not written, so data
        // read from JSON and re-encoded as CBOR loses them.
        if( this.version != null ) cborOutput.add(1L).add(this.version);
        if( this.profile != null ) cborOutput.add(2L).add(this.profile);
        cborOutput.addBreak();
        return cborOutput;
    }

    /******************************************************************************************
     * Json appender
     ******************************************************************************************/
	@Override
	public JsonOutput appendTo( JsonOutput jsonOutput ) {
		// Fixed fields come first, then extras in insertion order, each written under its own name
		// at the same level.
		jsonOutput.addObjectOpen();
		if ( this.version != null ) jsonOutput.add( "version", this.version );
		if ( this.profile != null ) jsonOutput.add( "profile", this.profile );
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
        // Every member written is followed by a comma; the last character is overwritten below, so
        // no look-ahead is needed to avoid a trailing comma.
        appender.append("{ ");
		if (this.version != null ) JsonOutput.addJsonString( appender.append("\"version\": "), this.version ).append(','); 
		if (this.profile != null ) JsonOutput.addJsonString( appender.append("\"profile\": "), this.profile ).append(','); 
        if( !this.additionalProperties.isEmpty() ) { 
            // The extras are nested under a "_More" key and written through a JsonOutput that
            // appends to this same builder.
            final JsonOutput jsonOutput = new JsonOutput(appender);
            appender.append("\"_More\": { ");
            for( final String fieldName : this.additionalProperties.keySet() ) {
                jsonOutput.add( fieldName, this.additionalProperties.get(fieldName) );
            }
            appender.append(" },"); 
        }
        // Turns the trailing comma into a space; with nothing written the last character is the
        // space of "{ ", so an empty object prints as "{ }". Example: version "2" alone gives {
        // "version": "2", and then { "version": "2" }.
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
		if ( !(that instanceof HceMdesProfile) ) return false;
		final HceMdesProfile other = (HceMdesProfile) that;
		// Extras take part in equality, so two objects with the same version and profile differ if
		// one was read from JSON carrying unknown fields.
		return ( this.additionalProperties == other.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(other.additionalProperties)) )
		    && ( this.version == other.version || (this.version != null && this.version.equals(other.version)) )
		    && ( this.profile == other.profile || (this.profile != null && this.profile.equals(other.profile)) )
		    ;
	}
    
	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same three members equals compares, so equal objects get equal hashes; with
        // empty extras and both strings null the result is ((1*31+0)*31+0)*31+0 = 29791.
        result = prime * result + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        result = prime * result + ((this.version == null) ? 0 : this.version.hashCode());
        result = prime * result + ((this.profile == null) ? 0 : this.profile.hashCode());
        return result;
    }
}
