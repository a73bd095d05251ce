/*
 * Holds one saga activity record and converts it to and from two wire forms. CBOR uses integer
 * keys 1 to 11, and JSON uses named keys, with the field set listed in the JSON schema string.
 * Decoding walks the incoming map and overwrites only the fields it finds; encoding writes only
 * fields that are non-null. Unknown JSON keys are kept in an ordered side map and written back
 * out, while an unknown CBOR key aborts decoding. Equality, hashing and the debug string all cover
 * the same eleven fields plus that side map.
 */
package com.briredex.mcloud.types.data.saga;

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
import com.briredex.mcloud.json.time.JsonDateTime;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.time.Temporenc;
import com.briredex.mcloud.types.common.Result;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saga Activity
 */
@SuppressWarnings({
    "unused",
    "WeakerAccess",
    "Convert2Diamond"
})
public class SagaActivity
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * human readable activity name
     */
    private java.lang.String name;
    /**
     * machine readable activity name
     */
    private java.lang.String code;
    /**
     * Full service call path but without protocol, host and port
     */
    private java.lang.String path;
    /**
     * service method (post/get etc.)
     */
    private java.lang.String method;
    /**
     * activity content type
     */
    private java.lang.String contentType;
    /**
     * activity content
     */
    private byte[] content;
    /**
     * Service name
     */
    private java.lang.String service;
    /**
     * Activity completed date/time
     */
    private Calendar done;
    /**
     * Activity result code
     */
    private Result result;
    /**
     * Opaque string is used to skip activities completion/reversal of the same value
     */
    private java.lang.String activationSkip;
    /**
     * If true, content field is copied from current activity, used by reversal/complete activities
     */
    private Boolean sameContent;

    // Holds JSON members whose keys match no known field. LinkedHashMap keeps them in arrival
    // order, so re-encoding or printing emits them in the order they were read. This map is only
    // filled from JSON and is never written to CBOR.
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    public SagaActivity() {
    }

    // Builds an instance by copying every recognised pair of the CBOR map into fields; any unknown
    // key throws from inside this constructor.
    public SagaActivity(CborObject obj) {
        fromCborObject(obj);
    }

    // Builds an instance from a JSON object; unrecognised members are collected into
    // additionalProperties instead of failing.
    public SagaActivity(JsonAny src) {
        fromJsonInput(src);
    }

    // Stores every argument as given, nulls included, and starts with no additional properties.
    // The content array is kept by reference, so later changes by the caller to that array show
    // through in this object.
    public SagaActivity(String name, String code, String path, String method, String contentType, byte[] content, String service, Calendar done, Result result, String activationSkip, Boolean sameContent) {
        super();
        this.name = name;
        this.code = code;
        this.path = path;
        this.method = method;
        this.contentType = contentType;
        this.content = content;
        this.service = service;
        this.done = done;
        this.result = result;
        this.activationSkip = activationSkip;
        this.sameContent = sameContent;
    }

    // Calls asObject on the value directly and has no null branch, unlike the JSON variant below.
    public static SagaActivity from(CborValue cbor) {
        return new SagaActivity(cbor.asObject());
    }
    public static SagaActivity from(JsonAny json){
        // A JSON null yields a null activity rather than an empty one, so callers must handle a
        // null return.
        if(json.isNull()) return null;
        return new SagaActivity(json);
    }

    // Reads each key as an int and dispatches on it. The numbers must stay in step with the keys
    // written by appendTo(CborOutput) and with the index entries in getJsonSchema. Fields whose
    // key is absent keep their current value, which is what lets mergeFrom layer one map over an
    // existing object.
    private void fromCborObject(CborObject obj) {
        for (CborPair pair : obj) {
            int index = pair.getKey().asInt();
            CborValue val = pair.getValue();
            switch (index) {
                case 1:
                    name = val.asString();
                    break;
                case 2:
                    code = val.asString();
                    break;
                case 3:
                    path = val.asString();
                    break;
                case 4:
                    method = val.asString();
                    break;
                case 5:
                    contentType = val.asString();
                    break;
                case 6:
                    content = val.asBytes();
                    break;
                case 7:
                    service = val.asString();
                    break;
                case 8:
                    // The date travels as Temporenc bytes with millisecond precision, the same
                    // form appendTo writes with toBytesWithMs.
                    done = Temporenc.toCalendarWithMs(val.asBytes());
                    break;
                case 9:
                    result = Result.from(val);
                    break;
                case 10:
                    activationSkip = val.asString();
                    break;
                case 11:
                    sameContent = val.asBoolean();
                    break;
                default:
                    // Any key outside 1 to 11 aborts the whole decode. Fields assigned from
                    // earlier pairs in the same map keep their new values.
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    // Iterates the object's members in input order. When a key repeats, the later value overwrites
    // the earlier one. Fields whose key is absent are left untouched.
    private void fromJsonInput(JsonAny any) {
        for (Iterator<JsonEntry> it = any.readObject(); it.hasNext(); ) {
            JsonEntry e = it.next();
            String key = e.getKey();
            JsonAny val = e.getValue();
            switch (key) {
                case "name":
                    name = val.readString();
                    break;
                case "code":
                    code = val.readString();
                    break;
                case "path":
                    path = val.readString();
                    break;
                case "method":
                    method = val.readString();
                    break;
                case "contentType":
                    contentType = val.readString();
                    break;
                case "content":
                    // Content is carried in JSON as base64 text and decoded back to raw bytes
                    // here.
                    content = JsonSource.decode64(val.readString());
                    break;
                case "service":
                    service = val.readString();
                    break;
                case "done":
                    // The date is parsed from a date-time string, the same format
                    // JsonDateTime.format produces on output.
                    done = JsonDateTime.toCalendar(val.readString());
                    break;
                case "result":
                    result = Result.from(val);
                    break;
                case "activationSkip":
                    activationSkip = val.readString();
                    break;
                case "sameContent":
                    sameContent = val.readBoolean();
                    break;
                default:
                    // Unknown keys are kept rather than rejected, so a round trip through this
                    // class preserves members it does not model.
                    setAdditionalProperty(key, val.readAny());
                    break;
            }
        }
    }

    // Describes the JSON shape; each property's index value matches the integer key used for that
    // field in the CBOR encoding.
    public static String getJsonSchema() {
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/saga/SagaActivity.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SagaActivity\",\"description\":\"Saga Activity\",\"type\":\"object\",\"properties\":{\"name\":{\"type\":\"string\",\"description\":\"human readable activity name\",\"index\":1,\"_javaField_\":\"name\"},\"code\":{\"type\":\"string\",\"description\":\"machine readable activity name\",\"index\":2,\"_javaField_\":\"code\"},\"path\":{\"type\":\"string\",\"description\":\"Full service call path but without protocol, host and port\",\"index\":3,\"_javaField_\":\"path\"},\"method\":{\"type\":\"string\",\"description\":\"service method (post/get etc.)\",\"index\":4,\"_javaField_\":\"method\"},\"contentType\":{\"type\":\"string\",\"description\":\"activity content type\",\"index\":5,\"_javaField_\":\"contentType\"},\"content\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"activity content\",\"index\":6,\"_javaField_\":\"content\"},\"service\":{\"type\":\"string\",\"description\":\"Service name\",\"index\":7,\"_javaField_\":\"service\"},\"done\":{\"type\":\"string\",\"description\":\"Activity completed date/time\",\"format\":\"date-time\",\"index\":8,\"_javaField_\":\"done\"},\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Activity result code\",\"index\":9,\"_javaField_\":\"result\"},\"activationSkip\":{\"type\":\"string\",\"description\":\"Opaque string is used to skip activities completion/reversal of the same value\",\"index\":10,\"_javaField_\":\"activationSkip\"},\"sameContent\":{\"type\":\"boolean\",\"description\":\"If true, content field is copied from current activity, used by reversal/complete activities\",\"index\":11,\"_javaField_\":\"sameContent\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput out) {
        // The map is ended by addBreak below rather than by a counted length. In CBOR that break
        // ends an indefinite-length map, so null fields can simply be skipped without knowing the
        // count in advance.
        out.addMap();

        if (name != null) {
            // Keys are written as longs 1L to 11L and must match the cases in fromCborObject, or
            // decoding will put values in the wrong field or throw.
            out.add(1L).add(name);
        }
        if (code != null) {
            out.add(2L).add(code);
        }
        if (path != null) {
            out.add(3L).add(path);
        }
        if (method != null) {
            out.add(4L).add(method);
        }
        if (contentType != null) {
            out.add(5L).add(contentType);
        }
        if (content != null) {
            out.add(6L).add(content);
        }
        if (service != null) {
            out.add(7L).add(service);
        }
        if (done != null) {
            // Encodes the calendar with milliseconds as Temporenc bytes so fromCborObject can
            // restore it with toCalendarWithMs.
            out.add(8L).add(Temporenc.toBytesWithMs(done));
        }
        if (result != null) {
            out.add(9L).add(result);
        }
        if (activationSkip != null) {
            out.add(10L).add(activationSkip);
        }
        if (sameContent != null) {
            out.add(11L).add(sameContent);
        }

        out.addBreak();
        return out;
    }

    // Writes the known fields in declaration order, each only when non-null. The additional
    // properties follow as top-level members of the same object.
    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();

        String _prop0_ = this.name;
        if (_prop0_ != null) {
            out.add("name", _prop0_);
        }
        String _prop1_ = this.code;
        if (_prop1_ != null) {
            out.add("code", _prop1_);
        }
        String _prop2_ = this.path;
        if (_prop2_ != null) {
            out.add("path", _prop2_);
        }
        String _prop3_ = this.method;
        if (_prop3_ != null) {
            out.add("method", _prop3_);
        }
        String _prop4_ = this.contentType;
        if (_prop4_ != null) {
            out.add("contentType", _prop4_);
        }
        byte[] _prop5_ = this.content;
        if (_prop5_ != null) {
            // Bytes are written as base64 text, which fromJsonInput turns back into bytes with
            // decode64.
            out.addBase64("content", _prop5_, true);
        }
        String _prop6_ = this.service;
        if (_prop6_ != null) {
            out.add("service", _prop6_);
        }
        Calendar _prop7_ = this.done;
        if (_prop7_ != null) {
            // Converts the calendar to a date-time string that JsonDateTime.toCalendar can read
            // back.
            out.add("done", JsonDateTime.format(_prop7_));
        }
        Result _prop8_ = this.result;
        if (_prop8_ != null) {
            out.add("result", _prop8_);
        }
        String _prop9_ = this.activationSkip;
        if (_prop9_ != null) {
            out.add("activationSkip", _prop9_);
        }
        Boolean _prop10_ = this.sameContent;
        if (_prop10_ != null) {
            out.add("sameContent", _prop10_);
        }

        // Extra members are written after the known fields. A stored key that equals a known field
        // name is emitted a second time.
        if (!this.additionalProperties.isEmpty()) {
            for (String _key0_ : additionalProperties.keySet()) {
                out.add(_key0_, additionalProperties.get(_key0_));
            }
        }

        out.addObjectClose();
        return out;
    }

    @Override
    public boolean equals(Object that) {
        // Returns at once on identity; null falls through to the instanceof check, which returns
        // false for it.
        if (that == this) {
            // check for reference equality.
            return true;
        }

        // The instanceof test also accepts subclasses of this type.
        if (!(that instanceof com.briredex.mcloud.types.data.saga.SagaActivity)) {
            return false;
        }

        SagaActivity rhs = ((SagaActivity) that);
        // Each object field matches when both are the same reference, null included, or when this
        // side is non-null and equals the other. Content bytes are compared element by element
        // with Arrays.equals. The additional properties take part too, so two activities differing
        // only in unknown JSON members are unequal.
        return (
            (this.code == rhs.code || ((this.code != null) && this.code.equals(rhs.code))) &&
                (this.method == rhs.method || ((this.method != null) && this.method.equals(rhs.method))) &&
                (this.activationSkip == rhs.activationSkip || ((this.activationSkip != null) && this.activationSkip.equals(rhs.activationSkip))) &&
                (this.sameContent == rhs.sameContent || ((this.sameContent != null) && this.sameContent.equals(rhs.sameContent))) &&
                (this.done == rhs.done || ((this.done != null) && this.done.equals(rhs.done))) &&
                (Arrays.equals(this.content, rhs.content)) &&
                (this.result == rhs.result || ((this.result != null) && this.result.equals(rhs.result))) &&
                (this.path == rhs.path || ((this.path != null) && this.path.equals(rhs.path))) &&
                (this.service == rhs.service || ((this.service != null) && this.service.equals(rhs.service))) &&
                (this.name == rhs.name || ((this.name != null) && this.name.equals(rhs.name))) &&
                (this.additionalProperties == rhs.additionalProperties || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties))) &&
                (this.contentType == rhs.contentType || ((this.contentType != null) && this.contentType.equals(rhs.contentType))));
    }

    /**
     * Opaque string is used to skip activities completion/reversal of the same value
     */
    public java.lang.String getActivationSkip() {
        return activationSkip;
    }

    // Returns the live map, so callers who modify it change this object's JSON output, equality
    // and hash.
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return this.additionalProperties.get(key);
    }

    /**
     * machine readable activity name
     */
    public java.lang.String getCode() {
        return code;
    }

    /**
     * activity content
     */
    public byte[] getContent() {
        // Returns the stored array itself, not a copy.
        return content;
    }

    /**
     * activity content type
     */
    public java.lang.String getContentType() {
        return contentType;
    }

    /**
     * Activity completed date/time
     */
    public Calendar getDone() {
        return done;
    }

    /**
     * service method (post/get etc.)
     */
    public java.lang.String getMethod() {
        return method;
    }

    /**
     * human readable activity name
     */
    public java.lang.String getName() {
        return name;
    }

    /**
     * Full service call path but without protocol, host and port
     */
    public java.lang.String getPath() {
        return path;
    }

    /**
     * Activity result code
     */
    public Result getResult() {
        return result;
    }

    /**
     * If true, content field is copied from current activity, used by reversal/complete activities
     */
    public Boolean getSameContent() {
        return sameContent;
    }

    /**
     * Service name
     */
    public java.lang.String getService() {
        return service;
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve members that equals compares, in the same order, so equal objects
        // give equal hashes. With every field null and no extra properties each step adds zero,
        // leaving 31 raised to the twelfth power wrapped into int range.
        int result = 1;
        result = ((result * 31) + ((this.code == null) ? 0 : this.code.hashCode()));
        result = ((result * 31) + ((this.method == null) ? 0 : this.method.hashCode()));
        result = ((result * 31) + ((this.activationSkip == null) ? 0 : this.activationSkip.hashCode()));
        result = ((result * 31) + ((this.sameContent == null) ? 0 : this.sameContent.hashCode()));
        result = ((result * 31) + ((this.done == null) ? 0 : this.done.hashCode()));
        // Arrays.hashCode hashes the bytes by content, matching the Arrays.equals check in equals,
        // and gives zero for a null array.
        result = ((result * 31) + (Arrays.hashCode(this.content)));
        result = ((result * 31) + ((this.result == null) ? 0 : this.result.hashCode()));
        result = ((result * 31) + ((this.path == null) ? 0 : this.path.hashCode()));
        result = ((result * 31) + ((this.service == null) ? 0 : this.service.hashCode()));
        result = ((result * 31) + ((this.name == null) ? 0 : this.name.hashCode()));
        result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
        result = ((result * 31) + ((this.contentType == null) ? 0 : this.contentType.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    public SagaActivity setActivationSkip(java.lang.String activationSkip) {
        this.activationSkip = activationSkip;
        return this;
    }

    // put replaces an existing value for the same key; the key keeps its original position in the
    // iteration order.
    public SagaActivity setAdditionalProperty(String key, JsonAny value) {
        this.additionalProperties.put(key, value);
        return this;
    }

    public SagaActivity setCode(java.lang.String code) {
        this.code = code;
        return this;
    }

    // Stores the caller's array by reference; it is not copied.
    public SagaActivity setContent(byte[] content) {
        this.content = content;
        return this;
    }

    public SagaActivity setContentType(java.lang.String contentType) {
        this.contentType = contentType;
        return this;
    }

    public SagaActivity setDone(Calendar done) {
        this.done = done;
        return this;
    }

    public SagaActivity setMethod(java.lang.String method) {
        this.method = method;
        return this;
    }

    public SagaActivity setName(java.lang.String name) {
        this.name = name;
        return this;
    }

    public SagaActivity setPath(java.lang.String path) {
        this.path = path;
        return this;
    }

    public SagaActivity setResult(Result result) {
        this.result = result;
        return this;
    }

    public SagaActivity setSameContent(Boolean sameContent) {
        this.sameContent = sameContent;
        return this;
    }

    public SagaActivity setService(java.lang.String service) {
        this.service = service;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder out) {
        out.append("{ ");

        if (name != null) {
            out.append("\"name\": ");
            JsonOutput.addJsonString(out, name);
            out.append(',');
        }
        if (code != null) {
            out.append("\"code\": ");
            JsonOutput.addJsonString(out, code);
            out.append(',');
        }
        if (path != null) {
            out.append("\"path\": ");
            JsonOutput.addJsonString(out, path);
            out.append(',');
        }
        if (method != null) {
            out.append("\"method\": ");
            JsonOutput.addJsonString(out, method);
            out.append(',');
        }
        if (contentType != null) {
            out.append("\"contentType\": ");
            JsonOutput.addJsonString(out, contentType);
            out.append(',');
        }
        if (content != null) {
            out.append("\"content\": ").append('\"');
            // Content is shown as base64url text inside quotes.
            JsonOutput.base64url(out, this.content).append('\"').append(',');
        }
        if (service != null) {
            out.append("\"service\": ");
            JsonOutput.addJsonString(out, service);
            out.append(',');
        }
        if (done != null) {
            out.append("\"done\": ");
            out.append("\"").append(JsonDateTime.format(done)).append('\"');
            out.append(',');
        }
        if (result != null) {
            out.append("\"result\": ");
            // Result writes its own representation into the same builder before the trailing comma
            // is added.
            result.toString(out).append(',');
        }
        if (activationSkip != null) {
            out.append("\"activationSkip\": ");
            JsonOutput.addJsonString(out, activationSkip);
            out.append(',');
        }
        if (sameContent != null) {
            out.append("\"sameContent\": ");
            out.append(sameContent.toString());
            out.append(',');
        }

        // Extra members are written by a JsonOutput wrapped around the same builder, so they land
        // inside the "_More" braces appended around them.
        if (!this.additionalProperties.isEmpty()) {
            JsonOutput opt = new JsonOutput(out);
            out.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                opt.add(key, additionalProperties.get(key));
            }
            out.append(" },");
        }

        // Overwrites the last character, either the comma after the final field or the space after
        // "{ " when nothing was written. An activity with no fields therefore prints "{ }", and
        // one with only sameContent true prints "{ \"sameContent\": true }".
        out.setCharAt(out.length() - 1, ' ');
        out.append('}');
        return out;
    }

    @Override
    public void validate()
        throws ValidationException {
    }

}
