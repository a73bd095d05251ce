/*
 * Checked throwable carrying a TYPE whose message becomes the throwable's message; SID_NOT_FOUND
 * is the only TYPE.
 */
package com.briredex.authentication.sdk.service.exceptions;

public class DeclineException extends Throwable {
    private TYPE type;


    /**
     * type must not be null, because its message is read in the super call before the field is
     * set.
     */
    public DeclineException(TYPE type) {
        super(type.message);
        this.type = type;
    }

    public TYPE getType() {
        return type;
    }

    public enum TYPE {

        SID_NOT_FOUND("Decline failed execute because in AuthenticationRequest not found SID");

        String message;

        TYPE(String message) {
            this.message = message;
        }
    }
}
