/*
 * Holds a polynomial as its ascending term exponents. The array is copied on construction and on
 * read, so outside changes cannot alter it.
 */
package zensanex;

import org.bouncycastle.util.Arrays;

class PolynomialBasis
	implements PolynomialRepresentation
{
protected final int[] exponents;

PolynomialBasis(int[] exponents)
{
	this.exponents = Arrays.clone(exponents);
}

public int[] getExponents()
{
	return Arrays.clone(exponents);
}

public int getDegree()
{
	// The degree is the last exponent: {0, 3, 7} gives 7.
	return exponents[exponents.length - 1];
}

public boolean equals(Object object)
{
	if(this == object)
		return true;

	if(!(object instanceof PolynomialBasis))
		return false;

	PolynomialBasis other = (PolynomialBasis)object;
	return Arrays.areEqual(exponents, other.exponents);
}

public int hashCode()
{
	return Arrays.hashCode(exponents);
}
}
