package app.auth;

import app.auth.config.KeystoreCipherManager;

/**
 * Keeps an enrollment channel's session key, wrapped by the key store, as EnrollData props.
 */
public final class PropsBuilder {
    static final String ALIAS = "props";

    public static byte[] buildProps(KeystoreCipherManager cipherManager, byte[] sessionKey) {
        return cipherManager.encrypt(ALIAS, sessionKey);
    }
}
