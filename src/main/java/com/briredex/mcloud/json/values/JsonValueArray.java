/*
 * Holds a JSON array as a list of values. appendTo writes an open marker, lets each element write
 * itself in list order, then writes a close marker.
 */
package com.briredex.mcloud.json.values;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonOutput;

import java.util.Iterator;
import java.util.List;

/**
 * Simplified representation of any JSON array.
 */
public class JsonValueArray extends JsonValue {

    List<JsonAny> entries;

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list show in this
     * value.
     */
    public JsonValueArray(List<JsonAny> list) {
        super(JsonAny.Type.ARRAY);
        this.entries = list;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        out.addArrayOpen(null);
        for (JsonAny a: entries) {
            a.appendTo(out);
        }
        return out.addArrayClose();
    }

    @Override
    public Iterator<JsonAny> readArray() {
        return entries.iterator();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append('[');
        // A separator goes before every element except the first, so values 1 and 2 print as [1,
        // 2] and an empty list prints as [].
        boolean start = false;
        for (Iterator<JsonAny> it = readArray(); it.hasNext();) {
            JsonAny v = it.next();
            if (start) {
                b.append(", ");
            } else {
                start = true;
            }
            b.append(v);
        }
        b.append(']');
        return b.toString();
    }

}
