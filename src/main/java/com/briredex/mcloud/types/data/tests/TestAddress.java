/*
 * Holds an address-like record of sixteen optional members and converts it between CBOR, JSON and
 * a JSON-like text form. Decoding walks the incoming map once, matching each CBOR integer key 1 to
 * 16 or each JSON property name to a field. Encoding writes the same members in the same order,
 * skipping nulls and empty lists. The integer keys agree with the index values in the embedded
 * JSON schema, so the CBOR switch, the CBOR writer and the schema must change together. Decoded
 * and merged lists are added to the field's current list, and validate checks only the two members
 * the schema lists as required.
 */
package com.briredex.mcloud.types.data.tests;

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
import com.briredex.mcloud.json.time.JsonDateTime;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.time.Temporenc;
import com.briredex.mcloud.types.basic.CardInfo;
import com.briredex.mcloud.types.basic.RetCode;
import com.briredex.mcloud.types.common.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is a nullable wrapper or reference, so null means absent; both writers and toString
 * handle the members in the same order.
 */
public class TestAddress implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
  private Integer                    postOfficeBox;
  private String                     streetAddress;
  private String                     region;
  private byte[]                     postalData;
  private Result                     result;
  private Boolean                    verified;
  /**
   * Kept on both wire formats, under CBOR key 7 and JSON name score; its getter and setter carry
   * the same marking.
   */
  @Deprecated
  private Double                     score;
  /**
   * The four list fields start as empty ArrayLists because the decoders add to them in place; the
   * all-arguments constructor and the setters replace them with whatever list is passed, null
   * included.
   */
  private List<Integer>              blocks = new ArrayList<>();
  private List<RetCode>              retCodes = new ArrayList<>();
  private List<Result>               results = new ArrayList<>();
  private List<byte[]>               chunks = new ArrayList<>();
  /**
   * Decoders narrow an int to this Short with a plain cast, so out-of-range input wraps: 70000 is
   * stored as 4464.
   */
  private Short                      guess;
  private Long                       ticks;
  /**
   * Travels as Temporenc bytes with milliseconds in CBOR, and as a date-time string produced and
   * parsed by JsonDateTime in JSON.
   */
  private Calendar                   dateTime;
  private CardInfo                   card;
  /**
   * Named test_id in JSON and in toString, unlike the other members, whose JSON names match the
   * field names.
   */
  private String                     testId;

  public TestAddress() { }
  /**
   * Builds the object by decoding a CBOR map; an unknown integer key makes decoding throw
   * CborException.
   */
  public TestAddress(CborObject object) {
    fromCborObject(object);
  }
  /**
   * Builds the object from a JSON object; unknown property names are skipped rather than rejected.
   */
  public TestAddress(JsonAny any) {
    fromJsonInput(any);
  }
  /**
   * Stores every argument as given, lists and arrays included, so the caller and this object share
   * those references.
   */
  public TestAddress(Integer postOfficeBox, String streetAddress, String region, byte[] postalData, Result result, Boolean verified, Double score, List<Integer> blocks, List<RetCode> retCodes, List<Result> results, List<byte[]> chunks, Short guess, Long ticks, Calendar dateTime, CardInfo card, String testId) {
    super();
    this.postOfficeBox = postOfficeBox;
    this.streetAddress = streetAddress;
    this.region = region;
    this.postalData = postalData;
    this.result = result;
    this.verified = verified;
    this.score = score;
    this.blocks = blocks;
    this.retCodes = retCodes;
    this.results = results;
    this.chunks = chunks;
    this.guess = guess;
    this.ticks = ticks;
    this.dateTime = dateTime;
    this.card = card;
    this.testId = testId;
  }
  /**
   * Sets only the two members validate requires; every other scalar stays null and the lists stay
   * empty.
   */
  public TestAddress(String region, CardInfo card) {
    this.region = region;
    this.card = card;
  }
  /**
   * Sets only the results list, so validate still fails until region and card are set.
   */
  public TestAddress(List<Result> results) {
    this.results = results;
  }

  /**
   * Unlike the JSON factory, this has no null check and always builds a new object from
   * value.asObject().
   */
  public static TestAddress from(CborValue value) {
    return new TestAddress(value.asObject());
  }
  /**
   * A JSON null yields null rather than an empty TestAddress; any other value goes to
   * fromJsonInput, which reads it as an object.
   */
  public static TestAddress from(JsonAny any) {
    if (any.isNull()) {
      return null;
    }
    else {
      return new TestAddress(any);
    }
  }
  /**
   * Reads the pairs in the order they appear. A repeated key overwrites a scalar field but adds
   * again to a list field. A key outside 1..16 throws, and the fields read before it stay
   * assigned.
   */
  private void fromCborObject(CborObject object) {
    for (Iterator<?> it = object.iterator(); it.hasNext();) {
      CborPair pair = (CborPair) it.next();
      // The keys must match the index numbers in getJsonSchema and the numbers the CBOR appendTo
      // writes.
      int key = pair.getKey().asInt();
      CborValue value = pair.getValue();
      switch (key) {
        case 1:
          postOfficeBox = value.asInt();
          break;
        case 2:
          streetAddress = value.asString();
          break;
        case 3:
          region = value.asString();
          break;
        case 4:
          postalData = value.asBytes();
          break;
        case 5:
          // Nested objects are decoded by their own from factories.
          result = Result.from(value);
          break;
        case 6:
          verified = value.asBoolean();
          break;
        case 7:
          score = value.asDouble();
          break;
        case 8:
          {
            // Elements are added to the existing list, not swapped in, so merging two maps that
            // both carry key 8 concatenates: [1,2] followed by [3] gives [1,2,3].
            Iterator<CborValue> enumerator = value.asArray();
            while (enumerator.hasNext()) {
              blocks.add(enumerator.next().asInt());
            }
          }
          break;
        case 9:
          {
            Iterator<CborValue> enumerator = value.asArray();
            while (enumerator.hasNext()) {
              // The CBOR writer emits ordinal(), so the declaration order of the RetCode constants
              // is the wire value read back here.
              retCodes.add(RetCode.from(enumerator.next()));
            }
          }
          break;
        case 10:
          {
            Iterator<CborValue> enumerator = value.asArray();
            while (enumerator.hasNext()) {
              results.add(Result.from(enumerator.next()));
            }
          }
          break;
        case 11:
          {
            Iterator<CborValue> enumerator = value.asArray();
            while (enumerator.hasNext()) {
              chunks.add(enumerator.next().asBytes());
            }
          }
          break;
        case 12:
          // The int keeps only its low 16 bits before boxing.
          guess = (short) value.asInt();
          break;
        case 13:
          ticks = value.asLong();
          break;
        case 14:
          // Expects the Temporenc form with milliseconds that appendTo produces through
          // toBytesWithMs.
          dateTime = Temporenc.toCalendarWithMs(value.asBytes());
          break;
        case 15:
          card = CardInfo.from(value);
          break;
        case 16:
          testId = value.asString();
          break;
        default:
          // Rejecting unknown keys makes CBOR decoding stricter than JSON decoding, which skips
          // them.
          throw new CborException("Unexpected member index: "+key);
      }
    }
  }
  /**
   * Makes the same single pass as fromCborObject but is keyed by property name; byte members
   * arrive as base64 text and dateTime as a date-time string.
   */
  private void fromJsonInput(JsonAny any) {
    Iterator<JsonEntry> it = any.readObject();
    while(it.hasNext()) {
      JsonEntry entry = it.next();
      String key = entry.getKey();
      JsonAny value = entry.getValue();
      switch(key) {
        case "postOfficeBox":
          postOfficeBox = value.readInt();
          break;
        case "streetAddress":
          streetAddress = value.readString();
          break;
        case "region":
          region = value.readString();
          break;
        case "postalData":
          // The text is turned back into bytes with JsonSource.decode64.
          postalData = JsonSource.decode64(value.readString());
          break;
        case "result":
          result = Result.from(value);
          break;
        case "verified":
          verified = value.readBoolean();
          break;
        case "score":
          score = value.readDouble();
          break;
        case "blocks":
          {
            Iterator<JsonAny> enumerator = value.readArray();
            while (enumerator.hasNext()) {
              blocks.add(enumerator.next().readInt());
            }
          }
          break;
        case "retCodes":
          {
            Iterator<JsonAny> enumerator = value.readArray();
            while (enumerator.hasNext()) {
              retCodes.add(RetCode.from(enumerator.next()));
            }
          }
          break;
        case "results":
          {
            Iterator<JsonAny> enumerator = value.readArray();
            while (enumerator.hasNext()) {
              results.add(Result.from(enumerator.next()));
            }
          }
          break;
        case "chunks":
          {
            Iterator<JsonAny> enumerator = value.readArray();
            while (enumerator.hasNext()) {
              // Each chunk element is a string decoded with the same decode64 call as postalData.
              chunks.add(JsonSource.decode64(enumerator.next().readString()));
            }
          }
          break;
        case "guess":
          guess = (short) value.readInt();
          break;
        case "ticks":
          ticks = value.readLong();
          break;
        case "dateTime":
          // JsonDateTime.toCalendar reverses the JsonDateTime.format call used by the JSON writer
          // and toString.
          dateTime = JsonDateTime.toCalendar(value.readString());
          break;
        case "card":
          card = CardInfo.from(value);
          break;
        // The JSON name differs from the field name; the schema records the pairing through its
        // _javaField_ entry.
        case "test_id":
          testId = value.readString();
          break;
        default:
          // skipValue consumes the unknown value so the iterator stays on the next entry.
          value.skipValue();
          break;
      }
    }
  }
  /**
   * Returns the JSON Schema as a fixed string. Each property's index is its CBOR key, _javaField_
   * names the Java field, and region and card are listed as required.
   */
  public static String getJsonSchema() {
    return "{\"$id\":\"https://briredex.com/test.address.schema.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"description\":\"An address similar to http://microformats.org/wiki/h-card\",\"title\":\"TestAddress\",\"type\":\"object\",\"properties\":{\"postOfficeBox\":{\"type\":\"integer\",\"index\":1,\"description\":\"Number of Post office box\",\"_javaField_\":\"postOfficeBox\"},\"streetAddress\":{\"type\":\"string\",\"index\":2,\"_javaField_\":\"streetAddress\"},\"region\":{\"type\":\"string\",\"index\":3,\"_javaField_\":\"region\"},\"postalData\":{\"type\":\"string\",\"format\":\"byte\",\"index\":4,\"_javaField_\":\"postalData\"},\"result\":{\"$ref\":\"../../common/Result.json\",\"index\":5,\"_javaField_\":\"result\"},\"verified\":{\"type\":\"boolean\",\"index\":6,\"_javaField_\":\"verified\"},\"score\":{\"type\":\"number\",\"index\":7,\"description\":\"Test address double score\",\"deprecated\":{\"description\":\"use another method, this one is deprecated\",\"since\":\"1.2.0\"},\"_javaField_\":\"score\"},\"blocks\":{\"type\":\"array\",\"items\":{\"type\":\"integer\"},\"index\":8,\"_javaField_\":\"blocks\"},\"retCodes\":{\"type\":\"array\",\"items\":{\"$ref\":\"../../basic/RetCode.json\"},\"index\":9,\"_javaField_\":\"retCodes\"},\"results\":{\"type\":\"array\",\"items\":{\"$ref\":\"../../common/Result.json\"},\"index\":10,\"_javaField_\":\"results\"},\"chunks\":{\"type\":\"array\",\"items\":{\"type\":\"string\",\"format\":\"base64url\"},\"index\":11,\"_javaField_\":\"chunks\"},\"guess\":{\"type\":\"integer\",\"format\":\"short\",\"index\":12,\"_javaField_\":\"guess\"},\"ticks\":{\"type\":\"integer\",\"format\":\"int64\",\"index\":13,\"_javaField_\":\"ticks\"},\"dateTime\":{\"type\":\"string\",\"format\":\"date-time\",\"index\":14,\"_javaField_\":\"dateTime\"},\"card\":{\"$ref\":\"../../basic/CardInfo.json\",\"index\":15,\"_javaField_\":\"card\"},\"test_id\":{\"type\":\"string\",\"index\":16,\"_javaField_\":\"testId\"}},\"required\":[\"region\",\"card\"],\"dependencies\":{\"postOfficeBox\":[\"streetAddress\"],\"extendedAddress\":[\"streetAddress\"]},\"cases\":{\"Just results\":[\"results\"]},\"additionalProperties\":false}";
  }

  @Override
  public CborOutput appendTo(CborOutput out) {
    // Opens a map that the final addBreak closes, in CBOR's indefinite-length style; the arrays
    // below are framed the same way.
    out.addMap();
    // Null members are left out entirely, so decoding the output leaves them null.
    if (postOfficeBox != null) {
      out.add(1L).add(postOfficeBox.intValue());
    }
    if (streetAddress != null) {
      out.add(2L).add(streetAddress);
    }
    if (region != null) {
      out.add(3L).add(region);
    }
    if (postalData != null) {
      out.add(4L).add(postalData);
    }
    if (result != null) {
      out.add(5L).add(result);
    }
    if (verified != null) {
      out.add(6L).add(verified.booleanValue());
    }
    if (score != null) {
      out.add(7L).add(score.doubleValue());
    }
    // Null and empty lists are both omitted, and null elements are skipped, so [1, null, 2] is
    // written as [1, 2] and decodes with two elements.
    if (blocks != null && !blocks.isEmpty()) {
      out.add(8L).addArray();
        for(Integer v: blocks) {
          if (v != null) {
            out.add(v.intValue());
          }
        }
      out.addBreak();
    }
    if (retCodes != null && !retCodes.isEmpty()) {
      out.add(9L).addArray();
        for(RetCode v: retCodes) {
          if (v != null) {
            // RetCode travels as its ordinal int: the third declared constant is written as 2.
            out.add(v.ordinal());
          }
        }
      out.addBreak();
    }
    if (results != null && !results.isEmpty()) {
      out.add(10L).addArray();
        for(Result v: results) {
          if (v != null) {
            out.add(v);
          }
        }
      out.addBreak();
    }
    if (chunks != null && !chunks.isEmpty()) {
      out.add(11L).addArray();
        for(byte[] v: chunks) {
          if (v != null) {
            out.add(v);
          }
        }
      out.addBreak();
    }
    if (guess != null) {
      // Written from shortValue; the decoder reads it back with asInt and a short cast.
      out.add(12L).add(guess.shortValue());
    }
    if (ticks != null) {
      out.add(13L).add(ticks.longValue());
    }
    if (dateTime != null) {
      // Encoded with Temporenc including milliseconds, the form that key 14 in fromCborObject
      // expects.
      out.add(14L).add(Temporenc.toBytesWithMs(dateTime));
    }
    if (card != null) {
      out.add(15L).add(card);
    }
    if (testId != null) {
      out.add(16L).add(testId);
    }
    // Closes the map opened by addMap; without it the map would have no terminator.
    out.addBreak();
    return out;
  }
  @Override
  public JsonOutput appendTo(JsonOutput out) {
    out.addObjectOpen();
    if (postOfficeBox != null) {
      out.add("postOfficeBox", postOfficeBox.intValue());
    }
    if (streetAddress != null) {
      out.add("streetAddress", streetAddress);
    }
    if (region != null) {
      out.add("region", region);
    }
    if (postalData != null) {
      // postalData goes through addBase64 with the flag false and chunks below with true; toString
      // likewise uses base64 for postalData and base64url for chunks.
      out.addBase64("postalData", postalData, false);
    }
    if (result != null) {
      out.add("result", result);
    }
    if (verified != null) {
      out.add("verified", verified.booleanValue());
    }
    if (score != null) {
      out.add("score", score.doubleValue());
    }
    if (blocks != null && !blocks.isEmpty()) {
      out.addArrayOpen("blocks");
        for(Integer v: blocks) {
          if (v != null) {
            out.add(v.intValue());
          }
        }
      out.addArrayClose();
    }
    if (retCodes != null && !retCodes.isEmpty()) {
      out.addArrayOpen("retCodes");
        for(RetCode v: retCodes) {
          if (v != null) {
            // The enum is handed to JsonOutput as is, unlike the CBOR writer, which emits
            // ordinals.
            out.add(v);
          }
        }
      out.addArrayClose();
    }
    if (results != null && !results.isEmpty()) {
      out.addArrayOpen("results");
        for(Result v: results) {
          if (v != null) {
            out.add(v);
          }
        }
      out.addArrayClose();
    }
    if (chunks != null && !chunks.isEmpty()) {
      out.addArrayOpen("chunks");
        for(byte[] v: chunks) {
          if (v != null) {
            out.addBase64(v, true);
          }
        }
      out.addArrayClose();
    }
    if (guess != null) {
      out.add("guess", guess.shortValue());
    }
    if (ticks != null) {
      out.add("ticks", ticks.longValue());
    }
    if (dateTime != null) {
      // fromJsonInput turns this string back into a Calendar with JsonDateTime.toCalendar.
      out.add("dateTime", JsonDateTime.format(dateTime));
    }
    if (card != null) {
      out.add("card", card);
    }
    if (testId != null) {
      // Written under test_id, the name fromJsonInput matches.
      out.add("test_id", testId);
    }
    out.addObjectClose();
    return out;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof TestAddress)) {
      return false;
    }
    TestAddress rhs = (TestAddress) o;
    return ((dateTime == rhs.dateTime) || ((dateTime != null) && dateTime.equals(rhs.dateTime))) && ((ticks == rhs.ticks) || ((ticks != null) && ticks.equals(rhs.ticks))) && ((blocks == rhs.blocks) || ((blocks != null) && blocks.equals(rhs.blocks))) && JsonSource.equals(chunks, rhs.chunks) && ((verified == rhs.verified) || ((verified != null) && verified.equals(rhs.verified))) && ((result == rhs.result) || ((result != null) && result.equals(rhs.result))) && ((score == rhs.score) || ((score != null) && score.equals(rhs.score))) && ((postOfficeBox == rhs.postOfficeBox) || ((postOfficeBox != null) && postOfficeBox.equals(rhs.postOfficeBox))) && ((retCodes == rhs.retCodes) || ((retCodes != null) && retCodes.equals(rhs.retCodes))) && ((streetAddress == rhs.streetAddress) || ((streetAddress != null) && streetAddress.equals(rhs.streetAddress))) && Arrays.equals(postalData, rhs.postalData) && ((guess == rhs.guess) || ((guess != null) && guess.equals(rhs.guess))) && ((testId == rhs.testId) || ((testId != null) && testId.equals(rhs.testId))) && ((region == rhs.region) || ((region != null) && region.equals(rhs.region))) && ((results == rhs.results) || ((results != null) && results.equals(rhs.results))) && ((card == rhs.card) || ((card != null) && card.equals(rhs.card)));
  }
  /**
   * Returns the live list, so changes made through it show up in later encoding, equals and
   * hashCode; the other list and array getters behave the same way.
   */
  public List<Integer> getBlocks() {
    return blocks;
  }
  public CardInfo getCard() {
    return card;
  }
  public List<byte[]> getChunks() {
    return chunks;
  }
  public Calendar getDateTime() {
    return dateTime;
  }
  public Short getGuess() {
    return guess;
  }
  public Integer getPostOfficeBox() {
    return postOfficeBox;
  }
  public byte[] getPostalData() {
    return postalData;
  }
  public String getRegion() {
    return region;
  }
  public Result getResult() {
    return result;
  }
  public List<Result> getResults() {
    return results;
  }
  public List<RetCode> getRetCodes() {
    return retCodes;
  }

  @Deprecated
  public Double getScore() {
    return score;
  }
  public String getStreetAddress() {
    return streetAddress;
  }
  public String getTestId() {
    return testId;
  }
  public Long getTicks() {
    return ticks;
  }

  public Boolean getVerified() {
    return verified;
  }

  @Override
  public int hashCode() {
    // Folds in each member with the usual 31 multiplier, in the same order as equals, using the
    // same content-based helpers for postalData and chunks so equal objects hash equally.
    int result  = 1;
    result = (31 * result) + (dateTime == null ? 0 : dateTime.hashCode());
    result = (31 * result) + (ticks == null ? 0 : ticks.hashCode());
    result = (31 * result) + (blocks == null ? 0 : blocks.hashCode());
    result = (31 * result) + (chunks == null ? 0 : JsonSource.hashCode(chunks));
    result = (31 * result) + (verified == null ? 0 : verified.hashCode());
    // The local variable shadows the field, so the field is reached through this.result.
    result = (31 * result) + (this.result == null ? 0 : this.result.hashCode());
    result = (31 * result) + (score == null ? 0 : score.hashCode());
    result = (31 * result) + (postOfficeBox == null ? 0 : postOfficeBox.hashCode());
    result = (31 * result) + (retCodes == null ? 0 : retCodes.hashCode());
    result = (31 * result) + (streetAddress == null ? 0 : streetAddress.hashCode());
    // Arrays.hashCode gives 0 for a null array, so no null check is needed here.
    result = (31 * result) + Arrays.hashCode(postalData);
    result = (31 * result) + (guess == null ? 0 : guess.hashCode());
    result = (31 * result) + (testId == null ? 0 : testId.hashCode());
    result = (31 * result) + (region == null ? 0 : region.hashCode());
    result = (31 * result) + (results == null ? 0 : results.hashCode());
    result = (31 * result) + (card == null ? 0 : card.hashCode());
    return result;
  }
  @Override
  public void mergeFrom(CborObject object) {
    fromCborObject(object);
  }
  @Override
  public void mergeFrom(JsonAny any) {
    fromJsonInput(any);
  }
  /**
   * Each setter stores the reference given and returns this for chaining; passing null makes the
   * writers omit the member.
   */
  public TestAddress setBlocks(List<Integer> value) {
    this.blocks = value;
    return this;
  }
  public TestAddress setCard(CardInfo value) {
    this.card = value;
    return this;
  }
  public TestAddress setChunks(List<byte[]> value) {
    this.chunks = value;
    return this;
  }
  public TestAddress setDateTime(Calendar value) {
    this.dateTime = value;
    return this;
  }
  public TestAddress setGuess(Short value) {
    this.guess = value;
    return this;
  }
  public TestAddress setPostOfficeBox(Integer value) {
    this.postOfficeBox = value;
    return this;
  }
  public TestAddress setPostalData(byte[] value) {
    this.postalData = value;
    return this;
  }
  public TestAddress setRegion(String value) {
    this.region = value;
    return this;
  }
  public TestAddress setResult(Result value) {
    this.result = value;
    return this;
  }
  public TestAddress setResults(List<Result> value) {
    this.results = value;
    return this;
  }
  public TestAddress setRetCodes(List<RetCode> value) {
    this.retCodes = value;
    return this;
  }

  @Deprecated
  public TestAddress setScore(Double value) {
    this.score = value;
    return this;
  }
  public TestAddress setStreetAddress(String value) {
    this.streetAddress = value;
    return this;
  }
  public TestAddress setTestId(String value) {
    this.testId = value;
    return this;
  }
  public TestAddress setTicks(Long value) {
    this.ticks = value;
    return this;
  }
  public TestAddress setVerified(Boolean value) {
    this.verified = value;
    return this;
  }
  /**
  Returns a JSON-like text form of this object.
   */
  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    // Delegates to the builder overload, which nested objects also use to append into one shared
    // buffer.
    this.toString(b);
    return b.toString();
  }
  @Override
  public StringBuilder toString(StringBuilder b) {
    // Every non-null member is appended followed by a comma, and the last character is overwritten
    // at the end.
    b.append("{ ");
    if (postOfficeBox != null) {
      b.append("\"postOfficeBox\": ").append(postOfficeBox.toString()).append(',');
    }
    if (streetAddress != null) {
      b.append("\"streetAddress\": ");
      JsonOutput.addJsonString(b, streetAddress);
      b.append(',');
    }
    if (region != null) {
      b.append("\"region\": ");
      JsonOutput.addJsonString(b, region);
      b.append(',');
    }
    if (postalData != null) {
      b.append("\"postalData\": ");
      // The bytes are rendered with JsonOutput.base64 between quotes.
      JsonOutput.base64(b.append('"'), postalData).append('"').append(',');
    }
    if (result != null) {
      b.append("\"result\": ");
      result.toString(b).append(',');
    }
    if (verified != null) {
      b.append("\"verified\": ").append(verified.toString()).append(',');
    }
    if (score != null) {
      b.append("\"score\": ").append(score.toString()).append(',');
    }
    // The list is known to be non-empty, so the loop calls next before hasNext. Unlike the writers
    // it prints null elements, so [1, null] becomes "blocks": [1, null],.
    if (blocks != null && !blocks.isEmpty()) {
      b.append("\"blocks\": [");
      Iterator<Integer> it = blocks.iterator();
      while(true) {
        Integer value = it.next();
        if (value != null) {
          b.append(value.toString());
        }
        else {
          b.append("null");
        }
        if (it.hasNext()) {
          b.append(", ");
        }
        else {
          break;
        }
      }
      b.append("],");
    }
    if (retCodes != null && !retCodes.isEmpty()) {
      b.append("\"retCodes\": [");
      Iterator<RetCode> it = retCodes.iterator();
      while(true) {
        RetCode value = it.next();
        if (value != null) {
          value.toString(b);
        }
        else {
          b.append("null");
        }
        if (it.hasNext()) {
          b.append(", ");
        }
        else {
          break;
        }
      }
      b.append("],");
    }
    if (results != null && !results.isEmpty()) {
      b.append("\"results\": [");
      Iterator<Result> it = results.iterator();
      while(true) {
        Result value = it.next();
        if (value != null) {
          value.toString(b);
        }
        else {
          b.append("null");
        }
        if (it.hasNext()) {
          b.append(", ");
        }
        else {
          break;
        }
      }
      b.append("],");
    }
    if (chunks != null && !chunks.isEmpty()) {
      b.append("\"chunks\": [");
      Iterator<byte[]> it = chunks.iterator();
      while(true) {
        byte[] value = it.next();
        if (value != null) {
          b.append('"');
          // Chunks are rendered with base64url between quotes, null ones as a bare null.
          JsonOutput.base64url(b, value).append('"');
        }
        else {
          b.append("null");
        }
        if (it.hasNext()) {
          b.append(", ");
        }
        else {
          break;
        }
      }
      b.append("],");
    }
    if (guess != null) {
      b.append("\"guess\": ").append(guess.toString()).append(',');
    }
    if (ticks != null) {
      b.append("\"ticks\": ").append(ticks.toString()).append(',');
    }
    if (dateTime != null) {
      b.append("\"dateTime\": ");
      // The formatted date is wrapped in quotes by hand.
      b.append("\""+(JsonDateTime.format(dateTime))+"\"").append(',');
    }
    if (card != null) {
      b.append("\"card\": ");
      card.toString(b).append(',');
    }
    if (testId != null) {
      b.append("\"test_id\": ");
      JsonOutput.addJsonString(b, testId);
      b.append(',');
    }
    // Turns the trailing comma into a space: with only region set, { "region": "x", becomes {
    // "region": "x" }; with nothing set, the space after the brace is overwritten by a space,
    // giving { }.
    b.setCharAt(b.length() - 1, ' ');
    b.append('}');
    return b;
  }
  @Override
  public void validate() throws ValidationException {
    if (region == null) {
      // The first missing member stops validation, so when both are missing only region is
      // reported.
      throw new PropertyMissingException ("region");
    }
    if (card == null) {
      throw new PropertyMissingException ("card");
    }
    // Reached only with a non-null card, so the nested validate call cannot start from a null
    // reference.
    card.validate();
  }
}
