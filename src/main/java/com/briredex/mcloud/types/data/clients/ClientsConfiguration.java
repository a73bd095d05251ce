/*
 * Holds the clients service settings and converts them between in-memory fields, CBOR and JSON. On
 * the CBOR side each field is keyed by a fixed integer index from 1 to 6, and on the JSON side by
 * its field name. Both parsers share one pattern: a private fromX method walks the input's members
 * and fills fields, and the constructors, the static from factories and mergeFrom all route
 * through it. Unknown JSON members are kept in additionalProperties and written back to JSON. An
 * unknown CBOR index aborts the parse, and CBOR output never carries the extra members. toString
 * builds a JSON-like text that nests the extras under "_More".
 */
package com.briredex.mcloud.types.data.clients;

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
import com.briredex.mcloud.types.common.DataGateConfiguration;
import com.briredex.mcloud.types.common.FdbConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Clients service configuration;
 * Do not change/remove indexes or fields! Keep backward compatibility!
 */
public class ClientsConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Foundation DB configuration (used by clients-fdb service)
     */
    private FdbConfiguration foundationDB;

    /**
     * DataGates configuration (used by clients-cards service)
     */
    private List<DataGateConfiguration> dataGates = new ArrayList<DataGateConfiguration>();

    /**
     * Card management scope: CONSUMER/CARD/M_CLOUD. M_CLOUD should be used in HA systems
     */
    private CardsScope cardsScope;

    /**
     * Connection pool configuration properties map
     */
    private ConnectionPoolConfiguration connectionPool;

    /**
     * Service name responsible for client data loading
     */
    private String clientLoader;

    /**
     * Number of records in client recent history
     */
    private Integer historyLimit;

    /**
     * JSON members whose names match no known field, kept in arrival order and written back by the
     * JSON appendTo. The CBOR code neither reads nor writes this map, so its contents are lost
     * through a CBOR round-trip.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    public ClientsConfiguration() { /* empty */ }

    /**
     * Parses into a fresh object, so the dataGates list starts as the empty initializer list and
     * decoded entries are appended to it.
     */
    public ClientsConfiguration(CborObject cborObject) {
        fromCborObject(cborObject);
    }

    public ClientsConfiguration(JsonAny jsonAny) {
        fromJsonInput(jsonAny);
    }

    /**
     * Stores every argument as given, including the caller's list reference for dataGates.
     * additionalProperties stays empty.
     */
    public ClientsConfiguration(FdbConfiguration foundationDB,
        List<DataGateConfiguration> dataGates,
        CardsScope cardsScope,
        ConnectionPoolConfiguration connectionPool,
        String clientLoader,
        Integer historyLimit) {
        this.foundationDB = foundationDB;
        this.dataGates = dataGates;
        this.cardsScope = cardsScope;
        this.connectionPool = connectionPool;
        this.clientLoader = clientLoader;
        this.historyLimit = historyLimit;
    }

    /**
     * Unlike the JSON factory, there is no null check here; the value must decode as a CBOR
     * object.
     */
    public static ClientsConfiguration from(CborValue cborValue) {
        return new ClientsConfiguration(cborValue.asObject());
    }

    /**
     * A JSON null yields a null reference rather than an empty configuration.
     */
    public static ClientsConfiguration from(JsonAny jsonAny) {
        return jsonAny.isNull() ? null : new ClientsConfiguration(jsonAny);
    }

    /**
     * Fields are matched by integer key, so pair order in the input does not matter. A repeated
     * scalar key keeps the last value, and a repeated key 2 appends its array a second time.
     * Fields already set before an unknown index stay set when the exception is thrown.
     */
    private void fromCborObject(CborObject cborObject) {
        for (Iterator pairs = cborObject.iterator(); pairs.hasNext(); ) {
            CborPair pair = (CborPair) pairs.next();
            int _field_no = pair.getKey().asInt();
            CborValue cborValue = pair.getValue();
            switch (_field_no) {
            case 1: {
                foundationDB = FdbConfiguration.from(cborValue);
                break;
            }
            case 2: {
                // Entries are appended to the list already held, so mergeFrom adds gates instead
                // of replacing them. For example, 2 existing gates plus a merged array of 3 give
                // 5.
                for (Iterator<CborValue> ii = cborValue.asArray(); ii.hasNext(); ) {
                    this.dataGates.add(DataGateConfiguration.from(ii.next()));
                }
                break;
            }
            case 3: {
                cardsScope = CardsScope.from(cborValue);
                break;
            }
            case 4: {
                connectionPool = ConnectionPoolConfiguration.from(cborValue);
                break;
            }
            case 5: {
                clientLoader = cborValue.asString();
                break;
            }
            case 6: {
                historyLimit = cborValue.asInt();
                break;
            }
            default: {
                // Stops decoding at the first unknown index. Any fields set earlier in the loop
                // keep their new values.
                throw new CborException("Unexpected member index: " + _field_no);
            }
            }   // switch
        }   // for (CborPair pair : cborObject)
    }

    /**
     * Same overlay rules as the CBOR parser, but keyed by name, and an unknown name is kept
     * instead of rejected.
     */
    private void fromJsonInput(JsonAny jsonAny) {
        for (Iterator<JsonEntry> ii = jsonAny.readObject(); ii.hasNext(); ) {
            JsonEntry jsonEntry = ii.next();
            String fieldName = jsonEntry.getKey();
            JsonAny value = jsonEntry.getValue();
            switch (fieldName) {
            case "foundationDB": {
                foundationDB = FdbConfiguration.from(value);
                break;
            }
            case "dataGates": {
                for (Iterator<JsonAny> jj = value.readArray(); jj.hasNext(); ) {
                    this.dataGates.add(DataGateConfiguration.from(jj.next()));
                }
                break;
            }
            case "cardsScope": {
                cardsScope = CardsScope.from(value);
                break;
            }
            case "connectionPool": {
                connectionPool = ConnectionPoolConfiguration.from(value);
                break;
            }
            case "clientLoader": {
                clientLoader = value.readString();
                break;
            }
            case "historyLimit": {
                historyLimit = value.readInt();
                break;
            }
            default:
                // Stored through setAdditionalProperty, so a repeated unknown name overwrites the
                // earlier value.
                setAdditionalProperty(fieldName, value.readAny());
            }   // switch
        }   // for (Iterator<JsonEntry> ii = jsonAny.readObject(); ii.hasNext(); )
    }

    /**
     * The schema's property names and index values mirror the switch cases of both parsers and the
     * keys written by both appendTo methods, so all of them must change together.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/clients/ClientsConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ClientsConfiguration\",\"description\":\"Clients service configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"foundationDB\":{\"$ref\":\"../../common/FdbConfiguration.json\",\"description\":\"Foundation DB configuration (used by clients-fdb service)\",\"index\":1,\"_javaField_\":\"foundationDB\"},\"dataGates\":{\"type\":\"array\",\"items\":{\"$ref\":\"../../common/DataGateConfiguration.json\"},\"description\":\"DataGates configuration (used by clients-cards service)\",\"index\":2,\"_javaField_\":\"dataGates\"},\"cardsScope\":{\"$ref\":\"CardsScope.json\",\"description\":\"Card management scope: CONSUMER/CARD/M_CLOUD. M_CLOUD should be used in HA systems\",\"index\":3,\"_javaField_\":\"cardsScope\"},\"connectionPool\":{\"$ref\":\"./ConnectionPoolConfiguration.json\",\"description\":\"Connection pool configuration properties map\",\"index\":4,\"_javaField_\":\"connectionPool\"},\"clientLoader\":{\"type\":\"string\",\"description\":\"Service name responsible for client data loading\",\"index\":5,\"_javaField_\":\"clientLoader\"},\"historyLimit\":{\"type\":\"integer\",\"format\":\"int\",\"description\":\"Number of records in client recent history\",\"index\":6,\"_javaField_\":\"historyLimit\"}}}";
    }

    /**
     * Writes only non-null fields, each preceded by its index as a long. Any field left out is
     * simply absent on decoding and keeps its prior value.
     */
    @Override
    public CborOutput appendTo(CborOutput output) {
        output.addMap();
        if (foundationDB != null) {
            output.add(1L).add(foundationDB);
        }
        // An empty list is omitted just like a null one. Decoding then leaves the initializer's
        // empty list, so both null and empty come back as empty.
        if (dataGates != null && !dataGates.isEmpty()) {
            output.add(2L).addArray();
            for (DataGateConfiguration _field_ : this.dataGates) {
                // Null elements are dropped, so a list [a, null, b] is encoded as a two-entry
                // array.
                if (_field_ != null) {
                    output.add(_field_);
                }
            }
            output.addBreak();
        }
        if (cardsScope != null) {
            // The ordinal depends on the declaration position of each CardsScope constant, so
            // reordering those constants changes the encoded numbers.
            output.add(3L).add(cardsScope.ordinal());
        }
        if (connectionPool != null) {
            output.add(4L).add(connectionPool);
        }
        if (clientLoader != null) {
            output.add(5L).add(this.clientLoader);
        }
        if (historyLimit != null) {
            output.add(6L).add(historyLimit.intValue());
        }
        // Closes the map opened by addMap at the start of this method.
        output.addBreak();
        return output;
    }

    /**
     * Uses the same presence rules as the CBOR writer, then appends the extra members flat, after
     * the known fields and in map order.
     */
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (foundationDB != null) {
            output.add("foundationDB", foundationDB);
        }
        if (dataGates != null && !dataGates.isEmpty()) {
            output.addArrayOpen("dataGates");
            for (DataGateConfiguration _field_ : this.dataGates) {
                if (_field_ != null) {
                    output.add(_field_);
                }
            }
            output.addArrayClose();
        }
        if (cardsScope != null) {
            output.add("cardsScope", cardsScope);
        }
        if (connectionPool != null) {
            output.add("connectionPool", connectionPool);
        }
        if (clientLoader != null) {
            output.add("clientLoader", this.clientLoader);
        }
        if (historyLimit != null) {
            output.add("historyLimit", historyLimit.intValue());
        }
        if (!this.additionalProperties.isEmpty()) {
            for (String name : this.additionalProperties.keySet()) {
                output.add(name, this.additionalProperties.get(name));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object another) {
        if (another == this) {
            return true;
        }
        if (!(another instanceof ClientsConfiguration)) {
            return false;
        }
        ClientsConfiguration _rhs = ((ClientsConfiguration) another);
        // Compares all six fields plus additionalProperties and is null-safe on each. A null list
        // and an empty list count as unequal here.
        return ((((((((this.dataGates == _rhs.dataGates) || ((this.dataGates != null) && this.dataGates.equals(_rhs.dataGates))) && ((this.clientLoader == _rhs.clientLoader) || ((this.clientLoader != null) && this.clientLoader.equals(_rhs.clientLoader)))) && ((this.cardsScope == _rhs.cardsScope) || ((this.cardsScope != null) && this.cardsScope.equals(_rhs.cardsScope)))) && ((this.foundationDB == _rhs.foundationDB) || ((this.foundationDB != null) && this.foundationDB.equals(_rhs.foundationDB)))) && ((this.connectionPool == _rhs.connectionPool) || ((this.connectionPool != null) && this.connectionPool.equals(_rhs.connectionPool)))) && ((this.historyLimit == _rhs.historyLimit) || ((this.historyLimit != null) && this.historyLimit.equals(_rhs.historyLimit)))) && ((this.additionalProperties == _rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(_rhs.additionalProperties))));
    }

    /**
     * Returns the live map, so changes made through it alter this object and its JSON output.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public CardsScope getCardsScope() {
        return cardsScope;
    }

    public String getClientLoader() {
        return clientLoader;
    }

    public ConnectionPoolConfiguration getConnectionPool() {
        return connectionPool;
    }

    public List<DataGateConfiguration> getDataGates() {
        return dataGates;
    }

    public FdbConfiguration getFoundationDB() {
        return foundationDB;
    }

    public Integer getHistoryLimit() {
        return historyLimit;
    }

    /**
     * Combines the same seven fields as equals, in the same order, with the multiplier 31, so
     * equal objects always produce equal hashes.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result * 31) + ((this.dataGates == null)? 0 : this.dataGates.hashCode()));
        result = ((result * 31) + ((this.clientLoader == null)? 0 : this.clientLoader.hashCode()));
        result = ((result * 31) + ((this.cardsScope == null)? 0 : this.cardsScope.hashCode()));
        result = ((result * 31) + ((this.foundationDB == null)? 0 : this.foundationDB.hashCode()));
        result = ((result * 31) + ((this.connectionPool == null)? 0 : this.connectionPool.hashCode()));
        result = ((result * 31) + ((this.historyLimit == null)? 0 : this.historyLimit.hashCode()));
        result = ((result * 31) + ((this.additionalProperties == null)? 0 : this.additionalProperties.hashCode()));
        return result;
    }

    /**
     * Overlays the input onto the current state. Absent keys keep their values, and array entries
     * are appended.
     */
    @Override
    public void mergeFrom(CborObject cborObject) {
        fromCborObject(cborObject);
    }

    @Override
    public void mergeFrom(JsonAny jsonAny) {
        fromJsonInput(jsonAny);
    }

    /**
     * Map put semantics apply: an existing entry with the same name is replaced.
     */
    public ClientsConfiguration setAdditionalProperty(String name, JsonAny _More) {
        this.additionalProperties.put(name, _More);
        return this;
    }

    public ClientsConfiguration setCardsScope(CardsScope cardsScope) {
        this.cardsScope = cardsScope;
        return this;
    }

    public ClientsConfiguration setClientLoader(String clientLoader) {
        this.clientLoader = clientLoader;
        return this;
    }

    public ClientsConfiguration setConnectionPool(ConnectionPoolConfiguration connectionPool) {
        this.connectionPool = connectionPool;
        return this;
    }

    /**
     * Keeps the given list reference, and later parses append into that same list.
     */
    public ClientsConfiguration setDataGates(List<DataGateConfiguration> dataGates) {
        this.dataGates = dataGates;
        return this;
    }

    public ClientsConfiguration setFoundationDB(FdbConfiguration foundationDB) {
        this.foundationDB = foundationDB;
        return this;
    }

    public ClientsConfiguration setHistoryLimit(Integer historyLimit) {
        this.historyLimit = historyLimit;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Writes every present field followed by a comma. The final setCharAt then replaces the last
     * character with a space.
     */
    @Override
    public StringBuilder toString(StringBuilder builder) {
        builder.append("{ ");
        if (foundationDB != null) {
            builder.append("\"foundationDB\": ");
            this.foundationDB.toString(builder);
            builder.append(',');
        }
        if (dataGates != null && !dataGates.isEmpty()) {
            builder.append("\"dataGates\": [");
            // Unlike the serializers, a null element appears here as "null". The separator is
            // written only when another element follows.
            for (Iterator<DataGateConfiguration> ii = this.dataGates.iterator(); ii.hasNext(); ) {
                DataGateConfiguration _field_ = ii.next();
                if (_field_ != null) {
                    _field_.toString(builder);
                } else {
                    builder.append("null");
                }
                if (ii.hasNext()) {
                    builder.append(", ");
                } else {
                    break;
                }
            }
            builder.append("],");
        }
        if (cardsScope != null) {
            builder.append("\"cardsScope\": ");
            this.cardsScope.toString(builder);
            builder.append(',');
        }
        if (connectionPool != null) {
            builder.append("\"connectionPool\": ");
            this.connectionPool.toString(builder);
            builder.append(',');
        }
        if (clientLoader != null) {
            builder.append("\"clientLoader\": ");
            JsonOutput.addJsonString(builder, clientLoader);
            builder.append(',');
        }
        if (historyLimit != null) {
            builder.append("\"historyLimit\": ");
            builder.append(this.historyLimit.toString()).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput out = new JsonOutput(builder);
            // The extras are nested under a "_More" object here, whereas the JSON appendTo writes
            // them flat alongside the known fields.
            builder.append("\"_More\": { ");
            for (String name : additionalProperties.keySet()) {
                out.add(name, additionalProperties.get(name));
            }   // for (String name : additionalProperties.keySet())
            builder.append(" },");
        }
        // With only historyLimit = 5 set, "{ \"historyLimit\": 5," becomes "{ \"historyLimit\": 5
        // }". With nothing set, the space of "{ " is overwritten by a space, giving "{ }".
        builder.setCharAt(builder.length() - 1, ' ');
        builder.append('}');
        return builder;
    }

    @Override
    public void validate() throws ValidationException {
        // empty
    }
}   // class ClientsConfiguration
