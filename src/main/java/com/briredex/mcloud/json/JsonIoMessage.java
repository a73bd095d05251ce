/*
 * Adds mergeFrom, which takes its input as a JsonAny node, to JsonIoValue.
 */
package com.briredex.mcloud.json;

public interface JsonIoMessage extends JsonIoValue {
    void mergeFrom(JsonAny any);
}
