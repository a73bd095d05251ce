/*
 * Holds one entry of the client-app list: an application reference plus the authentication types
 * that app supports, with any unrecognised JSON members kept alongside. The object is filled from
 * a CBOR map keyed by small integers or from a JSON object keyed by names. It is written back
 * through the same two formats and through toString. Only JSON carries the extra members; CBOR
 * input rejects unknown keys and CBOR output leaves the extras out. Getters hand out the live list
 * and map, so edits through them change what is serialised.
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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Used to get list of client apps
 * 
 */
public class AuthenticationAppRef
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    /**
     * Application reference description
     * <p>
     * 
     * 
     */
    private AppReference appReference;
    /**
     * Array of authentication types supported by referenced app
     * <p>
     * 
     * 
     */
    private List<String> authTypes = new ArrayList<String>();
    /**
     * Additional properties
     * <p>
     * 
     * 
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    public AuthenticationAppRef() {}

    /**
     * Fails with CborException as soon as the map holds a key other than 1 or 2.
     */
    public AuthenticationAppRef(CborObject cbor) {
        fromCborObject(cbor);
    }

    public AuthenticationAppRef(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Keeps the caller's list object, not a copy, so later changes to that list appear in this
     * object's output.
     */
    public AuthenticationAppRef(AppReference appReference, List<String> authTypes) {
        this.appReference = appReference;
        this.authTypes = authTypes;
    }

    /**
     * Has no null shortcut like the JSON factory; the value always goes through asObject.
     */
    public static AuthenticationAppRef from(CborValue cbor) {
        return new AuthenticationAppRef(cbor.asObject());
    }

    /**
     * A JSON null gives back null rather than an empty object, so callers must handle a null
     * result.
     */
    public static AuthenticationAppRef from(JsonAny json) {
        if(json.isNull()) return null;
        return new AuthenticationAppRef(json);
    }

    /**
     * Members are read in map order; a repeated key 1 lets the last value win, while a repeated
     * key 2 appends both arrays.
     */
    private void fromCborObject(CborObject top) {
        Iterator<CborPair> iterator = top.iterator();
        while (iterator.hasNext()) {
            CborPair member = iterator.next();
            int index = member.getKey().asInt();
            CborValue value = member.getValue();
            switch (index) {
                case 1:
                    this.appReference = AppReference.from(value);
                    break;
                case 2:
                    // Appends instead of replacing, so merging ["b"] into an object already
                    // holding ["a"] leaves ["a", "b"].
                    for(Iterator<CborValue> it = value.asArray(); it.hasNext(); ) {
                        this.authTypes.add(it.next().asString());
                    }
                    break;
                default:
                    // Unknown indexes abort the read, unlike the JSON path, which stores unknown
                    // names as additional properties.
                    throw new CborException("Unexpected member index: "+ index);
            }
        }
    }

    private void fromJsonInput(JsonAny json) {
        for (Iterator<JsonEntry> iterator = json.readObject(); iterator.hasNext(); ) {
            JsonEntry member = iterator.next();
            String name = member.getKey();
            JsonAny value = member.getValue();
            switch (name) {
                case "appReference":
                    this.appReference = AppReference.from(value);
                    break;
                case "authTypes":
                    for(Iterator<JsonAny> it = value.readArray(); it.hasNext(); ) {
                        this.authTypes.add(it.next().readString());
                    }
                    break;
                
                default:
                    // Unrecognised names are kept in insertion order so both JSON output and
                    // toString can reproduce them.
                    this.setAdditionalProperty(name, value.readAny());
           }
        }
    }

    /**
     * The "index" values in this schema must stay equal to the case labels in fromCborObject and
     * the keys written by appendTo(CborOutput).
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/authenticate/AuthenticationAppRef.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AuthenticationAppRef\",\"description\":\"Used to get list of client apps\",\"type\":\"object\",\"properties\":{\"appReference\":{\"$ref\":\"./AppReference.json\",\"description\":\"Application reference description\",\"index\":1,\"_javaField_\":\"appReference\"},\"authTypes\":{\"type\":\"array\",\"items\":{\"type\":\"string\",\"description\":\"Authentication type reference\"},\"description\":\"Array of authentication types supported by referenced app\",\"index\":2,\"_javaField_\":\"authTypes\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput out) {
        // Each field is written only when set, and additional properties never reach CBOR, so a
        // JSON-to-CBOR-to-JSON trip drops them.
        out.addMap();
        if(appReference != null) {
            out.add(1l).add(appReference);
        }
        // An empty list is omitted and reads back as the default empty list; null elements are
        // skipped, so ["a", null] writes a one-element array.
        if(authTypes != null && !authTypes.isEmpty()) {
            out.add(2l).addArray();
            for(String v: this.authTypes) {
                if(v != null) {
                    out.add(v);
                }
            }
            out.addBreak();
        }
        // Closes the map opened by addMap; each open needs a matching addBreak, including the
        // inner one for the array.
        out.addBreak();
        return out;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        if(appReference != null) {
            out.add("appReference", this.appReference);
        }
        if(authTypes != null && !authTypes.isEmpty()) {
            out.addArrayOpen("authTypes");
            for(String v: this.authTypes) {
                if(v != null) {
                    out.add(v);
                }
            }
            out.addArrayClose();
        }
        if(!this.additionalProperties.isEmpty()) {
            for (String name: additionalProperties.keySet()) {
                out.add(name, additionalProperties.get(name));
            }
        }
        out.addObjectClose();
        return out;
    }

    /**
     * Performs no checks, so it never throws and accepts a missing appReference or empty type
     * list.
     */
    @Override
    public void validate() throws ValidationException {
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this)
            return true;
        if(!(obj instanceof AuthenticationAppRef))
            return false;
        AuthenticationAppRef other = ((AuthenticationAppRef) obj);
        // Compares the same three fields that hashCode folds in, so equal objects hash alike;
        // extra JSON members count toward equality.
        return ((this.authTypes == other.authTypes)||((this.authTypes!= null)&&this.authTypes.equals(other.authTypes)))
            && ((this.additionalProperties == other.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(other.additionalProperties)))
            && ((this.appReference == other.appReference)||((this.appReference!= null)&&this.appReference.equals(other.appReference)));
    }

    /**
     * Additional properties
     * <p>
     * 
     * 
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * Application reference description
     * <p>
     * 
     * 
     */
    public AppReference getAppReference() {
        return this.appReference;
    }

    /**
     * Array of authentication types supported by referenced app
     * <p>
     * 
     * 
     */
    public List<String> getAuthTypes() {
        return this.authTypes;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // A fresh object hashes as (1*31+1)=32, then 32*31+0=992, then 992*31+0=30752, since an
        // empty list hashes to 1, an empty map to 0 and a null reference counts as 0.
        result = ((result* 31)+((this.authTypes == null)? 0 :this.authTypes.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.appReference == null)? 0 :this.appReference.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject object) {
        // Overlays onto current state: a present key 1 replaces appReference and a present key 2
        // adds to authTypes.
        fromCborObject(object);
    }

    @Override
    public void mergeFrom(JsonAny object) {
        fromJsonInput(object);
    }

    public AuthenticationAppRef setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Application reference description
     * <p>
     * 
     * 
     */
    public AuthenticationAppRef setAppReference(AppReference appReference) {
        this.appReference = appReference;
        return this;
    }

    /**
     * Array of authentication types supported by referenced app
     * <p>
     * 
     * 
     */
    public AuthenticationAppRef setAuthTypes(List<String> authTypes) {
        // A null list is accepted; both writers and toString treat it like an empty one.
        this.authTypes = authTypes;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Each field appends a trailing comma; the final character is overwritten afterwards to
        // close the text.
        sb.append("{ ");
        if(this.appReference != null) {
            sb.append("\"appReference\": ");
            appReference.toString(sb).append(',');
        }
        if(this.authTypes != null && !this.authTypes.isEmpty()) {
            sb.append("\"authTypes\": [");
            for(Iterator<String> iterator = this.authTypes.iterator(); iterator.hasNext(); ) {
                String item = iterator.next();
                if(item != null) {
                    JsonOutput.addJsonString(sb, item);
                } else {
                    // Unlike the writers, which skip null elements, toString shows them as null.
                    sb.append("null");
                }
                if(iterator.hasNext()) {
                    sb.append(", ");
                } else {
                    break;
                }
            }
            sb.append("],");
        }
        if(!this.additionalProperties.isEmpty()) {
            // The JsonOutput wraps this same builder, so additional properties land inside the
            // "_More" braces.
            JsonOutput out = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String name: additionalProperties.keySet()) {
                out.add(name, additionalProperties.get(name));
            }
            sb.append(" },");
        }
        // Turns the last comma, or the space after "{" when nothing was written, into a space: an
        // empty object yields "{ }", and one with authTypes ["a"] ends "] }".
        sb.setCharAt(sb.length()-1, ' ');
        sb.append('}');
        return sb;
    }

}
