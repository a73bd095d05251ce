/*
 * Loads the Android keystore once, on first use of the class, and exposes it to the ciphers.
 * load(null) is needed before the keystore can be queried. Any failure becomes an AssertionError,
 * so class initialization itself fails.
 */
package app.auth.config;

import java.security.KeyStore;

import com.briredex.authentication.sdk.facade.HLog;

public class KeyStoreHolder {
    public static final KeyStore keyStore;

    static {
        final String requestedStoreName = "AndroidKeyStore";
        HLog.d("HCE", "[Android] Load ", requestedStoreName);
        try {
            keyStore = KeyStore.getInstance(requestedStoreName);
            keyStore.load(null);
        } catch (Exception e) {
            HLog.d("HCE", "[Android] Loading of ", requestedStoreName, " failed: ", e);
            throw new AssertionError(e);
        }
    }
}
