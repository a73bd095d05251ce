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
import com.briredex.mcloud.types.basic.DeviceAppId;
import com.briredex.mcloud.types.basic.LocatorId;
import com.briredex.mcloud.types.common.AppModuleState;
import com.briredex.mcloud.types.common.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Enrollment request
 */
public class EnrollmentRequest implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
  /**
   * Enrollment claims responses
   */
  private List<EnrollmentClaimResponse> claims = new ArrayList<>();
  /**
   * Enrollment event conditions
   */
  private Set<EnrollmentEventCondition> conditions = new LinkedHashSet<>();
  /**
   * Device information
   */
  private DeviceInfo deviceInfo;
  /**
   * Device/app identification
   */
  private DeviceAppId deviceAppId;
  /**
   * Enrollment event type
   */
  private EnrollmentEventType event;
  /**
   * App modules state
   */
  private List<AppModuleState> modules = new ArrayList<>();
  /**
   * Enrollment requester ids
   */
  private List<LocatorId> requester = new ArrayList<>();
  /**
   * Holds only JSON properties this class does not know. It is written back to JSON but never to
   * CBOR, so a CBOR round trip drops it.
   */
  private Map<String,JsonAny> additionalProperties = new LinkedHashMap<>();

  /**
   * Creates empty instance<br>
   * Use fluent setter methods to set list properties
   */
  public EnrollmentRequest() {
    // empty
  }

  /**
   * Creates instance from CBOR object
   * @param object CBOR object
   */
  public EnrollmentRequest(CborObject object) {
    this.fromCborObject(object);
  }

  /**
   * Creates instance from JSON document
   * @param any JSON document
   */
  public EnrollmentRequest(JsonAny any) {
    this.fromJsonInput(any);
  }

  /**
   * Creates instance with required properties
   * @param event Enrollment event type
   */
  public EnrollmentRequest(EnrollmentEventType event) {
    // Nothing here rejects a null event. Only validate() enforces the required property.
    this.event = event; // #required
  }

  /**
   * Creates instance with listed properties
   * @param event Enrollment event type
   * @param deviceAppId Device/app identification
   * @param deviceInfo Device information
   */
  public EnrollmentRequest(EnrollmentEventType event, DeviceAppId deviceAppId, DeviceInfo deviceInfo) {
    // List properties are initialized with empty collections and are accessible by fluent setter methods
    this.event = event; // #required
    this.deviceAppId = deviceAppId;
    this.deviceInfo = deviceInfo;
  }

  /**
   * Fully initializing constructor
   * @param event Enrollment event type
   * @param deviceAppId Device/app identification
   * @param deviceInfo Device information
   * @param requester Enrollment requester ids
   * @param claims Enrollment claims responses
   * @param modules App modules state
   * @param conditions Enrollment event conditions
   */
  public EnrollmentRequest(
      EnrollmentEventType event,
      DeviceAppId deviceAppId,
      DeviceInfo deviceInfo,
      List<LocatorId> requester,
      List<EnrollmentClaimResponse> claims,
      List<AppModuleState> modules,
      Set<EnrollmentEventCondition> conditions
  ) {
    this.event = event;
    this.deviceAppId = deviceAppId;
    this.deviceInfo = deviceInfo;
    // The given collections are stored as they are, not copied. Later changes by the caller show
    // up here, and a null argument makes decoding into this instance fail.
    this.requester = requester;
    this.claims = claims;
    this.modules = modules;
    this.conditions = conditions;
  }

  /**
   * Creates instance from CBOR value<br>
   * Method is used by framework to create instances from CBOR input messages.
   * @param value CBOR value
   * @return New instance
   */
  public static EnrollmentRequest from(CborValue value) {
    return new EnrollmentRequest(value.asObject());
  }

  /**
   * Creates instance from JSON input<br>
   * Method is used by framework to create instances from JSON input messages.
   * @param any JSON input message
   * @return New instance, <code>null</code> if JSON value in the message is explicit <code>null</code>
   */
  public static EnrollmentRequest from(JsonAny any) {
    // Only the JSON path maps an explicit null to a null result. The CBOR path has no such check.
    if (any.isNull()) {
      return null;
    }
    return new EnrollmentRequest(any);
  }

  /**
   * Deserializes object properties from CBOR input message
   * @param object CBOR object
   */
  private void fromCborObject(CborObject object) {
    // Keys are handled in arrival order, whatever it is. A repeated scalar key overwrites the
    // earlier value. A repeated array key appends again to the same collection.
    for (CborPair pair: object) {
      // CBOR map keys must be integer indexes, which must match the "index" values in the schema
      // and the keys written by appendTo.
      final int index = pair.getKey().asInt();
      CborValue value = pair.getValue();
      switch (index) {
        case 2: // -> deviceAppId
          this.deviceAppId = DeviceAppId.from(value);
          break;

        case 3: // -> deviceInfo
          this.deviceInfo = DeviceInfo.from(value);
          break;

        case 4: // -> requester
          // Items are added to the existing collection, never replacing it. If a setter or the
          // full constructor left this collection null, this line throws NullPointerException.
          Iterator<CborValue> requesterItems = value.asArray();
          while (requesterItems.hasNext()) {
            this.requester.add(LocatorId.from(requesterItems.next()));
          }
          break;

        case 6: // -> claims
          Iterator<CborValue> claimItems = value.asArray();
          while (claimItems.hasNext()) {
            this.claims.add(EnrollmentClaimResponse.from(claimItems.next()));
          }
          break;

        case 7: // -> modules
          Iterator<CborValue> moduleItems = value.asArray();
          while (moduleItems.hasNext()) {
            this.modules.add(AppModuleState.from(moduleItems.next()));
          }
          break;

        case 8: // -> conditions
          Iterator<CborValue> conditionItems = value.asArray();
          while (conditionItems.hasNext()) {
            // Because conditions is a LinkedHashSet, duplicate items collapse into one and
            // first-seen order is kept. This matches "uniqueItems" in the schema.
            this.conditions.add(EnrollmentEventCondition.from(conditionItems.next()));
          }
          break;

        case 1: // -> event
          this.event = EnrollmentEventType.from(value);
          break;

        default:
          // Any integer key other than 1, 2, 3, 4, 6, 7 or 8 aborts the whole decode, including 5,
          // which no field uses. Keys read before the bad one have already been applied, so a
          // merge can leave the object partly updated.
          throw new CborException("Unexpected member index: "+index);
      }
    }
  }

  /**
   * Deserializes object properties from JSON input message
   * @param any Actual JSON input message
   */
  private void fromJsonInput(JsonAny any) {
    Iterator<JsonEntry> iterator = any.readObject();
    while (iterator.hasNext()) {
      JsonEntry entry = iterator.next();
      final String name = entry.getKey();
      JsonAny value = entry.getValue();
      switch (name) {
      case "deviceAppId": // JavaField: deviceAppId
        this.deviceAppId = DeviceAppId.from(value);
        break;

      case "claims": // JavaField: claims
        Iterator<JsonAny> claimItems = value.readArray();
        while (claimItems.hasNext()) {
          this.claims.add(EnrollmentClaimResponse.from(claimItems.next()));
        }
        break;

      case "conditions": // JavaField: conditions
        Iterator<JsonAny> conditionItems = value.readArray();
        while (conditionItems.hasNext()) {
          this.conditions.add(EnrollmentEventCondition.from(conditionItems.next()));
        }
        break;

      case "deviceInfo": // JavaField: deviceInfo
        this.deviceInfo = DeviceInfo.from(value);
        break;

      case "event": // JavaField: event
        this.event = EnrollmentEventType.from(value);
        break;

      case "modules": // JavaField: modules
        Iterator<JsonAny> moduleItems = value.readArray();
        while (moduleItems.hasNext()) {
          this.modules.add(AppModuleState.from(moduleItems.next()));
        }
        break;

      case "requester": // JavaField: requester
        Iterator<JsonAny> requesterItems = value.readArray();
        while (requesterItems.hasNext()) {
          this.requester.add(LocatorId.from(requesterItems.next()));
        }
        break;

      // Any unrecognised JSON name is kept rather than rejected, which is the opposite of the CBOR
      // path.
      default: // Unknown property -> Additional property
        this.setAdditionalProperty(name, value.readAny());
      }
    }
  }

  static public String getJsonSchema() {
    // The "index" values here must stay equal to the CBOR keys in appendTo and fromCborObject.
    // "required" lists only event, which is what validate() checks.
    return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/enrollment/EnrollmentRequest.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"EnrollmentRequest\",\"description\":\"Enrollment request\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"event\":{\"$ref\":\"EnrollmentEventType.json\",\"description\":\"Enrollment event type\",\"index\":1,\"_javaField_\":\"event\"},\"deviceAppId\":{\"$ref\":\"../../basic/DeviceAppId.json\",\"description\":\"Device/app identification\",\"index\":2,\"_javaField_\":\"deviceAppId\"},\"deviceInfo\":{\"$ref\":\"../../common/DeviceInfo.json\",\"description\":\"Device information\",\"index\":3,\"_javaField_\":\"deviceInfo\"},\"requester\":{\"type\":\"array\",\"description\":\"Enrollment requester ids\",\"index\":4,\"items\":{\"$ref\":\"../../basic/LocatorId.json\"},\"_javaField_\":\"requester\"},\"claims\":{\"type\":\"array\",\"items\":{\"$ref\":\"EnrollmentClaimResponse.json\"},\"description\":\"Enrollment claims responses\",\"index\":6,\"_javaField_\":\"claims\"},\"modules\":{\"type\":\"array\",\"items\":{\"$ref\":\"../../common/AppModuleState.json\"},\"description\":\"App modules state\",\"index\":7,\"_javaField_\":\"modules\"},\"conditions\":{\"type\":\"array\",\"uniqueItems\":true,\"items\":{\"$ref\":\"EnrollmentEventCondition.json\"},\"description\":\"Enrollment event conditions\",\"index\":8,\"_javaField_\":\"conditions\"}},\"required\":[\"event\"],\"cases\":{\"event with device/app\":[\"event\",\"deviceAppId\",\"deviceInfo\"]}}";
  }

  /**
   * Appends as CBOR object into CBOR output message
   * @param output Where to append
   * @return Same output
   */
  @Override
  public CborOutput appendTo(final CborOutput output) {
    // The map and each array are opened without a count and closed with addBreak. Every open
    // therefore needs its own break, and skipping a null element needs no count fix-up.
    output.addMap();
    if (this.event != null) {
      // The event is written to CBOR as its enum ordinal, not its name, so reordering or inserting
      // constants in EnrollmentEventType changes what existing CBOR messages decode to. Decoding
      // at case 1 must read the same ordinal back.
      output.add(1L).add(this.event.ordinal());
    }
    if (this.deviceAppId != null) {
      output.add(2L).add(this.deviceAppId);
    }
    if (this.deviceInfo != null) {
      output.add(3L).add(this.deviceInfo);
    }
    // Null and empty collections are both left out of the output. After a round trip either one
    // comes back as the default empty collection, and equals then tells null from empty.
    if (this.requester != null &&
    !this.requester.isEmpty()) {
      output.add(4L).addArray();
      for (LocatorId value: this.requester) {
        // Null elements are skipped on output, so the encoded array can be shorter than the list.
        // toString prints them as "null" instead.
        if (value != null) {
          output.add(value);
        }
      }
      output.addBreak();
    }
    if (this.claims != null &&
    !this.claims.isEmpty()) {
      output.add(6L).addArray();
      for (EnrollmentClaimResponse value: this.claims) {
        if (value != null) {
          output.add(value);
        }
      }
      output.addBreak();
    }
    if (this.modules != null &&
    !this.modules.isEmpty()) {
      output.add(7L).addArray();
      for (AppModuleState value: this.modules) {
        if (value != null) {
          output.add(value);
        }
      }
      output.addBreak();
    }
    if (this.conditions != null &&
    !this.conditions.isEmpty()) {
      output.add(8L).addArray();
      for (EnrollmentEventCondition value: this.conditions) {
        if (value != null) {
          // Conditions are also sent as ordinals, so the order of the EnrollmentEventCondition
          // constants is part of the wire format. In JSON they go through output.add(value)
          // instead.
          output.add(value.ordinal());
        }
      }
      output.addBreak();
    }
    output.addBreak();
    return output;
  }

  /**
   * Appends as JSON fragment into JSON output message
   * @param output Where to append
   * @return Same output
   */
  @Override
  public JsonOutput appendTo(JsonOutput output) {
    output.addObjectOpen();
    if (this.event != null) {
      output.add("event", this.event);
    };
    if (this.deviceAppId != null) {
      output.add("deviceAppId", this.deviceAppId);
    };
    if (this.deviceInfo != null) {
      output.add("deviceInfo", this.deviceInfo);
    };
    if (this.requester != null &&
    !this.requester.isEmpty()) {
      output.addArrayOpen("requester");
      for (LocatorId value: this.requester) {
        if (value != null) {
          output.add(value);
        }
      }
      output.addArrayClose();
    };
    if (this.claims != null &&
    !this.claims.isEmpty()) {
      output.addArrayOpen("claims");
      for (EnrollmentClaimResponse value: this.claims) {
        if (value != null) {
          output.add(value);
        }
      }
      output.addArrayClose();
    };
    if (this.modules != null &&
    !this.modules.isEmpty()) {
      output.addArrayOpen("modules");
      for (AppModuleState value: this.modules) {
        if (value != null) {
          output.add(value);
        }
      }
      output.addArrayClose();
    };
    if (this.conditions != null &&
    !this.conditions.isEmpty()) {
      output.addArrayOpen("conditions");
      for (EnrollmentEventCondition value: this.conditions) {
        if (value != null) {
          output.add(value);
        }
      }
      output.addArrayClose();
    };
    // Additional properties follow the known fields in insertion order. A key that matches a known
    // field name would be written twice.
    if (!this.additionalProperties.isEmpty()) {
      for (String key: this.additionalProperties.keySet()) {
        output.add(key, this.additionalProperties.get(key));
      }
    }
    output.addObjectClose();
    return output;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof EnrollmentRequest)) {
      return false;
    }
    EnrollmentRequest rhs = ((EnrollmentRequest) other);
    // Compares the same eight fields that hashCode uses, additionalProperties included. Keep the
    // two lists in step when adding a field.
    return (this.requester == rhs.requester || (this.requester != null && this.requester.equals(rhs.requester)))
    && (this.deviceAppId == rhs.deviceAppId || (this.deviceAppId != null && this.deviceAppId.equals(rhs.deviceAppId)))
    && (this.claims == rhs.claims || (this.claims != null && this.claims.equals(rhs.claims)))
    && (this.additionalProperties == rhs.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(rhs.additionalProperties)))
    && (this.event == rhs.event || (this.event != null && this.event.equals(rhs.event)))
    && (this.conditions == rhs.conditions || (this.conditions != null && this.conditions.equals(rhs.conditions)))
    && (this.deviceInfo == rhs.deviceInfo || (this.deviceInfo != null && this.deviceInfo.equals(rhs.deviceInfo)))
    && (this.modules == rhs.modules || (this.modules != null && this.modules.equals(rhs.modules)));
  }

  /**
   * Get additional properties
   * @return Map of additional properties
   */
  public Map<String,JsonAny> getAdditionalProperties() {
    // Returns the live map. Changes made through it affect equals, hashCode and serialisation.
    return this.additionalProperties;
  }

  /**
   * Get additional property
   * @param name Property name
   * @return Property value or null
   */
  public JsonAny getAdditionalProperty(String name) {
    return this.additionalProperties.get(name);
  }

  /**
   * Get Enrollment claims responses<br>
   * JSON: claims (index 6)
   * @return Enrollment claims responses
   */
  public List<EnrollmentClaimResponse> getClaims() {
    // Like the other collection getters, this returns the live collection, not a copy.
    return this.claims;
  }

  /**
   * Get Enrollment event conditions<br>
   * JSON: conditions (index 8)
   * @return Enrollment event conditions
   */
  public Set<EnrollmentEventCondition> getConditions() {
    return this.conditions;
  }

  /**
   * Get Device/app identification<br>
   * JSON: deviceAppId (index 2)
   * @return Device/app identification
   */
  public DeviceAppId getDeviceAppId() {
    return this.deviceAppId;
  }

  /**
   * Get Device information<br>
   * JSON: deviceInfo (index 3)
   * @return Device information
   */
  public DeviceInfo getDeviceInfo() {
    return this.deviceInfo;
  }

  /**
   * Get Enrollment event type<br>
   * JSON: event (index 1)
   * @return Enrollment event type
   */
  public EnrollmentEventType getEvent() {
    return this.event;
  }

  /**
   * Get App modules state<br>
   * JSON: modules (index 7)
   * @return App modules state
   */
  public List<AppModuleState> getModules() {
    return this.modules;
  }

  /**
   * Get Enrollment requester ids<br>
   * JSON: requester (index 4)
   * @return Enrollment requester ids
   */
  public List<LocatorId> getRequester() {
    return this.requester;
  }

  @Override
  public int hashCode() {
    int hash = 1;
    // All fields are mutable. Changing an instance after putting it in a hash-based collection
    // makes it unfindable there.
    hash = 31 * hash + (this.requester == null? 0: this.requester.hashCode());
    hash = 31 * hash + (this.deviceAppId == null? 0: this.deviceAppId.hashCode());
    hash = 31 * hash + (this.claims == null? 0: this.claims.hashCode());
    hash = 31 * hash + (this.additionalProperties == null? 0: this.additionalProperties.hashCode());
    hash = 31 * hash + (this.event == null? 0: this.event.hashCode());
    hash = 31 * hash + (this.conditions == null? 0: this.conditions.hashCode());
    hash = 31 * hash + (this.deviceInfo == null? 0: this.deviceInfo.hashCode());
    hash = 31 * hash + (this.modules == null? 0: this.modules.hashCode());
    return hash;
  }

  /**
   * Deserializes object properties from CBOR input message
   * @param object CBOR object
   */
  @Override
  public void mergeFrom(CborObject object) {
    // Merging keeps the current state. Scalars present in the input are overwritten, and array
    // items are appended to what is already held.
    this.fromCborObject(object);
  }

  /**
   * Deserializes object properties from JSON input message
   * @param any Actual JSON input message
   */
  @Override
  public void mergeFrom(JsonAny any) {
    this.fromJsonInput(any);
  }

  /**
   * Set additional property
   * @param name Property name
   * @param value Property value
   * @return Self for fluent pattern
   */
  public EnrollmentRequest setAdditionalProperty(String name, JsonAny value) {
    // Re-using a name replaces the earlier value but keeps its original position in the map.
    this.additionalProperties.put(name, value);
    return this;
  }

  /**
   * Set Enrollment claims responses<br>
   * JSON: claims (index 6)
   * @param claims Enrollment claims responses
   * @return Self for fluent pattern
   */
  public EnrollmentRequest setClaims(List<EnrollmentClaimResponse> claims) {
    this.claims = claims;
    return this;
  }

  /**
   * Set Enrollment event conditions<br>
   * JSON: conditions (index 8)
   * @param conditions Enrollment event conditions
   * @return Self for fluent pattern
   */
  public EnrollmentRequest setConditions(Set<EnrollmentEventCondition> conditions) {
    this.conditions = conditions;
    return this;
  }

  /**
   * Set Device/app identification<br>
   * JSON: deviceAppId (index 2)
   * @param deviceAppId Device/app identification
   * @return Self for fluent pattern
   */
  public EnrollmentRequest setDeviceAppId(DeviceAppId deviceAppId) {
    this.deviceAppId = deviceAppId;
    return this;
  }

  /**
   * Set Device information<br>
   * JSON: deviceInfo (index 3)
   * @param deviceInfo Device information
   * @return Self for fluent pattern
   */
  public EnrollmentRequest setDeviceInfo(DeviceInfo deviceInfo) {
    this.deviceInfo = deviceInfo;
    return this;
  }

  /**
   * Set Enrollment event type<br>
   * JSON: event (index 1)
   * @param event Enrollment event type
   * @return Self for fluent pattern
   */
  public EnrollmentRequest setEvent(EnrollmentEventType event) {
    this.event = event;
    return this;
  }

  /**
   * Set App modules state<br>
   * JSON: modules (index 7)
   * @param modules App modules state
   * @return Self for fluent pattern
   */
  public EnrollmentRequest setModules(List<AppModuleState> modules) {
    this.modules = modules;
    return this;
  }

  /**
   * Set Enrollment requester ids<br>
   * JSON: requester (index 4)
   * @param requester Enrollment requester ids
   * @return Self for fluent pattern
   */
  public EnrollmentRequest setRequester(List<LocatorId> requester) {
    this.requester = requester;
    return this;
  }

  @Override
  public String toString() {
    return this.toString(new StringBuilder()).toString();
  }

  /**
   * Appends as JSON object into string builder
   * @param appendable Where to append
   * @return Same string builder
   */
  @Override
  public StringBuilder toString(StringBuilder appendable) {
    // Every field fragment ends with a comma, and the last character is later overwritten with a
    // space. With only event set, "{ \"event\": X," becomes "{ \"event\": X }". With nothing set,
    // "{ " becomes "{ }".
    appendable.append("{ ");
    if (this.event != null) {
      appendable.append("\"event\": ");
      this.event.toString(appendable).append(',');
    };
    if (this.deviceAppId != null) {
      appendable.append("\"deviceAppId\": ");
      this.deviceAppId.toString(appendable).append(',');
    };
    if (this.deviceInfo != null) {
      appendable.append("\"deviceInfo\": ");
      this.deviceInfo.toString(appendable).append(',');
    };
    if (this.requester != null &&
    !this.requester.isEmpty()) {
      appendable.append("\"requester\": [");
      for (Iterator<LocatorId> iterator = this.requester.iterator(); iterator.hasNext();) {
        LocatorId value = iterator.next();
        if (value != null) {
          value.toString(appendable);
        } else {
          appendable.append("null");
        }
        if (!iterator.hasNext()) {
          break;
        }
        appendable.append(", ");
      }
      appendable.append("],");
    };
    if (this.claims != null &&
    !this.claims.isEmpty()) {
      appendable.append("\"claims\": [");
      for (Iterator<EnrollmentClaimResponse> iterator = this.claims.iterator(); iterator.hasNext();) {
        EnrollmentClaimResponse value = iterator.next();
        if (value != null) {
          value.toString(appendable);
        } else {
          appendable.append("null");
        }
        if (!iterator.hasNext()) {
          break;
        }
        appendable.append(", ");
      }
      appendable.append("],");
    };
    if (this.modules != null &&
    !this.modules.isEmpty()) {
      appendable.append("\"modules\": [");
      for (Iterator<AppModuleState> iterator = this.modules.iterator(); iterator.hasNext();) {
        AppModuleState value = iterator.next();
        if (value != null) {
          value.toString(appendable);
        } else {
          appendable.append("null");
        }
        if (!iterator.hasNext()) {
          break;
        }
        appendable.append(", ");
      }
      appendable.append("],");
    };
    if (this.conditions != null &&
    !this.conditions.isEmpty()) {
      appendable.append("\"conditions\": [");
      for (Iterator<EnrollmentEventCondition> iterator = this.conditions.iterator(); iterator.hasNext();) {
        EnrollmentEventCondition value = iterator.next();
        if (value != null) {
          value.toString(appendable);
        } else {
          appendable.append("null");
        }
        if (!iterator.hasNext()) {
          break;
        }
        appendable.append(", ");
      }
      appendable.append("],");
    };
    if (!this.additionalProperties.isEmpty()) {
      JsonOutput jo = new JsonOutput(appendable);
      // Unknown properties are nested under "_More" here. In the JSON output they are flattened
      // into the object itself.
      appendable.append("\"_More\": { ");
      for (String key: this.additionalProperties.keySet()) {
        jo.add(key, this.additionalProperties.get(key));
      }
      appendable.append(" },");
    }
    // Replace the trailing separator with a space before closing
    appendable.setCharAt((appendable.length()-1), ' ');
    appendable.append('}');
    return appendable;
  }

  /**
   * Validates content
   * @throws ValidationException if content is invalid
   */
  @Override
  public void validate() throws ValidationException {
    // This is the only rule checked. Collections and the other fields may be null or empty and
    // still pass.
    if (this.event == null) { // Required property is missing
      throw new PropertyMissingException("event");
    }
  }

}
