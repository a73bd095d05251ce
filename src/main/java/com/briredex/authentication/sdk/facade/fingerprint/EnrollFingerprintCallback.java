/*
 * Fingerprint enrollment: start creates a new AUTH_KEY pair, keeps the public key's encoded bytes,
 * and starts a fingerprint read. On success, those bytes go to processFingerprintEnroll, an empty
 * hook for subclasses.
 */
package com.briredex.authentication.sdk.facade.fingerprint;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.util.Pair;

import java.security.PublicKey;

public class EnrollFingerprintCallback extends FingerprintCallback {
    /**
     * Null until start runs; each start replaces it with the new key's bytes.
     */
    private byte[] publicKey;

    public EnrollFingerprintCallback(Activity activity) {
        super(activity);
    }

    public void processFingerprintEnroll(byte[] publicKey) {
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        processFingerprintEnroll(publicKey);
    }


    public void start() {
        Pair<PublicKey, FingerprintManager.CryptoObject> key = Crypto.generateCrypto();
        this.publicKey = key.first.getEncoded();
        startAuth(key.second);
    }
}
