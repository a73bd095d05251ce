/*
 * Setup errors, each paired with readable text that InitializationException passes on as its
 * exception message.
 */
package com.briredex.authentication.sdk.facade.core.error;

public enum SDKErrorType {
    INVALID_INPUT_FOR_APPLICATION_CONTEXT("Invalid Application Context"),
    SDK_NOT_INITIALIZED("Authentication SDK is not initialized"),
    SDK_ALREADY_INITIALIZED("Authentication SDK already initialized"),
    INTERNAL_ERROR("Internal AuthenticationSDKError"),
    URL_NOT_SPECIFIED("Backend URL is not specified");

    private final String message;

    SDKErrorType(String message) {
        this.message = message;
    }

    /**
     * Read by InitializationException to build its message.
     */
    public String getMessage() {
        return message;
    }


}
