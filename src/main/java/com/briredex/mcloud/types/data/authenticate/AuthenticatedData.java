/*
 * Holds the outcome of one authentication (session id, method used, decision, transaction data,
 * signature timestamp and counter, signing algorithm, key id and fallback methods) and converts it
 * between Java objects, CBOR and JSON. CBOR uses integer keys 1 to 9 and writes enum fields as
 * ordinals, while JSON uses property names. JSON decoding keeps unrecognised properties in a
 * separate map, which also takes part in equality, hashing, toString and JSON output. The decoding
 * constructors and both mergeFrom methods overwrite only the fields present in the input, and they
 * add to the existing altMethods set rather than replacing it.
 */
package com.briredex.mcloud.types.data.authenticate;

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

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Authenticated data
 */
public class AuthenticatedData implements CborObjectMessage, JsonClassSchema,JsonIoMessage,HasValidate
{
  /**
   * Leaves every scalar field null, with altMethods and additionalProperties empty.
   */
  public AuthenticatedData() { }
  /**
   * Fills the fields from a CBOR map; a key outside 1 to 9 makes fromCborObject throw
   * CborException.
   */
  public AuthenticatedData( CborObject cbor ) { fromCborObject(cbor); }
  /**
   * Fills the fields from a JSON object; property names it does not know end up in
   * additionalProperties instead of causing a failure.
   */
  public AuthenticatedData( JsonAny input ) { fromJsonInput(input); }

  /**
   * The byte arrays and the set are stored as given, not copied, so later changes by the caller
   * show in this object; additionalProperties stays empty.
   */
  public AuthenticatedData( byte[] sid
                          , ClientAuthenticationMethod method
                          , AuthenticationDecision decision
                          , TransactionAuthData data
                          , Long ts
                          , Integer counter
                          , SignatureAlgorithm alg
                          , byte[] keyId
                          , Set<ClientAuthenticationMethod> altMethods )
  {
    this.sid = sid;
    this.method = method;
    this.decision = decision;
    this.data = data;
    this.ts = ts;
    this.counter = counter;
    this.alg = alg;
    this.keyId = keyId;
    this.altMethods = altMethods;
  }

  // Object fields
  // ------------------------------------------------------------------------------------------------------------------------------------------
    private byte[] sid;
    private ClientAuthenticationMethod method;
    private AuthenticationDecision decision;
    private TransactionAuthData data;
    /**
     * Per the schema, UTC seconds since the epoch; it is CBOR key 5.
     */
    private Long ts;
    private Integer counter;
    private SignatureAlgorithm alg;
    private byte[] keyId;
    /**
     * Starts empty so both decoders can add items at once; LinkedHashSet keeps insertion order,
     * which sets the item order in toString, CBOR and JSON output.
     */
    private Set<ClientAuthenticationMethod> altMethods = new LinkedHashSet<ClientAuthenticationMethod>();

  // Object method overriding
  // ------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean equals( Object obj )
    {
      if (obj==this) return true;
      if (!(obj instanceof AuthenticatedData)) return false;
      AuthenticatedData other = (AuthenticatedData)obj;
      // The reference check covers two nulls and the same instance; otherwise a null here against
      // a non-null value fails, and equals decides the rest.
      if (method!=other.method && (method==null || !method.equals(other.method))) return false;
      if (decision!=other.decision && (decision==null || !decision.equals(other.decision))) return false;
      if (data!=other.data && (data==null || !data.equals(other.data))) return false;
      // Byte arrays are compared by content, and two null arrays count as equal.
      if (!Arrays.equals(keyId,other.keyId)) return false;
      // Integers above the boxing cache, such as 1000, are different objects, so != is true but
      // the equals fallback still finds them equal.
      if (counter!=other.counter && (counter==null || !counter.equals(other.counter))) return false;
      // Because unknown JSON properties count here, two objects that differ only in those
      // properties are not equal.
      if (additionalProperties!=other.additionalProperties && (additionalProperties==null || !additionalProperties.equals(other.additionalProperties))) return false;
      if (alg!=other.alg && (alg==null || !alg.equals(other.alg))) return false;
      if (altMethods!=other.altMethods && (altMethods==null || !altMethods.equals(other.altMethods))) return false;
      if (!Arrays.equals(sid,other.sid)) return false;
      if (ts!=other.ts && (ts==null || !ts.equals(other.ts))) return false;
      return true;
    }

    @Override
    public int hashCode( )
    {
      // Uses the same ten fields as equals, so equal objects hash alike; with every field null and
      // both collections empty, each term adds 0 and the result is 31 to the tenth power,
      // truncated to int.
      int result = 31 + (method==null ? 0 : method.hashCode());
      result = 31 * result + (decision==null ? 0 : decision.hashCode());
      result = 31 * result + (data==null ? 0 : data.hashCode());
      result = 31 * result + (Arrays.hashCode(keyId));
      result = 31 * result + (counter==null ? 0 : counter.hashCode());
      result = 31 * result + (additionalProperties==null ? 0 : additionalProperties.hashCode());
      result = 31 * result + (alg==null ? 0 : alg.hashCode());
      result = 31 * result + (altMethods==null ? 0 : altMethods.hashCode());
      result = 31 * result + (Arrays.hashCode(sid));
      result = 31 * result + (ts==null ? 0 : ts.hashCode());
      return result;
    }

    @Override
    public String toString( ) { return toString(new StringBuilder()).toString(); }

    @Override
    public StringBuilder toString( StringBuilder sb )
    {
      // When no field is written, the final setCharAt overwrites the space after this brace, so
      // the result is "{ }".
      sb.append("{ ");
      // Each written field ends with a comma, so the one fix-up at the end only has to replace the
      // last character.
      if (sid!=null) { sb.append("\"sid\": \""); JsonOutput.base64url(sb,sid).append("\","); }
      if (method!=null) { sb.append("\"method\": "); method.toString(sb).append(','); }
      if (decision!=null) { sb.append("\"decision\": "); decision.toString(sb).append(','); }
      if (data!=null) { sb.append("\"data\": "); data.toString(sb).append(','); }
      if (ts!=null) { sb.append("\"ts\": ").append(ts.toString()).append(','); }
      if (counter!=null) { sb.append("\"counter\": ").append(counter.toString()).append(','); }
      if (alg!=null) { sb.append("\"alg\": "); alg.toString(sb).append(','); }
      if (keyId!=null) { sb.append("\"keyId\": \""); JsonOutput.base64url(sb,keyId).append("\","); }
      if (altMethods!=null && !altMethods.isEmpty())
      {
        sb.append("\"altMethods\": [");
        for (Iterator<ClientAuthenticationMethod> it=altMethods.iterator(); it.hasNext(); )
        {
          ClientAuthenticationMethod item = it.next();
          // Null items in the set are printed as null rather than skipped.
          if (item!=null) item.toString(sb); else sb.append("null");
          // Leaving the loop before the separator keeps a ", " from following the last item.
          if (!it.hasNext()) break;
          sb.append(", ");
        }
        sb.append("],");
      }

      // Any other properties
      if (!additionalProperties.isEmpty())
      { // Start another object
        // The JsonOutput writes into this same builder, so the unknown properties appear inline
        // inside the "_More" object.
        JsonOutput jsonOutput = new JsonOutput(sb);
        sb.append("\"_More\": { ");
        for (String name:additionalProperties.keySet()) jsonOutput.add(name,additionalProperties.get(name));
        sb.append(" },");
      }

      // Replace last comma with space
      sb.setCharAt(sb.length()-1,' ');
      return sb.append('}');
    }

    /**
     * Performs no checks, so any combination of fields, including all null, passes.
     */
    @Override
    public void validate( ) throws ValidationException
    {
    }

  // CborObjectMessage interface implementation
  // ------------------------------------------------------------------------------------------------------------------------------------------
    public static AuthenticatedData from( CborValue value ) { return new AuthenticatedData(value.asObject()); }

    /**
     * Only keys present in the map are overwritten; altMethods items are added to the current set.
     */
    @Override
    public void mergeFrom( CborObject cbor ) { fromCborObject(cbor); }

    private void fromCborObject( CborObject cbor )
    {
      // Pairs are read in encoded order: a repeated scalar key leaves the last value, while
      // repeated key 9 arrays add up in the set.
      for (CborPair pair : cbor)
      {
        int memberIndex = pair.getKey().asInt();
        CborValue value = pair.getValue();
        switch (memberIndex)
        {
          case 1: sid = value.asBytes(); break;
          case 2: method = ClientAuthenticationMethod.from(value); break;
          case 3: decision = AuthenticationDecision.from(value); break;
          case 4: data = TransactionAuthData.from(value); break;
          case 5: ts = value.asLong(); break;
          case 6: counter = value.asInt(); break;
          case 7: alg = SignatureAlgorithm.from(value); break;
          case 8: keyId = value.asBytes(); break;
          // Each element is decoded and added, and duplicate methods collapse into one entry
          // because the target is a set.
          case 9: { for (Iterator<CborValue> it=value.asArray(); it.hasNext(); altMethods.add(ClientAuthenticationMethod.from(it.next())) ); break; }

          // Stops decoding at the first unknown key; fields read before it stay set on this
          // object.
          default: throw new CborException("Unexpected member index: " + memberIndex);
        }
      }
    }

    @Override
    public CborOutput appendTo( CborOutput output )
    {
      // Keys are written in the fixed order 1 to 9, and null fields and an empty or null
      // altMethods are left out entirely.
      output.addMap();
      if (sid!=null) { output.add(1L).add(sid); }
      // Writing the ordinal ties the encoding to the enum's declaration order, so reordering its
      // constants changes what existing data decodes to.
      if (method!=null) { output.add(2L).add(this.method.ordinal()); }
      if (decision!=null) { output.add(3L).add(this.decision.ordinal()); }
      if (data!=null) { output.add(4L).add(data); }
      if (ts!=null) { output.add(5L).add(ts.longValue()); }
      if (counter!=null) { output.add(6L).add(counter.intValue()); }
      if (alg!=null) { output.add(7L).add(this.alg.ordinal()); }
      if (keyId!=null) { output.add(8L).add(keyId); }
      if (altMethods!=null && !altMethods.isEmpty())
      {
        // The array started here is ended by the inner addBreak, and the last addBreak ends the
        // map, so the two must stay in this order.
        output.add(9L).addArray();
        // Null items are skipped, so a set that holds only null writes an empty array.
        for (ClientAuthenticationMethod x : this.altMethods) if (x!=null) output.add(x.ordinal());
        output.addBreak();
      }
      output.addBreak();
      return output;
    }

  // JsonClassSchema interface implementation
  // ------------------------------------------------------------------------------------------------------------------------------------------
    public static String getJsonSchema( )
    {
      // Gives each property the same index that fromCborObject and the CBOR appendTo use as its
      // map key.
      return "{"
            +"\"$id\":\"https://vendor.example/scheme/mcloud/data/authenticate/AuthenticatedData.json\""
            +",\"$schema\":\"http://json-schema.org/draft-07/schema#\""
            +",\"title\":\"AuthenticatedData\""
            +",\"description\":\"Authenticated data\""
            +",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\""
            +",\"type\":\"object\""
            +",\"properties\":{"
            +      "\"sid\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Authentication session id\",\"index\":1,\"_javaField_\":\"sid\"}"
            +",\"method\":{\"$ref\":\"./ClientAuthenticationMethod.json\",\"description\":\"Authentication performed method\",\"index\":2,\"_javaField_\":\"method\"}"
            +",\"decision\":{\"$ref\":\"./AuthenticationDecision.json\",\"description\":\"Authentication outcome\",\"index\":3,\"_javaField_\":\"decision\"}"
            +",\"data\":{\"$ref\":\"./TransactionAuthData.json\",\"description\":\"Authentication transaction data\",\"index\":4,\"_javaField_\":\"data\"}"
            +",\"ts\":{\"type\":\"integer\",\"format\":\"int64\",\"description\":\"Signature timestamp (UTC seconds since epoch)\",\"index\":5,\"_javaField_\":\"ts\"}"
            +",\"counter\":{\"type\":\"integer\",\"description\":\"Signature counter (set by signer)\",\"index\":6,\"_javaField_\":\"counter\"}"
            +",\"alg\":{\"$ref\":\"./SignatureAlgorithm.json\",\"description\":\"Signature variant as used by signer\",\"index\":7,\"_javaField_\":\"alg\"}"
            +",\"keyId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Key identifier used to sign\",\"index\":8,\"_javaField_\":\"keyId\"}"
            +",\"altMethods\":{\"type\":\"array\",\"description\":\"Array of alternative authentication methods available for fallback\",\"uniqueItems\":true,\"items\":{\"$ref\":\"./ClientAuthenticationMethod.json\"},\"index\":9,\"_javaField_\":\"altMethods\"}"
            +"}"
            +"}";
    }
    /**
     * A JSON null gives null instead of an empty object.
     */
    public static AuthenticatedData from( JsonAny any ) { return any.isNull() ? null : new AuthenticatedData(any); }
    @Override public void mergeFrom( JsonAny any ) { fromJsonInput(any); }

    private void fromJsonInput( JsonAny input )
    {
      // A repeated property name leaves the last value for scalars, while altMethods arrays add
      // up.
      for (Iterator<JsonEntry> iterator=input.readObject(); iterator.hasNext(); )
      {
        JsonEntry entry = iterator.next();
        String propertyName = entry.getKey();
        JsonAny value = entry.getValue();
        switch (propertyName)
        {
          // The JSON string is base64-decoded into the raw session id bytes.
          case "sid": sid = JsonSource.decode64(value.readString()); break;
          case "method": method = ClientAuthenticationMethod.from(value); break;
          case "decision": decision = AuthenticationDecision.from(value); break;
          case "data": data = TransactionAuthData.from(value); break;
          case "ts": ts = value.readLong(); break;
          case "counter": counter = value.readInt(); break;
          case "alg": alg = SignatureAlgorithm.from(value); break;
          case "keyId": keyId = JsonSource.decode64(value.readString()); break;
          case "altMethods": { for (Iterator<JsonAny> it=value.readArray(); it.hasNext(); altMethods.add(ClientAuthenticationMethod.from(it.next())) ); break; }
          // Unknown properties are kept by name; a later duplicate replaces the earlier value.
          default: setAdditionalProperty(propertyName,value.readAny()); break;
        }
      }
    }

    @Override
    public JsonOutput appendTo( JsonOutput output )
    {
      // Known properties are written first in fixed order and unknown ones after them, in the
      // order they were stored.
      output.addObjectOpen();
      if (sid!=null) { output.addBase64("sid",sid,true); }
      if (method!=null) output.add("method",method);
      if (decision!=null) output.add("decision",decision);
      if (data!=null) output.add("data",data);
      if (ts!=null) output.add("ts",ts.longValue());
      if (counter!=null) output.add("counter",counter.intValue());
      if (alg!=null) output.add("alg",alg);
      if (keyId!=null) { output.addBase64("keyId",keyId,true); }
      if (altMethods!=null && !altMethods.isEmpty())
      { // Fill the array
        output.addArrayOpen("altMethods");
        // Null items are skipped, matching the CBOR output.
        for (ClientAuthenticationMethod item : altMethods) if (item!=null) output.add(item);
        output.addArrayClose();
      }

      // If there are any other (undefined, but valid for JSON object) properties, add them
      if (!additionalProperties.isEmpty()) for (String name : additionalProperties.keySet()) output.add(name,additionalProperties.get(name));
      output.addObjectClose();
      return output;
    }

  // Support for undefined properties
  // ------------------------------------------------------------------------------------------------------------------------------------------
    private Map<String,JsonAny> additionalProperties = new LinkedHashMap<String,JsonAny>();

    /**
     * Returns the live map, so changes through it affect equality, hashing and both text outputs.
     */
    public Map<String,JsonAny> getAdditionalProperties( ) { return additionalProperties; }
    public JsonAny getAdditionalProperty( String name ) { return additionalProperties.get(name); }
    public AuthenticatedData setAdditionalProperty( String name, JsonAny value ) { additionalProperties.put(name,value); return this; }

  // ------------------------------------------------------------------------------------------------------------------------------------------
  // Java accessors (Bean accessors with 'get' or 'set' strings prepended)
  // ------------------------------------------------------------------------------------------------------------------------------------------
    public SignatureAlgorithm getAlg( ) { return alg; }
    /**
     * Returns the live set, so adding to it changes what both encoders write.
     */
    public Set<ClientAuthenticationMethod> getAltMethods( ) { return altMethods; }
    public Integer getCounter( ) { return counter; }
    public TransactionAuthData getData( ) { return data; }
    public AuthenticationDecision getDecision( ) { return decision; }
    public byte[] getKeyId( ) { return keyId; }
    public ClientAuthenticationMethod getMethod( ) { return method; }
    public byte[] getSid( ) { return sid; }
    public Long getTs( ) { return ts; }
    public AuthenticatedData setAlg( SignatureAlgorithm alg ) { this.alg = alg; return this; }
    /**
     * Stores the given set itself; a null set is skipped by toString and both appendTo methods.
     */
    public AuthenticatedData setAltMethods( Set<ClientAuthenticationMethod> altMethods ) { this.altMethods = altMethods; return this; }
    public AuthenticatedData setCounter( Integer counter ) { this.counter = counter; return this; }
    public AuthenticatedData setData( TransactionAuthData data ) { this.data = data; return this; }
    public AuthenticatedData setDecision( AuthenticationDecision decision ) { this.decision = decision; return this; }
    /**
     * Stores the array itself, with no copy.
     */
    public AuthenticatedData setKeyId( byte[] keyId ) { this.keyId = keyId; return this; }
    public AuthenticatedData setMethod( ClientAuthenticationMethod method ) { this.method = method; return this; }
    public AuthenticatedData setSid( byte[] sid ) { this.sid = sid; return this; }
    public AuthenticatedData setTs( Long ts ) { this.ts = ts; return this; }
}
