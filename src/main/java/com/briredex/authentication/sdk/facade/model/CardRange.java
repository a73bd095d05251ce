/*
 * Describes a PAN range by optional numeric min and max strings and decides whether a PAN falls
 * inside it. Lengths are compared first, then digits lexicographically. A null bound leaves that
 * side open.
 */
package com.briredex.authentication.sdk.facade.model;

public class CardRange {

	/**
	 * Treats null and empty as numeric, which lets the constructor accept a missing min or max.
	 */
	static private boolean isNum(final String data) {
		if(data!=null && !data.isEmpty()) {
			final int l = data.length();
			for(int i = 0; i<l; ++i) {
				final char c = data.charAt(i);
				if(c<'0' || '9'<c) {
					return false;
				}
			}
		}
		return true;
	}

	static private boolean isZero(final String data) {
		if(data!=null && !data.isEmpty()) {
			final int l = data.length();
			for(int i = 0; i<l; ++i) {
				final char c = data.charAt(i);
				if(c!='0') {
					return false;
				}
			}
		}
		return true;
	}

	final String max;
	final String min;

	public CardRange(String min, final String max) {
		super();
		if(!isNum(min) || max!=null && max.isEmpty() || !isNum(max)) {
			throw new IllegalArgumentException();
		}
		// An all-zero or empty min sets no lower limit, so it is stored as null. For example, min
		// "0000" leaves the range open below.
		if(isZero(min)) {
			min = null;
		}
		if(max!=null && min!=null && (max.length()<min.length() || max.compareTo(min)<0)) {
			throw new IllegalArgumentException();
		}
		this.min = min;
		this.max = max;
	}

	public boolean contains(final String pan) {
		boolean result = false;
		if(pan!=null && !pan.isEmpty() && isNum(pan)) {
			if(this.min==null && this.max==null) {
				result = true;
			} else if(this.min==null) {
				// With only a max, the PAN must have exactly max's length. For example, max "4999"
				// accepts "4500" but rejects "45000".
				if(pan.length()==this.max.length() && pan.compareTo(this.max)<=0) {
					result = true;
				}
			} else if(this.max==null) {
				if(pan.length()==this.min.length() && pan.compareTo(this.min)>=0) {
					result = true;
				}
			} else if(pan.length()>=this.min.length() && pan.length()<=this.max.length()
					&& pan.compareTo(this.min)>=0 && pan.compareTo(this.max)<=0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns the longer bound's length, or defaultValue when both bounds are null. For example,
	 * max "4999" with no min gives 4.
	 */
	public int getDigitNumberLimit(final int defaultValue) {
		int result = this.max!=null? this.max.length(): 0;
		if(this.min!=null) {
			final int minLen = this.min.length();
			if(minLen>result) {
				result = minLen;
			}
		}
		return result>0? result: defaultValue;
	}
}
