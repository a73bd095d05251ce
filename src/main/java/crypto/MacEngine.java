/*
 * Closeable contract for a digest over a byte range that reports a block size.
 */
package crypto;

public interface MacEngine extends CloseableResource {
    byte[] digest(byte[] in, int off, int len, byte[] out);

    int getBlockSize();

    @Override
    void close();
}
