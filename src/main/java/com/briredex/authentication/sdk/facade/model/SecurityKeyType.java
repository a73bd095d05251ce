/*
 * Lists the kinds of security key, each carrying a fixed string that getValue and toString return
 * in place of the constant name.
 */
package com.briredex.authentication.sdk.facade.model;

public enum SecurityKeyType {
    AUTH_SEC("AUTH_MS"),
    AUTH_BIO("AUTH_BIO"),
    AUTH_PIN("AUTH_PIN"),
    OTP_PIN("OTP_PIN"),
    OTP_BIO("OTP_BIO"),
    SMP("SMP"),
    WB("WB"),
    MASTER("MS"),
    PIN_BIO("PIN_BIO");

    private final String value;

    SecurityKeyType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * AUTH_SEC prints as AUTH_MS and MASTER as MS, so valueOf on this output fails for those two;
     * use name() for the identifier.
     */
    @Override
    public String toString() {
        return value;
    }
}
