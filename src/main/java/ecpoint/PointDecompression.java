package ecpoint;

import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;
import java.util.Random;

/**
 * Recovers curve points from compressed encodings.
 */
public abstract class PointDecompression
{
	/**
	 * Attempts to find a solution {@code z} of the equation {@code z^2 + z = value} within the
	 * field of the specific curve. Returns {@code null} if there is none.
	 */
	private static ECFieldElement findSquareRoot(ECCurve curve, ECFieldElement value)
	{
		// Zero solves z^2 + z = 0 directly, so no trial is needed.
		if(value.isZero()) {
			return value;
		}

		ECFieldElement root, tmp, x, m = curve.fromBigInteger(ECConstants.ZERO);
		Random random = new Random();
		int i, degree = value.getFieldSize();

		do {
			// Each pass tries a random field element of up to degree bits; a pass repeats only
			// while its candidate root is zero or one.
			tmp = curve.fromBigInteger(new BigInteger(degree, random));
			root = m;
			x = value;

			// After degree - 1 steps x holds value + value^2 + value^4 + ... +
			// value^(2^(degree-1)), the trace of value.
			for(i = 1; i <= degree - 1; ++i) {
				ECFieldElement xSquared = x.square();
				root = root.square().add(xSquared.multiply(tmp));
				x = xSquared.add(value);
			}

			// A nonzero accumulated sum means there is no solution
			if(!x.isZero())
				return null;
		} while(root.square().add(root).isZero());

		return root;
	}

	/**
	 * Computes the absolute trace of {@code value}.
	 */
	private static ECFieldElement computeTrace(ECFieldElement value)
	{
		ECFieldElement result = value;

		for(int i = 1; i < value.getFieldSize(); ++i) {
			result = result.square().add(value);
		}

		return result;
	}

	/**
	 * Decompresses a compressed point encoding onto a point of the given curve, choosing the
	 * y coordinate according to the lowest bit of the encoding.
	 */
	public static ECPoint decodePoint(ECCurve curve, byte[] encoded)
	{
		// Extract the LSB of the encoded point
		ECFieldElement lsb = curve.fromBigInteger(BigInteger.valueOf(encoded[encoded.length - 1] & 1));
		// x is read from the whole encoding as an unsigned integer, including the byte whose low
		// bit picks y.
		ECFieldElement y_r = null, y_p, x_r = curve.fromBigInteger(new BigInteger(1, encoded));

		// Adjust x so that its trace matches the curve's a coefficient
		if(!computeTrace(x_r).equals(curve.getA()))
			x_r = x_r.addOne();

		// Zero is a special case and easily handled
		if(x_r.isZero()) {
			// With x = 0 the curve equation reduces to y^2 = b.
			y_r = curve.getB().sqrt();
		} else {
			// Substituting y = x*z turns the curve equation into z^2 + z = x + a + b/x^2.
			y_p = findSquareRoot(curve, x_r.square().invert().multiply(curve.getB()).add(curve.getA()).add(x_r));

			if(y_p != null) {
				// Pick the root whose trace matches the encoded bit
				if(!computeTrace(y_p).equals(lsb))
					y_p = y_p.addOne();

				// Undoes the substitution y = x*z.
				y_r = x_r.multiply(y_p);
			}
		}

		if(y_r == null) {
			// Reached only when z^2 + z = x + a + b/x^2 has no solution.
			throw new IllegalArgumentException("Invalid point compression");
		}

		return curve.createPoint(x_r.toBigInteger(), y_r.toBigInteger());
	}
}
