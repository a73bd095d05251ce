package zensanex;

import static org.junit.Assert.*;

import java.math.BigInteger;
import org.junit.Test;

public class FieldFactoryTest {

    @Test
    public void primeAndBinaryFields() {
        assertSame(FieldFactory.getPrimeField(BigInteger.TWO), FieldFactory.getPrimeField(BigInteger.valueOf(2)));
        FiniteField p = FieldFactory.getPrimeField(BigInteger.valueOf(65537));
        assertEquals(p, FieldFactory.getPrimeField(BigInteger.valueOf(65537)));
        assertEquals(1, p.getDimension());
        PolynomialExtensionField f = FieldFactory.getBinaryField(new int[] {0, 1, 4});
        assertEquals(4, f.getDimension());
        assertEquals(BigInteger.TWO, f.getCharacteristic());
        assertEquals(f, FieldFactory.getBinaryField(new int[] {0, 1, 4}));
        assertEquals(f.hashCode(), FieldFactory.getBinaryField(new int[] {0, 1, 4}).hashCode());
        assertNotEquals(f, FieldFactory.getBinaryField(new int[] {0, 3, 4}));
        for (Runnable bad : new Runnable[] {
                () -> FieldFactory.getPrimeField(BigInteger.ONE),
                () -> FieldFactory.getBinaryField(new int[] {1, 4}),
                () -> FieldFactory.getBinaryField(new int[] {0, 4, 1})}) {
            try {
                bad.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
