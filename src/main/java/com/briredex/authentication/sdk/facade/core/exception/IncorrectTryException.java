/*
 * AuthenticationException that also carries an integer tries count. The value is stored unchecked,
 * so any int, negatives included, passes through.
 */
package com.briredex.authentication.sdk.facade.core.exception;

import com.briredex.authentication.sdk.facade.core.error.ReasonCode;

public class IncorrectTryException extends AuthenticationException {
    private final int tries;

    public IncorrectTryException(ReasonCode code, String desc, int tries) {
        super(code, desc);
        this.tries = tries;
    }

    public int getTries() {
        return tries;
    }
}
