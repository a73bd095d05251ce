/*
 * Holds where and how a notification is sent: address, channel type, and OTP and resend try
 * counts. It is built with a Builder or rebuilt from a Parcel. writeToParcel and the Parcel
 * constructor use the same order: address, type, otpTries, resendTries.
 */
package com.briredex.authentication.sdk.facade.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationData implements Parcelable {
	public static class Builder {
		private String address;
		private Long otpTries;
		private Long resendTries;
		private AddressType type;

		public Builder address(final String address) {
			this.address = address;
			return this;
		}

		public NotificationData build() {
			return new NotificationData(this);
		}

		public Builder otpTries(final Long otpTries) {
			this.otpTries = otpTries;
			return this;
		}

		public Builder resendTries(final Long resendTries) {
			this.resendTries = resendTries;
			return this;
		}

		public Builder type(final com.briredex.authentication.sdk.facade.model.AddressType type) {
			this.type = type;
			return this;
		}
	}
	public static final Creator<NotificationData> CREATOR = new Creator<NotificationData>() {
		@Override
		public NotificationData[] newArray(final int size) {
			return new NotificationData[size];
		}

		@Override
		public NotificationData createFromParcel(final Parcel parcel) {
			return new NotificationData(parcel);
		}
	};

	public static Builder builder() {
		return new Builder();
	}

	private final String address;
	private final Long otpTries;
	private final Long resendTries;
	private final AddressType type;

	protected NotificationData(final Parcel in) {
		this.address = in.readString();
		// type travels as its ordinal, with -1 for null, so reordering AddressType's constants
		// changes how existing parcels decode.
		int idx = in.readInt();
		this.type = idx == -1 ? null : AddressType.values()[idx];
		// Counts are written as primitive longs, with null mapped to 0L, so a parceled copy
		// reports 0 where the original held null. For example, a null otpTries is written as 0 and
		// read back as 0.
		this.otpTries = in.readLong();
		this.resendTries = in.readLong();
	}

	/**
	 * Stores builder values unchecked, so the try counts may stay null here.
	 */
	private NotificationData(final Builder builder) {

		this.address = builder.address;

		this.type = builder.type;
		this.otpTries = builder.otpTries;
		this.resendTries = builder.resendTries;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAddress() {
		return this.address;
	}

	public Long getOtpTries() {
		return this.otpTries;
	}

	public Long getResendTries() {
		return this.resendTries;
	}

	public AddressType getType() {
		return this.type;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int i) {
		dest.writeString(address);
		dest.writeInt(type == null ? -1 : type.ordinal());
		dest.writeLong(otpTries == null ? 0L : otpTries);
		dest.writeLong(resendTries == null ? 0L : resendTries);
	}
}
