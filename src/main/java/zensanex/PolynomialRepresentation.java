/*
 * Exposes a polynomial's exponent list and its degree.
 */
package zensanex;

public
interface PolynomialRepresentation
{
int[] getExponents();

int getDegree();
}
