/*
 * Bundles the data for one enrollment and passes it between Android components as a Parcelable:
 * session id, notification address, registration id type and opaque property bytes. The Builder
 * collects fields without checks. writeToParcel and the Parcel constructor share one field order:
 * sessionId, notificationData, registrationIdType, props.
 */
package com.briredex.authentication.sdk.facade.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EnrollData implements Parcelable {


	public static class Builder {

		private NotificationData    notificationData;
		private byte[]                  props;
		private RegistrationIdType      registrationIdType;
		private String      sessionId;

		/**
		 * Although it is named address, this sets the nested NotificationData, which is parceled
		 * through its own CREATOR.
		 */
		public Builder address(NotificationData notificationData) {
			this.notificationData = notificationData;
			return this;
		}

		public EnrollData build() {
			return new EnrollData(this);
		}

		public Builder props(byte[] props) {
			this.props = props;
			return this;
		}

		public Builder registrationIdType(RegistrationIdType registrationIdType) {
			this.registrationIdType = registrationIdType;
			return this;
		}

		public Builder sessionId(String sessionId) {
			this.sessionId = sessionId;
			return this;
		}
	}

	public static final Creator<EnrollData> CREATOR = new Creator<EnrollData>() {

		@Override
		public EnrollData[] newArray(final int size) {
			return new EnrollData[size];
		}

		@Override
		public EnrollData createFromParcel(final Parcel parcel) {
			return new EnrollData(parcel);
		}

	};

	public static Builder builder() {
		return new Builder();
	}

	private final NotificationData    notificationData;
	private final byte[]                  props;
	private final RegistrationIdType      registrationIdType;

	private final String      sessionId;

	protected EnrollData(final Parcel in) {
		this.sessionId = in.readString();
		this.notificationData = in.readParcelable(NotificationData.class.getClassLoader());
		// The enum travels as its ordinal, with -1 standing for null. Reordering
		// RegistrationIdType's constants therefore changes what stored parcels decode to: ordinal
		// 1 always means whichever constant is second.
		int idx = in.readInt();
		this.registrationIdType = idx == -1 ? null : RegistrationIdType.values()[idx];
		this.props = in.createByteArray();
	}

	private EnrollData(final Builder builder) {
		this.sessionId = builder.sessionId;
		this.notificationData = builder.notificationData;
		this.registrationIdType = builder.registrationIdType;
		this.props = builder.props;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public NotificationData getNotificationData() {
		return this.notificationData;
	}

	public byte[] getProps() {
		return this.props;
	}

	public RegistrationIdType getRegistrationIdType() {
		return this.registrationIdType;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int i) {
		dest.writeString(sessionId);
		dest.writeParcelable(notificationData, i);
		dest.writeInt(registrationIdType == null ? -1 : registrationIdType.ordinal());
		// writeByteArray accepts null and createByteArray returns null for it, so absent props
		// survive the round trip.
		dest.writeByteArray(props);
	}
}
