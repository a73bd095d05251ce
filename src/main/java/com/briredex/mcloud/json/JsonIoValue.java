/*
 * Declares writing a value to a JsonOutput or appending its text to a StringBuilder.
 */
package com.briredex.mcloud.json;

public interface JsonIoValue {
    JsonOutput appendTo(JsonOutput output);
    StringBuilder toString(StringBuilder builder);
}
