package zensanex;

import java.math.BigInteger;

public interface FiniteField
{
	/**
	 * 1 for a prime field; for an extension it is the subfield dimension times the polynomial
	 * degree.
	 */
	int getDimension();

	/**
	 * Returns the field's characteristic
	 */
	BigInteger getCharacteristic();
}
