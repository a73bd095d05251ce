/*
 * Holds a notification channel and address and converts them to and from CBOR, JSON and a
 * JSON-like debug string. CBOR keys are integer indexes (1 channel, 2 address) and any other index
 * is rejected, while JSON keys are names and unknown ones are kept in an insertion-ordered map
 * that only the JSON writer and toString emit. The constructors taking CborObject or JsonAny and
 * both mergeFrom methods share the same private readers, so merging overwrites only the fields
 * present in the input. Null fields are skipped on every output path, and validate performs no
 * checks.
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
import com.briredex.mcloud.types.basic.NotificationChannel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Channel/address used for notifications
 */

public class NotificationAddress implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    /**
     * Insertion-ordered so unknown JSON keys are written back in the order they were read. Only
     * JSON input or setAdditionalProperty fills it, and the CBOR writer ignores it.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    private String address;
    private NotificationChannel channel;

    public NotificationAddress() {
    }

    public NotificationAddress(CborObject object) {
        fromCborObject(object);
    }

    public NotificationAddress(JsonAny input) {
        fromJsonInput(input);
    }

    public NotificationAddress(NotificationChannel channel, String address) {
        this.channel = channel;
        this.address = address;
    }

    /**
     * Unlike the JSON factory, this one does not test for a null value before reading it as an
     * object.
     */
    public static NotificationAddress from(CborValue cbor) {
        return new NotificationAddress(cbor.asObject());
    }

    /**
     * A JSON null yields a null reference rather than an empty instance, so an enclosing object's
     * field stays null.
     */
    public static NotificationAddress from(JsonAny input) {
        if (input.isNull()) {
            return null;
        } else {
            return new NotificationAddress(input);
        }
    }

    /**
     * Each pair's integer key selects the field, and the keys must match the schema "index" values
     * and the constants written by appendTo(CborOutput). A repeated key overwrites the earlier
     * value. An unknown index throws CborException, which may happen after earlier pairs have
     * already been assigned, so a failed merge can leave the object partly updated.
     */
    private void fromCborObject(CborObject object) {
        for (Iterator pairs = object.iterator(); pairs.hasNext();) {
            CborPair x = (CborPair) pairs.next();
            // The key is narrowed to int, so a key of 2^32+1 becomes 1 and is read as the channel.
            int index = (int) x.getKey().asInt();
            CborValue curr = x.getValue();
            switch (index) {
                case 0x01:
                    channel = NotificationChannel.from(curr);
                    break;

                case 0x02:
                    address = curr.asString();
                    break;

                default:
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Unlike the CBOR reader, unknown keys never fail here; they are stored in
     * additionalProperties, and a repeated key keeps its last value.
     */
    private void fromJsonInput(JsonAny input) {
        Iterator<JsonEntry> it = input.readObject();
        while (it.hasNext()) {
            JsonEntry curr = it.next();
            String key = curr.getKey();
            JsonAny value = curr.getValue();
            switch (key) {
                case "channel":
                    channel = NotificationChannel.from(value);
                    break;
    
                case "address":
                    address = value.readString();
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
        // The "index" values in this schema are the CBOR keys used by fromCborObject and
        // appendTo(CborOutput); changing one breaks decoding of data already encoded.
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/common/NotificationAddress.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"NotificationAddress\",\"description\":\"Channel/address used for notifications\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"channel\":{\"$ref\":\"../basic/NotificationChannel.json\",\"description\":\"Notification channel\",\"index\":1,\"_javaField_\":\"channel\"},\"address\":{\"type\":\"string\",\"description\":\"Notification address\",\"index\":2,\"_javaField_\":\"address\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput output) {
        // The map is opened without a member count and closed by addBreak, so absent fields simply
        // produce no pair.
        output.addMap();
        if (channel != null) {
            // The channel is encoded as its enum ordinal, so reordering the NotificationChannel
            // constants changes the encoded numbers.
            output.add(0x01L).add(channel.ordinal());
        }
        if (address != null) {
            output.add(0x02L).add(address);
        }
        output.addBreak(); // complete map
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (channel != null) {
            output.add("channel", channel);
        }
        if (address != null) {
            output.add("address", address);
        }
        // Unknown keys are written after the known fields, in insertion order.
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
        if ((object instanceof NotificationAddress) == false) {
            return false;
        }
        NotificationAddress rhs = ((NotificationAddress) object);
        // Null-safe comparison of channel, address and additionalProperties, so two instances that
        // differ only in unknown JSON keys are not equal.
        return ((this.channel == rhs.channel)||((this.channel!= null)&&this.channel.equals(rhs.channel)))&&((this.address == rhs.address)||((this.address!= null)&&this.address.equals(rhs.address)))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)));
    }

    /**
     * Returns the live map, so changes made through it affect JSON output, equals and hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String propName) {
        return this.additionalProperties.get(propName);
    }

    /**
     * Notification address
     * 
     */
    public String getAddress() {
        return address;
    }

    /**
     * Notification channel
     * 
     */
    public NotificationChannel getChannel() {
        return channel;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Folds the same three fields that equals compares, keeping equal objects at equal hash
        // codes.
        result = ((result* 31)+((this.channel == null)? 0 :this.channel.hashCode()));
        result = ((result* 31)+((this.address == null)? 0 :this.address.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        // Reuses the constructor's reader without clearing, so fields missing from the input keep
        // their current values.
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny input) {
        fromJsonInput(input);
    }

    public NotificationAddress setAdditionalProperty(String propName, JsonAny value) {
        this.additionalProperties.put(propName, value);
        return this;
    }

    /**
     * Notification address
     * 
     */
    public NotificationAddress setAddress(String address) {
        this.address = address;
        return this;
    }

    /**
     * Notification channel
     * 
     */
    public NotificationAddress setChannel(NotificationChannel channel) {
        this.channel = channel;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }
    
    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Each present field is followed by a comma, and the final comma is overwritten below.
        sb.append("{ ");
        if (channel != null) {
            sb.append("\"channel\": ");
            channel.toString(sb).append(',');
        }
        if (address != null) {
            sb.append("\"address\": ");
            JsonOutput.addJsonString(sb, address);
            sb.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // The JsonOutput wraps the same builder, so the additional entries are appended
            // directly into sb inside the "_More" object.
            JsonOutput output = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String aP : additionalProperties.keySet()) {
                output.add(aP, additionalProperties.get(aP));
            }
            sb.append(" },");
        }
        // Replaces the last character: with only address "a", "{ \"address\": \"a\"," becomes "{
        // \"address\": \"a\" }". With no fields, the trailing space of "{ " is replaced by a
        // space, giving "{  }".
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    /**
     * No constraints are checked, so any combination of null or present fields passes.
     */
    @Override
    public void validate() throws ValidationException {
        // Override for custom validation
    }
}
