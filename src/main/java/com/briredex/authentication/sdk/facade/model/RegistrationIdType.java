/*
 * Fixed set of eighteen identifier kinds, plain constants with no data or behavior.
 */
package com.briredex.authentication.sdk.facade.model;

public enum RegistrationIdType {
    GID,
    NID,
    PID,
    PASSPORT,
    VAT,
    SSN,
    POSTAL,
    PHONE,
    EMAIL,
    WEB,
    SOCIAL,
    LOGIN,
    HOME,
    WORK,
    ORG,
    CBS_ID,
    CMS_ID,
    CONSUMER
}
