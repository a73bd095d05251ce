/*
 * Holds a device description and converts it between CBOR (integer keys 1 to 12), JSON (named
 * keys) and a JSON-like debug string. The constructors and mergeFrom parse input through
 * fromCborObject or fromJsonInput. These assign only the fields present in the input, so merging
 * overwrites scalar fields and adds capabilities to the existing set. JSON keys it does not
 * recognise are kept in additionalProperties and written back out, while an unrecognised CBOR key
 * throws. Enum fields go to CBOR as ordinals, so the order of their constants is part of the wire
 * format.
 */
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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.AndroidInfo;
import com.briredex.mcloud.types.basic.DeviceCapability;
import com.briredex.mcloud.types.basic.DeviceType;
import com.briredex.mcloud.types.basic.IosInfo;
import com.briredex.mcloud.types.basic.OsFamily;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DeviceInfo implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

 /**
  * The "index" numbers in this schema are the same integer keys that fromCborObject reads and
  * appendTo(CborOutput) writes, and "_javaField_" names the backing field of each property.
  */
 public static String getJsonSchema() {
  return "{\"$id\":\"https://vendor.example/scheme/mcloud/DeviceInfo.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"DeviceInfo\",\"description\":\"mCloud common device information\",\"$comment\":\"Keep backward compatibility! Do not change indexes or remove fields!\",\"type\":\"object\",\"properties\":{\"type\":{\"$ref\":\"../basic/DeviceType.json\",\"description\":\"Device type (e.g. PHONE)\",\"index\":1,\"_javaField_\":\"type\"},\"model\":{\"type\":\"string\",\"description\":\"Device model (e.g. 'SGP311')\",\"index\":2,\"_javaField_\":\"model\"},\"osFamily\":{\"$ref\":\"../basic/OsFamily.json\",\"description\":\"Use it for PC platform, e.g.: windows, linux, darwin\",\"index\":3,\"_javaField_\":\"osFamily\"},\"osVersion\":{\"type\":\"string\",\"description\":\"Device OS version\",\"index\":4,\"_javaField_\":\"osVersion\"},\"locale\":{\"type\":\"string\",\"description\":\"Device locale set by the user\",\"index\":5,\"_javaField_\":\"locale\"},\"timeZone\":{\"type\":\"string\",\"description\":\"Device time zone\",\"index\":6,\"_javaField_\":\"timeZone\"},\"location\":{\"type\":\"string\",\"description\":\"Device physical location, ISO 6709: e.g.: \\\"40.748747-73.985547\\\"\",\"index\":7,\"_javaField_\":\"location\"},\"deviceCaps\":{\"type\":\"array\",\"description\":\"Device capabilities\",\"uniqueItems\":true,\"items\":{\"$ref\":\"../basic/DeviceCapability.json\"},\"index\":8,\"_javaField_\":\"deviceCaps\"},\"ipAddress\":{\"type\":\"string\",\"description\":\"Device current ip address\",\"index\":9,\"_javaField_\":\"ipAddress\"},\"label\":{\"type\":\"string\",\"description\":\"User assigned devices label\",\"index\":10,\"_javaField_\":\"label\"},\"androidInfo\":{\"$ref\":\"../basic/AndroidInfo.json\",\"index\":11,\"_javaField_\":\"androidInfo\"},\"iosInfo\":{\"$ref\":\"../basic/IosInfo.json\",\"index\":12,\"_javaField_\":\"iosInfo\"}}}";
 }

 /**
  * Reads a CBOR map into a new instance; only the JSON variant below maps a null input to a null
  * result.
  */
 public static DeviceInfo from(CborValue value) {
  return new DeviceInfo(value.asObject());
 }
 /**
  * A JSON null yields null rather than an empty instance, so a null nested object stays absent
  * after parsing.
  */
 public static DeviceInfo from(JsonAny el) {
  if (el.isNull()) {
   return null;
  }
  return new DeviceInfo(el);
 }
 /**
  * Starts with an empty capability set and an empty extras map, and every other field null.
  */
 public DeviceInfo() {
 }

 public DeviceInfo(CborObject obj){
  fromCborObject(obj);
 }

 public DeviceInfo(JsonAny el){
  fromJsonInput(el);
 }

 public DeviceInfo(DeviceType type, String model, OsFamily osFamily, String osVersion, String locale, String timeZone, String location, Set<DeviceCapability> deviceCaps, String ipAddress, String label, AndroidInfo androidInfo, IosInfo iosInfo){
  this.type = type;
  this.model = model;
  this.osFamily = osFamily;
  this.osVersion = osVersion;
  this.locale = locale;
  this.timeZone = timeZone;
  this.location = location;
  this.deviceCaps = deviceCaps;
  this.ipAddress = ipAddress;
  this.label = label;
  this.androidInfo = androidInfo;
  this.iosInfo = iosInfo;
 }
 
 /**
  * Walks the pairs in wire order and lets each key pick a field. A key that repeats overwrites
  * earlier scalar values, while repeated key 8 keeps adding to deviceCaps. An unknown key throws
  * partway through, and the fields read before it stay assigned.
  */
 private void fromCborObject(CborObject obj) {
  Iterator<CborPair> it=obj.iterator();
  for (;it.hasNext();) {
   CborPair pair=it.next();
   int fieldId = (int)pair.getKey().asInt();
   CborValue el=pair.getValue();
   switch(fieldId){
    case 1://type / Device type (e.g. PHONE)
    type = DeviceType.from(el);
    break;
    case 2://model / Device model (e.g. 'SGP311')
    model = el.asString();
    break;
    case 3://osFamily / Use it for PC platform, e.g.: windows, linux, darwin
    osFamily = OsFamily.from(el);
    break;
    case 4://osVersion / Device OS version
    osVersion = el.asString();
    break;
    case 5://locale / Device locale set by the user
    locale = el.asString();
    break;
    case 6://timeZone / Device time zone
    timeZone = el.asString();
    break;
    case 7://location / Device physical location, ISO 6709: e.g.: "40.748747-73.985547"
    location = el.asString();
    break;
    case 8://deviceCaps / Device capabilities
    // Elements are added to the existing set rather than replacing it, so deviceCaps must be
    // non-null here, and duplicates collapse because it is a Set.
    for(Iterator<CborValue> i=el.asArray();i.hasNext();){
     deviceCaps.add(DeviceCapability.from(i.next()));
    }
    break;
    case 9://ipAddress / Device current ip address
    ipAddress = el.asString();
    break;
    case 10://label / User assigned devices label
    label = el.asString();
    break;
    case 11://androidInfo
    androidInfo = AndroidInfo.from(el);
    break;
    case 12://iosInfo
    iosInfo = IosInfo.from(el);
    break;
    default:
     // CBOR is strict here, whereas the JSON reader keeps unknown keys as additional properties.
     throw new CborException("Unexpected member index: " + fieldId);
   }
  }
 }
 
 /**
  * Mirrors fromCborObject but keys on property names. A repeated name overwrites scalars,
  * capabilities accumulate, and unknown names land in additionalProperties.
  */
 private void fromJsonInput(JsonAny el) {
  Iterator<JsonEntry> it=el.readObject();
  for(JsonEntry i;it.hasNext();){
   i=it.next();
   String n=i.getKey();
   // The parameter is reused for the current entry's value; the outer object is no longer needed
   // once its entry iterator exists.
   el=i.getValue();
   switch(n){
    case "type":
    type = DeviceType.from(el);
    break;
    case "model":
    model = el.readString();
    break;
    case "osFamily":
    osFamily = OsFamily.from(el);
    break;
    case "osVersion":
    osVersion = el.readString();
    break;
    case "locale":
    locale = el.readString();
    break;
    case "timeZone":
    timeZone = el.readString();
    break;
    case "location":
    location = el.readString();
    break;
    case "deviceCaps":
    // As in the CBOR path, capabilities are added to the current set, so a merge unions them with
    // what was already there.
    for(Iterator<JsonAny> t=el.readArray();t.hasNext();){
     deviceCaps.add(DeviceCapability.from(t.next()));
    }
    break;
    case "ipAddress":
    ipAddress = el.readString();
    break;
    case "label":
    label = el.readString();
    break;
    case "androidInfo":
    androidInfo = AndroidInfo.from(el);
    break;
    case "iosInfo":
    iosInfo = IosInfo.from(el);
    break;
    default:
     // readAny captures the whole value so appendTo(JsonOutput) can write it back unchanged; a
     // repeated unknown key keeps only its last value.
     setAdditionalProperty(n, el.readAny());
   }
  }
 }
 
 /**
  * Created eagerly so both parsers can add to it without a null check, and a LinkedHashSet keeps
  * output order equal to insertion order.
  */
 private Set<DeviceCapability> deviceCaps = new LinkedHashSet<DeviceCapability>();
 /**
  * Filled only from JSON input or setAdditionalProperty. The CBOR writer never emits it, so extras
  * do not survive a CBOR round trip.
  */
 private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
 private DeviceType type;
 private String model;
 private OsFamily osFamily;
 private String osVersion;
 private String locale;
 private String timeZone;
 private String location;
 private String ipAddress;
 private String label;
 private AndroidInfo androidInfo;
 private IosInfo iosInfo;
 

 @Override
 public CborOutput appendTo(CborOutput out) {
  // Opens the map that the addBreak at the end closes. Null fields are skipped entirely, so absent
  // fields cost nothing on the wire.
  out.addMap();
  if (type != null) {
   // The enum goes out as its position in DeviceType, so DeviceType.from must map that position
   // back, and reordering the constants changes what stored data means.
   out.add(1L).add(type.ordinal());//DeviceType / Device type (e.g. PHONE)
  }
  if (model != null) {
   out.add(2L).add(model);//string / Device model (e.g. 'SGP311')
  }
  if (osFamily != null) {
   out.add(3L).add(osFamily.ordinal());//OsFamily / Use it for PC platform, e.g.: windows, linux, darwin
  }
  if (osVersion != null) {
   out.add(4L).add(osVersion);//string / Device OS version
  }
  if (locale != null) {
   out.add(5L).add(locale);//string / Device locale set by the user
  }
  if (timeZone != null) {
   out.add(6L).add(timeZone);//string / Device time zone
  }
  if (location != null) {
   out.add(7L).add(location);//string / Device physical location, ISO 6709: e.g.: "40.748747-73.985547"
  }
  // An empty set is omitted just like null, and reading it back gives the default empty set. Null
  // elements are skipped.
  if (deviceCaps != null && !deviceCaps.isEmpty()) {
   out.add(8L).addArray();//array / Device capabilities
   for (DeviceCapability it:deviceCaps) {
    if (it != null) {
     out.add(it.ordinal());//DeviceCapability
    }
   }
   // This break ends the capability array; the later one ends the map.
   out.addBreak();
  }
  if (ipAddress != null) {
   out.add(9L).add(ipAddress);//string / Device current ip address
  }
  if (label != null) {
   out.add(10L).add(label);//string / User assigned devices label
  }
  if (androidInfo != null) {
   out.add(11L).add(androidInfo);//AndroidInfo
  }
  if (iosInfo != null) {
   out.add(12L).add(iosInfo);//IosInfo
  }
  out.addBreak();
  return out;
 }
 
 @Override
 public JsonOutput appendTo(JsonOutput json) {
  json.addObjectOpen();
  if (type != null) {
   json.add("type", type);//DeviceType / Device type (e.g. PHONE)
  }
  if (model != null) {
   json.add("model", model);//string / Device model (e.g. 'SGP311')
  }
  if (osFamily != null) {
   json.add("osFamily", osFamily);//OsFamily / Use it for PC platform, e.g.: windows, linux, darwin
  }
  if (osVersion != null) {
   json.add("osVersion", osVersion);//string / Device OS version
  }
  if (locale != null) {
   json.add("locale", locale);//string / Device locale set by the user
  }
  if (timeZone != null) {
   json.add("timeZone", timeZone);//string / Device time zone
  }
  if (location != null) {
   json.add("location", location);//string / Device physical location, ISO 6709: e.g.: "40.748747-73.985547"
  }
  if (deviceCaps != null && !deviceCaps.isEmpty()) {
   json.addArrayOpen("deviceCaps");//array / Device capabilities
   for (DeviceCapability it:deviceCaps) {
    if (it != null) {
     json.add(it);//DeviceCapability
    }
   }
   json.addArrayClose();
  }
  if (ipAddress != null) {
   json.add("ipAddress", ipAddress);//string / Device current ip address
  }
  if (label != null) {
   json.add("label", label);//string / User assigned devices label
  }
  if (androidInfo != null) {
   json.add("androidInfo", androidInfo);//AndroidInfo
  }
  if (iosInfo != null) {
   json.add("iosInfo", iosInfo);//IosInfo
  }
  // Extras come after the known fields, in the order they were first put into the map.
  if (!additionalProperties.isEmpty()) {
   for (String i:additionalProperties.keySet()) {
    json.add(i, additionalProperties.get(i));
   }
  }
  json.addObjectClose();
  return json;
 }
 
 @Override
 public StringBuilder toString(StringBuilder buff) {
  buff.append("{ ");
  if (type != null) {
   buff.append("\"type\": ");
   type.toString(buff).append(',');//DeviceType / Device type (e.g. PHONE)
  }
  if (model != null) {
   buff.append("\"model\": ");
   JsonOutput.addJsonString(buff, model);//string / Device model (e.g. 'SGP311')
   buff.append(',');
  }
  if (osFamily != null) {
   buff.append("\"osFamily\": ");
   osFamily.toString(buff).append(',');//OsFamily / Use it for PC platform, e.g.: windows, linux, darwin
  }
  if (osVersion != null) {
   buff.append("\"osVersion\": ");
   JsonOutput.addJsonString(buff, osVersion);//string / Device OS version
   buff.append(',');
  }
  if (locale != null) {
   buff.append("\"locale\": ");
   JsonOutput.addJsonString(buff, locale);//string / Device locale set by the user
   buff.append(',');
  }
  if (timeZone != null) {
   buff.append("\"timeZone\": ");
   JsonOutput.addJsonString(buff, timeZone);//string / Device time zone
   buff.append(',');
  }
  if (location != null) {
   buff.append("\"location\": ");
   JsonOutput.addJsonString(buff, location);//string / Device physical location, ISO 6709: e.g.: "40.748747-73.985547"
   buff.append(',');
  }
  if (deviceCaps != null && !deviceCaps.isEmpty()) {
   buff.append("\"deviceCaps\": [");
   // Breaks before the separator when no element follows, so ", " appears only between elements.
   // Unlike appendTo, a null element is printed as null rather than skipped.
   for (Iterator<DeviceCapability> it = deviceCaps.iterator();it.hasNext();) {
    DeviceCapability json = it.next();
    if (json != null) {
     json.toString(buff);//DeviceCapability
    }
    else {
     buff.append("null");
    }
    if (!it.hasNext()) {
     break;
    }
    buff.append(", ");
   }
   buff.append("],");
  }
  if (ipAddress != null) {
   buff.append("\"ipAddress\": ");
   JsonOutput.addJsonString(buff, ipAddress);//string / Device current ip address
   buff.append(',');
  }
  if (label != null) {
   buff.append("\"label\": ");
   JsonOutput.addJsonString(buff, label);//string / User assigned devices label
   buff.append(',');
  }
  if (androidInfo != null) {
   buff.append("\"androidInfo\": ");
   androidInfo.toString(buff).append(',');//AndroidInfo
  }
  if (iosInfo != null) {
   buff.append("\"iosInfo\": ");
   iosInfo.toString(buff).append(',');//IosInfo
  }
  if (!additionalProperties.isEmpty()) {
   // Wraps the same buffer, so the extras are written inline, grouped under the "_More" key
   // instead of beside the known fields.
   JsonOutput json = new JsonOutput(buff);
   buff.append("\"_More\": { ");
   for (String i:additionalProperties.keySet()) {
    json.add(i, additionalProperties.get(i));
   }
   // Ends with a comma like every other field so the final setCharAt trims it uniformly.
   buff.append(" },");
  }
  // replace the trailing comma (or the space after the brace) with a space
  buff.setCharAt(buff.length() - 1, ' ');
  buff.append('}');
  return buff;
 }
 
 @Override
 public boolean equals(Object o){
  // Compares all twelve fields plus additionalProperties, each null-safe, so two instances
  // differing only in unknown JSON keys are not equal. Capability sets compare without regard to
  // order.
  if(o==this)return true;
  if(!(o instanceof DeviceInfo))return false;
  DeviceInfo dat=(DeviceInfo) o;
  return (androidInfo == dat.androidInfo || (androidInfo != null && androidInfo.equals(dat.androidInfo)))
   && (osFamily == dat.osFamily || (osFamily != null && osFamily.equals(dat.osFamily)))
   && (ipAddress == dat.ipAddress || (ipAddress != null && ipAddress.equals(dat.ipAddress)))
   && (timeZone == dat.timeZone || (timeZone != null && timeZone.equals(dat.timeZone)))
   && (label == dat.label || (label != null && label.equals(dat.label)))
   && (type == dat.type || (type != null && type.equals(dat.type)))
   && (locale == dat.locale || (locale != null && locale.equals(dat.locale)))
   && (deviceCaps == dat.deviceCaps || (deviceCaps != null && deviceCaps.equals(dat.deviceCaps)))
   && (osVersion == dat.osVersion || (osVersion != null && osVersion.equals(dat.osVersion)))
   && (iosInfo == dat.iosInfo || (iosInfo != null && iosInfo.equals(dat.iosInfo)))
   && (model == dat.model || (model != null && model.equals(dat.model)))
   && (location == dat.location || (location != null && location.equals(dat.location)))
   && (additionalProperties == dat.additionalProperties || (additionalProperties != null && additionalProperties.equals(dat.additionalProperties)));
 }
 
 @Override
 public int hashCode(){
  int h = 1;
  // Folds the same fields in the same order as equals with multiplier 31, and a null field adds 0,
  // keeping equal instances at equal hashes.
  h =(((((((((((((((((((((((((h * 31)+(androidInfo == null? 0 : androidInfo.hashCode()))*31)+(osFamily == null? 0 : osFamily.hashCode()))*31)+(ipAddress == null? 0 : ipAddress.hashCode()))*31)+(timeZone == null? 0 : timeZone.hashCode()))*31)+(label == null? 0 : label.hashCode()))*31)+(type == null? 0 : type.hashCode()))*31)+(locale == null? 0 : locale.hashCode()))*31)+(deviceCaps == null? 0 : deviceCaps.hashCode()))*31)+(osVersion == null? 0 : osVersion.hashCode()))*31)+(iosInfo == null? 0 : iosInfo.hashCode()))*31)+(model == null? 0 : model.hashCode()))*31)+(location == null? 0 : location.hashCode()))*31)+(additionalProperties == null? 0 : additionalProperties.hashCode());
  return h;
 }
 @Override
 public String toString() {
  // Delegates to the StringBuilder variant, so both produce the same text.
  return toString(new StringBuilder()).toString();
 }
 
 @Override
 public void mergeFrom(CborObject obj) {
  fromCborObject(obj);
 }
 
 @Override
 public void mergeFrom(JsonAny el) {
  // Same merge rules as the CBOR variant, and unknown keys are also added to or replace entries in
  // the existing extras map.
  fromJsonInput(el);
 }
 

 /**
  * The body is empty, so validation completes normally for any field values, including all null.
  */
 @Override
 public void validate()
  throws ValidationException {
 }
 
 /**
  * Returns the field itself, so changes made through it show up in JSON output, toString, equals
  * and hashCode.
  */
 public Map<String, JsonAny> getAdditionalProperties() {
  return additionalProperties;
 }
 
 public JsonAny getAdditionalProperty(String name) {
  return additionalProperties.get(name);
 }
 
 public AndroidInfo getAndroidInfo() {
  return androidInfo;
 }
 
 /**
  * Returns the stored set itself, which later parsing or merging keeps adding to.
  */
 public Set<DeviceCapability> getDeviceCaps() {
  return deviceCaps;
 }
 
 public IosInfo getIosInfo() {
  return iosInfo;
 }
 
 public String getIpAddress() {
  return ipAddress;
 }
 
 public String getLabel() {
  return label;
 }
 
 public String getLocale() {
  return locale;
 }
 
 public String getLocation() {
  return location;
 }
 
 public String getModel() {
  return model;
 }
 
 public OsFamily getOsFamily() {
  return osFamily;
 }
 
 public String getOsVersion() {
  return osVersion;
 }
 
 public String getTimeZone() {
  return timeZone;
 }
 
 public DeviceType getType() {
  return type;
 }
 
 public DeviceInfo setAndroidInfo(AndroidInfo androidInfo) {
  this.androidInfo = androidInfo;
  return this;
 }
 
 /**
  * Stores the given set as-is, so later parsing adds into it; pass a mutable set, because a null
  * here makes a subsequent deviceCaps parse fail.
  */
 public DeviceInfo setDeviceCaps(Set<DeviceCapability> deviceCaps) {
  this.deviceCaps = deviceCaps;
  return this;
 }
 
 public DeviceInfo setIosInfo(IosInfo iosInfo) {
  this.iosInfo = iosInfo;
  return this;
 }
 
 public DeviceInfo setIpAddress(String ipAddress) {
  this.ipAddress = ipAddress;
  return this;
 }
 
 public DeviceInfo setLabel(String label) {
  this.label = label;
  return this;
 }
 
 public DeviceInfo setLocale(String locale) {
  this.locale = locale;
  return this;
 }
 
 public DeviceInfo setLocation(String location) {
  this.location = location;
  return this;
 }
 
 public DeviceInfo setModel(String model) {
  this.model = model;
  return this;
 }
 
 public DeviceInfo setOsFamily(OsFamily osFamily) {
  this.osFamily = osFamily;
  return this;
 }
 
 public DeviceInfo setOsVersion(String osVersion) {
  this.osVersion = osVersion;
  return this;
 }
 
 public DeviceInfo setTimeZone(String timeZone) {
  this.timeZone = timeZone;
  return this;
 }
 
 public DeviceInfo setType(DeviceType type) {
  this.type = type;
  return this;
 }
 
 /**
  * put replaces any existing value under name but keeps that key's original position in the output
  * order.
  */
 public DeviceInfo setAdditionalProperty(String name, JsonAny val){
  additionalProperties.put(name, val);
  return this;
 }
 
 
 }
