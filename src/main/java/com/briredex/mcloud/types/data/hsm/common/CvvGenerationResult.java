/*
 * Holds the response to a CVV generation request: a result code and the CVV string, exposed
 * through the IResult getter and setter. It converts to and from CBOR with integer member indexes
 * 1 and 2 and to and from JSON with names, keeping unknown JSON properties in an ordered map. The
 * same two parsers serve both the constructors and mergeFrom. toString differs from JSON output by
 * passing the CVV through JsonLog.shadowAll, while appendTo writes the stored string as it is. No
 * member is required, so validate accepts any state.
 */
package com.briredex.mcloud.types.data.hsm.common;

import com.briredex.mcloud.cbor.CborException;
import com.briredex.mcloud.cbor.CborObject;
import com.briredex.mcloud.cbor.CborObjectMessage;
import com.briredex.mcloud.cbor.CborOutput;
import com.briredex.mcloud.cbor.CborPair;
import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.jlog.JsonLog;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Card CVV Generation Response
 */
public class CvvGenerationResult implements CborObjectMessage,JsonClassSchema,JsonIoMessage,HasValidate,IResult{
    /**
     * Filled only by JSON parsing or setAdditionalProperty; CBOR output leaves it out.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    /**
     * CBOR member 1 / JSON "result"; the field read and written by the IResult methods.
     */
    private Result result;        // 1: Result         // Request processing result code
    /**
     * CBOR member 2 / JSON "cvv"; the schema marks it "sensitivity: hide".
     */
    private String cvv;           // 2: String         // Card/Token CVV

  //------ constructors

    public CvvGenerationResult(){}

    public CvvGenerationResult(CborObject co){
        fromCborObject(co);
    }

    public CvvGenerationResult(JsonAny in){
        fromJsonInput(in);
    }

    public CvvGenerationResult(Result result, String cvv) {
        this.result = result;
        this.cvv = cvv;
    }

    //------ static constructors

    public static CvvGenerationResult from(CborValue value) {
        // No null check here, unlike the JSON factory below.
        return new CvvGenerationResult(value.asObject());
    }

    public static CvvGenerationResult from(JsonAny any) {
        // A JSON null gives a null response object.
        return any.isNull() ? null : new CvvGenerationResult(any);
    }

    //------ deserialize methods

    private void fromCborObject(CborObject co){
        // Any index other than 1 or 2 throws CborException; a repeated index keeps the last value.
        for(CborPair pair:co){
            switch (pair.getKey().asInt()){
                case 1:
                    result = Result.from(pair.getValue());
                    break;
                case 2:
                    cvv = pair.getValue().asString();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + pair.getKey().asInt());
            }
        }
    }

    private void fromJsonInput(JsonAny in){
        // The JSON name "result" maps to the field; any other name besides "cvv" is kept as an
        // extra.
        Iterator<JsonEntry> it=in.readObject();
        while (it.hasNext()){
            JsonEntry je=it.next();
            String name=je.getKey();
            JsonAny value=je.getValue();
            switch (name){
                case "result":
                    this.result = Result.from(value);
                    break;
                case "cvv":
                    cvv = value.readString();
                    break;
                default:
                    setAdditionalProperty(name, value.readAny());
                    break;
            }
        }
    }

    //------ static methods

    public static String getJsonSchema(){
        // Lists no required properties, which matches the empty validate; it also names IResult
        // under javaInterfaces.
        return "{"
            +"\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/common/CvvGenerationResult.json\","
            +"\"$schema\":\"http://json-schema.org/draft-07/schema#\","
            +"\"title\":\"CvvGenerationResult\","
            +"\"description\":\"Card CVV Generation Response\","
            +"\"javaInterfaces\":["
                +"\"com.briredex.mcloud.model.IResult\""
            +"],"
            +"\"type\":\"object\","

            +"\"properties\":{"
                +"\"result\":{"
                    +"\"$ref\":\""+"../../../common/Result.json"+"\","
                    +"\"description\":\"Request processing result code\","
                    +"\"index\":1,"
                    +"\"_javaField_\":\"result\""
                +"},"

                +"\"cvv\":{"
                    +"\"type\":\"string\","
                    +"\"description\":\"Card/Token CVV\","
                    +"\"sensitivity\":\"hide\","
                    +"\"index\":2,"
                    +"\"_javaField_\":\"cvv\""
                +"}"
            +"}"
            +"}";
    }

    //  //  //  CborObjectMessage  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //

    @Override
    public CborOutput appendTo(CborOutput co){
        // Null members are omitted, so an empty response writes an empty map.
        co.addMap();
        if(result!=null){
            co.add(1L).add(result);
        }
        if(cvv!=null){
            co.add(2L).add(cvv);
        }
        co.addBreak();
        return co;
    }

    //  //  //  JsonOutputMessage  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //

    @Override
    public JsonOutput appendTo(JsonOutput jo){
        jo.addObjectOpen();
        if(result!=null){
            jo.add("result", result);
        }
        // The CVV is written here exactly as stored; only toString substitutes the shadowAll form.
        if(cvv!=null){
            jo.add("cvv", cvv);
        }
        if(!additionalProperties.isEmpty()){
            for (String pName : this.additionalProperties.keySet()){
                jo.add(pName, additionalProperties.get(pName));
            }
        }
        jo.addObjectClose();
        return jo;
    }

    //  //  //  Object methods  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //

    @Override
    public boolean equals(Object obj) {
        if(obj == this){
            return true;
        }
        if(!(obj instanceof CvvGenerationResult)){
            return false;
        }
        CvvGenerationResult other = (CvvGenerationResult)obj;
        // Extras are compared too, after result and cvv.
        return (this.result == other.result || this.result != null && this.result.equals(other.result))
        && (this.cvv == other.cvv || this.cvv != null && this.cvv.equals(other.cvv))
        && (this.additionalProperties == other.additionalProperties || this.additionalProperties != null && this.additionalProperties.equals(other.additionalProperties));
    }

    /**
     * @return	Optional additional properties, in a key-value map.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Optional additional properties, in a key-value map.
     * @param	name	name of the additional property
     * @return	value of the additional property
     */
    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * <pre>
     * description: Card/Token CVV
     * schema-type: string
     * sensitivity: hide
     * index: 2
     * </pre>
     * @return	Card/Token CVV
     */
    public String getCvv(){
        return cvv;
    }

    /**
     * <pre>
     * description: Request processing result code
     * index: 1
     * </pre>
     * @return	Request processing result code
     */
    @Override
    public Result getResult(){
        // Part of IResult, so code handling results generically can read the code without knowing
        // this type.
        return result;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // With all fields null and no extras, the hash is 29791 (1 → 31 → 961 → 29791).
        result = 31 * result + ((this.result == null) ? 0 : this.result.hashCode());
        result = 31 * result + ((this.cvv == null) ? 0 : this.cvv.hashCode());
        result = 31 * result + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        return result;
    }

    @Override
    public void mergeFrom(CborObject co){
        // Overwrites only the members present in the CBOR map.
        fromCborObject(co);
    }

    @Override
    public void mergeFrom(JsonAny in){
        fromJsonInput(in);
    }

    /**
     * Optional additional properties, in a key-value map.
     * @param	name	name of the additional property
     * @param	value	value of the additional property
     * @return	this object
     */
    public CvvGenerationResult setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * <pre>
     * description: Card/Token CVV
     * schema-type: string
     * sensitivity: hide
     * index: 2
     * </pre>
     * @param	cvv	Card/Token CVV
     */
    public CvvGenerationResult setCvv(String cvv) {
        this.cvv = cvv;
        return this;
    }

    /**
     * <pre>
     * description: Request processing result code
     * index: 1
     * </pre>
     * @param	result	Request processing result code
     */
    @Override
    public CvvGenerationResult setResult(Result result) {
        // Returns this so calls can be chained, even through the IResult signature.
        this.result = result;
        return this;
    }

    @Override
    public String toString(){
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder builder) {
        // Members are written with a trailing comma; the final one is turned into a space below.
        builder.append("{ ");
                if(result!=null){
                    builder.append("\"result\": "); result.toString(builder).append(',');
                }
                if(cvv!=null){
                    builder.append("\"cvv\": ");
                    // The string from JsonLog.shadowAll, not cvv itself, is JSON-quoted into the
                    // log text, in line with the schema's "hide" marker.
                    JsonOutput.addJsonString(builder, JsonLog.shadowAll(cvv));
                    builder.append(',');
                }
        if(!additionalProperties.isEmpty()){
            JsonOutput jo = new JsonOutput(builder);
            builder.append("\"_More\": { ");
            for (String pName : additionalProperties.keySet()){
                jo.add(pName,additionalProperties.get(pName));
            }
            builder.append(" }").append(',');
        }
        // Swaps the last comma for a space, so "{ \"cvv\": …," ends as "{ \"cvv\": … }".
        builder.setCharAt(builder.length()-1,' ');
        builder.append('}');
        return builder;
    }

    // no properties with validation attributes
    @Override
    public void validate() throws ValidationException{}

}
