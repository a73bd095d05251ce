/*
 * Describes an object link as a type string plus a locator, a free-form target or a token
 * reference, and converts it to and from CBOR and JSON. The nested locator and token members are
 * read through LocatorId.from and TokenId.from and printed through their own toString. CBOR uses
 * integer keys 1 to 4 and rejects any other key. JSON instead keeps unknown names in
 * additionalProperties, which only the JSON and text forms write back. Both readers assign only
 * the members present, so mergeFrom overlays new input on the existing state.
 */
package com.briredex.mcloud.types.basic;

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

public class Link
	implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
	/**
	 * Insertion-ordered and never reassigned, so unknown JSON members keep their read order when
	 * written back.
	 */
	private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();
	private LocatorId locator;
	private String target;
	private TokenId tokenId;
	private String type;

	public Link() {
		//no-op
	}

	public Link( CborObject obj) {
		fromCborObject(obj);
	}

	public Link( JsonAny val) {
		fromJsonInput(val);
	}

	/**
	 * Matches the schema's "Link with locator" case.
	 */
	public Link(
		String type, LocatorId locator)
	{
		this.type = type;
		this.locator = locator;
	}

	/**
	 * Sets all four members; each of the other constructors matches one schema case.
	 */
	public Link(
		String type, LocatorId locator, String target, TokenId tokenId)
	{
		this.type = type;
		this.locator = locator;
		this.target = target;
		this.tokenId = tokenId;
	}

	/**
	 * Three two-argument constructors take a String first, so new Link(type, null) is ambiguous
	 * and will not compile. Cast the null to pick one.
	 */
	public Link(
		String type, TokenId tokenId)
	{
		this.type = type;
		this.tokenId = tokenId;
	}

	/**
	 * Matches the schema's "Link with target" case.
	 */
	public Link(
		String type, String target)
	{
		this.type = type;
		this.target = target;
	}

	public static Link from( CborValue val) {
		return new Link(val.asObject());
	}

	public static Link from( JsonAny val) {
		// A JSON null yields null rather than an empty link.
		return val.isNull() ? null : new Link(val);
	}

	/**
	 * Key 1 sets type, 2 locator, 3 target and 4 tokenId. Any other index throws CborException
	 * after earlier members were already assigned, so a failed merge can leave the link partly
	 * updated.
	 */
	private void fromCborObject( CborObject obj) {
		for (CborPair pp1 : obj) {
			final int ix = pp1.getKey().asInt();
			final CborValue vv = pp1.getValue();
			switch (ix) {
			case 1: this.type = vv.asString(); break;
			// The nested CBOR value is handed to the member type's own reader.
			case 2: this.locator = LocatorId.from(vv); break;
			case 3: this.target = vv.asString(); break;
			case 4: this.tokenId = TokenId.from(vv); break;
			default: throw new CborException("Unexpected member index: " + ix);
			}
		}
	}

	/**
	 * Unknown names never fail here: they go to additionalProperties and replace any earlier entry
	 * with the same name.
	 */
	private void fromJsonInput( JsonAny jval) {
		Iterator<JsonEntry> it = jval.readObject();
		while (it.hasNext())
		{
			JsonEntry ee = it.next();
			switch (ee.getKey()) {
			case "type": this.type = ee.getValue().readString(); break;
			case "locator": this.locator = LocatorId.from(ee.getValue()); break;
			case "target": this.target = ee.getValue().readString(); break;
			case "tokenId": this.tokenId = TokenId.from(ee.getValue()); break;
			default: this.setAdditionalProperty(ee.getKey(), ee.getValue().readAny()); break;
			}
		}
	}

	/** JsonSchema */
	public static String getJsonSchema() {
		// Property indexes equal the CBOR keys in fromCborObject and appendTo. The "cases" block
		// pairs type with exactly one of locator, target or tokenId, matching the two-argument
		// constructors, but nothing in this class checks it.
		return "{\"$id\":\"https://briredex.com/scheme/mcloud/common/Link.json\","
	    	    + "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
	    	    + "\"title\":\"Link\","
	    	    + "\"description\":\"mCloud object link\","
	    	    + "\"$comment\":\"Keep backward compatibility! Do not change indexes or remove fields!\","
	    	    + "\"type\":\"object\","
	    	    + "\"properties\":{"
	    	        + "\"type\":{"
	    	            + "\"type\":\"string\","
	    	            + "\"description\":\"Link type\","
	    	            + "\"index\":1,"
	    	            + "\"_javaField_\":\"type\""
	    	        + "},"
	    	        + "\"locator\":{"
	    	            + "\"$ref\":\"LocatorId.json\","
	    	            + "\"description\":\"Object locator\","
	    	            + "\"index\":2,"
	    	            + "\"_javaField_\":\"locator\""
	    	        + "},"
	    	        + "\"target\":{"
	    	            + "\"type\":\"string\","
	    	            + "\"description\":\"Link target (free-form)\","
	    	            + "\"index\":3,"
	    	            + "\"_javaField_\":\"target\""
	    	        + "},"
	    	        + "\"tokenId\":{"
	    	            + "\"$ref\":\"../basic/TokenId.json\","
	    	            + "\"description\":\"Token reference\","
	    	            + "\"index\":4,"
	    	            + "\"_javaField_\":\"tokenId\""
	    	        + "}"
	    	    + "},"
	    	    + "\"cases\":{"
	    	        + "\"Link with locator\":["
	    	            + "\"type\","
	    	            + "\"locator\""
	    	        + "],"
	    	        + "\"Link with target\":["
	    	            + "\"type\","
	    	            + "\"target\""
	    	        + "],"
	    	        + "\"Link with token id\":["
	    	            + "\"type\","
	    	            + "\"tokenId\""
	    	        + "]"
	    	    + "}"
	    	+ "}";
	  }

	/**
	 * Writes only non-null members, each keyed by its index, between addMap and addBreak. Nested
	 * locator and tokenId are passed whole to the output, and additionalProperties are dropped
	 * from CBOR.
	 */
	@Override
	public CborOutput appendTo( CborOutput cout) {
		cout.addMap();
		if (type != null) {
			cout.add(1L).add(type);
		}
		if (locator != null) {
			cout.add(2L).add(locator);
		}
		if (target != null) {
			cout.add(3L).add(target);
		}
		if (tokenId != null) {
			cout.add(4L).add(tokenId);
		}
		cout.addBreak();
		return cout;
	}

	/**
	 * Writes known fields in a fixed order, then additional properties at the top level in
	 * insertion order.
	 */
	@Override
	public JsonOutput appendTo( JsonOutput out) {
		out.addObjectOpen();
		final String _type = this.type;
		if (_type != null) { out.add("type", _type); }
		final LocatorId _locator = this.locator;
		if (_locator != null) { out.add("locator", _locator); }
		final String _target = this.target;
		if (_target != null) { out.add("target", _target); }
		final TokenId _tokenId = this.tokenId;
		if (_tokenId != null) { out.add("tokenId", _tokenId); }
		if (!this.additionalProperties.isEmpty()) {
			for (String pp : this.additionalProperties.keySet()) {
				out.add(pp, this.additionalProperties.get(pp));
			}
		}
		out.addObjectClose();
		return out;
	}

	@Override
	public boolean equals( Object rhs) {
		if (rhs == this) {
			return true;
		}
		if (!(rhs instanceof Link)) {
			return false;
		}
		Link rr = (Link) rhs;
		// Covers all five members, each passing if both sides are the same reference or equals
		// holds. The member order differs from the field order but does not affect the result.
		return ((this.additionalProperties == rr.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rr.additionalProperties))) && ((this.type == rr.type)||((this.type!= null)&&this.type.equals(rr.type))) && ((this.tokenId == rr.tokenId)||((this.tokenId!= null)&&this.tokenId.equals(rr.tokenId))) && ((this.locator == rr.locator)||((this.locator!= null)&&this.locator.equals(rr.locator))) && ((this.target == rr.target)||((this.target!= null)&&this.target.equals(rr.target)));
	}

	/**
	 * Returns the live map, not a copy; edits through it change output, equals and hashCode.
	 */
	public Map<String,JsonAny> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public JsonAny getAdditionalProperty( String vv) {
		return this.additionalProperties.get(vv);
	}

	public LocatorId getLocator() {
		return this.locator;
	}

	public String getTarget() {
		return this.target;
	}

	public TokenId getTokenId() {
		return this.tokenId;
	}

	public String getType() {
		return this.type;
	}

	@Override
	public int hashCode() {
		int rr = 1;
		// Uses the same five members as equals, so equal links hash alike.
		rr = ((rr* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
		rr = ((rr* 31)+((this.type == null)? 0 :this.type.hashCode()));
		rr = ((rr* 31)+((this.tokenId == null)? 0 :this.tokenId.hashCode()));
		rr = ((rr* 31)+((this.locator == null)? 0 :this.locator.hashCode()));
		rr = ((rr* 31)+((this.target == null)? 0 :this.target.hashCode()));
		return rr;
	}

	@Override
	public void mergeFrom( CborObject obj) {
		fromCborObject(obj);
	}

	@Override
	public void mergeFrom( JsonAny jval) {
		fromJsonInput(jval);
	}

	public Link setAdditionalProperty( String vv, JsonAny val) {
	  	this.additionalProperties.put(vv, val);
	  	return this;
	}

	public Link setLocator( LocatorId val) {
		this.locator = val;
		return this;
	}

	public Link setTarget( String val) {
		this.target = val;
		return this;
	}

	public Link setTokenId( TokenId val) {
		this.tokenId = val;
		return this;
	}

	public Link setType( String val) {
		this.type = val;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public StringBuilder toString( StringBuilder rr) {
		rr.append("{ ");
		if (this.type != null) {
			rr.append("\"type\": ");
			JsonOutput.addJsonString(rr, this.type);
			rr.append(',');
		}
		if (this.locator != null) {
			rr.append("\"locator\": ");
			// The nested locator writes its own text into the same builder, and a separator comma
			// follows.
			this.locator.toString(rr).append(',');
		}
		if (this.target != null) {
			rr.append("\"target\": ");
			JsonOutput.addJsonString(rr, this.target);
			rr.append(',');
		}
		if (this.tokenId != null) {
			rr.append("\"tokenId\": ");
			this.tokenId.toString(rr).append(',');
		}
		if (!this.additionalProperties.isEmpty()) {
			JsonOutput out = new JsonOutput(rr);
			// In this text form, additional properties are grouped under "_More", unlike JSON
			// output, which places them at the top level.
			rr.append("\"_More\": { ");
			for (String pp : this.additionalProperties.keySet()) {
				out.add(pp, this.additionalProperties.get(pp));
			}
			rr.append(" },");
		}
		// Replaces the final comma with a space. With type "x" and target "y", the result is {
		// "type": "x","target": "y" }; with no members, the result is "{ }".
		rr.setCharAt(rr.length()- 1, ' ');
		rr.append('}');
		return rr;
	}

	@Override
	public void validate()
		throws ValidationException
	{
	}
}
