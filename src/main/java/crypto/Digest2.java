package crypto;

/**
 * A digest that works on blocks of a fixed size.
 */
public interface Digest2 extends Digest {
    int getBlockSize();
}
