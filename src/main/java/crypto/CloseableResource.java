/*
 * Narrows Closeable.close so implementations throw no checked IOException.
 */
package crypto;

import java.io.Closeable;

public interface CloseableResource extends Closeable {
    @Override
    void close();
}
