/*
 * Wraps one double with type FLOAT. readDouble returns it, and toString uses Double.toString, so 2
 * prints as 2.0 and NaN prints as NaN.
 */
package com.briredex.mcloud.json.values;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonOutput;

/**
 * Simplified representation of any JSON double.
 */
public class JsonValueDouble extends JsonValue {

    double value;

    public JsonValueDouble(double value) {
        super(JsonAny.Type.FLOAT);
        this.value = value;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        return out.add(value);
    }

    @Override
    public double readDouble() {
        return value;
    }

    @Override
    public String toString() {
        return Double.toString(value);
    }
}
