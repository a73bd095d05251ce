/*
 * Models a push request made of an id, a list of GatewayPushAccount targets, a canBeLost flag, a
 * PushData payload and any unrecognized keys, and converts it to and from JSON. Parsing enters
 * through from, the JsonAny constructor or mergeFrom, and each of these runs fromJsonInput, which
 * hands each account to GatewayPushAccount.from and the params value to PushData.from. Writing
 * goes through appendTo, which delegates accounts and params to their own serialization, or
 * through toString, which calls their toString(StringBuilder). The no-argument and JsonAny
 * constructors start with an empty accounts list and canBeLost false; the four-argument
 * constructor stores whatever it is given, nulls included.
 */
package com.briredex.mcloud.types.data.push;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.PushData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Push notification request
 */
@SuppressWarnings({
        "unused",
        "WeakerAccess"
})
public class GatewayPushRq
        implements JsonClassSchema, JsonIoMessage, HasValidate
{
    private String id;
    // May be null; appendTo, toString, equals and hashCode all check for that. An empty list is
    // treated like null and its key is left out of the output.
    private List<GatewayPushAccount> accounts = new ArrayList<>(); /* nullable=true */
    // Boxed and false by default; because appendTo writes it whenever it is not null, a request
    // parsed from JSON without this key still emits "canBeLost": false.
    private Boolean canBeLost = false;
    private PushData params;
    private Map<String, JsonAny> additionalProperties= new LinkedHashMap<>();

    public GatewayPushRq() {
    }

    public GatewayPushRq(JsonAny json) {
        fromJsonInput(json);
    }

    public static GatewayPushRq from(JsonAny json) {
        if (json.isNull()) {
            return null;
        }
        return new GatewayPushRq(json);
    }

    // Keeps the caller's list reference instead of building a new one, so later changes to that
    // list show up in this object.
    public GatewayPushRq(String id, List<GatewayPushAccount> accounts, Boolean canBeLost, PushData params) {
        this.id = id;
        this.accounts = accounts;
        this.canBeLost = canBeLost;
        this.params = params;
    }

    private void fromJsonInput(JsonAny json) {
        String name;
        JsonAny value;
        for (Iterator<JsonEntry> it = json.readObject(); it.hasNext(); /**/) {
            JsonEntry field = it.next();
            name = field.getKey();
            value = field.getValue();
            switch (name) {
                // Items are appended to the existing list, not swapped in, so a mergeFrom carrying
                // two accounts onto an object that already holds one leaves three. A JSON null
                // item becomes a null entry.
                case "accounts":
                    for (Iterator<JsonAny> itr=value.readArray(); itr.hasNext(); /**/) {
                        JsonAny item = itr.next();
                        this.accounts.add(GatewayPushAccount.from(item));
                    }
                    break;
                case "id":
                    id = value.readString();
                    break;
                case "canBeLost":
                    canBeLost = value.readBoolean();
                    break;
                case "params":
                    params = PushData.from(value);
                    break;
                default:
                    setAdditionalProperty(name, value.readAny());
            }
        }
    }

    /**
     * @see GatewayPushRq#id
     */
    public String getId() {
        return this.id;
    }

    /**
     * @see GatewayPushRq#accounts
     */
    public List<GatewayPushAccount> getAccounts() {
        return this.accounts;
    }

    /**
     * @see GatewayPushRq#canBeLost
     */
    public Boolean getCanBeLost() {
        return this.canBeLost;
    }

    /**
     * @see GatewayPushRq#params
     */
    public PushData getParams() {
        return this.params;
    }

    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/notifications/GatewayPushRq.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GatewayPushRq\",\"description\":\"Push notification request\",\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"string\",\"description\":\"Push unique id\",\"_javaField_\":\"id\"},\"accounts\":{\"type\":\"array\",\"items\":{\"$ref\":\"./GatewayPushAccount.json\"},\"description\":\"Mobile app push token info\",\"_javaField_\":\"accounts\"},\"canBeLost\":{\"type\":\"boolean\",\"default\":false,\"_javaField_\":\"canBeLost\"},\"params\":{\"$ref\":\"../../basic/PushData.json\",\"description\":\"Notification data\",\"_javaField_\":\"params\"}}}";
    }

    // Order on output: id, accounts, canBeLost, params, then extra keys, each omitted when null.
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (id !=null)
            output.add("id", id);
        if ((accounts != null)&&(!accounts.isEmpty())) {
            output.addArrayOpen("accounts");
            for (GatewayPushAccount item : this.accounts) {
                // Null entries are dropped, so a list of a, null, b writes just two account
                // objects.
                if (item==null)
                    continue;
                output.add(item);
            }
            output.addArrayClose();
        }
        if (canBeLost !=null)
            output.add("canBeLost", canBeLost.booleanValue());
        if (params !=null)
            output.add("params", params);
        if (!additionalProperties.isEmpty()) {
            for (String name : additionalProperties.keySet())
                output.add(name, additionalProperties.get(name));
        }
        output.addObjectClose();
        return output;
    }

    /**
     * @see GatewayPushRq#id
     */
    public GatewayPushRq setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * @see GatewayPushRq#accounts
     */
    public GatewayPushRq setAccounts(List<GatewayPushAccount> accounts) {
        this.accounts = accounts;
        return this;
    }

    /**
     * @see GatewayPushRq#canBeLost
     */
    public GatewayPushRq setCanBeLost(Boolean canBeLost) {
        this.canBeLost = canBeLost;
        return this;
    }

    /**
     * @see GatewayPushRq#params
     */
    public GatewayPushRq setParams(PushData params) {
        this.params = params;
        return this;
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return (additionalProperties.get(name));
    }

    public GatewayPushRq setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }


    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    // Unlike appendTo, this form prints null accounts as null instead of dropping them, and nests
    // extra keys under "_More".
    @Override
    public StringBuilder toString(StringBuilder buffer) {
        buffer.append("{ ");
        if (id !=null) {
            buffer.append("\"id\": ");
            JsonOutput.addJsonString(buffer, id);
            buffer.append(',');
        }
        if ((accounts != null)&&(!accounts.isEmpty())) {
            buffer.append("\"accounts\": [");
            for(Iterator<GatewayPushAccount> it = accounts.iterator(); it.hasNext(); ){
                GatewayPushAccount item = it.next();
                if (item!=null)
                    item.toString(buffer);
                else
                    buffer.append("null");
                // Stopping before the separator on the last item keeps ", " only between items, so
                // two accounts print as [{...}, {...}].
                if (!it.hasNext())
                    break;
                buffer.append(", ");
            }
            buffer.append("],");
        }
        if (canBeLost !=null) {
            buffer.append("\"canBeLost\": ");
            buffer.append(canBeLost.toString());
            buffer.append(',');
        }
        if (params !=null) {
            buffer.append("\"params\": ");
            // toString(buffer) returns the same builder, so the comma lands after the params text,
            // where the final setCharAt can replace it if params is the last field written.
            params.toString(buffer).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput output = new JsonOutput(buffer);
            buffer.append("\"_More\": { ");
            for (String name : additionalProperties.keySet())
                output.add(name, additionalProperties.get(name));
            buffer.append(" },");
        }
        // Turns the final comma into a space; a request whose only non-null field is canBeLost
        // false prints as { "canBeLost": false }.
        buffer.setCharAt(buffer.length() - 1, ' ');
        buffer.append('}');
        return buffer;
    }

    // Mixes the same five values that equals compares, so equal requests hash alike.
    @Override
    public int hashCode() {
        int hash = 1;
        hash = ((hash*31)+((this.id == null)? 0 :this.id.hashCode()));
        hash = ((hash*31)+((this.accounts == null)? 0 :this.accounts.hashCode()));
        hash = ((hash*31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        hash = ((hash*31)+((this.params == null)? 0 :this.params.hashCode()));
        hash = ((hash*31)+((this.canBeLost == null)? 0 :this.canBeLost.hashCode()));
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof GatewayPushRq) == false) {
            return false;
        }
        GatewayPushRq rhs = ((GatewayPushRq) other);
        return ((((((this.id == rhs.id)||((this.id!= null)&&this.id.equals(rhs.id)))&&((this.accounts == rhs.accounts)||((this.accounts!= null)&&this.accounts.equals(rhs.accounts))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.params == rhs.params)||((this.params!= null)&&this.params.equals(rhs.params))))&&((this.canBeLost == rhs.canBeLost)||((this.canBeLost!= null)&&this.canBeLost.equals(rhs.canBeLost))));
    }

    // Scalar fields are overwritten when their keys are present, but accounts accumulate because
    // fromJsonInput appends.
    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    // Performs no checks and never throws.
    @Override
    public void validate() throws ValidationException {
    }

}
