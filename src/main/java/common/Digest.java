package common;

/**
 * A digest whose running state can be copied.
 */
public interface Digest {
    Digest copy();

    void copyFrom(Digest digest);
}
