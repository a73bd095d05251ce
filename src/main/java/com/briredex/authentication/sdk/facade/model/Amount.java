/*
 * Holds an immutable monetary amount (currency, exponent and value), built through a fluent
 * builder or rebuilt from an Android Parcel. writeToParcel and the Parcel constructor must agree
 * on field order: value, currency, then exp.
 */
package com.briredex.authentication.sdk.facade.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Amount implements Parcelable {

	public static class Builder {
		private String  currency;
		private short   exp;
		private long    value;

		/**
		 * Private, so builders are only obtained through newBuilder(). Unset fields stay at null,
		 * 0 and 0.
		 */
		private Builder(){
		}

		public Amount build() {
			return new Amount(this);
		}

		public Builder currency(final String currency) {
			this.currency = currency;
			return this;
		}
		public Builder exp(final short exp) {
			this.exp = exp;
			return this;
		}
		public Builder value(final long value) {
			this.value = value;
			return this;
		}

	}

	public static final Creator<Amount> CREATOR = new Creator<Amount>() {

		@Override
		public Amount[] newArray(final int size) {
			return new Amount[size];
		}

		@Override
		public Amount createFromParcel(final Parcel parcel) {
			return new Amount(parcel);
		}

	};

	public static Builder newBuilder() {
		return new Builder();
	}

	private final String   currency;
	private final short    exp;

	private final long     value;

	/**
	 * Reads fields in the same order writeToParcel writes them. exp travels as an int and is
	 * narrowed back to short, so any short value round-trips unchanged.
	 */
	public Amount(final Parcel parcel) {
		this.value = parcel.readLong();
		this.currency = parcel.readString();
		this.exp = (short)parcel.readInt();
	}

	private Amount(final Builder builder) {
		this.value = builder.value;
		this.currency = builder.currency;
		this.exp = builder.exp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCurrency() {
		return this.currency;
	}

	public short getExp() {
		return this.exp;
	}

	public long getValue() {
		return this.value;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int i) {
		parcel.writeLong(this.value);
		parcel.writeString(this.currency);
		parcel.writeInt(this.exp);
	}
}
