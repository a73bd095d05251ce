/*
 * Represents a card as an immutable Serializable value made of PAN, expiry, label, brand and
 * card-art string. Equality covers all five fields.
 */
package com.briredex.authentication.sdk.facade.model;

import java.io.Serializable;
import java.util.Objects;

public final class CardInformation implements Serializable {

	final String art;
	final IPS brand;
	final String exp;
	final String label;
	final String pan;

	public CardInformation(final String pan, final String exp, final String label, final IPS brand, final String art) {
		super();
		this.pan = pan;
		this.exp = exp;
		this.label = label;
		this.brand = brand;
		this.art = art;
	}

	/**
	 * Requires the exact class, so subclasses never compare equal. pan is dereferenced directly,
	 * so both equals and hashCode assume it is non-null; the other fields may be null.
	 */
	@Override
	public boolean equals(final Object o) {
		if(this==o) {
			return true;
		}
		if(o==null || CardInformation.class!=o.getClass()) {
			return false;
		}
		final CardInformation that = (CardInformation)o;
		return this.pan.equals(that.pan) && Objects.equals(this.exp, that.exp) && Objects.equals(this.label, that.label) && this.brand==that.brand && Objects.equals(this
				.art, that.art);
	}

	public String getArt() {
		return this.art;
	}

	public IPS getBrand() {
		return this.brand;
	}

	public String getExp() {
		return this.exp;
	}

	public String getLabel() {
		return this.label;
	}

	public String getPan() {
		return this.pan;
	}

	/**
	 * Folds the five fields with the usual 31 multiplier, in the same order equals compares them,
	 * so equal objects get equal hashes.
	 */
	@Override
	public int hashCode() {
		int result = this.pan.hashCode();
		result = 31 * result + (this.exp!=null? this.exp.hashCode(): 0);
		result = 31 * result + (this.label!=null? this.label.hashCode(): 0);
		result = 31 * result + (this.brand!=null? this.brand.hashCode(): 0);
		result = 31 * result + (this.art!=null? this.art.hashCode(): 0);
		return result;
	}
}
