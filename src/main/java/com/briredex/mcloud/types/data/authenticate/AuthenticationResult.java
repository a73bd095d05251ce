/*
 * Holds the outcome of an authentication request and converts it between CBOR, JSON and a
 * JSON-like debug string. CBOR input maps integer keys 1 to 8 onto the fields and rejects any
 * other key. JSON input maps member names and keeps unknown names in additionalProperties. Both
 * readers write into the current instance, so the constructors and mergeFrom share them. The two
 * appendTo methods write the same fields in the same order, leaving out null fields and an empty
 * methods list, but only the JSON writer emits the extra properties.
 */
package com.briredex.mcloud.types.data.authenticate;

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
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AuthenticationResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
  /**
   * Starts as an empty mutable list because both readers append to it; the setter and the all-args
   * constructor replace it with the caller's list as given.
   */
  private List<MethodTries> methods = new ArrayList<MethodTries>();
  /**
   * Filled only from JSON members with unrecognised names; a LinkedHashMap keeps them in the order
   * read, so they are written back in that order.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
  private Result result;
  /**
   * Raw session id bytes: JSON carries them as base64 text, CBOR as a byte string.
   */
  private byte[] sid;
  private DecisionAdvice advice;
  private QrCode qrCode;
  private AppReference onlineApp;
  private String challenge;
  /**
   * Boxed so absence can be told apart from zero; null means key 7 and the triesLeft member are
   * left out of the output.
   */
  private Integer triesLeft;

  public AuthenticationResult() {}

  public AuthenticationResult(CborObject obj) {
    this.fromCborObject(obj);
  }

  public AuthenticationResult(JsonAny obj) {
    this.fromJsonInput(obj);
  }

  /**
   * Sets every field except additionalProperties, which stays an empty map; the methods list and
   * sid array are stored by reference, not copied.
   */
  public AuthenticationResult(Result result, byte[] sid, DecisionAdvice advice, QrCode qrCode, AppReference onlineApp, String challenge,
      Integer triesLeft, List<MethodTries> methods) {
    this.result = result;
    this.sid = sid;
    this.advice = advice;
    this.qrCode = qrCode;
    this.onlineApp = onlineApp;
    this.challenge = challenge;
    this.triesLeft = triesLeft;
    this.methods = methods;
  }

  /**
   * Unlike the JSON overload, this does no null check and passes the value straight to asObject.
   */
  public static AuthenticationResult from(CborValue cbor) {
    return new AuthenticationResult(cbor.asObject());
  }

  /**
   * A JSON null gives null instead of an empty instance, so an explicit null in optional members
   * reads back as absent.
   */
  public static AuthenticationResult from(JsonAny json) {
    if (json.isNull())
      return null;
    else
      return new AuthenticationResult(json);
  }

  /**
   * Reads pairs in stream order, so a repeated scalar key overwrites the earlier value. Key 8
   * appends to methods instead of replacing it, so merging the same input twice yields every entry
   * twice.
   */
  private void fromCborObject(CborObject obj) {
    for (Iterator pairs = obj.iterator(); pairs.hasNext();) {
      CborPair pair = (CborPair) pairs.next();
      int idx = pair.getKey().asInt();
      CborValue cbor = pair.getValue();
      switch (idx) {
        case 1:
          result = Result.from(cbor);
          break;
        case 2:
          sid = cbor.asBytes();
          break;
        case 3:
          advice = DecisionAdvice.from(cbor);
          break;
        case 4:
          qrCode = QrCode.from(cbor);
          break;
        case 5:
          onlineApp = AppReference.from(cbor);
          break;
        case 6:
          challenge = cbor.asString();
          break;
        case 7:
          triesLeft = cbor.asInt();
          break;
        case 8:
          for (Iterator<CborValue> iterator = cbor.asArray(); iterator.hasNext();) {
            CborValue val = iterator.next();
            methods.add(MethodTries.from(val));
          }
          break;
        // A key outside 1 to 8 aborts with CborException; fields set from earlier pairs keep their
        // new values, since nothing is rolled back.
        default:
          throw new CborException("Unexpected member index: " + idx);
      }
    }
  }

  /**
   * Same field mapping as the CBOR reader but keyed by member name; methods entries are appended
   * to the existing list here too.
   */
  private void fromJsonInput(JsonAny obj) {
    for (Iterator<JsonEntry> iterator = obj.readObject(); iterator.hasNext();) {
      JsonEntry entry = iterator.next();

      String name = entry.getKey();
      JsonAny value = entry.getValue();

      switch (name) {
        case "result":
          this.result = Result.from(value);
          break;
        case "sid":
          // The JSON form of sid is base64 text, decoded back to bytes here.
          this.sid = JsonSource.decode64(value.readString());
          break;
        case "advice":
          this.advice = DecisionAdvice.from(value);
          break;
        case "qrCode":
          this.qrCode = QrCode.from(value);
          break;
        case "onlineApp":
          this.onlineApp = AppReference.from(value);
          break;
        case "challenge":
          this.challenge = value.readString();
          break;
        case "triesLeft":
          this.triesLeft = value.readInt();
          break;
        case "methods":
          for (Iterator<JsonAny> iterator2 = value.readArray(); iterator2.hasNext();) {
            JsonAny val = iterator2.next();
            methods.add(MethodTries.from(val));
          }
          break;
        // Unknown names are kept rather than rejected, unlike the CBOR reader, so they survive a
        // JSON round trip.
        default:
          setAdditionalProperty(name, value.readAny());
      }
    }
  }

  /**
   * The index of each property in this schema is the CBOR key used by fromCborObject and appendTo,
   * e.g. sid is 2 and methods is 8.
   */
  public static String getJsonSchema() {
    return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/authenticate/AuthenticationResult.json\",\"$schema\":\"http://json-schema.org/dra"
        + "ft-07/schema#\",\"title\":\"AuthenticationResult\",\"description\":\"Authentication request result\",\"javaInterfaces\":[\"com.open"
        + "waygroup.mcloud.model.IResult\"],\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"obj"
        + "ect\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_ja"
        + "vaField_\":\"result\"},\"sid\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Authentication session id\",\"index\":2,"
        + "\"_javaField_\":\"sid\"},\"advice\":{\"$ref\":\"./DecisionAdvice.json\",\"description\":\"Present in case of finished authentication\",\"in"
        + "dex\":3,\"_javaField_\":\"advice\"},\"qrCode\":{\"$ref\":\"./QrCode.json\",\"description\":\"QR code data to show to client\",\"index\":4,\""
        + "_javaField_\":\"qrCode\"},\"onlineApp\":{\"$ref\":\"./AppReference.json\",\"description\":\"Reference to application used for auth notificat"
        + "ion\",\"index\":5,\"_javaField_\":\"onlineApp\"},\"challenge\":{\"type\":\"string\",\"description\":\"Challenge for C/R password authenticatio"
        + "n (RFU)\",\"index\":6,\"_javaField_\":\"challenge\"},\"triesLeft\":{\"type\":\"integer\",\"description\":\"Will be set to non-zero value, when r"
        + "c = ERR_ATTEMPT\",\"index\":7,\"_javaField_\":\"triesLeft\"},\"methods\":{\"type\":\"array\",\"description\":\"If altMethods present and ERR_AT"
        + "TEMPT this informs on tries left for each method\",\"items\":{\"$ref\":\"./MethodTries.json\"},\"index\":8,\"_javaField_\":\"methods\"}}}";
  }

  @Override
  public CborOutput appendTo(CborOutput output) {
    // Opens a map that the final addBreak closes, the same pairing used for the methods array.
    output.addMap();
    if (this.result != null)
      output.add(1L).add(this.result);
    if (this.sid != null)
      output.add(2L).add(this.sid);
    if (this.advice != null)
      output.add(3L).add(this.advice);
    if (this.qrCode != null)
      output.add(4L).add(this.qrCode);
    if (this.onlineApp != null)
      output.add(5L).add(this.onlineApp);
    if (this.challenge != null)
      output.add(6L).add(this.challenge);
    // Written as a plain int under key 7.
    if (this.triesLeft != null)
      output.add(7L).add(this.triesLeft.intValue());
    // An empty list is left out, so decoding gives back an empty list, which still equals the
    // original.
    if (this.methods != null && !this.methods.isEmpty()) {
      output.add(8L).addArray();
      for (MethodTries item : this.methods) {
        // Null entries are skipped, so the written array can be shorter than the list.
        if (item == null)
          continue;
        output.add(item);
      }
      output.addBreak();
    }

    // additionalProperties are never written to CBOR, so they are lost on a CBOR round trip.
    output.addBreak();
    return output;
  }

  @Override
  public JsonOutput appendTo(JsonOutput output) {
    output.addObjectOpen();
    if (this.result != null)
      output.add("result", this.result);
    // Written as base64 text, matching the decode64 call in fromJsonInput.
    if (this.sid != null)
      output.addBase64("sid", this.sid, true);
    if (this.advice != null)
      output.add("advice", this.advice);
    if (this.qrCode != null)
      output.add("qrCode", this.qrCode);
    if (this.onlineApp != null)
      output.add("onlineApp", this.onlineApp);
    if (this.challenge != null)
      output.add("challenge", challenge);
    if (this.triesLeft != null)
      output.add("triesLeft", triesLeft.intValue());
    if (this.methods != null && !this.methods.isEmpty()) {
      output.addArrayOpen("methods");
      for (MethodTries item : this.methods) {
        if (item == null)
          continue;
        output.add(item);
      }
      output.addArrayClose();
    }
    // Extra properties go last, under their original names, after the known members.
    if (!additionalProperties.isEmpty()) {
      for (String key : this.additionalProperties.keySet()) {
        output.add(key, this.additionalProperties.get(key));
      }
    }
    output.addObjectClose();
    return output;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (!(obj instanceof AuthenticationResult))
      return false;
    AuthenticationResult msg = (AuthenticationResult) obj;
    // A field matches when both sides are the same reference or equal; sid is compared by content
    // through Arrays.equals. additionalProperties count as well, so an instance read from JSON
    // with extra members differs from one read from the same data in CBOR.
    return (this.result == msg.result || (this.result != null && this.result.equals(msg.result)))
        && (this.qrCode == msg.qrCode || (this.qrCode != null && this.qrCode.equals(msg.qrCode)))
        && (this.advice == msg.advice || (this.advice != null && this.advice.equals(msg.advice)))
        && (this.onlineApp == msg.onlineApp || (this.onlineApp != null && this.onlineApp.equals(msg.onlineApp)))
        && (this.methods == msg.methods || (this.methods != null && this.methods.equals(msg.methods)))
        && (this.triesLeft == msg.triesLeft || (this.triesLeft != null && this.triesLeft.equals(msg.triesLeft)))
        && (this.challenge == msg.challenge || (this.challenge != null && this.challenge.equals(msg.challenge)))
        && (this.additionalProperties == msg.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(msg.additionalProperties)))
        && Arrays.equals(this.sid, msg.sid);
  }

  /**
   * Returns the stored map itself, so changes made through it affect equals, hashCode and JSON
   * output.
   */
  public Map<String, JsonAny> getAdditionalProperties() {
    return additionalProperties;
  }

  public JsonAny getAdditionalProperty(String key) {
    return this.additionalProperties.get(key);
  }

  public DecisionAdvice getAdvice() {
    return advice;
  }

  public String getChallenge() {
    return challenge;
  }

  /**
   * Returns the stored list itself; adding to it changes what both appendTo methods write.
   */
  public List<MethodTries> getMethods() {
    return methods;
  }

  public AppReference getOnlineApp() {
    return onlineApp;
  }

  public QrCode getQrCode() {
    return qrCode;
  }

  @Override
  public Result getResult() {
    return result;
  }

  /**
   * Returns the stored array without copying.
   */
  public byte[] getSid() {
    return sid;
  }

  public Integer getTriesLeft() {
    return triesLeft;
  }

  @Override
  public int hashCode() {
    // Combines the same fields as equals, so equal instances hash alike; Arrays.hashCode matches
    // the content comparison of sid.
    int rv = 1;
    rv = 31 * rv + ((result == null) ? 0 : result.hashCode());
    rv = 31 * rv + ((qrCode == null) ? 0 : qrCode.hashCode());
    rv = 31 * rv + ((advice == null) ? 0 : advice.hashCode());
    rv = 31 * rv + ((onlineApp == null) ? 0 : onlineApp.hashCode());
    rv = 31 * rv + ((methods == null) ? 0 : methods.hashCode());
    rv = 31 * rv + ((triesLeft == null) ? 0 : triesLeft.hashCode());
    rv = 31 * rv + ((challenge == null) ? 0 : challenge.hashCode());
    rv = 31 * rv + ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
    rv = 31 * rv + Arrays.hashCode(sid);
    return rv;
  }

  @Override
  public void mergeFrom(CborObject obj) {
    this.fromCborObject(obj);
  }

  @Override
  public void mergeFrom(JsonAny obj) {
    this.fromJsonInput(obj);
  }

  /**
   * Replaces any earlier value under the same key; fromJsonInput stores unknown members through
   * this.
   */
  public AuthenticationResult setAdditionalProperty(String key, JsonAny value) {
    this.additionalProperties.put(key, value);
    return this;
  }

  public AuthenticationResult setAdvice(DecisionAdvice value) {
    this.advice = value;
    return this;
  }

  public AuthenticationResult setChallenge(String value) {
    this.challenge = value;
    return this;
  }

  /**
   * Stores the given list as is; with null, appendTo and toString skip the methods member.
   */
  public AuthenticationResult setMethods(List<MethodTries> value) {
    this.methods = value;
    return this;
  }

  public AuthenticationResult setOnlineApp(AppReference value) {
    this.onlineApp = value;
    return this;
  }

  public AuthenticationResult setQrCode(QrCode value) {
    this.qrCode = value;
    return this;
  }

  @Override
  public AuthenticationResult setResult(Result value) {
    this.result = value;
    return this;
  }

  public AuthenticationResult setSid(byte[] value) {
    this.sid = value;
    return this;
  }

  public AuthenticationResult setTriesLeft(Integer value) {
    this.triesLeft = value;
    return this;
  }

  @Override
  public String toString() {
    return this.toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString(StringBuilder builder) {
    // Builds a JSON-like text for logging. Nested values use their own toString(StringBuilder),
    // each member ends with a comma, and extra properties are grouped under "_More".
    builder.append("{ ");
    if (this.result != null)
      this.result.toString(builder.append("\"result\": ")).append(',');
    if (this.sid != null)
      JsonOutput.base64url(builder.append("\"sid\": \""), this.sid).append("\",");
    if (this.advice != null)
      this.advice.toString(builder.append("\"advice\": ")).append(',');
    if (this.qrCode != null)
      this.qrCode.toString(builder.append("\"qrCode\": ")).append(',');
    if (this.onlineApp != null)
      this.onlineApp.toString(builder.append("\"onlineApp\": ")).append(',');
    if (this.challenge != null) {
      JsonOutput.addJsonString(builder.append("\"challenge\": "), challenge);
      builder.append(',');
    }
    if (this.triesLeft != null)
      builder.append("\"triesLeft\": ").append(triesLeft.toString()).append(',');
    if (this.methods != null && !this.methods.isEmpty()) {
      builder.append("\"methods\": [");
      for (Iterator<MethodTries> iterator = this.methods.iterator(); iterator.hasNext();) {
        MethodTries item = iterator.next();
        // Unlike the encoders, a null entry is printed as null instead of being skipped.
        if (item == null)
          builder.append("null");
        else
          item.toString(builder);
        // Leaves the loop after the last item so no separator follows it.
        if (!iterator.hasNext())
          break;
        builder.append(", ");
      }
      builder.append("],");
    }
    if (!this.additionalProperties.isEmpty()) {
      final JsonOutput output = new JsonOutput(builder);
      builder.append("\"_More\": { ");
      for (String key : this.additionalProperties.keySet()) {
        output.add(key, this.additionalProperties.get(key));
      }
      builder.append(" },");
    }
    // replace the trailing comma (or the space after the opening brace) before closing
    builder.setCharAt(builder.length() - 1, ' ');
    // With only triesLeft set to 2, the builder holds "{ \"triesLeft\": 2," and becomes "{
    // \"triesLeft\": 2 }"; with no fields set, "{ " becomes "{ }".
    builder.append('}');
    return builder;
  }

  @Override
  public void validate() throws ValidationException {}
}
