package com.briredex.mcloud.types.common.ama;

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
 *   Common CBOR/JSON message.<br>
 *   When decoding JSON, unknown names are kept as additional properties; unknown CBOR member indexes cause an exception.
 *   Setter methods return pointer to self.<br>
 *   Object fields and methods:<br>
 *   <ul>
 *   <li>{@link AmaModule#setVersion} AMA module version.</li>
 *   </ul>
 */
public class AmaModule implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
   /** AMA module version. */
   private String version;

   /**
    * Keeps JSON names other than "version", in arrival order, for JSON output. CBOR never fills or
    * writes this map.
    */
   private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();


   /**
    * Creates new empty message instance.
    */
   public AmaModule()
   {
      super();
   }

   /**
    * Creates new message instance from CBOR object value.
    *
    * @param opt_message is CBOR object to create instance from.
    */
   public AmaModule( CborObject opt_message )
   {
      super();
      fromCborObject( opt_message );
   }

   /**
    * Creates new message instance from JSON any value.
    *
    * @param opt_message is JSON object to create instance from.
    */
   public AmaModule( JsonAny opt_message )
   {
      super();
      fromJsonInput( opt_message );
   }

   /**
    * Creates new message instance with specific field values.
    *
    * @param opt_version AMA module version.
    */
   public AmaModule(
         String opt_version )
   {
      super();
      version = opt_version;
   }

   /**
    * Creates new message instance from general CBOR object value.<br>
    * @param cborObject is parsed {@link CborObject} with expected CBOR {@link CborObject} content.
    * @return New instance of specified type.
    */
   public static AmaModule from( CborValue cborObject )
   {
      // There is no null handling here, unlike the JSON factory; the value must hold a CBOR
      // object.
      return new AmaModule( cborObject.asObject() );
   }

   /**
    * Creates new message instance from general JSON object value.<br>
    * @param jsonAny is parsed JSON value with expected JSON object content.
    * @return New instance of specified type, or null for JSON null.
    */
   public static AmaModule from( JsonAny jsonAny )
   {
      // A JSON null yields no instance rather than a message with a null version.
      if( jsonAny.isNull() )
         { return null; }
      return new AmaModule( jsonAny );
   }

   /**
    * Only index 1 is known; any other index throws, after members earlier in the map have already
    * been assigned. An absent member leaves version unchanged, which mergeFrom relies on.
    */
   private void fromCborObject( final CborObject cborMessage )
   {
      // -- read all members of message from CBOR input stream --
      for( CborPair pair : cborMessage )
      {
         // read member index
         final int index = pair.getKey().asInt();
         // read member CBOR value
         final CborValue cborValue = pair.getValue();

         // set message field value by CBOR member index
         switch( index )
         {
            // Index 1 must match the schema "index" and the key written by appendTo, or encoded
            // messages will not decode.
            case 1:
               // CBOR to Object field
               this.version = cborValue.asString();
               break;
            default:
               throw new CborException( "Unexpected member index: " + index );
         }
      }
   }

   private void fromJsonInput( final JsonAny anyArg )
   {
      Iterator<JsonEntry> itr = anyArg.readObject();
      while( itr.hasNext() )
      {
         JsonEntry jsonEntry = itr.next();
         final String name = jsonEntry.getKey();
         final JsonAny jsonOne = jsonEntry.getValue();

         switch( name )
         {
            case "version":
               // JSON to Object field
               this.version = jsonOne.readString();
               break;
            default:
               // A repeated unknown name keeps only its last value.
               setAdditionalProperty( name, jsonOne.readAny() );
         }
      }
   }

   /**
    * Returns object JSON schema.
    */
   public static String getJsonSchema()
   {
      return "{\"$id\":\"https://briredex.com/scheme/mcloud/common/ama/AmaModule.json\","
         + "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
         + "\"title\":\"AmaModule\","
         + "\"description\":\"Authentication mobile app module\","
         + "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
         + "\"type\":\"object\","
         + "\"properties\":{"
            + "\"version\":{"
               + "\"type\":\"string\","
               + "\"description\":\"AMA module version\","
               + "\"index\":1,"
               + "\"_javaField_\":\"version\""
            + "}"
         + "}"
      + "}";
   }

   /**
    * Writes message into CBOR output.
    *
    * @param cborOutput is CBOR output to append to.
    */
   @Override
   public CborOutput appendTo( CborOutput cborOutput )
   {
      // set map mode
      cborOutput.addMap();

      // add object fields -- CBOR
      if( null != version )
      {
         // A null version is omitted, so an empty message encodes as an empty map.
         cborOutput.add( 1L ).add( this.version );
      }

      // The break is the only close for the map opened by addMap.
      cborOutput.addBreak();

      return cborOutput;
   }

   /**
    * Writes message into JSON output.
    *
    * @param jsonOutput is JSON output to append to.
    */
   @Override
   public JsonOutput appendTo( JsonOutput jsonOutput )
   {
      jsonOutput.addObjectOpen();

      // add object fields -- JSON
      if( null != version )
      {
         jsonOutput.add( "version", this.version );
      }

      // additional properties
      if( ! additionalProperties.isEmpty() )
      {
         // Additional properties are written only to JSON, so a CBOR round trip drops them.
         for( String k : additionalProperties.keySet() )
            jsonOutput.add( k, additionalProperties.get( k ) );
      }

      jsonOutput.addObjectClose();

      return jsonOutput;
   }

   /**
    * Compare with another object.
    *
    * @param obj object to compare to.
    */
   @Override
   public boolean equals( Object obj )
   {
      if( obj == this )
      {
         return true;
      }

      if( ! (obj instanceof AmaModule) )
      {
         return false;
      }

      AmaModule o = (AmaModule) obj;
      // Two messages are equal only when both the version and all additional properties match.
      return ((this.version == o.version) || ((this.version != null) && this.version.equals( o.version ))) &&
             ((this.additionalProperties == o.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals( o.additionalProperties )));
   }

   /**
    * Returns values of unknown names encountered during JSON decoding.<br>
    * Additional properties could be set by name before encoding. Every new value will override previous.
    */
   public Map<String, JsonAny> getAdditionalProperties()
   {
      // The live map is returned, so changes by the caller change this message and its JSON
      // output.
      return this.additionalProperties;
   }

   /**
    * Returns value of an unknown name encountered during JSON decoding.<br>
    * Additional properties could be set by name before encoding. Every new value will override previous.
    */
   public JsonAny getAdditionalProperty( String name )
   {
      return this.additionalProperties.get( name );
   }

   /**
    * Returns <b>version</b> field value.<br>
    * AMA module version.
    */
   public String getVersion()
   {
      return this.version;
   }

   /**
    * Returns object hashcode.
    */
   @Override
   public int hashCode()
   {
      int result = 1;
      result = 31 * result + ((this.version == null) ? 0 : this.version.hashCode());
      result = 31 * result + (this.additionalProperties == null ? 0 : this.additionalProperties.hashCode());
      return result;
   }

   /**
    * Merges elements of the other message object.
    *
    * @param cborObject is another CBOR object with type-matching object data.
    */
   @Override
   public void mergeFrom( CborObject cborObject )
   {
      fromCborObject( cborObject );
   }

   /**
    * Merges members of the other message object.
    *
    * @param jsonAny is another JSON-object data with matching object data.
    */
   @Override
   public void mergeFrom( JsonAny jsonAny )
   {
      // The version is overwritten only if the input has it, and unknown names replace properties
      // with the same name.
      fromJsonInput( jsonAny );
   }

   /**
    * Sets <b>field value</b> to a name not specified in schema or native fields structure.
    *
    * @param name name of additional property to set.
    * @param value value of additional property to set. Type {@link JsonAny} to save any CBOR/JSON structure.
    */
   public AmaModule setAdditionalProperty( String name, JsonAny value )
   {
      this.additionalProperties.put( name, value );
      return this;
   }

   /**
    * Modifies <b>version</b> field value.<br>
    * AMA module version.
    * @param value new <b>version</b> field value to set.
    */
   public AmaModule setVersion( String value )
   {
      this.version = value;
      return this;
   }

   /**
    * Returns string representation of the object.
    */
   @Override
   public String toString()
   {
      return toString( new StringBuilder() ).toString();
   }

   /**
    * Returns string representation of the object in given string builder.
    */
   @Override
   public StringBuilder toString( StringBuilder sb )
   {
      // Each part ends with a comma that the final overwrite turns into a space. An empty message
      // prints "{ }".
      sb.append( "{ " );

      if( null != version )
      {
         sb.append( "\"version\": " );
         // The version is escaped as a JSON string here, not appended raw.
         JsonOutput.addJsonString( sb, this.version );
         sb.append( ',' );
      }

      if( !additionalProperties.isEmpty() )
      {
         JsonOutput out = new JsonOutput( sb );
         sb.append( "\"_More\": { " );
         for( String k : additionalProperties.keySet() )
            out.add( k, additionalProperties.get( k ) );
         sb.append( " }," );
      }

      // replace the trailing separator with a space
      sb.setCharAt( sb.length() - 1, ' ' );
      sb.append( '}' );
      return sb;
   }

   /**
    * Checks field values correctness.
    *
    * @throws ValidationException if some field values are missing/incorrect.
    */
   @Override
   public void validate() throws ValidationException
   {
   }
}
