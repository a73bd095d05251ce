/*
 * Pairs an object member's key with its value as a JsonAny.
 */
package com.briredex.mcloud.json;

public interface JsonEntry {
    String getKey();
    JsonAny getValue();
}
