/*
 * Runs fingerprint sign-in with the stored AUTH_KEY. start first checks that the key still works,
 * then hands a decrypt cipher to the sensor. On success, the cipher unlocked by the fingerprint
 * goes to processAuth. The hook methods are empty, so subclasses override them to act.
 */
package com.briredex.authentication.sdk.facade.fingerprint;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;

import com.briredex.authentication.sdk.facade.core.error.ReasonCode;

import javax.crypto.Cipher;

public class AuthFingerprintCallback extends FingerprintCallback {
    public AuthFingerprintCallback(Activity activity) {
        super(activity);
    }

    public void biometricDataWasChanged() {
    }

    public void onAuthFailure(ReasonCode reasonCode, String desc) {
    }

    public void processAuth(Cipher cipher) {
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The crypto object is never null here because start always passes the one built from the
        // stored key.
        processAuth(result.getCryptoObject().getCipher());
    }


    public void start() {
        // Returns false when the key is missing or has been invalidated; any other failure throws
        // AuthenticationException out of start.
        if (Crypto.bioKeysIsRelevance()) {
            startAuth(Crypto.generateCryptoFromStore());
        } else {
            biometricDataWasChanged();
        }
    }
}
