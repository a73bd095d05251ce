package com.briredex.mcloud.types.common;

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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.TokenId;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *   Common CBOR/JSON message.<br>
 *   When decoding JSON, unknown names are kept as additional properties; unknown CBOR member indexes cause an exception.
 *   Setter methods return pointer to self.<br>
 *   Object fields and methods:<br>
 *   <ul>
 *   <li>{@link TransactionId#setId} unique id part, base64url encoded.</li>
 *   <li>{@link TransactionId#setCid} client id, for client related transactions, base64url encoded.</li>
 *   <li>{@link TransactionId#setTid} token id, for token related transactions.</li>
 *   </ul>
 */
public class TransactionId implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
   /** Unique id part. Base64url format. */
   private byte[] id;
   /** Client id, for client related transactions. Base64url format. */
   private byte[] cid;
   /** Token id, for token related transactions. */
   private TokenId tid;

   /**
    * Keeps JSON names that match no field, in arrival order, so that JSON output writes them back
    * in that order. CBOR never fills or writes this map.
    */
   private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();


   /**
    * Creates new empty message instance.
    */
   public TransactionId()
   {
      super();
   }

   /**
    * Creates new message instance from CBOR object value.
    *
    * @param opt_message is CBOR object to create instance from.
    */
   public TransactionId( CborObject opt_message )
   {
      super();
      // Every member index of the object must be 1, 2 or 3, or construction fails with
      // CborException.
      fromCborObject( opt_message );
   }

   /**
    * Creates new message instance from JSON any value.
    *
    * @param opt_message is JSON object to create instance from.
    */
   public TransactionId( JsonAny opt_message )
   {
      super();
      // Names other than id, cid and tid do not fail; they go to the additional properties.
      fromJsonInput( opt_message );
   }

   /**
    * Creates new message instance with specific field values.
    *
    * @param opt_id Unique id part. Base64url format.
    * @param opt_cid Client id, for client related transactions. Base64url format.
    * @param opt_tid Token id, for token related transactions.
    */
   public TransactionId(
         byte[] opt_id,
         byte[] opt_cid,
         TokenId opt_tid )
   {
      super();
      id = opt_id;
      cid = opt_cid;
      tid = opt_tid;
   }

   /**
    * Creates new message instance from general CBOR object value.<br>
    * @param cborObject is parsed {@link CborObject} with expected CBOR {@link CborObject} content.
    * @return New instance of specified type.
    */
   public static TransactionId from( CborValue cborObject )
   {
      // There is no null handling here, unlike the JSON factory; the value must hold a CBOR
      // object.
      return new TransactionId( cborObject.asObject() );
   }

   /**
    * Creates new message instance from general JSON object value.<br>
    * @param jsonAny is parsed JSON value with expected JSON object content.
    * @return New instance of specified type, or null for JSON null.
    */
   public static TransactionId from( JsonAny jsonAny )
   {
      // A JSON null yields no instance rather than a message with all fields null.
      if( jsonAny.isNull() )
         { return null; }
      return new TransactionId( jsonAny );
   }

   /**
    * Only members present in the input are assigned, so merging keeps fields the input omits. On
    * an unknown index the exception leaves the fields read before it already assigned.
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
            // Indexes 1, 2 and 3 must match the schema "index" values and the keys written by
            // appendTo, or encoded messages will not decode.
            case 1:
               // CBOR to Object field
               this.id = cborValue.asBytes();
               break;
            case 2:
               // CBOR to Object field
               this.cid = cborValue.asBytes();
               break;
            case 3:
               // CBOR to Object field
               this.tid = TokenId.from( cborValue );
               break;
            // CBOR has no additional-properties map, so any index other than 1 to 3 fails.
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
            // id and cid travel as base64url text in JSON but as raw bytes in CBOR.
            case "id":
               // JSON to Object field
               this.id = JsonSource.decode64( jsonOne.readString() );
               break;
            case "cid":
               // JSON to Object field
               this.cid = JsonSource.decode64( jsonOne.readString() );
               break;
            case "tid":
               // JSON to Object field
               this.tid = TokenId.from( jsonOne );
               break;
            // A repeated unknown name keeps only its last value.
            default:
               setAdditionalProperty( name, jsonOne.readAny() );
         }
      }
   }

   /**
    * Returns object JSON schema.
    */
   public static String getJsonSchema()
   {
      return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/authenticate/TransactionId.json\","
         + "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
         + "\"title\":\"TransactionId\","
         + "\"description\":\"Authentication Session Id\","
         + "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
         + "\"type\":\"object\","
         + "\"properties\":{"
            + "\"id\":{"
               + "\"type\":\"string\","
               + "\"format\":\"base64url\","
               + "\"description\":\"Unique id part\","
               + "\"index\":1,"
               + "\"_javaField_\":\"id\""
            + "},"
            + "\"cid\":{"
               + "\"type\":\"string\","
               + "\"format\":\"base64url\","
               + "\"description\":\"Client id, for client related transactions\","
               + "\"index\":2,"
               + "\"_javaField_\":\"cid\""
            + "},"
            + "\"tid\":{"
               + "\"$ref\":\"../basic/TokenId.json\","
               + "\"description\":\"Token id, for token related transactions\","
               + "\"index\":3,"
               + "\"_javaField_\":\"tid\""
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
      if( null != id )
      {
         // Null fields are left out of the map, so decoding them back leaves the field null.
         cborOutput.add( 1L ).add( this.id );
      }
      if( null != cid )
      {
         cborOutput.add( 2L ).add( this.cid );
      }
      if( null != tid )
      {
         cborOutput.add( 3L ).add( this.tid );
      }

      // The map opened by addMap is closed only by this break, so every member must be written
      // before it.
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
      if( null != id )
      {
         jsonOutput.addBase64( "id", this.id, true );
      }
      if( null != cid )
      {
         jsonOutput.addBase64( "cid", this.cid, true );
      }
      if( null != tid )
      {
         jsonOutput.add( "tid", this.tid );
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

      if( ! (obj instanceof TransactionId) )
      {
         return false;
      }

      TransactionId o = (TransactionId) obj;
      // Byte arrays are compared by content, not identity, so equal bytes in separate arrays are
      // equal.
      return Arrays.equals( this.id, o.id ) &&
             ((this.additionalProperties == o.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals( o.additionalProperties ))) &&
             ((this.tid == o.tid) || ((this.tid != null) && this.tid.equals( o.tid ))) &&
             Arrays.equals( this.cid, o.cid );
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
    * Returns <b>cid</b> field value.<br>
    * Client id, for client related transactions. Base64url format.
    */
   public byte[] getCid()
   {
      // The stored array is returned as is, so writing into it changes this message.
      return this.cid;
   }

   /**
    * Returns <b>id</b> field value.<br>
    * Unique id part. Base64url format.
    */
   public byte[] getId()
   {
      return this.id;
   }

   /**
    * Returns <b>tid</b> field value.<br>
    * Token id, for token related transactions.
    */
   public TokenId getTid()
   {
      return this.tid;
   }

   /**
    * Returns object hashcode.
    */
   @Override
   public int hashCode()
   {
      int result = 1;
      // Arrays.hashCode matches the content comparison in equals, and a null array hashes to 0.
      result = 31 * result + (Arrays.hashCode( this.id ));
      result = 31 * result + (this.additionalProperties == null ? 0 : this.additionalProperties.hashCode());
      result = 31 * result + (this.tid == null ? 0 : this.tid.hashCode());
      result = 31 * result + (Arrays.hashCode( this.cid ));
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
      // Present members overwrite fields; absent ones leave fields unchanged.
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
      // Named fields in the input overwrite current values, and unknown names replace additional
      // properties with the same name.
      fromJsonInput( jsonAny );
   }

   /**
    * Sets <b>field value</b> to a name not specified in schema or native fields structure.
    *
    * @param name name of additional property to set.
    * @param value value of additional property to set. Type {@link JsonAny} to save any CBOR/JSON structure.
    */
   public TransactionId setAdditionalProperty( String name, JsonAny value )
   {
      this.additionalProperties.put( name, value );
      return this;
   }

   /**
    * Modifies <b>cid</b> field value.<br>
    * Client id, for client related transactions. Base64url format.
    * @param value new <b>cid</b> field value to set.
    */
   public TransactionId setCid( byte[] value )
   {
      this.cid = value;
      return this;
   }

   /**
    * Modifies <b>id</b> field value.<br>
    * Unique id part. Base64url format.
    * @param value new <b>id</b> field value to set.
    */
   public TransactionId setId( byte[] value )
   {
      this.id = value;
      return this;
   }

   /**
    * Modifies <b>tid</b> field value.<br>
    * Token id, for token related transactions.
    * @param value new <b>tid</b> field value to set.
    */
   public TransactionId setTid( TokenId value )
   {
      this.tid = value;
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
      // Each field and the _More group end with a comma, and the last character is then
      // overwritten with a space. An empty message therefore prints "{ }", where the space after
      // "{" is overwritten by a space.
      sb.append( "{ " );

      if( null != id )
      {
         sb.append( "\"id\": \"" );
         JsonOutput.base64url( sb, this.id ).append( "\"," );
      }

      if( null != cid )
      {
         sb.append( "\"cid\": \"" );
         JsonOutput.base64url( sb, this.cid ).append( "\"," );
      }

      if( null != tid )
      {
         sb.append( "\"tid\": " );
         this.tid.toString( sb ).append( ',' );
      }

      // Additional properties are grouped under "_More" so they cannot clash with field names.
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
