/*
 * Enumerates the ways a client may confirm an authentication request.
 */
package com.briredex.authentication.sdk.facade.model;

public enum ClientAuthenticationMethod {
	ACCEPT,
	PASSCODE,
	FINGERPRINT
}
