/*
 * Carries a Result and four byte arrays (iek, iv, sid, tsk), and converts them to and from CBOR,
 * keyed by the integers 1 to 5, and JSON, keyed by name with the arrays as base64 text. Building
 * from CBOR or JSON, the static from factories and both mergeFrom methods share the same two
 * private readers, which overwrite only members present in the input. Unknown JSON members are
 * kept in additionalProperties and echoed on JSON output, while an unknown CBOR index is rejected.
 * Through IResult, the result member is exposed by getResult and setResult, and validate demands
 * all five members.
 */
package com.briredex.mcloud.types.data.hsm.hce;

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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The indexes 1 to 5 in the CBOR code and the names in the JSON code are the same as the index and
 * property entries in getJsonSchema's string, so a change to one side has to be made on the other
 * as well.
 */
public class GenerateTskResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

    //Do not change/remove indexes or fields! Keep backward compatibility!

    /**
     * Request processing result code
     * json: result
     */
    private Result result;

    /**
     * IEK under LMK
     * json: iek
     */
    private byte[] iek;

    /**
     * Random Initial Vector used for SID encryption
     * json: iv
     */
    private byte[] iv;

    /**
     * Session ID encrypted under IEK/IV
     * json: sid
     */
    private byte[] sid;

    /**
     * TSK under LMK
     * json: tsk
     */
    private byte[] tsk;

    /**
     * Filled only from JSON input or setAdditionalProperty, in insertion order; the CBOR writer
     * leaves these entries out, so they do not survive a CBOR round trip.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public GenerateTskResult() {}

    public GenerateTskResult(CborObject cbor) {
        fromCborObject(cbor);
    }

    public GenerateTskResult(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Leaves the four arrays null, so the instance serializes with only result but fails validate,
     * which requires all of them.
     */
    public GenerateTskResult(Result result) {
        this.result = result;
    }

    public GenerateTskResult(Result result, byte[] iek, byte[] iv, byte[] sid, byte[] tsk) {
        this.result = result;
        this.iek = iek;
        this.iv = iv;
        this.sid = sid;
        this.tsk = tsk;
    }

    /**
     * No null check here, unlike the JSON factory; the value goes straight to the CBOR reader.
     */
    public static GenerateTskResult from(CborValue value) {
        return new GenerateTskResult(value.asObject());
    }

    /**
     * A JSON null gives a null reference, not an empty instance.
     */
    public static GenerateTskResult from(JsonAny json) {
        if (json.isNull())
            return null;
        else
            return new GenerateTskResult(json);
    }

    /**
     * Each pair's int key selects the member, and result is parsed by Result.from. A repeated
     * index overwrites the earlier value, so 5: h'0A' followed by 5: h'0B' leaves tsk as the
     * single byte 0x0B. Index 6 or any other unlisted key throws CborException, and members set
     * from earlier pairs remain assigned.
     */
    private void fromCborObject(CborObject cbor) {
        for (Iterator<?> it = cbor.iterator(); it.hasNext(); ) {
            CborPair pair = (CborPair) it.next();
            int index = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (index) {
                case 1:
                    this.result = Result.from(value);
                    break;
                case 2:
                    this.iek = value.asBytes();
                    break;
                case 3:
                    this.iv = value.asBytes();
                    break;
                case 4:
                    this.sid = value.asBytes();
                    break;
                case 5:
                    this.tsk = value.asBytes();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * The four array members are read as strings and base64 decoded; result is parsed by
     * Result.from. Any other name is stored in additionalProperties, where a repeated name
     * replaces the value but keeps its first position.
     */
    private void fromJsonInput(JsonAny json) {
        JsonEntry entry;
        String name;
        for (Iterator<JsonEntry> it = json.readObject(); it.hasNext(); ) {
            entry = it.next();
            name = entry.getKey();
            JsonAny value = entry.getValue();
            switch (name) {
                case "result":
                    this.result = Result.from(value);
                    break;
                case "iek":
                    this.iek = JsonSource.decode64(value.readString());
                    break;
                case "iv":
                    this.iv = JsonSource.decode64(value.readString());
                    break;
                case "sid":
                    this.sid = JsonSource.decode64(value.readString());
                    break;
                case "tsk":
                    this.tsk = JsonSource.decode64(value.readString());
                    break;
                default:
                    setAdditionalProperty(name, value.readAny());
                    break;
            }
        }
    }

    /**
     * The required list names only result, while the validate list names the four arrays; validate
     * below enforces both groups.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/hsm/hce/GenerateTskResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GenerateTskResult\",\"description\":\"Result of TSK generation\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"iek\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"IEK under LMK\",\"index\":2,\"_javaField_\":\"iek\"},\"iv\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Random Initial Vector used for SID encryption\",\"index\":3,\"_javaField_\":\"iv\"},\"sid\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Session ID encrypted under IEK/IV\",\"index\":4,\"_javaField_\":\"sid\"},\"tsk\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"TSK under LMK\",\"index\":5,\"_javaField_\":\"tsk\"}},\"required\":[\"result\"],\"validate\":[\"iek\",\"iv\",\"sid\",\"tsk\"]}";
    }

    @Override
    public CborOutput appendTo(CborOutput cbor) {
        // Opens the map that addBreak closes; each non-null member is written as its index
        // followed by its value, and null members produce no pair.
        cbor.addMap();
        if (this.result != null)
            cbor.add(1l).add(this.result);
        if (this.iek != null)
            cbor.add(2l).add(this.iek);
        if (this.iv != null)
            cbor.add(3l).add(this.iv);
        if (this.sid != null)
            cbor.add(4l).add(this.sid);
        if (this.tsk != null)
            cbor.add(5l).add(this.tsk);
        cbor.addBreak();
        return cbor;
    }

    @Override
    public JsonOutput appendTo(JsonOutput json) {
        // Known members are written in index order, then additional properties in map order; null
        // members are skipped rather than written as JSON null.
        json.addObjectOpen();
        if (this.result != null)
            json.add("result", this.result);
        if (this.iek != null)
            json.addBase64("iek", this.iek, true);
        if (this.iv != null)
            json.addBase64("iv", this.iv, true);
        if (this.sid != null)
            json.addBase64("sid", this.sid, true);
        if (this.tsk != null)
            json.addBase64("tsk", this.tsk, true);
        if (!this.additionalProperties.isEmpty())
            for (String name : this.additionalProperties.keySet())
                json.add(name, this.additionalProperties.get(name));
        json.addObjectClose();
        return json;
    }

    /**
     * Arrays are compared by content through Arrays.equals, and unknown JSON members take part, so
     * objects that differ only in additionalProperties are not equal. hashCode combines the same
     * six members and has to change together with this method.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof GenerateTskResult)) {
            return false;
        } else {
            GenerateTskResult other = (GenerateTskResult) obj;
            return (
                    this.result == other.result ||
                            this.result != null && this.result.equals(other.result)
            ) && (
                    this.additionalProperties == other.additionalProperties ||
                            this.additionalProperties != null && this.additionalProperties.equals(other.additionalProperties)
            ) && Arrays.equals(this.iv, other.iv) && Arrays.equals(this.tsk, other.tsk) && Arrays.equals(this.iek, other.iek) && Arrays.equals(this.sid, other.sid);
        }
    }

    /**
     * Returns the live map, so changes made by the caller show up in output and equality.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * The array getters return the stored array itself; writing into it changes this object.
     */
    public byte[] getIek() {
        return this.iek;
    }

    public byte[] getIv() {
        return this.iv;
    }

    @Override
    public Result getResult() {
        return this.result;
    }

    public byte[] getSid() {
        return this.sid;
    }

    public byte[] getTsk() {
        return this.tsk;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + (this.result == null ? 0 : this.result.hashCode());
        result = prime * result + (this.additionalProperties == null ? 0 : this.additionalProperties.hashCode());
        result = prime * result + Arrays.hashCode(this.iv);
        result = prime * result + Arrays.hashCode(this.tsk);
        result = prime * result + Arrays.hashCode(this.iek);
        result = prime * result + Arrays.hashCode(this.sid);
        return result;
    }

    /**
     * Merging overwrites only members present in the input; the CBOR form still throws on an
     * unknown index.
     */
    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    public GenerateTskResult setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public GenerateTskResult setIek(byte[] iek) {
        this.iek = iek;
        return this;
    }

    public GenerateTskResult setIv(byte[] iv) {
        this.iv = iv;
        return this;
    }

    /**
     * Part of IResult; it returns this so calls can be chained, like the other setters.
     */
    @Override
    public GenerateTskResult setResult(Result result) {
        this.result = result;
        return this;
    }

    public GenerateTskResult setSid(byte[] sid) {
        this.sid = sid;
        return this;
    }

    public GenerateTskResult setTsk(byte[] tsk) {
        this.tsk = tsk;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Each written member ends with a comma, and the setCharAt below replaces the final character
     * with a space before the closing brace. With only result set, the builder holds { "result":
     * r, and becomes { "result": r }, where r is the Result's own text. With nothing set, the
     * space after the opening brace is the final character, giving { }.
     */
    @Override
    public StringBuilder toString(StringBuilder buf) {
        buf.append("{ ");
        if (this.result != null)
            this.result.toString(buf.append("\"result\": ")).append(',');
        if (this.iek != null) {
            buf.append("\"iek\": \"");
            JsonOutput.base64url(buf, this.iek).append("\",");
        }
        if (this.iv != null) {
            buf.append("\"iv\": \"");
            JsonOutput.base64url(buf, this.iv).append("\",");
        }
        if (this.sid != null) {
            buf.append("\"sid\": \"");
            JsonOutput.base64url(buf, this.sid).append("\",");
        }
        if (this.tsk != null) {
            buf.append("\"tsk\": \"");
            JsonOutput.base64url(buf, this.tsk).append("\",");
        }
        if (!this.additionalProperties.isEmpty()) {
            // Unknown members go under a "_More" object, written by a JsonOutput on the same
            // builder.
            JsonOutput json = new JsonOutput(buf);
            buf.append("\"_More\": { ");
            for (String name : this.additionalProperties.keySet())
                json.add(name, this.additionalProperties.get(name));
            buf.append(" },");
        }
        buf.setCharAt(buf.length() - 1, ' ');
        buf.append('}');
        return buf;
    }

    /**
     * Checks run in a fixed order and the first failure throws: result must be present, then its
     * own validate runs, then iek, iv, sid and tsk are checked in turn. For example, with result
     * valid but iek and tsk both null, the exception names iek, and tsk is never reached.
     */
    @Override
    public void validate() throws ValidationException {
        if (this.result == null)
            throw new PropertyMissingException("result");
        this.result.validate();
        if (this.iek == null)
            throw new PropertyMissingException("iek");
        if (this.iv == null)
            throw new PropertyMissingException("iv");
        if (this.sid == null)
            throw new PropertyMissingException("sid");
        if (this.tsk == null)
            throw new PropertyMissingException("tsk");
    }
}
