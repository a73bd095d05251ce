/*
 * Represents a problem report with five optional fields (type, title, status, detail, reason) plus
 * any extra JSON members, and converts it to and from CBOR and JSON. Decoding runs through
 * fromCborObject or fromJsonInput, which are reached from the constructors, the static from
 * methods and mergeFrom; each assigns only the members present in the input. CBOR uses integer
 * keys 1 to 5, the same numbers as the schema's index values, while JSON uses the member names.
 * Extra members live only on the JSON side: CBOR output omits them and CBOR input rejects any key
 * outside 1 to 5.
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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Problem
 * <p>
 * Problem Json, similar to RFC-7807
 * <p>
 * <b>Keep backward compatibility: do not remove fields!</b>
 * <p>
 * There are 1 cases that have distinct description of mutually exclusive requirements:
 * <ul>
 * <li>type, status & text: <tt>type, title, status</tt></li>
 * </ul>
 */

public class Problem implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
   /**
    * Each scalar field may be null, meaning absent; every encoder here skips null fields instead
    * of writing a null value, so an unset field does not appear in CBOR, JSON or toString output.
    */
   private String type;
   private String title;
   private Integer status;
   private String detail;
   private String reason;
   /**
    * Holds JSON members whose names are not one of the five known ones, in the order they were
    * read or set. Every constructor creates this map, so the encoders can call isEmpty on it
    * without a null check.
    */
   private Map<String, JsonAny> additionalProperties;


   public Problem() {
       this.additionalProperties = new LinkedHashMap<String, JsonAny>();
   }

   /**
    * Decoding happens inside the constructor, so an unexpected CBOR key makes the constructor
    * throw and no Problem is returned.
    */
   public Problem(CborObject obj) {
       this.additionalProperties = new LinkedHashMap<String, JsonAny>();
       fromCborObject(obj);
   }

   public Problem(JsonAny json) {
       this.additionalProperties = new LinkedHashMap<String, JsonAny>();
       fromJsonInput(json);
   }

   /**
    * Sets the three members listed together in the schema's "type, status & text" case; detail and
    * reason stay null.
    */
   public Problem(String type, String title, Integer status) {
       this.additionalProperties = new LinkedHashMap<String, JsonAny>();
       this.type = type;
       this.title = title;
       this.status = status;
   }

   public Problem(String type, String title, Integer status, String detail, String reason) {
       this.additionalProperties = new LinkedHashMap<String, JsonAny>();
       this.type = type;
       this.title = title;
       this.status = status;
       this.detail = detail;
       this.reason = reason;
   }


   /**
    * Unlike the JSON variant there is no null check here; the item goes straight to asObject,
    * whatever it holds.
    */
   public static Problem from(CborValue item) {
       return new Problem(item.asObject());
   }

   public static Problem from(JsonAny json) {
       // A JSON null gives a null result rather than an empty Problem, so callers must be ready
       // for null.
       return json.isNull() ? null : new Problem(json);
   }

   /**
    * Maps each integer key to a field, e.g. the pair 3 -> 404 sets status to 404 through asInt.
    * Pairs are applied in input order, so a repeated key leaves the last value.
    */
   private void fromCborObject(CborObject obj) {
       for (CborPair pair : obj) {
           int _propIx_ = pair.getKey().asInt();
           CborValue _val_ = pair.getValue();
           switch (_propIx_) {
           case 1:
               this.type = _val_.asString();
               break;
           case 2:
               this.title = _val_.asString();
               break;
           case 3:
               this.status = _val_.asInt();
               break;
           case 4:
               this.detail = _val_.asString();
               break;
           case 5:
               this.reason = _val_.asString();
               break;
           default:
               // Any key other than 1 to 5 stops decoding; fields assigned from earlier pairs keep
               // their new values, so a mergeFrom that fails here leaves the object partly
               // updated.
               throw new CborException("Unexpected member index: " + _propIx_);
           }
       }
   }

   /**
    * Only members present in the input are assigned; fields not mentioned keep their current
    * values, which is what lets mergeFrom overlay one document onto another.
    */
   private void fromJsonInput(JsonAny json) {
       Iterator<JsonEntry> jsonIter = json.readObject();
       while (jsonIter.hasNext()) {
           JsonEntry entry = jsonIter.next();
           String propName = entry.getKey();
           JsonAny propVal = entry.getValue();
           switch (propName) {
           case "type":
               this.type = propVal.readString();
               break;
           case "title":
               this.title = propVal.readString();
               break;
           case "status":
               this.status = propVal.readInt();
               break;
           case "detail":
               this.detail = propVal.readString();
               break;
           case "reason":
               this.reason = propVal.readString();
               break;
           default:
               // Unknown names are stored rather than rejected, so they are written back out by
               // the JSON appendTo; a repeated unknown name replaces the earlier value in the map.
               this.setAdditionalProperty(propName, propVal.readAny());
               break;
           }
       }
   }

   /**
    * The index value of each property must match the integer key used for that field in
    * fromCborObject and the CBOR appendTo; changing one without the others breaks CBOR round
    * trips. The schema has no required list, which matches validate accepting any state.
    */
   public static String getJsonSchema() {
       return "{" + "\"$id\":" + "\"https://schemas.example/scheme/mcloud/common/Problem.json\","
           + "\"$schema\":" + "\"http://json-schema.org/draft-07/schema#\","
           + "\"title\":" + "\"Problem\","
           + "\"description\":" + "\"Problem Json, similar to RFC-7807\","
           + "\"$comment\":" + "\"Keep backward compatibility: do not remove fields!\","
           + "\"type\":" + "\"object\","
           + "\"properties\":" + "{"
                + "\"type\":" + "{"
                    + "\"type\":" + "\"string\","
                    + "\"description\":" + "\"Problem type identifier\","
                    + "\"index\":" + "1,"
                    + "\"_javaField_\":" + "\"type\""
                + "}" + ","
                + "\"title\":" + "{"
                    + "\"type\":" + "\"string\","
                    + "\"description\":" + "\"A short, human-readable summary of the problem type.\","
                    + "\"index\":" + "2,"
                    + "\"_javaField_\":" + "\"title\""
                + "}" + ","
                + "\"status\":" + "{"
                    + "\"type\":" + "\"integer\","
                    + "\"description\":" + "\"The HTTP status code\","
                    + "\"index\":" + "3,"
                    + "\"_javaField_\":" + "\"status\""
                + "}" + ","
                + "\"detail\":" + "{"
                    + "\"type\":" + "\"string\","
                    + "\"description\":" + "\"A human-readable explanation specific to this occurrence of the problem\","
                    + "\"index\":" + "4,"
                    + "\"_javaField_\":" + "\"detail\""
                + "}" + ","
                + "\"reason\":" + "{"
                    + "\"type\":" + "\"string\","
                    + "\"description\":" + "\"Additional reason text/code\","
                    + "\"index\":" + "5,"
                    + "\"_javaField_\":" + "\"reason\""
                + "}"
           + "}" + ","
           + "\"cases\":" + "{"
                + "\"type, status & text\":" + "["
                    + "\"type\","
                    + "\"title\","
                    + "\"status\""
                + "]"
           + "}"
       + "}";
   }

    @Override
    public CborOutput appendTo(CborOutput cbor) {
        // Keys are written in ascending order and null fields are skipped, e.g. a Problem with
        // only status 404 becomes a map holding the single pair 3 -> 404. The addMap here is
        // closed by the addBreak at the end.
        cbor.addMap();
        if (this.type != null) {
            cbor.add(1L).add(this.type);
        }
        if (this.title != null) {
            cbor.add(2L).add(this.title);
        }
        if (this.status != null) {
            cbor.add(3L).add(this.status.intValue());
        }
        if (this.detail != null) {
            cbor.add(4L).add(this.detail);
        }
        if (this.reason != null) {
            cbor.add(5L).add(this.reason);
        }
        cbor.addBreak();
        return cbor;
    }

    @Override
    public JsonOutput appendTo(JsonOutput json) {
        // Writes the known fields first in a fixed order, then the extra members in map order.
        json.addObjectOpen();
        if (this.type != null) {
            json.add("type", this.type);
        }
        if (this.title != null) {
            json.add("title", this.title);
        }
        if (this.status != null) {
            json.add("status", this.status.intValue());
        }
        if (this.detail != null) {
            json.add("detail", this.detail);
        }
        if (this.reason != null) {
            json.add("reason", this.reason);
        }
        if (!this.additionalProperties.isEmpty()) {
            for (String name : this.additionalProperties.keySet()) {
                json.add(name, this.additionalProperties.get(name));
            }
        }
        json.addObjectClose();
        return json;
    }

    @Override
public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof Problem) == false) {
            return false;
        }
        Problem rhs = ((Problem) other);
        // Null-safe comparison of all six fields, extra members included, so two Problems with the
        // same scalar fields but different extra members are not equal.
        return ((((((((((this.reason == rhs.reason) || ((this.reason!= null)&&this.reason.equals(rhs.reason)))&&((this.detail == rhs.detail)||((this.detail!= null)&&this.detail.equals(rhs.detail))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.type == rhs.type)||((this.type!= null)&&this.type.equals(rhs.type))))&&((this.title == rhs.title)||((this.title!= null)&&this.title.equals(rhs.title))))&&((this.status == rhs.status)||((this.status!= null)&&this.status.equals(rhs.status)))))));
   }

   /**
    * Returns the live map, not a copy; changes made through it change this object, its JSON output
    * and its equality.
    */
   public Map<String, JsonAny> getAdditionalProperties() {
       return this.additionalProperties;
   }

   public JsonAny getAdditionalProperty(String name) {
       return this.additionalProperties.get(name);
   }

   public String getDetail() {
       return this.detail;
   }

   public String getReason() {
       return this.reason;
   }

   public Integer getStatus() {
       return this.status;
   }

   public String getTitle() {
       return this.title;
   }

   public String getType() {
       return this.type;
   }

   @Override
   public int hashCode() {
       int result = 1;
       // Combines the same six fields that equals compares, so equal objects hash alike. The
       // fields are mutable, so changing one after storing the object in a hash-based collection
       // changes its hash.
       result = ((result* 31)+((this.reason == null)? 0 :this.reason.hashCode()));
       result = ((result* 31)+((this.detail == null)? 0 :this.detail.hashCode()));
       result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
       result = ((result* 31)+((this.type == null)? 0 :this.type.hashCode()));
       result = ((result* 31)+((this.title == null)? 0 :this.title.hashCode()));
       result = ((result* 31)+((this.status == null)? 0 :this.status.hashCode()));
       return result;
   }

   /**
    * Overlays the input onto the current state: fields absent from the input keep their values and
    * nothing is cleared.
    */
   @Override
   public void mergeFrom(CborObject obj) {
    fromCborObject(obj);
   }

   @Override
   public void mergeFrom(JsonAny json) {
    fromJsonInput(json);
   }

   /**
    * A name that is already present has its value replaced; returns this so calls can be chained.
    */
   public Problem setAdditionalProperty(String name, JsonAny value) {
       this.additionalProperties.put(name, value);
       return this;
   }

   public Problem setDetail(String value) {
       this.detail = value;
       return this;
   }

   public Problem setReason(String value) {
       this.reason = value;
       return this;
   }

   public Problem setStatus(Integer value) {
       this.status = value;
       return this;
   }

   public Problem setTitle(String value) {
       this.title = value;
       return this;
   }

   public Problem setType(String value) {
       this.type = value;
       return this;
   }

   @Override
   public String toString() {
       return toString(new StringBuilder()).toString();
   }

   @Override
   public StringBuilder toString(StringBuilder sb) {
       // Each present field appends a trailing comma, and the last character is later replaced by
       // a space. For example, with only status 500 the text becomes { "status": 500 } and with no
       // fields at all it becomes { }.
       sb.append("{ ");
       if (this.type != null) {
           sb.append("\"type\": ");
           JsonOutput.addJsonString(sb, this.type);
           sb.append(',');
       }
       if (this.title != null) {
           sb.append("\"title\": ");
           JsonOutput.addJsonString(sb, this.title);
           sb.append(',');
       }
       if (this.status != null) {
           sb.append("\"status\": ");
           sb.append(this.status.toString());
           sb.append(',');
       }
       if (this.detail != null) {
           sb.append("\"detail\": ");
           JsonOutput.addJsonString(sb, this.detail);
           sb.append(',');
       }
       if (this.reason != null) {
           sb.append("\"reason\": ");
           JsonOutput.addJsonString(sb, this.reason);
           sb.append(',');
       }
       if (!this.additionalProperties.isEmpty()) {
           // The JsonOutput writes into the same builder, so the extra members land inside the
           // "_More" object with JSON formatting.
           JsonOutput output = new JsonOutput(sb);
           sb.append("\"_More\": { ");
           for (String name : this.additionalProperties.keySet()) {
               output.add(name, this.additionalProperties.get(name));
           }
           sb.append(" },");
       }
       // Replaces the trailing comma of the last field with a space; when nothing was written this
       // overwrites the space after the opening brace, which changes nothing.
       sb.setCharAt((sb.length()- 1), ' ');
       sb.append('}');
       return sb;
   }

    /**
     * Accepts every state, since no member of Problem is required.
     */
    @Override
    public void validate()   throws ValidationException
    {
    }

}
