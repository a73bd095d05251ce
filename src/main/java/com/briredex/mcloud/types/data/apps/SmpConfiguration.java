/*
 * Holds one SMP front-end configuration record and converts it to and from two wire forms. One is
 * CBOR maps keyed by the integer field indexes 1 to 9; the other is JSON objects keyed by field
 * name. Reading goes through fromCborObject or fromJsonInput, which both the constructors and
 * mergeFrom call, so values are set onto an existing instance's current state. Writing goes
 * through the two appendTo overloads, which skip null fields and empty destination lists, while
 * toString builds JSON-like text by hand. JSON keys it does not recognise are kept in
 * additionalProperties and written back in JSON and toString output, but not in CBOR.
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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*2j

 {
  "$id": "https://briredex.com/scheme/mcloud/data/apps/SmpConfiguration.json",
  "$schema": "http://json-schema.org/draft-07/schema#",
  "title": "SmpConfiguration",
  "description": "SMP front-end configuration",
  "$comment": "Do not change/remove indexes or fields! Keep backward compatibility!",
  "type": "object",
  "properties": {
    "publicKey": {
      "type": "string",
      "format": "base64url",
      "description": "Public key for SMP",
      "index": 1,
      "_javaField_": "publicKey"
    },
    "privateKey": {
      "type": "string",
      "format": "base64url",
      "description": "Private key for SMP",
      "index": 2,
      "_javaField_": "privateKey"
    },
    "minVersion": {
      "type": "integer",
      "description": "Minimum SMP version allowed, if absent current and current-1 only",
      "index": 3,
      "_javaField_": "minVersion"
    },
    "destinations": {
      "type": "array",
      "items": {
        "$ref": "./AppTypeDestination.json"
      },
      "description": "White list of allowed destinations",
      "index": 4,
      "_javaField_": "destinations"
    },
    "sessionExp": {
      "type": "integer",
      "description": "Session expiration time in seconds, default 60 min",
      "default": 3600,
      "index": 5,
      "_javaField_": "sessionExp"
    },
    "id": {
      "type": "string",
      "description": "SMP Configuration id (machine readable)",
      "index": 6,
      "_javaField_": "id"
    },
    "mskLifetime": {
      "type": "integer",
      "description": "Lifetime for MSK in seconds",
      "index": 7,
      "_javaField_": "mskLifetime"
    },
    "mskReplenish": {
      "type": "integer",
      "description": "Replenishment for MSK in seconds",
      "index": 8,
      "_javaField_": "mskReplenish"
    },
    "name": {
      "type": "string",
      "description": "SMP Configuration name (human readable)",
      "index": 9,
      "_javaField_": "name"
    }
  }
}
 */

public class SmpConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	/**
	 * Starts as an empty list so both readers can append to it; the setter and the full
	 * constructor replace it with the caller's list itself, not a copy.
	 */
	private List<AppTypeDestination> destinations = new ArrayList<AppTypeDestination>(); //White list of allowed destinations
	/**
	 * Defaults to 3600 seconds, so a fresh or decoded instance writes index 5 unless this is
	 * explicitly set to null.
	 */
	private Integer sessionExp = 3600;
	/**
	 * Insertion-ordered, so unrecognised JSON keys are written back in the order they were first
	 * read.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
	/**
	 * Raw key bytes, stored as given; JSON carries them as base64 text and CBOR as byte strings.
	 */
	private byte[] publicKey;
	private byte[] privateKey;
	private Integer minVersion;
	private String id;
	private Integer mskLifetime;
	private Integer mskReplenish;
	private String name;

	public SmpConfiguration () {}

	/**
	 * Decodes on top of the field defaults, so input without index 5 keeps sessionExp at 3600 and
	 * input without index 4 leaves destinations empty.
	 */
	public SmpConfiguration (CborObject o) { fromCborObject (o); }

	public SmpConfiguration (JsonAny o) { fromJsonInput (o); }

	/**
	 * Stores every argument as given, including the list and both arrays, so later changes the
	 * caller makes through those references show in this instance; additionalProperties stays
	 * empty.
	 */
	public SmpConfiguration (byte[] publicKey, byte[] privateKey, Integer minVersion, List<AppTypeDestination> destinations, Integer sessionExp, String id,Integer mskLifetime, Integer mskReplenish, String name) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
		this.minVersion = minVersion;
		this.destinations = destinations;
		this.sessionExp = sessionExp;
		this.id = id;
		this.mskLifetime = mskLifetime;
		this.mskReplenish = mskReplenish;
		this.name = name;
	}

	/**
	 * Unlike the JSON overload this has no null check, so the result for a non-map value depends
	 * entirely on asObject.
	 */
	public static SmpConfiguration from (CborValue o) { return new SmpConfiguration (o.asObject()); }

	/**
	 * A JSON null yields null instead of an instance, so callers must handle a null result.
	 */
	public static SmpConfiguration from (JsonAny o) {
		if (o.isNull()) { return null; }
		return new SmpConfiguration (o);
	}

	/**
	 * Each pair is keyed by the schema index, for example key 6 fills id. Keys may come in any
	 * order, and a repeated scalar key overwrites the earlier value. An index outside 1 to 9
	 * aborts with CborException, and any fields already set from earlier pairs stay set on this
	 * instance.
	 */
	private void fromCborObject (CborObject o) {
		for (CborPair p : o) {
			final int i = p.getKey().asInt();
			final CborValue v = p.getValue();
			switch (i) {
			case 1: publicKey = v.asBytes(); break;
			case 2: privateKey = v.asBytes(); break;
			case 3: minVersion = v.asInt(); break;
			case 4: {
				// Appends rather than replaces, so merging two inputs that both carry index 4
				// yields the combined list.
				final Iterator<CborValue> a = v.asArray(); while (a.hasNext()) { destinations.add (AppTypeDestination.from(a.next())); }
			} break;
			case 5: sessionExp = v.asInt(); break;
			case 6: id = v.asString(); break;
			case 7: mskLifetime = v.asInt(); break;
			case 8: mskReplenish = v.asInt(); break;
			case 9: name = v.asString(); break;
			default: throw new CborException ("Unexpected member index: " + i);
			}
		}
	}

	/**
	 * Matches keys by name, in any order. Any key not listed, including a misspelt one, is kept in
	 * additionalProperties rather than rejected, which is the main difference from the CBOR
	 * reader.
	 */
	private void fromJsonInput (JsonAny o) {
		final Iterator<JsonEntry> a = o.readObject(); while (a.hasNext()) {
			final JsonEntry e = a.next();
			final String k = e.getKey(); final JsonAny v = e.getValue(); switch (k) {
			case "id": id = v.readString(); break;
			case "name": name = v.readString(); break;
			// Base64 text is decoded to raw bytes before storage, so the getters return bytes,
			// never the text.
			case "publicKey": publicKey = JsonSource.decode64(v.readString()); break;
			case "privateKey": privateKey = JsonSource.decode64(v.readString()); break;
			case "minVersion": minVersion = v.readInt(); break;
			case "destinations": {
				// Appends like the CBOR reader, so earlier destinations are kept.
				final Iterator<JsonAny> b = v.readArray(); while (b.hasNext()) { destinations.add (AppTypeDestination.from(b.next())); }
			} break;
			case "sessionExp": sessionExp = v.readInt(); break;
			case "mskLifetime": mskLifetime = v.readInt(); break;
			case "mskReplenish": mskReplenish = v.readInt(); break;
			// The map is keyed by name, so a repeated unknown key overwrites the earlier value.
			default: setAdditionalProperty (k, v.readAny());
			}
		}
	}

	/**
	 * Returns the schema as a fixed string; its index values are the integer keys used by
	 * fromCborObject and the CBOR appendTo, so those three must change together.
	 */
	public static String getJsonSchema () {
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/apps/SmpConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SmpConfiguration\",\"description\":\"SMP front-end configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"publicKey\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Public key for SMP\",\"index\":1,\"_javaField_\":\"publicKey\"},\"privateKey\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Private key for SMP\",\"index\":2,\"_javaField_\":\"privateKey\"},\"minVersion\":{\"type\":\"integer\",\"description\":\"Minimum SMP version allowed, if absent current and current-1 only\",\"index\":3,\"_javaField_\":\"minVersion\"},\"destinations\":{\"type\":\"array\",\"items\":{\"$ref\":\"./AppTypeDestination.json\"},\"description\":\"White list of allowed destinations\",\"index\":4,\"_javaField_\":\"destinations\"},\"sessionExp\":{\"type\":\"integer\",\"description\":\"Session expiration time in seconds, default 60 min\",\"default\":3600,\"index\":5,\"_javaField_\":\"sessionExp\"},\"id\":{\"type\":\"string\",\"description\":\"SMP Configuration id (machine readable)\",\"index\":6,\"_javaField_\":\"id\"},\"mskLifetime\":{\"type\":\"integer\",\"description\":\"Lifetime for MSK in seconds\",\"index\":7,\"_javaField_\":\"mskLifetime\"},\"mskReplenish\":{\"type\":\"integer\",\"description\":\"Replenishment for MSK in seconds\",\"index\":8,\"_javaField_\":\"mskReplenish\"},\"name\":{\"type\":\"string\",\"description\":\"SMP Configuration name (human readable)\",\"index\":9,\"_javaField_\":\"name\"}}}";
	}

	/**
	 * Writes a map opened without a count and closed by the final addBreak, with entries in index
	 * order. Null fields are omitted, so reading the output back leaves them at the reader's
	 * defaults; sessionExp, for example, then reads as 3600 even if it was null when written.
	 */
	@Override
	public CborOutput appendTo (CborOutput o) {
		o.addMap();
		if (publicKey != null) { o.add(1L).add(publicKey); }
		if (privateKey != null) { o.add(2L).add(privateKey); }
		if (minVersion != null) { o.add(3L).add(minVersion); }
		// An empty list writes no entry at all rather than an empty array; both cases read back as
		// an empty list.
		if ((destinations != null) && ! destinations.isEmpty()) {
			o.add(4L).addArray();
			for (AppTypeDestination v : destinations) {
				// Null elements are dropped, so a list of three with one null is written as two
				// elements.
				if (v != null) { o.add(v); }
			}
			// Closes only the destinations array; the later addBreak closes the map itself.
			o.addBreak();
		}
		if (sessionExp != null) { o.add(5L).add(sessionExp); }
		if (id != null) { o.add(6L).add(id); }
		if (mskLifetime != null) { o.add(7L).add(mskLifetime); }
		if (mskReplenish != null) { o.add(8L).add(mskReplenish); }
		if (name != null) { o.add(9L).add(name); }
		o.addBreak();
		return o;
	}

	/**
	 * Mirrors the CBOR writer with field names as keys, then appends every additionalProperties
	 * entry after the named fields, so unknown keys read by fromJsonInput survive a JSON round
	 * trip.
	 */
	@Override
	public JsonOutput appendTo (JsonOutput o) {
		o.addObjectOpen();
		if (publicKey != null) { o.addBase64("publicKey", publicKey, true); }
		if (privateKey != null) { o.addBase64("privateKey", privateKey, true); }
		if (minVersion != null) { o.add("minVersion", minVersion); }
		if ((destinations != null) && ! destinations.isEmpty()) {
			o.addArrayOpen("destinations");
			for (AppTypeDestination v : destinations) {
				if (v != null) { o.add(v); }
			}
			o.addArrayClose();
		}
		if (sessionExp != null) { o.add("sessionExp", sessionExp); }
		if (id != null) { o.add("id", id); }
		if (mskLifetime != null) { o.add("mskLifetime", mskLifetime); }
		if (mskReplenish != null) { o.add("mskReplenish", mskReplenish); }
		if (name != null) { o.add("name", name); }
		if (! additionalProperties.isEmpty()) {
			for (String k : additionalProperties.keySet()) {
				o.add(k, additionalProperties.get(k));
			}
		}
		o.addObjectClose();
		return o;
	}

	/**
	 * Compares all ten fields, additionalProperties included. Byte arrays compare by content
	 * through Arrays.equals, and boxed values fall back to equals when the references differ.
	 */
	@Override
	public boolean equals(Object rhs) {
		if (rhs == this) {
			return true;
		}
		if (! (rhs instanceof SmpConfiguration)) {
			return false;
		}
		SmpConfiguration o = (SmpConfiguration)rhs;
		return (Arrays.equals(privateKey, o.privateKey)) && ((minVersion == o.minVersion)||((minVersion!= null)&&minVersion.equals(o.minVersion))) && ((destinations == o.destinations)||((destinations!= null)&&destinations.equals(o.destinations))) && ((name == o.name)||((name!= null)&&name.equals(o.name))) && ((sessionExp == o.sessionExp)||((sessionExp!= null)&&sessionExp.equals(o.sessionExp))) && (Arrays.equals(publicKey, o.publicKey)) && ((id == o.id)||((id!= null)&&id.equals(o.id))) && ((additionalProperties == o.additionalProperties)||((additionalProperties!= null)&&additionalProperties.equals(o.additionalProperties))) && ((mskLifetime == o.mskLifetime)||((mskLifetime!= null)&&mskLifetime.equals(o.mskLifetime))) && ((mskReplenish == o.mskReplenish)||((mskReplenish!= null)&&mskReplenish.equals(o.mskReplenish)));
	}

	public Map<String, JsonAny> getAdditionalProperties () {
		return additionalProperties;
	}

	public JsonAny getAdditionalProperty (String name) {
		return additionalProperties.get(name);
	}

	public List<AppTypeDestination> getDestinations () { return destinations; }

	public String getId () { return id; }

	public Integer getMinVersion () { return minVersion; }

	public Integer getMskLifetime () { return mskLifetime; }

	public Integer getMskReplenish () { return mskReplenish; }

	public String getName () { return name; }

	public byte[] getPrivateKey () { return privateKey; }

	public byte[] getPublicKey () { return publicKey; }

	public Integer getSessionExp () { return sessionExp; }

	/**
	 * Combines the same ten fields as equals, each step being h times 31 plus the field's hash,
	 * with 0 for null, so equal instances get equal hashes. Changing any field after using the
	 * instance as a hash key changes its hash.
	 */
	@Override
	public int hashCode() {
		int h = 1;
		h = ((h * 31) + Arrays.hashCode(privateKey));
		h = ((h * 31) + (((minVersion == null)? 0 :minVersion.hashCode())));
		h = ((h * 31) + (((destinations == null)? 0 :destinations.hashCode())));
		h = ((h * 31) + (((name == null)? 0 :name.hashCode())));
		h = ((h * 31) + (((sessionExp == null)? 0 :sessionExp.hashCode())));
		h = ((h * 31) + Arrays.hashCode(publicKey));
		h = ((h * 31) + (((id == null)? 0 :id.hashCode())));
		h = ((h * 31) + (((additionalProperties == null)? 0 :additionalProperties.hashCode())));
		h = ((h * 31) + (((mskLifetime == null)? 0 :mskLifetime.hashCode())));
		h = ((h * 31) + (((mskReplenish == null)? 0 :mskReplenish.hashCode())));
		return h;
	}

	/**
	 * Reads on top of the current values: scalars present in the input overwrite, absent ones
	 * stay, and destinations are appended to.
	 */
	@Override
	public void mergeFrom (CborObject o) { fromCborObject(o); }

	/**
	 * Same merge rules as the CBOR variant, and unknown keys are added to additionalProperties or
	 * overwrite an existing entry there.
	 */
	@Override
	public void mergeFrom (JsonAny o) { fromJsonInput(o); }

	/**
	 * Replaces any existing value under the same name and returns this, so calls can be chained.
	 */
	public SmpConfiguration setAdditionalProperty (String name, JsonAny value) {
		additionalProperties.put(name, value);
		return this;
	}

	/**
	 * Passing null leaves destinations null, which both writers and toString then skip.
	 */
	public SmpConfiguration setDestinations (List<AppTypeDestination> destinations) { this.destinations = destinations; return this; }

	public SmpConfiguration setId (String id) { this.id = id; return this; }

	public SmpConfiguration setMinVersion (Integer minVersion) { this.minVersion = minVersion; return this; }

	public SmpConfiguration setMskLifetime (Integer mskLifetime) { this.mskLifetime = mskLifetime; return this; }

	public SmpConfiguration setMskReplenish (Integer mskReplenish) { this.mskReplenish = mskReplenish; return this; }

	public SmpConfiguration setName (String name) { this.name = name; return this; }

	public SmpConfiguration setPrivateKey (byte[] privateKey) { this.privateKey = privateKey; return this; }

	public SmpConfiguration setPublicKey (byte[] publicKey) { this.publicKey = publicKey; return this; }

	public SmpConfiguration setSessionExp (Integer sessionExp) { this.sessionExp = sessionExp; return this; }

	@Override
	public String toString () { return toString (new StringBuilder ()).toString(); }

	/**
	 * Builds JSON-like text by appending each present field followed by a comma. Unknown keys are
	 * grouped under a "_More" object.
	 */
	@Override
	public StringBuilder toString (StringBuilder o) {
		o.append("{ ");
		if (publicKey != null) { o.append("\"publicKey\": \""); JsonOutput.base64url(o, publicKey).append("\","); }
		if (privateKey != null) { o.append("\"privateKey\": \""); JsonOutput.base64url(o, privateKey).append("\","); }
		if (minVersion != null) { o.append("\"minVersion\": "); o.append(minVersion.toString()); o.append(','); }
		if ((destinations != null) && ! destinations.isEmpty()) {
			o.append("\"destinations\": [");
			// The loop has no test of its own. The non-empty check above guarantees the first
			// next(), and the break after the last element keeps the separator off the end. Null
			// elements print as "null", unlike the writers, which drop them.
			for (Iterator<AppTypeDestination> i = destinations.iterator(); ; ) {
				AppTypeDestination v = i.next(); if (v != null) { v.toString(o); } else { o.append("null"); }
				if (! i.hasNext()) { break; } o.append(", ");
			}
			o.append("],");
		}
		if (sessionExp != null) { o.append("\"sessionExp\": "); o.append(sessionExp.toString()); o.append(','); }
		if (id != null) { o.append("\"id\": "); JsonOutput.addJsonString(o, id); o.append(','); }
		if (mskLifetime != null) { o.append("\"mskLifetime\": "); o.append(mskLifetime.toString()); o.append(','); }
		if (mskReplenish != null) { o.append("\"mskReplenish\": "); o.append(mskReplenish.toString()); o.append(','); }
		if (name != null) { o.append("\"name\": "); JsonOutput.addJsonString(o, name); o.append(','); }
		if (! additionalProperties.isEmpty()) {
			// The JsonOutput appends into the same builder, so its entries land inside the "_More"
			// braces.
			JsonOutput j = new JsonOutput(o); o.append("\"_More\": { ");
			for (String k : additionalProperties.keySet()) {
				j.add(k, additionalProperties.get(k));
			}
			o.append(" },");
		}
		// Overwrites the last character, the trailing comma or the opening space, before the
		// closing brace. With only minVersion 5 present, "{ \"minVersion\": 5," becomes "{
		// \"minVersion\": 5 }"; with nothing present, "{ " becomes "{ }".
		o.setCharAt(o.length() - 1, ' ');
		o.append('}');
		return o;
	}

	@Override
	public void validate () throws ValidationException { }
}
