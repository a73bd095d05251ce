/*
 * Unchecked exception used by the JSON classes, for example for unsupported reads. Every
 * constructor passes its arguments unchanged to RuntimeException, so callers need not declare it.
 */
package com.briredex.mcloud.json;

public class JsonException extends RuntimeException {

    public JsonException() {
    }

    public JsonException(String message) {
        super(message);
    }

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public JsonException(Throwable cause) {
        super(cause);
    }
}
