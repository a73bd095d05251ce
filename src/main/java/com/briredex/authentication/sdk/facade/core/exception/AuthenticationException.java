/*
 * Unchecked exception carrying a ReasonCode and a description. The description is not passed to
 * RuntimeException, so getMessage() gives null and callers must use getDesc().
 */
package com.briredex.authentication.sdk.facade.core.exception;

import com.briredex.authentication.sdk.facade.core.error.ReasonCode;

public class AuthenticationException extends RuntimeException {


    private final ReasonCode reasonCode;
    private final String desc;

    public AuthenticationException(ReasonCode reasonCode, String desc) {
        this.reasonCode = reasonCode;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public ReasonCode getReasonCode() {
        return reasonCode;
    }
}
