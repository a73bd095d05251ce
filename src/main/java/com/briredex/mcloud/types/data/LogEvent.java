package com.briredex.mcloud.types.data;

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
import com.briredex.mcloud.types.basic.Dictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Register service request
 * <pre>
 *  Do not change/remove indexes or fields! Keep backward compatibility!
 * </pre>
 */
public class LogEvent
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   * Field order here does not affect either wire form. Only the CBOR index numbers and the JSON
   * names fix the format.
   */
  private JsonAny data;
  private String format;
  private byte[] dump;
  private String from;
  private String stacktrace;
  private String instance;
  /**
   * Starts empty so both decoders can append tags without creating the list first.
   */
  private List<String> tags = new ArrayList<>();
  private String span;
  private String operation;
  private String parent;
  private String article;
  private String sn;
  private String version;
  private String method;
  private Dictionary refs;
  private String service;
  private String name;
  /**
   * This map is never reassigned in this class, so the writers and toString use it without a null
   * check.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
  private String api;
  private String saga;
  private Calendar timestamp;
  private String message;
  private String level;
  private String thread;
  private String logger;
  private Integer port;
  private String task;
  private String host;

  /**
   * No args constructor for use in serialization
   * 
   */
  public LogEvent() {
  }

  /**
   * Decoding fills a fresh event through the same path as mergeFrom. No validation runs here.
   */
  public LogEvent(CborObject value) {
    fromCborObject(value);
  }

  public LogEvent(JsonAny value) {
    fromJsonInput(value);
  }

  /**
   * Constructor with mandatory fields (if any)
   * 
   */
  public LogEvent(Calendar timestamp, String message) {
    // This sets only the two fields that validate requires. Every other field stays null, except
    // tags and the extra properties, which start empty.
    this.timestamp = timestamp;
    this.message = message;
  }

  /**
   * All args constructor
   * 
   */
  public LogEvent(Calendar timestamp, String message, String host, String level, String thread, String logger, String service, Integer port, String task, String saga, String api, String name, JsonAny data, String format, byte[] dump, String from, String stacktrace, String instance, List<String> tags, String span, String operation, String parent, String article, String sn, String version, String method, Dictionary refs) {
    this.timestamp = timestamp;
    this.message = message;
    this.host = host;
    this.level = level;
    this.thread = thread;
    this.logger = logger;
    this.service = service;
    this.port = port;
    this.task = task;
    this.saga = saga;
    this.api = api;
    this.name = name;
    this.data = data;
    this.format = format;
    this.dump = dump;
    this.from = from;
    this.stacktrace = stacktrace;
    this.instance = instance;
    // The caller's list is stored as-is, not copied. Later changes to it show up in this event,
    // and a null argument leaves tags null.
    this.tags = tags;
    this.span = span;
    this.operation = operation;
    this.parent = parent;
    this.article = article;
    this.sn = sn;
    this.version = version;
    this.method = method;
    this.refs = refs;
  }

  /**
   * Convert universal Cbor value to specific data object
   * 
   * @param v universal Cbor value
   * @return data object
   */
  public static LogEvent from(CborValue v) {
    // This has no null handling, unlike the JSON variant, and v must hold a CBOR map.
    return new LogEvent(v.asObject());
  }

  /**
   * Convert universal Json value to specific data object
   * 
   * @param any universal Json value
   * @return data object or null
   */
  public static LogEvent from(JsonAny any) {
    // A JSON null yields null rather than an empty event. Any other non-object value is left to
    // readObject in fromJsonInput.
    if (any.isNull()) {
      return null;
    }
    return new LogEvent(any);
  }

  private void fromCborObject(CborObject map) {
    for (Iterator<?> iter = map.iterator(); iter.hasNext(); ) {
      CborPair pair = (CborPair) iter.next();
      // The key is narrowed from long to int and keeps only its low 32 bits. A key of 4294967297
      // (2^32 + 1) is read as index 1 and decoded as the timestamp.
      int memberIndex = (int) pair.getKey().asInt();
      CborValue value = pair.getValue();
      switch (memberIndex) {
        case 1: {
          this.timestamp = Temporenc.toCalendarWithMs(value.asBytes());
          break;
        }
        case 2: {
          this.message = value.asString();
          break;
        }
        case 3: {
          this.host = value.asString();
          break;
        }
        case 4: {
          this.level = value.asString();
          break;
        }
        case 5: {
          this.thread = value.asString();
          break;
        }
        case 6: {
          this.logger = value.asString();
          break;
        }
        case 7: {
          this.service = value.asString();
          break;
        }
        case 8: {
          // The cast keeps only the low 32 bits of the decoded long. A wire value of 4294967376
          // (2^32 + 80) becomes port 80.
          this.port = (int) value.asInt();
          break;
        }
        case 9: {
          this.task = value.asString();
          break;
        }
        case 10: {
          this.saga = value.asString();
          break;
        }
        case 11: {
          this.api = value.asString();
          break;
        }
        case 12: {
          this.name = value.asString();
          break;
        }
        case 13: {
          // The CBOR member is read as a text string holding JSON source, which is parsed into a
          // JsonAny. It is not read as a native CBOR structure.
          this.data = JsonSource.readAny(value.asString());
          break;
        }
        case 14: {
          this.format = value.asString();
          break;
        }
        case 15: {
          this.dump = value.asBytes();
          break;
        }
        case 16: {
          this.from = value.asString();
          break;
        }
        case 17: {
          this.stacktrace = value.asString();
          break;
        }
        case 18: {
          this.instance = value.asString();
          break;
        }
        case 19: {
          // Tags are appended to the current list, not replacing it. Merging twice, or a repeated
          // key 19, adds the same tags again. The list must be non-null here; it starts as an
          // empty list but setTags and the all-args constructor can replace it.
          Iterator<CborValue> nestedArray = value.asArray();
          while (nestedArray.hasNext()) {
            CborValue v = nestedArray.next();
            tags.add(v.asString());
          }
          break;
        }
        case 20: {
          this.span = value.asString();
          break;
        }
        case 21: {
          this.operation = value.asString();
          break;
        }
        case 22: {
          this.parent = value.asString();
          break;
        }
        case 23: {
          this.article = value.asString();
          break;
        }
        case 24: {
          this.sn = value.asString();
          break;
        }
        case 25: {
          this.version = value.asString();
          break;
        }
        case 26: {
          this.method = value.asString();
          break;
        }
        case 27: {
          this.refs = Dictionary.from(value);
          break;
        }
        default: {
          // Unlike JSON input, an unknown index is an error, not kept as an extra property, so a
          // new index breaks any reader that lacks its case. When called through mergeFrom, fields
          // decoded before the bad key stay set on this object.
          throw new CborException("Unexpected member index: " + memberIndex);
        }
      }
    }
  }

  private void fromJsonInput(JsonAny any) {
    for (Iterator<JsonEntry> iter = any.readObject(); iter.hasNext(); ) {
      JsonEntry item = iter.next();
      // This local shadows the field of the same name, so the "name" case assigns through
      // this.name.
      String name = item.getKey();
      JsonAny value = item.getValue();
      switch (name) {
        case "timestamp": {
          // The JSON form carries the timestamp as date-time text, while CBOR uses Temporenc
          // bytes. Both end up as a Calendar.
          this.timestamp = JsonDateTime.toCalendar(value.readString());
          break;
        }
        case "message": {
          this.message = value.readString();
          break;
        }
        case "host": {
          this.host = value.readString();
          break;
        }
        case "level": {
          this.level = value.readString();
          break;
        }
        case "thread": {
          this.thread = value.readString();
          break;
        }
        case "logger": {
          this.logger = value.readString();
          break;
        }
        case "service": {
          this.service = value.readString();
          break;
        }
        case "port": {
          this.port = value.readInt();
          break;
        }
        case "task": {
          this.task = value.readString();
          break;
        }
        case "saga": {
          this.saga = value.readString();
          break;
        }
        case "api": {
          this.api = value.readString();
          break;
        }
        case "name": {
          this.name = value.readString();
          break;
        }
        case "data": {
          this.data = value.readAny();
          break;
        }
        case "format": {
          this.format = value.readString();
          break;
        }
        case "dump": {
          // JSON carries the dump as base64 text. The CBOR form carries the raw bytes.
          this.dump = JsonSource.decode64(value.readString());
          break;
        }
        case "from": {
          this.from = value.readString();
          break;
        }
        case "stacktrace": {
          this.stacktrace = value.readString();
          break;
        }
        case "instance": {
          this.instance = value.readString();
          break;
        }
        // Tags are appended to the current list as in the CBOR reader, so merging or a repeated
        // "tags" key accumulates entries rather than replacing them.
        case "tags": {
          Iterator<JsonAny> iterTagsItem = value.readArray();
          while (iterTagsItem.hasNext()) {
            JsonAny v = iterTagsItem.next();
            tags.add(v.readString());
          }
          break;
        }
        case "span": {
          this.span = value.readString();
          break;
        }
        case "operation": {
          this.operation = value.readString();
          break;
        }
        case "parent": {
          this.parent = value.readString();
          break;
        }
        case "article": {
          this.article = value.readString();
          break;
        }
        case "sn": {
          this.sn = value.readString();
          break;
        }
        case "version": {
          this.version = value.readString();
          break;
        }
        case "method": {
          this.method = value.readString();
          break;
        }
        case "refs": {
          this.refs = Dictionary.from(value);
          break;
        }
        default: {
          // Unknown JSON names are kept in insertion order and written back flat by the JSON
          // writer. The CBOR writer never emits them, so they are lost on a JSON to CBOR round
          // trip. A repeated unknown name keeps its last value.
          this.setAdditionalProperty(name, value.readAny());
        }
      }
    }
  }

  /**
   * @return Returns JSON scheme of this object
   */
  public static String getJsonSchema() {
    // The "index" values here must stay equal to the CBOR member numbers used in fromCborObject
    // and appendTo(CborOutput). The "required" list matches the checks in validate.
    return (
        "{" + 
        "\"$id\":\"https://schemas.example/scheme/mcloud/data/LogEvent.json\"," + 
        "\"$schema\":\"http://json-schema.org/draft-07/schema#\"," + 
        "\"title\":\"LogEvent\"," + 
        "\"description\":\"Register service request\"," + 
        "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," + 
        "\"type\":\"object\"," + 
        "\"properties\":{" + 
        "\"timestamp\":{\"type\":\"string\",\"format\":\"date-time\",\"description\":\"entry date and time\",\"index\":1,\"_javaField_\":\"timestamp\"}," + 
        "\"message\":{\"type\":\"string\",\"description\":\"log message\",\"index\":2,\"_javaField_\":\"message\"}," + 
        "\"host\":{\"type\":\"string\",\"description\":\"service host\",\"index\":3,\"_javaField_\":\"host\"}," + 
        "\"level\":{\"type\":\"string\",\"description\":\"Log level, change to enum?\",\"index\":4,\"_javaField_\":\"level\"}," + 
        "\"thread\":{\"type\":\"string\",\"description\":\"thread name\",\"index\":5,\"_javaField_\":\"thread\"}," + 
        "\"logger\":{\"type\":\"string\",\"description\":\"logger name\",\"index\":6,\"_javaField_\":\"logger\"}," + 
        "\"service\":{\"type\":\"string\",\"description\":\"service code\",\"index\":7,\"_javaField_\":\"service\"}," + 
        "\"port\":{\"type\":\"integer\",\"description\":\"service port\",\"index\":8,\"_javaField_\":\"port\"}," + 
        "\"task\":{\"type\":\"string\",\"description\":\"service task\",\"index\":9,\"_javaField_\":\"task\"}," + 
        "\"saga\":{\"type\":\"string\",\"description\":\"current saga\",\"index\":10,\"_javaField_\":\"saga\"}," + 
        "\"api\":{\"type\":\"string\",\"description\":\"API url\",\"index\":11,\"_javaField_\":\"api\"}," + 
        "\"name\":{\"type\":\"string\",\"description\":\"Business event name\",\"index\":12,\"_javaField_\":\"name\"}," + 
        "\"data\":{\"type\":\"any\",\"description\":\"Business event data (JSON object, parsed according to name field)\",\"index\":13,\"_javaField_\":\"data\"}," + 
        "\"format\":{\"type\":\"string\",\"description\":\"Optional binary data dump format\",\"index\":14,\"_javaField_\":\"format\"}," + 
        "\"dump\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Binary data dump related to log event\",\"index\":15,\"_javaField_\":\"dump\"}," + 
        "\"from\":{\"type\":\"string\",\"description\":\"Source service name\",\"index\":16,\"_javaField_\":\"from\"}," + 
        "\"stacktrace\":{\"type\":\"string\",\"description\":\"Stack trace related to log event\",\"index\":17,\"_javaField_\":\"stacktrace\"}," + 
        "\"instance\":{\"type\":\"string\",\"description\":\"Service Instance Id, for example, synthetic unique identifier generated on service start. If missing, use <host-port-service> triplet for service instance filtering purposes\",\"index\":18,\"_javaField_\":\"instance\"}," + 
        "\"tags\":{\"type\":\"array\",\"items\":{\"type\":\"string\"},\"description\":\"Optional. Array of message string tags\",\"index\":19,\"_javaField_\":\"tags\"}," + 
        "\"span\":{\"type\":\"string\",\"description\":\"Optional. Copy of 'x-span' HTTP header. Reserved for tracing support\",\"index\":20,\"_javaField_\":\"span\"}," + 
        "\"operation\":{\"type\":\"string\",\"description\":\"Optional. Copy of 'x-operation' HTTP header. Reserved for tracing support\",\"index\":21,\"_javaField_\":\"operation\"}," + 
        "\"parent\":{\"type\":\"string\",\"description\":\"Optional. Copy of 'x-parent' HTTP header. Reserved for tracing support\",\"index\":22,\"_javaField_\":\"parent\"}," + 
        "\"article\":{\"type\":\"string\",\"description\":\"Optional, provides reference to knowledge base article where additional information (description/mitigations/solutions) related to similar cases could be found\",\"index\":23,\"_javaField_\":\"article\"}," + 
        "\"sn\":{\"type\":\"string\",\"description\":\"Optional, sequence number that incremented for every log event of the process. Allows for correct order of records with the same timestamp within process\",\"index\":24,\"_javaField_\":\"sn\"}," + 
        "\"version\":{\"type\":\"string\",\"description\":\"Service version string. Format depends on service version model, so it depends on 'service' field. Optional.\",\"index\":25,\"_javaField_\":\"version\"}," + 
        "\"method\":{\"type\":\"string\",\"description\":\"API call method (see 'api' field). Optional. For REST API, value shall be equal to HTTP verb in uppercase format, e.g.: GET, POST, PUT etc.\",\"index\":26,\"_javaField_\":\"method\"}," + 
        "\"refs\":{\"$ref\":\"../basic/Dictionary.json\",\"description\":\"Collection of references (name and value) useful for indexing and searching\",\"index\":27,\"_javaField_\":\"refs\"}" + 
        "}," + 
        "\"required\":[\"timestamp\",\"message\"]" + 
        "}"
        );
  }

  /**
   * @param out universal Cbor output
   * @return Chain the same out object for method invocation chaining
   */
  @Override
  public CborOutput appendTo(CborOutput out) {
    // Members are written in ascending index order and only when non-null, so unset optional
    // fields take no space.
    out.addMap();
    if (this.timestamp != null) {
      // Index numbers must match the case labels in fromCborObject and the "index" values in the
      // schema. The timestamp is encoded with toBytesWithMs, and the reader decodes it with the
      // matching toCalendarWithMs, so the two must change together.
      out.add(1L).add(Temporenc.toBytesWithMs(this.timestamp));
    }
    if (this.message != null) {
      out.add(2L).add(this.message);
    }
    if (this.host != null) {
      out.add(3L).add(this.host);
    }
    if (this.level != null) {
      out.add(4L).add(this.level);
    }
    if (this.thread != null) {
      out.add(5L).add(this.thread);
    }
    if (this.logger != null) {
      out.add(6L).add(this.logger);
    }
    if (this.service != null) {
      out.add(7L).add(this.service);
    }
    // The port is written as an integer and is narrowed back to int on read.
    if (this.port != null) {
      out.add(8L).add(this.port);
    }
    if (this.task != null) {
      out.add(9L).add(this.task);
    }
    if (this.saga != null) {
      out.add(10L).add(this.saga);
    }
    if (this.api != null) {
      out.add(11L).add(this.api);
    }
    if (this.name != null) {
      out.add(12L).add(this.name);
    }
    if (this.data != null) {
      out.add(13L).add(this.data);
    }
    if (this.format != null) {
      out.add(14L).add(this.format);
    }
    if (this.dump != null) {
      out.add(15L).add(this.dump);
    }
    if (this.from != null) {
      out.add(16L).add(this.from);
    }
    if (this.stacktrace != null) {
      out.add(17L).add(this.stacktrace);
    }
    if (this.instance != null) {
      out.add(18L).add(this.instance);
    }
    // A null list and an empty list both produce no member. Either one decodes back as an empty
    // list, and equals treats null and empty as different.
    if (this.tags != null && !this.tags.isEmpty()) {
      out.add(19L).addArray();
      for (String tagsItem: this.tags) {
        // Null entries are dropped, so the decoded list can be shorter than the one written. Three
        // tags with one null come back as two.
        if (tagsItem!= null) {
          out.add(tagsItem);
        }
      }
      // addBreak closes the array opened by addArray. The map opened by addMap gets its own break
      // at the end of this method.
      out.addBreak();
    }
    if (this.span != null) {
      out.add(20L).add(this.span);
    }
    if (this.operation != null) {
      out.add(21L).add(this.operation);
    }
    if (this.parent != null) {
      out.add(22L).add(this.parent);
    }
    if (this.article != null) {
      out.add(23L).add(this.article);
    }
    if (this.sn != null) {
      out.add(24L).add(this.sn);
    }
    if (this.version != null) {
      out.add(25L).add(this.version);
    }
    if (this.method != null) {
      out.add(26L).add(this.method);
    }
    if (this.refs != null) {
      out.add(27L).add(this.refs);
    }
    // This closes the map opened at the top, so an early return before this point would leave the
    // map unterminated.
    out.addBreak();
    return out;
  }

  /**
   * @param out universal Json output builder
   * @return Chain the same out object for methods invocation chaining
   */
  @Override
  public JsonOutput appendTo(JsonOutput out) {
    out.addObjectOpen();
    if (this.timestamp != null) {
      out.add("timestamp", JsonDateTime.format(this.timestamp));
    }
    if (this.message != null) {
      out.add("message", this.message);
    }
    if (this.host != null) {
      out.add("host", this.host);
    }
    if (this.level != null) {
      out.add("level", this.level);
    }
    if (this.thread != null) {
      out.add("thread", this.thread);
    }
    if (this.logger != null) {
      out.add("logger", this.logger);
    }
    if (this.service != null) {
      out.add("service", this.service);
    }
    if (this.port != null) {
      out.add("port", this.port);
    }
    if (this.task != null) {
      out.add("task", this.task);
    }
    if (this.saga != null) {
      out.add("saga", this.saga);
    }
    if (this.api != null) {
      out.add("api", this.api);
    }
    if (this.name != null) {
      out.add("name", this.name);
    }
    if (this.data != null) {
      out.add("data", this.data);
    }
    if (this.format != null) {
      out.add("format", this.format);
    }
    if (this.dump != null) {
      // The dump is written as base64 text, as the schema's "base64url" format requires, and is
      // read back by JsonSource.decode64.
      out.addBase64("dump", this.dump, true);
    }
    if (this.from != null) {
      out.add("from", this.from);
    }
    if (this.stacktrace != null) {
      out.add("stacktrace", this.stacktrace);
    }
    if (this.instance != null) {
      out.add("instance", this.instance);
    }
    if (this.tags != null && !this.tags.isEmpty()) {
      out.addArrayOpen("tags");
      for (String tagsItem: this.tags) {
        if (tagsItem!= null) {
          out.add(tagsItem);
        }
      }
      out.addArrayClose();
    }
    if (this.span != null) {
      out.add("span", this.span);
    }
    if (this.operation != null) {
      out.add("operation", this.operation);
    }
    if (this.parent != null) {
      out.add("parent", this.parent);
    }
    if (this.article != null) {
      out.add("article", this.article);
    }
    if (this.sn != null) {
      out.add("sn", this.sn);
    }
    if (this.version != null) {
      out.add("version", this.version);
    }
    if (this.method != null) {
      out.add("method", this.method);
    }
    if (this.refs != null) {
      out.add("refs", this.refs);
    }
    // Extra properties are written after the declared fields, flat in the same object. A name
    // equal to a declared field would be written a second time.
    if (!this.additionalProperties.isEmpty()) {
      for (String name: this.additionalProperties.keySet()) {
        out.add(name, this.additionalProperties.get(name));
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
    if ((other instanceof LogEvent) == false) {
      return false;
    }
    LogEvent rhs = ((LogEvent) other);
    // Calendar.equals compares calendar parameters such as the time zone as well as the instant.
    // Two events at the same moment but with different zones are therefore unequal. dump is
    // compared by content, and extra properties take part too.
    return (((((((((((((((((((((((((((((this.parent == rhs.parent)||((this.parent!= null)&&this.parent.equals(rhs.parent)))&&((this.instance == rhs.instance)||((this.instance!= null)&&this.instance.equals(rhs.instance))))&&((this.data == rhs.data)||((this.data!= null)&&this.data.equals(rhs.data))))&&((this.logger == rhs.logger)||((this.logger!= null)&&this.logger.equals(rhs.logger))))&&((this.host == rhs.host)||((this.host!= null)&&this.host.equals(rhs.host))))&&((this.from == rhs.from)||((this.from!= null)&&this.from.equals(rhs.from))))&&((this.api == rhs.api)||((this.api!= null)&&this.api.equals(rhs.api))))&&Arrays.equals(this.dump, rhs.dump))&&((this.sn == rhs.sn)||((this.sn!= null)&&this.sn.equals(rhs.sn))))&&((this.saga == rhs.saga)||((this.saga!= null)&&this.saga.equals(rhs.saga))))&&((this.timestamp == rhs.timestamp)||((this.timestamp!= null)&&this.timestamp.equals(rhs.timestamp))))&&((this.method == rhs.method)||((this.method!= null)&&this.method.equals(rhs.method))))&&((this.level == rhs.level)||((this.level!= null)&&this.level.equals(rhs.level))))&&((this.format == rhs.format)||((this.format!= null)&&this.format.equals(rhs.format))))&&((this.thread == rhs.thread)||((this.thread!= null)&&this.thread.equals(rhs.thread))))&&((this.message == rhs.message)||((this.message!= null)&&this.message.equals(rhs.message))))&&((this.version == rhs.version)||((this.version!= null)&&this.version.equals(rhs.version))))&&((this.article == rhs.article)||((this.article!= null)&&this.article.equals(rhs.article))))&&((this.tags == rhs.tags)||((this.tags!= null)&&this.tags.equals(rhs.tags))))&&((this.task == rhs.task)||((this.task!= null)&&this.task.equals(rhs.task))))&&((this.stacktrace == rhs.stacktrace)||((this.stacktrace!= null)&&this.stacktrace.equals(rhs.stacktrace))))&&((this.port == rhs.port)||((this.port!= null)&&this.port.equals(rhs.port))))&&((this.refs == rhs.refs)||((this.refs!= null)&&this.refs.equals(rhs.refs))))&&((this.service == rhs.service)||((this.service!= null)&&this.service.equals(rhs.service))))&&((this.name == rhs.name)||((this.name!= null)&&this.name.equals(rhs.name))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.operation == rhs.operation)||((this.operation!= null)&&this.operation.equals(rhs.operation))))&&((this.span == rhs.span)||((this.span!= null)&&this.span.equals(rhs.span))));
  }

  /**
   * @return Map of additional properties
   */
  public Map<String, JsonAny> getAdditionalProperties() {
    // This returns the live map, so changes made through it alter this event's JSON output,
    // equality and hash.
    return this.additionalProperties;
  }

  /**
   * @param name Name of property
   * @return Value of additional property or null if missed
   */
  public JsonAny getAdditionalProperty(String name) {
    return this.additionalProperties.get(name);
  }

  /**
   * API url
   * @return Field 'api' as field getter
   */
  public String getApi() {
    return this.api;
  }

  /**
   * Optional, provides reference to knowledge base article where additional information (description/mitigations/solutions) related to similar cases could be found. Optional, null if not specified
   * @return Field 'article' as field getter
   */
  public String getArticle() {
    return this.article;
  }

  /**
   * Business event data (JSON object, parsed according to name field). Optional, null if not specified
   * @return Field 'data' as field getter
   */
  public JsonAny getData() {
    return this.data;
  }

  /**
   * Binary data dump related to log event. Optional, null if not specified
   * @return Field 'dump' as field getter
   */
  public byte[] getDump() {
    // This returns the stored array itself, and writes to it change this event's equality and
    // hash.
    return this.dump;
  }

  /**
   * Optional binary data dump format. Optional, null if not specified
   * @return Field 'format' as field getter
   */
  public String getFormat() {
    return this.format;
  }

  /**
   * Source service name. Optional, null if not specified
   * @return Field 'from' as field getter
   */
  public String getFrom() {
    return this.from;
  }

  /**
   * service host. Optional, null if not specified
   * @return Field 'host' as field getter
   */
  public String getHost() {
    return this.host;
  }

  /**
   * Service Instance Id, for example, synthetic unique identifier generated on service start. If missing, use &lt;host-port-service&gt; triplet for service instance filtering purposes
   * @return Field 'instance' as field getter
   */
  public String getInstance() {
    return this.instance;
  }

  /**
   * Log level, change to enum?. Optional, null if not specified
   * @return Field 'level' as field getter
   */
  public String getLevel() {
    return this.level;
  }

  /**
   * logger name. Optional, null if not specified
   * @return Field 'logger' as field getter
   */
  public String getLogger() {
    return this.logger;
  }

  /**
   * log message
   * @return Field 'message' as field getter
   */
  public String getMessage() {
    return this.message;
  }

  /**
   * API call method (see 'api' field). Optional. For REST API, value shall be equal to HTTP verb in uppercase format, e.g.: GET, POST, PUT etc.. Optional, null if not specified
   * @return Field 'method' as field getter
   */
  public String getMethod() {
    return this.method;
  }

  /**
   * Business event name. Optional, null if not specified
   * @return Field 'name' as field getter
   */
  public String getName() {
    return this.name;
  }

  /**
   * Optional. Copy of 'x-operation' HTTP header. Reserved for tracing support. Optional, null if not specified
   * @return Field 'operation' as field getter
   */
  public String getOperation() {
    return this.operation;
  }

  /**
   * Optional. Copy of 'x-parent' HTTP header. Reserved for tracing support. Optional, null if not specified
   * @return Field 'parent' as field getter
   */
  public String getParent() {
    return this.parent;
  }

  /**
   * service port. Optional, null if not specified
   * @return Field 'port' as field getter
   */
  public Integer getPort() {
    return this.port;
  }

  /**
   * Collection of references (name and value) useful for indexing and searching. Optional, null if not specified
   * @return Field 'refs' as field getter
   */
  public Dictionary getRefs() {
    return this.refs;
  }

  /**
   * current saga. Optional, null if not specified
   * @return Field 'saga' as field getter
   */
  public String getSaga() {
    return this.saga;
  }

  /**
   * service code. Optional, null if not specified
   * @return Field 'service' as field getter
   */
  public String getService() {
    return this.service;
  }

  /**
   * Optional, sequence number that incremented for every log event of the process. Allows for correct order of records with the same timestamp within process. Optional, null if not specified
   * @return Field 'sn' as field getter
   */
  public String getSn() {
    return this.sn;
  }

  /**
   * Optional. Copy of 'x-span' HTTP header. Reserved for tracing support. Optional, null if not specified
   * @return Field 'span' as field getter
   */
  public String getSpan() {
    return this.span;
  }

  /**
   * Stack trace related to log event. Optional, null if not specified
   * @return Field 'stacktrace' as field getter
   */
  public String getStacktrace() {
    return this.stacktrace;
  }

  /**
   * Optional. Array of message string tags. Optional, null if not specified
   * @return Field 'tags' as field getter
   */
  public List<String> getTags() {
    // This returns the live list, so later decoding appends to the same list the caller holds.
    return this.tags;
  }

  /**
   * service task. Optional, null if not specified
   * @return Field 'task' as field getter
   */
  public String getTask() {
    return this.task;
  }

  /**
   * thread name. Optional, null if not specified
   * @return Field 'thread' as field getter
   */
  public String getThread() {
    return this.thread;
  }

  /**
   * entry date and time
   * @return Field 'timestamp' as field getter
   */
  public Calendar getTimestamp() {
    return this.timestamp;
  }

  /**
   * Service version string. Format depends on service version model, so it depends on &apos;service&apos; field. Optional.. Optional, null if not specified
   * @return Field 'version' as field getter
   */
  public String getVersion() {
    return this.version;
  }

  @Override
  public int hashCode() {
    // The fields combined here match those in equals, including dump by content via
    // Arrays.hashCode. A field added to one method must be added to the other.
    return ((((((((((((((((((((((((((((((((((((((((((((((((((((((((1 * 31)+((this.parent == null)? 0 :this.parent.hashCode()))* 31)+((this.instance == null)? 0 :this.instance.hashCode()))* 31)+((this.data == null)? 0 :this.data.hashCode()))* 31)+((this.logger == null)? 0 :this.logger.hashCode()))* 31)+((this.host == null)? 0 :this.host.hashCode()))* 31)+((this.from == null)? 0 :this.from.hashCode()))* 31)+((this.api == null)? 0 :this.api.hashCode()))* 31)+ Arrays.hashCode(this.dump))* 31)+((this.sn == null)? 0 :this.sn.hashCode()))* 31)+((this.saga == null)? 0 :this.saga.hashCode()))* 31)+((this.timestamp == null)? 0 :this.timestamp.hashCode()))* 31)+((this.method == null)? 0 :this.method.hashCode()))* 31)+((this.level == null)? 0 :this.level.hashCode()))* 31)+((this.format == null)? 0 :this.format.hashCode()))* 31)+((this.thread == null)? 0 :this.thread.hashCode()))* 31)+((this.message == null)? 0 :this.message.hashCode()))* 31)+((this.version == null)? 0 :this.version.hashCode()))* 31)+((this.article == null)? 0 :this.article.hashCode()))* 31)+((this.tags == null)? 0 :this.tags.hashCode()))* 31)+((this.task == null)? 0 :this.task.hashCode()))* 31)+((this.stacktrace == null)? 0 :this.stacktrace.hashCode()))* 31)+((this.port == null)? 0 :this.port.hashCode()))* 31)+((this.refs == null)? 0 :this.refs.hashCode()))* 31)+((this.service == null)? 0 :this.service.hashCode()))* 31)+((this.name == null)? 0 :this.name.hashCode()))* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()))* 31)+((this.operation == null)? 0 :this.operation.hashCode()))* 31)+((this.span == null)? 0 :this.span.hashCode()));
  }

  @Override
  public void mergeFrom(CborObject cbor) {
    // Fields present in the input overwrite current values and absent fields are left unchanged.
    // Tags are the exception: incoming tags are added to the existing list.
    fromCborObject(cbor);
  }

  @Override
  public void mergeFrom(JsonAny json) {
    // Same merge rules as the CBOR variant: present fields overwrite, tags accumulate, and unknown
    // names are added to the extra properties.
    fromJsonInput(json);
  }

  /**
   * @param name name of property
   * @param value value of property
   * @return Method chain
   */
  public LogEvent setAdditionalProperty(String name, JsonAny value) {
    // An existing name is replaced in place and keeps its original position in the output order.
    this.additionalProperties.put(name, value);
    return this;
  }

  /**
   * API url
   * @param api Value for field 'api' as method chain
   * @return Method chain
   */
  public LogEvent setApi(String api) {
    this.api = api;
    return this;
  }

  /**
   * Optional, provides reference to knowledge base article where additional information (description/mitigations/solutions) related to similar cases could be found. Optional, null if not specified
   * @param article Value for field 'article' as method chain
   * @return Method chain
   */
  public LogEvent setArticle(String article) {
    this.article = article;
    return this;
  }

  /**
   * Business event data (JSON object, parsed according to name field). Optional, null if not specified
   * @param data Value for field 'data' as method chain
   * @return Method chain
   */
  public LogEvent setData(JsonAny data) {
    this.data = data;
    return this;
  }

  /**
   * Binary data dump related to log event. Optional, null if not specified
   * @param dump Value for field 'dump' as method chain
   * @return Method chain
   */
  public LogEvent setDump(byte[] dump) {
    this.dump = dump;
    return this;
  }

  /**
   * Optional binary data dump format. Optional, null if not specified
   * @param format Value for field 'format' as method chain
   * @return Method chain
   */
  public LogEvent setFormat(String format) {
    this.format = format;
    return this;
  }

  /**
   * Source service name. Optional, null if not specified
   * @param from Value for field 'from' as method chain
   * @return Method chain
   */
  public LogEvent setFrom(String from) {
    this.from = from;
    return this;
  }

  /**
   * service host. Optional, null if not specified
   * @param host Value for field 'host' as method chain
   * @return Method chain
   */
  public LogEvent setHost(String host) {
    this.host = host;
    return this;
  }

  /**
   * Service Instance Id, for example, synthetic unique identifier generated on service start. If missing, use &lt;host-port-service&gt; triplet for service instance filtering purposes
   * @param instance Value for field 'instance' as method chain
   * @return Method chain
   */
  public LogEvent setInstance(String instance) {
    this.instance = instance;
    return this;
  }

  /**
   * Log level, change to enum?. Optional, null if not specified
   * @param level Value for field 'level' as method chain
   * @return Method chain
   */
  public LogEvent setLevel(String level) {
    this.level = level;
    return this;
  }

  /**
   * logger name. Optional, null if not specified
   * @param logger Value for field 'logger' as method chain
   * @return Method chain
   */
  public LogEvent setLogger(String logger) {
    this.logger = logger;
    return this;
  }

  /**
   * log message
   * @param message Value for field 'message' as method chain
   * @return Method chain
   */
  public LogEvent setMessage(String message) {
    this.message = message;
    return this;
  }

  /**
   * API call method (see &apos;api&apos; field). Optional. For REST API, value shall be equal to HTTP verb in uppercase format, e.g.: GET, POST, PUT etc.. Optional, null if not specified
   * @param method Value for field 'method' as method chain
   * @return Method chain
   */
  public LogEvent setMethod(String method) {
    this.method = method;
    return this;
  }

  /**
   * Business event name. Optional, null if not specified
   * @param name Value for field 'name' as method chain
   * @return Method chain
   */
  public LogEvent setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * Optional. Copy of &apos;x-operation&apos; HTTP header. Reserved for tracing support. Optional, null if not specified
   * @param operation Value for field 'operation' as method chain
   * @return Method chain
   */
  public LogEvent setOperation(String operation) {
    this.operation = operation;
    return this;
  }

  /**
   * Optional. Copy of &apos;x-parent&apos; HTTP header. Reserved for tracing support. Optional, null if not specified
   * @param parent Value for field 'parent' as method chain
   * @return Method chain
   */
  public LogEvent setParent(String parent) {
    this.parent = parent;
    return this;
  }

  /**
   * service port. Optional, null if not specified
   * @param port Value for field 'port' as method chain
   * @return Method chain
   */
  public LogEvent setPort(Integer port) {
    this.port = port;
    return this;
  }

  /**
   * Collection of references (name and value) useful for indexing and searching. Optional, null if not specified
   * @param refs Value for field 'refs' as method chain
   * @return Method chain
   */
  public LogEvent setRefs(Dictionary refs) {
    this.refs = refs;
    return this;
  }

  /**
   * current saga. Optional, null if not specified
   * @param saga Value for field 'saga' as method chain
   * @return Method chain
   */
  public LogEvent setSaga(String saga) {
    this.saga = saga;
    return this;
  }

  /**
   * service code. Optional, null if not specified
   * @param service Value for field 'service' as method chain
   * @return Method chain
   */
  public LogEvent setService(String service) {
    this.service = service;
    return this;
  }

  /**
   * Optional, sequence number that incremented for every log event of the process. Allows for correct order of records with the same timestamp within process. Optional, null if not specified
   * @param sn Value for field 'sn' as method chain
   * @return Method chain
   */
  public LogEvent setSn(String sn) {
    this.sn = sn;
    return this;
  }

  /**
   * Optional. Copy of &apos;x-span&apos; HTTP header. Reserved for tracing support. Optional, null if not specified
   * @param span Value for field 'span' as method chain
   * @return Method chain
   */
  public LogEvent setSpan(String span) {
    this.span = span;
    return this;
  }

  /**
   * Stack trace related to log event. Optional, null if not specified
   * @param stacktrace Value for field 'stacktrace' as method chain
   * @return Method chain
   */
  public LogEvent setStacktrace(String stacktrace) {
    this.stacktrace = stacktrace;
    return this;
  }

  /**
   * Optional. Array of message string tags. Optional, null if not specified
   * @param tags Value for field 'tags' as method chain
   * @return Method chain
   */
  public LogEvent setTags(List<String> tags) {
    // Passing null is allowed by the writers, which then skip tags, but a later merge that carries
    // tags needs a non-null list.
    this.tags = tags;
    return this;
  }

  /**
   * service task. Optional, null if not specified
   * @param task Value for field 'task' as method chain
   * @return Method chain
   */
  public LogEvent setTask(String task) {
    this.task = task;
    return this;
  }

  /**
   * thread name. Optional, null if not specified
   * @param thread Value for field 'thread' as method chain
   * @return Method chain
   */
  public LogEvent setThread(String thread) {
    this.thread = thread;
    return this;
  }

  /**
   * entry date and time
   * @param timestamp Value for field 'timestamp' as method chain
   * @return Method chain
   */
  public LogEvent setTimestamp(Calendar timestamp) {
    this.timestamp = timestamp;
    return this;
  }

  /**
   * Service version string. Format depends on service version model, so it depends on &apos;service&apos; field. Optional.. Optional, null if not specified
   * @param version Value for field 'version' as method chain
   * @return Method chain
   */
  public LogEvent setVersion(String version) {
    this.version = version;
    return this;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  /**
   * @param out Output StringBuilder
   * @return Same StringBuilder for call chain
   */
  @Override
  public StringBuilder toString(StringBuilder out) {
    // Each present field ends with a ',' separator, and the last one is replaced by a space before
    // the closing brace.
    out.append("{ ");
    if (this.timestamp != null) {
      out.append("\"timestamp\": ");
      // The timestamp text is wrapped in quotes without escaping, so it relies on
      // JsonDateTime.format producing plain date-time text.
      out.append("\""+JsonDateTime.format(this.timestamp)+"\"");
      out.append(',');
    }
    if (this.message != null) {
      out.append("\"message\": ");
      JsonOutput.addJsonString(out, this.message);
      out.append(',');
    }
    if (this.host != null) {
      out.append("\"host\": ");
      JsonOutput.addJsonString(out, this.host);
      out.append(',');
    }
    if (this.level != null) {
      out.append("\"level\": ");
      JsonOutput.addJsonString(out, this.level);
      out.append(',');
    }
    if (this.thread != null) {
      out.append("\"thread\": ");
      JsonOutput.addJsonString(out, this.thread);
      out.append(',');
    }
    if (this.logger != null) {
      out.append("\"logger\": ");
      JsonOutput.addJsonString(out, this.logger);
      out.append(',');
    }
    if (this.service != null) {
      out.append("\"service\": ");
      JsonOutput.addJsonString(out, this.service);
      out.append(',');
    }
    if (this.port != null) {
      out.append("\"port\": ");
      out.append(this.port.toString());
      out.append(',');
    }
    if (this.task != null) {
      out.append("\"task\": ");
      JsonOutput.addJsonString(out, this.task);
      out.append(',');
    }
    if (this.saga != null) {
      out.append("\"saga\": ");
      JsonOutput.addJsonString(out, this.saga);
      out.append(',');
    }
    if (this.api != null) {
      out.append("\"api\": ");
      JsonOutput.addJsonString(out, this.api);
      out.append(',');
    }
    if (this.name != null) {
      out.append("\"name\": ");
      JsonOutput.addJsonString(out, this.name);
      out.append(',');
    }
    if (this.data != null) {
      out.append("\"data\": ");
      this.data.toString(out).append(',');
    }
    if (this.format != null) {
      out.append("\"format\": ");
      JsonOutput.addJsonString(out, this.format);
      out.append(',');
    }
    if (this.dump != null) {
      out.append("\"dump\": \"");
      // The dump is printed as base64url text between the quotes that are appended around it.
      JsonOutput.base64url(out, this.dump).append("\",");
    }
    if (this.from != null) {
      out.append("\"from\": ");
      JsonOutput.addJsonString(out, this.from);
      out.append(',');
    }
    if (this.stacktrace != null) {
      out.append("\"stacktrace\": ");
      JsonOutput.addJsonString(out, this.stacktrace);
      out.append(',');
    }
    if (this.instance != null) {
      out.append("\"instance\": ");
      JsonOutput.addJsonString(out, this.instance);
      out.append(',');
    }
    if (this.tags != null && !this.tags.isEmpty()) {
      out.append("\"tags\": [");
      // next() is called before hasNext(), which is only valid because the enclosing check
      // guarantees at least one element.
      Iterator<String> iterFrom = this.tags.iterator();
      while (true) {
        String item = iterFrom.next();
        if (item != null) {
          JsonOutput.addJsonString(out, item);
        } else {
          // Unlike both writers, which skip null tags, the string form prints them as null, so
          // every entry stays visible.
          out.append("null");
        }
        if (!iterFrom.hasNext()) {
          break;
        }
        out.append(", ");
      }
      out.append("],");
    }
    if (this.span != null) {
      out.append("\"span\": ");
      JsonOutput.addJsonString(out, this.span);
      out.append(',');
    }
    if (this.operation != null) {
      out.append("\"operation\": ");
      JsonOutput.addJsonString(out, this.operation);
      out.append(',');
    }
    if (this.parent != null) {
      out.append("\"parent\": ");
      JsonOutput.addJsonString(out, this.parent);
      out.append(',');
    }
    if (this.article != null) {
      out.append("\"article\": ");
      JsonOutput.addJsonString(out, this.article);
      out.append(',');
    }
    if (this.sn != null) {
      out.append("\"sn\": ");
      JsonOutput.addJsonString(out, this.sn);
      out.append(',');
    }
    if (this.version != null) {
      out.append("\"version\": ");
      JsonOutput.addJsonString(out, this.version);
      out.append(',');
    }
    if (this.method != null) {
      out.append("\"method\": ");
      JsonOutput.addJsonString(out, this.method);
      out.append(',');
    }
    if (this.refs != null) {
      out.append("\"refs\": ");
      this.refs.toString(out).append(',');
    }
    //additional
    if (!this.additionalProperties.isEmpty()) {
      JsonOutput outJson = new JsonOutput(out);
      // The string form nests extra properties under "_More", while appendTo(JsonOutput) writes
      // them flat. The text from toString is therefore not the same as the JSON output.
      out.append("\"_More\": { ");
      for (String name: this.additionalProperties.keySet()) {
        outJson.add(name, this.additionalProperties.get(name));
      }
      out.append(" },");
    }
    // replace the trailing separator with a space before closing
    out.setCharAt(out.length()-1, ' ');
    // When no field is set, the character replaced just above is the space after "{", so an empty
    // event prints as "{ }". With only message "hi" set, the trailing ',' becomes a space, giving
    // { "message": "hi" }.
    out.append('}');
    return out;
  }

  @Override
  public void validate()
      throws ValidationException {
    // Only timestamp and message are required, as in the schema's "required" list. Constructors,
    // decoders and mergeFrom never call this, so a decoded event can lack both until validate
    // runs.
    if (this.timestamp == null) {
      throw new PropertyMissingException("timestamp");
    }
    if (this.message == null) {
      throw new PropertyMissingException("message");
    }
  }

}
