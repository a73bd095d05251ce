/*
 * Generates a new key pair, shows the prompt bound to a cipher over its private key, and on
 * success passes the encoded public key to processFingerprintEnroll, which is empty here. start
 * must run first, because it is the only place publicKey is set.
 */
package com.briredex.authentication.sdk.facade.biometric;

import android.util.Pair;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import java.security.PublicKey;

public class EnrollBiometricCallback extends BiometricCallback {

    private byte[] publicKey;

    public EnrollBiometricCallback(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
        // The result's CryptoObject is not read; a successful prompt is enough to report the
        // public key.
        processFingerprintEnroll(publicKey);
    }

    public void start(BiometricPromptData promptData) {
        final Pair<PublicKey, BiometricPrompt.CryptoObject> crypto = Crypto.generateCrypto();
        // The encoded public key is kept so the success callback can pass it on later.
        publicKey = crypto.first.getEncoded();
        startAuth(crypto.second, promptData);
    }

    public void processFingerprintEnroll(byte[] publicKey) {
    }
}
