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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.DeviceId;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
#*Authentication requestor app details*
*/

public class AuthenticationRequestorApp implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate 

{
//Members

/** *Device id & platform, optional, could be used to check if we have authentication app installed* */ 
/** cbor integer index: 1 */
/** header: "deviceId" */
private DeviceId deviceId;

/** *URL to switch back to requestor app* */ 
/** cbor integer index: 2 */
/** header: "backUrl" */
private String backUrl;

/** *If requestor app supports app switching URL* */ 
/** cbor integer index: 3 */
/** header: "appSwitching" */
private Boolean appSwitching=Boolean.FALSE;

/** Parsed additional JSON properties absent in the schema */
private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();

//Constructors

/** Create new AuthenticationRequestorApp() object.*/
public AuthenticationRequestorApp() {}

/** Create new AuthenticationRequestorApp() object as another CBOR object.*/
public AuthenticationRequestorApp(CborObject org) {fromCborObject(org);}

/** Create new AuthenticationRequestorApp() object as another JSON object.*/
public AuthenticationRequestorApp(JsonAny org) {fromJsonInput(org);}

/** Create new AuthenticationRequestorApp() object as another CBOR value.*/
public static AuthenticationRequestorApp from(CborValue org) {return new AuthenticationRequestorApp(org.asObject());}

/** Create new AuthenticationRequestorApp() object as another JSON value.*/
public static AuthenticationRequestorApp from(JsonAny org) {return (org.isNull() ? null : new AuthenticationRequestorApp(org));}

/** Create new AuthenticationRequestorApp() object with all fields.*/
public AuthenticationRequestorApp(
DeviceId deviceId,
String backUrl,
Boolean appSwitching) {
this.deviceId=deviceId;
this.backUrl=backUrl;
// A null here replaces the FALSE default, so appSwitching is then left out of CBOR, JSON and
// toString output.
this.appSwitching=appSwitching;
}

//Copy CBOR & JSON

/** Merge contents of another CBOR object into this object.*/
public void mergeFrom(CborObject org) {fromCborObject(org);}

/** Merge contents of another JSON object into this object.*/
public void mergeFrom(JsonAny org) {fromJsonInput(org);}

/** Put CBOR fields into this object from a given CBOR object*/
private void fromCborObject(CborObject cb) {
for(CborPair cp:cb)
{
int key=cp.getKey().asInt();
CborValue value=cp.getValue();
switch(key)
{
// Only the indexes present overwrite fields, so mergeFrom keeps the other values. If an index
// repeats, the last value wins.
case 1: deviceId=DeviceId.from(value); break;
case 2: backUrl=value.asString(); break;
case 3: appSwitching=value.asBoolean(); break;
// Unknown CBOR indexes are rejected, unlike JSON, where unknown keys are kept as additional
// properties.
default: throw new CborException("Unexpected member index: "+key);
}}}

/** Put JSON fields into this object from a given JSON object*/
private void fromJsonInput(JsonAny cb) {
for(Iterator<JsonEntry> i=cb.readObject();i.hasNext();)
{
JsonEntry je=i.next();
String key=je.getKey();
JsonAny value=je.getValue();
switch(key)
{
case "deviceId": deviceId=DeviceId.from(value); break;
case "backUrl": backUrl=value.readString(); break;
case "appSwitching": appSwitching=value.readBoolean(); break;
// Keys are stored in first-seen order. A repeated key replaces the value but keeps its original
// position.
default: setAdditionalProperty(key,value.readAny());
}}}

/** Get JSON Schema of this class.*/
public static String getJsonSchema()
{
// The "index" values here must stay equal to the CBOR keys used in fromCborObject and
// appendTo(CborOutput).
return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/authenticate/AuthenticationRequestorApp.json\","
+ "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
+ "\"title\":\"AuthenticationRequestorApp\","
+ "\"description\":\"Authentication requestor app details\","
+ "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
+ "\"type\":\"object\","
+ "\"properties\":{"
+ "\"deviceId\":{\"$ref\":\"../../basic/DeviceId.json\",\"description\":\"Device id & platform, optional, could be used to check if we have authentication app installed\",\"index\":1,\"_javaField_\":\"deviceId\"},"
+ "\"backUrl\":{\"type\":\"string\",\"description\":\"URL to switch back to requestor app\",\"index\":2,\"_javaField_\":\"backUrl\"},"
+ "\"appSwitching\":{\"type\":\"boolean\",\"description\":\"If requestor app supports app switching URL\",\"index\":3,\"default\":false,\"_javaField_\":\"appSwitching\"}}}";
}

//Setters

/** Set JSON additional property. */
public AuthenticationRequestorApp setAdditionalProperty(String name,JsonAny jo) { additionalProperties.put(name, jo); return this; }

/** Set field *deviceId* */
public AuthenticationRequestorApp setDeviceId(DeviceId value) {this.deviceId=value; return this;}

/** Set field *backUrl* */
public AuthenticationRequestorApp setBackUrl(String value) {this.backUrl=value; return this;}

/** Set field *appSwitching* */
public AuthenticationRequestorApp setAppSwitching(Boolean value) {this.appSwitching=value; return this;}

//Getters

/** Get JSON additional property. */
public JsonAny getAdditionalProperty(String name) {return additionalProperties.get(name);}

/** Get JSON additional properties. */
public Map<String, JsonAny> getAdditionalProperties() { return additionalProperties; }

/** Get field *deviceId* */
public DeviceId getDeviceId() {return deviceId;}
 
/** Get field *backUrl* */
public String getBackUrl() {return backUrl;}
 
/** Get field *appSwitching* */
public Boolean getAppSwitching() {return appSwitching;}
 

//Validators

/** Validate object */
public void validate() throws  ValidationException 
{
}

//Override

@Override public CborOutput appendTo (CborOutput cb)
{
// The map is closed by addBreak below, so only key/value pairs may be written in between.
cb.addMap();
// Additional properties are never written to CBOR, so they are lost on a CBOR round trip.
if(deviceId!=null) cb.add(1L).add(deviceId);
if(backUrl!=null) cb.add(2L).add(backUrl);
// appSwitching starts as FALSE, so a new object still writes index 3 as false. It is omitted only
// when explicitly set to null.
if(appSwitching!=null) cb.add(3L).add(appSwitching.booleanValue());
cb.addBreak();
return cb;
}

@Override public JsonOutput appendTo (JsonOutput jo)
{
jo.addObjectOpen();
if(deviceId!=null) jo.add("deviceId",deviceId);
if(backUrl!=null) jo.add("backUrl",backUrl);
if(appSwitching!=null) jo.add("appSwitching",appSwitching.booleanValue());
// Extra properties are written after the schema fields, in insertion order.
if(!additionalProperties.isEmpty())
{for(String key:additionalProperties.keySet()) jo.add(key,additionalProperties.get(key));}
jo.addObjectClose();
return jo;
}

/**
 * Uses the same four fields as equals, so equal objects get equal hashes.
 */
@Override public int hashCode() 
{
int result=1;
result=31*result+((appSwitching==null)?0:appSwitching.hashCode());
result=31*result+((additionalProperties==null)?0:additionalProperties.hashCode());
result=31*result+((deviceId==null)?0:deviceId.hashCode());
result=31*result+((backUrl==null)?0:backUrl.hashCode());
return result;
}

@Override public boolean equals(Object y) 
{
if (y == this) return true;
if (!(y instanceof AuthenticationRequestorApp)) return false;
AuthenticationRequestorApp q=(AuthenticationRequestorApp)y;
// The reference check first covers both values being null or the same object. Otherwise a null on
// this side means unequal.
if(appSwitching!=q.appSwitching) if(appSwitching==null||!appSwitching.equals(q.appSwitching)) return false;
if(additionalProperties!=q.additionalProperties) if(additionalProperties==null||!additionalProperties.equals(q.additionalProperties)) return false;
if(deviceId!=q.deviceId) if(deviceId==null||!deviceId.equals(q.deviceId)) return false;
if(backUrl!=q.backUrl) if(backUrl==null||!backUrl.equals(q.backUrl)) return false;
return true;
}

@Override public String toString()
{
return toString(new StringBuilder()).toString();
}

@Override public StringBuilder toString(StringBuilder sb)
{
sb.append("{ ");
if(deviceId!=null) deviceId.toString(sb.append("\"deviceId\": ")).append(',');
if(backUrl!=null){sb.append("\"backUrl\": "); JsonOutput.addJsonString(sb, backUrl); sb.append(',');}
if(appSwitching!=null){sb.append("\"appSwitching\": "); sb.append(appSwitching.toString()); sb.append(',');}
if(!additionalProperties.isEmpty())
{JsonOutput jo=new JsonOutput(sb);
// The "_More" wrapper appears only in toString. JSON output writes these keys at top level.
sb.append("\"_More\": { ");
for(String key:additionalProperties.keySet()) jo.add(key,additionalProperties.get(key));
sb.append(" },");}
// Every field appended above ends with a comma, so this turns the last comma into a space. With
// nothing set, it overwrites the space after the opening brace with another space, giving "{ }".
sb.setCharAt(sb.length()-1,' ');
sb.append('}');
return sb;
}

}
