/*
 * Lists the channel kinds that NotificationData uses to type an address.
 */
package com.briredex.authentication.sdk.facade.model;

public enum AddressType {
	SMS,
	EMAIL,
	PUSH,
	CHAT
}
