/*
 * Holds the claims of a JWT (id, issued-at, expiry, not-before, issuer, subject, audience,
 * authentication time) and converts them between three forms: a CBOR map keyed by small integers,
 * a JSON object keyed by claim name, and a JSON-like debug string. The CBOR and JSON constructors
 * and the mergeFrom methods all go through the same two private readers, so reading only
 * overwrites the members present in the input. Times are Calendar objects in memory, Temporenc
 * bytes with milliseconds in CBOR, and unix-seconds strings in JSON. Unknown JSON members are kept
 * in an ordered side map that is written back to JSON and toString but has no CBOR slot.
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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.keys.HasPrimaryKey;
import com.briredex.mcloud.json.time.JsonDateTime;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.time.Temporenc;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JWT id /access tokens pauload.
 */
public class JwtPayload
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasPrimaryKey, HasValidate {

  /**
   * LinkedHashMap keeps unknown JSON members in arrival order, so appendTo(JsonOutput) writes them
   * back in that order; getAdditionalProperties hands out this same map, so edits through it
   * change this object.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
  private String jti;
  /**
   * A null time claim means the claim is absent, and each writer below skips it rather than
   * emitting a null.
   */
  private Calendar iat;
  private Calendar exp;
  private Calendar nbf;
  private String iss;
  private String sub;
  /**
   * Kept as a raw JsonAny so either a single string or an array can be stored without
   * interpretation.
   */
  private JsonAny aud;
  private Calendar authTime;

  public JwtPayload() {
    super();
  }

  /**
   * All fields start null, and fromCborObject fills only those whose index keys appear in the map.
   */
  public JwtPayload(CborObject object) {
    super();
    fromCborObject(object);
  }

  public JwtPayload(JsonAny input) {
    super();
    fromJsonInput(input);
  }

  /**
   * The extras map stays empty here; use setAdditionalProperty to add members.
   */
  public JwtPayload(String jti, Calendar iat, Calendar exp, Calendar nbf, String iss, String sub,
      JsonAny aud, Calendar authTime) {
    super();
    this.jti = jti;
    this.iat = iat;
    this.exp = exp;
    this.nbf = nbf;
    this.iss = iss;
    this.sub = sub;
    this.aud = aud;
    this.authTime = authTime;
  }

  public static JwtPayload from(CborValue src) {
    return new JwtPayload(src.asObject());
  }

  public static JwtPayload from(JsonAny data) {
    // A JSON null gives null rather than an empty payload, so callers can tell a missing payload
    // from one with no claims.
    return (data.isNull() ? null : new JwtPayload(data));
  }

  /**
   * Keys are the integers 1 to 8, matching the indexes written by appendTo(CborOutput) and the
   * index entries in the schema. A repeated key overwrites the earlier value. An unknown index
   * throws CborException, because the CBOR form has no place for extra members.
   */
  private void fromCborObject(CborObject input) {
    for (CborPair e : input) {
      int memberIndex = (int) e.getKey().asInt();
      CborValue memberValue = e.getValue();
      switch (memberIndex) {
        case 1:
          jti = memberValue.asString();
          break;
        case 2:
          // The same Temporenc millisecond codec is used in appendTo(CborOutput), so a CBOR round
          // trip keeps milliseconds.
          iat = Temporenc.toCalendarWithMs(memberValue.asBytes());
          break;
        case 3:
          exp = Temporenc.toCalendarWithMs(memberValue.asBytes());
          break;
        case 4:
          nbf = Temporenc.toCalendarWithMs(memberValue.asBytes());
          break;
        case 5:
          iss = memberValue.asString();
          break;
        case 6:
          sub = memberValue.asString();
          break;
        case 7:
          // In CBOR the audience is a string holding JSON text, parsed here into a JsonAny; for
          // example, the string ["a","b"] becomes a two-element array.
          aud = JsonSource.readAny(memberValue.asString());
          break;
        case 8:
          authTime = Temporenc.toCalendarWithMs(memberValue.asBytes());
          break;
        default:
          throw new CborException("Unexpected member index: " + memberIndex);
      }
    }
  }

  /**
   * Recognised names set fields. Any other name goes to additionalProperties, where a repeated
   * name replaces the earlier value.
   */
  private void fromJsonInput(JsonAny input) {
    final Iterator<JsonEntry> inputIter = input.readObject();
    while (inputIter.hasNext()) {
      JsonEntry entry = inputIter.next();
      String name = entry.getKey();
      JsonAny value = entry.getValue();
      switch (name) {
        case "jti":
          jti = value.readString();
          break;
        case "iat":
          // The JSON value is read as a string in the schema's unix-seconds format, and the
          // writers produce it with JsonDateTime.formatUnix.
          iat = JsonDateTime.unixCalendar(value.readString());
          break;
        case "exp":
          exp = JsonDateTime.unixCalendar(value.readString());
          break;
        case "nbf":
          nbf = JsonDateTime.unixCalendar(value.readString());
          break;
        case "iss":
          iss = value.readString();
          break;
        case "sub":
          sub = value.readString();
          break;
        case "aud":
          aud = value.readAny();
          break;
        // The JSON claim name is auth_time, while the Java field is authTime; both JSON writers
        // use the same key.
        case "auth_time":
          authTime = JsonDateTime.unixCalendar(value.readString());
          break;
        default:
          setAdditionalProperty(name, value.readAny());
          break;
      }
    }
  }

  public static String getJsonSchema() {
    // Each property here carries its CBOR index and Java field name, and jti is named as the
    // primary key; keep this text in step with the case labels in both readers and with the
    // writers.
    return "{\"$id\":\"https://schemas.example/scheme/mcloud/basic/JwtPayload.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"JwtPayload\",\"description\":\"JWT id/access tokens pauload\",\"type\":\"object\",\"properties\":{\"jti\":{\"type\":\"string\",\"description\":\"JWT ID, claim provides a unique identifier for the JWT\",\"index\":1,\"_javaField_\":\"jti\"},\"iat\":{\"type\":\"string\",\"format\":\"unix-seconds\",\"description\":\"Token issued at\",\"index\":2,\"_javaField_\":\"iat\"},\"exp\":{\"type\":\"string\",\"format\":\"unix-seconds\",\"description\":\"The claim identifies the expiration time on or after which the JWT MUST NOT be accepted for processing.\",\"index\":3,\"_javaField_\":\"exp\"},\"nbf\":{\"type\":\"string\",\"format\":\"unix-seconds\",\"description\":\"The not-before claim identifies the time before which the JWT MUST NOT be accepted for processing\",\"index\":4,\"_javaField_\":\"nbf\"},\"iss\":{\"type\":\"string\",\"description\":\"The claim identifies the principal that issued the JWT.\",\"index\":5,\"_javaField_\":\"iss\"},\"sub\":{\"type\":\"string\",\"description\":\"The claim identifies the principal that is the subject of the JWT.\",\"index\":6,\"_javaField_\":\"sub\"},\"aud\":{\"type\":\"any\",\"description\":\"The (audience) claim identifies the recipients that the JWT is intended for. Array or string value\",\"index\":7,\"_javaField_\":\"aud\"},\"auth_time\":{\"type\":\"string\",\"format\":\"unix-seconds\",\"description\":\"Authentication date/time\",\"index\":8,\"_javaField_\":\"authTime\"}},\"primaryKey\":\"jti\"}";
  }

  @Override
  public CborOutput appendTo(CborOutput output) {
    // The map is closed with addBreak rather than opened with a count, so null members can simply
    // be skipped without sizing the map first.
    output.addMap();
    if (jti != null) {
      output.add(1L).add(jti);
    }
    if (iat != null) {
      output.add(2L).add(Temporenc.toBytesWithMs(iat));
    }
    if (exp != null) {
      output.add(3L).add(Temporenc.toBytesWithMs(exp));
    }
    if (nbf != null) {
      output.add(4L).add(Temporenc.toBytesWithMs(nbf));
    }
    if (iss != null) {
      output.add(5L).add(iss);
    }
    if (sub != null) {
      output.add(6L).add(sub);
    }
    if (aud != null) {
      output.add(7L).add(aud);
    }
    if (authTime != null) {
      output.add(8L).add(Temporenc.toBytesWithMs(authTime));
    }
    output.addBreak();

    return output;
  }

  @Override
  public JsonOutput appendTo(JsonOutput out) {
    // Claims are written in a fixed order, then extras in insertion order.
    out.addObjectOpen();
    if (jti != null) {
      out.add("jti", jti);
    }
    if (iat != null) {
      out.add("iat", JsonDateTime.formatUnix(iat));
    }
    if (exp != null) {
      out.add("exp", JsonDateTime.formatUnix(exp));
    }
    if (nbf != null) {
      out.add("nbf", JsonDateTime.formatUnix(nbf));
    }
    if (iss != null) {
      out.add("iss", iss);
    }
    if (sub != null) {
      out.add("sub", sub);
    }
    if (aud != null) {
      out.add("aud", aud);
    }
    if (authTime != null) {
      out.add("auth_time", JsonDateTime.formatUnix(authTime));
    }
    if (!this.additionalProperties.isEmpty()) {
      for (String name : this.additionalProperties.keySet()) {
        out.add(name, getAdditionalProperty(name));
      }
    }
    out.addObjectClose();
    return out;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof JwtPayload)) {
      return false;
    }
    JwtPayload rhs = ((JwtPayload) other);
    // Compares all nine fields, treating null as equal only to null. Calendar.equals also compares
    // calendar settings such as time zone, so the same instant in two zones is not equal.
    return ((((((((((sub == rhs.sub) || ((sub != null) && sub.equals(rhs.sub))) && ((aud == rhs.aud)
        || ((aud != null) && aud.equals(rhs.aud))))
        && ((nbf == rhs.nbf) || ((nbf != null) && nbf.equals(rhs.nbf))))
        && ((iss == rhs.iss) || ((iss != null) && iss.equals(rhs.iss))))
        && ((authTime == rhs.authTime) || ((authTime != null) && authTime.equals(rhs.authTime))))
        && ((additionalProperties == rhs.additionalProperties)
            || ((additionalProperties != null)
                && additionalProperties.equals(rhs.additionalProperties))))
        && ((exp == rhs.exp) || ((exp != null) && exp.equals(rhs.exp))))
        && ((iat == rhs.iat) || ((iat != null) && iat.equals(rhs.iat))))
        && ((jti == rhs.jti) || ((jti != null) && jti.equals(rhs.jti))));
  }

  /**
   * Returns the live map, not a copy.
   */
  public Map<String, JsonAny> getAdditionalProperties() {
    return this.additionalProperties;
  }

  public JsonAny getAdditionalProperty(String name) {
    return this.additionalProperties.get(name);
  }

  public JsonAny getAud() {
    return aud;
  }

  public Calendar getAuthTime() {
    return authTime;
  }

  public Calendar getExp() {
    return exp;
  }

  public Calendar getIat() {
    return iat;
  }

  public String getIss() {
    return iss;
  }

  public String getJti() {
    return jti;
  }

  public Calendar getNbf() {
    return nbf;
  }

  @Override
  public String getPrimaryKey() {
    return jti;
  }

  @Override
  public String getPrimaryKeyJs() {
    // Returns the same jti value as getPrimaryKey, as a string.
    return jti.toString();
  }

  public String getSub() {
    return sub;
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields that equals compares, so equal payloads get equal hashes.
    int result = 1;
    result = ((result * 31) + ((sub == null) ? 0 : sub.hashCode()));
    result = ((result * 31) + ((aud == null) ? 0 : aud.hashCode()));
    result = ((result * 31) + ((nbf == null) ? 0 : nbf.hashCode()));
    result = ((result * 31) + ((iss == null) ? 0 : iss.hashCode()));
    result = ((result * 31) + ((authTime == null) ? 0 : authTime.hashCode()));
    result =
        ((result * 31) + ((additionalProperties == null) ? 0 : additionalProperties.hashCode()));
    result = ((result * 31) + ((exp == null) ? 0 : exp.hashCode()));
    result = ((result * 31) + ((iat == null) ? 0 : iat.hashCode()));
    result = ((result * 31) + ((jti == null) ? 0 : jti.hashCode()));
    return result;
  }

  @Override
  public void mergeFrom(CborObject input) {
    // Fields present in input replace current values and the others are kept.
    fromCborObject(input);
  }

  @Override
  public void mergeFrom(JsonAny input) {
    // Known claims in input overwrite current values, and extras are added to the existing map
    // rather than replacing it.
    fromJsonInput(input);
  }

  /**
   * put replaces any earlier value under the same name; returning this allows chained setters.
   */
  public JwtPayload setAdditionalProperty(String name, JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  public JwtPayload setAud(JsonAny aud) {
    this.aud = aud;
    return this;
  }

  public JwtPayload setAuthTime(Calendar authTime) {
    this.authTime = authTime;
    return this;
  }

  public JwtPayload setExp(Calendar exp) {
    this.exp = exp;
    return this;
  }

  public JwtPayload setIat(Calendar iat) {
    this.iat = iat;
    return this;
  }

  public JwtPayload setIss(String iss) {
    this.iss = iss;
    return this;
  }

  public JwtPayload setJti(String jti) {
    this.jti = jti;
    return this;
  }

  public JwtPayload setNbf(Calendar nbf) {
    this.nbf = nbf;
    return this;
  }

  public JwtPayload setSub(String sub) {
    this.sub = sub;
    return this;
  }

  @Override
  public String toString() {
    return this.toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString(StringBuilder b) {
    // Each member below is followed by a comma that is trimmed at the end. For example, with only
    // jti "a" set, the text builds to { "jti": "a", and ends as { "jti": "a" }.
    b.append("{ ");
    if (jti != null) {
      b.append("\"jti\": ");
      JsonOutput.addJsonString(b, jti);
      b.append(',');
    }
    if (iat != null) {
      b.append("\"iat\": ");
      // Times are quoted as strings, as in the JSON form.
      b.append('"' + JsonDateTime.formatUnix(iat) + '"').append(',');
    }
    if (exp != null) {
      b.append("\"exp\": ");
      b.append('"' + JsonDateTime.formatUnix(exp) + '"').append(',');
    }
    if (nbf != null) {
      b.append("\"nbf\": ");
      b.append('"' + JsonDateTime.formatUnix(nbf) + '"').append(',');
    }
    if (iss != null) {
      b.append("\"iss\": ");
      JsonOutput.addJsonString(b, iss);
      b.append(',');
    }
    if (sub != null) {
      b.append("\"sub\": ");
      JsonOutput.addJsonString(b, sub);
      b.append(',');
    }
    if (aud != null) {
      b.append("\"aud\": ");
      aud.toString(b).append(',');
    }
    if (authTime != null) {
      b.append("\"auth_time\": ");
      b.append('"' + JsonDateTime.formatUnix(authTime) + '"').append(',');
    }
    if (!additionalProperties.isEmpty()) {
      // The extras are nested under a _More object and written through a JsonOutput over the same
      // builder, so their values get JSON formatting.
      JsonOutput json = new JsonOutput(b);
      b.append("\"_More\": { ");
      for (String property : this.additionalProperties.keySet()) {
        json.add(property, this.getAdditionalProperty(property));
      }
      b.append(" },");
    }

    // There is always a character to replace: either the comma after the last member or the space
    // after the opening brace, so an empty payload yields { }.
    b.setCharAt(b.length() - 1, ' '); // replace last comma
    b.append('}');

    return b;
  }

  @Override
  public void validate() throws ValidationException {
  }

}
