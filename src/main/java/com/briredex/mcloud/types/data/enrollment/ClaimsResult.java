/*
 * Holds the reply to an enrollment claims request: a result code, claims, client tokens, a set of
 * info provisions, an optional app module profile and any JSON members with unknown names.
 * Instances are built empty, from given values, or by parsing a CBOR map keyed by indexes 1 to 5
 * or a JSON object keyed by member names. mergeFrom reuses the same parse routines, so parsed
 * entries are appended to the existing collections and single values are replaced. Output goes to
 * CBOR, JSON or a JSON-like debug string, and null or empty members are left out. validate checks
 * only the result code.
 */
package com.briredex.mcloud.types.data.enrollment;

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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.AppModuleProfile;
import com.briredex.mcloud.types.common.ClientToken;
import com.briredex.mcloud.types.common.Result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClaimsResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

  // Do not change/remove indexes or fields! Keep backward compatibility!

  private List<EnrollmentClaim> claims = new ArrayList<>(); // Security claims that must be fulfilled for successful enrollment
  private List<ClientToken> tokens = new ArrayList<>(); // Tokens to be created/updated in this app
  private Set<InfoProvision> provisions = new LinkedHashSet<>(); // Provide app with extended information
  /**
   * Filled only by JSON parsing and setAdditionalProperty, in arrival order; the CBOR form never
   * carries these members.
   */
  private Map<String, JsonAny> additionalProperties= new LinkedHashMap<>();

  private Result result; // Request processing result code
  /**
   * Written under index 3 in CBOR and under "profile" in JSON.
   */
  private AppModuleProfile profile; // App module profile (present when all claims are fulfilled)

  /**
   * Leaves result null, so validate throws until setResult is called.
   */
  public ClaimsResult() {
  }

  public ClaimsResult(CborObject cbor) {
    // Field initializers run before this body, so the collections already exist when parsing
    // appends to them.
    fromCborObject(cbor);
  }

  public ClaimsResult(JsonAny json) {
    fromJsonInput(json);
  }

  /**
   * The collections stay as the empty defaults.
   */
  public ClaimsResult(Result result) {
    this.result = result;
  }

  /**
   * Keeps the given collections by reference. Output, equals and hashCode test each one for null
   * before use.
   */
  public ClaimsResult(Result result, List<EnrollmentClaim> claims, AppModuleProfile profile, List<ClientToken> tokens, Set<InfoProvision> provisions) {
    this.result = result;
    this.claims = claims;
    this.profile = profile;
    this.tokens = tokens;
    this.provisions = provisions;
  }

  // Static factory

  public static ClaimsResult from(CborValue cbor) {
    // No null test is made before asObject, unlike the JSON factory below.
    return new ClaimsResult(cbor.asObject());
  }

  public static ClaimsResult from(JsonAny json) {
    // A JSON null gives a null reference, not an empty instance.
    if (json.isNull()) {
      return null;
    } else {
      return new ClaimsResult(json);
    }
  }

  // Parse

  private void fromCborObject(CborObject cbor) {
    // Each key is read as an int index. A repeated index replaces a single value but appends again
    // to a collection.
    for (CborPair pair : cbor) {
      int index = pair.getKey().asInt();
      CborValue value = pair.getValue();
      switch (index) {
      case 1:
        result = Result.from(value);
        break;
      case 2:
        // Entries are appended, so merging two inputs that both hold claims gives their
        // concatenation.
        for (Iterator<CborValue> i = value.asArray(); i.hasNext();) {
          claims.add(EnrollmentClaim.from(i.next()));
        }
        break;
      case 3:
        profile = AppModuleProfile.from(value);
        break;
      case 4:
        for (Iterator<CborValue> i = value.asArray(); i.hasNext();) {
          tokens.add(ClientToken.from(i.next()));
        }
        break;
      case 5:
        for (Iterator<CborValue> i = value.asArray(); i.hasNext();) {
          // Being a set, provisions drops entries that equal one already held; with the default
          // LinkedHashSet the first insertion order is kept.
          provisions.add(InfoProvision.from(i.next()));
        }
        break;

      default:
        // Unlike the JSON path, an unknown index is not kept; parsing stops with an exception, and
        // members read before it stay applied.
        throw new CborException("Unexpected member index: " + index);
      }
    }
  }

  @SuppressWarnings("null")
  private void fromJsonInput(JsonAny json) {
    JsonEntry entry;
    for (Iterator<JsonEntry> i = json.readObject(); i.hasNext();) {
      entry = i.next();
      String name = entry.getKey();
      JsonAny value = entry.getValue();
      switch (name) {
      case "result":
        result = Result.from(value);
        break;
      case "claims":
        for (Iterator<JsonAny> j = value.readArray(); j.hasNext();) {
          claims.add(EnrollmentClaim.from(j.next()));
        }
        break;
      case "profile":
        profile = AppModuleProfile.from(value);
        break;
      case "tokens":
        for (Iterator<JsonAny> j = value.readArray(); j.hasNext();) {
          tokens.add(ClientToken.from(j.next()));
        }
        break;
      case "provisions":
        for (Iterator<JsonAny> j = value.readArray(); j.hasNext();) {
          provisions.add(InfoProvision.from(j.next()));
        }
        break;

      default:
        // Any unrecognized name is kept as a raw value; a later entry with the same name
        // overwrites the earlier one.
        setAdditionalProperty(name, value.readAny());
      }
    }
  }

  /**
   * Gives the same indexes as the CBOR parser. "required" lists only result, matching validate,
   * and "uniqueItems" on provisions matches its Set type.
   */
  public static String getJsonSchema() {
    return "{"
      + "\"$id\":\"https://schemas.example/scheme/mcloud/data/enrollment/ClaimsResult.json\""
      + ",\"$schema\":\"http://json-schema.org/draft-07/schema#\""
      + ",\"title\":\"ClaimsResult\""
      + ",\"description\":\"Result of claims request\""
      + ",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"]"
      + ",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\""
      + ",\"type\":\"object\""
      + ",\"properties\":{"
        + "\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},"
        + "\"claims\":{\"type\":\"array\",\"description\":\"Security claims that must be fulfilled for successful enrollment\",\"index\":2,\"items\":{\"$ref\":\"../enrollment/EnrollmentClaim.json\"},\"_javaField_\":\"claims\"},"
        + "\"profile\":{\"$ref\":\"../../common/AppModuleProfile.json\",\"description\":\"App module profile (present when all claims are fulfilled)\",\"index\":3,\"_javaField_\":\"profile\"},"
        + "\"tokens\":{\"type\":\"array\",\"description\":\"Tokens to be created/updated in this app\",\"items\":{\"$ref\":\"../../common/ClientToken.json\"},\"index\":4,\"_javaField_\":\"tokens\"},"
        + "\"provisions\":{\"type\":\"array\",\"uniqueItems\":true,\"description\":\"Provide app with extended information\",\"items\":{\"$ref\":\"InfoProvision.json\"},\"index\":5,\"_javaField_\":\"provisions\"}"
      + "},\"required\":[\"result\"]"
    + "}";
  }

  // Output

  @Override
  public CborOutput appendTo(CborOutput cbor) {
    // The map opened here is closed by the final addBreak; every array opened below is closed by
    // its own addBreak.
    cbor.addMap();
    if (result != null) {
      cbor.add(1L).add(result);
    }
    // An empty list is omitted rather than written as an empty array; reading it back still yields
    // an empty list, because the field starts empty. Null elements are skipped.
    if (claims != null && !claims.isEmpty()) {
      cbor.add(2L).addArray();
      for (EnrollmentClaim x : claims) {
        if (x != null) {
          cbor.add(x);
        }
      }
      cbor.addBreak();
    }
    if (profile != null) {
      cbor.add(3L).add(profile);
    }
    if (tokens != null && !tokens.isEmpty()) {
      cbor.add(4L).addArray();
      for (ClientToken x : tokens) {
        if (x != null) {
          cbor.add(x);
        }
      }
      cbor.addBreak();
    }
    if (provisions != null && !provisions.isEmpty()) {
      cbor.add(5L).addArray();
      for (InfoProvision x : provisions) {
        if (x != null) {
          cbor.add(x);
        }
      }
      cbor.addBreak();
    }
    cbor.addBreak();
    return cbor;
  }

  @Override
  public JsonOutput appendTo(JsonOutput json) {
    json.addObjectOpen();
    if (result != null) {
      json.add("result", result);
    }
    if (claims != null && !claims.isEmpty()) {
      json.addArrayOpen("claims");
      for (EnrollmentClaim x : claims) {
        if (x != null) {
          json.add(x);
        }
      }
      json.addArrayClose();
    }
    if (profile != null) {
      json.add("profile", profile);
    }
    if (tokens != null && !tokens.isEmpty()) {
      json.addArrayOpen("tokens");
      for (ClientToken x : tokens) {
        if (x != null) {
          json.add(x);
        }
      }
      json.addArrayClose();
    }
    if (provisions != null && !provisions.isEmpty()) {
      json.addArrayOpen("provisions");
      for (InfoProvision x : provisions) {
        if (x != null) {
          json.add(x);
        }
      }
      json.addArrayClose();
    }
    // Extra members come after the known ones, in insertion order.
    if (!additionalProperties.isEmpty()) {
      for (String name : additionalProperties.keySet()) {
        json.add(name, additionalProperties.get(name));
      }
    }
    json.addObjectClose();
    return json;
  }

  // Overrides

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ClaimsResult)) return false;
    ClaimsResult value = (ClaimsResult) other;
    // Two nulls count as equal; otherwise equals of the left field decides.
    if (!(result == value.result || (result != null && result.equals(value.result)))) return false;
    // Provisions are compared as sets, so order is ignored. Claims and tokens are lists, so their
    // order matters.
    if (!(provisions == value.provisions || (provisions != null && provisions.equals(value.provisions)))) return false;
    if (!(profile == value.profile || (profile != null && profile.equals(value.profile)))) return false;
    if (!(claims == value.claims || (claims != null && claims.equals(value.claims)))) return false;
    if (!(tokens == value.tokens || (tokens != null && tokens.equals(value.tokens)))) return false;
    if (!(additionalProperties == value.additionalProperties || (additionalProperties != null && additionalProperties.equals(value.additionalProperties)))) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Seed 31, then each field's hash is added and the sum multiplied by 31, wrapping on int
    // overflow. Default instance: 31, result 0 gives 31, times 31 gives 961, empty set adds 0,
    // times 31 gives 29791, profile 0, times 31 gives 923521, empty claims list adds 1 giving
    // 923522, times 31 gives 28629182, tokens add 1 giving 28629183, times 31 gives 887504673, and
    // the empty map adds 0.
    int hash = 31;
    hash = hash + (result == null ? 0 : result.hashCode());
    hash = hash * 31;
    hash = hash + (provisions == null ? 0 : provisions.hashCode());
    hash = hash * 31;
    hash = hash + (profile == null ? 0 : profile.hashCode());
    hash = hash * 31;
    hash = hash + (claims == null ? 0 : claims.hashCode());
    hash = hash * 31;
    hash = hash + (tokens == null ? 0 : tokens.hashCode());
    hash = hash * 31;
    hash = hash + (additionalProperties == null ? 0 : additionalProperties.hashCode());
    return hash;
  }

  @Override
  public void mergeFrom(CborObject cbor) {
    // Appends to the current collections instead of clearing them first.
    fromCborObject(cbor);
  }

  @Override
  public void mergeFrom(JsonAny json) {
    fromJsonInput(json);
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  @SuppressWarnings("null")
  @Override
  public StringBuilder toString(StringBuilder buf) {
    // Each member appended below ends with a comma. The last character is then overwritten with a
    // space, which is either that comma or the space after the brace, so an empty instance prints
    // "{ }".
    buf.append("{ ");
    if (result != null) {
      buf.append("\"result\": ");
      result.toString(buf).append(',');
    }
    if (claims != null && !claims.isEmpty()) {
      buf.append("\"claims\": [");
      for (Iterator<EnrollmentClaim> i = claims.iterator(); i.hasNext();) {
        EnrollmentClaim x = i.next();
        if (x != null) {
          x.toString(buf);
        } else {
          buf.append("null");
        }
        // Stops before the separator, so the closing bracket never follows a ", ".
        if (!i.hasNext()) break;
        buf.append(", ");
      }
      buf.append("],");
    }
    if (profile != null) {
      buf.append("\"profile\": ");
      profile.toString(buf).append(',');
    }
    if (tokens != null && !tokens.isEmpty()) {
      buf.append("\"tokens\": [");
      for (Iterator<ClientToken> i = tokens.iterator(); i.hasNext();) {
        ClientToken x = i.next();
        if (x != null) {
          x.toString(buf);
        } else {
          buf.append("null");
        }
        if (!i.hasNext()) break;
        buf.append(", ");
      }
      buf.append("],");
    }
    if (provisions != null && !provisions.isEmpty()) {
      buf.append("\"provisions\": [");
      for (Iterator<InfoProvision> i = provisions.iterator(); i.hasNext();) {
        InfoProvision x = i.next();
        if (x != null) {
          x.toString(buf);
        } else {
          buf.append("null");
        }
        if (!i.hasNext()) break;
        buf.append(", ");
      }
      buf.append("],");
    }
    if (!additionalProperties.isEmpty()) {
      // The JsonOutput writes into the same buffer, so the extra members appear inside the "_More"
      // braces.
      JsonOutput json = new JsonOutput(buf);
      buf.append("\"_More\": { ");
      for (String name : additionalProperties.keySet()) {
        json.add(name, additionalProperties.get(name));
      }
      buf.append(" },");
    }

    // Replace the trailing comma (or the opening space) before closing the object
    buf.setCharAt(buf.length() - 1, ' ');
    return buf.append('}');
  }

  @Override
  public void validate() throws ValidationException {
    // Only the result code is checked. Claims, tokens, provisions and profile are not validated
    // here.
    if (result == null) throw new PropertyMissingException("result");
    result.validate();
  }

  // Getters and Setters

  public Map<String, JsonAny> getAdditionalProperties() {
    // Returns the live map, so changes to it show up in JSON output, toString and equals.
    return additionalProperties;
  }

  public JsonAny getAdditionalProperty(String name) {
    return additionalProperties.get(name);
  }

  /**
   * Returns the live list, so callers can add claims in place.
   */
  public List<EnrollmentClaim> getClaims() {
    return claims;
  }

  public AppModuleProfile getProfile() {
    return profile;
  }

  /**
   * Returns the live set; adding a duplicate through it has no effect.
   */
  public Set<InfoProvision> getProvisions() {
    return provisions;
  }

  @Override
  public Result getResult() {
    return result;
  }

  public List<ClientToken> getTokens() {
    return tokens;
  }

  /**
   * Returns this so calls can be chained. The value is written only to JSON output and toString.
   */
  public ClaimsResult setAdditionalProperty(String name, JsonAny value) {
    additionalProperties.put(name, value);
    return this;
  }

  public ClaimsResult setClaims(List<EnrollmentClaim> claims) {
    this.claims = claims;
    return this;
  }

  public ClaimsResult setProfile(AppModuleProfile profile) {
    this.profile = profile;
    return this;
  }

  /**
   * Stores the set passed in; output order follows that set's iteration order.
   */
  public ClaimsResult setProvisions(Set<InfoProvision> provisions) {
    this.provisions = provisions;
    return this;
  }

  @Override
  public ClaimsResult setResult(Result result) {
    this.result = result;
    return this;
  }

  /**
   * Null is accepted; output then skips tokens.
   */
  public ClaimsResult setTokens(List<ClientToken> tokens) {
    this.tokens = tokens;
    return this;
  }

}
