/*
 * Holds Android device data and converts it between Java fields, a CBOR map keyed by the integer
 * indexes 1 to 8, and a JSON object keyed by field name. Decoding runs through fromCborObject or
 * fromJsonInput, reached from the constructors, the static from factories and mergeFrom. Encoding
 * runs through the two appendTo overloads, and toString renders JSON-like text for reading. The
 * two decoders treat unknown members differently: CBOR decoding throws, while JSON decoding keeps
 * them in additionalProperties, which is written back only to JSON and toString output. equals and
 * hashCode cover the eight fields plus additionalProperties, comparing wifiMac by byte content.
 */
package com.briredex.mcloud.types.basic;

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
import java.util.Map;

/**
 * Android device information.
 * <p>
 * Do not change/remove indexes or fields! Keep backward compatibility!
 *
 */
public class AndroidInfo implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * JSON members whose names match no field, kept in arrival order by the LinkedHashMap so
     * appendTo(JsonOutput) emits them in the order they were read or set. A repeated name replaces
     * the earlier value. It has no CBOR index, so the CBOR path neither fills nor writes it.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    
    /**
     * 1
     */
    private String make;
    /**
     * 2, apps cannot get the IMEI since Android 10
     */
    @Deprecated
    private String imei;
    /**
     * 3
     */
    private String serial;
    /**
     * 4
     */
    private String state;
    /**
     * 5
     */
    private String device;
    /**
     * 6, 6 bytes of WiFi MAC address
     */
    private byte[] wifiMac;
    /**
     * 7, SIM serial number (ICC ID)
     */
    private String simSerial;
    /**
     * 8, SIM state
     */
    private String simState;
    
    
    /**
     * Leaves every field null, so appendTo writes an empty object until setters are called.
     */
    public AndroidInfo() {
        super();
    }
    
    /**
     * Fills only the fields whose indexes appear in the map; absent ones stay null, and an index
     * outside 1 to 8 throws CborException.
     */
    public AndroidInfo(CborObject ctr) {
        fromCborObject(ctr);
    }
    
    /**
     * Fills the named fields and moves every other member into additionalProperties, so no JSON
     * member is rejected by its name.
     */
    public AndroidInfo(JsonAny ctr) {
        fromJsonInput(ctr);
    }
    
    /**
     * Stores the wifiMac array reference as given, so later writes into that array show through
     * this object and its encodings.
     */
    public AndroidInfo(String make, String imei, String serial, String state, String device, byte[] wifiMac, String simSerial, String simState) {
        super();
        this.make = make;
        this.imei = imei;
        this.serial = serial;
        this.state = state;
        this.device = device;
        this.wifiMac = wifiMac;
        this.simSerial = simSerial;
        this.simState = simState;
    }

    /**
     * Unlike the JSON factory, this has no null check, so the value must be a CBOR map for
     * asObject.
     */
    public static AndroidInfo from(CborValue data) {
        return new AndroidInfo(data.asObject());
    }
    
    /**
     * A JSON null yields a null reference rather than an empty object, so callers must handle
     * null.
     */
    public static AndroidInfo from(JsonAny data) {
        return data.isNull() ? null : new AndroidInfo(data);
    }
    
    /**
     * Walks the map pairs and assigns by integer key; a key seen twice keeps its last value.
     * Fields missing from the map keep their current value, which lets mergeFrom overlay data on
     * an existing object. A key outside 1 to 8 stops decoding with CborException, and fields read
     * before it stay assigned.
     */
    private void fromCborObject(CborObject ctr) {
        Iterator<?> i = ctr.iterator();
        while ( i.hasNext() ) {
            CborPair next = (CborPair) i.next();
            // Keys must be integers, and the cases below must match the indexes written by
            // appendTo(CborOutput) and the "index" numbers in the schema.
            int key      = next.getKey().asInt();
            CborValue val = next.getValue();
            switch ( key ) {
            case 1:
                this.make          = val.asString();
                break;
            case 2:
                this.imei          = val.asString();
                break;
            case 3:
                this.serial        = val.asString();
                break;
            case 4:
                this.state         = val.asString();
                break;
            case 5:
                this.device        = val.asString();
                break;
            case 6:
                // Index 6 is the only byte-string member; every other member is read as text.
                this.wifiMac       = val.asBytes();
                break;
            case 7:
                this.simSerial     = val.asString();
                break;
            case 8:
                this.simState      = val.asString();
                break;
            default:
                throw new CborException("Unexpected member index: " + key);
            }
        }
    }

    /**
     * Has the same overlay behaviour as fromCborObject but is keyed by JSON names; an unknown name
     * is kept rather than rejected.
     */
    private void fromJsonInput(JsonAny ctr) {
        Iterator<JsonEntry> i = ctr.readObject();
        while ( i.hasNext() ) {
            JsonEntry next = i.next();
            String  key  = next.getKey();
            JsonAny val  = next.getValue();
            
            switch ( key ) {
            case "make":
                this.make          = val.readString();
                break;
            case "imei":
                this.imei          = val.readString();
                break;
            case "serial":
                this.serial        = val.readString();
                break;
            case "state":
                this.state         = val.readString();
                break;
            case "device":
                this.device        = val.readString();
                break;
            case "wifiMac":
                // JSON carries the MAC as text, so JsonSource.decode64 turns it back into bytes;
                // appendTo(JsonOutput) and toString write it as base64 text again.
                this.wifiMac       = JsonSource.decode64(val.readString());
                break;
            case "simSerial":
                this.simSerial     = val.readString();
                break;
            case "simState":
                this.simState      = val.readString();
                break;
            default:
                // readAny keeps the member's JSON value whatever its type, so appendTo(JsonOutput)
                // can write it back.
                setAdditionalProperty(key, val.readAny());
            }
        }
    }

    /**
     * Returns a fixed JSON Schema text. Each property's "index" is its CBOR key in fromCborObject
     * and appendTo(CborOutput), and "_javaField_" names the matching Java field, so a field added
     * here needs the same index and name in both codecs.
     */
    public static String getJsonSchema() {
        return "{"
                +"\"$id\":\"https://vendor.example/scheme/mcloud/basic/AndroidInfo.json\","
                +"\"$schema\":\"http://json-schema.org/draft-07/schema#\","
                +"\"title\":\"AndroidInfo\","
                +"\"description\":\"Android device information\","
                +"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
                +"\"type\":\"object\","
                +"\"properties\":{"
                    +"\"make\":{"
                        +"\"type\":\"string\","
                        +"\"description\":\"Device manufacturer (e.g. \\\"LG\\\", \\\"Sony\\\")\","
                        +"\"index\":1,"
                        +"\"_javaField_\":\"make\""
                    +"},"
                    +"\"imei\":{"
                        +"\"type\":\"string\","
                        +"\"description\":\"Device IMEI number\","
                        +"\"index\":2,"
                        +"\"deprecated\":{"
                            +"\"description\":\"App cannot get IMEI number since Android 10, do not use this field\""
                        +"},"
                        +"\"_javaField_\":\"imei\""
                    +"},"
                    +"\"serial\":{"
                        +"\"type\":\"string\","
                        +"\"description\":\"Device serial number\","
                        +"\"index\":3,"
                        +"\"_javaField_\":\"serial\""
                    +"},"
                    +"\"state\":{"
                        +"\"type\":\"string\","
                        +"\"description\":\"Device security state\","
                        +"\"index\":4,"
                        +"\"_javaField_\":\"state\""
                    +"},"
                    +"\"device\":{"
                        +"\"type\":\"string\","
                        +"\"description\":\"Name of industrial design (android.os.Build.DEVICE)\","
                        +"\"index\":5,"
                        +"\"_javaField_\":\"device\""
                    +"},"
                    +"\"wifiMac\":{"
                        +"\"type\":\"string\","
                        +"\"format\":\"base64url\","
                        +"\"description\":\"6 bytes of WiFi MAC address\","
                        +"\"index\":6,"
                        +"\"_javaField_\":\"wifiMac\""
                    +"},"
                    +"\"simSerial\":{"
                        +"\"type\":\"string\","
                        +"\"description\":\"SIM serial number (ICC ID), 19 digits\","
                        +"\"index\":7,"
                        +"\"_javaField_\":\"simSerial\""
                    +"},"
                    +"\"simState\":{"
                        +"\"type\":\"string\","
                        +"\"description\":\"SIM state\","
                        +"\"index\":8,"
                        +"\"_javaField_\":\"simState\""
                    +"}"
                +"}"
                +"}"
            ;
    }
    
    /**
     * Writes one integer-keyed entry per non-null field, in index order; null fields are left out,
     * so decoding the output leaves them null. additionalProperties is not written, so JSON-only
     * members do not survive a trip through CBOR. addBreak closes the map opened by addMap.
     * Example: with only make "LG" and serial "X1" set, the map holds the pairs 1 to "LG" and 3 to
     * "X1".
     */
    @Override
    public CborOutput appendTo(CborOutput out) {
        out.addMap();
        
        if ( this.make != null ) out.add(1l).add(this.make);
        if ( this.imei != null ) out.add(2l).add(this.imei);
        if ( this.serial != null ) out.add(3l).add(this.serial);
        if ( this.state != null ) out.add(4l).add(this.state);
        if ( this.device != null ) out.add(5l).add(this.device);
        if ( this.wifiMac != null ) out.add(6l).add(this.wifiMac);
        if ( this.simSerial != null ) out.add(7l).add(this.simSerial);
        if ( this.simState != null ) out.add(8l).add(this.simState);
        
        out.addBreak();
        return out;
    }
    
    /**
     * Writes the non-null fields by name, then each additional property after them, so a JSON
     * round trip keeps unknown members; null fields are omitted rather than written as JSON null.
     */
    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        
        if ( this.make != null ) out.add("make", this.make);
        if ( this.imei != null ) out.add("imei", this.imei);
        if ( this.serial != null ) out.add("serial", this.serial);
        if ( this.state != null ) out.add("state", this.state);
        if ( this.device != null ) out.add("device", this.device);
        if ( this.wifiMac != null ) out.addBase64("wifiMac", this.wifiMac, true);
        if ( this.simSerial != null ) out.add("simSerial", this.simSerial);
        if ( this.simState != null ) out.add("simState", this.simState);
        
        if ( ! additionalProperties.isEmpty() ) {
            for ( String p : additionalProperties.keySet() ) {
                out.add(p, additionalProperties.get(p));
            }
        }
        
        out.addObjectClose();
        return out;
    }
    
    /**
     * Two nulls count as equal in each field comparison. wifiMac uses Arrays.equals, so two
     * distinct arrays with the same bytes match. additionalProperties must hold equal entries, so
     * objects that differ only in unknown JSON members are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if ( !(o instanceof AndroidInfo) )
            return false;
        AndroidInfo rhs = ((AndroidInfo)o);
        return(  
                   ((this.serial == rhs.serial) || ((this.serial!= null)&&this.serial.equals(rhs.serial)))
                && ((this.simState == rhs.simState) || ((this.simState!= null)&&this.simState.equals(rhs.simState)))
                && ((this.imei == rhs.imei) || ((this.imei!= null)&&this.imei.equals(rhs.imei)))
                && Arrays.equals(this.wifiMac, rhs.wifiMac)
                && ((this.state == rhs.state) || ((this.state!= null)&&this.state.equals(rhs.state)))
                && ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)))
                && ((this.simSerial == rhs.simSerial) || ((this.simSerial!= null)&&this.simSerial.equals(rhs.simSerial)))
                && ((this.make == rhs.make) || ((this.make!= null)&&this.make.equals(rhs.make)))
                && ((this.device == rhs.device) || ((this.device!= null)&&this.device.equals(rhs.device)))
            );
    }
    
    /**
     * Returns the live map, not a copy, so changes through it alter what appendTo(JsonOutput),
     * equals and hashCode see.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }
    
    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }
    
    public String getDevice() {
        return this.device;
    }
    
    /**
     * Apps cannot get the IMEI since Android 10, do not use this field
     */
    @Deprecated
    public String getImei() {
        return this.imei;
    }
    
    public String getMake() {
        return this.make;
    }
    
    public String getSerial() {
        return this.serial;
    }
    
    public String getSimSerial() {
        return this.simSerial;
    }
    
    public String getSimState() {
        return this.simState;
    }
    
    public String getState() {
        return this.state;
    }
    
    /**
     * Returns the stored array itself, so writing into it changes this object's state and its hash
     * code.
     */
    public byte[] getWifiMac() {
        return this.wifiMac;
    }
    
    /**
     * Folds the same nine values that equals compares: each step multiplies by 31 and adds the
     * value's hash, with null counting as 0, so equal objects hash alike. wifiMac is hashed by
     * content for the same reason.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.serial == null)? 0 :this.serial.hashCode()));
        result = ((result* 31)+((this.simState == null)? 0 :this.simState.hashCode()));
        result = ((result* 31)+((this.imei == null)? 0 :this.imei.hashCode()));
        result = ((result* 31)+ Arrays.hashCode(this.wifiMac));
        result = ((result* 31)+((this.state == null)? 0 :this.state.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.simSerial == null)? 0 :this.simSerial.hashCode()));
        result = ((result* 31)+((this.make == null)? 0 :this.make.hashCode()));
        result = ((result* 31)+((this.device == null)? 0 :this.device.hashCode()));
        return result;
    }
    
    /**
     * Overlays the map onto the current fields: present indexes overwrite their fields and absent
     * ones keep their values.
     */
    @Override
    public void mergeFrom(CborObject ctr) {
        fromCborObject(ctr);
    }
    
    /**
     * Overlays the JSON members; unknown names add to or replace entries in additionalProperties,
     * and other existing entries are kept.
     */
    @Override
    public void mergeFrom(JsonAny ctr) {
        fromJsonInput(ctr);
    }

    /**
     * Puts or replaces one unknown member; fromJsonInput also calls it for names that match no
     * field.
     */
    public AndroidInfo setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }
    
    public AndroidInfo setDevice(String value) {
        this.device = value;
        return this;
    }
    
    /**
     * Apps cannot get the IMEI since Android 10, do not use this field
     */
    @Deprecated
    public AndroidInfo setImei(String value) {
        this.imei = value;
        return this;
    }
    
    public AndroidInfo setMake(String value) {
        this.make = value;
        return this;
    }
    
    public AndroidInfo setSerial(String value) {
        this.serial = value;
        return this;
    }
    
    public AndroidInfo setSimSerial(String value) {
        this.simSerial = value;
        return this;
    }
    
    public AndroidInfo setSimState(String value) {
        this.simState = value;
        return this;
    }
    
    public AndroidInfo setState(String value) {
        this.state = value;
        return this;
    }
    
    public AndroidInfo setWifiMac(byte[] value) {
        this.wifiMac = value;
        return this;
    }
    
    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }
    
    /**
     * Appends each non-null member followed by a comma, then turns the final character into a
     * space before the closing brace. Example: with only make "LG" set, the text reads { "make":
     * "LG", and becomes { "make": "LG" }. With no members, the overwritten character is the space
     * after the opening brace, which gives {  }.
     */
    @Override
    public StringBuilder toString(StringBuilder sb) {
        sb.append("{ ");

        if ( this.make != null ) {
            sb.append("\"make\": ");
            JsonOutput.addJsonString(sb, this.make);
            sb.append(',');
        }
        if ( this.imei != null ) {
            sb.append("\"imei\": ");
            JsonOutput.addJsonString(sb, this.imei);
            sb.append(',');
        }
        if ( this.serial != null ) {
            sb.append("\"serial\": ");
            JsonOutput.addJsonString(sb, this.serial);
            sb.append(',');
        }
        if ( this.state != null ) {
            sb.append("\"state\": ");
            JsonOutput.addJsonString(sb, this.state);
            sb.append(',');
        }
        if ( this.device != null ) {
            sb.append("\"device\": ");
            JsonOutput.addJsonString(sb, this.device);
            sb.append(',');
        }
        if ( this.wifiMac != null ) {
            sb.append("\"wifiMac\": \"");
            JsonOutput.base64url(sb, this.wifiMac);
            sb.append("\",");
        }
        if ( this.simSerial != null ) {
            sb.append("\"simSerial\": ");
            JsonOutput.addJsonString(sb, this.simSerial);
            sb.append(',');
        }
        if ( this.simState != null ) {
            sb.append("\"simState\": ");
            JsonOutput.addJsonString(sb, this.simState);
            sb.append(',');
        }

        // Additional properties are grouped under a "_More" key and written through a JsonOutput
        // over the same builder, so they stay apart from the field names.
        if ( !additionalProperties.isEmpty() ) {
            JsonOutput op = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for ( String p : additionalProperties.keySet() ) {
                op.add(p, additionalProperties.get(p));
            }
            sb.append(" },");
        }

        // Every branch above ends with a comma, so the last character is either a comma or the
        // space after the opening brace, and it can be dropped.
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    /**
     * Performs no checks, so any combination of values, including all null, passes.
     */
    @Override
    public void validate() throws ValidationException {
    }


}
