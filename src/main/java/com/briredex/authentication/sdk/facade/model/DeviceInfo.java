/*
 * Describes the calling app and device as an immutable value: package, aid, versions, model,
 * locale, time zone, location, manufacturer and capabilities. It is built through a
 * Lombok-generated DeviceInfoBuilder. Lombok also supplies equals, hashCode and toString over all
 * fields, and throws NullPointerException for a null packageId or aid.
 */
package com.briredex.authentication.sdk.facade.model;

import crypto.HexCodec;

import java.security.InvalidParameterException;
import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class DeviceInfo {

	final private String packageId;
	final private String aid;
	final private String appVersion;
	final private String model;
	final private String osVersion;
	final private String locale;
	final private String timeZone;
	final private String location;
	final private String manufacturer;
	final private List<DeviceCapabilities> capabilities;

	@Builder
	DeviceInfo(@NonNull final String packageId, @NonNull final String aid, final String appVersion, final String model, final String osVersion, final String locale, final String
			timeZone, final String location, final String manufacturer, final List<DeviceCapabilities>
			capabilities) {
		this.packageId = packageId;
		this.aid = aid;
		this.appVersion = appVersion;
		this.model = model;
		this.osVersion = osVersion;
		this.locale = locale;
		this.timeZone = timeZone;
		this.location = location;
		this.manufacturer = manufacturer;
		this.capabilities = capabilities;
	}

	/**
	 * Adds to the generated builder. This hand-written aid setter replaces Lombok's, so any aid
	 * set on the builder must pass its check before build().
	 */
	public static class DeviceInfoBuilder {

		// aid must be an 8-byte (16-digit) lowercase hex number, as ANDROID_ID is
		public DeviceInfoBuilder aid(@NonNull String aid) {
			// Lower-casing first lets upper-case input pass. parseUnsignedLong throws
			// NumberFormatException for non-hex text or values beyond 64 bits. The round trip
			// through longToHex then rejects any string it would not reproduce character for
			// character.
			aid = aid.toLowerCase();
			if(!HexCodec.longToHex(Long.parseUnsignedLong(aid, 16), 8).equals(aid)) {
				throw new InvalidParameterException("required: HexCodec.longToHex(Long.parseUnsignedLong(aid, 16), 8).equals(aid)==true");
			}
			this.aid = aid;
			return this;
		}
	}

	public String getAid() {
		return this.aid;
	}

	public String getAppVersion() {
		return this.appVersion;
	}

	public List<DeviceCapabilities> getCapabilities() {
		return this.capabilities;
	}

	public String getLocale() {
		return this.locale;
	}

	public String getLocation() {
		return this.location;
	}

	public String getManufacturer() {
		return this.manufacturer;
	}

	public String getModel() {
		return this.model;
	}

	public String getOsVersion() {
		return this.osVersion;
	}

	public String getPackageId() {
		return this.packageId;
	}

	public String getTimeZone() {
		return this.timeZone;
	}

}
