/*
 * Holds a JSON object as an ordered list of key/value entries. appendTo writes open and close
 * markers around one add call per entry, and readObject and toString walk that same list in the
 * same order.
 */
package com.briredex.mcloud.json.values;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonOutput;

import java.util.Iterator;
import java.util.List;

/**
 * Simplified representation of any JSON object.
 */
public class JsonValueObject extends JsonValue  {

    List<JsonEntry> entries;

    /**
     * Stores the given list itself, so duplicate keys and later edits to the list pass through
     * unchanged.
     */
    public JsonValueObject(List<JsonEntry> list) {
        super(JsonAny.Type.OBJECT);
        this.entries = list;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addObjectOpen();
        for (JsonEntry e: entries) {
            out.add(e.getKey(), e.getValue());
        }
        return out.addObjectClose();
    }

    @Override
    public Iterator<JsonEntry> readObject() {
        return entries.iterator();
    }

    /**
     * Keys print without quotes and entries are separated by commas, so a single entry a with
     * value 1 gives { a: 1 }.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("{ ");
        boolean start = false;
        for (Iterator<JsonEntry> it = readObject(); it.hasNext();) {
            JsonEntry e = it.next();
            if (start) {
                b.append(", ");
            } else {
                start = true;
            }
            b.append(e.getKey());
            b.append(": ");
            b.append(e.getValue());
        }
        b.append(" }");
        return b.toString();
    }

}
