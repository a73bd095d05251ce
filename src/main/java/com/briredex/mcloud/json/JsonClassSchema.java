/*
 * Declares an interface with no members, usable only as a type.
 */
package com.briredex.mcloud.json;

public interface JsonClassSchema {
}
