/*
 * Adapts a Jackson JsonNode tree to the JsonAny interface. getType maps Jackson node types onto
 * JsonAny.Type. Scalar reads use Jackson's converting as* methods rather than failing on
 * mismatched types. readArray and readObject check the node kind, then return inner iterators that
 * wrap each child in a new JsonNodeInput, so nested reads walk the same tree. appendTo writes
 * node.toString() as a single entity.
 */
package com.briredex.mcloud.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.Map;

public class JsonNodeInput implements JsonAny {
    JsonNode node;

    public JsonNodeInput(JsonNode node) {
        this.node = node;
    }

    @Override public JsonOutput appendTo(JsonOutput output) {
        return output.addEntity(node.toString());
    }

    @Override public JsonAny.Type getType() {
        switch(node.getNodeType()) {
            case ARRAY: return JsonAny.Type.ARRAY;
            case BOOLEAN: return JsonAny.Type.BOOLEAN;
            case NULL: return JsonAny.Type.NULL;
            // Splits numbers by representation: 1.5 or 2.0 parse as floating-point and give FLOAT,
            // while 3 gives INTEGER.
            case NUMBER: return node.isFloatingPointNumber() ? JsonAny.Type.FLOAT : JsonAny.Type.INTEGER;
            case OBJECT: return JsonAny.Type.OBJECT;
            case STRING: return JsonAny.Type.STRING;
            // Remaining Jackson kinds such as MISSING, BINARY and POJO fall through to INVALID.
            default: return JsonAny.Type.INVALID;
        }
    }

    @Override public JsonAny readAny() {
        return this;
    }
    @Override public Iterator<JsonAny> readArray() {
        // Checked before iterating so a non-array fails with JsonException instead of yielding an
        // empty iterator.
        if(!node.isArray()) throw new JsonException("Expected array node");
        return new ArrayIterator();
    }
    /**
     * The as* conversions do not throw on a type mismatch; for example, asInt on text that is not
     * a number returns 0.
     */
    @Override public boolean readBoolean() { return node.asBoolean(); }
    @Override public double readDouble() { return node.asDouble(); }
    @Override public int readInt() { return node.asInt(); }
    @Override public long readLong() { return  node.asLong(); }
    @Override public Iterator<JsonEntry> readObject() {
        if(!node.isObject()) throw new JsonException("Expected object node");
        return new ObjectIterator();
    }
    @Override public String readString() { return node.asText(); }

    /**
     * No-op because the tree is already fully parsed and no cursor exists.
     */
    @Override public void skipValue() { }

    /**
     * Inner class reading the enclosing node; each readObject call creates a new one positioned at
     * the first field.
     */
    class ObjectIterator implements Iterator<JsonEntry> {
        Iterator<Map.Entry<String, JsonNode>> fields;

        public ObjectIterator() {
            this.fields = node.fields();
        }

        @Override public boolean hasNext() {
            return fields.hasNext();
        }

        @Override public JsonEntry next() {
            return new ObjectEntry(fields.next());
        }
    }

    class ObjectEntry implements JsonEntry {
        Map.Entry<String, JsonNode> entry;

        public ObjectEntry(Map.Entry<String, JsonNode> entry) {
            this.entry = entry;
        }

        @Override public String getKey() { return entry.getKey(); }
        /**
         * Each call wraps the child in a new JsonNodeInput.
         */
        @Override public JsonAny getValue() { return new JsonNodeInput(entry.getValue()); }
    }

    class ArrayIterator implements Iterator<JsonAny> {
        Iterator<JsonNode> iterator;

        public ArrayIterator() {
            this.iterator = node.iterator();
        }

        @Override public boolean hasNext() {
            return iterator.hasNext();
        }

        /**
         * Narrows the return type to JsonNodeInput; each call wraps the next child.
         */
        @Override public JsonNodeInput next() {
            return new JsonNodeInput(iterator.next());
        }
    }
}
