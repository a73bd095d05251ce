/*
 * Holds an organization's name, phone prefix and list of registrations and converts them to and
 * from CBOR, JSON and a JSON-like debug string. The CBOR reader maps indexes 1, 2 and 3 to name,
 * phonePrefix and registrations and throws on any other index. The JSON reader maps the same
 * fields by name and keeps unknown keys in an ordered map that only the JSON writer and toString
 * emit. Both readers append registrations to the existing list instead of replacing it, so a
 * mergeFrom call adds to what is already there. The writers skip null fields, skip an empty list
 * and drop null list entries.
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
import com.briredex.mcloud.types.basic.Registration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * mCloud organization information
 */

public class OrgInfo implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Starts as an empty list so the readers can append to it directly. The constructor and
     * setRegistrations can replace it with any list, including null.
     */
    private List<Registration> registrations = new ArrayList<>();
    private String name;
    private String phonePrefix;

    public OrgInfo() {
    }

    public OrgInfo(CborObject object) {
        fromCborObject(object);
    }

    public OrgInfo(JsonAny input) {
        fromJsonInput(input);
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list are seen by this
     * object.
     */
    public OrgInfo(String name, String phonePrefix, List<Registration> registrations) {
        this.name = name;
        this.phonePrefix = phonePrefix;
        this.registrations = registrations;
    }

    public static OrgInfo from(CborValue cbor) {
        return new OrgInfo(cbor.asObject());
    }

    public static OrgInfo from(JsonAny input) {
        if (input.isNull()) {
            return null;
        } else {
            return new OrgInfo(input);
        }
    }

    /**
     * Each pair's integer key selects the field. Any index other than 1 to 3 throws CborException,
     * possibly after earlier pairs were already applied.
     */
    private void fromCborObject(CborObject object) {
        for (Iterator pairs = object.iterator(); pairs.hasNext();) {
            CborPair x = (CborPair) pairs.next();
            // Narrowed to int, so a key outside int range wraps before it is matched.
            int index = (int) x.getKey().asInt();
            CborValue curr = x.getValue();
            switch (index) {
                case 0x01:
                    name = curr.asString();
                    break;

                case 0x02:
                    phonePrefix = curr.asString();
                    break;

                case 0x03:
                    // Appends each decoded item to the current list. Decoding two payloads that
                    // both carry index 3 into one object yields the registrations of both.
                    for (Iterator<CborValue> it = curr.asArray(); it.hasNext();) {
                        registrations.add(Registration.from(it.next()));
                    }
                    break;

                default:
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Unknown keys go to additionalProperties instead of failing, and a repeated scalar key keeps
     * its last value.
     */
    private void fromJsonInput(JsonAny input) {
        Iterator<JsonEntry> it = input.readObject();
        while (it.hasNext()) {
            JsonEntry curr = it.next();
            String key = curr.getKey();
            JsonAny value = curr.getValue();
            switch (key) {
                case "name":
                    name = value.readString();
                    break;
    
                case "phonePrefix":
                    phonePrefix = value.readString();
                    break;
    
                case "registrations":
                    // Appends in the same way as the CBOR reader, so a repeated "registrations"
                    // key concatenates both arrays.
                    for (Iterator<JsonAny> itArray = value.readArray(); itArray.hasNext();) {
                        registrations.add(Registration.from(itArray.next()));
                    }
                    break;
    
                default:
                    setAdditionalProperty(key, value.readAny());
                    break;
            }
        }
    }

    /**
     * Gets the Json schema of this type
     */
    public static String getJsonSchema() {
        // The "index" values here are the CBOR keys used by fromCborObject and
        // appendTo(CborOutput); they must stay in step with those constants.
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/common/OrgInfo.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"OrgInfo\",\"description\":\"mCloud organization information\",\"$comment\":\"Keep backward compatibility! Do not change indexes or remove fields!\",\"type\":\"object\",\"properties\":{\"name\":{\"type\":\"string\",\"index\":1,\"_javaField_\":\"name\"},\"phonePrefix\":{\"type\":\"string\",\"description\":\"Phone prefix to enter client phone number\",\"index\":2,\"_javaField_\":\"phonePrefix\"},\"registrations\":{\"type\":\"array\",\"items\":{\"$ref\":\"../basic/Registration.json\"},\"description\":\"Organization registrations list\",\"index\":3,\"_javaField_\":\"registrations\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput output) {
        output.addMap();
        if (name != null) {
            output.add(0x01L).add(name);
        }
        if (phonePrefix != null) {
            output.add(0x02L).add(phonePrefix);
        }
        // A null or empty list writes no index 3 pair, so a decoded copy ends up holding the empty
        // list from the field initializer.
        if ((registrations == null) || registrations.isEmpty()) {
            // do nothing
        } else {
            // The array is opened without a length and closed by the addBreak that follows the
            // loop. Null entries are skipped, so a list of three with one null encodes two items.
            output.add(0x03L).addArray();
            for (Registration curr : registrations) {
                if (curr != null) {
                    output.add(curr);
                }
            }
            output.addBreak();
        }
        // This break closes the outer map, while the one above closes only the registrations
        // array.
        output.addBreak(); // complete map
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (name != null) {
            output.add("name", name);
        }
        if (phonePrefix != null) {
            output.add("phonePrefix", phonePrefix);
        }
        // Same rule as the CBOR writer: no "registrations" key for a null or empty list, and null
        // entries are dropped.
        if ((registrations == null) || registrations.isEmpty()) {
            // do nothing
        } else {
            output.addArrayOpen("registrations");
            for (Registration curr : registrations) {
                if (curr != null) {
                    output.add(curr);
                }
            }
            output.addArrayClose();
        }
        // Unknown keys are written last, after the known fields.
        if (!additionalProperties.isEmpty()) {
            for (String aP : additionalProperties.keySet()) {
                output.add(aP, additionalProperties.get(aP));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if ((object instanceof OrgInfo) == false) {
            return false;
        }
        OrgInfo rhs = ((OrgInfo) object);
        // Null-safe comparison of all four fields. List.equals is order-sensitive, so the same
        // registrations in a different order are not equal.
        return ((this.name == rhs.name)||((this.name!= null)&&this.name.equals(rhs.name)))&&((this.phonePrefix == rhs.phonePrefix)||((this.phonePrefix!= null)&&this.phonePrefix.equals(rhs.phonePrefix)))&&((this.registrations == rhs.registrations)||((this.registrations!= null)&&this.registrations.equals(rhs.registrations)))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)));
    }

    /**
     * Returns the live map, so changes made through it affect output, equals and hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String propName) {
        return this.additionalProperties.get(propName);
    }

    public String getName() {
        return name;
    }

    /**
     * Phone prefix to enter client phone number
     * 
     */
    public String getPhonePrefix() {
        return phonePrefix;
    }

    /**
     * Organization registrations list
     * 
     */
    public List<Registration> getRegistrations() {
        // Returns the live list, so additions made through it are serialized and compared.
        return registrations;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.name == null)? 0 :this.name.hashCode()));
        result = ((result* 31)+((this.phonePrefix == null)? 0 :this.phonePrefix.hashCode()));
        result = ((result* 31)+((this.registrations == null)? 0 :this.registrations.hashCode()));
        // Uses the same four fields as equals, so equal objects produce equal hash codes.
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        // Does not reset the object: scalar fields present in the input are overwritten, and
        // registrations are appended.
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny input) {
        fromJsonInput(input);
    }

    public OrgInfo setAdditionalProperty(String propName, JsonAny value) {
        this.additionalProperties.put(propName, value);
        return this;
    }

    public OrgInfo setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Phone prefix to enter client phone number
     * 
     */
    public OrgInfo setPhonePrefix(String phonePrefix) {
        this.phonePrefix = phonePrefix;
        return this;
    }

    /**
     * Organization registrations list
     * 
     */
    public OrgInfo setRegistrations(List<Registration> registrations) {
        // Stores the reference as given, and null is allowed because the writers and toString test
        // for it.
        this.registrations = registrations;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }
    
    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Each present field ends with a comma, and the last comma is replaced near the end.
        sb.append("{ ");
        if (name != null) {
            sb.append("\"name\": ");
            JsonOutput.addJsonString(sb, name);
            sb.append(',');
        }
        if (phonePrefix != null) {
            sb.append("\"phonePrefix\": ");
            JsonOutput.addJsonString(sb, phonePrefix);
            sb.append(',');
        }
        // Unlike the serializers, this prints null entries as "null", so [r1, null] appears as
        // "[<r1>, null],".
        if ((registrations == null) || registrations.isEmpty()) {
            // do nothing
        } else {
            sb.append("\"registrations\": [");
            for (Iterator<Registration> itArray = registrations.iterator(); itArray.hasNext();) {
                Registration curr = itArray.next();
                if (curr != null) {
                    curr.toString(sb);
                } else {
                    sb.append("null");
                }
                // Leaving before the separator avoids a trailing ", " after the last entry.
                if (itArray.hasNext() == false) {
                    break;
                }
                sb.append(", ");
            }
            sb.append("],");
        }
        if (!additionalProperties.isEmpty()) {
            // The JsonOutput writes the unknown entries straight into sb, inside the "_More"
            // object.
            JsonOutput output = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String aP : additionalProperties.keySet()) {
                output.add(aP, additionalProperties.get(aP));
            }
            sb.append(" },");
        }
        // Turns the final comma into a space. With only name "x", this gives "{ \"name\": \"x\"
        // }", and with no fields the trailing space is overwritten, giving "{  }".
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    /**
     * Empty, so every instance passes validation regardless of which fields are set.
     */
    @Override
    public void validate() throws ValidationException {
        // Override for custom validation
    }
}
