/*
 * Unchecked exception built from an SDKErrorType. A null type throws NullPointerException at
 * getMessage() before the exception exists.
 */
package com.briredex.authentication.sdk.facade.core.exception;

import com.briredex.authentication.sdk.facade.core.error.SDKErrorType;

public class InitializationException extends RuntimeException {
    private final SDKErrorType errorType;

    public InitializationException(SDKErrorType errorType) {
        super(errorType.getMessage());
        this.errorType = errorType;
    }
}
