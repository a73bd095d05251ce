/*
 * Immutable key holder pairing raw key bytes with a SecurityKeyType, expiry and replenish
 * Calendars, and iv and lmk arrays; Lombok supplies the builder, getters, toString, equals and
 * hashCode.
 */
package com.briredex.authentication.sdk.facade.model;

import java.util.Calendar;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Getter
@ToString
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@EqualsAndHashCode
@Builder
public final class SecurityKey {

    /**
     * The getter returns this array itself, as it does for the other arrays and Calendars.
     */
    private final byte[] data;
    private final SecurityKeyType type;
    private final Calendar expireDate;
    private final Calendar replenishDate;
    private final byte[] iv;
    private final byte[] lmk;
}
