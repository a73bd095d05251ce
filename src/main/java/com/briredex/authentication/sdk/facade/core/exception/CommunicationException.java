/*
 * AuthenticationException fixed to COMMUNICATION_PROBLEM with preset text, so it takes no
 * arguments.
 */
package com.briredex.authentication.sdk.facade.core.exception;

import com.briredex.authentication.sdk.facade.core.error.ReasonCode;

public class CommunicationException extends AuthenticationException {
    public CommunicationException() {
        super(ReasonCode.COMMUNICATION_PROBLEM, "Communication problem");
    }
}
