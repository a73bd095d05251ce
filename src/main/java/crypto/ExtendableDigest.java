/*
 * Interface for a closeable resource that absorbs chunks in a chain, writes output into a buffer
 * and digests with pad bytes.
 */
package crypto;

public interface ExtendableDigest extends CloseableResource {
    ExtendableDigest absorb(byte[] inputChunk);
    byte[] output(byte[] outputBuffer);
    byte[] digestWith(byte[] padBytes);
}
