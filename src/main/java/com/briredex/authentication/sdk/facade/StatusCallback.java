/*
 * A two-method result listener: success receives the response, and failure receives the error
 * value.
 */
package com.briredex.authentication.sdk.facade;

public interface StatusCallback<ResponseType, ErrorType> {
    void success(ResponseType object);
    void failure(ErrorType description);
}
