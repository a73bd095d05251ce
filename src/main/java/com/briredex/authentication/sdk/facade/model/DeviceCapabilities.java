/*
 * Enumerates optional device features that DeviceInfo reports in its capability list.
 */
package com.briredex.authentication.sdk.facade.model;

public enum DeviceCapabilities {
	FINGERPRINT
}
