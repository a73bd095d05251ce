/*
 * Describes a field that extends a subfield by a minimal polynomial. The characteristic comes from
 * the subfield, and the dimension multiplies in the polynomial's degree. Two such fields are equal
 * when both the subfield and the polynomial match.
 */
package zensanex;

import java.math.BigInteger;

import org.bouncycastle.util.Integers;

class ExtensionField
	implements PolynomialExtensionField
{
/** The subfield upon which this extension is defined */
protected final FiniteField subfield;

/** The field minimal polynomial */
protected final PolynomialRepresentation polynomial;

ExtensionField(FiniteField subfield, PolynomialRepresentation polynomial)
{
	this.subfield = subfield;
	this.polynomial = polynomial;
}

/**
 * Returns the extension field dimension
 */
public int getDimension()
{
	// Example: over GF(2), which has dimension 1, exponents {0, 1, 163} give 1 × 163 = 163.
	return subfield.getDimension() * polynomial.getDegree();
}

/**
 * Returns the field's characteristic
 */
public BigInteger getCharacteristic()
{
	return subfield.getCharacteristic();
}

public PolynomialRepresentation getMinimalPolynomial()
{
	return polynomial;
}

public boolean equals(Object object)
{
	if(this == object)
		return true;

	if(!(object instanceof ExtensionField))
		return false;

	ExtensionField other = (ExtensionField)object;
	return subfield.equals(other.subfield)
		&& polynomial.equals(other.polynomial);
}

public int hashCode()
{
	// Rotating the polynomial hash keeps two equal hash codes from cancelling to zero in the XOR.
	return subfield.hashCode()
		^ Integers.rotateLeft(polynomial.hashCode(), 16);
}
}
