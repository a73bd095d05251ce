/*
 * PushConfiguration holds the settings for sending push messages: an id, a server key, an
 * emulation flag, a gateway address, a default iOS push type, and optional nested Proxy and
 * service-account objects. Each member has a fixed CBOR integer index (id 4, fcmServerKey 1,
 * emulation 2, pushGateway 3, iosPushType 5, proxy 6, fcmServiceAccount 7), and the reader and
 * writer must agree with the indexes in the schema string. Nested members are decoded by their own
 * from factories and encoded by handing the objects to the output. The CBOR, JSON and toString
 * writers skip every null member, and only the JSON writer and toString include unknown JSON
 * members, which are kept in a side map.
 */
package com.briredex.mcloud.types.data.apps;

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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Push configuration
 * <p>
 * Do not change/remove indexes or fields! Keep backward compatibility!
 * 
 */
public class PushConfiguration
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
    /**
     * Starts as FALSE, so a default-constructed or parsed instance without this member still
     * writes "emulation": false (index 2 in CBOR). The all-arguments constructor can set it to
     * null, which drops the member from output.
     */
    private Boolean emulation = Boolean.FALSE;
    /**
     * Collects JSON members whose names are not known here, in arrival order. It is never filled
     * from or written to CBOR, and it takes part in equals and hashCode.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Push Configuration id
     */
    private String id;
    /**
     * FCM server key
     */
    private String fcmServerKey;
    /**
     * URL of the push notification gateway
     */
    private String pushGateway;
    /**
     * Default type of iOS push to send
     */
    private IosPushType iosPushType;
    /**
     * Proxy Configuration
     */
    private Proxy proxy;
    /**
     * Firebase service account from Google cloud IAM.
     * https://console.cloud.google.com/project/_/settings/general/
     * 
     */
    private FcmServiceAccountCredentials fcmServiceAccount;

    /**
     * All members are null except emulation, which keeps its FALSE default.
     */
    public PushConfiguration() {
    }

    public PushConfiguration(
        CborObject input) {
        // Starting from a fresh instance, members absent from the CBOR map keep their defaults,
        // and any unknown index throws.
        fromCborObject(input);
    }

    public PushConfiguration(
        JsonAny input) {
        fromJsonInput(input);
    }

    /**
     * Every argument is stored as given, including a null emulation, which replaces the FALSE
     * default.
     */
    public PushConfiguration(
        String id,
        String fcmServerKey,
        Boolean emulation,
        String pushGateway,
        IosPushType iosPushType,
        Proxy proxy,
        FcmServiceAccountCredentials fcmServiceAccount) {
        this.id = id;
        this.fcmServerKey = fcmServerKey;
        this.emulation = emulation;
        this.pushGateway = pushGateway;
        this.iosPushType = iosPushType;
        this.proxy = proxy;
        this.fcmServiceAccount = fcmServiceAccount;
    }

    public static PushConfiguration from(
        CborValue input) {
        // There is no null check here, unlike the JSON factory; asObject is called directly on the
        // value.
        return new PushConfiguration(input.asObject());
    }

    public static PushConfiguration from(
        JsonAny input) {
        // A JSON null gives a null configuration rather than an empty one.
        if (input.isNull()) {
            return null;
        }
        return new PushConfiguration(input);
    }

    private void fromCborObject(
        CborObject values) {
        CborPair _pair;
        // Pairs are applied in stream order, so if an unknown index throws, the members read
        // before it stay assigned.
        for (final Iterator<CborPair> _pairIterator = values.iterator(); _pairIterator.hasNext();) {
            _pair = _pairIterator.next();
            final int _index = _pair.getKey().asInt();
            final CborValue _value = _pair.getValue();
            // The cases follow index numbers, not field order: index 4 maps to id even though it
            // is checked first. A member's meaning is fixed by its number, so reusing or
            // renumbering an index changes how stored data decodes.
            switch (_index) {
                case 4:
                    id = _value.asString();
                    break;
                case 1:
                    fcmServerKey = _value.asString();
                    break;
                case 2:
                    emulation = _value.asBoolean();
                    break;
                case 3:
                    pushGateway = _value.asString();
                    break;
                case 5:
                    // The enum is decoded by IosPushType.from; the writer emits the ordinal, so
                    // the order of the enum constants forms part of the stored format.
                    iosPushType = IosPushType.from(_value);
                    break;
                case 6:
                    // A new Proxy replaces any existing one; nested members are not merged into
                    // the previous proxy.
                    proxy = Proxy.from(_value);
                    break;
                case 7:
                    fcmServiceAccount = FcmServiceAccountCredentials.from(_value);
                    break;
                default:
                    throw new CborException("Unexpected member index: " + _index);
            }
        }
    }

    private void fromJsonInput(
        JsonAny input) {
        // A repeated key is assigned again, so its last occurrence wins.
        final Iterator<JsonEntry> _pairs = input.readObject();
        while (_pairs.hasNext()) {
            final JsonEntry _pair = _pairs.next();
            final String _key = _pair.getKey();
            final JsonAny _value = _pair.getValue();
            switch (_key) {
                case "id":
                    id = _value.readString();
                    break;
                case "fcmServerKey":
                    fcmServerKey = _value.readString();
                    break;
                case "emulation":
                    emulation = _value.readBoolean();
                    break;
                case "pushGateway":
                    pushGateway = _value.readString();
                    break;
                case "iosPushType":
                    iosPushType = IosPushType.from(_value);
                    break;
                case "proxy":
                    // Through Proxy.from, a JSON null here sets proxy to null and clears any
                    // earlier value.
                    proxy = Proxy.from(_value);
                    break;
                case "fcmServiceAccount":
                    fcmServiceAccount = FcmServiceAccountCredentials.from(_value);
                    break;
                default:
                    // Unrecognised names are stored, not rejected, so the JSON path tolerates
                    // members that the CBOR path would refuse.
                    setAdditionalProperty(_key, _value.readAny());
            }
        }
    }

    /**
     * JSON schema for the class
     *
     * @return a string with
     *         JSON schema for the class
     */
    public static String getJsonSchema() {
        // The "index" values in this schema must stay equal to the numbers used in fromCborObject
        // and in the CBOR appendTo; the schema also states the FALSE default for emulation.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/push/PushConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"PushConfiguration\",\"description\":\"Push configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"string\",\"description\":\"Push Configuration id\",\"index\":4,\"_javaField_\":\"id\"},\"fcmServerKey\":{\"type\":\"string\",\"description\":\"FCM server key\",\"index\":1,\"_javaField_\":\"fcmServerKey\"},\"emulation\":{\"type\":\"boolean\",\"description\":\"If set to true, will not send push messages, but respond with OK\",\"default\":false,\"index\":2,\"_javaField_\":\"emulation\"},\"pushGateway\":{\"type\":\"string\",\"description\":\"URL of Acme Push Notification Gateway\",\"index\":3,\"_javaField_\":\"pushGateway\"},\"iosPushType\":{\"$ref\":\"./IosPushType.json\",\"description\":\"Default type of iOS push to send\",\"index\":5,\"_javaField_\":\"iosPushType\"},\"proxy\":{\"$ref\":\"./Proxy.json\",\"description\":\"Proxy Configuration\",\"index\":6,\"_javaField_\":\"proxy\"},\"fcmServiceAccount\":{\"$ref\":\"./FcmServiceAccountCredentials.json\",\"description\":\"Firebase service account from Google cloud IAM. https://console.cloud.google.com/project/_/settings/general/\",\"index\":7,\"_javaField_\":\"fcmServiceAccount\"}}}"
            ;
    }

    @Override
    public CborOutput appendTo(
        CborOutput output) {
        // The map has no size and is closed with addBreak, so skipping null members needs no
        // count.
        output.addMap();
        if (id != null) {
            output.add(4L).add(id);
        }
        if (fcmServerKey != null) {
            output.add(1L).add(fcmServerKey);
        }
        if (emulation != null) {
            output.add(2L).add(emulation.booleanValue());
        }
        if (pushGateway != null) {
            output.add(3L).add(pushGateway);
        }
        if (iosPushType != null) {
            // The enum is encoded as its ordinal; for example, the first constant becomes 0.
            // Inserting or reordering constants would shift the meaning of values already stored.
            output.add(5L).add(iosPushType.ordinal());
        }
        if (proxy != null) {
            // The nested Proxy is handed to the output as a message object; the Proxy writer then
            // emits its own map.
            output.add(6L).add(proxy);
        }
        if (fcmServiceAccount != null) {
            output.add(7L).add(fcmServiceAccount);
        }
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(
        JsonOutput output) {
        output.addObjectOpen();
        if (id != null) {
            output.add("id", id);
        }
        if (fcmServerKey != null) {
            output.add("fcmServerKey", fcmServerKey);
        }
        // Because emulation defaults to FALSE, this member is normally present unless it was set
        // to null.
        if (emulation != null) {
            output.add("emulation", emulation.booleanValue());
        }
        if (pushGateway != null) {
            output.add("pushGateway", pushGateway);
        }
        if (iosPushType != null) {
            output.add("iosPushType", iosPushType);
        }
        if (proxy != null) {
            output.add("proxy", proxy);
        }
        if (fcmServiceAccount != null) {
            output.add("fcmServiceAccount", fcmServiceAccount);
        }
        // Unknown members are written last, in insertion order, after all known members.
        if (!additionalProperties.isEmpty()) {
            for (final String _name : additionalProperties.keySet()) {
                output.add(_name, additionalProperties.get(_name));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(
        Object other) {
        // Members are compared null-safely in this order: proxy, pushGateway, fcmServiceAccount,
        // fcmServerKey, emulation, iosPushType, id, then the side map. The first mismatch returns
        // false, and nested objects use their own equals.
        boolean _return = false;
        if (other == this) {
            return true;
        }
        if (!(other instanceof PushConfiguration)) {
            return false;
        }
        final PushConfiguration _other = ((PushConfiguration) other);
        final Proxy _this_proxy = this.proxy;
        final Proxy _that_proxy = _other.proxy;
        // The reference check covers two nulls, and the non-null check then covers a null on only
        // one side.
        if (_this_proxy == _that_proxy) {
            _return = true;
        } else {
            if ((_this_proxy != null) && _this_proxy.equals(_that_proxy)) {
                _return = true;
            } else {
                return false;
            }
        }
        final String _this_pushGateway = this.pushGateway;
        final String _that_pushGateway = _other.pushGateway;
        if (_this_pushGateway == _that_pushGateway) {
            _return = true;
        } else {
            if ((_this_pushGateway != null) && _this_pushGateway.equals(_that_pushGateway)) {
                _return = true;
            } else {
                return false;
            }
        }
        final FcmServiceAccountCredentials _this_fcmServiceAccount = this.fcmServiceAccount;
        final FcmServiceAccountCredentials _that_fcmServiceAccount = _other.fcmServiceAccount;
        if (_this_fcmServiceAccount == _that_fcmServiceAccount) {
            _return = true;
        } else {
            if ((_this_fcmServiceAccount != null) && _this_fcmServiceAccount.equals(_that_fcmServiceAccount)) {
                _return = true;
            } else {
                return false;
            }
        }
        final String _this_fcmServerKey = this.fcmServerKey;
        final String _that_fcmServerKey = _other.fcmServerKey;
        if (_this_fcmServerKey == _that_fcmServerKey) {
            _return = true;
        } else {
            if ((_this_fcmServerKey != null) && _this_fcmServerKey.equals(_that_fcmServerKey)) {
                _return = true;
            } else {
                return false;
            }
        }
        final Boolean _this_emulation = this.emulation;
        final Boolean _that_emulation = _other.emulation;
        if (_this_emulation == _that_emulation) {
            _return = true;
        } else {
            if ((_this_emulation != null) && _this_emulation.equals(_that_emulation)) {
                _return = true;
            } else {
                return false;
            }
        }
        final IosPushType _this_iosPushType = this.iosPushType;
        final IosPushType _that_iosPushType = _other.iosPushType;
        if (_this_iosPushType == _that_iosPushType) {
            _return = true;
        } else {
            if ((_this_iosPushType != null) && _this_iosPushType.equals(_that_iosPushType)) {
                _return = true;
            } else {
                return false;
            }
        }
        final String _this_id = this.id;
        final String _that_id = _other.id;
        if (_this_id == _that_id) {
            _return = true;
        } else {
            if ((_this_id != null) && _this_id.equals(_that_id)) {
                _return = true;
            } else {
                return false;
            }
        }
        final Map<String, JsonAny> _this_additionalProperties = this.additionalProperties;
        final Map<String, JsonAny> _that_additionalProperties = _other.additionalProperties;
        if (_this_additionalProperties == _that_additionalProperties) {
            _return = true;
        } else {
            if ((_this_additionalProperties != null) && _this_additionalProperties.equals(_that_additionalProperties)) {
                _return = true;
            } else {
                return false;
            }
        }
        return _return;
    }

    /**
     * Other unexpected properties
     *
     * @return map of additional (unexpected) properties of the object
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, not a copy, so edits made by callers change this object's
        // equality, hash and JSON output.
        return this.additionalProperties;
    }

    /**
     * Additional (unexpected) property by name
     *
     * @param name property name
     * @return Json value
     */
    public JsonAny getAdditionalProperty(
        String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * If set to true, will not send push messages, but respond with OK
     */
    public Boolean getEmulation() {
        return emulation;
    }

    /**
     * FCM server key
     */
    public String getFcmServerKey() {
        return fcmServerKey;
    }

    /**
     * Firebase service account from Google cloud IAM.
     * https://console.cloud.google.com/project/_/settings/general/
     * 
     */
    public FcmServiceAccountCredentials getFcmServiceAccount() {
        return fcmServiceAccount;
    }

    /**
     * Push Configuration id
     */
    public String getId() {
        return id;
    }

    /**
     * Default type of iOS push to send
     */
    public IosPushType getIosPushType() {
        return iosPushType;
    }

    /**
     * Proxy Configuration
     */
    public Proxy getProxy() {
        return proxy;
    }

    /**
     * URL of the push notification gateway
     */
    public String getPushGateway() {
        return pushGateway;
    }

    @Override
    public int hashCode() {
        // Folds the members with factor 31 in the same order that equals compares them, so equal
        // objects, including their nested proxy and side map, give equal hashes.
        final int _PRIME = 31;
        int _result = 1;
        final Proxy _hashVar_proxy = this.proxy;
        _result = ((_result * _PRIME) + ((_hashVar_proxy == null) ? 0 : _hashVar_proxy.hashCode()));
        final String _hashVar_pushGateway = this.pushGateway;
        _result = ((_result * _PRIME) + ((_hashVar_pushGateway == null) ? 0 : _hashVar_pushGateway.hashCode()));
        final FcmServiceAccountCredentials _hashVar_fcmServiceAccount = this.fcmServiceAccount;
        _result = ((_result * _PRIME) + ((_hashVar_fcmServiceAccount == null) ? 0 : _hashVar_fcmServiceAccount.hashCode()));
        final String _hashVar_fcmServerKey = this.fcmServerKey;
        _result = ((_result * _PRIME) + ((_hashVar_fcmServerKey == null) ? 0 : _hashVar_fcmServerKey.hashCode()));
        final Boolean _hashVar_emulation = this.emulation;
        // A null emulation adds 0, while the FALSE default adds Boolean.FALSE.hashCode(), so these
        // two states hash differently, matching equals, which also treats them as different.
        _result = ((_result * _PRIME) + ((_hashVar_emulation == null) ? 0 : _hashVar_emulation.hashCode()));
        final IosPushType _hashVar_iosPushType = this.iosPushType;
        _result = ((_result * _PRIME) + ((_hashVar_iosPushType == null) ? 0 : _hashVar_iosPushType.hashCode()));
        final String _hashVar_id = this.id;
        _result = ((_result * _PRIME) + ((_hashVar_id == null) ? 0 : _hashVar_id.hashCode()));
        final Map<String, JsonAny> _hashVar_additionalProperties = this.additionalProperties;
        _result = ((_result * _PRIME) + ((_hashVar_additionalProperties == null) ? 0 : _hashVar_additionalProperties.hashCode()));
        return _result;
    }

    @Override
    public void mergeFrom(
        CborObject input) {
        // Only members present in the input are overwritten; the others keep their current values,
        // and nested members are replaced, not merged.
        fromCborObject(input);
    }

    @Override
    public void mergeFrom(
        JsonAny input) {
        fromJsonInput(input);
    }

    public PushConfiguration setAdditionalProperty(
        String name,
        JsonAny value) {
        // The same name replaces the earlier value; a later JSON merge with that name does the
        // same.
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * If set to true, will not send push messages, but respond with OK
     */
    public PushConfiguration setEmulation(
        Boolean value) {
        // Passing null removes the member from every output, instead of writing false.
        this.emulation = value;
        return this;
    }

    /**
     * FCM server key
     */
    public PushConfiguration setFcmServerKey(
        String value) {
        this.fcmServerKey = value;
        return this;
    }

    /**
     * Firebase service account from Google cloud IAM.
     * https://console.cloud.google.com/project/_/settings/general/
     * 
     */
    public PushConfiguration setFcmServiceAccount(
        FcmServiceAccountCredentials value) {
        this.fcmServiceAccount = value;
        return this;
    }

    /**
     * Push Configuration id
     */
    public PushConfiguration setId(
        String value) {
        this.id = value;
        return this;
    }

    /**
     * Default type of iOS push to send
     */
    public PushConfiguration setIosPushType(
        IosPushType value) {
        // Setting a different constant changes the ordinal written to CBOR.
        this.iosPushType = value;
        return this;
    }

    /**
     * Proxy Configuration
     */
    public PushConfiguration setProxy(
        Proxy value) {
        this.proxy = value;
        return this;
    }

    /**
     * URL of the push notification gateway
     */
    public PushConfiguration setPushGateway(
        String value) {
        this.pushGateway = value;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(
        StringBuilder output) {
        // Each present member is followed by a comma, and the final comma is overwritten after the
        // loop.
        output.append("{ ");
        if (id != null) {
            output.append("\"id\": ");
            JsonOutput.addJsonString(output, id);
            output.append(',');
        }
        if (fcmServerKey != null) {
            output.append("\"fcmServerKey\": ");
            JsonOutput.addJsonString(output, fcmServerKey);
            output.append(',');
        }
        if (emulation != null) {
            output.append("\"emulation\": ");
            output.append(emulation);
            output.append(',');
        }
        if (pushGateway != null) {
            output.append("\"pushGateway\": ");
            JsonOutput.addJsonString(output, pushGateway);
            output.append(',');
        }
        if (iosPushType != null) {
            output.append("\"iosPushType\": ");
            // Nested values write themselves into the same builder, so their own "{ ... }" text
            // appears inline before the comma.
            iosPushType.toString(output).append(',');
        }
        if (proxy != null) {
            output.append("\"proxy\": ");
            proxy.toString(output).append(',');
        }
        if (fcmServiceAccount != null) {
            output.append("\"fcmServiceAccount\": ");
            fcmServiceAccount.toString(output).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            final JsonOutput _json = new JsonOutput(output);
            // Unknown members appear under a "_More" key and are written by a JsonOutput that
            // wraps this same builder.
            output.append("\"_More\": { ");
            for (final String _name : additionalProperties.keySet()) {
                _json.add(_name, additionalProperties.get(_name));
            }
            output.append(" },");
        }
        // With no members set this replaces the space after "{" and gives "{ }"; otherwise it
        // turns the last comma into a space, giving for example { "emulation": false }.
        output.setCharAt((output.length() - 1), ' ');
        output.append('}');
        return output;
    }

    /**
     * Validate against schema
     *
     * @throws ValidationException when invalid
     */
    @Override
    public void validate()
        throws ValidationException {
    }
}
