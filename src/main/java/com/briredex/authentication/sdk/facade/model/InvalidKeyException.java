/*
 * Signals a rejected key as an unchecked IllegalArgumentException, optionally wrapping its cause.
 */
package com.briredex.authentication.sdk.facade.model;

public class InvalidKeyException extends IllegalArgumentException {

    public InvalidKeyException() {
    }

    public InvalidKeyException(final Throwable cause) {
        super(cause);
    }
}
