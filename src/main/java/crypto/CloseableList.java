/*
 * Collects closeable resources so that one close() releases all of them. Raw byte arrays are
 * wrapped in a private holder that wipes them when it is closed. track and trackBytes both return
 * their argument, so a registration can sit inline in an expression. remove finds either a tracked
 * resource by equality or a wrapped array by identity.
 */
package crypto;

import java.util.ArrayList;
import java.util.Objects;

public class CloseableList extends ArrayList<CloseableResource> implements CloseableResource {

    /**
     * A null argument is returned unchanged and is not added, so optional resources need no check
     * at the call site.
     */
    public <C extends CloseableResource> C track(C resource) {
        if (resource != null)
            super.add(resource);
        return resource;
    }

    @Override
    public void close() {
        // Entries close in insertion order, and the list is not emptied afterwards, so a second
        // close() closes every entry again.
        for (CloseableResource resource : this) {
            SecureWipe.closeQuietly(resource);
        }
    }

    /**
     * The caller's own array is returned and tracked, not a copy, so close() wipes the array the
     * caller holds.
     */
    public byte[] trackBytes(byte[] data) {
        if (data != null)
            super.add(new ResourceHolder(data));
        return data;
    }

    @Override
    public boolean remove(Object o) {
        for (int i = 0, l = size(); i < l; i++) {
            CloseableResource resource = get(i);
            // A wrapped array matches only the very same instance, because ResourceHolder compares
            // with ==. Only the first match is removed.
            if (Objects.equals(o, resource) ||
                    (resource instanceof ResourceHolder) && ((ResourceHolder) resource).matches(o)) {
                super.remove(i);
                return true;
            }
        }
        return false;
    }

    private static class ResourceHolder implements CloseableResource {
        Object value;

        ResourceHolder(Object value) {
            this.value = value;
        }

        boolean matches(Object other) {
            return value == other;
        }

        @Override
        public void close() {
            Object value = this.value;
            if (value instanceof byte[][]) {
                byte[][] matrix = (byte[][]) value;
                SecureWipe.wipeAll(matrix);
            } else if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                SecureWipe.wipe(bytes);
            } else if (value instanceof char[]) {
                char[] chars = (char[]) value;
                SecureWipe.wipe(chars);
            } else if (value instanceof int[]) {
                int[] ints = (int[]) value;
                SecureWipe.wipe(ints);
            } else if (value instanceof long[]) {
                long[] longs = (long[]) value;
                SecureWipe.wipe(longs);
            } else {
                // A value of any other type reaches this assert and is left untouched when
                // assertions are disabled.
                assert false;
            }
        }
    }

}
