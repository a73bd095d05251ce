package zensanex;

import java.math.BigInteger;

class PrimeField
	implements FiniteField
{
protected final BigInteger value;

PrimeField(BigInteger value)
{
	// FieldFactory admits only values of at least 2 here.
	this.value = value;
}

/**
 * Returns the field dimension, always equal to one for prime fields.
 */
public int getDimension()
{
	return 1;
}

/**
 * Returns the field's characteristic, always equal to the prime field modulus.
 */
public BigInteger getCharacteristic()
{
	return value;
}

/**
 * Equality depends on the modulus alone, so separately built fields with the same characteristic
 * compare equal.
 */
public boolean equals(Object object)
{
	if(this == object)
		return true;

	if(!(object instanceof PrimeField))
		return false;

	PrimeField other = (PrimeField)object;
	return value.equals(other.value);
}

public int hashCode()
{
	return value.hashCode();
}
}
