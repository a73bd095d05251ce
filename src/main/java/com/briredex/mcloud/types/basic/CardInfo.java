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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Card information used for enrollment, etc.<br><br>
 * 
 * <pre>{@code
 * "CardInfo": {
 * 	"properties": {
 * 		"pan": {
 * 		  "type": "string",
 * 		  "description": "Cardholder primary account number",
 * 		  "sensitivity": "mask",
 * 		  "index": 1
 * 		},
 * 		"exp": {
 * 		  "type": "string",
 * 		  "description": "PAN expiration date (YYMM)",
 * 		  "index": 2
 * 		},
 * 		"cvc": {
 * 		  "type": "string",
 * 		  "description": "Card verification code (CVC2, CVV2, etc.)",
 * 		  "sensitivity": "hide",
 * 		  "index": 3
 * 		},
 * 		"label": {
 * 		  "type": "string",
 * 		  "description": "Card label as used for card selection (optional)",
 * 		  "index": 4
 * 		},
 * 		"serviceCode": {
 * 		  "type": "string",
 * 		  "description": "Card service code (optional)",
 * 		  "index": 5
 * 		},
 * 		"issuer": {
 * 		  "type": "string",
 * 		  "description": "Issuer bank code (optional)",
 * 		  "index": 6
 * 		},
 * 		"brand": {
 * 		  "$ref": "../basic/IPS.json",
 * 		  "description": "Card brand (optional)",
 * 		  "index": 7
 * 		},
 * 		"name": {
 * 		  "type": "string",
 * 		  "description": "Cardholder name as embossed on card (optional)",
 * 		  "index": 8
 * 		},
 * 		"branch": {
 * 		  "type": "string",
 * 		  "description": "Issuer branch code (optional)",
 * 		  "index": 9
 * 		},
 * 		"product": {
 * 		  "type": "string",
 * 		  "description": "Card product code (optional)",
 * 		  "index": 10
 * 		},
 * 		"art": {
 * 		  "type": "string",
 * 		  "description": "Card art code (optional)",
 * 		  "index": 11
 * 		}
 * 	},
 * 	"required": [
 * 		"pan"
 * 	],
 * 	"cases": {
 * 		"Pan & expiry": ["pan", "exp"],
 * 		"With CVC": ["pan", "exp", "cvc"]
 * 	}
 * }
 * }</pre>
 * 
 */
public class CardInfo implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	/**
	 * JSON property names. They must equal the schema's property keys, since fromJsonInput
	 * switches on them and appendTo(JsonOutput) writes them.
	 */
	private static final String BRAND = "brand";

	private static final String ART = "art";

	private static final String PRODUCT = "product";

	private static final String BRANCH = "branch";

	private static final String NAME = "name";

	private static final String ISSUER = "issuer";

	private static final String SERVICE_CODE = "serviceCode";

	private static final String LABEL = "label";

	private static final String CVC = "cvc";

	private static final String EXP = "exp";

	private static final String PAN = "pan";

	/**
	 * Insertion-ordered, so undeclared JSON properties are written back and printed in arrival
	 * order. The field is set only here, so the isEmpty checks never meet null.
	 */
	private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

	/**
	 * Cardholder primary account number
	 * 
	 */
	private String pan;

	/**
	 * PAN expiration date (YYMM)
	 * 
	 */
	private String exp;

	/**
	 * Card verification code (CVC2, CVV2, etc.)
	 * 
	 */
	private String cvc;

	/**
	 * Card label as used for card selection (optional)
	 * 
	 */
	private String label;

	/**
	 * Card service code (optional)
	 * 
	 */
	private String serviceCode;

	/**
	 * Issuer bank code (optional)
	 * 
	 */
	private String issuer;

	/**
	 * Card brand (optional)
	 * 
	 */
	private Ips brand;

	/**
	 * Cardholder name as embossed on card (optional)
	 * 
	 */
	private String name;

	/**
	 * Issuer branch code (optional)
	 * 
	 */
	private String branch;

	/**
	 * Card product code (optional)
	 * 
	 */
	private String product;

	/**
	 * Card art code (optional)
	 * 
	 */
	private String art;

	/**
	 * No args constructor
	 */
	public CardInfo() {
	}

	/**
	 * Constructor
	 * 
	 * @param value
	 *            CBOR object as input
	 * @throws CborException
	 *             if a deserialization fail happened
	 */
	public CardInfo(CborObject value) {
		fromCborObject(value);
	}

	/**
	 * Constructor
	 * 
	 * @param value
	 *            JSON object as input
	 */
	public CardInfo(JsonAny value) {
		fromJsonInput(value);
	}

	/**
	 * Constructor
	 */
	public CardInfo(String pan) {
		this.pan = pan;
	}

	/**
	 * Constructor
	 */
	public CardInfo(String pan, String exp) {
		this.pan = pan;
		this.exp = exp;
	}

	/**
	 * Constructor
	 */
	public CardInfo(String pan, String exp, String cvc) {
		this.pan = pan;
		this.exp = exp;
		this.cvc = cvc;
	}

	/**
	 * Constructor
	 */
	public CardInfo(String pan, String exp, String cvc, String label, String serviceCode, String issuer, Ips brand, String name, String branch, String product, String art) {
		this.pan = pan;
		this.exp = exp;
		this.cvc = cvc;
		this.label = label;
		this.serviceCode = serviceCode;
		this.issuer = issuer;
		this.brand = brand;
		this.name = name;
		this.branch = branch;
		this.product = product;
		this.art = art;

	}

	/**
	 * Create an instance of {@link CardInfo} from other interface object
	 * 
	 * @param value
	 *            object to read from
	 * @return an instance of {@link CardInfo}
	 */
	public static CardInfo from(CborValue value) {
		return new CardInfo(value.asObject());
	}

	/**
	 * Create an instance of {@link CardInfo} from other interface object
	 * 
	 * @param value
	 *            object to read from
	 * @return an instance of {@link CardInfo} or null if the source object is null
	 */
	public static CardInfo from(JsonAny value) {
		if (value.isNull()) {
			return null;
		}
		return new CardInfo(value);
	}

	/**
	 * Keys are the schema "index" numbers 1 to 11 and must stay in step with appendTo(CborOutput).
	 * Any other key throws CborException, so unlike JSON input, undeclared members are never kept
	 * from CBOR. A repeated key overwrites the earlier value.
	 */
	private void fromCborObject(CborObject obj) {
		for (CborPair entry : obj) {
			final int key = entry.getKey().asInt();
			final CborValue val = entry.getValue();
			switch ((int) key) {
			case 1:
				pan = val.asString();
				continue;
			case 2:
				exp = val.asString();
				continue;
			case 3:
				cvc = val.asString();
				continue;
			case 4:
				label = val.asString();
				continue;
			case 5:
				serviceCode = val.asString();
				continue;
			case 6:
				issuer = val.asString();
				continue;
			case 7:
				brand = Ips.from(val);
				continue;
			case 8:
				name = val.asString();
				continue;
			case 9:
				branch = val.asString();
				continue;
			case 10:
				product = val.asString();
				continue;
			case 11:
				art = val.asString();
				continue;
			default:
				throw new CborException("Unexpected member index: " + key);
			}

		}
	}

	/**
	 * Declared names fill fields; every other key is stored through setAdditionalProperty, so
	 * unknown JSON members survive into appendTo(JsonOutput) and toString. A repeated key keeps
	 * the last value.
	 */
	private void fromJsonInput(JsonAny js) {
		Iterator<JsonEntry> it;
		it = js.readObject();
		while (it.hasNext()) {
			final JsonEntry entry = it.next();
			final String key = entry.getKey();
			final JsonAny val = entry.getValue();

			switch (key) {
			case SERVICE_CODE:
				serviceCode = val.readString();
				continue;
			case BRAND:
				brand = Ips.from(val);
				continue;
			case LABEL:
				label = val.readString();
				continue;
			case BRANCH:
				branch = val.readString();
				continue;
			case EXP:
				exp = val.readString();
				continue;
			case ISSUER:
				issuer = val.readString();
				continue;
			case CVC:
				cvc = val.readString();
				continue;
			case PAN:
				pan = val.readString();
				continue;
			case PRODUCT:
				product = val.readString();
				continue;
			case NAME:
				name = val.readString();
				continue;
			case ART:
				art = val.readString();
				continue;
			default:
				setAdditionalProperty(key, val.readAny());
				continue;
			}
		}
	}

	/**
	 * @return a JSON schema, that represents this class
	 */
	public static String getJsonSchema() {
		// The "index" values here are the CBOR keys used by fromCborObject and
		// appendTo(CborOutput), and its "$comment" forbids changing them. Only "pan" is listed as
		// required, which is all validate() checks.
		final String json = "{\"$id\":\"https://schemas.example/scheme/mcloud/basic/CardInfo.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"CardInfo\",\"description\":\"Card information used for enrollment, etc.\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"pan\":{\"type\":\"string\",\"description\":\"Cardholder primary account number\",\"index\":1,\"sensitivity\":\"mask\",\"_javaField_\":\"pan\"},\"exp\":{\"type\":\"string\",\"description\":\"PAN expiration date (YYMM)\",\"index\":2,\"_javaField_\":\"exp\"},\"cvc\":{\"type\":\"string\",\"description\":\"Card verification code (CVC2, CVV2, etc.)\",\"index\":3,\"sensitivity\":\"hide\",\"_javaField_\":\"cvc\"},\"label\":{\"type\":\"string\",\"description\":\"Card label as used for card selection (optional)\",\"index\":4,\"_javaField_\":\"label\"},\"serviceCode\":{\"type\":\"string\",\"description\":\"Card service code (optional)\",\"index\":5,\"_javaField_\":\"serviceCode\"},\"issuer\":{\"type\":\"string\",\"description\":\"Issuer bank code (optional)\",\"index\":6,\"_javaField_\":\"issuer\"},\"brand\":{\"$ref\":\"../basic/IPS.json\",\"description\":\"Card brand (optional)\",\"index\":7,\"_javaField_\":\"brand\"},\"name\":{\"type\":\"string\",\"description\":\"Cardholder name as embossed on card (optional)\",\"index\":8,\"_javaField_\":\"name\"},\"branch\":{\"type\":\"string\",\"description\":\"Issuer branch code (optional)\",\"index\":9,\"_javaField_\":\"branch\"},\"product\":{\"type\":\"string\",\"description\":\"Card product code (optional)\",\"index\":10,\"_javaField_\":\"product\"},\"art\":{\"type\":\"string\",\"description\":\"Card art code (optional)\",\"index\":11,\"_javaField_\":\"art\"}},\"required\":[\"pan\"],\"cases\":{\"Pan & expiry\":[\"pan\",\"exp\"],\"With CVC\":[\"pan\",\"exp\",\"cvc\"]}}";
		return json;
	}

	/**
	 * Writes only the declared fields, keyed by schema index. Null fields are skipped and
	 * additionalProperties never appear in CBOR, so a JSON-to-CBOR round trip drops undeclared
	 * properties.
	 */
	@Override
	public CborOutput appendTo(CborOutput out) {
		// The map is opened without an entry count and closed by addBreak below, so skipping null
		// fields needs no counting beforehand.
		out.addMap();
		if (pan != null) {
			out.add(1L).add(pan);
		}
		if (exp != null) {
			out.add(2L).add(exp);
		}
		if (cvc != null) {
			out.add(3L).add(cvc);
		}
		if (label != null) {
			out.add(4L).add(label);
		}
		if (serviceCode != null) {
			out.add(5L).add(serviceCode);
		}
		if (issuer != null) {
			out.add(6L).add(issuer);
		}
		if (brand != null) {
			// Brand goes out as the int from ordinal(), not as a name, so that number must keep
			// meaning the same brand for existing CBOR data to read back.
			out.add(7L).add(brand.ordinal());
		}
		if (name != null) {
			out.add(8L).add(name);
		}
		if (branch != null) {
			out.add(9L).add(branch);
		}
		if (product != null) {
			out.add(10L).add(product);
		}
		if (art != null) {
			out.add(11L).add(art);
		}
		out.addBreak();
		return out;
	}

	/**
	 * Declared fields come out in schema order, followed by additional properties. Null fields are
	 * left out rather than written as JSON null.
	 */
	@Override
	public JsonOutput appendTo(JsonOutput out) {
		out.addObjectOpen();
		final String pan = this.pan;
		if (pan != null) {
			out.add(PAN, pan);
		}
		final String exp = this.exp;
		if (exp != null) {
			out.add(EXP, exp);
		}
		final String cvc = this.cvc;
		if (cvc != null) {
			out.add(CVC, cvc);
		}
		final String label = this.label;
		if (label != null) {
			out.add(LABEL, label);
		}
		final String serviceCode = this.serviceCode;
		if (serviceCode != null) {
			out.add(SERVICE_CODE, serviceCode);
		}
		final String issuer = this.issuer;
		if (issuer != null) {
			out.add(ISSUER, issuer);
		}
		final Ips brand = this.brand;
		if (brand != null) {
			out.add(BRAND, brand);
		}
		final String name = this.name;
		if (name != null) {
			out.add(NAME, name);
		}
		final String branch = this.branch;
		if (branch != null) {
			out.add(BRANCH, branch);
		}
		final String product = this.product;
		if (product != null) {
			out.add(PRODUCT, product);
		}
		final String art = this.art;
		if (art != null) {
			out.add(ART, art);
		}
		if (!additionalProperties.isEmpty()) {
			for (String key : additionalProperties.keySet()) {
				out.add(key, additionalProperties.get(key));
			}
		}
		out.addObjectClose();
		return out;
	}

	/**
	 * Compares every field, including additionalProperties. Two cards with the same declared
	 * fields but different undeclared JSON members are not equal. Map equality ignores insertion
	 * order.
	 */
	@Override
	public boolean equals(Object that) {
		if (that == this) {
			return true;
		}
		if (!(that instanceof CardInfo)) {
			return false;
		}
		CardInfo rhs = ((CardInfo) that);
		return (((((((((((((product == rhs.product) || ((product != null) && product.equals(rhs.product))) && ((art == rhs.art) || ((art != null) && art.equals(rhs.art)))) && ((serviceCode == rhs.serviceCode) || ((serviceCode != null) && serviceCode.equals(rhs.serviceCode)))) && ((label == rhs.label) || ((label != null) && label.equals(rhs.label)))) && ((branch == rhs.branch) || ((branch != null) && branch.equals(rhs.branch)))) && ((issuer == rhs.issuer) || ((issuer != null) && issuer.equals(rhs.issuer)))) && ((cvc == rhs.cvc) || ((cvc != null) && cvc.equals(rhs.cvc)))) && ((name == rhs.name) || ((name != null) && name.equals(rhs.name)))) && ((additionalProperties == rhs.additionalProperties) || ((additionalProperties != null) && additionalProperties.equals(rhs.additionalProperties)))) && ((pan == rhs.pan) || ((pan != null) && pan.equals(rhs.pan)))) && ((exp == rhs.exp) || ((exp != null) && exp.equals(rhs.exp)))) && ((brand == rhs.brand) || ((brand != null) && brand.equals(rhs.brand))));
	}

	/**
	 * Returns the live map, not a copy: changes made through it alter this object, its equality
	 * and its output.
	 */
	public Map<String, JsonAny> getAdditionalProperties() {
		return additionalProperties;
	}

	/**
	 * Additional (undeclared) properties of the object
	 * 
	 * @param key
	 *            the key (name) of a property
	 * @return additional (undeclared) property value
	 */
	public JsonAny getAdditionalProperty(String key) {
		return additionalProperties.get(key);
	}

	/**
	 * Card art code (optional)
	 * 
	 */
	public String getArt() {
		return art;
	}

	/**
	 * Issuer branch code (optional)
	 * 
	 */
	public String getBranch() {
		return branch;
	}

	/**
	 * Card brand (optional)
	 * 
	 */
	public Ips getBrand() {
		return brand;
	}

	/**
	 * Card verification code (CVC2, CVV2, etc.)
	 * 
	 */
	public String getCvc() {
		return cvc;
	}

	/**
	 * PAN expiration date (YYMM)
	 * 
	 */
	public String getExp() {
		return exp;
	}

	/**
	 * Issuer bank code (optional)
	 * 
	 */
	public String getIssuer() {
		return issuer;
	}

	/**
	 * Card label as used for card selection (optional)
	 * 
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Cardholder name as embossed on card (optional)
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Cardholder primary account number
	 * 
	 */
	public String getPan() {
		return pan;
	}

	/**
	 * Card product code (optional)
	 * 
	 */
	public String getProduct() {
		return product;
	}

	/**
	 * Card service code (optional)
	 * 
	 */
	public String getServiceCode() {
		return serviceCode;
	}

	/**
	 * Uses the same fields as equals, so equal objects hash alike. Null fields add 0.
	 */
	@Override
	public int hashCode() {
		int result = (31 + ((product == null) ? 0 : product.hashCode()));
		result = ((result * 31) + ((art == null) ? 0 : art.hashCode()));
		result = ((result * 31) + ((serviceCode == null) ? 0 : serviceCode.hashCode()));
		result = ((result * 31) + ((label == null) ? 0 : label.hashCode()));
		result = ((result * 31) + ((branch == null) ? 0 : branch.hashCode()));
		result = ((result * 31) + ((issuer == null) ? 0 : issuer.hashCode()));
		result = ((result * 31) + ((cvc == null) ? 0 : cvc.hashCode()));
		result = ((result * 31) + ((name == null) ? 0 : name.hashCode()));
		result = ((result * 31) + ((additionalProperties == null) ? 0 : additionalProperties.hashCode()));
		result = ((result * 31) + ((pan == null) ? 0 : pan.hashCode()));
		result = ((result * 31) + ((exp == null) ? 0 : exp.hashCode()));
		result = ((result * 31) + ((brand == null) ? 0 : brand.hashCode()));
		return result;
	}

	/**
	 * Merging overwrites only the fields present in obj and leaves the rest as they were. Because
	 * unknown keys throw partway through the loop, fields read before the bad key are already
	 * changed.
	 */
	@Override
	public void mergeFrom(CborObject obj) {
		fromCborObject(obj);
	}

	/**
	 * Fields present in el overwrite current values and absent ones stay. Undeclared properties
	 * are added to, not replaced, with a same-named key overwriting the earlier one.
	 */
	@Override
	public void mergeFrom(JsonAny el) {
		fromJsonInput(el);
	}

	/**
	 * Additional (undeclared) properties of the object
	 * 
	 * @param key
	 *            the key (name) of a property
	 * @param value
	 *            the value of a property
	 */
	public CardInfo setAdditionalProperty(String key, JsonAny value) {
		additionalProperties.put(key, value);
		return this;
	}

	/**
	 * Card art code (optional)
	 * 
	 */
	public CardInfo setArt(String art) {
		this.art = art;
		return this;
	}

	/**
	 * Issuer branch code (optional)
	 * 
	 */
	public CardInfo setBranch(String branch) {
		this.branch = branch;
		return this;
	}

	/**
	 * Card brand (optional)
	 * 
	 */
	public CardInfo setBrand(Ips brand) {
		this.brand = brand;
		return this;
	}

	/**
	 * Card verification code (CVC2, CVV2, etc.)
	 * 
	 */
	public CardInfo setCvc(String cvc) {
		this.cvc = cvc;
		return this;
	}

	/**
	 * PAN expiration date (YYMM)
	 * 
	 */
	public CardInfo setExp(String exp) {
		this.exp = exp;
		return this;
	}

	/**
	 * Issuer bank code (optional)
	 * 
	 */
	public CardInfo setIssuer(String issuer) {
		this.issuer = issuer;
		return this;
	}

	/**
	 * Card label as used for card selection (optional)
	 * 
	 */
	public CardInfo setLabel(String label) {
		this.label = label;
		return this;
	}

	/**
	 * Cardholder name as embossed on card (optional)
	 * 
	 */
	public CardInfo setName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * Cardholder primary account number
	 * 
	 */
	public CardInfo setPan(String pan) {
		this.pan = pan;
		return this;
	}

	/**
	 * Card product code (optional)
	 * 
	 */
	public CardInfo setProduct(String product) {
		this.product = product;
		return this;
	}

	/**
	 * Card service code (optional)
	 * 
	 */
	public CardInfo setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
		return this;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	/**
	 * pan passes through JsonLog.shadow and cvc through JsonLog.shadowAll, matching the schema's
	 * "mask" and "hide" sensitivity. Every other field is printed as is, so a new sensitive field
	 * needs the same treatment here.
	 */
	@Override
	public StringBuilder toString(StringBuilder sb) {
		sb.append("{ ");
		if (pan != null) {
			sb.append("\"pan\": ");
			JsonOutput.addJsonString(sb, JsonLog.shadow(pan));
			sb.append(',');
		}
		if (exp != null) {
			sb.append("\"exp\": ");
			JsonOutput.addJsonString(sb, exp);
			sb.append(',');
		}
		if (cvc != null) {
			sb.append("\"cvc\": ");
			JsonOutput.addJsonString(sb, JsonLog.shadowAll(cvc));
			sb.append(',');
		}
		if (label != null) {
			sb.append("\"label\": ");
			JsonOutput.addJsonString(sb, label);
			sb.append(',');
		}
		if (serviceCode != null) {
			sb.append("\"serviceCode\": ");
			JsonOutput.addJsonString(sb, serviceCode);
			sb.append(',');
		}
		if (issuer != null) {
			sb.append("\"issuer\": ");
			JsonOutput.addJsonString(sb, issuer);
			sb.append(',');
		}
		if (brand != null) {
			sb.append("\"brand\": ");
			brand.toString(sb);
			sb.append(',');
		}
		if (name != null) {
			sb.append("\"name\": ");
			JsonOutput.addJsonString(sb, name);
			sb.append(',');
		}
		if (branch != null) {
			sb.append("\"branch\": ");
			JsonOutput.addJsonString(sb, branch);
			sb.append(',');
		}
		if (product != null) {
			sb.append("\"product\": ");
			JsonOutput.addJsonString(sb, product);
			sb.append(',');
		}
		if (art != null) {
			sb.append("\"art\": ");
			JsonOutput.addJsonString(sb, art);
			sb.append(',');
		}
		// Undeclared properties are grouped under "_More" so they cannot be mistaken for declared
		// fields in log output.
		if (!additionalProperties.isEmpty()) {
			JsonOutput out = new JsonOutput(sb);
			sb.append("\"_More\": { ");
			for (String key : additionalProperties.keySet()) {
				out.add(key, additionalProperties.get(key));
			}
			sb.append(" },");
		}
		// Every entry ends with a comma, and this turns the last comma into a space. For pan only,
		// "{ \"pan\": …," becomes "{ \"pan\": … }". With no fields the replaced character is the
		// space after "{", giving "{  }".
		sb.setCharAt((sb.length() - 1), ' ');
		sb.append('}');
		return sb;
	}

	/**
	 * Only pan is enforced. exp and cvc appear only in the schema's "cases", and nothing here
	 * checks that they come together.
	 */
	@Override
	public void validate() throws ValidationException {
		if (pan == null) {
			throw new PropertyMissingException("pan");
		}
	}

}
