package zensanex;

import java.math.BigInteger;

public abstract class FieldFactory
{
	/**
	 * Shared instances for the characteristics 2 and 3.
	 */
	static final FiniteField field2 = new PrimeField(BigInteger.valueOf(2));
	static final FiniteField field3 = new PrimeField(BigInteger.valueOf(3));

	/**
	 * Return a {@link FiniteField} instance whose characteristic is defined by the specified value:
	 * if it is {@code 2} or {@code 3}, one of the shared instances is returned.
	 *
	 * @param characteristic Field characteristic, must be an integer value equal or greater than two
	 * @return A {@link FiniteField} instance
	 * @throws IllegalArgumentException If {@code characteristic} is negative, zero or 1
	 */
	public static FiniteField getPrimeField(BigInteger characteristic)
	{
		int bitLength = characteristic.bitLength();
		// bitLength alone would let negatives through, since -5 has bit length 3; the signum check
		// rejects them.
		if(characteristic.signum() <= 0 || bitLength < 2)
			throw new IllegalArgumentException("'characteristic' must be >= 2");

		// Bit length exactly 2 means the value is 2 or 3, so this switch always returns.
		if(bitLength < 3)
		{
			switch(characteristic.intValue())
			{
			case 2:
				return field2;
			case 3:
				return field3;
			}
		}

		return new PrimeField(characteristic);
	}

	public static PolynomialExtensionField getBinaryField(int[] exponents)
	{
		// Exponents must be strictly ascending from 0, and the last one is the degree; {0, 1, 4}
		// stands for x^4 + x + 1. An empty array fails here with an index error.
		if(exponents[0] != 0)
			throw new IllegalArgumentException("Irreducible polynomials in GF(2) must have constant term");

		for(int i = 1; i < exponents.length; ++i)
			if(exponents[i] <= exponents[i - 1])
				throw new IllegalArgumentException("Polynomial exponents must be montonically increasing");

		return new ExtensionField(field2, new PolynomialBasis(exponents));
	}
}
