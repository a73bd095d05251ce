/*
 * Carries one authentication request between Android components: session id, timestamps,
 * transaction, allowed client methods, raw QR bytes, card brand and requestor URL. Instances are
 * assembled with the Builder from builder() or unmarshalled through CREATOR. writeToParcel and the
 * Parcel constructor must write and read the same eight fields in the same order. All fields are
 * final, and the byte arrays and list are stored and returned by reference, without copying.
 */
package com.briredex.authentication.sdk.facade.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationRequest implements Parcelable {

	public static class Builder {

		private IPS                                brand;
		private List<ClientAuthenticationMethod>   clientAuthenticationMethods;
		private long                               created;
		private byte[]      rawQRData;
		private String      requestorAppUrl;
		private byte[]      sid;
		private long        timeout;
		private Transaction transaction;

		/**
		 * Although the parameter is named authenticationTypes, it fills
		 * clientAuthenticationMethods, and the list reference is kept exactly as passed.
		 */
		public Builder authenticationTypes(final List<ClientAuthenticationMethod> authenticationTypes) {
			this.clientAuthenticationMethods = authenticationTypes;
			return this;
		}

		public Builder brand(final IPS brand) {
			this.brand = brand;
			return this;
		}

		public AuthenticationRequest build() {
			return new AuthenticationRequest(this);
		}

		public Builder created(final long created) {
			this.created = created;
			return this;
		}

		public Builder rawQRData(final byte[] rawQRData) {
			this.rawQRData = rawQRData;
			return this;
		}

		public Builder requestorAppUrl(final String requestorAppUrl) {
			this.requestorAppUrl = requestorAppUrl;
			return this;
		}

		public Builder sid(final byte[] sid) {
			this.sid = sid;
			return this;
		}

		public Builder timeout(final long timeout) {
			this.timeout = timeout;
			return this;
		}

		public Builder transaction(final Transaction transaction) {
			this.transaction = transaction;
			return this;
		}
	}

	public static final Creator<AuthenticationRequest> CREATOR = new Creator<AuthenticationRequest>() {

		@Override
		public AuthenticationRequest createFromParcel(final Parcel parcel) {
			return new AuthenticationRequest(parcel);
		}

		@Override
		public AuthenticationRequest[] newArray(final int size) {
			return new AuthenticationRequest[size];
		}

	};

	public static Builder builder() {
		return new Builder();
	}
	private final IPS                                brand;
	private final List<ClientAuthenticationMethod>   clientAuthenticationMethods;
	private final long                               created;
	private final byte[] rawQRData;
	private final String requestorAppUrl;
	private final byte[] sid;
	private final long   timeout;
	private final Transaction transaction;

	/**
	 * Field order here mirrors writeToParcel exactly. Reordering either side makes later reads
	 * consume the wrong bytes.
	 */
	protected AuthenticationRequest(final Parcel in) {
		this.sid = in.createByteArray();
		this.created = in.readLong();
		this.timeout = in.readLong();
		this.transaction = in.readParcelable(Transaction.class.getClassLoader());

		// readList appends into an existing list, so a fresh ArrayList is created first. A
		// parceled request therefore owns its own mutable list even when the builder was given an
		// unmodifiable one.
		this.clientAuthenticationMethods = new ArrayList<>();
		in.readList(this.clientAuthenticationMethods, ClientAuthenticationMethod.class.getClassLoader());

		this.rawQRData = in.createByteArray();
		// Brand travels as its numeric code. Because 0 matches no IPS constant, lookup returns
		// null and a null brand survives the round trip: null becomes 0 and then null again, while
		// VISA becomes 1 and then VISA.
		this.brand = IPS.lookup(in.readInt());
		this.requestorAppUrl = in.readString();
	}

	/**
	 * Copies builder fields by reference and validates nothing, so any field may be null or zero
	 * here.
	 */
	private AuthenticationRequest(final Builder builder) {
		this.sid = builder.sid;
		this.created = builder.created;
		this.timeout = builder.timeout;
		this.transaction = builder.transaction;
		this.clientAuthenticationMethods = builder.clientAuthenticationMethods;
		this.rawQRData = builder.rawQRData;
		this.brand = builder.brand;
		this.requestorAppUrl = builder.requestorAppUrl;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	public IPS getBrand() {
		return this.brand;
	}

	public List<ClientAuthenticationMethod> getClientAuthenticationMethods() {
		return this.clientAuthenticationMethods;
	}

	public long getCreated() {
		return this.created;
	}

	public byte[] getRawQRData() {
		return this.rawQRData;
	}

	public String getRequestorAppUrl() {
		return this.requestorAppUrl;
	}

	public byte[] getSid() {
		return this.sid;
	}

	public long getTimeout() {
		return this.timeout;
	}

	public Transaction getTransaction() {
		return this.transaction;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeByteArray(sid);
		dest.writeLong(created);
		dest.writeLong(timeout);
		// The transaction is nested as its own Parcelable and read back with Transaction's class
		// loader.
		dest.writeParcelable(transaction, flags);
		dest.writeList(clientAuthenticationMethods);
		dest.writeByteArray(rawQRData);
		dest.writeInt(brand == null ? 0 : brand.code);
		dest.writeString(requestorAppUrl);
	}
}
