package zensanex;

/**
 * A {@link FiniteField} that extends a subfield by a minimal polynomial.
 */
public
interface PolynomialExtensionField
	extends FiniteField
{
/**
 * Returns the polynomial that defines this extension.
 */
PolynomialRepresentation getMinimalPolynomial();
}
