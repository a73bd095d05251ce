/*
 * Carries the bytes of a QR code shown to a user for OTP setup together with references to apps
 * that can use it, and converts them between Java, JSON and CBOR. Reading goes through
 * fromCborObject (integer keys 1 and 2) or fromJsonInput (names "data" and "apps", with the bytes
 * as a base64 string). Unknown JSON names go to an ordered extra-property map, while an unknown
 * CBOR index throws CborException. Both readers append decoded apps to the list already held
 * rather than replacing it, so constructors and mergeFrom share that list state. The appendTo
 * methods and toString write only non-null data and a non-empty apps list.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**<pre>
<strong>QrCode</strong> : QR Code to show user for OTP generation
Do not change/remove indexes or fields! Keep backward compatibility!
</pre>**/
public class QrCode implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
   
    // Field members --------------------
    private List<AppReference> apps = new ArrayList<> ();               // 2
    /**
     * Held as a plain array reference, so the constructor, setData and getData share the caller's
     * array with no copy.
     */
    private byte[] data;                                                // 1
    /**
     * Extra JSON members in read order; they appear in JSON output and toString but are never
     * written to CBOR.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<> ();

    // Construction ---------------------
    public QrCode() {
        super();
    }

    public QrCode(JsonAny value) {
        super();
        fromJsonInput(value);
    }

    public QrCode(CborObject object) {
        super();
        fromCborObject(object);
    }
    
    /**
     * Stores the given list itself, so apps later parsed by mergeFrom are appended to the caller's
     * list.
     */
    public QrCode(byte[] data, List<AppReference> apps) {
        super();
        this.data = data;
        this.apps = apps;
    }
    
    public static QrCode from(CborValue cborInput) {
        return new QrCode(cborInput.asObject());
    }

    /**
     * A JSON null yields a null reference instead of an empty instance; the CBOR factory above has
     * no such check.
     */
    public static QrCode from(JsonAny value) {
        if (value.isNull()) {
            return null;
        }
        return new QrCode(value);
    }
    
    /**
     * Assigns members as they are met, so a repeated key 1 replaces the bytes, and an exception on
     * an unknown key leaves earlier members already set.
     */
    private void fromCborObject(CborObject obj) {
        CborValue val;
        for (CborPair kv : obj) {
            int key = kv.getKey().asInt();
            val = kv.getValue();
            switch (key) {
                case 1:
                    this.data = val.asBytes();                                      // byte[]
                    break;
                case 2:
                    // Appends to the current list instead of replacing it: merging a map with two
                    // apps into an instance already holding one leaves three, and a repeated key 2
                    // accumulates as well.
                    Iterator<CborValue> cborMembers = val.asArray();
                    while (cborMembers.hasNext()) {
                        this.apps.add(AppReference.from(cborMembers.next()));       // AppReference
                    }   
                    break;
                default:
                    throw new CborException("Unexpected member index: "+key);
            }
        }
    }
    
    private void fromJsonInput(JsonAny jsonMember) {
        JsonEntry entry;
        String field;
        JsonAny element;
        Iterator<JsonEntry> members = jsonMember.readObject();
        while (members.hasNext()) {
            entry = members.next();
            field = entry.getKey();
            element = entry.getValue();
            switch (field) {
                case "data":         // QR Code data [1]
                    // JSON carries the bytes as a base64 string, decoded here;
                    // appendTo(JsonOutput) writes them back through addBase64.
                    this.data = JsonSource.decode64(element.readString());
                    break;
                case "apps":         // List of apps that can be used to generate OTP with provided QR code [2]
                    // Same append rule as the CBOR reader: earlier entries are kept and the
                    // decoded apps are added after them.
                    Iterator<JsonAny> apps = element.readArray();
                    while (apps.hasNext()) {
                        this.apps.add(AppReference.from(apps.next()));
                    }
                    break;
                default:
                    setAdditionalProperty(field, element.readAny());
                    break;
            }
        }
    }

    // Methods --------------------------
    public static String getJsonSchema() {
        // Schema index numbers match the CBOR keys, and data is declared as base64url, the text
        // form used for it in JSON and toString.
        return "{"+
                    "\"$id\":\"https://briredex.com/scheme/mcloud/data/authenticate/QrCode.json\","+
                    "\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
                    "\"title\":\"QrCode\","+
                    "\"description\":\"QR Code to show user for OTP generation\","+
                    "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","+
                    "\"type\":\"object\","+
                    "\"properties\":{"+
                        "\"data\":{"+
                            "\"type\":\"string\","+
                            "\"format\":\"base64url\","+
                            "\"description\":\"QR Code data\",\"index\":1,\"_javaField_\":\"data\""+
                        "},"+
                        "\"apps\":{"+
                            "\"type\":\"array\","+
                            "\"items\":{"+
                                "\"$ref\":\"./AppReference.json\""+
                            "},"+
                            "\"description\":\"List of apps that can be used to generate OTP with provided QR code\",\"index\":2,\"_javaField_\":\"apps\""+
                        "}"+
                    "}"+
                "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof QrCode)) {
            return false;
        }
        QrCode other = (QrCode) obj;
        // Compare:
        if(this.additionalProperties != other.additionalProperties 
            && (this.additionalProperties == null || !this.additionalProperties.equals(other.additionalProperties))) {
            return false;
        }
        // Byte arrays are compared by content, not reference, so separately decoded but equal
        // payloads are equal, and two null arrays also compare equal.
        if (!Arrays.equals(this.data, other.data)) {
            return false;
        }
        if(this.apps != other.apps 
            && (this.apps == null || !this.apps.equals(other.apps))) {
            return false;
        }
        return true;
    }
    
    // HasValidate interface
    @Override
    public void validate() throws ValidationException {
    // Can validate entity consistency and integrity (throw ValidationException if failed)
    }

    /**
     * Returns the live list, so changes made through it show up in equals, hashCode and all
     * output.
     */
    public List<AppReference> getApps() {
        return this.apps;
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String field) {
        return this.additionalProperties.get(field);
    }

    public byte[] getData() {
        return this.data;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        // Arrays.hashCode hashes the bytes' contents, matching the Arrays.equals check in equals;
        // a null array hashes to 0.
        result = 31 * result + Arrays.hashCode(this.data);
        result = 31 * result + ((this.apps == null) ? 0 : this.apps.hashCode());
        return result;
    }
    
    @Override
    public void mergeFrom(CborObject cborInput) {
        // Merging replaces data only when key 1 is present but always adds the decoded apps to
        // those already held.
        fromCborObject(cborInput);
    }

    @Override
    public void mergeFrom(JsonAny jsonInput) {
        fromJsonInput(jsonInput);
    }
        
    public QrCode setAdditionalProperty(String property, JsonAny value) {
        this.additionalProperties.put(property, value);
        return this;
    }

    public QrCode setApps(List<AppReference> value) {
        this.apps = value;
        return this;
    }

    public QrCode setData(byte[] value) {
        this.data = value;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        return toString(out).toString();
    }
    
    @Override
    public StringBuilder toString(StringBuilder out) {
        out.append("{ ");
        if (this.data != null) {
            out.append("\"data\": \"");
            JsonOutput.base64url(out, this.data).append("\",");
        }
        // A null or empty list is left out entirely; reading such output gives a new instance its
        // default empty list.
        if (this.apps != null && !this.apps.isEmpty()) {
            out.append("\"apps\": [");
            for (Iterator<AppReference> it = this.apps.iterator(); it.hasNext();) {
                AppReference val = it.next();
                // Null entries are printed as null here, though both appendTo methods drop them.
                if (val != null) {
                    val.toString(out);
                } else {
                    out.append("null");
                }
                // Stops before the separator on the last entry, so two apps print as a, b with no
                // trailing comma inside the brackets.
                if (!it.hasNext()) {
                    break;
                }
                out.append(", ");
            }
            out.append("],");
        }
        if (!this.additionalProperties.isEmpty()) {
            JsonOutput json = new JsonOutput(out);
            out.append("\"_More\": { ");
            for (String fieldName : this.additionalProperties.keySet()) {
                json.add(fieldName, this.additionalProperties.get(fieldName));
            }
            out.append(" },");
        }
        // Replaces the last comma, or the space after the brace when nothing was written, with a
        // space before the closing brace.
        out.setCharAt(out.length() - 1, ' ');
        out.append('}');
        return out;
    }

    @Override
    public CborOutput appendTo(CborOutput cborOutput) {
        cborOutput.addMap();
        if (this.data != null) {
            cborOutput.add(1L).add(this.data);                              // byte[] [1]
        }
        // Opens an array under key 2 and closes it with the addBreak below; null entries are
        // skipped, so a list holding one app and one null encodes as a single element.
        if (this.apps != null && !this.apps.isEmpty()) {
            cborOutput.add(2L).addArray();                                  // AppReference [2]
            for (AppReference val : this.apps) {
                if (val != null) {
                    cborOutput.add(val);
                }
            }
            cborOutput.addBreak();
        }
        // Closes the outer map opened by addMap.
        cborOutput.addBreak();
        return cborOutput;
    }

    @Override
    public JsonOutput appendTo(JsonOutput jsonOutput) {
        jsonOutput.addObjectOpen();
        if (this.data != null) {
            // Bytes go out as base64 text, the form decode64 reads back in fromJsonInput.
            jsonOutput.addBase64("data", this.data, true);                  // byte[] [1]
        }
        // The same omission rules as the CBOR form apply: an empty list writes no "apps" member
        // and null entries are dropped.
        if (this.apps != null && !this.apps.isEmpty()) {
            jsonOutput.addArrayOpen("apps");                                // AppReference [2]
            for (AppReference val : this.apps) {
                if (val != null) {
                    jsonOutput.add(val);
                }
            }
            jsonOutput.addArrayClose();
        }
        if (!this.additionalProperties.isEmpty()) {
            for (String fieldName : this.additionalProperties.keySet()) {
                jsonOutput.add(fieldName, this.additionalProperties.get(fieldName));
            }
        }
        jsonOutput.addObjectClose();
        return jsonOutput;
    }
}
