package com.briredex.mcloud.json;

import java.util.Iterator;
import java.util.Map;

public interface JsonAny {
    JsonOutput appendTo(JsonOutput output);
    Type getType();
    default boolean isNull() { return getType() == Type.NULL; }
    JsonAny readAny();
    Iterator<JsonAny> readArray();
    boolean readBoolean();
    double readDouble();
    int readInt();
    long readLong();
    /** Returns key/value pairs of an object node */
    Iterator<JsonEntry> readObject();
    /**
     * Reads JSON object key/values into the {@code map} parameter and returns it.
     * Entries are put in the order returned by {@link #readObject()}.
     */
    default Map<String, JsonAny> readObjectToMap(Map<String, JsonAny> map) {
        Iterator<JsonEntry> it = readObject();
        while(it.hasNext()) {
            JsonEntry kv = it.next();
            map.put(kv.getKey(), kv.getValue());
        }
        return map;
    }
    String readString();
    void skipValue();
    /**
     * Appends toString(), so implementations control the text.
     */
    default StringBuilder toString(StringBuilder builder) {
        return builder.append(toString());
    }
    enum Type { INVALID, STRING, INTEGER, FLOAT, BOOLEAN, NULL, OBJECT, ARRAY }
}
