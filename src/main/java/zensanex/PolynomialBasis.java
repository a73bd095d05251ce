package zensanex;

import util.ArrayUtil;

class PolynomialBasis
	implements PolynomialRepresentation
{
protected final int[] exponents;

PolynomialBasis(int[] exponents)
{
	// Copied so that later changes to the caller's array cannot alter the basis.
	this.exponents = ArrayUtil.clone(exponents);
}

public int[] getExponents()
{
	return ArrayUtil.clone(exponents);
}

public int getDegree()
{
	// The highest exponent, because FieldFactory only builds bases with strictly ascending
	// exponents.
	return exponents[exponents.length - 1];
}

public boolean equals(Object object)
{
	if(this == object)
		return true;

	if(!(object instanceof PolynomialBasis))
		return false;

	PolynomialBasis other = (PolynomialBasis)object;
	return ArrayUtil.areEqual(exponents, other.exponents);
}

public int hashCode()
{
	return ArrayUtil.hashCode(exponents);
}
}
