package crypto;

/**
 * A message digest fed byte by byte or in ranges.
 */
public interface Digest {
    String getAlgorithmName();

    int getDigestLength();

    void update(byte in);

    void update(byte[] in, int inOff, int len);

    /** Writes the digest at outOff, resets, and returns the number of bytes written. */
    int doFinal(byte[] out, int outOff);

    void reset();
}
