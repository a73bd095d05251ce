/*
 * Exposes one public constant string, VERSION, for the JSON model.
 */
package com.briredex.mcloud;

public class JsonModelVersion {
    public static final String VERSION = "1.0.574";
}
