/*
 * Holds a client registration id: a registration type, a list of id segments and an optional
 * private part, plus any unknown JSON members. It is read from CBOR, where members are keyed by
 * the integers 1 to 3, or from JSON, where they are keyed by name, and it writes back to both
 * forms. Both readers merge into the current state, so the constructors and mergeFrom share the
 * same logic. toString masks the private part, and validate checks only that a type is present.
 */
package com.briredex.mcloud.types.basic;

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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**********************************************************************************************************************
 * Client registration id
 */

public class RegistrationId implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
   public RegistrationId()
   {
   }

   /**
    * Decoding starts from the default empty ids list, so CBOR segments are appended to it.
    */
   public RegistrationId(CborObject obj)
   {
      fromCborObject(obj);
   }

   public RegistrationId(JsonAny any)
   {
      fromJsonInput(any);
   }

   public RegistrationId(RegistrationType type)
   {
      this.type = type;
   }

   public RegistrationId(RegistrationType type, String pid)
   {
      this.type = type;
      this.pid  = pid;
   }

   public RegistrationId(RegistrationType type, List<String> ids)
   {
      this.type = type;
      this.ids = ids;
   }

   public RegistrationId(RegistrationType type, List<String> ids, String pid)
   {
      this.type = type;
      this.ids = ids;
      this.pid  = pid;
   }

   /**
    * Unlike the JSON factory below, this one has no null check and always builds an object.
    */
   public static RegistrationId from(CborValue value)
   {
      return new RegistrationId(value.asObject());
   }

   public static RegistrationId from(JsonAny any)
   {
      return any.isNull() ? null : new RegistrationId(any);
   }

   /**
    * Scalar members overwrite earlier values, but segments are appended to the existing list.
    * Merging twice therefore concatenates the ids.
    */
   private void fromCborObject(CborObject obj)
   {
      for (CborPair p : obj)
      {
         // Keys are integers here; they match the "index" values in the schema below.
         final int  i = p.getKey().asInt();
         final CborValue v = p.getValue();
         switch (i)
         {
         // The CBOR form carries the enum ordinal, so index 0 maps to GID.
         case 1:  type = RegistrationType.from(v); break;
         // The list is recreated only if setIds(null) cleared it; otherwise each array string is
         // added after the current entries.
         case 2: { if (ids == null) { ids = new ArrayList<>(); } for (Iterator<CborValue> I = v.asArray(); I.hasNext(); ) {  ids.add(I.next().asString()); }} break;
         case 3:  pid = v.asString(); break;
         // Unknown integer keys abort CBOR decoding, while unknown JSON keys are kept.
         default: throw new CborException("Unexpected member index: " + i);
         }
      }
   }

    private void fromJsonInput(JsonAny any)
    {
        for (Iterator<JsonEntry> I = any.readObject(); I.hasNext(); )
        {
            final JsonEntry entry = I.next();
            final String key = entry.getKey();
            final JsonAny   val = entry.getValue();
            switch (key)
            {
            case "type": type = RegistrationType.from(val); break;
            // This follows the same append rule as the CBOR reader: existing segments stay in
            // place.
            case "ids":  { if (ids == null) { ids = new ArrayList<>(); } for (Iterator<JsonAny> II = val.readArray(); II.hasNext(); ) {  ids.add(II.next().readString()); }} break;
            case "pid":  pid = val.readString(); break;
            // Unknown names are preserved so that they can be written back by appendTo(JsonOutput)
            // and shown in toString.
            default:     setAdditionalProperty(key, val.readAny()); break;
            }
        }
    }

   public static String getJsonSchema()
   {
      // The "index" values are the integer keys used by the CBOR reader and writer, so they must
      // stay fixed. The listed cases ("type"+"ids" or "type"+"pid") are not checked by validate.
      return("{\"$id\":\"https://briredex.com/scheme/mcloud/basic/RegistrationId.json\","
                + "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
                + "\"title\":\"RegistrationId\","
                + "\"description\":\"Client registration id\","
                + "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
                + "\"type\":\"object\","
                + "\"properties\":{\"type\":{\"$ref\":\"./RegistrationType.json\",\"description\":\"Type of Id\",\"index\":1,\"_javaField_\":\"type\"},"
                                + "\"ids\":{\"type\":\"array\",\"items\":{\"type\":\"string\",\"description\":\"Registered id segments (e.g.: prefix, series, number , suffix, variant)\"},\"index\":2,\"_javaField_\":\"ids\"},"
                                + "\"pid\":{\"type\":\"string\",\"description\":\"private id part\",\"sensitivity\":\"mask\",\"index\":3,\"_javaField_\":\"pid\"}},"
                + "\"required\":[\"type\"],"
                + "\"cases\":{\"Normal Registration\":[\"type\",\"ids\"],"
                            + "\"Private Registration\":[\"type\",\"pid\"]}}"
             );
   }

   @Override
   public CborOutput appendTo(CborOutput output)
   {
           // The map opened here is closed by the final addBreak, and the ids array by its own
           // addBreak. Only members 1 to 3 are written, so additional properties never reach CBOR.
           output.addMap();
      // The type is written as its ordinal, which from(CborValue) turns back into the constant.
      if (type != null) { output.add(1L).add(type.ordinal()); }
      // An empty list is omitted entirely, so it decodes back as the default empty list.
      if (ids != null && !ids.isEmpty())
      {     output.add(2L).addArray();
            for (String item : ids)
            {
               // Null segments are dropped, so a list ["A", null, "B"] is written as two items.
               if (item != null) { output.add(item); }
            }
            output.addBreak();
      }
      if (pid != null) { output.add(3L).add(pid); }
      output.addBreak();
      return output;
   }

    @Override
    public JsonOutput appendTo(JsonOutput output)
    {
            output.addObjectOpen();
        if (type != null) { output.add("type", type); }
        if (ids != null && !ids.isEmpty())
        {     output.addArrayOpen("ids");
              for (String item : ids)
              {
                 if (item != null) { output.add(item); }
              }
              output.addArrayClose();
        }
        if (pid != null) { output.add("pid", pid); }
        // Unknown members come last, in the order they were read, because the map is a
        // LinkedHashMap.
        if (!additionalProperties.isEmpty())
        {
            for (String key : additionalProperties.keySet()) { output.add(key, additionalProperties.get(key)); }
        }
        output.addObjectClose();
        return output;
    }

   @Override
   public boolean equals(Object other)
   {
       if (other == this) { return true; }
       if (!(other instanceof RegistrationId)) { return false; }
       final RegistrationId oth = (RegistrationId)other;
       // All four members must match. ids is compared by list equality, so order and duplicates
       // matter.
       return (((ids == oth.ids) || (ids != null && ids.equals(oth.ids)))
               && ((pid == oth.pid) || (pid != null && pid.equals(oth.pid)))
               && ((additionalProperties == oth.additionalProperties) || (additionalProperties != null
                     && additionalProperties.equals(oth.additionalProperties)))
               && ((type == oth.type) || (type != null && type.equals(oth.type)))
              );
   }

   public Map<String,JsonAny> getAdditionalProperties() { return additionalProperties; }

   public JsonAny getAdditionalProperty(String name) { return additionalProperties.get(name); }

   public List<String> getIds() { return ids; }

   public String getPid() { return pid; }

   public RegistrationType getType() { return type; }

   @Override
   public int hashCode()
   {
       // Each member is folded in with a factor of 31. With empty ids (hash 1), a null pid, an
       // empty map and a null type, this gives ((1+31)*31*31)*31 = 953312.
       return ((((((((ids == null) ? 0 : ids.hashCode()) + 31) * 31) + ((pid == null) ? 0 : pid.hashCode())) * 31)
                  + ((additionalProperties == null) ? 0 : additionalProperties.hashCode())) * 31
              + ((type == null) ? 0 : type.hashCode())
              );
   }

   @Override
   public void mergeFrom(CborObject obj) { fromCborObject(obj); }

   @Override
   public void mergeFrom(JsonAny any) { fromJsonInput(any); }

   /**
    * A repeated name replaces the earlier value without changing its position.
    */
   public RegistrationId setAdditionalProperty(String name, JsonAny value)
   {
      additionalProperties.put(name, value);
      return this;
   }

   /**
    * The caller's list is kept as-is, so later changes to it show up here. Passing null makes a
    * later merge start a fresh list.
    */
   public RegistrationId setIds(List<String> ids)
   {
      this.ids = ids;
      return this;
   }

   public RegistrationId setPid(String pid)
   {
      this.pid  = pid;
      return this;
   }

   public RegistrationId setType(RegistrationType type)
   {
      this.type = type;
      return this;
   }

   @Override
   public String toString()
   {
      return(toString(new StringBuilder()).toString());
   }

   @Override
   public StringBuilder toString(StringBuilder strb)
   {
       strb.append("{ ");
       // Each present member ends with a comma; the last comma is removed at the end.
       if (type != null) { type.toString(strb.append("\"type\": ")).append(','); }
       if (ids != null && !ids.isEmpty())
       {
           strb.append("\"ids\": [");
           for (Iterator<String> I = ids.iterator(); I.hasNext(); )
           {
              final String value = I.next();
              // Unlike the CBOR and JSON writers, null segments are printed here as null rather
              // than skipped.
              if (value != null) { JsonOutput.addJsonString(strb, value); } else { strb.append("null"); }
              // Breaking after the last element means no separator follows it.
              if (!I.hasNext()) { break; } else { strb.append(", "); }
           }
           strb.append("],");
       }
       // The private part is passed through JsonLog.shadow before printing, matching the "mask"
       // sensitivity in the schema.
       if (pid != null) { JsonOutput.addJsonString(strb.append("\"pid\": "), JsonLog.shadow(pid)); strb.append(','); }
       if (!additionalProperties.isEmpty())
       {
           // Unknown members are written by a JsonOutput into the same builder, grouped under
           // "_More".
           final JsonOutput output = new JsonOutput(strb);
           strb.append("\"_More\": { ");
           for (String name : additionalProperties.keySet()) { output.add(name, additionalProperties.get(name)); }
           strb.append(" },");
       }
       // This turns the trailing comma into a space. A type-only id prints as { "type": "GID" },
       // and an empty one as { }, since the space after "{" is simply overwritten.
       strb.setCharAt(strb.length() - 1, ' ');
       return strb.append('}');
   }

   @Override
   public void validate() throws ValidationException
   {
      // Only the schema's required "type" is enforced; ids and pid may both be absent.
      if (type == null) { throw new PropertyMissingException("type"); }
   }

   /**
    * Starts as an empty list, so getIds returns an empty list rather than null until setIds
    * changes it.
    */
   private List<String> ids = new ArrayList<>();

   private String pid;

   private RegistrationType type;

   private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
}
