package app.auth.transport;

import crypto.EntropyInputStream;

/**
 * The per-message key that a packet carries when its flags ask for one.
 */
final class KeyWrapper {
    static final int LENGTH = 16;

    static byte[] wrap(EntropyInputStream entropy) {
        return entropy.readBytes(LENGTH);
    }
}
