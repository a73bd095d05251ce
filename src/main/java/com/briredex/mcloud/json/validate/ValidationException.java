/*
 * Checked exception for a model that breaks its schema; every constructor passes its arguments
 * straight to Exception's.
 */
package com.briredex.mcloud.json.validate;

/**
 * A model that breaks its schema; HasValidate.validate throws it.
 */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Lets the caller turn off suppression or the writable stack trace.
     */
    public ValidationException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public ValidationException(Throwable cause) {
        super(cause);
    }
}
