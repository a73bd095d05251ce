/*
 * Holds one issuing institution's configuration: a name, a code, a list of BIN ranges and a list
 * of allowed application-type strings. It converts it to and from CBOR, keyed by integers 1 to 4,
 * and JSON, keyed by field names. The constructors and mergeFrom share the same readers, which set
 * the two strings and append to the two lists. Unrecognized JSON members are kept in
 * additionalProperties and reach JSON output and toString but not CBOR, whose reader rejects
 * unknown keys. Null or empty lists, and null list entries, are left out of both wire formats.
 */
package com.briredex.mcloud.types.data.fi;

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
import com.briredex.mcloud.types.basic.BinRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Issuing financial institutions configuration
 * 
 * <p>
 * Do not change/remove indexes or fields! Keep backward compatibility!
 * 
 */
public class IssuersConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Application types allowed for this issuer
     * 
     */
    private List<String> appTypes = new ArrayList<>();
    /**
     * Unrecognized JSON members in arrival order; filled only by the JSON reader and
     * setAdditionalProperty, and never written to CBOR.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Issuer code
     * 
     */
    private String code;
    /**
     * Issuer name
     * 
     */
    private String name;
    /**
     * Financial institution BIN ranges
     * 
     */
    private List<BinRange> ranges = new ArrayList<>();

    /**
     * Starts with empty, non-null lists so the readers can append straight away.
     */
    public IssuersConfiguration() {
    }

    public IssuersConfiguration(
        CborObject src) {
        // Uses the shared CBOR reader; ranges and appTypes are appended to the empty lists made by
        // the field initializers.
        fromCborObject(src);
    }

    public IssuersConfiguration(
        JsonAny src) {
        // Unknown JSON keys do not fail here; they are kept in additionalProperties.
        fromJsonInput(src);
    }

    /**
     * 
     * @param name
     *            Issuer name
     * @param code
     *            Issuer code
     * @param ranges
     *            Financial institution BIN ranges
     * @param appTypes
     *            Application types allowed for this issuer
     */
    public IssuersConfiguration(
        String name,
        String code,
        List<BinRange> ranges,
        List<String> appTypes) {
        // Replaces the initial empty lists with the given references. These are not copied and may
        // be null; the writers skip null lists.
        this.name = name;
        this.code = code;
        this.ranges = ranges;
        this.appTypes = appTypes;
    }

    public static IssuersConfiguration from(
        CborValue src) {
        // No null check here, unlike the JSON factory; a new object is always built from
        // src.asObject().
        return new IssuersConfiguration(src.asObject());
    }

    public static IssuersConfiguration from(
        JsonAny src) {
        // A JSON null gives a null result rather than an empty configuration.
        if (src.isNull()) {
            return null;
        }
        IssuersConfiguration obj = new IssuersConfiguration(src);
        return obj;
    }

    private void fromCborObject(
        CborObject src) {
        CborValue value;
        int key;
        for (CborPair where: src) {
            // Keys are read as ints; their order in the map does not matter.
            key = where.getKey().asInt();
            value = where.getValue();
            switch(key) {
                case 1 :
                    // A repeated key 1 or 2 overwrites the earlier string.
                    name = value.asString();
                    break;
                case 2 :
                    code = value.asString();
                    break;
                case 3 :
                    // List members are appended, not replaced. A repeated key 3, or mergeFrom on
                    // an object that already has ranges, adds to the existing entries. Each
                    // element is decoded by BinRange.from.
                    for (Iterator<CborValue> where0 = value.asArray(); where0 .hasNext(); ) {
                        this.ranges.add(BinRange.from(where0 .next()));
                    }
                    break;
                case 4 :
                    for (Iterator<CborValue> where0 = value.asArray(); where0 .hasNext(); ) {
                        // Each array element is read as a CBOR string.
                        this.appTypes.add(where0 .next().asString());
                    }
                    break;
                default :
                    // CBOR input is strict: any key outside 1 to 4 aborts parsing, and members
                    // read before it stay set.
                    throw new CborException(("Unexpected member index: "+key));
            }
        }
    }

    private void fromJsonInput(
        JsonAny src) {
        // Walks the JSON object entries, dispatching each by key name.
        Iterator<JsonEntry> itlookupValue = src.readObject();
        while (itlookupValue.hasNext()) {
            JsonEntry next = itlookupValue.next();
            String key = next.getKey();
            JsonAny value = next.getValue();
            switch (key) {
                case "name":
                    name = value.readString();
                    break;
                case "code":
                    code = value.readString();
                    break;
                case "ranges":
                    // Same append rule as the CBOR reader: merging JSON with two ranges into an
                    // object already holding one leaves three.
                    for (Iterator<JsonAny> itlookupValue0 = value.readArray(); itlookupValue0 .hasNext(); ) {
                        this.ranges.add(BinRange.from(itlookupValue0 .next()));
                    }
                    break;
                case "appTypes":
                    for (Iterator<JsonAny> itlookupValue0 = value.readArray(); itlookupValue0 .hasNext(); ) {
                        this.appTypes.add(itlookupValue0 .next().readString());
                    }
                    break;
                default:
                    // readAny keeps the whole value, so unknown members survive a JSON round trip.
                    setAdditionalProperty(key, value.readAny());
                    break;
            }
        }
    }

    public static String getJsonSchema() {
        // Returns a fixed JSON Schema. Its index values are the CBOR keys used here, and its
        // comment asks that indexes and fields stay unchanged, since stored CBOR data depends on
        // them.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/fi/IssuersConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"IssuersConfiguration\",\"description\":\"Issuing financial institutions configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"name\":{\"type\":\"string\",\"description\":\"Issuer name\",\"index\":1,\"_javaField_\":\"name\"},\"code\":{\"type\":\"string\",\"description\":\"Issuer code\",\"index\":2,\"_javaField_\":\"code\"},\"ranges\":{\"type\":\"array\",\"items\":{\"$ref\":\"../../basic/BinRange.json\"},\"description\":\"Financial institution BIN ranges\",\"index\":3,\"_javaField_\":\"ranges\"},\"appTypes\":{\"type\":\"array\",\"items\":{\"type\":\"string\"},\"description\":\"Application types allowed for this issuer\",\"index\":4,\"_javaField_\":\"appTypes\"}}}";
    }

    @Override
    public CborOutput appendTo(
        CborOutput dst) {
        // The map is closed by the final addBreak instead of being sized, so absent members need
        // no counting.
        dst.addMap();
        if (name!= null) {
            dst.add(1L).add(name);
        }
        if (code!= null) {
            dst.add(2L).add(code);
        }
        // An empty list is treated like null and omitted entirely, so a reader of this output
        // keeps whatever list it already holds.
        if ((ranges!= null)&&(ranges.isEmpty() == false)) {
            // The array's length is not stated up front; the addBreak after the loop closes it,
            // which lets null entries be skipped without recounting.
            dst.add(3L).addArray();
            for (BinRange entry: ranges) {
                if (entry!= null) {
                    // Null entries are dropped, so the written array can be shorter than the list.
                    dst.add(entry);
                }
            }
            dst.addBreak();
        }
        if ((appTypes!= null)&&(appTypes.isEmpty() == false)) {
            dst.add(4L).addArray();
            for (String entry: appTypes) {
                if (entry!= null) {
                    dst.add(entry);
                }
            }
            dst.addBreak();
        }
        // This break closes the map opened by addMap; the earlier breaks close the arrays.
        dst.addBreak();
        return dst;
    }

    @Override
    public JsonOutput appendTo(
        JsonOutput dst) {
        dst.addObjectOpen();
        if (name!= null) {
            dst.add("name", name);
        }
        if (code!= null) {
            dst.add("code", code);
        }
        // Same omission rules as the CBOR writer: null or empty lists are left out and null
        // entries skipped.
        if ((ranges!= null)&&(ranges.isEmpty() == false)) {
            dst.addArrayOpen("ranges");
            for (BinRange entry: ranges) {
                if (entry!= null) {
                    dst.add(entry);
                }
            }
            dst.addArrayClose();
        }
        if ((appTypes!= null)&&(appTypes.isEmpty() == false)) {
            dst.addArrayOpen("appTypes");
            for (String entry: appTypes) {
                if (entry!= null) {
                    dst.add(entry);
                }
            }
            dst.addArrayClose();
        }
        // Extra members are appended after the known ones, in insertion order.
        if (!additionalProperties.isEmpty()) {
            for (String key: additionalProperties.keySet()) {
                dst.add(key, additionalProperties.get(key));
            }
        }
        dst.addObjectClose();
        return dst;
    }

    @Override
    public boolean equals(
        Object other) {
        if (other == (this)) {
            return true;
        }
        if ((other instanceof IssuersConfiguration) == false) {
            return false;
        }
        IssuersConfiguration rhs = ((IssuersConfiguration) other);
        // Compares name, code, both lists element by element through List.equals, and
        // additionalProperties. Lists that hold the same entries in a different order are not
        // equal.
        return ((((((name == rhs.name)||((name!= null)&&name.equals(rhs.name)))&&((code == rhs.code)||((code!= null)&&code.equals(rhs.code))))&&((appTypes == rhs.appTypes)||((appTypes!= null)&&appTypes.equals(rhs.appTypes))))&&((additionalProperties == rhs.additionalProperties)||((additionalProperties!= null)&&additionalProperties.equals(rhs.additionalProperties))))&&((ranges == rhs.ranges)||((ranges!= null)&&ranges.equals(rhs.ranges))));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, not a copy; changes through it affect output, equals and hashCode.
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(
        String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * Application types allowed for this issuer
     * 
     */
    public List<String> getAppTypes() {
        // Returns the live list; adding to it changes what is serialized and compared.
        return this.appTypes;
    }

    /**
     * Issuer code
     * 
     */
    public String getCode() {
        return this.code;
    }

    /**
     * Issuer name
     * 
     */
    public String getName() {
        return this.name;
    }

    /**
     * Financial institution BIN ranges
     * 
     */
    public List<BinRange> getRanges() {
        return this.ranges;
    }

    @Override
    public int hashCode() {
        // Mixes the same five members that equals compares, using the 31 multiplier, so equal
        // objects hash alike.
        int result = 1;
        result = ((result* 31)+((name == null)? 0 :name.hashCode()));
        result = ((result* 31)+((code == null)? 0 :code.hashCode()));
        result = ((result* 31)+((appTypes == null)? 0 :appTypes.hashCode()));
        result = ((result* 31)+((additionalProperties == null)? 0 :additionalProperties.hashCode()));
        result = ((result* 31)+((ranges == null)? 0 :ranges.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(
        CborObject src) {
        // Merging reuses the reader: strings present in src replace the current ones, while list
        // entries are appended to the current lists.
        fromCborObject(src);
    }

    @Override
    public void mergeFrom(
        JsonAny src) {
        fromJsonInput(src);
    }

    public IssuersConfiguration setAdditionalProperty(
        String name, JsonAny value) {
        // Overwrites any existing entry with the same name.
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Application types allowed for this issuer
     * 
     * @param appTypes
     *            Application types allowed for this issuer (null to clear value)
     * @return
     *     IssuersConfiguration object for chaining
     */
    public IssuersConfiguration setAppTypes(
        List<String> appTypes) {
        // Stores the reference as given; a null list is skipped by the writers.
        this.appTypes = appTypes;
        return this;
    }

    /**
     * Issuer code
     * 
     * @param code
     *            Issuer code (null to clear value)
     * @return
     *     IssuersConfiguration object for chaining
     */
    public IssuersConfiguration setCode(
        String code) {
        this.code = code;
        return this;
    }

    /**
     * Issuer name
     * 
     * @param name
     *            Issuer name (null to clear value)
     * @return
     *     IssuersConfiguration object for chaining
     */
    public IssuersConfiguration setName(
        String name) {
        this.name = name;
        return this;
    }

    /**
     * Financial institution BIN ranges
     * 
     * @param ranges
     *            Financial institution BIN ranges (null to clear value)
     * @return
     *     IssuersConfiguration object for chaining
     */
    public IssuersConfiguration setRanges(
        List<BinRange> ranges) {
        this.ranges = ranges;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(
        StringBuilder dst) {
        // Builds JSON-like text where each member ends with a comma, trimmed at the end.
        dst.append("{ ");
        if (name!= null) {
            dst.append("\"name\": ");
            // addJsonString quotes and escapes the text so it reads as a JSON string.
            JsonOutput.addJsonString(dst, name);
            dst.append(',');
        }
        if (code!= null) {
            dst.append("\"code\": ");
            JsonOutput.addJsonString(dst, code);
            dst.append(',');
        }
        if ((ranges!= null)&&(ranges.isEmpty() == false)) {
            dst.append("\"ranges\": ");
            dst.append('[');
 			// Unlike the wire writers, this prints null entries as null, and appends a separator
 			// only when another element follows. For example, appTypes A and B print as ["A",
 			// "B"].
 			for (Iterator<BinRange> it0 = ranges.iterator(); it0 .hasNext(); ) {
 				BinRange next0 = it0 .next();
 				if (next0 != null) {
 					next0.toString(dst);
 				} else {
 					dst.append("null");
 				}
	 			// Leaving the loop before the separator keeps a comma from following the last
	 			// element.
	 			if (!it0.hasNext()) {
	 				break;
	 			}
	 			dst.append(", ");
 			}
 			// The trailing comma is removed later by setCharAt if this is the last member.
 			dst.append("],");
        }
        if ((appTypes!= null)&&(appTypes.isEmpty() == false)) {
            dst.append("\"appTypes\": ");
            dst.append('[');
 			for (Iterator<String> it0 = appTypes.iterator(); it0 .hasNext(); ) {
 				String next0 = it0 .next();
 				if (next0 != null) {
		 			JsonOutput.addJsonString(dst, next0);
 				} else {
 					dst.append("null");
 				}
	 			if (!it0.hasNext()) {
	 				break;
	 			}
	 			dst.append(", ");
 			}
 			dst.append("],");
        }
        if (!additionalProperties.isEmpty()) {
 			// Wraps the same StringBuilder, so the entries it adds appear between the _More braces
 			// written around the loop.
 			JsonOutput out = new JsonOutput(dst);
			dst.append("\"_More\": { ");
            for (String key: additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
            }
			dst.append(" },");
        }
        // Turns the last comma into a space, or rewrites the opening brace's space when nothing
        // was written, so an empty configuration prints as { }.
        dst.setCharAt((dst.length()- 1), ' ');
        dst.append('}');
        return dst;
    }

    @Override
    public void validate()
        throws ValidationException {
    }

}
