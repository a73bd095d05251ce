package app.auth.config;

import java.security.KeyStore;

import logs.LogUtil;

public class KeyStoreHolder {
    public static final KeyStore keyStore;

    static {
        // Loaded once at class initialization; a failure becomes an AssertionError, so this class
        // cannot be initialized.
        final String requestedStoreName = "AndroidKeyStore";
        LogUtil.log("HCE", "[Android] Load ", requestedStoreName);
        try {
            keyStore = KeyStore.getInstance(requestedStoreName);
            keyStore.load(null);
        } catch (Exception e) {
            LogUtil.log("HCE", "[Android] Loading of ", requestedStoreName, " failed: ", e);
            throw new AssertionError(e);
        }
    }
}
