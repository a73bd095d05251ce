/*
 * Immutable transaction record assembled through the nested Builder and moved between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, and amount is preceded by an int flag telling whether it is present. CREATOR is
 * how the platform rebuilds instances from a Parcel.
 */
package com.briredex.authentication.sdk.facade.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Transaction implements Parcelable {

    private final String type;
    private final byte[] id;
    private final Amount amount;
    private final String desc;
    private final String merchantName;
    private final String pan;
    private final String pam;
    private final long dateTime;
    private final String url;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in one method without the other shifts every later read.
     */
    protected Transaction(Parcel in) {
        type = in.readString();
        // createByteArray returns null when writeToParcel wrote a null id, so a null id survives
        // the round trip.
        id = in.createByteArray();
        // A flag of 1 means an Amount parcelable follows; any other value means nothing was
        // written, so nothing is read and amount stays null.
        if (in.readInt() == 1) {
            // Amount's own class loader is passed so the parcelable class can be resolved when the
            // object is rebuilt.
            amount = in.readParcelable(Amount.class.getClassLoader());
        } else {
            amount = null;
        }
        desc = in.readString();
        merchantName = in.readString();
        pan = in.readString();
        pam = in.readString();
        dateTime = in.readLong();
        url = in.readString();
    }

    /**
     * Copies builder fields as they are, with no checks: any reference never set stays null and
     * dateTime stays 0.
     */
    private Transaction(final Builder builder) {
        type = builder.type;
        id = builder.id;
        amount = builder.amount;
        desc = builder.desc;
        merchantName = builder.merchantName;
        pan = builder.pan;
        pam = builder.pam;
        dateTime = builder.dateTime;
        url = builder.url;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor or other special object.
        return 0;
    }

    public Amount getAmount() {
        return amount;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the stored array, not a copy, so changes a caller makes to it alter this
     * transaction.
     */
    public byte[] getId() {
        return id;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getPam() {
        return pam;
    }

    public String getPan() {
        return pan;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeByteArray(id);
        // The flag is written before the optional Amount so the reader knows whether to call
        // readParcelable.
        final int amFlag = amount != null ? 1 : 0;
        dest.writeInt(amFlag);
        if (amFlag == 1) {
            dest.writeParcelable(amount, flags);
        }
        dest.writeString(desc);
        dest.writeString(merchantName);
        dest.writeString(pan);
        dest.writeString(pam);
        dest.writeLong(dateTime);
        dest.writeString(url);
    }

    /**
     * The Parcelable framework requires this static CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    /**
     * Each setter returns this so calls can chain; build may be called more than once, and each
     * Transaction it makes shares the same referenced objects.
     */
    public static class Builder {
        private String type;
        private byte[] id;
        private Amount amount;
        private String desc;
        private String merchantName;
        private String pan;
        private String pam;
        private long dateTime;
        private String url;

        public Builder amount(Amount amount) {
            this.amount = amount;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }

        public Builder dateTime(long dateTime) {
            this.dateTime = dateTime;
            return this;
        }

        public Builder desc(String desc) {
            this.desc = desc;
            return this;
        }

        @SuppressWarnings("unused")
        public Builder id(byte[] id) {
            this.id = id;
            return this;
        }

        public Builder merchantName(String merchantName) {
            this.merchantName = merchantName;
            return this;
        }

        public Builder pam(String pam) {
            this.pam = pam;
            return this;
        }

        public Builder pan(String pan) {
            this.pan = pan;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

    }
}
