/*
 * Maps card brands to fixed numeric codes for parceling. lookup returns null for unmatched codes
 * such as 0.
 */
package com.briredex.authentication.sdk.facade.model;

public enum IPS {
	VISA(1),
	MASTERCARD(2),
	LOCAL(3),
	UNKNOWN(4);

	static IPS lookup(final int code) {
		for(IPS value : values()) {
			if(value.code == code) {
				return value;
			}
		}
		return null;
	}

	final int code;

	IPS(final int code) {
		this.code = code;
	}
}
