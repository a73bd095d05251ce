/*
 * Holds one client application token and converts it to and from two encodings: a CBOR map keyed
 * by the integers 1 to 14, and a JSON object keyed by field names. The constructors and both
 * mergeFrom methods parse through fromCborObject or fromJsonInput. The two appendTo overloads
 * write the token back out. The key numbers and names in these four methods and in getJsonSchema
 * must stay aligned. Unknown JSON members are kept in additionalProperties and written back, while
 * an unknown CBOR key aborts parsing. validate enforces the one required member, tokenId, which
 * also serves as the primary key.
 */
package com.briredex.mcloud.types.common;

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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.AppModuleType;
import com.briredex.mcloud.types.basic.CardInfo;
import com.briredex.mcloud.types.basic.DateTime;
import com.briredex.mcloud.types.basic.Ips;
import com.briredex.mcloud.types.basic.Link;
import com.briredex.mcloud.types.basic.ObjectStatus;
import com.briredex.mcloud.types.basic.TokenId;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Mutable, fluent data holder whose setters return this so calls can be chained; every field
 * except locator, links and additionalProperties starts as null.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ClientToken
implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasPrimaryKey, HasValidate
{
    // Leaves each field at its declared default: locator false, links and additionalProperties
    // empty, the rest null.
    public ClientToken()
    {
    }

    // Field initializers run before this body, so the links set already exists when key 14 is read
    // and its elements are added to it.
    public ClientToken(final CborObject cbor)
    {
        fromCborObject(cbor);
    }

    // Members not known by name end up in additionalProperties instead of failing the parse.
    public ClientToken(final JsonAny json)
    {
        fromJsonInput(json);
    }

    // Sets only the primary key, which is the smallest instance validate can accept, provided
    // tokenId.validate() itself succeeds.
    public ClientToken(final TokenId tokenId)
    {
        this.tokenId = tokenId;
    }

    // Stores each argument as given, so the arrays and the links set are shared with the caller,
    // not copied; passing null for locator replaces its false default.
    public ClientToken(final TokenId tokenId, final ObjectStatus status, final Ips ips, final String scheme, final DateTime dates,
                       final byte[] profile, final byte[] extId, final String notes, final SecurityInfo security, final Long version,
                       final CardInfo card, final AppModuleType moduleType, final Boolean locator, final Set<Link> links)
    {
        this.tokenId = tokenId;
        this.status = status;
        this.ips = ips;
        this.scheme = scheme;
        this.dates = dates;
        this.profile = profile;
        this.extId = extId;
        this.notes = notes;
        this.security = security;
        this.version = version;
        this.card = card;
        this.moduleType = moduleType;
        this.locator = locator;
        this.links = links;
    }

    // Unlike the JSON overload this has no null branch; the value is read as a CBOR object
    // directly.
    public static ClientToken from(final CborValue cbor)
    {
        return new ClientToken(cbor.asObject());
    }

    public static ClientToken from(final JsonAny json)
    {
        // A JSON null yields null instead of an empty token, so callers can tell a null member
        // from an empty object.
        return json.isNull() ? null : new ClientToken(json);
    }

    // Each pair's key is read as an int and routed to one field; fields whose key is absent keep
    // their current value, which is what lets mergeFrom overlay a partial map. Key numbers match
    // the writes in appendTo(CborOutput) and the schema's index values.
    private void fromCborObject(final CborObject obj)
    {
        for ( final CborPair p : obj ) {
            final int key = p.getKey().asInt();
            final CborValue v = p.getValue();
            switch ( key ) {
                case 1:
                    tokenId = TokenId.from(v);
                    break;
                case 2:
                    status = ObjectStatus.from(v);
                    break;
                case 3:
                    ips = Ips.from(v);
                    break;
                case 4:
                    scheme = v.asString();
                    break;
                case 5:
                    dates = DateTime.from(v);
                    break;
                case 6:
                    profile = v.asBytes();
                    break;
                case 7:
                    extId = v.asBytes();
                    break;
                case 8:
                    notes = v.asString();
                    break;
                case 9:
                    security = SecurityInfo.from(v);
                    break;
                case 10:
                    version = v.asLong();
                    break;
                case 11:
                    card = CardInfo.from(v);
                    break;
                case 12:
                    moduleType = AppModuleType.from(v);
                    break;
                case 13:
                    locator = v.asBoolean();
                    break;
                case 14:
                    // Links accumulate into the existing set rather than replacing it, so merging
                    // two maps that both carry key 14 yields their union, with duplicates
                    // collapsing by Link equality.
                    final Iterator<CborValue> it = v.asArray();
                    while ( it.hasNext() ) links.add(Link.from(it.next()));
                    break;
                default:
                    // Any key outside 1 to 14 aborts the parse, possibly after earlier pairs were
                    // already assigned, so a failed merge can leave the object partly updated.
                    throw new CborException("Unexpected member index: " + key);
            }
        }
    }

    // Same per-member routing as the CBOR reader, keyed by name instead of number; absent members
    // leave fields untouched.
    private void fromJsonInput(final JsonAny json)
    {
        for ( final Iterator<JsonEntry> it = json.readObject(); it.hasNext(); ) {
            final JsonEntry e = it.next();
            final String p = e.getKey();
            final JsonAny v = e.getValue();
            switch ( p ) {
                case "tokenId":
                    this.tokenId = TokenId.from(v);
                    break;
                case "status":
                    this.status = ObjectStatus.from(v);
                    break;
                case "ips":
                    this.ips = Ips.from(v);
                    break;
                case "scheme":
                    this.scheme = v.readString();
                    break;
                case "dates":
                    this.dates = DateTime.from(v);
                    break;
                case "profile":
                    // Byte fields travel as base64 text in JSON; decode64 turns them back into the
                    // raw bytes that the CBOR form carries directly.
                    this.profile = JsonSource.decode64(v.readString());
                    break;
                case "extId":
                    this.extId = JsonSource.decode64(v.readString());
                    break;
                case "notes":
                    this.notes = v.readString();
                    break;
                case "security":
                    this.security = SecurityInfo.from(v);
                    break;
                case "version":
                    this.version = v.readLong();
                    break;
                case "card":
                    this.card = CardInfo.from(v);
                    break;
                case "moduleType":
                    this.moduleType = AppModuleType.from(v);
                    break;
                case "locator":
                    this.locator = v.readBoolean();
                    break;
                case "links":
                    // As in the CBOR reader, elements are added to the current set, not swapped in
                    // as a new one.
                    for ( final Iterator<JsonAny> a = v.readArray(); a.hasNext(); )
                        this.links.add(Link.from(a.next()));
                    break;
                default:
                    // Unrecognized names are kept rather than rejected, and appendTo(JsonOutput)
                    // writes them back; the CBOR writer has no slot for them, so they are lost
                    // when encoding to CBOR.
                    this.setAdditionalProperty(p, v.readAny());
                    break;
            }
        }
    }

    public static String getJsonSchema()
    {
        // Each property's index equals its CBOR key and _javaField_ names the field it fills;
        // primaryKey and required both name tokenId, matching getPrimaryKey and validate. Changing
        // a key here without changing the readers and writers would make the schema describe a
        // different wire form.
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/common/ClientToken.json\","
                        + "\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ClientToken\",\"description\":\"Client application token\","
                        + "\"type\":\"object\",\"properties\":{"
                        + "\"tokenId\":{\"$ref\":\"../basic/TokenId.json\",\"description\":\"Token type & id\",\"index\":1,\"_javaField_\":\"tokenId\"},"
                        + "\"status\":{\"$ref\":\"../basic/ObjectStatus.json\",\"description\":\"Token status\",\"index\":2,\"_javaField_\":\"status\"},"
                        + "\"ips\":{\"$ref\":\"../basic/IPS.json\",\"description\":\"Token IPS (PST/HCE/PAN/VAN token types)\",\"index\":3,\"_javaField_\":\"ips\"},"
                        + "\"scheme\":{\"type\":\"string\",\"description\":\"Authentication scheme code associated with token (AST type, e.g: AMA, QRC)\",\"index\":4,\"_javaField_\":\"scheme\"},"
                        + "\"dates\":{\"$ref\":\"../basic/DateTime.json\",\"description\":\"Token date/time information\",\"index\":5,\"_javaField_\":\"dates\"},"
                        + "\"profile\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Token opaque profile (could be encrypted)\",\"index\":6,\"_javaField_\":\"profile\"},"
                        + "\"extId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"External Id, used to sync token info with external system\",\"index\":7,\"_javaField_\":\"extId\"},"
                        + "\"notes\":{\"type\":\"string\",\"description\":\"Token status information (human readable)\",\"index\":8,\"_javaField_\":\"notes\"},"
                        + "\"security\":{\"$ref\":\"SecurityInfo.json\",\"description\":\"Token security data\",\"index\":9,\"_javaField_\":\"security\"},"
                        + "\"version\":{\"type\":\"number\",\"format\":\"long\",\"description\":\"Token data version, set by repository\",\"index\":10,\"_javaField_\":\"version\"},"
                        + "\"card\":{\"$ref\":\"../basic/CardInfo.json\",\"description\":\"Card information for card related tokens (pan & exp)\",\"index\":11,\"_javaField_\":\"card\"},"
                        + "\"moduleType\":{\"$ref\":\"../basic/AppModuleType.json\",\"description\":\"App module type responsible for token (for module specific tokens)\",\"index\":12,\"_javaField_\":\"moduleType\"},"
                        + "\"locator\":{\"type\":\"boolean\",\"description\":\"Token is used as client locator (tokenId must be globally unique)\",\"index\":13,\"default\":false,\"_javaField_\":\"locator\"},"
                        + "\"links\":{\"type\":\"array\",\"uniqueItems\":true,\"items\":{\"$ref\":\"../basic/Link.json\"},\"index\":14,\"_javaField_\":\"links\"}},"
                        + "\"primaryKey\":\"tokenId\",\"required\":[\"tokenId\"]}";
    }

    @Override
    public CborOutput appendTo(final CborOutput cbor)
    {
        // addMap opens the map and the final addBreak closes it, with each present member written
        // as key then value in between. Null members are skipped, so reading the output back
        // leaves those fields at whatever the target already held.
        cbor.addMap();
        if ( tokenId != null ) cbor.add(1L).add(tokenId);
        // status, ips and moduleType are written as ordinal() numbers, so each number sent must be
        // one that the matching from(CborValue) maps back on read.
        if ( status != null ) cbor.add(2L).add(status.ordinal());
        if ( ips != null ) cbor.add(3L).add(ips.ordinal());
        if ( scheme != null ) cbor.add(4L).add(scheme);
        if ( dates != null ) cbor.add(5L).add(dates);
        if ( profile != null ) cbor.add(6L).add(profile);
        if ( extId != null ) cbor.add(7L).add(extId);
        if ( notes != null ) cbor.add(8L).add(notes);
        if ( security != null ) cbor.add(9L).add(security);
        // The casts unbox version and locator; the null checks before them keep unboxing from
        // throwing.
        if ( version != null ) cbor.add(10L).add((long) version);
        if ( card != null ) cbor.add(11L).add(card);
        if ( moduleType != null ) cbor.add(12L).add(moduleType.ordinal());
        if ( locator != null ) cbor.add(13L).add((boolean) locator);
        // An empty links set writes nothing, exactly like null, so a reader cannot tell the two
        // apart; null elements are skipped and the nested array gets its own break.
        if ( links != null && !links.isEmpty() ) {
            cbor.add(14L).addArray();
            for ( final Link elm : links )
                if ( elm != null ) cbor.add(elm);
            cbor.addBreak();
        }
        cbor.addBreak();
        return cbor;
    }

    @Override
    public JsonOutput appendTo(final JsonOutput json)
    {
        // Member names match those fromJsonInput reads. With the defaults, new ClientToken(id)
        // writes tokenId plus "locator": false, since locator starts as false rather than null.
        json.addObjectOpen();
        if ( tokenId != null ) json.add("tokenId", tokenId);
        if ( status != null ) json.add("status", status);
        if ( ips != null ) json.add("ips", ips);
        if ( scheme != null ) json.add("scheme", scheme);
        if ( dates != null ) json.add("dates", dates);
        // Both byte fields are written as base64 text, the form fromJsonInput decodes with
        // JsonSource.decode64.
        if ( profile != null ) json.addBase64("profile", profile, true);
        if ( extId != null ) json.addBase64("extId", extId, true);
        if ( notes != null ) json.add("notes", notes);
        if ( security != null ) json.add("security", security);
        if ( version != null ) json.add("version", (long) version);
        if ( card != null ) json.add("card", card);
        if ( moduleType != null ) json.add("moduleType", moduleType);
        if ( locator != null ) json.add("locator", (boolean) locator);
        if ( links != null && !links.isEmpty() ) {
            json.addArrayOpen("links");
            for ( final Link elm : links )
                if ( elm != null ) json.add(elm);
            json.addArrayClose();
        }
        // Unknown members go last, at the same level as the known ones, so a JSON round trip keeps
        // them.
        if ( !additionalProperties.isEmpty() ) {
            for ( final String key : additionalProperties.keySet() )
                json.add(key, additionalProperties.get(key));
        }
        json.addObjectClose();
        return json;
    }

    @Override
    public boolean equals(final Object o)
    {
        if ( o == this )
            return true;
        if ( !(o instanceof ClientToken) )
            return false;
        final ClientToken rhs = (ClientToken) o;
        // All fifteen fields take part; the two byte arrays go through Arrays.equals so content,
        // not identity, decides, and hashCode mixes the same fifteen fields so equal tokens hash
        // alike.
        return (Objects.equals(notes, rhs.notes))
                        && (Objects.equals(tokenId, rhs.tokenId))
                        && (Objects.equals(scheme, rhs.scheme))
                        && (Objects.equals(moduleType, rhs.moduleType))
                        && Arrays.equals(profile, rhs.profile)
                        && (Objects.equals(dates, rhs.dates))
                        && (Objects.equals(ips, rhs.ips))
                        && (Objects.equals(version, rhs.version))
                        && (Objects.equals(security, rhs.security))
                        && (Objects.equals(links, rhs.links))
                        && Arrays.equals(extId, rhs.extId)
                        && (Objects.equals(additionalProperties, rhs.additionalProperties))
                        && (Objects.equals(locator, rhs.locator))
                        && (Objects.equals(card, rhs.card))
                        && (Objects.equals(status, rhs.status));
    }

    // Returns the live map, not a copy; entries put through it are written by appendTo(JsonOutput)
    // and counted by equals and hashCode.
    public Map<String, JsonAny> getAdditionalProperties()
    {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(final String name)
    {
        return additionalProperties.get(name);
    }

    public CardInfo getCard()
    {
        return card;
    }

    public DateTime getDates()
    {
        return dates;
    }

    public byte[] getExtId()
    {
        return extId;
    }

    public Ips getIps()
    {
        return ips;
    }

    // Returns the live set; the parsers add into this same instance, so elements added here also
    // appear in every output.
    public Set<Link> getLinks()
    {
        return links;
    }

    public Boolean getLocator()
    {
        return locator;
    }

    public AppModuleType getModuleType()
    {
        return moduleType;
    }

    public String getNotes()
    {
        return notes;
    }

    @Override
    public TokenId getPrimaryKey()
    {
        return tokenId;
    }

    // Renders tokenId as JSON text through JsonOutput.toString, giving the key as a string where
    // getPrimaryKey gives the object.
    @Override
    public String getPrimaryKeyJs()
    {
        return JsonOutput.toString(tokenId);
    }

    public byte[] getProfile()
    {
        return profile;
    }

    public String getScheme()
    {
        return scheme;
    }

    public SecurityInfo getSecurity()
    {
        return security;
    }

    public ObjectStatus getStatus()
    {
        return status;
    }

    public TokenId getTokenId()
    {
        return tokenId;
    }

    public Long getVersion()
    {
        return version;
    }

    @Override
    public int hashCode()
    {
        // The usual 31-multiplier chain, seeded with 31 plus the notes hash; Arrays.hashCode
        // returns 0 for a null array, matching the explicit zeros used for null objects.
        int result = 31 + ((notes == null) ? 0 : notes.hashCode());
        result = 31 * result + ((tokenId == null) ? 0 : tokenId.hashCode());
        result = 31 * result + ((scheme == null) ? 0 : scheme.hashCode());
        result = 31 * result + ((moduleType == null) ? 0 : moduleType.hashCode());
        result = 31 * result + Arrays.hashCode(profile);
        result = 31 * result + ((dates == null) ? 0 : dates.hashCode());
        result = 31 * result + ((ips == null) ? 0 : ips.hashCode());
        result = 31 * result + ((version == null) ? 0 : version.hashCode());
        result = 31 * result + ((security == null) ? 0 : security.hashCode());
        result = 31 * result + ((links == null) ? 0 : links.hashCode());
        result = 31 * result + Arrays.hashCode(extId);
        result = 31 * result + ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
        result = 31 * result + ((locator == null) ? 0 : locator.hashCode());
        result = 31 * result + ((card == null) ? 0 : card.hashCode());
        return 31 * result + ((status == null) ? 0 : status.hashCode());
    }

    @Override
    public void mergeFrom(final CborObject obj)
    {
        // Overlays only the members present in the map: absent fields keep their values and links
        // are added to, not replaced.
        fromCborObject(obj);
    }

    @Override
    public void mergeFrom(final JsonAny json)
    {
        // Same overlay rule for JSON; an unknown member whose name already exists in
        // additionalProperties has its value replaced.
        fromJsonInput(json);
    }

    public ClientToken setAdditionalProperty(final String name, final JsonAny value)
    {
        // put replaces any value under the same name, so when a JSON object repeats an unknown
        // member the last occurrence wins.
        this.additionalProperties.put(name, value);
        return this;
    }

    public ClientToken setCard(final CardInfo card)
    {
        this.card = card;
        return this;
    }

    public ClientToken setDates(final DateTime dates)
    {
        this.dates = dates;
        return this;
    }

    public ClientToken setExtId(final byte[] extId)
    {
        this.extId = extId;
        return this;
    }

    public ClientToken setIps(final Ips ips)
    {
        this.ips = ips;
        return this;
    }

    // Replaces the set itself; later parsing adds into whichever set is stored here.
    public ClientToken setLinks(final Set<Link> links)
    {
        this.links = links;
        return this;
    }

    // Setting null removes the member from all outputs, unlike false, which is written.
    public ClientToken setLocator(final Boolean locator)
    {
        this.locator = locator;
        return this;
    }

    public ClientToken setModuleType(final AppModuleType moduleType)
    {
        this.moduleType = moduleType;
        return this;
    }

    public ClientToken setNotes(final String notes)
    {
        this.notes = notes;
        return this;
    }

    public ClientToken setProfile(final byte[] profile)
    {
        this.profile = profile;
        return this;
    }

    public ClientToken setScheme(final String scheme)
    {
        this.scheme = scheme;
        return this;
    }

    public ClientToken setSecurity(final SecurityInfo security)
    {
        this.security = security;
        return this;
    }

    public ClientToken setStatus(final ObjectStatus status)
    {
        this.status = status;
        return this;
    }

    public ClientToken setTokenId(final TokenId tokenId)
    {
        this.tokenId = tokenId;
        return this;
    }

    public ClientToken setVersion(final Long version)
    {
        this.version = version;
        return this;
    }

    @Override
    public String toString()
    {
        // Builds the text through toString(StringBuilder), which uses field names as keys but
        // nests unknown members differently from the JSON writer.
        final StringBuilder json = new StringBuilder();
        return toString(json).toString();
    }

    @Override
    public StringBuilder toString(final StringBuilder sb)
    {
        // Each present member is appended with a trailing comma and the last step overwrites the
        // final one; a token holding only tokenId and locator false reads { "tokenId": ...,
        // "locator": false, just before that last comma becomes a space.
        sb.append("{ ");
        if ( tokenId != null ) {
            sb.append("\"tokenId\": ");
            tokenId.toString(sb).append(',');
        }
        if ( status != null ) {
            sb.append("\"status\": ");
            status.toString(sb).append(',');
        }
        if ( ips != null ) {
            sb.append("\"ips\": ");
            ips.toString(sb).append(',');
        }
        if ( scheme != null ) {
            sb.append("\"scheme\": ");
            JsonOutput.addJsonString(sb, scheme);
            sb.append(',');
        }
        if ( dates != null ) {
            sb.append("\"dates\": ");
            dates.toString(sb).append(',');
        }
        if ( profile != null ) {
            sb.append("\"profile\": \"");
            JsonOutput.base64url(sb, profile).append("\",");
        }
        if ( extId != null ) {
            sb.append("\"extId\": \"");
            JsonOutput.base64url(sb, extId).append("\",");
        }
        if ( notes != null ) {
            sb.append("\"notes\": ");
            JsonOutput.addJsonString(sb, notes);
            sb.append(',');
        }
        if ( security != null ) {
            sb.append("\"security\": ");
            security.toString(sb).append(',');
        }
        if ( version != null ) {
            sb.append("\"version\": ");
            sb.append(version.toString());
            sb.append(',');
        }
        if ( card != null ) {
            sb.append("\"card\": ");
            card.toString(sb).append(',');
        }
        if ( moduleType != null ) {
            sb.append("\"moduleType\": ");
            moduleType.toString(sb).append(',');
        }
        if ( locator != null ) {
            sb.append("\"locator\": ");
            sb.append(locator.toString());
            sb.append(',');
        }
        if ( links != null && !links.isEmpty() ) {
            sb.append("\"links\": [");
            for ( final Iterator<Link> it = links.iterator(); it.hasNext(); ) {
                final Link elm = it.next();
                if ( elm != null )
                    elm.toString(sb);
                else
                    sb.append("null");
                // A separator goes only between elements; the break after the last element ends
                // the loop where hasNext would end it anyway.
                if ( it.hasNext() ) sb.append(", ");
                else break;
            }
            sb.append("],");
        }
        // Unknown members are nested under a "_More" object here, unlike appendTo(JsonOutput),
        // which puts them at top level, so this text is not the wire JSON; the JsonOutput wraps
        // the same builder, so its writes land inline.
        if ( !additionalProperties.isEmpty() ) {
            final JsonOutput json = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for ( final String key : additionalProperties.keySet() )
                json.add(key, additionalProperties.get(key));
            sb.append(" },");
        }
        // Turns the last comma into a space before the brace; if every member is null or empty,
        // the last character is the space from "{ ", so the result is "{ }".
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    @Override
    public void validate() throws ValidationException
    {
        // Only tokenId is required, matching the schema's required list; a present tokenId is
        // checked further by its own validate.
        if ( tokenId != null )
            tokenId.validate();
        else throw new PropertyMissingException("tokenId");
    }

    // Each field's CBOR key is its position in this list, from 1 for tokenId to 14 for links.
    private TokenId tokenId;
    private ObjectStatus status;
    private Ips ips;
    private String scheme;
    private DateTime dates;
    private byte[] profile;
    private byte[] extId;
    private String notes;
    private SecurityInfo security;
    private Long version;
    private CardInfo card;
    private AppModuleType moduleType;
    // Defaults to false rather than null, so it appears in each output until explicitly set to
    // null.
    private Boolean locator = false;
    // Created eagerly so both parsers can add links without a null check; LinkedHashSet keeps
    // insertion order, which is the order the writers emit.
    private Set<Link> links = new LinkedHashSet<>();
    // Insertion-ordered, so unknown JSON members are written back in the order they were read; it
    // is never reassigned, which is why the writers call isEmpty without a null guard.
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
}
